/*
 * A dashboard card that hosts an UpsellFragment in its container and reacts to upsell events
 * through a controller created anew on each start. onStart attaches this fragment as the listener
 * and starts the controller, and onStop stops it. A positive event dismisses the card, and a
 * negative one opens the license key dialog.
 */
package com.lantavia.security.material.cards.upsell;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.chilisecurity.security.R;

import app.analytics.AdobeAnalytics;

import app.cards3.CardFragment;

import app.dashboard2.LicenseKeyDialog;

import app.promo.ProtectionController;

import app.promo.UpsellListener;

import app.upsell2.UpsellFragment;

public class UpsellCardFragment extends CardFragment implements UpsellListener {
	private final String fragmentTag = UpsellFragment.class.getSimpleName();
	private ProtectionController controller;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.card_subscriptions_animated_fragment, container, false);
		Fragment fragment = new UpsellFragment();
		Bundle args = new Bundle();
		args.putString("TRANS_NAME", getString(R.string.upsell_transition_name));
		args.putString("card_id", cardId);
		args.putString("source", "dashboard_big_card");
		fragment.setArguments(args);
		// After recreation the child manager may already hold the tagged child, so the check keeps
		// it from being added twice; the fragment built above is then unused.
		if (getChildFragmentManager().findFragmentByTag(fragmentTag) == null) {
			getChildFragmentManager().beginTransaction().add(R.id.subscriptionsCardContainer, fragment, fragmentTag).commit();
		}
		return view;
	}

	@Override
	public void onNegative() {
		LicenseKeyDialog licenseKeyDialog = LicenseKeyDialog.newInstance("dashboard_card");
		licenseKeyDialog.show(getChildFragmentManager(), "activate_license");
		AdobeAnalytics.trackState("activationcode", null);
	}

	@Override
	public void onStart() {
		super.onStart();
		// onStop stops the controller created by the matching onStart, so the two callbacks must
		// stay paired.
		controller = new UpsellCardController();
		controller.attachView(this);
		controller.start();
	}

	@Override
	public void onStop() {
		super.onStop();
		controller.stop();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onPositive() {
		onCardDismissed(true);
	}
}
