/*
 * Builds the threat-alert overlay from the lanvo_tec layout, styling each part from
 * overlaySettings.themeSettings and filling in the detected item and threat names. Colours arrive
 * as strings read by Color.parseColor, which throws IllegalArgumentException on a format it does
 * not know, so one bad theme colour aborts the whole build. Icons are looked up by resource name
 * and def type in the app's own package. The threat icon prefers the caller's drawable, then a
 * named fallback resource, and is hidden only when that fallback's name or def type is null.
 * Button clicks go to the caller's listeners, and the view comes back without a parent.
 */
package app.overlay

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.chilisecurity.security.R
import com.lantavia.evrovio.appanomaly.internal.model.settings.feature.AppAnomalyEventOverlaySettings

object LanvoTecFactory {
    /**
     * DiscouragedApi covers the getIdentifier lookups and InflateParams covers inflating with a
     * null root.
     */
    @SuppressLint("DiscouragedApi", "InflateParams")
    fun createView(
        context: Context,
        detectedItemName: String,
        detectedThreatName: String,
        detectedThreatIcon: Drawable?,
        overlaySettings: AppAnomalyEventOverlaySettings,
        positiveButtonClickListener: View.OnClickListener,
        negativeButtonClickListener: View.OnClickListener
    ): View {
        // Inflate the layout
        val inflater = LayoutInflater.from(context)
        // With a null root the view has no parent, and the layout params of the XML root are not
        // applied until the caller adds it somewhere.
        val view = inflater.inflate(R.layout.lanvo_tec, null)

        // Set the overlay's background color
        val backgroundGradient = GradientDrawable().apply {
            // parseColor takes forms such as "#RRGGBB" or "#AARRGGBB", so "#FF0000" gives opaque
            // red and "#80FF0000" gives half-transparent red.
            setColor(Color.parseColor(overlaySettings.themeSettings.backgroundColor))
            // GradientDrawable reads this radius in pixels, so 8f stays 8 px on every screen
            // density.
            cornerRadius = 8f
        }

        view.background = backgroundGradient

        // Icon
        val titleIcon = view.findViewById<ImageView>(R.id.titleIcon)!!
        // getIdentifier returns 0 when the name and type match nothing, and setImageResource(0)
        // leaves the icon empty instead of throwing.
        titleIcon.setImageResource(
            context.resources.getIdentifier(
                overlaySettings.themeSettings.titleIconResName,
                overlaySettings.themeSettings.titleIconResDefType,
                context.packageName
            )
        )

        // Title
        val title = view.findViewById<TextView>(R.id.title)!!
        // titlesColor is shared with the item name below, so changing it restyles both texts.
        title.setTextColor(Color.parseColor(overlaySettings.themeSettings.titlesColor))
        title.text = overlaySettings.title

        // Threat icon
        val threatIcon = view.findViewById<ImageView>(R.id.threatIcon)!!
        // A drawable passed by the caller always wins over the theme's fallback icon.
        if (detectedThreatIcon != null) {
            threatIcon.setImageDrawable(detectedThreatIcon)
        } else {
            // The let block runs only for a non-null name, and it still yields null when the def
            // type is missing, so both fields are needed to get an id.
            val fallbackIcon = overlaySettings.themeSettings.fallbackThreatResIconName?.let {
                if (overlaySettings.themeSettings.fallbackThreatIconResDefType != null) {
                    context.resources.getIdentifier(
                        it,
                        overlaySettings.themeSettings.fallbackThreatIconResDefType,
                        context.packageName
                    )
                } else null
            }
            // getIdentifier never returns null, so any name that does not resolve reaches
            // setImageResource as 0 and leaves an empty icon instead of hiding it.
            if (fallbackIcon != null) {
                threatIcon.setImageResource(fallbackIcon)
            } else {
                // GONE also removes the icon from layout, so the space it would take collapses.
                threatIcon.visibility = View.GONE
            }
        }

        // Item name
        val itemName = view.findViewById<TextView>(R.id.itemName)!!
        itemName.setTextColor(Color.parseColor(overlaySettings.themeSettings.titlesColor))
        itemName.text = detectedItemName

        // Threat name
        val threatName = view.findViewById<TextView>(R.id.threatName)!!
        // messagesColor is shared with the message text below.
        threatName.setTextColor(Color.parseColor(overlaySettings.themeSettings.messagesColor))
        threatName.text = detectedThreatName

        // Message
        val message = view.findViewById<TextView>(R.id.message)!!
        message.setTextColor(Color.parseColor(overlaySettings.themeSettings.messagesColor))
        message.text = overlaySettings.message

        // Info message
        val infoMessageContainer = view.findViewById<LinearLayout>(R.id.infoMessageContainer)!!
        val backgroundColor = GradientDrawable().apply {
            setColor(Color.parseColor(overlaySettings.themeSettings.infoMessagesBackgroundColor))
            cornerRadius = 8f
            // The stroke width of 2 is in pixels, like the corner radius.
            setStroke(
                2,
                Color.parseColor(overlaySettings.themeSettings.infoMessagesStrokeColor)
            )
        }
        infoMessageContainer.background = backgroundColor

        val infoMessageIcon = view.findViewById<ImageView>(R.id.infoMessageIcon)!!
        infoMessageIcon.setImageResource(
            context.resources.getIdentifier(
                overlaySettings.themeSettings.infoMessagesIconResName,
                overlaySettings.themeSettings.infoMessagesIconResDefType,
                context.packageName
            )
        )

        val infoMessage = view.findViewById<TextView>(R.id.infoMessage)!!
        infoMessage.setTextColor(Color.parseColor(overlaySettings.themeSettings.infoMessagesColor))
        infoMessage.text = overlaySettings.infoMessage

        // Positive button
        val positiveButton = view.findViewById<TextView>(R.id.positiveButton)!!
        val positiveBackgroundGradient = GradientDrawable().apply {
            setColor(Color.parseColor(overlaySettings.themeSettings.positiveButtonBackgroundColor))
            cornerRadius = 8f
        }
        positiveButton.background = positiveBackgroundGradient
        positiveButton.setTextColor(Color.parseColor(overlaySettings.themeSettings.positiveButtonTextColor))
        positiveButton.text = overlaySettings.positiveButtonText
        // The wrapper forwards the clicked view unchanged to the caller's listener.
        positiveButton.setOnClickListener {
            positiveButtonClickListener.onClick(it)
        }

        // Negative button
        val negativeButton = view.findViewById<TextView>(R.id.negativeButton)!!
        val negativeBackgroundGradient = GradientDrawable().apply {
            setColor(Color.parseColor(overlaySettings.themeSettings.negativeButtonBackgroundColor))
            cornerRadius = 8f
            setStroke(
                2,
                Color.parseColor(overlaySettings.themeSettings.negativeButtonStrokeColor)
            )
        }
        negativeButton.background = negativeBackgroundGradient
        negativeButton.setTextColor(Color.parseColor(overlaySettings.themeSettings.negativeButtonTextColor))
        negativeButton.text = overlaySettings.negativeButtonText
        // Forwards the clicked view to the caller's negative listener, the same way as the
        // positive button.
        negativeButton.setOnClickListener {
            negativeButtonClickListener.onClick(it)
        }

        // The caller must attach this view to a window or parent for it to appear.
        return view
    }
}
