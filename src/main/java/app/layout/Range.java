/*
 * Immutable pair of long start and end values, filled through RangeBuilder and exposed by getters
 * tagged 1 and 2 for ProtoField.
 */
package app.layout;

import proto.ProtoField;

public final class Range {
    private final long start;
    private final long end;

    Range(long start, long end) {
        this.start = start;
        this.end = end;
    }

    @ProtoField(tag = 1) public long getStart() { return start; }

    @ProtoField(tag = 2) public long getEnd() { return end; }

    private static final Range EMPTY = new RangeBuilder().build();

    public static final class RangeBuilder {
        private long start = 0L;
        private long end = 0L;

        /**
         * Passes the values as set, or 0 for any value never set; it does not compare start with
         * end, so start 10 and end 5 build as they are.
         */
        public Range build() {
            return new Range(
                start,
                end);
        }

        RangeBuilder() {
        }

        public RangeBuilder setEnd(long end) {
            this.end = end;
            return this;
        }

        public RangeBuilder setStart(long start) {
            this.start = start;
            return this;
        }
    }

    public static RangeBuilder newBuilder() {
        return new RangeBuilder();
    }
}
