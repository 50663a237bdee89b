package app.viewmodel2;

import androidx.databinding.j_2;
import androidx.databinding.l_2;

/**
 * Exposes title, subtitle, message, icon and visibility values plus a status code for display.
 */
public interface SubscriptionViewModel {

    j_2<String> getTitle();

    j_2<String> getSubtitle();

    l_2 getIcon();

    j_2<String> getMessage();

    l_2 getVisibility();

    int getStatusCode();

    void showDialog(String title, String subtitle, String message);

}
