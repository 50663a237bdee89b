/*
 * Collects an activation code, checks it locally, and sends it to
 * SubscriptionRedeemerKt.activateCode with this fragment as the callback. onCheckResult then
 * closes the progress dialog and either shows an error on the input layout or handles success: it
 * posts a ResultHolder on the EventBus, shows a toast and clears the field. Fragment arguments and
 * saved state are merged into savedArguments, so the "dialog_instantiation_location" entry
 * survives recreation. A card links to a web page; it is made visible only for result 3004 and is
 * hidden on each submitAndHideCard call.
 */
package app.dashboard2;

import com.squareup.phrase.Phrase;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bd.android.connect.subscriptions.SubscriptionManager;
import com.bd.android.shared.BDUtils;
import com.bd.android.shared.SharedUtils;
import com.lantavia.security.AppConfig;
import com.lantavia.security.BDApplication;
import com.lantavia.security.FeatureUtils;
import com.lantavia.security.ec.AnalyticsTracker;
import com.chilisecurity.security.R;
import com.google.android.material.textfield.TextInputLayout;

import app.viewmodel2.ResultHolder;

import org.greenrobot.eventbus.EventBus;


import animation2.ProgressDialogFragment;

import app.subscription2.SubscriptionRedeemerKt;

/**
 * Handles the Activation code part of the UI
 */
public class ActivateLicenseKeyFragment extends Fragment implements SubscriptionManager.ResultCallback {
	private TextInputLayout inputLayout;
	private TextView codeEdit;
	/**
	 * Holds the merged arguments and saved state, and is written back in onSaveInstanceState so it
	 * carries through every recreation.
	 */
	private Bundle savedArguments = new Bundle();
	private View centralRedirectCard;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_activate_license_key, container, false);
		inputLayout = view.findViewById(R.id.til);
		// Error display is enabled up front because every failure path reports through
		// inputLayout.setError.
		inputLayout.setErrorEnabled(true);
		codeEdit = view.findViewById(R.id.activation_code_edit);
		InputFilter[] FilterArray = new InputFilter[1];
		// Caps typed input at 25 characters; with the 7-character minimum in submitActivationCode,
		// accepted trimmed codes are 7 to 25 characters long.
		FilterArray[0] = new InputFilter.LengthFilter(25);
		codeEdit.setFilters(FilterArray);
		// Any editor action submits the code whatever its actionId, and returning true consumes
		// the event.
		codeEdit.setOnEditorActionListener(this::onEditorAction);
		centralRedirectCard = view.findViewById(R.id.central_redirect_card);
		TextView centralRedirectText = view.findViewById(R.id.central_redirect_text);
		// Fills the company_name, central_url and central_url_long placeholders of the string
		// resource, then parses the result as HTML so its markup is rendered.
		Spanned htmlText = Html.fromHtml(Phrase.from(view.getContext(), R.string.activate_code_central)
				.put("company_name", view.getContext().getString(R.string.company_name))
				.put("central_url", AppConfig.centralUrl)
				.put("central_url_long", AppConfig.getCentralUrl())
				.format()
				.toString());
		centralRedirectText.setText(htmlText);
		centralRedirectText.setOnClickListener(v -> {
			openCentralRedirect(v);
		});
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			// Arguments go in first and saved state second, so a saved value replaces an argument
			// that has the same key.
			savedArguments.putAll(getArguments());
		}
		if (savedInstanceState != null) {
			savedArguments.putAll(savedInstanceState);
		}
	}

	private static void openCentralRedirect(View v) {
		// getBrowserIntent can return null, in which case the tap does nothing.
		Intent intent = FeatureUtils.getBrowserIntent(v.getContext(), AppConfig.getCentralUrl());
		if (intent != null) {
			v.getContext().startActivity(intent);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Writing the merged bundle back lets the next onCreate restore it from
		// savedInstanceState.
		outState.putAll(savedArguments);
	}

	@Override
	public void onCheckResult(int result) {
		if (!isAdded() && getActivity() == null) {
			return;
		}
		// The progress dialog is dismissed before the switch, so it closes on success and on every
		// error code.
		finishWithResult();
		switch (result) {
			case 3000:
				inputLayout.setError(getString(R.string.activation_code_not_valid));
				break;
			case 3001:
				inputLayout.setError(getString(R.string.activation_code_already_used));
				break;
			case 3002:
				inputLayout.setError(getString(R.string.activation_code_do_not_match));
				break;
			case 3003:
				inputLayout.setError(getString(R.string.activation_code_existing_better));
				break;
			case 3004:
				inputLayout.setError(getString(R.string.activation_code_for_different_app));
				// Only this code reveals the redirect card, pointing the user to the web page; the
				// next submitAndHideCard hides it again.
				centralRedirectCard.setVisibility(View.VISIBLE);
				break;
			case -102:
				inputLayout.setError(getString(R.string.ds_no_internet));
				break;
			case 2003:
				inputLayout.setError(getString(R.string.device_quota_exceeded));
				break;
			case 2000:
				BDApplication.logger.log("ActivateLicenseKeyFragment.subscription_valid");
				// Subscribers such as LicenseKeyDialog receive this ResultHolder; that dialog
				// dismisses itself on it.
				EventBus.getDefault().post(new ResultHolder(result));
				SharedUtils.showToastOnUIThread(getActivity(), getString(R.string.ds_congratulation_activation), true, false);
				codeEdit.setText("");
				AnalyticsTracker.getInstance().trackEvent("account_info", "activation_code_dialog", "success");
				break;
			case 2002:
				inputLayout.setError(getString(R.string.activation_code_no_subscription));
				break;
			case 4000:
				inputLayout.setError(getString(R.string.activation_code_trial_already_started));
				break;
			default:
				// Unlisted codes show the generic message with the number appended, for example
				// 5000 gives "<unknown error text> : 5000".
				inputLayout.setError(getString(R.string.LoginActivity_unknown_error) + " : " + result);
				break;
		}
	}

	/**
	 * Entry point for the dialog's Activate button; the card is hidden even when local validation
	 * rejects the code.
	 */
	public void submitAndHideCard() {
		submitActivationCode();
		centralRedirectCard.setVisibility(View.GONE);
	}

	private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		submitActivationCode();
		return true;
	}

	private void submitActivationCode() {
		final String source = savedArguments.getString("dialog_instantiation_location");
		String code = codeEdit.getText().toString().trim();
		// Checks run on the trimmed text: empty gives the empty-key error, 1 to 6 characters (e.g.
		// "ABC123") gives not-valid, and no network gives only a toast, with no field error and no
		// progress dialog.
		if (code.length() == 0) {
			inputLayout.setError(getString(R.string.LicenseEmptyKey));
			return;
		}
		if (code.length() < 7) {
			inputLayout.setError(getString(R.string.activation_code_not_valid));
			return;
		}
		if (!BDUtils.isNetworkConnected(requireContext())) {
			SharedUtils.showToastOnUIThread(getActivity(), getString(R.string.ds_no_internet), true, false);
			return;
		}
		// The progress dialog is shown before the request so that onCheckResult has one to
		// dismiss.
		showProgress();
		// The outcome comes back through onCheckResult.
		SubscriptionRedeemerKt.activateCode(code, this);
	}

	public void finishWithResult() {
		ProgressDialogFragment.dismiss(getFragmentManager(), getActivity());
	}

	public void showProgress() {
		ProgressDialogFragment.show(getFragmentManager(), getActivity());
	}
}
