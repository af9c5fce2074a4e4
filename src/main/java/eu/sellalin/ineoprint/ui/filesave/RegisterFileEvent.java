package eu.sellalin.ineoprint.ui.filesave;

import eu.sellalin.ineoprint.ui.common.ResultCode;
import eu.sellalin.ineoprint.ui.log.Logger;

/**
 * ファイル名入力ダイアログの結果
 * 
 */
public class RegisterFileEvent extends ResultCode {

	private static final String TAG = RegisterFileEvent.class
			.getSimpleName();

	// 拡張子付きのファイル名
	public String fullName = null;
	// 拡張子
	public String extension = null;
	// 元々ファイル名の入力があるかどうかを表すフラグ
	public boolean hasFileName = false;
	// ファイルの保存先
	public String dirData = null;


	/**
	 * コンストラクト
	 * 
	 * @param fileName
	 *            ファイル名
	 * @param extension
	 *            拡張子
	 * @param hasFileName
	 *            ファイル名の入力があるかどうか
	 */
	public RegisterFileEvent(String fileName, String extension,
			boolean hasFileName) {
		// 3001 is the code for a confirmed name. Cancel results use the other constructor with
		// 3002. Neither constructor sets dirData, so callers assign it.
		super(3001);
		Logger.logTrace(TAG);
		this.fullName = fileName;
		this.extension = extension;
		this.hasFileName = hasFileName;
		Logger.logNote(TAG);
	}
	
	/**
	 * コンストラクト（エラーコード指定用）
	 * 
	 * @param fileName
	 *            ファイル名
	 * @param extension
	 *            拡張子
	 * @param hasFileName
	 *            ファイル名の入力があるかどうか
	 * @param errorCode
	 *            結果コード
	 */
	public RegisterFileEvent(String fileName, String extension,
			boolean hasFileName, int errorCode) {
		// The caller's code is passed through unchanged, so the same class carries both confirmed
		// and cancelled results.
		super(errorCode);
		Logger.logTrace(TAG);
		this.fullName = fileName;
		this.extension = extension;
		this.hasFileName = hasFileName;
		Logger.logNote(TAG);
	}
}
