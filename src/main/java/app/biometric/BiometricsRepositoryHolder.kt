package app.biometric

object BiometricsRepositoryHolder {
    private var instance: BiometricsRepository? = null

    fun getInstance(): BiometricsRepository {
        // Created on first call and reused until clearInstance resets it.
        return instance ?: BiometricsRepository().also { instance = it }
    }

    fun clearInstance() {
        instance = null
    }
}
