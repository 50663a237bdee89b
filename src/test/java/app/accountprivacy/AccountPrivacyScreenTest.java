package app.accountprivacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chilisecurity.security.R;
import com.lantavia.security.material.ScreensRepository;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import repository.SignedInApp;

/**
 * The account privacy screen (ACCOUNT_PRIVACY) through MainActivity: an address is added from the
 * list's header (one that is no address is refused on screen), validated with the code the cloud
 * sent it, listed with the leaks the cloud knows, and opens its details (ACCOUNT_PRIVACY_DETAILS).
 */
@RunWith(RobolectricTestRunner.class)
public class AccountPrivacyScreenTest {
    private static final String ADDRESS = "bob@example.org";

    @Test
    public void anAddedAddressIsValidatedAndItsLeaksAreShown() throws Exception {
        try (SignedInApp app = new SignedInApp()) {
            SignedInApp.subscribedToSuite("acc_privacy");
            app.cloud.addBreach(ADDRESS, "shop.example", 1_650_000_000L);
            FragmentManager screens = app.activity().getSupportFragmentManager();
            ScreensRepository.getInstance().navigateToTag("ACCOUNT_PRIVACY");
            ShadowLooper.idleMainLooper();
            AccountPrivacyFragment screen = (AccountPrivacyFragment) screens.findFragmentByTag("ACCOUNT_PRIVACY");
            RecyclerView list = screen.requireView().findViewById(R.id.account_recycler_view);

            // the signed-in address is offered first: not now
            View firstUse = dialog(screens).requireView();
            assertEquals(app.context.getString(R.string.ap_first_use_dialog_title), text(firstUse, R.id.dialog_title));
            firstUse.findViewById(R.id.btnNegative).performClick();
            waitFor(() -> screens.findFragmentByTag("account_validation") == null);

            // the header's "add account"
            waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
            list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btnFirstAction).performClick();
            View add = dialog(screens).requireView();
            ((TextView) add.findViewById(R.id.custom_edit_text)).setText("bob-at-example");
            add.findViewById(R.id.btnPositive).performClick();
            waitFor(() -> !text(add, R.id.footer_text).isEmpty());
            assertEquals(app.context.getString(R.string.ap_error_invalid_email), text(add, R.id.footer_text));

            ((TextView) add.findViewById(R.id.custom_edit_text)).setText(ADDRESS);
            add.findViewById(R.id.btnPositive).performClick();
            waitFor(() -> app.context.getString(R.string.validate_account).equals(text(add, R.id.dialog_title)));
            assertTrue(text(add, R.id.message), text(add, R.id.message).contains(ADDRESS));
            ((TextView) add.findViewById(R.id.custom_edit_text)).setText(app.cloud.validationCode(SignedInApp.ACCOUNT, ADDRESS));
            add.findViewById(R.id.btnPositive).performClick();
            waitFor(() -> screens.findFragmentByTag("account_validation") == null);

            // listed, validated, with its leak
            waitFor(() -> row(list, ADDRESS) != null && "1 leak".equals(text(row(list, ADDRESS), R.id.item_status)));
            row(list, ADDRESS).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals("ACCOUNT_PRIVACY_DETAILS",
                    ScreensRepository.getInstance().getBackStack().getValue().peekContent().getFirst());
            AccountLeaksFragment details = (AccountLeaksFragment) screens.findFragmentByTag("ACCOUNT_PRIVACY_DETAILS");
            RecyclerView leaks = details.requireView().findViewById(R.id.leaks_recycler_view);
            waitFor(() -> leaks.findViewHolderForAdapterPosition(1) != null);
            assertEquals("shop.example", text(leaks.findViewHolderForAdapterPosition(1).itemView, R.id.item_site));
        }
    }

    private static DialogFragment dialog(FragmentManager screens) throws InterruptedException {
        waitFor(() -> screens.findFragmentByTag("account_validation") != null);
        DialogFragment dialog = (DialogFragment) screens.findFragmentByTag("account_validation");
        assertNotNull(dialog);
        return dialog;
    }

    private static View row(RecyclerView list, String address) {
        for (int i = 1; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            ShadowLooper.idleMainLooper();
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder != null && address.equals(text(holder.itemView, R.id.item_email))) {
                return holder.itemView;
            }
        }
        return null;
    }

    private static String text(View parent, int id) {
        return String.valueOf(((TextView) parent.findViewById(id)).getText());
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        SignedInApp.waitFor(done);
        assertTrue("timed out", done.getAsBoolean());
    }
}
