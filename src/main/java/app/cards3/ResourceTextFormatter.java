/*
 * Implements TextFormatter on the application context. It fills string resources either through
 * Phrase named placeholders or through positional format arguments, and it adds spans that bold
 * and color text. Each method fetches the context from the weak reference at call time, and the
 * color helper is built from that context when the instance is created.
 */
package app.cards3;

import com.squareup.phrase.Phrase;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import com.lantavia.security.BDApplication;
import com.chilisecurity.security.R;

import java.lang.ref.WeakReference;

import app.dashboard2.NightModeContext;
import app.detection.AppManager;

public class ResourceTextFormatter implements TextFormatter {

    private WeakReference<Context> contextRef = new WeakReference<>(BDApplication.appContext);

    private NightModeContext colorHelper = new NightModeContext(contextRef.get());

    @Override
    public String formatTwoPlaceholders(int messageKey, String placeholder1, int valueResId1, String placeholder2, int valueResId2) {
        // Each value is itself a string resource, looked up before substitution. For example, a
        // "company_name" placeholder receives the text of valueResId1.
        return Phrase.from(contextRef.get(), messageKey).put(placeholder1, contextRef.get().getString(valueResId1))
                .put(placeholder2, contextRef.get().getString(valueResId2)).format().toString();
    }

    @Override
    public String formatOnePlaceholder(int messageKey, String placeholder, int valueResId) {
        return Phrase.from(contextRef.get(), messageKey).put(placeholder, contextRef.get().getString(valueResId)).format().toString();
    }

    @Override
    public String format(int resId, Object... value) {
        String msg = contextRef.get().getString(resId, value);
        // A null or empty result comes back as "" so callers always get a non-null string.
        return TextUtils.isEmpty(msg) ? "" : msg;
    }

    @Override
    public String getString(int resId) {
        String msg = contextRef.get().getString(resId);
        return TextUtils.isEmpty(msg) ? "" : msg;
    }

    public Spannable styleSubstring(int resId, String substring) {
        String message = format(resId, substring);
        SpannableStringBuilder sb = new SpannableStringBuilder(message);
        // Styles the first occurrence. With "%1$s apps scanned" and "12", the message is "12 apps
        // scanned" and the span covers indices 0 to 2.
        int startIndex = message.indexOf(substring);
        int endIndex = startIndex + substring.length();

        sb.setSpan(new StyleSpan(Typeface.BOLD), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.setSpan(new ForegroundColorSpan(colorHelper.getColor(R.color.obsidian90)), startIndex, endIndex,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return sb;
    }

    /**
     * Spans cover only the value. With exclusive-exclusive flags the appended label stays plain,
     * so "3" plus "threats" gives "3 threats" with only "3" bold and colored.
     */
    public Spannable styleAccent(String value, String label) {
        SpannableStringBuilder sb = new SpannableStringBuilder(value);
        sb.setSpan(new StyleSpan(Typeface.BOLD), 0, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.setSpan(new ForegroundColorSpan(colorHelper.getColor(R.color.obsidian90)), 0, sb.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (!TextUtils.isEmpty(label)) {
            sb.append(" ").append(label);
        }

        return sb;
    }

    public String analyzePackage(String packageName) {
        return AppManager.getExistingInstance().getAppPrettyName(packageName);
    }
}
