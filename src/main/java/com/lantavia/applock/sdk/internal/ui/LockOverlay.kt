package com.lantavia.applock.sdk.internal.ui

import android.content.Context
import android.graphics.PixelFormat
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import app.module.ContextAware
import app.module.ViewProvider
import com.chilisecurity.security.R

/**
 * One window over the other apps holding the lock screen. focusable windows take the keyboard;
 * passThrough windows let touches go to the app below; the active one is where biometrics are
 * offered.
 */
class LockOverlay(
    private val focusable: Boolean,
    private val passThrough: Boolean,
    private val active: Boolean,
    private val screen: AppLockScreen
) : ContextAware, ViewProvider {

    private var view: View? = null
    private var onAttached: Runnable? = null

    /** Run each time the window is attached. */
    fun setOnAttached(onAttached: Runnable?) {
        this.onAttached = onAttached
    }

    override fun register(context: Context) {
        if (view != null) {
            return
        }
        val root = LayoutInflater.from(screen.getContext()).inflate(R.layout.applock_screen, null)
        root.isFocusableInTouchMode = focusable
        root.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                onAttached?.run()
            }

            override fun onViewDetachedFromWindow(v: View) {
            }
        })
        view = root
        screen.attach(this)
        var flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
        if (!focusable) flags = flags or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        if (passThrough) flags = flags or WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
        val params = WindowManager.LayoutParams(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
            flags,
            PixelFormat.TRANSLUCENT
        )
        windowManager(context).addView(root, params)
        if (focusable) root.requestFocus()
    }

    override fun unregister(context: Context) {
        val root = view ?: return
        screen.detach(this)
        view = null
        windowManager(context).removeView(root)
    }

    override fun getView(): View? = view

    override fun isActive(): Boolean = active

    /** Whether the window is up. */
    fun isShown(): Boolean = view != null

    private fun windowManager(context: Context) =
        context.applicationContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager

    companion object {
        /** Set while a lock screen is being shown, so no second one is started over it. */
        @JvmField
        var debugFlag: Boolean = false
    }
}
