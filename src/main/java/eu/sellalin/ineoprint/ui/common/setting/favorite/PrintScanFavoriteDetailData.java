/*
 * Holds one row of a favorite's detail list: a label resource id and the setting value shown for
 * it, serializable so it can be carried inside PrintScanFavoriteDetailListData.
 */
package eu.sellalin.ineoprint.ui.common.setting.favorite;

import java.io.Serializable;

import eu.sellalin.ineoprint.ui.log.Logger;

/**
 * プリントお気に入り詳細表示リストに表示されるデータ
 */
public class PrintScanFavoriteDetailData implements Serializable {

    /** 表示用ラベルのresource id */
    private int mId;
    /** 表示用設定名 */
    private String mValue;
    /** ログ用クラス名 */
    private static final String CLASS_NAME = PrintScanFavoriteDetailData.class.getSimpleName();

    public PrintScanFavoriteDetailData(final int id, final String value) {
        mId = id;
        mValue = value;
    }

    public void setId(final int id) {
        mId = id;
    }

    /**
     * Each getter writes a debug log line on every call, including the calls createClone makes
     * while copying.
     */
    public int getId() {
        Logger.logDebug(CLASS_NAME, "ID:" + mId);
        return mId;
    }

    public void setValue(final String value) {
        mValue = value;
    }

    public String getValue() {
        Logger.logDebug(CLASS_NAME, "VALUE:" + mValue);
        return mValue;
    }

}
