/*
 * Bridges a callback to a coroutine continuation: a resumes it with the response unless call.o()
 * is true, and b resumes it with mapException's result unless it is already cancelled.
 */
package app.net

import java.io.IOException
import app.coroutines.o_2
import xw.d0_2
import xw.e_2
import xw.f_2

internal class CoroutineCallback(
    private val requestData: gr.e_2,
    private val continuation: o_2<d0_2>
) : f_2 {

    override fun a(call: e_2, response: d0_2) {
        if (call.o()) return
        continuation.resumeWith(Result.success(response))
    }

    override fun b(call: e_2, exception: IOException) {
        if (continuation.isCancelled) {
            return
        }
        continuation.resumeWith(Result.failure(mapException(requestData, exception)))
    }
}
