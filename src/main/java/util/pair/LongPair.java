/*
 * Holds two long values as an immutable pair, returned in the order they were given to the
 * constructor.
 */
package util.pair;

public class LongPair
{
    private final long first;
    private final long second;

    public LongPair(final long first, final long second)
    {
        this.first = first;
        this.second = second;
    }

    public long getSecond()
    {
        return this.second;
    }

    public long getFirst()
    {
        return this.first;
    }
}
