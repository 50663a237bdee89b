/*
 * Keeps three device-status LiveData values (card, scan and protection state) up to date from the
 * scan controller, FentaRelState and PollingUpdater sources. pauseScan attaches lifecycle-free
 * observers (a DetectionFilter and several StateObservers, each tagged with the kind of state it
 * follows) and resumeScan detaches them, so the two must be called in pairs. While attached, each
 * change recomputes the scan or protection state, then refreshCardState derives the card state
 * from both. getProgress exposes the protection state, getIssueCount the card state, and the two
 * SingleEventLiveData fields carry one-shot values from setProgress and setIssueCount.
 */
package com.lantavia.security.material.cards.devicestate;

import androidx.lifecycle.LiveData;

import androidx.lifecycle.MutableLiveData;

import androidx.lifecycle.Observer;

import com.bd.android.shared.BDUtils;

import com.lantavia.security.BDApplication;

import com.lantavia.security.ec.AnalyticsTracker;

import app.attrs.AppServices;

import app.dashboard.card.CardUtils;

import app.cards3.CardManager;

import app.common.ScanComponents;

import app.dashboard.ScanStateHolder;

import app.detection.DetectionFilter;

import app.detection.ScanController;

import app.detection.ScanRange;

import app.issues2.IssuesManager;

import onboarding2.SingleEventLiveData;

import fentarel.FentaRelState;

public class DeviceStateRepository implements ScanStateHolder {

	// Kinds of state followed by a StateObserver
	private static final int WEB_PROTECTION = 1;
	private static final int MALWARE_LIST = 2;
	private static final int FIRST_SCAN = 3;
	private static final int ACCESSIBILITY = 4;
	private static final int UNKNOWN_SOURCES = 6;
	private static final int INSTALL = 7;

	// The device status the cards follow (AppServices.getDeviceStatus) holds these states.
	private MutableLiveData<Integer> cardState = AppServices.getDeviceStatus().getDeviceState();
	private MutableLiveData<Integer> scanState = AppServices.getDeviceStatus().getIssuesStatus();
	private MutableLiveData<Integer> protectionState = AppServices.getDeviceStatus().getProtectionStatus();

	/**
	 * dismissAction carries the count from setIssueCount and is exposed by getStatusFlow;
	 * interactionAction carries setProgress values and is exposed by getIssuesFlow.
	 */
	private SingleEventLiveData<Integer> dismissAction = new SingleEventLiveData<>();
	private SingleEventLiveData<Integer> interactionAction = new SingleEventLiveData<>();


	/**
	 * Each observer is held in a field so resumeScan can remove the same instance pauseScan added;
	 * a new instance would not match and the old one would stay attached.
	 */
	private StateObserver wpObserver = new StateObserver(WEB_PROTECTION);
	private StateObserver accessibilityObserver = new StateObserver(ACCESSIBILITY);
	private StateObserver malwareListObserver = new StateObserver(MALWARE_LIST);
	private StateObserver firstScanObserver = new StateObserver(FIRST_SCAN);
	private StateObserver unknownSourcesObserver = new StateObserver(UNKNOWN_SOURCES);
	private StateObserver installObserver = new StateObserver(INSTALL);

	// Maps the flags of the current scan details to a scan state
	private DetectionFilter scanDetailsObserver = new DetectionFilter(191) {
		@Override
		public void onChanged(ScanRange details) {
			// Details that fail the filter's flag match are ignored entirely, including the card
			// refresh.
			if (details != null && matchesFlags(details)){
				int scanState;
				if (details.getFlags() == 2) {
					setScanState(5);
				} else {
					boolean hasRTP = ScanComponents.getController(BDApplication.instance).hasRealtimeProtection();
					// Flags 1 give scan state 4; 4 gives 1 without realtime protection or 0 with
					// it; 8 gives 1; 128 gives 5; any other value falls back to computeScanState.
					switch (details.getFlags()) {
						case 1:
							scanState = 4;
							break;
						case 4:
							scanState = !hasRTP ? 1 : 0;
							break;
						case 8:
							scanState = 1;
							break;
						case 2:
						case 128:
							scanState = 5;
							break;
						default:
							scanState = computeScanState();
							break;
					}
					setScanState(scanState);
				}

				// Not forced, so the card state is only rewritten when the derived value differs.
				refreshCardState(false);
			}
		}
	};

	/**
	 * Returns 1 when smart scan is off. When it is on, it returns 4 until the scan status LiveData
	 * holds true (null counts as false), and then 3 without realtime protection or 0 with it.
	 */
	private int computeScanState() {
		ScanController controller = ScanComponents.getController(BDApplication.instance);
		if (controller.isSmartScanEnabled()) {
			LiveData<Boolean> data = controller.getScanStatusLiveData();
			boolean firstRun = data.getValue() != null && data.getValue();

			if (firstRun) {
				if (!ScanComponents.getController(BDApplication.instance).hasRealtimeProtection()) {
					return 3;
				} else {
					return 0;
				}
			} else {
				return 4;
			}
		}
		return 1;

	}

	/**
	 * A missing scan state counts as 4 and a missing protection state as 0. The card gets 2 for
	 * scan state 5, 1 when both states are 0, and 0 otherwise. For example, scan 0 with protection
	 * 2 gives 0. With refresh true the value is set even when unchanged, so observers are notified
	 * again.
	 */
	private void refreshCardState(boolean refresh) {
		int scanState = (this.scanState.getValue() == null ? 4 : this.scanState.getValue());
		int protectionState = this.protectionState.getValue() == null ? 0 : this.protectionState.getValue();

		boolean siteNoIssue = scanState == 0 && protectionState == 0;
		int intState;
		if (scanState == 5) {
			intState = 2;
		} else {
			if (siteNoIssue) {
				intState = 1;
			} else {
				intState = 0;
			}
		}
		if (cardState.getValue() == null || refresh || cardState.getValue() != intState) {
			cardState.setValue(intState);
		}
	}


	/**
	 * Skips equal values to avoid redundant notifications; LiveData.setValue has to run on the
	 * main thread.
	 */
	private void setScanState(int state) {
		if (scanState.getValue() == null || scanState.getValue() != state) {
			scanState.setValue(state);
		}
	}


	@Override
	public void startScan() {
		// Reports both issue cards as updated, then forces a card-state notification.
		CardManager cardManager = AppServices.getCardManager();
		cardManager.onCardUpdated("CARD_ISSUES_MS");
		cardManager.onCardUpdated("CARD_ISSUES_WP");
		refreshCardState(true);
	}

	@Override
	public void setProgress(int progress) {
		interactionAction.setValue(progress);
		refreshCardState(true);
	}

	@Override
	public void clear() {
		// The repository's own values are posted, so they become null only after this call
		// returns, while the PollingUpdater values use setValue and require the main thread.
		cardState.postValue(null);
		scanState.postValue(null);
		protectionState.postValue(null);

		dismissAction.postValue(null);
		interactionAction.postValue(null);

		PollingUpdater.accessibilityStatus.setValue(null);
		PollingUpdater.permissionStatus.setValue(null);
		PollingUpdater.unknownSourcesStatus.setValue(null);
	}

	@Override
	public void stopScan() {
		CardManager cardManager = AppServices.getCardManager();
		cardManager.hide("CARD_ISSUES_MS");
		cardManager.hide("CARD_ISSUES_WP");
		AnalyticsTracker.getInstance().trackEvent("dashboard", "dashboard_unhide_issues", "interacted");

		refreshCardState(true);
	}

	@Override
	public void pauseScan() {
		logEvent("startMonitoring()");

		ScanController controller = ScanComponents.getController(BDApplication.instance);

		// The first-scan observer is attached only when realtime protection is off, and it removes
		// itself once it sees true.
		if (!controller.isRealTimeEnabled()) {
			controller.getScanStatusLiveData().observeForever(firstScanObserver);
		}

		// observeForever delivers any current value at once, so states are computed on attach;
		// without the matching resumeScan these observers keep the repository alive.
		controller.getScanResults().observeForever(scanDetailsObserver);
		controller.getRealTimeStatusLiveData().observeForever(malwareListObserver);
		controller.getFentaRelStatusLiveData().observeForever(installObserver);

		FentaRelState.getInstance().getStatusLiveData().observeForever(wpObserver);
		// resumeScan repeats this check, so requiresAccessibility must give the same answer
		// between the two calls for the observer to be removed.
		if (FentaRelState.getInstance().requiresAccessibility()) {
			PollingUpdater.accessibilityStatus.observeForever(accessibilityObserver);
		}


		if (CardUtils.isBelowAndroidO()) {
			PollingUpdater.unknownSourcesStatus.observeForever(unknownSourcesObserver);
		}
	}

	@Override
	public void resumeScan() {
		logEvent("stopMonitoring()");

		ScanController controller = ScanComponents.getController(BDApplication.instance);
		// Removing an observer that was never added, such as the first-scan one, does nothing in
		// LiveData.
		controller.getScanStatusLiveData().removeObserver(firstScanObserver);
		controller.getRealTimeStatusLiveData().removeObserver(malwareListObserver);
		controller.getFentaRelStatusLiveData().removeObserver(installObserver);
		controller.getScanResults().removeObserver(scanDetailsObserver);
		FentaRelState.getInstance().getStatusLiveData().removeObserver(wpObserver);
		if (FentaRelState.getInstance().requiresAccessibility()) {
			PollingUpdater.accessibilityStatus.removeObserver(accessibilityObserver);
		}


		if (CardUtils.isBelowAndroidO()) {
			PollingUpdater.unknownSourcesStatus.removeObserver(unknownSourcesObserver);
		}
	}

	@Override
	public void setIssueCount(int issuesCount) {
		dismissAction.setValue(issuesCount);
		refreshCardState(true);
	}

	@Override
	public boolean isScanning() {
		CardManager cardManager = AppServices.getCardManager();
		// Counts as scanning when either of the two issue cards is hidden.
		return cardManager.isHidden("CARD_ISSUES_MS") || cardManager.isHidden("CARD_ISSUES_WP");
	}



	@Override
	public LiveData<Integer> getProgress() {
		return protectionState;
	}

	@Override
	public SingleEventLiveData<Integer> getIssuesFlow() {
		return interactionAction;
	}

	@Override
	public SingleEventLiveData<Integer> getStatusFlow() {
		return dismissAction;
	}

	@Override
	public LiveData<Integer> getScanStatus() {
		return scanState;
	}

	@Override
	public MutableLiveData<Integer> getIssueCount() {
		return cardState;
	}

	/**
	 * Dispatches on the kind given at construction; null values are dropped without a card
	 * refresh, and every other value ends with an unforced refresh.
	 */
	private class StateObserver implements Observer<Boolean> {

		int type;

		StateObserver(int type) {
			this.type = type;
		}

		@Override
		public void onChanged(Boolean value) {
			if (value == null) {
				return;
			}

			switch (type) {
				case WEB_PROTECTION:
					logEvent("wp has changed = " + value);
					// Uses the last polled accessibility status, where null counts as not granted.
					Boolean fentaRelEnabled = PollingUpdater.accessibilityStatus.getValue();
					updateProtectionState(value, fentaRelEnabled != null && fentaRelEnabled);
					break;
				case ACCESSIBILITY:
					logEvent("accessibility rights has changed = " + value);
					if (value) {
						// Records the initialization only on true; nothing here resets it.
						AppServices.getSettings().setAccessibilityInitialized(value);
					}
					updateProtectionState(FentaRelState.getInstance().isEnabled(), value);
					break;
				case MALWARE_LIST:
					logEvent("malware list empty has changed = " + !value);
					// The value itself only feeds the log: the state is recomputed from the
					// current scan results, where flags 2 force state 5.
					ScanRange details = ScanComponents.getController(BDApplication.instance).getScanResults().getValue();
					final int scanState = details != null && details.getFlags() == 2 ? 5 :
							computeScanState();
					setScanState(scanState);
					break;
				case FIRST_SCAN:
					logEvent("firstScanComplete has changed = " + value);
					if (value) {
						// Detaches itself after the first true, so later scan-status changes no
						// longer reach this case.
						ScanComponents.getController(BDApplication.instance).getScanStatusLiveData().removeObserver(firstScanObserver);

						final ScanController scanController = ScanComponents.getController(BDApplication.instance);
						final ScanRange scanDetails = scanController.getScanResults().getValue();
						final int newScanState = scanDetails != null && scanDetails.getFlags() == 2 ? 5 :
								computeScanState();
						setScanState(newScanState);
					}
					break;
				case UNKNOWN_SOURCES:
					logEvent("unknown sources has changed = " + value);
					if (value) {
						// False leaves the scan state as it was.
						setScanState(2);
					}
					break;

				case INSTALL:
					logEvent("success on install has changed = " + value);
					boolean enabled = ScanComponents.getController(BDApplication.instance).isSmartScanEnabled();

					// Acts only while the device is offline. False gives 3. True gives 0, but
					// only with smart scan enabled.
					if (!BDUtils.isNetworkConnected(BDApplication.instance)) {
						if (!value) {
							setScanState(3);
						} else if (enabled) {
							setScanState(0);
						}
					}
					break;

			}
			refreshCardState(false);
		}

		/**
		 * Without the accessibility requirement, web protection alone decides: off gives 3, on
		 * gives 0. With it, off gives 3; on with accessibility never initialized gives 1;
		 * initialized but stateAP false gives 2; otherwise 0. For example, WP true, initialized,
		 * AP false gives 2.
		 */
		private void updateProtectionState(boolean stateWP, boolean stateAP) {
			boolean isAndroidOrEarlier = !FentaRelState.getInstance().requiresAccessibility();
			int protectionState;
			if (isAndroidOrEarlier) {
				protectionState = !stateWP ? 3 : 0;
			} else {
				protectionState = stateWP ? (!AppServices.getSettings().isAccessibilityInitialized()
								? 1 : (!stateAP ? 2 : 0))
						: 3;
			}

			if (DeviceStateRepository.this.protectionState.getValue() == null
					|| DeviceStateRepository.this.protectionState.getValue() != protectionState) {
				DeviceStateRepository.this.protectionState.setValue(protectionState);
			}

			// Issues 1 and 2 are kept mutually exclusive. State 0 clears both. The issues are kept
			// once the SDK runs its issues manager (the dashboard may show before that).
			IssuesManager issues = IssuesManager.Companion.getInstance();
			if (issues == null) {
				return;
			}
			switch (protectionState) {
				case 0:
					issues.removeIssue(1);
					issues.removeIssue(2);
					break;

				case 1:
				case 3:
					issues.addIssue(1);
					issues.removeIssue(2);
					break;

				case 2:
					issues.addIssue(2);
					issues.removeIssue(1);
					break;
			}
		}

	}

	private void logEvent(String message) {
		// All repository log lines share this tag.
		BDUtils.logInfo("device-state-repo", message);
	}

}
