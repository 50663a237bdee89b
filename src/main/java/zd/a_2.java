package zd;

import java.io.File;

import md.g_2;
import md.i_2;

import app.cache2.c_2;

/*
 * Decodes a File into a resource that wraps the same File.
 */
public class a_2 implements i_2<File, File>
{
    @Override
    public c_2<File> a(final File file, final int width, final int height,
                       final g_2 options)
    {
        // Width, height and options are ignored; the file is wrapped unchanged.
        return new b_2(file);
    }

    @Override
    public boolean b(final File file, final g_2 options)
    {
        // Every file is accepted, whatever the options.
        return true;
    }
}
