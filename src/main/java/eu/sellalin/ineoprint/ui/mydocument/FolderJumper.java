/*
 * Splits a folder path below a root folder into its component names and hands them out one at a
 * time from the top level downward. The constructor builds a stack once; nextFolder peeks at the
 * current name and moveNext pops it and peeks at the following one, returning null once the names
 * run out or when the path did not start with the root.
 */
package eu.sellalin.ineoprint.ui.mydocument;

import eu.sellalin.ineoprint.ui.log.SimpleLog;

import java.io.File;
import java.util.Stack;

/**
 * フォルダの階層をサポートするクラス
 */
public class FolderJumper {
    /**
     * Stays null when the path is not under the root; otherwise its top holds the current folder
     * name.
     */
    private Stack<String> folderStack = null;

    /**
     * コンストラクタ
     * @param folderPath
     * @param rootFolder
     */
    public FolderJumper(String folderPath, String rootFolder) {
        SimpleLog.debugLog("MyDocumentFolderJump", "MyDocumentFolderJump In");
        parseFolderStack(folderPath, rootFolder);
        SimpleLog.debugLog("MyDocumentFolderJump", "MyDocumentFolderJump Out End");
    }

    /**
     * ルートフォルダからの相対パスをスタックに積む
     * @param folderPath
     * @param rootFolder
     */
    private void parseFolderStack(String folderPath, String rootFolder) {
        SimpleLog.debugLog("MyDocumentFolderJump", "MyDocumentFolderJump In");
        if (folderPath != null && rootFolder != null) {
            int idxHead = folderPath.indexOf(rootFolder);
            // The path must begin with rootFolder; otherwise the stack stays null and both
            // accessors return null.
            if (idxHead != 0) {
                return;
            }
            folderStack = new Stack<String>();
            // 残りを解析
            int idxWork = 0;
            String leftPath = folderPath.substring(rootFolder.length());
            // Names are pushed from the last component back so the first one ends on top; e.g.
            // root "/r", path "/r/a/b" gives leftPath "/a/b", pushes "b", then "a", and stops once
            // the separator index reaches 0.
            while (leftPath.contains(File.separator)) {
                idxWork = leftPath.lastIndexOf(File.separator);
                folderStack.push(leftPath.substring(idxWork + 1));
                leftPath = leftPath.substring(0, idxWork);
                if (idxWork <= 0) {
                    break;
                }
            }
        }
        SimpleLog.debugLog("MyDocumentFolderJump", "MyDocumentFolderJump Out End");
    }

    /**
     * 現在のフォルダ名を返す
     * @return
     */
    public String nextFolder() {
        SimpleLog.debugLog("MyDocumentFolderJump", "nextFolder In");
        String ret = null;

        // Peeks without removing; an empty stack, as when folderPath equals rootFolder, yields
        // null.
        if (folderStack != null && folderStack.size() > 0) {
            ret = folderStack.get(folderStack.size() - 1);
        }
        SimpleLog.debugLog("MyDocumentFolderJump", "nextFolder Out End");
        return ret;
    }

    /**
     * スタックを一つ降ろす
     * @return
     */
    public String moveNext() {
        SimpleLog.debugLog("MyDocumentFolderJump", "moveNext In");
        // Pops the current name, then returns the new top, or null when none is left.
        if (folderStack != null && folderStack.size() > 0) {
            folderStack.pop();
        }
        String nextItem = nextFolder();
        SimpleLog.debugLog("MyDocumentFolderJump", "moveNext Out End");
        return nextItem;
    }
}
