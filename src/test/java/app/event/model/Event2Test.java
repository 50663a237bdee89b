package app.event.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lantavia.lambada.shared.context.AppContext;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** An observed event's payload, its identity for duplicate detection, and its clean-state flags. */
@RunWith(RobolectricTestRunner.class)
public class Event2Test {

    @Test
    public void payloadPutsPackageIdentityAtTheRootAndTheRestUnderExtras() throws Exception {
        Event2 install = new Event2(EventType.LMB_GLOBAL_APP_INSTALL, 1_000L, 50L)
                .put(EventField.STRING_PACKAGE_NAME, "com.example.app")
                .put(EventField.STRING_MD5, "abc")
                .put(EventField.ARRAY_PERMISSIONS, new JSONArray(Arrays.asList("a", "b")))
                .put(EventField.STRING_INSTALL_SOURCE_LEGACY, null);

        JSONObject json = install.toJson(AppContext.requireInstance());

        assertEquals(EventType.LMB_GLOBAL_APP_INSTALL.getIntId(), json.getInt("type"));
        assertEquals(1_000L, json.getLong("timestamp"));
        assertEquals(50L, json.getLong("real_time"));
        assertFalse(json.getBoolean("init_state"));
        assertEquals("com.example.app", json.getString("pkn"));
        assertEquals("abc", json.getString("md5"));
        JSONObject extras = json.getJSONObject("extras");
        assertEquals(2, extras.getJSONArray("perms").length());
        assertFalse(extras.has("install_source_legacy"));
        assertEquals("com.example.app", install.getPackageName());
    }

    @Test
    public void sameStateHashesAndMatchesWhateverItsTime() {
        Event2 first = new Event2(EventType.LMB_USB_STATE, 1_000L, 1L).put(EventField.BOOLEAN_USB_CONNECTED, true);
        Event2 again = new Event2(EventType.LMB_USB_STATE, 4_000L, 4L).put(EventField.BOOLEAN_USB_CONNECTED, true);
        Event2 other = new Event2(EventType.LMB_USB_STATE, 4_000L, 4L).put(EventField.BOOLEAN_USB_CONNECTED, false);

        assertEquals(first.hashCode(), again.hashCode());
        assertTrue(again.matches(null, first));
        assertFalse(other.matches(null, first));
        assertTrue(first.isWithin(again, 3_000L));
        assertFalse(first.isWithin(again, 2_999L));
        assertFalse(again.isWithin(first, 10_000L));
        assertEquals("connected", EventField.BOOLEAN_USB_CONNECTED.getExtraName());
    }

    @Test
    public void grantedPermissionsAreCriticalInfectionsSuspiciousInitialStatesExempt() {
        assertTrue(new Event2(EventType.LMB_PERM_DEV_ADMIN).put(EventField.INTEGER_STATE, 1).isCritical());
        assertFalse(new Event2(EventType.LMB_PERM_DEV_ADMIN).put(EventField.INTEGER_STATE, 0).isCritical());
        assertFalse(new Event2(EventType.LMB_GLOBAL_SCREEN_TOGGLE).put(EventField.INTEGER_STATE, 1).isCritical());
        assertTrue(new Event2(EventType.LMB_FALX_INFECTED_SCAN).isSuspicious());
        assertTrue(new Event2(EventType.LMB_PERM_ACCESSIBILITY, true).isCleanStateExempt());
        assertFalse(new Event2(EventType.LMB_PERM_ACCESSIBILITY, false).isCleanStateExempt());
    }
}
