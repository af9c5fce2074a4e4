package eu.sellalin.ineoprint.ui.common;

/** コールバックのインターフェイス
 *
 */
public interface PSMCallback {
	// データを消費する関数(ここでデータを受け取る)
	public boolean accept(final ResultCode aResult);
}
