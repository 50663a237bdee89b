/*
 * Decides whether opening a module needs a password. It either calls the listener's onComplete at
 * once, or shows PasswordCheckDialogFragment on the held FragmentManager, passing the same
 * listener and module ID.
 */
package antitheft;

import androidx.fragment.app.FragmentManager;

import com.bd.android.shared.SharedUtils;

import com.lantavia.security.BDApplication;

import adapters.PasswordCheckDialogFragment;

import app.attrs.AppServices;

public class ModuleAccessGate implements ResultCallback {

    private FragmentManager context;

    public ModuleAccessGate(FragmentManager context) {
        this.context = context;
    }

    @Override
    public void onResult(boolean alwaysCheck, CompletionCallback listener, int moduleID) {
        // Only these seven IDs count as locked modules. They are gated by the module-lock setting
        // in addition to the app-lock flag.
        boolean lockedModule = moduleID == 64 || moduleID == 128 || moduleID == 256 || moduleID == 512 || moduleID == 1024 || moduleID == 1984 || moduleID == 524288;
        if (!SharedUtils.isActivated()) {
            listener.onComplete();
        } else if (alwaysCheck) {
            PasswordCheckDialogFragment.showPasswordDialog(this.context, listener, moduleID);
        } else if (lockedModule) {
            // Example: a locked module with module lock off completes at once, even while app lock
            // is active.
            if (!AppServices.getInstance().isModuleLockEnabled() || !BDApplication.instance.appLockActive) {
                listener.onComplete();
            } else {
                PasswordCheckDialogFragment.showPasswordDialog(this.context, listener, moduleID);
            }
        } else if (!BDApplication.instance.appLockActive) {
            listener.onComplete();
        } else {
            PasswordCheckDialogFragment.showPasswordDialog(this.context, listener, moduleID);
        }
    }
}
