package eu.sellalin.ineoprint.common;

import eu.sellalin.ineoprint.ui.storage.DownloadItem;

import java.util.Comparator;
import java.util.Map;

/**
 * Descending by Long value for entries with DownloadItem keys. Ties defer to Util.compareFileInfo
 * with sortOrder, which is not reversed here.
 */
final class LongDescComparator2 implements Comparator<Object> {
    final int sortOrder;

    LongDescComparator2(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    @Override
    public int compare(Object object1, Object object2) {
        Map.Entry file1 = (Map.Entry) object1;
        Map.Entry file2 = (Map.Entry) object2;
        int returnValue = 0;

        Long v1 = (Long) file1.getValue();
        Long v2 = (Long) file2.getValue();

        if (v1.equals(v2)) {
            returnValue = Util.compareFileInfo((DownloadItem) file1.getKey(), (DownloadItem) file2.getKey(),
                    sortOrder);
        } else {
            // Operands are swapped to reverse the order. This keeps the result valid even for
            // Integer.MIN_VALUE returns.
            returnValue = v2.compareTo(v1);
        }

        return returnValue;
    }
}
