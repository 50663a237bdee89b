package app.dashboard2;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.chilisecurity.security.R;
import com.lantavia.security.reports.MainScreens;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.attrs.AppServices;
import app.cards3.CardFragment;
import repository.SignedInApp;

/**
 * The dashboard's cards as it creates them (CardFragment.create with card holder 1) in its card
 * list, for an account signed in with a premium security subscription: each shows its words, with
 * no placeholder left unfilled.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardCardsTest {
    private SignedInApp app;
    private MainScreens screens;

    @Before
    public void setUp() throws Exception {
        app = new SignedInApp();
        screens = new MainScreens();
        ShadowLooper.idleMainLooper();
        // the premium security subscription, as the subscription check stores it after the start
        SignedInApp.subscribed(true, new JSONObject().put("bundle_id", "com.lantavia.premiumsecurity"));
    }

    @After
    public void tearDown() throws Exception {
        screens.controller.destroy();
        app.close();
    }

    /** All the texts the card shows, once it is added to the dashboard's card list. */
    private String shown(String cardId) throws InterruptedException {
        Fragment list = screens.controller.get().getSupportFragmentManager().findFragmentByTag("DASHBOARD")
                .getChildFragmentManager().findFragmentByTag("dashboard_scrollable");
        ViewGroup scroll = list.requireView().findViewById(R.id.scrollContainer);
        CardFragment card = CardFragment.create(cardId, 1);
        list.getChildFragmentManager().beginTransaction().add(scroll.getChildAt(0).getId(), card, cardId).commitNow();
        for (int i = 0; i < 5; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        StringBuilder texts = new StringBuilder();
        collect(card.requireView(), texts);
        return texts.toString();
    }

    private static void collect(View view, StringBuilder texts) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private void showsWords(String cardId, String words) throws InterruptedException {
        String texts = shown(cardId);
        assertTrue(cardId + " shows " + texts, texts.contains(words));
        assertFalse(cardId + " shows " + texts, texts.contains("{"));
    }

    @Test
    public void eachCardShowsItsWords() throws Exception {
        android.content.Context context = app.context;
        String company = context.getString(R.string.company_name);
        // the autopilot cards of features not turned on yet
        showsWords("CARD_AUTOPILOT_SA_NOT_ENABLED", context.getString(R.string.autopilot_scam_alert_title));
        showsWords("CARD_AUTOPILOT_CHAT_PROTECTION_NOT_ENABLED", context.getString(R.string.autopilot_chat_protection_title));
        // the cards with the company's name in their words
        showsWords("CARD_DEPLOY", "install " + company);
        showsWords("CARD_USAGE_STATS", company + " scanned");
        showsWords("CARD_CONTAINER_UPSELL", company + " Password Manager");
        // the offers and promos, with their illustrations
        showsWords("CARD_ZENVOTO_OFFER_EXPIRED_ZOMBIE", context.getString(R.string.get_special_offer));
        for (String promo : new String[]{"CARD_SUBS_PROMO_TRIAL_7", "CARD_SUBS_PROMO_TRIAL_EXPIRED_ZOMBIE",
                "CARD_SUBS_PROMO_RENEW_10", "CARD_SUBS_PROMO_RENEW_EXPIRED_ZOMBIE"}) {
            showsWords(promo, context.getString(R.string.ipm_header_1_8));
        }
        // while the AV-free migration offer runs, the renewal promos show its card
        AppServices.getUserSettings().setTrialPending(true);
        showsWords("CARD_SUBS_PROMO_RENEW_1", context.getString(R.string.disclosure_promo_offer_2));
    }
}
