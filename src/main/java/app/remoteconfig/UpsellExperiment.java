/*
 * Exposes the upsell card layout experiment variant, read from RemoteConfig on each call, so a
 * newly activated value shows up without any caching here.
 */
package app.remoteconfig;

import app.attrs.RemoteConfig;

public class UpsellExperiment {
    /**
     * The label "exp4" appears only in toString output, as "exp4=" followed by the variant;
     * getValue ignores it.
     */
    private static final Experiment upsellExperiment = new RemoteConfigExperiment("exp4");

    public static String getVariant() {
        return upsellExperiment.getValue();
    }

    private abstract static class Experiment {
        private String label;

        Experiment(String label) {
            this.label = label;
        }

        public abstract String getValue();

        @Override
        public String toString() {
            return this.label + "=" + this.getValue();
        }
    }

    public static class RemoteConfigExperiment extends Experiment {

        RemoteConfigExperiment(String label) {
            super(label);
        }

        @Override
        public String getValue() {
            return RemoteConfig.getInstance().getString("upsell_card_layout_experiment");
        }
    }
}
