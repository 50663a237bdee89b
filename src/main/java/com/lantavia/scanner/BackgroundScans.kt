/*
 * Keeps one process-wide listener list; notifyListeners passes the same result list to each
 * registered listener in registration order.
 */
package com.lantavia.scanner

object BackgroundScans {

    interface IBackgroundScanFinished {
        fun reportMalware(resultScan: ArrayList<ResultInfo>) {}
    }

    private var scanFinishedListeners = arrayListOf<IBackgroundScanFinished>()

    fun clearListeners() {
        scanFinishedListeners = arrayListOf()
    }

    fun notifyListeners(resultScan: ArrayList<ResultInfo>) {
        for (listener in scanFinishedListeners) {
            listener.reportMalware(resultScan)
        }
    }

    fun registerListener(listener: IBackgroundScanFinished) {
        // contains uses equals, so an equal listener is never added twice.
        if (!scanFinishedListeners.contains(listener)) {
            scanFinishedListeners.add(listener)
        }
    }
}
