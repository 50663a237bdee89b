package com.lantavia.security.material

import androidx.fragment.app.Fragment
import android.util.Log

/**
 * A dashboard card whose coming into view is tracked: the dashboard watches it while it scrolls and
 * marks it visible once it is shown enough; after that it is no longer watched.
 */
interface DashboardTrack {

    /** The card's name in the logs and analytics. */
    val name: String

    /** Remembers the cards already seen, by their fragment tag (the card id). */
    class Tracker {
        private val seen = HashSet<String>()

        fun markVisible(card: DashboardTrack) {
            val key = keyOf(card)
            if (seen.add(key)) {
                Log.i("DashboardTrack", "card visible: ${card.name} ($key)")
            }
        }

        /** True once the card was seen: it needs no more watching. */
        fun isDismissed(card: DashboardTrack): Boolean = seen.contains(keyOf(card))

        private fun keyOf(card: DashboardTrack): String =
            (card as? Fragment)?.tag ?: card.javaClass.name
    }

    companion object {
        @JvmField
        val tracker = Tracker()
    }
}
