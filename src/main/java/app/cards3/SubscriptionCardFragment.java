/*
 * Renders a subscription card on the quota-exceeded layout, choosing the title, body text and
 * button for each card id, and handles the subscription button. Most bodies are Phrase templates
 * filled with the app or company name, and unmatched ids fall back to the default quota-exceeded
 * text. The button either opens a confirm dialog for one partner id or opens the subscription page
 * in a browser.
 */
package app.cards3;

import com.squareup.phrase.Phrase;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.dialogs2.ConfirmDialogFragment;

import com.lantavia.security.AppConfig;
import com.chilisecurity.security.R;

public class SubscriptionCardFragment extends CardFragment implements View.OnClickListener {
    @Override
    public View onCreateView(LayoutInflater inf, ViewGroup group, Bundle data) {
        // Runs before inflation, so cardId is settled before the switch below.
        readArguments();
        View view = inf.inflate(R.layout.card_subs_quota_exceeded, group, false);

        TextView tvCardContent = view.findViewById(R.id.content_text);
        Button btn = view.findViewById(R.id.btn_see_subscription);
        btn.setOnClickListener(this);
        CharSequence b;
        // Only the two expired cases change the title; the others keep the layout's default title.
        switch (cardId) {
            case "CARD_SUBS_SOHO_USER_EXPIRED":
                TextView tvTitle = view.findViewById(R.id.tv_title);
                tvTitle.setText(R.string.soho_expired_title);

                b = Phrase.from(this.requireContext(), R.string.soho_expired_dialog_content)
                        .put("company_name", getString(R.string.company_name)).format();
                btn.setText(R.string.soho_expired_button_text);
                break;
            case "CARD_SUBS_XSP_USER_EXPIRED":
                tvTitle = view.findViewById(R.id.tv_title);
                tvTitle.setText(R.string.xsp_expired_title);
                b = getText(R.string.xsp_expired_dialog_content);
                // With the button gone, this card offers no click action.
                btn.setVisibility(View.GONE);
                break;
            case "CARD_SUBS_XSP_QUOTA_EXCEEDED":
                b = Phrase.from(this.requireContext(), R.string.card_subs_xsp_quota_exceeded_content)
                        .put("app_name_long", getString(R.string.app_name_long)).format();
                // Hidden unless the partner id matches, in which case it comes back with the
                // free-up label.
                btn.setVisibility(View.GONE);
                if (AppConfig.partnerId.equals("com.windtre")) {
                    btn.setText(R.string.card_subs_freeup_subscription);
                    btn.setVisibility(View.VISIBLE);
                }
                break;
            default:
                b = Phrase.from(this.requireContext(), R.string.card_subs_quota_exceeded_content)
                        .put("app_name_long", getString(R.string.app_name_long))
                        .put("company_name", getString(R.string.company_name)).format();
        }

        tvCardContent.setText(b);

        return view;
    }

    @Override
    protected void readArguments() {
        if (cardId.equals("CARD_NONE")) {
            super.readArguments();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_see_subscription) {
            // For this partner id the button opens a confirm dialog with request code 2000 instead
            // of a browser. The dialog is shown only while getFragmentManager() is non-null.
            if (AppConfig.partnerId.equals("com.windtre")) {
                ConfirmDialogFragment dialog = new ConfirmDialogFragment();
                Bundle args = new Bundle();
                args.putInt("msg", R.string.dialog_quota_reached_deactivate_protection_content);
                args.putInt("positive_button", R.string.applock_button_yes);
                args.putInt("negative_button", R.string.applock_button_no);
                args.putInt("request", 2000);

                dialog.setArguments(args);
                if (getFragmentManager() != null) {
                    dialog.show(getFragmentManager(), "free_up_subscription");
                }
            } else {
                // All other partners get the subscription URL opened in a new task.
                Intent v = new Intent("android.intent.action.VIEW", Uri.parse(getString(R.string.central_url_subs)));
                v.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // If no app can handle the URL, the exception is caught and the click does
                // nothing.
                try {
                    startActivity(v);
                } catch (ActivityNotFoundException e) {
                }
            }
        }
    }
}
