package com.lantavia.applock.sdk.internal.ui

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.CountDownTimer
import android.os.Handler
import android.os.SystemClock
import android.text.method.PasswordTransformationMethod
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.camera.view.PreviewView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry

import app.lock2.AppLockPreferences
import app.lock2.AppLockUtils
import app.lock2.BiometricsStateHolder
import app.lock2.BiometricsUtils
import applock.engine.AppLockEngine
import app.module.ViewProvider
import res.DrawableIds
import res.StringIds
import res.ViewIds

import b1.g_2

import com.bd.android.connect.login.PdiUtils
import com.bd.android.shared.BDUtils
import com.bd.android.shared.SharedUtils
import com.bd.android.shared.sphoto.CameraXUtils
import com.bd.android.shared.sphoto.ISPhotoContainer
import com.bd.android.shared.sphoto.SPhotoManager
import com.bd.android.shared.sphoto.SPhotoManager.Screen
import com.bd.android.shared.stats.StatsUtils
import com.bd.android.shared.ui.Utils
import com.lantavia.applock.sdk.commands.UnlockType
import com.lantavia.applock.sdk.internal.PhotoTakenReceiver
import com.lantavia.evrovio.sdk.core.EvroVioProvider

import k0.f0_2
import k0.s0_2

import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

class AppLockScreen(
    private val context: Context,
    engine: AppLockEngine
) : ISPhotoContainer {

    private var lockEngine: AppLockEngine? = engine
    private lateinit var hyperlinkShortText: TextView
    private lateinit var hyperlinkText: LinkEnabledTextView
    private lateinit var appNameText: TextView
    private lateinit var closeButton: ImageButton
    /**
     * Kept across attach calls. initViews reapplies it to the new view.
     */
    private var passwordVisible = false
    private lateinit var eyeButton: View
    private var pinInput: EditText? = null
    private var pinHelper: PinKeypad? = null
    private val keyListener = KeyListener()
    /**
     * Kept across attach calls and restored into the input by initViews and resetPinInput.
     */
    private var pin = ""
    private var lockerConfig: ViewProvider? = null
    private lateinit var overlayMessage: TextView
    private lateinit var overlay: View
    private lateinit var overlayHyperlink: LinkEnabledTextView

    private lateinit var photoContainer: View
    private lateinit var photoPreview: PreviewView

    private var lockedPackage: String? = null
    private var cameraProvider: g_2? = null
    private var timer: CountDownTimer? = null
    private val lifecycleHolder: LifecycleHolder by lazy { LifecycleHolder() }
    private val captureConfig = f0_2.b_2().f(1).c()
    private val photoManager = SPhotoManager.getInstance()
    private val biometricCallback = m3.h_2<Int> { state -> onBiometricResult(state) }
    private var lockPhotoManager = SPhotoManager.getInstance()

    /**
     * True when the locked package is among the default handlers of a plain http VIEW intent.
     * Following the retrieve-PIN link would then open the locked app itself.
     */
    private val isBrowserLocked: Boolean
        get() {
            val pm = context.packageManager
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse("http://www.google.com")
            val list = pm.queryIntentActivities(
                intent,
                PackageManager.MATCH_DEFAULT_ONLY
            )
            return list.any {
                val pkg = it.activityInfo?.packageName
                val locked = pkg != null && pkg == lockedPackage
                if (locked) {
                    BDUtils.logDebugDebug(logTag, "browser locked :$lockedPackage, not following retrieve pin link")
                }
                locked
            }
        }

    private fun setupHyperlinks() {
        overlayHyperlink.setOnClickListener {
            goHomeDelayed(drillDown = false)
        }
        val centralUrl = context.getString(StringIds.central_url)
        // With a browser locked, the full text is shown and the overlay link is not clickable.
        // Otherwise the short linked text leaves the lock screen on tap.
        if (isBrowserLocked) {
            hyperlinkText.visibility = View.VISIBLE
            hyperlinkShortText.visibility = View.GONE
            overlayHyperlink.isClickable = false
            val html = vn.a_2.c(context, StringIds.retrieve_pin_long)
                .j("central_url", centralUrl)
                .j("central_url_long", centralUrl)
                .b().toString()
            hyperlinkText.text = h2.b_2.a(html, 0)
            overlayHyperlink.text = h2.b_2.a(html, 0)
        } else {
            hyperlinkText.visibility = View.GONE
            hyperlinkShortText.visibility = View.VISIBLE
            overlayHyperlink.isClickable = true
            val html = vn.a_2.c(context, StringIds.retrieve_pin_short)
                .j("central_url_long", centralUrl).b().toString()
            HtmlLinkHelper.setLinkedHtml(hyperlinkShortText, html)
            HtmlLinkHelper.setLinkedHtml(overlayHyperlink, html)
        }
    }

    private fun disableInput() {
        pinHelper?.setKeysEnabled(false)
        keyListener.setEnabled(false)
    }

    private fun suspendAppMonitor() =
        BiometricsStateHolder.getInstance().setSuspended(true)

    private fun goHomeIfAllowed() {
        val am = this@AppLockScreen.context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Leaving for home is skipped while the screen is pinned.
        if (am.lockTaskModeState != ActivityManager.LOCK_TASK_MODE_PINNED) {
            goHomeDelayed(true)
        }
    }

    /**
     * Runs on the main looper after 200 ms. drillDown decides whether the home screen is also
     * opened.
     */
    private fun goHomeDelayed(drillDown: Boolean) =
        Handler(this@AppLockScreen.context.mainLooper)
            .postDelayed({ finishLock(drillDown) }, 200L)

    private fun processUnlock(unlockType: UnlockType) {
        lockedPackage?.also {
            if (lockPhotoManager.isEnabled(Screen.APPLOCK)) {
                AppLockPreferences.getInstance().incrementSpmFailedAttempts()
                // Take a snapshot once enough failed attempts were counted
                if (AppLockPreferences.getInstance().spmFailedAttempts >= 3) {
                    PhotoTakenReceiver.setUnlockType(unlockType)
                    startCamera(photoPreview.surfaceProvider)
                    AppLockPreferences.getInstance().resetSpmFailedAttempts()
                } else {
                    AppLockUtils.postAppUnlockEvent(
                        it,
                        false,
                        null,
                        unlockType
                    )
                }
            } else {
                AppLockUtils.postAppUnlockEvent(
                    it,
                    false,
                    null,
                    unlockType
                )
            }
        }
        // Only PIN failures can start the timed lockout; biometric failures never do.
        if (unlockType == UnlockType.PIN
            && AppLockPreferences.getInstance().shouldApplyUnlockTimeout()) {
            showLockoutOverlay()
        }
    }

    private fun finishLock(drillDown: Boolean) {
        // Input is disabled first so no key is handled while the lock screen closes.
        disableInput()
        if (drillDown) SharedUtils.goHome(context)
        lockEngine?.onLockScreenCancelled()
    }

    private fun completeUnlock(unlockType: UnlockType) {
        if (lockPhotoManager.isEnabled(Screen.APPLOCK)) {
            lockPhotoManager.onPassedLockScreen(Screen.APPLOCK, lockedPackage)
        }
        AppLockEngine.onSuccessfulUnlock2(lockedPackage, unlockType)
        resetLockoutCounter()
        AppLockPreferences.getInstance().resetUnlockTimeoutCount()
    }

    private fun resetPinInput() {
        pinHelper?.setKeysEnabled(true)
        pinInput?.setText(pin)
        keyListener.setEnabled(true)
    }

    private fun onEyeClick(view: View) =
        setPasswordVisible(!passwordVisible)

    private fun loadAppLabel() {
        val pm: PackageManager = this@AppLockScreen.context.packageManager
        var appInfo: ApplicationInfo? = null
        try {
            if (lockedPackage != null) {
                // Guarded by the null check above. An unknown package leaves the label unchanged.
                appInfo = pm.getApplicationInfo(lockedPackage!!, 0)
            }
        } catch (ignored: PackageManager.NameNotFoundException) {
        }
        if (appInfo != null) {
            appNameText.text = pm.getApplicationLabel(appInfo)
        }
    }

    private fun startCamera(pv: s0_2.c_2) {
        val cameraProviderFuture = g_2.h(context)
        cameraProviderFuture.a(
            { bindCamera(cameraProviderFuture, pv) },
            w1.a_2.h(context)
        )
    }

    private fun bindCamera(cameraProviderFuture: ok.c_2<g_2>, pv: s0_2.c_2) {
        cameraProvider = cameraProviderFuture.get()
        CameraXUtils.bindCameraUseCases(
            lifecycleHolder,
            cameraProvider,
            pv,
            photoManager,
            captureConfig,
            true,
            lockedPackage,
            0,
            context
        )
    }

    private fun showLockoutOverlay() {
        keyListener.setEnabled(false)
        BiometricsStateHolder.getInstance().setSuspended(false)
        overlay.visibility = View.VISIBLE
        val lastCheck = AppLockPreferences.getInstance().unlockTimeoutLastCheck
        val today = SystemClock.elapsedRealtime()
        // Remaining lockout time, starting a new lockout if none is running
        val dif: Long = if (0L == lastCheck) {
            AppLockPreferences.getInstance().unlockTimeoutLastCheck = today
            AppLockPreferences.DEFAULT_TIMEOUT_MILLIS
        } else {
            lastCheck + AppLockPreferences.DEFAULT_TIMEOUT_MILLIS - today
        }
        // toSeconds truncates, so 4500 ms shows as 4 seconds.
        val initialTimeout = context.resources.getString(StringIds.timeout_message, TimeUnit.MILLISECONDS.toSeconds(dif))
        overlayMessage.text = initialTimeout

        // A running countdown is kept. Only the message is refreshed and no second timer starts.
        timer?.also { return }
        timer = object : CountDownTimer(dif, 1000L) {
            // Clears the stored start (back to 0) and the typed PIN, and re-enables keys so entry
            // can resume.
            override fun onFinish() {
                overlay.visibility = View.GONE
                AppLockPreferences.getInstance().unlockTimeoutLastCheck = 0L
                pinInput?.setText("")
                keyListener.setEnabled(true)
                pin = ""
                passwordVisible = false
                lockEngine?.onConfigurationChanged()
                timer = null
            }
            override fun onTick(millisUntilFinished: Long) =
                context.resources.getString(StringIds.timeout_message, TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished)).let {
                    overlayMessage.text = it
                }
        }.start()
    }

    private fun resetLockoutCounter() {
        // Writes only when there is something to reset.
        if (AppLockPreferences.getInstance().appLockFailedAttempts > 0) {
            AppLockPreferences.getInstance().resetAppLockFailedAttempts()
        }
    }

    private fun setPasswordVisible(visible: Boolean) {
        if (visible) {
            pinInput?.transformationMethod = null
            eyeButton.findViewById<ImageView>(ViewIds.eye_icon).setImageResource(DrawableIds.eye_open)
            passwordVisible = true
        } else {
            passwordVisible = false
            pinInput?.transformationMethod = PasswordTransformationMethod.getInstance()
            eyeButton.findViewById<ImageView>(ViewIds.eye_icon).setImageResource(DrawableIds.eye_closed)
        }
    }

    /**
     * State 1 is a success and 3 a failure. Both reset the shared state to 0 so the same result is
     * not handled twice. Other states are ignored.
     */
    private fun onBiometricResult(state: Int) {
        when (state) {
            1 -> {
                completeUnlock(UnlockType.BIOMETRICS)
                BiometricsStateHolder.getInstance().setBiometricsState(0)
            }
            3 -> {
                processUnlock(UnlockType.BIOMETRICS)
                BiometricsStateHolder.getInstance().setBiometricsState(0)
            }
        }
    }

    private fun initViews(container: View) {
        val appIcon = container.findViewById<ImageView>(ViewIds.app_icon)
        val ownIcon = container.findViewById<ImageView>(ViewIds.own_icon)
        pinInput = container.findViewById(ViewIds.pin_input)
        pinHelper = PinKeypad(container.findViewById(ViewIds.pin_keypad), keyListener)
        container.setOnKeyListener(keyListener)
        appNameText = container.findViewById(ViewIds.app_name)
        eyeButton = container.findViewById(ViewIds.eye_button)
        closeButton = container.findViewById(ViewIds.close_button)
        pinInput?.setText(pin)
        hyperlinkText = container.findViewById(ViewIds.hyperlink)
        hyperlinkShortText = container.findViewById(ViewIds.hyperlink_short)
        hyperlinkShortText.setOnClickListener { goHomeDelayed(false) }
        overlay = container.findViewById(ViewIds.timeout_overlay)
        overlayHyperlink = overlay.findViewById(ViewIds.overlay_hyperlink)
        overlayMessage = overlay.findViewById(ViewIds.overlay_message)
        photoContainer = container.findViewById(ViewIds.sphoto_container)
        photoPreview = photoContainer.findViewById(ViewIds.sphoto_preview)
        setupHyperlinks()
        Utils.setAppIconToImageView(context, lockedPackage, appIcon)
        Utils.setAppIconToImageView(context, context.packageName, ownIcon)
        loadAppLabel()
        setPasswordVisible(passwordVisible)
        eyeButton.setOnClickListener(::onEyeClick)
        closeButton.setOnClickListener {
            goHomeIfAllowed()
        }
    }

    fun detach(container: ViewProvider) {
        // A detach for any container other than the one last attached is ignored.
        container.takeIf { it == lockerConfig } ?: return
        // Undoes the subscription attach makes under the same condition, and lifts the suspension
        // it set.
        if (container.isActive && BiometricsUtils.shouldResetBiometrics(context)) {
            BiometricsStateHolder.getInstance().setSuspended(false)
            BiometricsStateHolder.getInstance().results.o(biometricCallback)
        }
        // Cancelling drops the countdown. A lockout still stored is picked up again by the next
        // attach.
        if (timer != null) {
            timer!!.cancel()
            timer = null
        }
        lifecycleHolder.stop()
    }

    fun getContext(): Context = context

    override fun getScreen(): Screen = Screen.APPLOCK

    override fun getPreviewFrame(): FrameLayout = (lockerConfig?.view?.findViewById<View>(ViewIds.preview_frame) as FrameLayout)

    override fun onPhotoSuccess() {
    }

    override fun onPhotoCancel() {
    }

    fun attach(container: ViewProvider?) {
        lockedPackage = lockEngine?.lockedPackage
        lockerConfig = container
        val view = container?.view

        // Restarts the lifecycle that the camera use cases are bound to, since detach stops it.
        lifecycleHolder.start2()
        initViews(view!!)
        resetPinInput()
        // During an active lockout the biometric callback is not registered, so only the countdown
        // runs.
        if (AppLockPreferences.getInstance().isUnlockTimeoutActive) {
            showLockoutOverlay()
        } else {
            if (lockerConfig?.isActive == true && BiometricsUtils.shouldResetBiometrics(context)) {
                suspendAppMonitor()
                BiometricsStateHolder.getInstance().results.k(biometricCallback)
            }
        }
        Executors.newSingleThreadExecutor()
    }

    /**
     * Clears the typed PIN and hidden state, and records a lock failure one second later.
     */
    fun reset() {
        pin = ""
        passwordVisible = false
        Handler(context.mainLooper).postDelayed(
            { reportAppLockFailure() },
            1000L
        )
    }

    /**
     * Starts in STARTED from init. The camera use cases bound to it follow start2 and stop.
     */
    class LifecycleHolder : m3.d_2 {

        private val registry by lazy { LifecycleRegistry(this) }

        init {
            registry.handleLifecycleEvent(Lifecycle.Event.ON_START)
        }

        override fun getLifecycle(): Lifecycle = registry

        fun start2() = registry.handleLifecycleEvent(Lifecycle.Event.ON_START)

        fun stop() = registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
    }

    inner class KeyListener : View.OnKeyListener {
        private var enabled = true

        fun setEnabled(bStatus: Boolean) {
            enabled = bStatus
        }

        override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
            if (!enabled) {
                return false
            }
            var addPW = false
            // Only key-up events are handled. Key-down returns false so the other listeners still
            // see it.
            if (event.action != KeyEvent.ACTION_UP) {
                return false
            }
            // Stays a space when unicodeChar is not a valid code point.
            var ch = ' '
            try {
                ch = Character.toChars(event.unicodeChar)[0]
            } catch (ignore: IllegalArgumentException) {
            }
            // Prefer the digit reported for the key, fall back to its unicode character
            val number = event.number
            when (keyCode) {
                KeyEvent.KEYCODE_DEL -> {
                    pin = if (pin.isNotEmpty()) pin.substring(0, pin.length - 1) else ""
                    addPW = true
                }
                // Back never edits the PIN and is always consumed.
                KeyEvent.KEYCODE_BACK -> {
                    goHomeIfAllowed()
                    return true
                }
                KeyEvent.KEYCODE_0 -> {
                    pin += "0"
                }
                KeyEvent.KEYCODE_1 -> {
                    pin += "1"
                }
                KeyEvent.KEYCODE_2 -> {
                    pin += "2"
                }
                KeyEvent.KEYCODE_3 -> {
                    pin += "3"
                }
                KeyEvent.KEYCODE_4 -> {
                    pin += "4"
                }
                KeyEvent.KEYCODE_5 -> {
                    pin += "5"
                }
                KeyEvent.KEYCODE_6 -> {
                    pin += "6"
                }
                KeyEvent.KEYCODE_7 -> {
                    pin += "7"
                }
                KeyEvent.KEYCODE_8 -> {
                    pin += "8"
                }
                KeyEvent.KEYCODE_9 -> {
                    pin += "9"
                }
                else -> {
                    // ':' follows '9', so this accepts exactly '0'..'9'. Keys not mapped above are
                    // tried as a digit, then as a character.
                    if (number >= '0' && number < ':') {
                        pin += number
                    } else if (ch >= '0' && ch < ':') {
                        pin += ch
                    } else {
                        return false
                    }
                }
            }
            // Checked after every key, DEL included, so deleting down to the right PIN also
            // unlocks.
            if (SharedUtils.passwordMatches(pin)) {
                // The matched PIN is sent only when an app id exists and it has not already been
                // synced.
                EvroVioProvider.getAppId()?.also {
                    if (!SharedUtils.getPasswordSync()) {
                        SharedUtils.sendAppPasswordAsync(context, pin, it, PdiUtils.getPdi(it))
                    }
                }
                StatsUtils.onAppLock(1)
                completeUnlock(UnlockType.PIN)
            } else if (SharedUtils.getPassLen() > 0) {
                // A failed attempt counts only when the entry reaches the stored length and the
                // key was not DEL. With a 4-digit PIN, a wrong fourth digit counts once, and
                // deleting back down to four digits does not count again.
                if (pin.length == SharedUtils.getPassLen() && !addPW) {
                    AppLockPreferences.getInstance().incrementAppLockFailedAttempts()
                    StatsUtils.onAppLock(0)
                    processUnlock(UnlockType.PIN)
                }
                // A wrong entry is kept until it reaches 8 characters and is then cleared. With a
                // 4-digit PIN, four more digits after a miss empty the field.
                if (pin.length >= 8) {
                    pin = ""
                }
            }
            pinInput?.setText(pin)
            return true
        }
    }

    companion object {
        private val logTag: String = "al-ui-" + AppLockScreen::class.java.simpleName

        fun getTag(): String = logTag

        private fun reportAppLockFailure() = StatsUtils.onAppLock(-1)

    }
}
