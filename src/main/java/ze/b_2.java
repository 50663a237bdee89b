package ze;

/**
 * Pairs a type with its raw data; the array is stored as given, not copied.
 */
public class b_2
{
    private final d_2 a;
    private final byte[] b;

    public b_2(final d_2 type, final byte[] data)
    {
        this.a = type;
        this.b = data;
    }

    public byte[] a()
    {
        return b;
    }

    public d_2 b()
    {
        return a;
    }
}
