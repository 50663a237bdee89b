package antitheft;

/**
 * Receives the messages and errors that the SDK classes report (BDUtils.reportMessage/reportError,
 * SettingsStore, NotInitializedException).
 */
public interface AntitheftCallback {
    void onMessage(String msg);

    void onError(Throwable t);
}
