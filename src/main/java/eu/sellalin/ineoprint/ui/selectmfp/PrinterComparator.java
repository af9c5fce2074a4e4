/*
 * Orders printers by getSides, highest first, and breaks ties by timestamp, newest first.
 */
package eu.sellalin.ineoprint.ui.selectmfp;

import java.util.Comparator;

class PrinterComparator implements Comparator {
    final RegistFragment fragment;

    PrinterComparator(RegistFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int compare(Object obj0, Object obj1) {
        return compareItems((PrinterInfo2) obj0, (PrinterInfo2) obj1);
    }

    public int compareItems(PrinterInfo2 printer1, PrinterInfo2 printer2) {
        if (printer1.getSides() - printer2.getSides() == 0) {
            return Long.compare(printer2.getTimestamp(), printer1.getTimestamp());
        }
        // Negating the difference sorts in descending order: sides 1 against 0 gives -1, so the
        // first printer comes first.
        return (printer1.getSides() - printer2.getSides()) * -1;
    }
}
