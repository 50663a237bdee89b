package fentarel;

import android.view.View;

import androidx.databinding.ObservableField;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.bd.android.shared.accessibility.BdAccessibilityService;
import com.chilisecurity.security.R;
import com.lantavia.security.BDApplication;

import adapters.BaseScreenViewModel;
import app.cards3.TextFormatter;
import livedata.EventLiveData;

/**
 * The web protection screen's header: whether web protection in browsers is on, and its switch.
 * The switch hands the screen an action: 0 turn on, 1 turn off, 2 fix the accessibility service
 * that web protection is on without.
 */
public class FentaRelViewModel extends BaseScreenViewModel {

    public static class Factory extends ViewModelProvider.NewInstanceFactory {
        private final FentaRelState state;
        private final TextFormatter stringProvider;

        public Factory(FentaRelState state, TextFormatter stringProvider) {
            this.state = state;
            this.stringProvider = stringProvider;
        }

        @Override
        public <T extends ViewModel> T create(Class<T> modelClass) {
            return (T) new FentaRelViewModel(state, stringProvider);
        }
    }

    private final FentaRelState state;
    private final TextFormatter stringProvider;

    private FentaRelViewModel(FentaRelState state, TextFormatter stringProvider) {
        this.state = state;
        this.stringProvider = stringProvider;
        liveData = new EventLiveData<>();
        actionClickListener.set(this::onViewClick);
        navigationVisibility.set(View.GONE);
        subtitleVisibility.set(View.VISIBLE);
        setContentVisibility(View.VISIBLE);
        updateState(state.isEnabled());
    }

    /** Follows web protection's status for the screen; asks for the accessibility fix when it is on without the service. */
    public void attach(LifecycleOwner owner) {
        state.getStatusLiveData().observe(owner, enabled -> updateState(state.isEnabled()));
        if (state.isEnabled() && state.requiresAccessibility()
                && !BdAccessibilityService.isAccessibilitySettingsOn(BDApplication.appContext)) {
            liveData.setValue(new ConsumableEvent<>(2));
        }
    }

    private void onViewClick(View view) {
        if (view.getId() != R.id.btnSecondAction) {
            return;
        }
        liveData.setValue(new ConsumableEvent<>(state.isEnabled() ? 1 : 0));
        updateState(state.isEnabled());
    }

    private void updateState(boolean enabled) {
        iconDrawable.set(enabled ? R.drawable.fentarel_green : R.drawable.fentarel_red);
        hintText.set(stringProvider.getString(enabled ? R.string.web_protection_on : R.string.web_protection_off));
        actionText.set(stringProvider.getString(R.string.web_protection_description));
        subtitleText.set(stringProvider.getString(enabled ? R.string.turn_off_text : R.string.turn_on_text));
    }

    @Override
    public ObservableField<View.OnClickListener> getActionClickListener() {
        return actionClickListener;
    }

    @Override
    public int getLayoutId() {
        return R.layout.avatar_image;
    }
}
