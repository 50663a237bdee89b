package app.dashboard2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.widget.Button;
import androidx.fragment.app.FragmentManager;
import com.chilisecurity.security.R;
import com.lantavia.security.material.MainActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import repository.SignedInApp;

/**
 * The reminder to turn notifications back on, over the signed-in app: due while they are off; its
 * first showing offers rate-us on the "later" button and does not count as a reminder, the next
 * one does and is not due again for two weeks.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationReminderDialogTest {
    private SignedInApp signedIn;
    private ActivityController<MainActivity> app;

    @Before
    public void setUp() throws Exception {
        signedIn = new SignedInApp();
        app = signedIn.app;
    }

    @After
    public void tearDown() throws Exception {
        signedIn.close();
    }

    private Button later() {
        FragmentManager fm = app.get().getSupportFragmentManager();
        new NotificationReminderDialog().show(fm, "reminder");
        ShadowLooper.idleMainLooper();
        NotificationReminderDialog dialog = (NotificationReminderDialog) fm.findFragmentByTag("reminder");
        return dialog.requireView().findViewById(R.id.later_button_re_enable_notifications);
    }

    @Test
    public void remindsWhileNotificationsAreOffThenWaitsTwoWeeks() {
        Context context = app.get();
        shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        assertTrue(NotificationReminderDialog.shouldShow(context));

        Button first = later();
        assertEquals(context.getString(R.string.rate_us_no_thanks), first.getText().toString());
        first.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(app.get().getSupportFragmentManager().findFragmentByTag("reminder") == null);
        assertTrue(NotificationReminderDialog.shouldShow(context));

        assertEquals(context.getString(R.string.re_enable_notification_later), later().getText().toString());
        assertFalse(NotificationReminderDialog.shouldShow(context));
    }
}
