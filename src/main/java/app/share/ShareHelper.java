/*
 * Shares a store link to the app through the system chooser and logs the share. share builds the
 * text and chooser on a lazily created single-thread executor, then onShareResult starts it on the
 * main looper while holding only a weak reference to the activity. activityId selects the campaign
 * tag, the message template, how the chooser is started and the analytics label, and it is read by
 * every step, so a new id has to be handled in each switch.
 */
package app.share;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;

import app.attrs.AppServices;
import app.callbacktask.SingleThreadExecutor;
import com.bd.android.shared.SharedUtils;
import com.lantavia.security.BDApplication;
import com.lantavia.security.ec.AnalyticsTracker;
import com.lantavia.security.share.ShareBroadcastReceiver;
import com.chilisecurity.security.R;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.lang.ref.WeakReference;

import com.squareup.phrase.Phrase;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.Intrinsics;

public final class ShareHelper {

  /**
   * Keys for the Phrase templates and the analytics bundle, plus the pieces the share URL is
   * joined from.
   */
  private final class ParameterName {
    public static final String ANALYTICS_ID = "share";
    public static final String APP_NAME_PRETTY = "app_name_long";
    public static final String COMPANY_NAME = "company_name";
    public static final String MENU = "menu";
    public static final String DASHBOARD = "dashboard";
    public static final String REPORTS = "reports";
    public static final String REFERRAL = "referral";
    public static final String EDUCATION = "educational_layer";
    public static final String DETECTION = "detection_details";
    public static final String UNKNOWN = "unknown";
    public static final String SHARE_URL = "share_url";
    public static final String UTM_CAMPAIGN = "referrer=utm_source=share_bms&utm_campaign=";
    public static final String MARKET_URL = "https://play.google.com/store/apps/details?id=";
    public static final String SCAM_ALERT = "scam_alert";
  }

  /**
   * Creates the executor only on the first share.
   */
  private final Lazy clientHolder;

  public static final ShareHelper INSTANCE = new ShareHelper();

  private ShareHelper() {
    clientHolder = LazyKt.lazy(ShareClientFactory.INSTANCE);
  }

  private final SingleThreadExecutor getClient() {
    return (SingleThreadExecutor) clientHolder.getValue();
  }

  /**
   * Starts a chooser for the given URL at once on the calling thread, with an empty subject and
   * title.
   */
  public final void shareUrl(Activity activity, String url) {
    Intrinsics.checkNotNullParameter(activity, "activity");
    Intrinsics.checkNotNullParameter(url, "url");

    Intent sendIntent = buildSendIntent(url, "");
    Intent chooserIntent = createChooser(sendIntent, activity, "");

    activity.startActivity(chooserIntent);
  }

  private final Intent buildSendIntent(String url, String subject) {
    Intent sendIntent = new Intent(Intent.ACTION_SEND);

    // The NEW_TASK flag lets this intent be started from a context that is not an activity.
    sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    sendIntent.putExtra(Intent.EXTRA_TEXT, url);
    sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);

    sendIntent.setType("text/plain");

    Intrinsics.checkNotNullExpressionValue(sendIntent, "with(sendIntent) {\n     \u2026e(\"text/plain\")\n        }");

    return sendIntent;
  }

  private final Intent createChooser(Intent sendIntent, Activity activity, String title) {
    Intent chooserIntent;

    // From API 22 the chooser takes an IntentSender from the receiver's PendingIntent, so the
    // chosen target can be reported back; older versions get a plain chooser.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
      PendingIntent sender = ShareBroadcastReceiver.Companion.createPendingIntent(activity);

      chooserIntent = Intent.createChooser(sendIntent, title, sender.getIntentSender());
      Intrinsics.checkNotNullExpressionValue(chooserIntent, "createChooser(\n         \u2026ntentSender\n            )");
    } else {
      chooserIntent = Intent.createChooser(sendIntent, title);
      Intrinsics.checkNotNullExpressionValue(chooserIntent, "createChooser(sendIntent, title)");
    }

    return chooserIntent;
  }

  /**
   * Maps activityId to a label: 0 menu, 1 dashboard, 2 reports, 3 referral, 4 detection details, 5
   * educational layer, and anything else unknown.
   */
  private final void trackShare(int activityId, Context activity) {
    Bundle bundle = new Bundle();

    switch (activityId) {
        case 0:
            bundle.putString(ShareHelper.ParameterName.ANALYTICS_ID, ShareHelper.ParameterName.MENU);
            break;
        case 1:
            bundle.putString(ShareHelper.ParameterName.ANALYTICS_ID, ShareHelper.ParameterName.DASHBOARD);
            break;
        case 2:
            bundle.putString(ShareHelper.ParameterName.ANALYTICS_ID, ShareHelper.ParameterName.REPORTS);
            break;
        case 3:
            bundle.putString(ShareHelper.ParameterName.ANALYTICS_ID, ShareHelper.ParameterName.REFERRAL);
            break;
        case 4:
            bundle.putString(ShareHelper.ParameterName.ANALYTICS_ID, ShareHelper.ParameterName.DETECTION);
            break;
        case 5:
            bundle.putString(ShareHelper.ParameterName.ANALYTICS_ID, ShareHelper.ParameterName.EDUCATION);
            break;
        default:
            bundle.putString(ShareHelper.ParameterName.ANALYTICS_ID, ShareHelper.ParameterName.UNKNOWN);
            break;
    }

    Object activityName = bundle.get(ParameterName.ANALYTICS_ID);

    // Every switch branch stores a constant label, so this check always passes and each share is
    // logged to Firebase Analytics and to the tracker.
    if (activityName != null) {
      FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(activity);
      analytics.logEvent(ParameterName.ANALYTICS_ID, bundle);

      // Referral shares are logged as an invite instead of a share (the account type that went
      // with it is known nowhere in this app).
      if (Intrinsics.areEqual(ParameterName.REFERRAL, activityName)) {
        AnalyticsTracker.getInstance().trackEvent("referral", "invite", "interacted");
      } else {
        AnalyticsTracker.getInstance().trackEvent("share", activityName.toString(), "interacted");
      }
    }
  }

  /**
   * The chooser is built off the main thread and delivered through the callback on the main
   * looper, so nothing here blocks the UI.
   */
  public static final void share(Activity activity, int activityId) {
    Intrinsics.checkNotNullParameter(activity, "activity");
    WeakReference weakActivity = new WeakReference(activity);

    (INSTANCE.getClient()).submit(() -> buildIntentInBackground(weakActivity, activityId, activity))
      .setCallback((intent, resultCode) -> onShareResult(weakActivity, activityId, intent, resultCode), Looper.getMainLooper());
  }

  private static final Intent buildIntentInBackground(WeakReference weakActivity, int activityId, Activity activity) {
    Intrinsics.checkNotNullParameter(activity, "$activity");
    Activity safeActivity;
    Intent shareIntent = null;

    // Returns null when the activity has already been collected, so no chooser is built.
    if ((weakActivity != null) && ((safeActivity = (Activity) weakActivity.get()) != null)) {
      String url = INSTANCE.buildShareUrl(activityId, safeActivity);
      Intent sendIntent = INSTANCE.buildShareIntent(safeActivity, url);

      Intent chooserIntent =
        INSTANCE.createChooser(sendIntent, safeActivity, Phrase.from(activity, R.string.share_intent_title)
        .put(ParameterName.APP_NAME_PRETTY, activity.getString(R.string.app_name_long))
        .format().toString());
      shareIntent = chooserIntent;
    }

    return shareIntent;
  }

  private static final void onShareResult(WeakReference weakActivity, int activityId, Intent shareIntent, int resultCode) {
    Activity safeActivity;

    if (weakActivity != null) {
      Activity tempActivity = (Activity)weakActivity.get();

      // Starts the chooser only when the activity still exists and the result code is 0; otherwise
      // nothing is started or tracked.
      if ((tempActivity != null) && 0 == resultCode) {
        switch (activityId) {
          // Sharing from the menu also enables the share card
          case 0:
            safeActivity = tempActivity;
            safeActivity.startActivity(shareIntent);
            CardPromoManager.enableShareCard();
            break;
          // Referral shares are started without waiting for a result
          case 3:
            safeActivity = tempActivity;
            safeActivity.startActivity(shareIntent);
            break;
          default:
            // All other sources wait for a result with request code 3.
            tempActivity.startActivityForResult(shareIntent, 3);
        }

        INSTANCE.trackShare(activityId, tempActivity);
      }
    }
  }

  public static final void showShareReminder(Context context) {
    Intrinsics.checkNotNullParameter(context, "context");
    SharedUtils.makeToast(context, context.getString(R.string.share_reminder_content), true, false);
  }

  public static final void showReferralReminder(Context context) {
    Intrinsics.checkNotNullParameter(context, "context");
    SharedUtils.makeToast(context, context.getString(R.string.referral_reminder_content), true, false);
  }

  private final Intent buildShareIntent(Activity activity, String url) {
    Intent sendIntent;

    sendIntent = buildSendIntent(url,
            activity.getString(R.string.share_subject));

    return sendIntent;
  }

  /**
   * Tags the store link with a campaign: 0 menu, 1 dashboard, 2 reports, and 4 or 5 scam_alert; 3
   * and unknown ids get an empty tag. The URL is the store prefix, the package name, '&', the
   * referrer fragment and the tag; for example, id 2 ends in utm_campaign=reports.
   */
  private final String buildShareUrl(int activityId, Activity activity) {
    String campaignName;

    switch (activityId) {
        case 0:
            campaignName = ShareHelper.ParameterName.MENU;
            break;
        case 1:
            campaignName = ShareHelper.ParameterName.DASHBOARD;
            break;
        case 2:
            campaignName = ShareHelper.ParameterName.REPORTS;
            break;
        case 4:
        case 5:
            campaignName = ShareHelper.ParameterName.SCAM_ALERT;
            break;
        default:
            campaignName = "";
    }

    String url = ShareHelper.ParameterName.MARKET_URL + BDApplication.instance.getPackageName() + "&" +
            ShareHelper.ParameterName.UTM_CAMPAIGN + campaignName;

    String shareContent;

      // Scam-alert and referral texts insert the company name, and the general message inserts the
      // long app name; every template receives the URL.
      switch (activityId) {
          // If sharing from the scam alert layer
          case 4:
          case 5:
              shareContent =
                      Phrase.from(activity, R.string.scam_alert_details_share)
                              .put(ShareHelper.ParameterName.COMPANY_NAME, activity.getString(R.string.company_name))
                              .put(ShareHelper.ParameterName.SHARE_URL, url).format().toString();
              break;
          case 3:
              shareContent =
                      Phrase.from(activity, R.string.referral_share_message)
                              .put(ShareHelper.ParameterName.COMPANY_NAME, activity.getString(R.string.company_name))
                              .put(ShareHelper.ParameterName.SHARE_URL, url).format().toString();
              break;
          default:
              shareContent =
                      Phrase.from(activity, R.string.share_message)
                              .put(ShareHelper.ParameterName.APP_NAME_PRETTY, activity.getString(R.string.app_name_long))
                              .put(ShareHelper.ParameterName.SHARE_URL, url).format().toString();
              break;
      }

    return shareContent;
  }
}
