package filtering;

import com.lantavia.zenlavex.alerts.data.LambadaZenlaVex;

/**
 * Decides which checked alerts reach the listeners: an SMS or notification alert only when it
 * carries links (every incoming SMS becomes an alert); chat alerts always, their foreground
 * events carry none.
 */
public class AlertFilter {

    private static AlertFilter instance;

    public static synchronized AlertFilter getInstance() {
        if (instance == null) {
            instance = new AlertFilter();
        }
        return instance;
    }

    public boolean shouldDispatch(LambadaZenlaVex alert) {
        if (alert.getType() == 0 || alert.getType() == 1) {
            return !alert.getUrls().isEmpty();
        }
        return true;
    }
}
