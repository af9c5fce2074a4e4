/*
 * Turns the SDK's menu list into expandable-list groups: setItems flattens nested group entries
 * into rows and collects top-level entries outside any group into one unnamed group. Subclasses
 * supply the hooks, such as localize, createItemView, validateItem and applyCapability, while this
 * class picks a row kind for each entry: switch, spinner or plain text. Device state from
 * updateItems and the object from setExtra feed validateItem, and reset restores defaults. Rows
 * hold the SDK entries themselves, so changing a row's value changes the menu held in settingList.
 */
package eu.sellalin.ineoprint.ui.common.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.common.PSMCallback;
import eu.sellalin.ineoprint.ui.print.PrintMenuStrings;

import java.util.ArrayList;

import jp.co.dalvolor.sdk.util.i;

/**
 * Expandable list of the print/scan settings of the selected MFP. The SDK hands the settings as a
 * menu tree (i.a entries; type 4 holds a group of entries). Each group becomes a list group and each
 * entry a row (SettingItem). A spinner or switch change is sent to the callback as ResultCode(1)
 * followed by a SettingsRequest.
 */
public abstract class PrintScanSettingListAdapter extends BaseExpandableListAdapter {

    /** Menu entry type that holds nested entries. */
    protected static final int TYPE_GROUP = 4;
    /** Menu entry type whose options are the bounds of a number range. */
    protected static final int TYPE_RANGE = 3;

    /**
     * The Context used to inflate layouts and to build widgets; every row view comes from it.
     */
    protected Context storage;
    protected PSMCallback callback;

    /** The menu tree as the SDK gave it. */
    public ArrayList<Object> settingList;
    /** The SDK's lookup built from settingList. */
    public Object settingMap;
    /** The object handed with the menu (scan: the device's scan capability). */
    public Object currentData;

    /**
     * Parallel to settingGroups: index n holds the header entry of group n, or null for the group
     * of ungrouped entries.
     */
    protected ArrayList<i.a> groupHeaders = new ArrayList<i.a>();
    /**
     * One list of rows per group; getGroupCount and getChildrenCount read their sizes directly.
     */
    protected ArrayList<ArrayList<SettingItem>> settingGroups = new ArrayList<ArrayList<SettingItem>>();

    /** Device state from the SNMP query (DeviceInfoFetcher). */
    protected int optionFlags = 0;
    protected ArrayList<String> trayList = null;
    protected boolean hasHdd = false;
    protected boolean orientationSelectable = false;

    /**
     * Set through setOnChangingExpandFlagListener; it stays null until then.
     */
    OnChangingExpandFlagListener expandListener;

    /**
     * One row of the list: the SDK's menu entry and whether the row may be changed.
     */
    public static class SettingItem {
        public i.a setting;
        /**
         * Starts true and is cleared by disableItem; isChildSelectable and the row widgets follow
         * it.
         */
        public boolean enabled = true;

        public SettingItem(i.a setting) {
            this.setting = setting;
        }

        /**
         * Takes the value when the entry offers it (or offers no choice list). Returns whether it
         * was taken.
         */
        public boolean setValue(String value) {
            // A null entry or null value is rejected without touching the entry.
            if (setting == null || value == null) {
                return false;
            }
            // Example: options ["A4", "A3"] reject "B5" and keep the old value, while a range
            // entry or one without options takes any text.
            if (setting.c != TYPE_RANGE && setting.e != null && !setting.e.isEmpty() && !setting.e.contains(value)) {
                return false;
            }
            // Writes into the SDK entry itself, so settingList sees the new value too.
            setting.g = value;
            return true;
        }
    }

    public interface OnChangingExpandFlagListener {
        void onChangingExpandFlag();
    }

    public PrintScanSettingListAdapter(Context context, PSMCallback callback, ArrayList<Object> param) {
        this.storage = context;
        this.callback = callback;
        // A null list leaves the groups empty and skips init until setItems is called.
        if (param != null) {
            setItems(param);
        }
    }

    public void setOnChangingExpandFlagListener(OnChangingExpandFlagListener listener) {
        expandListener = listener;
    }

    // ---- hooks for the print and scan lists ----

    /** Runs after the rows were built from a new menu. */
    protected void init() {
    }

    /** Display text of a setting value or name. */
    protected String localize(String value) {
        return value;
    }

    /** A row view of the subclass's own, or null for the standard row. */
    protected View createItemView(int groupPosition, int childPosition, boolean isLastChild,
            LayoutInflater inflater, ViewGroup parent, SettingItem item) {
        return null;
    }

    /** Checks one row against param (and the other rows); may change its options or disable it. */
    protected void validateItem(SettingItem item, Object param) {
    }

    /** Reports the device-dependent values to the combination check. */
    protected void reportDeviceState() {
    }

    /** Applies the device's capability to the rows. */
    protected void applyCapability() {
    }

    /**
     * Hook for a subclass to keep the object; setExtra calls it before applyCapability.
     */
    public void setScanCapability(Object obj) {
    }

    /** Runs after reset has put every row back to its default. */
    protected void onDataCleared() {
    }

    /**
     * Hook called for each newly built spinner row after its enabled state is set, so a subclass
     * can narrow or lock it.
     */
    protected void disableSpinner(SettingItem item, Spinner spinner, View view) {
    }

    // ---- model ----

    /**
     * Builds the groups and rows from the SDK's menu tree.
     */
    public void setItems(ArrayList<Object> list) {
        // Both lists are cleared first, so calling setItems again replaces the previous menu
        // instead of appending to it.
        settingList = list;
        groupHeaders.clear();
        settingGroups.clear();
        if (list != null) {
            // Created lazily, so a menu made only of groups gets no empty unnamed group.
            ArrayList<SettingItem> loose = null;
            for (Object o : list) {
                // The cast expects every element to be an SDK menu entry; null elements are
                // skipped.
                i.a entry = (i.a) o;
                if (entry == null) {
                    continue;
                }
                // Example: [Paper(group: Size, Tray), Copies] gives group 0 headed by Paper with
                // rows Size and Tray, and group 1 with a null header holding Copies.
                if (entry.c == TYPE_GROUP) {
                    ArrayList<SettingItem> rows = new ArrayList<SettingItem>();
                    addRows(entry.d, rows);
                    groupHeaders.add(entry);
                    settingGroups.add(rows);
                } else {
                    if (loose == null) {
                        loose = new ArrayList<SettingItem>();
                        // The unnamed group takes its position at the first loose entry, and later
                        // loose entries join it even when groups come between.
                        groupHeaders.add(null);
                        settingGroups.add(loose);
                    }
                    loose.add(new SettingItem(entry));
                }
            }
        }
        // init runs after every rebuild, including an empty or null one.
        init();
    }

    private void addRows(ArrayList<Object> entries, ArrayList<SettingItem> rows) {
        if (entries == null) {
            return;
        }
        for (Object o : entries) {
            i.a entry = (i.a) o;
            if (entry == null) {
                continue;
            }
            // Nested groups are flattened into the outer group's rows, and their own header is not
            // kept.
            if (entry.c == TYPE_GROUP) {
                addRows(entry.d, rows);
            } else {
                rows.add(new SettingItem(entry));
            }
        }
    }

    /**
     * Takes the object handed with the menu and applies it to the rows.
     */
    public void setExtra(Object extra) {
        currentData = extra;
        // Order: the subclass hook sees the object before applyCapability runs.
        setScanCapability(extra);
        applyCapability();
    }

    /**
     * Device state from the SNMP query: option flags, the reported trays/formats and whether a hard
     * disk is fitted. The rows are checked again with it.
     */
    public void updateItems(int featureFlags, ArrayList<String> formats, boolean hasHdd) {
        this.optionFlags = featureFlags;
        this.trayList = formats;
        this.hasHdd = hasHdd;
        // Once the device state is stored, every row is checked again against the last object from
        // setExtra.
        initProhibitComb(currentData);
    }

    /**
     * Checks every row against param.
     */
    public void updateItems(Object param) {
        for (ArrayList<SettingItem> rows : settingGroups) {
            for (SettingItem item : rows) {
                // validateItem is called for every row, including disabled ones; the view is not
                // redrawn here.
                validateItem(item, param);
            }
        }
    }

    /**
     * Same as updateItems(param): a second name for the full check of every row.
     */
    public void initProhibitComb(Object param) {
        updateItems(param);
    }

    /**
     * Puts every row back to its default value.
     */
    public void reset() {
        for (ArrayList<SettingItem> rows : settingGroups) {
            for (SettingItem item : rows) {
                if (item.setting != null) {
                    // Copies h over g in every SDK entry; g is the same field setValue writes.
                    item.setting.g = item.setting.h;
                }
            }
        }
        // onDataCleared runs before the redraw, so a subclass can adjust values that the rebuilt
        // views then show.
        onDataCleared();
        notifyChanged();
    }

    /** The row of the setting with this id, or null. */
    public SettingItem findItem(int id) {
        for (ArrayList<SettingItem> rows : settingGroups) {
            for (SettingItem item : rows) {
                // Returns the first match, so with duplicate ids a later row is never found.
                if (item.setting != null && item.setting.a == id) {
                    return item;
                }
            }
        }
        return null;
    }

    /** Disables the row of the setting with this id. */
    public void disableItem(int id) {
        SettingItem item = findItem(id);
        if (item != null) {
            // The change shows only after the next redraw, for example through notifyChanged.
            item.enabled = false;
        }
    }

    /** Re-applies the capability after a change and redraws. */
    public void refreshData() {
        applyCapability();
        notifyChanged();
    }

    public void notifyChanged() {
        notifyDataSetChanged();
    }

    // ---- list adapter ----

    @Override
    public int getGroupCount() {
        return settingGroups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Group positions come from the list widget and must be in range; an out-of-range one
        // throws IndexOutOfBoundsException.
        return settingGroups.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupHeaders.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return settingGroups.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return settingGroups.get(groupPosition).get(childPosition).enabled;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A new view is inflated on every call; convertView is not reused.
        TextView view = (TextView) LayoutInflater.from(storage).inflate(
                android.R.layout.simple_expandable_list_item_1, parent, false);
        i.a header = groupHeaders.get(groupPosition);
        // The unnamed group of loose entries shows an empty title.
        view.setText(header != null ? localize(header.b) : "");
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(storage);
        SettingItem item = settingGroups.get(groupPosition).get(childPosition);
        // The subclass hook wins; the built-in row kinds apply only when it returns null.
        View view = createItemView(groupPosition, childPosition, isLastChild, inflater, parent, item);
        if (view == null) {
            // Order matters: an entry whose h is one of the switch words gets a switch even if it
            // also lists options.
            if (isSwitchItem(item)) {
                view = createSwitchView(inflater, item, groupPosition, childPosition);
            } else if (item.setting.c != TYPE_RANGE && item.setting.e != null && !item.setting.e.isEmpty()) {
                view = createSpinnerView(inflater, item);
                Spinner spinner = (Spinner) view.findViewById(R.id.print_scan_setting_list_array_string_list);
                if (spinner != null) {
                    // The row's positions travel with the widget as tags, while
                    // ItemSelectedHandler is given only this adapter.
                    spinner.setTag(R.string.tag_group, groupPosition);
                    spinner.setTag(R.string.tag_item, childPosition);
                    spinner.setOnItemSelectedListener(new ItemSelectedHandler(this));
                    spinner.setEnabled(item.enabled);
                    // The hook runs after setEnabled, so a subclass can override the enabled
                    // state.
                    disableSpinner(item, spinner, view);
                }
            } else {
                view = inflater.inflate(R.layout.print_scan_setting_list_child, null);
                setupItemView(view, item);
                setItemValue(view, item);
            }
        }
        // Applied to whatever view was chosen, including a subclass's own.
        view.setEnabled(item.enabled);
        return view;
    }

    private static boolean isSwitchItem(SettingItem item) {
        // The kind is judged from h alone; "ON" and "OFF" are matched case-sensitively, so "on"
        // gives no switch.
        String kind = item.setting.h;
        return "true".equals(kind) || "false".equals(kind) || "ON".equals(kind) || "OFF".equals(kind);
    }

    /** Row with a spinner over the entry's options. */
    protected View createSpinnerView(LayoutInflater inflater, SettingItem item) {
        View view = inflater.inflate(R.layout.print_scan_setting_list_array_string, null);
        setupItemView(view, item);
        Spinner spinner = (Spinner) view.findViewById(R.id.print_scan_setting_list_array_string_list);
        if (spinner != null) {
            // Stays 0 when g matches no option, so the first option is shown as selected.
            int selected = 0;
            ArrayList<String> labels = new ArrayList<String>();
            for (int n = 0; n < item.setting.e.size(); n++) {
                // Options are cast to String; the comparison uses the raw option, and the label
                // gets only its localized text.
                String option = (String) item.setting.e.get(n);
                labels.add(localize(option));
                if (option.equals(item.setting.g)) {
                    selected = n;
                }
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(storage, R.layout.simple_spinner_item, labels);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(adapter);
            spinner.setSelection(selected);
        }
        return view;
    }

    private View createSwitchView(LayoutInflater inflater, SettingItem item, int groupPosition, int childPosition) {
        LinearLayout row = new LinearLayout(storage);
        row.setOrientation(LinearLayout.HORIZONTAL);
        View text = inflater.inflate(R.layout.print_scan_setting_list_child, null);
        setupItemView(text, item);
        // Width 0 with weight 1 lets the title take the remaining space and leaves the switch at
        // its natural width.
        row.addView(text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        Switch toggle = new Switch(storage);
        // Checked only for "true" or "ON"; any other value, including null, shows the switch off.
        toggle.setChecked("true".equals(item.setting.g) || "ON".equals(item.setting.g));
        toggle.setTag(R.string.tag_group, groupPosition);
        toggle.setTag(R.string.tag_item, childPosition);
        toggle.setEnabled(item.enabled);
        // The listener is attached after setChecked, so building the row does not report a change.
        toggle.setOnCheckedChangeListener(new CheckedChangeHandler(this));
        row.addView(toggle);
        return row;
    }

    /** Sets the row's title to the setting's name. */
    protected void setupItemView(View view, SettingItem item) {
        TextView title = (TextView) view.findViewById(R.id.print_scan_setting_list_child_title);
        if (title != null) {
            title.setText(localize(item.setting.b));
        }
    }

    /** Shows the row's current value. */
    protected void setItemValue(View view, SettingItem item) {
        TextView value = (TextView) view.findViewById(R.id.print_scan_setting_list_child_value);
        if (value != null) {
            // f is passed as the unit and g as the value.
            value.setText(formatValue(item.setting.f, item.setting.g));
        }
    }

    /** A value with its unit, e.g. "3" and "copies" give "3 copies". */
    protected String formatValue(String unit, String value) {
        // Example: a null value with unit "mm" gives " mm", and an empty unit leaves the value
        // alone.
        String text = value != null ? value : "";
        if (unit != null && unit.length() > 0) {
            text = text + " " + unit;
        }
        return text;
    }

    /**
     * Labels of setting values (the print menu's value keys, e.g. "AUTO_TRAY"): the print menu's
     * own table, PrintMenuStrings.
     */
    public static class ResourceUtil {
        /** The string resource of the value key, or -1. */
        public static int getResourceId(Context context, String key) {
            // Both lookups hand over unchanged, so this class adds no fallback of its own.
            return PrintMenuStrings.getResourceId(context, key);
        }

        /** The label of the value key, or null. */
        public static String getText2(Context context, String key) {
            return PrintMenuStrings.getText2(context, key);
        }
    }
}
