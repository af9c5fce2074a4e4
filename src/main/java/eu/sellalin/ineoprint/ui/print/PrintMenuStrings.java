/*
 * Maps print setting values such as N-up layouts, tray names, page orders and on/off flags to
 * string resource ids. Two parallel arrays hold the keys and ids at matching positions. The first
 * lookup copies them into a static HashMap, and both lookup methods share that map. An unknown key
 * gives null text from getText2 and -1 from getResourceId.
 */
package eu.sellalin.ineoprint.ui.print;

import android.content.Context;

import eu.sellalin.ineoprint.R;

import java.util.HashMap;

public class PrintMenuStrings {

    /**
     * Position i belongs to keys[i], so adding or removing an entry in one array without the other
     * shifts every later pairing. Both arrays hold 67 entries. For example, position 32,
     * nup_detail_order_horizontally_left, pairs with "FROM_LEFT_TO_RIGHT".
     */
    private static final int[] stringIds = {
            R.string.print_menu_wording001, R.string.print_menu_wording002,
            R.string.print_menu_wording007, R.string.print_menu_wording008,
            R.string.print_menu_wording012, R.string.print_menu_wording016,
            R.string.print_menu_wording018, R.string.print_menu_wording020,
            R.string.print_menu_wording021, R.string.print_menu_wording022,
            R.string.print_menu_wording023, R.string.print_menu_wording024,
            R.string.print_menu_wording026, R.string.print_menu_wording029,
            R.string.print_menu_wording030, R.string.print_menu_wording033,
            R.string.print_menu_wording034, R.string.print_menu_wording035,
            R.string.print_menu_wording037, R.string.print_menu_wording038,
            R.string.print_menu_wording039, R.string.print_menu_wording041,
            R.string.print_menu_wording043, R.string.print_menu_wording045,
            R.string.print_menu_wording046, R.string.print_menu_wording048,
            R.string.print_menu_wording050, R.string.print_menu_wording051,
            R.string.print_menu_wording053, R.string.print_menu_wording054,
            R.string.print_menu_wording059, R.string.print_menu_wording060,
            R.string.nup_detail_order_horizontally_left, R.string.nup_detail_order_vertically_left,
            R.string.nup_detail_order_horizontally_right, R.string.nup_detail_order_vertically_right,
            R.string.print_menu_wording062, R.string.print_menu_wording066,
            R.string.print_menu_wording069, R.string.print_menu_wording072,
            R.string.print_menu_wording076, R.string.print_menu_wording079,
            R.string.print_menu_wording080, R.string.print_menu_wording081,
            R.string.print_menu_wording084, R.string.print_menu_wording087,
            R.string.print_menu_wording090, R.string.print_menu_wording091,
            R.string.print_menu_wording102, R.string.print_menu_wording104,
            R.string.print_menu_wording106, R.string.print_menu_wording107,
            R.string.print_menu_wording111, R.string.print_menu_wording112,
            R.string.print_menu_wording113, R.string.print_menu_wording114,
            R.string.print_menu_wording115, R.string.print_menu_wording118,
            R.string.print_menu_wording119, R.string.print_menu_wording123,
            R.string.print_menu_wording128, R.string.print_menu_wording131,
            R.string.print_menu_wording134, R.string.print_menu_wording145,
            R.string.print_menu_wording147, R.string.print_menu_wording148,
            R.string.print_menu_wording156
    };

    /**
     * Holds the exact strings stored by the N-up listeners, such as "2in1",
     * "VERTICALLY_FROM_TOP_LEFT" and "ON". "BYPASS_TRAY" appears at positions 24 and 54, and the
     * map keeps the id from position 54 because the later put wins.
     */
    private static final String[] keys = {
            "16in1", "2in1", "TWO_POINT_LEFT", "TWO_POINT_TOP", "4in1", "6in1",
            "9in1", "CAD", "DTP", "false", "LCT", "OFF", "ON", "true", "WEB",
            "COLOR_SETTINGS", "SELECT_COLOR", "GRAYSCALE", "STAPLE", "ALL",
            "SECURE_PRINT", "COLLATE", "TRAY", "INPUT_TRAY1", "BYPASS_TRAY",
            "INPUT_TRAY2", "INPUT_TRAY3", "INPUT_TRAY4", "INPUT_TRAY5",
            "PUNCH", "FULL_COLOR", "N-UP", "FROM_LEFT_TO_RIGHT",
            "VERTICALLY_FROM_TOP_LEFT", "FROM_RIGHT_TO_LEFT",
            "VERTICALLY_FROM_TOP_RIGHT", "PAGE_SPECIFY", "LAYOUT", "PRINT_TYPE",
            "RIGHT_CORNER", "LANDSCAPE", "IMAGE_QUALITY", "BINDING_POSITION",
            "FROM_PAGE", "PROOF_PRINT", "BASIC_SETUP", "INPUT_TRAY",
            "ORIENTATION", "LEFT_CORNER", "LEFT_BIND", "FINISHING", "OFFSET",
            "AUTO_TRAY", "PHOTO", "BYPASS_TRAY", "TO_PAGE", "PORTRAIT",
            "OUTPUT_METHOD", "BOOKLET", "TOP_BIND", "SADDLESTITCH",
            "NORMAL_PRINT", "ID_PRINT", "NUMBER_OF_COPIES", "DOCUMENT", "SIMPLEX",
            "DUPLEX"
    };

    /**
     * Filled on first use and never cleared; being empty is the only sign that it has not been
     * built yet.
     */
    private static final HashMap<String, Integer> keyToId = new HashMap<>();

    public static String getText2(Context context, String key) {
        // Whichever lookup method runs first builds the map.
        if (keyToId.size() == 0) {
            initKeyMap(context);
        }

        int resId = -1;
        if (keyToId.containsKey(key)) {
            // The stored Integer unboxes to the resource id; a missing key leaves -1.
            resId = keyToId.get(key);
        }

        String ret = null;
        if (resId != -1) {
            // getText resolves the id against the context's current resources, so the text follows
            // the active locale.
            ret = context.getResources().getText(resId).toString();
        }

        return ret;
    }

    public static int getResourceId(Context context, String key) {
        if (keyToId.size() == 0) {
            initKeyMap(context);
        }

        int ret = -1;
        if (keyToId.containsKey(key)) {
            ret = keyToId.get(key);
        }

        return ret;
    }

    private static void initKeyMap(Context context) {
        // Stops at the shorter array, so extra entries in either array are ignored instead of
        // throwing.
        for (int index = 0; index < keys.length && index < stringIds.length; ++index) {
            // Resource ID
            int id = stringIds[index];

            // Property Name String
            String key = keys[index];

            // put replaces the id of a key already present, which is how a repeated key keeps its
            // later id.
            keyToId.put(key, id);
        }
    }

}
