package overlays

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.ContextThemeWrapper
import com.lantavia.evrovio.model.settings.common.OverlayThemeSettings

/**
 * Builds the alert overlays the event handlers show over other apps: a dialog holding the
 * handler's view, themed with the app's dialog style, shown as an application overlay.
 */
class EvrovioOverlaysManager(private val context: Context) {

    /**
     * @param onConfigureDialog run when the dialog goes away
     */
    @SuppressLint("DiscouragedApi")
    fun buildDialogBuilder(
        contentView: View,
        overlaySettings: OverlayThemeSettings,
        onConfigureDialog: () -> Unit
    ): AlertDialog.Builder {
        val themeResId = context.resources.getIdentifier(
            overlaySettings.appCompatDialogThemeStyleResName,
            overlaySettings.appCompatDialogThemeStyleResDefType,
            context.packageName
        )
        val themedContext = if (themeResId != 0) ContextThemeWrapper(context, themeResId) else context
        return AlertDialog.Builder(themedContext)
            .setView(contentView)
            .setOnDismissListener { onConfigureDialog() }
    }

    fun createDialog(builder: AlertDialog.Builder): AlertDialog? {
        val dialog = builder.create()
        dialog.window?.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY)
        return dialog
    }
}
