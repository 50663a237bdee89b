/*
 * Drives the dashboard's device-state header through the bindable fields it inherits. Two
 * observers registered by observeState feed it: an issue-count observer picks the safe, unsafe or
 * unsafe-while-scanning look and whether the header is clickable, and a scan-progress observer
 * shows progress text and animations. stateIcon is shared between these and the collapse handlers,
 * so the current icon can be hidden and later restored. Instances come only from
 * DeviceStateFactory, because the constructor is private and needs three non-null sources;
 * observeState must be called before anything updates.
 */
package app.dashboard2;

import android.view.View;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import adapters.BaseScreenViewModel;
import app.attrs.AppServices;
import app.dashboard.ScanStateHolder;
import app.detection.DetectionFilter;
import app.detection.ScanController;
import app.detection.ScanRange;
import app.malware2.ScanStatusFormatter;
import common.Preconditions;
import com.lantavia.security.AppConfig;
import com.chilisecurity.security.R;
import fentarel.ConsumableEvent;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.databinding.ObservableField;

public class DeviceStateViewModel extends BaseScreenViewModel {

    private ScanStateHolder deviceData;
    private ScanController scanData;
    private ScanStatusFormatter resProvider;

    // Icon resource of the current state, restored when the view is collapsed
    private int stateIcon;

    /**
     * Called with each issue-count value: 1 shows the safe look, 2 only clears the click listener
     * and leaves the texts as they were, and any other value shows an unsafe look.
     */
    private Observer<Integer> stateObserver = new Observer<Integer>() {
        @Override
        public void onChanged(Integer devState) {
            if (devState == null) {
                return;
            }

            if (2 == devState) {
                actionClickListener.set(null);
            } else if (devState == 1) {
                showSafeState();
                actionClickListener.set(null);
            } else {
                // While a scan runs, the unsafe look says issues are hidden and the header becomes
                // clickable so the user can stop the scan; otherwise it is not clickable.
                if (deviceData.isScanning()) {
                    showUnsafeHiddenState();
                    actionClickListener.set(clickListener);
                } else {
                    showUnsafeState();
                    actionClickListener.set(null);
                }
            }
        }
    };

    /**
     * Reacts to scan progress only when matchesFlags accepts it, using the filter value 2 given
     * here; rejected progress leaves every field unchanged.
     */
    private DetectionFilter scanObserver = new DetectionFilter(2) {
        @Override
        public void onChanged(ScanRange scanProgress) {
            if (scanProgress == null) {
                return;
            }

            if (matchesFlags(scanProgress)) {
                hintText.set(resProvider.getProgressTitle(scanProgress));
                actionText.set(resProvider.getProgressSubtitle(scanProgress));
                neutralColor.set(R.color.obsidian50);
                titleMaxLines.set(1);
                // The collapsed toolbar takes the accent color during a scan, while the expanded
                // one stays white.
                toolbarBackgroundColor.set(collapsed ? R.color.accent_color : R.color.white_background);

                // A missing category counts as 1, so progress without a category shows the
                // scanning animation. For example, category 3 selects the processing animations,
                // and a category outside 1 to 3 keeps the previous icons while the texts still
                // update.
                Integer scanState = scanProgress.getCategoryId();
                if (scanState == null) {
                    scanState = 1;
                }

                switch (scanState) {
                    case 1:
                    case 2:
                        elevation.set(R.raw.lottie_scan_collapsed_scanning);
                        stateIcon = R.raw.lottie_scan_scanning;
                        // When collapsed, the header icon stays blank and stateIcon keeps the
                        // chosen animation until applyDefaultStyle puts it back.
                        iconDrawable.set(collapsed ? 0 : stateIcon);
                        break;

                    case 3:
                        elevation.set(R.raw.lottie_scan_collapsed_processing);
                        stateIcon = R.raw.lottie_scan_processing;
                        iconDrawable.set(collapsed ? 0 : stateIcon);
                        break;
                }
            }
        }
    };

    /**
     * Stops the scan only for clicks on the collapsing toolbar container or the status container;
     * it is installed only in the unsafe-while-scanning state.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            if (R.id.collapsingToolBarContainer == v.getId() ||
                    R.id.dashboard_status_container == v.getId()) {
                deviceData.stopScan();
            }
        }
    };

    /**
     * The three show methods differ only in icon, description text, neutral color and collapsed
     * toolbar color. Each stores its icon in stateIcon and shows it only when the header is not
     * collapsed.
     */
    private void showSafeState() {
        stateIcon = R.drawable.safe_green;
        elevation.set(R.drawable.safe_green);
        iconDrawable.set(collapsed ? 0 : stateIcon);
        hintText.set(resProvider.getString(R.string.device_state_title_safe));
        actionText.set(resProvider.getString(R.string.device_state_desc_safe));
        titleMaxLines.set(3);
        neutralColor.set(R.color.obsidian50);

        if (collapsed) {
            toolbarBackgroundColor.set(R.color.pastel_green);
        } else {
            toolbarBackgroundColor.set(R.color.white_background);
        }
    }

    private void showUnsafeHiddenState() {
        stateIcon = R.drawable.risk_red;
        elevation.set(R.drawable.risk_red);
        iconDrawable.set(collapsed ? 0 : stateIcon);
        hintText.set(resProvider.getString(R.string.device_state_title_unsafe));
        actionText.set(resProvider.getString(R.string.device_state_desc_unsafe_hidden));
        titleMaxLines.set(3);
        neutralColor.set(R.color.accent_color);

        if (collapsed) {
            toolbarBackgroundColor.set(R.color.pastel_red);
        } else {
            toolbarBackgroundColor.set(R.color.white_background);
        }
    }

    private void showUnsafeState() {
        stateIcon = R.drawable.risk_red;
        elevation.set(R.drawable.risk_red);
        iconDrawable.set(collapsed ? 0 : stateIcon);
        hintText.set(resProvider.getString(R.string.device_state_title_unsafe));
        actionText.set(resProvider.getString(R.string.device_state_desc_unsafe));
        titleMaxLines.set(3);
        neutralColor.set(R.color.obsidian50);

        if (collapsed) {
            toolbarBackgroundColor.set(R.color.chili);
        } else {
            toolbarBackgroundColor.set(R.color.white_background);
        }
    }

    /**
     * Ties both observers to the given owner, so updates stop when its lifecycle ends. Issue
     * counts come from deviceData and scan progress from scanData.
     */
    public void observeState(final LifecycleOwner lifecycleOwner) {
        Preconditions.checkNotNull(lifecycleOwner, "LifecycleOwner must not be null");
        deviceData.getIssueCount().observe(lifecycleOwner, stateObserver);
        scanData.getScanResults().observe(lifecycleOwner, scanObserver);
    }

    /**
     * Does nothing if the header is already collapsed. It blanks the icon, whitens the text, then
     * colors the toolbar from the app-wide device state instead of deviceData and posts a one-shot
     * event.
     */
    @Override
    protected void applyScrolledStyle() {
        if (collapsed) {
            return;
        }

        iconDrawable.set(0);
        transparentColor.set(R.color.white);
        toolbarTextColor.set(R.color.white);

        // A missing device-state value counts as 0. For example, a null value gives the pastel red
        // toolbar and event 3, while a value outside 0 to 2 leaves the background unchanged and
        // posts no event.
        int appState = 0;
        LiveData<Integer> state = AppServices.getStatusProvider().getDeviceState();

        if (state.getValue() != null) {
            appState = state.getValue();
        }

        switch (appState) {
            case 0:
                toolbarBackgroundColor.set(R.color.pastel_red);
                liveData.setValue(new ConsumableEvent<>(3));
                break;

            case 1:
                toolbarBackgroundColor.set(R.color.pastel_green);
                liveData.setValue(new ConsumableEvent<>(2));
                break;

            case 2:
                toolbarBackgroundColor.set(R.color.accent_color);
                liveData.setValue(new ConsumableEvent<>(4));
                break;
        }
    }

    /**
     * Runs the base behaviour first and then restores stateIcon, clears the transparent color and
     * posts event 5, but only while collapsed is set.
     */
    @Override
    protected void applyDefaultStyle() {
        super.applyDefaultStyle();

        if (!collapsed) {
            return;
        }

        iconDrawable.set(stateIcon);
        transparentColor.set(R.color.transparent);
        liveData.setValue(new ConsumableEvent<>(5));
    }

    /**
     * Rejects null sources with Preconditions and creates the event LiveData before any style
     * method can post to it.
     */
    private DeviceStateViewModel(ScanStateHolder dataSource,
                                 ScanController scanDataSource,
                                 ScanStatusFormatter resProvider) {
        this.deviceData = Preconditions.checkNotNull(dataSource, "Data source must not be null");
        this.scanData = Preconditions.checkNotNull(scanDataSource, "ScannData source must not be null");
        this.resProvider = Preconditions.checkNotNull(resProvider, "Res provider must not be null");

        backgroundColor.set(R.color.background_color);
        liveData = new MutableLiveData<>();

        if (AppConfig.isLogoVisible) {
            setContentVisibility(View.VISIBLE);
        }
    }

    /**
     * Supplies the three sources to the private constructor, since ViewModelProvider cannot pass
     * them itself.
     */
    public static class DeviceStateFactory extends ViewModelProvider.NewInstanceFactory {

        private ScanStateHolder dataSource;
        private ScanController scanData;
        private ScanStatusFormatter resProvider;

        DeviceStateFactory(ScanStateHolder dataSource,
                           ScanController scanDataSource,
                           ScanStatusFormatter resProvider) {
            this.dataSource = dataSource;
            this.resProvider = resProvider;
            this.scanData = scanDataSource;
        }

        /**
         * Ignores modelClass and always builds a DeviceStateViewModel, so the unchecked cast holds
         * only when that class is the one requested.
         */
        @Override
        public <T extends ViewModel> T create(Class<T> modelClass) {
            //noinspection unchecked
            return (T) new DeviceStateViewModel(dataSource, scanData, resProvider);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.avatar_image;
    }

    @Override
    public ObservableField<View.OnClickListener> getActionClickListener() {
        return actionClickListener;
    }
}
