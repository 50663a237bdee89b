package ze;

import com.drew.imaging.png.PngProcessingException;

import com.drew.lang.SequentialByteArrayReader;
import com.drew.lang.SequentialReader;

import java.io.IOException;

public class a_2
{
    private final int a;
    private final int b;
    private final int c;
    private final int d;
    private final int e;
    private final int f;
    private final int g;
    private final int h;

    public a_2(final byte[] bytes) throws PngProcessingException
    {
        // Exactly 32 bytes are required, read as eight int values in order.
        if (bytes.length != 32) {
            throw new PngProcessingException("Invalid number of bytes");
        }
        final SequentialReader reader = new SequentialByteArrayReader(bytes);

        try {
            this.a = reader.getInt32();
            this.b = reader.getInt32();
            this.c = reader.getInt32();
            this.d = reader.getInt32();
            this.e = reader.getInt32();
            this.f = reader.getInt32();
            this.g = reader.getInt32();
            this.h = reader.getInt32();
        } catch (IOException e) {
            // Read errors are rethrown as PngProcessingException, so callers handle one exception
            // type.
            throw new PngProcessingException(e);
        }
    }

    /**
     * Accessors do not follow read order. g() and h() return the first two values read, while a()
     * and b() return the last two.
     */
    public int a() {
        return g;
    }

    public int b() {
        return h;
    }

    public int c() {
        return e;
    }

    public int d() {
        return f;
    }

    public int e() {
        return c;
    }

    public int f() {
        return d;
    }

    public int g() {
        return a;
    }

    public int h() {
        return b;
    }
}
