/*
 * A filter of work ids, unique names, tags and WorkInfo states that can only be built through
 * Builder. build demands that at least one list is non-empty. The constructor keeps the builder's
 * own list objects, so the query and the builder share the same lists, and anything added to the
 * builder after build also shows up in the query.
 */
package work;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import android.annotation.SuppressLint;

import androidx.work.WorkInfo;

public final class WorkQuery {
    private final List<UUID> ids;
    private final List<String> tags;
    private final List<String> uniqueNames;
    /**
     * Despite its name, it holds WorkInfo.State values, which the build error message calls
     * states.
     */
    private final List<WorkInfo.State> foregroundInfos;

    WorkQuery(Builder builder) {
        ids = builder.ids;
        uniqueNames = builder.uniqueNames;
        tags = builder.tags;
        foregroundInfos = builder.foregroundInfos;
    }

    public List<UUID> getIds() {
        return ids;
    }

    public List<WorkInfo.State> getForegroundInfos() {
        return foregroundInfos;
    }

    public List<String> getTags() {
        return tags;
    }

    public List<String> getUniqueNames() {
        return uniqueNames;
    }

    public static final class Builder {
        List<UUID> ids = new ArrayList<>();
        List<String> uniqueNames = new ArrayList<>();
        List<String> tags = new ArrayList<>();
        List<WorkInfo.State> foregroundInfos = new ArrayList<>();

        private Builder() {
        }

        @SuppressLint("BuilderSetStyle")
        public static Builder of(List<UUID> ids) {
            Builder builder = new Builder();
            builder.addIds(ids);
            return builder;
        }

        /**
         * Appends to the list, so ids already present are kept twice.
         */
        public Builder addIds(List<UUID> ids) {
            this.ids.addAll(ids);
            return this;
        }

        public Builder addForegroundInfos(List<WorkInfo.State> foregroundInfos) {
            this.foregroundInfos.addAll(foregroundInfos);
            return this;
        }

        public Builder addTags(List<String> tags) {
            this.tags.addAll(tags);
            return this;
        }

        public Builder addUniqueNames(List<String> uniqueNames) {
            this.uniqueNames.addAll(uniqueNames);
            return this;
        }

        public WorkQuery build() {
            // For example, Builder.of(an empty list).build() throws, while the same builder after
            // addTags with one tag builds normally.
            if (ids.isEmpty() && uniqueNames.isEmpty() && tags.isEmpty() && foregroundInfos.isEmpty()) {
                throw new IllegalArgumentException(
                        "Must specify ids, uniqueNames, tags or states when building a WorkQuery");
            }
            return new WorkQuery(this);
        }
    }
}
