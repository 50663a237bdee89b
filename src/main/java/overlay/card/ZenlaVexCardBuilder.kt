package overlay.card

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chilisecurity.security.R
import com.lantavia.evrovio.zenlavex.internal.model.settings.feature.ZenlaVexRaltaNiaOverlaySettings

/**
 * Stateless builder. Every call inflates a fresh card, so no view state carries over from one
 * alert to the next.
 */
internal object ZenlaVexCardBuilder {

    @SuppressLint("DiscouragedApi", "InflateParams")
    fun buildCard(
        context: Context,
        overlaySettings: ZenlaVexRaltaNiaOverlaySettings,
        link: String,
        sourceAppName: String,
        sourceAppIcon: Drawable?,
        scamTypeIconResId: Int,
        scamTypeAwareTitle: String,
        scamTypeAwareAdviceItems: List<String>,
        positiveButtonClickListener: View.OnClickListener,
        negativeButtonClickListener: View.OnClickListener
    ): View {
        // A null root means the layout's own root layout params are not applied. The caller must
        // supply params when it attaches the card to the overlay.
        val alertCard = LayoutInflater.from(context).inflate(R.layout.zenla_vex_card, null)

        // Set card background
        val cardDrawable = GradientDrawable()
        // Color.parseColor throws IllegalArgumentException for a malformed color string. One bad
        // theme color therefore aborts the whole build, not just that element.
        cardDrawable.setColor(Color.parseColor(overlaySettings.themeSettings.backgroundColor))
        // This radius is in raw pixels, not dp, so the rounding looks smaller on denser screens.
        // The buttons use the same value.
        cardDrawable.cornerRadius = 8f
        alertCard.background = cardDrawable

        // Configure header section with icon and title
        bindHeader(alertCard, overlaySettings, scamTypeAwareTitle, scamTypeIconResId)
        // Configure source app information
        bindSourceApp(alertCard, overlaySettings, link, sourceAppName, sourceAppIcon)
        // Configure advice section
        bindAdviceItems(alertCard, overlaySettings, scamTypeAwareAdviceItems)
        // Configure positive action button
        bindPositiveButton(alertCard, overlaySettings, positiveButtonClickListener)
        // Configure negative action button
        bindNegativeButton(alertCard, overlaySettings, negativeButtonClickListener)


        // Return the fully configured alert card
        return alertCard
    }

    /**
     * Binds the negative action button configuration.
     *
     * @param alertCard The root view containing the negative button view
     * @param overlaySettings Theme configuration for styling the button background, stroke and text
     * @param negativeButtonClickListener Click handler for negative button interactions
     */
    private fun bindNegativeButton(
        alertCard: View,
        overlaySettings: ZenlaVexRaltaNiaOverlaySettings,
        negativeButtonClickListener: View.OnClickListener
    ){
        val btnNegative = alertCard.findViewById<TextView>(R.id.negativeButton)!!
        val negativeBackground = GradientDrawable()
        negativeBackground.setColor(Color.parseColor(overlaySettings.themeSettings.negativeButtonBackgroundColor))
        negativeBackground.cornerRadius = 8f
        // The stroke width of 2 is also in pixels, drawn over the button's 8px rounded background.
        negativeBackground.setStroke(2,Color.parseColor(overlaySettings.themeSettings.negativeButtonStrokeColor))
        btnNegative.background = negativeBackground
        btnNegative.setTextColor(Color.parseColor(overlaySettings.themeSettings.negativeButtonTextColor))
        // The wrapper forwards the clicked view unchanged, so the caller's listener receives the
        // button itself.
        btnNegative.setOnClickListener { view ->
            negativeButtonClickListener.onClick((view))
        }
    }

    /**
     * Binds the header section with scam type icon and title.
     *
     * @param alertCard The root view containing the header views
     * @param overlaySettings Theme configuration for styling text and icon
     * @param scamTypeAwareTitle Alert title that changes based on detected scam type
     * @param scamTypeIconResId Drawable resource ID for the scam type specific icon
     */
    private fun bindHeader(
        alertCard: View,
        overlaySettings: ZenlaVexRaltaNiaOverlaySettings,
        scamTypeAwareTitle: String,
        scamTypeIconResId: Int
    ) {
        val scamIcon = alertCard.findViewById<ImageView>(R.id.scamTypeIcon)!!
        scamIcon.setImageResource(scamTypeIconResId)

        val alertTitle = alertCard.findViewById<TextView>(R.id.alertTitle)!!
        alertTitle.setTextColor(Color.parseColor(overlaySettings.themeSettings.titleColor))
        alertTitle.text = scamTypeAwareTitle

        val alertAppName = alertCard.findViewById<TextView>(R.id.alertAppName)!!
        alertAppName.setTextColor(Color.parseColor(overlaySettings.themeSettings.appNameColor))
        // This shows the app name from the overlay settings, which is separate from the source app
        // name bound below.
        alertAppName.text = overlaySettings.appName
    }

    /**
     * Binds the source application information section.
     *
     * @param alertCard The root view containing the source app views
     * @param overlaySettings Theme configuration for styling text colors
     * @param link Link shown on the card
     * @param sourceAppName Name of the source application
     * @param sourceAppIcon Icon of the source application
     */
    private fun bindSourceApp(
        alertCard: View,
        overlaySettings: ZenlaVexRaltaNiaOverlaySettings,
        link: String,
        sourceAppName: String,
        sourceAppIcon: Drawable?
    ) {
        val sourceAppIconView = alertCard.findViewById<ImageView>(R.id.sourceAppIcon)!!
        // A null icon clears the image view rather than keeping a layout placeholder.
        sourceAppIconView.setImageDrawable(sourceAppIcon)

        val sourceAppNameView = alertCard.findViewById<TextView>(R.id.sourceAppName)!!
        sourceAppNameView.setTextColor(Color.parseColor(overlaySettings.themeSettings.sourceAppNameColor))
        sourceAppNameView.text = sourceAppName

        val maliciousLink = alertCard.findViewById<TextView>(R.id.link)!!
        maliciousLink.setTextColor(Color.parseColor(overlaySettings.themeSettings.linkColor))
        maliciousLink.text = link
    }

    /**
     * Binds the advice section; up to four items are shown, unused slots are hidden.
     *
     * @param alertCard The root view containing the advice items and separators
     * @param overlaySettings Theme configuration for styling the advice label and item text
     * @param scamTypeAwareAdviceItems List of advice items specific to the detected scam type
     */
    private fun bindAdviceItems(
        alertCard: View,
        overlaySettings: ZenlaVexRaltaNiaOverlaySettings,
        scamTypeAwareAdviceItems: List<String>
    ) {
        val adviceMainTitle = alertCard.findViewById<TextView>(R.id.adviceSectionLabel)!!
        adviceMainTitle.setTextColor(Color.parseColor(overlaySettings.themeSettings.adviceSectionLabelColor))
        // Parsed once and shared by all four advice slots, so a malformed value fails here even
        // when the list is empty.
        val adviceMessageTextColor = Color.parseColor(overlaySettings.themeSettings.adviceMessagesItemsColor)

        val adviceMessageFirst = alertCard.findViewById<TextView>(R.id.adviceMessageFirst)!!
        // Slot N is shown only when the list has more than N-1 items, and its separator is hidden
        // together with it. For example, two items show the first and second slots and hide the
        // third and fourth slots with their separators. Items beyond the fourth are never shown.
        if (scamTypeAwareAdviceItems.isNotEmpty()) {
            adviceMessageFirst.setTextColor(adviceMessageTextColor)
            adviceMessageFirst.text = scamTypeAwareAdviceItems[0]
        }
        else {
            // Shown slots are never set back to VISIBLE here. They rely on the layout default,
            // which holds because every card is freshly inflated.
            adviceMessageFirst.visibility = View.GONE
            val firstSeparator = alertCard.findViewById<View>(R.id.adviceSeparatorFirst)!!
            firstSeparator.visibility = View.GONE
        }
        val adviceMessageSecond = alertCard.findViewById<TextView>(R.id.adviceMessageSecond)!!
        if (scamTypeAwareAdviceItems.size > 1) {
            adviceMessageSecond.setTextColor(adviceMessageTextColor)
            adviceMessageSecond.text = scamTypeAwareAdviceItems[1]
        }
        else {
            adviceMessageSecond.visibility = View.GONE
            val secondSeparator = alertCard.findViewById<View>(R.id.adviceSeparatorSecond)!!
            secondSeparator.visibility = View.GONE
        }
        val adviceMessageThird = alertCard.findViewById<TextView>(R.id.adviceMessageThird)!!
        if (scamTypeAwareAdviceItems.size > 2) {
            adviceMessageThird.setTextColor(adviceMessageTextColor)
            adviceMessageThird.text = scamTypeAwareAdviceItems[2]
        }
        else {
            adviceMessageThird.visibility = View.GONE
            val thirdSeparator = alertCard.findViewById<View>(R.id.adviceSeparatorThird)!!
            thirdSeparator.visibility = View.GONE
        }
        val adviceMessageFourth = alertCard.findViewById<TextView>(R.id.adviceMessageFourth)!!
        if (scamTypeAwareAdviceItems.size > 3) {
            adviceMessageFourth.setTextColor(adviceMessageTextColor)
            adviceMessageFourth.text = scamTypeAwareAdviceItems[3]
        }
        else {
            adviceMessageFourth.visibility = View.GONE
            val fourthSeparator = alertCard.findViewById<View>(R.id.adviceSeparatorFourth)!!
            fourthSeparator.visibility = View.GONE
        }
    }

    /**
     * Binds the positive action button.
     *
     * @param alertCard The root view containing the positive button view
     * @param overlaySettings Theme configuration for styling button colors
     * @param positiveButtonClickListener Click handler for positive button interactions
     */
    private fun bindPositiveButton(
        alertCard: View,
        overlaySettings: ZenlaVexRaltaNiaOverlaySettings,
        positiveButtonClickListener: View.OnClickListener
    ){
        val btnPositive = alertCard.findViewById<TextView>(R.id.positiveButton)!!
        val actionButtonBackground = GradientDrawable()
        actionButtonBackground.setColor(Color.parseColor(overlaySettings.themeSettings.positiveButtonBackgroundColor))
        actionButtonBackground.cornerRadius = 8f
        btnPositive.background = actionButtonBackground
        btnPositive.setTextColor(Color.parseColor(overlaySettings.themeSettings.positiveButtonTextColor))
        // Like the negative button, this forwards the clicked view to the caller's listener.
        btnPositive.setOnClickListener { view ->
            positiveButtonClickListener.onClick((view))
        }
    }
}
