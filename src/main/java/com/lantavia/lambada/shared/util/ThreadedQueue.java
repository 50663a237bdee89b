package com.lantavia.lambada.shared.util;

import com.lantavia.lambada.shared.context.AppContext;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

import reporting.ErrorReporter;

/**
 * A queue worked off on its own thread, in the order items were added: each item goes to
 * process. The thread starts with the first item and ends after idleSeconds without items; the
 * next item starts a new one. A full queue drops its oldest item when dropOldest is set, else the
 * new item.
 */
public abstract class ThreadedQueue<T> {

    private static final int DEFAULT_MAX_SIZE = 1000;
    private static final int DEFAULT_IDLE_SECONDS = 60;

    private final AppContext context;
    private final String name;
    private final boolean dropOldest;
    private final int idleSeconds;
    private final LinkedBlockingDeque<T> queue;
    private Thread worker;
    private boolean stopped;

    protected ThreadedQueue(AppContext context, String name, boolean dropOldest) {
        this(context, name, dropOldest, DEFAULT_MAX_SIZE, DEFAULT_IDLE_SECONDS);
    }

    protected ThreadedQueue(AppContext context, String name, boolean dropOldest, int maxSize, int idleSeconds) {
        this.context = context;
        this.name = name;
        this.dropOldest = dropOldest;
        this.idleSeconds = idleSeconds;
        this.queue = new LinkedBlockingDeque<>(maxSize);
    }

    /** Handles one item on the queue's thread; what it throws is reported. */
    public abstract void process(AppContext context, T item);

    public synchronized void add(T item) {
        if (item == null) {
            return;
        }
        stopped = false;
        if (!queue.offerLast(item)) {
            if (!dropOldest) {
                return;
            }
            queue.pollFirst();
            queue.offerLast(item);
        }
        if (worker == null) {
            worker = new Thread(this::drain, name);
            worker.start();
        }
    }

    /** Drops the queued items and ends the thread once the current item is done. */
    public synchronized void stop() {
        stopped = true;
        queue.clear();
        if (worker != null) {
            worker.interrupt();
        }
    }

    private void drain() {
        while (true) {
            T item;
            try {
                item = queue.pollFirst(idleSeconds, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                item = null;
            }
            synchronized (this) {
                if (item == null || stopped) {
                    if (queue.isEmpty() || stopped) {
                        worker = null;
                        return;
                    }
                    continue;
                }
            }
            try {
                process(context, item);
            } catch (Exception e) {
                ErrorReporter.getInstance().report(e);
            }
        }
    }
}
