package app.cards;

import java.util.List;

/**
 * A dashboard card rule: the ids of the cards it shows now. CardManager collects them and filters
 * out the hidden ones.
 */
public interface Card {
    List<String> getCardIds();

    /** What the rules ask the card manager: whether a card is hidden, and hiding it. */
    interface CardData {
        boolean isHidden(String cardId);

        void hide(String cardId);
    }

    /** What the card ids say about their cards. */
    final class CardIds {
        private CardIds() {
        }

        public static boolean isRateUs(String cardId) {
            return "CARD_RATE_US".equals(cardId);
        }

        public static boolean isAutopilotCard(String cardId) {
            return cardId != null && cardId.startsWith("CARD_AUTOPILOT_");
        }

        /** Rate us and the trial cards pause and come back on a schedule. */
        public static boolean isRateOrTrialCard(String cardId) {
            return isRateUs(cardId) || "PARTNER_TRIAL".equals(cardId)
                    || (cardId != null && cardId.startsWith("CARD_SUBS_PROMO_TRIAL_"));
        }

        /** The subscription promotion cards (trial and renew offers). */
        public static boolean isPromoCard(String cardId) {
            return cardId != null && cardId.startsWith("CARD_SUBS_PROMO_");
        }

        public static boolean isZenvotoOffer(String cardId) {
            return "CARD_ZENVOTO_OFFER".equals(cardId);
        }

        /**
         * How many times a dismissed card comes back: autopilot cards keep coming back, the others
         * once.
         */
        public static int getPriority(String cardId) {
            return isAutopilotCard(cardId) ? 3 : 1;
        }
    }
}
