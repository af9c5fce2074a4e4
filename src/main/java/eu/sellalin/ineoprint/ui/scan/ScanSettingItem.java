package eu.sellalin.ineoprint.ui.scan;

import eu.sellalin.ineoprint.ui.common.setting.SettingEntry;
import eu.sellalin.ineoprint.ui.log.Logger;

/**
 * 各コントロールのためのデータを持つクラス。
 */
public class ScanSettingItem extends SettingEntry {
	private static final String TAG = ScanSettingItem.class.getSimpleName();

	// コントロールタイプ
	public int type;

	// Nativeのレコードタイプ
	public int index;

	// 内部状態
	public boolean checked;

	/**
	 * コンストラクタ
	 * 
	 * @param name
	 *            項目名
	 * @param enable
	 *            イネーブルフラグ
	 * @param index
	 *            Nativeのレコードタイプ
	 * @param checked
	 *            内部状態
	 * @param type
	 *            コントロールタイプ
	 */
	public ScanSettingItem(String name, int enable, int index, boolean checked, int type) {
		// index and type are stored as given, without range checks.
		super(name, enable);
		// The trace and note logs bracket the constructor body.
		Logger.logTrace(TAG);
		this.checked = checked;
		this.type = type;
		this.index = index;
		Logger.logNote(TAG);
	}
}
