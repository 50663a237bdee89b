/*
 * Glide decoders that turn animated WebP data into an AnimatedImageDrawable using the platform
 * ImageDecoder. The two static builders wrap one core object in either a ByteBuffer adapter or an
 * InputStream adapter. Each adapter's handles() reads the image header through the given parsers
 * and accepts only ANIMATED_WEBP. decode() converts the source into an ImageDecoder.Source and
 * calls decodeAnimated, which wraps the result in a Resource that gives Glide a size estimate and
 * a recycle step.
 */
package image;

import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.ImageHeaderParser;
import com.bumptech.glide.load.ImageHeaderParserUtils;

import com.bumptech.glide.util.Util;
import com.bumptech.glide.util.ByteBufferUtil;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.resource.DefaultOnHeaderDecodedListener;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;

/**
 * A decoder based on the platform {@link ImageDecoder} API for animated webp.
 */
public final class AnimatedWebpDecoder {

  /**
   * These header parsers are handed to ImageHeaderParserUtils.getType to detect the image type.
   */
  private final List<ImageHeaderParser> parsers;
  /**
   * Passed only to the stream variant of getType; the buffer variant does not use it.
   */
  private final ArrayPool arrayPool;

  private AnimatedWebpDecoder(List<ImageHeaderParser> parsers,
      ArrayPool arrayPool) {
    this.parsers = parsers;
    this.arrayPool = arrayPool;
  }

  Resource<Drawable> decodeAnimated(ImageDecoder.Source source, int width, int height,
      Options options) throws IOException {
    // DefaultOnHeaderDecodedListener applies the requested width, height and options once
    // ImageDecoder has read the header.
    final Drawable result =
        ImageDecoder.decodeDrawable(
            source,
            new DefaultOnHeaderDecodedListener(width, height, options));

    // Any other drawable type, such as a still image, becomes an IOException that names the
    // drawable received.
    if (result instanceof AnimatedImageDrawable) {
      return new AnimatedDrawableResource((AnimatedImageDrawable) result);
    } else {
      throw new IOException(
          "Received unexpected drawable type for animated webp,"
          + " failing: "
          + result
      );
    }
  }

  public static ResourceDecoder<ByteBuffer, Drawable> buildByteBufferDecoder(
      List<ImageHeaderParser> parsers, ArrayPool arrayPool) {
    return new ByteBufferDecoder(
        new AnimatedWebpDecoder(parsers, arrayPool));
  }

  public static ResourceDecoder<InputStream, Drawable> buildStreamDecoder(
      List<ImageHeaderParser> parsers,
      ArrayPool arrayPool) {
    return new StreamDecoder(
        new AnimatedWebpDecoder(parsers, arrayPool));
  }

  boolean handlesStream(InputStream is) throws IOException {
    // The stream check passes the array pool along with the parsers.
    final ImageHeaderParser.ImageType imageType = ImageHeaderParserUtils.getType(parsers, is, arrayPool);

    return isAnimatedWebp(imageType);
  }

  boolean handlesByteBuffer(ByteBuffer buffer) throws IOException {
    // The buffer check uses only the parsers.
    final ImageHeaderParser.ImageType imageType = ImageHeaderParserUtils.getType(parsers, buffer);

    return isAnimatedWebp(imageType);
  }

  private boolean isAnimatedWebp(ImageHeaderParser.ImageType imageType) {
    return imageType == ImageHeaderParser.ImageType.ANIMATED_WEBP;
  }

  private static final class ByteBufferDecoder implements ResourceDecoder<ByteBuffer, Drawable> {

    private final AnimatedWebpDecoder parser;

    ByteBufferDecoder(AnimatedWebpDecoder parser) {
      this.parser = parser;
    }

    @Override
    public Resource<Drawable> decode(ByteBuffer source, int width, int height,
        Options options) throws IOException {
      // The buffer goes directly into ImageDecoder.createSource.
      final ImageDecoder.Source imageSource = ImageDecoder.createSource(source);

      return parser.decodeAnimated(imageSource, width, height, options);
    }

    @Override
    public boolean handles(ByteBuffer source, Options options)
        throws IOException {
      return parser.handlesByteBuffer(source);
    }

  }

  private static final class StreamDecoder implements ResourceDecoder<InputStream, Drawable> {

    private final AnimatedWebpDecoder parser;

    StreamDecoder(AnimatedWebpDecoder parser) {
      this.parser = parser;
    }

    @Override
    public Resource<Drawable> decode(
        InputStream source,
        int width,
        int height,
        Options options)
        throws IOException {
      // The stream is converted by ByteBufferUtil.fromStream, and ImageDecoder reads the result.
      final ImageDecoder.Source imageSource =
          ImageDecoder.createSource(ByteBufferUtil.fromStream(source));

      return parser.decodeAnimated(imageSource, width, height, options);
    }

    @Override
    public boolean handles(InputStream source,
        Options options)
        throws IOException {
      // Accepts the stream only when its header reports ANIMATED_WEBP.
      return parser.handlesStream(source);
    }

  }

  private static final class AnimatedDrawableResource implements Resource<Drawable> {

    private final AnimatedImageDrawable drawable;

    AnimatedDrawableResource(AnimatedImageDrawable drawable) {
      this.drawable = drawable;
    }

    @Override
    public void recycle() {
      // Stops playback and removes every registered animation callback, so nothing keeps reacting
      // to frames after Glide releases the resource.
      drawable.stop();
      drawable.clearAnimationCallbacks();
    }

    /**
     * Worked example: a 100x50 animation at 4 bytes per ARGB_8888 pixel, multiplied by 2, gives
     * 40,000 bytes.
     */
    @Override
    public int getSize() {
      // Approximate byte size of the decoded animation.
      return drawable.getIntrinsicWidth()
          * drawable.getIntrinsicHeight()
          * Util.getBytesPerPixel(Bitmap.Config.ARGB_8888)
          * 2;
    }

    @Override
    public Class<Drawable> getResourceClass() {
      return Drawable.class;
    }

    @Override
    public AnimatedImageDrawable get() {
      // Returns the same drawable on every call, unlike DrawableResource.get, which can create a
      // new drawable each time.
      return drawable;
    }
  }
}
