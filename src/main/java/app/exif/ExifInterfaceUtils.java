package app.exif;

import android.media.MediaDataSource;
import android.media.MediaMetadataRetriever;
import android.system.ErrnoException;
import android.system.Os;
import android.util.Log;

import java.io.Closeable;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class ExifInterfaceUtils {
    static class OsHelper {
        /**
         * Thin wrappers over android.system.Os; each one lets ErrnoException reach the caller
         * instead of handling it.
         */
        static void close(FileDescriptor fd) throws ErrnoException {
            Os.close(fd);
        }

        static FileDescriptor dup(FileDescriptor oldFd) throws ErrnoException {
            return Os.dup(oldFd);
        }

        /**
         * Returns the resulting offset from the start of the file, as lseek does.
         */
        static long seek(FileDescriptor fd, long offset, int whence) throws ErrnoException {
            return Os.lseek(fd, offset, whence);
        }
    }

    /**
     * Closes the given file descriptor, logging any error instead of throwing it.
     * @param fd a file descriptor to be closed.
     */
    static void closeFileDescriptor(FileDescriptor fd) {
        // Catches every Exception, including ErrnoException, so closing never throws; a failure is
        // only logged.
        try {
            OsHelper.close(fd);
        } catch (Exception ex) {
            Log.e("ExifInterfaceUtils", "Error closing fd.");
        }
    }

    /**
     * Closes 'closeable', ignoring any checked exceptions.
     * @param closeable the closeable to be closed.
     */
    static void closeQuietly(Closeable closeable) {
        // Null is a no-op. Runtime exceptions still propagate; only checked exceptions are
        // dropped.
        if (closeable != null) {
            try {
                closeable.close();
            } catch (RuntimeException rethrown) {
                throw rethrown;
            } catch (Exception ignored) {
            }
        }
    }

    static class MediaDataSourceHelper {
        static void attachDataSource(MediaMetadataRetriever retriever, MediaDataSource source) {
            retriever.setDataSource(source);
        }
    }

    /**
     * Convert given int[] to long[]. If long[] is given, just return it.
     * Return null for other types of input.
     */
    static long[] toLongArray(Object arg) {
        // An int[] is widened into a new array, but a long[] comes back as the same instance, so
        // writes to the result reach the argument.
        if (arg instanceof int[]) {
            int[] integers = (int[]) arg;
            long[] values = new long[integers.length];
            for (int j = 0; j < integers.length; ++j) {
                values[j] = integers[j];
            }
            return values;
        } else if (arg instanceof long[]) {
            return (long[]) arg;
        }
        return null;
    }

    /**
     * Copies all of the bytes from {@code in} to {@code out}. Neither stream is closed.
     */
    static int copy(InputStream in, OutputStream out) throws IOException {
        int total = 0;
        byte[] buffer = new byte[8192];
        int c;
        // The returned total is an int, summed from each chunk read.
        while ((c = in.read(buffer)) != -1) {
            total += c;
            out.write(buffer, 0, c);
        }
        return total;
    }

    /**
     * Copy given number of bytes from {@code in} to {@code out}. Neither stream is closed.
     */
    static void copyExactly(InputStream in, OutputStream out, int numBytes) throws IOException {
        byte[] buffer = new byte[8192];
        int remainingBytes = numBytes;
        // Zero or negative numBytes copies nothing and returns at once.
        while (remainingBytes > 0) {
            int bytesToCopy = Math.min(remainingBytes, buffer.length);
            int bytesCopied = in.read(buffer, 0, bytesToCopy);
            // Each read must fill the whole requested chunk; a short read or end of stream (-1)
            // throws, and bytes already written stay in out.
            if (bytesCopied != bytesToCopy) {
                throw new IOException("Failed to copy the given amount of bytes from the input"
                        + "stream to the output stream.");
            }
            remainingBytes -= bytesCopied;
            out.write(buffer, 0, bytesCopied);
        }
    }

    /**
     * Checks if given byte array starts with the given prefix or not.
     */
    static boolean startsWith(byte[] arr, byte[] prefix) {
        if (arr == null || prefix == null) {
            return false;
        }
        if (arr.length < prefix.length) {
            return false;
        }
        // An empty prefix matches any non-null array.
        for (int i = 0; i < prefix.length; i++) {
            if (arr[i] != prefix[i]) {
                return false;
            }
        }
        return true;
    }
}
