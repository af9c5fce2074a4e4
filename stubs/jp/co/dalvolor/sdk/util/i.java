// Stand-in for the maker's MFP SDK (not available here): written from the app's callers; plays the MFP device plainly.
package jp.co.dalvolor.sdk.util;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import jp.co.dalvolor.sdk.StandInDevice;

/**
 * Setting menus of a model: b(productId, list) fills the print menu, a(productId, list) the scan
 * menu, as trees of menu entries (i.a). The menus are read from the device settings:
 * "print.menu" / "scan.menu" list the groups ("GROUP_NAME:id,id;..."), and "print.item.ID" /
 * "scan.item.ID" define one entry as "NAME|type|default|option,option|unit" (type 2 choice,
 * 3 number with options min,max, 1 text, 5 on/off).
 */
public class i {

	public static final int TYPE_TEXT = 1;
	public static final int TYPE_CHOICE = 2;
	public static final int TYPE_NUMBER = 3;
	public static final int TYPE_GROUP = 4;
	public static final int TYPE_SWITCH = 5;

	/** One menu entry (a setting, or a group of entries when c is 4). */
	public static class a implements Serializable {
		private static final long serialVersionUID = 1L;
		/** setting id */
		public int a;
		/** name (value key of the label) */
		public String b;
		/** type */
		public int c;
		/** entries of a group */
		public ArrayList<Object> d = new ArrayList<Object>();
		/** the values it offers (number: min and max) */
		public ArrayList<Object> e = new ArrayList<Object>();
		/** unit */
		public String f;
		/** current value */
		public String g;
		/** default value */
		public String h;

		public a() {
		}

		public a(int id, String name, int type) {
			this.a = id;
			this.b = name;
			this.c = type;
		}

		@Override
		public String toString() {
			return b + "(" + a + ")=" + g;
		}
	}

	private final Context context;

	private i(Context context) {
		this.context = context;
	}

	public static i a(Context context) {
		return new i(context);
	}

	/** Fills list with the scan menu of the model. */
	public void a(String productId, ArrayList<Object> list) {
		load("scan", list);
	}

	/** Fills list with the print menu of the model. */
	public void b(String productId, ArrayList<Object> list) {
		load("print", list);
	}

	/** The leaf entries of a menu tree by setting id. */
	public static Map<Integer, a> a(ArrayList<Object> list) {
		HashMap<Integer, a> map = new HashMap<Integer, a>();
		collect(list, map);
		return map;
	}

	private static void collect(ArrayList<Object> list, Map<Integer, a> map) {
		if (list == null) {
			return;
		}
		for (Object o : list) {
			if (o instanceof a) {
				a entry = (a) o;
				if (entry.c == TYPE_GROUP) {
					collect(entry.d, map);
				} else {
					map.put(entry.a, entry);
				}
			}
		}
	}

	private static void load(String kind, ArrayList<Object> list) {
		if (list == null) {
			return;
		}
		String groups = StandInDevice.get(kind + ".menu", "");
		for (String group : groups.split(";")) {
			group = group.trim();
			if (group.length() == 0) {
				continue;
			}
			int colon = group.indexOf(':');
			a header = new a(0, colon < 0 ? group : group.substring(0, colon).trim(), TYPE_GROUP);
			if (colon >= 0) {
				for (String id : group.substring(colon + 1).split(",")) {
					a entry = entry(kind, id.trim());
					if (entry != null) {
						header.d.add(entry);
					}
				}
			}
			list.add(header);
		}
	}

	private static a entry(String kind, String id) {
		String def = StandInDevice.get(kind + ".item." + id, null);
		if (def == null) {
			return null;
		}
		String[] parts = Arrays.copyOf(def.split("\\|", -1), 5);
		a entry = new a();
		try {
			entry.a = Integer.parseInt(id);
			entry.c = parts[1] == null || parts[1].trim().length() == 0 ? TYPE_CHOICE : Integer.parseInt(parts[1].trim());
		} catch (NumberFormatException e) {
			return null;
		}
		entry.b = parts[0];
		entry.h = parts[2] != null ? parts[2] : "";
		entry.g = entry.h;
		if (parts[3] != null) {
			for (String option : parts[3].split(",")) {
				if (option.length() > 0) {
					entry.e.add(option);
				}
			}
		}
		entry.f = parts[4] != null && parts[4].length() > 0 ? parts[4] : null;
		return entry;
	}
}
