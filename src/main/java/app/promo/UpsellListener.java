/*
 * Callback for an upsell answer, with one method for the positive choice and one for the negative
 * choice.
 */
package app.promo;

public interface UpsellListener {
    void onPositive();
    void onNegative();
}
