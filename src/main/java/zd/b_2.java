package zd;

import java.io.File;

import vd.m_2;

/**
 * Adds no behavior; it only fixes the m_2 type parameter to File.
 */
public class b_2 extends m_2<File>
{
    public b_2(final File file)
    {
        super(file);
    }
}
