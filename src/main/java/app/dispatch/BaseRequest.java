package app.dispatch;

import app.device.AppStateManager;
import app.sdk.SdkInfo;

/**
 * Class representing the basis for all communication requests sent through
 * a {@link CloudDispatcher} object.
 */
public abstract class BaseRequest {

    /**
     * Value obtained from {@link AppStateManager}
     */
    protected final String clientTag;

    /**
     * Value representing the SDK version given by the provider
     */
    protected final String sdkVersion;

    /**
     * Both fields are fixed at construction: clientTag from the AppStateManager device ID hash,
     * sdkVersion from provider, which must be non-null.
     */
    protected BaseRequest(SdkInfo provider) {
        AppStateManager appState = AppStateManager.getInstance();
        this.clientTag = appState.getDeviceIdMd5();

        this.sdkVersion = provider.getSdkVersion();
    }

    /**
     * @return an object representing the request message body
     */
    public abstract byte[] getBody();
}
