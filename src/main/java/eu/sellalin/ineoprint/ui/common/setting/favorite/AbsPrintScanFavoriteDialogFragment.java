/*
 * Shows the favorites menu for the print or scan settings of one MFP and carries out the favorite
 * operations that follow from it. onCreate loads the favorite list for the "mfp_id" and "mode"
 * arguments. onCreateDialog enables the save-as, save and delete buttons from the selected
 * favorite's flags. A button click opens PrintScanFavoriteAlertDialogFragment with the matching
 * kind. The activity receives this fragment through setFavoriteDialogFragment and then calls the
 * public save, update, overwrite, switch and validate methods. Those methods write through
 * FavoriteManager and read the list loaded once in onCreate; after an update, the chosen favorite
 * id is stored and the activity is sent result code 16.
 */
package eu.sellalin.ineoprint.ui.common.setting.favorite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.common.AbsPrintScanActivity;
import eu.sellalin.ineoprint.ui.common.PSMCallback;
import eu.sellalin.ineoprint.ui.common.PSMDialogFragment;
import eu.sellalin.ineoprint.ui.common.ResultCode;
import eu.sellalin.ineoprint.ui.log.Logger;

/**
 * プリント設定のお気に入りダイアログを表示するためのDialogFragmentの基底クラス
 * 
 */
public class AbsPrintScanFavoriteDialogFragment extends PSMDialogFragment implements View.OnClickListener {
    /** ログ用タグ */
    private static final String TAG = AbsPrintScanFavoriteDialogFragment.class.getSimpleName();

    /** 「プリント設定を変更」ボタン */
    private Button saveAsButton;
    /** 「現在のプリント設定で上書き」ボタン */
    private Button saveButton;
    /** 「削除」ボタン */
    private Button deleteButton;

    /**
     * ダイアログのビュー
     */
    View dialogView = null;

    /** {@link eu.sellalin.ineoprint.ui.common.PSMCallback} */
    private PSMCallback listener;

    /** お気に入りのリスト */
    private FavoriteDataList favoriteList;
    /** モード | プリント or スキャン | */
    protected int mode;
    /** bundle用 MFPのID */
    protected int mfpId;

    /**
     * Expects arguments built by createArguments, so the "mode" and "mfp_id" keys read here must
     * match the ones written there. favoriteList is assigned only here, so every later method
     * works on this one snapshot, not on the current database contents.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.logTrace(TAG);
        mode = getArguments().getInt("mode");
        mfpId = getArguments().getInt("mfp_id");
        this.favoriteList =  FavoriteManager.loadFavoriteList(this.getActivity(),
                 mfpId, mode);
        super.onCreate(savedInstanceState);
    }

    /**
     * Both casts are optional. An activity that is not a PSMCallback leaves listener null. An
     * AbsPrintScanActivity is handed this fragment through setFavoriteDialogFragment.
     */
    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);

        if (activity instanceof PSMCallback) {
            listener = (PSMCallback) activity;
        }

        if (activity instanceof AbsPrintScanActivity) {
            AbsPrintScanActivity printScanActvity = (AbsPrintScanActivity) activity;
            printScanActvity.setFavoriteDialogFragment(this);
        }
    }

    /**
     * The view, title and buttons are added only when the layout inflates and favoriteList holds
     * at least one favorite. With zero favorites, or no list, the dialog is created with no title,
     * view or buttons.
     */
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final Activity activity = this.getActivity();
        AlertDialog.Builder builder = null;

        if (activity != null) {
            builder = new AlertDialog.Builder(activity);
        }

        if (builder != null) {
            LayoutInflater layoutInflater = activity.getLayoutInflater();
            if (layoutInflater != null) {
                dialogView = layoutInflater.inflate(R.layout.print_scan_favorite_layout, null);
                if (dialogView != null && favoriteList != null) {
                    final int num = favoriteList.getFavoriteCount();
                    if (0 < num) {
                        boolean enabled = false;
                        // The entry selected in the list supplies the flags for all three buttons
                        // below.
                        final int id = favoriteList.getSelectedId();
    
                        saveAsButton = (Button) dialogView
                                .findViewById(R.id.print_scan_favorite_save_as_button);
                        if (saveAsButton != null) {
                            saveAsButton.setOnClickListener(this);
                            // Example: with 9 favorites, save-as follows isSaveAsEnabled() of the
                            // selected entry; with 10 or more it is disabled whatever that flag
                            // says. The save and delete buttons take their flags without a count
                            // limit.
                            enabled = favoriteList.getFavoriteById(id).isSaveAsEnabled();
                            /* 登録数が10件以上なら新規保存不可 */
                            if (10 <= num) {
                                enabled = false;
                            }
                            saveAsButton.setEnabled(enabled);
                        }
                        saveButton = (Button) dialogView
                                .findViewById(R.id.print_scan_favorite_save_button);
                        if (saveButton != null) {
                            saveButton.setOnClickListener(this);
                            enabled = favoriteList.getFavoriteById(id).isSaveEnabled();
                            saveButton.setEnabled(enabled);
                        }
                        deleteButton = (Button) dialogView
                                .findViewById(R.id.print_scan_favorite_delete_button);
                        if (deleteButton != null) {
                            deleteButton.setOnClickListener(this);
                            enabled = favoriteList.getFavoriteById(id).isDeleteEnabled();
                            deleteButton.setEnabled(enabled);
                        }
                        // The title compares the current favorite name with the header label for
                        // the mode. A match shows the generic user-setting title. Any other
                        // non-null name is formatted into print_scan_favorite_title, and a null
                        // name leaves the dialog untitled.
                        final String favoriteName = FavoriteManager.loadCurrentFavoriteName(this.getActivity(),
                                mfpId, mode);
                        String title = null;
                        /* 0:プリント 1:スキャン */
                        if ((0 == mode)
                                && this.getString(R.string.print_setting_printer_header_label).equals(favoriteName)) {
                            title = this.getString(R.string.print_scan_favorite_user_setting);
                        } else if ((1 == mode)
                                && this.getString(R.string.scan_setting_scanner_header_label).equals(favoriteName)) {
                            title = this.getString(R.string.print_scan_favorite_user_setting);
                        } else if (null != favoriteName) {
                            title = this.getString(R.string.print_scan_favorite_title,
                                    favoriteName);
                        }
                        if (null != title) {
                            builder.setTitle(title);
                        }
                        // The negative button has no listener of its own; it only closes the menu.
                        builder.setNegativeButton(android.R.string.no, null);
                        builder.setView(dialogView);
                    }
                }
            }
        }
        return builder.create();
    }

    /**
     * Maps the clicked button to the kind that PrintScanFavoriteAlertDialogFragment expects: 0 for
     * save-as, 1 for save, 2 for delete. It then shows that dialog with the current favorite name.
     * A view with any other id opens nothing, but it still goes through the listener removal
     * below.
     */
    @Override
    public void onClick(final View v) {
        int index = -1;
        if (v != null) {
            switch (v.getId()) {
                case R.id.print_scan_favorite_save_as_button: {
                    index = 0;
                    break;
                }
                case R.id.print_scan_favorite_save_button: {
                    index = 1;
                    break;
                }
                case R.id.print_scan_favorite_delete_button: {
                    index = 2;
                    break;
                }
                default: {
                    /* 該当なし */
                    break;
                }
            }

            if (index != -1) {
                if (this.getActivity() != null) {
                    final PrintScanFavoriteAlertDialogFragment fragment = PrintScanFavoriteAlertDialogFragment
                            .newInstance(
                                    index,
                                    FavoriteManager.loadCurrentFavoriteName(this.getActivity(),
                                            mfpId, mode));
                    if (fragment != null) {
                        fragment.show(getFragmentManager(),
                                PrintScanFavoriteAlertDialogFragment.class.getSimpleName());
                    }
                }
            }
            // 連打防止のため一定時間後にリスナーを再設定する
            v.setOnClickListener(null);
            // arg1 carries only the view id, because FavoriteClickHandler finds the view again
            // inside dialogView rather than holding the view itself.
            final Message message = new Message();
            message.arg1 = v.getId();

            final FavoriteClickHandler handler = new FavoriteClickHandler(this);
            // The handler is created on the thread running onClick. After 500 ms it sets this
            // fragment back as the view's click listener; taps in between reach no listener.
            handler.sendMessageDelayed(message, 500);
        }
    }

    // ----- 新規お気に入り保存時の処理 -----

    /**
     * 新規お気に入りを保存する.
     * 
     * @param newName 新規のお気に入り名
     * @param id 保存対象のID
     * @param data お気に入り詳細情報
     * @return 挿入されたDB上のprimary key値。異常終了した場合は-1
     */
    public long saveNewFavorite(final String newName, final int id,
            final PrintScanFavoriteDetailListData data) {
        // Returns -1 unless data and the list are present, at least one favorite is loaded and the
        // fragment is attached. Otherwise it returns the key from FavoriteManager.saveFavorite.
        // favoriteList is not changed here, so the new entry is missing from it until the list is
        // loaded again.
        long ret = -1L;

        if ((data != null) && (favoriteList != null)) {
            final int count = favoriteList.getFavoriteCount();
            if (0 < count) {
                if (null != this.getActivity()) {
                    ret = FavoriteManager.saveFavorite(this.getActivity(), id,
                            mode, newName, true, true, true, false,
                            data);
                }
            }
        }
        return ret;
    }

    // ----- 現在お気に入り保存時の処理 -----

    /**
     * 現在選択しているお気に入りを更新する.
     * 
     * @param id 更新対象のsaaID
     * @param data 更新対象の詳細データ
     * @return 変更したデータ数
     */
    public long updateFavorite(final int id, final PrintScanFavoriteDetailListData data) {
        // Updates the entry selected in favoriteList, addressed by its database id, and then calls
        // deleteSelectedFavorite to store that id as current and notify the activity. The call
        // happens whatever count the update returns. Returns -1 when data, the list or the
        // selected entry is missing, or when the fragment is detached.
        long ret = -1L;

        // favorite_listからデータを取得
        if ((data != null) && (favoriteList != null)) {
            final int selectId = favoriteList.getSelectedId();
            final FavoriteData favorite = favoriteList.getFavoriteById(selectId);
            if (data != null && favorite != null) {
                final int favoriteId = favorite.getId();
                if (this.getActivity() != null) {
                    ret = FavoriteManager.updateFavorite(this.getActivity(), id, mode, favoriteId,
                            data);

                    deleteSelectedFavorite();
                }
            }
        }
        return ret;
    }

    /**
     * 引数で指定された名前と同名のお気に入りを上書きする.
     * 
     * @param id 更新対象のsaaID
     * @param data 更新対象の詳細データ
     * @param name お気に入り名
     * @return 変更したデータ数
     */
    public long overwriteFavoriteByName(final int id, final PrintScanFavoriteDetailListData data,
            final String name) {
        // Only a favorite whose name equals name exactly is overwritten. With no match, nothing is
        // written, nothing is announced and -1 is returned.
        long ret = -1L;
        final FragmentActivity activity = this.getActivity();
        if (activity != null) {
            if ((data != null) && (favoriteList != null) && (null != name)) {
                final FavoriteData favoriteData = favoriteList.getFavoriteByName(name);
                if (null != favoriteData) {
                    final int favoriteId = favoriteData.getId();
                    // Selecting first is needed because deleteSelectedFavorite stores and
                    // announces whatever favoriteList marks as selected. Without this step, the
                    // previously selected favorite would be recorded instead of the overwritten
                    // one.
                    favoriteList.setSelectedId(favoriteId);
                    ret = FavoriteManager.updateFavorite(activity, id, mode, favoriteId, data);
                    deleteSelectedFavorite();
                }
            }
        }
        return ret;
    }

    /**
     * 現在選択しているお気に入りのIDと異なればお気に入り切替する.
     */
    public void switchFavoriteSettings() {
        // selectId is the current favorite id kept by FavoriteManager; deleteId is the entry
        // selected in the list. If they match, the first favorite in the list becomes the target;
        // otherwise the current one does. Example: current 7, selected 3 gives selectFavorite(...,
        // 3, 7); current 7, selected 7 gives selectFavorite(..., 7, id of entry 0). The MFP passed
        // is the selected entry's target MFP, not the mfpId field.
        if (favoriteList != null) {
            final int count = favoriteList.getFavoriteCount();
            if (0 < count) {
                if (this.getActivity() != null) {
                    final int selectId = FavoriteManager
                            .getCurrentFavoriteId(this.getActivity(), mfpId, mode);
                    final int deleteId = favoriteList.getSelectedId();
                    final FavoriteData deleteFavorite = favoriteList.getFavoriteById(deleteId);
                    final FavoriteData selectFavorite = (deleteFavorite.getId() == selectId) ? favoriteList
                            .getFavoriteAt(0) : favoriteList.getFavoriteById(selectId);
                    if (deleteFavorite != null && selectFavorite != null) {
                        FavoriteManager.selectFavorite(this.getActivity(), deleteFavorite.getTargetMfp(),
                                mode, deleteFavorite.getId(), selectFavorite.getId());
                    }
                }
            }
        }
    }

    /**
     * 引数で指定された名前が妥当かチェックする.
     * 
     * @param name お気に入り名
     * @return <達> 0 -> 良い<br>
     *         <達> 1 -> 空文字がはいっている<br>
     *         <達> 2 -> 同じ名前で登録済みである<br>
     *         <達> 3 -> 既定の設定名と同名の名前を登録しようとしている<br>
     *         <達> -1 -> お気に入りのリストがない
     */
    public int validateName(final String name) {
        // Checks run in this order: null or empty gives 1, a built-in setting name gives 3, a
        // missing list gives -1, and an exact case-sensitive match with a loaded favorite gives 2,
        // stopping at the first match. Anything else gives 0. Example: "" gives 1; "User Setting"
        // gives 3 even with no list; any other name with an empty list gives 0.
        int ret = 0;

        if ((null != name) && (0 < name.length())) {
            if (!isDefaultName(name)) {
                if (null != favoriteList) {
                    for (int i = 0; i < favoriteList.getFavoriteCount(); i++) {
                        if (name.equals(favoriteList.getFavoriteAt(i).getName())) {
                            // 同名で登録済み
                            ret = 2;
                            Logger.logError(TAG, "name is not only one.[" + name + "]");
                            break;
                        }
                    }
                } else {
                    Logger.logError(TAG, "mPrintScanFavoriteListData is null.");
                    ret = -1;
                }
            } else {
                /* 既定の設定名と同名 */
                Logger.logError(TAG, "name is not only one.[" + name + "]");
                ret = 3;
            }
        } else {
            if (null == name) {
                Logger.logError(TAG, "name is null.");
            } else {
                Logger.logError(TAG, "name is not setted.[" + name + "]");
            }
            // 空文字登録
            ret = 1;
        }
        return ret;
    }

    /**
     * 各言語の既定の設定名と一致するか判定する.
     * 
     * @param name check name
     * @return <達> true -> 既定の設定名と一致する<br>
     *         <達> false -> 一致しない
     */
    private boolean isDefaultName(final String name) {
        // Exact, case-sensitive comparison against a fixed set of localized user-setting, default
        // print and default scan names. Names of both modes are rejected in either mode, and a
        // name with different casing or extra spaces does not match.
        boolean ret = false;
        if (name != null) {
            /* User Setting */
            ret = name.equals("User Setting")
                    || name.equals("Benutzer-einstellung")
                    || name.equals("Config utilidad")
                    || name.equals("R\u00e9gl.Utilisateur")
                    || name.equals("Impostaz. Utilit\u00e0")
                    || name.equals("\u30e6\u30fc\u30b6\u30fc\u8a2d\u5b9a")
                    || name.equals("\uc720\ud2f8\ub9ac\ud2f0 \uc124\uc815")
                    || name.equals("\u6548\u7528\u8bbe\u7f6e")
                    || name.equals("\u7528\u6236\u8a2d\u5b9a")
                    /* Default Print Settings / Default Scan Settings */
                    || name.equals("Default Print Settings")
                    || name.equals("Standard-Druckeinstellungen")
                    || name.equals("Configuraci\u00f3n de impresi\u00f3n predeterminada")
                    || name.equals("R\u00e9glages Impression par d\u00e9faut")
                    || name.equals("Impostazioni stampa predefinite")
                    || name.equals("\u6a19\u6e96\u30d7\u30ea\u30f3\u30c8\u8a2d\u5b9a")
                    || name.equals("\uae30\ubcf8 \ud504\ub9b0\ud130 \uc124\uc815")
                    || name.equals("\u9ed8\u8ba4\u6253\u5370\u8bbe\u7f6e")
                    || name.equals("\u9810\u8a2d\u5217\u5370\u8a2d\u5b9a")
                    || name.equals("Default Scan Settings")
                    || name.equals("Standard-Scaneinstellungen")
                    || name.equals("Ajustes predeterminados de esc\u00e1ner")
                    || name.equals("R\u00e9glages Num\u00e9risation par d\u00e9faut")
                    || name.equals("Impostazioni di scansione predefinite")
                    || name.equals("\u6a19\u6e96\u30b9\u30ad\u30e3\u30f3\u8a2d\u5b9a")
                    || name.equals("\uae30\ubcf8 \uc2a4\uce94 \uc124\uc815")
                    || name.equals("\u9ed8\u8ba4\u626b\u63cf\u8bbe\u7f6e")
                    || name.equals("\u9810\u8a2d\u6383\u63cf\u8a2d\u5b9a");
        }
        return ret;
    }

    /**
     * Save As Dialog を起動する
     * 
     * @param text テキストボックスに最初に表示する文字列
     */
    public void showSaveAsDialog(final String text) {
        // Kind 0 is the name-entry dialog, with text pre-filled when it is not empty.
        showAlertDialog(text, 0);
    }

    /**
     * Name Confirm Dialog を起動する
     * 
     * @param text テキストボックスに最初に表示する文字列
     */
    public void showNameConfirmDialog(final String text) {
        // Kind 3 is the confirmation dialog whose message shows text as the proposed name.
        showAlertDialog(text, 3);
    }

    /**
     * 引数に定義された内容のアラートダイアログを表示する.
     * 
     * @param text テキストボックスに最初に表示する文字列
     * @param kinds PrintScanFavoriteAlertDialogFragmentクラスで定義されている種類
     */
    protected void showAlertDialog(final String text, final int kinds) {
        // Does nothing when the fragment is detached or has no FragmentManager. The new dialog
        // gets the current favorite name from FavoriteManager together with text.
        Logger.logTrace(TAG);
        final FragmentActivity activity = this.getActivity();
        if (activity != null) {
            final PrintScanFavoriteAlertDialogFragment fragment = PrintScanFavoriteAlertDialogFragment
                    .newInstance(kinds, FavoriteManager.loadCurrentFavoriteName(activity,
                            mfpId, mode), text);
            if (fragment != null) {
                final FragmentManager manager = this.getFragmentManager();
                if (manager != null) {
                    fragment.show(manager, PrintScanFavoriteAlertDialogFragment.class
                            .getSimpleName());
                }
            } else {
                Logger.logError(TAG, "fragment is null.");
            }
        }
        Logger.logNote(TAG);
    }

    /**
     * {@link Bundle} のインスタンスを生成する。
     * 
     * @param mode モード
     * @param mfpId (プリント/スキャン<サポート>)一覧で選択したMFPのID。
     * @return 生成されたインスタンス。
     */
    protected static Bundle createArguments(final int mode, final int mfpId) {
        // The keys written here are the ones onCreate reads back, so the two must change together.
        final Bundle args = new Bundle();
        if (args != null) {
            args.putInt("mode", mode);
            args.putInt("mfp_id", mfpId);
        }
        return args;
    }

    /**
     * 現在選択しているお気に入りのIDを保存し、Activityに通知する.
     * お気に入りをひとつも登録していない場合や選択中のお気に入りを取得できなかった場合は何もしない.
     */
    private void deleteSelectedFavorite() {
        // Nothing is deleted here. Callers run it after their update, so the stored id and result
        // code 16 describe the entry they just wrote. listener is used without a check, so it
        // relies on onAttach having found a PSMCallback activity.
        Logger.logTrace(TAG);
        if ((favoriteList != null) && (0 < favoriteList.getFavoriteCount())) {
            final int selectId = favoriteList.getSelectedId();
            final FavoriteData favorite = favoriteList.getFavoriteById(selectId);
            if (favorite != null) {
                if (this.getActivity() != null) {
                    FavoriteManager.saveCurrentFavoriteId(this.getActivity(), mfpId, mode,
                            favorite.getId());

                    listener.accept(new ResultCode(16));
                }
            }
        }
        Logger.logNote(TAG);
    }
}
