/*
 * Immutable holder for one optional Span, filled through FrameBuilder; getSpan carries ProtoField
 * tag 1.
 */
package app.layout;

import proto.ProtoField;

public final class Frame {
    private final Span span;

    Frame(Span span) {
        this.span = span;
    }

    @ProtoField(tag = 1) public Span getSpan() { return span; }

    /**
     * Built from the builder defaults, so its span is null.
     */
    private static final Frame EMPTY = new FrameBuilder().build();

    public static final class FrameBuilder {
        /**
         * Stays null unless setSpan is called, so build() can yield a Frame that has no span.
         */
        private Span span = null;

        public Frame build() {
            return new Frame(
                span);
        }

        FrameBuilder() {
        }

        public FrameBuilder setSpan(Span span) {
            this.span = span;
            return this;
        }
    }

    public static FrameBuilder newBuilder() {
        return new FrameBuilder();
    }
}
