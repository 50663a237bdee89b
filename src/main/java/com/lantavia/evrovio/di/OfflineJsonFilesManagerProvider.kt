package com.lantavia.evrovio.di

import android.content.Context
import app.offline.events.OfflineJsonFilesManager

/**
 * Builds a new OfflineJsonFilesManager from a Context; the second argument is unused.
 */
internal val OfflineJsonFilesManagerProvider: (py.a_2, my.a_2) -> OfflineJsonFilesManager = { s, _ ->
    OfflineJsonFilesManager(
        s.e(Context::class, null, null)
    )
}
