/*
 * Glide decoder that passes a File through unchanged, wrapped in a FileResource. Width, height and
 * options are ignored.
 */
package zd;

import java.io.File;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;

import com.bumptech.glide.load.engine.Resource;

/*
 * Decodes a File into a resource that wraps the same File.
 */
public class FileDecoder implements ResourceDecoder<File, File>
{
    @Override
    public Resource<File> decode(final File file, final int width, final int height,
                       final Options options)
    {
        return new FileResource(file);
    }

    @Override
    public boolean handles(final File file, final Options options)
    {
        // Returning true makes this decoder accept every File, whatever the options.
        return true;
    }
}
