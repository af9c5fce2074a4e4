/*
 * Wraps the detail rows of a favorite in a serializable object; the constructor keeps the given
 * list itself rather than a copy.
 */
package eu.sellalin.ineoprint.ui.common.setting.favorite;

import java.io.Serializable;
import java.util.ArrayList;

import eu.sellalin.ineoprint.ui.log.Logger;

public class PrintScanFavoriteDetailListData implements Serializable {

    /**
     * Java serialization checks this value, so changing it stops earlier serialized instances from
     * being read back.
     */
    private static final long serialVersionUID = 1973473605267382828L;

    public ArrayList<PrintScanFavoriteDetailData> mList;
	private static final String CLASS_NAME = PrintScanFavoriteDetailListData.class
			.getSimpleName();

    /**
     * コンストラクタ.
     */
    public PrintScanFavoriteDetailListData(ArrayList<PrintScanFavoriteDetailData> list) {
    	Logger.logTrace(CLASS_NAME);
        this.mList = list;
        Logger.logNote(CLASS_NAME);
    }
	
	/**
	 * オブジェクトをクローンする.
	 * @return クローンしたデータ。インスタンス化されたデータがない場合（mListがnull）、戻り値はnullとなる。
	 */
	public PrintScanFavoriteDetailListData createClone() {
    	// Builds a new list of new row objects, so edits to the clone's rows leave this object
    	// untouched. A null mList returns null, and a null element throws at getId().
    	PrintScanFavoriteDetailListData copyData = null;
    	if (null != mList) {
    		ArrayList<PrintScanFavoriteDetailData> copyDataList = new ArrayList<PrintScanFavoriteDetailData>();
    		for (PrintScanFavoriteDetailData eachData : mList) {
    			copyDataList.add(new PrintScanFavoriteDetailData(eachData.getId(), eachData.getValue()));
    		}
    		copyData = new PrintScanFavoriteDetailListData(copyDataList);
    	}
		return copyData;
	}
}
