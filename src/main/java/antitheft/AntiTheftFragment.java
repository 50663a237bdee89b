/*
 * Shows the anti-theft screen: switches for snap photo, remote locate, remote lock, remote wipe
 * and protect-settings, a map preview for locating the device, and a scream test button. onCreate
 * caches settings, managers and the keyguard service, then refreshProtectionState stores the
 * current protection state in the public boolean fields. onResume and most handlers call
 * refreshSwitches, which sets every switch from that state. Every toggle and click first passes
 * through handleDeviceLockRequired, which opens the configure dialog instead of acting when setup
 * is incomplete. Camera permission answers come back through onActivityResult and
 * onRequestPermissionsResult, and location fixes come back through onLocationFix, which redraws
 * the map.
 */
package antitheft;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.analytics.AdobeAnalytics;
import animations.ViewExpander;
import app.attrs.AppServices;
import app.cards3.CardFragment;
import app.dashboard2.PermissionDialog;
import app.dashboard2.ToolbarFragment;
import app.notifications.ProtectionStatusReport;

import com.bd.android.connect.login.LoginSession;
import com.bd.android.shared.SharedUtils;
import com.lantavia.antitheft.sdk.LocationTracker;
import com.lantavia.antitheft.sdk.ShowMessageActivity;
import com.lantavia.applock.sdk.sphoto.PhotoManager;
import com.lantavia.security.AlarmReceiver;
import com.lantavia.security.AppConfig;
import com.lantavia.security.FeatureUtils;
import com.lantavia.security.PinLockoutSettings;
import com.lantavia.security.ec.AnalyticsTracker;
import com.lantavia.security.ui.BDSwitchCompat;
import com.chilisecurity.security.R;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Objects;

import com.squareup.phrase.Phrase;
import common.Preconditions;

public class AntiTheftFragment extends ToolbarFragment implements ActivityCompat.OnRequestPermissionsResultCallback, LocationTracker.LocationFixListener, CompoundButton.OnCheckedChangeListener, View.OnClickListener {
    private final String TAG = "AntitheftFragment";
    /**
     * Request code for the system location settings screen opened by the locate button.
     * onActivityResult does not match it, so the result goes to super, and onResume refreshes the
     * switches on return.
     */
    private static final int REQUEST_LOCATION_SETTINGS = 9;
    private LinearLayout protectSettingsSection;
    private TextView protectSettingsDesc;
    private boolean pendingSPhotoEnable;
    /**
     * Set in onCreate and passed as the snap-photo dialog flag when onResume finds anti-theft not
     * configured.
     */
    private boolean sPhotoDialogNeeded;
    private String className;
    /**
     * Gate object handed to every switch through setChecker. It is built on the child fragment
     * manager.
     */
    private ModuleAccessGate helper;
    private PinLockoutSettings antiTheftManager = null;
    private PhotoManager sPhotoManager;
    private Button locateButton;
    private BDSwitchCompat sPhotoSwitch;
    private BDSwitchCompat geolocateSwitch;
    private BDSwitchCompat lockSwitch;
    private BDSwitchCompat wipeSwitch;
    private BDSwitchCompat protectSettingsSwitch;
    private TextView remoteLocateDesc;
    private TextView deviceLockNotConfigured;
    private TextView geolocateStatusError;
    /**
     * These public flags are snapshots written only by refreshProtectionState. They go stale until
     * that method runs again, so read them after a refresh.
     */
    public boolean loggedIn;
    private KeyguardManager keyguardManager;
    public boolean geolocateEnabled;
    public boolean locateEnabled;
    public boolean lockEnabled;
    public boolean wipeEnabled;
    public boolean deviceLockEnabled;
    public boolean deviceNotSecure;
    private View mapContent;
    private LocationTracker locationTracker;
    /**
     * True while the camera request goes through the rationale dialog. onRequestPermissionsResult
     * reads it to avoid showing a second, descriptive dialog, then resets it.
     */
    private boolean cameraPermissionRequested;
    /**
     * Static, so one fix is shared by every instance of this fragment. It also outlives a
     * recreated fragment within the same process.
     */
    private static Location lastLocation;
    private final boolean sPhotoSupported = true;
    private final boolean locateSupported = true;
    private final boolean lockSupported = true;
    private final boolean wipeSupported = true;
    /**
     * Three outcomes. With extras, a new fragment carrying them is returned, even if one is
     * already registered under the ANTITHEFT tag. Without extras and with none found, a new
     * fragment without arguments is returned. Without extras and with one found, null is returned,
     * so callers must handle null.
     */
    public static ToolbarFragment newInstance(Bundle extras, FragmentManager fragmentManager) {
        AntiTheftFragment fragment = null;

        ToolbarFragment obtainedFragment = (ToolbarFragment) fragmentManager.findFragmentByTag(ModuleConstants.MODULE_NAME_ANTITHEFT);
        if (extras != null) {
            fragment = new AntiTheftFragment();

            fragment.setArguments(extras);
        } else if (obtainedFragment == null) {
            fragment = new AntiTheftFragment();
        }

        return fragment;
    }

    @Override
    public String getScreenTitle() {
        return ModuleConstants.MODULE_NAME_ANTITHEFT;
    }

    /**
     * Shared guard at the top of onCheckedChanged and onClick. When setup is incomplete it clears
     * both dialog flags, shows the configure dialog and returns true, and the caller then drops
     * the user's action.
     */
    private boolean handleDeviceLockRequired() {
        if (needsDeviceLockSetup()) {
            saveDeviceLockFlags(false, false);
            showConfigureDialog();
            return true;
        }
        return false;
    }

    /**
     * Stores the two dialog flags in settings. Every caller does this right before
     * showConfigureDialog.
     */
    public void saveDeviceLockFlags(Boolean needDeviceLockDialog, Boolean needSPhotoDialog) {
        AppServices.getSettings().setNeedDeviceLockDialog(needDeviceLockDialog);
        AppServices.getSettings().setNeedSPhotoDialog(needSPhotoDialog);
    }


    /**
     * Chooses the card from the number of device photos. For example, 3 photos give
     * CARD_SNAP_PHOTO_APPLOCK, and 0 give CARD_NONE, which loadCard treats as "remove the card".
     */
    private String getSnapPhotoCardTag() {
        if (sPhotoManager.getPhotos(PhotoManager.PhotoSource.DEVICE).size() > 0) {
            return "CARD_SNAP_PHOTO_APPLOCK";
        }
        return "CARD_NONE";
    }

    /**
     * Keeps at most one card under fragmentTag in the placeholder. If the same card id is already
     * present, it is detached and reattached in one transaction so its view is rebuilt. A
     * different id replaces the old card. CARD_NONE removes any card and hides the placeholder.
     */
    private void loadCard(String fragmentTag, String cardId) {
        FragmentManager fragmentManager = getChildFragmentManager();
        CardFragment existingFragment = (CardFragment) fragmentManager.findFragmentByTag(fragmentTag);
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // CARD_NONE does not commit the transaction begun above. It removes the card through a
        // second transaction instead.
        if (!cardId.equals("CARD_NONE")) {
            if (existingFragment != null) {
                if (cardId.equals(existingFragment.getCardId())) {
                    fragmentTransaction.detach(existingFragment);
                    fragmentTransaction.attach(existingFragment).commit();
                    cardPlaceholder.setVisibility(View.VISIBLE);

                    return;
                }

                fragmentTransaction.remove(existingFragment);
            }

            CardFragment fragment = CardFragment.create(cardId, 2);
            fragmentTransaction.add(R.id.card_placeholder_web, fragment, fragmentTag).commit();
            cardPlaceholder.setVisibility(View.VISIBLE);
        } else {
            if (existingFragment != null) {
                fragmentManager.beginTransaction().remove(existingFragment).commit();
            }
            cardPlaceholder.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the cached loggedIn and deviceLockEnabled, so refreshProtectionState must run first
     * for a current answer. Below Android 11 (API R), not being activated also counts as missing
     * setup. For example, when logged in with device lock on but not activated, this returns true
     * on API 29 and false on API 30.
     */
    private boolean needsDeviceLockSetup() {
        boolean deviceLockMissing = PermissionUtils.isLocationPermissionMissing()
                || !loggedIn
                || !deviceLockEnabled;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            return deviceLockMissing || !SharedUtils.isActivated();
        } else {
            return deviceLockMissing;
        }
    }

    /**
     * keyguardManager must already be set, which onCreate does before its call here. Below API R,
     * deviceNotSecure is always false, so the lock warning never appears there.
     */
    private void refreshProtectionState() {
        deviceLockEnabled = PermissionUtils.isDeviceLockEnabled();
        loggedIn = LoginSession.isLoggedIn();

        locateEnabled = PermissionUtils.isLocationServiceEnabled();
        geolocateEnabled = PermissionUtils.isRemoteLocateEnabled();
        lockEnabled = PermissionUtils.isRemoteLockEnabled();
        wipeEnabled = PermissionUtils.isRemoteWipeEnabled();
        deviceNotSecure = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !keyguardManager.isDeviceSecure();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupPreviewTouch(View rootView) {
        ScrollView scrollViewWebControls = rootView.findViewById(R.id.scroll_view_web_controls);
        rootView.findViewById(R.id.preview_locate_transparent_image).setOnTouchListener((view, motionEvent) -> handleScrollTouch(scrollViewWebControls, view, motionEvent));
    }

    /**
     * Uses the shared tracker and registers this fragment as a listener. The listener is removed
     * on the first non-null fix or in onDestroy.
     */
    private void startLocationUpdates() {
        locationTracker = LocationTracker.getInstance(requireContext());
        locationTracker.addListener(this);
        locationTracker.start();
    }

    // Keeps the scroll view from taking over touches meant for the map preview.
    private static boolean handleScrollTouch(ScrollView scrollViewWebControls, View v, MotionEvent event) {
        boolean result = false;
        int action = event.getAction();

        // DOWN and MOVE block the scroll view from intercepting and return false, leaving the
        // event unconsumed. UP lifts the block and returns true, and every other action also
        // returns true.
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                scrollViewWebControls.requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                scrollViewWebControls.requestDisallowInterceptTouchEvent(true);
                result = false;
                break;
            case MotionEvent.ACTION_UP:
                scrollViewWebControls.requestDisallowInterceptTouchEvent(false);
                result = true;
                break;
            default:
                result = true;
                break;
        }

        return result;
    }

    /**
     * Callback for getMapAsync. Storing the controller lets updateMapLocation draw later. Map type
     * 1 is GoogleMap.MAP_TYPE_NORMAL, and the map toolbar is turned off.
     */
    private void setupMap(GoogleMap mapController) {
        this.mapController = mapController;
        this.mapController.clear();
        this.mapController.setMapType(1);
        this.mapController.getUiSettings().setMapToolbarEnabled(false);
    }

    /**
     * Stays null until getMapAsync delivers a map. updateMapLocation returns early while it is
     * null.
     */
    private GoogleMap mapController = null;

    /**
     * Container for the card fragment. loadCard shows or hides it.
     */
    private View cardPlaceholder;

    private void showConfigureDialog() {
        // If a dialog with this tag is already in the child manager, nothing happens. So repeated
        // calls from onResume and from toggles never stack two configure dialogs.
        if (getChildFragmentManager().findFragmentByTag(ModuleConstants.CONFIGURE_AT_DIALOG) != null) return;

        DeviceLockFragment dialog = new DeviceLockFragment();
        if (dialog.isAdded()) return;
        dialog.show(getChildFragmentManager(), ModuleConstants.CONFIGURE_AT_DIALOG);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The snap-photo permission dialog answers here. On OK the camera permission is
        // requested, and its answer arrives in onRequestPermissionsResult. Any other result turns
        // the snap-photo switch back off.
        if (requestCode == ModuleConstants.PERMISSION_CODE_SNAP_PHOTO) {
            if (Activity.RESULT_OK == resultCode) {
                requestPermissions(
                        new String[]{Manifest.permission.CAMERA},
                        ModuleConstants.PERMISSION_CODE_SNAP_PHOTO);
            } else {
                sPhotoSwitch.setCheckedSilent(false);
            }
        } else if ((requestCode == 5674) || (requestCode == 103 )) {
            refreshSwitches();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdobeAnalytics.trackState("antitheft", null);

        // The keyguard service must be fetched before refreshProtectionState runs at the end of
        // this method, because that method reads it.
        antiTheftManager = AppServices.getSettings();
        sPhotoManager = AppServices.getPhotoManager();
        helper = new ModuleAccessGate(getChildFragmentManager());

        keyguardManager = (KeyguardManager) requireContext().getSystemService(Context.KEYGUARD_SERVICE);

        className = getClass().getName();

        // True only when a front camera exists and either capture is unavailable or camera
        // permission is missing. Without a front camera it is false whatever the permission state.
        sPhotoDialogNeeded = !sPhotoManager.canCapture(PhotoManager.PhotoSource.DEVICE) || !sPhotoManager.hasCameraPermission();

        sPhotoDialogNeeded = sPhotoDialogNeeded && sPhotoManager.hasFrontCamera();

        Bundle arguments = getArguments();
        String viewSource = "menu";

        // The source key is removed after reading, so a recreated fragment with the same arguments
        // bundle reports "menu" instead of counting the old source again.
        if ((null != arguments) && arguments.containsKey("source")) {
            viewSource = arguments.getString("source");
            arguments.remove("source");
        }

        // Opening from the snap-photo notification logs both analytics events, marks the
        // notification as opened and overrides the view source. The flag is then removed so this
        // runs once.
        if ((null != arguments) && arguments.getBoolean("START_FROM_NOTIFICATION", false)) {
            AnalyticsTracker.getInstance().trackEvent("anti_theft",
                                                           "notification_snap_photo",
                                                           "interacted", false);
            Bundle unlockParams = new Bundle();
            unlockParams.putString("unlock_source", "unlock_device");
            FirebaseAnalytics.getInstance(requireContext()).logEvent("snap_notification_clicked", unlockParams);
            AppServices.getSettings().onNotificationOpened();
            viewSource = "notification_snap_photo";
            arguments.remove("START_FROM_NOTIFICATION");
        }

        // Opening from the not-configured notification marks both the general and the
        // not-configured notification as opened. The flag is cleared so the event is not logged
        // again.
        if ((null != arguments) && arguments.getBoolean("START_FROM_AT_NOT_CONFIG_NOTIF", false)) {
            AnalyticsTracker.getInstance().trackEvent("anti_theft",
                                                           "notification_anti_theft_not_activated",
                                                           "interacted", false);

            AppServices.getSettings().onNotificationOpened();
            AppServices.getSettings().onAtNotConfiguredNotificationOpened();
            arguments.remove("START_FROM_AT_NOT_CONFIG_NOTIF");
        }

        // The view event is sent only on first creation, not when state is restored after
        // recreation.
        if (savedInstanceState == null) {
            AnalyticsTracker.getInstance().trackEvent("anti_theft", "view", viewSource);
        }

        refreshProtectionState();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.antitheft_fragment, container, false);

        cardPlaceholder = rootView.findViewById(R.id.card_placeholder_web);

        sPhotoSwitch = rootView.findViewById(R.id.web_sphoto_button);
        geolocateSwitch = rootView.findViewById(R.id.web_geolocate_button);
        lockSwitch = rootView.findViewById(R.id.web_lock_button);
        wipeSwitch = rootView.findViewById(R.id.web_wipe_button);
        protectSettingsSwitch = rootView.findViewById(R.id.protect_settings_button);

        protectSettingsSection = rootView.findViewById(R.id.protect_settings_section);
        protectSettingsDesc = rootView.findViewById(R.id.preview_protect_settings);
        CharSequence descriptionStringBuilder = Phrase.from(requireContext(), R.string.activate_protect_settings_desc).put("company_name", getString(R.string.company_name)).format();
        protectSettingsDesc.setText(descriptionStringBuilder);

        sPhotoSwitch.setOnCheckedChangeListener(this);
        geolocateSwitch.setOnCheckedChangeListener(this);
        lockSwitch.setOnCheckedChangeListener(this);
        wipeSwitch.setOnCheckedChangeListener(this);
        // Below API R the whole protect-settings section is hidden and its switch gets no
        // listener, so it can never fire onCheckedChanged there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            protectSettingsSwitch.setVisibility(View.GONE);
            protectSettingsDesc.setVisibility(View.GONE);
            protectSettingsSection.setVisibility(View.GONE);
        } else {
            protectSettingsSwitch.setOnCheckedChangeListener(this);
        }

        // The snap-photo switch gets its checker only when the device source is already enabled.
        // refreshSwitches repeats this check, so the checker is added once the source is enabled
        // later.
        if (sPhotoManager.isSourceEnabled(PhotoManager.PhotoSource.DEVICE)) {
            sPhotoSwitch.setChecker(helper, false, 524288);
        }
        geolocateSwitch.setChecker(helper, false, 64);
        lockSwitch.setChecker(helper, false, 256);
        wipeSwitch.setChecker(helper, false, 128);
        // protect-settings is the only switch passed true here. The flag values passed for each
        // switch are given to the helper as they stand.
        protectSettingsSwitch.setChecker(helper, true, 1984);

        mapContent = rootView.findViewById(R.id.preview_map_content);
        geolocateStatusError = rootView.findViewById(R.id.settings_geolocate_status_error);
        remoteLocateDesc = rootView.findViewById(R.id.remoteLocateDesc);
        deviceLockNotConfigured = rootView.findViewById(R.id.device_lock_not_configured);
        deviceLockNotConfigured.setOnClickListener(this);

        rootView.findViewById(R.id.preview_scream_button).setOnClickListener(this);

        locateButton = rootView.findViewById(R.id.locate_button);
        locateButton.setOnClickListener(this);

        if (sPhotoManager.hasFrontCamera()) {
            rootView.findViewById(R.id.snapPhotoTitle).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.snapPhotoDesc).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.sphoto_separator).setVisibility(View.VISIBLE);
        }

        String buildStringOptionAntiTheftApp = "";
        // An empty central app package name fills the app-option placeholder with empty text,
        // leaving only the web option in the description.
        if (AppConfig.centralAppPackageName.length() > 0) {
            buildStringOptionAntiTheftApp = getString(R.string.web_control_description_app_option);
        }

        // Phrase fills the named placeholders, the result is parsed as HTML, and
        // LinkMovementMethod makes its links clickable.
        CharSequence webControlDescription = Phrase.from(requireContext(), R.string.web_control_description)
                .put("central_url", AppConfig.centralUrl)
                .put("central_url_long", AppConfig.getCentralUrl())
                .put("or_central_app_option", buildStringOptionAntiTheftApp).format();

        ((TextView) rootView.findViewById(R.id.webControlDesc)).setText(Html.fromHtml(webControlDescription.toString()));
        ((TextView) rootView.findViewById(R.id.webControlDesc)).setMovementMethod(LinkMovementMethod.getInstance());

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The tracker is a shared instance from getInstance. The listener added in
        // startLocationUpdates is removed here if no fix arrived to remove it first.
        if (null != locationTracker) {
            locationTracker.removeListener(this);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Switches are synced before the configuration checks below, so a dialog opened here
        // appears over current switch states.
        refreshSwitches();

        setToolbar(R.string.antitheft_title, R.string.antitheft_subtitle,
                R.drawable.antitheft_green);

        PinLockoutSettings antiTheftManager = AppServices.getSettings();

        if (pendingSPhotoEnable) {
            if (AppServices.getPhotoManager().hasCameraPermission()) {
                pendingSPhotoEnable = false;
                AppServices.getPhotoManager().setSourceEnabled(PhotoManager.PhotoSource.DEVICE, true);
            }
        }

        // Once configured, this marks anti-theft configured, schedules the alarm and cancels
        // notification 1601. It runs on every resume while the configured check holds.
        if (PermissionUtils.isAntitheftConfigured()) {
            antiTheftManager.setAntiTheftConfigured(true);
            AlarmReceiver.scheduleAlarm(requireContext());
            Preconditions.cancelNotification(1601, requireContext());
        }
        // Not configured: the configure dialog gets the device-lock flag from deviceNotSecure and
        // the snap-photo flag from sPhotoDialogNeeded. Configured but snap-photo setup unfinished:
        // the dialog is shown again with only the snap-photo flag.
        if (!PermissionUtils.isAntitheftConfigured()) {
            saveDeviceLockFlags(deviceNotSecure, sPhotoDialogNeeded);
            showConfigureDialog();
        } else if (!antiTheftManager.isSnapPhotoSetupDone()) {
            saveDeviceLockFlags(false, true);
            showConfigureDialog();
        }
    }

    /**
     * Recomputes state, reloads the snap-photo card, then sets each switch. When setup is missing,
     * every switch is forced off. The location block and the banner below run in both cases.
     */
    protected void refreshSwitches() {
        refreshProtectionState();

        loadCard(className, getSnapPhotoCardTag());

        if (needsDeviceLockSetup()) {
            sPhotoSwitch.setCheckedSilent(false);
            geolocateSwitch.setCheckedSilent(false);
            lockSwitch.setCheckedSilent(false);
            wipeSwitch.setCheckedSilent(false);
            protectSettingsSwitch.setCheckedSilent(false);
        } else {
            // The snap-photo switch shows on only when capture is possible and camera permission
            // is held, not merely when the source is enabled.
            sPhotoSwitch.setCheckedSilent(sPhotoManager.canCapture(PhotoManager.PhotoSource.DEVICE) && sPhotoManager.hasCameraPermission());
            if (!PermissionUtils.isLocationPermissionMissing()) {
                geolocateSwitch.setCheckedSilent(geolocateEnabled);
            } else {
                geolocateSwitch.setCheckedSilent(false);
            }
            lockSwitch.setCheckedSilent(lockEnabled);

            // The device-lock state overrides the stored lock setting. For example, lockEnabled
            // true with deviceNotSecure true leaves the switch off and shows the not-configured
            // warning.
            if (deviceNotSecure) {
                lockSwitch.setCheckedSilent(false);
                deviceLockNotConfigured.setVisibility(View.VISIBLE);
            } else {
                deviceLockNotConfigured.setVisibility(View.GONE);
            }

            wipeSwitch.setCheckedSilent(wipeEnabled);
            protectSettingsSwitch.setCheckedSilent(AppServices.getSettings().isProtectSettingsEnabled());
        }

        // With location services off, the map is hidden, an error replaces the description and the
        // button text changes. onClick then sends the user to location settings if remote locate
        // is on.
        if (!locateEnabled) {
            geolocateStatusError.setVisibility(View.VISIBLE);
            remoteLocateDesc.setVisibility(View.GONE);
            locateButton.setText(R.string.preview_locate_btn_activate_location);
            mapContent.setVisibility(View.GONE);
        }
        else {
            geolocateStatusError.setVisibility(View.GONE);
            remoteLocateDesc.setVisibility(View.VISIBLE);
            locateButton.setText(R.string.locate_now);
            mapContent.setVisibility(View.VISIBLE);
        }

        // When no map is available, the map stays hidden even with location services on.
        if (!FeatureUtils.isMapAvailable(getActivity())) {
            mapContent.setVisibility(View.GONE);
        }

        if (sPhotoManager.isSourceEnabled(PhotoManager.PhotoSource.DEVICE)) {
            sPhotoSwitch.setChecker(helper, false, 524288);
        }

        // show the central promo banner when eligible
        TextView bannerSmall = (TextView) findTypedView(R.id.central_promo_banner_small);

        if ((null != getActivity()) && FeatureUtils.shouldShowCentralBanner(getActivity())) {
            bannerSmall.setTag("anti_theft");
            bannerSmall.setVisibility(View.VISIBLE);
            AnalyticsTracker.getInstance().trackEvent("central_banner", "anti_theft", "shown");
        } else {
            bannerSmall.setVisibility(View.GONE);
        }
    }

    /**
     * Redraws from the static last fix. With a fix, the my-location layer is turned off, a pin is
     * placed, and the camera animates to zoom 15 over 3000 ms. Without a fix, the my-location
     * layer is turned on instead. Missing location permission leaves the map cleared.
     */
    protected void updateMapLocation() {
        if (mapController == null) {
            return;
        }
        mapController.clear();
        if (PermissionUtils.isLocationPermissionMissing()) {
            return;
        }

        if (null != lastLocation) {
            mapController.setMyLocationEnabled(false);

            LatLng currentPosition = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());

            mapController.addMarker(new MarkerOptions()
                    .position(currentPosition)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_pin)));

            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(currentPosition, 15f);
            mapController.animateCamera(cameraUpdate, 3000, null);
        }
        else {
            mapController.setMyLocationEnabled(true);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (handleDeviceLockRequired()) {
            ((BDSwitchCompat) compoundButton).setCheckedSilent(false);
            return;
        }

        switch (compoundButton.getId()) {
            case R.id.web_sphoto_button:
                // Checking without camera permission only starts the permission request. The
                // source is enabled later, in onRequestPermissionsResult, if the user grants it.
                if (isChecked && !sPhotoManager.hasCameraPermission()) {
                    requestCameraPermission();
                } else {
                    AnalyticsTracker.getInstance().trackSetting("anti_theft", "anti_theft_snap_photo",
                            ProtectionStatusReport.boolToOnOff(isChecked),
                            ProtectionStatusReport.boolToOnOff(sPhotoManager.canCapture(PhotoManager.PhotoSource.DEVICE)));
                    sPhotoManager.setSourceEnabled(PhotoManager.PhotoSource.DEVICE, isChecked);
                }
                break;

            case R.id.web_geolocate_button:
                AnalyticsTracker.getInstance().trackSetting("anti_theft", "anti_theft_remote_locate_device",
                        ProtectionStatusReport.boolToOnOff(isChecked),
                        ProtectionStatusReport.boolToOnOff(PermissionUtils.isRemoteLocateEnabled()));
                PermissionUtils.setRemoteLocateEnabled(isChecked);
                refreshSwitches();
                break;

            case R.id.web_lock_button:
                // Turning lock on while the device is not secure opens the configure dialog and
                // stores nothing. refreshSwitches then leaves the switch off, because
                // deviceNotSecure forces it off.
                if (isChecked) {
                    if (deviceNotSecure) {
                        saveDeviceLockFlags(deviceNotSecure, false);
                        showConfigureDialog();
                    } else {
                        AnalyticsTracker.getInstance().trackSetting("anti_theft", "anti_theft_remote_lock_device",
                                ProtectionStatusReport.boolToOnOff(isChecked),
                                ProtectionStatusReport.boolToOnOff(PermissionUtils.isRemoteLockEnabled()));
                        PermissionUtils.setRemoteLockEnabled(isChecked);
                    }
                } else {
                    AnalyticsTracker.getInstance().trackSetting("anti_theft", "anti_theft_remote_lock_device",
                            ProtectionStatusReport.boolToOnOff(isChecked),
                            ProtectionStatusReport.boolToOnOff(PermissionUtils.isRemoteLockEnabled()));
                    PermissionUtils.setRemoteLockEnabled(isChecked);
                }
                refreshSwitches();
                break;

            case R.id.web_wipe_button:
                AnalyticsTracker.getInstance().trackSetting("anti_theft", "anti_theft_remote_wipe_device",
                        ProtectionStatusReport.boolToOnOff(isChecked),
                        ProtectionStatusReport.boolToOnOff(PermissionUtils.isRemoteWipeEnabled()));
                PermissionUtils.setRemoteWipeEnabled(isChecked);
                refreshSwitches();
                break;

            case R.id.protect_settings_button:
                // Turning this on clears both dialog flags and always opens the configure dialog.
                // When not activated, only the pending flag is set and the enabled state is
                // not stored.
                if (isChecked) {
                    AppServices.getSettings().setNeedDeviceLockDialog(false);
                    AppServices.getSettings().setNeedSPhotoDialog(false);
                    if (!SharedUtils.isActivated()) {
                        AppServices.getSettings().setProtectSettingsPending(true);
                    } else {
                        AnalyticsTracker.getInstance().trackSetting("anti_theft", "anti_theft_protect_settings_device", "ON", "OFF");
                        AppServices.getSettings().setProtectSettingsEnabled(true);
                    }

                    showConfigureDialog();
                } else {
                    AnalyticsTracker.getInstance().trackSetting("anti_theft", "anti_theft_protect_settings_device",
                            "OFF", "ON");
                    AppServices.getSettings().setProtectSettingsEnabled(false);
                }
                refreshSwitches();
                break;
        }
    }

    @Override
    public void onClick(View view) {
        if (handleDeviceLockRequired()) {
            return;
        }

        switch (view.getId()) {
            case R.id.preview_scream_button:
                AnalyticsTracker.getInstance().trackEvent("anti_theft", "scream_test", "interacted");
                // Starts the message screen with sound in demo mode, kept out of recents.
                Intent intent = new Intent(getActivity(), ShowMessageActivity.class);
                intent.putExtra("sound", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                intent.putExtra("source", "demo");
                startActivity(intent);
                break;

            case R.id.locate_button:
                AnalyticsTracker.getInstance().trackEvent("anti_theft", "locate_device", "interacted");

                // Remote locate on but location services off: the system location settings open
                // and no map work starts. With both off, the code falls through to the map path.
                if (geolocateEnabled && !locateEnabled) {
                    Intent locationSettingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);

                    locationSettingsIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    startActivityForResult(locationSettingsIntent, REQUEST_LOCATION_SETTINGS);
                    return;
                }

                // getMapAsync delivers the map to setupMap. The updateMapLocation call below may
                // run before that, return early, and leave drawing to onLocationFix.
                if (FeatureUtils.isMapAvailable(getActivity())) {
                    ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.preview_locate_map)).getMapAsync(this::setupMap);
                }
                startLocationUpdates();

                View rootView = getView();
                Objects.requireNonNull(rootView);

                View locate = rootView.findViewById(R.id.preview_locate);

                // Touch setup and the first draw happen only while the preview is hidden, that is,
                // on the first locate tap. After that the button is hidden, so it cannot be tapped
                // again.
                boolean isHidden = !locate.isShown();

                if (isHidden) {
                    setupPreviewTouch(getView());
                    updateMapLocation();
                }

                ViewExpander.expand(locate, getActivity());
                locateButton.setVisibility(View.GONE);
                break;

            case R.id.device_lock_not_configured:
                if (deviceNotSecure) {
                    saveDeviceLockFlags(deviceNotSecure, false);
                    showConfigureDialog();
                }
                break;

            default:
                break;
        }
    }

    /**
     * With a rationale due, a PermissionDialog targeted at this fragment asks first. Its answer
     * arrives in onActivityResult under PERMISSION_CODE_SNAP_PHOTO, and the flag is set so
     * onRequestPermissionsResult skips the descriptive dialog. Otherwise the system is asked
     * directly.
     */
    private void requestCameraPermission() {
        if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
            PermissionDialog.showWithTarget(getFragmentManager(), R.string.perm_camera_content, 0,
                    false,
                    ModuleConstants.PERMISSION_CODE_SNAP_PHOTO,
                    this);

            cameraPermissionRequested = true;
        } else {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, ModuleConstants.PERMISSION_CODE_SNAP_PHOTO);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if ((requestCode == ModuleConstants.PERMISSION_CODE_SNAP_PHOTO) && (permissions.length > 0) && (grantResults.length > 0)) {
            // False only when the permission was denied and no rationale is due, the state Android
            // reports after "don't ask again". For example, a direct request denied that way gives
            // !(true && true) = false and, with the flag unset, shows the descriptive dialog.
            boolean canShowRationale = !((grantResults[0] == PackageManager.PERMISSION_DENIED) && !shouldShowRequestPermissionRationale(permissions[0]));
            if (!canShowRationale && !cameraPermissionRequested) {
                PermissionDialog.show(getFragmentManager(), R.string.perm_camera_descriptive_content,
                        R.string.perm_camera_toast,
                        true,
                        requestCode);
            }

            if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                sPhotoSwitch.setCheckedSilent(false);
            } else {
                AnalyticsTracker.getInstance().trackSetting("anti_theft", "anti_theft_snap_photo",
                        "ON",
                        ProtectionStatusReport.boolToOnOff(sPhotoManager.canCapture(PhotoManager.PhotoSource.DEVICE)) + "_no_permissions");
                sPhotoManager.setSourceEnabled(PhotoManager.PhotoSource.DEVICE, true);
            }
        }

        // Reset after every result, whatever the request code.
        cameraPermissionRequested = false;
    }

    @Override
    public void onLocationFix(Location location) {
        // Null fixes are ignored. The first real fix is stored, the listener is removed, and the
        // map is redrawn on the UI thread unless getActivity() returns null.
        if (null != location) {
            lastLocation = location;

            locationTracker.removeListener(this);
            if (getActivity() != null) {
                getActivity().runOnUiThread(this::updateMapLocation);
            }
        }
    }
}


/**
 * Constants shared within the package: the fragment tag and title, the tag used to find an open
 * configure dialog, and one request code used for both the snap-photo dialog result and the camera
 * permission request.
 */
class ModuleConstants {
    public static final String MODULE_NAME_ANTITHEFT = "ANTITHEFT";

    public static final String CONFIGURE_AT_DIALOG = "configure_at_dialog";
    public static final int PERMISSION_CODE_SNAP_PHOTO = 101;
}
