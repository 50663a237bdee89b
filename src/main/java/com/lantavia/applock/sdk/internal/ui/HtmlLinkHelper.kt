package com.lantavia.applock.sdk.internal.ui

import android.text.method.LinkMovementMethod
import android.widget.TextView
import androidx.core.text.HtmlCompat

/**
 * Shows HTML text with links that can be followed.
 */
object HtmlLinkHelper {
    fun setLinkedHtml(textView: TextView, html: String) {
        textView.text = HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY)
        textView.movementMethod = LinkMovementMethod.getInstance()
    }
}
