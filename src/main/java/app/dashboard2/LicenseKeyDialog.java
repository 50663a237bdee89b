/*
 * Dialog that hosts ActivateLicenseKeyFragment as a child, forwards the Activate button to its
 * submitAndHideCard, and dismisses on Cancel. Between onStart and onStop it listens on the
 * EventBus for the ResultHolder the child posts on successful activation, and closes itself when
 * one arrives. On first creation it records an analytics event with the instantiation location, or
 * "menu" when none was given.
 */
package app.dashboard2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.lantavia.security.ec.AnalyticsTracker;
import com.chilisecurity.security.R;

import app.viewmodel2.ResultHolder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

public class LicenseKeyDialog extends DialogFragment implements View.OnClickListener {

	/**
	 * Tag used to find the existing child fragment after recreation instead of adding a second
	 * one.
	 */
	private static final String CONTAINER_FRAG_TAG = "added_tag";

	private ActivateLicenseKeyFragment keyFragment = null;

	/**
	 * use this method to create a {@link LicenseKeyDialog} instance
	 *
	 * @param instantiationLocation location where the dialog is instantiated; may be null
	 *
	 * @return the instance
	 */
	public static LicenseKeyDialog newInstance(String instantiationLocation) {
		// Arguments are set only for a non-null location; otherwise getArguments() is null and
		// onCreate falls back to "menu".
		LicenseKeyDialog dialog = new LicenseKeyDialog();
		if (instantiationLocation != null) {
			Bundle args = new Bundle();
			args.putString("dialog_instantiation_location", instantiationLocation);
			dialog.setArguments(args);
		}
		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		setRetainInstance(true);
		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Theme_CustomDialog);
		String instantiationLocation = "menu";
		if (args != null && args.containsKey("dialog_instantiation_location")) {
			instantiationLocation = args.getString("dialog_instantiation_location");
		}
		// savedInstanceState is null only on first creation, so the event is not repeated on
		// recreation.
		if (savedInstanceState == null) {
			AnalyticsTracker.getInstance().trackEvent("account_info", "activation_code_dialog", instantiationLocation);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_activate_license_key, container, false);
		FragmentManager fm = getChildFragmentManager();
		// An existing child is reused; a new one receives this dialog's arguments so it can read
		// the instantiation location.
		keyFragment = (ActivateLicenseKeyFragment) fm.findFragmentByTag(CONTAINER_FRAG_TAG);
		if (keyFragment == null) {
			keyFragment = new ActivateLicenseKeyFragment();
			keyFragment.setArguments(getArguments());
			fm.beginTransaction().add(R.id.container, keyFragment, CONTAINER_FRAG_TAG).commit();
		}
		view.findViewById(R.id.btnCancel).setOnClickListener(this);
		view.findViewById(R.id.btnActivate).setOnClickListener(this);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Registration is paired with onStop, so a ResultHolder posted while the dialog is stopped
		// is not delivered to it.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnCancel:
				dismiss();
				break;
			case R.id.btnActivate:
				// keyFragment is assigned in onCreateView, before either button can be clicked.
				keyFragment.submitAndHideCard();
				break;
		}
	}

	/**
	 * MAIN thread mode runs dismiss on the UI thread; the payload is ignored, so any ResultHolder
	 * closes the dialog.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onSubscriptionResponse(ResultHolder ignored) {
		dismiss();
	}
}
