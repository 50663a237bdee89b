package pelmevo;

import android.accessibilityservice.AccessibilityService;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.lantavia.lambada.shared.context.AppContext;
import com.lantavia.zenlavex.alerts.data.LambadaBelbeDexAlert;

import accessibility.AccessibilityEventListener;
import app.pelmevo.ChatEventHandler;
import app.pelmevo.SocialChatGuard;
import chat.ChatAppEvent;

/**
 * The scam-alert accessibility sensor's listener: while started, it hands the window events of
 * the chat apps chat protection covers to the chat guard, and raises a chat alert when such an app
 * comes to the foreground.
 */
public class AccessibilityGuard implements AccessibilityEventListener {

    private final AppContext context;
    private volatile boolean started;

    public AccessibilityGuard(AppContext context) {
        this.context = context;
    }

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
        SocialChatGuard.getInstance(context).reset();
    }

    @Override
    public void onForegroundPackageChanged(String packageName) {
        if (!started || packageName == null) {
            return;
        }
        if (SocialChatGuard.getInstance(context).isWhitelisted(packageName)) {
            new LambadaBelbeDexAlert(new ChatAppEvent(packageName)).submitAlert();
        }
    }

    @Override
    public void onWindowEvent(AccessibilityService service, String packageName, String className,
                              AccessibilityEvent event, AccessibilityNodeInfo source, boolean packageChanged) {
        if (!started || packageName == null || className == null) {
            return;
        }
        ChatEventHandler guard = SocialChatGuard.getInstance(context);
        if (!guard.isWhitelisted(packageName)) {
            return;
        }
        AccessibilityNodeInfo root = service.getRootInActiveWindow();
        guard.handleEvent(service, event, root != null ? root : source, false, packageName, className, false);
    }
}
