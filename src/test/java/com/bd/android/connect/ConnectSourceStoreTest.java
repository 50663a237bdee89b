package com.bd.android.connect;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import androidx.test.core.app.ApplicationProvider;
import app.connect.serializer.ConnectSourceSettings;
import crypto.LegacyCryptographyManager;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The connect source store: the old store reads what the older cipher wrote to its file. */
@RunWith(RobolectricTestRunner.class)
public class ConnectSourceStoreTest {
    private final Context context = ApplicationProvider.getApplicationContext();

    @Test
    public void oldStoreReadsTheLegacyFile() throws Exception {
        File legacy = new File(context.getFilesDir(), "datastore/connect.pb");
        legacy.getParentFile().mkdirs();
        ConnectSource old = ConnectSource.getDefaultInstance().toBuilder().setUserToken("token-1").setDeviceId("DEVICE-1").build();
        try (FileOutputStream out = new FileOutputStream(legacy)) {
            new LegacyCryptographyManager(() -> { }, context).encrypt(old.toByteArray(), out);
        }

        ConnectSource read = new ConnectSourceSettings(context).getOldConnectSource();
        assertEquals("token-1", read.getUserToken());
        assertEquals("DEVICE-1", read.getDeviceId());
    }
}
