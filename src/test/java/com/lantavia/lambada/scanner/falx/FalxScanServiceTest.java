package com.lantavia.lambada.scanner.falx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;

import android.content.Intent;
import android.os.IBinder;

import androidx.test.core.app.ApplicationProvider;

import com.lantavia.antimalware.falx.FalxApkInfo;
import com.lantavia.lambada.scanner.FalxParseNullResultException;
import com.lantavia.lambada.shared.context.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import startup.AppInitializer;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The engine service answers its binder calls from the real file: APK description and image hashes. */
@RunWith(RobolectricTestRunner.class)
public class FalxScanServiceTest {

    private static String md5(byte[] bytes) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
    }

    private FalxScanInterface bind() {
        FalxScanService service = Robolectric.buildService(FalxScanService.class).create().get();
        IBinder binder = service.onBind(new Intent(ApplicationProvider.getApplicationContext(), FalxScanService.class));
        return FalxScanInterface.FalxScanInterfaceStub.asInterface(binder);
    }

    private static File makeApk(byte[] dex) throws Exception {
        File apk = new File(ApplicationProvider.getApplicationContext().getCacheDir(), "sample.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write(new byte[] {3, 0, 8, 0});
            zip.putNextEntry(new ZipEntry("classes.dex"));
            zip.write(dex);
        }
        return apk;
    }

    @Test
    public void clientParsesThroughTheBoundService() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        FalxScanService service = Robolectric.buildService(FalxScanService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, FalxScanService.class), new ComponentName(app, FalxScanService.class),
                service.onBind(new Intent(app, FalxScanService.class)));
        AppInitializer.init(app);
        byte[] dex = "dex\n035 client classes".getBytes(StandardCharsets.US_ASCII);
        File apk = makeApk(dex);

        FalxClient client = FalxClient.getInstance();
        client.bind(AppContext.requireInstance());
        // The connection arrives through the main looper while the client's binding thread waits for it.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }

        FalxApkInfo info = client.parseApk(apk.getPath(), "com.example.sample");
        assertEquals(md5(Files.readAllBytes(apk.toPath())), info.md5);
        assertEquals(md5(dex), info.dexMd5);
        try {
            client.parseApk(new File(apk.getParentFile(), "missing.apk").getPath(), "com.example.missing");
            fail("a file the engine cannot read gives no description");
        } catch (FalxParseNullResultException expected) {
            // the client turns the engine's empty answer into this exception
        }
    }

    @Test
    public void parsesApkFromTheFile() throws Exception {
        byte[] dex = "dex\n035 test classes".getBytes(StandardCharsets.US_ASCII);
        File apk = makeApk(dex);

        FalxScanInterface falx = bind();
        FalxApkInfo info = falx.parseApk(apk.getPath(), "com.example.sample");

        assertNotNull(info);
        assertEquals(apk.getPath(), info.apkPath);
        assertEquals(md5(Files.readAllBytes(apk.toPath())), info.md5);
        assertEquals(md5(dex), info.dexMd5);
        assertNull(falx.parseApk(new File(apk.getParentFile(), "missing.apk").getPath(), "com.example.missing"));
    }

    @Test
    public void hashesImageBytes() throws Exception {
        byte[] image = {1, 2, 3, 4, 5, 6, 7, 8};
        assertEquals(md5(image), bind().hashImage(image));
    }
}
