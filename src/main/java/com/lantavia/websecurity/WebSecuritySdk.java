/*
 * Lazily built singleton that wires up web protection: initialize creates it once, starting the
 * service manager and setting up the URL cache, scanner, accessibility hook and browser registry.
 * getInstance throws until initialize has run, and reset disables protection, then drops
 * everything. setEnabled starts or stops protection, notifies the status listener and persists the
 * flag. tick re-applies protection whenever it is enabled.
 */
package com.lantavia.websecurity;

import android.content.Context;
import android.content.Intent;

import com.bd.android.shared.NotInitializedException;
import com.bd.android.shared.ServiceController;

import app.events.contract.KeyValueStore;
import app.events.contract.Tickable;

import callback.AntitheftCallback;

import status.StatusListener;

import browser.monitor.AccessibilityHook;
import monitor.BrowserInfo;
import browser.monitor.BrowserRegistry;

import urlscan.UrlScanCache;
import urlscan.UrlScanner;

import clock.Clock;

import java.util.List;

public class WebSecuritySdk implements Tickable {

  private static WebSecuritySdk instance;
  /**
   * Static, so the callback stays reachable through getListener until reset clears it.
   */
  private static AntitheftCallback listener;
  private UrlScanner urlScanner = null;
  private ServiceController coreSdk = null;
  private ServiceManager serviceManager = null;
  private AccessibilityHook historyManager = null;
  private Context context;
  private StatusListener statusListener;

  private WebSecuritySdk(Context context, KeyValueStore keyValueStore, AntitheftCallback callback,
      StatusListener mStatusListener) {
    this.context = context;
    coreSdk = ServiceController.getInstance();
    listener = callback;
    statusListener = mStatusListener;

    ServiceManager.init(context);
    serviceManager = ServiceManager.getInstance();
    serviceManager.start();

    UrlScanCache.init();
    Scanner.init(context);
    historyManager = new AccessibilityHook(context);
    BrowserRegistry.init(keyValueStore);
    // The listener gets the current state right away, without waiting for the first change.
    if (statusListener != null) statusListener.onStatusChanged(isEnabled());
  }

  public static void reset() {
    // This must come before context is nulled, because setEnabled returns immediately once context
    // is null.
    instance.setEnabled(false);
    instance.context = null;
    instance.coreSdk = null;
    listener = null;
    instance.statusListener = null;
    instance.serviceManager = null;
    instance.historyManager = null;
    UrlScanCache.release();
    Scanner.release();
    instance = null;
  }

  public synchronized static WebSecuritySdk getInstance() {
    if (instance == null)
      throw new NotInitializedException("WebSecuritySDK was called in a receiver while" +
              " WebSecurity hasn't been yet initialized. This should be fixed in your code. Either" +
              " the call to WebSecurity.initialize() is missing, or it happens too late. It should" +
              " be called before service is started, generally in your Application onCreate method");
    return instance;
  }

  /**
   * Only the first call builds the instance; later calls ignore their arguments.
   */
  public synchronized static void initialize(Context context, KeyValueStore keyValueStore, AntitheftCallback callback, StatusListener mStatusListener) {
    if (instance == null) {
      instance = new WebSecuritySdk(context, keyValueStore, callback, mStatusListener);
    }
  }

  private void startProtection() {
    // When isServiceRunning is true, the accessibility hook is registered directly; otherwise the
    // service is started with the START_WEB_SECURITY action.
    if (isServiceRunning()) historyManager.register();
    else {
      Intent intent = new Intent(context, WebSecurityService.class);
      intent.setAction("START_WEB_SECURITY");
      context.startService(intent);
    }
  }

  private void stopProtection() {
    if (isServiceRunning()) historyManager.unregister();
    else context.stopService(new Intent(context, WebSecurityService.class));
  }

  public boolean isEnabled() {
    if (context == null) return false;
    // Reports false with no context or when the core controller refuses; only then does it read
    // the stored setting.
    if (coreSdk.canProceed(32))
      return WebSecuritySettings.getInstance(context).isWebSecurityEnabled();
    else return false;
  }

  public void setEnabled(boolean enable) {
    if (context == null) return;
    if (enable) startProtection();
    else stopProtection();
    // The listener hears the requested state before the setting is saved.
    if (statusListener != null) statusListener.onStatusChanged(enable);
    WebSecuritySettings.getInstance(context).setWebSecurityEnabled(enable);
  }

  @Override
  public void tick() {
    // When enabled, both paths are torn down and setEnabled(true) starts protection again, which
    // also re-notifies the listener and re-saves the setting.
    boolean enabled = isEnabled();
    if (enabled) {
      historyManager.unregister();
      context.stopService(new Intent(context, WebSecurityService.class));
      setEnabled(enabled);
    }
  }

  public static AntitheftCallback getListener() {
    return listener;
  }

  static boolean isInitialized() {
    return instance != null;
  }

  public void scanUrl(String url) {
    // Sends the URL with a single-space second argument, no third argument and the current clock
    // time.
    serviceManager.sendRequest(url, " ", null, Clock.now());
  }

  public List<BrowserInfo> getHistory() {
    return BrowserRegistry.getInstance().getBrowsers();
  }

  public boolean isScanning() {
    return BrowserRegistry.getInstance().isPreMarshmallow();
  }

  /**
   * Mirrors BrowserRegistry's Marshmallow-or-newer check, and this value decides between the hook
   * path and the service path.
   */
  public boolean isServiceRunning() {
    return BrowserRegistry.getInstance().isMarshmallowOrNewer();
  }
}
