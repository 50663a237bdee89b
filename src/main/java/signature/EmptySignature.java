package signature;

import java.security.MessageDigest;

import com.bumptech.glide.load.Key;

/** A singleton key that adds nothing to a digest. */
public final class EmptySignature implements Key {
  /**
   * Equality is by identity, which is enough because only this single instance exists.
   */
  private static final EmptySignature INSTANCE = new EmptySignature();

  private EmptySignature() { }

  public static EmptySignature getInstance() {
    return INSTANCE;
  }

  /**
   * Leaves the digest unchanged.
   */
  @Override
  public void updateDiskCacheKey(MessageDigest messageDigest) {
    // Do nothing.
  }

  @Override
  public String toString() {
    return "EmptySignature";
  }
}
