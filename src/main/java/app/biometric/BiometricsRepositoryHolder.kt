/*
 * Lazily creates one shared ThreadSafeState on first request and drops it when cleared.
 */
package app.biometric

object BiometricsRepositoryHolder {
    private var instance: ThreadSafeState? = null

    fun getInstance(): ThreadSafeState {
        return instance ?: ThreadSafeState().also { instance = it }
    }

    fun clearInstance() {
        instance = null
    }
}
