package app.cards3;

import com.lantavia.security.PinLockoutSettings;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.attrs.AppServices;
import app.cards.Card;
import app.dashboard2.PreferenceStore;
import com.bd.android.shared.BDUtils;
import time.Clock;

/**
 * Card events scheduler saves events for cards in persistent storage.
 * <p>
 * IMPORTANT: For debug mode events are triggered after 1 minute.
 */
public class CardEventScheduler {
	private static final String TAG = CardEventScheduler.class.getSimpleName();

	/**
	 * a day in millis
	 */
	static final long ONE_DAY_MILLIS = TimeUnit.DAYS.toMillis(1);
	/**
	 * an hour in millis
	 */
	static final long ONE_HOUR_MILLIS = TimeUnit.HOURS.toMillis(1);
	/**
	 * a minute in millis
	 */
	static final long ONE_MINUTE_MILLIS = TimeUnit.MINUTES.toMillis(1);

	private static CardEventScheduler instance = null;

	private EventStorage storage; // Preferences where events are saved

	/**
	 * Events from the pin-lockout settings are written on construction, replacing stored entries
	 * with the same card id.
	 */
	private CardEventScheduler(PreferenceStore cache) {
		storage = new EventStorage(cache);
		loadEvents();
	}

	// settings => CardEvent
	private void loadEvents() {
		PinLockoutSettings settings = AppServices.getPinLockoutSettings();
		for(CardEvent customEvent : settings.getCardEvents()) {
			// The key is the legacy id, and the undismiss counter comes from the settings rather
			// than the saved event.
			String cardId = customEvent.legacyId;
			customEvent.undismissCounter = settings.getUndismissCounter(cardId);

			storage.putEvent(cardId, customEvent);
		}
	}

	/**
	 * Lazy singleton without synchronization. The cache argument is used only by the first call.
	 */
	static CardEventScheduler getInstance(PreferenceStore cache) {
		if (instance == null) {
			instance = new CardEventScheduler(cache);
		}
		return instance;
	}

	/**
	 * Adds a new event for a card id
	 *
	 * @param delay mills-seconds in the future
	 */
	protected void addEvent(final String cardId, int eventType, long delay) {
		// In debug builds every delay is forced to one minute, whatever the caller passed.
		if (BDUtils.debug) {
			delay = ONE_MINUTE_MILLIS;
		}

		CardEvent cardEvent = new CardEvent();
		cardEvent.eventType = eventType;
		// Absolute time, for example now 1,000,000 plus delay 3,600,000 gives 4,600,000 ms.
		cardEvent.timestamp = Clock.now() + delay;

		// Type 2 counts repeats against Card.CardIds.getPriority. With a cap of 3, a stored
		// counter of 2 saves 3, and a counter of 3 drops the event.
		if (eventType == 2) {
			// Get UNDISMISS counter
			int cnt = storage.getEventCount(cardId);

			// Check if card can hold the UNDISMISS event a "cnt" number of times
			if (cnt >= Card.CardIds.getPriority(cardId)) {
				BDUtils.logDebug(TAG, "Card newEvent reached maximum cnt : cardId = " + cardId +
					", eventType = " + eventType + ", cnt = " + cnt);
				return;
			}

			// increase cnt for UNDISMISS event
			cardEvent.undismissCounter = cnt + 1;
			BDUtils.logDebug(TAG, "Card newEvent update cnt : cardId = " + cardId +
				", eventType = " + eventType + ", cnt = " + (cnt + 1));
		} else if (eventType == 1) {
			// check if reset event is already planned
			CardEvent event = getEvent(cardId);
			// A pending type 1 event keeps its original timestamp. Its replacement is dropped.
			if (event != null && event.eventType == 1) {
				BDUtils.logDebug(TAG, "Card newEvent already planned : cardId = " + cardId + ", eventType = " + eventType);
				return; // don't plan two reset events
			}
		}

		BDUtils.logDebug(TAG, "Added card newEvent : cardId = " + cardId +
			", eventType = " + eventType + ", delay = " + delay + " ms" +
			", timestamp = " + cardEvent.timestamp + " ms");

		// Replaces any earlier event for the card. Types other than 2 store counter 0, which
		// resets the undismiss count.
		storage.putEvent(cardId, cardEvent);
	}

	void resetEvent(final String cardId, int event) {
		CardEvent cardEvent = getEvent(cardId);

		// Only a matching type is cleared. The entry stays with type 0, so hasEvent remains true
		// and the counter is kept.
		if (cardEvent != null && cardEvent.eventType == event) {
			cardEvent.eventType = 0;

			storage.putEvent(cardId, cardEvent);
		}
	}

	void clearEvents() {
		storage.clearAll();
	}

	Map<String, ?> getAllEvents() {
		return storage.getAllEntries();
	}

	/**
	 * @return {@link CardEvent} for given cardId
	 */
	CardEvent getEvent(final String cardId) {
		return storage.getEvent(cardId);
	}

	boolean hasEvent(final String cardId) {
		return storage.containsEvent(cardId);
	}

	class EventStorage {
		private final String SETTINGS_NAME = "CardEvents.SETTINGS";

		private PreferenceStore cache;

		EventStorage(PreferenceStore cache) {
			this.cache = cache;
			cache.loadFrom(SETTINGS_NAME);
		}

		CardEvent getEvent(final String cardId) {
			String jsonData = cache.getString(cardId, "");
			return new Gson().fromJson(jsonData, listType);
		}

		int getEventCount(String cardId) {
			CardEvent cardEvent = getEvent(cardId);
			// A card with no stored event counts as 0.
			return cardEvent == null ? 0 : cardEvent.undismissCounter;
		}

		void putEvent(final String cardId, CardEvent cardEvent) {
			String jsonData = new Gson().toJson(cardEvent, listType);

			cache.putString(cardId, jsonData);
		}

		void clearAll() {
			cache.clear();
		}

		boolean containsEvent(final String cardId) {
			return cache.contains(cardId);
		}

		Map<String, ?> getAllEntries() {
			return cache.getAll();
		}

		private final Type listType = new TypeToken<CardEvent>() {}.getType();
	}

	/**
	 * Card Event consists of an event id and timestamp when event happens.
	 * <p>
	 * For Undismiss events it also saves a counter (how many times the user has dismissed the
	 * card)
	 */
	public static class CardEvent {
		/**
		 * These names are the persisted JSON keys. Renaming them loses events saved earlier.
		 */
		@SerializedName("event_type")
		public int eventType; // 0 for no event planned

		@SerializedName("timestamp")
		public long timestamp; // timestamp when event triggers

		/**
		 * Number of times the user dismissed the card
		 */
		@SerializedName("undismiss_counter")
		public int undismissCounter;

		/**
		 * Legacy card id.
		 */
		@Deprecated
		public String legacyId;
	}
}
