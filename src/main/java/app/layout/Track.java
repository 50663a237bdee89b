/*
 * Immutable named list of TrackPoint values, assembled through TrackBuilder; Layout holds a list
 * of these. The getters carry ProtoField tags 1 and 2.
 */
package app.layout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import proto.ProtoField;

public final class Track {
    private final String name;
    private final List<TrackPoint> points;

    Track(String name, List<TrackPoint> points) {
        this.name = name;
        this.points = points;
    }

    @ProtoField(tag = 1) public String getName() { return name; }

    @ProtoField(tag = 2) public List<TrackPoint> getPoints() { return points; }

    private static final Track EMPTY = new TrackBuilder().build();

    public static final class TrackBuilder {
        private String name = "";
        private List<TrackPoint> points = new ArrayList<TrackPoint>();

        /**
         * Wraps the current points list in a read-only view without copying it, so changes the
         * caller later makes to a list given to setPoints show through the built Track; Layout, by
         * contrast, copies its track list.
         */
        public Track build() {
            return new Track(
                name,
                Collections.unmodifiableList(points));
        }

        TrackBuilder() {
        }

        public TrackBuilder setPoints(List<TrackPoint> points) {
            this.points = points;
            return this;
        }

        public TrackBuilder setName(String name) {
            this.name = name;
            return this;
        }
    }

    public static TrackBuilder newBuilder() {
        return new TrackBuilder();
    }
}
