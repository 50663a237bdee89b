/*
 * Rule that lists "CARD_DEPLOY" only while the deploy repository says the prompt is due;
 * CardManager.isHidden never filters that id.
 */
package app.cards3;

import app.cards.Card;
import app.cards.CardBase;
import app.deploy.DeployRepository;

import java.util.ArrayList;
import java.util.List;

public final class DeployCardRule extends CardBase {
    private final Card.CardData cardRules;

    @Override
    public List<String> getCardIds() {
        // Otherwise it returns a fresh empty list.
        return DeployRepository.INSTANCE.isDeployPromptDue() ? kotlin.collections.CollectionsKt.listOf(new String[]{"CARD_DEPLOY"}) : new ArrayList<>();
    }

    public DeployCardRule(Card.CardData cardData) {
        super(cardData);
        this.cardRules = cardData;
    }
}
