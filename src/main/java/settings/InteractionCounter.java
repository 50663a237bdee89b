/*
 * Contract for counting app sessions and interactions, exposing both counts as LiveData, with
 * checks for whether a count threshold is reached and whether the counter is ready.
 */
package settings;

import androidx.lifecycle.LiveData;

public interface InteractionCounter {
    void incrementSessionCount();

    boolean hasReachedThreshold();

    void setShowFlag(boolean show);

    LiveData<Integer> getSessionCount();

    void incrementInteractionCount();

    boolean isReady();

    LiveData<Integer> getInteractionCount();
}
