package listeners;

import com.lantavia.zenlavex.alerts.data.LambadaBelbeDexAlert;
import com.lantavia.zenlavex.alerts.data.LambadaNotificationAlert;
import com.lantavia.zenlavex.alerts.data.LambadaSMSAlert;

/**
 * Receives the checked scam alerts ZenlaVexObserverLogic dispatches, by kind.
 */
public interface ScamAlertListener {

    void onSmsAlert(LambadaSMSAlert alert);

    void onNotificationAlert(LambadaNotificationAlert alert);

    void onBelbeDexAlert(LambadaBelbeDexAlert alert);
}
