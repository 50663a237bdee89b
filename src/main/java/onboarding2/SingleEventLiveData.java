/*
 * Each setValue arms a pending flag, and the first observer wrapper to see it armed clears it and
 * forwards the value. With several observers, only one receives each value, and a re-attached
 * observer is not handed the old value again.
 */
package onboarding2;

import java.util.concurrent.atomic.AtomicBoolean;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

// Delivers each value that was set at most once to its observers.
public class SingleEventLiveData<T> extends MutableLiveData<T>{

    private final AtomicBoolean pending = new AtomicBoolean(false);

    @Override
    public void setValue(T t){
        pending.set(true);
        super.setValue(t);
    }

    @Override
    public void observe(LifecycleOwner lifecycle, final Observer<? super T> observer){
        super.observe(lifecycle, t -> dispatchIfPending(observer, t));
    }

    private void dispatchIfPending(Observer observer, Object t){

        if(pending.compareAndSet(true,false)){
            observer.onChanged(t);
        }
    }
}
