/*
 * Mutable holder for an index and a subIndex, both starting at -1 until assigned.
 */
package eu.sellalin.ineoprint.ui.log;

public class IndexPair {
    public int index = -1;
    public int subIndex = -1;
}
