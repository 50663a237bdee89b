package app.pkgutils;

/**
 * The names an app shows: its application label and the label of its accessibility service (null
 * when it has none).
 */
public class AppLabels {

    public final String appLabel;
    public final String accessibilityLabel;

    public AppLabels(String appLabel, String accessibilityLabel) {
        this.appLabel = appLabel;
        this.accessibilityLabel = accessibilityLabel;
    }
}
