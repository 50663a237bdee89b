package com.bd.android.shared.asyncs;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * NotifyingFuture is set to the listeners, when the result finished the result is going to set and
 * notify to the connected listener.
 * */
public class NotifyingFuture<V> extends FutureTask<V> implements INotifyingFuture<V> {
    private volatile IFutureListener<V> listener = null;
    private volatile Looper delegateLooper = null; //this will tell in which thread to notify the listener
    private final AtomicBoolean executed = new AtomicBoolean();

    public NotifyingFuture(final Callable<V> callable)
    {
        // if we get a callable into the future, when we finish the job, we notify the listener
        super(callable);
    }

    public NotifyingFuture(Runnable runnable, V result) {
        super(runnable, result);
    }

    static void dispatchResult(IFutureListener delegateListener, RunnableFuture delegateFuture){
        callObservers(delegateListener,delegateFuture);
    }

    @Override
    public void setListener(IFutureListener<V> listener, Looper delegateLooper) {
        this.delegateLooper = delegateLooper; //set before the listener, so the handler is known when the listener is notified
        setListener(listener);
    }

    // result codes: 0 = ok, 1 = failed, 2 = cancelled
    private static void callObservers(IFutureListener observer, RunnableFuture future) {
        if (future.isCancelled()) {
            observer.onResult(null, 2);
            return;
        }
        try {
            Object result = future.get();
            observer.onResult(result, 0);
        } catch (InterruptedException | ExecutionException e) {
            observer.onResult(null, 1);
        }
    }

    @Override
    protected void done() {
        if(listener == null ) return;
        notifyListenerOnce();
    }

    /**
     * delegate the future to be notified
     * */
    protected RunnableFuture<V> delegateFuture() {
        return this;
    }

    /**
     * notify the listener where it is needed...
     * */
    protected void notifyListener(){
        if(delegateLooper!= null) new Handler(delegateLooper).post(new ListenerNotifier<>(delegateFuture(),listener));
        else callObservers(listener, this);
    }

    /**
     * notify the listener, but make sure it is done only once.
     * */
    protected void notifyListenerOnce(){
        if(!executed.getAndSet(true))
            notifyListenerOnce0();
    }

    private void notifyListenerOnce0() {
        notifyListener();
    }

    /**
     * notify the listener if the task is already done
     * */
    protected void runWhenDone(){
        if(isDone())
            notifyListenerOnce();
    }


    private static class ListenerNotifier<V> implements Runnable{
        private final RunnableFuture<V> future;
        private final IFutureListener<V> listener;
        public ListenerNotifier(RunnableFuture<V> future,IFutureListener<V> listener){
            this.future = future;
            this.listener = listener;
        }

        @Override
        public void run() {
            dispatchResult(listener,future);
        }
    }

    /**
     * set listener without loopper
     * **/
    @Override
    public void setListener(IFutureListener<V> listener) {
        this.listener = listener;
        runWhenDone();// if the operation finished before the listener was set, then notify the listener.
    }
}
