/*
 * Exposes the card manager's list of card ids as LiveData and passes a dismissal for one id on to
 * the manager's onCardUpdated; the manager is taken from AppServices once, at construction.
 */
package app.cards2;

import androidx.lifecycle.ViewModel;

import java.util.List;

import app.attrs.AppServices;
import app.cards3.CardManager;
import androidx.lifecycle.LiveData;

public class CardViewModel extends ViewModel {

    private final CardManager cardRepo;

    public CardViewModel() {
        cardRepo = AppServices.getCardManager();
    }

    public LiveData<List<String>> getCardIds() {
        return cardRepo.getCardsLiveData();
    }

    public void dismissCard(final String cardId) {
        cardRepo.onCardUpdated(cardId);
    }
}
