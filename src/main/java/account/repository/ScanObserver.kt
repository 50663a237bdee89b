package account.repository

/**
 * Told when a periodic check completes, and whether it found new leaks.
 */
interface ScanObserver {
    fun onScanCompleted(newLeaksFound: Boolean)
}
