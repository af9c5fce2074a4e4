/*
 * Background task that turns the album photos into one printable file. The launcher's processing
 * flag is shared with the progress dialog's cancel: the flag is raised in onPreExecute, checked
 * before each photo, and checked again in onPostExecute. Any failure or cancel produces a null
 * Uri, and then the print screen does not open.
 */
package eu.sellalin.ineoprint.ui.launcher;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import eu.sellalin.ineoprint.common.StorageFolders;
import eu.sellalin.ineoprint.common.Util;
import eu.sellalin.ineoprint.ui.common.AppPreferences;
import eu.sellalin.ineoprint.ui.common.PSMAsyncTask;
import eu.sellalin.ineoprint.ui.convert.PngToPdfConverter;
import eu.sellalin.ineoprint.ui.log.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Prepares the photos picked in the album for one print job: each photo becomes a JPEG in a temp
 * folder; one photo is printed as that JPEG, several become one PDF in the chosen direction. The
 * print screen opens with the result. Cancel of the progress dialog stops at the next photo.
 */
class PhotoToPdfTask extends PSMAsyncTask<ArrayList<PhotoFileInfo>, Void, Uri> {
    final KMLauncherActivity act;
    /**
     * Passed to the PDF converter; it is only used when there are several photos.
     */
    final int direction;
    private ProgressDialog dialog;

    PhotoToPdfTask(KMLauncherActivity act) {
        // Without an explicit direction, 1 is used.
        this(act, 1);
    }

    PhotoToPdfTask(KMLauncherActivity act, int direction) {
        this.act = act;
        this.direction = direction;
    }

    @Override
    protected void onPreExecute() {
        act.setProcessing(true);
        // The dialog may be null; then the task runs without showing progress.
        dialog = act.createPhotoPrepareDialog(KMLauncherActivity.DLGTAG_PHOTO_PREPARE_FILED);
        if (dialog != null) {
            dialog.show();
        }
    }

    @Override
    protected Uri doInBackground(ArrayList<PhotoFileInfo>... params) {
        // Only the first varargs list is used.
        ArrayList<PhotoFileInfo> photos = params[0];
        // A new folder is made for each run, so one run's files are kept apart from another's.
        String folder = StorageFolders.getInstance().getTimestampedMydocFolder();
        ArrayList<String> jpegPaths = new ArrayList<String>();
        for (PhotoFileInfo info : photos) {
            // Cancel is checked only between photos, so a photo already being decoded is still
            // written before the task stops.
            if (!act.getProcessing()) {
                return null;
            }
            // The JPEG is named after the last segment of the photo's path.
            String jpegPath = folder + File.separator + act.toJpegName(new File(info.path).getName());
            // Try-with-resources closes both streams on every exit, including the early returns of
            // null.
            try (InputStream in = act.getContentResolver().openInputStream(info.uri);
                 OutputStream out = new FileOutputStream(jpegPath)) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                // decodeStream returns null for data it cannot decode; the image is then written
                // as JPEG at quality 100.
                if (bitmap == null || !bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                    return null;
                }
                bitmap.recycle();
            } catch (Exception e) {
                Logger.logError(KMLauncherActivity.TAG10, "photo prepare failed: " + e);
                return null;
            }
            jpegPaths.add(jpegPath);
        }
        // A single photo is printed as its JPEG, with no PDF step. For example, 1 photo gives the
        // JPEG Uri, and 3 photos give one PDF that holds 3 JPEGs.
        if (jpegPaths.size() == 1) {
            return Util.toFileUri(jpegPaths.get(0));
        }
        // The PDF takes its name from the first photo.
        String pdfPath = folder + File.separator + act.toPdfName(new File(photos.get(0).path).getName());
        int paper = AppPreferences.getInstance().getOtherDefPaper(act);
        // The paper size comes from the preferences; any nonzero return from the converter counts
        // as failure.
        if (new PngToPdfConverter().convertPngToPdf(pdfPath, jpegPaths.toArray(new String[0]), paper, direction) != 0) {
            return null;
        }
        return Util.toFileUri(pdfPath);
    }

    @Override
    protected void onPostExecute(Uri result) {
        super.onPostExecute(result);
        if (dialog != null) {
            dialog.dismiss();
        }
        // The flag is read before it is reset; if cancel cleared it during the run, the result is
        // thrown away even when it is not null.
        boolean cancelled = !act.getProcessing();
        act.setProcessing(false);
        // No error is shown here; a failed or cancelled job only closes the dialog.
        if (result != null && !cancelled) {
            act.startPrintActivity(result, null, "Album");
        }
    }
}
