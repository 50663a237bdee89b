package com.lantavia.security.material.cards.upsell

import app.attrs.AppServices

/**
 * The upsell card's offer in force.
 */
object UpsellCard {

    /** The offer is the AV Free to Security migration (pending until a purchase completes it). */
    fun isAvFreeMigration(): Boolean = AppServices.getUserSettings().isTrialPending()
}
