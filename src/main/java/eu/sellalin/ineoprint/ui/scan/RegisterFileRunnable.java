/*
 * Starts a RegisterFileTask with the destination path given to the constructor, then ends this
 * runnable.
 */
package eu.sellalin.ineoprint.ui.scan;

import eu.sellalin.ineoprint.ui.common.PSMRunnable;

/**
 * ファイル登録処理を起動するクラス
 * 
 */
class RegisterFileRunnable extends PSMRunnable {
    final ScanActivity scanActivity;
    final String filePath;

    /**
     * コンストラクタ
     */
    RegisterFileRunnable(ScanActivity act, String path) {
        super();
        scanActivity = act;
        filePath = path;
    }


    @Override
    public void run() {
        RegisterFileTask task = new RegisterFileTask(RegisterFileRunnable.this);
        // RegisterFileTask reads the destination from its first String argument.
        task.activate(filePath);
        super.end();
    }
}
