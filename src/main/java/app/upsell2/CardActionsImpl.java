/*
 * Maps the three card buttons to action codes on the shared upsell controller: buy is 0, dismiss
 * is 2 and later is 3. It also picks the header layout: three reseller renewal card ids get one
 * fixed layout, and every other id gets the controller's header layout.
 */
package app.upsell2;

import com.chilisecurity.security.R;

import app.upsell.UpsellController;

public class CardActionsImpl implements CardActions {

    @Override
    public int getLayoutForCard(String cardId) {
        // A null cardId makes this string switch throw NullPointerException.
        switch (cardId){
            case "CARD_SUBS_PROMO_RENEW_RESELLER_1":
            case "CARD_SUBS_PROMO_RENEW_RESELLER_2":
            case "CARD_SUBS_PROMO_RENEW_RESELLER_3":
                return R.layout.upsell_card_header_pcmag_bms_waves_avtest;
        }
        return UpsellController.getInstance().getHeaderLayout();
    }

    @Override
    public void onDismiss() {
        UpsellController.getInstance().handleAction(2);
    }

    @Override
    public void onBuy() {
        UpsellController.getInstance().handleAction(0);
    }

    @Override
    public void onLater() {
        UpsellController.getInstance().handleAction(3);
    }
}
