/*
 * Declares an optional Intent getter, a loading check that may throw ClassNotFoundException, and
 * three suspending operations.
 */
package app.launcher

import android.content.Intent

interface AppLauncher {
    fun getIntent(): Intent?

    @Throws(ClassNotFoundException::class)
    fun ensureLoaded()

    suspend fun fetchStatus()

    suspend fun clearData()

    suspend fun refresh()
}
