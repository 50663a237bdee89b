package ze;

import com.drew.imaging.png.PngChunkType;

/**
 * Pairs a type with its raw data; the array is stored as given, not copied.
 */
public class PngChunk
{
    private final PngChunkType chunkType;
    private final byte[] bytes;

    public PngChunk(final PngChunkType type, final byte[] data)
    {
        this.chunkType = type;
        this.bytes = data;
    }

    public byte[] getBytes()
    {
        return bytes;
    }

    public PngChunkType getType()
    {
        return chunkType;
    }
}
