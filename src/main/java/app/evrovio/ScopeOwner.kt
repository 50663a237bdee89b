package app.evrovio

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

class ScopeOwner : CoroutineScope {
    private val scope = SupervisorJob()

    fun cancelScope() {
        scope.cancel()
    }

    /**
     * Each call builds a fresh context from Dispatchers.Main plus the one stored scope.
     */
    override val coroutineContext: CoroutineContext get() = Dispatchers.Main.plus(scope)
}
