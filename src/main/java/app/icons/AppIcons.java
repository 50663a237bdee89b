/*
 * Small view and icon helpers: look up an installed app's icon resource, tint drawables, load an
 * icon into an ImageView through Glide by android.resource URI, and test how much of a view is on
 * screen.
 */
package app.icons;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;

public class AppIcons {
    /**
     * Returns 0 when the package is not installed.
     */
    public static int getAppIconResId(Context ctx, String pkgName) {
        try {
            return ctx.getPackageManager().getPackageInfo(pkgName, 0).applicationInfo.icon;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * Returns null when the resource cannot be loaded; otherwise the wrapped drawable carries the
     * colour list as its tint.
     */
    public static Drawable getTintedIcon(int resId, int colorId, Context ctx) {
        Drawable icon = ContextCompat.getDrawable(ctx, resId);
        if (icon == null) {
            return null;
        }
        Drawable drawable = androidx.core.graphics.drawable.DrawableCompat.wrap(icon);
        androidx.core.graphics.drawable.DrawableCompat.setTintList(drawable, ContextCompat.getColorStateList(ctx, colorId));
        return drawable;
    }

    /**
     * Only targetView's area is measured; view just has to be attached to a parent. For example a
     * 100 by 200 target with 100 by 100 on screen is 50% visible, so minVisiblePercent 50 passes
     * and 51 fails.
     */
    public static boolean isViewVisibleEnough(View view, View targetView, int minVisiblePercent) {
        if (targetView != null && targetView.getVisibility() == View.VISIBLE && view.getParent() != null) {
            Rect rect = new Rect();
            if (!targetView.getGlobalVisibleRect(rect)) {
                return false;
            }
            // Areas are long and compared by cross-multiplying, avoiding integer division and int
            // overflow on large views.
            long visibleArea = (long) rect.height() * rect.width();
            long totalArea = (long) targetView.getHeight() * targetView.getWidth();
            if (totalArea <= 0) {
                return false;
            }
            if (visibleArea * 100 >= minVisiblePercent * totalArea) {
                return true;
            }
        }
        return false;
    }

    public static void loadResourceIcon(Context context, String packageName, int resId, ImageView iconView) {
        Uri uri = new Uri.Builder()
                .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                .authority(packageName)
                .path(String.valueOf(resId))
                .build();

        Glide.with(context)
                .load(uri)
                .placeholder(android.R.drawable.sym_def_app_icon)
                .into(iconView);
    }
    
    /**
     * A missing package gives resource id 0, which is still passed on to the loader.
     */
    public static void loadAppIcon(Context context, String packageName, ImageView iconView) {
        int iconId = getAppIconResId(context, packageName);
        loadResourceIcon(context, packageName, iconId, iconView);
    }

    public static Drawable tintDrawable(Drawable drawable, ColorStateList colorStateList) {
        Drawable wrapped = androidx.core.graphics.drawable.DrawableCompat.wrap(drawable);
        androidx.core.graphics.drawable.DrawableCompat.setTintList(wrapped, colorStateList);
        return wrapped;
    }
}
