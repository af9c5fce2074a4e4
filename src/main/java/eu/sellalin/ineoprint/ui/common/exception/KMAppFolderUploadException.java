package eu.sellalin.ineoprint.ui.common.exception;

import java.util.ArrayList;

/**
 * @category Exception
 * 
 */
public class KMAppFolderUploadException extends KMAppException {

	public ArrayList<String> mFailedNameList = null;

	public KMAppFolderUploadException(ArrayList<String> aFailedNameList) {
		mFailedNameList = aFailedNameList;
	}

	/**
	 * 업로드에 실패한 아이템 이름 반환한다
	 * 여러개일 경우 구분자는 개행문자
	 * @return 업로드에 실패한 아이템 이름들
	 */
	public String getFailedItemNames()
	{
		String lResult = null;

		// Null for a null or empty list, otherwise names joined by newlines, e.g. ["a", "b"] gives
		// "a\nb".
		if (mFailedNameList != null)
		{
			for (String lItemName : mFailedNameList)
			{
				if (lResult != null)
				{
					lItemName = lResult + "\n" + lItemName;
				}
				
				lResult = lItemName;
			}
		}
		
		return lResult;
	}
}
