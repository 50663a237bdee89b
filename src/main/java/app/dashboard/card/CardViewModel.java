package app.dashboard.card;

import androidx.databinding.ObservableField;
import androidx.databinding.ObservableInt;
import androidx.lifecycle.ViewModel;

/**
 * A dashboard card with an icon, a title, a text and two buttons (UpsellCardBinding): its
 * primary button acts, the other dismisses it.
 */
public abstract class CardViewModel extends ViewModel {
    private final ObservableInt titleIconRes = new ObservableInt();
    private final ObservableInt backgroundRes = new ObservableInt();
    private final ObservableField<String> cardTitle = new ObservableField<>();
    private final ObservableField<String> cardContent = new ObservableField<>();
    private final ObservableField<String> positiveBtnText = new ObservableField<>();

    protected CardViewModel(int pictureRes, int titleIconRes, String cardTitle, String cardContent, String positiveBtnText) {
        this.backgroundRes.set(pictureRes);
        this.titleIconRes.set(titleIconRes);
        this.cardTitle.set(cardTitle);
        this.cardContent.set(cardContent);
        this.positiveBtnText.set(positiveBtnText);
    }

    public ObservableInt getTitleIconRes() {
        return titleIconRes;
    }

    /** The card's picture. */
    public ObservableInt getBackgroundRes() {
        return backgroundRes;
    }

    public ObservableField<String> getCardTitle() {
        return cardTitle;
    }

    public ObservableField<String> getCardContent() {
        return cardContent;
    }

    public ObservableField<String> getPositiveBtnText() {
        return positiveBtnText;
    }

    public abstract void onPrimaryAction();

    public abstract void onDismiss();
}
