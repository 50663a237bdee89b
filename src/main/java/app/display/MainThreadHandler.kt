/*
 * Provides a coroutine dispatcher for the main looper, backed by an asynchronous Handler whose
 * messages are not held back by synchronization barriers. If building the dispatcher throws,
 * mainHandler is null.
 */
package app.display

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import kotlinx.coroutines.android.HandlerDispatcher
import kotlinx.coroutines.android.asCoroutineDispatcher

object MainThreadHandler {
    val mainHandler: HandlerDispatcher? = runCatching {
        Looper.getMainLooper().createHandler(
            true
        ).asCoroutineDispatcher()
    }.getOrNull()

    fun Looper.createHandler(async: Boolean): Handler {
        if (!async) return Handler(this)
        // From API 28 the static createAsync is called reflectively. Older versions try the
        // constructor that takes an async flag, and fall back to a plain Handler when that
        // constructor is absent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java).invoke(
                null, this
            ) as Handler
        }
        return try {
            val constructor = Handler::class.java.getDeclaredConstructor(
                Looper::class.java,
                Handler.Callback::class.java,
                Boolean::class.javaPrimitiveType
            )
            constructor.newInstance(this, null, true)
        } catch (ignored: NoSuchMethodException) {
            Handler(this)
        }
    }

    @Volatile
    private var choreographer: Choreographer? = null
}
