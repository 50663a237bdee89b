/*
 * Asks the user to confirm identity, by biometrics or by a typed PIN, before a protected action,
 * and notifies the supplied CompletionCallback at most once on success. showPasswordDialog adds at
 * most one instance under TAG. onResume then either opens PinTimeoutDialogFragment when locked out
 * or starts the biometric prompt, hiding the PIN layout while the system prompt is up and fading
 * it back in on errors. A PIN is checked when its length reaches the PIN length or when the editor
 * action fires, and failures count toward lockout in PinLockoutSettings. finishWithResult
 * dismisses the dialog, clears the application's authRequired flag, notifies the listener and
 * resets failed attempts.
 */
package adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.lantavia.security.AppConfig;
import com.lantavia.security.BDApplication;
import com.lantavia.security.PinLockoutSettings;
import com.bd.android.connect.login.ConnectLoginHelper;
import com.bd.android.shared.SharedUtils;
import com.chilisecurity.security.R;
import com.google.android.material.textfield.TextInputEditText;

import antitheft.CompletionCallback;
import app.attrs.AppServices;
import app.attrs.ForgotPasswordMessages;
import app.biometric.BiometricUtilsKt;
import app.stats2.StatsLogger;

import java.util.concurrent.Executor;

public class PasswordCheckDialogFragment extends DialogFragment {

    private static String TAG = PasswordCheckDialogFragment.class.getName();
    private TextInputEditText passwordField;
    private PinLockoutSettings pinLockoutSettings;
    /**
     * Request code passed to PinTimeoutDialogFragment and matched in onActivityResult.
     */
    public static int CREDENTIAL_REQUEST_CODE = 1011;
    private BiometricPrompt biometricPrompt;
    private Dialog dialog;
    private CompletionCallback listener;
    /**
     * Stays -1 when no module is given; only module 2048 reports failed attempts to StatsLogger.
     */
    private int moduleId = -1;
    private Button notNowButton;
    private Button useBiometricsButton;
    private AppCompatTextView biometricsErrorText;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pinLockoutSettings = AppServices.getPinLockoutSettings();
        // The prompt is bound to this fragment and runs its callbacks on the main executor, so
        // they can touch dialog views directly.
        biometricPrompt = createBiometricPrompt(requireContext());
    }

    public static void showPasswordDialog(FragmentManager fm, CompletionCallback listener, int moduleId) {
        // The tag lookup keeps a second dialog from stacking on an existing one.
        // commitAllowingStateLoss lets the add go through even after the activity has saved its
        // state.
        if (fm.findFragmentByTag(TAG) == null) {
            PasswordCheckDialogFragment checkPasswordFragment = new PasswordCheckDialogFragment();
            checkPasswordFragment.setListener(listener, moduleId);
            fm.beginTransaction().add(checkPasswordFragment, TAG).commitAllowingStateLoss();
        }
    }

    /**
     * The listener and module id live only in fields; setRetainInstance(true) in onCreateDialog
     * keeps them across configuration changes.
     */
    public void setListener(CompletionCallback listener, int moduleId) {
        this.listener = listener;
        this.moduleId = moduleId;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Cancels any open system prompt so it does not outlive the dialog.
        if (biometricPrompt != null) {
            biometricPrompt.cancelAuthentication();
        }
    }

    public void startBiometricAuth(Context context) {
        if (context == null) {
            return;
        }
        BiometricPrompt.PromptInfo promptInfo = BiometricUtilsKt.createPromptInfo();

        // When biometrics are unavailable nothing happens here and the PIN layout stays visible.
        // Otherwise the layout is hidden so only the system prompt shows. This relies on
        // onCreateDialog having already set dialog.
        if (BiometricUtilsKt.isBiometricAvailable(context)) {

            Animation animation = AnimationUtils.loadAnimation(context, R.anim.fade_out);
            View view = dialog.findViewById(R.id.check_password_dialog_root);
            view.startAnimation(animation);
            view.setVisibility(View.GONE);

            biometricPrompt.authenticate(promptInfo);
        }
    }

    public BiometricPrompt createBiometricPrompt(final Context context) {
        if (context == null) {
            return null;
        }
        Executor executor = ContextCompat.getMainExecutor(context);

        BiometricPrompt.AuthenticationCallback callback = new BiometricPrompt.AuthenticationCallback() {

            @Override
            public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                // 2: unlocked with biometrics
                finishWithResult(2);
            }

            @Override
            public void onAuthenticationError(final int errorCode, @NonNull final CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);

                // A user cancel closes the whole dialog instead of falling back to the PIN. Every
                // other error ends by fading the PIN layout back in. The two lockout errors are
                // also recorded and swap the biometrics button for an error text.
                if (errorCode == BiometricPrompt.ERROR_USER_CANCELED) {
                    dialog.dismiss();
                    return;
                } else if (errorCode == BiometricPrompt.ERROR_LOCKOUT) {
                    AppServices.getBiometricSettings().setLockout(true);
                    useBiometricsButton.setVisibility(View.GONE);
                    biometricsErrorText.setVisibility(View.VISIBLE);
                } else if (errorCode == BiometricPrompt.ERROR_LOCKOUT_PERMANENT) {
                    AppServices.getBiometricSettings().setPermanentLockout(true);
                    useBiometricsButton.setVisibility(View.GONE);
                    biometricsErrorText.setVisibility(View.VISIBLE);
                }

                Animation animation = AnimationUtils.loadAnimation(context, R.anim.fade_in);
                View view = dialog.findViewById(R.id.check_password_dialog_root);
                view.setVisibility(View.VISIBLE);
                view.startAnimation(animation);
            }
        };

        return new BiometricPrompt(this, executor, callback);
    }

    @Override
    public void onPause() {
        // Paired with onResume, which starts the prompt again when the user returns.
        if (biometricPrompt != null) {
            biometricPrompt.cancelAuthentication();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Lockout is checked first, so a locked-out user is sent to the credential screen and
        // never offered biometrics.
        if (pinLockoutSettings.isLockedOut()) {
            openDeviceCredentialScreen();
        } else {
            startBiometricAuth(requireContext());
        }
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setRetainInstance(true);

        dialog = new Dialog(getActivity());

        // FLAG_SECURE blocks screenshots and hides the dialog content in the recent-apps view.
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_check_password);

        useBiometricsButton = dialog.findViewById(R.id.use_biometrics_button);
        biometricsErrorText = dialog.findViewById(R.id.biometrics_error_text);

        TextView forgotPassTextView = dialog.findViewById(R.id.tvSmsForgotPass);
        // The subtitle is parsed as HTML, and LinkMovementMethod makes its links clickable.
        forgotPassTextView.setText(Html.fromHtml(ForgotPasswordMessages.getInstance(getContext()).getSubtitle()));
        forgotPassTextView.setMovementMethod(LinkMovementMethod.getInstance());

        notNowButton = dialog.findViewById(R.id.not_now_button);
        notNowButton.setOnClickListener(this::onNotNowClicked);

        passwordField = dialog.findViewById(R.id.etPinNumber);
        passwordField.setTypeface(Typeface.DEFAULT);
        passwordField.setOnEditorActionListener(this::onPasswordEditorAction);

        passwordField.addTextChangedListener(new PasswordCheckDialogFragment.PinTextWatcher());

        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);

        setupBiometricsButton(dialog);

        return dialog;
    }

    private void onNotNowClicked(View view) {
        dismiss();
    }

    private void onUseBiometricsClicked(View view) {
        startBiometricAuth(requireContext());
    }

    private boolean onPasswordEditorAction(TextView v, int actionId, KeyEvent event) {

        // Input shorter than 4 characters is ignored. Returning true consumes the action and keeps
        // the dialog open.
        if (TextUtils.isEmpty(passwordField.getText()) || passwordField.length() < 4) {
            return true;
        }

        // On success, checkPassword has already finished the dialog, and tryUnlock only clears the
        // lockout level. A failure counts an attempt, clears the field and, for module 2048,
        // reports result 0.
        if (checkPassword(passwordField)) {
            tryUnlock();
        } else {
            pinLockoutSettings.incrementFailedAttempts();
            v.setText("");

            if (moduleId == 2048) {
                StatsLogger.reportResult(0);
            }
        }

        return true;
    }

    private void setupBiometricsButton(Dialog d) {
        if (BiometricUtilsKt.isBiometricAvailable(d.getContext())) {
            useBiometricsButton.setVisibility(View.VISIBLE);
            useBiometricsButton.setOnClickListener(this::onUseBiometricsClicked);
        } else {
            useBiometricsButton.setVisibility(View.GONE);
        }
    }

    private void openDeviceCredentialScreen() {
        // The dialog is hidden rather than dismissed, so onActivityResult can show it again with
        // input re-enabled.
        PinTimeoutDialogFragment.showIfAbsent(getFragmentManager(), CREDENTIAL_REQUEST_CODE, this);
        passwordField.setEnabled(false);
        biometricPrompt.cancelAuthentication();
        getDialog().hide();
    }

    private void tryUnlock() {
        // The lockout level is reset only when one is set.
        if (pinLockoutSettings.getLockoutLevel() > 0) {
            pinLockoutSettings.resetLockoutLevel();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CREDENTIAL_REQUEST_CODE) {
            // Any result other than OK dismisses the dialog without notifying the listener.
            if (Activity.RESULT_OK == resultCode) {
                getDialog().show();
                passwordField.setEnabled(true);
                startBiometricAuth(requireContext());
            } else {
                dismiss();
            }
        }
    }

    /**
     * Accepts any non-empty text that SharedUtils.isPinValid accepts, and performs no other
     * comparison.
     */
    private boolean checkPassword(EditText passwordField) {
        String password = passwordField.getText().toString();

        if (TextUtils.isEmpty(password)) {
            return false;
        }

        if (!SharedUtils.isPinValid(password)) {
            return false;
        }

        // When not logged in, the PIN is also sent asynchronously with the full Connect app id and
        // its key, and the result is not awaited.
        if (!SharedUtils.isLoggedIn()) {
            SharedUtils.sendAppPinAsync(
                    getActivity(),
                    password,
                    AppConfig.fullConnectAppId,
                    ConnectLoginHelper.getAppKey(
                            AppConfig.fullConnectAppId));
        }
        // Clearing the field runs the text watcher again with an empty text before
        // finishWithResult proceeds.
        passwordField.setText("");
        // 1: unlocked with the password
        finishWithResult(1);
        return true;
    }

    private void finishWithResult(int sourceType) {
        // The listener is cleared right after onComplete, so later successes do not notify it
        // twice.
        dismiss();
        BDApplication.instance.authRequired = false;
        if (listener != null) {
            listener.onComplete();
            listener = null;
        }

        pinLockoutSettings.resetFailedAttempts();
    }

    /**
     * Checks the PIN automatically as soon as the typed length equals SharedUtils.getPinLength.
     */
    private class PinTextWatcher implements TextWatcher {

        /**
         * Set before each edit and true when characters are only removed. Example: with a 4-digit
         * PIN, typing 5 digits and deleting one reaches length 4 with deleting true, so a failed
         * check there counts no attempt.
         */
        boolean deleting;


        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() == SharedUtils.getPinLength()) {
                if (checkPassword(passwordField)) {
                    tryUnlock();
                } else {
                    if (!deleting) {
                        pinLockoutSettings.incrementFailedAttempts();
                    }
                }

                // Checked after every full-length entry, successful or not, so a failure that
                // reaches the lockout threshold sends the user to the credential screen
                // immediately.
                if (pinLockoutSettings.isLockoutTriggered()) {
                    openDeviceCredentialScreen();
                    if (passwordField.isFocused()) {
                        passwordField.setText("");
                    }
                }
            }

            // Input that reaches 8 characters is cleared while the field has focus.
            if (s.length() == 8 && passwordField.isFocused()) {
                passwordField.setText("");
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            deleting = count > 0 && after == 0;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
    }
}
