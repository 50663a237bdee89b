/*
 * Hands out one lazily created BiometricsState, so every caller observes the same LiveData.
 */
package app.lock2

object BiometricsStateHolder {

    private var instance: BiometricsState? = null

    fun getInstance(): BiometricsState {
        if (instance == null) instance = BiometricsState()
        return instance as BiometricsState
    }
}
