/*
 * Watches for APK files and passes each accepted file event to the on-download scan cache. The
 * companion keeps one listener: registerApkFilesListener creates it, starts FileMonitor with it
 * and records the storage permission state, and unregisterApkFilesListener stops and clears it.
 * refreshApkFileListener compares that recorded state with the live permission and restarts the
 * watcher once it is granted.
 */
package com.lantavia.scanner

import android.app.ActivityManager
import android.content.Context
import android.os.Build
import android.os.Process
import android.text.TextUtils
import com.bd.android.shared.BDUtils
import filemonitor.FileEventListener
import filemonitor.FileMonitor
import filemonitor.FileSystemEvent
import java.lang.ref.WeakReference

class ApkFilesListener(context: Context) : FileEventListener {

    /**
     * Held weakly so the listener does not keep the context alive; if it has been collected, an
     * accepted event is dropped.
     */
    private val context: WeakReference<Context> = WeakReference(context)

    /**
     * Builds a new list on each call holding only the APK extension.
     */
    override fun getMonitoredFileExtensions(): Collection<String> {
            val extensions = ArrayList<String>()
            extensions.add(APK_FILE_EXTENSION)
            return extensions
        }

    override fun onFileSystemEvent(systemEvent: FileSystemEvent?) {
        BDUtils.logDebugDebug(TAG, "Received system event: $systemEvent")

        // Each check below drops the event silently: scan setting off, null event or path,
        // temporary file, or an event type outside eventsToBeScanned.
        val isOnDownloadScanEnabled = Scanner.getInstance().getOnDownloadScanStatus()
        if (!isOnDownloadScanEnabled) {
            return
        }

        if (systemEvent == null) {
            return
        }

        if (systemEvent.path == null) {
            return
        }

        if (isTemporaryFile(systemEvent.path)) {
            return
        }

        if (!eventsToBeScanned.contains(systemEvent.eventType)) {
            return
        }

        val appContext = context.get()
        if (appContext != null) {
            handleCacheOperation(appContext, systemEvent.path, CacheOperation.ADD_ELEMENT)
        }
    }

    /**
     * A name containing ".pending-", such as "app.pending-12.apk", counts as temporary.
     */
    private fun isTemporaryFile(filePath: String): Boolean {
        val fileName = getFileNameFromPath(filePath)

        return fileName.contains(".pending-")
    }

    companion object {
        private val TAG = ApkFilesListener::class.java.simpleName

        const val APK_FILE_EXTENSION = ".apk"

        private var apkFilesListenerInstance: ApkFilesListener? = null

        /**
         * Does nothing on Android R (API 30) and newer; below that, restarts the watcher only when
         * the recorded state is false and permission is now granted, setting it true first so
         * later calls do not restart again.
         */
        fun refreshApkFileListener() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                return
            }

            if (Scanner.isInitialized()) {
                val scanner = Scanner.getInstance()

                if (!scanner.getStoragePermissionLastState() && scanner.hasStoragePermission()) {
                    scanner.setStoragePermissionLastState(true)

                    FileMonitor.restartWatcher()
                    BDUtils.logDebugDebug(TAG, "ApkFileListener refreshed")
                }
            }
        }

        /**
         * True only when the entry with this pid has a name containing ":scanner", ignoring case,
         * such as "com.example:scanner"; no service, an empty list or no match gives false.
         */
        private fun isScannerProcess(context: Context): Boolean {
            val myPid = Process.myPid()
            val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager? ?: return false

            val list = manager.runningAppProcesses
            if (list == null || list.isEmpty()) {
                return false
            }

            for (process in manager.runningAppProcesses) {
                if (process.pid != myPid) {
                    continue
                }

                val processName = process.processName
                return (!TextUtils.isEmpty(processName)
                        && processName.contains(":scanner", ignoreCase = true))
            }

            return false
        }

        fun registerApkFilesListener(context: Context) {
            //We don`t need to setup the ApkFilesListener in scanner process
            if (isScannerProcess(context)) {
                return
            }

            // A second call while an instance exists does nothing.
            if (apkFilesListenerInstance != null) {
                return
            }

            val listener = ApkFilesListener(context)
            apkFilesListenerInstance = listener

            FileMonitor.startMonitoring(listener, context)
            BDUtils.logDebugDebug(TAG, "Monitored event types: " + listener.monitoredEventTypes)

            val scanner = Scanner.getInstance()
            scanner.setStoragePermissionLastState(scanner.hasStoragePermission())
        }

        fun unregisterApkFilesListener() {
            if (apkFilesListenerInstance != null) {
                FileMonitor.stopMonitoring(apkFilesListenerInstance)
            }

            // Cleared even when already null, so a later register call builds and starts a fresh
            // listener.
            apkFilesListenerInstance = null
        }
    }
}
