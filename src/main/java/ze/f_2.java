package ze;

import com.drew.imaging.png.PngProcessingException;

import com.drew.lang.SequentialByteArrayReader;
import com.drew.lang.SequentialReader;

import com.drew.imaging.png.PngColorType;

import java.io.IOException;

public class f_2
{
    private final int a;
    private final int b;
    private final byte c;
    private final PngColorType d;
    private final byte e;
    private final byte f;
    private final byte g;

    public f_2(final byte[] bytes) throws PngProcessingException
    {
        // The PNG header chunk always has 13 data bytes: two 4-byte ints and five single bytes.
        if (bytes.length != 13) {
            throw new PngProcessingException("PNG header chunk must have 13 data bytes");
        }
        final SequentialReader reader = new SequentialByteArrayReader(bytes);

        try {
            // Fields follow the standard header layout: width, height, bit depth, color type,
            // compression, filter and interlace method.
            this.a = reader.getInt32();
            this.b = reader.getInt32();
            this.c = reader.getInt8();
            this.d = PngColorType.fromNumericValue(reader.getInt8());
            this.e = reader.getInt8();
            this.f = reader.getInt8();
            this.g = reader.getInt8();
        } catch (IOException e) {
            throw new PngProcessingException(e);
        }
    }

    public byte a()
    {
        return this.c;
    }

    public PngColorType b()
    {
        return this.d;
    }

    public byte c()
    {
        return this.e;
    }

    public byte d()
    {
        return this.f;
    }

    public int e()
    {
        return this.b;
    }

    /**
     * f() returns the first int read and e() returns the second.
     */
    public int f()
    {
        return this.a;
    }

    public byte g()
    {
        return this.g;
    }
}
