/*
 * Converts between MfpPrintParam objects and one PrintSetting adapter, and applies either a
 * favorite or a second parameter set onto that adapter. Every apply path changes the shared
 * adapter. The adapter is reset, a change is made between initProhibitComb(adapter.currentData)
 * and initProhibitComb(null), and a new parameter is then built from the adapter through
 * PrintParamConverter. applyFavoriteSettings first copies the current copy count, page range,
 * color, print kind and N-up values into a cloned favorite list. It tests that clone against the
 * prohibited-combination rules and rebuilds the adapter from the favorite only when that check is
 * nonzero. Results are returned as an ApplyResult.
 */
package eu.sellalin.ineoprint.ui.easyconnect.print;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import eu.sellalin.ineoprint.ui.common.setting.PrintScanSettingListAdapter.SettingItem;
import eu.sellalin.ineoprint.ui.common.setting.favorite.PrintScanFavoriteDetailData;
import eu.sellalin.ineoprint.ui.common.setting.favorite.PrintScanFavoriteDetailListData;
import eu.sellalin.ineoprint.ui.log.Logger;
import eu.sellalin.ineoprint.ui.print.PrintParamConverter;
import eu.sellalin.ineoprint.ui.print.PrintSetting;
import eu.sellalin.ineoprint.ui.print.PrintSettingFragment;

import java.util.ArrayList;

import jp.co.dalvolor.sdk.MfpInfo;
import jp.co.dalvolor.sdk.common.MfpSettingInteger;
import jp.co.dalvolor.sdk.print.MfpPrintParam;
import jp.co.dalvolor.sdk.print.MfpPrintSettingPageSelect;

public class FavoritePrintHelper {
	private static final String TAG = FavoritePrintHelper.class.getSimpleName();
	/** context */
	private Context context;
	/** printer */
	private MfpInfo mfpInfo;
	/** PrintSetting Adapter */
	private PrintSetting adapter;

	/**
	 * Constructor
	 */
	public FavoritePrintHelper(Context context,MfpInfo mfpInfo,PrintSetting adapter){
		this.context = context;
		this.adapter = adapter;
		this.mfpInfo = mfpInfo;
	}

	/**
	 * build MfpPrintParam with parameters adapter, mfpInfo and encryptionWord
	 */
	public MfpPrintParam buildPrintParam(){
		MfpPrintParam retParam = null;
		// All three fields are needed, because the encryption word is read from the printer info
		// with the context and passed to the converter along with both.
		if(context != null && adapter != null && mfpInfo != null){
			String encypt = getEncryptionWord(mfpInfo);
			retParam = PrintParamConverter.buildPrintParam(context, adapter, mfpInfo, encypt);
		}else{
			Logger.logError(TAG,"mActivity or mAdapter or mMfpInfo is null.");
			// With any of them missing, a newly built parameter is returned instead of null.
			retParam = new MfpPrintParam.a().a();
		}
		return retParam;
	}

	/**
	 * Get Encryption key parameters
	 * @param mfpInfo MfpInfo
	 */
	private String getEncryptionWord(MfpInfo mfpInfo){
		// Returns null when the printer info or the context is missing; buildPrintParam only calls
		// this after checking both.
		if(mfpInfo != null && context != null){
			String str = mfpInfo.getEncryptionWord(context);
			return str;

		}
		return null;
	}

	/**
	 * Apply favorite to print setting
	 * @param currentParam current print parameters
	 * @param favoriteDetailDataList favorite item data list
	 * @return result
	 */
	public ApplyResult applyFavoriteSettings(MfpPrintParam currentParam, PrintScanFavoriteDetailListData favoriteDetailDataList){
		ApplyResult applyResult = new ApplyResult();
		// new favorite param
		PrintScanFavoriteDetailListData tmpFavoriteDetailDataList = convertParamToFavorite(currentParam,favoriteDetailDataList.createClone());
		int ret = checkProhibitedCombination(tmpFavoriteDetailDataList);
		// Example: if one item set from the clone makes updateProhibitComb report a nonzero
		// selection, the adapter is rebuilt from the favorite and applied becomes 1. A zero result
		// leaves applied at 0 and resultParam at null.
		if(ret != 0){
			applyResult.applied = 1;
			applyFavoriteDetails(favoriteDetailDataList);
			// currentParam is loaded on top of the favorite values before the new parameter is
			// built; a null currentParam gives a null resultParam.
			applyResult.resultParam =buildParamFromAdapter(currentParam);
		}
		else{
			applyResult.applied = 0;
		}
		return applyResult;
	}

	/**
	 * check prohibited combination
	 * @param updatePrintParam new favorite param
	 * @return result
	 */
	private int checkProhibitedCombination(PrintScanFavoriteDetailListData updatePrintParam){
		// Returns the first nonzero getSelected() value, or 0 when no item triggers one or any
		// input is missing.
		int result = 0;
		if(adapter != null){
			if(updatePrintParam != null){
				ArrayList<PrintScanFavoriteDetailData> favoriteDetailDataList = updatePrintParam.mList;
				if(favoriteDetailDataList != null){
					for(PrintScanFavoriteDetailData favoriteDetailData : favoriteDetailDataList){
						int id = favoriteDetailData.getId();
						SettingItem listData = adapter.findItem(id);

						if(listData != null){
							// setValue writes into the adapter's own item, so the adapter keeps
							// these values after the check. Only items whose setValue returns true
							// are checked against prohibited combinations.
							if(listData.setValue(favoriteDetailData.getValue())){
								result = PrintSettingFragment.updateProhibitComb(id, adapter).getSelected();
								if(result != 0){
									// Stops at the first nonzero result, so later items are
									// neither set nor checked.
									break;
								}
							}
						}
						else{
							Logger.logError(TAG, "listData is null at checkProhibitComb.");
						}
					}
				}
				else{
					Logger.logError(TAG, "favoriteDetailDataList is null at checkProhibitComb.");
				}
			}
			else{
				Logger.logError(TAG, "updatePrintParam is null at checkProhibitComb.");
			}
		}
		else{
			Logger.logError(TAG, "mAdapter is null at checkProhibitComb.");
		}

		return result;
	}
	/**
	 * Build print param from adapter
	 * @param currentParam
	 */
	private MfpPrintParam buildParamFromAdapter(MfpPrintParam currentParam){
		MfpPrintParam resultParam = null ;

		// Returns null if currentParam or the adapter is missing.
		if(currentParam != null && adapter != null){
			adapter.loadMfpPrintParam(currentParam, true);
			// Unlike buildPrintParam, no printer info or encryption word is passed here.
			resultParam = PrintParamConverter.buildPrintParam(context, adapter,null, null);
		}
		return resultParam;
	}

	/**
	 * Apply favourite detail to print setting
	 * @param favoriteDetailDataList favorite item data list
	 */
	private void applyFavoriteDetails(PrintScanFavoriteDetailListData favoriteDetailDataList){
		if(adapter != null){
			// The favorite values are written between the same reset and initProhibitComb calls
			// that applyParamToAdapter uses.
			adapter.reset();

			// initialize prohibited combination
			adapter.initProhibitComb(adapter.currentData);


			// update items that are changed
			if(favoriteDetailDataList != null){
				ArrayList<PrintScanFavoriteDetailData> listDatas = favoriteDetailDataList.mList;
				if(listDatas != null){
					for(PrintScanFavoriteDetailData favoriteDetailData : listDatas){
						int id = favoriteDetailData.getId();
						String value = favoriteDetailData.getValue();
						SettingItem listData = adapter.findItem(id);
						// Ids with no adapter item and null or empty favorite values are skipped,
						// leaving those items unchanged.
						if(listData != null && !TextUtils.isEmpty(value)){
							listData.setValue(value);
						}
					}
				}
			}

			// Called with null once all favorite values are written, closing the pair opened with
			// adapter.currentData.
			adapter.initProhibitComb(null);
		}
	}

	/**
	 * Convert all item values to Favorite Setting
	 * @param currentParam current print parameters
	 * @param favoritePrintParam updating favorite value list
	 * @return updated favorite value list
	 */
	private PrintScanFavoriteDetailListData convertParamToFavorite(MfpPrintParam currentParam , PrintScanFavoriteDetailListData favoritePrintParam){
		// Only settings whose isIsEnable() is true are copied, and each is written only if the
		// list has an entry with that id. The same list object is returned, unchanged when either
		// input is null.
		if(currentParam != null&& favoritePrintParam != null){

			// Copies
			MfpSettingInteger tmpCopies = currentParam.getParamCirculation();
			if(tmpCopies!=null){
				if(tmpCopies.isIsEnable()){
					String id = String.valueOf(tmpCopies.getValue());
					// Example: an enabled copy count of 3 sets entry 4 to "3".
					setFavoriteValue( favoritePrintParam.mList,4,id);
				}
			}

			// page select
			MfpPrintSettingPageSelect tmpPageSelct = currentParam.getParamPageSelect();
			if(tmpPageSelct!=null){
				if(tmpPageSelct.isIsEnable()){
					// A whole-document selection is stored as "ALL"; otherwise the range goes to
					// entries 111 and 112, and entry 2 becomes "PAGE_SPECIFY".
					if(tmpPageSelct.getIsAll()){
						setFavoriteValue( favoritePrintParam.mList,2, "ALL");
					}
					else{
						int startPage = tmpPageSelct.getStartPage();
						int endPage = tmpPageSelct.getEndPage();
						// Non-positive bounds are skipped: start 0 with end 5 writes only entry
						// 112 = "5", and entry 2 still becomes "PAGE_SPECIFY".
						if(startPage > 0){
							String id = String.valueOf( startPage);
							setFavoriteValue( favoritePrintParam.mList,111,id);
						}
						if(endPage > 0){
							String id = String.valueOf(endPage);
							setFavoriteValue( favoritePrintParam.mList,112,id);
						}
						setFavoriteValue( favoritePrintParam.mList,2, "PAGE_SPECIFY");
					}
				}
			}
			// colorChoice
			MfpSettingInteger colorChoice = currentParam.getParamColorChoice();
			if(colorChoice!=null){
				if(colorChoice.isIsEnable()){
					String value = "GRAYSCALE";
					// Only the value 1 maps to "FULL_COLOR"; every other value is stored as
					// "GRAYSCALE".
					if(1 == colorChoice.getValue()){
						value = "FULL_COLOR";
					}
					setFavoriteValue( favoritePrintParam.mList,28, value);
				}
			}
			// printKind
			MfpSettingInteger printKind = currentParam.getParamPrintKind();
			if(printKind!=null){
				if(printKind.isIsEnable()){
					String value = null;
					int tempValue = printKind.getValue();
					// Values other than 1, 2 or 3 leave entry 31 unchanged.
					if(1 == tempValue){
						value = "SIMPLEX";
					}else if(2 == tempValue){
						value = "DUPLEX";
					}else if(3 == tempValue){
						value = "BOOKLET";
					}
					if(value != null){
						setFavoriteValue( favoritePrintParam.mList,31, value);
					}
				}
			}
			// nup
			MfpSettingInteger nup = currentParam.getParamNup();
			if(nup!=null){
				if(nup.isIsEnable()){
					int tempValue = nup.getValue();
					// -1 writes only "OFF" to entry 32 and leaves entries 33 and 35 alone.
					if(-1 == tempValue){
						String nupOffValue = "OFF";
						setFavoriteValue(favoritePrintParam.mList,32, nupOffValue);
					}else{
						String value = null;
						if(2 == tempValue){
							value = "2in1";
						}else if(4 == tempValue){
							value = "4in1";
						}else if(6 == tempValue){
							value = "6in1";
						}else if(9 == tempValue){
							value = "9in1";
						}else if(16 == tempValue){
							value = "16in1";
						}else{
							// Any other count, such as 3, becomes "NUPOFF" and still copies
							// entries 33 and 35 below.
							value = "NUPOFF";
						}
						if(value != null){
							setFavoriteValue(favoritePrintParam.mList,32,value);
							// nupLayout
							String borderValue = "FROM_LEFT_TO_RIGHT";
							SettingItem listData = adapter.findItem(33);
							if(listData != null && listData.setting != null){
								borderValue = listData.setting.g;
							}
							else{
								Logger.logError(TAG, "borderListData or borderListData.item is null at updateFavoriteDetailValue.");
							}
							setFavoriteValue(favoritePrintParam.mList, 33, borderValue);
							// border
							String linesValue = "OFF";
							listData = adapter.findItem(35);

							if(listData != null && listData.setting != null){
								linesValue = listData.setting.g;
							}
							else{
								Logger.logError(TAG, "orderListData or orderListData.item is null at updateFavoriteDetailValue.");
							}
							setFavoriteValue(favoritePrintParam.mList, 35,linesValue);
						}
					}
				}
			}
		}
		return favoritePrintParam;
	}

	private void setFavoriteValue(ArrayList<PrintScanFavoriteDetailData> favoriteDetailDataList,
			int id, String updateValue){

		// Updates only the first entry whose id matches. A null list, a null value or an unknown
		// id just logs and changes nothing.
		if(favoriteDetailDataList != null){
			if(updateValue != null){
				int updateIndex = findFavoriteIndex(favoriteDetailDataList,id);
				if(updateIndex >= 0){
					PrintScanFavoriteDetailData updateItem = favoriteDetailDataList.get(updateIndex);
					if(updateItem != null){
						updateItem.setValue(updateValue);
					}
					else{
						Logger.logError(TAG,"updateItem is null at updateFavoriteDetailValue.");
					}
				}
				else{
					Logger.logError(TAG,"cant find FavoriteDetailData at updateFavoriteDetailValue.");
				}
			}
			else{
				Logger.logError(TAG,"updateValue is null at updateFavoriteDetailValue.");
			}
		}
		else{
			Logger.logError(TAG,"favoriteDetailDataList is null at updateFavoriteDetailValue.");
		}
	}


	private int findFavoriteIndex(ArrayList<PrintScanFavoriteDetailData> favoriteDetailDataList, int id){
		// Linear search that skips null entries and returns the first index with a matching id, or
		// -1 when none matches or the list is null.
		int index = -1;
		if(favoriteDetailDataList != null){
			int dataListSize = favoriteDetailDataList.size();
			PrintScanFavoriteDetailData favoritePrintData = null;

			for(int i =0;i < dataListSize; i++){
				favoritePrintData = favoriteDetailDataList.get(i);
				if(favoritePrintData != null && id == favoritePrintData.getId()){
					index = i;
					break;
				}
			}
		}
		else{
			Logger.logError(TAG, "favoriteDetailDataList is null at getFavoriteDetailDataIndex.");
		}
		return index;
	}

	/**
	 * Apply Print Parameters to Print Settings, and updates current favorite with it
	 * @param updatePrintParam print parameters
	 */
	public ApplyResult applyPrintParam(MfpPrintParam currentParam,MfpPrintParam updatePrintParam){
		ApplyResult applyResult = new ApplyResult();
		if(adapter != null){
			// applied starts at 1 and drops to 0 when loading updatePrintParam returns 0. Without
			// an adapter, applied stays 0 and resultParam stays null.
			applyResult.applied =1;
			// The adapter is rebuilt from currentParam first, so updatePrintParam is loaded on top
			// of it.
			applyParamToAdapter(currentParam);
			if(adapter.loadMfpPrintParam(updatePrintParam, false) == 0){
				applyResult.applied =0;
			}
			// Without a context, resultParam stays null even though the adapter was updated.
			if(context != null){
				applyResult.resultParam = PrintParamConverter.buildPrintParam(context, adapter, null, null);
			}
		}
		return applyResult;
	}

	/**
	 * Apply current favorite settings to adapter
	 */
	public void applyParamToAdapter(MfpPrintParam currentParam){
		if(adapter != null){
			// data restore of FavoriteItem
			adapter.reset();

			// initialize prohibited combination
			adapter.initProhibitComb(adapter.currentData);
			// A null currentParam leaves the adapter as reset left it, still between the two
			// initProhibitComb calls.
			if(currentParam != null){
				PrintParamConverter.applyPrintParam(adapter, currentParam);
			}
			adapter.initProhibitComb(null);
		}
	}
	public SparseArray<SettingItem> getAdapterSettings(){
		SparseArray<SettingItem> retData = PrintParamConverter.collectSettings(adapter);
		return retData;
	}

	/**
	 * Inner class, so each instance belongs to a FavoritePrintHelper; applied is only ever 0 or 1.
	 */
	public class ApplyResult{
		public int applied;
		public MfpPrintParam resultParam;
	}
}
