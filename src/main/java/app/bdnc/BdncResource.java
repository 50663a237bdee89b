package app.bdnc;

import app.dispatch.Nameable;

/**
 * The cloud resource that lists the backup servers and the benchmark interval
 * (CloudDispatcher.refreshServers).
 */
public class BdncResource implements Nameable {
    @Override
    public String getName() {
        return "bdnc";
    }
}
