/*
 * Starts token logins of two kinds through Messenger2. Each callback value is wrapped in a
 * LoginResult and emitted as a one-shot event on the matching stream: AUTOLOGIN results go to
 * autoLoginSource and NATIVE results go to nativeSource. Observers read the streams through
 * read-only LiveData getters. The static accessors let the callbacks reach the private sources.
 */
package account;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import app.account2.LoginType;

import auth.LoginResult;

import kotlin.Unit;

import livedata.EventLiveData;

import messaging.client.Messenger2;

public final class AuthViewModel extends ViewModel {
    private final EventLiveData<LoginResult> nativeSource = new EventLiveData();
    private final EventLiveData<LoginResult> autoLoginSource = new EventLiveData();

    public static final EventLiveData access$getAutoLoginSource$p(AuthViewModel authViewModel) {
        return authViewModel.autoLoginSource;
    }

    public static final EventLiveData access$getNativeSource$p(AuthViewModel authViewModel) {
        return authViewModel.nativeSource;
    }

    public final void loginAutoLogin(final String token) {
        // Each run of this callback emits one event, so two logins give two separate results on
        // the same stream.
        Messenger2.INSTANCE.login(token, LoginType.AUTOLOGIN, it -> {
            AuthViewModel.access$getAutoLoginSource$p(AuthViewModel.this).emit(new LoginResult(it));
            return Unit.INSTANCE;
        });
    }

    public final LiveData<LoginResult> getAutoLoginData() {
        return this.autoLoginSource;
    }

    public final LiveData<LoginResult> getNativeData() {
        return this.nativeSource;
    }

    public final void loginNative(final String token) {
        Messenger2.INSTANCE.login(token, LoginType.NATIVE, it -> {
            AuthViewModel.access$getNativeSource$p(AuthViewModel.this).emit(new LoginResult(it));
            return Unit.INSTANCE;
        });
    }
}
