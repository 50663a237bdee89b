/*
 * Explains a permission and reports the user's choice. show and showWithTarget pack the
 * description resource, toast resource, settings flag and request code into arguments and add the
 * dialog allowing state loss. The turn-on button either opens this app's details settings screen,
 * with an optional toast, or reports success. Not-now and cancel report cancellation. Results go
 * to the target fragment's onActivityResult when one is set, otherwise out as a local broadcast
 * carrying EXTRA_REQUEST_ID.
 */
package app.dashboard2;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bd.android.shared.SharedUtils;
import com.lantavia.security.BDApplication;
import com.chilisecurity.security.R;

import java.util.Objects;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class PermissionDialog extends DialogFragment implements View.OnClickListener {
	private static final String ARG_PERM_DESCR_CONTENT = "ARG_PERM_DESCR_CONTENT";
	private static final String ARG_TOAST_CONTENT = "ARG_TOAST_CONTENT";
	private static final String ARG_GO_TO_APP_INFO_BOOL = "ARG_GO_TO_APP_INFO_BOOL";
	private static final String ARG_REQUEST_CODE = "ARG_REQUEST_CODE";

	/**
	 * These three fields are filled from the arguments in onCreateView before any click can reach
	 * them.
	 */
	private boolean goToAppSettings = false;
	private int toastResId = 0;
	private int requestCode = -1;

	public static void show(FragmentManager fm, int descriptionResId, int toastResId, boolean goToAppSettings, int requestCode) {
		// Without a target, results are sent as local broadcasts.
		showWithTarget(fm, descriptionResId, toastResId, goToAppSettings, requestCode, null);
	}

	public static void showWithTarget(FragmentManager fm, int descriptionResId, int toastResId, boolean goToAppSettings, int requestCode, Fragment targetFragment) {
		Bundle args = new Bundle();
		args.putInt(ARG_PERM_DESCR_CONTENT, descriptionResId);
		args.putInt(ARG_TOAST_CONTENT, toastResId);
		args.putBoolean(ARG_GO_TO_APP_INFO_BOOL, goToAppSettings);
		args.putInt(ARG_REQUEST_CODE, requestCode);
		DialogFragment frag = new PermissionDialog();
		frag.setArguments(args);
		if (targetFragment != null) {
			// The request code is stored both in the arguments and as the target request code.
			frag.setTargetFragment(targetFragment, requestCode);
		}
		// commitAllowingStateLoss lets the dialog be added even after the host has saved its
		// state.
		fm.beginTransaction().add(frag, "PermissionDialog").commitAllowingStateLoss();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Theme_CustomDialog);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_permissions, container, false);
		view.findViewById(R.id.notNow).setOnClickListener(this);
		view.findViewById(R.id.btn_turn_on).setOnClickListener(this);

		// Arguments must exist, so the dialog has to be created through show or showWithTarget;
		// otherwise this throws.
		Bundle args = Objects.requireNonNull(getArguments());
		int bodyResId = args.getInt(ARG_PERM_DESCR_CONTENT, 0);
		toastResId = args.getInt(ARG_TOAST_CONTENT, 0);
		goToAppSettings = args.getBoolean(ARG_GO_TO_APP_INFO_BOOL, false);
		requestCode = args.getInt(ARG_REQUEST_CODE);

		((TextView) view.findViewById(R.id.tv_perm_description_content)).setText(
				HtmlCompat.fromHtml(getString(bodyResId), HtmlCompat.FROM_HTML_MODE_LEGACY));

		// Touching outside cancels the dialog, which routes through onCancel to the cancel action.
		getDialog().setCanceledOnTouchOutside(true);

		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.notNow:
				runCancelAction();
				break;
			case R.id.btn_turn_on:
				// This path sends no result to a target or broadcast; it only opens settings and,
				// when toastResId is not 0, shows a toast.
				if (goToAppSettings) {
					Intent intent = new Intent();
					// The application details settings action, with a package URI for this app;
					// FLAG_ACTIVITY_NO_HISTORY keeps that screen out of the history once the user
					// leaves it.
					intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
					Uri uri = Uri.fromParts("package", requireContext().getPackageName(), null);
					intent.setData(uri);
					requireContext().startActivity(intent);
					if (toastResId != 0) {
						SharedUtils.showToastOnUIThread(getActivity(), getString(toastResId), true, false);
					}
				} else {
					runTurnOnAction();
				}
				break;
		}
		// Every click ends by dismissing; dismiss() does not call onCancel, so not-now reports
		// cancellation once.
		dismiss();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		runCancelAction();
	}

	private void runCancelAction() {
		// Without a target the request id travels in EXTRA_REQUEST_ID; with one, RESULT_CANCELED
		// is delivered with getTargetRequestCode() as the request code.
		if (getTargetFragment() == null) {
			Intent intent = new Intent();
			intent.putExtra("EXTRA_REQUEST_ID", requestCode);
			intent.setAction("com.lantavia.security.ACTION_CANCEL_PERM");
			BDApplication.logger.log("PermissionDialog.executeCancelAction");
			LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(intent);
		} else {
			getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, null);
		}
	}

	/**
	 * Mirrors runCancelAction, with ACTION_TURN_ON_PERM for broadcasts and RESULT_OK for a target.
	 */
	private void runTurnOnAction() {
		if (getTargetFragment() == null) {
			Intent intent = new Intent();
			intent.putExtra("EXTRA_REQUEST_ID", requestCode);
			intent.setAction("com.lantavia.security.ACTION_TURN_ON_PERM");
			BDApplication.logger.log("PermissionDialog.executeTurnOnAction");
			LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(intent);
		} else {
			getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
		}
	}
}
