package app.cards3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.test.core.app.ApplicationProvider;

import app.attrs.AppServices;

import com.bd.android.shared.eventbus.Events;
import com.google.gson.Gson;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The dashboard's cards (app.cards2.CardViewModel over the card manager): a due rate-us card is
 * shown for 3 days, then taken down and paused for 7, each step kept in the card event log; a
 * logout clears the list.
 */
@RunWith(RobolectricTestRunner.class)
public class CardEventsTest {
    private final SharedPreferences events = ApplicationProvider.getApplicationContext()
            .getSharedPreferences("CardEvents.SETTINGS", Context.MODE_PRIVATE);

    private CardEventScheduler.CardEvent event(String cardId) {
        return new Gson().fromJson(events.getString(cardId, null), CardEventScheduler.CardEvent.class);
    }

    /** The card's logged event falls due (its time has come; the code reads the real clock). */
    private void falls(String cardId) {
        CardEventScheduler.CardEvent due = event(cardId);
        due.timestamp = System.currentTimeMillis() - 1;
        events.edit().putString(cardId, new Gson().toJson(due)).commit();
    }

    @Test
    public void theRateUsCardIsShownThenPausedAndEachStepIsLogged() {
        AppServices.getSettings().setRateUsState(3);
        app.cards2.CardViewModel cards = new app.cards2.CardViewModel();
        List<String>[] shown = new List[1];
        cards.getCardIds().observeForever(ids -> shown[0] = ids);
        assertTrue(shown[0].toString(), shown[0].contains("CARD_RATE_US"));
        // due to be taken down in 3 days
        CardEventScheduler.CardEvent takeDown = event("CARD_RATE_US");
        assertEquals(1, takeDown.eventType);
        assertEquals(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(3), takeDown.timestamp, 1000);

        // when it falls due, the next refresh (a login) takes it down and logs its return in 7 days
        falls("CARD_RATE_US");
        EventBus.getDefault().post(new Events.Login());
        assertFalse(shown[0].contains("CARD_RATE_US"));
        assertEquals(0, AppServices.getSettings().getRateUsState());
        CardEventScheduler.CardEvent pause = event("CARD_RATE_US");
        assertEquals(2, pause.eventType);
        assertEquals(1, pause.undismissCounter);
        assertEquals(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(7), pause.timestamp, 1000);

        // the pause ends: the card may be offered again
        falls("CARD_RATE_US");
        EventBus.getDefault().post(new Events.Login());
        assertFalse(AppServices.getCardManager().isHidden("CARD_RATE_US"));
        assertEquals(0, event("CARD_RATE_US").eventType);

        // a logout clears the dashboard's cards
        EventBus.getDefault().post(new Events.Logout());
        ShadowLooper.idleMainLooper();
        assertTrue(shown[0].isEmpty());
    }
}
