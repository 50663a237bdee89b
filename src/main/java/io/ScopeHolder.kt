/*
 * Gives a Default-dispatcher coroutine scope under a supervisor job, so child failures stay
 * isolated; cancel() ends all children.
 */
package io

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlin.coroutines.CoroutineContext

class ScopeHolder : CoroutineScope {

    private val scope = SupervisorJob()
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Default + scope

    fun cancel() {
        scope.cancel()
    }
}
