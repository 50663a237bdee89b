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

import core.ScanComponents;

import app.dashboard.ScanStateHolder;

import app.detection.DetectionFilter;

import app.detection.ScanController;

import app.detection.ScanRange;

import app.issues2.IssuesManager;

import onboarding2.SingleEventLiveData;

import fentarel.FentaRelState;

/**
 * Turns scanner, web protection and polled statuses into scan, protection and card states. The
 * observers are attached in pauseScan and detached in resumeScan.
 */
public class DeviceStateRepository implements ScanStateHolder {

	// Kinds of state followed by a StateObserver
	private static final int WEB_PROTECTION = 1;
	private static final int MALWARE_LIST = 2;
	private static final int FIRST_SCAN = 3;
	private static final int ACCESSIBILITY = 4;
	private static final int UNKNOWN_SOURCES = 6;
	private static final int INSTALL = 7;

	private MutableLiveData<Integer> cardState = new MutableLiveData<>();
	private MutableLiveData<Integer> scanState = new MutableLiveData<>();
	private MutableLiveData<Integer> protectionState = new MutableLiveData<>();

	private SingleEventLiveData<Integer> dismissAction = new SingleEventLiveData<>();
	private SingleEventLiveData<Integer> interactionAction = new SingleEventLiveData<>();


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
			if (details != null && matchesFlags(details)){
				int scanState;
				// Flag 2 always gives state 5, whatever the realtime protection status.
				if (details.getFlags() == 2) {
					setScanState(5);
				} else {
					boolean hasRTP = ScanComponents.getController(BDApplication.instance).hasRealtimeProtection();
					switch (details.getFlags()) {
						case 1:
							scanState = 4;
							break;
						case 4:
							// Flag 4 gives state 1 without realtime protection and 0 with it.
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
							// Any other matching flag falls back to the state derived from the
							// controller.
							scanState = computeScanState();
							break;
					}
					setScanState(scanState);
				}

				// Recomputed after every matching update, but emitted only if the card state
				// differs.
				refreshCardState(false);
			}
		}
	};

	/**
	 * Returns 1 when smart scan is off. Returns 4 when the scan status is null or false. Otherwise
	 * returns 3 without realtime protection and 0 with it.
	 */
	private int computeScanState() {
		ScanController controller = ScanComponents.getController(BDApplication.instance);
		if (controller.isSmartScanEnabled()) {
			LiveData<Boolean> data = controller.getScanStatusLiveData();
			// A null status counts as false.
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
	 * A missing scan state counts as 4 and a missing protection state as 0. Scan state 5 gives
	 * card state 2. Card state 1 needs both states at 0, and any other mix gives 0. For example,
	 * scan 0 with protection 2 gives 0. Passing true emits even when the value is unchanged.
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
		// The Integer is unboxed here, so values are compared, not references.
		if (cardState.getValue() == null || refresh || cardState.getValue() != intState) {
			cardState.o(intState);
		}
	}


	private void setScanState(int state) {
		// Equal values are skipped, so observers see only real changes.
		if (scanState.getValue() == null || scanState.getValue() != state) {
			scanState.o(state);
		}
	}


	/**
	 * Marks both issue cards as updated, then forces a card state emission.
	 */
	@Override
	public void startScan() {
		CardManager cardManager = AppServices.getCardManager();
		cardManager.onCardUpdated("CARD_ISSUES_MS");
		cardManager.onCardUpdated("CARD_ISSUES_WP");
		refreshCardState(true);
	}

	@Override
	public void setProgress(int progress) {
		interactionAction.o(progress);
		refreshCardState(true);
	}

	@Override
	public void clear() {
		// Every held value goes back to null, so the next refreshCardState always emits.
		cardState.m(null);
		scanState.m(null);
		protectionState.m(null);

		dismissAction.m(null);
		interactionAction.m(null);

		PollingUpdater.accessibilityStatus.o(null);
		PollingUpdater.permissionStatus.o(null);
		PollingUpdater.unknownSourcesStatus.o(null);
	}

	@Override
	public void stopScan() {
		CardManager cardManager = AppServices.getCardManager();
		cardManager.hide("CARD_ISSUES_MS");
		cardManager.hide("CARD_ISSUES_WP");
		AnalyticsTracker.getInstance().sendEvent("dashboard", "dashboard_unhide_issues", "interacted");

		refreshCardState(true);
	}

	@Override
	public void pauseScan() {
		logEvent("startMonitoring()");

		ScanController controller = ScanComponents.getController(BDApplication.instance);

		// The first scan status is watched only while real time is disabled. resumeScan removes it
		// either way.
		if (!controller.isRealTimeEnabled()) {
			controller.getScanStatusLiveData().j(firstScanObserver);
		}

		controller.getScanResults().j(scanDetailsObserver);
		controller.getRealTimeStatusLiveData().j(malwareListObserver);
		controller.getFentaRelStatusLiveData().j(installObserver);

		FentaRelState.getInstance().getStatusLiveData().j(wpObserver);
		if (FentaRelState.getInstance().requiresAccessibility()) {
			PollingUpdater.accessibilityStatus.j(accessibilityObserver);
		}


		if (CardUtils.isBelowAndroidO()) {
			PollingUpdater.unknownSourcesStatus.j(unknownSourcesObserver);
		}
	}

	@Override
	public void resumeScan() {
		logEvent("stopMonitoring()");

		ScanController controller = ScanComponents.getController(BDApplication.instance);
		controller.getScanStatusLiveData().n(firstScanObserver);
		controller.getRealTimeStatusLiveData().n(malwareListObserver);
		controller.getFentaRelStatusLiveData().n(installObserver);
		controller.getScanResults().n(scanDetailsObserver);
		FentaRelState.getInstance().getStatusLiveData().n(wpObserver);
		if (FentaRelState.getInstance().requiresAccessibility()) {
			PollingUpdater.accessibilityStatus.n(accessibilityObserver);
		}


		if (CardUtils.isBelowAndroidO()) {
			PollingUpdater.unknownSourcesStatus.n(unknownSourcesObserver);
		}
	}

	@Override
	public void setIssueCount(int issuesCount) {
		dismissAction.o(issuesCount);
		refreshCardState(true);
	}

	@Override
	public boolean isScanning() {
		CardManager cardManager = AppServices.getCardManager();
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
	 * Handles one kind of Boolean status, chosen by type. Null values are ignored. Every other
	 * value ends with a card state refresh.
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
					// A null polled accessibility status counts as not granted.
					Boolean fentaRelEnabled = PollingUpdater.accessibilityStatus.getValue();
					updateProtectionState(value, fentaRelEnabled != null && fentaRelEnabled);
					break;
				case ACCESSIBILITY:
					logEvent("accessibility rights has changed = " + value);
					// Only a grant is recorded as initialized. It is never reset here.
					if (value) {
						AppServices.getSettings().setAccessibilityInitialized(value);
					}
					updateProtectionState(FentaRelState.getInstance().isEnabled(), value);
					break;
				case MALWARE_LIST:
					logEvent("malware list empty has changed = " + !value);
					ScanRange details = ScanComponents.getController(BDApplication.instance).getScanResults().getValue();
					// Same rule as the scan details observer: flag 2 wins over the derived state.
					final int scanState = details != null && details.getFlags() == 2 ? 5 :
							computeScanState();
					setScanState(scanState);
					break;
				case FIRST_SCAN:
					logEvent("firstScanComplete has changed = " + value);
					if (value) {
						// Detaches itself on the first true value, so it acts once per attach.
						ScanComponents.getController(BDApplication.instance).getScanStatusLiveData().n(firstScanObserver);

						final ScanController scanController = ScanComponents.getController(BDApplication.instance);
						final ScanRange scanDetails = scanController.getScanResults().getValue();
						final int newScanState = scanDetails != null && scanDetails.getFlags() == 2 ? 5 :
								computeScanState();
						setScanState(newScanState);
					}
					break;
				case UNKNOWN_SOURCES:
					logEvent("unknown sources has changed = " + value);
					// Only true sets state 2. False leaves the scan state unchanged.
					if (value) {
						setScanState(2);
					}
					break;

				case INSTALL:
					logEvent("success on install has changed = " + value);
					boolean enabled = ScanComponents.getController(BDApplication.instance).isSmartScanEnabled();

					// Acts only when BDUtils.isEnabled is false. False gives 3. True gives 0, but
					// only with smart scan enabled.
					if (!BDUtils.isEnabled(BDApplication.instance)) {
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
		 * Without the accessibility requirement, the state is 3 if web protection is off and 0
		 * otherwise. With it: 3 when off, 1 when accessibility was never initialized, 2 when not
		 * granted, else 0.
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
				DeviceStateRepository.this.protectionState.o(protectionState);
			}

			// Issues 1 and 2 are kept mutually exclusive. State 0 clears both.
			switch (protectionState) {
				case 0:
					IssuesManager.Companion.getInstance().removeIssue(1);
					IssuesManager.Companion.getInstance().removeIssue(2);
					break;

				case 1:
				case 3:
					IssuesManager.Companion.getInstance().addIssue(1);
					IssuesManager.Companion.getInstance().removeIssue(2);
					break;

				case 2:
					IssuesManager.Companion.getInstance().addIssue(2);
					IssuesManager.Companion.getInstance().removeIssue(1);
					break;
			}
		}

	}

	private void logEvent(String message) {
		BDUtils.logInfo("device-state-repo", message);
	}

}
