/*
 * Base view model for autopilot dashboard cards, exposing observable texts and visibilities that
 * data binding reads through the DashboardCard getters. The constructor fills the title and button
 * text from string resources. The other protected fields start unset for subclasses to fill.
 * Opening autopilot posts action 2 to the action store, and the secondary click dismisses the
 * card.
 */
package dashboard;

import android.view.View;

import androidx.databinding.ObservableField;
import androidx.databinding.ObservableInt;

import com.chilisecurity.security.R;

import app.cards3.CardViewModel;
import app.cards3.TextFormatter;

public abstract class AutopilotCardViewModel extends CardViewModel<TextFormatter, ActionStore> implements DashboardCard {


    protected ObservableField<String> subtitle = new ObservableField<>();
    protected ObservableField<String> titleText = new ObservableField<>();
    protected ObservableField<String> footerText = new ObservableField<>();
    protected ObservableField<String> buttonText = new ObservableField<>();
    protected ObservableField<String> hintText = new ObservableField<>();
    /**
     * The primary and secondary areas start visible; dismissVisibility starts at ObservableInt's
     * default of 0.
     */
    private ObservableInt primaryVisibility = new ObservableInt(View.VISIBLE);
    private ObservableInt secondaryVisibility = new ObservableInt(View.VISIBLE);
    protected ObservableInt dismissVisibility = new ObservableInt();

    public AutopilotCardViewModel(String cardId, TextFormatter textFormatter, ActionStore actionStore) {
        super(cardId, textFormatter, actionStore);
        // resourceProvider is read right after super(), so the CardViewModel constructor must
        // already have set it.
        titleText.set(resourceProvider.getString(R.string.autopilot_recommendations_title));
        buttonText.set(resourceProvider.getString(R.string.btn_text_nn));
    }

    @Override
    public void openAutopilot() {
        // 2: show the autopilot dialog
        repository.postAction(2);
    }

    @Override
    public void onSecondaryClick() {
        // The secondary click only dismisses the card; it posts no action to the store.
        dismissCard();
    }



    @Override
    public ObservableField<String> getTitle() {
        return titleText;
    }

    @Override
    public ObservableField<String> getSubtitle() {
        return subtitle;
    }

    @Override
    public ObservableField<String> getFooterText() {
        return footerText;
    }

    @Override
    public ObservableField<String> getButtonText() {
        return buttonText;
    }

    @Override
    public ObservableField<String> getHintText() {
        return hintText;
    }

    @Override
    public ObservableInt getPrimaryVisibility() {
        return primaryVisibility;
    }


    @Override
    public ObservableInt getSecondaryVisibility() {
        return secondaryVisibility;
    }

    @Override
    public ObservableInt getDismissVisibility() {
        return dismissVisibility;
    }


    /**
     * The layout the hosting fragment inflates and binds this model to.
     */
    @Override
    public int getLayoutId() {
        return R.layout.card_autopilot;
    }


}
