/*
 * Orders map entries by their Long value, largest first, and uses the keys only to break ties.
 */
package eu.sellalin.ineoprint.common;

import eu.sellalin.ineoprint.ui.storage.DownloadItem;

import java.util.Comparator;
import java.util.Map;

/**
 * Descending by Long value for entries with DownloadItem keys. Ties defer to Util.compareFileInfo
 * with sortOrder unchanged.
 */
final class LongDescComparator4 implements Comparator<Object> {
    final int sortOrder;

    LongDescComparator4(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    @Override
    public int compare(Object object1, Object object2) {
        Map.Entry file1 = (Map.Entry) object1;
        Map.Entry file2 = (Map.Entry) object2;
        int returnValue = 0;

        // Both values must be non-null Longs: a null v1 throws NullPointerException, and any other
        // type throws ClassCastException.
        Long v1 = (Long) file1.getValue();
        Long v2 = (Long) file2.getValue();

        if (v1.equals(v2)) {
            returnValue = Util.compareFileInfo((DownloadItem) file1.getKey(), (DownloadItem) file2.getKey(),
                    sortOrder);
        } else {
            // The operands are swapped for descending order: values 5 and 9 give 9.compareTo(5) =
            // 1, so the entry holding 9 sorts first.
            returnValue = v2.compareTo(v1);
        }

        return returnValue;
    }
}
