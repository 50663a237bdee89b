package app.detection;

import androidx.lifecycle.Observer;

/**
 * An observer of scan updates that lets through only the states in its mask (ScanRange flags).
 */
public abstract class DetectionFilter implements Observer<ScanRange> {
    private final int mask;

    protected DetectionFilter(int mask) {
        this.mask = mask;
    }

    /** Whether the update's state is one this observer follows. */
    protected boolean matchesFlags(ScanRange scanRange) {
        return (scanRange.getFlags() & mask) != 0;
    }
}
