/*
 * Helpers for scan output files: they build and read the transfer data strings that say where a
 * scan goes, map names and formats to MIME types and extensions, delete files, turn paths into
 * MyDocuments form and check searchable PDF languages. Transfer data is a list of strings joined
 * by AppUtility.joinLengthPrefixed and split by splitLengthPrefixed, with the type at element 0: 1
 * for a local file, 2 for a cloud folder. A local entry holds the type and the path. A cloud entry
 * holds the type, account id, folder id, storage service name, account name and folder display
 * name, in that order.
 */
package eu.sellalin.ineoprint.ui.scan;

import android.text.TextUtils;

import eu.sellalin.ineoprint.common.StorageFolders;
import eu.sellalin.ineoprint.ui.log.AppUtility;
import eu.sellalin.ineoprint.ui.log.Logger;
import eu.sellalin.ineoprint.ui.storage.UploadParcel;
import eu.sellalin.ineoprint.ui.storage.account.AccountDataInfo;

import java.io.File;
import java.util.ArrayList;

/**
 * スキャンに関するファイルのユーティリティークラス
 * 
 */
public class ScanFileUtils {

    private static final String LOG_TAG = ScanFileUtils.class.getName();

    /**
     * Each row pairs a language code, written as a decimal string, with its menu key;
     * containsLanguage matches on the key and compares the parsed code. Rows are not in code
     * order, since 9 comes before 8.
     */
    public static final String[][] searchablePdfLanguages = {
            { String.valueOf(1), "SEARCHABLE_PDF_JAPANESE" },
            { String.valueOf(2), "SEARCHABLE_PDF_ENGLISH" },
            { String.valueOf(3), "SEARCHABLE_PDF_FRENCH" },
            { String.valueOf(4), "SEARCHABLE_PDF_ITALIAN" },
            { String.valueOf(5), "SEARCHABLE_PDF_GERMAN" },
            { String.valueOf(6), "SEARCHABLE_PDF_SPANISH" },
            { String.valueOf(7), "SEARCHABLE_PDF_CHINESE_SIMPLIFIED" },
            { String.valueOf(9), "SEARCHABLE_PDF_KOREAN" },
            { String.valueOf(8), "SEARCHABLE_PDF_CHINESE_SHIGETAIGE" }, };

    /**
     * 転送データのタイプ 0: 指定なし <br>
     * 1: 本体参照ファイル <br>
     * 2: クラウド上参照ファイル <br>
     */
    private static final int TYPE_LOCAL = 1;
    /**
     * decodeType returns 0 for missing or empty type data, the "no type" value alongside these
     * two.
     */
    private static final int TYPE_CLOUD = 2;

    /**
     * 本体参照ファイル用の転送データを作成します。
     * 
     * @param filePath
     *            ファイルパス
     * @return 書式に従った文字列
     */
    public static String encodeLocalPath(String filePath) {
        // A null path gives null instead of transfer data.
        if (filePath != null) {
            return AppUtility.joinLengthPrefixed(new String[] { Integer.toString(TYPE_LOCAL), filePath });
        }
        return null;
    }

    /**
     * クラウド上のファイルアップロード用の転送データを作成します。
     * 
     * @param uploadParcel
     *            ParcelableData
     * @return 書式に従った文字列
     */
    public static String encodeUploadParcel(UploadParcel uploadParcel) {
        String data = null;
        if (uploadParcel != null) {
            String folderId = uploadParcel.getFolderInfoParam();
            String storageServiceName = null;
            String accountName = null;
            // Without account info the account id is encoded as 0 and the service and account
            // names stay null.
            int accountId = 0;

            AccountDataInfo info = uploadParcel.getAccountInfo();
            if (info != null) {
                accountId = info.getId();
                storageServiceName = info.getAccountType();
                accountName = info.getAccountName();
            }
            String folderDisplayName = uploadParcel.getFolderDisplayName();
            data = AppUtility.joinLengthPrefixed(new String[] { Integer.toString(TYPE_CLOUD),
                    Integer.toString(accountId), folderId, storageServiceName, accountName, folderDisplayName });
        }
        return data;
    }

    /**
     * 転送データのタイプを抽出します。
     * 
     * @param joinedData
     *            文字連結したデータ
     * @return タイプ
     */
    public static int decodeType(String joinedData) {
        int type = 0;
        if (joinedData != null) {
            String[] dataElement = AppUtility.splitLengthPrefixed(joinedData);
            // Type text that is not a number makes Integer.valueOf throw NumberFormatException.
            if (dataElement[0] != null && !TextUtils.isEmpty(dataElement[0])) {
                type = Integer.valueOf(dataElement[0]);
            }
        }
        return type;
    }

    /**
     * 転送データからファイル名を取得します。
     * 
     * @param joinedData
     *            文字連結したデータ
     * @return ファイル名
     */
    public static String decodeFileName(String joinedData) {
        if (joinedData != null) {
            String[] dataElement = AppUtility.splitLengthPrefixed(joinedData);
            int size = dataElement.length;
            if (dataElement[0] != null) {
                int type = Integer.valueOf(dataElement[0]);
                // Cloud data yields the folder display name at index 5; local data yields the
                // whole path at index 1, not just its last segment; any other type gives null.
                if (TYPE_CLOUD == type && 5 <= size) {
                    // フォルダ表示名から取得
                    StringBuffer displayName = new StringBuffer();
                    displayName.append(dataElement[5]);
                    return displayName.toString();
                } else if (TYPE_LOCAL == type && 2 <= size) {
                    String fileName = dataElement[1];
                    return fileName;
                }
            }
        }
        return null;
    }

    /**
     * 転送データからファイルのパスを取得します。
     * 
     * @param joinedData
     *            文字連結したデータ
     * @return ファイルパス
     */
    public static String decodeDisplayPath(String joinedData) {
        String path = null;
        if (joinedData != null) {
            String[] dataElement = AppUtility.splitLengthPrefixed(joinedData);
            int size = dataElement.length;
            if (dataElement[0] != null) {
                int type = Integer.valueOf(dataElement[0]);
                // Example: cloud elements [2, 7, F, S, A, D] give "S > A > D", that is service,
                // account and folder name; local elements [1, P] give P.
                if (TYPE_CLOUD == type && 6 <= size) {
                    // フォルダ表示名から取得
                    StringBuffer displayPath = new StringBuffer();
                    displayPath.append(dataElement[3]).append(" > ");
                    displayPath.append(dataElement[4]).append(" > ");
                    displayPath.append(dataElement[5]);
                    path = displayPath.toString();
                } else if (TYPE_LOCAL == type && 2 <= size) {
                    path = dataElement[1];
                }
            }
        }
        return path;
    }

    /**
     * 転送するクラウド上のファイル情報を取得します。
     * 
     * @param joinedData
     *            文字連結したデータ
     * @return UploadParcel
     */
    public static UploadParcel decodeUploadParcel(String joinedData) {
        UploadParcel data = null;
        if (joinedData != null) {
            String[] dataElement = AppUtility.splitLengthPrefixed(joinedData);
            int size = dataElement.length;
            // At least five elements and a non-null type are needed before the type is parsed.
            if (dataElement[0] != null && 5 <= size) {
                int type = Integer.valueOf(dataElement[0]);
                // Only cloud data builds a parcel, from the account id at index 1 and the folder
                // id at index 2; local or unknown types give null.
                if (TYPE_CLOUD == type) {
                    data = new UploadParcel(Integer.valueOf(dataElement[1]), dataElement[2]);
                }
            }
        }
        return data;
    }

    /**
     * 転送するファイルのMIMEタイプの取得
     * 
     * @param file
     *            ファイル名
     * @return MIMEタイプ
     */
    public static String getMimeType(String file) {
        String mimeType = "";

        // Matching uses the lowercased suffix, so Scan.PDF gives application/pdf; a null, empty or
        // unlisted name gives an empty string, never null.
        if (!TextUtils.isEmpty(file)) {
            String checkFileName = file.toLowerCase();

            if (checkFileName.endsWith(".docx")) {
                mimeType = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
            } else if (checkFileName.endsWith(".xlsx")) {
                mimeType = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
            } else if (checkFileName.endsWith(".pptx")) {
                mimeType = "application/vnd.openxmlformats-officedocument.presentationml.presentation";
            } else if (checkFileName.endsWith(".doc")) {
                mimeType = "application/msword";
            } else if (checkFileName.endsWith(".xls")) {
                mimeType = "application/vnd.ms-excel";
            } else if (checkFileName.endsWith(".ppt")) {
                mimeType = "application/vnd.ms-powerpoint";
            } else if (checkFileName.endsWith(".pdf")) {
                mimeType = "application/pdf";
            } else if (checkFileName.endsWith(".jpg")) {
                mimeType = "image/jpeg";
            } else if (checkFileName.endsWith(".jpeg")) {
                mimeType = "image/jpeg";
            } else if (checkFileName.endsWith(".bmp")) {
                mimeType = "image/bmp";
            } else if (checkFileName.endsWith(".gif")) {
                mimeType = "image/gif";
            } else if (checkFileName.endsWith(".png")) {
                mimeType = "image/png";
            } else if (checkFileName.endsWith(".tiff")) {
                mimeType = "image/tiff";
            } else if (checkFileName.endsWith(".xps")) {
                mimeType = "application/vnd.ms-xpsdocument";
            }
        }

        return mimeType;
    }

    /**
     * スキャン結果ファイルを全て削除します。
     * 
     * @param fileList
     *            絶対パスのリスト
     * @return 成功した場合はtrue
     */
    public static boolean deleteFiles(ArrayList<String> fileList) {
        // The result is true when at least one file was deleted, so a list of one deleted file and
        // one missing path gives true; a null or empty list, empty names, missing paths and
        // directories leave it false.
        boolean ret = false;
        if (fileList != null) {
            for (String fileName : fileList) {
                if (!TextUtils.isEmpty(fileName)) {
                    File f = new File(fileName);
                    if (f != null && f.exists() && f.isFile()) {
                        boolean delFlag = f.delete();
                        ret |= delFlag;
                        // A failed delete is logged but does not stop the loop.
                        if (!delFlag) {
                            Logger.logWarning(LOG_TAG,
                                    new StringBuilder("Failed to delete the file. > ").append(f.getAbsolutePath())
                                            .toString());
                        }
                    }
                }
            }
        }
        return ret;
    }

    /**
     * スキャン時のファイルのパスからMyDocumentsツリーのパスへ変換します。
     * 
     * @param filePath
     *            絶対パス
     * @return 変換後のパス
     */
    public static String toMyDocumentsPath(String filePath) {
        // Everything up to and including the first ROOT_PATH match is replaced, so prefix +
        // ROOT_PATH + /scan/a.pdf becomes MyDocuments/scan/a.pdf; a path without ROOT_PATH is
        // returned unchanged.
        int start = filePath.indexOf(StorageFolders.ROOT_PATH);
        if (start != -1) {
            // MyDocumentsのプレフィックスに置換
            filePath = "MyDocuments" + filePath.substring(start + StorageFolders.ROOT_PATH.length());
        }
        return filePath;
    }

    /**
     * 細密PDF言語キーに対応する言語番号が、利用可能な言語番号のリストに含まれるかを判定します。
     * 
     * @param languageKey
     *            言語キー
     * @param availableLanguageCodes
     *            利用可能な言語番号のリスト
     * @return 含まれる場合はtrue
     */
    public static boolean containsLanguage(String languageKey, ArrayList<Integer> availableLanguageCodes) {
        int size = searchablePdfLanguages.length;
        // Only the first row with a matching key is checked, and an unknown key or a code missing
        // from the list gives false. For SEARCHABLE_PDF_KOREAN the code looked up is 9, which is
        // then compared with each list entry.
        for (int i = 0; i < size; i++) {
            if (languageKey.equals(searchablePdfLanguages[i][1])) {
                Integer languageCode = Integer.valueOf(searchablePdfLanguages[i][0]);
                for (Integer availableLanguageCode : availableLanguageCodes) {
                    if (languageCode == availableLanguageCode) {
                        return true;
                    }
                }
                return false;
            }
        }
        return false;
    }

    /**
     * Format 129 gives .jpeg; every other value, 131 included, gives .pdf.
     */
    public static String getExtension(int fileFormat) {
        String extension = null;
        switch (fileFormat) {
        case 129:
            extension = ".jpeg";
            break;
        default:
            extension = ".pdf";
        }
        return extension;
    }

}
