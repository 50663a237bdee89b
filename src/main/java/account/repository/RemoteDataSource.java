/*
 * Declares the remote account and leak operations; every call returns a Result holding an optional
 * value and an int code, and checkOverflow's value is a RetryAfter delay.
 */
package account.repository;

import com.lantavia.accountprivacy.sdk.commands.Account;
import com.lantavia.accountprivacy.sdk.commands.Leak;

import java.util.List;

public interface RemoteDataSource {
    /**
     * The value and code fields are package-private, so only this package can read them.
     */
    class Result<T> {
        final T value;
        final int code;

        public Result(T value, int code) {
            this.value = value;
            this.code = code;
        }
    }

    class RetryAfter {
        int seconds;

        RetryAfter(int seconds) {
            this.seconds = seconds;
        }
    }

    Result<List<Account>> getAccounts();

    Result<RetryAfter> checkOverflow(List<Account> accounts);

    Result<Void> addAccount(String email);

    Result<Void> validateAccount(String account, String pin);

    Result<Void> removeAccount(String account);

    Result<Void> discardLeak(Leak leak, boolean discard);

    Result<Void> resendValidation(String email);
}
