/*
 * Rule registered by CardManager whose getCardIds always returns a new, empty, mutable list, so it
 * adds no cards.
 */
package app.cards3;

import app.cards.Card;
import app.cards.CardBase;

import java.util.List;

public final class ProtectionCardRule extends CardBase {

    private final Card.CardData cardRules;

    public ProtectionCardRule(Card.CardData cardData)
    {
        super(cardData);
        this.cardRules = cardData;
    }

    @Override
    public List<String> getCardIds() {
        // refreshCardList applies the isHidden filter afterwards.
        return kotlin.collections.CollectionsKt.toMutableList(kotlin.collections.CollectionsKt.emptyList());
    }
}
