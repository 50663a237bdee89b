package com.lantavia.security.material.cards.upsell

import android.content.Context
import com.chilisecurity.security.R

/**
 * The upsell cards' texts.
 */
class UpsellCardHelper {
    companion object {
        /** The migration offer's message on the promo card. */
        fun getMigrationOfferText(context: Context): String = context.getString(R.string.upsell_av_free_migration_offer)
    }
}
