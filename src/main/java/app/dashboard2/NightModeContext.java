/*
 * Wraps the application in a context whose night-mode bits follow AppCompatDelegate's default
 * night mode, so getColor resolves colors for the mode the app has chosen and not only for the
 * system configuration.
 */
package app.dashboard2;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;

import kotlin.jvm.internal.Intrinsics;

public final class NightModeContext {
  private final Context localContext;

  public NightModeContext(Context application) {
    Intrinsics.checkNotNullParameter(application, "application");

    Resources resources = application.getResources();
    Intrinsics.checkNotNullExpressionValue(resources, "application.resources");

    // Works on a copy so the application's own configuration is not changed.
    Configuration configuration = new Configuration(resources.getConfiguration());
    // Clears only the night bits and keeps the rest of uiMode, so the switch below can OR in
    // exactly one night value.
    int uiMode = resources.getConfiguration().uiMode & ~Configuration.UI_MODE_NIGHT_MASK;

    switch (AppCompatDelegate.getDefaultNightMode()) {
      case AppCompatDelegate.MODE_NIGHT_NO:
        uiMode |= Configuration.UI_MODE_NIGHT_NO;
        break;

      case AppCompatDelegate.MODE_NIGHT_YES:
        uiMode |= Configuration.UI_MODE_NIGHT_YES;
        break;

      // Any other default mode, such as following the system, keeps the original uiMode unchanged.
      default:
        uiMode = resources.getConfiguration().uiMode;
        break;
    }

    configuration.uiMode = uiMode;
    Context localContext = application.createConfigurationContext(configuration);
    Intrinsics.checkNotNullExpressionValue(localContext, "application.createConfig\u2026ionContext(configuration)");

    this.localContext = localContext;
  }

  public final int getColor(int id) {
    return ContextCompat.getColor(localContext, id);
  }
}
