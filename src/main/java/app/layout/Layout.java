/*
 * Immutable record of a range, an ordered list of tracks, a frame and a name, assembled through
 * LayoutBuilder. The getters carry ProtoField tags 1 to 4, and toBytes passes the whole object to
 * ProtoEncoder.encode and returns its bytes.
 */
package app.layout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import proto.ProtoField;
import serialization.ProtoEncoder;

public final class Layout {
    private final Range range;
    private final List<Track> tracks;
    private final Frame frame;
    private final String name;

    Layout(Range range, List<Track> tracks, Frame frame, String name) {
        this.range = range;
        this.tracks = tracks;
        this.frame = frame;
        this.name = name;
    }

    @ProtoField(tag = 1) public Range getRange() { return range; }

    @ProtoField(tag = 2) public List<Track> getTracks() { return tracks; }

    @ProtoField(tag = 3) public Frame getFrame() { return frame; }

    @ProtoField(tag = 4) public String getName() { return name; }

    private static final Layout EMPTY = new LayoutBuilder().build();

    public static final class LayoutBuilder {
        private Range range = null;
        /**
         * Grows with each addTrack call in insertion order; duplicates and null entries are added
         * as given.
         */
        private List<Track> tracks = new ArrayList<Track>();
        private Frame frame = null;
        /**
         * Empty rather than null, so a Layout built without setName has the name "".
         */
        private String name = "";

        /**
         * Copies the tracks before wrapping them read-only, so later addTrack calls on the same
         * builder do not reach a Layout already built: add a, build, add b, build gives [a] and
         * then [a, b].
         */
        public Layout build() {
            return new Layout(
                range,
                Collections.unmodifiableList(new ArrayList<Track>(tracks)),
                frame,
                name);
        }

        LayoutBuilder() {
        }

        public LayoutBuilder addTrack(Track track) {
            this.tracks.add(track);
            return this;
        }

        public LayoutBuilder setName(String name) {
            this.name = name;
            return this;
        }

        public LayoutBuilder setFrame(Frame frame) {
            this.frame = frame;
            return this;
        }

        public LayoutBuilder setRange(Range range) {
            this.range = range;
            return this;
        }
    }

    public static LayoutBuilder newBuilder() {
        return new LayoutBuilder();
    }

    public byte[] toBytes() { return ProtoEncoder.encode(this); }
}
