/*
 * Decides which dashboard card ids are visible and publishes them through a LiveData. A boolean
 * flag per card in the "CARD_SETTINGS" preference store drives visibility: isHidden reads it,
 * markCardShown sets it to true and hide sets it to false. A CardEventScheduler holds timed
 * events, and processEvents later applies them through those same two methods. For non-partners,
 * refreshCardList collects ids from the registered rules, drops flagged ones and publishes the
 * list only when it changed. Scan results, device status LiveData, login and ResultHolder events
 * trigger a refresh, while logout clears the published list.
 */
package app.cards3;

import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.EventBus;

import android.annotation.SuppressLint;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import app.attrs.AppServices;
import app.applock.IdFlagPair;
import app.cards.AutopilotCardList;
import app.cards.Card;
import app.cards.CardRuleExpiring;
import app.cards.CardRuleOneShot;
import app.cards.CardRuleTrial;
import app.cards.IssuesCard;
import app.cards.MalwareScannerCard;
import app.cards.BravaLiaCard;
import app.cards.PartnerCardRule;
import app.cards.RateUsCard;
import app.cards.ReferralCard;
import app.dashboard2.PreferenceStore;
import app.detection.DetectionFilter;
import app.detection.ScanRange;
import app.scan.ScanManager;
import app.viewmodel2.ResultHolder;
import time.Clock;

import com.bd.android.shared.BDUtils;
import com.bd.android.shared.eventbus.Events;
import com.lantavia.applock.sdk.sphoto.PhotoManager;
import com.lantavia.security.BDApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.ThreadMode;

public class CardManager implements Card.CardData {
    private static final String logTag = "c";
    /**
     * Handled as one group: onCardUpdated on any of these ids calls hide on every entry before it
     * flags the updated one.
     */
    private String[] subscriptionCardIds = {
            "CARD_SUBS_SOHO_USER_EXPIRED",
            "CARD_SUBS_XSP_USER_EXPIRED",
            "CARD_SUBS_QUOTA_EXCEEDED",
            "CARD_SUBS_XSP_QUOTA_EXCEEDED",
            "CARD_SUBS_PROMO_TRIAL_1",
            "CARD_SUBS_PROMO_TRIAL_2",
            "CARD_SUBS_PROMO_TRIAL_3",
            "CARD_SUBS_PROMO_TRIAL_4",
            "CARD_SUBS_PROMO_TRIAL_5",
            "CARD_SUBS_PROMO_TRIAL_6",
            "CARD_SUBS_PROMO_TRIAL_7",
            "CARD_SUBS_PROMO_TRIAL_8",
            "CARD_SUBS_PROMO_TRIAL_9",
            "CARD_SUBS_PROMO_TRIAL_EXPIRED_ZOMBIE",
            "CARD_SUBS_PROMO_RENEW_1",
            "CARD_SUBS_PROMO_RENEW_2",
            "CARD_SUBS_PROMO_RENEW_3",
            "CARD_SUBS_PROMO_RENEW_4",
            "CARD_SUBS_PROMO_RENEW_5",
            "CARD_SUBS_PROMO_RENEW_6",
            "CARD_SUBS_PROMO_RENEW_7",
            "CARD_SUBS_PROMO_RENEW_8",
            "CARD_SUBS_PROMO_RENEW_9",
            "CARD_SUBS_PROMO_RENEW_10",
            "CARD_SUBS_PROMO_RENEW_11",
            "CARD_SUBS_PROMO_RENEW_12",
            "CARD_SUBS_PROMO_RENEW_EXPIRED_ZOMBIE",
            "CARD_SUBS_PROMO_RENEW_RESELLER_1",
            "CARD_SUBS_PROMO_RENEW_RESELLER_2",
            "CARD_SUBS_PROMO_RENEW_RESELLER_3",
            "PARTNER_TRIAL",
            "PARTNER_EXPIRED"};

    /**
     * Holds the per-card flags; the constructor and both static helpers call
     * loadFrom("CARD_SETTINGS") before using it.
     */
    public PreferenceStore cache;
    /**
     * Built from a copy of the store. Due eventType 1 entries are applied by markCardShown, and
     * due eventType 2 entries by hide.
     */
    public CardEventScheduler events;
    /**
     * Created lazily by getCardsLiveData; while it is null, refreshCardList does nothing and
     * onLogout posts nothing.
     */
    private MutableLiveData<List<String>> cardsLiveData;

    // first filter for SCAN UPDATES
    private DetectionFilter scanListener = new DetectionFilter(188) {
        @Override
        public void onChanged(ScanRange scanDetails) {
            if (scanDetails != null && matchesFlags(scanDetails)) {
                refreshCardList();
            }
        }
    };

    /**
     * Shared by the protection, subscription and issues status LiveData; the Integer value itself
     * is ignored.
     */
    private Observer<Integer> devStateObserver = new Observer<Integer>() {
        @Override
        public void onChanged(Integer devState) {
            refreshCardList();
        }
    };

    /**
     * Filled by initCardRules; the order of this list is the order in which card ids appear in the
     * published list.
     */
    private List<Card> cardRules = new ArrayList<>();

    public CardManager(PreferenceStore cache) {
        this.cache = cache;
        cache.loadFrom("CARD_SETTINGS");
        events = CardEventScheduler.getInstance(cache.copy());

        EventBus.getDefault().register(this);

        checkCards();
    }

    /**
     * Needs no CardManager instance: it clears every scheduled event first and then every stored
     * flag.
     */
    public static void reset(PreferenceStore cache) {
        cache.loadFrom("CARD_SETTINGS");
        CardEventScheduler.getInstance(cache.copy()).clearEvents();
        cache.clear();
    }

    /**
     * Re-arms rate-us and trial cards whose flag is set but that have no pending event, so the
     * timed change that clears the flag exists again. Example: "CARD_RATE_US" stored true with no
     * event gets a new 7-day eventType 2 through scheduleCard.
     */
    private void checkCards() {

        // check paused and trial cards not to be out of sync
        Map<String, ?> all = cache.getAll();
        Set<String> keys = all.keySet();

        for (String key : keys) {
            if (Card.CardIds.isRateOrTrialCard(key) && isHidden(key) && !events.hasEvent(key)) {
                scheduleCard(key);
            }
        }

    }

    /**
     * Wipes all events and flags, but only if either legacy id is present as an event or as a
     * stored key; otherwise nothing changes.
     */
    @SuppressLint("WrongConstant")
    public static void clearLegacyFlags(PreferenceStore cache) {
        cache.loadFrom("CARD_SETTINGS");
        CardEventScheduler legacy = CardEventScheduler.getInstance(cache.copy());
        if (legacy.hasEvent("CARD_CONNECT_FIRST_LOGIN") ||
                legacy.hasEvent("CARD_SUBS_TRIAL_STARTED") ||
                cache.contains("CARD_CONNECT_FIRST_LOGIN") ||
                cache.contains("CARD_SUBS_TRIAL_STARTED")) {
            legacy.clearEvents();
            cache.clear();
        }
    }

    /**
     * trial for 3 days, paused for 7 days
     */
    private void scheduleCard(String cardId) {
        // When the eventType 2 event comes due, it calls hide, which clears the flag so isHidden
        // returns false again. For example, a rate-us card shown now becomes eligible again after
        // 7 * ONE_DAY_MILLIS.
        switch (cardId) {
            case "CARD_RATE_US":
                scheduleDisable(cardId, CardEventScheduler.ONE_DAY_MILLIS * 7L);
                break;
            case "PARTNER_TRIAL":
                scheduleDisable(cardId, CardEventScheduler.ONE_HOUR_MILLIS * 12L);
                break;
            default:
                break;
        }

        // Autopilot cards back off according to the stored undismissCounter. No event yet gives 3
        // days, a counter of 1 gives 7 days, and 2 or more gives 21 days. Any other counter on an
        // existing event schedules nothing.
        if (Card.CardIds.isAutopilotCard(cardId)) {
            if (events.hasEvent(cardId)) {
                // if this is not the first time the event is shown
                int eventUndismissCounter = events.getEvent(cardId).undismissCounter;

                if (1 == eventUndismissCounter) {
                    scheduleDisable(cardId, CardEventScheduler.ONE_DAY_MILLIS * 7L);
                } else if (2 <= eventUndismissCounter) {
                    // every consecutive time wait 3 weeks until showing it again.
                    scheduleDisable(cardId, CardEventScheduler.ONE_DAY_MILLIS * 21L);
                }
            } else {
                // This is first reminder
                scheduleDisable(cardId, CardEventScheduler.ONE_DAY_MILLIS * 3L);
            }
        }
    }

    private void markCardShown(String cardId) {
        // A true flag makes isHidden report the card as hidden, so refreshCardList leaves it out.
        cache.putBoolean(cardId, true);
        if (cardId.equals("CARD_RATE_US")) {
            // With the state at 0, getCards offers rate-us only once the state becomes 3 again.
            AppServices.getSettings().setRateUsState(0);
        }

        // For rate-us and trial cards, the event is reset with type 1, and then scheduleCard
        // queues the timed type 2 that brings the card back.
        if (Card.CardIds.isRateOrTrialCard(cardId)) {
            events.resetEvent(cardId, 1);
            // schedule new pause for trial or disable cards
            scheduleCard(cardId);
        }
    }

    /**
     * Applies every event whose timestamp is at or before Clock.now() and returns whether any flag
     * changed; events not yet due are skipped. Example: an eventType 2 due one second ago calls
     * hide, so the card is listed on this refresh.
     */
    private boolean processEvents() {
        long now = Clock.now();
        BDUtils.logDebug(logTag, "Processing all events, timestamp = " + now);

        boolean change = false;
        Map<String, ?> all = events.getAllEvents();
        for (String cardId : all.keySet()) {
            CardEventScheduler.CardEvent event = events.getEvent(cardId);
            if (event == null) {
                BDUtils.logDebug(logTag, "There is not saved events for cardId = " + cardId);
                continue;
            }
            if (event.timestamp <= now) {
                // event to be processed
                if (event.eventType == 1) {
                    markCardShown(cardId);
                    change = true;
                } else if (event.eventType == 2) {
                    hide(cardId);
                    change = true;
                }

                BDUtils.logDebug(logTag, "Process event : cardId = " + cardId + ", eventType = " + event.eventType);
            }
        }

        return change;
    }

    @Override
    public boolean isHidden(String cardId) {
        // The deploy card ignores its stored flag, so only DeployCardRule decides whether it is
        // listed.
        if (cardId.equals("CARD_DEPLOY")) {
            return false;
        }
        return cache.getBoolean(cardId, false);
    }

    @Override
    public void hide(String cardId) {
        // Save a reset preference
        cache.putBoolean(cardId, false);
        // The false flag stored above makes isHidden return false; the card's event is then reset
        // with type 2.
        events.resetEvent(cardId, 2);
    }

    /**
     * Handles a card that was dismissed or acted on by flagging it and refreshing. The malware
     * scanner id returns without any change.
     */
    public void onCardUpdated(String cardId) {
        switch (cardId) {
            case "CARD_MALWARE_SCANNER":
                return;
            default:
                // Every subscription id is cleared by hide first, and markCardShown below then
                // sets this one to true, so only the updated card ends up flagged.
                if (Arrays.asList(subscriptionCardIds).contains(cardId)) {
                    // disable subscription cards
                    disableSubscriptionCards();
                }
                break;
        }
        markCardShown(cardId);
        refreshCardList();
    }

    /**
     * Applies due events, then builds exactly two id/flag pairs: one for the snap photo card or
     * CARD_NONE, and one for rate-us. Example: with a front camera, the source enabled and
     * permission granted but zero photos, the result includes ("CARD_SNAP_PHOTO_APPLOCK", false).
     */
    public List<IdFlagPair> getCards(){
        processEvents();

        List<IdFlagPair> cards = new ArrayList<>();
        boolean showRateUs = false;

        if(AppServices.getPhotoManager().hasFrontCamera()){
            if(AppServices.getPhotoManager().isSourceEnabled(PhotoManager.PhotoSource.APPLOCK) && AppServices.getPhotoManager().hasCameraPermission() && AppServices.getPhotoManager().getPhotos(PhotoManager.PhotoSource.APPLOCK).size()>0){
                cards.add(IdFlagPair.of("CARD_SNAP_PHOTO_APPLOCK",true));
            }else{
                cards.add(IdFlagPair.of("CARD_SNAP_PHOTO_APPLOCK",false));
            }

        }else{
            cards.add(IdFlagPair.of("CARD_NONE",true));
        }

        // True only when the settings state is 3 and the rate-us flag is not set.
        showRateUs = (AppServices.getSettings().getRateUsState() == 3) && !isHidden("CARD_RATE_US");
        cards.add(IdFlagPair.of("CARD_RATE_US",showRateUs));
        return cards;
    }


    public MutableLiveData<List<String>> getCardsLiveData() {
        // onActive refreshes, so an observer that becomes active gets a current list.
        if (cardsLiveData == null) {
            cardsLiveData = new MutableLiveData<List<String>>() {
                @Override
                protected void onActive() {
                    super.onActive();
                    refreshCardList();
                }
            };
        }
        return cardsLiveData;
    }

    /**
     * Until this runs, cardRules is empty and a non-partner refresh publishes an empty list. The
     * observers make scan and device status changes call refreshCardList.
     */
    public void initCardRules() {
        cardRules.add(new PartnerCardRule(this));
        cardRules.add(new IssuesCard(this));
        cardRules.add(new MalwareScannerCard(this));
        cardRules.add(new DeployCardRule(this));
        cardRules.add(new RateUsCard(this));
        cardRules.add(new ReferralCard(this));
        cardRules.add(new CardRuleExpiring(this));
        cardRules.add(new CardRuleOneShot(this));
        cardRules.add(new BravaLiaCard(this));
        cardRules.add(new AutopilotCardList(this));
        cardRules.add(new CardRuleTrial(this));
        cardRules.add(new ProtectionCardRule(this));
        ScanManager.getInstance(BDApplication.instance).getScanResults().observeForever(scanListener);
        AppServices.getDeviceStatus().getProtectionStatus().observeForever(devStateObserver);
        AppServices.getDeviceStatus().getSubscriptionStatus().observeForever(devStateObserver);
        AppServices.getDeviceStatus().getIssuesStatus().observeForever(devStateObserver);
    }

    /**
     * Queues an eventType 1 for three known ids and ignores all others; when the event is due,
     * processEvents calls markCardShown, which flags the card.
     */
    public void scheduleDelayed(String cardId) {
        switch (cardId) {
            case "CARD_RATE_US":
                scheduleEvent(cardId, CardEventScheduler.ONE_DAY_MILLIS * 3L);
                break;
            case "CARD_MIGRATE_TO_TS_START":
                scheduleEvent(cardId, CardEventScheduler.ONE_DAY_MILLIS * 15L);
                break;
            case "CARD_MIGRATE_TO_TS_EMAIl":
                scheduleEvent(cardId, CardEventScheduler.ONE_DAY_MILLIS * 2L);
                break;
        }
    }

    public void refreshCardList() {
        // don't process events or change cards if no livedata is used
        if ((cardsLiveData != null) && (cardsLiveData == null || cardsLiveData.hasActiveObservers())) {
            LinkedList<String> cardList = new LinkedList<>();
            processEvents();

            // Partner case
            if (AppServices.getPartnerManager().isPartner()) {
                PartnerCardRule partnerRule = new PartnerCardRule(this);
                cardList.addAll(partnerRule.getCardIds());
            } else {
                for (Card rule : cardRules) {
                    List<String> cardsFromRule = rule.getCardIds();
                    for (String cardFromRule : cardsFromRule) {
                        if (!isHidden(cardFromRule)) {
                            // Every refresh that lists rate-us also calls scheduleDelayed for it.
                            if (Card.CardIds.isRateUs(cardFromRule)) {
                                scheduleDelayed(cardFromRule);
                            }
                            cardList.add(cardFromRule);
                        }
                    }
                }
            }

            List<String> oldCards = getCardsLiveData().getValue();

            // first init or changed cards
            if (oldCards == null || !oldCards.equals(cardList)) {
                getCardsLiveData().setValue(cardList);
            }
        }
    }

    @Subscribe
    public void onLogout(Events.Logout event) {
        // delete all visible cards
        if (cardsLiveData != null) {
            cardsLiveData.postValue(Collections.emptyList());
        }
    }

    public void disableSubscriptionCards() {
        for (String cardId : subscriptionCardIds) {
            hide(cardId);
        }
    }

    private void scheduleEvent(String cardId, long delayInMillis) {
        events.addEvent(cardId, 1, delayInMillis);
    }

    private void scheduleDisable(String cardId, long delayInMillis) {
        events.addEvent(cardId, 2, delayInMillis);
    }

    // The login event may come from the sign-in's thread; the list is set on the main thread.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPostLogin(Events.Login event) {
        refreshCardList();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSubscriptionResponse(ResultHolder event) {
        refreshCardList();
    }

    /** Puts the card up (where its rule offers it) until its scheduled end (scheduleDelayed). */
    public void addCard(String cardId) {
        // hide clears the flag so the rule's id passes the filter, and scheduleDelayed then adds
        // the type 1 event that flags it again.
        hide(cardId);
        scheduleDelayed(cardId);
        refreshCardList();
    }

    /** Takes the card down. */
    public void removeCard(String cardId) {
        // Setting the flag drops the card on the next refresh; for rate-us or trial ids, it also
        // schedules the card's return.
        markCardShown(cardId);
        refreshCardList();
    }
}
