package app.defaults;

import java.util.Collections;
import java.util.HashSet;

import app.event.model.EventType;
import app.evrovio.Logger;
import com.lantavia.lambada.shared.context.AppContext;

/**
 * Declares interest in the Play Protect state event, but its update, grant and revoke hooks are
 * all empty, so the shown code never posts that event. The lastState and enabled fields are not
 * read or written after initialisation here.
 */
public class PlayProtectSensor extends BaseMonitor {
    private static final String TAG = Logger.getInstance().getTag(PlayProtectSensor.class);

    private static final String EMPTY_STRING = "";
    private static PlayProtectSensor instance;
    private int lastState = -1;
    private boolean enabled = true;

    private PlayProtectSensor() {
        super(new HashSet<EventType>(Collections.singletonList(EventType.LMB_DSTATE_PLAYPROTECT)));
    }

    /**
     * Lazily creates the single instance; synchronization stops concurrent first calls from
     * constructing two.
     */
    synchronized public static PlayProtectSensor getInstance() {
        if(instance == null) {
            instance = new PlayProtectSensor();
        }
        return instance;
    }

    @Override
    public synchronized void onUpdate() {

    }
   
    @Override
    public synchronized void onGranted(AppContext context) {
    }

    @Override
    public void onRevoked(AppContext context) {
    }
}
