package app.evrovio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import androidx.test.core.app.ApplicationProvider;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The service's settings store (security-crypto over the key store): what one instance writes the
 * next one reads, and the preferences file holds neither the names nor the values in plain text.
 */
@RunWith(RobolectricTestRunner.class)
public class EncryptedPreferencesTest {
    private final Context context = ApplicationProvider.getApplicationContext();

    @Test
    public void valuesComeBackAndAreKeptEncrypted() {
        EncryptedPreferences written = new EncryptedPreferences(context);
        written.putString("firebaseId", "sender-1043");
        written.putBoolean("crashReporting", true);

        EncryptedPreferences read = new EncryptedPreferences(context);
        assertEquals("sender-1043", read.getString("firebaseId", null));
        assertTrue(read.getBoolean("crashReporting", false));
        assertEquals(7, read.getInt("missing", 7));

        Map<String, ?> stored = context.getSharedPreferences("evrovio_service_encrypted_shared_pref", Context.MODE_PRIVATE).getAll();
        assertFalse(stored.isEmpty());
        for (Map.Entry<String, ?> entry : stored.entrySet()) {
            assertFalse(entry.getKey().contains("firebaseId"));
            assertFalse(String.valueOf(entry.getValue()).contains("sender-1043"));
        }
    }
}
