/*
 * Base ViewModel for one card, holding its id, resource provider and repository; subclasses supply
 * the layout.
 */
package app.cards3;

import androidx.lifecycle.ViewModel;

import app.attrs.AppServices;

public abstract class CardViewModel<ResProvider, Repository> extends ViewModel {

    protected Repository repository;
    protected ResProvider resourceProvider;
    protected String cardId;

    public CardViewModel(String cardId, ResProvider resProvider, Repository repository) {
        this.repository = repository;
        this.resourceProvider = resProvider;
        this.cardId = cardId;
    }

    public abstract int getLayoutId();

    /**
     * Hands the id to CardManager.onCardUpdated, which flags the card and refreshes the list.
     */
    public void dismissCard() {
        AppServices.getCardManager().onCardUpdated(cardId);
    }
}
