package app.attrs;

import com.lantavia.evrovio.sdk.core.EvroVioProvider;

/**
 * Whether this install signs in through a partner: the SDK was configured with a partner login
 * type (the SDK always keeps a partner configuration, with an empty type for its own login).
 */
public final class PartnerManager {

    public boolean isPartner() {
        return EvroVioProvider.INSTANCE.configProperty() != null
                && EvroVioProvider.INSTANCE.configProperty().getPartnerConfiguration() != null
                && !EvroVioProvider.INSTANCE.configProperty().getPartnerConfiguration().getLoginType().isEmpty();
    }
}
