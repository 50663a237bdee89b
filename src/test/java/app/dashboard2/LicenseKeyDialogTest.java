package app.dashboard2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.FragmentManager;
import androidx.test.core.app.ApplicationProvider;
import com.chilisecurity.security.R;
import com.google.android.material.textfield.TextInputLayout;
import com.lantavia.security.material.MainActivity;
import java.util.List;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import repository.SignedInApp;
import standin.cloud.CloudStandIn;

/**
 * The licence key dialog (activation code): an empty key is refused on the spot; a typed key goes to
 * the cloud (this machine's stand-in), which refuses it, and the dialog says so and stays open.
 */
@RunWith(RobolectricTestRunner.class)
public class LicenseKeyDialogTest {
    private final Application context = ApplicationProvider.getApplicationContext();
    private ActivityController<MainActivity> app;
    private SignedInApp signedIn;

    @After
    public void tearDown() throws Exception {
        if (signedIn != null) signedIn.close();
        if (app != null) app.destroy();
    }

    private LicenseKeyDialog openDialog(MainActivity activity) {
        FragmentManager fm = activity.getSupportFragmentManager();
        LicenseKeyDialog.newInstance("menu").show(fm, "license_key");
        ShadowLooper.idleMainLooper();
        LicenseKeyDialog dialog = (LicenseKeyDialog) fm.findFragmentByTag("license_key");
        assertNotNull(dialog);
        assertTrue(dialog.getDialog().isShowing());
        return dialog;
    }

    private static CharSequence errorOf(LicenseKeyDialog dialog) {
        return ((TextInputLayout) dialog.getDialog().findViewById(R.id.til)).getError();
    }

    @Test
    public void anEmptyKeyIsRefusedWithoutAskingTheCloud() {
        app = Robolectric.buildActivity(MainActivity.class).setup();
        LicenseKeyDialog dialog = openDialog(app.get());

        dialog.getDialog().findViewById(R.id.btnActivate).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(context.getString(R.string.LicenseEmptyKey), String.valueOf(errorOf(dialog)));
        assertTrue(dialog.getDialog().isShowing());
    }

    @Test
    public void aKeyIsCheckedByTheCloudAndRefused() throws Exception {
        signedIn = new SignedInApp();
        CloudStandIn cloud = signedIn.cloud;

        LicenseKeyDialog dialog = openDialog(signedIn.app.get());
        ((TextView) dialog.getDialog().findViewById(R.id.activation_code_edit)).setText(" abcd-1234-efgh ");
        dialog.getDialog().findViewById(R.id.btnActivate).performClick();
        waitFor(() -> errorOf(dialog) != null);

        assertEquals(context.getString(R.string.activation_code_not_valid), String.valueOf(errorOf(dialog)));
        assertTrue(dialog.getDialog().isShowing());
        List<CloudStandIn.Call> redeems = cloud.calls("connect/subscription", "redeem");
        assertEquals(1, redeems.size());
        JSONObject params = redeems.get(0).params;
        assertEquals("ABCD-1234-EFGH", params.getString("redeem_code"));
        assertEquals(true, params.getBoolean("dry_run"));
        assertEquals(View.GONE, dialog.getDialog().findViewById(R.id.central_redirect_card).getVisibility());
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
