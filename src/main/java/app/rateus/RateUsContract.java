/*
 * Defines the rate-us card's view model contract: two click handlers feed an integer action
 * stream, and updateTexts refills the observable title and button labels through the injected
 * formatter.
 */
package app.rateus;

import androidx.databinding.ObservableField;

import app.cards3.TextFormatter;

import onboarding2.SingleEventLiveData;

public interface RateUsContract {

    SingleEventLiveData<Integer> getActionEvents();

    void onNegativeClick();

    void onPositiveClick();

    void setResourceProvider(TextFormatter resourceProvider);

    void updateTexts();

    ObservableField<String> getNegativeLabel();

    ObservableField<String> getPositiveLabel();
    ObservableField<String> getTitle();
}
