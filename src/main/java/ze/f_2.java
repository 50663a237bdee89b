package ze;

import com.drew.imaging.png.PngProcessingException;

import hf.l_2;
import hf.m_2;

import java.io.IOException;

public class f_2
{
    private final int a;
    private final int b;
    private final byte c;
    private final e_2 d;
    private final byte e;
    private final byte f;
    private final byte g;

    public f_2(final byte[] bytes) throws PngProcessingException
    {
        // The PNG header chunk always has 13 data bytes: two 4-byte ints and five single bytes.
        if (bytes.length != 13) {
            throw new PngProcessingException("PNG header chunk must have 13 data bytes");
        }
        final m_2 reader = new l_2(bytes);

        try {
            // Fields follow the standard header layout: width, height, bit depth, color type,
            // compression, filter and interlace method.
            this.a = reader.g();
            this.b = reader.g();
            this.c = reader.i();
            this.d = e_2.a(reader.i());
            this.e = reader.i();
            this.f = reader.i();
            this.g = reader.i();
        } catch (IOException e) {
            throw new PngProcessingException(e);
        }
    }

    public byte a()
    {
        return this.c;
    }

    public e_2 b()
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
