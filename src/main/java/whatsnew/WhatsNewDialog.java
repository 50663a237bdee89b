/*
 * Shows the what's-new content as a title-less dialog with a transparent window background. The
 * two buttons are set up in onCreateView from WhatsNewConfig. Both buttons store the config's
 * display limit in settings and close the dialog, and the positive one also opens the screen
 * tagged SCAM_ALERT. Each button path logs an analytics event under whats_new, carrying the source
 * taken from the fragment arguments.
 */
package whatsnew;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;
import androidx.fragment.app.DialogFragment;

import app.attrs.AppServices;
import com.lantavia.security.ec.AnalyticsTracker;
import com.lantavia.security.material.ScreensRepository;
import com.chilisecurity.security.R;

public class WhatsNewDialog extends DialogFragment implements View.OnClickListener {
    private void dismissWhatsNew() {
        // Passes the display limit, 15, as the shown value, so after either button the stored
        // value equals the limit.
        AppServices.getSettings().setWhatsNewShown(new WhatsNewConfig().getDisplayLimit());
        dismiss();
        AnalyticsTracker.getInstance().trackEvent("whats_new", getSource(), "dismiss");
    }

    private void openZenlaVex() {
        AppServices.getSettings().setWhatsNewShown(new WhatsNewConfig().getDisplayLimit());
        dismiss();
        Bundle bundle = new Bundle();
        bundle.putString("source", "whats_new");
        // The bundle carries source whats_new to the screen pushed under the SCAM_ALERT tag.
        ScreensRepository.Companion.getInstance().pushTag("SCAM_ALERT", bundle);
        AnalyticsTracker.getInstance().trackEvent("whats_new", getSource(), "interacted");
    }

    private String getSource() {
        // Returns null when there are no arguments or no source key, so analytics events may then
        // carry a null source.
        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("source"))
            return bundle.getString("source");
        else
            return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate((R.layout.whats_new_dialog), container, false);
        WhatsNewConfig config = new WhatsNewConfig();
        Button positiveButton = (Button) view.findViewById(R.id.positiveBtn);
        // A resource id of 0 or less hides the button. Generated resource ids are positive, so
        // with this config both buttons show and get this listener.
        if (config.getPositiveButtonTextRes() > 0) {
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setText(config.getPositiveButtonTextRes());
            positiveButton.setOnClickListener(this);
        } else
            positiveButton.setVisibility(View.GONE);

        Button negativeButton = (Button) view.findViewById(R.id.negativeBtn);
        if (config.getNegativeButtonTextRes() > 0) {
            negativeButton.setVisibility(View.VISIBLE);
            negativeButton.setText(config.getNegativeButtonTextRes());
            negativeButton.setOnClickListener(this);
        } else
            negativeButton.setVisibility(View.GONE);

        TextView textView = view.findViewById(R.id.whats_new_content);
        // The string resource is parsed as HTML with flags 0 (legacy mode), so its markup renders
        // as styled text.
        textView.setText(HtmlCompat.fromHtml(requireContext().getString(R.string.whats_new_content), 0));
        return view;
    }

    @Override
    public void onClick(View v) {
        // Both buttons share this listener; any other id is ignored.
        switch (v.getId()) {
            case R.id.positiveBtn:
                openZenlaVex();
                break;
            case R.id.negativeBtn:
                dismissWhatsNew();
                break;
            default:
                break;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Taps outside the window leave the dialog open.
        dialog.setCanceledOnTouchOutside(false);
        if (dialog.getWindow() != null)
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }
}
