/*
 * Glide key that combines the app-version signature with the current night-mode bits of the UI
 * configuration. Changing either the app version or the dark-mode setting therefore gives a
 * different cache key. equals, hashCode and the disk digest all use both parts.
 */
package signature;

import android.content.Context;
import android.content.res.Configuration;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

import com.bumptech.glide.util.Util;

import com.bumptech.glide.load.Key;

public final class ConfigurationSignature implements Key {
  private final int nightMode;
  private final Key wrapped;

  private ConfigurationSignature(int nightMode, Key wrapped) {
    this.nightMode = nightMode;
    this.wrapped = wrapped;
  }

  public static Key forContext(Context context) {
    Key appSignature = AppVersionSignatures.forContext(context);

    // Masking keeps only the night-mode bits of uiMode, so other UI-mode changes do not affect the
    // key.
    int nightMode = context.getResources().getConfiguration().uiMode
        & Configuration.UI_MODE_NIGHT_MASK;

    return new ConfigurationSignature(nightMode, appSignature);
  }

  @Override
  public void updateDiskCacheKey(MessageDigest messageDigest) {
    // The wrapped key is hashed first, then the night mode, so the digest input has a fixed order.
    wrapped.updateDiskCacheKey(messageDigest);

    // Integer.SIZE / Byte.SIZE = 32 / 8 = 4 bytes, written in ByteBuffer's default big-endian
    // order.
    messageDigest.update(
        ByteBuffer.allocate(Integer.SIZE / Byte.SIZE).putInt(nightMode).array());
  }

  @Override
  public boolean equals(Object o) {
    if (o instanceof ConfigurationSignature) {
      ConfigurationSignature other = (ConfigurationSignature) o;

      return nightMode == other.nightMode && wrapped.equals(other.wrapped);
    }
    return false;
  }

  @Override
  public int hashCode() {
    return Util.hashCode(wrapped, nightMode);
  }
}
