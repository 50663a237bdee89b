/*
 * Subscription view model contract: observable title, subtitle, icon, message and visibility for
 * data binding, plus a status code and showDialog.
 */
package app.viewmodel2;

import androidx.databinding.ObservableField;
import androidx.databinding.ObservableInt;

public interface SubscriptionViewModel {

    ObservableField<String> getTitle();

    ObservableField<String> getSubtitle();

    ObservableInt getIcon();

    ObservableField<String> getMessage();

    ObservableInt getVisibility();

    int getStatusCode();

    void showDialog(String title, String subtitle, String message);

}
