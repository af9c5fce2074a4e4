/*
 * Describes a local-storage account: the constructor hands id, account name and root path to
 * AccountDataInfo, and the overrides report a fixed type code of 5 and the storage name looked up
 * from that code.
 */
package eu.sellalin.ineoprint.ui.storage.local;

import eu.sellalin.ineoprint.ui.log.SimpleLog;
import eu.sellalin.ineoprint.ui.storage.ResourceUtil;
import eu.sellalin.ineoprint.ui.storage.account.AccountDataInfo;

/**
 * アカウント情報（ローカルストレージ用）
 */
public class LocalStorageAccountInfo extends AccountDataInfo {

    /**
     * コンストラクタ
     *
     * @param id          識別用のID
     * @param accountname ストレージのアカウント名
     * @param rootPath    パス情報
     */
    public LocalStorageAccountInfo(int id, String accountname, String rootPath) {
        // The superclass receives all three values before any logging, and this class keeps no
        // fields of its own.
        super(id, accountname, rootPath);
        SimpleLog.debugLog("LocalStorageAccountInfo", "LocalStorageAccountInfo In");

        SimpleLog.debugLog("LocalStorageAccountInfo", "LocalStorageAccountInfo Out End");
    }

    /**
     * このインスタンスのストレージサービスを取得する
     *
     * @return ストレージサービス名
     */
    @Override
    public String getAccountType() {
        SimpleLog.debugLog("LocalStorageAccountInfo", "getStorageServiceName In");

        SimpleLog.debugLog("LocalStorageAccountInfo", "getStorageServiceName Out End");

        // The name is resolved from the same code 5 that getStorageType returns, so the two
        // results stay tied to one type.
        return ResourceUtil.getStringStorageNameFromAccountType(5);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getStorageType() {
        SimpleLog.debugLog("LocalStorageAccountInfo", "getType In");

        SimpleLog.debugLog("LocalStorageAccountInfo", "getType Out End");

        return 5;
    }

    /**
     * Authパラメータを取得する
     *
     * @return 常に null
     */
    @Override
    public String getRootPath() {
        SimpleLog.debugLog("LocalStorageAccountInfo", "getAuthParam In");

        SimpleLog.debugLog("LocalStorageAccountInfo", "getAuthParam Out End");

        // Returns null no matter which rootPath was passed to the constructor.
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setNames(String accountName, String rootPath,
                         String titleName) {
        super.setNames(accountName, rootPath, titleName);
    }

}
