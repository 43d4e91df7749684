package common;

/** Told by the SDK's feature check whether a feature is on. */
public interface FeatureCallback {
    /**
     * Gets true when the feature is on, false when off.
     */
    void onCompleted(boolean enabled);
}
