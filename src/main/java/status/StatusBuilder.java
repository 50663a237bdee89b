package status;

import java.util.EnumMap;
import java.util.Map;

/**
 * Feature states to hand to the scam-alert SDK (ConfigSender); features not set keep their state.
 */
public class StatusBuilder {

    private final EnumMap<FeatureType, FeatureState> states = new EnumMap<>(FeatureType.class);

    public StatusBuilder setFeatureState(FeatureType type, FeatureState state) {
        states.put(type, state);
        return this;
    }

    public Map<FeatureType, FeatureState> getStates() {
        return new EnumMap<>(states);
    }
}
