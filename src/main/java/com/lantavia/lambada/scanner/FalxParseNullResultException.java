/*
 * Checked exception carrying a package name, its APK path and, when the file could be read, the
 * APK md5, which is computed once at construction. getMessage renders the path and md5 as JSON.
 * reportIfGotMd5 lets callers report the failure only when an md5 exists.
 */
package com.lantavia.lambada.scanner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lantavia.lambada.shared.context.AppContext;

import app.device.AppStateManager;
import reporting.ErrorReporter;

import java.io.FileNotFoundException;

import org.json.JSONObject;

public class FalxParseNullResultException extends Exception {
    private final String apkPackageName;
    private final String apkPath;
    private final String apkMd5;

    public FalxParseNullResultException(@NonNull AppContext e, @NonNull String pkg, String path) {
        this.apkPackageName = pkg;
        this.apkPath = path;
        this.apkMd5 = calculateApkMd5(e);
    }

    private String calculateApkMd5(@NonNull AppContext e) {
        try {
            // A missing file leaves the md5 null instead of failing construction.
            return AppStateManager.getInstance().md5OfFile(this.apkPath);
        } catch (FileNotFoundException ignore) {
        }
        return null;
    }

    @Nullable
    String getApkMd5() {
        return this.apkMd5;
    }

    String getApkPackageName() {
        return this.apkPackageName;
    }

    String getApkPath() {
        return this.apkPath;
    }

    @Override
    public String getMessage() {
        // The message is JSON such as {"p":path,"m":md5}. The m field is omitted when no md5 was
        // computed, and a put failure is reported while the partial object is still returned.
        JSONObject tmp = new JSONObject();
        try {
            tmp.put("p", this.apkPath);
            if (this.apkMd5 != null) {
                tmp.put("m", this.apkMd5);
            }
        } catch (Exception ex) {
            ErrorReporter.getInstance().report(ex);
        }
        return tmp.toString();
    }

    void reportIfGotMd5(@NonNull ErrorReporter er) {
        // Failures without an md5 are not reported at all.
        if (this.apkMd5 != null) {
            er.report(this);
        }
    }
}
