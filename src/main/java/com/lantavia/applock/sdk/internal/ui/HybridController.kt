package com.lantavia.applock.sdk.internal.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.module.ContextAware
import applock.engine.AppLockEngine

/**
 * The lock screen of the hybrid handler: a focusable lock window over the locked app, with an
 * empty activity of this app started behind it so the locked app leaves the front. The engine hears
 * when the window is attached.
 */
class HybridController private constructor(private val engine: AppLockEngine) : ContextAware {

    private var screen: AppLockScreen? = null
    private var overlay: LockOverlay? = null

    override fun register(context: Context) {
        val lockScreen = screen ?: AppLockScreen(context.applicationContext, engine).also { screen = it }
        val window = overlay ?: LockOverlay(true, false, true, lockScreen).also {
            it.setOnAttached { engine.onViewAttached() }
            overlay = it
        }
        window.register(context)
        val intent = Intent(context, EmptyActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_NO_ANIMATION)
        context.startActivity(intent)
    }

    override fun unregister(context: Context) {
        overlay?.unregister(context)
        EmptyActivity.finishCurrent()
    }

    /** Shows this lock screen from now on; its handler resets it before each register. */
    fun setScreen(lockScreen: AppLockScreen) {
        reset()
        screen = lockScreen
    }

    /** Removes the lock screen and forgets it. */
    fun reset() {
        screen?.let { unregister(it.getContext()) }
        overlay = null
        screen = null
    }

    /** Releases the shared controller; the next init builds a new one. */
    fun release() {
        reset()
        instance = null
    }

    /** A blank activity of this app that holds the front while the lock window is shown. */
    class EmptyActivity : Activity() {
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            current = this
        }

        override fun onDestroy() {
            if (current === this) current = null
            super.onDestroy()
        }

        companion object {
            private var current: EmptyActivity? = null

            fun finishCurrent() {
                current?.finish()
                current = null
            }
        }
    }

    companion object {
        private var instance: HybridController? = null

        @JvmStatic
        fun init(engine: AppLockEngine) {
            if (instance?.engine !== engine) {
                instance?.reset()
                instance = HybridController(engine)
            }
        }

        @JvmStatic
        fun getInstance(): HybridController =
            instance ?: throw IllegalStateException("HybridController.init was not called")
    }
}
