package status;

public enum FeatureState {
    ENABLED,
    DISABLED
}
