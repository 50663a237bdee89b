package zd;

import java.io.File;

import com.bumptech.glide.load.resource.SimpleResource;

/**
 * Adds no behavior; it only fixes the m_2 type parameter to File.
 */
public class b_2 extends SimpleResource<File>
{
    public b_2(final File file)
    {
        super(file);
    }
}
