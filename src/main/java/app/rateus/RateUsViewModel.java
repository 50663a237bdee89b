/*
 * Drives the rate-us card as a three-step state machine that starts at the enjoy question. From
 * there, a positive click emits 0 and moves to the rate step, and a negative click emits 1 and
 * moves to the feedback step. In those two steps, clicks emit 2 or 3 and 4 or 5 without changing
 * state. updateTexts refills the title and labels for the current state, so setResourceProvider
 * must be called first.
 */
package app.rateus;

import androidx.databinding.ObservableField;
import androidx.lifecycle.ViewModel;

import com.chilisecurity.security.R;

import app.attrs.AppServices;
import app.cards3.TextFormatter;

import onboarding2.SingleEventLiveData;

public class RateUsViewModel extends ViewModel implements RateUsContract {

    private static final int STATE_ENJOY = 1;
    private static final int STATE_RATE = 2;
    private static final int STATE_FEEDBACK = 3;

    private TextFormatter resourceProvider;
    private ObservableField<String> titleText = new ObservableField<>();
    private ObservableField<String> positiveText = new ObservableField<>();
    private ObservableField<String> negativeText = new ObservableField<>();
    /**
     * Held only in this view model instance; a new instance starts again at the enjoy step.
     */
    private int state = STATE_ENJOY;
    private SingleEventLiveData<Integer> actionEvents = new SingleEventLiveData<>();

    /**
     * Picks the enjoy-step title from the trigger source. For example, trigger 2 formats
     * rate_us_enjoy with its app_name_complete placeholder filled from that string resource. Any
     * value other than 1, 2 or 3 leaves the title unchanged, which is null on a first show.
     */
    private void setTitleForTrigger(int trigger) {
        switch (trigger) {
            case 1:
                titleText.set(resourceProvider.getString(R.string.autopilot_rate_us_content_enjoy));
                break;
            case 2:
                titleText.set(resourceProvider.formatOnePlaceholder(
                        R.string.rate_us_enjoy,
                        "app_name_complete",
                        R.string.app_name_complete
                ));
                break;
            case 3:
                titleText.set(resourceProvider.getString(R.string.rate_us_snap_photo));
                break;
            default:
                break;
        }
    }

    @Override
    public void onPositiveClick() {
        switch (state) {
            case STATE_ENJOY:
                // Only the enjoy step moves to another state. The rate and feedback steps are
                // final, and the fragment's handler dismisses or refreshes the card for their
                // codes.
                actionEvents.setValue(0);
                state = STATE_RATE;
                updateTexts();
                break;
            case STATE_RATE:
                actionEvents.setValue(2);
                break;
            case STATE_FEEDBACK:
                actionEvents.setValue(4);
                break;
            default:
                break;
        }
    }

    @Override
    public void onNegativeClick() {
        switch (state) {
            case STATE_ENJOY:
                actionEvents.setValue(1);
                state = STATE_FEEDBACK;
                updateTexts();
                break;
            case STATE_RATE:
                actionEvents.setValue(3);
                break;
            case STATE_FEEDBACK:
                actionEvents.setValue(5);
                break;
            default:
                break;
        }
    }

    @Override
    public void updateTexts() {
        // Read on every call, so a changed trigger source changes the enjoy-step title; the rate
        // and feedback steps ignore it. If resourceProvider is still null, the getString calls
        // throw.
        int triggerSource = AppServices.getSettings().getTriggerSource();
        switch (state) {
            case STATE_ENJOY:
                setTitleForTrigger(triggerSource);
                positiveText.set(resourceProvider.getString(R.string.rate_us_yes));
                negativeText.set(resourceProvider.getString(R.string.rate_us_not_really));
                break;
            case STATE_RATE:
                titleText.set(resourceProvider.getString(R.string.rate_us_how_about));
                positiveText.set(resourceProvider.getString(R.string.rate_us_ok));
                negativeText.set(resourceProvider.getString(R.string.rate_us_no_thanks));
                break;
            case STATE_FEEDBACK:
                titleText.set(resourceProvider.getString(R.string.would_you_rate_us));
                positiveText.set(resourceProvider.getString(R.string.rate_us_sure));
                negativeText.set(resourceProvider.getString(R.string.rate_us_no_thanks));
                break;
            default:
                break;
        }
    }

    @Override
    public void setResourceProvider(TextFormatter resourceProvider) {
        this.resourceProvider = resourceProvider;
    }

    @Override
    public SingleEventLiveData<Integer> getActionEvents() {
        return actionEvents;
    }

    @Override
    public ObservableField<String> getNegativeLabel() {
        return negativeText;
    }

    @Override
    public ObservableField<String> getPositiveLabel() {
        return positiveText;
    }

    @Override
    public ObservableField<String> getTitle() {
        return titleText;
    }
}
