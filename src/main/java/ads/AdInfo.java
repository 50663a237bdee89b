package ads;

import com.lantavia.zenlavex.alerts.data.urls.LambadaUrl;

import java.util.Set;

/** An ad seen in an app: the app showing it and the links it leads to (LambadaAdAlert). */
public class AdInfo {
    private final String packageName;
    private final Set<LambadaUrl> urls;

    public AdInfo(String packageName, Set<LambadaUrl> urls) {
        this.packageName = packageName;
        this.urls = urls;
    }

    public String getPackageName() {
        return packageName;
    }

    public Set<LambadaUrl> getUrls() {
        return urls;
    }
}
