package ze;

import com.drew.imaging.png.PngProcessingException;

import com.drew.lang.SequentialByteArrayReader;
import com.drew.lang.SequentialReader;

import com.drew.imaging.png.PngColorType;

import java.io.IOException;

public class PngHeader
{
    private final int imageWidth;
    private final int imageHeight;
    private final byte bitsPerSample;
    private final PngColorType colorType;
    private final byte compressionType;
    private final byte filterMethod;
    private final byte interlaceMethod;

    public PngHeader(final byte[] bytes) throws PngProcessingException
    {
        // The PNG header chunk always has 13 data bytes: two 4-byte ints and five single bytes.
        if (bytes.length != 13) {
            throw new PngProcessingException("PNG header chunk must have 13 data bytes");
        }
        final SequentialReader reader = new SequentialByteArrayReader(bytes);

        try {
            // Fields follow the standard header layout: width, height, bit depth, color type,
            // compression, filter and interlace method.
            this.imageWidth = reader.getInt32();
            this.imageHeight = reader.getInt32();
            this.bitsPerSample = reader.getInt8();
            this.colorType = PngColorType.fromNumericValue(reader.getInt8());
            this.compressionType = reader.getInt8();
            this.filterMethod = reader.getInt8();
            this.interlaceMethod = reader.getInt8();
        } catch (IOException e) {
            throw new PngProcessingException(e);
        }
    }

    public byte getBitsPerSample()
    {
        return this.bitsPerSample;
    }

    public PngColorType getColorType()
    {
        return this.colorType;
    }

    public byte getCompressionType()
    {
        return this.compressionType;
    }

    public byte getFilterMethod()
    {
        return this.filterMethod;
    }

    public int getImageHeight()
    {
        return this.imageHeight;
    }

    /**
     * getImageWidth() returns the first int read and getImageHeight() returns the second.
     */
    public int getImageWidth()
    {
        return this.imageWidth;
    }

    public byte getInterlaceMethod()
    {
        return this.interlaceMethod;
    }
}
