/*
 * Contract a dashboard card exposes to data binding: observable texts and visibilities for its
 * views, plus handlers for the primary click, the secondary click and opening autopilot.
 */
package dashboard;

import androidx.databinding.ObservableField;
import androidx.databinding.ObservableInt;

public interface DashboardCard {

    ObservableField<String> getTitle();

    ObservableField<String> getSubtitle();

    ObservableField<String> getFooterText();

    ObservableField<String> getButtonText();

    ObservableField<String> getHintText();

    ObservableInt getPrimaryVisibility();

    ObservableInt getSecondaryVisibility();

    ObservableInt getDismissVisibility();

    void onPrimaryClick();

    void onSecondaryClick();

    void openAutopilot();


}
