/*
 * Stateless singleton that shortens counts into K or M labels and rounds counts up to round
 * figures.
 */
package app.reports;

import java.text.DecimalFormat;

public final class CountFormatter {

    public static final CountFormatter INSTANCE = new CountFormatter();

    private final String formatOneDecimal(double value) {
        DecimalFormat decimalFormat = new DecimalFormat("#.#");
        String s = decimalFormat.format(value);
        return s;
    }

    /**
     * Under 1000 the number is printed as is; otherwise it is divided by 1000 (K) or, from
     * 1,000,000, by 1,000,000 (M), and "#.#" keeps one fraction digit without a trailing zero, so
     * 1500 gives "1.5K" and 2000 gives "2K".
     */
    public final String formatCount(long count) {
        if (count < 1000L) {
            return String.valueOf(count);
        } else {
            String units = "K";
            double divisor = 1000.0D;
            if (count >= 1000000L) {
                units = "M";
                divisor = 1000000.0D;
            }

            double rounded = RoundingUtils.roundTo((double) count / divisor, 1);
            return formatOneDecimal(rounded) + units;
        }
    }

    public final long roundToNiceValue(long count) {
        if (count < 30L) {
            // Odd counts under 30 go up by one, so 7 becomes 8 and 12 stays 12.
            count += count % 2L;
        } else {
            long divisor;
            long remainder;
            if (count < 1000L) {
                divisor = 10L;
                // Example: 123 has remainder 3 and becomes 130.
                remainder = count % divisor;
                if (remainder != 0L) {
                    count = count + divisor - remainder;
                }
            } else {
                // Round up to the second most significant digit
                divisor = (int) Math.pow((double) 10.0F, (double) (String.valueOf(count).length() - 2));
                // Example: 12345 has five digits, so divisor is 1000, remainder is 345, and the
                // result is 13000.
                remainder = count % divisor;
                if (remainder != 0L) {
                    count = count + divisor - remainder;
                }
            }
        }

        return count;
    }

    private CountFormatter() {
    }
}
