package eu.sellalin.ineoprint.common;

import eu.sellalin.ineoprint.ui.storage.DownloadItem;

import java.util.Comparator;
import java.util.Map;

/**
 * Ascending, case-insensitive by String value for entries with DownloadItem keys. Only exactly
 * equal strings reach the Util.compareFileInfo tie-break.
 */
final class StringAscComparator2 implements Comparator<Object> {
    final int sortOrder;

    StringAscComparator2(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    @Override
    public int compare(Object object1, Object object2) {
        Map.Entry file1 = (Map.Entry) object1;
        Map.Entry file2 = (Map.Entry) object2;
        int returnValue = 0;

        String v1 = (String) file1.getValue();
        String v2 = (String) file2.getValue();

        if (v1.equals(v2)) {
            returnValue = Util.compareFileInfo((DownloadItem) file1.getKey(), (DownloadItem) file2.getKey(),
                    sortOrder);
        } else {
            // Strings that differ only in case are ordered by their case-sensitive comparison.
            returnValue = v1.compareToIgnoreCase(v2);
            if (returnValue == 0) {
                returnValue = v1.compareTo(v2);
            }
        }
        return returnValue;
    }
}
