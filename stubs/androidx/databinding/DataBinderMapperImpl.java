// Stand-in for the mapper the data-binding compiler generates for the app (androidx.databinding.
// DataBinderMapperImpl with the app module's mapper merged in). The compiler tags the root of each
// data-bound layout "layout/<name>_0" and writes one case per layout that constructs the layout's
// binding class; here that is a table from root tag to the binding class in app/ui/binding, built
// by its (component, root view) constructor.
package androidx.databinding;

import android.view.View;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

public class DataBinderMapperImpl extends DataBinderMapper {
    private static final Map<String, String> BINDINGS = new HashMap<>();

    static {
        // root tag of the layout -> its binding class
        BINDINGS.put("layout/avatar_image_0", "app.ui.binding.LottieAnimationBinding");
        BINDINGS.put("layout/base_screen_fragment_0", "app.ui.binding.ToolbarHeaderBinding");
        BINDINGS.put("layout/card_action_0", "app.ui.binding.UpsellCardBinding");
        BINDINGS.put("layout/card_autopilot_0", "app.ui.binding.CardDialogBinding");
        BINDINGS.put("layout/card_rate_us_new_design_0", "app.ui.binding.RateUsCardBindingImpl");
        BINDINGS.put("layout/card_usage_stats_0", "app.ui.binding.CardUsageStatsBindingImpl");
        BINDINGS.put("layout/fragment_dashboard_status_0", "app.ui.binding.ProtectionStatusBinding");
        BINDINGS.put("layout/fragment_deploy_share_0", "app.ui.binding.DeployShareBindingImpl");
        BINDINGS.put("layout/fragment_deploy_why_0", "app.ui.binding.DeployWhyBinding");
        BINDINGS.put("layout/fragment_dip_upsell_0", "app.ui.binding.DipLayoutBinding");
        BINDINGS.put("layout/onboarding_fragment_0", "app.ui.binding.CommonDialogBinding");
        BINDINGS.put("layout/referral_fragment_container_0", "app.ui.binding.ActionCardBinding");
        BINDINGS.put("layout/upsell_big_fragment_0", "app.ui.binding.PrivacyCardBindingImpl");
        BINDINGS.put("layout/upsell_card_header_pcmag_bms_waves_avtest_0", "app.ui.binding.SharedImageBinding");
        BINDINGS.put("layout/ap_account_list_header_0", "app.ui.binding.FirstActionBinding");
        BINDINGS.put("layout/avatar_account_privacy_0", "app.ui.binding.AvatarAccountPrivacyBinding");
        BINDINGS.put("layout/banner_upsell_0", "app.ui.binding.BannerBindingImpl");
        BINDINGS.put("layout/dialog_account_privacy_0", "app.ui.binding.PromoCardBinding");
        BINDINGS.put("layout/dialog_account_privacy_common_0", "app.ui.binding.DialogViewBinding");
        BINDINGS.put("layout/dialog_account_validation_0", "app.ui.binding.AccountPrivacyBinding");
        BINDINGS.put("layout-sw600dp/dialog_account_validation_0", "app.ui.binding.AccountPrivacyPanelBinding");
        BINDINGS.put("layout/fragment_list_account_privacy_0", "app.ui.binding.ProfileScreenBinding");
        BINDINGS.put("layout/header_leaks_list_0", "app.ui.binding.HeaderLeaksListBinding");
        BINDINGS.put("layout/item_account_list_0", "app.ui.binding.ItemDetailsBinding");
        BINDINGS.put("layout/item_leaks_list_0", "app.ui.binding.LeakItemBindingImpl");
        BINDINGS.put("layout/al_at_intro_dialog_0", "app.ui.binding.AppLockIntroBindingImpl");
        BINDINGS.put("layout-land/al_at_intro_dialog_0", "app.ui.binding.AppLockBindingImpl");
        BINDINGS.put("layout/applock_intro_common_0", "app.ui.binding.CommonIntroBinding");
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        final Object tag = view.getTag();
        if (tag == null) {
            throw new RuntimeException("view must have a tag");
        }
        final String className = BINDINGS.get(tag.toString());
        if (className == null) {
            return null;
        }
        return create(className, bindingComponent, view);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        if (views == null || views.length == 0) {
            return null;
        }
        return getDataBinder(bindingComponent, views[0], layoutId);
    }

    private static ViewDataBinding create(String className, DataBindingComponent component, View view) {
        try {
            for (Constructor<?> constructor : Class.forName(className).getConstructors()) {
                Class<?>[] params = constructor.getParameterTypes();
                if (params.length == 2 && params[1] == View.class) {
                    return (ViewDataBinding) constructor.newInstance(component, view);
                }
            }
        } catch (java.lang.reflect.InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException) {
                throw (RuntimeException) e.getCause();
            }
            throw new IllegalStateException("cannot bind " + className, e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot bind " + className, e);
        }
        throw new IllegalStateException("no (component, view) constructor in " + className);
    }
}
