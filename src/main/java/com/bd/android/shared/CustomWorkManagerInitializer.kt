package com.bd.android.shared

import android.content.Context
import androidx.work.Configuration
import work.d0_2
import app.resources.a_2

class CustomWorkManagerInitializer : a_2<d0_2> {

    val tag: String = CustomWorkManagerInitializer::class.java.simpleName

    override fun dependencies(): List<Class<out a_2<*>>> = emptyList()

    override fun create(context: Context): d0_2 {

        // The default process name is set to the application's package name before initializing
        // with this configuration.
        val configuration = Configuration
            .Builder()
            .setDefaultProcessName(context.applicationContext.packageName)
            .build()

        d0_2.i(context, configuration)

        return d0_2.g(context)
    }

}
