/*
 * Runs at app startup through androidx.startup, with no dependencies, initializing WorkManager
 * once with the package name as default process and returning that instance.
 */
package com.bd.android.shared

import android.content.Context
import androidx.work.Configuration
import androidx.startup.Initializer
import androidx.work.WorkManager

class CustomWorkManagerInitializer : Initializer<WorkManager> {

    val tag: String = CustomWorkManagerInitializer::class.java.simpleName

    override fun dependencies(): List<Class<out Initializer<*>>> = emptyList()

    override fun create(context: Context): WorkManager {

        // The package name is the main process's name, so scheduling stays in the main process.
        val configuration = Configuration
            .Builder()
            .setDefaultProcessName(context.applicationContext.packageName)
            .build()

        WorkManager.initialize(context, configuration)

        return WorkManager.getInstance(context)
    }

}
