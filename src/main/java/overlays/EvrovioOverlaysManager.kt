package overlays

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.ContextThemeWrapper
import com.lantavia.evrovio.model.settings.common.OverlayThemeSettings

/**
 * Builds the dialogs the SDK features show over other apps (they need the draw-over-apps
 * permission): the theme is the AppCompat dialog style named in the overlay settings.
 */
class EvrovioOverlaysManager(private val context: Context) {

    /**
     * onDismiss runs whenever the dialog goes away, whichever button or action closed it.
     */
    @SuppressLint("DiscouragedApi")
    fun createDialogBuilder(
        contentView: View,
        overlaySettings: OverlayThemeSettings,
        onDismiss: () -> Unit
    ): AlertDialog.Builder {
        val themeRes = context.resources.getIdentifier(
            overlaySettings.appCompatDialogThemeStyleResName,
            overlaySettings.appCompatDialogThemeStyleResDefType,
            context.packageName
        )
        return AlertDialog.Builder(ContextThemeWrapper(context, themeRes))
            .setView(contentView)
            .setCancelable(false)
            .setOnDismissListener { onDismiss() }
    }

    /**
     * The dialog is created as an application overlay window, so it can be shown from the
     * background service.
     */
    fun createDialog(builder: AlertDialog.Builder): AlertDialog {
        val dialog = builder.create()
        dialog.window?.setType(
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
            else @Suppress("DEPRECATION") WindowManager.LayoutParams.TYPE_PHONE
        )
        return dialog
    }
}
