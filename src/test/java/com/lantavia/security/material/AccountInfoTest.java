package com.lantavia.security.material;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.attrs.AppServices;
import app.dialogs2.ConfirmDialogFragment;
import app.sdk.CloudSdk;
import app.upsell2.UpsellFragment;
import app.viewmodel2.PurchaseResponse;
import billing.PurchaseCoordinator;

import com.chilisecurity.security.R;

import dialog.ActivityDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import repository.SignedInApp;

/**
 * The account screen, opened from MainActivity's account header for a signed-in account without a
 * subscription: it shows the account and its free state; its offer's purchase goes through Play
 * Billing, which this machine does not have, and ends unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountInfoTest {
    private final List<PurchaseResponse> outcomes = new CopyOnWriteArrayList<>();

    @Subscribe
    public void onPurchase(PurchaseResponse outcome) {
        outcomes.add(outcome);
    }

    private static View open(MainActivity activity) throws InterruptedException {
        activity.getBinding().accountInfoContainer.getRoot().performClick();
        ShadowLooper.idleMainLooper();
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(shown instanceof AccountInfoFragment);
        TextView email = shown.requireView().findViewById(R.id.account_info_email);
        SignedInApp.waitFor(() -> SignedInApp.ACCOUNT.contentEquals(email.getText()));
        return shown.requireView();
    }

    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void theAccountHeaderOpensTheAccountWithoutASubscription() throws Exception {
        try (SignedInApp app = new SignedInApp()) {
            View screen = open(app.activity());
            assertEquals(SignedInApp.ACCOUNT, text(screen, R.id.account_info_email));
            assertEquals(app.activity().getString(R.string.RegistrationActivity_user_free),
                    text(screen, R.id.textview_account_info_bms_days_left));
            assertEquals(app.activity().getString(R.string.title_activity_account_info), text(screen, R.id.toolbarTitleTv));
            assertEquals(View.VISIBLE, screen.findViewById(R.id.purchaseBanner).getVisibility());

            app.activity().onBackPressed();
            ShadowLooper.idleMainLooper();
            assertEquals("DASHBOARD", app.activity().getSupportFragmentManager().findFragmentById(R.id.fragment_container).getTag());
        }
    }

    @Test
    public void aPurchaseStartedFromTheAccountEndsUnpaid() throws Exception {
        try (SignedInApp app = new SignedInApp()) {
            View screen = open(app.activity());
            screen.findViewById(R.id.purchaseBanner).performClick();
            ShadowLooper.idleMainLooper();
            Fragment upsell = app.activity().getSupportFragmentManager().findFragmentByTag(ActivityDialog.TAG)
                    .getChildFragmentManager().getFragments().get(0);
            assertTrue(upsell instanceof UpsellFragment);

            EventBus.getDefault().register(this);
            find(upsell.requireView(), app.activity().getString(R.string.upsell_buy)).performClick();
            SignedInApp.waitFor(() -> !outcomes.isEmpty());
            EventBus.getDefault().unregister(this);

            assertEquals(1, outcomes.size());
            assertEquals(1, outcomes.get(0).getEvent());
            assertEquals("billing_unavailable", outcomes.get(0).getResponsePurchase());
            assertTrue(AppServices.getSubscriptions().isLicenseInvalid());
            assertEquals(app.activity().getString(R.string.RegistrationActivity_user_free),
                    text(screen, R.id.textview_account_info_bms_days_left));
            PurchaseCoordinator.dispose();
        }
    }

    @Test
    public void logOutConfirmedOnTheAccountSignsTheAccountOut() throws Exception {
        try (SignedInApp app = new SignedInApp()) {
            View screen = open(app.activity());
            screen.findViewById(R.id.logoutBtn).performClick();
            ShadowLooper.idleMainLooper();
            ConfirmDialogFragment confirm = (ConfirmDialogFragment) app.activity().getSupportFragmentManager()
                    .findFragmentByTag("confirm_logout");
            confirm.getDialog().findViewById(R.id.ok_button).performClick();
            SignedInApp.waitFor(() -> !CloudSdk.INSTANCE.isLoggedIn());
            assertFalse(CloudSdk.INSTANCE.isLoggedIn());
        }
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
