package onboarding2;

import java.util.concurrent.atomic.AtomicBoolean;

import q2.f_2;
import q2.i_2;
import q2.j_2;

// Delivers each value that was set at most once to its observers.
public class SingleEventLiveData<T> extends i_2<T>{

    private final AtomicBoolean pending = new AtomicBoolean(false);

    @Override
    public void o(T t){
        pending.set(true);
        super.o(t);
    }

    @Override
    public void i(f_2 lifecycle, final j_2<? super T> observer){
        super.i(lifecycle, t -> dispatchIfPending(observer, t));
    }

    private void dispatchIfPending(j_2 observer, Object t){

        // compareAndSet lets only the first observer callback after a set deliver the value. Later
        // callbacks for the same value are dropped.
        if(pending.compareAndSet(true,false)){
            observer.d(t);
        }
    }
}
