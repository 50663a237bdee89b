package crypto

/**
 * Told when the encryption key was missing or unusable and a new one was made, so data encrypted
 * with the old key can no longer be read.
 */
fun interface KeyRecreationHandler {
    fun onKeyRecreated()
}
