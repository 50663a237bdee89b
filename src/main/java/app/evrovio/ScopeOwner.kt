package app.evrovio

import ls.g_2
import app.coroutines.c1_2
import app.coroutines.n0_2
import app.coroutines.r2_2
import app.coroutines.w1_2

class ScopeOwner : n0_2 {
    private val scope = r2_2.b(null, 1, null)

    fun cancelScope() {
        w1_2.a_2.a(scope, null, 1, null)
    }

    /**
     * Each call builds a fresh context from c1_2.c() plus the one stored scope.
     */
    override fun h(): g_2 = c1_2.c().plus(scope)
}
