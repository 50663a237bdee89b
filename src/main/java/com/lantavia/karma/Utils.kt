/*
 * Shared helpers. Gson converts extras maps to and from JSON strings, and ioThread runs work on
 * one lazily created, shared cached thread pool. The KarmaEvent builders turn cached rows, or a
 * name with optional extras, into request events.
 */
package com.lantavia.karma

import com.lantavia.karma.cache.Event
import com.lantavia.karma.http.request.KarmaEvent
import com.google.gson.GsonBuilder
import time.Clock
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

internal inline fun <reified T> deserializeMap(serializedMap: String?): T {
    return GsonBuilder().serializeNulls().create().fromJson(serializedMap, T::class.java)
}

internal fun serializeMap(map: Map<String, Any?>?): String? {
    return map?.let { GsonBuilder().serializeNulls().create().toJson(it) }
}

internal fun currentTimeMillis(): Long {
    return Clock.now()
}

private val IO_LOCK = Any()

@Volatile
private var IO_EXECUTOR: ExecutorService? = null

/**
 * Double-checked locking: the volatile read skips the lock once a pool exists, and the second
 * check inside the lock stops two threads from each creating one.
 */
private val executor: ExecutorService
    get() = IO_EXECUTOR ?: synchronized(IO_LOCK) {
        IO_EXECUTOR ?: Executors.newCachedThreadPool().also { IO_EXECUTOR = it }
    }

@Volatile
internal var doneNotifier: (() -> Unit)? = null

/**
 * Returns the receiver at once; the block runs later on the pool, and doneNotifier fires only
 * after it returns normally.
 */
internal fun <T> T.ioThread(block: T.() -> Unit): T = apply {
    executor.execute {
        // the interrupt status is read but does not stop the block
        Thread.currentThread().isInterrupted
        block()
        doneNotifier?.invoke()
    }
}

/**
 * shutdownNow interrupts running tasks and drops queued ones; clearing the field makes the next
 * ioThread create a fresh pool.
 */
internal fun <T> T.cancelIoExecutor() {
    synchronized(IO_LOCK) {
        IO_EXECUTOR?.shutdownNow()
        IO_EXECUTOR = null
    }
}

internal fun buildKarmaEvent(event: Event) = KarmaEvent(
    name = event.name,
    time = event.time,
    extraMap = deserializeMap(event.extra)
)

internal fun buildKarmaEvent(name: String, extra: Map<String, Any>?) = if (extra != null) {
    KarmaEvent(
        name = name,
        extraMap = extra
    )
} else {
    KarmaEvent(
        name = name
    )
}
