/*
 * Orders File objects so directories come before plain files. Two directories or two files compare
 * as 0, so this comparator does not order names within either group. Both arguments must be File
 * instances, or the cast throws ClassCastException.
 */
package eu.sellalin.ineoprint.ui.storage;

import java.io.File;
import java.util.Comparator;

/**
 * 
 *　ファイル名比較器Inner Class
 *
 */
class FileDirectoryFirstComparator implements Comparator {
	final KMAppApplicationBase.FileNameComparatorHolder owner;
	
    /**
     *　 コンストラクタ
     * @param fileNameComparatorHolder　比較器の保持オブジェクト
     */
	FileDirectoryFirstComparator(final KMAppApplicationBase.FileNameComparatorHolder fileNameComparatorHolder) {
		this.owner = fileNameComparatorHolder;
	}
	
	@Override
	public int compare(Object arg0, Object arg1) {
		int result = 0;
		File file1 = (File)arg0;
		File file2 = (File)arg1;
		
		//ファイル名リストを作成する場合比較器を使用しファイルフォルダを優先する
		boolean file1Folder = file1.isDirectory();
		boolean file2Folder = file2.isDirectory();
		if ((file1Folder == true) && (file2Folder == false)) {
			result = -1;
		} else if ((file1Folder == false) && (file2Folder == true)) {
			result = 1;
		}
		return result;
	}
}
