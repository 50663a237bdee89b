/*
 * Fills support text placeholders from string resources and opens the contact and community pages,
 * logging each open to the analytics tracker. resolveTemplate stands alone. openCommunityUrl and
 * openContactUrl each build a URL from a string resource and pass it to openUrl, which starts an
 * ACTION_VIEW intent and then records a "support" event with the given subfeature and source. Each
 * entry point does nothing when the context is null, except resolveTemplate, which returns the raw
 * pattern.
 */
package app.support;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.bd.android.shared.BDUtils;
import com.lantavia.security.ec.AnalyticsTracker;
import com.chilisecurity.security.R;

import com.squareup.phrase.Phrase;

/**
 * Resolve support text templates and open urls for contact and for community
 */
public final class SupportActionsKt {
    /**
     * With a null context the pattern is returned as it is, with its placeholders unresolved. A
     * pattern needs only the placeholders it uses.
     */
    public static String resolveTemplate(final Context context, @NonNull CharSequence pattern) {
        // putOptional fills a key only if the pattern contains it, so a pattern such as "Open
        // {app_name}" resolves while the other seven keys are skipped. A placeholder outside this
        // list would still make format() throw.
        return context == null
                ? pattern.toString()
                : Phrase.from(pattern)
                .putOptional("company_name", context.getString(R.string.company_name))
                .putOptional("app_name_long", context.getString(R.string.app_name_long))
                .putOptional("app_name_complete", context.getString(R.string.app_name_complete))
                .putOptional("app_name", context.getString(R.string.app_name))
                .putOptional("central_account", context.getString(R.string.central_account))
                .putOptional("central_url_subs", context.getString(R.string.central_url_subs))
                .putOptional("more_icon", context.getString(R.string.support_more_icon_ref))
                .putOptional("settings_icon", context.getString(R.string.support_settings_icon_ref))
                .format()
                .toString();
    }

    public static void openCommunityUrl(
            Context context,
            @NonNull String karmaSource
    ) {
        if (context != null) {
            String url = context.getString(R.string.support_community_url);

            openUrl(url, context, "community", karmaSource);
        }
    }

    public static void openContactUrl(
            Context context,
            @NonNull String karmaSource
    ) {
        if (context != null) {
            // Unlike putOptional above, put requires the contact_url text to contain a {lang}
            // placeholder, and format() needs every other placeholder in it filled too.
            openUrl(Phrase.from(context.getString(R.string.contact_url))
                            .put("lang", BDUtils.getLocaleOrDefault(false))
                            .format()
                            .toString(),
                    context, "contact_support", karmaSource);
        }
    }

    /**
     * The first parameter holds the URL text itself, not a resource id.
     */
    public static void openUrl(
            @NonNull String urlStringResource,
            Context context,
            @NonNull String karmaSubfeature,
            @NonNull String karmaSource
    ) {
        if (context != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlStringResource));
            // Needed so the view intent can start from a non-activity context such as the
            // application context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException ignored) {
            }

            // Tracked after the attempt, so the event is logged even when no activity could handle
            // the URL and the exception was dropped.
            AnalyticsTracker.getInstance().trackEvent("support", karmaSubfeature, karmaSource);
        }
    }
}
