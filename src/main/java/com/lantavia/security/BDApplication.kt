package com.lantavia.security

import android.app.Application
import android.content.Context
import com.bd.android.shared.CustomWorkManagerInitializer
import android.util.Log
import com.bd.android.shared.crash.ICrashReporter
import app.analytics.AdobeAnalytics
import app.attrs.CrashReporter
import app.reports.ScannedUrlsScheduler
import com.lantavia.security.receivers.DismissNotificationReceiver
import com.lantavia.security.reports.ReportsRepository
import app.stats2.StatsLogger
import startup.AppInitializer

/**
 * The application. Its companion holds the process-wide instance that the code reaches statically.
 */
class BDApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
        mInstance = this
        appContext = applicationContext
        AppInitializer.init(this)
        StatsLogger.init(this)
        AppConfig.loadConfig(this)
        errorReporter = CrashReporter()
        logger = errorReporter
        AdobeAnalytics.init(this)
        // WorkManager as the manifest's startup provider makes it (already made where the host ran
        // the provider); the scheduled tasks below run on it.
        androidx.startup.AppInitializer.getInstance(this).initializeComponent(CustomWorkManagerInitializer::class.java)
        ScannedUrlsScheduler.schedule(this)
        ReportsRepository.setup(this)
        DismissNotificationReceiver.register(this)
        // web protection in browsers, as the web protection screen turns it on and off (it resumes here)
        com.lantavia.websecurity.WebSecurity.initialize(this)
        if (AppConfig.checkForUpdates) {
            UpdateChecker.scheduleUpdateChecks(this)
        }
        // the texts of the biometric prompt the PIN dialogs open
        com.lantavia.applock.sdk.AppLockManager.setDeviceIdentity(getString(com.chilisecurity.security.R.string.applock_biometric_title),
            getString(com.chilisecurity.security.R.string.applock_biometric_subtitle),
            getString(com.chilisecurity.security.R.string.applock_biometric_cancel), getString(com.chilisecurity.security.R.string.use_fingerprint_k))
        // the current offer follows the campaign pushes and retrieve requests; the move to the
        // suite's trial is checked for, and its reminders are heard
        com.lantavia.security.material.cards.upsell.zenvoto.ZenvotoReceiver.registerReceivers(this, errorReporter)
        bravaLia.BravaLiaHelper.scheduleMigrationIfNeeded(this)
        // the install referrer from the Play Store, once per install: campaign fields, autologin token
        app.attrs.ReferrerTracker.INSTANCE.start(this)
    }

    companion object {
        lateinit var instance: BDApplication
        lateinit var mInstance: BDApplication
        lateinit var appContext: Context

        /** Crash reports: caught exceptions and breadcrumb lines. Until a crash service is set, Logcat. */
        @JvmField
        var errorReporter: ICrashReporter = object : ICrashReporter {
            override fun report(throwable: Throwable) {
                Log.e("BDApplication", "Reported exception", throwable)
            }

            override fun logcat(priority: Int, tag: String, msg: String) {
                Log.println(priority, tag, msg)
            }

            override fun log(msg: String) {
                Log.i("BDApplication", msg)
            }
        }

        /** Breadcrumbs (log) kept with crash reports: the same reporter as errorReporter. */
        @JvmField
        var logger: ICrashReporter = errorReporter

        /** Process-wide switches the screens read (BDSwitchCompat: whether toggles go through their checker). */
        @JvmField
        val state = State()
    }

    class State {
        @JvmField
        var checkEnabled = true
    }

    /** Whether app lock guards this app itself: its modules then ask for the app PIN (ModuleAccessGate). */
    @JvmField
    var appLockActive = false

    /** Whether the app PIN must be asked before a guarded screen opens; a right PIN clears it. */
    @JvmField
    var authRequired = true

    /** Whether the user went on without setting the app PIN in a setup dialog (for this run of the app). */
    @JvmField
    var skipPinSetup = false
}
