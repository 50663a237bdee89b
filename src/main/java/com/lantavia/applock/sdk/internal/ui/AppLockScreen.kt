/*
 * Drives an app-lock screen that checks a typed PIN or a biometric result before letting the user
 * into a locked package, for an engine that supplies that package and handles cancel and
 * configuration-change calls. A host calls attach with a view container, which reads the package,
 * binds views and either resumes a running lockout or starts observing biometric results; detach
 * undoes this for the same container. Keys go through the inner KeyListener, which builds the
 * shared pin string and sends matches to completeUnlock and full-length mismatches to
 * processUnlock. Repeated failures can start the camera for a photo, and PIN failures can raise a
 * timed lockout overlay whose start time is kept in preferences.
 */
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
import com.chilisecurity.security.R.drawable as DrawableIds
import com.chilisecurity.security.R.string as StringIds
import com.chilisecurity.security.R.id as ViewIds

import androidx.camera.lifecycle.ProcessCameraProvider

import com.bd.android.connect.login.PdiUtils
import com.bd.android.shared.BDUtils
import com.bd.android.shared.SharedUtils
import com.bd.android.shared.sphoto.CameraXUtils
import com.bd.android.shared.sphoto.ISPhotoContainer
import com.bd.android.shared.sphoto.SPhotoManager
import com.bd.android.shared.sphoto.SPhotoManager.Screen
import app.stats2.StatsLogger
import app.icons.AppIcons
import com.lantavia.applock.sdk.commands.UnlockType
import com.lantavia.applock.sdk.internal.PhotoTakenReceiver
import com.lantavia.evrovio.sdk.core.EvroVioProvider

import androidx.camera.core.ImageCapture
import androidx.camera.core.Preview
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.google.common.util.concurrent.ListenableFuture
import com.squareup.phrase.Phrase

import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

class AppLockScreen(
    private val context: Context,
    engine: AppLockEngine
) : ISPhotoContainer {

    /**
     * Nullable so every engine call is skipped rather than failing when no engine is held.
     */
    private var lockEngine: AppLockEngine? = engine
    private lateinit var hyperlinkShortText: TextView
    private lateinit var hyperlinkText: LinkEnabledTextView
    private lateinit var appNameText: TextView
    private lateinit var closeButton: ImageButton
    private var passwordVisible = false
    private lateinit var eyeButton: View
    private var pinInput: EditText? = null
    private var pinHelper: PinKeypad? = null
    private val keyListener = KeyListener()
    /**
     * Digits typed so far; kept across detach and attach because initViews writes it back into the
     * field.
     */
    private var pin = ""
    private var lockerConfig: ViewProvider? = null
    private lateinit var overlayMessage: TextView
    private lateinit var overlay: View
    private lateinit var overlayHyperlink: LinkEnabledTextView

    private lateinit var photoContainer: View
    private lateinit var photoPreview: PreviewView

    private var lockedPackage: String? = null
    private var cameraProvider: ProcessCameraProvider? = null
    private var timer: CountDownTimer? = null
    private val lifecycleHolder: LifecycleHolder by lazy { LifecycleHolder() }
    private val captureConfig = ImageCapture.Builder().setCaptureMode(1).build()
    private val photoManager = SPhotoManager.getInstance()
    /**
     * One observer instance is kept so detach can remove exactly the observer that attach added.
     */
    private val biometricCallback = Observer<Int> { state -> onBiometricResult(state) }
    private var lockPhotoManager = SPhotoManager.getInstance()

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
        // When the browser is itself locked, tapping a link would only reopen a locked app, so the
        // long text showing the address is used and the overlay link is made unclickable.
        if (isBrowserLocked) {
            hyperlinkText.visibility = View.VISIBLE
            hyperlinkShortText.visibility = View.GONE
            overlayHyperlink.isClickable = false
            val html = Phrase.from(context, StringIds.retrieve_pin_long)
                .put("central_url", centralUrl)
                .put("central_url_long", centralUrl)
                .format().toString()
            hyperlinkText.text = HtmlCompat.fromHtml(html, 0)
            overlayHyperlink.text = HtmlCompat.fromHtml(html, 0)
        } else {
            hyperlinkText.visibility = View.GONE
            hyperlinkShortText.visibility = View.VISIBLE
            overlayHyperlink.isClickable = true
            val html = Phrase.from(context, StringIds.retrieve_pin_short)
                .put("central_url_long", centralUrl).format().toString()
            // In the other case both the short text and the overlay get live links, and tapping
            // either one leaves the screen after a short delay without going home.
            HtmlLinkHelper.setLinkedHtml(hyperlinkShortText, html)
            HtmlLinkHelper.setLinkedHtml(overlayHyperlink, html)
        }
    }

    private fun disableInput() {
        pinHelper?.setKeysEnabled(false)
        keyListener.setEnabled(false)
    }

    /**
     * Sets the shared prompt flag to true before attach starts observing biometric results;
     * showLockoutOverlay and detach set it back to false.
     */
    private fun suspendAppMonitor() =
        BiometricsStateHolder.getInstance().setShouldShowPrompt(true)

    private fun goHomeIfAllowed() {
        val am = this@AppLockScreen.context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Going home is skipped while the device is in pinned (screen pinning) mode.
        if (am.lockTaskModeState != ActivityManager.LOCK_TASK_MODE_PINNED) {
            goHomeDelayed(true)
        }
    }

    private fun goHomeDelayed(drillDown: Boolean) =
        Handler(this@AppLockScreen.context.mainLooper)
            .postDelayed({ finishLock(drillDown) }, 200L)

    /**
     * Handles one failed attempt from a PIN or a biometric result. With lock photos enabled, a
     * counter in preferences rises on each call: on calls one and two an unlock-failed event is
     * posted, on the third the unlock type is stored and the camera started, and the counter goes
     * back to zero, so no event is posted here on that path.
     */
    private fun processUnlock(unlockType: UnlockType) {
        lockedPackage?.also {
            if (lockPhotoManager.isEnabled(Screen.APPLOCK)) {
                AppLockPreferences.getInstance().incrementSpmFailedAttempts()
                // Take a snapshot once enough failed attempts were counted
                if (AppLockPreferences.getInstance().spmFailedAttempts >= 3) {
                    PhotoTakenReceiver.unlockType = unlockType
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
        // Only PIN failures can start the lockout, and only when preferences say the timeout
        // applies.
        if (unlockType == UnlockType.PIN
            && AppLockPreferences.getInstance().shouldApplyUnlockTimeout()) {
            showLockoutOverlay()
        }
    }

    /**
     * Input is disabled first so no key arriving during the home transition can run another unlock
     * check.
     */
    private fun finishLock(drillDown: Boolean) {
        disableInput()
        if (drillDown) SharedUtils.goHome(context)
        lockEngine?.onLockScreenCancelled()
    }

    /**
     * Reports success to the photo manager and engine, then clears both the failed-PIN counter and
     * the timeout count so the next failure starts fresh.
     */
    private fun completeUnlock(unlockType: UnlockType) {
        if (lockPhotoManager.isEnabled(Screen.APPLOCK)) {
            lockPhotoManager.onPassedLockScreen(Screen.APPLOCK, lockedPackage)
        }
        AppLockEngine.onSuccessfulUnlock(lockedPackage, unlockType)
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
                // A package that is no longer installed leaves appInfo null and the label
                // unchanged.
                appInfo = pm.getApplicationInfo(lockedPackage!!, 0)
            }
        } catch (ignored: PackageManager.NameNotFoundException) {
        }
        if (appInfo != null) {
            appNameText.text = pm.getApplicationLabel(appInfo)
        }
    }

    /**
     * The provider future completes asynchronously; binding is done in its listener on the main
     * executor because CameraX use cases must be bound on the main thread.
     */
    private fun startCamera(pv: Preview.SurfaceProvider) {
        val cameraProviderFuture = ProcessCameraProvider.getInstance(context)
        cameraProviderFuture.addListener(
            { bindCamera(cameraProviderFuture, pv) },
            ContextCompat.getMainExecutor(context)
        )
    }

    private fun bindCamera(cameraProviderFuture: ListenableFuture<ProcessCameraProvider>, pv: Preview.SurfaceProvider) {
        // get() does not block here since the listener only runs once the future is done.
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

    /**
     * Blocks PIN entry and the biometric prompt, then works out the remaining lockout time from a
     * stamp taken from elapsedRealtime.
     */
    private fun showLockoutOverlay() {
        keyListener.setEnabled(false)
        BiometricsStateHolder.getInstance().setShouldShowPrompt(false)
        overlay.visibility = View.VISIBLE
        val lastCheck = AppLockPreferences.getInstance().unlockTimeoutLastCheck
        val today = SystemClock.elapsedRealtime()
        // Remaining lockout time, starting a new lockout if none is running
        val dif: Long = if (0L == lastCheck || lastCheck > today) {
            AppLockPreferences.getInstance().unlockTimeoutLastCheck = today
            AppLockPreferences.DEFAULT_TIMEOUT_MILLIS
        } else {
            lastCheck + AppLockPreferences.DEFAULT_TIMEOUT_MILLIS - today
        }
        val initialTimeout = context.resources.getString(StringIds.timeout_message, TimeUnit.MILLISECONDS.toSeconds(dif))
        overlayMessage.text = initialTimeout

        // When a countdown is already running only the message is refreshed, so two timers never
        // tick on the same overlay.
        timer?.also { return }
        timer = object : CountDownTimer(dif, 1000L) {
            // On expiry the stamp is cleared so the next lockout starts fresh, PIN state is reset
            // and the engine is told to rebuild its configuration.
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
        if (AppLockPreferences.getInstance().appLockFailedAttempts > 0) {
            AppLockPreferences.getInstance().resetAppLockFailedAttempts()
        }
    }

    /**
     * A null transformation shows the digits in plain text; the password transformation masks
     * them. The eye icon follows the same flag.
     */
    private fun setPasswordVisible(visible: Boolean) {
        if (visible) {
            pinInput?.transformationMethod = null
            eyeButton.findViewById<ImageView>(ViewIds.eye_icon)!!.setImageResource(DrawableIds.eye_open)
            passwordVisible = true
        } else {
            passwordVisible = false
            pinInput?.transformationMethod = PasswordTransformationMethod.getInstance()
            eyeButton.findViewById<ImageView>(ViewIds.eye_icon)!!.setImageResource(DrawableIds.eye_closed)
        }
    }

    /**
     * Value 1 is handled as a successful unlock and 3 as a failed attempt; any other value is
     * ignored and leaves the retry count alone.
     */
    private fun onBiometricResult(state: Int) {
        when (state) {
            1 -> {
                completeUnlock(UnlockType.BIOMETRICS)
                BiometricsStateHolder.getInstance().setRetryCount(0)
            }
            3 -> {
                processUnlock(UnlockType.BIOMETRICS)
                BiometricsStateHolder.getInstance().setRetryCount(0)
            }
        }
    }

    /**
     * Every lookup uses !!, so a layout missing any of these ids throws here. setupHyperlinks and
     * loadAppLabel must come after the views and lockedPackage are set.
     */
    private fun initViews(container: View) {
        val appIcon = container.findViewById<ImageView>(ViewIds.app_icon)!!
        val ownIcon = container.findViewById<ImageView>(ViewIds.own_icon)!!
        pinInput = container.findViewById(ViewIds.pin_input)!!
        pinHelper = PinKeypad(container.findViewById(ViewIds.pin_keypad)!!, keyListener)
        container.setOnKeyListener(keyListener)
        appNameText = container.findViewById(ViewIds.app_name)!!
        eyeButton = container.findViewById(ViewIds.eye_button)!!
        closeButton = container.findViewById(ViewIds.close_button)!!
        pinInput?.setText(pin)
        hyperlinkText = container.findViewById(ViewIds.hyperlink)!!
        hyperlinkShortText = container.findViewById(ViewIds.hyperlink_short)!!
        hyperlinkShortText.setOnClickListener { goHomeDelayed(false) }
        overlay = container.findViewById(ViewIds.timeout_overlay)!!
        overlayHyperlink = overlay.findViewById(ViewIds.overlay_hyperlink)!!
        overlayMessage = overlay.findViewById(ViewIds.overlay_message)!!
        photoContainer = container.findViewById(ViewIds.sphoto_container)!!
        photoPreview = photoContainer.findViewById(ViewIds.sphoto_preview)!!
        setupHyperlinks()
        AppIcons.loadAppIcon(context, lockedPackage, appIcon)
        AppIcons.loadAppIcon(context, context.packageName, ownIcon)
        loadAppLabel()
        setPasswordVisible(passwordVisible)
        eyeButton.setOnClickListener(::onEyeClick)
        closeButton.setOnClickListener {
            goHomeIfAllowed()
        }
    }

    /**
     * Calls for any container other than the one last attached are ignored.
     */
    fun detach(container: ViewProvider) {
        container.takeIf { it == lockerConfig } ?: return
        // The observer is removed under the same condition attach used to add it.
        if (container.isActive && BiometricsUtils.shouldResetBiometrics(context)) {
            BiometricsStateHolder.getInstance().setShouldShowPrompt(false)
            BiometricsStateHolder.getInstance().retryCount.removeObserver(biometricCallback)
        }
        // Only the countdown is cancelled; the stamp stays in preferences, so a later
        // showLockoutOverlay resumes with the time that is left.
        if (timer != null) {
            timer!!.cancel()
            timer = null
        }
        // Moving the holder to CREATED stops any camera use cases bound to it.
        lifecycleHolder.stop()
    }

    fun getContext(): Context = context

    override fun getScreen(): Screen = Screen.APPLOCK

    /**
     * Throws when no container view is attached or the frame is missing, because the cast is not
     * nullable.
     */
    override fun getPreviewFrame(): FrameLayout = (lockerConfig?.view?.findViewById<View>(ViewIds.preview_frame) as FrameLayout)

    override fun onPhotoSuccess() {
    }

    override fun onPhotoCancel() {
    }

    /**
     * lockedPackage must be read before initViews, which uses it for the icon, the label and the
     * browser check. The lifecycle is started before any camera binding can happen.
     */
    fun attach(container: ViewProvider?) {
        lockedPackage = lockEngine?.lockedPackage
        lockerConfig = container
        val view = container?.view

        lifecycleHolder.start()
        initViews(view!!)
        resetPinInput()
        // During an active lockout biometric observation is not set up, so only the countdown can
        // unblock input.
        if (AppLockPreferences.getInstance().isUnlockTimeoutActive) {
            showLockoutOverlay()
        } else {
            if (lockerConfig?.isActive == true && BiometricsUtils.shouldResetBiometrics(context)) {
                suspendAppMonitor()
                BiometricsStateHolder.getInstance().retryCount.observeForever(biometricCallback)
            }
        }
        Executors.newSingleThreadExecutor()
    }

    /**
     * Clears the PIN state and, one second later, reports result -1 to stats.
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
     * Starts in STARTED from init. The camera use cases bound to it follow start and stop.
     */
    class LifecycleHolder : LifecycleOwner {

        /**
         * Lazy so the registry is built on first use, inside init.
         */
        private val registry by lazy { LifecycleRegistry(this) }

        init {
            registry.handleLifecycleEvent(Lifecycle.Event.ON_START)
        }

        override val lifecycle: Lifecycle
            get() = registry

        /**
         * LifecycleRegistry ignores a move to the state it is already in, so calling start while
         * STARTED does nothing.
         */
        fun start() = registry.handleLifecycleEvent(Lifecycle.Event.ON_START)

        fun stop() = registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
    }

    /**
     * Shared by the view key listener and the on-screen keypad; setEnabled blocks both during a
     * lockout or after leaving.
     */
    inner class KeyListener : View.OnKeyListener {
        private var enabled = true

        fun setEnabled(bStatus: Boolean) {
            enabled = bStatus
        }

        /**
         * Returning false leaves the event to other handlers; only key-up events are used, so each
         * press adds one digit.
         */
        override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
            if (!enabled) {
                return false
            }
            var addPW = false
            if (event.action != KeyEvent.ACTION_UP) {
                return false
            }
            var ch = ' '
            try {
                // An invalid code point throws and ch stays a space, which fails the digit checks
                // below.
                ch = Character.toChars(event.unicodeChar)[0]
            } catch (ignore: IllegalArgumentException) {
            }
            // Prefer the digit reported for the key, fall back to its unicode character
            val number = event.number
            when (keyCode) {
                // addPW marks a deletion so that shortening the PIN to full length, say from 5
                // digits to 4, is not counted as a failed attempt.
                KeyEvent.KEYCODE_DEL -> {
                    pin = if (pin.isNotEmpty()) pin.substring(0, pin.length - 1) else ""
                    addPW = true
                }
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
                    // ':' is the character right after '9', so this range accepts exactly '0' to
                    // '9'.
                    if (number >= '0' && number < ':') {
                        pin += number
                    } else if (ch >= '0' && ch < ':') {
                        pin += ch
                    } else {
                        return false
                    }
                }
            }
            // On a match the PIN is sent to the backend only when an app id exists and the
            // password is not yet synced.
            if (SharedUtils.passwordMatches(pin)) {
                EvroVioProvider.getAppId()?.also {
                    if (!SharedUtils.getPasswordSync()) {
                        SharedUtils.sendAppPasswordAsync(context, pin, it, PdiUtils.getPdi(it))
                    }
                }
                StatsLogger.reportResult(1)
                completeUnlock(UnlockType.PIN)
            } else if (SharedUtils.getPassLen() > 0) {
                // A failure is counted only when the length equals the password length; with
                // length 4, "1234" wrong counts once, the 5th to 7th digits do not, and the 8th
                // clears the PIN.
                if (pin.length == SharedUtils.getPassLen() && !addPW) {
                    AppLockPreferences.getInstance().incrementAppLockFailedAttempts()
                    StatsLogger.reportResult(0)
                    processUnlock(UnlockType.PIN)
                }
                if (pin.length >= 8) {
                    pin = ""
                }
            }
            pinInput?.setText(pin)
            return true
        }
    }

    companion object {
        /**
         * Gives "al-ui-AppLockScreen", used for debug logs and exposed by getTag.
         */
        private val logTag: String = "al-ui-" + AppLockScreen::class.java.simpleName

        fun getTag(): String = logTag

        private fun reportAppLockFailure() = StatsLogger.reportResult(-1)

    }
}
