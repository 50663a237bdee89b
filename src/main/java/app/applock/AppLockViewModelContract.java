package app.applock;

import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.databinding.ObservableInt;

/**
 * The model of the app lock and anti-theft setup dialog (al_at_intro_dialog with its
 * applock_intro_common part): the step on screen and the user's answers. AppLockDialogViewModel and
 * antitheft.AntiTheftViewModel are the two setups.
 */
public interface AppLockViewModelContract {

    ObservableField<String> getTitleText();

    /** The second description, shown with the secondary button (snap photo, device lock). */
    ObservableField<String> getSubtitleText();

    /** The drawable of the step's illustration. */
    ObservableInt getDialogIllustration();

    ObservableField<String> getDescriptionText();

    /** The PIN field's visibility. */
    ObservableInt getPrimaryVisibility();

    /** The secondary ("not now") button's and the second description's visibility. */
    ObservableInt getSecondaryVisibility();

    /** The primary button's text. */
    ObservableField<String> getButtonText();

    /** The PIN typed. */
    ObservableField<String> getPasswordInput();

    /** Whether the PIN may be replaced by biometrics. */
    ObservableBoolean getBiometricsEnabled();

    /** The biometrics switch's visibility. */
    ObservableInt getBiometricVisibility();

    /** The primary button: acts on the step on screen. */
    void onPrimaryClick();

    /** The secondary button: closes the dialog. */
    void onSecondaryClick();

    /** Works out the step again from the permissions and settings as they now are. */
    void refreshState(boolean cameraPermissionDenied);
}
