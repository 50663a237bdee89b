package app.referral;

import android.content.Context;
import android.view.View;

import androidx.databinding.ObservableInt;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.chilisecurity.security.R;
import com.lantavia.security.ec.AnalyticsTracker;

import app.referral.model.ReferralOffer;
import onboarding2.SingleEventLiveData;

/**
 * The referral screen: the offered link's state, how many friends joined, the three steps the
 * animation explains, and what the buttons ask the screen to do (Action).
 */
public final class ActionViewModel extends ViewModel {
    private final ReferralRepository repository;
    private final AnalyticsTracker tracker;
    private final SingleEventLiveData<Action> actions = new SingleEventLiveData<>();
    private final MutableLiveData<Integer> step = new MutableLiveData<>();
    private final LiveData<ReferralOffer> statusChanges;
    private final LiveData<Integer> descriptionText;
    private final ObservableInt rewardTextSize = new ObservableInt(R.dimen.referral_reward_text_size);
    private final ObservableInt titleVisibility = new ObservableInt(View.VISIBLE);
    private final ObservableInt buttonText = new ObservableInt(R.string.referral_invite);
    private final ObservableInt rewardVisibility = new ObservableInt(View.GONE);
    private final ObservableInt rewardText = new ObservableInt(R.string.referral_reward);
    private String notificationSource;

    ActionViewModel(ReferralRepository repository, AnalyticsTracker tracker) {
        this.repository = repository;
        this.tracker = tracker;
        // With no link left to give, the invite shares the app's store page instead.
        statusChanges = Transformations.map(repository.getOffers(), offer -> {
            rewardVisibility.set(offer != null ? View.VISIBLE : View.GONE);
            buttonText.set(offer != null ? R.string.referral_invite : R.string.reports_share_button);
            return offer;
        });
        descriptionText = Transformations.switchMap(statusChanges, offer -> offer != null
                ? repository.getRewardCount(offer.getCampaignId()) : new MutableLiveData<>(0));
    }

    /** The referral notification that opened the screen ("available" or "activated"). */
    public void applySource(String source) {
        notificationSource = source;
    }

    public void initialize(String source) {
        tracker.trackEvent("referral", source != null ? source : "menu", "shown");
        if (notificationSource != null) {
            tracker.trackEvent("referral", notificationSource, "interacted");
        }
    }

    public LiveData<ReferralOffer> getStatusChanges() {
        return statusChanges;
    }

    public SingleEventLiveData<Action> getActions() {
        return actions;
    }

    /** The step the animation shows (1 to 3); none until the animation is tapped. */
    public LiveData<Integer> getStep() {
        return step;
    }

    /** A step's animation ended: the next one plays, up to the third. */
    public void onAnimationEnded() {
        Integer current = step.getValue();
        if (current != null && current < 3) {
            step.setValue(current + 1);
        }
    }

    public void onAnimationClick() {
        Integer current = step.getValue();
        step.setValue(current == null || current >= 3 ? 1 : current + 1);
    }

    public void onInfoClick() {
        actions.setValue(new Action.ShowHow());
    }

    /** Inviting shares the link (the screen's Close action opens the share sheet). */
    public void onInviteClick() {
        actions.setValue(new Action.Close());
    }

    public void onCloseClick() {
        actions.setValue(new Action.Back());
    }

    public ObservableInt getRewardTextSize() {
        return rewardTextSize;
    }

    public ObservableInt getTitleVisibility() {
        return titleVisibility;
    }

    public ObservableInt getButtonText() {
        return buttonText;
    }

    public ObservableInt getRewardVisibility() {
        return rewardVisibility;
    }

    public ObservableInt getRewardText() {
        return rewardText;
    }

    /** How many friends joined through the current campaign. */
    public LiveData<Integer> getDescriptionText() {
        return descriptionText;
    }

    public String formatDescription(Context context, int friends) {
        return context.getResources().getQuantityString(R.plurals.referral_friends_joined, friends, friends);
    }

    /** What the screen is asked to do. */
    public abstract static class Action {
        private Action() {
        }

        public static final class ShowHow extends Action {
        }

        public static final class Close extends Action {
        }

        public static final class Back extends Action {
        }
    }

    public static final class Factory implements ViewModelProvider.Factory {
        public static final Creator CREATOR = new Creator();
        private final ReferralRepository repository;
        private final AnalyticsTracker tracker;

        private Factory(ReferralRepository repository, AnalyticsTracker tracker) {
            this.repository = repository;
            this.tracker = tracker;
        }

        @SuppressWarnings("unchecked")
        @Override
        public <T extends ViewModel> T create(Class<T> modelClass) {
            return (T) new ActionViewModel(repository, tracker);
        }

        public static final class Creator {
            public Factory create(ReferralRepository repository, AnalyticsTracker tracker) {
                return new Factory(repository, tracker);
            }
        }
    }
}
