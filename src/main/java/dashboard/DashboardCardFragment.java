/*
 * Hosts one dashboard card. onCreate gets the card's view model from a factory keyed by cardId and
 * subscribes to the shared action store. onCreateView inflates the model's layout into a stub
 * container. Each action id a card posts maps to navigation, a dialog or a camera permission
 * request, and most handled actions are reported through onCardActionHandled. The camera
 * permission goes through a rationale PermissionDialog whose turn-on broadcast arrives through a
 * local receiver, registered only between onResume and onPause. A granted permission enables App
 * Lock photos and refreshes the card list.
 */
package dashboard;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.ViewModelProvider;

import app.applock.SmartUnlockFragment;
import app.attrs.AppServices;
import app.cards3.CardFragment;
import app.cards3.CardViewModel;
import app.cards3.CardViewModelFactory;
import app.cards3.ResourceTextFormatter;
import app.dashboard2.PermissionDialog;
import app.dialogs.NavigationKt;
import app.notifications.ProtectionStatusReport;

import com.lantavia.applock.sdk.sphoto.PhotoManager;
import com.lantavia.security.ec.AnalyticsTracker;
import com.lantavia.security.material.ScreensRepository;
import com.chilisecurity.security.R;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.lifecycle.Observer;

public class DashboardCardFragment extends CardFragment {


    // set once the camera rationale dialog was shown, so the denial dialog is not shown again
    private boolean pendingCameraPermission = false;
    /**
     * Set in onCreate, so onCreateView depends on onCreate having run first.
     */
    protected CardViewModel viewModel10;

    /**
     * Only broadcasts that carry a request id and an action are considered. Request 1 with the
     * turn-on action asks for the camera permission again with request code 1, so the answer
     * arrives in onRequestPermissionsResult.
     */
    private BroadcastReceiver permissionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (context == null || intent == null) {
                return;
            }

            if (!intent.hasExtra("EXTRA_REQUEST_ID")) {
                return;
            }

            int requestId = intent.getIntExtra("EXTRA_REQUEST_ID", -1);
            String action = intent.getAction();

            if (TextUtils.isEmpty(action)) {
                return;
            }

            switch (requestId) {
                case 1:
                    switch (action) {
                        case "com.lantavia.security.ACTION_TURN_ON_PERM":
                            requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
                            break;
                    }
                    break;
            }
        }
    };

    /**
     * Maps action ids from the store to screens; for example, 2 shows the autopilot dialog, 4
     * starts the camera permission flow and 7 opens smart unlock. Null values and ids with no case
     * are ignored.
     */
    Observer<Integer> actionObserver = new Observer<Integer>() {
        @Override
        public void onChanged(Integer action) {
            if (action == null) {
                return;
            }

            // A fresh bundle per event carries the "source" extra, and for 6 the turn-on flag, to
            // the destination.
            Bundle bundle = new Bundle();

            switch (action) {
                case 6:
                    bundle.putBoolean("AT_INTENT_TURN_ON_ACTION", true);
                    bundle.putString("source", "dashboard_card");
                    ScreensRepository.Companion.getInstance().pushTag("ANTITHEFT", bundle);
                    AppServices.getSettings().onCardActionHandled();
                    break;

                case 2:
                    AutopilotDialogFragment.show(getParentFragmentManager(), getActivity());
                    break;

                case 8:
                case 9:
                    bundle.putString("source", "dashboard_card");
                    ScreensRepository.Companion.getInstance().pushTag("ACCOUNT_PRIVACY", bundle);
                    AppServices.getSettings().onCardActionHandled();
                    break;

                case 11:
                    bundle.putString("source", "dashboard_card_chat_protection");
                    // getView() must be non-null here, and its context is cast to
                    // AppCompatActivity to reach the fragment manager that holds the nav
                    // controller.
                    NavigationKt.navigateIfCurrent(
                            NavigationKt.navController(((AppCompatActivity) getView().getContext()).getSupportFragmentManager()),
                            R.id.emptyFragment,
                            R.id.belbeDexSecondLayer,
                            bundle
                    );
                    AppServices.getSettings().onCardActionHandled();
                    break;

                case 1:
                    bundle.putString("source", "dashboard_card");
                    ScreensRepository.Companion.getInstance().pushTag("WEB_PROTECTION", bundle);
                    AppServices.getSettings().onCardActionHandled();
                    break;

                case 3:
                    bundle.putString("source", "dashboard_card");
                    ScreensRepository.Companion.getInstance().pushTag("APPLOCK", bundle);
                    AppServices.getSettings().onCardActionHandled();
                    break;

                case 7:
                    final SmartUnlockFragment fragment = new SmartUnlockFragment();
                    // The fragment is shown only when getFragmentManager() is non-null, but the card is marked
                    // handled either way.
                    if (getFragmentManager() != null) {
                        fragment.show(getFragmentManager(), "smart_unlock");
                    }
                    AppServices.getSettings().onCardActionHandled();
                    break;

                case 10:
                    bundle.putString("source", "dashboard_card_scam_alert");
                    ScreensRepository.Companion.getInstance().pushTag("SCAM_ALERT", bundle);
                    AppServices.getSettings().onCardActionHandled();
                    break;

                case 4:
                    // If Android says a rationale should be shown, the rationale dialog opens with
                    // request id 1 and the flag is set; otherwise the system prompt is requested
                    // directly with code 1. This case does not call onCardActionHandled; that
                    // happens only when the grant arrives in onRequestPermissionsResult.
                    if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                        pendingCameraPermission = true;
                        PermissionDialog.show(getParentFragmentManager(),
                                R.string.perm_camera_content, 0, false, 1);
                    } else {
                        requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
                    }

                    break;
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 2 marks the card handled and refreshes the list only on RESULT_OK; all
        // other codes go to the parent class.
        switch (requestCode) {
            case 2:
                if (resultCode == Activity.RESULT_OK) {
                    AppServices.getSettings().onCardActionHandled();
                    AppServices.getCardManager().refreshCardList();
                }
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The same singleton store is passed to the factory and observed here, so actions posted
        // through it reach actionObserver.
        ActionStore actionStore = DefaultActionStore.getInstance();
        CardViewModelFactory factory = new CardViewModelFactory(cardId, new ResourceTextFormatter(), actionStore);
        // Keyed by cardId, so each card gets its own model instance from this fragment's provider.
        viewModel10 = new ViewModelProvider(this, factory).get(cardId, factory.resolveModelClass());

        // The fragment is the lifecycle owner, so events are delivered only while it is at least
        // started and the observer is removed on destroy.
        actionStore.getActions().observe(this, actionObserver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.stub_card_fragment, container, false);
        // Inflated without a parent and then added to the container by hand.
        ViewDataBinding binding = DataBindingUtil.inflate(inflater, viewModel10.getLayoutId(), null, false);
        binding.setVariable(9, viewModel10);

        FrameLayout cardContainer = root.findViewById(R.id.container);
        // Clears whatever the stub put in the container, so only the card view remains.
        cardContainer.removeAllViews();
        cardContainer.addView(binding.getRoot());

        return root;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Mirrors the registration in onResume so the receiver is never left registered.
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(permissionReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registered only while resumed, so permission broadcasts sent while the fragment is
        // paused are not received.
        IntentFilter permissionsFilter = new IntentFilter();
        permissionsFilter.addAction("com.lantavia.security.ACTION_CANCEL_PERM");
        permissionsFilter.addAction("com.lantavia.security.ACTION_TURN_ON_PERM");
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(permissionReceiver, permissionsFilter);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result, as Android gives when the request is interrupted, is ignored.
        if (permissions.length <= 0 || grantResults.length <= 0) {
            return;
        }


        switch (requestCode) {
            case 1:
                final int permissionResult = grantResults[0];

                // When the permission is denied and Android no longer offers a rationale, the
                // descriptive dialog appears unless the rationale dialog already ran in this flow.
                // In every denied case the flag is reset for the next attempt.
                if (permissionResult == PackageManager.PERMISSION_DENIED) {
                    if (!shouldShowRequestPermissionRationale(permissions[0])) {
                        if (!pendingCameraPermission) {
                            PermissionDialog.show(getParentFragmentManager(),
                                    R.string.perm_camera_descriptive_content, R.string.perm_camera_toast, true, 1);
                        }
                    }

                    pendingCameraPermission = false;

                } else {

                    // The reported prior value is the App Lock photo state before setSourceEnabled
                    // below, so this call must come first.
                    AnalyticsTracker.getInstance().trackSetting("app_lock",
                            "applock_snap_photo",
                            "ON",
                            ProtectionStatusReport.boolToOnOff(AppServices.getPhotoManager().isSourceEnabled(PhotoManager.PhotoSource.APPLOCK))
                                    + "_no_permissions",
                            "dashboard_card");

                    // A grant completes the card's action: photos for App Lock are enabled, the
                    // card is marked handled and the card list is refreshed.
                    AppServices.getPhotoManager().setSourceEnabled(PhotoManager.PhotoSource.APPLOCK, true);
                    AppServices.getSettings().onCardActionHandled();
                    AppServices.getCardManager().refreshCardList();
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

}
