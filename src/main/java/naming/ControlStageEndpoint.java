package naming;

import app.dispatch.Nameable;

/**
 * The scam-alert control stage of the cloud.
 */
public enum ControlStageEndpoint implements Nameable {
    INSTANCE;

    @Override
    public String getName() {
        return "zenlavex/control_stage";
    }
}
