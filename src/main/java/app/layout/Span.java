/*
 * Immutable pair of long start and end values with the same shape as Range; a Frame holds one, and
 * SpanBuilder fills it.
 */
package app.layout;

import proto.ProtoField;

public final class Span {
    private final long start;
    private final long end;

    Span(long start, long end) {
        this.start = start;
        this.end = end;
    }

    @ProtoField(tag = 1) public long getStart() { return start; }

    @ProtoField(tag = 2) public long getEnd() { return end; }

    private static final Span EMPTY = new SpanBuilder().build();

    public static final class SpanBuilder {
        private long start = 0L;
        private long end = 0L;

        /**
         * Any setter left uncalled leaves 0, and build makes no ordering check, so setStart(7)
         * alone yields start 7 and end 0.
         */
        public Span build() {
            return new Span(
                start,
                end);
        }

        SpanBuilder() {
        }

        public SpanBuilder setStart(long start) {
            this.start = start;
            return this;
        }

        public SpanBuilder setEnd(long end) {
            this.end = end;
            return this;
        }
    }

    public static SpanBuilder newBuilder() {
        return new SpanBuilder();
    }
}
