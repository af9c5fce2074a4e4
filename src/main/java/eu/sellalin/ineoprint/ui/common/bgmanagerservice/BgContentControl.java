/*
 * Decides, for each command, whether the file behind it is deleted, using managerService's
 * getCmdType, getCommandFilePath and getCmdPathType. preExecuteContent may copy a second command's
 * file path onto the first. compareContent and deleteContent2 delete a command's file depending on
 * its kind and path type, and deleteContentList applies deleteContent2 across a list. Every method
 * goes through the static managerService set by the constructor, so an instance must be built
 * before any call.
 */
package eu.sellalin.ineoprint.ui.common.bgmanagerservice;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.List;

import jp.co.dalvolor.bgmanagerif.Command;

public class BgContentControl {

    public static final String TEMP_DIR =
            Environment.getExternalStorageDirectory().getPath() + "/bg_temp/";

    /**
     * Static, so each new instance replaces the service all instances use.
     */
    private static BGManagerService managerService = null;


    BgContentControl(Context context) {
        DebugLog.logVerbose("BGContentControl", "BGContentControl()" + "Str");
        // Throws ClassCastException unless the context is a BGManagerService.
        managerService = (BGManagerService) context;
        DebugLog.logVerbose("BGContentControl", "BGContentControl()" + "End");
    }


    /**
     * cmds must not be empty. Only when the first command's path type is 13 and exactly two
     * commands are given does it write back a path. Path type 13 with any other list size only
     * logs an error.
     */
    public void preExecuteContent(List<Command> cmds, List<Integer> results, String execUserid) {
        DebugLog.logVerbose("BGContentControl", "preExcuteContent()" + "Str");

        Command cmd1st = cmds.get(0);
        String path = managerService.getCommandFilePath(cmd1st);
        int[] len = new int[1];
        int pathType = managerService.getCmdPathType(path, len);
        if (pathType == 13) {
            DebugLog.logVerbose("BGContentControl", "Command:");
            if (cmds.size() == 2) {
                Command cmdnext = cmds.get(1);
                int kind = managerService.getCmdType(cmdnext);
                if (kind == 11) {
                    path = managerService.getCommandFilePath(cmdnext);
                    DebugLog.logVerbose("BGContentControl", "BG_CMD_TYPE_OUTPUT path = " + path);
                } else if (kind == 10) {
                    if (results.get(1) == 3) {
                    }
                    path = managerService.getCommandFilePath(cmdnext);
                    DebugLog.logVerbose("BGContentControl", "BG_CMD_TYPE_INPUT　path = " + path);
                }
                // For kinds other than 10 and 11, path still holds the first command's own path,
                // so this write leaves it as it was.
                managerService.setCommandFilePath(cmd1st, path);
            } else {
                DebugLog.logError("BGContentControl", "Command:but Command Nothig!" + path);
            }
        } else {
            DebugLog.logVerbose("BGContentControl", "Normal path = " + path);
            int cmdkind = managerService.getCmdType(cmd1st);
            if (cmdkind == 11) {
                DebugLog.logVerbose("BGContentControl", "BG_CMD_TYPE_OUTPUT");
            } else if (cmdkind == 10) {
                DebugLog.logVerbose("BGContentControl", "BG_CMD_TYPE_INTPUT");
            }
        }
        DebugLog.logVerbose("BGContentControl", "preExcuteContent()" + "Str");

    }

    public int setContent2(Command command, String nowUserId, String execUserId) {
        DebugLog.logVerbose("BGContentControl", "setContent()" + "Str nowUserId = " + nowUserId
                    + " execUserId = " + execUserId);

        int ret = 0;

        managerService.getCmdType(command);

        DebugLog.logVerbose("BGContentControl", "setContent()" + "End ret = " + ret);
        return(ret);
    }



    /**
     * Deletes only for kind 11: unconditionally when nextCmd is null, otherwise only when the path
     * type is 12. Returns -1 from deleteUserData2 when the command has no path, else 0.
     */
    public int compareContent(Command command, Command nextCmd){
        DebugLog.logVerbose("BGContentControl", "cmpContent()" + "Str");
        int ret = 0;

        int kind = managerService.getCmdType(command);
        DebugLog.logVerbose("BGContentControl", "cmdKindType = " + kind);
        if (kind == 10) {
        } else if (kind == 11) {
            if (nextCmd != null) {
                int[] len = new int[1];
                String outputPath = managerService.getCommandFilePath(command);
                int pathtype = managerService.getCmdPathType(outputPath, len);
                if (pathtype == 12) {
                    ret = deleteUserData2(command);
                }
            }
            else {
                ret = deleteUserData2(command);
            }
        }

        DebugLog.logVerbose("BGContentControl", "cmpContent()" + "End　ret = " + ret);
        return (ret);
    }


    /**
     * Stops at the first command that returns 2 and returns the last result, so an empty list
     * gives 0.
     */
    public int deleteContentList(List<Command> commandList, String execUserid) {
        DebugLog.logVerbose("BGContentControl", "deleteContent()" + "Str execUserId = " + execUserid);
        int ret = 0;

        for(Command cmd : commandList) {
            ret = deleteContent2(cmd, execUserid);
            if(ret == 2) {
                break;
            }
        }
        DebugLog.logVerbose("BGContentControl", "deleteContent()" + "End");
        return(ret);
    }


    /**
     * Kind 10 deletes the file only when its path type is 12 and always returns 0. Any other kind
     * goes through deleteUserData2, whose -1 (no path) maps to 2, which makes deleteContentList
     * stop.
     */
    public int deleteContent2(Command command, String execUserid) {
        DebugLog.logVerbose("BGContentControl", "deleteContent()" + "Str execUserId = " + execUserid);
        int ret = 0;

        int kind = managerService.getCmdType(command);
        if(kind == 10) {
            int [] len = new int [1];
            String path = managerService.getCommandFilePath(command);
            int pathtype = managerService.getCmdPathType(path,len);
            if(pathtype == 12) {
                BgContentControl.this.deleteData2(path);
            }
        } else {
            if(deleteUserData2(command) == 0) {
                ret = 0;
            } else {
                ret = 2;
            }
        }
        DebugLog.logVerbose("BGContentControl", "deleteContent()" + "End ret = " + ret);
        return(ret);
    }



    private void deleteData2(String path) {
        DebugLog.logVerbose("BGContentControl", "deleteData()" + "Str filePath = " + path);

        if (path == null) {
            DebugLog.logError("BGContentControl", "filePath is null!");
        } else {
            // File.delete returns false rather than throwing when the file is missing or cannot be
            // removed; the result is only logged.
            boolean result = new File(path).delete();
            if (result) {
                DebugLog.logVerbose("BGContentControl", "file delete is Success");
            } else {
                DebugLog.logVerbose("BGContentControl", "file delete is Fail");
            }
            DebugLog.logVerbose("BGContentControl", "deleteData()" + "End　ret = " + result);
        }
    }


    /**
     * Returns -1 only when the command has no file path; a failed delete still returns 0.
     */
    private int deleteUserData2(Command command) {
        DebugLog.logVerbose("BGContentControl", "deleteUserData()" + "Str");
        int ret = 0;
        String targetPath = managerService.getCommandFilePath(command);
        if (targetPath != null) {
            deleteData2(targetPath);
        } else {
            ret = -1;
        }
        DebugLog.logVerbose("BGContentControl", "deleteUserData()" + "End ret = " + ret);
        return(ret);
    }
}
