package app.accessibility4;

import android.accessibilityservice.AccessibilityService;

import accessibility.PackageHistory;
import app.accessibility.ScanTarget;
import app.accessibility5.AccessibilityEventSnapshot;
import app.accessibility5.NodeInfoWrapper;
import app.defaults.DefaultLauncher;
import app.device.AppStateManager;
import app.event.model.EventField;
import com.lantavia.lambada.scanner.PrescanCache;
import com.lantavia.lambada.shared.context.AppContext;
import com.lantavia.lambada.shared.screen.ScreenMonitor;
import reporting.ErrorReporter;
import app.evrovio.Logger;
import lambada.cache.CacheEntry;
import notifications.NotifTracker;
import defaults.ActionCodes;

import java.util.List;

import org.json.JSONArray;

/**
 * Helpers that read Settings and System UI views by view id. Null input gives null, false or -1
 * rather than an exception.
 */
public class NodeHelper {
    private static final String TAG = Logger.getInstance().getTag(NodeHelper.class);

    /**
     * Adds the previous foreground package, its time and screen timings to target. If there is no
     * history entry, target is returned unchanged.
     */
    public static ScanTarget fillPreviousForeground(AccessibilityService service, String packageName, ScanTarget target) {
        PackageHistory history = PackageHistory.getInstance();
        PackageHistory.HistoryEntry previous = history.findLastEntry(packageName);

        if (previous == null) {
            return target;
        }

        String previousPackage = previous.getPackageName();
        Long previousTimestamp = previous.getTimestamp();

        JSONArray certs = null;
        String md5 = null;

        AppStateManager whiteList = AppStateManager.getInstance();
        if (!whiteList.isPreinstalled(previousPackage) && previousPackage != null) {
            boolean useWhitelist = !whiteList.isInBlockList(previousPackage)
                    && !DefaultLauncher.getInstance().isLauncher(previousPackage);

            // md5 and certs stay null for blocklisted, launcher or uncached packages, but the
            // package name and timestamp are still put.
            if (useWhitelist) {
                PrescanCache prescan = PrescanCache.getInstance(AppContext.requireInstance());
                CacheEntry entry = prescan.lookup(previousPackage, false);
                if (entry != null) {
                    md5 = entry.md5;
                    // Certificates are copied one by one into a JSONArray for the event field.
                    certs = new JSONArray();
                    for (String cert : entry.certs) {
                        certs.put(cert);
                    }
                }
            }
        }

        target.put(EventField.STRING_PREVIOUS_FOREGROUND_PACKAGE_NAME, previousPackage);
        target.put(EventField.STRING_PREVIOUS_FOREGROUND_PACKAGE_MD5, md5);
        target.put(EventField.ARRAY_PREVIOUS_FOREGROUND_PACKAGE_CERT, certs);
        target.put(EventField.LONG_PREVIOUS_FOREGROUND_PACKAGE_REAL_TIME, previousTimestamp);

        NotifTracker tracker = NotifTracker.getInstance();
        // The dismissal time is looked up for the current package, not the previous one.
        Long dismissTime = tracker.getTimeSinceDismiss(packageName);
        // 60 * 1000 = 60000 ms. Timings older than one minute are left out: 45000 ms is put, 75000
        // ms is not.
        long maxTime = 60 * 1000;

        if ((dismissTime != null) && (dismissTime <= maxTime)) {
            target.put(EventField.LONG_TIME_SINCE_NOTIF_DISMISS, dismissTime);
        }

        ScreenMonitor screen = ScreenMonitor.getInstance(AppContext.requireInstance());
        boolean screenOn = screen.isScreenOn();

        target.put(EventField.BOOLEAN_IS_SCREEN_ON, screenOn);

        // When the screen is on, the time since unlock is recorded; when off, the time since
        // screen off. dismissTime is reused for both.
        if (screenOn) {
            dismissTime = screen.getTimeSinceUnlock();
            if ((dismissTime != null) && (dismissTime <= maxTime)) {
                target.put(EventField.LONG_TIME_SINCE_UNLOCK, dismissTime);
            }
        } else {
            dismissTime = screen.getTimeSinceScreenOff();
            if ((dismissTime != null) && (dismissTime <= maxTime)) {
                target.put(EventField.LONG_TIME_SINCE_SCREEN_OFF, dismissTime);
            }
        }

        return target;
    }
    /**
     * Reads texts from the Settings device admin screen.
     */
    public static String getAdminDescription(NodeInfoWrapper node) {
        return getTextById(node, "com.android.settings:id/admin_description");
    }

    public static String getAddMessage(NodeInfoWrapper node) {
        return getTextById(node, "com.android.settings:id/add_msg");
    }

    public static String getAdminName(NodeInfoWrapper node) {
        return getTextById(node, "com.android.settings:id/admin_name");
    }

    /**
     * Collects the texts of the nodes that have the {@code android:id/permission_group}
     * view id.
     *
     * @param root the root node to search in.
     * @return null if no group could be retrieved, or the list of groups.
     */
    public static JSONArray getPermissionGroups(NodeInfoWrapper root) {
        // Returns null rather than an empty array when nothing usable is found. Groups with empty
        // text are skipped.
        if (root == null) {
            return null;
        }

        List<NodeInfoWrapper> permissionGroups = root.findByViewId("android:id/permission_group");
        if ((permissionGroups == null) || (permissionGroups.size() == 0)) {
            return null;
        }

        JSONArray groups = new JSONArray();

        for (NodeInfoWrapper permissionGroup : permissionGroups) {
            CharSequence text = permissionGroup.getText();
            if ((text != null) && (text.length() != 0)) {
                groups.put(text);
            }
        }

        if (groups.length() == 0) {
            return null;
        }

        return groups;
    }

    /**
     * Looks up the nodes with the given view id in a null safe way and returns the
     * text of the first one.
     *
     * @param source a root node for the hierarchy we are interested in.
     * @param viewId the view id to look for.
     * @return null if the node is null, nothing was found or the found view has no text
     */
    private static String getTextById(NodeInfoWrapper source, String viewId) {
        // Only the first matching node is read, even when several share the view id.
        if (source == null) {
            return null;
        }

        List<NodeInfoWrapper> nodes = source.findByViewId(viewId);
        if ((nodes == null) || (nodes.size() == 0)) {
            return null;
        }

        CharSequence sequence = nodes.get(0).getText();
        if (sequence == null) {
            return null;
        }

        return sequence.toString();
    }

    /**
     * Determines the system key that was interacted with.
     *
     * @param packageName it must equal with {@code com.android.systemui}.
     * @param viewId      the view id of the node. For example for the back button it is
     *                    {@code com.android.systemui:id/back}.
     * @param text        the text of the node, compared in lower case.
     * @return {@code ActionCodes.HOME}, {@code ActionCodes.BACK} or -1 if not a system key.
     */
    public static int getSystemKeyAction(CharSequence packageName, String viewId, CharSequence text) {
        // Only com.android.systemui is recognised. A view id takes precedence; text is matched
        // only when there is no view id.
        if (packageName == null) {
            return -1;
        }

        String iconText;
        String name = packageName.toString();

        if (!"com.android.systemui".equals(name)) {
            return -1;
        }

        if (viewId == null) {
            if (text == null) {
                return -1;
            }

            // Lowercasing makes the text match case-insensitive against "home" and "back".
            iconText = text.toString().toLowerCase();

            if ("home".equals(iconText)) {
                return ActionCodes.HOME;
            }

            if ("back".equals(iconText)) {
                return ActionCodes.BACK;
            }

            return -1;
        }

        // Two view ids are accepted for the home key.
        if ("com.android.systemui:id/home".equals(viewId)) {
            return ActionCodes.HOME;
        }

        if ("com.android.systemui:id/home_button".equals(viewId)) {
            return ActionCodes.HOME;
        }


        if ("com.android.systemui:id/back".equals(viewId)) {
            return ActionCodes.BACK;
        }

        return -1;
    }

    /**
     * Looks for clicks on the "Start Now" and "Cancel" buttons.
     *
     * @param parser the event to inspect.
     * @return the constant related to the button clicked or -1 if the event is not a
     * button with the text we expect.
     */
    public static int getButtonAction(AccessibilityEventSnapshot parser) {
        // Only android.widget.Button events are considered. Texts are compared ignoring case
        // against fixed English labels.
        if (parser == null) {
            return -1;
        }

        String className = parser.getClassName();
        if (className.length() == 0) {
            return -1;
        }

        if (!"android.widget.Button".equals(className)) {
            return -1;
        }

        // Now let's discover the text of the button.
        String text = null;
        List<CharSequence> textAfter = parser.getText();

        // The event text is used only when it holds exactly one entry; otherwise the primary
        // node's text is used.
        if ((textAfter != null) && (textAfter.size() == 1)) {
            text = textAfter.get(0).toString();
        } else {
            NodeInfoWrapper node = parser.getPrimaryNode();
            if (node == null) {
                return -1;
            }

            CharSequence textBefore = node.getText();
            if (textBefore == null) {
                return -1;
            }

            text = textBefore.toString();
        }

        if ("start now".equalsIgnoreCase(text)) {
            return ActionCodes.POSITIVE;
        }

        if ("cancel".equalsIgnoreCase(text)) {
            return ActionCodes.NEGATIVE;
        }

        return -1;
    }

    /**
     * Finds the entity header title, first in the source node and then in the
     * whole node tree.
     *
     * @param source the node to search first.
     * @param dumpRoot the whole node tree, searched if the source has no title.
     * @return the title if exactly one could be found, or null.
     */
    public static String getEntityTitle(NodeInfoWrapper source, NodeInfoWrapper dumpRoot) {
        // The whole tree is searched only when source has no match.
        List<NodeInfoWrapper> nodes = findNodesById(source, "com.android.settings:id/entity_header_title");

        if ((nodes == null) || (nodes.size() < 1)) {
            nodes = findNodesById(dumpRoot, "com.android.settings:id/entity_header_title");
        }

        // More than one title counts as not found, so an ambiguous match gives null.
        if ((nodes == null) || (nodes.size() != 1)) {
            return null;
        }

        CharSequence sequence = nodes.get(0).getText();
        if (sequence == null) {
            return null;
        }

        return sequence.toString();
    }

    /**
     * Determines the state of the switch of a Settings item.
     *
     * @param text the text of the item this method is interested in.
     * @param child root node for the settings item.
     *
     * @return {@code ActionCodes.POSITIVE} if checked, {@code ActionCodes.NEGATIVE}
     *             if not, or -1 if not recognized
     */
    public static int getSwitchState(String text, NodeInfoWrapper child) {
        // The item text must appear under child, and exactly one switch must be found; two view id
        // spellings are tried.
        if (child == null) {
            return -1;
        }

        List<NodeInfoWrapper> title = findNodes(child, text);

        if ((title == null) || (title.size() == 0)) {
            return -1;
        }

        List<NodeInfoWrapper> switches = child.findByViewId("android:id/switch_widget");

        if ((switches == null) || (switches.size() < 1)) {
            // Fall back to the other view id of the switch.
            switches = child.findByViewId("android:id/switchWidget");
        }

        if ((switches == null) || (switches.size() != 1)) {
            return -1;
        }

        if (switches.get(0).isChecked()) {
            return ActionCodes.POSITIVE;
        }

        return ActionCodes.NEGATIVE;
    }

    /**
     * A null child gives null, not an empty list.
     */
    public static List<NodeInfoWrapper> findNodes(NodeInfoWrapper child, String text) {
        if (child == null) {
            return null;
        }

        return child.findByText(text);
    }

    /**
     * A null child gives null, not an empty list.
     */
    public static List<NodeInfoWrapper> findNodesById(NodeInfoWrapper child, String id) {
        if (child == null) {
            return null;
        }

        return child.findByViewId(id);
    }

    /**
     * @param child a root node in which to look for an alert title.
     * @return true if a node with the {@code android:id/alertTitle} view id is found.
     */
    public static boolean hasAlertTitle(NodeInfoWrapper child) {
        if (child == null) {
            return false;
        }

        List<NodeInfoWrapper> title = child.findByViewId("android:id/alertTitle");
        return !((title == null) || (title.size() == 0));

    }

    /**
     * parser may be an AccessibilityEventSnapshot or a NodeInfoWrapper; see matchesActivity.
     */
    public static boolean isAppDrawOverlaySettings(Object parser) {
        return matchesActivity(parser, "com.android.settings", "com.android.settings.Settings$AppDrawOverlaySettingsActivity");
    }

    public static boolean isExternalSourcesSettings(Object parser) {
        return matchesActivity(parser, "com.android.settings", "com.android.settings.Settings$ManageAppExternalSourcesActivity");
    }

    public static boolean isWriteSettings(Object parser) {
        return matchesActivity(parser, "com.android.settings", "com.android.settings.Settings$AppWriteSettingsActivity");
    }

    /**
     * @param parser the event to inspect.
     * @return true if it is the notification access activity of the Settings app.
     */
    public static boolean isNotificationAccessSettings(AccessibilityEventSnapshot parser) {
        // Exact, case-sensitive match on the package name and the activity class name.
        String packageName = parser.getPackageName();
        String className = parser.getClassName();

        if (!"com.android.settings".equals(packageName)) {
            return false;
        }

        if (!"com.android.settings.Settings$NotificationAccessSettingsActivity".equals(className)) {
            return false;
        }

        return true;
    }

    public static boolean isMediaProjectionDialog(Object parser) {
        return matchesActivity(parser, "com.android.systemui", "com.android.systemui.media.MediaProjectionPermissionActivity");
    }

    /**
     * Both names must be non-null and equal exactly. Any other parser type is reported with its
     * class name and counts as no match.
     */
    private static boolean matchesActivity(Object parser, String packageName, String className) {
        if (parser == null) {
            return false;
        }

        final CharSequence targetPkg;
        final CharSequence targetCls;

        if (parser instanceof AccessibilityEventSnapshot) {
            AccessibilityEventSnapshot snapshot = (AccessibilityEventSnapshot) parser;
            targetPkg = snapshot.getPackageName();
            targetCls = snapshot.getClassName();
        } else if (parser instanceof NodeInfoWrapper) {
            NodeInfoWrapper node = (NodeInfoWrapper) parser;
            targetPkg = node.getPackageName();
            targetCls = node.getClassName();
        } else {
            ErrorReporter errorReporter = ErrorReporter.getInstance();
            errorReporter.report(new IllegalArgumentException(parser.getClass().toString()));
            return false;
        }

        return (targetPkg != null && targetCls != null && packageName.equals(targetPkg) && className.equals(targetCls));
    }
}
