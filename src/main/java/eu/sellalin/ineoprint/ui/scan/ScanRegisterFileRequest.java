/*
 * Carries one registration request: the file name, whether a new file is created, and the raw
 * register directory, which callers assign after construction.
 */
package eu.sellalin.ineoprint.ui.scan;

import eu.sellalin.ineoprint.ui.common.ResultCode;
import eu.sellalin.ineoprint.ui.log.Logger;

/**
 * 登録操作でファイル名入力を受け取る为に使用されます.
 *
 */
public class ScanRegisterFileRequest extends ResultCode {
    /** ロガー用ログタグ */
    private static final String logTag = ScanRegisterFileRequest.class.getSimpleName();
    
    public String fileName;
    public boolean createNew;
    public String registerDirData;
    
    public ScanRegisterFileRequest(String name, boolean isNew) {
        // Passes the fixed result code 2007 to ResultCode so receivers can tell this result apart.
        super(2007);

        Logger.logTrace(logTag);
        
        this.fileName = name;
        this.createNew = isNew;
        
        Logger.logNote(logTag);
    }
}
