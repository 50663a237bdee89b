package views

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chilisecurity.security.R
import com.lantavia.evrovio.antitheft.internal.model.settings.feature.AntiTheftAlertAlarmOverlaySettings

/**
 * The content of the anti-theft alarm overlay: the title with its icon, the pushed message (the
 * settings' stop-alert message when none came) and one button, "stop" while the alarm sounds,
 * "ok" otherwise, which calls onClose.
 */
internal object AlarmOverlayViews {

    @SuppressLint("DiscouragedApi", "InflateParams")
    fun createView(
        context: Context,
        message: String?,
        playSound: Boolean,
        overlaySettings: AntiTheftAlertAlarmOverlaySettings,
        onClose: () -> Unit
    ): View {
        val theme = overlaySettings.themeSettings
        val view = LayoutInflater.from(context).inflate(R.layout.antitheft_alarm_overlay, null)
        view.background = GradientDrawable().apply {
            setColor(Color.parseColor(theme.backgroundColor))
            cornerRadius = 8f
        }

        view.findViewById<ImageView>(R.id.alarm_title_icon)!!.setImageResource(
            context.resources.getIdentifier(theme.titleIconResName, theme.titleIconResDefType, context.packageName)
        )
        view.findViewById<TextView>(R.id.alarm_title)!!.apply {
            setTextColor(Color.parseColor(theme.titlesColor))
            text = overlaySettings.title
        }
        view.findViewById<TextView>(R.id.alarm_message)!!.apply {
            setTextColor(Color.parseColor(theme.messagesColor))
            text = if (message.isNullOrEmpty()) overlaySettings.messageStopAlert else message
        }
        view.findViewById<TextView>(R.id.alarm_button)!!.apply {
            background = GradientDrawable().apply {
                setColor(Color.parseColor(theme.positiveButtonBackgroundColor))
                cornerRadius = 8f
            }
            setTextColor(Color.parseColor(theme.positiveButtonTextColor))
            text = if (playSound) overlaySettings.positiveStopButtonText else overlaySettings.positiveOkButtonText
            setOnClickListener { onClose() }
        }
        return view
    }
}
