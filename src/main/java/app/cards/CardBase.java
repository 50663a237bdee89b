package app.cards;

/** Base of the card rules: each is made with the card manager it reports to. */
public abstract class CardBase implements Card {
    protected final Card.CardData cardData;

    protected CardBase(Card.CardData cardData) {
        this.cardData = cardData;
    }
}
