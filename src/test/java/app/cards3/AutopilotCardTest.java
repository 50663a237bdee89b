package app.cards3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;
import androidx.test.core.app.ApplicationProvider;

import app.attrs.AppServices;

import com.chilisecurity.security.R;

import dashboard.AutopilotCardViewModel;
import dashboard.DefaultActionStore;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * An autopilot card as the dashboard's card fragment makes it (CardViewModelFactory by card id,
 * bound to card_autopilot): it shows its feature's advice, its button asks the dashboard to open
 * the feature, "not now" leaves it to the card manager.
 */
@RunWith(RobolectricTestRunner.class)
public class AutopilotCardTest {

    @Test
    public void theAntiTheftCardShowsItsAdviceAndActs() {
        Context context = ApplicationProvider.getApplicationContext();
        String cardId = "CARD_AUTOPILOT_AT_NOT_CONFIGURED";
        CardViewModelFactory factory = new CardViewModelFactory(cardId, new ResourceTextFormatter(), DefaultActionStore.INSTANCE);
        AutopilotCardViewModel card = (AutopilotCardViewModel) new ViewModelProvider(new ViewModelStore(), factory)
                .get(cardId, factory.resolveModelClass());
        ViewDataBinding binding = DataBindingUtil.inflate(LayoutInflater.from(context), card.getLayoutId(), null, false);
        binding.setVariable(9, card);
        binding.executePendingBindings();

        ViewGroup root = (ViewGroup) binding.getRoot();
        assertEquals(context.getString(R.string.antitheft_title), ((TextView) root.getChildAt(3)).getText().toString());
        assertEquals(context.getString(R.string.autopilot_at_not_configured_description),
                ((TextView) root.getChildAt(4)).getText().toString());
        Button activate = (Button) root.getChildAt(5);
        assertEquals(context.getString(R.string.onboarding_text_button_activate), activate.getText().toString());

        List<Integer> actions = new ArrayList<>();
        DefaultActionStore.INSTANCE.getActions().observeForever(actions::add);
        activate.performClick();
        assertEquals(List.of(6), actions);

        root.getChildAt(6).performClick();
        assertTrue(AppServices.getCardSettings().getBoolean(cardId, false));
    }
}
