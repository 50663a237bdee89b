package sync;

import android.content.SharedPreferences;

import com.lantavia.lambada.shared.context.AppContext;
import com.lantavia.lambada.shared.velroro.InternetConnectionException;
import com.lantavia.lambada.velroro.NotEnoughTimePassedException;

import org.json.JSONObject;

import app.dispatch.BaseRequest;
import app.dispatch.CloudDispatcher;
import app.dispatch.Nameable;

/**
 * Fetches a control stage (the cloud's configuration for a module) at most once a period: posts
 * the module's request and applies the reply. The time of the last applied reply is kept in the
 * module's preferences.
 */
public abstract class ControlStageSyncBase {

    protected final AppContext context;

    protected ControlStageSyncBase(AppContext context) {
        this.context = context;
    }

    protected abstract BaseRequest createRequest();

    protected abstract String getBaseUrl();

    protected abstract long getPeriod();

    protected abstract Nameable getNameable();

    protected abstract String getPreferencesName();

    protected abstract void applyConfig(JSONObject response);

    protected abstract boolean isEnabled();

    /**
     * @throws NotEnoughTimePassedException when a period has not passed since the last sync (with
     *                                      the time left)
     */
    public void checkControlStage() throws NotEnoughTimePassedException, InternetConnectionException {
        if (!isEnabled()) {
            return;
        }

        SharedPreferences prefs = context.getPreferences(getPreferencesName());
        long period = getPeriod();
        long last = prefs.getLong("LAST_SYNC", 0);
        long now = System.currentTimeMillis();
        if (last != 0 && now - last < period) {
            throw new NotEnoughTimePassedException(period - (now - last), period);
        }

        JSONObject response = CloudDispatcher.getInstance(context, getBaseUrl(), true)
                .postJson(getNameable(), createRequest());
        if (response == null) {
            return;
        }

        applyConfig(response);
        prefs.edit().putLong("LAST_SYNC", now).apply();
    }
}
