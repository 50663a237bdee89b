/*
 * Shows a dialog that asks the user to turn app notifications back on. isEligible decides whether
 * it may appear, and shouldShow delegates to it. When the view is created, both buttons are bound,
 * the dismiss label and body text are chosen from stored settings and subscription state, the
 * reminder bookkeeping is recorded, and "shown" is tracked. The enable button opens the system
 * notification settings for a result, and onActivityResult confirms the change and closes the
 * dialog. The interacted flag stops a button press and the later onDismiss from both logging the
 * same dismissal.
 */
package app.dashboard2;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.DialogFragment;

import app.attrs.AppServices;
import app.ui.binding.ReEnableNotificationsBinding;

import com.bd.android.shared.SharedUtils;
import com.lantavia.security.PinLockoutSettings;
import com.chilisecurity.security.R;

import org.joda.time.DateTime;

public final class NotificationReminderDialog extends DialogFragment {
    /**
     * The only instance, since the Companion constructor is private.
     */
    public static final Companion companion = new Companion();
    private ReEnableNotificationsBinding binding;
    /**
     * Set by either button before the dialog closes; onDismiss reads it to decide whether to log a
     * passive dismissal.
     */
    private boolean interacted;

    private static final void handleSettingsClick(NotificationReminderDialog notificationReminderDialog, View view) {
        notificationReminderDialog.interacted = true;
        notificationReminderDialog.trackEvent("interacted");
        Context context = view.getContext();
        notificationReminderDialog.openNotificationSettings(context);
    }

    /**
     * dismiss() leads to onDismiss, which skips its own event because interacted is already true,
     * so one "dismiss" event is logged.
     */
    private static final void handleDismissClick(NotificationReminderDialog notificationReminderDialog, View view) {
        notificationReminderDialog.interacted = true;
        notificationReminderDialog.trackEvent("dismiss");
        notificationReminderDialog.dismiss();
    }

    /**
     * Non-null only between onCreateView and onDestroyView.
     */
    private final ReEnableNotificationsBinding getBinding() {
        return this.binding;
    }

    private final void openNotificationSettings(Context context) {
        Intent intent = new Intent();
        // Both branches use the same action; API 26+ passes the package in the platform extra,
        // while older versions use the "app_package" and "app_uid" extras.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("android.provider.extra.APP_PACKAGE", context.getPackageName());
        } else {
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("app_package", context.getPackageName());
            intent.putExtra("app_uid", context.getApplicationInfo().uid);
        }
        // When no activity can handle the intent, nothing starts and the dialog stays open instead
        // of failing.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            startActivityForResult(intent, 6666);
        }
    }

    public static final boolean shouldShow(Context context) {
        return companion.isEligible(context);
    }

    private final void trackEvent(String action) {
        AppServices.getAnalytics().trackEvent("enable_notifications", "dashboard", action);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // When getContext() yields null, the method returns before reaching the dismiss() call at the end.
        Context context = getContext();
        if (context == null) {
            return;
        }
        // 6666 is the request code used when opening the notification settings
        if (requestCode == 6666) {
            NotificationManagerCompat from = NotificationManagerCompat.from(context);
            // Only a confirmed enable shows the toast and calls reset() on the stored lockout
            // settings; the dialog is then dismissed whatever the outcome.
            if (from.areNotificationsEnabled()) {
                SharedUtils.makeToast(context, context.getString(R.string.re_enable_notification_enabled), true, false);
                AppServices.getPinLockoutSettings().reset();
            }
        }
        dismiss();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // 1 is DialogFragment.STYLE_NO_TITLE, applied with the custom dialog theme.
        setStyle(1, R.style.Theme_CustomDialog);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        this.binding = ReEnableNotificationsBinding.inflate(layoutInflater, viewGroup, false);
        return getBinding().getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so the dialog does not keep the destroyed view hierarchy alive.
        this.binding = null;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        getBinding().enableButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                NotificationReminderDialog.handleSettingsClick(NotificationReminderDialog.this, view);
            }
        });
        getBinding().laterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                NotificationReminderDialog.handleDismissClick(NotificationReminderDialog.this, view);
            }
        });
        PinLockoutSettings pinLockoutSettings = AppServices.getPinLockoutSettings();
        // When rate-us is offered, only that fact is recorded. The last reminder time is then left
        // as it was, so the 14-day window is not restarted.
        if (pinLockoutSettings.shouldOfferRateUs()) {
            getBinding().laterButton.setText(view.getContext().getString(R.string.rate_us_no_thanks));
            pinLockoutSettings.setRateUsOffered(true);
        } else {
            getBinding().laterButton.setText(view.getContext().getString(R.string.re_enable_notification_later));
            pinLockoutSettings.setLastReminderTime(DateTime.now().getMillis());
        }
        if (AppServices.getSubscriptions().isSubscribed()) {
            getBinding().contentText.setText(view.getContext().getString(R.string.re_enable_notification_informed_content));
        } else {
            getBinding().contentText.setText(view.getContext().getString(R.string.re_enable_notification_protected_content));
        }
        trackEvent("shown");
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        // Covers back-press or outside-tap dismissals, which set no flag.
        if (!this.interacted) {
            trackEvent("dismiss");
        }
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Example: with notifications off and a reminder stored 10 days ago, adding 14 days lands
         * 4 days in the future, so isBeforeNow is false and the dialog is not eligible.
         */
        public final boolean isEligible(Context context) {
            NotificationManagerCompat instance = NotificationManagerCompat.from(context);
            // Notifications are off, the last reminder is older than 14 days and the user has not rated yet
            return !instance.areNotificationsEnabled() && new DateTime(AppServices.getPinLockoutSettings().getLastReminderTime()).plusDays(14).isBeforeNow() && !AppServices.getPinLockoutSettings().hasRated();
        }
    }
}
