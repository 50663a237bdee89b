// Stand-in for androidx.databinding.ObservableField (the data-binding runtime, not served by the registry).
package androidx.databinding;

/** An observable reference: set() tells the callbacks when the value changes. */
public class ObservableField<T> extends BaseObservableField {
    private T value;

    public ObservableField(T value) {
        this.value = value;
    }

    public ObservableField() {
    }

    public ObservableField(Observable... dependencies) {
        super(dependencies);
    }

    public T get() {
        return value;
    }

    public void set(T value) {
        if (value != this.value) {
            this.value = value;
            notifyChange();
        }
    }
}
