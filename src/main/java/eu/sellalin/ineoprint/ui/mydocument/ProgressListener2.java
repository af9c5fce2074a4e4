package eu.sellalin.ineoprint.ui.mydocument;

import java.util.List;

/**
 * 処理の進捗通知を受け取るインターフェイス。
 */
public interface ProgressListener2 {
    /**
     * プログレス表示更新を通知する。
     * @param subTitle サブのメッセージ (ファイル名など)
     */
    public abstract void onPublishProgress(long length, long progress, long speedTotal, String subTitle, long message, long okId, boolean status, List<String> rejectList);

    /**
     * キャンセルメニュー表示を非アクティブにしたいときに通知する
     */
    public abstract void notifyCancelingDisabled();
}
