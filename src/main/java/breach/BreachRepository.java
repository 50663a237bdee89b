/*
 * Contract for breach-monitoring operations on monitored email accounts, in which every call
 * returns a Result that pairs an optional value with an integer status code. Cooldown carries a
 * wait time in seconds and is returned only by the status check. The Result and Cooldown fields
 * are package-private, so only code in this package can read them.
 */
package breach;

import accountprivacy.AccountPrivacyData;
import accountprivacy.PrivacyLeak;

import java.util.List;

public interface BreachRepository {

    class Cooldown {
        int seconds;

        Cooldown(int seconds) {
            this.seconds = seconds;
        }
    }

    class Result<T> {
        final T value;
        final int status;

        public Result(T value, int status) {
            this.value = value;
            this.status = status;
        }
    }

    Result<Cooldown> checkStatus(List<AccountPrivacyData> existingAccounts);
    Result<Void> removeEmail(String email);
    Result<Void> validateEmail(String email, String token);
    Result<List<AccountPrivacyData>> listBreaches();
    Result<Void> addEmail(String email);
    Result<Void> discardLeak(PrivacyLeak leak);
    Result<Void> resendValidation(String email);
}
