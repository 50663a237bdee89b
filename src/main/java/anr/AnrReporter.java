/*
 * Uploads stored ANR reports and then starts ANR monitoring. enable runs on the class lock and
 * checks an atomic flag, so its work happens at most once per process. The upload loads every
 * stored report file and drops invalid ones. It sorts the rest by the reports' own ordering and
 * posts at most the first five under "anr_reports". Those reports are cleared only when the
 * response has no error and a true "success" field. Throwables go to CrashGuard, and while
 * CrashGuard has this class disabled both entry points return at once.
 */
package anr;

import api.ApiRequest;
import api.ApiResponse;
import api.SdkConfig;

import collections.CollectionUtils;
import collections.IntSequenceIterator;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ranges.Ranges;

import reports.ReportData;
import reports.ReportFiles;

import safety.CrashGuard;

import utils.Utils;

public final class AnrReporter {
    /**
     * Set by the first enable call and never reset here, so later calls return early even if that
     * first attempt threw.
     */
    private static final AtomicBoolean sendAttempted = new AtomicBoolean(false);


    public static final void enable() {
        synchronized (AnrReporter.class) {
            if (CrashGuard.isDisabled(AnrReporter.class)) {
                return;
            }
            try {
                if (sendAttempted.getAndSet(true)) {
                    return;
                }
                if (SdkConfig.isEnabled()) {
                    sendTopAnrReports();
                }
                // Monitoring starts whether or not SDK sending is enabled.
                AnrMonitor.start();
            } catch (Throwable th) {
                CrashGuard.handle(th, AnrReporter.class);
            }
        }
    }

    public static final void sendTopAnrReports() {
        if (CrashGuard.isDisabled(AnrReporter.class)) {
            return;
        }
        try {
            // In restricted mode the upload is skipped and the report files stay where they are.
            if (Utils.isRestricted()) {
                return;
            }
            File[] files = ReportFiles.listAnrReports();
            ArrayList arrayList = new ArrayList(files.length);
            for (File file : files) {
                arrayList.add(ReportData.Builder.load(file));
            }
            Collection validReports = new ArrayList();
            Iterator iterator = arrayList.iterator();
            while (iterator.hasNext()) {
                Object report = iterator.next();
                if (((ReportData) report).isValid()) {
                    validReports.add(report);
                }
            }
            // The comparator only delegates to ReportData.compareTo, so that ordering decides
            // which five reports are sent and later cleared.
            final List<ReportData> reports = CollectionUtils.sortedWith(validReports, AnrReporter.AnrComparator.INSTANCE);
            JSONArray reportsArray = new JSONArray();
            // at most the first five reports are sent
            Iterator it = Ranges.until(0, Math.min(reports.size(), 5)).iterator();
            while (it.hasNext()) {
                // With 7 valid reports the range is 0 until 5, so indices 0 to 4 are read through
                // nextInt.
                reportsArray.put(reports.get(((IntSequenceIterator) it).nextInt()));
            }
            ReportFiles.send("anr_reports", reportsArray, new ApiRequest.Callback() {
                @Override
                public final void onCompleted(ApiResponse response) {
                    try {
                        if (response.getError() == null) {
                            JSONObject jSONObject = response.getJsonObject();
                            // getBoolean throws JSONException when "success" is missing or not a
                            // boolean; the catch below absorbs it, and the reports stay stored.
                            if (jSONObject != null && jSONObject.getBoolean("success")) {

                                // Clears the same first reports of the captured sorted list that
                                // were put into the request.
                                for (int i = 0; i < Math.min(reports.size(), 5); i++) {
                                    reports.get(i).clear();
                                }
                            }
                        }
                    } catch (JSONException e) {
                    }
                }
            });
        } catch (Throwable th) {
            CrashGuard.handle(th, AnrReporter.class);
        }
    }

    private AnrReporter() {
    }

    public static final AnrReporter INSTANCE = new AnrReporter();

    /**
     * Stateless, so the single shared INSTANCE serves every sort.
     */
    static final class AnrComparator<T> implements Comparator<ReportData> {
        public static final AnrReporter.AnrComparator INSTANCE = new AnrReporter.AnrComparator();

        public final int compareReports(ReportData o1, ReportData o2) {
            return o1.compareTo(o2);
        }

        @Override
        public int compare(ReportData o1, ReportData o2) {
            return compareReports(o1, o2);
        }
    }
}
