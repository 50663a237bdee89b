// Stand-in for androidx.databinding.ObservableFloat (the data-binding runtime, not served by the registry).
package androidx.databinding;

/** An observable float: set() tells the callbacks when the value changes. */
public class ObservableFloat extends BaseObservableField {
    private float value;

    public ObservableFloat(float value) {
        this.value = value;
    }

    public ObservableFloat() {
    }

    public ObservableFloat(Observable... dependencies) {
        super(dependencies);
    }

    public float get() {
        return value;
    }

    public void set(float value) {
        if (value != this.value) {
            this.value = value;
            notifyChange();
        }
    }
}
