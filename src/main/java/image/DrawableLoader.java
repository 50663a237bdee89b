/*
 * Loads drawable resources, trying the AppCompat loader first, which can apply an optional theme.
 * Otherwise it uses ResourcesCompat with the given theme or the context's own theme.
 * loadDrawableSafely holds the fallback rules. A NoClassDefFoundError turns off the AppCompat path
 * for the rest of the process through a shared volatile flag. A not-found error falls through to
 * ResourcesCompat. An IllegalStateException is rethrown for the app's own package, and for another
 * package's context it is answered with ContextCompat.
 */
package image;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.view.ContextThemeWrapper;

// Internal helper class for loading Drawable resources safely
public final class DrawableLoader {

  /**
   * Shared by all threads; once set to false it is never set back to true.
   */
  private static volatile boolean useResourcesCompat = true;

  private static Drawable loadDrawableSafely(Context appCtx, Context context, int resId, Resources.Theme theme) {
    try {
      if (useResourcesCompat) {
        return loadVectorCompat(context, resId, theme);
      }
    } catch (NoClassDefFoundError e) {
      // From now on, every call skips AppCompat and goes straight to the framework loader below.
      useResourcesCompat = false;
    } catch (IllegalStateException e) {
      String appPackage = appCtx.getPackageName();
      // getDrawable passes the same context as both arguments, so on that path the packages always
      // match and the exception is rethrown.
      if (appPackage.equals(context.getPackageName())) {
        throw e;
      } else {
        return ContextCompat.getDrawable(context, resId);
      }
    } catch (Resources.NotFoundException e) {
      // Fall back to the framework loader below.
    }
    // A null theme is replaced by the context's own theme.
    return loadFromResources(context, resId, theme != null ? theme : context.getTheme());
  }

  private static Drawable loadFromResources(Context context, int resId, Resources.Theme theme) {
    return ResourcesCompat.getDrawable(context.getResources(), resId, theme);
  }

  private static Drawable loadVectorCompat(Context context, int resId, Resources.Theme theme) {
    // The context is wrapped only when a theme is given; otherwise the caller's context and its
    // theme are used as is.
    Context themedContext = theme != null ? new ContextThemeWrapper(context, theme) : context;
    return AppCompatResources.getDrawable(themedContext, resId);
  }

  public static Drawable getDrawable(Context context, int resId, Resources.Theme theme) {
    return loadDrawableSafely(context, context, resId, theme);
  }

  public static Drawable getDrawableFromContext(Context appCtx, Context context, int resId) {
    return loadDrawableSafely(appCtx, context, resId, null);
  }
}
