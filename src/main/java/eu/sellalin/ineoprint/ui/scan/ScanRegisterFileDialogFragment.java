/*
 * Asks for a file name and a register directory for a scan. On OK it hands a
 * ScanRegisterFileRequest to the listener given to setResultListener; the request holds the name
 * with the format's extension appended and the raw directory value. The change button opens a
 * storage selector that reports to ScanRegisterFileStorageListener. That listener leads to the
 * online-storage picker or to the My Documents picker, the latter possibly after a lock password
 * and progress step. Both pickers are started on the host activity with request code 777, and
 * setRegDirData applies a chosen directory. Format, name and directory are kept in the
 * instance-state bundle; the result listener is not, so after recreation it stays null until set
 * again.
 */
package eu.sellalin.ineoprint.ui.scan;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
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

/**
 * Dialog for allowing a user to enter an arbitrary filename.
 * 
 */
public class ScanRegisterFileDialogFragment
extends PSMDialogFragment
implements DialogInterface.OnClickListener, View.OnClickListener {
    /** ロガー用ログタグ */
    private static final String logTag = ScanRegisterFileDialogFragment.class.getSimpleName();
    /** 登録ファイルフォーマット. */
    private int registerFileFormat = 131;
    
    /** 登録ファイル名 */
    private String registerFileName = null;
    
    /** 選択された登録先ディレクトリ */
    private String regDirData = null;
    
    /** ファイル名編集用EditText */
    private EditText fileNameEditText;
    
    /**
     * Holds the selector choice as set by ScanRegisterFileStorageListener: 2 for online storage, 1
     * for My Documents. It is 0 until a choice is made and is not saved in instance state.
     */
    int selectedStorage = 0;
    
    /** 結果を受け取るリスナ */
    private PSMCallback resultListener = null;
    
    /** 登録先ディレクトリ表示用TextView(ボタン) */
    private TextView resultText = null;
    
    /**
     * Create a new instance of this class
     */
    public static ScanRegisterFileDialogFragment newInstance(int fileFormat, String fileName, String regDirData) {
        // regDirData may be null, in which case onCreateDialog falls back to the stored default
        // directory.
        final ScanRegisterFileDialogFragment frg = new ScanRegisterFileDialogFragment();
        
        frg.registerFileFormat = fileFormat;
        frg.registerFileName = fileName;
        frg.regDirData = regDirData;
        
        return frg;
    }
    
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // 復元時は引数が不定になるため、復元時は引数では無く、Bundleから復元パラメータを取り出す
        if (null == savedInstanceState) {
            // Only null falls back to the preference default; any other given value is kept.
            if (null == regDirData) {
                regDirData = LauncherSettingPrefs
                        .getScanRegisterDefaultDirectory(getActivity());
            }
        } else {
            //　復元時のパラメータ復帰
            registerFileFormat = savedInstanceState.getInt("mRegisterFileFormat");
            registerFileName = savedInstanceState.getString("mRegisterFileName");
            regDirData = savedInstanceState.getString("mRegDirData");
        }

        final View view = getActivity().getLayoutInflater().inflate(
                R.layout.scan_register_filename_dialog_fragment, null);

        // The same extension strips the shown name, labels the title and rebuilds the name on OK.
        final String extension = ScanFileUtils.getExtension(registerFileFormat);
        
        // ベースとなるファイル名から、拡張子を抜き取る
        this.fileNameEditText = (EditText) view.findViewById(R.id.scan_register_filename_dialog_fragment_edittext);
        if (null != fileNameEditText) {
            // Uses the last occurrence. With an extension of ".pdf", "scan.pdf" gives position 4
            // and base "scan", while "a.pdf.pdf" gives "a.pdf". If the extension is absent, the
            // field is left as inflated.
            int addPosition = registerFileName.lastIndexOf(extension);
            if (-1 < addPosition) {
                final String baseName = registerFileName.substring(0, addPosition);
                
                fileNameEditText.setText(baseName);
            }
        }

        // 登録先を表示する
        this.resultText = (TextView) view.findViewById(R.id.scan_register_filename_dialog_fragment_result_text);
        
        if (null != resultText) {
            // Shows the decoded My Documents style path, while regDirData keeps the raw value that
            // is sent with the request.
            String path = ScanFileUtils.decodeDisplayPath(regDirData);
            path = ScanFileUtils.toMyDocumentsPath(path);
            
            resultText.setText(path);
        }

        final View btn = view
                .findViewById(R.id.scan_register_filename_dialog_fragment_change_button);
        if (null != btn) {
            btn.setOnClickListener(this);
        }
        
        final AlertDialog dialog;

        // The title reads as the localized label followed by the extension in parentheses.
        StringBuffer title = new StringBuffer();
        title.append(getString(R.string.scan_register_file_name_dialog_title))
        .append(" (")
        .append(extension)
        .append(")");

        dialog = new AlertDialog.Builder(getActivity())
                .setTitle(title.toString())
                .setView(view)
                .setPositiveButton(R.string.dialog_ok, this)
                .setNegativeButton(R.string.dialog_cancel, this)
                .create();
        // Outside touches do not dismiss, so the entry is lost only through Cancel or back.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
    
    /**
     * Saves exactly the three values that onCreateDialog reads back when the bundle is non-null.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        
        // パラメータを保存する
        outState.putInt("mRegisterFileFormat", registerFileFormat);
        outState.putString("mRegisterFileName", registerFileName);
        outState.putString("mRegDirData", regDirData);
        
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Logger.logTrace(logTag);
        
        if (DialogInterface.BUTTON_POSITIVE == which) {
            // Without a listener the entry is discarded, and only an error is logged.
            if (null != resultListener) {
                Editable editable = null;
                String fileName = null;
                
                if (null != fileNameEditText) {
                    editable = fileNameEditText.getText();
                    if (null != editable) {
                        fileName = editable.toString();
                    } else {
                        Logger.logError(logTag, "editable is null.");
                    }
                } else {
                    Logger.logError(logTag, "mEditText is null.");
                }

                // ファイル登録形式に合わせて、拡張子を変更する
                final String extension = ScanFileUtils.getExtension(registerFileFormat);
                // Appends the extension to the bare name. For example, "report" with ".pdf"
                // becomes "report.pdf".
                fileName = fileName + extension;
                
                // createNew is always true for requests from this dialog. The directory sent is
                // the raw stored form, not the display path.
                final ScanRegisterFileRequest result = new ScanRegisterFileRequest(fileName, true);
                result.registerDirData = regDirData;
                this.resultListener.accept(result);
                
            } else {
                Logger.logError(logTag, "mListener is null.");
            }
        }
        Logger.logNote(logTag);
    } // end of onClick

	@Override
	public void onClick(View v) {
        
        // Does nothing while the fragment is detached from its activity.
        if (getActivity() != null) {
            final MyDocumentStorageSelectorDialogFragment fragment = MyDocumentStorageSelectorDialogFragment.newInstance();
            fragment.show(getActivity().getSupportFragmentManager(),
                    MyDocumentStorageSelectorDialogFragment.class.getSimpleName());
            // The selector's choice is routed through ScanRegisterFileStorageListener, which sets
            // selectedStorage and launches the matching picker.
            fragment.setListener(new ScanRegisterFileStorageListener(this));
        }
	}

    /**
     * Null or empty input is ignored, keeping the previous directory and displayed path.
     */
    public void setRegDirData(String regDirData) {
        if (!TextUtils.isEmpty(regDirData)) {
            this.regDirData = regDirData;
            
            if (null != this.resultText) {
                String path = ScanFileUtils.decodeDisplayPath(regDirData);
                path = ScanFileUtils.toMyDocumentsPath(path);
                
                resultText.setText(path);
            }
        }
    }

    public void setResultListener(PSMCallback listener) {
        this.resultListener = listener;
    }

    public int getSelectedStorage() {
        return selectedStorage;
    }
    
    /**
     * マイドキュメントのフォルダ選択画面を呼び出します.
     */
    final void startMyDocumentActivity() {
        final Intent intent = new Intent();
        intent.setClass(getActivity(), MyDocumentActivity.class);
        intent.putExtra("FunctionType", MyDocumentActivity.FUNCTION_FOLDER_SELECT_ORDINAL);
        // Unlike the directory-setting dialog, the home button type is always HOME_OK_ORDINAL and
        // the request code is fixed at 777.
        intent.putExtra("HomeButtonType", MyDocumentActivity.HOME_OK_ORDINAL);
        try {
            // The result goes to the host activity's onActivityResult with code 777. A missing
            // target activity is only printed.
            getActivity().startActivityForResult(intent, 777);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * クラウド連携機能の格納先選択画面を呼び出します.
     */
    final void startOnlineStorageActivity() {
        final Intent intent = new Intent();
        intent.setClass(getActivity(), OnlineStorageActivity.class);
        intent.putExtra("FunctionType", MyDocumentActivity.FUNCTION_FOLDER_SELECT_ORDINAL);
        intent.putExtra("HomeButtonType", MyDocumentActivity.HOME_OK_ORDINAL);
        try {
            getActivity().startActivityForResult(intent, 777);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * ロックファイルPW入力・ロック解除処理を実行する為、マイドキュメントのPWダイアログを呼び出します.
     * 当ダイアログのResultListerを受け取ります.
     */
    final void showLockPasswordDialog() {
        // Results go to ScanRegisterFileLockListener. On success it shows a progress step whose
        // listener reopens the picker via startMyDocumentActivity.
        final MyDocumentLockPasswordDialogFragment fragment = MyDocumentLockPasswordDialogFragment
                .newInstance(6, null, new ScanRegisterFileLockListener(this));
        fragment.show(getActivity().getSupportFragmentManager(), fragment.getClass().getName());
    }
} // end of ScanRegisterFileDialogFragment
