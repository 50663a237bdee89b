package exemptions;

import android.content.SharedPreferences;
import android.util.Patterns;

import com.lantavia.lambada.shared.context.AppContext;
import com.lantavia.zenlavex.alerts.data.urls.LambadaUrl;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.device.LinkExtractor;

/**
 * The links the user excepted from the scam checks (chat protection's exceptions), kept in the
 * "scam_alert_exceptions" preferences. A checked link is exempt when it is an excepted link or
 * lies on an excepted link's domain.
 */
public class ExemptionChecker {

    private static ExemptionChecker instance;

    private final AppContext context;
    private final Set<String> exceptions;

    private ExemptionChecker(AppContext context) {
        this.context = context;
        this.exceptions = new HashSet<>(prefs().getStringSet("EXCEPTIONS", new HashSet<>()));
    }

    public static synchronized ExemptionChecker getInstance(AppContext context) {
        if (instance == null) {
            instance = new ExemptionChecker(context);
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return context.getPreferences("scam_alert_exceptions");
    }

    private void save() {
        prefs().edit().putStringSet("EXCEPTIONS", new HashSet<>(exceptions)).apply();
    }

    public synchronized void add(String url) {
        exceptions.add(url);
        save();
    }

    public synchronized void remove(String url) {
        exceptions.remove(url);
        save();
    }

    public synchronized List<String> getExceptions() {
        return new ArrayList<>(exceptions);
    }

    public synchronized boolean isExempt(LambadaUrl url) {
        if (exceptions.contains(url.getUrl())) {
            return true;
        }
        String domain = LinkExtractor.extractDomain(Patterns.WEB_URL, url.getUrl());
        if (domain == null) {
            return false;
        }
        for (String exception : exceptions) {
            if (domain.equalsIgnoreCase(LinkExtractor.extractDomain(Patterns.WEB_URL, exception))) {
                return true;
            }
        }
        return false;
    }
}
