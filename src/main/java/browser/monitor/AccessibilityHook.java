package browser.monitor;

import android.content.Context;
import android.view.accessibility.AccessibilityEvent;

import com.bd.android.shared.accessibility.BdAccessibilityService;

import accessibility.AccessibilityListener;

/**
 * Passes service connect, disconnect and events to the BrowserMonitor singleton. The constructor
 * creates that singleton if it does not exist yet.
 */
public class AccessibilityHook implements AccessibilityListener {

    private BdAccessibilityService service = null;

    public AccessibilityHook(Context context) {
        BrowserMonitor.init(context);
    }

    @Override
    public void onDisconnect() {
        // Checked because BrowserMonitor.getInstance throws NotInitializedException before init.
        if(BrowserMonitor.isInitialized())
            BrowserMonitor.getInstance().clearAccessibilityService();

        this.service = null;
    }

    @Override
    public void onConnect(BdAccessibilityService accessibilityService) {
        this.service = accessibilityService;

        if(BrowserMonitor.isInitialized())
            BrowserMonitor.getInstance().setAccessibilityService(accessibilityService);
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent accessibilityEvent) {

        // No check here; this relies on the constructor having run BrowserMonitor.init, otherwise
        // getInstance throws.
        BrowserMonitor.getInstance().onAccessibilityEvent(accessibilityEvent);
    }

    public void register() {

        BdAccessibilityService.registerListener2(this);
    }

    @Override
    public boolean isConnected() {

        // True only between onConnect and onDisconnect.
        return this.service != null;
    }

    public void unregister() {

        BdAccessibilityService.unregisterListener2(this);
    }
}
