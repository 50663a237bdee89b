/*
 * Shows a PIN entry screen for the package that the engine reports as locked, and turns key
 * presses and biometric results into unlock or failure events. attach reads the locked package,
 * binds the container's views and then either resumes the timeout overlay or starts observing
 * biometric results; detach undoes the observing, cancels the countdown and stops the camera
 * lifecycle owner. PinKeyListener builds the shared pin string, checks it through SharedUtils and
 * routes to onSuccess or onFailure. Those post results through AppLockHelper and may start the
 * front camera. LockoutTimer counts the overlay down and re-enables key input when it ends. attach
 * must run first, because the lateinit views are only set in bindViews.
 */
package com.lantavia.applock.sdk.ui

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.CountDownTimer
import android.os.Handler
import android.os.SystemClock
import android.text.Html
import android.text.method.PasswordTransformationMethod
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.camera.core.ImageCapture
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.Observer
import app.biometric.BiometricsRepositoryHolder
import biometric.R
import biometric.consumeUnlock
import app.camera.FrontCameraCapture
import com.bd.android.shared.BDUtils
import com.bd.android.shared.SharedUtils
import com.lantavia.applock.sdk.AppLockHelper
import com.lantavia.applock.sdk.AppLockSettings
import com.lantavia.applock.sdk.ResultEvent
import com.lantavia.applock.sdk.sphoto.PhotoManager
import app.icons.AppIcons
import applock.engine.LockStateHolder
import app.stats2.StatsLogger
import app.media.player.ViewProvider
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * One PIN screen per engine; any method that touches a lateinit view depends on an earlier attach
 * having called bindViews.
 */
class PinLockView(val context: Context, private var engine: LockStateHolder) {

    private val keyListener = PinKeyListener()
    private var keypad: Keypad? = null
    private var pinInput: EditText? = null
    /**
     * Digits typed so far. The value survives a rebind, because bindViews and enableInput write it
     * back into the field. It is cleared by reset, by the timer finishing, or once it reaches
     * eight characters.
     */
    private var pin = ""
    private lateinit var appTitle: TextView
    private lateinit var eyeButton: View
    private lateinit var hyperlink: LinkEnabledTextView
    private lateinit var hyperlinkShort: TextView
    private lateinit var overlayHyperlink: LinkEnabledTextView
    private lateinit var overlay: View
    private lateinit var overlayMessage: TextView

    /**
     * Passed to FrontCameraCapture.bindCamera as the lifecycle owner; attach moves it to started
     * and detach moves it to stopped.
     */
    private val lifecycleHolder by lazy {
        LifecycleHolder()
    }

    private var imageCapture = ImageCapture.Builder()
        .setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
        .build()

    private var cameraProvider: ProcessCameraProvider? = null
    private var container: ViewProvider? = null
    private var passwordVisible = false
    private var lockoutTimer: CountDownTimer? = null
    private lateinit var photoContainer: View
    private lateinit var photoPreview: PreviewView
    private val sPhotoManager = PhotoManager.getInstance()
    private var lockedPackage: String? = null

    private val stateObserver = Observer<Int> { state -> onStateChanged(state) }

    /**
     * Minimal LifecycleOwner whose state changes only through onStart and onStop. init already
     * sends ON_START, so the onStart call made by attach repeats that event.
     */
    class LifecycleHolder: LifecycleOwner {
        private val lifecycleRegistry by lazy {
            LifecycleRegistry(this)
        }

        init {
            lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START)
        }

        override val lifecycle: Lifecycle
            get() = lifecycleRegistry

        fun onStart() {
            lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START)
        }

        fun onStop() {
            lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        }

    }
    private val settings: AppLockSettings = AppLockSettings.getInstance()
    private val photoManager = PhotoManager.getInstance()
    private val reporter = settings.reporter
    /**
     * Source of the retrieve-PIN text: updateHyperlinks uses its subtitle when the browser is
     * locked and its title otherwise.
     */
    private var hyperlinkSource = settings.appLabels

    private fun disableInput() {
        keypad?.setEnabled(false)
        keyListener.setEnabled(false)
    }

    /**
     * Writes the kept pin back into the field, so digits typed before a rebind reappear.
     */
    private fun enableInput() {
        keypad?.setEnabled(true)
        pinInput?.setText(pin)
        keyListener.setEnabled(true)
    }

    private fun holdCamera() {
        BiometricsRepositoryHolder.biometrics.setListening(true)
    }

    /**
     * Posts a FAIL result for the locked package. When photo capture is allowed for APPLOCK, each
     * failure is counted; on the third failure the front camera starts and the count resets. So
     * failures 1 and 2 do nothing, failure 3 starts the camera, and the count goes back to 0.
     */
    private fun onFailure(code: Int) {
        lockedPackage?.let {
            AppLockHelper.postResult(ResultEvent.ResultCode.FAIL, code, it)
            if (photoManager.canCapture(PhotoManager.PhotoSource.APPLOCK)) {
                settings.incrementSpmFailedAttempts()
                if (settings.spmFailedAttempts >= 3) {
                    // Depends on photoPreview, so this path only works after bindViews.
                    val provider = photoPreview.getSurfaceProvider()
                    startCamera(provider)
                    settings.resetSpmFailedAttempts()
                }
            }
        }

        // Only code 1, which the key listener passes, can open the lockout overlay here; biometric
        // failures pass 2 and never do.
        if (code == 1 && settings.canAttemptUnlock()) {
            showOverlay()
        }
    }

    /**
     * Posts SUCCESS, records an intrusion entry when capture is allowed, tells the engine the app
     * is unlocked, and clears both the failed-attempt count and the unlock-timeout count.
     */
    private fun onSuccess(code: Int) {
        lockedPackage?.let {
            AppLockHelper.postResult(ResultEvent.ResultCode.SUCCESS, code, it)
        }

        if (photoManager.canCapture(PhotoManager.PhotoSource.APPLOCK))
            photoManager.recordIntrusion(
                PhotoManager.PhotoSource.APPLOCK,
                lockedPackage
            )
        engine.onUnlocked()
        resetFailures()
        settings.resetUnlockTimeoutCount()
    }

    /**
     * If there is no locked package or it is not installed, the lookup yields nothing and the
     * title keeps whatever it showed before.
     */
    private fun showAppName() {
        val packageManager = context.packageManager
        var applicationInfo: ApplicationInfo? = null
        try {
            lockedPackage?.let {
                applicationInfo = packageManager.getApplicationInfo(it, 0)
            }
        } catch (_: PackageManager.NameNotFoundException) {
        }
        applicationInfo?.let {
            appTitle.text = packageManager.getApplicationLabel(it)
        }
    }

    /**
     * The provider future completes asynchronously. The listener runs on the main executor, so
     * binding happens on the main thread once the provider is available, not during this call.
     */
    private fun startCamera(surfaceProvider: Preview.SurfaceProvider) {
        val cameraProviderFuture = ProcessCameraProvider.getInstance(context)
        cameraProviderFuture.addListener({
            cameraProvider = cameraProviderFuture.get()
            FrontCameraCapture.bindCamera(
                lifecycleHolder,
                cameraProvider,
                surfaceProvider,
                sPhotoManager,
                imageCapture,
                true,
                lockedPackage,
                0,
                context
            )
        }, ContextCompat.getMainExecutor(context))
    }

    /**
     * Stops key input and biometric listening, then works out how long the lockout still has to
     * run.
     */
    private fun showOverlay() {
        keyListener.setEnabled(false)
        BiometricsRepositoryHolder.biometrics.setListening(false)
        overlay.visibility = View.VISIBLE
        val lastCheckTimestamp = settings.unlockTimeoutLastCheck
        val now = SystemClock.elapsedRealtime()
        // A zero timestamp means no lockout is running yet, so the full interval starts now.
        // Otherwise the time left is counted from the stored start. For example, with a 30000 ms
        // interval, a start at 100000 and now at 112000, 18000 ms remain, which shows as 18
        // seconds.
        val timeLeftToUnlockMs = if (0L == lastCheckTimestamp) {
            //first run
            settings.setUnlockTimeoutLastCheck(now)
            AppLockSettings.CHECK_INTERVAL
        } else {
            //keep going
            lastCheckTimestamp + AppLockSettings.CHECK_INTERVAL - now
        }
        val message =
            context.resources.getString(R.string.try_again_in_x_seconds, TimeUnit.MILLISECONDS.toSeconds(timeLeftToUnlockMs))
        overlayMessage.text = message
        // Only one timer runs at a time; repeated calls refresh the message but do not restart the
        // countdown.
        if (lockoutTimer == null) {
            lockoutTimer = LockoutTimer(timeLeftToUnlockMs, 1000).apply {
                start()
            }
        }
    }

    private fun resetFailures() {
        if (settings.appLockFailedAttempts > 0) {
            settings.resetAppLockFailedAttempts()
        }
    }

    /**
     * Setting the transformation to null shows the digits in plain text; the eye icon switches
     * between the two drawables to match.
     */
    private fun setPasswordVisible(visible: Boolean) {
        if (visible) {
            pinInput?.transformationMethod = null
            eyeButton.findViewById<ImageView>(R.id.eye_icon).setImageResource(R.drawable.banner)
            passwordVisible = true
        } else {
            passwordVisible = false
            pinInput?.transformationMethod = PasswordTransformationMethod.getInstance()
            eyeButton.findViewById<ImageView>(R.id.eye_icon).setImageResource(R.drawable.shield)
        }
    }

    /**
     * Sets every lateinit view, so it must run before any method that uses them. It then fills in
     * the links, icon, title and eye state from the current fields.
     */
    private fun bindViews(view: View) {
        pinInput = view.findViewById(R.id.pin_field)
        keypad = Keypad(view.findViewById(R.id.keypad), keyListener)

        val appIcon = view.findViewById<ImageView>(R.id.app_icon)
        view.setOnKeyListener(keyListener)
        appTitle = view.findViewById(R.id.app_title)
        eyeButton = view.findViewById(R.id.btnEye)
        pinInput?.setText(pin)

        hyperlink = view.findViewById(R.id.forgot_description)
        hyperlinkShort = view.findViewById(R.id.forgot_description_short)
        overlay = view.findViewById(R.id.timeout_overlay)
        overlayHyperlink = overlay.findViewById(R.id.forgot_link)
        overlayMessage = overlay.findViewById(R.id.tvMessage)
        photoContainer = view.findViewById(R.id.snap_photo_preview)
        photoPreview = photoContainer.findViewById(R.id.unlock_frame)

        updateHyperlinks()

        AppIcons.loadAppIcon(context, lockedPackage, appIcon)
        showAppName()
        setPasswordVisible(passwordVisible)
        bindEyeButton()
    }

    /**
     * container is dereferenced with !!, so a null argument throws here even though the parameter
     * is nullable.
     */
    fun attach(container: ViewProvider?) {
        lockedPackage = engine.getLockedPackage()
        this.container = container
        lifecycleHolder.onStart()
        bindViews(container!!.view)
        enableInput()
        // While a timeout is active the overlay is shown again with its remaining time, and
        // biometrics are not started.
        if (settings.isUnlockTimeoutActive) {
            showOverlay()
        } else {
            // detach removes this observer and stops listening.
            if (container != null && container.isVisible() && consumeUnlock(context)) {
                holdCamera()
                BiometricsRepositoryHolder.biometrics.results.observeForever(stateObserver)
            }
        }
        Executors.newSingleThreadExecutor()

    }

    /**
     * Clears the entered PIN and hides it again.
     */
    fun reset() {
        pin = ""
        passwordVisible = false
        // resetLock runs a second later on the main looper and only reports -1 to StatsLogger.
        Handler(context.mainLooper).postDelayed({ resetLock() }, 1000L)
    }

    /**
     * Biometric state 1 becomes onSuccess(2) and state 3 becomes onFailure(2); other values are
     * ignored. After handling, the result is set back to 0.
     */
    private fun onStateChanged(state: Int?) {
        when (state) {
            1 -> {
                onSuccess(2)
                BiometricsRepositoryHolder.biometrics.setResult(0)
            }
            3 -> {
                onFailure(2)
                BiometricsRepositoryHolder.biometrics.setResult(0)
            }
        }
    }

    /**
     * Looks up the activities that handle a view-web-page intent and returns true when any of them
     * belongs to the locked package. In that case the retrieve-PIN link would lead into the app
     * that is locked.
     */
    private fun isBrowserLocked(): Boolean {
        val packageManager = context.packageManager
        val browserIntent = Intent(Intent.ACTION_VIEW).apply {
            data = Uri.parse("http://www.google.com")
        }
        // MATCH_DEFAULT_ONLY limits the query to activities that accept the default category.
        val resolveInfos = packageManager.queryIntentActivities(browserIntent, PackageManager.MATCH_DEFAULT_ONLY)
        resolveInfos.forEach { resolveInfo ->
            resolveInfo?.activityInfo?.let { activityInfo ->
                activityInfo.packageName?.let { packageName ->
                    if (packageName == lockedPackage) {
                        BDUtils.logDebug(TAG, "browser locked :$lockedPackage, not following retrieve pin link")
                        return true
                    }
                }
            }
        }
        return false
    }

    /**
     * When the browser is locked, the long text is shown unclickable using the subtitle. Otherwise
     * the short text and a clickable overlay link are set from the title through HtmlTextHelper.
     */
    private fun updateHyperlinks() {
        val browserLocked = isBrowserLocked()
        if (browserLocked) {
            hyperlink.visibility = View.VISIBLE
            hyperlinkShort.visibility = View.GONE
            overlayHyperlink.isClickable = false
            //don't set any action for the link
            hyperlinkSource?.let { link ->
                val retrievePin = link.subtitle
                hyperlink.text = Html.fromHtml(retrievePin)
                overlayHyperlink.text = Html.fromHtml(retrievePin)
            }
        } else {
            hyperlink.visibility = View.GONE
            hyperlinkShort.visibility = View.VISIBLE
            overlayHyperlink.isClickable = true

            hyperlinkSource?.let { link ->
                val retrievePin = link.title
                HtmlTextHelper.setHtml(hyperlinkShort, retrievePin)
                HtmlTextHelper.setHtml(overlayHyperlink, retrievePin)
            }
        }

    }

    /**
     * Calls for a container other than the attached one are ignored, so a late detach cannot tear
     * down the current screen.
     */
    fun detach(container: ViewProvider) {
        if (container != this.container) {
            return
        }
        BiometricsRepositoryHolder.biometrics.setListening(false)
        BiometricsRepositoryHolder.biometrics.results.removeObserver(stateObserver)

        lockoutTimer?.let {
            it.cancel()
            lockoutTimer = null
        }
        lifecycleHolder.onStop()
    }

    private fun bindEyeButton() {
        eyeButton.setOnClickListener { onEyeClicked(it) }
    }

    private fun onEyeClicked(view: View) {
        setPasswordVisible(!passwordVisible)
    }

    /**
     * Blocks further input, sends the user to the home screen, and has the engine finish after
     * 3000 ms.
     */
    private fun onBackPressed() {
        disableInput()
        SharedUtils.openHomeScreen(context)
        engine.finishDelayed(3000L)
    }

    private fun resetLock() {
        StatsLogger.reportResult(-1)
    }

    /**
     * Handles only key-up events while enabled; returning false lets other handlers receive keys
     * that are not consumed.
     */
    inner class PinKeyListener : View.OnKeyListener {

        private var enabled = true

        override fun onKey(view: View, keyCode: Int, event: KeyEvent): Boolean {
            if (!enabled) {
                return false
            }

            if (event.action != KeyEvent.ACTION_UP) {
                return false
            }

            val character: Char
            character = try {
                // An invalid unicodeChar falls back to a space, which then fails the digit test
                // below.
                Character.toChars(event.unicodeChar)[0]
            } catch (_: IllegalArgumentException) {
                ' '
            }

            val number: Char = event.number
            var deleted = false
            when (keyCode) {
                KeyEvent.KEYCODE_BACK -> {
                    // in pinned lock-task mode the back key keeps the lock screen
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                        if (activityManager.lockTaskModeState != ActivityManager.LOCK_TASK_MODE_PINNED) {
                            onBackPressed()
                        }
                    } else {
                        onBackPressed()
                    }
                    return true
                }
                KeyEvent.KEYCODE_DEL -> {
                    // Removes the last digit: "123" becomes "12", and "1" or "" becomes "".
                    val index = pin.length - 1
                    pin = if (index > 0) pin.substring(0, index) else ""
                    deleted = true
                }
                KeyEvent.KEYCODE_0 -> pin += '0'
                KeyEvent.KEYCODE_1 -> pin += '1'
                KeyEvent.KEYCODE_2 -> pin += '2'
                KeyEvent.KEYCODE_3 -> pin += '3'
                KeyEvent.KEYCODE_4 -> pin += '4'
                KeyEvent.KEYCODE_5 -> pin += '5'
                KeyEvent.KEYCODE_6 -> pin += '6'
                KeyEvent.KEYCODE_7 -> pin += '7'
                KeyEvent.KEYCODE_8 -> pin += '8'
                KeyEvent.KEYCODE_9 -> pin += '9'
                else -> {
                    // ':' follows '9' in character order, so each test accepts exactly '0' through
                    // '9'.
                    val number_char = '0' <= number && number < ':'
                    val character_char = '0' <= character && character < ':'

                    if (number_char) {
                        pin += number
                    } else if (character_char) {
                        pin += character
                    } else {
                        return false
                    }
                }
            }
            // A valid PIN unlocks at once. If SharedUtils reports no login, the PIN is sent
            // asynchronously together with the pending values first.
            if (SharedUtils.isPinValid(pin)) {
                val context = context
                if (!SharedUtils.isLoggedIn()) {
                    SharedUtils.sendAppPinAsync(context, pin, settings.pendingValue, settings.pendingJson)
                }
                StatsLogger.reportResult(1)
                onSuccess(1)
            } else if (SharedUtils.getVersionCode() > 0) {
                if (pin.length == SharedUtils.getVersionCode() && !deleted) {
                    settings.incrementAppLockFailedAttempts()
                    StatsLogger.reportResult(0)
                    onFailure(1)
                }
                // start over once the entry grows too long
                if (pin.length >= 8) {
                    pin = ""
                }
            }
            pinInput?.setText(pin)
            return true
        }

        fun setEnabled(value: Boolean) {
            enabled = value
        }
    }

    /**
     * onTick updates the overlay text. onFinish hides the overlay, clears the pin, re-enables keys
     * and tells the engine the timeout is over. It also sets the stored start to 0, so the next
     * showOverlay treats the lockout as a first run, and clears lockoutTimer so a new timer can
     * start.
     */
    inner class LockoutTimer(millisInFuture: Long, countDownInterval: Long): CountDownTimer(millisInFuture, countDownInterval) {
        override fun onFinish() {
            overlay.visibility = View.GONE
            settings.setUnlockTimeoutLastCheck(0L)
            pinInput?.setText("")
            keyListener.setEnabled(true)
            pin = ""
            passwordVisible = false
            engine.onTimeoutFinished()
            lockoutTimer = null
        }

        override fun onTick(millisUntilFinished: Long) {
            // toSeconds truncates, so 4999 ms left shows as 4 seconds.
            val seconds = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished)
            val message = context.resources.getString(R.string.try_again_in_x_seconds, seconds)
            overlayMessage.text = message
        }

    }

    companion object {
        /**
         * Log tag, prefixed with "al-ui-" and the class's simple name.
         */
        private val TAG = "al-ui-" + PinLockView::class.java.simpleName
        val tag = TAG

    }

}
