package nsd;

import android.net.nsd.NsdServiceInfo;

public interface ServiceRegistrar {
    /**
     * Whether a service is currently registered through this registrar.
     */
    boolean isRegistered();

    /** Register a service
     *
     * @param serviceInfo The service definition
     */
    void register(final NsdServiceInfo serviceInfo);
}
