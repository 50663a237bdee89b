package com.lantavia.evrovio.di

import android.content.Context
import app.evrovio.ScanPreferences

/**
 * Builds a new ScanPreferences from a Context; the second argument is unused.
 */
internal val ScanPreferencesProvider: (py.a_2, my.a_2) -> ScanPreferences = { s, _ ->
    ScanPreferences(
        s.e(Context::class, null, null)
    )
}
