/*
 * Turns repeated APK file events into WorkManager scans using a path-keyed in-memory cache.
 * handleCacheOperation is the synchronized entry point: ADD_ELEMENT records an event and may start
 * a scan, UPDATE_ELEMENT_STATE moves an entry through scan progress. A size change during or after
 * a scan marks the entry NEW_EVENT_DIFFERENT_SIZE, and finished entries idle for CACHE_TIME_LIMIT
 * are purged on each add.
 */
package com.lantavia.scanner

import android.content.Context
import androidx.work.Data
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.OutOfQuotaPolicy
import com.bd.android.shared.getSafeWMInstance
import time.Clock
import java.util.Timer
import java.util.TimerTask

// file system event types that trigger an on-download scan
val eventsToBeScanned = listOf(500, 700)

val onDownloadScanCache: LinkedHashMap<String, ApkMetadata> = LinkedHashMap()

/**
 * A new path is stored with its size, scanned at once and returns NEW_EVENT; an unchanged size
 * returns null without touching the timestamp. After a finished scan, a size going from 1000 to
 * 2000 bytes schedules a rescan RESCAN_TIME later.
 */
private fun addElementToCache(context: Context, filePath: String): CacheElementState? {
    cacheCleanup()
    val cacheElement: ApkMetadata? = getCacheElementByPath(filePath)

    if (cacheElement == null) {
        createAndAddToCache(filePath)

        startPathScan(context, filePath)
        return CacheElementState.NEW_EVENT
    }

    val fileSize = getFileSizeForPath(filePath)

    if (fileSize == cacheElement.size) {
        return null
    }

    when (cacheElement.state) {
        CacheElementState.NEW_EVENT -> {
            // A scan is already queued for this entry, so only the size is updated.
            onDownloadScanCache[filePath]?.size = fileSize
        }
        CacheElementState.SCAN_IN_PROGRESS -> {
            onDownloadScanCache[filePath]?.state = CacheElementState.NEW_EVENT_DIFFERENT_SIZE
        }
        CacheElementState.SCAN_FINISHED -> {
            onDownloadScanCache[filePath]?.state = CacheElementState.NEW_EVENT_DIFFERENT_SIZE

            startDelayedPathScan(context, filePath)
        }
        else -> {}
    }
    onDownloadScanCache[filePath]?.lastEventTimestamp = Clock.now()

    return onDownloadScanCache[filePath]?.state
}

@get:JvmName("getCacheTimeLimit")
@set:JvmName("setCacheTimeLimit")
var CACHE_TIME_LIMIT = 5000L // 5 sec

/**
 * Removes only finished entries whose last event is at least CACHE_TIME_LIMIT old: last event
 * 10000, now 15000 gives 5000, so it is removed.
 */
private fun cacheCleanup() {
    val iterator = onDownloadScanCache.iterator()

    while (iterator.hasNext()) {
        val entry = iterator.next()
        if (Clock.now() - entry.value.lastEventTimestamp >= CACHE_TIME_LIMIT &&
            entry.value.state == CacheElementState.SCAN_FINISHED
        ) {
            iterator.remove()
        }
    }
}

private fun createAndAddToCache(filePath: String) {
    val metadata = ApkMetadata(filePath, getFileSizeForPath(filePath), Clock.now(), CacheElementState.NEW_EVENT)
    onDownloadScanCache[filePath] = metadata
}

private fun getCacheElementByPath(filePath: String): ApkMetadata? {
    return onDownloadScanCache[filePath]
}

@Synchronized
fun handleCacheOperation(
    context: Context,
    filePath: String,
    operation: CacheOperation,
    newState: CacheElementState? = null,
): CacheElementState? {
    return when (operation) {
        CacheOperation.ADD_ELEMENT -> {
            addElementToCache(context, filePath)
        }
        CacheOperation.UPDATE_ELEMENT_STATE -> {
            updateCacheElementState(filePath, newState)
        }
    }
}

@get:JvmName("getRescanTime")
@set:JvmName("setRescanTime")
var RESCAN_TIME = 5000L

/**
 * SCAN_IN_PROGRESS stores the current size as the baseline later events compare against.
 */
private fun updateCacheElementState(filePath: String, newState: CacheElementState?): CacheElementState? {
    if (newState == null) {
        return null
    }

    getCacheElementByPath(filePath) ?: return null

    onDownloadScanCache[filePath]?.lastEventTimestamp = Clock.now()

    when (newState) {
        CacheElementState.SCAN_IN_PROGRESS -> {
            onDownloadScanCache[filePath]?.state = CacheElementState.SCAN_IN_PROGRESS

            onDownloadScanCache[filePath]?.size = getFileSizeForPath(filePath)
        }
        CacheElementState.SCAN_FINISHED -> {
            // Applied only over SCAN_IN_PROGRESS, so an entry marked NEW_EVENT_DIFFERENT_SIZE
            // during the scan keeps that mark and is not purged.
            if (onDownloadScanCache[filePath]?.state == CacheElementState.SCAN_IN_PROGRESS) {
                onDownloadScanCache[filePath]?.state = CacheElementState.SCAN_FINISHED
            }
        }
        else -> {}
    }

    return onDownloadScanCache[filePath]?.state
}

fun startDelayedPathScan(context: Context, filePath: String) {
    // Each call makes its own Timer, cancelled in finally after its single run so its thread ends
    // even if enqueueing throws.
    val timer = Timer()
    val runnableTask = object : TimerTask() {
        override fun run() {
            try {
                startPathScan(context, filePath)
            } finally {
                timer.cancel()
            }
        }
    }

    timer.schedule(runnableTask, RESCAN_TIME)
}

fun startPathScan(context: Context, filePath: String) {
    val data = Data.Builder()
        .putString("filePath", filePath)
        .build()

    val request = OneTimeWorkRequestBuilder<BDScanOnDownloadWorker>()
        .setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
        .setInputData(data)
        .build()

    getSafeWMInstance(context).enqueue(request)
}
