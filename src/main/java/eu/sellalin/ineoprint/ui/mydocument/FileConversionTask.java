/*
 * Runs in the background to turn a list of file paths into file URIs on an intent, converting
 * image types 1 to 3 to JPEG first. It then starts that intent for a result with request code 100.
 * The task expects three arguments in this order: the path list, the intent to fill, and a Boolean
 * that is passed to the activity when choosing a temporary folder.
 */
package eu.sellalin.ineoprint.ui.mydocument;

import android.content.Intent;
import android.net.Uri;

import eu.sellalin.ineoprint.ui.common.PSMAsyncTask;
import eu.sellalin.ineoprint.ui.log.Logger;
import eu.sellalin.ineoprint.ui.log.ProhibitCombHelper;

import java.io.File;
import java.util.ArrayList;

class FileConversionTask extends PSMAsyncTask {
    final MyDocumentActivity activity;

    FileConversionTask(MyDocumentActivity activity) {
        this.activity = activity;
    }

    @Override // eu.sellalin.ineoprint.ui.common.PSMAsyncTask
    protected Object doInBackground(Object[] objects) {
        return convertFiles(objects);
    }

    @Override // eu.sellalin.ineoprint.ui.common.PSMAsyncTask
    protected void onPostExecute(Object result) {
        deliverResult((Intent) result);
    }

    @SuppressWarnings("unchecked")
    protected Intent convertFiles(Object... obj) {
        // The argument order is fixed; arguments in any other order fail at these casts with
        // ClassCastException.
        ArrayList<String> pathList = (ArrayList<String>) obj[0];
        Intent intent = (Intent) obj[1];
        Boolean useTempFolder = (Boolean) obj[2];
        ArrayList<String> pathList2 = new ArrayList<>();
        String tempFolderPath = null;
        for (String path : pathList) {
            String outputPath;
            int ret;
            // Types 1 to 3 are converted into the temporary folder. Any other type passes through
            // unchanged with a result of 0.
            switch (ProhibitCombHelper.getImageType(path)) {
                case 1:
                case 2:
                case 3:
                    // The temporary folder is resolved once, on the first file that needs converting
                    if (tempFolderPath == null) {
                        tempFolderPath = this.activity.getTempFolderPath(useTempFolder);
                        // Without a temporary folder the whole task returns null, so no intent is
                        // started at all.
                        if (tempFolderPath == null) {
                            return null;
                        }
                    }
                    outputPath = this.activity.buildJpgPath(path, tempFolderPath);
                    ret = ProhibitCombHelper.convertImageToJpeg(path, outputPath);
                    break;
                default:
                    outputPath = path;
                    ret = 0;
                    break;
            }
            // A failed conversion is logged and that file is dropped, so the intent can carry
            // fewer URIs than the paths given, or none.
            if (ret != 0) {
                Logger.logError(MyDocumentActivity.TAG3, "File Conversion Failed : " + path);
                continue;
            }
            pathList2.add(outputPath);
        }
        ArrayList<Uri> uriList = new ArrayList<>();
        for (String path2 : pathList2) {
            Uri uri = Uri.fromFile(new File(path2));
            uriList.add(uri);
        }
        intent.putParcelableArrayListExtra("content", uriList);
        return intent;
    }

    protected void deliverResult(Intent result) {
        super.onPostExecute(result);
        // A null result, which comes from a missing temporary folder, starts nothing.
        if (result != null) {
            this.activity.startActivityForResult(result, 100);
        }
    }
}
