/*
 * Builds a rounded, themed alert view for a detected item and its threat. It inflates a layout,
 * fills its title, icons, texts and two buttons from overlay settings and the caller's strings,
 * and attaches the caller's click listeners. Every color is a string that toColorInt parses at
 * build time, and that call throws IllegalArgumentException if a string is malformed. Icons named
 * in the settings are looked up by resource name at runtime in the app's own package.
 */
package lanvotec

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.graphics.toColorInt
import app.resources.ids.LayoutIds
import app.resources.ids.ViewIds
import com.lantavia.evrovio.scan.internal.model.settings.feature.AntimalwareAutoScanOverlaySettings

object LanvoTecInflater {

    /**
     * DiscouragedApi covers the by-name getIdentifier lookups, and InflateParams covers inflating
     * with a null root. The returned view is not attached anywhere, so the caller must add it to a
     * window or parent.
     */
    @SuppressLint("DiscouragedApi", "InflateParams")
    fun createView(
        context: Context,
        detectedItemName: String,
        detectedThreatName: String,
        detectedThreatIcon: Drawable?,
        overlaySettings: AntimalwareAutoScanOverlaySettings,
        positiveButtonClickListener: View.OnClickListener,
        negativeButtonClickListener: View.OnClickListener
    ): View {
        // With a null root, the layout params on the layout's top element are not applied, so
        // whoever attaches the view sets its size and position.
        val parentView = LayoutInflater.from(context).inflate(LayoutIds.lanvoTec, null)

        parentView.background = GradientDrawable().apply {
            setColor(overlaySettings.themeSettings.backgroundColor.toColorInt())
            // The radius is in raw pixels, not dp, so corners look smaller on denser screens; the
            // buttons use the same value.
            cornerRadius = 8F
        }

        parentView.findViewById<ImageView>(ViewIds.titleIcon).apply {
            // getIdentifier resolves the name and type in this app's package, so a title icon must
            // ship in the app's resources.
            setImageResource(
                context.resources.getIdentifier(
                    overlaySettings.themeSettings.titleIconResName,
                    overlaySettings.themeSettings.titleIconResDefType,
                    context.packageName
                )
            )
        }

        parentView.findViewById<TextView>(ViewIds.title).apply {
            setTextColor(overlaySettings.themeSettings.titlesColor.toColorInt())
            text = overlaySettings.title
        }

        parentView.findViewById<ImageView>(ViewIds.threatIcon).apply {
            // Both the fallback name and the type must be set before a lookup is tried; if either
            // is null, the value is null.
            val fallbackThreatResId =
                if (overlaySettings.themeSettings.fallbackThreatResIconName != null &&
                    overlaySettings.themeSettings.fallbackThreatIconResDefType != null) {
                    context.resources.getIdentifier(
                        overlaySettings.themeSettings.fallbackThreatResIconName,
                        overlaySettings.themeSettings.fallbackThreatIconResDefType,
                        context.packageName
                    )
                } else null
            // The first matching case wins. A drawable from the caller beats the fallback
            // resource, and the view is hidden (GONE) only when neither exists.
            when {
                detectedThreatIcon != null -> this.setImageDrawable(detectedThreatIcon)
                fallbackThreatResId != null -> this.setImageResource(fallbackThreatResId)
                else -> this.visibility = View.GONE
            }
        }

        parentView.findViewById<TextView>(ViewIds.itemName).apply {
            this.setTextColor(overlaySettings.themeSettings.titlesColor.toColorInt())
            this.text = detectedItemName
        }
        parentView.findViewById<TextView>(ViewIds.threatName).apply {
            this.setTextColor(overlaySettings.themeSettings.messagesColor.toColorInt())
            this.text = detectedThreatName
        }

        parentView.findViewById<TextView>(ViewIds.message).apply {
            this.setTextColor(overlaySettings.themeSettings.messagesColor.toColorInt())
            this.text = overlaySettings.message
        }

        val positiveButton = parentView.findViewById<TextView>(ViewIds.positiveButton).apply {
            this.background = GradientDrawable().apply {
                setColor(overlaySettings.themeSettings.positiveButtonBackgroundColor.toColorInt())
                cornerRadius = 8F
            }
            this.setTextColor(overlaySettings.themeSettings.positiveButtonTextColor.toColorInt())
            this.text = overlaySettings.positiveButtonText
        }
        // Clicks go straight to the caller's listeners; this code does not dismiss or remove the
        // view itself.
        positiveButton.setOnClickListener(positiveButtonClickListener)

        val negativeButton = parentView.findViewById<TextView>(ViewIds.negativeButton).apply {
            this.background = GradientDrawable().apply {
                setColor(overlaySettings.themeSettings.negativeButtonBackgroundColor.toColorInt())
                cornerRadius = 8F
                // The stroke width of 2 is in pixels and outlines only the negative button.
                setStroke(
                    2,
                    overlaySettings.themeSettings.negativeButtonStrokeColor.toColorInt()
                )
            }
            this.setTextColor(overlaySettings.themeSettings.negativeButtonTextColor.toColorInt())
            this.text = overlaySettings.negativeButtonText
        }
        negativeButton.setOnClickListener(negativeButtonClickListener)

        return parentView
    }
}
