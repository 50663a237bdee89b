package browser.monitor;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bd.android.shared.SharedUtils;
import com.lantavia.websecurity.WebSecurityUtils;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;

/**
 * Reads one browser window's URL from its accessibility tree using that browser's view ids.
 * Subclasses supply the package name, the ids and the log tag.
 */
public abstract class BrowserHandler {

    /**
     * Stays 0 until loadVersion finds the package; ChromeBrowser compares it in canDetectPageLoad.
     */
    int versionCode;

    @Nullable
    private String currentUrl = null;
    private boolean editingUrl;

    /**
     * When this is false, readPage treats a visible delete button as the user editing the URL and
     * reports no URL.
     */
    protected boolean canDetectPageLoad() {
        return true;
    }

    @Nullable
    protected String[] getDeleteButtonIds() {

        return new String[]{""};
    }

    @NonNull
    public abstract String getPackageName();

    @NonNull
    protected abstract String[] getProgressBarIds();

    @NonNull
    protected abstract String getLogTag();

    @Nullable
    protected abstract String[] getUrlBarIds();

    private boolean hasViewWithId(BrowserMonitor.NodeWrapper nodeWrapper, String nodeId) {

        List<AccessibilityNodeInfo> nodes = nodeWrapper.findNodesById(nodeId);

        return nodes != null && !nodes.isEmpty();
    }

    /**
     * The TreeSet sorts and de-duplicates texts, and empty texts are dropped. A null lookup result
     * gives an empty set.
     */
    private Set<String> getTextsById(BrowserMonitor.NodeWrapper nodeWrapper, String nodeId) {

        List<AccessibilityNodeInfo> nodes = nodeWrapper.findNodesById(nodeId);
        if (nodes == null)
            return Collections.emptySet();

        Set<String> texts = new TreeSet<>();
        for (AccessibilityNodeInfo node : nodes) {
            CharSequence text = node.getText();
            if (!TextUtils.isEmpty(text)) {
                texts.add(text.toString());
            }
        }

        return texts;
    }

    /**
     * The URL is reset first, so a null wrapper or an editing state leaves getNormalizedUrl
     * returning null. Finding a progress bar only affects logging.
     */
    void readPage(BrowserMonitor.NodeWrapper nodeWrapper) {

        this.resetUrl();

        if (nodeWrapper == null)
            return;

        boolean progressDetected = false;
        for (String id : this.getProgressBarIds()) {
            if (this.hasViewWithId(nodeWrapper, id)) {
                progressDetected = true;

                SharedUtils.logDebug(this.getLogTag(), "Progress Bar Found");

                break;
            }
        }

        if (!progressDetected) {
            SharedUtils.logError(this.getLogTag(), "Progress Bar Not Found");
        }


        if (!canDetectPageLoad()) {
            SharedUtils.logDebug(this.getLogTag(), "Cannot detect loading of pages, scanning for delete button");

            boolean deleteButtonFound = false;
            for (String id : this.getDeleteButtonIds()) {

                if (this.hasViewWithId(nodeWrapper, id)) {
                    deleteButtonFound = true;

                    SharedUtils.logDebug(this.getLogTag(), "Delete button found, user editing url");

                    break;
                }
            }

            this.editingUrl = deleteButtonFound;

            if (!deleteButtonFound) {
                SharedUtils.logDebug(this.getLogTag(), "Delete button not found");
            }

            if (editingUrl) return;
        }

        boolean urlFound = false;
        for (String id : this.getUrlBarIds()) {
            Set<String> texts = this.getTextsById(nodeWrapper, id);

            if (texts.isEmpty())
                continue;

            urlFound = true;

            // If several texts match, the last one in sorted order wins.
            for (String text : texts) {
                Matcher urlMatcher = Patterns.WEB_URL.matcher(text);

                if (urlMatcher.find()) {
                    this.currentUrl = urlMatcher.group();
                    SharedUtils.logDebug(this.getLogTag(), "find url = " + this.currentUrl);
                } else {
                    if (text.equalsIgnoreCase(BrowserMonitor.ABOUT_BLANK)) {
                        this.currentUrl = BrowserMonitor.ABOUT_BLANK;
                        SharedUtils.logDebug(this.getLogTag(), "find url = " + this.currentUrl);
                    }
                }
            }

            // urlFound is always true at this point. The first id with any non-empty text ends the
            // search, even if none of its texts matched a URL.
            if (urlFound)
                break;
        }

        if (!urlFound) {
            SharedUtils.logDebug(this.getLogTag(), "URL bar not found.");
        }
    }

    @Nullable
    String getNormalizedUrl() {

        if (TextUtils.isEmpty(this.currentUrl))
            return this.currentUrl;

        if (currentUrl.equalsIgnoreCase(BrowserMonitor.ABOUT_BLANK)) {

            return currentUrl;
        }

        if (!WebSecurityUtils.isHttpUrl(currentUrl)) {
            currentUrl = "http://" + currentUrl;
        }

        return currentUrl;
    }

    /**
     * Leaves versionCode unchanged when the package is not installed.
     */
    public void loadVersion(PackageManager packageManager) {

        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException exception) {
            SharedUtils.logError(this.getLogTag(), this.getPackageName() + " browser is not installed");
        }

        if (packageInfo != null) {
            this.versionCode = packageInfo.versionCode;
        }
    }

    private void resetUrl() {

        this.currentUrl = null;
    }
}
