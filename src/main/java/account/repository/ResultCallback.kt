package account.repository

/**
 * Receives the status code of one account privacy request (0 on success, else the cloud's code).
 */
interface ResultCallback {
    fun onResult(resultCode: Int)
}
