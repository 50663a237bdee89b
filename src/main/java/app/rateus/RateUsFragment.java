/*
 * Shows the rate-us card and carries out what its view model asks. onCreate gets a fragment-scoped
 * RateUsViewModel and gives it a text formatter. onCreateView binds the layout and fills the
 * texts. onActivityCreated observes the integer action stream, and handleAction turns each code
 * into a store page launch, a feedback mail, a settings update, analytics events and card
 * dismissal.
 */
package app.rateus;

import com.squareup.phrase.Phrase;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import app.attrs.AppServices;
import app.cards3.CardFragment;
import app.cards3.ResourceTextFormatter;

import com.lantavia.security.ec.AnalyticsTracker;
import com.chilisecurity.security.R;

import java.util.ArrayList;

public class RateUsFragment extends CardFragment {

	RateUsContract viewModel;
	private Observer<Integer> actionObserver = integer -> handleAction(integer);

	/**
	 * Builds the lines appended to the feedback mail: device model, Android release and the app's
	 * version name. If the package lookup throws NameNotFoundException, the placeholder version is
	 * kept, so the list always has three entries.
	 */
	private ArrayList<String> buildDeviceInfo() {
		ArrayList<String> infoList = new ArrayList<>();

		infoList.add("Device Model: " + Build.MODEL);
		infoList.add("Android version: " + Build.VERSION.RELEASE);

		String productVersion = "1.0_default_version";
		try {
			PackageInfo pInfo = requireActivity().getPackageManager().getPackageInfo("com.chilisecurity.security", 0);
			productVersion = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException unused) {
		}
		infoList.add("Product version: " + productVersion);

		return infoList;
	}

	/**
	 * Codes 0 and 1 come from the first question, 2 and 3 from the rate step, and 4 and 5 from the
	 * feedback step. A null event does nothing. Every code except 4 reaches the card list refresh
	 * call at the end.
	 */
	private void handleAction(Integer action) {
		if (action == null) {
			return;
		}

		// the trigger source is read but not used here
		AppServices.getSettings().getTriggerSource();

		switch (action.intValue()) {
			case 0:
				trackInteraction("enjoy_yes");
				break;
			case 1:
				trackInteraction("enjoy_not_really");
				break;
			case 2:
				try {
					// The rate-us state is saved only after startActivity returns. If no activity
					// handles the market link, the exception is swallowed, but rate_ok is still
					// tracked and the card list is still refreshed.
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.chilisecurity.security"));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);

					AppServices.getSettings().setRateUsState(4);
				} catch (ActivityNotFoundException e) {
				}
				trackInteraction("rate_ok");
				break;
			case 3:
				// Declining to rate sets the same rate-us state value as case 2, logs a closed
				// event and dismisses the card.
				AppServices.getSettings().setRateUsState(4);
				trackFeedback("rating");
				onCardDismissed(true);
				break;
			case 4:
				try {
					// The mail body is the first content string, blank lines, the second content
					// string, then the device info one per line. The subject comes from Phrase
					// filling the app_name_long placeholder.
					Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
					String subject = Phrase.from(requireContext(), R.string.rate_us_email_subject)
							.put("app_name_long", getString(R.string.app_name_long))
							.format()
							.toString();

					intent.putExtra(Intent.EXTRA_EMAIL, new String[] { getString(R.string.feedback_email) });
					intent.putExtra(Intent.EXTRA_SUBJECT, subject);
					intent.putExtra(Intent.EXTRA_TEXT,
							getString(R.string.rate_us_email_content1) + "\n\n\n\n" +
							getString(R.string.rate_us_email_content2) + "\n\n" + TextUtils.join("\n", buildDeviceInfo()));
					startActivity(Intent.createChooser(intent, getString(R.string.rate_us_send_email)));

					AppServices.getSettings().setRateUsState(4);
				} catch (ActivityNotFoundException e) {
				}
				trackInteraction("feedback_sure");
				AppServices.getCardManager().refreshCardList();
				// Returns here because the card list was already refreshed just above. Breaking
				// instead would reach the final call and refresh a second time.
				return;
			case 5:
				AppServices.getSettings().setRateUsState(4);
				trackFeedback("feedback");
				onCardDismissed(true);
				break;
			default:
				break;
		}

		AppServices.getCardManager().refreshCardList();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Tied to the view lifecycle, so events are handled only while the view exists, and the
		// observer is removed when the view is destroyed.
		viewModel.getActionEvents().observe(getViewLifecycleOwner(), actionObserver);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Scoped to this fragment, so the view model and its step survive configuration changes.
		// The formatter must be set here, before onCreateView calls updateTexts, because
		// updateTexts dereferences it.
		viewModel = new ViewModelProvider(this).get(RateUsViewModel.class);
		viewModel.setResourceProvider(new ResourceTextFormatter());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewDataBinding binding = DataBindingUtil.inflate(inflater, R.layout.card_rate_us_new_design, container, false);

		binding.setVariable(9, viewModel);
		viewModel.updateTexts();

		// The focus request is one-shot: the flag is cleared after the root takes focus, so later
		// view creations don't take it again.
		if (AppServices.getSettings().isFocusRequested()) {
			binding.getRoot().requestFocus();
			AppServices.getSettings().setFocusRequested(false);
		}

		return binding.getRoot();
	}

	private void trackFeedback(String action) {
		AnalyticsTracker.getInstance().trackEvent("rate_us", action, "closed");
	}

	private void trackInteraction(String action) {
		AnalyticsTracker.getInstance().trackEvent("rate_us", action, "interacted");
	}
}
