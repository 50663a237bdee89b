/*
 * Supplies the forgot-password title and subtitle by filling the central URL into string resource
 * templates with Phrase.
 */
package app.attrs;

import android.content.Context;

import com.lantavia.security.AppConfig;
import com.chilisecurity.security.R;

import app.icons.AppLabels;

import com.squareup.phrase.Phrase;

public class ForgotPasswordMessages implements AppLabels {

    private Context context;

    private ForgotPasswordMessages(Context context) {
        this.context = context;
    }

    private static ForgotPasswordMessages instance;

    /**
     * Keeps the first context it is given; later calls return the same instance and ignore their
     * argument.
     */
    public static ForgotPasswordMessages getInstance(Context context) {
        if (instance == null) {
            instance = new ForgotPasswordMessages(context);
        }
        return instance;
    }

    @Override
    public String getTitle() {
        return Phrase.from(context, R.string.bd_sms_forgot_password_short)
                .put("central_url_long", AppConfig.getCentralUrl())
                .format()
                .toString();
    }

    @Override
    public String getSubtitle() {
        // The subtitle template takes both the short and long URL, the title only the long one;
        // Phrase rejects keys the pattern lacks and placeholders left unfilled.
        return Phrase.from(context, R.string.bd_sms_forgot_password)
                .put("central_url", AppConfig.centralUrl)
                .put("central_url_long", AppConfig.getCentralUrl())
                .format()
                .toString();
    }

}
