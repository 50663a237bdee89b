package ze;

import com.drew.imaging.png.PngChunkType;

/**
 * Pairs a type with its raw data; the array is stored as given, not copied.
 */
public class b_2
{
    private final PngChunkType a;
    private final byte[] b;

    public b_2(final PngChunkType type, final byte[] data)
    {
        this.a = type;
        this.b = data;
    }

    public byte[] a()
    {
        return b;
    }

    public PngChunkType b()
    {
        return a;
    }
}
