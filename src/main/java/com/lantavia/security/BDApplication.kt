package com.lantavia.security

import android.app.Application
import android.content.Context

/**
 * The application. Its companion holds the process-wide instance that the code reaches statically.
 */
class BDApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
        mInstance = this
        appContext = applicationContext
    }

    companion object {
        lateinit var instance: BDApplication
        lateinit var mInstance: BDApplication
        lateinit var appContext: Context
    }
}
