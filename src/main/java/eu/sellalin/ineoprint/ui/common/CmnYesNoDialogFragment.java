/*
 * Shows a modal Yes/No AlertDialog and reports the choice to a registered ResultListener as the
 * caller's request code plus a DialogInterface button constant. The constructors or a restored
 * Bundle supply the request code, icon, title and message. onCreateDialog builds the dialog from
 * them, and onSaveInstanceState writes them back under the same keys so a recreated fragment shows
 * the same text. Button presses and cancellation both go only through the listener, so a caller
 * must call setListener to receive anything.
 */
package eu.sellalin.ineoprint.ui.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import eu.sellalin.ineoprint.R;

/**
 * Yes/No選択ダイアログを表示、処理結果を返すDialogFragmentクラス.
 */
public class CmnYesNoDialogFragment extends PSMDialogFragment implements DialogInterface.OnClickListener {

	/** ログ用タグ */
	@SuppressWarnings("unused") private static final String TAG = CmnYesNoDialogFragment.class.getName();

	// 発行元のリクエストコード
	private int requestCode = 0;

	// ダイアログ制御用
	private int  iconId  = R.drawable.dialog_info;
	private String title = null;
	private String message = null;
	private ResultListener listener = null;

	/**
	 * Holds the dialog most recently built by onCreateDialog; each build replaces it.
	 */
	private AlertDialog dialog = null;

	public CmnYesNoDialogFragment() {
		super();
	}

	/**
	 * リクエストコード、タイトル、本文を指定してインスタンス生成.
	 * @param requestCode 結果通知時にparam1にセットされる
	 * @param title タイトルテキスト
	 * @param message 本文テキスト
	 */
	public CmnYesNoDialogFragment(int requestCode, String title, String message) {
		this.requestCode = requestCode;
		this.title = title;
		this.message = message;
	}

	/**
	 * リクエストコード、タイトル、本文のリソースIDを指定してインスタンス生成.
	 * @param context アプリケーションcontext
	 * @param requestCode 結果通知時にparam1にセットされる
	 * @param titleId タイトルテキストリソースID
	 * @param messageId 本文テキストリソースID
	 */
	public CmnYesNoDialogFragment(Context context, int requestCode, int titleId, int messageId) {
		// With a null context every field keeps its default, so the dialog shows the info icon
		// with an empty title and message and reports request code 0.
		if(context != null) {
			this.requestCode = requestCode;
			this.title = context.getString(titleId);
			this.message = context.getString(messageId);
		}
		return;
	}

	/**
	 * ダイアログ生成.
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// 復元時は復元して上書き
		if(savedInstanceState != null) {
			// These keys must match the ones written in onSaveInstanceState; a missing key gives 0
			// or null, and a null title or message is then shown as an empty string.
			requestCode = savedInstanceState.getInt("mRequestCode");
			iconId = savedInstanceState.getInt("mIconId");
			title = savedInstanceState.getString("mDialogTitle");
			message = savedInstanceState.getString("mDialogMessage");
		}

		// 外側タッチで消去できないようダイアログインスタンスを生成
		dialog = new AlertDialog.Builder(getActivity())
					.setIcon(iconId)
					.setTitle( title==null       ? "" : title)
					.setMessage(message==null ? "" : message)
					.setPositiveButton(R.string.dialog_yes, this)	// OK
					.setNegativeButton(R.string.dialog_no,  this)	// Cancel
					.setOnCancelListener(this)						// Back Key
					.create();
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	/**
	 * ボタン押下時のコールバック(OnClickListener).
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {

		if(listener != null) {
			// which is the framework's button constant, e.g. DialogInterface.BUTTON_POSITIVE for
			// Yes, so the listener can tell Yes from No without the dialog.
			listener.onResult(requestCode, which);	// 結果通知本体
		}

		return;
	}

	/**
	 * ダイアログキャンセル(バックキー押下等)時のコールバック(OnCancelListener).
	 * @param dialog ダイアログインスタンス
	 */
	@Override
	public void onCancel(DialogInterface dialog) {

		super.onCancel(dialog);

		// 結果を通知
		if(listener != null) {
			// A cancel such as the back key is reported as BUTTON_NEGATIVE, so listeners see it
			// exactly like a No press.
			listener.onResult(requestCode, DialogInterface.BUTTON_NEGATIVE);	// 結果通知本体
		}

		return;
	}


	/**
	 * 永続用プロパティをStateに保存.
	 * @param outState 保存先プロパティ
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {

		// The listener is not saved, so after recreation no result is delivered until setListener
		// is called again.
		outState.putInt("mRequestCode", requestCode);
		outState.putInt("mIconId", iconId);
		outState.putString("mDialogTitle", title);
		outState.putString("mDialogMessage", message);

		super.onSaveInstanceState(outState);

		return;
	}

	/**
	 * 結果通知リスナーを登録.
	 * @param listener 結果通知を受け取るリスナー
	 */
	public void setListener(ResultListener listener) {
		this.listener = listener;
		return;
	}

	public int getRequestCode(){
		return this.requestCode;
	}


	/**
	 * 結果通知のリスナーインターフェース.
	 */
	public interface ResultListener {
		/**
		 * ダイアログ処理結果通知(OK/Cancel).
		 * @param requestCode リクエストコード
		 * @param whichButton 選択されたボタン(OK/Cancel)
		 */
		void onResult(int requestCode, int whichButton);
	}
}
