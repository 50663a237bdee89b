package startup;

import java.util.concurrent.CountDownLatch;

/**
 * Marks the end of an observer's start: the observer logic opens it (start or release) once every
 * start step has run.
 */
public class SessionHelper {

    private final CountDownLatch started = new CountDownLatch(1);

    public void start() {
        started.countDown();
    }

    public void release() {
        started.countDown();
    }
}
