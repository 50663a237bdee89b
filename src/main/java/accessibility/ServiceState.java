package accessibility;

/**
 * Holds whether the last flags passed to updateFlags had bit value 2 set. It stays false until
 * then.
 */
public class ServiceState {
    private static ServiceState instance = null;
    private boolean flagActive;

    private final Object lock;

    public static synchronized ServiceState getInstance() {
        if (instance == null) {
            instance = new ServiceState();
        }
        return instance;
    }

    public boolean isFlagActive() {
        synchronized (this.lock) {
            return this.flagActive;
        }
    }

    void updateFlags(int flags) {
        synchronized (this.lock) {
            boolean active = true;
            if ((flags & 2) == 0) {
                active = false;
            }
            this.flagActive = active;
        }
    }

    private ServiceState() {
        this.lock = new Object();
        this.flagActive = false;
    }
}
