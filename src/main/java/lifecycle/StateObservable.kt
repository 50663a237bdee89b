package lifecycle

import java.util.concurrent.CopyOnWriteArrayList

/**
 * Observers of a state; each new state is handed to all of them.
 */
class StateObservable<T> {
    private val observers = CopyOnWriteArrayList<(T) -> Unit>()

    fun addObserver(observer: (T) -> Unit) {
        observers.add(observer)
    }

    fun notifyObservers(state: T) {
        for (observer in observers) {
            observer(state)
        }
    }
}
