/*
 * Shows the apps that can be locked in a ListView whose header holds two card frames, and lets the
 * user lock or unlock each app, search the list and open smart-unlock settings from a Wi-Fi
 * toolbar item. onCreate fetches the shared managers and handles launch arguments. onCreateView
 * builds the adapter over the `items` list. onResume rebuilds the toolbar, cards, Wi-Fi item and
 * list, then registers for EventBus events until onPause. Between onStart and onStop the fragment
 * listens to the app-lock service, so onAppsChanged refills the list. A click on an app passes
 * through ModuleAccessGate before toggleAppLock saves the new state and logs analytics. `items` is
 * shared with the adapter, so filterApps changes it in place and then notifies the adapter.
 */
package app.applock;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.lantavia.applock.sdk.ApplockManager;
import com.lantavia.applock.sdk.AppLockManager;
import com.lantavia.security.AppConfig;
import com.lantavia.security.PinLockoutSettings;
import com.lantavia.security.ec.AnalyticsTracker;
import com.bd.android.shared.SharedUtils;
import com.chilisecurity.security.R;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.analytics.AdobeAnalytics;
import app.biometric.AppEntry;
import antitheft.ModuleAccessGate;
import app.cards3.CardFragment;
import app.dashboard2.ToolbarFragment;
import app.dialogs2.ConfirmDialogFragment;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import events.PictureTapEvent;
import app.malware.MalwareDatabase;
import app.malware.PendingAppRecord;
import app.rateus.RateUsFragment;
import app.notifications.ProtectionStatusReport;
import app.attrs.AppServices;
import com.squareup.phrase.Phrase;
import androidx.appcompat.widget.TooltipCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;

public class AppLockFragment extends ToolbarFragment implements
        ApplockManager.ApplockListener,
        AdapterView.OnItemClickListener {

    /**
     * Tag of the card fragment placed in sphotoFrame; showCard, setCardsHidden and restoreCards
     * look cards up by it.
     */
    public static final String cardHeaderTag = AppLockFragment.class.getName() + "_HEADER";
    /**
     * Tag of the rate-us card fragment placed in rateUsFrame.
     */
    private static final String rateUsHeaderTag = RateUsFragment.class.getName() + "_HEADER";

    /**
     * When a result comes back with this code, the toolbar and its menu are rebuilt.
     */
    private static final int REQUEST_PERMISSION = 5674;

    /* Request code sent to the malware intent. */
    private static final int REQUEST_OPEN_MALWARE = 45;

    /**
     * When a result comes back with this code, the smart-unlock header is hidden for the rest of
     * this fragment's life and the Wi-Fi item is refreshed.
     */
    private static final int REQUEST_SMART_UNLOCK = 76243;

    /**
     * When a result comes back with this code, the rate-us card is removed from the card manager
     * and all cards are restored again.
     */
    private static final int REQUEST_HIDE_RATING_CARD = 42134;

    /**
     * Its header view takes list position 0, so a list position is one more than the matching
     * index in items.
     */
    ListView appList;

    /**
     * Holds a reference to items, so every change to that list must be followed by
     * notifyDataSetChanged.
     */
    AppLockAdapter appAdapter;

    private Toolbar toolbar;

    private FrameLayout sphotoFrame;

    private FrameLayout rateUsFrame;

    /**
     * Set in onCreate; holds the PIN requirement, the lock-mode choice and the rate-us tap state
     * used below.
     */
    private PinLockoutSettings lockManager = null;

    /**
     * Set in onCreate; supplies the app entries and their locked state and notifies this fragment
     * while it is registered as a listener.
     */
    private ApplockManager appLockService = null;

    /**
     * Every lock toggle from a list click runs as a callback of this gate.
     */
    private ModuleAccessGate authHelper;

    /**
     * Created in onCreateView. After filterApps, index 0 holds a HEADER row and the app rows
     * follow in sorted order.
     */
    private List<AppListItem> items;

    /**
     * Starts as true and is set to false only by the REQUEST_SMART_UNLOCK result; once it is
     * false, updateSmartUnlockHeader keeps the header hidden.
     */
    private boolean smartUnlockHeaderVisible = true;

    /**
     * Linear scan that returns the first record whose package matches. A null list or no match
     * gives null, and records with a null package are skipped so equals is never called on null.
     */
    private PendingAppRecord findAppEntry(List<PendingAppRecord> list, String packageName) {
        if (list == null) {
            return null;
        }

        for (PendingAppRecord entry : list) {
            if (entry.packageName == null) {
                continue;
            }
            if (entry.packageName.equals(packageName)) {
                return entry;
            }
        }
        return null;
    }

    /**
     * Runs from setupToolbar right after the menu is inflated, so it looks up the wifi item
     * without a null check. The icon is green-tinted only when Tcw is enabled and the current
     * network is trusted; otherwise it is the off icon.
     */
    private void updateWifiMenuItem() {
        final MenuItem item = toolbar.getMenu().findItem(R.id.wifi);
        WifiInfo wifiInfo = SharedUtils.getConnectedWifiInfo(requireContext());
        // The header is updated before the early return, so it is hidden as well when there is no
        // Wi-Fi connection.
        updateSmartUnlockHeader(wifiInfo);
        if (wifiInfo == null) {
            item.setVisible(false);
            return;
        }
        item.setVisible(true);

        AppLockManager pManager = AppServices.getAppLockManager();
        if (!pManager.isTcwEnabled() || !pManager.isWifiTrusted(wifiInfo)) {
            item.setIcon(R.drawable.wifioff_tinted);
        } else {
            // The drawable is wrapped so the tint applies to this icon, and it is unwrapped once
            // it has been set on the item.
            Drawable wifiIcon = androidx.core.content.ContextCompat.getDrawable(requireContext(), R.drawable.wifion);
            if (wifiIcon != null) {
                wifiIcon = androidx.core.graphics.drawable.DrawableCompat.wrap(wifiIcon);
                androidx.core.graphics.drawable.DrawableCompat.setTint(wifiIcon, androidx.core.content.ContextCompat.getColor(requireContext(), R.color.pastel_green));
                item.setIcon(wifiIcon);
                androidx.core.graphics.drawable.DrawableCompat.unwrap(wifiIcon);
            }
        }
        item.setOnMenuItemClickListener(menuItem -> onWifiIconClicked(menuItem));
    }

    /**
     * Runs 2 s after a picture tap. The isAdded check stops card work on a fragment that has been
     * detached by then; the scroll 100 ms later brings the new card into view.
     */
    private void showRateUsCardLater() {
        if (isAdded()) {
            showCard("CARD_RATE_US");
            appList.postDelayed(() -> scrollToTop(), 100);
        }
    }

    /**
     * position is an index in items; +1 skips the ListView header view. Example: the app at items
     * index 5 is scrolled to list position 6.
     */
    private void scrollToAppAndToast(int position, String appName){
        appList.smoothScrollToPosition(position + 1);
        SharedUtils.showToastOnUIThread(getContext(), getString(R.string.select_app_applock_toast, appName), true, false);
    }

    private void onAppItemToggled(View view, int position) {
        toggleAppLock(view, position);
    }

    /**
     * Returning true marks the click as handled.
     */
    private boolean onWifiIconClicked(MenuItem item) {
        showSmartUnlockDialog();
        return true;
    }

    private void scrollToTop() {
        // List position 1 is the HEADER row just below the card frames.
        appList.smoothScrollToPosition(1);
    }

    private void onSmartUnlockHeaderClick(View view) {
        showSmartUnlockDialog();
    }

    private boolean onWifiMenuItemSelected(MenuItem item) {
        showSmartUnlockDialog();
        return true;
    }

    /* Rebuilds the app list when the lockable apps change. */
    @Override
    public void onAppsChanged(){
        filterApps(null);
    }

    /**
     * Delivered only while registered, from onResume to onPause. It acts only if rate-us cards are
     * configured, the card is not hidden and no rate-us fragment exists yet, which stops the card
     * from being added twice.
     */
    @Subscribe
    public void onPictureTapEvent(PictureTapEvent event) {
        if (AppConfig.hasRateUsCard && !AppServices.getCardManager().isHidden("CARD_RATE_US")){

            Fragment cardFragment = getChildFragmentManager().findFragmentByTag(rateUsHeaderTag);
            if (cardFragment==null){
                lockManager.setPictureTapCount(3);
                AppServices.getCardManager().addCard("CARD_RATE_US");
                // The card is shown after 2000 ms only for this trigger source; otherwise the card
                // manager entry is added and restoreCards shows it on a later resume.
                if (lockManager.getTriggerSource() == 3) {
                    appList.postDelayed(this::showRateUsCardLater, 2000);
                }
            }
        }
    }

    /**
     * Compare two app items based on their enabled state, then by label
     *
     * @param item1 first app to compare
     * @param item2 second app to compare
     * @return the label comparison if both have the same state, negative integer if only the first item is enabled, positive integer if only the second one is
     */
    private static int compareByTrustedThenName(AppEntry item1, AppEntry item2) {
        // Example: two enabled apps "maps" and "Camera" give Camera first, because case is
        // ignored.
        if (item1.enabled == item2.enabled) {
            return item1.label.compareToIgnoreCase(item2.label);
        } else if (item1.enabled) {
            return -1;
        }
        return 1;
    }

    /**
     * Compare two app items based on their locked state, then by label
     *
     * @param item1 first app to compare
     * @param item2 second app to compare
     * @return the label comparison if both are locked/unlocked, negative integer if first item is locked and second one no, positive integer if second item is locked and first one no
     */
    private static int compareByLockedThenName(AppEntry item1, AppEntry item2) {
        if (item1.locked == item2.locked) {
            return item1.label.compareToIgnoreCase(item2.label);
        } else if (item1.locked) {
            return -1;
        }
        return 1;
    }


    /**
     * Hides both cards, the title, the icon and the Wi-Fi item while the search view is open, then
     * gives it focus.
     */
    private void onSearchOpened(final SearchView sView, View view) {
        setCardsHidden(true);
        getView().findViewById(R.id.toolbarTitleTv).setVisibility(View.GONE);
        getView().findViewById(R.id.applockIcon).setVisibility(View.GONE);
        toolbar.getMenu().findItem(R.id.wifi).setVisible(false);
        sView.requestFocus();
    }

    /**
     * updateWifiMenu works out visibility again instead of simply showing the item, so it stays
     * hidden without Wi-Fi. Returning false lets SearchView carry out its own close handling.
     */
    private boolean onSearchClosed() {
        updateWifiMenu();
        getView().findViewById(R.id.toolbarTitleTv).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.applockIcon).setVisibility(View.VISIBLE);

        setCardsHidden(false);
        return false;
    }


    /**
     * Reuses a fragment already registered as "APPLOCK" in the given manager. Arguments are set
     * only on a new instance, so a reused fragment keeps its earlier arguments.
     */
    public static ToolbarFragment obtainInstance(Bundle arguments, androidx.fragment.app.FragmentManager fragmentManager) {
        ToolbarFragment result;
        result = (ToolbarFragment) fragmentManager.findFragmentByTag("APPLOCK");
        if(result == null) {
            result = new AppLockFragment();
            result.setArguments(arguments);
        }
        return result;
    }

    /**
     * Change the lock/unlock state of the clicked item
     *
     * @param view     View clicked
     * @param position Position of the clicked app item
     */
    private void toggleAppLock(View view, int position) {
        // A row view with no holder gives nothing to toggle, so the click is dropped.
        AppLockAdapter.ViewHolder viewHolder = (AppLockAdapter.ViewHolder) view.getTag();
        if (viewHolder == null)
            return;

        // This is a ListView position, and getItemAtPosition accounts for the header view.
        AppListItem currentItem = (AppListItem) appList.getItemAtPosition(position);
        String packageName = currentItem.getApp().packageName;
        if (packageName == null)
            return;

        // A PIN is required from here on if some app was already locked before this toggle.
        if (appLockService.hasLockedApps())
            lockManager.setPinRequired(true);

        // Captured before setLocked so that analytics fires only when the app set changes between
        // having no locked apps and having some. Example: locking the first app logs new "on"
        // against old "off".
        boolean hadLockedApps = appLockService.hasLockedApps();
        // The new state is the opposite of the checkbox, and the checkbox changes at once, before
        // the service is updated.
        boolean lock = !viewHolder.lockedCheck.isChecked();
        viewHolder.lockedCheck.setChecked(lock);
        appLockService.setLocked(packageName, lock);
        logAppLockChange(packageName, lock);
        if (hadLockedApps != appLockService.hasLockedApps()) {
            AnalyticsTracker.getInstance().trackSetting("app_lock", "app_lock",
                    ProtectionStatusReport.boolToOnOff(appLockService.hasLockedApps()),
                    ProtectionStatusReport.boolToOnOff(hadLockedApps));
        }

        if (lock) {
            // Android Q is API 29, so the settings package warns only on API 29 and above; the
            // wallet package always warns.
            if ((packageName.equals("com.android.settings") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) ||
                    packageName.equals("com.google.android.apps.walletnfcrel")) {
                String appName = currentItem.getApp().label;
                showAppLockWarning(appName);
            }

            // hidden is set by filterApps for apps that have a pending malware record; locking
            // such an app also opens the malware screen for its record when an intent is returned.
            if (currentItem.getApp().hidden) {
                List<PendingAppRecord> pendingApps = MalwareDatabase.getInstance().getSortedMalware();
                PendingAppRecord record = findAppEntry(pendingApps, currentItem.getApp().packageName);
                if (record != null) {
                    Intent intent = NotifyIntentFactory.createMalwareIntent(record, requireContext(), requireActivity());
                    if (intent != null) {
                        startActivityForResult(intent, REQUEST_OPEN_MALWARE);
                    }
                }
            }
        }

        // While no lock mode has been chosen, each toggle shows the mode dialog; the PIN is made
        // required only when a fragment manager is available to show it.
        if (!lockManager.isLockModeChosen()) {
            DialogFragment lockDialog = new LockModeDialogFragment();
            if (getFragmentManager() != null) {
                lockDialog.show(getFragmentManager(), "lock_mode");
                lockManager.setPinRequired(true);
            }
        }
        // update the view with the new lock mode
        appAdapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds items in place from the service's apps. A null or empty query keeps all apps;
     * otherwise labels are matched case-insensitively with English lowercasing, so "cam" matches
     * "Camera". The list copies share their AppEntry objects with the service, so the locked and
     * hidden flags set below change those shared entries.
     */
    private void filterApps(String query) {
        List<AppEntry> filteredApps;

        // clear current items
        if (items != null)
            items.clear();

        if (query == null || query.isEmpty()) {
            // Use whole app list
            filteredApps = new ArrayList<>(appLockService.getApps());
        } else {
            // Filter the list
            List<AppEntry> allApps = new ArrayList<>(appLockService.getApps());
            filteredApps = new ArrayList<>();
            for (AppEntry app : allApps) {
                if (app.label.toLowerCase(Locale.ENGLISH).contains(query.toLowerCase(Locale.ENGLISH))) {
                    filteredApps.add(app);
                }
            }
        }

        Set<String> trustedNetworks = AppServices.getAppLockManager().getTrustedNetworks();
        // With no locked apps, entries whose package is in the trusted-network set are flagged
        // locked and the list is sorted locked-first; otherwise it is sorted enabled-first. Both
        // orders fall back to label.
        if (!appLockService.hasLockedApps()) {
            if (!trustedNetworks.isEmpty()) {
                for (AppEntry app : filteredApps) {
                    if (trustedNetworks.contains(app.packageName)) {
                        app.locked = true;
                    }
                }
            }
            Collections.sort(filteredApps, (item1, item2) -> compareByLockedThenName(item1, item2));
        } else {
            // compare trusted and name label
            Collections.sort(filteredApps, (item1, item2) -> compareByTrustedThenName(item1, item2));
        }

        // The HEADER row goes at index 0 before any app is added, so apps start at index 1.
        if (items != null) {
            items.add(0, new AppListItem(null, AppListItem.ItemType.HEADER));
        }


        /* Mark the apps that have a pending malware record */
        List<PendingAppRecord> pendingApps = MalwareDatabase.getInstance().getSortedMalware();
        List<String> pendingPackages = new ArrayList<>();

        // hidden is worked out again for each filtered app only when at least one pending record
        // exists.
        if (!pendingApps.isEmpty()) {
            for (PendingAppRecord record : pendingApps) {
                pendingPackages.add(record.packageName);
            }

            for (AppEntry app : filteredApps) {
                app.hidden = pendingPackages.contains(app.packageName);
            }
        }

        for (AppEntry app : filteredApps) {
            if (items != null) {
                items.add(new AppListItem(app, AppListItem.ItemType.APP_ITEM));
            }
        }

        appAdapter.notifyDataSetChanged();
    }

    // remove card fragments based on header tag
    private void removeFragmentByTag(String fragmentTag) {
        // Does nothing if no fragment has that tag; the removal is committed asynchronously.
        androidx.fragment.app.FragmentManager fm = getChildFragmentManager();
        Fragment fragment = fm.findFragmentByTag(fragmentTag);
        if (fragment != null) {
            fm.beginTransaction().remove(fragment).commit();
        }
    }

    /**
     * Runs from onResume and after REQUEST_PERMISSION, and does nothing while there is no view.
     * Title and icon are always shown. If protection is not possible, no menu is inflated, so
     * there are no search or Wi-Fi items, and updateWifiMenu later returns early.
     */
    private void setupToolbar() {
        if (getView() == null)
            return;

        toolbar = (Toolbar) getView().findViewById(R.id.toolbar);
        TextView title = (TextView) toolbar.findViewById(R.id.toolbarTitleTv);
        title.setText(getString(R.string.applock_title));
        title.setVisibility(View.VISIBLE);

        ImageView appLockIcon = (ImageView) toolbar.findViewById(R.id.applockIcon);
        appLockIcon.setVisibility(View.VISIBLE);

        if (!AppServices.getAppLockManager().canProtect()) {
            return;
        }

        // This method also runs on every onResume() and after REQUEST_PERMISSION, so the menu is cleared
        // before inflating to avoid duplicate items.
        toolbar.getMenu().clear();
        toolbar.inflateMenu(R.menu.searchable_menu);
        final MenuItem item = toolbar.getMenu().findItem(R.id.search);

        SearchManager searchManager = (SearchManager) requireActivity().getSystemService(Context.SEARCH_SERVICE);
        final SearchView sView = (SearchView) item.getActionView();
        // Searchable info is attached only when the system search service is available.
        if (searchManager != null) {
            sView.setSearchableInfo(searchManager.getSearchableInfo(requireActivity().getComponentName()));
        }

        TooltipCompat.setTooltipText(sView.findViewById(R.id.search_button), getResources().getString(R.string.al_search_apps));

        // Lets the expanded search view take the full toolbar width instead of its default
        // maximum.
        sView.setMaxWidth(Integer.MAX_VALUE);
        sView.setOnSearchClickListener(view -> onSearchOpened(sView, view));
        
        sView.setOnCloseListener(() -> onSearchClosed());

        sView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to SearchView; filtering has already happened on
                // each text change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Refilters on every change; clearing the text passes an empty string and restores
                // the full list.
                filterApps(newText);
                return false;
            }
        });

        updateWifiMenuItem();
    }

    private void showConfigureDialog() {
        // restoreCards can call this on every resume, so the tag lookup keeps the dialog from
        // being shown twice.
        if (getChildFragmentManager().findFragmentByTag("configure_dialog") != null)
            return;

        /* Bring up the configure dialog */
        new AppLockPermissionDialog().show(getChildFragmentManager(), "configure_dialog");
    }

    private void showSmartUnlockDialog() {
        // A new dialog is created on each call, with no check for one already showing.
        SmartUnlockFragment dialog = new SmartUnlockFragment();
        dialog.show(getChildFragmentManager(), "smart_unlock");
    }

    /**
     * Warns the user when locking special apps
     */
    private void showAppLockWarning(final String appName) {
        ConfirmDialogFragment dialogFragment = new ConfirmDialogFragment();
        Bundle args = new Bundle();
        args.putInt("title", R.string.warning);
        String msg = Phrase.from(getContext(), R.string.al_warning_content).put("app_name", appName).format().toString();
        args.putString("msg", msg);
        args.putInt("positive_button", R.string.button_got_it);
        dialogFragment.setArguments(args);
        dialogFragment.show(getParentFragmentManager(), "app_lock_settings");
    }

    private void logSubfeature(final String subfeature) {
        AnalyticsTracker.getInstance().trackEvent("app_lock", subfeature, "interacted", false);
    }

    private void logAppLockChange(final String packageName, boolean added) {
        if (added) {
            AnalyticsTracker.getInstance().trackEvent("app_lock", "add_app_protection", packageName);
        } else {
            AnalyticsTracker.getInstance().trackEvent("app_lock", "remove_app_protection", packageName);
        }
    }


    /**
     * Shows the header only when all four hold: Tcw is enabled, Wi-Fi is connected, that network
     * is not trusted, and the header has not been dismissed by REQUEST_SMART_UNLOCK. When it is
     * hidden, its click listener is cleared.
     */
    private void updateSmartUnlockHeader(WifiInfo wifiInfo) {
        if (getView() == null)
            return;
        AppLockManager pManager = AppServices.getAppLockManager();

        if (pManager.isTcwEnabled() && wifiInfo != null
                && !pManager.isWifiTrusted(wifiInfo) && smartUnlockHeaderVisible ) {

            getView().findViewById(R.id.smartUnlockHeaderContainer).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.smartUnlockHeader)
                    .setOnClickListener(view -> onSmartUnlockHeaderClick(view));

        } else {
            getView().findViewById(R.id.smartUnlockHeaderContainer).setVisibility(View.GONE);
            getView().findViewById(R.id.smartUnlockHeader).setOnClickListener(null);
        }
    }


    /**
     * Unlike updateWifiMenuItem, this checks canProtect and a missing wifi item, so it can run
     * before or without the menu being inflated. It uses the same icon rule, written the other way
     * round.
     */
    private void updateWifiMenu() {
        AppLockManager pManager = AppServices.getAppLockManager();
        if (!pManager.canProtect())
            return;

        MenuItem item = toolbar.getMenu().findItem(R.id.wifi);
        if (item == null)
            return;

        final WifiInfo wifiInfo = SharedUtils.getConnectedWifiInfo(requireContext());
        updateSmartUnlockHeader(wifiInfo);
        if (wifiInfo == null) {
            item.setVisible(false);
            return;
        }

        item.setVisible(true);
        item.setOnMenuItemClickListener(menuItem -> onWifiMenuItemSelected(menuItem));

        if (pManager.isTcwEnabled() && pManager.isWifiTrusted(wifiInfo)) {
            Drawable wifiIcon = androidx.core.content.ContextCompat.getDrawable(requireContext(), R.drawable.wifion);
            if (wifiIcon != null) {
                wifiIcon = androidx.core.graphics.drawable.DrawableCompat.wrap(wifiIcon);
                androidx.core.graphics.drawable.DrawableCompat.setTint(wifiIcon, androidx.core.content.ContextCompat.getColor(requireContext(), R.color.pastel_green));
                item.setIcon(wifiIcon);
                androidx.core.graphics.drawable.DrawableCompat.unwrap(wifiIcon);
            }
        } else {
            item.setIcon(R.drawable.wifioff_tinted);
        }
    }

    /**
     * Calls refreshPolling first, then replays the card manager's list: for the two known card ids
     * an add entry shows the card and any other entry removes its fragment, while unknown ids are
     * ignored. The configure dialog is shown at the end when protection is not possible or the
     * permission screen has not been shown yet.
     */
    private void restoreCards() {
        List<IdFlagPair> cards = AppServices.getCardManager().getCards();
        AppLockManager pManager = AppServices.getAppLockManager();
        pManager.refreshPolling("restart");


        for (IdFlagPair item : cards) {
            switch (item.getWebId()) {
                case "CARD_SNAP_PHOTO_APPLOCK":
                    if (item.isAdd()) {
                        showCard(item.getWebId());

                    } else {
                        removeFragmentByTag(cardHeaderTag);
                    }
                    break;
                case "CARD_RATE_US":
                    if (item.isAdd()) {
                       showCard(item.getWebId());
                    } else {
                        removeFragmentByTag(rateUsHeaderTag);
                    }
                    break;
                default:
                    break;
            }
        }

        if (!pManager.canProtect() || !lockManager.isAppLockPermissionShown()) {
            showConfigureDialog();
        }
    }

    /**
     * A null fragment is ignored. The show or hide is added only when the fragment's state differs
     * from the one asked for; otherwise an empty transaction is committed.
     */
    private void toggleCard(Fragment fragment, boolean gone) {
        if (fragment != null){
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.slide_down,R.anim.slide_up);
            if (!gone && fragment.isHidden()) {
                transaction.show(fragment);
            } else if (gone && !fragment.isHidden()) {
                transaction.hide(fragment);
            }
            transaction.commit();
        }
    }

    private void setCardsHidden(boolean gone) {
        Fragment sFragment = getChildFragmentManager().findFragmentByTag(cardHeaderTag);
        Fragment rateUsFragment = getChildFragmentManager().findFragmentByTag(rateUsHeaderTag);
        toggleCard(sFragment, gone);
        toggleCard(rateUsFragment, gone);
    }

    /**
     * Makes a new card fragment on each call. Ids other than the two known ones remove the photo
     * card. CARD_RATE_US is added to rateUsFrame only if there is no rate-us fragment yet. Any
     * other id is added to sphotoFrame when it is empty, replaces a card with a different id, or
     * unhides a matching hidden card.
     */
    private void showCard(String tag){
        androidx.fragment.app.FragmentManager fm = getChildFragmentManager();
        CardFragment newCardFragment = CardFragment.create(tag, 3);
        // Fails at once with a NullPointerException if create gives no fragment.
        Objects.requireNonNull(newCardFragment);

        CardFragment oldFragment = (CardFragment) fm.findFragmentByTag(cardHeaderTag);
        CardFragment oldRateUssFragment = (CardFragment) fm.findFragmentByTag(rateUsHeaderTag);
        FragmentTransaction transaction = fm.beginTransaction();
        if (!tag.equals("CARD_SNAP_PHOTO_APPLOCK") && !tag.equals("CARD_RATE_US")) {
            if (oldFragment != null) {
                transaction.remove(oldFragment);
            }
        }else {

            if (tag.equals("CARD_RATE_US") && oldRateUssFragment == null){

                transaction.add(rateUsFrame.getId(), newCardFragment, rateUsHeaderTag);
            }

            if (oldFragment == null) {
                if (!tag.equals("CARD_RATE_US")) {
                    transaction.add(sphotoFrame.getId(), newCardFragment, cardHeaderTag);
                }
            } else if (!oldFragment.getCardId().equals(tag)) {
                if (!tag.equals("CARD_RATE_US")) {
                    transaction.replace(sphotoFrame.getId(), newCardFragment, cardHeaderTag);
                }
            } else if (oldFragment.isHidden()) {
                // setCardsHidden commits its own transactions, apart from this one.
                setCardsHidden(false);
            }
        }

        // Allowing state loss lets delayed calls, such as the posted rate-us card, commit after
        // the state is saved, at the cost of losing that change if the state is restored.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Request codes not handled here go to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_PERMISSION) {
            setupToolbar();
        } else if (requestCode == REQUEST_SMART_UNLOCK) {
            smartUnlockHeaderVisible = false;
            updateWifiMenu();
        } else if (requestCode == REQUEST_HIDE_RATING_CARD) {
            AppServices.getCardManager().removeCard("CARD_RATE_US");
            restoreCards();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Gets the shared managers and reads the launch arguments. The analytics source starts as
     * "menu" and is overwritten by the "source" argument and then by each flag handled; if both
     * flags are set, "autopilot_notification" wins. Each flag is removed from the arguments once
     * handled, so a recreated fragment does not handle it again.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        lockManager = AppServices.getPinLockoutSettings();
        appLockService = AppServices.getAppLockManager().getAppLock();
        authHelper = new ModuleAccessGate(requireActivity().getSupportFragmentManager());
        String extraSource = "menu";

        AdobeAnalytics.trackState("applock", null);

        Bundle extras = this.getArguments();
        if (extras != null) {
            if (extras.containsKey("source")) {
                extraSource = extras.getString("source");
            }

            if (extras.getBoolean("RESET_APPS_INTRUDED", false)) {
                AppServices.getAppLockManager().setSphotoState(com.lantavia.applock.sdk.sphoto.PhotoManager.PhotoSource.APPLOCK, null);
                AppServices.getCardManager().refreshCardList();
                Bundle bundle = new Bundle();
                bundle.putString("unlock_source", "unlock_apps");
                FirebaseAnalytics.getInstance(requireContext()).logEvent("snap_notification_clicked", bundle);
                logSubfeature("snap_photo_notification");
                extras.remove("RESET_APPS_INTRUDED");
                extraSource = "snap_photo_notification";
            }

            if (extras.getBoolean("activate_applock", false)) {
                AppServices.getPinLockoutSettings().onCardActionHandled();
                extras.remove("activate_applock");
                AppServices.getCardManager().refreshCardList();
                logSubfeature("applock_not_configured");
                extraSource = "autopilot_notification";
            }
        }

        // The view is tracked only on first creation, not when the fragment is recreated from
        // saved state.
        if (savedInstanceState == null) {
            AnalyticsTracker.getInstance().trackView("app_lock", "view", extraSource);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The header view takes two frames stacked vertically; showCard adds card fragments to
        // them by id. With isSelectable false, clicks on the header do not reach onItemClick.
        View v = inflater.inflate(R.layout.applock_apps_fragment, container, false);
        appList = (ListView) v.findViewById(R.id.list);
        items = new ArrayList<>();
        appAdapter = new AppLockAdapter(requireContext(), items);


        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        sphotoFrame = new FrameLayout(requireContext());
        sphotoFrame.setId(R.id.sphoto_frame_id);
        linearLayout.addView(sphotoFrame);

        rateUsFrame = new FrameLayout(requireContext());
        rateUsFrame.setId(R.id.sphoto_rate_us_id);
        linearLayout.addView(rateUsFrame);
        appList.addHeaderView(linearLayout, null, false);

        appList.setAdapter(appAdapter);
        appList.setOnItemClickListener(this);

        return v;
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the listener here as well as in onStop.
        appLockService.removeListener(this);
    }

    @Override
    public String getScreenTitle() {
        return "APPLOCK";
    }

    @Override
    public void onLoadFinished() {
        // Both load callbacks do nothing without a view and tolerate a layout that has no progress
        // view.
        if (getView() == null)
            return;

        View pd = getView().findViewById(R.id.progress);

        if (pd != null)
            pd.setVisibility(View.GONE);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The toolbar must be set up before updateWifiMenu so the wifi item exists, and filterApps
        // must fill items before the package lookup below.
        setupToolbar();
        restoreCards();
        updateWifiMenu();
        filterApps(null);


        // scroll to the app requested by the notification prompt and name it in a toast
        Bundle arguments = getArguments();
        if (arguments != null) {
            String input = arguments.getString("package_name", null);
            if (input != null) {
                AppServices.getCardManager().refreshCardList();
                if (AppServices.getAppLockManager().canProtect()) {
                    AppEntry searchApp = new AppEntry();
                    searchApp.packageName = input;
                    // The position is found by indexOf with a stub entry that has only the package
                    // name, so a match depends on AppListItem equality. A result of -1 makes the
                    // scroll target list position 0.
                    int position = items.indexOf(new AppListItem(searchApp, AppListItem.ItemType.APP_ITEM));
                    String appName = SharedUtils.getAppNameFromPackage(getContext(), input);
                    appList.post(() -> scrollToAppAndToast(position, appName));
                }
                logSubfeature("applock_sensitive_app");
                // Removed so that later resumes do not scroll and show the toast again.
                arguments.remove("package_name");
            }
        }
        // This registration is undone in onPause().
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // This listener is removed again in onStop() and in onDestroy().
        appLockService.addListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        appLockService.removeListener(this);
    }

    @Override
    public void onLoadStarted() {
        if (getView() == null)
            return;

        View pd = getView().findViewById(R.id.progress);

        if (pd != null)
            pd.setVisibility(View.VISIBLE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {

        // Unlicensed installs ignore clicks.
        if (!AppServices.getAppLockManager().isLicensed()) {
            return;
        }

        AppListItem currentItem = (AppListItem) appList.getItemAtPosition(position);
        // The HEADER row is not an app and cannot be toggled.
        if (AppListItem.ItemType.HEADER == currentItem.getType())
            return;

        // Without protection, the configure dialog is shown instead of a toggle.
        if (!AppServices.getAppLockManager().canProtect()) {
            showConfigureDialog();
            return;
        }

        // The toggle runs only as the gate's callback, with the view and position captured at
        // click time.
        authHelper.onResult(false, () -> onAppItemToggled(view, position), 2048);
    }
}
