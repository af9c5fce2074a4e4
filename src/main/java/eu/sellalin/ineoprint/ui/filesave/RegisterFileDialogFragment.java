/*
 * A dialog that asks for a file name and a save folder and reports the choice to a PSMCallback as
 * a RegisterFileEvent. A newInstance factory sets the format, the name, the folder and whether the
 * name field and extension are shown; onCreateDialog builds the view from these, or from the saved
 * Bundle after recreation. The change button opens a storage selector whose StorageChoiceListener
 * calls openMyDocument, openOnlineStorage or showLockPasswordDialog, and a new folder comes in
 * through setDirPath. OK and Cancel each send one event and record it in lastResult, so that
 * onDestroyView sends no second cancel.
 */
package eu.sellalin.ineoprint.ui.filesave;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.common.PSMCallback;
import eu.sellalin.ineoprint.ui.common.PSMDialogFragment;
import eu.sellalin.ineoprint.ui.launcher.LauncherSettingPrefs;
import eu.sellalin.ineoprint.ui.log.Logger;
import eu.sellalin.ineoprint.ui.mydocument.MyDocumentActivity;
import eu.sellalin.ineoprint.ui.mydocument.MyDocumentLockPasswordDialogFragment;
import eu.sellalin.ineoprint.ui.mydocument.MyDocumentStorageSelectorDialogFragment;
import eu.sellalin.ineoprint.ui.mydocument.OnlineStorageActivity;
import eu.sellalin.ineoprint.ui.scan.ScanFileUtils;

public class RegisterFileDialogFragment extends PSMDialogFragment implements
        DialogInterface.OnClickListener, View.OnClickListener {

	private static final String TAG = RegisterFileDialogFragment.class
			.getSimpleName();

	private EditText editText;

	// 選択された保存先の種類（0:未選択 1:マイドキュメント 2:オンラインストレージ）
	int storageType = 0;
	/**
	 * Receiver of the result events; while it is null, button presses are only logged and nothing
	 * is reported.
	 */
	private PSMCallback listener = null;
	private TextView resultText = null;
	/**
	 * Default used only when no factory sets it; ScanFileUtils.getExtension maps it to the
	 * extension, while -1 makes the extension come from fileName when the name and extension are
	 * shown.
	 */
	private int fileFormat = 131;
	private String fileName = null;
	private String dirPath = null;
	/**
	 * Whether the name field is shown; when false the dialog only picks a folder and the event
	 * carries an empty extension.
	 */
	private boolean inputFileName = true;
	private boolean showExtension = true;

	/**
	 * The last event sent from a button; a non-null value means a result was already delivered,
	 * which stops onDestroyView from sending a cancel.
	 */
	private RegisterFileEvent lastResult = null;

	/**
	 * コンストラクタ
	 */
	public RegisterFileDialogFragment() {

	}

	/**
	 * インスタンスを取得する
	 * 
	 * @param registerFileFormat
	 *            ファイルフォーマット
	 * @param registerFileName
	 *            ファイル名
	 * @param dirData
	 *            保存先のフォルダ名
	 * @return このクラスのインスタンス
	 */
	public static RegisterFileDialogFragment newInstance(
			int registerFileFormat, String registerFileName, String dirData) {
		RegisterFileDialogFragment fragment = new RegisterFileDialogFragment();
		fragment.fileFormat = registerFileFormat;
		fragment.fileName = registerFileName;
		fragment.dirPath = dirData;
		fragment.inputFileName = true;
		fragment.showExtension = true;
		return fragment;
	}
	
	/**
	 * インスタンスを取得する
	 * 
	 * @param registerFileName
	 *            ファイル名
	 * @param dirData
	 *            保存先のフォルダ名
	 * @return このクラスのインスタンス
	 */
	public static RegisterFileDialogFragment newInstance(
			String registerFileName, String dirData) {
		RegisterFileDialogFragment fragment = new RegisterFileDialogFragment();
		// Format -1 with showExtension false means no extension appears in the title or is
		// appended on OK.
		fragment.fileFormat = -1;
		fragment.fileName = registerFileName;
		fragment.dirPath = dirData;
		fragment.inputFileName = true;
		fragment.showExtension = false;
		return fragment;
	}

	/**
	 * インスタンスを取得する
	 * 
	 * @param registerFileFormat
	 *            ファイルフォーマット
	 * @param registerFileName
	 *            ファイル名
	 * @param dirData
	 *            保存先のフォルダ名
	 * @param hasFileName
	 *            入力欄を表示するか
	 * @return このクラスのインスタンス
	 */
	public static RegisterFileDialogFragment newInstance(
			int registerFileFormat, String registerFileName, String dirData,
			boolean hasFileName) {
		RegisterFileDialogFragment fragment = new RegisterFileDialogFragment();
		fragment.fileFormat = registerFileFormat;
		fragment.fileName = registerFileName;
		fragment.dirPath = dirData;
		fragment.inputFileName = hasFileName;
		fragment.showExtension = true;
		// Folder-only mode: format, name and extension display are cleared, so onCreateDialog
		// hides the name field and titles the dialog with the save-location label.
		if (!hasFileName) {
			fragment.fileFormat = -1;
			fragment.fileName = null;
			fragment.showExtension = false;
		}
		return fragment;
	}

	/**
	 * ダイアログの生成処理
	 * 
	 * @param savedInstanceState
	 *            セーブ内容
	 * @return ダイアログのインスタンス
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// ここでインスタンス変数で初期化
		if (savedInstanceState == null) {
			// Only a fresh dialog falls back to the launcher's default scan folder; a recreated
			// one takes the saved path instead.
			if (dirPath == null) {
				dirPath = LauncherSettingPrefs
						.getScanRegisterDefaultDirectory(getActivity());
			}
		} else {
			// Fragmentの再生成だった場合
			fileFormat = savedInstanceState.getInt("mRegisterFileFormat");
			fileName = savedInstanceState.getString("mRegisterFileName");
			dirPath = savedInstanceState.getString("mRegDirData");
			inputFileName = savedInstanceState.getBoolean("mInputFileName");
			showExtension = savedInstanceState.getBoolean("mShowExtension", true);
		}
		LayoutInflater inflater = getActivity().getLayoutInflater();
		// R.layout で XML から 生成された View を参照可能
		View layout = inflater.inflate(
				R.layout.register_filename_dialog_fragment, null);
		// ファイル拡張子取得
		String extension = ScanFileUtils.getExtension(fileFormat);
		// For format -1 the extension runs from the last dot of fileName to its end, e.g.
		// "report.pdf" gives ".pdf" and "report" gives an empty one.
		if (fileFormat == -1 && inputFileName && showExtension) {
			extension = "";
			// ファイル名から種類を取得
			int index;
			index = fileName.lastIndexOf(".");
			if (-1 < index) {
				extension = fileName.substring(index, fileName.length());
			}

		} else if (!inputFileName) {
			extension = "";
		}

		// ファイル名入力フィールド生成
		editText = (EditText) layout
				.findViewById(R.id.register_filename_dialog_fragment_edittext);
		TextView text = (TextView) layout
				.findViewById(R.id.register_filename_dialog_fragment_edittext_label);

		if (editText != null) {
			if (inputFileName) {
				editText.setVisibility(View.VISIBLE);
				text.setVisibility(View.VISIBLE);
				// The extension is cut from the shown name at its last occurrence, so "a.pdf" with
				// ".pdf" shows "a"; an empty extension matches at the very end, so the whole name
				// is shown.
				int pos = fileName.lastIndexOf(extension);
				if (-1 < pos) {
					String substring = fileName.substring(0, pos);
					editText.setText(substring);
				} else {
					editText.setText(fileName);
				}
			} else {
				editText.setVisibility(View.GONE);
				text.setVisibility(View.GONE);
			}
		}

		// テキストフィールド生成
		resultText = (TextView) layout
				.findViewById(R.id.register_filename_dialog_fragment_result_text);
		if (resultText != null) {
			// The path is converted for display only; dirPath keeps the stored form that is passed
			// on in the event.
			String path = ScanFileUtils.decodeDisplayPath(dirPath);
			path = ScanFileUtils.toMyDocumentsPath(path);
			resultText.setText(path);
		}

		// 保存先変更ボタンの生成
		View button = layout
				.findViewById(R.id.register_filename_dialog_fragment_change_button);
		if (button != null) {
			button.setOnClickListener(this);
		}

		// ダイアログ生成
		StringBuffer buffer = new StringBuffer();
		// The title is the name prompt plus the extension in parentheses when both are shown, the
		// name prompt alone when the extension is hidden, or the save-location label in
		// folder-only mode.
		if (inputFileName && showExtension) {
			buffer.append(getString(R.string.scan_register_file_name_dialog_title));
			if (extension != "") {
				buffer.append(" (");
				buffer.append(extension);
				buffer.append(")");
			}
		} else if (inputFileName && !showExtension) {
			buffer.append(getString(R.string.scan_register_file_name_dialog_title));
		} else {
			buffer.append(getString(R.string.save_location_label));
		}

		AlertDialog dialog = new AlertDialog.Builder(getActivity())
				.setTitle(buffer.toString())
				.setView(layout)
				.setPositiveButton(R.string.dialog_ok, this)
				.setNegativeButton(R.string.dialog_cancel, this).create();
		// ダイアログ以外をタッチできなくする
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	/**
	 * インスタンスの内容を保存する
	 * 
	 * @param outState
	 *            セーブ内容
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {

		// インスタンス変数の保存
		outState.putInt("mRegisterFileFormat", fileFormat);
		// These keys must stay identical to the ones read back in onCreateDialog when the fragment
		// is recreated.
		outState.putString("mRegisterFileName", fileName);
		outState.putString("mRegDirData", dirPath);
		outState.putBoolean("mInputFileName", inputFileName);
		outState.putBoolean("mShowExtension", showExtension);
		super.onSaveInstanceState(outState);
	}

	/**
	 * View破棄時の処理（キャンセル扱いにする）
	 */
	@Override
	public void onDestroyView() {

		// Viewの破棄
		super.onDestroyView();

		// Closing without a button press, e.g. by Back, reports a cancel with the same 3002 code
		// as the Cancel button, unless a button already sent a result.
		if (listener != null && lastResult == null) {
			RegisterFileEvent event = new RegisterFileEvent(null, null,
					true, 3002);
			listener.accept(event);
		}
	}

	/**
	 * View上のボタンが押された場合の処理
	 * 
	 * @param dialog
	 *            ダイアログのインスタンス
	 * @param which
	 *            ボタンの種類
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		Logger.logTrace(TAG);

		switch (which) {
		case DialogInterface.BUTTON_POSITIVE:

			// This local shadows the field: it holds the typed text, while this.fileName below is
			// the original name used to find the extension.
			String fileName = null;
			String extension = null;

			if (listener != null) {

				if (editText != null) {
					Editable editable = editText.getText();
					if (editable != null) {
						fileName = editable.toString();
					} else {
						Logger.logError(TAG, "editable is null.");
					}
				} else {
					Logger.logError(TAG, "mEditText is null.");
				}

				// The appended extension follows the same rules as the title: the typed base name
				// plus e.g. ".pdf" becomes fullName, and folder-only or no-extension mode appends
				// nothing.
				extension = ScanFileUtils.getExtension(fileFormat);
				if (inputFileName && showExtension) {
					if (fileFormat == -1) {
						extension = "";
						int pos = this.fileName.lastIndexOf(".");
						if (-1 < pos) {
							extension = this.fileName.substring(pos,
									this.fileName.length());
						}
					}

				} else {
					extension = "";
				}
				// 正規のリスナーに通知
				RegisterFileEvent event = new RegisterFileEvent(fileName
						+ extension, extension, true);
				// Carries the folder chosen through setDirPath, or else the initial or default
				// one.
				event.dirData = dirPath;
				listener.accept(event);
				// Recorded after delivery, so that the later onDestroyView sends no cancel.
				lastResult = event;
			} else {
				Logger.logError(TAG, "mListener is null.");
			}
			break;
		// Any button other than OK, i.e. Cancel, reports code 3002 with no name.
		default:
			if (listener != null) {
				// 正規のリスナーに通知（中止）
				RegisterFileEvent event = new RegisterFileEvent(null,
						null, true, 3002);
				listener.accept(event);
				lastResult = event;
			} else {
				Logger.logError(TAG, "mListener is null.");
			}
			break;
		}

		Logger.logNote(TAG);
	}

	/**
	 * 保存先変更ボタンを押した場合の処理
	 * 
	 * @param view
	 *            Viewのインスタンス
	 */
	@Override
	public void onClick(View view) {
		if (getActivity() != null) {
			MyDocumentStorageSelectorDialogFragment dialog = MyDocumentStorageSelectorDialogFragment
					.newInstance();
			dialog.show(getActivity().getSupportFragmentManager(),
					MyDocumentStorageSelectorDialogFragment.class
							.getSimpleName());
			// The listener is attached after show; the later selection sets storageType and opens
			// the matching picker.
			dialog.setListener(new StorageChoiceListener(this));
		}
	}

	/**
	 * 保存先ディレクトリを設定する
	 * 
	 * @param path
	 *            ディレクトリ
	 */
	public void setDirPath(String path) {
		// Null or empty paths are ignored and the current folder is kept; the label is refreshed
		// only once the view exists.
		if (!TextUtils.isEmpty(path)) {
			dirPath = path;
			if (resultText != null) {
				String dir = ScanFileUtils.decodeDisplayPath(path);
				dir = ScanFileUtils.toMyDocumentsPath(dir);
				resultText.setText(dir);
			}
		}
	}

	/**
	 * Must be set before a button is pressed, or the result is only logged.
	 */
	public void setListener(PSMCallback listener) {
		this.listener = listener;
	}

	/**
	 * 選択された保存先の種類を取得する
	 */
	public int getStorageType() {
		// 0 until a storage choice is made, then 1 or 2 as set by StorageChoiceListener.
		return storageType;
	}

	/**
	 * Starts the folder picker for a result with request code 777 on the hosting activity, so the
	 * result reaches the activity rather than this fragment; a missing activity is only printed as
	 * a stack trace.
	 */
	final void openMyDocument() {
		Intent intent = new Intent();
		intent.setClass(getActivity(), MyDocumentActivity.class);
		intent.putExtra(
				"FunctionType",
				MyDocumentActivity.FUNCTION_FOLDER_SELECT_ORDINAL);
		intent.putExtra("HomeButtonType",
				MyDocumentActivity.HOME_OK_ORDINAL);
		try {
			getActivity().startActivityForResult(intent, 777);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * OnlineStorage設定画面へ遷移する
	 */
	final void openOnlineStorage() {
		Intent intent = new Intent();
		intent.setClass(getActivity(), OnlineStorageActivity.class);
		intent.putExtra(
				"FunctionType",
				MyDocumentActivity.FUNCTION_FOLDER_SELECT_ORDINAL);
		intent.putExtra("HomeButtonType",
				MyDocumentActivity.HOME_OK_ORDINAL);
		try {
			getActivity().startActivityForResult(intent, 777);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * フォルダロックのパスワード入力ダイアログを表示する
	 */
	final void showLockPasswordDialog() {
		// Its result goes to LockPasswordListener, which on success shows the lock progress and
		// then opens the folder picker.
		MyDocumentLockPasswordDialogFragment dialog = MyDocumentLockPasswordDialogFragment
				.newInstance(6, null, new LockPasswordListener(this));
		dialog.show(getActivity().getSupportFragmentManager(), dialog
				.getClass().getName());
	}
}
