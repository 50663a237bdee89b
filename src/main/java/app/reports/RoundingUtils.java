/*
 * Rounds to precision decimals by scaling by 10^precision and applying Math.rint, so ties go to
 * even: roundTo(2.5, 0) is 2.0.
 */
package app.reports;

public final class RoundingUtils {
    public static final double roundTo(double value, int precision) {
        double factor = 1.0D;

        for (int i = 0; i < precision; ++i) {
            factor *= (double) 10;
        }

        double scaled = value * factor;
        return Math.rint(scaled) / factor;
    }
}
