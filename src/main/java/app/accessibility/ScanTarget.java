package app.accessibility;

import app.accessibility5.AccessibilityEventSnapshot;
import app.event.model.Event2;

/**
 * Event2 produced by a scanner for an accessibility event.
 */
public class ScanTarget extends Event2 {

    public ScanTarget(ScanBase scanner, AccessibilityEventSnapshot activeEvent) {
        // The event type comes from the scanner's target; the window id and time come from the
        // triggering event.
        super(scanner.getTarget(), activeEvent.getWindowId(), activeEvent.getEventTime());
    }
}
