/*
 * Wraps a Flutter EventChannel.EventSink so that each success, error and end-of-stream call is
 * logged on the calling thread. The call is then posted to the main looper, and only there
 * forwarded to the wrapped sink. Callers can emit from any thread, and the wrapped sink sees the
 * calls in the order they were posted.
 */
package app.evrovio

import android.os.Handler
import android.os.Looper
import io.flutter.plugin.common.EventChannel

/**
 * A wrapper class that forces event sink callbacks to be posted on the main thread.
 */
class MainThreadEventSink(private val eventSink: EventChannel.EventSink) : EventChannel.EventSink {
	/**
	 * Built lazily on first use. If no main looper is available, the handler stays null and every
	 * later call is silently dropped.
	 */
	private val mainHandler: Handler? by lazy {
		val mainLooper = Looper.getMainLooper()
		if (mainLooper != null) Handler(mainLooper) else null
	}

	override fun success(event: Any) {
		Logger.warn(PluginTag.className, "MainThreadEventSink - success: $eventSink")
		mainHandler?.post {
			eventSink.success(event)
		}
	}

	override fun error(errorCode: String, errorMessage: String, errorDetails: Any) {
		Logger.warn(PluginTag.className, "MainThreadEventSink - error: $eventSink")
		mainHandler?.post {
			eventSink.error(errorCode, errorMessage, errorDetails)
		}
	}

	override fun endOfStream() {
		Logger.warn(PluginTag.className, "MainThreadEventSink - endOfStream: $eventSink")
		mainHandler?.post {
			eventSink.endOfStream()
		}
	}
}
