/*
 * Builds the intent that opens MainActivity, adding source, tab and feature extras only when
 * given.
 */
package app.attrs;

import android.content.Context;
import android.content.Intent;

import com.lantavia.security.material.MainActivity;

import kotlin.jvm.internal.Intrinsics;

public final class MainIntentFactory {

    public static final Intent createMainIntent(Context context, int tab, int feature, String source) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(805306368);
        // A null or empty source adds no extra, and -1 for tab or feature means leave it out, so
        // MainActivity sees them absent.
        boolean isNullOrEmpty = source == null || source.length() == 0;
        if (!isNullOrEmpty) {
            intent.putExtra("source", source);
        }

        if (-1 != tab) {
            intent.putExtra("tab", tab);
        }
        if (-1 != feature) {
            intent.putExtra("feature", feature);
        }
        return intent;
    }
}
