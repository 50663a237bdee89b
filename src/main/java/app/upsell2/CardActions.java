/*
 * Actions an upsell card triggers, plus the header layout chosen for each card id.
 */
package app.upsell2;

public interface CardActions {
    void onDismiss();
    void onBuy();
    void onLater();
    int getLayoutForCard(String cardId);
}
