package velroro

/**
 * Told of the errors the shared cloud comm meets while it works (SharedCloudComm.handleError).
 */
fun interface CloudCallback {
    fun handleError(t: Throwable)
}
