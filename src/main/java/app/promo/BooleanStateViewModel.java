/*
 * Holds one boolean flag that starts as false, exposes it read-only as LiveData and changes it
 * through setFlag, which must run on the main thread.
 */
package app.promo;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import androidx.lifecycle.MutableLiveData;

public final class BooleanStateViewModel extends ViewModel {

    private MutableLiveData<Boolean> flag = new MutableLiveData<>(Boolean.FALSE);

    public final LiveData<Boolean> getFlag() {
        return flag;
    }

    public final void setFlag(boolean value) {
        flag.setValue(value);
    }
}
