/*
 * Detects an image's EXIF orientation or its format by asking a list of header parsers in turn,
 * stopping at the first one that gives a definite answer. Each public entry point wraps its
 * source, which is a file descriptor rewinder, an input stream or a byte buffer, in a small reader
 * object. That reader hands the source to one parser and then returns the source to its start.
 * Because of that reset, every parser in the list sees the data from the beginning, whatever the
 * previous parser consumed.
 */
package com.bumptech.glide.load;

import com.bumptech.glide.load.ImageHeaderParser.ImageType;
import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;

import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;
import com.bumptech.glide.util.ByteBufferUtil;

public final class a_2 {
  /**
   * Each parser gets a new stream over the descriptor from rewinder.rewindAndGet(). In the finally block,
   * rewinder.rewindAndGet() is called again before the next parser runs.
   */
  public static int getOrientation(
      List<ImageHeaderParser> parsers,
      final ParcelFileDescriptorRewinder rewinder,
      final ArrayPool byteArrayPool)
      throws IOException {
    return getOrientationInternal(parsers, new OrientationReader() {
      @Override
      public int getOrientation(ImageHeaderParser parser) throws IOException {
        // Starts as null so the finally block can tell whether the buffered stream was ever
        // created; rewindAndGet or the FileInputStream constructor may throw first.
        RecyclableBufferedInputStream is = null;
        try {
          is = new RecyclableBufferedInputStream(
              new FileInputStream(rewinder.rewindAndGet().getFileDescriptor()), byteArrayPool);
          return parser.getOrientation(is, byteArrayPool);
        } finally {
          if (is != null) {
            // Returns the stream's buffer to byteArrayPool; the underlying descriptor is left open
            // for the next parser.
            is.release();
          }
          rewinder.rewindAndGet();
        }
      }
    });
  }

  public static int getOrientation(
      List<ImageHeaderParser> parsers,
      InputStream is,
      final ArrayPool byteArrayPool) throws IOException {
    // A null stream yields -1 without calling any parser.
    if (is == null) {
      return -1;
    }
    // Mark and reset are required for the per-parser rewind, so a stream without mark support is
    // wrapped in a buffered one backed by the pool.
    if (!is.markSupported()) {
      is = new RecyclableBufferedInputStream(is, byteArrayPool);
    }
    // The mark is set once, before any parser runs; each reset returns to this point, so a parser
    // must not read past this 5 MiB limit.
    is.mark(5 * 1024 * 1024);
    final InputStream finalIs = is;
    return getOrientationInternal(parsers, new OrientationReader() {
      @Override
      public int getOrientation(ImageHeaderParser parser) throws IOException {
        try {
          return parser.getOrientation(finalIs, byteArrayPool);
        } finally {
          finalIs.reset();
        }
      }
    });
  }

  public static int getOrientation(
      List<ImageHeaderParser> parsers,
      final ByteBuffer byteBuffer,
      final ArrayPool byteArrayPool) throws IOException {
    if (byteBuffer == null) {
      return -1;
    }
    return getOrientationInternal(parsers, new OrientationReader() {
      @Override
      public int getOrientation(ImageHeaderParser parser) throws IOException {
        try {
          return parser.getOrientation(byteBuffer, byteArrayPool);
        } finally {
          ByteBufferUtil.rewind(byteBuffer);
        }
      }
    });
  }

  // Returns the first orientation a parser recognises, or -1 if none does.
  private static int getOrientationInternal(
      List<ImageHeaderParser> parsers,
      OrientationReader orientationParser) throws IOException {
    int result = -1;
    // An empty list returns -1. For parsers [A, B] where A gives -1 and B gives 6, B's 6 is
    // returned and no later parser is asked.
    for (int i = 0, size = parsers.size(); i < size; i++) {
      ImageHeaderParser parser = parsers.get(i);
      result = orientationParser.getOrientation(parser);
      if (result != -1) {
        return result;
      }
    }
    return result;
  }

  public static ImageType getType(
      List<ImageHeaderParser> parsers,
      final ParcelFileDescriptorRewinder rewinder,
      final ArrayPool byteArrayPool)
      throws IOException {
    return getTypeInternal(parsers, new TypeReader() {
      @Override
      public ImageType getType(ImageHeaderParser parser) throws IOException {
        RecyclableBufferedInputStream is = null;
        try {
          is = new RecyclableBufferedInputStream(
              new FileInputStream(rewinder.rewindAndGet().getFileDescriptor()), byteArrayPool);
          return parser.getType(is);
        } finally {
          if (is != null) {
            is.release();
          }
          rewinder.rewindAndGet();
        }
      }
    });
  }

  public static ImageType getType(
      List<ImageHeaderParser> parsers,
      InputStream is,
      final ArrayPool byteArrayPool) throws IOException {
    // A null stream yields UNKNOWN without calling any parser.
    if (is == null) {
      return ImageType.UNKNOWN;
    }
    if (!is.markSupported()) {
      is = new RecyclableBufferedInputStream(is, byteArrayPool);
    }
    // Same single mark as the orientation path; every parser's reset rewinds to it.
    is.mark(5 * 1024 * 1024);
    final InputStream finalIs = is;
    return getTypeInternal(parsers, new TypeReader() {
      @Override
      public ImageType getType(ImageHeaderParser parser) throws IOException {
          try {
              return parser.getType(finalIs);
          } finally {
              finalIs.reset();
          }
      }
    });
  }

  public static ImageType getType(
      List<ImageHeaderParser> parsers,
      final ByteBuffer byteBuffer) throws IOException {
    // A null buffer yields UNKNOWN; otherwise each parser reads the same buffer and
    // ByteBufferUtil.rewind puts it back to the start.
    if (byteBuffer == null) {
      return ImageType.UNKNOWN;
    }
    return getTypeInternal(parsers, new TypeReader() {
        @Override
        public ImageType getType(ImageHeaderParser parser) throws IOException {
            try {
                return parser.getType(byteBuffer);
            } finally {
                ByteBufferUtil.rewind(byteBuffer);
            }
        }
    });
  }

  // Returns the first image type a parser recognises, or UNKNOWN if none does.
  private static ImageType getTypeInternal(
      List<ImageHeaderParser> parsers,
      TypeReader typeParser) throws IOException {
    // A parser returning UNKNOWN is skipped; an empty list, or a list where every parser answers
    // UNKNOWN, gives UNKNOWN.
    for (int i = 0, size = parsers.size(); i < size; i++) {
      ImageHeaderParser parser = parsers.get(i);
      ImageType type = typeParser.getType(parser);
      if (type != ImageType.UNKNOWN) {
        return type;
      }
    }
    return ImageType.UNKNOWN;
  }

  /**
   * Hides how the source is read and rewound, so getOrientationInternal can loop over parsers the
   * same way for descriptors, streams and buffers.
   */
  private interface OrientationReader {
    int getOrientation(ImageHeaderParser parser) throws IOException;
  }

  private interface TypeReader {
    ImageType getType(ImageHeaderParser parser) throws IOException;
  }
}
