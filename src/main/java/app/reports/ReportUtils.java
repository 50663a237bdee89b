/*
 * Turns scan results into per-category counts and type-presence flags, checks whether a time falls
 * in the coming week, and supplies the ordered label and type id lists. The order of
 * getDetectionLabels fixes the positions in the countDetections output. The order of
 * getDetectionTypeIds fixes the positions in the presenceFlags output and in the per-day counts
 * read by ReportSummary.
 */
package app.reports;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

import kotlin.collections.CollectionsKt;

import app.detection.ThreatUtils;
import com.lantavia.scanner.ResultInfo;

public final class ReportUtils {

    public static final List<Integer> countDetections(List<? extends ResultInfo> scanResult) {
        // Only results with one of these codes and a non-null threat name are counted; all others
        // are dropped.
        List validTypes = CollectionsKt.listOf(new Integer[] { 0, 1, 2, 4, 8 });
        Collection filteredResults = new ArrayList();

        for (Object element : scanResult) {
            ResultInfo detectionResult = (ResultInfo) element;

            if (validTypes.contains(detectionResult.result) && detectionResult.sThreatName != null) {
                filteredResults.add(element);
            }
        }

        // Group the results by detection category; clean results go under "clean"
        Map hashMap = new LinkedHashMap();
        Iterator resultIterator = ((Iterable) filteredResults).iterator();

        while (resultIterator.hasNext()) {
            Object element = resultIterator.next();

            Object key;
            if (((ResultInfo) element).result == 0) {
                key = "clean";
            } else {
                // Non-clean results are keyed by ThreatUtils.categoryOf; a category missing from
                // getDetectionLabels is grouped here but never reaches the output.
                key = ThreatUtils.categoryOf(((ResultInfo) element).sThreatName);
            }

            Object list = hashMap.get(key);
            if (list == null) {
                list = new ArrayList();
                hashMap.put(key, list);
            }

            ((List) list).add(element);
        }

        // Emits one count per label in label order, with zero where nothing was grouped; for
        // example, two clean results and one in the first detection type give [2, 1, 0, ...].
        Iterable names = getDetectionLabels();
        Collection result = new ArrayList(CollectionsKt.collectionSizeOrDefault(names, 10));
        Iterator nameIterator = names.iterator();

        while (nameIterator.hasNext()) {
            String name = (String) nameIterator.next();
            List detectionsForType = (List) hashMap.get(name);
            result.add(detectionsForType != null ? detectionsForType.size() : 0);
        }

        return (List<Integer>) result;
    }

    public static final List<Integer> presenceFlags(List<Integer> scanResult) {
        Iterable typeIds = getDetectionTypeIds();
        // Works on a copy so the caller's list is left intact; remove(Integer) removes a value,
        // not an index.
        List found = CollectionsKt.toMutableList(scanResult);
        Collection flags = new ArrayList(CollectionsKt.collectionSizeOrDefault(typeIds, 10));
        Iterator typeIterator = typeIds.iterator();

        while (typeIterator.hasNext()) {
            int typeId = ((Number) typeIterator.next()).intValue();
            // Example: [4, 1, 4] gives [1, 0, 1, 0, 0, 0, 0], one flag per type id in order.
            flags.add(found.remove(Integer.valueOf(typeId)) ? 1 : 0);
        }

        return (List<Integer>) flags;
    }

    /**
     * True only when the target is not before the current time and not after now.plusDays(6); both bounds
     * are inclusive.
     */
    public static final boolean isInNextWeek(long targetTimeStamp) {
        Calendar calendar = Calendar.getInstance();
        boolean notBeforeNow = false;
        calendar.add(7, 0);
        DateTime now = new DateTime(calendar.getTimeInMillis());
        DateTime targetTime = new DateTime(targetTimeStamp);
        if (((Comparable) targetTime).compareTo(now) >= 0) {
            notBeforeNow = true;
        }

        return notBeforeNow && ((Comparable) targetTime).compareTo(now.plusDays(6)) <= 0;
    }

    public static final List<String> getDetectionLabels() {
        // "clean" comes first so that position 0 of the countDetections output holds the clean
        // count.
        List result = CollectionsKt.mutableListOf(new String[] { "clean" });
        Collection<String> detectionTypes = ThreatUtils.getDetectionTypes();
        result.addAll(detectionTypes);
        return CollectionsKt.toList(result);
    }

    public static final List<Integer> getDetectionTypeIds() {
        return CollectionsKt.listOf(new Integer[] { 1, 3, 4, 5, 6, 8, 9 });
    }

}
