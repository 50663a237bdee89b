package com.lantavia.websecurity.accessibility;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.accessibility.AccessibilityNodeInfo;

import com.bd.android.shared.BDUtils;
import com.lantavia.websecurity.Utils;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;

/**
 * Base for reading the current URL from a browser's node tree. Subclasses supply view ids;
 * collectData fills lastURL and getURL reads it.
 */
public abstract class Browser {

    static final String ABOUT_BLANK = "about:blank";
    int appVersionCode;
    private boolean isEditing;
    private String lastURL = null;
    private AccessibilityNodeInfo mCloseButton;

    private void resetValues() {
        lastURL = null;
    }

    /**
     * Returns true if the element described by received identifier was found
     * otherwise returns false
     */
    private boolean safeFindElementById(BrowserMonitor.NodeWrapper root, String id) {
        // A null result and an empty result both count as not found.
        List<AccessibilityNodeInfo> target = root.findNodesByViewId(id);
        return target != null && !target.isEmpty();
    }

    /**
     * Returns a set with the non-empty texts of all elements found with the
     * received identifier, or an empty set otherwise
     */
    private Set<String> safeTransformElementsById(BrowserMonitor.NodeWrapper root, String id) {
        List<AccessibilityNodeInfo> target = root.findNodesByViewId(id);
        if (target == null) {
            return Collections.emptySet();
        }

        // TreeSet drops duplicate texts and iterates them in sorted order. When several texts
        // match, the last one in that order ends up in lastURL.
        Set<String> result = new TreeSet<>();
        for (AccessibilityNodeInfo snapshot : target) {
            CharSequence sequence = snapshot.getText();
            if (TextUtils.isEmpty(sequence)) {
                continue;
            }
            result.add(sequence.toString());
        }
        return result;
    }

    protected abstract String getTag();

    protected abstract String[] getProgressBarId();

    protected abstract String[] getUrlBarId();

    /**
     * This method initialize the needed attribute for the current node tree
     */
    void collectData(BrowserMonitor.NodeWrapper root) {
        // Cleared first, so a null root or an edit in progress makes getURL return null rather
        // than a stale URL.
        resetValues();

        if (root == null) {
            return;
        }

        String[] progressBarIds = getProgressBarId();

        boolean isLoading = false;
        for (String id : progressBarIds) {
            if (safeFindElementById(root, id)) {
                BDUtils.logDebugDebug(getTag(), "Progress Bar Found");
                isLoading = true;
                break;
            }
        }

        // The loading state is only logged and does not affect the URL read.
        if (!isLoading) {
            BDUtils.logDebugError(getTag(), "Progress Bar Not Found");
        }

        // When loading cannot be detected, a visible delete button means the user is typing in the
        // URL bar, so its text is skipped.
        if (!canDetectLoading()) {
            BDUtils.logDebugDebug(getTag(), "Cannot detect loading of pages, scanning for delete button");
            String[] deleteIds = getDeleteButtonId();
            boolean editing = false;
            for (String id : deleteIds) {
                if (safeFindElementById(root, id)) {
                    BDUtils.logDebugDebug(getTag(), "Delete button found, user editing url");
                    editing = true;
                    break;
                }
            }
            if (!editing) {
                BDUtils.logDebugDebug(getTag(), "Delete button not found");
            }
            isEditing = editing;
            if (editing) {
                return;
            }
        }

        String[] urlIds = getUrlBarId();
        boolean foundUrl = false;

        // Only the first id whose views have non-empty text is used, even if none of those texts
        // holds a URL.
        for (String id : urlIds) {
            Set<String> result = safeTransformElementsById(root, id);
            if (result.isEmpty()) {
                continue;
            }

            for (String temp : result) {

                // Temporary escape of the '[', ']' characters
                String toProcess = temp.replaceAll("\\[", "%5B").replaceAll("]", "%5D");
                // For example, "a.com/x[1]" is matched as "a.com/x%5B1%5D" and restored to
                // "a.com/x[1]".
                Matcher matcher = Patterns.WEB_URL.matcher(toProcess);
                if (matcher.find()) {
                    lastURL = matcher.group().replaceAll("%5B", "[").replaceAll("%5D", "]");
                    BDUtils.logDebugDebug(getTag(), "find url = " + lastURL);
                } else if (toProcess.equalsIgnoreCase(ABOUT_BLANK)) {
                    lastURL = ABOUT_BLANK;
                    BDUtils.logDebugDebug(getTag(), "find url = " + lastURL);
                }
            }

            // The URL was found in one of the views, stop now
            foundUrl = true;
            break;
        }

        if (!foundUrl) {
            BDUtils.logDebugDebug(getTag(), "URL bar not found.");
        }
    }

    /**
     * The default true means the delete button is never checked unless a subclass overrides this.
     */
    protected boolean canDetectLoading() {
        return true;
    }

    protected String[] getDeleteButtonId() {
        return new String[]{""};
    }

    abstract public String getPackageName();

    String getURL() {
        if (TextUtils.isEmpty(lastURL)) {
            return lastURL;
        }

        if (!lastURL.equalsIgnoreCase(ABOUT_BLANK)) {
            if (!Utils.isValidUrl(lastURL)) {
                lastURL = "http://" + lastURL;
            }
        }
        return lastURL;
    }

    /** Get the current version code of the browser **/
    public void init(PackageManager packageManager) {
        // When the package is missing, appVersionCode keeps its previous value, which is 0 if it
        // was never set.
        PackageInfo packageInfo = null;

        try {
            packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {

            BDUtils.logDebugError(getTag(), getPackageName()  + " browser is not installed");
        }

        if (packageInfo != null) {
            appVersionCode = packageInfo.versionCode;
        }
    }
}
