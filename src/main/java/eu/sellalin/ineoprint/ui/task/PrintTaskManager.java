/*
 * Starts and cancels a single WebDavServer task and reports through a TaskCallback. The task and
 * the two strings passed to WebDavServer are static, so every instance shares one task, and the
 * last constructor call decides the strings for all. Starting is refused while an earlier task
 * still runs. Cancelling first marks the task cancelled, then asks it to stop.
 */
package eu.sellalin.ineoprint.ui.task;

import android.os.Build;

public class PrintTaskManager {

    /**
     * Assigned from the constructor's filePath argument; when non-empty it selects the
     * three-argument WebDavServer constructor.
     */
    static String address = "";
    static String extra = "";
    static WebDavServer sTask = null;

    TaskCallback callback = null;

    public PrintTaskManager(TaskCallback taskCallback,String filePath,String printerAdress) {
        callback = taskCallback;
        address = filePath;
        extra = printerAdress;
    }

    public void startTask(TaskCallback callback, String easyId, String key) {
        WebDavServer.configure(callback, easyId, key);
    }

    /**
     * Returns false without starting when a task exists and WebDavServer reports running; a
     * finished task is dropped and replaced. The last two parameters are sent as empty strings.
     */
    public boolean startTaskWithTwo(String easyId, String key) {
        if (sTask != null) {
            if (WebDavServer.isRunning()) {
                return false;
            }
            sTask = null;
        }
        if (address != null && !address.isEmpty()) {
            sTask = new WebDavServer(callback,address,extra);
        } else {
            sTask = new WebDavServer(callback);
        }
        String[] params = new String[4];
        params[0] = easyId;
        params[1] = key;
        params[2] = "";
        params[3] = "";
        sTask.activate(params);
        return true;
    }

    public boolean startTaskWithFour(String easyId, String key, String ssid,
            String enc) {
        if (sTask != null) {
            if (WebDavServer.isRunning()) {
                return false;
            }
            sTask = null;
        }
        if (address != null && !address.isEmpty()) {
            sTask = new WebDavServer(callback,address,extra);
        } else {
            sTask = new WebDavServer(callback);
        }
        String[] params = new String[4];
        params[0] = easyId;
        params[1] = key;
        params[2] = ssid;
        params[3] = enc;
        sTask.activate(params);
        return true;
    }

    public boolean cancelTask() {

        cancelPending();
        if (sTask == null) {
            return false;
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                sTask.setStopping(true);
            }

            // cancelPending has already set the cancelled flag; the result of cancel(true) is
            // returned.
            return sTask.cancel(true);
        }
    }

    public boolean cancelPending() {
        if (sTask == null) {
            return false;
        } else {
            sTask.setCancelled(true);

            return true;
        }
    }

    public boolean isRunning() {
        return sTask != null && WebDavServer.isRunning();
    }

}
