/*
 * Translates print settings in both directions between the app's setting items and the device
 * print parameter. buildPrintParam walks every child of every group in a PrintSetting and
 * dispatches on each item's setting.a to a private apply method. That method resolves the item's
 * current setting.g string to a menu resource id and passes matching codes, flags or text to one
 * shared MfpPrintParam.a builder; the queue name and MfpInfo are added last. applyPrintParam goes
 * the other way: for each enabled value in an MfpPrintParam it finds the adapter item by id,
 * resets setting.g to setting.h, then stores the option string the device code maps to, if that
 * string is among the options in setting.e. collectSettings flattens the grouped items into a
 * SparseArray keyed by setting.a, adding the companion items that the forward path reads through
 * findItem.
 */
package eu.sellalin.ineoprint.ui.print;

import android.content.Context;
import android.util.SparseArray;

import eu.sellalin.ineoprint.ui.common.setting.PrintScanSettingListAdapter;
import eu.sellalin.ineoprint.ui.common.setting.PrintScanSettingListAdapter.SettingItem;
import eu.sellalin.ineoprint.ui.log.Logger;
import jp.co.dalvolor.sdk.MfpInfo;
import jp.co.dalvolor.sdk.common.MfpSettingBoolean;
import jp.co.dalvolor.sdk.common.MfpSettingInteger;
import jp.co.dalvolor.sdk.print.MfpPrintParam;
import jp.co.dalvolor.sdk.print.MfpPrintSettingPageSelect;

/**
 * Every method is static, and TAG is the only field.
 */
public class PrintParamConverter {

	/**
	 * The simple class name is passed as the tag to every Logger call below.
	 */
	private static final String TAG = PrintParamConverter.class.getSimpleName();
	
	/**
	 * プリントパラメーター生成<br>
	 * 
	 * @param context コンテキスト
	 * @param printSetting プリント設定データ保持クラスへの参照
	 * @param mfpInfo MFP情報
	 * @param queueName プリント対象
	 * @return プリントパラメーター
	 */
	public static MfpPrintParam buildPrintParam(Context context, PrintSetting printSetting, MfpInfo mfpInfo, String queueName) {
		// The param is built in one pass, with every setting item applied to the same builder
		// before the queue name and mfpInfo are added. When printSetting is null the loop is
		// skipped, so only the queue name and mfpInfo are supplied.
		Logger.logTrace(TAG);

		MfpPrintParam.a builder = new MfpPrintParam.a();		
		if (printSetting != null) {
            int groupCount = printSetting.getGroupCount();
            SettingItem item;
			// Children are visited group by group in child order; two items with the same id both
			// reach the builder, in that order.
			for (int i=0; i<groupCount; i++) {
                int itemCount = printSetting.getChildrenCount(i);
				for (int j=0;j<itemCount;j++) {
                    item = (SettingItem)printSetting.getChild(i, j);
                    // Skipping items without a setting keeps a null setting away from the apply
                    // methods; applyNup depends on this because it reads nup.setting without its
                    // own check.
                    if (item == null || item.setting == null) continue;
                    // Ids not listed here, such as 111, 112, 33, 35, 113 and 114, are never
                    // applied on their own; the handlers for 2, 32 and 7 fetch them through
                    // findItem.
                    switch (item.setting.a) {
						case 2:
							// The page range needs three items: this one with id 2, plus 111 and
							// 112 looked up across the whole setting, wherever they sit in the
							// groups.
							applyPageRange(item, printSetting.findItem(111), printSetting.findItem(112), builder);
							break;
							
						case 3:
							applyCollate(context, item, builder);
							break;
						case 4:
							applyCopies(context, item, builder);
							break;
						case 6:
							applyOnOff(context, item, builder);
							break;
						case 7:
							// Job type receives the whole printSetting because its secure-print
							// branch reads items 113 and 114 from it.
							applyJobType(context, printSetting, item, builder);
							break;
						case 9:
							applyPunchCorner(context, item, builder);
							break;
						case 10:
							applyPunch(context, item, builder);
							break;
						case 28:
							applyColorMode(context, item, builder);
							break;
						case 29:
							applyDocumentType(context, item, builder);
							break;
						case 31:
							applySides(context, item, builder);
							break;
						case 32:
							// The order item 33 and border item 35 go along with the nup item;
							// either may be null, and applyNup's helpers then fall back to order 0
							// and border off.
							applyNup(context, 
									item, 
									printSetting.findItem(33), 
									printSetting.findItem(35), 
									builder);
							break;
						case 34:
							applyBinding(context, item, builder);
							break;
						case 115:
							applyOrientation(context, item, builder);
							break;
						case 44:
							applyPaperTray(context, item, builder);
							break;
						case 11:
							applyToggle(context, item, builder);
							break;
							
							
						default:
							break;
						}
                }
            }
        }

        // The queue name is handed to builder.a before the no-argument builder.a() produces the
        // param, so it is supplied even when no setting item was applied.
        builder.a(queueName);
        MfpPrintParam p = builder.a();
		// mfpInfo is assigned on the built object rather than through the builder.
		p.mfpInfo = mfpInfo;

		Logger.logNote(TAG);
		return p;
	}

	private static void applyPageRange(SettingItem data1, SettingItem data2, SettingItem data3, MfpPrintParam.a builder) {
		// After true, this passes whether item 2's value equals the exact, case-sensitive string
		// ALL, then the start and end pages parsed from items 111 and 112. Example: values ALL, 3
		// and 7 give (true, true, 3, 7); values RANGE, 3 and 7 give (true, false, 3, 7).
		Logger.logTrace(TAG);
		// If any of the three items is missing, no page-range call is made on the builder.
		if (data1 == null || data2 == null || data3 == null) {
			Logger.logError(TAG, "data null.");
			Logger.logNote(TAG);
			return;
		}

		if (builder != null) {
			// data2.setting and data3.setting are read without a null check, and Integer.parseInt
			// throws NumberFormatException if either page string is not a decimal integer; that
			// exception reaches buildPrintParam's caller.
			builder.a(true, data1.setting.g.equals("ALL"), Integer.parseInt(data2.setting.g), Integer.parseInt(data3.setting.g));
		} else {
			Logger.logError(TAG, "builder is null.");
		}
		
		Logger.logNote(TAG);
	}

	/**
	 * The copy count is set only when the item's value lies in the inclusive range given by the
	 * first two entries of setting.e. A value outside that range is logged, and no copies call is
	 * made.
	 */
	private static void applyCopies(Context context, SettingItem listData, MfpPrintParam.a builder) {
		Logger.logTrace(TAG);
		
		// These four guards, in this order, open every single-item apply method except applyNup
		// and applyPageRange. Each exit logs the note before returning, so every trace stays
		// paired with a note.
		if (listData == null) {
			Logger.logError(TAG, "listData is null.");
			Logger.logNote(TAG);
			return;
		}
		
		if (builder == null) {
			Logger.logError(TAG, "builder is null.");
			Logger.logNote(TAG);
			return;
		}
		if (listData.setting == null) {
			Logger.logError(TAG, "listData.setting is null.");
			Logger.logNote(TAG);
			return;
		}
		if (context == null) {
			Logger.logError(TAG, "context is null.");
			Logger.logNote(TAG);
			return;
		}
		
		int c = 0;
		int min = 0;
		int max = 0;
		// All three strings must parse as integers, and setting.e needs at least two entries.
		// Example: value 5 with entries 1 and 999 passes 5; value 0 logs "0 is out of
		// range.[1-999]" and sets nothing.
		c = Integer.parseInt(listData.setting.g);
		min = Integer.parseInt((String) listData.setting.e.get(0));
		max = Integer.parseInt((String) listData.setting.e.get(1));
		if (min <= c && c <= max) {
			builder.d(true, c);
		} else {
			Logger.logError(TAG, c + " is out of range.[" + min + "-" + max + "]");
		}
		
		Logger.logNote(TAG);
	}

	/**
	 * Both the value and the names true and false are turned into ids by
	 * PrintMenuStrings.getResourceId before comparing. The true id gives (true, true), the false
	 * id gives (true, false), and anything else is logged without a builder call.
	 */
	private static void applyCollate(Context context, SettingItem listData, MfpPrintParam.a builder) {
		Logger.logTrace(TAG);
		
		if (listData == null) {
			Logger.logError(TAG, "listData is null.");
			Logger.logNote(TAG);
			return;
		}
		
		if (builder == null) {
			Logger.logError(TAG, "builder is null.");
			Logger.logNote(TAG);
			return;
		}
		if (listData.setting == null) {
			Logger.logError(TAG, "listData.setting is null.");
			Logger.logNote(TAG);
			return;
		}
		if (context == null) {
			Logger.logError(TAG, "context is null.");
			Logger.logNote(TAG);
			return;
		}
		
		int trueId = PrintMenuStrings.getResourceId(context, "true");
		int falseId = PrintMenuStrings.getResourceId(context, "false");
		int currentId = PrintMenuStrings.getResourceId(context, listData.setting.g);
		if (currentId == trueId) {
			builder.a(true, true);
		} else if (currentId == falseId) {
			builder.a(true, false);
		} else {
			// The unmatched value is logged in its getText2 form, and the builder is not called
			// for this setting.
			Logger.logError(TAG, "else[" + PrintMenuStrings.getText2(context, listData.setting.g) + "]");
		}
		
		Logger.logNote(TAG);
	}

	/**
	 * This works like applyCollate but keys on the ON and OFF menu strings and uses
	 * builder.b(true, boolean), which is a different overload from the int builder.b used by
	 * applyOrientation.
	 */
	private static void applyOnOff(Context context, SettingItem listData, MfpPrintParam.a builder) {
		Logger.logTrace(TAG);
		
		if (listData == null) {
			Logger.logError(TAG, "listData is null.");
			Logger.logNote(TAG);
			return;
		}
		
		if (builder == null) {
			Logger.logError(TAG, "builder is null.");
			Logger.logNote(TAG);
			return;
		}
		if (listData.setting == null) {
			Logger.logError(TAG, "listData.setting is null.");
			Logger.logNote(TAG);
			return;
		}
		if (context == null) {
			Logger.logError(TAG, "context is null.");
			Logger.logNote(TAG);
			return;
		}
		
		int trueId = PrintMenuStrings.getResourceId(context, "ON");
		int falseId = PrintMenuStrings.getResourceId(context, "OFF");
		int currentId = PrintMenuStrings.getResourceId(context, listData.setting.g);
		if (currentId == trueId) {
			builder.b(true, true);
		} else if (currentId == falseId) {
			builder.b(true, false);
		} else {
			Logger.logError(TAG, "else[" + PrintMenuStrings.getText2(context, listData.setting.g) + "]");
		}
		
		Logger.logNote(TAG);
	}

	/**
	 * Job types map to device codes 1 for normal, 5 for secure, 4 for proof and 6 for ID;
	 * applyJobTypeSetting decodes the same four codes.
	 */
	private static void applyJobType(Context context, PrintSetting printSetting, SettingItem listData, MfpPrintParam.a builder) {
		Logger.logTrace(TAG);
		
		if (listData == null) {
			Logger.logError(TAG, "listData is null.");
			Logger.logNote(TAG);
			return;
		}
		
		if (builder == null) {
			Logger.logError(TAG, "builder is null.");
			Logger.logNote(TAG);
			return;
		}
		if (listData.setting == null) {
			Logger.logError(TAG, "listData.setting is null.");
			Logger.logNote(TAG);
			return;
		}
		if (context == null) {
			Logger.logError(TAG, "context is null.");
			Logger.logNote(TAG);
			return;
		}
		
		int normalPrintId = PrintMenuStrings.getResourceId(context, "NORMAL_PRINT");
		int securePrintId = PrintMenuStrings.getResourceId(context, "SECURE_PRINT");
		int proofPrintId = PrintMenuStrings.getResourceId(context, "PROOF_PRINT");
		int idPrintId = PrintMenuStrings.getResourceId(context, "ID_PRINT");
		int currentId = PrintMenuStrings.getResourceId(context, listData.setting.g);
		if (currentId == normalPrintId) {
			builder.a(true, 1);
		} else if (currentId == securePrintId) {
			// Secure print also sends the user and password from items 113 and 114. A missing item
			// gives an empty string, but an item that is present must have a non-null setting,
			// because setting.g is read directly.
			builder.a(true, 5);
			SettingItem user = printSetting.findItem(113);
			String userName = (user != null) ? user.setting.g : "";
			SettingItem password = printSetting.findItem(114);
			String passwordText = (password != null) ? password.setting.g : "";
			builder.a(true, userName, passwordText);
		} else if (currentId == proofPrintId) {
			builder.a(true, 4);
		} else if (currentId == idPrintId) {
			builder.a(true, 6);
		} else {
			Logger.logError(TAG, "else[" + PrintMenuStrings.getText2(context, listData.setting.g) + "]");
		}
		Logger.logNote(TAG);
	}

	/**
	 * Item 9 values map to codes OFF 1, LEFT_CORNER 4, RIGHT_CORNER 5, and 6 for both two-point
	 * choices, all passed through builder.g.
	 */
	private static void applyPunchCorner(Context context, SettingItem listData, MfpPrintParam.a builder) {
		Logger.logTrace(TAG);
		
		if (listData == null) {
			Logger.logError(TAG, "listData is null.");
			Logger.logNote(TAG);
			return;
		}
		
		if (builder == null) {
			Logger.logError(TAG, "builder is null.");
			Logger.logNote(TAG);
			return;
		}
		if (listData.setting == null) {
			Logger.logError(TAG, "listData.setting is null.");
			Logger.logNote(TAG);
			return;
		}
		if (context == null) {
			Logger.logError(TAG, "context is null.");
			Logger.logNote(TAG);
			return;
		}
		
		int offId = PrintMenuStrings.getResourceId(context, "OFF");
		int leftCornerId = PrintMenuStrings.getResourceId(context, "LEFT_CORNER");
		int rightCornerId = PrintMenuStrings.getResourceId(context, "RIGHT_CORNER");
		int twoPointLeftId = PrintMenuStrings.getResourceId(context, "TWO_POINT_LEFT");
		int twoPointTopId = PrintMenuStrings.getResourceId(context, "TWO_POINT_TOP");
		int currentId = PrintMenuStrings.getResourceId(context, listData.setting.g);
		if (currentId == offId) {
			builder.g(true, 1);
		} else if (currentId == leftCornerId) {
			builder.g(true, 4);
		} else if (currentId == rightCornerId) {
			builder.g(true, 5);
		} else if (currentId == twoPointLeftId) {
			builder.g(true, 6);
		} else if (currentId == twoPointTopId) {
			// This sends the same code 6 as TWO_POINT_LEFT; applyPunchSetting tells the two apart
			// by binding code 3 for left or 1 for top.
			builder.g(true, 6);
		} else {
			Logger.logError(TAG, "else[" + PrintMenuStrings.getText2(context, listData.setting.g) + "]");
		}
		
		Logger.logNote(TAG);
	}

	/**
	 * Item 10 ON and OFF become integer codes 1 and 0 through builder.h; applyStapleSetting reads
	 * those same 0 and 1 back into item 10.
	 */
	private static void applyPunch(Context context, SettingItem listData, MfpPrintParam.a builder) {
		Logger.logTrace(TAG);
		
		if (listData == null) {
			Logger.logError(TAG, "listData is null.");
			Logger.logNote(TAG);
			return;
		}
		
		if (builder == null) {
			Logger.logError(TAG, "builder is null.");
			Logger.logNote(TAG);
			return;
		}
		if (listData.setting == null) {
			Logger.logError(TAG, "listData.setting is null.");
			Logger.logNote(TAG);
			return;
		}
		if (context == null) {
			Logger.logError(TAG, "context is null.");
			Logger.logNote(TAG);
			return;
		}
		
		int offId = PrintMenuStrings.getResourceId(context, "OFF");
		int onId = PrintMenuStrings.getResourceId(context, "ON");
		int currentId = PrintMenuStrings.getResourceId(context, listData.setting.g);
		if (currentId == offId) {
			builder.h(true, 0);
		} else if (currentId == onId) {
			builder.h(true, 1);
		} else {
			Logger.logError(TAG, "else[" + PrintMenuStrings.getText2(context, listData.setting.g) + "]");
		}
		
		Logger.logNote(TAG);
	}

	/**
	 * GRAYSCALE sends 2 and FULL_COLOR sends 1 through builder.i; the id of each name is looked up
	 * inline at its comparison.
	 */
	private static void applyColorMode(Context context, SettingItem listData, MfpPrintParam.a builder) {
		Logger.logTrace(TAG);
		
		if (listData == null) {
			Logger.logError(TAG, "listData is null.");
			Logger.logNote(TAG);
			return;
		}
		
		if (builder == null) {
			Logger.logError(TAG, "builder is null.");
			Logger.logNote(TAG);
			return;
		}
		if (listData.setting == null) {
			Logger.logError(TAG, "listData.setting is null.");
			Logger.logNote(TAG);
			return;
		}
		if (context == null) {
			Logger.logError(TAG, "context is null.");
			Logger.logNote(TAG);
			return;
		}
		
		int currentId = PrintMenuStrings.getResourceId(context, listData.setting.g);
		if (currentId == PrintMenuStrings.getResourceId(context, "GRAYSCALE")) {
			builder.i(true, 2);
		} else if (currentId == PrintMenuStrings.getResourceId(context, "FULL_COLOR")) {
			builder.i(true, 1);
		} else {
			Logger.logError(TAG, "else[" + PrintMenuStrings.getText2(context, listData.setting.g) + "]");
		}
		
		Logger.logNote(TAG);
	}

	/**
	 * Document types send codes 1 to 5 in the order DOCUMENT, PHOTO, DTP, WEB, CAD through
	 * builder.j, matching the switch in applyDocumentTypeSetting.
	 */
	private static void applyDocumentType(Context context, SettingItem listData, MfpPrintParam.a builder) {
		Logger.logTrace(TAG);
		
		if (listData == null) {
			Logger.logError(TAG, "listData is null.");
			Logger.logNote(TAG);
			return;
		}
		
		if (builder == null) {
			Logger.logError(TAG, "builder is null.");
			Logger.logNote(TAG);
			return;
		}
		if (listData.setting == null) {
			Logger.logError(TAG, "listData.setting is null.");
			Logger.logNote(TAG);
			return;
		}
		if (context == null) {
			Logger.logError(TAG, "context is null.");
			Logger.logNote(TAG);
			return;
		}
		
		int documentId = PrintMenuStrings.getResourceId(context, "DOCUMENT");
		int photoId = PrintMenuStrings.getResourceId(context, "PHOTO");
		int dtpId = PrintMenuStrings.getResourceId(context, "DTP");
		int webId = PrintMenuStrings.getResourceId(context, "WEB");
		int cadId = PrintMenuStrings.getResourceId(context, "CAD");
		int currentId = PrintMenuStrings.getResourceId(context, listData.setting.g);
		if (currentId == documentId) {
			builder.j(true, 1);
		} else if (currentId == photoId) {
			builder.j(true, 2);
		} else if (currentId == dtpId) {
			builder.j(true, 3);
		} else if (currentId == webId) {
			builder.j(true, 4);
		} else if (currentId == cadId) {
			builder.j(true, 5);
		} else {
			Logger.logError(TAG, "else[" + PrintMenuStrings.getText2(context, listData.setting.g) + "]");
		}
		
		Logger.logNote(TAG);
	}

	/**
	 * SIMPLEX, DUPLEX and BOOKLET send 1, 2 and 3 through builder.e, mirrored by
	 * applySidesSetting.
	 */
	private static void applySides(Context context, SettingItem listData, MfpPrintParam.a builder) {
		Logger.logTrace(TAG);
		
		if (listData == null) {
			Logger.logError(TAG, "listData is null.");
			Logger.logNote(TAG);
			return;
		}
		
		if (builder == null) {
			Logger.logError(TAG, "builder is null.");
			Logger.logNote(TAG);
			return;
		}
		if (listData.setting == null) {
			Logger.logError(TAG, "listData.setting is null.");
			Logger.logNote(TAG);
			return;
		}
		if (context == null) {
			Logger.logError(TAG, "context is null.");
			Logger.logNote(TAG);
			return;
		}
		
		int simplexId = PrintMenuStrings.getResourceId(context, "SIMPLEX");
		int duplexId = PrintMenuStrings.getResourceId(context, "DUPLEX");
		int bookletId = PrintMenuStrings.getResourceId(context, "BOOKLET");
		int currentId = PrintMenuStrings.getResourceId(context, listData.setting.g);
		if (currentId == simplexId) {
			builder.e(true, 1);
		} else if (currentId == duplexId) {
			builder.e(true, 2);
		} else if (currentId == bookletId) {
			builder.e(true, 3);
		} else {
			Logger.logError(TAG, "else[" + PrintMenuStrings.getText2(context, listData.setting.g) + "]");
		}
		
		Logger.logNote(TAG);
	}

	/**
	 * TOP_BIND sends 1 and LEFT_BIND sends 3 through builder.f; the same two codes choose the
	 * two-point option in applyPunchSetting.
	 */
	private static void applyBinding(Context context, SettingItem listData, MfpPrintParam.a builder) {
		Logger.logTrace(TAG);
		
		if (listData == null) {
			Logger.logError(TAG, "listData is null.");
			Logger.logNote(TAG);
			return;
		}
		
		if (builder == null) {
			Logger.logError(TAG, "builder is null.");
			Logger.logNote(TAG);
			return;
		}
		if (listData.setting == null) {
			Logger.logError(TAG, "listData.setting is null.");
			Logger.logNote(TAG);
			return;
		}
		if (context == null) {
			Logger.logError(TAG, "context is null.");
			Logger.logNote(TAG);
			return;
		}
		
		int topBindId = PrintMenuStrings.getResourceId(context, "TOP_BIND");
		int leftBindId = PrintMenuStrings.getResourceId(context, "LEFT_BIND");
		int currentId = PrintMenuStrings.getResourceId(context, listData.setting.g);
		if (currentId == topBindId) {
			builder.f(true, 1);
		} else if (currentId == leftBindId) {
			builder.f(true, 3);
		} else {
			Logger.logError(TAG, "else[" + PrintMenuStrings.getText2(context, listData.setting.g) + "]");
		}
		
		Logger.logNote(TAG);
	}

	/**
	 * PORTRAIT sends 1 and LANDSCAPE sends 2 through the int overload builder.b(true, int).
	 */
	private static void applyOrientation(Context context, SettingItem listData, MfpPrintParam.a builder) {
		Logger.logTrace(TAG);
		
		if (listData == null) {
			Logger.logError(TAG, "listData is null.");
			Logger.logNote(TAG);
			return;
		}
		
		if (builder == null) {
			Logger.logError(TAG, "builder is null.");
			Logger.logNote(TAG);
			return;
		}
		if (listData.setting == null) {
			Logger.logError(TAG, "listData.setting is null.");
			Logger.logNote(TAG);
			return;
		}
		if (context == null) {
			Logger.logError(TAG, "context is null.");
			Logger.logNote(TAG);
			return;
		}
		
		int portraitId = PrintMenuStrings.getResourceId(context, "PORTRAIT");
		int landscapeId = PrintMenuStrings.getResourceId(context, "LANDSCAPE");
		int currentId = PrintMenuStrings.getResourceId(context, listData.setting.g);
		if (currentId == portraitId) {
			builder.b(true, 1);
		} else if (currentId == landscapeId) {
			builder.b(true, 2);
		} else {
			Logger.logError(TAG, "else[" + PrintMenuStrings.getText2(context, listData.setting.g) + "]");
		}
		
		Logger.logNote(TAG);
	}

	/**
	 * Trays map to codes 1 to 7 in the order listed, with INPUT_TRAY5 and LCT both sending 7.
	 * applyTraySetting turns 7 back into INPUT_TRAY5 or LCT, depending on which option the item
	 * offers last.
	 */
	private static void applyPaperTray(Context context, SettingItem listData, MfpPrintParam.a builder) {
		Logger.logTrace(TAG);
		
		if (listData == null) {
			Logger.logError(TAG, "listData is null.");
			Logger.logNote(TAG);
			return;
		}
		
		if (builder == null) {
			Logger.logError(TAG, "builder is null.");
			Logger.logNote(TAG);
			return;
		}
		if (listData.setting == null) {
			Logger.logError(TAG, "listData.setting is null.");
			Logger.logNote(TAG);
			return;
		}
		if (context == null) {
			Logger.logError(TAG, "context is null.");
			Logger.logNote(TAG);
			return;
		}
		
		int autoTrayId = PrintMenuStrings.getResourceId(context, "AUTO_TRAY");
		int bypassTrayId = PrintMenuStrings.getResourceId(context, "BYPASS_TRAY");
		int inputTray1Id = PrintMenuStrings.getResourceId(context, "INPUT_TRAY1");
		int inputTray2Id = PrintMenuStrings.getResourceId(context, "INPUT_TRAY2");
		int inputTray3Id = PrintMenuStrings.getResourceId(context, "INPUT_TRAY3");
		int inputTray4Id = PrintMenuStrings.getResourceId(context, "INPUT_TRAY4");
		int inputTray5Id = PrintMenuStrings.getResourceId(context, "INPUT_TRAY5");
		int lctId = PrintMenuStrings.getResourceId(context, "LCT");
		int currentId = PrintMenuStrings.getResourceId(context, listData.setting.g);
		if (currentId == autoTrayId) {
			builder.c(true, 1);
		} else if (currentId == bypassTrayId) {
			builder.c(true, 2);
		} else if (currentId == inputTray1Id) {
			builder.c(true, 3);
		} else if (currentId == inputTray2Id) {
			builder.c(true, 4);
		} else if (currentId == inputTray3Id) {
			builder.c(true, 5);
		} else if (currentId == inputTray4Id) {
			builder.c(true, 6);
		} else if (currentId == inputTray5Id) {
			builder.c(true, 7);
		} else if (currentId == lctId) {
			// LCT shares code 7 with INPUT_TRAY5.
			builder.c(true, 7);
		} else {
			Logger.logError(TAG, "else[" + PrintMenuStrings.getText2(context, listData.setting.g) + "]");
		}
		
		Logger.logNote(TAG);
	}

	/**
	 * Only context is checked here. nup and builder are used as given, which holds because
	 * buildPrintParam passes an item with a non-null setting, along with its own builder.
	 */
	private static void applyNup(Context context, SettingItem nup, SettingItem order, SettingItem border, MfpPrintParam.a builder) {
		if (context == null) return;

        // A value matching none of the five layouts makes no builder.k call, but the order and
        // border below are still sent. Example: 4in1 with a null order item and border ON sends
        // k(true, 4), l(true, 0), d(true, true).
        int currentId = PrintMenuStrings.getResourceId(context, nup.setting.g);
        if (currentId == PrintMenuStrings.getResourceId(context, "16in1")) {
			builder.k(true, 16);
		} else if (currentId == PrintMenuStrings.getResourceId(context, "2in1")) {
			builder.k(true, 2);
		} else if (currentId == PrintMenuStrings.getResourceId(context, "4in1")) {
			builder.k(true, 4);
		} else if (currentId == PrintMenuStrings.getResourceId(context, "6in1")) {
			builder.k(true, 6);
		} else if (currentId == PrintMenuStrings.getResourceId(context, "9in1")) {
			builder.k(true, 9);
		}
		
		// The order and border are sent on every call, falling back to 0 and false when their
		// items are missing.
		builder.l(true, toNupOrder(context, order));
		builder.d(true, isOn(context, border));
	}
	
	/**
	 * Returns 0 to 3 for the four reading orders, in the same sequence applyNupOrderSetting
	 * decodes. A missing context, item or setting, or an unknown value, gives 0, which is also the
	 * FROM_LEFT_TO_RIGHT code.
	 */
	private static int toNupOrder(Context context, SettingItem listData) {
		if (context == null) return 0;
		if (listData == null) return 0;
		if (listData.setting == null) return 0;

        int currentId = PrintMenuStrings.getResourceId(context, listData.setting.g);
        if (currentId == PrintMenuStrings.getResourceId(context, "FROM_LEFT_TO_RIGHT")) {
			return 0;
		} else if (currentId == PrintMenuStrings.getResourceId(context, "VERTICALLY_FROM_TOP_LEFT")) {
			return 1;
		} else if (currentId == PrintMenuStrings.getResourceId(context, "FROM_RIGHT_TO_LEFT")) {
			return 2;
		} else if (currentId == PrintMenuStrings.getResourceId(context, "VERTICALLY_FROM_TOP_RIGHT")) {
			return 3;
		}
		return 0;
	}

	/**
	 * Returns true only when the item's value resolves to the ON id; OFF, an unmatched value or
	 * any missing input gives false.
	 */
	private static boolean isOn(Context context, SettingItem listData) {
		boolean isOn = false;
		if (context == null) return isOn;
		if (listData == null) return isOn;
		if (listData.setting == null) return isOn;

        int currentId = PrintMenuStrings.getResourceId(context, listData.setting.g);
        if (currentId == PrintMenuStrings.getResourceId(context, "ON")) {
			isOn = true;
		} else if (currentId == PrintMenuStrings.getResourceId(context, "OFF")) {
			isOn = false;
		}
		
		return isOn;
	}
	
	/**
	 * 機器の設定データ群から、アプリの設定を生成する<br>
	 * @param adapter アプリの設定
	 * @param param 機器の設定データ群
	 */
	public static void applyPrintParam(PrintScanSettingListAdapter adapter, MfpPrintParam param) {
		// Both arguments must be non-null; otherwise the adapter is left unchanged. Each call
		// below writes a different adapter item, so the order of the calls does not change the
		// result.
		Logger.logTrace(TAG);
		
		if (param == null) {
			Logger.logNote(TAG);
			return;
		}
		if (adapter == null) {
			Logger.logNote(TAG);
			return;
		}

		applyPageSelect(adapter, param.getParamPageSelect());
		applyCopyCount(adapter, param.getParamCirculation());
		applyCollateSetting(adapter, param.getParamSort());
		applyOnOffSetting(adapter, param.getParamShift());
		applyJobTypeSetting(adapter, param.getParamPrintType());
		applyPunchSetting(adapter, param.getParamStaple(), param.getParamBinding());
		applyStapleSetting(adapter, param.getParamPunch(), param.getParamBinding());
		applyColorSetting(adapter, param.getParamColorChoice());
		applyDocumentTypeSetting(adapter, param.getParamColorSet());
		applySidesSetting(adapter, param.getParamPrintKind());
		applyNupSetting(adapter, param.getParamNup());
		applyNupOrderSetting(adapter, param.getParamNupOrder());
		applyNupBorderSetting(adapter, param.getParamNupBorder());
		applyBindingSetting(adapter, param.getParamBinding());
		applyTraySetting(adapter, param.getParamFeedTray());
		applyHalfFoldSetting(adapter, param.getParamHalfFold());
		
		applyOrientationSetting(adapter, param.getParamPaperDirection());
		Logger.logNote(TAG);
	}

	/**
	 * Rewrites three items from the device page selection. Item 2 takes the first option in
	 * setting.e for all pages, or the second option if one exists otherwise. Items 111 and 112
	 * take the start and end pages, each clamped to its own range, then put in order.
	 */
	private static void applyPageSelect(PrintScanSettingListAdapter adapter, MfpPrintSettingPageSelect ps) {
		if (ps == null) return;
		if (!ps.isIsEnable()) return;
		if (adapter == null) return;

		SettingItem data1 = adapter.findItem(2);
		SettingItem data2 = adapter.findItem(111);
		SettingItem data3 = adapter.findItem(112);
		
		if (data1 == null) return;
		if (data2 == null) return;
		if (data3 == null) return;
	
		// Because of this reset, a non-all selection on an item with only one option leaves item 2
		// at setting.h.
		data1.setting.g = data1.setting.h;
		if (ps.getIsAll()) {
			data1.setting.g = (String) data1.setting.e.get(0);
		} else if (!ps.getIsAll()) {
			if (data1.setting.e.size() > 1) {
				data1.setting.g = (String) data1.setting.e.get(1);
			}
		}
		
		// Each range is the first two entries of that item's setting.e parsed as integers; an
		// entry that is not numeric throws NumberFormatException.
		int min2 = Integer.valueOf((String) data2.setting.e.get(0));
		int max2 = Integer.valueOf((String) data2.setting.e.get(1));
		
		int min3 = Integer.valueOf((String) data3.setting.e.get(0));
		int max3 = Integer.valueOf((String) data3.setting.e.get(1));
		
		int p2 = ps.getStartPage();
		int p3 = ps.getEndPage();
		
		// Example with both ranges 1 to 999: start 0 and end 1200 become 1 and 999; start 12 and
		// end 4 pass the clamp unchanged and are swapped to 4 and 12 below.
		if (p2 < min2) {
			p2 = min2;
		} else if (p2 > max2) {
			p2 = max2;
		}
		if (p3 < min3) {
			p3 = min3;
		} else if (p3 > max3) {
			p3 = max3;
		}
		// After the swap the stored start is never greater than the stored end.
		if (p2 > p3) {
			int p = p2;
			p2 = p3;
			p3 = p;
		}
		data2.setting.g = Integer.toString(p2);
		data3.setting.g = Integer.toString(p3);
	}

	/**
	 * The device copy count is clamped into the inclusive range from the first two entries of
	 * setting.e and stored as a decimal string. Example: with range 1 to 999, value 0 stores 1 and
	 * value 1500 stores 999; applyCopies rejects such values instead of clamping.
	 */
	private static void applyCopyCount(PrintScanSettingListAdapter adapter, MfpSettingInteger si) {
		if (si == null) return;
		if (!si.isIsEnable()) return;
		if (adapter == null) return;

		SettingItem listData = adapter.findItem(4);
		if (listData == null) return;
	
		int min = Integer.valueOf((String) listData.setting.e.get(0));
		int max = Integer.valueOf((String) listData.setting.e.get(1));
		int value = si.getValue();
		if (value < min) {
			value = min;
		} else if (value > max) {
			value = max;
		}
		listData.setting.g = Integer.toString(value);
	}

	/**
	 * Pattern shared by the reverse methods below: setting.g is reset to setting.h, then replaced
	 * with the target string only if that exact string is one of the options in setting.e.
	 * Example: true with options [true, false] stores true; with options [false] only, the item
	 * keeps setting.h.
	 */
	private static void applyCollateSetting(PrintScanSettingListAdapter adapter, MfpSettingBoolean sb) {
		if (sb == null) return;
		if (!sb.isIsEnable()) return;
		if (adapter == null) return;

		SettingItem listData = adapter.findItem(3);
		if (listData == null) return;

		listData.setting.g = listData.setting.h;
		String findThis = "false";
		if (sb.getValue()) {
			findThis = "true";
		} else {
			findThis = "false";
		}
		// The scan runs through every option instead of stopping at a match; each match writes the
		// same string, so repeated entries change nothing.
		for (int i=0; i<listData.setting.e.size(); i++) {
			if (findThis.equals((String)listData.setting.e.get(i))) {
				listData.setting.g = findThis;
			}
		}
	}

	private static void applyOnOffSetting(PrintScanSettingListAdapter adapter, MfpSettingBoolean sb) {
		if (sb == null) return;
		if (!sb.isIsEnable()) return;
		if (adapter == null) return;

		SettingItem listData = adapter.findItem(6);
		if (listData == null) return;

		listData.setting.g = listData.setting.h;
		String findThis = "OFF";
		if (sb.getValue()) {
			findThis = "ON";
		} else {
			findThis = "OFF";
		}
		for (int i=0; i<listData.setting.e.size(); i++) {
			if (findThis.equals((String)listData.setting.e.get(i))) {
				listData.setting.g = findThis;
			}
		}
	}


	/**
	 * Device codes 1, 5, 4 and 6 map back to the four job-type names, and any other code gives an
	 * empty target string.
	 */
	private static void applyJobTypeSetting(PrintScanSettingListAdapter adapter, MfpSettingInteger si) {
		if (si == null) return;
		if (!si.isIsEnable()) return;
		if (adapter == null) return;

		SettingItem listData = adapter.findItem(7);
		if (listData == null) return;

		listData.setting.g = listData.setting.h;
		String findThis = "";
		switch (si.getValue()) {
		case 1: findThis = "NORMAL_PRINT"; break;
		case 5: findThis = "SECURE_PRINT"; break;
		case 4: findThis = "PROOF_PRINT"; break;
		case 6: findThis = "ID_PRINT"; break;
		default: findThis = ""; break;
		}
		for (int i=0; i<listData.setting.e.size(); i++) {
			if (findThis.equals((String)listData.setting.e.get(i))) {
				listData.setting.g = findThis;
			}
		}
	}

	/**
	 * Writes item 9 from the first parameter. Code 6 needs the binding parameter to choose between
	 * the two two-point options, because the forward path sends 6 for both.
	 */
	private static void applyPunchSetting(PrintScanSettingListAdapter adapter, MfpSettingInteger punch, MfpSettingInteger binding) {
		if (punch == null) return;
		if (!punch.isIsEnable()) return;
		if (adapter == null) return;

		SettingItem listData = adapter.findItem(9);
		if (listData == null) return;

		listData.setting.g = listData.setting.h;
		String findThis = "";
		switch (punch.getValue()) {
		case 1: findThis = "OFF"; break;
		case 4: findThis = "LEFT_CORNER"; break;
		case 5: findThis = "RIGHT_CORNER"; break;
		case 6:
			// 2点の位置は綴じ方向で決まる
			if (binding != null && binding.isIsEnable()) {
				if (binding.getValue() == 3) {
					findThis = "TWO_POINT_LEFT";
				} else if (binding.getValue() == 1) {
					findThis = "TWO_POINT_TOP";
				}
			}
			break;
		default: findThis = ""; break;
		}
		for (int i=0; i<listData.setting.e.size(); i++) {
			if (findThis.equals((String)listData.setting.e.get(i))) {
				listData.setting.g = findThis;
			}
		}
	}

	/**
	 * Writes item 10 from codes 0 and 1, the codes applyPunch sends for OFF and ON.
	 */
	private static void applyStapleSetting(PrintScanSettingListAdapter adapter, MfpSettingInteger staple, MfpSettingInteger binding) {
		if (staple == null) return;
		if (!staple.isIsEnable()) return;
		if (adapter == null) return;

		SettingItem listData = adapter.findItem(10);
		if (listData == null) return;

		listData.setting.g = listData.setting.h;
		String findThis = "";
		switch (staple.getValue()) {
		case 0: findThis = "OFF"; break;
		case 1: findThis = "ON"; break;
		default: findThis = ""; break;
		}
		for (int i=0; i<listData.setting.e.size(); i++) {
			if (findThis.equals((String)listData.setting.e.get(i))) {
				listData.setting.g = findThis;
			}
		}
	}

	/**
	 * Reverses applyColorMode on item 28: 1 becomes FULL_COLOR and 2 becomes GRAYSCALE.
	 */
	private static void applyColorSetting(PrintScanSettingListAdapter adapter, MfpSettingInteger si) {
		if (si == null) return;
		if (!si.isIsEnable()) return;
		if (adapter == null) return;

		SettingItem listData = adapter.findItem(28);
		if (listData == null) return;

		listData.setting.g = listData.setting.h;
		String findThis = "";
		if (si.getValue() == 1) {
			findThis = "FULL_COLOR";
		} else if (si.getValue() == 2) {
			findThis = "GRAYSCALE";
		}
		for (int i=0; i<listData.setting.e.size(); i++) {
			if (findThis.equals((String)listData.setting.e.get(i))) {
				listData.setting.g = findThis;
			}
		}
	}

	/**
	 * Reverses applyDocumentType on item 29, using the same codes 1 to 5.
	 */
	private static void applyDocumentTypeSetting(PrintScanSettingListAdapter adapter, MfpSettingInteger si) {
		if (si == null) return;
		if (!si.isIsEnable()) return;
		if (adapter == null) return;

		SettingItem listData = adapter.findItem(29);
		if (listData == null) return;

		listData.setting.g = listData.setting.h;
		String findThis = "";
		switch (si.getValue()) {
		case 1: findThis = "DOCUMENT"; break;
		case 2: findThis = "PHOTO"; break;
		case 3: findThis = "DTP"; break;
		case 4: findThis = "WEB"; break;
		case 5: findThis = "CAD"; break;
		default: findThis = ""; break;
		}
		for (int i=0; i<listData.setting.e.size(); i++) {
			if (findThis.equals((String)listData.setting.e.get(i))) {
				listData.setting.g = findThis;
			}
		}
	}

	/**
	 * Reverses applySides on item 31: codes 1, 2 and 3 become SIMPLEX, DUPLEX and BOOKLET.
	 */
	private static void applySidesSetting(PrintScanSettingListAdapter adapter, MfpSettingInteger si) {
		if (si == null) return;
		if (!si.isIsEnable()) return;
		if (adapter == null) return;

		SettingItem listData = adapter.findItem(31);
		if (listData == null) return;

		listData.setting.g = listData.setting.h;
		String findThis = "";
		switch (si.getValue()) {
		case 1: findThis = "SIMPLEX"; break;
		case 2: findThis = "DUPLEX"; break;
		case 3: findThis = "BOOKLET"; break;
		default: findThis = ""; break;
		}
		for (int i=0; i<listData.setting.e.size(); i++) {
			if (findThis.equals((String)listData.setting.e.get(i))) {
				listData.setting.g = findThis;
			}
		}
	}

	/**
	 * Code -1 marks item 32 disabled and leaves its value at setting.h. No other code here writes
	 * enabled, so these methods never set it back to true.
	 */
	private static void applyNupSetting(PrintScanSettingListAdapter adapter, MfpSettingInteger si) {
		if (si == null) return;
		if (!si.isIsEnable()) return;
		if (adapter == null) return;

		SettingItem listData = adapter.findItem(32);
		if (listData == null) return;

		listData.setting.g = listData.setting.h;
		String findThis = "";
		switch (si.getValue()) {
		case -1:
			listData.enabled = false;
			findThis = ""; break;
		case 2: findThis = "2in1"; break;
		case 4: findThis = "4in1"; break;
		case 6: findThis = "6in1"; break;
		case 9: findThis = "9in1"; break;
		case 16: findThis = "16in1"; break;
		default: findThis = ""; break;
		}
		for (int i=0; i<listData.setting.e.size(); i++) {
			if (findThis.equals((String)listData.setting.e.get(i))) {
				listData.setting.g = findThis;
			}
		}
	}

	/**
	 * Reverses toNupOrder on item 33, so codes 0 to 3 come back as the same reading order that was
	 * sent.
	 */
	private static void applyNupOrderSetting(PrintScanSettingListAdapter adapter, MfpSettingInteger si) {
		if (si == null) return;
		if (!si.isIsEnable()) return;
		if (adapter == null) return;

		SettingItem listData = adapter.findItem(33);
		if (listData == null) return;

		listData.setting.g = listData.setting.h;
		String findThis = "";
		switch (si.getValue()) {
		case 0: findThis = "FROM_LEFT_TO_RIGHT"; break;
		case 1: findThis = "VERTICALLY_FROM_TOP_LEFT"; break;
		case 2: findThis = "FROM_RIGHT_TO_LEFT"; break;
		case 3: findThis = "VERTICALLY_FROM_TOP_RIGHT"; break;
		default: findThis = ""; break;
		}
		for (int i=0; i<listData.setting.e.size(); i++) {
			if (findThis.equals((String)listData.setting.e.get(i))) {
				listData.setting.g = findThis;
			}
		}
	}

	/**
	 * The border flag for item 35 is matched as ON or OFF, mirroring isOn.
	 */
	private static void applyNupBorderSetting(PrintScanSettingListAdapter adapter, MfpSettingBoolean sb) {
		if (sb == null) return;
		if (!sb.isIsEnable()) return;
		if (adapter == null) return;

		SettingItem listData = adapter.findItem(35);
		if (listData == null) return;

		listData.setting.g = listData.setting.h;
        String findThis = "OFF";
        if (sb.getValue()) {
			findThis = "ON";
		} else {
			findThis = "OFF";
		}
		for (int i=0; i<listData.setting.e.size(); i++) {
			if (findThis.equals((String)listData.setting.e.get(i))) {
				listData.setting.g = findThis;
			}
		}
	}

	/**
	 * Item 34 takes 3 as LEFT_BIND and 1 as TOP_BIND, mirroring applyBinding.
	 */
	private static void applyBindingSetting(PrintScanSettingListAdapter adapter, MfpSettingInteger si) {
		if (si == null) return;
		if (!si.isIsEnable()) return;
		if (adapter == null) return;

		SettingItem listData = adapter.findItem(34);
		if (listData == null) return;

		listData.setting.g = listData.setting.h;
		String findThis = "";
		if (si.getValue() == 3) {
			findThis = "LEFT_BIND";
		} else if (si.getValue() == 1) {
			findThis = "TOP_BIND";
		}
		for (int i=0; i<listData.setting.e.size(); i++) {
			if (findThis.equals((String)listData.setting.e.get(i))) {
				listData.setting.g = findThis;
			}
		}
	}

	/**
	 * Codes 1 to 7 map back to the tray names applyPaperTray sends; the loop below adds
	 * substitutions for codes 3 and 7.
	 */
	private static void applyTraySetting(PrintScanSettingListAdapter adapter, MfpSettingInteger si) {
		if (si == null) return;
		if (!si.isIsEnable()) return;
		if (adapter == null) return;

		SettingItem listData = adapter.findItem(44);
		if (listData == null) return;

		listData.setting.g = listData.setting.h;
		String findThis = "";
		switch (si.getValue()) {
		case 1: findThis = "AUTO_TRAY"; break;
		case 2: findThis = "BYPASS_TRAY"; break;
		case 3: findThis = "INPUT_TRAY1"; break;
		case 4: findThis = "INPUT_TRAY2"; break;
		case 5: findThis = "INPUT_TRAY3"; break;
		case 6: findThis = "INPUT_TRAY4"; break;
		case 7: findThis = "INPUT_TRAY5"; break;
		default: findThis = ""; break;
		}
		// The last matching option in list order wins. Device code 3 selects INPUT_TRAY1 when it
		// is listed, and a BYPASS_TRAY entry is taken only while INPUT_TRAY1 is not chosen. Code 7
		// ends as INPUT_TRAY5 or LCT, whichever comes later. Example: with options [AUTO_TRAY,
		// INPUT_TRAY1, BYPASS_TRAY], code 3 ends as INPUT_TRAY1.
		for (int i=0; i<listData.setting.e.size(); i++) {
			if (findThis.equals((String)listData.setting.e.get(i))) {
				listData.setting.g = findThis;
			} else if(findThis.equals("INPUT_TRAY1")) {
				if ("BYPASS_TRAY".equals((String)listData.setting.e.get(i)) && !"INPUT_TRAY1".equals(listData.setting.g)) {
					listData.setting.g = "BYPASS_TRAY";
				}
			} else if (findThis.equals("INPUT_TRAY5")) {
				if ("LCT".equals((String)listData.setting.e.get(i))) {
					listData.setting.g = "LCT";
				}
			}
		}
	}

	/**
	 * Item 11 is set from the boolean as ON or OFF, reversing applyToggle.
	 */
	private static void applyHalfFoldSetting(PrintScanSettingListAdapter adapter, MfpSettingBoolean sb) {
		if (sb == null) return;
		if (!sb.isIsEnable()) return;
		if (adapter == null) return;

		SettingItem listData = adapter.findItem(11);
		if (listData == null) return;

		listData.setting.g = listData.setting.h;
		String findThis = "OFF";
		if (sb.getValue()) {
			findThis = "ON";
		} else {
			findThis = "OFF";
		}
		for (int i=0; i<listData.setting.e.size(); i++) {
			if (findThis.equals((String)listData.setting.e.get(i))) {
				listData.setting.g = findThis;
			}
		}
	}

	/**
	 * Item 115 takes 1 as PORTRAIT and 2 as LANDSCAPE, reversing applyOrientation.
	 */
	private static void applyOrientationSetting(PrintScanSettingListAdapter adapter, MfpSettingInteger si) {
		if (si == null) return;
		if (!si.isIsEnable()) return;
		if (adapter == null) return;

		SettingItem listData = adapter.findItem(115);
		if (listData == null) return;

		listData.setting.g = listData.setting.h;
		String findThis = "";
		if (si.getValue() == 1) {
			findThis = "PORTRAIT";
		} else if (si.getValue() == 2) {
			findThis = "LANDSCAPE";
		}
		for (int i=0; i<listData.setting.e.size(); i++) {
			if (findThis.equals((String)listData.setting.e.get(i))) {
				listData.setting.g = findThis;
			}
		}
	}
	
		
	/**
	 * This is the forward path for item 11: ON and OFF become builder.c(true, boolean), an
	 * overload apart from the int builder.c used by applyPaperTray.
	 */
	private static void applyToggle(Context context, SettingItem listData, MfpPrintParam.a builder) {
		Logger.logTrace(TAG);
		
		if (listData == null) {
			Logger.logError(TAG, "listData is null.");
			Logger.logNote(TAG);
			return;
		}
		
		if (builder == null) {
			Logger.logError(TAG, "builder is null.");
			Logger.logNote(TAG);
			return;
		}
		if (listData.setting == null) {
			Logger.logError(TAG, "listData.setting is null.");
			Logger.logNote(TAG);
			return;
		}
		if (context == null) {
			Logger.logError(TAG, "context is null.");
			Logger.logNote(TAG);
			return;
		}
		
		int trueId = PrintMenuStrings.getResourceId(context, "ON");
		int falseId = PrintMenuStrings.getResourceId(context, "OFF");
		int currentId = PrintMenuStrings.getResourceId(context, listData.setting.g);
		if (currentId == trueId) {
			builder.c(true, true);
		} else if (currentId == falseId) {
			builder.c(true, false);
		} else {
			Logger.logError(TAG, "else[" + PrintMenuStrings.getText2(context, listData.setting.g) + "]");
		}
		
		Logger.logNote(TAG);
	}
	
	/**
	 * グループごとに別れた設定アイテムを単一のSparseArray&lt;SettingItem&gt;に集約して取得します。
	 * @param printSetting 設定集合
	 * @return キーにitemに定義されたid、値に設定アイテムを返します
	 */
	public static SparseArray<SettingItem> collectSettings(PrintSetting printSetting) {
		// Builds a flat lookup keyed by setting.a; a later item with the same key replaces an
		// earlier one, because SparseArray.put overwrites.
		Logger.logTrace(TAG);
		
		SparseArray<SettingItem> settings = new SparseArray<>();
        SettingItem item;
		if (printSetting != null) {
			int groupCount = printSetting.getGroupCount();
			for (int i=0; i<groupCount; i++) {
				int itemCount = printSetting.getChildrenCount(i);
				for (int j=0; j<itemCount; j++) {
                    item = (SettingItem)printSetting.getChild(i, j);
                    if (item == null || item.setting == null) continue;
                    settings.put(item.setting.a, item);

					// 関連する設定アイテムも同時に登録する
					switch (item.setting.a) {
					case 2:
						settings.put(111, printSetting.findItem(111));
						settings.put(112, printSetting.findItem(112));
						break;
					case 32:
						settings.put(33, printSetting.findItem(33));
						settings.put(35, printSetting.findItem(35));
						break;
					default:
						break;
					}
				}
			}
		}
		Logger.logNote(TAG);
		// When printSetting is null or no child has a setting, the result is an empty array, not
		// null.
		return settings;
	}
}
