package ze;

import com.drew.imaging.png.PngProcessingException;

import com.drew.lang.SequentialByteArrayReader;
import com.drew.lang.SequentialReader;

import java.io.IOException;

public class PngChromaticities
{
    private final int whitePointX;
    private final int whitePointY;
    private final int redX;
    private final int redY;
    private final int greenX;
    private final int greenY;
    private final int blueX;
    private final int blueY;

    public PngChromaticities(final byte[] bytes) throws PngProcessingException
    {
        // Exactly 32 bytes are required, read as eight int values in order.
        if (bytes.length != 32) {
            throw new PngProcessingException("Invalid number of bytes");
        }
        final SequentialReader reader = new SequentialByteArrayReader(bytes);

        try {
            this.whitePointX = reader.getInt32();
            this.whitePointY = reader.getInt32();
            this.redX = reader.getInt32();
            this.redY = reader.getInt32();
            this.greenX = reader.getInt32();
            this.greenY = reader.getInt32();
            this.blueX = reader.getInt32();
            this.blueY = reader.getInt32();
        } catch (IOException e) {
            // Read errors are rethrown as PngProcessingException, so callers handle one exception
            // type.
            throw new PngProcessingException(e);
        }
    }

    /**
     * Accessors do not follow read order. getWhitePointX() and getWhitePointY() return the first
     * two values read, while getBlueX() and getBlueY() return the last two.
     */
    public int getBlueX() {
        return blueX;
    }

    public int getBlueY() {
        return blueY;
    }

    public int getGreenX() {
        return greenX;
    }

    public int getGreenY() {
        return greenY;
    }

    public int getRedX() {
        return redX;
    }

    public int getRedY() {
        return redY;
    }

    public int getWhitePointX() {
        return whitePointX;
    }

    public int getWhitePointY() {
        return whitePointY;
    }
}
