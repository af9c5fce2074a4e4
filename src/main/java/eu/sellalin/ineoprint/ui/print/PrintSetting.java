/*
 * Adapts the print settings list to the selected device: each item's chosen value in setting.g is
 * looked up through PrintMenuStrings and turned into a fixed integer code. The codes are gathered
 * into a ProhibitCombData, which initProhibitComb hands to
 * NativeLibrary.ProhibitCombInitialization. During validation, validateItem prunes each item's
 * options, either by probing NativeLibrary.ProhibitCombCheck one option at a time or by testing
 * bits of optionFlags and the tray list, and disables an item once too few options remain.
 * loadMfpPrintParam copies values from an MfpPrintParam into the list item by item, stops at the
 * first refused value and rolls back paired items. modelType is set from the selected device in
 * initProhibitComb and read by isPrinterSupported and normalizeTrayList, so that call must come
 * before validation; until then modelType is 4 and the flag and tray checks are skipped.
 */
package eu.sellalin.ineoprint.ui.print;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.kmbt.pagescopemobile.NativeLibrary;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.common.Util;
import eu.sellalin.ineoprint.ui.common.PSMCallback;
import eu.sellalin.ineoprint.ui.common.setting.PrintScanSettingListAdapter;
import eu.sellalin.ineoprint.ui.log.Logger;
import eu.sellalin.ineoprint.ui.log.ProhibitCombHelper;
import eu.sellalin.ineoprint.ui.selectmfp.RegisteredMfpDao;

import java.util.ArrayList;
import java.util.Iterator;

import jp.co.dalvolor.sdk.MfpInfo;
import jp.co.dalvolor.sdk.common.MfpSettingInteger;
import jp.co.dalvolor.sdk.common.ProhibitCombData;
import jp.co.dalvolor.sdk.print.MfpPrintParam;
import jp.co.dalvolor.sdk.print.MfpPrintSettingPageSelect;
import jp.co.dalvolor.sdk.util.j;

/**
 * Inherits storage, callback, optionFlags, trayList, hasHdd, orientationSelectable and
 * settingGroups from the superclass and overrides its item building, validation and device-state
 * hooks.
 */
public class PrintSetting extends PrintScanSettingListAdapter {

	/**
	 * ログ用タグ文字列
	 */
	private static final String TAG = PrintSetting.class.getSimpleName();

	/**
	 * Whether a favorite has been applied to the list.
	 */
	public boolean favoriteLoaded = false;

	/** トレー名一覧 */
	private String[] trayNames = { "INPUT_TRAY1", "INPUT_TRAY2", "INPUT_TRAY3", "INPUT_TRAY4", "INPUT_TRAY5", "LCT" };

	/**
	 * MFPモデル(トレー数算出で使用)
	 */
	private int modelType = 4;

	/**
	 * コンストラクタ
	 * 
	 * @param context
	 *            コンテキスト
	 * @param callback
	 *            コールバック
	 * @param param
	 *            パラメータ
	 */
	public PrintSetting(Context context, PSMCallback callback, ArrayList<Object> param) {
		// Construction only stores the arguments through the superclass; the device-dependent
		// state is set up later, when init runs initProhibitComb.
		super(context, callback, param);
	}

	/**
	 * Whether the print orientation may be chosen (a landscape copy of the file was handed in).
	 */
	public void setOrientationPrint(boolean selectable) {
		// Read by validateItem for item 115 and by disableSpinner and createSpinnerView, so it has
		// to be set before those run for the change to take effect.
		orientationSelectable = selectable;
	}

	@Override
	protected void init() {
		// Passes a null parameter, so the whole device setup in initProhibitComb runs with nothing
		// extra for the superclass.
		initProhibitComb((Object) null);
	}

	@Override
	protected String localize(String value) {
		// A missing word is logged and shown as a single space, so callers always receive a
		// non-null string.
		String word = PrintMenuStrings.getText2(storage, value);
		if (null == word) {
			word = " ";
			Logger.logWarning(TAG, "No word Resource: value = " + value);
		}
		return word;
	}

	@Override
	protected View createItemView(int viewType, int resId, boolean hasViewCreated, LayoutInflater inflater, ViewGroup parentView, SettingItem settingItem) {
		// Returns null for a null settingItem and for every setting.a other than 2, 111, 112, 4, 7
		// and 32, which leaves those cases to other view builders.
		View child = null;
		if (null != settingItem) {
			int itemId = settingItem.setting.a;
			switch (itemId) {
			case 2:// 全ページ/ページ指定
			case 111:// ページ指定(始点)
			case 112:// ページ指定(終点)
				child = inflater.inflate(R.layout.print_scan_setting_list_child, null);
				setupItemView(child, settingItem);
				final TextView printChildItemValue = (TextView) child.findViewById(R.id.print_scan_setting_list_child_value);
				if (null != printChildItemValue) {
					// Only item 2 passes its value through getText2; the values of 111 and 112 are
					// shown as stored.
					if (itemId == 2) {
						printChildItemValue.setText(PrintMenuStrings.getText2(storage, settingItem.setting.g));
					} else {
						printChildItemValue.setText(settingItem.setting.g);
					}
				}
				break;
			case 4:// 部数
				child = inflater.inflate(R.layout.print_scan_setting_list_child, null);
				setupItemView(child, settingItem);
				final TextView printChildItemValue2 = (TextView) child.findViewById(R.id.print_scan_setting_list_child_value);
				if (null != printChildItemValue2) {
					// The copies row shows formatValue of setting.f and setting.g rather than the
					// raw value.
					printChildItemValue2.setText(formatValue(settingItem.setting.f, settingItem.setting.g));
				}
				break;
			case 7:// 出力方法
				child = inflater.inflate(R.layout.print_scan_setting_list_child, null);
				setupItemView(child, settingItem);
				TextView printChildItemValue4 = (TextView) child.findViewById(R.id.print_scan_setting_list_child_value);
				if (null != printChildItemValue4) {
					printChildItemValue4.setText(PrintMenuStrings.getText2(storage, settingItem.setting.g));
				}
				break;
			case 32:// N-up
				child = inflater.inflate(R.layout.print_scan_setting_list_child, null);
				setupItemView(child, settingItem);
				TextView printChildItemValue5 = (TextView) child.findViewById(R.id.print_scan_setting_list_child_value);
				if (null != printChildItemValue5) {
					// The N-up value is shown as stored, for example "4in1", without localizing.
					printChildItemValue5.setText(settingItem.setting.g);
				}
				break;
			default:
				break;
			}
		}
		return child;
	}

	@Override
	public void initProhibitComb(Object param) {

		// ProductID取得
		String productId = "";
		// With no selected device, productId stays "" and modelType keeps its earlier value (4 at
		// first), so isPrinterSupported stays false.
		RegisteredMfpDao dao = new RegisteredMfpDao(storage);
		MfpInfo info = dao.getSelectedMfpInfo();
		if (null != info) {
			productId = j.m(info.productId);
			modelType = j.b(info.productId);
		}

		// 排他初期化
		ProhibitCombData data = new ProhibitCombData();
		// These three fill the device-side fields before ProhibitCombHelper.initProhibitComb reads
		// data, so the helper starts from the device's authentication and disk state.
		setDevUserAuthentication(data);
		setUserAuthentication(data);
		setOpHdd(data);
		String productLangName = Util.getIniPath(storage, productId);
		ProhibitCombHelper.initProhibitComb(productLangName, data);

		// The superclass step runs after the helper is set up and before buildProhibitCombData
		// reads the list, so the codes built below reflect the list as the superclass leaves it.
		super.initProhibitComb(param);

		// 排他計算
		ProhibitCombData prohibitData = buildProhibitCombData();
		// Passes the current values and the ini path from getIniPath to the native side; the
		// ProhibitCombCheck probes in the check methods below come after this call.
		new NativeLibrary().ProhibitCombInitialization(prohibitData, productLangName);

		// 排他設定値再設定
		reportDeviceState();

	}

	@Override
	protected void validateItem(SettingItem holder, Object param) {

		// Only the items listed here are pruned; any other setting.a is left unchanged.
		switch (holder.setting.a) {
		case 3:// 丁合ON/OFF(3)
			checkCollateRule(holder);
			break;

		case 6:// Jobオフセット(6)
			checkJobOffsetRule(holder);
			break;

		case 7:// 出力方法(7)
			checkOutputMethodRule(holder);
			break;

		case 9:// ステープル(9)
			checkStapleRule(holder);
			break;

		case 10:// 穴あけ(10)
			checkHolePunchRule(holder);
			break;

		case 11:// 中綴じON/OFF(11)
			checkCenterStapleRule(holder);
			break;

		case 28:// カラー選択(28)
			checkColorRule(holder);
			break;

		case 29:// 文書種別(29)
			checkDocumentTypeRule(holder);
			break;

		case 31:// 両面(31)
			checkDuplexRule(holder);
			break;

		case 32:// N-up(32)
			checkNupRule(holder);
			break;

		case 34://複合バインディング(34)
			checkBindingEdgeRule(holder);
			break;

		case 44:// 用紙(44)
			// Item 44 is filtered against the device tray list, not through the native checks.
			filterTrayItems(holder);
			break;

		case 115:// 原稿方向(115)
			// Orientation is checked only for a model for which isSpecialModel is true, or when
			// orientation was made selectable; otherwise the item is disabled outright.
			if (isSpecialModel() || orientationSelectable) {
				checkOrientationRule(holder);
			} else {
				holder.enabled = false;
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 排他設定情報の生成
	 * 
	 * @return 排他設定情報
	 */
	public ProhibitCombData buildProhibitCombData() {
		// Returns null when callback or storage is missing, so callers must handle a null result.
		ProhibitCombData ret = null;
		if (null != callback && null != storage) {
			ret = new ProhibitCombData();
			// 給紙トレー
			setInTray(ret, getInTrayCode());
			// 排紙方法
			setOutputMethod(ret, getOutputMethodCode());
			// 機器利用者認証
			setDevUserAuthentication(ret);
			// ユーザー認証（内部）
			setUserAuthentication(ret);
			// 部数
			setCopies(ret, getCopiesValue());
			// 丁合
			setCollate(ret, getCollateCode());
			// Jobオフセット
			setJobOffset(ret, getJobOffsetCode());
			// N-up
			setNup(ret, getNupCode());
			// 両面／小冊子
			setDoubleSides(ret, getDoubleSidesCode());
			// 複合バインディング
			setBindingEdge(ret, getBindingEdgeCode());
			// 原稿方向
			setOrientation(ret, getOrientationCode());
			// ステープル
			setStaple(ret, getStapleCode());
			// 中綴じ
			setCenterStaple(ret, getCenterStapleCode());
			// 穴あけ
			setHolePunch(ret, getHolePunchCode());
			// ページ指定(全ページ指定/ページ指定）
			setPageNumStartNum(ret, getPageRangeCode());
			// ページ指定(始点)
			ret.DPE_PageNumStartPage = 1;
			// カラー：カラー選択
			setSelectColor(ret, getColorCode());
			// 画質：文章種別
			setColorSetting(ret, getDocumentTypeCode());
			//給紙トレー(現像ユニット)
			ret.OpInTrayDBUnit = 78;
			//給紙トレー(給紙ユニット)
			ret.OpInTrayUnit = 83;
			//排紙トレー
			ret.OpOutTrayUnit = 88;
			//その他品
			ret.OpPunchKit = 96; // 穴あけユニット
			// 機器搭載品
			setOpHdd(ret);
		}
		return ret;
	}

	/**
	 * 給紙トレー
	 * 
	 * @param data
	 *            排他設定情報
	 * @param value
	 *            給紙種類
	 */
	public void setInTray(ProhibitCombData data, int value) {
		if (null != data) {
			data.InTray = value;
		}
	}

	/**
	 * 給紙トレーコード取得
	 * 
	 * @return 給紙種類
	 */
	public int getInTrayCode() {
		SettingItem holder = findItem(44);
		// Item 44 absent gives 1; otherwise the tray name is mapped by toTrayCode.
		return (null != holder) ? toTrayCode(PrintMenuStrings.getResourceId(storage, holder.setting.g)) : 1;
	}

	private int toTrayCode(int id) {
		// Compares resource ids, not strings, so a name that PrintMenuStrings cannot resolve only
		// matches another unresolved name returning the same id. Example: "INPUT_TRAY2" resolves
		// to resId_3 and gives 4; an unknown id is logged and gives 1.
		int ret = 3;
		int resId_AllP = PrintMenuStrings.getResourceId(storage, "AUTO_TRAY");
		int resId_1 = PrintMenuStrings.getResourceId(storage, "BYPASS_TRAY");
		int resId_2 = PrintMenuStrings.getResourceId(storage, "INPUT_TRAY1");
		int resId_3 = PrintMenuStrings.getResourceId(storage, "INPUT_TRAY2");
		int resId_4 = PrintMenuStrings.getResourceId(storage, "INPUT_TRAY3");
		int resId_5 = PrintMenuStrings.getResourceId(storage, "INPUT_TRAY4");
		int resId_5_6 = PrintMenuStrings.getResourceId(storage, "INPUT_TRAY5");
		int resId_6 = PrintMenuStrings.getResourceId(storage, "LCT");
		int resId_9 = PrintMenuStrings.getResourceId(storage, "BYPASS_TRAY");

		// The first match wins. BYPASS_TRAY gives 8, and INPUT_TRAY5 and LCT both give 7.
		if (id == resId_AllP) {
			ret = 2;
		} else if (id == resId_1) {
			ret = 8;
		} else if (id == resId_2) {
			ret = 3;
		} else if (id == resId_3) {
			ret = 4;
		} else if (id == resId_4) {
			ret = 5;
		} else if (id == resId_5) {
			ret = 6;
		} else if (id == resId_5_6) {
			ret = 7;
		} else if (id == resId_6) {
			ret = 7;
		} else if (id == resId_9) {
			ret = 8;
		} else {
			Logger.logError(TAG, "else[" + id + "]");
			ret = 1;
		}
		return ret;
	}

	/**
	 * 排紙方法
	 * 
	 * @param item
	 *            排他設定情報
	 * @param value
	 *            機能種別
	 */
	public void setOutputMethod(ProhibitCombData item, int value) {
		if (null != item) {
			item.OutputMethod = value;
		}
	}

	/**
	 * 排紙方法コード取得
	 * 
	 * @return 排紙方法
	 */
	public int getOutputMethodCode() {
		SettingItem holder = findItem(7);
		// Item 7 absent gives 9, which is also the code for an unmatched value.
		return (null != holder) ? toOutputMethodCode(PrintMenuStrings.getResourceId(storage, holder.setting.g)) : 9;
	}

	private int toOutputMethodCode(int id) {
		// NORMAL_PRINT 10, SECURE_PRINT 11, PROOF_PRINT 14, ID_PRINT 15; anything else is logged
		// and stays 9.
		int ret = 9;
		int resId_1 = PrintMenuStrings.getResourceId(storage, "NORMAL_PRINT");
		int resId_2 = PrintMenuStrings.getResourceId(storage, "SECURE_PRINT");
		int resId_3 = PrintMenuStrings.getResourceId(storage, "PROOF_PRINT");
		int resId_4 = PrintMenuStrings.getResourceId(storage, "ID_PRINT");

		if (id == resId_1) {
			ret = 10;
		} else if (id == resId_2) {
			ret = 11;
		} else if (id == resId_3) {
			ret = 14;
		} else if (id == resId_4) {
			ret = 15;
		} else {
			Logger.logError(TAG, "else[" + id + "]");
		}
		return ret;
	}

	/**
	 * [印刷制御]ユーザ認証(内部)
	 * 
	 * @param item
	 *            排他設定情報
	 */
	public void setUserAuthentication(ProhibitCombData item) {
		// Starts at 17 and stays 17 when no device is registered at all.
		if (null != item && null != storage) {
			item.UserAuthentication_M = 17;
			RegisteredMfpDao dao = new RegisteredMfpDao(storage);
			if (dao.getCount() > 0) {
				MfpInfo info = new RegisteredMfpDao(storage).getSelectedMfpInfo();
				// The comparison lowercases userId, so "Public" or "PUBLIC" also gives 17; an
				// empty userId, or no selected device, gives 18.
				if (null != info && !TextUtils.isEmpty(info.userId) && info.userId.toLowerCase().equals("public")) {
					item.UserAuthentication_M = 17;
				} else {
					item.UserAuthentication_M = 18;
				}
			}
		} else {
			Logger.logError(TAG, "this.mContext is null.");
		}
	}

	/**
	 * 部数
	 * 
	 * @param item
	 *            排他設定情報
	 * @param value
	 *            コピー枚数
	 */
	public void setCopies(ProhibitCombData item, int value) {
		if (null != item) {
			item.Copies = value;
		}
	}

	/**
	 * コピー枚数コード取得
	 * 
	 * @return コピー枚数
	 */
	public int getCopiesValue() {
		SettingItem holder = findItem(4);
		// With item 4 present, its text goes to parseIntOrDefault with 1 as the second argument;
		// with the item absent the result is 21, not a copy count.
		return (null != holder) ? ProhibitCombHelper.parseIntOrDefault(holder.setting.g, 1) : 21;
	}

	/**
	 * 丁合
	 * 
	 * @param item
	 *            排他設定情報
	 * @param value
	 *            丁合
	 */
	public void setCollate(ProhibitCombData item, int value) {
		if (null != item) {
			item.Collate = value;
		}
	}

	/**
	 * 丁合コード取得
	 * 
	 * @return 丁合
	 */
	public int getCollateCode() {
		SettingItem holder = findItem(3);
		return (null != holder) ? toCollateCode(PrintMenuStrings.getResourceId(storage, holder.setting.g)) : 22;
	}

	private int toCollateCode(int id) {
		// "true" gives 24, "false" gives 23, and anything else is logged and gives 22, the same as
		// item 3 being absent.
		int ret = 22;
		int trueId = PrintMenuStrings.getResourceId(storage, "true");
		int falseId = PrintMenuStrings.getResourceId(storage, "false");
		if (id == trueId) {
			ret = 24;
		} else if (id == falseId) {
			ret = 23;
		} else {
			Logger.logError(TAG, "else[" + id + "]");
		}
		return ret;
	}

	/**
	 * Jobオフセット
	 * 
	 * @param item
	 *            排他設定情報
	 * @param value
	 *            Jobオフセット
	 */
	public void setJobOffset(ProhibitCombData item, int value) {
		if (null != item) {
			item.JobOffset = value;
		}
	}

	/**
	 * Jobオフセットコード取得
	 * 
	 * @return Jobオフセット
	 */
	public int getJobOffsetCode() {
		SettingItem holder = findItem(6);
		return (null != holder) ? toJobOffsetCode(PrintMenuStrings.getResourceId(storage, holder.setting.g)) : 25;
	}

	private int toJobOffsetCode(int id) {
		// ON gives 27, OFF gives 26, and anything else is logged and gives 25.
		int ret = 25;
		int resId_1 = PrintMenuStrings.getResourceId(storage, "ON");
		int resId_2 = PrintMenuStrings.getResourceId(storage, "OFF");

		if (id == resId_1) {
			ret = 27;
		} else if (id == resId_2) {
			ret = 26;
		} else {
			Logger.logError(TAG, "else[" + id + "]");
		}
		return ret;
	}

	/**
	 * N-up
	 * 
	 * @param value
	 *            N Up
	 * @param item
	 *            排他設定情報
	 */
	public void setNup(ProhibitCombData item, int value) {
		if (null != item) {
			// Only the five N-up codes 32 to 36 switch Nup to 30 and are stored in Nup_op. Any
			// other value, such as 28 for OFF, gives Nup 29 with Nup_op 32. Example: "4in1" gives
			// 33, so Nup becomes 30 and Nup_op 33.
			if (32 <= value && value <= 36) {
				item.Nup = 30;
				item.Nup_op = value;
			} else {
				item.Nup = 29;
				item.Nup_op = 32;
			}
		}
	}

	/**
	 * N Upコード取得
	 * 
	 * @return N Up
	 */
	public int getNupCode() {
		SettingItem holder = findItem(32);
		return (null != holder) ? toNupCode(PrintMenuStrings.getResourceId(storage, holder.setting.g)) : 28;
	}

	/**
	 * Public because checkNupRule also feeds its result to ProhibitCombCheck key 31. OFF and an
	 * unmatched id both give 28, but only the unmatched case is logged.
	 */
	public int toNupCode(int id) {
		int ret = 28;
		int resId_1 = PrintMenuStrings.getResourceId(storage, "OFF");
		int resId_2 = PrintMenuStrings.getResourceId(storage, "2in1");
		int resId_3 = PrintMenuStrings.getResourceId(storage, "4in1");
		int resId_4 = PrintMenuStrings.getResourceId(storage, "6in1");
		int resId_5 = PrintMenuStrings.getResourceId(storage, "9in1");
		int resId_6 = PrintMenuStrings.getResourceId(storage, "16in1");

		if (id == resId_1) {
			ret = 28;
		} else if (id == resId_2) {
			ret = 32;
		} else if (id == resId_3) {
			ret = 33;
		} else if (id == resId_4) {
			ret = 34;
		} else if (id == resId_5) {
			ret = 35;
		} else if (id == resId_6) {
			ret = 36;
		} else {
			Logger.logError(TAG, "else[" + id + "]");
		}
		return ret;
	}

	/**
	 * 片面・両面／製本
	 * 
	 * @param value
	 *            片面または両面
	 * @param item
	 *            排他設定情報
	 */
	public void setDoubleSides(ProhibitCombData item, int value) {
		if (null != item) {
			item.DoubleSides = value;
		}
	}

	/**
	 * 片面・両面／製本コード取得
	 * 
	 * @return 片面または両面
	 */
	public int getDoubleSidesCode() {
		SettingItem holder = findItem(31);
		return (null != holder) ? toDoubleSidesCode(PrintMenuStrings.getResourceId(storage, holder.setting.g)) : 37;
	}

	private int toDoubleSidesCode(int id) {
		// SIMPLEX 38, DUPLEX 39, BOOKLET 40; anything else is logged and gives 37.
		int ret = 37;
		int resId_1 = PrintMenuStrings.getResourceId(storage, "SIMPLEX");
		int resId_2 = PrintMenuStrings.getResourceId(storage, "DUPLEX");
		int resId_3 = PrintMenuStrings.getResourceId(storage, "BOOKLET");

		if (id == resId_1) {
			ret = 38;
		} else if (id == resId_2) {
			ret = 39;
		} else if (id == resId_3) {
			ret = 40;
		} else {
			Logger.logError(TAG, "else[" + id + "]");
		}
		return ret;
	}

	/**
	 * 複合バインディング | 2 in 1のとじ
	 * 
	 * @param item
	 *            排他設定情報
	 * @param value
	 *            左とじ・上とじ
	 */
	public void setBindingEdge(ProhibitCombData item, int value) {
		if (null != item) {
			item.BindingEdge_MFP = value;
		}
	}

	/**
	 * 複合バインディング | 2 in 1のとじコード取得
	 * 
	 * @return 左とじ・上とじ
	 */
	public int getBindingEdgeCode() {
		SettingItem holder = findItem(34);
		return (null != holder) ? toBindingEdgeCode(PrintMenuStrings.getResourceId(storage, holder.setting.g)) : 41;
	}

	private int toBindingEdgeCode(int id) {
		// TOP_BIND gives 43 and LEFT_BIND 42; anything else is logged and gives 41.
		int ret = 41;
		int resId_1 = PrintMenuStrings.getResourceId(storage, "TOP_BIND");
		int resId_2 = PrintMenuStrings.getResourceId(storage, "LEFT_BIND");

		if (id == resId_1) {
			ret = 43;
		} else if (id == resId_2) {
			ret = 42;
		} else {
			Logger.logError(TAG, "else[" + id + "]");
		}
		return ret;
	}

	/**
	 * 原稿方向
	 * 
	 * @param item
	 *            排他設定情報
	 * @param value
	 *            縦・横
	 */
	public void setOrientation(ProhibitCombData item, int value) {
		if (null != item) {
			item.Orientation = value;
		}
	}

	/**
	 * 原稿方向コード取得
	 * 
	 * @return 縦・横
	 */
	public int getOrientationCode() {
		SettingItem holder = findItem(115);
		// The fallback when item 115 is absent is 115, the same number as the item and the native
		// key used in checkOrientationRule.
		return (null != holder) ? toOrientationCode(PrintMenuStrings.getResourceId(storage, holder.setting.g)) : 115;
	}

	private int toOrientationCode(int id) {
		// PORTRAIT gives 116, LANDSCAPE 117, and anything else is logged and stays 115.
		int ret = 115;
		int resId_1 = PrintMenuStrings.getResourceId(storage, "PORTRAIT");
		int resId_2 = PrintMenuStrings.getResourceId(storage, "LANDSCAPE");

		if (id == resId_1) {
			ret = 116;
		} else if (id == resId_2) {
			ret = 117;
		} else {
			Logger.logError(TAG, "else[" + id + "]");
		}
		return ret;
	}

	/**
	 * ステープル
	 * 
	 * @param item
	 *            排他設定情報
	 * @param value
	 *            ステープル動作
	 */
	public void setStaple(ProhibitCombData item, int value) {
		if (null != item) {
			// Staple_op receives value on both branches; only Staple changes. Codes 48 to 51 give
			// 46, everything else, such as 47 for OFF, gives 45.
			if (48 <= value && value <= 51) {
				item.Staple = 46;
				item.Staple_op = value;
			} else {
				item.Staple = 45;
				item.Staple_op = value;
			}
		}
	}

	/**
	 * 中綴じ
	 * 
	 * @param item
	 *            排他設定情報
	 * @param value
	 *            中綴じ
	 */
	public void setCenterStaple(ProhibitCombData item, int value) {
		if (null != item) {
			item.CENTERSTAPLE = value;
		}
	}

	/**
	 * 中綴じコード取得
	 * 
	 * @return 中綴じ
	 */
	public int getCenterStapleCode() {
		SettingItem holder = findItem(11);
		return (null != holder) ? toCenterStapleCode(PrintMenuStrings.getResourceId(storage, holder.setting.g)) : 112;
	}

	private int toCenterStapleCode(int id) {
		// ON gives 114; every other id, including an unresolved one, gives 112 without logging.
		return (id == PrintMenuStrings.getResourceId(storage, "ON")) ? 114 : 112;
	}

	/**
	 * ステープルコード取得
	 * 
	 * @return ステープル動作
	 */
	public int getStapleCode() {
		SettingItem holder = findItem(9);
		return (null != holder) ? toStapleCode(PrintMenuStrings.getResourceId(storage, holder.setting.g)) : 47;
	}

	private int toStapleCode(int id) {
		// OFF 47, LEFT_CORNER 48, RIGHT_CORNER 49, TWO_POINT_LEFT 50, TWO_POINT_TOP 51; anything
		// else is logged and gives 47.
		int ret = 47;
		int resId_1 = PrintMenuStrings.getResourceId(storage, "OFF");
		int resId_2 = PrintMenuStrings.getResourceId(storage, "LEFT_CORNER");
		int resId_3 = PrintMenuStrings.getResourceId(storage, "RIGHT_CORNER");
		int resId_2_2 = PrintMenuStrings.getResourceId(storage, "TWO_POINT_LEFT");
		int resId_2_3 = PrintMenuStrings.getResourceId(storage, "TWO_POINT_TOP");

		if (id == resId_1) {
			ret = 47;
		} else if (id == resId_2) {
			ret = 48;
		} else if (id == resId_3) {
			ret = 49;
		} else if (id == resId_2_2) {
			ret = 50;
		} else if (id == resId_2_3) {
			ret = 51;
		} else {
			Logger.logError(TAG, "else[" + id + "]");
		}
		return ret;
	}

	/**
	 * 穴あけ
	 * 
	 * @param item
	 *            排他設定情報
	 * @param value
	 *            穴あけ動作
	 */
	public void setHolePunch(ProhibitCombData item, int value) {
		if (null != item) {
			// Only 54 passes through; everything else becomes 53. Example: OFF maps to 55 in
			// toHolePunchCode and is stored here as 53.
			if (54 == value) {
				item.HolePunch = 54;
			} else {
				item.HolePunch = 53;
			}
		}
	}

	/**
	 * 穴あけコード取得
	 * 
	 * @return 穴あけ動作
	 */
	public int getHolePunchCode() {
		SettingItem holder = findItem(10);
		return (null != holder) ? toHolePunchCode(PrintMenuStrings.getResourceId(storage, holder.setting.g)) : 55;
	}

	private int toHolePunchCode(int id) {
		// OFF gives 55, ON gives 54, and anything else is logged and gives 55.
		int ret = 55;
		int resId_1 = PrintMenuStrings.getResourceId(storage, "OFF");
		int resId_2 = PrintMenuStrings.getResourceId(storage, "ON");

		if (id == resId_1) {
			ret = 55;
		} else if (id == resId_2) {
			ret = 54;
		} else {
			Logger.logError(TAG, "else[" + id + "]");
		}
		return ret;
	}

	/**
	 * ページ指定
	 * 
	 * @param item
	 *            排他設定情報
	 * @param value
	 *            ページ指定コード
	 */
	public void setPageNumStartNum(ProhibitCombData item, int value) {
		if (null != item) {
			item.DPE_PageNumStartNum = value;
		}
	}

	/**
	 * 全ページをチェック
	 * 
	 * @return 全ページであればtrue、それ以外はfalse
	 */
	public boolean isAllPages() {
		SettingItem holder = findItem(2);
		// False when item 2 is absent; otherwise true only when its value resolves to the same id
		// as "ALL".
		return (null != holder) ? PrintMenuStrings.getResourceId(storage, holder.setting.g) == PrintMenuStrings.getResourceId(storage, "ALL") : false;
	}

	/**
	 * ページ指定コード取得
	 * 
	 * @return ページ指定
	 */
	public int getPageRangeCode() {
		// Returns 52 when item 2 is absent, 0 for "ALL", and 59 for any other value, because the
		// 58 from toPageRangeCode is replaced here.
		int ret = 52;
		SettingItem holder = findItem(2);
		if (null != holder) {
			ret = toPageRangeCode(PrintMenuStrings.getResourceId(storage, holder.setting.g));
			if (ret == 58) {
				ret = 59;
			}
		}
		return ret;
	}

	private int toPageRangeCode(int id) {
		return (id == PrintMenuStrings.getResourceId(storage, "ALL")) ? 0 : 58;
	}

	/**
	 * カラー：カラー選択
	 * 
	 * @param item
	 *            排他設定情報
	 * @param value
	 *            カラー選択
	 */
	public void setSelectColor(ProhibitCombData item, int value) {
		if (null != item) {
			item.SelectColor = value;
		}
	}

	/**
	 * カラー選択コード取得
	 * 
	 * @return カラー選択
	 */
	public int getColorCode() {
		SettingItem holder = findItem(28);
		return (null != holder) ? toColorCode(PrintMenuStrings.getResourceId(storage, holder.setting.g)) : 60;
	}

	private int toColorCode(int id) {
		// GRAYSCALE gives 63, FULL_COLOR 62, and anything else is logged and gives 60.
		int ret = 60;
		int resId_1 = PrintMenuStrings.getResourceId(storage, "GRAYSCALE");
		int resId_2 = PrintMenuStrings.getResourceId(storage, "FULL_COLOR");

		if (id == resId_1) {
			ret = 63;
		} else if (id == resId_2) {
			ret = 62;
		} else {
			Logger.logError(TAG, "else[" + id + "]");
		}
		return ret;
	}

	/**
	 * 画質：文章種別
	 * 
	 * @param item
	 *            排他設定情報
	 * @param value
	 *            文章種別コード
	 */
	public void setColorSetting(ProhibitCombData item, int value) {
		if (null != item) {
			item.ColorSetting = value;
		}
	}

	/**
	 * 文章種別コード取得
	 * 
	 * @return 文章種別コード
	 */
	public int getDocumentTypeCode() {
		SettingItem holder = findItem(29);
		return (null != holder) ? toDocumentTypeCode(PrintMenuStrings.getResourceId(storage, holder.setting.g)) : 65;
	}

	private int toDocumentTypeCode(int id) {
		// DOCUMENT 66, PHOTO 67, DTP 68, WEB 69, CAD 70; anything else is logged and gives 65.
		int ret = 65;
		int resId_1 = PrintMenuStrings.getResourceId(storage, "DOCUMENT");
		int resId_2 = PrintMenuStrings.getResourceId(storage, "PHOTO");
		int resId_3 = PrintMenuStrings.getResourceId(storage, "DTP");
		int resId_4 = PrintMenuStrings.getResourceId(storage, "WEB");
		int resId_5 = PrintMenuStrings.getResourceId(storage, "CAD");

		if (id == resId_1) {
			ret = 66;
		} else if (id == resId_2) {
			ret = 67;
		} else if (id == resId_3) {
			ret = 68;
		} else if (id == resId_4) {
			ret = 69;
		} else if (id == resId_5) {
			ret = 70;
		} else {
			Logger.logError(TAG, "else[" + id + "]");
		}
		return ret;
	}

	/**
	 * [印刷制御]機器利用者認証
	 * 
	 * @param item
	 *            排他設定情報
	 */
	public void setDevUserAuthentication(ProhibitCombData item) {
		if (null != item && null != storage) {
			// Stays 72 when no device is registered and for authDevMode 0, 4, 7 or any value
			// without a case below.
			item.DevUserAuthentication = 72;
			RegisteredMfpDao dao = new RegisteredMfpDao(storage);
			if (dao.getCount() > 0) {
				MfpInfo info = new RegisteredMfpDao(storage).getSelectedMfpInfo();
				if (null != info) {
					switch (info.authDevMode) {
					case 0:
						item.DevUserAuthentication = 72;
						break;

					case 1:
						item.DevUserAuthentication = 73;
						break;

					case 2:
						item.DevUserAuthentication = 74;
						break;

					case 3:
					case 8:
					case 9:
						item.DevUserAuthentication = 76;
						break;

					case 5:
					case 6:
						item.DevUserAuthentication = 75;
						break;

					default:
						break;
					}
				} else {
					// When devices are registered but none is selected, this branch sets
					// UserAuthentication_M to 18 and leaves DevUserAuthentication at 72.
					item.UserAuthentication_M = 18;
				}
			}
		} else {
			Logger.logError(TAG, "this.mContext is null.");
		}
	}

	/**
	 * 機器搭載品(ハードディスク)
	 * 
	 * @param item
	 *            排他設定情報
	 */
	public void setOpHdd(ProhibitCombData item) {
		if (null != item) {
			// 111 when hasHdd is set, otherwise 110; reportDeviceState sends the same pair under
			// key 109.
			item.OpHDD = (hasHdd) ? 111 : 110;
		}
	}

	/**
	 * トレー設定の絞込み
	 * 
	 * @param holder
	 *            設定項目
	 */
	private void filterTrayItems(SettingItem holder) {
		// Skipped entirely for modelType 4 or an empty or null trayList, so all tray options then
		// stay.
		if (isPrinterSupported() && null != trayList && trayList.size() != 0) {
			// Overwrites the inherited trayList with the normalized names; running it again gives
			// the same list, since each normalized name maps to itself.
			trayList = normalizeTrayList(trayList);
			if (trayList.size() != 0) {
				// Walks from the end so that, if clearProhibitCombEntry drops an entry, the
				// indices still to be visited are not shifted.
				for (int i = holder.setting.e.size() - 1; i >= 0; i--) {
					String name = (String) holder.setting.e.get(i);
					if (!containsTrayItem(name, trayList)) {
						ProhibitCombHelper.clearProhibitCombEntry(holder.setting, name);
					}
				}
			}
		}
	}

	/**
	 * 排紙方法発生時、ルールチェックを行う
	 * 
	 * @param strSettings
	 *            設定項目
	 */
	private void checkOutputMethodRule(SettingItem strSettings) {

		// The same reverse walk and probe pattern is used by every native-based check below: each
		// option is mapped to its code, probed under the item's key, cleared on a non-zero result,
		// and then the key is called again with 0 before the next option.
		NativeLibrary nativeLibrary = new NativeLibrary();

		for (int i = strSettings.setting.e.size() - 1; i >= 0; i--) {

			String strName = (String) strSettings.setting.e.get(i);
			int id = PrintMenuStrings.getResourceId(storage, strName);

			// A non-zero return is the only signal used to clear the option; the return value of
			// the call with 0 is ignored.
			int ret = nativeLibrary.ProhibitCombCheck(9, toOutputMethodCode(id));

			if (0 != ret) {
				ProhibitCombHelper.clearProhibitCombEntry(strSettings.setting, strName);
			}

			nativeLibrary.ProhibitCombCheck(9, 0);
		}

		// Output method is disabled only when no option survives.
		if (0 == strSettings.setting.e.size()) {
			strSettings.enabled = false;
		}
	}

	/**
	 * 丁合発生時、ルールチェック行う
	 * 
	 * @param holder
	 *            設定項目の一つ
	 */
	private void checkCollateRule(SettingItem holder) {

		NativeLibrary obj = new NativeLibrary();

		for (int i = holder.setting.e.size() - 1; i >= 0; i--) {

			String strName = (String) holder.setting.e.get(i);
			int id = PrintMenuStrings.getResourceId(storage, strName);

			// Probed under key 22, the same number toCollateCode returns for an unmatched value.
			int ret = obj.ProhibitCombCheck(22, toCollateCode(id));

			if (0 != ret) {
				ProhibitCombHelper.clearProhibitCombEntry(holder.setting, strName);
			}

			obj.ProhibitCombCheck(22, 0);
		}

		// Disabled when fewer than two options remain, since one value leaves nothing to choose.
		if (holder.setting.e.size() < 2) {
			holder.enabled = false;
		}
	}

	/**
	 * Jobオフセットが発生時、ルールチェック行う
	 * 
	 * @param current
	 *            設定項目の一つ
	 */
	private void checkJobOffsetRule(SettingItem current) {

		NativeLibrary nativeLibrary = new NativeLibrary();

		for (int index = current.setting.e.size() - 1; index >= 0; index--) {

			String name = (String) current.setting.e.get(index);
			int resId = PrintMenuStrings.getResourceId(storage, name);
			int retCode = nativeLibrary.ProhibitCombCheck(25, toJobOffsetCode(resId));

			if (0 != retCode) {
				ProhibitCombHelper.clearProhibitCombEntry(current.setting, name);
			}

			nativeLibrary.ProhibitCombCheck(25, 0);
		}

		// As for collate, a single surviving option is enough to disable the item.
		if (current.setting.e.size() < 2) {
			current.enabled = false;
		}
	}

	/**
	 * N-Upが発生時、ルールチェック行う
	 * 
	 * @param strSettings
	 *            設定項目
	 */
	private void checkNupRule(SettingItem strSettings) {

		NativeLibrary nativeLibrary = new NativeLibrary();

		for (int i = strSettings.setting.e.size() - 1; i >= 0; i--) {

			String strName = (String) strSettings.setting.e.get(i);

			// Compares against the literal "OFF", not a resource id, so OFF itself is never probed
			// or removed.
			if (!"OFF".equals(strName)) {

				// N-Upが発生時、ルールチェック行う
				int retN = nativeLibrary.ProhibitCombCheck(28, 30);

				if (0 != retN) {// この項目が有効ではない場合
					ProhibitCombHelper.clearProhibitCombEntry(strSettings.setting, strName);

					nativeLibrary.ProhibitCombCheck(28, 0);
				} else {// この項目が有効である場合、N Upが発生時、ルールチェック行う
					int retNS = nativeLibrary.ProhibitCombCheck(31,
							toNupCode(PrintMenuStrings.getResourceId(storage, strName)));
					if (0 != retNS) {
						ProhibitCombHelper.clearProhibitCombEntry(strSettings.setting, strName);
					}
				}

				// Both keys are set back to 0 after every non-OFF entry; when the first probe
				// failed, key 28 gets 0 twice.
				nativeLibrary.ProhibitCombCheck(28, 0);
				nativeLibrary.ProhibitCombCheck(31, 0);
			}
		}

		// Disabled only when OFF is the sole remaining entry; an empty list stays enabled.
		if ((1 == strSettings.setting.e.size()) && "OFF".equals(strSettings.setting.e.get(0))) {
			strSettings.enabled = false;
		}
	}

	/**
	 * 片面・両面／製本が発生時、ルールチェック行う
	 * 
	 * @param holder
	 *            設定項目
	 */
	private void checkDuplexRule(SettingItem holder) {

		NativeLibrary obj = new NativeLibrary();

		for (int i = holder.setting.e.size() - 1; i >= 0; i--) {
			String str = (String) holder.setting.e.get(i);
			int id = PrintMenuStrings.getResourceId(storage, str);

			int ret = obj.ProhibitCombCheck(37, toDoubleSidesCode(id));

			if (0 != ret) {
				ProhibitCombHelper.clearProhibitCombEntry(holder.setting, str);
			}

			obj.ProhibitCombCheck(37, 0);
		}

		// Duplex is disabled only when nothing survives, unlike collate, which needs two options.
		if (holder.setting.e.size() == 0) {
			holder.enabled = false;
		}
	}

	/**
	 * 複合バインディング | 2 in 1のとじが発生時、ルールチェック行う
	 * 
	 * @param holder
	 *            当前設定項目
	 */
	private void checkBindingEdgeRule(SettingItem holder) {

		NativeLibrary nativeLibrary = new NativeLibrary();

		for (int index = holder.setting.e.size() - 1; index >= 0; index--) {

			String name = (String) holder.setting.e.get(index);
			int resId = PrintMenuStrings.getResourceId(storage, name);
			int ret = nativeLibrary.ProhibitCombCheck(41, toBindingEdgeCode(resId));

			if (0 != ret) {
				ProhibitCombHelper.clearProhibitCombEntry(holder.setting, name);
			}
			
			nativeLibrary.ProhibitCombCheck(41, 0);
		}

		if (holder.setting.e.size() == 0) {
			holder.enabled = false;
		}
	}

	/**
	 * 原稿方向発生時、ルールチェック行う
	 * 
	 * @param strSettings
	 *            設定項目
	 */
	private void checkOrientationRule(SettingItem strSettings) {

		NativeLibrary nativeLibrary = new NativeLibrary();

		for (int i = strSettings.setting.e.size() - 1; i >= 0; i--) {

			String strName = (String) strSettings.setting.e.get(i);
			int id = PrintMenuStrings.getResourceId(storage, strName);
			// Key 115 is used both as the item number and as the native key for orientation.
			int ret = nativeLibrary.ProhibitCombCheck(115, toOrientationCode(id));

			if (0 != ret) {
				ProhibitCombHelper.clearProhibitCombEntry(strSettings.setting, strName);
			}

			nativeLibrary.ProhibitCombCheck(115, 0);
		}

		if (0 == strSettings.setting.e.size()) {
			strSettings.enabled = false;
		}

	}

	/**
	 * 中綴じ発生時、ルールチェック行う
	 * 
	 * @param strSettings
	 *            設定項目
	 */
	private void checkCenterStapleRule(SettingItem strSettings) {
		// For modelType 4 this never disables; otherwise center stapling needs bit 0x8000 of
		// optionFlags.
		if (isPrinterSupported() && (!hasStapleFlag8000(optionFlags))) {
			strSettings.enabled = false;
		}
	}

	/**
	 * ステープルが発生時、ルールチェック行う
	 * 
	 * @param strSettings
	 *            設定項目
	 */
	private void checkStapleRule(SettingItem strSettings) {
		if (isPrinterSupported()) {
			// isSettable is not reset per entry, so a name other than OFF and the four staple
			// positions takes the verdict of the entry visited just before it, or false if it
			// comes first.
			boolean isSettable = false;
			for (int i = strSettings.setting.e.size() - 1; i >= 0; i--) {
				String strName = (String) strSettings.setting.e.get(i);
				if ("OFF".equals(strName)) {
					continue;
				}
				if ("LEFT_CORNER".equals(strName) || "RIGHT_CORNER".equals(strName)) {
					isSettable = hasCornerStapleFlag(optionFlags);
				} else if ("TWO_POINT_LEFT".equals(strName) || "TWO_POINT_TOP".equals(strName)) {
					isSettable = hasTwoPointStapleFlag(optionFlags);
				}
				if (!isSettable) {
					ProhibitCombHelper.clearProhibitCombEntry(strSettings.setting, strName);
				}
			}

			// As with N-up, disabled only when OFF is the last entry left.
			if ((1 == strSettings.setting.e.size()) && "OFF".equals(strSettings.setting.e.get(0))) {
				strSettings.enabled = false;
			}
		}
	}

	/**
	 * 穴あけ発生時、ルールチェック行う
	 * 
	 * @param strSettings
	 *            設定項目
	 */
	private void checkHolePunchRule(SettingItem strSettings) {
		// Hole punch stays enabled when any of bits 16, 32, 64 or 0x100000 is set in optionFlags.
		if (isPrinterSupported() && (!hasAnyStapleFlag(optionFlags))) {
			strSettings.enabled = false;
		}
	}

	/**
	 * カラー選択發生時、ルールチェック行う
	 * 
	 * @param strSettings
	 *            設定項目
	 */
	private void checkColorRule(SettingItem strSettings) {

		NativeLibrary obj = new NativeLibrary();

		// Color entries are mapped through toColorCode, so an unresolved name is probed with 60.
		for (int i = strSettings.setting.e.size() - 1; i >= 0; i--) {

			String strName = (String) strSettings.setting.e.get(i);
			int id = PrintMenuStrings.getResourceId(storage, strName);
			int ret = obj.ProhibitCombCheck(60, toColorCode(id));

			if (0 != ret) {
				ProhibitCombHelper.clearProhibitCombEntry(strSettings.setting, strName);
			}

			obj.ProhibitCombCheck(60, 0);
		}

		if (0 == strSettings.setting.e.size()) {
			strSettings.enabled = false;
		}
	}

	/**
	 * 文書種別発生時、ルールチェック行う
	 * 
	 * @param strSettings
	 *            設定項目
	 */
	private void checkDocumentTypeRule(SettingItem strSettings) {

		NativeLibrary obj = new NativeLibrary();

		// Document type follows the same prune-and-reset pattern under key 65.
		for (int i = strSettings.setting.e.size() - 1; i >= 0; i--) {

			String strName = (String) strSettings.setting.e.get(i);
			int id = PrintMenuStrings.getResourceId(storage, strName);
			int ret = obj.ProhibitCombCheck(65, toDocumentTypeCode(id));
			if (0 != ret) {
				ProhibitCombHelper.clearProhibitCombEntry(strSettings.setting, strName);
			}

			obj.ProhibitCombCheck(65, 0);
		}

		if (0 == strSettings.setting.e.size()) {
			strSettings.enabled = false;
		}
	}

	/**
	 * 1）ユーザー認証（内部） 2）機器利用者認証 3）[機器搭載品]ハードディスク
	 */
	@Override
	protected void reportDeviceState() {
		// Authentication is reported only when at least one device is registered; the disk state
		// is reported whenever storage is present.
		if (null != storage) {
			int param = 0;
			RegisteredMfpDao dao = new RegisteredMfpDao(storage);
			if (dao.getCount() > 0) {
				// 1）ユーザー認証（内部）
				MfpInfo mfpInfo = dao.getSelectedMfpInfo();
				// Same rule as setUserAuthentication: 17 for a case-insensitive "public" user,
				// otherwise 18, including when no device is selected.
				if (null != mfpInfo && !TextUtils.isEmpty(mfpInfo.userId) && mfpInfo.userId.toLowerCase().equals("public")) {
					param = 17;
				} else {
					param = 18;
				}
				ProhibitCombHelper.checkProhibitComb(16, param);

				// 2）機器利用者認証
				param = 72;
				if (null != mfpInfo) {
					// Modes 8 and 9 give 76, as in setDevUserAuthentication.
					switch (mfpInfo.authDevMode) {
					case 1:
						param = 73;
						break;
					case 2:
						param = 74;
						break;
					case 3:
					case 8:
					case 9:
						param = 76;
						break;
					case 5:
					case 6:
						param = 75;
						break;
					default:
						break;
					}
				}
				ProhibitCombHelper.checkProhibitComb(71, param);
			}

			// 3）[機器搭載品]ハードディスク
			param = (hasHdd) ? 111 : 110;
			ProhibitCombHelper.checkProhibitComb(109, param);
		}
	}

	/**
	 * True when bit value 4 is set; checkStapleRule uses it for the corner options.
	 */
	private boolean hasCornerStapleFlag(int op) {
		int op_800 = op & 4;
		return (0 != op_800);
	}

	/**
	 * True when bit value 8 is set; used for the two-point options.
	 */
	private boolean hasTwoPointStapleFlag(int op) {
		int op_800 = op & 8;
		return (0 != op_800);
	}

	private boolean hasAnyStapleFlag(int op) {
		// Any one of the four bits is enough; example: optionFlags 0x20 gives true through
		// hasStapleFlag20.
		return hasStapleFlag10(op) || hasStapleFlag20(op) || hasStapleFlag40(op) || hasStapleFlag100000(op);
	}

	private boolean hasStapleFlag10(int op) {
		int op_80 = op & 16;
		return (0 != op_80);
	}

	private boolean hasStapleFlag20(int op) {
		int op_800 = op & 32;
		return (0 != op_800);
	}

	private boolean hasStapleFlag40(int op) {
		int op_800 = op & 64;
		return (0 != op_800);
	}

	private boolean hasStapleFlag100000(int op) {
		int op_1000 = op & 0x100000;
		return (0 != op_1000);
	}

	/**
	 * Entries are uppercased and stripped of spaces, then matched by substring in the order TRAY1
	 * to TRAY5, then LCT; the first match wins and unmatched entries are dropped. Example: "Tray
	 * 1" becomes "TRAY1" and maps to INPUT_TRAY1, as would "TRAY10".
	 */
	private ArrayList<String> normalizeTrayList(ArrayList<String> trayItemList) {
		String strItem = null;
		ArrayList<String> arrItem = new ArrayList<String>();
		int nInputTrayMax = -1;
		boolean bLct = false;

		for (Iterator<String> iterator = trayItemList.iterator(); iterator.hasNext();) {
			strItem = iterator.next();

			// " "スペースを削除する
			String str = strItem.toUpperCase().replace(" ", "");
			if (str.contains("TRAY1")) {
				arrItem.add("INPUT_TRAY1");
				// Tracks the highest tray number seen; it stays -1 when the list has no numbered
				// tray.
				nInputTrayMax = (nInputTrayMax >= 1) ? nInputTrayMax : 1;
			} else if (str.contains("TRAY2")) {
				arrItem.add("INPUT_TRAY2");
				nInputTrayMax = (nInputTrayMax >= 2) ? nInputTrayMax : 2;
			} else if (str.contains("TRAY3")) {
				arrItem.add("INPUT_TRAY3");
				nInputTrayMax = (nInputTrayMax >= 3) ? nInputTrayMax : 3;
			} else if (str.contains("TRAY4")) {
				arrItem.add("INPUT_TRAY4");
				nInputTrayMax = (nInputTrayMax >= 4) ? nInputTrayMax : 4;
			} else if (str.contains("TRAY5")) {
				arrItem.add("INPUT_TRAY5");
				nInputTrayMax = (nInputTrayMax >= 5) ? nInputTrayMax : 5;
			} else if (str.contains("LCT")) {
				arrItem.add("LCT");
				bLct = true;
			}
		}

		// モデル種別2でLCTがある場合、LCTを次の番号の給紙トレーに置き換える
		if (2 == modelType && bLct) {
			// With LCT on model 2, LCT is renamed to the tray after the highest one. Example:
			// ["Tray 1", "Tray 2", "LCT"] gives max 2, so LCT becomes INPUT_TRAY3. With max 5 or
			// no numbered tray, LCT stays as it is.
			if (1 <= nInputTrayMax && nInputTrayMax < 5) {
				// ArrayList.remove(Object) drops only the first "LCT", so a second LCT entry would
				// stay in the list.
				arrItem.remove("LCT");
				switch (nInputTrayMax + 1) {
				case 2:
					arrItem.add("INPUT_TRAY2");
					break;
				case 3:
					arrItem.add("INPUT_TRAY3");
					break;
				case 4:
					arrItem.add("INPUT_TRAY4");
					break;
				case 5:
					arrItem.add("INPUT_TRAY5");
					break;
				default:
					break;
				}
			}
		}

		return arrItem;
	}

	private boolean containsTrayItem(String item, ArrayList<String> limitedItems) {
		boolean bRtn = false;
		// Returns false when trayList is null, so filterTrayItems would clear every option.
		if (null != trayList) {
			// Options that are not one of trayNames, such as AUTO_TRAY or BYPASS_TRAY, are always
			// kept; tray names are kept only when some normalized entry contains them.
			if (containsString(item, trayNames)) {
				for (Iterator<String> iterator = limitedItems.iterator(); iterator.hasNext();) {
					String temp = iterator.next();
					if (temp.contains(item)) {
						bRtn = true;
						break;
					}
				}
			} else {
				bRtn = true;
			}
		}
		return bRtn;
	}

	private boolean containsString(String value, String[] pringeItems) {
		boolean blRtn = false;
		for (String item : pringeItems) {
			// Exact, case-sensitive match against trayNames.
			if (item.equals(value)) {
				blRtn = true;
				break;
			}
		}
		return blRtn;
	}

	private boolean hasStapleFlag8000(int op) {
		int op_8000 = op & 0x8000;
		return (0 != op_8000);
	}

	/**
	 * 印刷設定項目の設定が対応しているかを確認<br>
	 * MFPのモデルチェックを行う
	 * 
	 * @return true：対応している / false：対応してない
	 */
	private boolean isPrinterSupported() {
		// modelType 4 is the starting value, so devices of that type, and the state before
		// initProhibitComb has run with a selected device, skip all flag and tray pruning.
		return (modelType != 4);
	}

	/**
	 * 印刷設定項目への設定を行う(タグの部数設定など)
	 * 
	 * @param mfpPrintParam
	 *            設定対象
	 * @param removeHardCopySettings
	 *            印刷設定リストの再構築を行うか<br>
	 *            true:行う / false:行わない
	 * @return 戻り値 0：OK / 0以外：エラー <br>
	 *         エラーの場合、以降の項目は設定しない
	 */
	public int loadMfpPrintParam(MfpPrintParam mfpPrintParam, boolean removeHardCopySettings) {
		int errCode = 0;
		String startPageSetting = null;
		String endPageSetting = null;
		String pageRangeSetting = null;

		// Collects the item numbers set from the driver parameters; with removeHardCopySettings,
		// every item not in this list is disabled at the end.
		ArrayList<Integer> usedParamItemIDs = new ArrayList<Integer>();

		// A null parameter is logged and treated as success; with the flag set, no item is in the
		// used list, so every item is disabled.
		if (null == mfpPrintParam) {
			Logger.logError(TAG, "mfpPrintParam is null at loadMfpPrintParam");
			if (removeHardCopySettings) {
				resetUnusedItems(usedParamItemIDs);
			}
			return errCode;
		}
		// 部数
		if (0 == errCode) {
			MfpSettingInteger mfpSettingInt = mfpPrintParam.getParamCirculation();

			if (null != mfpSettingInt && mfpSettingInt.isIsEnable()) {
				String cycleStr = String.valueOf(mfpSettingInt.getValue());
				// Each later block runs only while errCode is still 0, so the first refused value
				// leaves the remaining items untouched.
				errCode = updateSettingValueChecked(4, cycleStr);

				if (0 == errCode) {
					usedParamItemIDs.add(4);
				}
			}
		}
		// ページ指定
		if (0 == errCode) {
			MfpPrintSettingPageSelect pageSettingObj = mfpPrintParam.getParamPageSelect();
			if (null != pageSettingObj && pageSettingObj.isIsEnable()) {

				boolean isAllPage = pageSettingObj.getIsAll();
				int startPage = pageSettingObj.getStartPage();
				int endPage = pageSettingObj.getEndPage();

				if (isAllPage) {
					// The unchecked call runs first to capture the value held before this load,
					// because the checked call's own backup would only hold the value just
					// written.
					pageRangeSetting = updateSettingValue(2, "ALL");
					errCode = updateSettingValueChecked(2, "ALL");
				} else {
					// Start and end pages are written only when positive; a zero or negative page
					// leaves the item as it was and its saved value null.
					if (startPage > 0) {
						startPageSetting = updateSettingValue(111, String.valueOf(startPage));
					}
					if (endPage > 0) {
						endPageSetting = updateSettingValue(112, String.valueOf(endPage));
					}

					// ページ指定を選択する
					pageRangeSetting = updateSettingValue(2, "PAGE_SPECIFY");
					errCode = updateSettingValueChecked(2, "PAGE_SPECIFY");
				}

				if (0 != errCode) {
					// エラーならページ設定を元に戻す
					updateSettingValue(2, pageRangeSetting);
					updateSettingValue(111, startPageSetting);
					updateSettingValue(112, endPageSetting);
				} else {
					// All three page items count as used after success, even when a start or end
					// page was not written.
					usedParamItemIDs.add(111);
					usedParamItemIDs.add(112);
					usedParamItemIDs.add(2);
				}

			}
		}
		// カラー選択
		if (0 == errCode) {
			MfpSettingInteger mfpColorChoice = mfpPrintParam.getParamColorChoice();

			if (null != mfpColorChoice && mfpColorChoice.isIsEnable()) {

				// Only a value of 1 means full color; any other enabled value becomes GRAYSCALE.
				String colorStr = (1 == mfpColorChoice.getValue()) ? "FULL_COLOR" : "GRAYSCALE";

				errCode = updateSettingValueChecked(28, colorStr);

				if (0 == errCode) {
					usedParamItemIDs.add(28);
				}
			}
		}
		// 片面・両面／製本
		if (0 == errCode) {
			MfpSettingInteger mfpPrintKind = mfpPrintParam.getParamPrintKind();

			if (null != mfpPrintKind && mfpPrintKind.isIsEnable()) {
				String duplexStr = null;
				int nValue = mfpPrintKind.getValue();
				// 片面・両面
				if (1 == nValue) {
					duplexStr = "SIMPLEX";
				} else if (2 == nValue) {
					duplexStr = "DUPLEX";
				} else if (3 == nValue) {
					duplexStr = "BOOKLET";
				}

				// Print kinds other than 1, 2 or 3 set nothing and do not mark item 31 as used, so
				// with the flag set it is disabled.
				if (null != duplexStr) {
					errCode = updateSettingValueChecked(31, duplexStr);
					if (0 == errCode) {
						usedParamItemIDs.add(31);
					}
				}
			}
		}
		// N-up
		if (0 == errCode) {
			MfpSettingInteger mfpNup = mfpPrintParam.getParamNup();

			if (null != mfpNup && mfpNup.isIsEnable()) {
				String nupStr = null;
				int nValue = mfpNup.getValue();
				if (2 == nValue) {
					nupStr = "2in1";
				} else if (4 == nValue) {
					nupStr = "4in1";
				} else if (6 == nValue) {
					nupStr = "6in1";
				} else if (9 == nValue) {
					nupStr = "9in1";
				} else if (16 == nValue) {
					nupStr = "16in1";
				} else {
					// Any value other than 2, 4, 6, 9 or 16, including 1, becomes OFF, so nupStr
					// is never null below.
					nupStr = "OFF";
				}

				if (null != nupStr) {
					// N Up の場合にいつも　順番は"左->右"にし、区切り線なし。

					String needPairBackValue1 = updateSettingValue(33, "FROM_LEFT_TO_RIGHT");
					String needPairBackValue2 = updateSettingValue(35, "OFF");
					errCode = updateSettingValueChecked(32, nupStr);

					if (0 != errCode) {
						// エラーの場合、Pairになる項目は元セットに戻す
						updateSettingValue(33, needPairBackValue1);
						updateSettingValue(35, needPairBackValue2);
					} else {
						usedParamItemIDs.add(33);
						usedParamItemIDs.add(35);
						usedParamItemIDs.add(32);
					}
				}
			}
		}

		if (removeHardCopySettings) {
			resetUnusedItems(usedParamItemIDs);
		}
		return errCode;
	}

	/**
	 * 使用した設定項目を除いたものを無効にする
	 * 
	 * @param usedParamItemIDs
	 *            ドライバから設定された項目のIDリスト
	 */
	private void resetUnusedItems(ArrayList<Integer> usedParamItemIDs) {
		// Does nothing when settingGroups is null; null groups and items with a null setting are
		// skipped.
		if (null == settingGroups) {
			return;
		}

		// ドライバから設定されてない項目を見つける
		ArrayList<Integer> unusedParamItemIDs = new ArrayList<Integer>();

		for (ArrayList<SettingItem> arrItem : settingGroups) {
			if (null == arrItem) {
				continue;
			}
			for (SettingItem holder : arrItem) {
				if (null != holder.setting) {
					int itemId = holder.setting.a;
					if (!containsId(itemId, usedParamItemIDs)) {
						unusedParamItemIDs.add(itemId);
					}
				}
			}
		}

		// 見つけた項目を無効にする
		for (Integer integer : unusedParamItemIDs) {
			disableItem(integer.intValue());
		}
	}

	/**
	 * 項目のIDを含んでいるのか確認する
	 * 
	 * @param targetId
	 *            項目のID
	 * @param arrIds
	 *            項目IDリスト
	 * @return true:含んでいる false:含んでいない
	 */
	private boolean containsId(int targetId, ArrayList<Integer> arrIds) {
		boolean isContain = false;
		// A null id list is treated as containing nothing.
		if (null != arrIds) {
			for (Integer itemId : arrIds) {
				if (itemId.intValue() == targetId) {
					isContain = true;
					break;
				}
			}
		}
		return isContain;
	}

	/**
	 * 設定を更新する<br>
	 * 更新を失敗しても例外を出力しない
	 * 
	 * @param id
	 *            設定項目のID
	 * @param value
	 *            設定値
	 * @return 更新する前の設定値が返す
	 */
	private String updateSettingValue(int id, String value) {
		String previousValue = null;
		// Returns null when the item is absent or has no setting, and then changes nothing.
		SettingItem currentSettingItem = findItem(id);
		if (null != currentSettingItem && null != currentSettingItem.setting) {
			previousValue = currentSettingItem.setting.g;
			int ret = 0;
			int nCurFocusValue = 0;
			if (currentSettingItem.setValue(value)) {
				// The result of updateProhibitComb is consulted only when setValue accepted the
				// value; a refused setValue counts as 0.
				nCurFocusValue = PrintSettingFragment.updateProhibitComb(id, this).getSelected();
			}

			ret = nCurFocusValue;

			// A non-zero result is only logged; unlike updateSettingValueChecked, the new value
			// stays in place.
			if (0 != ret) {
				Logger.logError(TAG, "Prohibited Comb param:" + id + " updateValue:" + value + " at updateSettingValue");
			}
		} else {
			Logger.logError(TAG, "unsupported param itemId:" + id + " at updateSettingValue");
		}
		return previousValue;
	}

	/**
	 * 設定を更新する<br>
	 * 設定を失敗した場合、元に設定値に戻す。
	 * 
	 * @param id
	 *            設定項目のID
	 * @param value
	 *            設定値
	 * @return 0：成功 / 0以外：失敗
	 */
	private int updateSettingValueChecked(int id, String value) {
		int errCode = 0;

		SettingItem currentSettingItem = findItem(id);
		if (null == currentSettingItem || null == currentSettingItem.setting) {
			Logger.logError(TAG, "unsupported param:" + id + " at updateSettingValue");
			// An absent item is logged but reported as success, so loadMfpPrintParam still records
			// its number as used.
			return 0;
		}

		String backupValue = currentSettingItem.setting.g;

		int nCurFocusValue = 0;
		if (currentSettingItem.setValue(value)) {
			nCurFocusValue = PrintSettingFragment.updateProhibitComb(id, this).getSelected();
		}
		errCode = nCurFocusValue;
		if (0 != errCode) {
			// Restores setting.g directly rather than through setValue.
			currentSettingItem.setting.g = backupValue;
		}
		return errCode;
	}
	/**
	 * 選択中MFPが原稿方向の特別扱い対象のモデルかを確認する
	 * 
	 * @return true：対象 / false：対象外
	 */
	public boolean isSpecialModel(){
		boolean res      = false;
		if( null != storage ){
			RegisteredMfpDao dao = new RegisteredMfpDao(storage);
			MfpInfo mfpInfo  = dao.getSelectedMfpInfo();
			if( null != mfpInfo ){
				// False without storage or a selected device; otherwise the result of j.g on that
				// device's productId.
				res = j.g(mfpInfo.productId);
			}
		}
		return res;
	}
	@Override
	protected void disableSpinner(SettingItem holder,Spinner child,View childView){
		// Acts only on item 115 for a model for which isSpecialModel is true while orientation is
		// not selectable; every other case does nothing here, since the superclass version is not
		// called.
		if(null != child && null != holder && holder.setting.a == 115 && isSpecialModel() && !orientationSelectable ){
			if(null != childView){
				TextView title = (TextView)childView.findViewById(R.id.print_scan_setting_list_child_title);
				if (null != title) {
					title.setTextColor(storage.getResources().getColor(R.color.longclick_item_focus));
				}
				final SpinnerAdapter adapter = child.getAdapter();
				// Only a PrintSpinnerAdapter is switched inactive; any other adapter is left as
				// is, and the spinner is disabled either way.
				if(adapter instanceof PrintSpinnerAdapter){
					((PrintSpinnerAdapter)adapter).setActive(false);
				}
				child.setEnabled(false);
			}
		}
	}

	@Override
	protected View createSpinnerView(LayoutInflater inflater, SettingItem holder) {
		View child = null;

		if (holder.setting.a == 115) {

			if (isSpecialModel() ) { // 原稿方向
				// For a model for which isSpecialModel is true and orientation is not selectable,
				// the spinner is built here with a PrintSpinnerAdapter so that disableSpinner can
				// mark it inactive; all other cases use the superclass view.
				if(!orientationSelectable){
					child = inflater.inflate(R.layout.print_scan_setting_list_array_string, null);
					setupItemView(child, holder);
					final Spinner spinner2 = (Spinner) child.findViewById(R.id.print_scan_setting_list_array_string_list);
					if (null != spinner2) {
						int index = 0;
						final ArrayList<String> item2list = new ArrayList<String>();
						// The loop variable j hides the imported class j inside this loop.
						for (int j = 0; j < holder.setting.e.size(); j++) {
							String item2 = (String) holder.setting.e.get(j);
							item2list.add(localize(item2));
							// Picks the entry equal to setting.g; with no match the index stays 0,
							// and with duplicates the last match wins.
							if(item2.equals(holder.setting.g)){
								index = j;
							}
						}
						PrintSpinnerAdapter adapter = new PrintSpinnerAdapter(storage, android.R.layout.simple_spinner_item, item2list);
						// The adapter and the spinner are both given the same index, so they start
						// at the same position.
						adapter.setPosition(index);
						spinner2.setAdapter(adapter);
						spinner2.setSelection(index);
					}
				} else {
					child = super.createSpinnerView(inflater, holder);
				}
			} else {
				child = super.createSpinnerView(inflater, holder);
			}

		} else {
			child = super.createSpinnerView(inflater, holder);
		}

		return child;
	}
	

}
