/*
 * Holds a selected int, starting at 0, alongside a list of Integer items that starts empty.
 * setItems keeps the caller's list itself, and nothing ties selected to the list's size.
 */
package eu.sellalin.ineoprint.ui.common;

import java.util.ArrayList;

public class SelectionHolder {

    private int selected;
    private ArrayList<Integer> items;

    public SelectionHolder() {
        this.selected = 0;
        this.items = new ArrayList<Integer>();
    }

    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }

    public ArrayList<Integer> getItems() {
        return items;
    }

    public void setItems(ArrayList<Integer> items) {
        this.items = items;
    }
}
