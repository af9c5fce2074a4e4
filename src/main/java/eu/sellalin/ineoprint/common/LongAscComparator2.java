package eu.sellalin.ineoprint.common;

import eu.sellalin.ineoprint.ui.storage.DownloadItem;

import java.util.Comparator;
import java.util.Map;

/**
 * Ascending by Long value for entries with DownloadItem keys. Equal values defer to
 * Util.compareFileInfo with both keys and sortOrder.
 */
final class LongAscComparator2 implements Comparator<Object> {
    final int sortOrder;

    LongAscComparator2(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    @Override
    public int compare(Object object1, Object object2) {
        // The casts assume every element is a Map.Entry<DownloadItem, Long>. A null value throws
        // NullPointerException at equals.
        Map.Entry file1 = (Map.Entry) object1;
        Map.Entry file2 = (Map.Entry) object2;
        int returnValue = 0;

        Long v1 = (Long) file1.getValue();
        Long v2 = (Long) file2.getValue();

        if (v1.equals(v2)) {
            returnValue = Util.compareFileInfo((DownloadItem) file1.getKey(), (DownloadItem) file2.getKey(),
                    sortOrder);
        } else {
            returnValue = v1.compareTo(v2);
        }

        return returnValue;
    }
}
