package com.lantavia.lambada.shared.language;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.lantavia.lambada.shared.context.AppContext;

import java.util.concurrent.CopyOnWriteArrayList;

import language.LanguageChangeListener;

/**
 * Tells its listeners the device language (AppContext.getDisplayLanguage) each time the locale
 * changes. It listens for the locale broadcast only while it has listeners.
 */
public class LanguageManager {

    private final AppContext context;
    private final CopyOnWriteArrayList<LanguageChangeListener> listeners = new CopyOnWriteArrayList<>();
    private final BroadcastReceiver localeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            String language = context.getDisplayLanguage();
            for (LanguageChangeListener listener : listeners) {
                listener.onChanged(language);
            }
        }
    };

    public LanguageManager(AppContext context) {
        this.context = context;
    }

    public synchronized void addListener(LanguageChangeListener listener) {
        if (listener == null || listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
        if (listeners.size() == 1) {
            context.registerAppReceiverWithPermission(localeReceiver,
                    new IntentFilter(Intent.ACTION_LOCALE_CHANGED), null, null);
        }
    }

    public synchronized void removeListener(LanguageChangeListener listener) {
        if (listeners.remove(listener) && listeners.isEmpty()) {
            context.unregisterReceiver(localeReceiver);
        }
    }
}
