package eu.sellalin.ineoprint.common;

import eu.sellalin.ineoprint.ui.storage.DownloadItem;

import java.util.Comparator;
import java.util.Map;

/**
 * Descending, case-insensitive by String value for entries with DownloadItem keys. Exactly equal
 * strings defer to Util.compareFileInfo with sortOrder unchanged.
 */
final class StringDescComparator implements Comparator<Object> {
    final int sortOrder;

    StringDescComparator(int sortOrder) {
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
            // Strings that differ only in case are ordered by their exact value, descending.
            returnValue = v2.compareToIgnoreCase(v1);
            if (returnValue == 0) {
                returnValue = v2.compareTo(v1);
            }
        }

        return returnValue;
    }
}
