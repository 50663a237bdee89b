package com.lantavia.scanner;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import androidx.test.core.app.ApplicationProvider;

import com.lantavia.scanner.server.BDFalxService;
import com.lantavia.scanner.server.BDScanService;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Files, packages and service bindings the scan tests make; the scan engine's signature list. */
public final class ScanTestSupport {
    private ScanTestSupport() {
    }

    public static Context context() {
        return ApplicationProvider.getApplicationContext();
    }

    /** Robolectric binds a service only to a binder it was given: the scan services' own binders. */
    public static void bindScanServices() {
        Application app = ApplicationProvider.getApplicationContext();
        ShadowEnvironment.addExternalDir("sdcard");
        BDFalxService falx = Robolectric.buildService(BDFalxService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, BDFalxService.class), new ComponentName(app, BDFalxService.class),
                falx.onBind(new Intent(app, BDFalxService.class)));
        BDScanService legacy = Robolectric.buildService(BDScanService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, BDScanService.class), new ComponentName(app, BDScanService.class),
                legacy.onBind(new Intent(app, BDScanService.class)));
    }

    /**
     * Starts the antimalware SDK module as the SDK's initialization does: the cloud client and the
     * SDK data first, then the module (licence gate and scanner).
     */
    public static void startScanModule() {
        resetProcessState();
        com.bd.android.shared.velroro.BdCloudComm.initialize(context(), "nimbus-client");
        com.lantavia.evrovio.sdk.core.EvroVioProvider.INSTANCE.setData(context(), "partner", "partner.app", "sender", "nimbus-client");
        new com.lantavia.evrovio.scan.bridge.provider.AntimalwareSdkModuleProviderImpl()
                .getSdkModule(new com.lantavia.evrovio.bridge.sdkmodules.config.ScanSdkModuleConfig()).init();
    }

    /**
     * The scanner's singletons are one per process, and an earlier test (of any class) may have made
     * them for its own application, which Robolectric has since replaced: they are cleared here.
     */
    public static void resetProcessState() {
        org.robolectric.util.ReflectionHelpers.setStaticField(Scanner.class, "sInstance", null);
        org.robolectric.util.ReflectionHelpers.setStaticField(ScanReceiver.class, "mReceiverInstance", null);
        org.robolectric.util.ReflectionHelpers.setStaticField(ScanSettings.class, "instance", null);
        org.robolectric.util.ReflectionHelpers.setField(antimalware.scan.AntimalwareCommands.getInstance(), "resultsReceiver", null);
    }

    /** A small APK-shaped file: a zip with a manifest entry and a classes.dex whose bytes differ by content. */
    public static File makeApk(String name, String content) throws IOException {
        File dir = new File(context().getCacheDir(), "apks");
        dir.mkdirs();
        File apk = new File(dir, name);
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write(new byte[] {3, 0, 8, 0});
            zip.putNextEntry(new ZipEntry("classes.dex"));
            zip.write(content.getBytes());
        }
        return apk;
    }

    public static void installPackage(String packageName, File apk) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = 1;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.sourceDir = apk.getPath();
        info.applicationInfo.publicSourceDir = apk.getPath();
        shadowOf(context().getPackageManager()).installPackage(info);
    }

    public static String md5(File file) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()))));
    }

    /** The run supplies the engine's signature list: files/avdb/signatures.txt. */
    public static void flag(File file, String threatName) throws Exception {
        File avdb = new File(context().getFilesDir(), "avdb");
        avdb.mkdirs();
        try (FileWriter writer = new FileWriter(new File(avdb, "signatures.txt"), true)) {
            writer.write(md5(file) + " " + threatName + "\n");
        }
    }

    /** Collects what a scan reports to its listener. */
    public static final class Listener implements IResponseScan {
        volatile ArrayList<ResultInfo> results;
        final ArrayList<String> progress = new ArrayList<>();

        @Override
        public void ResponseScanFinished(ArrayList<ResultInfo> statusCode) {
            results = statusCode;
        }

        @Override
        public void ResponseScanInProgress(int progress, String packageName, int statusCode) {
            this.progress.add(packageName);
        }

        /** Lets the scan run: its task works on a background thread and answers through the main looper. */
        ArrayList<ResultInfo> await() throws InterruptedException {
            long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(20);
            while (results == null && System.nanoTime() < end) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(20);
            }
            return results;
        }
    }
}
