/*
 * Holds state for the deploy share screen. It exposes the repository's deploy link and validity
 * hours as LiveData mapped from one source, and it tracks whether the share action was taken. In
 * performAction it decides what follows from the `screen` value. The text-resource getters,
 * isDeployAllowed, resetState and resetProtection all go straight to DeployRepository.INSTANCE.
 */
package app.deploy;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;

import com.chilisecurity.security.R;

import fentarel.ConsumableEvent;

import app.attrs.AppServices;

import kotlin.jvm.internal.Intrinsics;

import com.lantavia.security.material.ScreensRepository;

public final class DeployViewModel extends ViewModel {
    private final LiveData<String> deployLink;
    private final MutableLiveData<ConsumableEvent<String>> navigationEvent;
    /**
     * Starts as "DEPLOY_CONFIRMATION"; of all the values, only that one and "DASHBOARD" make
     * performAction do anything.
     */
    private String screen;
    private boolean actionTaken;
    private final LiveData<Integer> validityHours;

    private static final String extractLink(DeployRepository.DeployLink it) {
        return it.getLink();
    }

    private static final Integer extractValidityHours(DeployRepository.DeployLink it) {
        return it.getValidityHours();
    }

    public final boolean isDeployAllowed() {
        return DeployRepository.INSTANCE.isDeployAllowed();
    }

    /**
     * For "DEPLOY_CONFIRMATION" it navigates to that tag and starts the deploy. For "DASHBOARD" it
     * posts a one-shot event that the share fragment consumes to go back. Any other value does
     * nothing. setValue must be called on the main thread.
     */
    public final void performAction() {
        String current = screen;
        if (Intrinsics.areEqual((Object) current, (Object) "DEPLOY_CONFIRMATION")) {
            ScreensRepository.Companion.getInstance().navigateToTag(screen);
            DeployRepository.INSTANCE.startDeploy();
        } else if (Intrinsics.areEqual((Object) current, (Object) "DASHBOARD")) {
            navigationEvent.setValue(new ConsumableEvent<String>(screen));
        }

    }

    public final LiveData<ConsumableEvent<String>> getNavigationEvent() {
        return navigationEvent;
    }

    public final int getContentTextRes() {
        // A deploy status of 0 selects the first-time text; any other status selects the next-time
        // text.
        return DeployRepository.INSTANCE.getDeployStatus() == 0 ? R.string.card_deploy_content_first_time : R.string.card_deploy_content_next_time;
    }

    public final int getButtonTextRes() {
        return DeployRepository.INSTANCE.getDeployStatus() == 0 ? R.string.btn_text_nn : R.string.button_no_thanks;
    }

    public final void resetProtection() {
        DeployRepository.INSTANCE.updateDeployState();
        AppServices.getSettings().reset();
    }

    /**
     * Called from the share fragment's onCreate, so each new screen starts with the share not
     * taken and with a refresh of the repository link requested.
     */
    public final void resetState() {
        actionTaken = false;
        DeployRepository.INSTANCE.updateDeployLink();
    }

    public final LiveData<Integer> getValidityHours() {
        return validityHours;
    }

    public final LiveData<String> getDeployLink() {
        return deployLink;
    }

    public final void setScreen(String screen) {
        Intrinsics.checkNotNullParameter(screen, "<set-?>");
        this.screen = screen;
    }

    public final boolean isActionTaken() {
        return actionTaken;
    }

    public final void setActionTaken(boolean actionTaken) {
        this.actionTaken = actionTaken;
    }

    public DeployViewModel() {
        navigationEvent = new MutableLiveData<>();
        screen = "DEPLOY_CONFIRMATION";
        DeployRepository repository = DeployRepository.INSTANCE;
        // Both LiveData fields are mapped from the same repository source, and Transformations.map
        // recomputes only while the result has an active observer.
        LiveData<String> linkData = Transformations.map(repository.getDeployLink(), DeployViewModel::extractLink);
        Intrinsics.checkNotNullExpressionValue(linkData, "map(DeployRepository.dep…) {\n        it.link\n    }");
        deployLink = linkData;
        LiveData<Integer> hoursData = Transformations.map(repository.getDeployLink(), DeployViewModel::extractValidityHours);
        Intrinsics.checkNotNullExpressionValue(hoursData, "map(DeployRepository.dep…   it.validityHours\n    }");
        validityHours = hoursData;
    }
}
