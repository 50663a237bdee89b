package com.lantavia.applock.sdk.internal.ui

import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.lock2.AppLockPreferences

/**
 * The on-screen PIN keys: each key (tagged with its digit, or "del") sends its key to the listener
 * as the hardware key would. With the random keyboard on, the digits are dealt to the keys in a new
 * order each time.
 */
class PinKeypad(private val keypad: View, private val listener: View.OnKeyListener) {

    private val keys = mutableListOf<View>()

    init {
        collectKeys(keypad)
        if (AppLockPreferences.getInstance().isRandomKeysEnabled) {
            val digitKeys = keys.filter { it.tag != "del" }
            val digits = digitKeys.map { it.tag as String }.shuffled()
            digitKeys.forEachIndexed { i, key ->
                key.tag = digits[i]
                (key as? TextView)?.text = digits[i]
            }
        }
        for (key in keys) {
            key.setOnClickListener { sendKey(it) }
        }
    }

    private fun collectKeys(view: View) {
        if (view.tag != null && view !== keypad) {
            keys.add(view)
        }
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) collectKeys(view.getChildAt(i))
        }
    }

    private fun sendKey(key: View) {
        val tag = key.tag as? String ?: return
        val keyCode = if (tag == "del") KeyEvent.KEYCODE_DEL else KeyEvent.KEYCODE_0 + tag.toInt()
        listener.onKey(key, keyCode, KeyEvent(KeyEvent.ACTION_UP, keyCode))
    }

    /** Digits in key order, as dealt. */
    fun getDigits(): List<String> = keys.mapNotNull { (it.tag as? String)?.takeIf { t -> t != "del" } }

    fun setKeysEnabled(enabled: Boolean) {
        for (key in keys) key.isEnabled = enabled
    }
}
