package com.lantavia.security.material

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import app.ui.binding.ActivityMainBinding
import com.chilisecurity.security.R
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.dart.DartExecutor
import io.flutter.plugin.common.MethodChannel
import app.usage.UsageStatsHandler
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import com.lantavia.evrovio.EvrovioPlugin
import com.lantavia.security.AppConfig
import com.lantavia.security.FeatureUtils
import com.lantavia.security.ec.AnalyticsTracker
import com.tremend.oabd.oabd.MethodCallResolver
import notifications.NotificationsHandler
import permissions.PermissionHandler
import unnamed.DownloadsSaveHandler
import unnamed.StorageChannelHandler

/**
 * The launcher: hosts the Flutter engine, with this app's plugins registered on it, and hands the
 * engine's plugins this activity and its results.
 */
class MainActivity : AppCompatActivity(), app.dialogs2.ConfirmDialogFragment.Listener {
    lateinit var flutterEngine: FlutterEngine
        private set
    lateinit var binding: ActivityMainBinding
        private set
    private lateinit var screenHost: ScreenHost

    /** The activity's own channel; its handlers (permissions, usage stats, notification payloads, files) need the activity. */
    private lateinit var mainActivityChannel: MethodChannel
    private val permissionHandler = PermissionHandler()
    private lateinit var notificationsHandler: NotificationsHandler
    private lateinit var methodCallResolvers: List<MethodCallResolver>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.accountInfoContainer.root.setOnClickListener { ScreensRepository.instance.openFeature(R.id.account_info_container) }
        screenHost = ScreenHost(this)
        screenHost.start(savedInstanceState)
        flutterEngine = FlutterEngine(this)
        configureFlutterEngine(flutterEngine)
        flutterEngine.dartExecutor.executeDartEntrypoint(DartExecutor.DartEntrypoint.createDefault())
        flutterEngine.activityControlSurface.attachToActivity(this, lifecycle)
        notificationsHandler.handleIntentPayload(intent, mainActivityChannel)
    }

    private fun configureFlutterEngine(engine: FlutterEngine) {
        engine.plugins.add(EvrovioPlugin())
        notificationsHandler = NotificationsHandler(applicationContext)
        methodCallResolvers = listOf(
            permissionHandler,
            UsageStatsHandler(Moshi.Builder().add(KotlinJsonAdapterFactory()).build()),
            notificationsHandler,
            DownloadsSaveHandler(),
            StorageChannelHandler(),
        )
        mainActivityChannel = MethodChannel(engine.dartExecutor.binaryMessenger, MAIN_ACTIVITY_CHANNEL)
        // The first handler that takes the call answers it; a call no handler takes is not implemented.
        mainActivityChannel.setMethodCallHandler { call, result ->
            if (methodCallResolvers.none { it.resolveMethodCall(call, result, this, mainActivityChannel) }) {
                result.notImplemented()
            }
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        if (!screenHost.navigateBack()) {
            super.onBackPressed()
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        notificationsHandler.handleIntentPayload(intent, mainActivityChannel)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        flutterEngine.activityControlSurface.onActivityResult(requestCode, resultCode, data)
        permissionHandler.onActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        flutterEngine.activityControlSurface.onRequestPermissionsResult(requestCode, arrayOf(*permissions), grantResults)
        permissionHandler.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Opens the Central app's store page (the screens' Central banners); the clicked view's tag
     * names the screen it was opened from.
     */
    fun openPlayStoreCentral(view: View) {
        val storePage = FeatureUtils.getMarketIntent(this, "market://details?id=" + AppConfig.centralAppPackageName) ?: return
        AnalyticsTracker.getInstance().trackEvent("central_banner", view.tag as? String, "interacted")
        startActivity(storePage)
    }

    /** Shows an overlay screen above the current one, until back closes it (none when null). */
    fun showOverlay(overlay: androidx.fragment.app.Fragment?) {
        overlay?.let { screenHost.showOverlay(it) }
    }

    override fun onDestroy() {
        notificationsHandler.cancel()
        mainActivityChannel.setMethodCallHandler(null)
        flutterEngine.activityControlSurface.detachFromActivity()
        flutterEngine.destroy()
        super.onDestroy()
    }

    /** Opens the identity protection offer (the account privacy banner's) over the current screen, until back closes it. */
    fun showDipUpsell(bundle: Bundle?) {
        val offer = app.dip.DipUpsellFragment.newInstance(bundle, supportFragmentManager) ?: return
        supportFragmentManager.beginTransaction()
            .add(R.id.fullscreen_container, offer, offer.screenTitle)
            .addToBackStack(offer.screenTitle)
            .commit()
    }

    /** A cancelled confirmation does nothing. */
    override fun onResult(requestCode: Int?, resultCode: Int) {}

    /** The account screen's confirmations: 4321 logs the account out, 1234 asks the system to uninstall the app. */
    override fun onResultWithData(requestCode: Int?, data: Intent?) {
        when (requestCode) {
            4321 -> app.auth.login.LoginHelper.logout { }
            1234 -> app.evrovio.uninstallPackage(this, packageName)
        }
    }

    companion object {
        /** The name the Dart side calls the activity's own channel by (the code names none). */
        const val MAIN_ACTIVITY_CHANNEL = "main_activity"
    }
}
