// Stand-in for androidx.databinding.ObservableArrayList (the data-binding runtime, not served by the
// registry; ObservableList and CallbackRegistry come from the served databinding-common).
package androidx.databinding;

import java.util.ArrayList;
import java.util.Collection;

/** An ArrayList that tells its callbacks of each change. */
public class ObservableArrayList<T> extends ArrayList<T> implements ObservableList<T> {
    private transient CallbackRegistry<OnListChangedCallback, ObservableList<T>, int[]> listeners;

    private static final CallbackRegistry.NotifierCallback<OnListChangedCallback, ObservableList, int[]>
            NOTIFIER = new CallbackRegistry.NotifierCallback<OnListChangedCallback, ObservableList, int[]>() {
        @Override
        @SuppressWarnings("unchecked")
        public void onNotifyCallback(OnListChangedCallback callback, ObservableList sender, int arg, int[] range) {
            switch (arg) {
                case 1: callback.onItemRangeChanged(sender, range[0], range[1]); break;
                case 2: callback.onItemRangeInserted(sender, range[0], range[1]); break;
                case 3: callback.onItemRangeRemoved(sender, range[0], range[1]); break;
                default: callback.onChanged(sender); break;
            }
        }
    };

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void addOnListChangedCallback(OnListChangedCallback listener) {
        if (listeners == null) {
            listeners = new CallbackRegistry(NOTIFIER);
        }
        listeners.add(listener);
    }

    @Override
    public void removeOnListChangedCallback(OnListChangedCallback listener) {
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    @Override
    public boolean add(T object) {
        super.add(object);
        notify(2, size() - 1, 1);
        return true;
    }

    @Override
    public void add(int index, T object) {
        super.add(index, object);
        notify(2, index, 1);
    }

    @Override
    public boolean addAll(Collection<? extends T> collection) {
        int oldSize = size();
        boolean added = super.addAll(collection);
        if (added) {
            notify(2, oldSize, size() - oldSize);
        }
        return added;
    }

    @Override
    public void clear() {
        int oldSize = size();
        super.clear();
        if (oldSize != 0) {
            notify(3, 0, oldSize);
        }
    }

    @Override
    public T remove(int index) {
        T val = super.remove(index);
        notify(3, index, 1);
        return val;
    }

    @Override
    public boolean remove(Object object) {
        int index = indexOf(object);
        if (index >= 0) {
            remove(index);
            return true;
        }
        return false;
    }

    @Override
    public T set(int index, T object) {
        T val = super.set(index, object);
        notify(1, index, 1);
        return val;
    }

    private void notify(int kind, int start, int count) {
        if (listeners != null) {
            listeners.notifyCallbacks(this, kind, new int[] {start, count});
        }
    }
}
