/*
 * Builds the web protection screen and drives its activation flow. onCreateView adds a list of
 * known browsers under a header, with installed ones first. onCreate reads launch extras to log
 * analytics and set startAction, then either subscribes to the view model's action events or, for
 * startAction 1, opens the settings screen at once. Action events turn protection on or off or
 * open AccessibilityIssueDialogFragment, whose settings launches report back here;
 * onActivityResult then enables web security when the accessibility service is on.
 */
package fentarel;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import com.bd.android.shared.BDUtils;
import com.bd.android.shared.SharedUtils;
import com.bd.android.shared.accessibility.BdAccessibilityService;

import com.lantavia.security.FeatureUtils;
import com.lantavia.security.ec.AnalyticsTracker;
import com.lantavia.security.material.ScreensRepository;

import com.lantavia.websecurity.WebSecurity;

import com.chilisecurity.security.R;

import browsers.BrowserItem;

import java.util.List;

import androidx.lifecycle.Observer;

import app.cards3.ResourceTextFormatter;
import app.stats2.EventRecord;
import app.stats2.StatsLogger;
import app.attrs.AppServices;
import app.dashboard2.ToolbarFragment;

import adapters.BaseScreenFragment;
import adapters.BaseScreenViewModel;

import core.CoreUtils;

/**
 * Fragment for Web protection menu item
 */
public class FentaRelFragment extends BaseScreenFragment {

    /**
     * Set only from the START_ACTION_DEVICE_STATE extra on first creation and otherwise 0. Value 1
     * opens settings at once and leaves the screen on return; value 2 only changes which analytics
     * event onActivityResult sends.
     */
    private int startAction;

    private FentaRelViewModel viewModel;

    /**
     * Each event is handled once, because isConsumed is checked first. consume() returns the same
     * content on every call, so the repeated consume() calls below all compare one value. Codes
     * are 0 to turn on, 1 to turn off and 2 for the accessibility fix; any other code is marked
     * consumed and ignored.
     */
    private Observer<ConsumableEvent<Integer>> wpActionsListener = new Observer<ConsumableEvent<Integer>>() {

        @Override
        public void onChanged(ConsumableEvent<Integer> wpActionsEvent) {

            if(!wpActionsEvent.isConsumed()) {

                if (wpActionsEvent.consume() == 0) { // turn on web protection

                    // The "on" status entry is logged before the check, so it is recorded even
                    // when the activation dialog is shown instead of enabling protection.
                    StatsLogger.addEvent(new EventRecord(
                            getString(R.string.web_security_activity_module_status_log_on),
                            CoreUtils.getTimestamp(), 2));

                    // When FentaRelState reports enabled, protection is switched on directly;
                    // otherwise the step-0 dialog asks the user to turn on the accessibility
                    // service first.
                    if (FentaRelState.getInstance().isEnabled()) {
                        logFentaRelOn();
                        WebSecurity.getInstance().setWebSecurityStatus(true);
                    } else {
                        showActivation();
                    }
                }
                else if(1 == wpActionsEvent.consume()) { // disable web protection

                    logFentaRelOff();
                    StatsLogger.addEvent(new EventRecord(
                            getString( R.string.web_security_activity_module_status_log_off), CoreUtils.getTimestamp(), 2));

                    WebSecurity.getInstance().setWebSecurityStatus(false);
                }
                else if (2 == wpActionsEvent.consume()) { // accessibility fix

                    Bundle extra = getArguments();
                    // The flag is removed once used, so a later code-2 event with the same
                    // arguments shows the activation step instead of the fix dialog.
                    if (extra != null && extra.getBoolean("FIX_ACCESSIILITY_ISSUE", false)) {
                        extra.remove("FIX_ACCESSIILITY_ISSUE");
                        showAccessibilityFix();
                    } else {
                        showActivation();
                    }
                }
            }
        }
    };

    /**
     * Both helpers pass this fragment as target and use its child fragment manager, which makes
     * this fragment the dialog's parent and the receiver of its settings results.
     */
    private void showAccessibilityFix() {
        AccessibilityIssueDialogFragment.showIfAbsent(getChildFragmentManager(), this, 2);
    }

    private void showActivation() {
        AccessibilityIssueDialogFragment.showIfAbsent(getChildFragmentManager(), this, 0);
    }

    private void logFentaRelOn() {
        AnalyticsTracker.getInstance().trackSetting("web_protection", "web_protection", "ON", "OFF", "feature_screen");
    }

    private void logFentaRelOff() {
        AnalyticsTracker.getInstance().trackSetting("web_protection", "web_protection", "OFF", "ON", "feature_screen");
    }

    private void logNotificationInteraction(String label) {
        AnalyticsTracker.getInstance().trackEvent("web_protection", label, "interacted", false);
    }

    /**
     * An existing fragment under "WEB_PROTECTION" is returned as is and the given bundle is
     * ignored; only a newly created fragment receives it.
     */
    public static ToolbarFragment getOrCreate(Bundle bundle, FragmentManager fragmentManager) {
        ToolbarFragment fragment = (ToolbarFragment) fragmentManager.findFragmentByTag("WEB_PROTECTION");
        if (fragment == null) {
            fragment = new FentaRelFragment();
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    public String getScreenTitle() {
        return "WEB_PROTECTION";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View wpMenu = super.onCreateView(inflater, container, savedInstanceState);

        populateBrowserList(wpMenu);

        return wpMenu;
    }

    private void populateBrowserList(View v) {

        ViewGroup basicOptionsContainer = v.findViewById(R.id.scrollContainer);

        LinearLayout layout = new LinearLayout(getContext());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        layout.setLayoutParams(layoutParams);
        layout.setOrientation(LinearLayout.VERTICAL);

        basicOptionsContainer.addView(layout);

        FentaRelState fentaRelState = FentaRelState.getInstance();

        List<BrowserItem> browserItems = fentaRelState.getBrowsers();

        LayoutInflater inflater = getLayoutInflater();

        View header = inflater.inflate(R.layout.list_header, layout, false);
        ((TextView) header.findViewById(R.id.tvHeaderText)).setText(R.string.protected_list_header);
        ((TextView) header.findViewById(R.id.installed)).setText(R.string.browser_list_header_subtitle);

        layout.addView(header, 0);

        final PackageManager packageManager = getContext().getPackageManager();
        // A generic https VIEW intent with the BROWSABLE category matches activities that can open
        // web links; installed browsers missing from this result are left off the list.
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.google.com"));
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        int matchDefaultOnlyFlag = 0;
        // From M on, MATCH_ALL also returns activities that are not default handlers; older
        // versions use MATCH_DEFAULT_ONLY.
        if (BDUtils.getSdkVersion() >= Build.VERSION_CODES.M) {
            matchDefaultOnlyFlag = PackageManager.MATCH_ALL;
        } else {
            matchDefaultOnlyFlag = PackageManager.MATCH_DEFAULT_ONLY;
        }
        List<ResolveInfo> resolvedList = packageManager.queryIntentActivities(intent, matchDefaultOnlyFlag);

        // installed browsers go right below the header, the others after all installed ones
        int installedIndex = 0;

        for (BrowserItem item : browserItems) {
            String browserName = item.getName();
            String browserPackage = item.getPackageName();

            boolean browserInstalled = SharedUtils.isAppInstalled(getContext(), browserPackage);
            // Browsers flagged hidden-when-not-installed are skipped entirely when absent; other
            // absent ones are still listed with a bundled icon.
            if (item.isHiddenWhenNotInstalled() && !browserInstalled) {
                continue;
            }

            View itemView = inflater.inflate(R.layout.browser_list_item, layout, false);
            ImageView icon = itemView.findViewById(R.id.icon);
            TextView name = itemView.findViewById(R.id.name);

            if (browserInstalled) {

                // An installed package that does not answer the web intent is left out, as is one
                // whose info can no longer be found between the install check and the icon lookup.
                if (!fentaRelState.isBrowserResolvable(resolvedList, browserPackage)) {
                    continue;
                }
                else {
                    try {
                        icon.setImageDrawable(packageManager.getApplicationInfo(browserPackage, 0).loadIcon(packageManager));
                    }
                    catch (PackageManager.NameNotFoundException e) {
                        continue;
                    }
                }

                String appName = SharedUtils.getAppNameFromPackage(getContext(), browserPackage);
                if (appName != null) name.setText(appName);
                else name.setText(browserName);

                itemView.findViewById(R.id.installed).setVisibility(View.VISIBLE);
                View openButton = itemView.findViewById(R.id.btnOpen);

                openButton.setVisibility(View.VISIBLE);
                // The package travels in the view's tag; getLaunchIntentForPackage returns null
                // for a package with no launcher activity, and then the tap does nothing.
                openButton.setTag(browserPackage);
                openButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String packageName = (String) view.getTag();
                        Intent launchIntent = packageManager.getLaunchIntentForPackage(packageName);
                        if (launchIntent != null) {
                            FentaRelFragment.this.startActivity(launchIntent);
                        }
                    }
                });

                // Each installed browser goes to index 1, right under the header, pushing earlier
                // ones down, so installed entries appear in reverse list order. Example: A
                // installed, B not, C installed gives [header, A], then B at 1+1 gives [header, A,
                // B], then C at 1 gives [header, C, A, B].
                layout.addView(itemView, 1);
                installedIndex++;
            } else {
                itemView.findViewById(R.id.installed).setVisibility(View.GONE);
                itemView.findViewById(R.id.btnOpen).setVisibility(View.GONE);

                icon.setImageResource(item.getIconRes());
                name.setText(browserName);

                // Inserting at 1 + installedIndex places entries that are not installed after
                // every installed entry added so far, while keeping their own list order.
                layout.addView(itemView, 1 + installedIndex);
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extra = getArguments();

        // Extras and the view event are handled only on first creation, so a recreated fragment
        // does not log the view again.
        if (savedInstanceState == null) { // this is the first creation of the fragment
            String screen_source = "menu";
            if (extra != null) {

                if (extra.getBoolean("FIX_ACCESSIILITY_ISSUE", false)) {
                    logNotificationInteraction("accessibility_issue");
                    screen_source = "websec_got_disabled_notif";
                }
                if (extra.containsKey("START_ACTION_DEVICE_STATE")) {
                    startAction = extra.getInt("START_ACTION_DEVICE_STATE", -1);
                }
                if (extra.getBoolean("START_FROM_UNSUPPORTED_BROWSER_NOTIF", false)) {
                    logNotificationInteraction("unsupported_browser_notif");
                    AppServices.getBrowserProtection().clearUnsupportedBrowserNotification();
                    extra.remove("START_FROM_UNSUPPORTED_BROWSER_NOTIF");
                    screen_source = "unsupported_browser_notif";
                }
                // An explicit "source" extra overrides any notification source, and the
                // unsupported-browser source overrides the accessibility one.
                if (extra.containsKey("source")) {
                    screen_source = extra.getString("source");
                }
            }
            AnalyticsTracker.getInstance().trackView("web_protection", "view", screen_source);
        }

        // viewModel is assigned only in createViewModel, so that method must have run before this
        // line.
        if (startAction != 1) {

            observeData(wpActionsListener);

            viewModel.attach(this);
        }
        else { // settings request
            // Action events are not observed on this path; the screen only routes to settings and
            // returns from there in onActivityResult.
            FeatureUtils.startSettingsForResult(this, 1);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // requestCode and resultCode are not checked, so any returning activity triggers this
        // check of the accessibility service state.
        if (BdAccessibilityService.isAccessibilitySettingsOn(getContext())) {

            logFentaRelOn();

            WebSecurity.getInstance().setWebSecurityStatus(true);
            AppServices.getInstance().setFentaRelEnabled(true);
            // Also dismisses notification 1002, since protection is now active.
            CoreUtils.dismissNotification(1002, getContext());

            if (startAction == 2) { // fix accessibility issue
                AnalyticsTracker.getInstance().trackEvent("web_protection", "reactivate_accessibility", "cta_completed");

            }
            else if (startAction == 1) {
                AnalyticsTracker.getInstance().trackEvent("web_protection", "activate_web_protection", "cta_completed");
                SharedUtils.makeToast(getContext(), getString(R.string.onboarding_setup_wp_title_activated), true, false);
            }
        }
        // With startAction 1 the screen is left on return whether or not the service was turned
        // on, because onCreate opened it only to reach settings.
        if (startAction == 1) {
            ScreensRepository.Companion.getInstance().navigateBack();
        }
    }

    @Override
    protected BaseScreenViewModel createViewModel() {
        // A ViewModelProvider scoped to this fragment returns the same FentaRelViewModel across
        // configuration changes; the Factory is used only when none exists yet.
        viewModel = new ViewModelProvider(this, new FentaRelViewModel.Factory(
                FentaRelState.getInstance(), new ResourceTextFormatter())).get(FentaRelViewModel.class);
        return viewModel;
    }
}
