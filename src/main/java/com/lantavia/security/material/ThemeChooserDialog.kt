package com.lantavia.security.material

import androidx.appcompat.app.AppCompatDelegate

/**
 * The app's theme choices (AppCompatDelegate's night modes), by the names the settings report uses.
 */
object ThemeChooserDialog {
    @JvmStatic
    fun getThemeName(mode: Int): String = when (mode) {
        AppCompatDelegate.MODE_NIGHT_NO -> "light"
        AppCompatDelegate.MODE_NIGHT_YES -> "dark"
        AppCompatDelegate.MODE_NIGHT_AUTO_BATTERY -> "battery_saver"
        else -> "system_default"
    }
}
