package zd;

import java.io.File;

import com.bumptech.glide.load.resource.SimpleResource;

/**
 * Adds no behavior; it only fixes the SimpleResource type parameter to File.
 */
public class FileResource extends SimpleResource<File>
{
    public FileResource(final File file)
    {
        super(file);
    }
}
