/*
 * Shows a secure overlay while PIN entry is locked out and counts down the lockout that is stored
 * in the security settings. On resume, the remaining time is recomputed from the stored start time
 * and duration. A timer then updates the message once per second. When the time runs out, or the
 * user dismisses the overlay, the outcome is reported through onActivityResult of the target
 * fragment, and the dialog is closed. The countDownTimer field marks whether a countdown is live.
 */
package adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import app.attrs.AppServices;
import app.attrs.ForgotPasswordMessages;

import time.Clock;

import com.lantavia.security.PinLockoutSettings;
import com.chilisecurity.security.R;

import java.util.concurrent.TimeUnit;

public class PinTimeoutDialogFragment extends DialogFragment implements View.OnClickListener {
    private static String TAG = PinTimeoutDialogFragment.class.getSimpleName();
    CountDownTimer countDownTimer = null;
    private PinLockoutSettings securitySettings;

    /**
     * Returns true only if a timer was running. Nulling it makes any later call return false.
     */
    private boolean cancelCountdown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
            return true;
        }
        return false;
    }

    private void finishWithResult(int resultCode) {
        // The cancel button, an outside touch and onFinish all come through here. Because of that,
        // the first of them to fire delivers the result and the others do nothing.
        if (cancelCountdown()) {
            deliverResult(resultCode);
        }
    }

    private void deliverResult(int resultCode) {
        Fragment target = getTargetFragment();
        if (target != null) {
            target.onActivityResult(getTargetRequestCode(), resultCode, null);
        }
        dismiss();
    }

    public static void showIfAbsent(FragmentManager fragmentManager, int targetRequestCode, Fragment targetFragment) {
        // The tag lookup keeps a second overlay from stacking on one already shown.
        // commitAllowingStateLoss lets the dialog be added even after the activity state has been
        // saved.
        if (fragmentManager.findFragmentByTag(TAG) == null) {
            Fragment dialog = new PinTimeoutDialogFragment();
            if (targetFragment != null) {
                dialog.setTargetFragment(targetFragment, targetRequestCode);
            }
            fragmentManager.beginTransaction().add(dialog, TAG).commitAllowingStateLoss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        securitySettings = AppServices.getSecuritySettings();
    }

    @Override
    public void onPause() {
        super.onPause();
        // A pause stops the countdown and closes the dialog without reporting a result. The stored
        // start time is kept, so the next showing resumes the same lockout.
        cancelCountdown();
        dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
        startCountdown();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        finishWithResult(Activity.RESULT_CANCELED);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.got_it_button) {
            finishWithResult(Activity.RESULT_CANCELED);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setRetainInstance(true);
        Dialog dialog = new Dialog(getActivity());

        // FLAG_SECURE keeps the lockout screen out of screenshots and off non-secure displays.
        // Touching outside the dialog cancels it, which reports RESULT_CANCELED through onCancel.
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.pin_timeout_overlay);

        TextView tvForgotPassword = (TextView) dialog.findViewById(R.id.tvForgotPass);
        tvForgotPassword.setText(Html.fromHtml(ForgotPasswordMessages.getInstance(getContext()).getSubtitle()));
        // LinkMovementMethod makes the links in the HTML subtitle respond to taps.
        tvForgotPassword.setMovementMethod(LinkMovementMethod.getInstance());
        dialog.findViewById(R.id.got_it_button).setOnClickListener(this);
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        return dialog;
    }

    private void startCountdown() {
        // The work is posted to the main looper so that it runs after onResume returns, when
        // getDialog() can return the shown dialog.
        Handler countdownStarter = new Handler(getActivity().getMainLooper());
        countdownStarter.post(new Runnable() {
            @Override
            public void run() {
                long initialTime;
                long ts = securitySettings.getPinLockoutStartTime();
                long now = Clock.now();

                // A start time of 0 means no lockout has been recorded. The current time becomes
                // the start, and the full duration remains. Otherwise the remaining time is start
                // plus duration minus now, so start 10000, duration 30000 and now 25000 leave
                // 15000 ms, shown as 15 seconds.
                if (0 == ts) {
                    initialTime = securitySettings.getPinLockoutDuration();
                    securitySettings.setPinLockoutStartTime(now);
                } else {
                    initialTime = (ts + securitySettings.getPinLockoutDuration()) - now;
                }
                // An expired lockout clears the start time and reports RESULT_OK at once, without
                // creating a timer. A remaining time of exactly 0 still goes through the timer.
                if (0 > initialTime) {
                    securitySettings.setPinLockoutStartTime(0);
                    deliverResult(Activity.RESULT_OK);
                    return;
                }

                final TextView tvMessage = (TextView) getDialog().findViewById(R.id.tvMessage);
                tvMessage.setText(getResources().getString(R.string.try_again_in_x_seconds, TimeUnit.MILLISECONDS.toSeconds(initialTime)));

                countDownTimer = new CountDownTimer(initialTime, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Ticks can arrive after the fragment is detached, when getActivity()
                        // would be null, so the update is skipped then.
                        if (isAdded()) {
                            long diff = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished);
                            Resources res = getActivity().getResources();
                            String newMessage = res.getString(R.string.try_again_in_x_seconds, diff);
                            tvMessage.setText(newMessage);
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Clearing the start time makes the next lockout begin from a fresh
                        // timestamp.
                        securitySettings.setPinLockoutStartTime(0);
                        finishWithResult(Activity.RESULT_OK);
                    }
                };
                countDownTimer.start();
            }
        });
    }
}
