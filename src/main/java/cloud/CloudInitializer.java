/*
 * Lazily created singleton, obtained under the class lock, whose init receives the context and
 * event database from CloudEventSender's constructor.
 */
package cloud;

import com.lantavia.lambada.shared.context.AppContext;

import app.packages.EventDatabase;

class CloudInitializer {

    private static CloudInitializer instance;

    private CloudInitializer() {

    }

    static synchronized CloudInitializer getInstance() {
        if (instance == null) {
            instance = new CloudInitializer();
        }

        return instance;
    }

    public void init(AppContext appContext, EventDatabase eventDatabase) {
    }

}
