/*
 * Holds the observable state that a collapsing-header screen binds to: colors, texts, visibilities
 * and alpha values. Subclasses can also create an event stream here. The AppBarLayout offset
 * listener drives updateToolbarOnScroll, which fades the header as the bar collapses. That method
 * also switches between the default and scrolled toolbar styles at a trigger point and fades the
 * toolbar title in or out. resetScrollState returns the same state to the expanded look. Header
 * content visibility is forced to GONE whenever settings say the header is hidden. Subclasses
 * supply the body layout and the action click listener.
 */
package adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.databinding.ObservableFloat;
import androidx.databinding.ObservableInt;
import androidx.lifecycle.ViewModel;

import com.lantavia.security.AppConfig;
import com.bd.android.shared.BDUtils;
import com.chilisecurity.security.R;
import com.google.android.material.appbar.AppBarLayout;

import app.attrs.AppServices;
import androidx.lifecycle.MutableLiveData;
import fentarel.ConsumableEvent;

public abstract class BaseScreenViewModel extends ViewModel {

    /**
     * The color and drawable fields hold resource ids, not resolved colors or drawables, so
     * binding adapters must resolve them.
     */
    protected final ObservableInt accentColor = new ObservableInt(R.color.accent_color);
    protected final ObservableInt subtitleVisibility = new ObservableInt(View.GONE);
    protected final ObservableInt navigationVisibility = new ObservableInt(View.GONE);
    private final ObservableInt contentVisibility = new ObservableInt(View.GONE);
    protected final ObservableInt neutralColor = new ObservableInt(R.color.obsidian50);
    protected final ObservableInt backgroundColor = new ObservableInt(R.color.white_background);
    protected final ObservableInt buttonBackground = new ObservableInt(R.drawable.transparent_rounded_btn);
    protected final ObservableField<String> titleText = new ObservableField<>();
    protected final ObservableField<String> subtitleText = new ObservableField<>();
    protected final ObservableInt iconDrawable = new ObservableInt(R.drawable.fentarel_green);
    protected final ObservableInt elevation = new ObservableInt(0);
    /**
     * Stays null unless a subclass assigns it, and BaseScreenFragment.observeData then registers
     * nothing.
     */
    protected MutableLiveData<ConsumableEvent<Integer>> liveData;
    public final ObservableInt transparentColor = new ObservableInt(R.color.transparent);
    public final ObservableInt toolbarBackgroundColor = new ObservableInt(R.color.toolbarBackgroundColor);
    public final ObservableInt toolbarTextColor = new ObservableInt(R.color.obsidian90);
    /**
     * The toolbar starts fully opaque. The title alpha starts at 0, so the title stays hidden
     * until the first scroll update or reset.
     */
    private final ObservableFloat toolbarAlpha = new ObservableFloat(1f);
    private final ObservableFloat titleAlpha = new ObservableFloat(0f);

    protected final ObservableInt titleMaxLines = new ObservableInt(3);

    protected final ObservableField<String> hintText = new ObservableField<>();

    private final ObservableBoolean toolbarVisible = new ObservableBoolean(true);

    protected final ObservableField<String> actionText = new ObservableField<>();
    protected final ObservableField<View.OnClickListener> actionClickListener = new ObservableField<>();

    /**
     * Records which style the last scroll update or reset applied; it decides whether titleAlpha
     * follows toolbarAlpha.
     */
    protected boolean collapsed = false;

    public MutableLiveData<ConsumableEvent<Integer>> getLiveData() {
        return liveData;
    }

    public ObservableFloat getToolbarAlpha() {
        return toolbarAlpha;
    }

    public ObservableInt getBackgroundColor() {
        return backgroundColor;
    }

    public ObservableInt getElevation() {
        return elevation;
    }

    public ObservableField<String> getTitleText() {
        return titleText;
    }

    public ObservableInt getSubtitleVisibility() {
        return subtitleVisibility;
    }

    public ObservableBoolean getToolbarVisible() {
        return toolbarVisible;
    }

    public ObservableInt getIconDrawable() {
        return iconDrawable;
    }

    public ObservableInt getTransparentColor() {
        return transparentColor;
    }

    public ObservableFloat getTitleAlpha() {
        return titleAlpha;
    }

    public ObservableInt getContentVisibility() {
        return contentVisibility;
    }

    public ObservableField<String> getSubtitleText() {
        return subtitleText;
    }

    public ObservableInt getAccentColor() {
        return accentColor;
    }

    public ObservableInt getNavigationVisibility() {
        return navigationVisibility;
    }

    public ObservableField<String> getActionText() {
        return actionText;
    }

    public abstract ObservableField<View.OnClickListener> getActionClickListener();

    public ObservableInt getNeutralColor() {
        return neutralColor;
    }

    public ObservableField<String> getHintText() {
        return hintText;
    }

    public ObservableInt getTitleMaxLines() {
        return titleMaxLines;
    }

    public AppBarLayout.OnOffsetChangedListener getOffsetListener() {
        // Created once and cached, so repeated calls return the same instance and a caller can
        // remove exactly what it added.
        if (offsetListener == null) {
            offsetListener = (appBarLayout, offset) ->
                    updateToolbarOnScroll(appBarLayout, offset);
        }
        return offsetListener;
    }

    public abstract int getLayoutId();

    private AppBarLayout.OnOffsetChangedListener offsetListener;


    private void updateToolbarOnScroll(AppBarLayout appBarLayout, int offset) {
        // Stays 0 if the theme has no actionBarSize, and then the whole scroll range counts toward
        // fading.
        float toolbarHeight = 0;
        Context context = appBarLayout.getContext();
        TypedValue tv = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            toolbarHeight = TypedValue.complexToDimensionPixelSize(tv.data, context.getResources().getDisplayMetrics());
        }

        // Fading starts only after the first toolbar-height of scrolling. Example: with a range of
        // 600 and a toolbar of 150, totalScroll is 450. At offset -100 the distance is 0 and alpha
        // is 1. At -300 the distance is 150 and alpha is about 0.67. At -600 the distance is 450
        // and alpha is 0.
        float totalScroll = appBarLayout.getTotalScrollRange() - toolbarHeight;
        float distance = Math.max(0, Math.abs(offset) - toolbarHeight);
        float progress = distance / totalScroll;
        toolbarAlpha.set(1 - progress);

        // The title and custom views are found among the app bar's siblings through its parent.
        // Without a ViewGroup parent neither is found, and the title view is left alone.
        ViewParent appBarParent = appBarLayout.getParent();
        ViewGroup mainContentLayout = null;

        if (appBarParent instanceof ViewGroup) {
            mainContentLayout = (ViewGroup) appBarParent;
        }

        View toolbarTitle = null;
        if (mainContentLayout != null) {
            toolbarTitle = mainContentLayout.findViewById(R.id.toolbarTitle);
        }

        View customLayout = null;

        if (mainContentLayout != null) {
            customLayout = mainContentLayout.findViewById(R.id.web_security_text_view_module);
        }
        // The web security module view is preferred, and scan_title is used only when it is
        // absent.
        if (customLayout == null && mainContentLayout != null) {
            customLayout = mainContentLayout.findViewById(R.id.scan_title);
        }

        int triggerPoint;

        if (customLayout != null) {
            triggerPoint = customLayout.getBottom() - (int) toolbarHeight;
        } else {
            triggerPoint = (int) totalScroll;
        }

        // The toolbar height is subtracted a second time here. Example: with no custom view and
        // totalScroll 450, the collapsed style applies once distance exceeds 300. If the custom
        // view's bottom is 500, the trigger is 350 and the threshold is 200.
        if (distance > triggerPoint - (int) toolbarHeight) {
            applyScrolledStyle();
            collapsed = true;
            // The animation runs only when visibility actually changes, so repeated offset
            // callbacks within one state do not restart the fade.
            if (toolbarTitle != null && View.INVISIBLE == toolbarTitle.getVisibility()) {
                toolbarTitle.setVisibility(View.VISIBLE);
                Animation animation = AnimationUtils.loadAnimation(mainContentLayout.getContext(), R.anim.fade_in);
                toolbarTitle.startAnimation(animation);
            }
        } else {
            applyDefaultStyle();
            collapsed = false;
            if (toolbarTitle != null && View.VISIBLE == toolbarTitle.getVisibility()) {
                toolbarTitle.setVisibility(View.INVISIBLE);
                Animation animation = AnimationUtils.loadAnimation(mainContentLayout.getContext(), R.anim.fade_out);
                toolbarTitle.startAnimation(animation);
            }
        }
        // The title follows the toolbar fade only while header content is visible and the bar is
        // not collapsed; otherwise it is hidden.
        titleAlpha.set(contentVisibility.get() == View.VISIBLE && !collapsed ? toolbarAlpha.get() : 0f);
    }


    /**
     * Only the background changes here; toolbarTextColor keeps whatever value it last had.
     */
    protected void applyDefaultStyle() {
        toolbarBackgroundColor.set(R.color.elevation1);
    }


    protected void applyScrolledStyle() {
        toolbarBackgroundColor.set(R.color.toolbarBackgroundColor);
        toolbarTextColor.set(R.color.text_toolbar);
    }

    public void resetScrollState(Context context) {
        applyDefaultStyle();
        collapsed = false;
        toolbarAlpha.set(1f);
        // Unlike the scroll path, this also keeps the title hidden on tablets.
        titleAlpha.set(contentVisibility.get() == View.VISIBLE
                && !collapsed
                && !BDUtils.isTablet(context)
                ? toolbarAlpha.get() : 0f);
    }

    public void setToolbarVisible(boolean visible) {
        toolbarVisible.set(visible);
        // The header content visibility is updated from settings only when the logo is configured
        // visible. The toggled toolbar value itself plays no part in it.
        if (AppConfig.isLogoVisible) {
            setContentVisibility(AppServices.getSettings().isHeaderHidden() ? View.GONE : View.VISIBLE);
        }
    }

    protected void setContentVisibility(int visibility) {
        // The hidden-header setting overrides the requested value, so content can become visible
        // only while that setting allows it.
        if (AppServices.getSettings().isHeaderHidden()) {
            this.contentVisibility.set(View.GONE);
        } else {
            this.contentVisibility.set(visibility);
        }
    }
}
