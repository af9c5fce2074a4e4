/*
 * Static helpers for the print and scan screens; the outer class keeps no instance state. They
 * cover byte-array serialization, file copy and delete, and converting GIF, PNG or BMP files to
 * JPEG before patching zero JFIF density fields. They also keep a per-menu SharedPreferences
 * registry that maps integer ids to saved file paths. The prohibited-combination helpers install a
 * model's ini asset, query NativeLibrary and turn the reported ids into message text.
 * convertImageToJpeg runs getImageType, a converter, hasValidJpegHeader and rewriteJpegHeader in
 * that order, and checkProhibitCombPair drives checkProhibitComb through the PROHIBIT_PAIRS table.
 * ConnectionTask and the dialog helpers report whether the selected MFP answers on its ports.
 */
package eu.sellalin.ineoprint.ui.log;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.kmbt.pagescopemobile.NativeLibrary;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.common.Util;
import eu.sellalin.ineoprint.ui.common.PrintScanNetworkErrorDialog;
import eu.sellalin.ineoprint.ui.common.SelectionHolder;
import eu.sellalin.ineoprint.ui.scan.ScanMenuLabels;
import eu.sellalin.ineoprint.ui.selectmfp.ConnectionCheckTask;
import eu.sellalin.ineoprint.ui.selectmfp.RegisteredMfpDao;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.StreamCorruptedException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

import jp.co.dalvolor.sdk.MfpInfo;
import jp.co.dalvolor.sdk.common.ProhibitCombCheckResultList;
import jp.co.dalvolor.sdk.common.ProhibitCombData;
import jp.co.dalvolor.sdk.util.ProductNames;
import jp.co.dalvolor.sdk.util.SettingItems;

/**
 * All members are static; the nested ConnectionTask is the only part that keeps per-object state.
 */
public class ProhibitCombHelper {
    private static final String TAG = ProhibitCombHelper.class.getSimpleName();

    // Each row: {kind looked up, value checked with it, second kind checked with the requested value}
    private static final int[][] PROHIBIT_PAIRS = {
        {44, 46, 47},
        {28, 30, 31},
        {52, 54, 55},
    };

    /**
     * Writes obj with Java serialization into an in-memory buffer. A non-serializable obj makes
     * writeObject throw NotSerializableException, an IOException, which is only printed. The
     * method still returns bo's current contents, so the result is never null, and a non-null
     * array is no proof that serialization succeeded.
     */
    public static byte[] serialize(Object obj) {
        Logger.logTrace(TAG);
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        ObjectOutputStream os = null;
        try {
            os = new ObjectOutputStream(bo);
            os.writeObject(obj);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Logger.logNote(TAG);
        return bo.toByteArray();
    }

    /**
     * Reverses serialize by reading one object from buf. Returns null when the stream is
     * malformed, holds primitive data where an object is expected, or names a class that cannot be
     * loaded. Callers must cast the result and treat null as failure.
     */
    public static Object deserialize(byte[] buf) {
        Logger.logTrace(TAG);
        Object obj = null;
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new ByteArrayInputStream(buf));
            obj = in.readObject();
        } catch (OptionalDataException e) {
            e.printStackTrace();
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Logger.logNote(TAG);
        return obj;
    }

    /***
     * @name getImageType
     * @description drive image type
     * @param path
     *            image file path
     * @return image type (0:others 1:gif 2:png 3:bmp)
     */
    public static int getImageType(final String path) {
        // Only the text after the last dot counts, compared case-insensitively: "scan.PNG" gives
        // 2, "a.tar.gz" gives 0 and a path without a dot gives 0. A dot in a directory with none
        // in the file name, as in "/x.d/file", yields "d/file" and so 0.
        Logger.logTrace(TAG);
        int ret = 0;
        if (null != path) {
            int dotIndex = path.lastIndexOf(".");
            if (dotIndex != -1) {
                String extName = path.substring(dotIndex + 1).toLowerCase();
                if (extName.equals("gif")) {
                    ret = 1;
                } else if (extName.equals("png")) {
                    ret = 2;
                } else if (extName.equals("bmp")) {
                    ret = 3;
                }
            }
        }
        Logger.logNote(TAG);
        return ret;
    }

    public static boolean copyFile(final String fromFilePath,
            final String toFilePath) {
        Logger.logTrace(TAG);
        // Always asks for missing parent directories to be created.
        final boolean result = copyFileCreatingDirs(fromFilePath, toFilePath,
                true);
        Logger.logNote(TAG);
        return result;
    }

    /**
     * Replaces the file at to with a copy of from. Returns false when to has no parent part, when
     * the parent is missing and createDir is false, when mkdirs or createNewFile fails, or when
     * opening or transferring throws. Returns true only after transferTo has run over the full
     * source size.
     */
    public static boolean copyFileCreatingDirs(final String from,
            final String to, final boolean createDir) {
        Logger.logTrace(TAG);
        FileChannel in = null, out = null;
        boolean result = false;
        try {
            // Copy storage
            final File targetFile = new File(to);
            final String targetDirStr = targetFile.getParent();
            // getParent is null for a path without a separator, such as "out.jpg", so such a
            // target is refused. Returning here still runs the finally block, where both channels
            // are still null.
            if (null == targetDirStr) {
                Logger.logWarning(TAG, "The copying process failed.");
                return false;
            } else {
                boolean isCopyExecute = true;
                File targetDir = new File(targetDirStr);
                if (!targetDir.exists()) {
                    if (!createDir) {
                        return false;
                    } else {
                        // If mkdirs returns false, isCopyExecute stays false, the copy is skipped
                        // and result stays false.
                        isCopyExecute = targetDir.mkdirs();
                    }
                }

                Logger.logDebug(TAG, "target = " + targetDir.getAbsolutePath() + " isExist = "
                        + targetDir.exists() + " isFile = " + targetDir.isFile()
                        + " idDir = " + targetDir.isDirectory());

                if (isCopyExecute) {
                    // Delete an old file
                    if (targetFile.exists()) {
                        // If the old target cannot be deleted, createNewFile below returns false
                        // because the file still exists, so the copy is skipped and false is
                        // returned.
                        if (!targetFile.delete()) {
                            Logger.logWarning(TAG, "Delete failed. > " + targetFile.toString());
                        }
                    }

                    // Create a new file
                    isCopyExecute = targetFile.createNewFile();
                    if (isCopyExecute) {
                        // Copy
                        in = new FileInputStream(from).getChannel();
                        out = new FileOutputStream(to).getChannel();
                        in.transferTo(0, in.size(), out);
                        result = true;
                    }
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Each channel is closed in its own try, so a failure closing one still lets the other
            // close.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        Logger.logNote(TAG);
        return result;
    }

    /**
     * Deletes each entry directly inside dirPath, joining names with "/", then deletes the
     * directory itself. Nested directories are not descended into, and no individual delete result
     * is checked. True only means dirPath was an existing directory whose listing succeeded; null,
     * non-directory and unlistable paths give false.
     */
    public static boolean deleteDirectory(final String dirPath) {
        if (dirPath != null) {
            File dirObj = new File(dirPath);
            if (dirObj.isDirectory() && dirObj.exists()) {
                String[] fileList = dirObj.list();
                if (fileList != null) {
                    for (int i = 0; i < fileList.length; ++i) {
                        String filePath = dirPath + "/" + fileList[i];
                        File file = new File(filePath);
                        file.delete();
                    }
                    dirObj.delete();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * False for null; otherwise true only for an existing directory, never for a plain file.
     */
    public static boolean isExistingDirectory(final String path) {
        if (path != null) {
            File file = new File(path);
            return file.isDirectory() && file.exists();
        }
        return false;
    }

    /**
     * Returns default_value for null, empty or non-decimal text and logs an error in each case.
     * For example "42" gives 42, while " 42", "4.2" or "3000000000" give default_value, because
     * Integer.parseInt rejects spaces, fractions and values outside the int range.
     */
    public static int parseIntOrDefault(final String str, final int default_value) {
        int result = default_value;
        if (TextUtils.isEmpty(str)) {
            Logger.logError(TAG, "String is null.");
        } else {
            try {
                result = Integer.parseInt(str);
            } catch (NumberFormatException e) {
                Logger.logError(TAG, "NumberFormatException");
            }
        }
        return result;
    }

    /***
     * @name convertImageToJpeg
     * @description convert image to jpeg image
     * @param fromFilePath
     *            source file path
     * @param toFilePath
     *            destion file path
     * @return 0:success 1:conversion failed other:copy result
     */
    public static int convertImageToJpeg(final String fromFilePath,
            final String toFilePath) {
        // Runs in three phases: pick a converter by extension, or a plain copy for anything else;
        // patch the JFIF header if it has zero fields; then map the result. hasValidJpegHeader
        // reads whatever file exists at toFilePath. If a failed conversion left no file, that
        // check catches FileNotFoundException, returns false and leaves ret untouched.
        Logger.logTrace(TAG);
        int ret = -1;
        // Stays true for the three converter cases. Only the plain-copy branch clears it, so the
        // final result mapping applies to converter results alone.
        boolean isCopy = true;
        switch (getImageType(fromFilePath)) {
            case 3:
                ret = Util.convertBmp2Jpeg(fromFilePath, toFilePath);
                // Converted without error but no file written: encode with Bitmap instead
                File afterBmpImage = new File(toFilePath);
                if ((ret == 0)
                        && (afterBmpImage.isFile() == false)) {
                    // ret is reset to -1 first, so a null bitmap from decodeFile or an IOException
                    // ends as a conversion failure. Only the completed write below sets it back to
                    // 0.
                    ret = -1;
                    try {
                        Bitmap bitmap;
                        bitmap = BitmapFactory.decodeFile(fromFilePath);
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        if ((null != bitmap) && (null != bos)) {
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100,
                                    bos);
                            bos.flush();
                            byte[] img = bos.toByteArray();
                            bos.close();
                            // The encoded bytes are held in memory and written to toFilePath in
                            // one write, which creates or truncates that file.
                            FileOutputStream fos = new FileOutputStream(
                                    toFilePath);
                            fos.write(img);
                            fos.close();
                            ret = 0;
                        }
                    } catch (IOException e) {
                    }
                }
                break;
            case 1:
                ret = Util.convertGif2Jpeg(fromFilePath, toFilePath);
                break;
            case 2:
                ret = Util.convertPng2Jpeg(fromFilePath, toFilePath);
                break;
            default:
                // no copy
                isCopy = false;
                // The copy result becomes 0 or -1 directly. Because isCopy is false, these values
                // are returned unmapped, so this branch yields -1 on failure where the converter
                // branches yield 1.
                if (copyFile(fromFilePath, toFilePath)) {
                    ret = 0;
                } else {
                    ret = -1;
                }
                break;
        }

        // Runs for every branch, copies included. A successful rewrite sets ret to 0 whatever the
        // converter returned, and a failed rewrite sets -1. When no zero field is found, ret is
        // left as it was.
        if (hasValidJpegHeader(toFilePath)) {
            if (rewriteJpegHeader(toFilePath)) {
                ret = 0;
            } else {
                ret = -1;
            }
        }

        // Maps converter results to the documented codes: 0 stays 0 and -1 becomes 1. Any other
        // value, say 5 from a converter, is logged and returned unchanged.
        if (isCopy) {
            if (ret == 0) {
                ret = 0;
            } else if (ret == -1) {
                ret = 1;
            } else {
                Logger.logError(TAG, "convertResult unknown error.[" + ret + "]");
            }
        }

        Logger.logNote(TAG);
        return ret;
    }

    /***
     * @name hasValidJpegHeader
     * @description check whether the JFIF header holds zero fields that need rewriting
     * @param filePath
     *            file path
     * @return true:zero fields found false:otherwise
     */
    private static boolean hasValidJpegHeader(final String filePath) {
        // Proceeds only when the first four bytes are the JPEG start-of-image marker followed
        // directly by an APP0 segment marker. Any other file, including a JPEG whose first segment
        // is not APP0, returns false.
        Logger.logTrace(TAG);
        boolean result = false;
        FileInputStream fin = null;
        try {
            fin = new FileInputStream(filePath);
            if (null != fin) {
                // JfifMarker
                byte[] mVal = new byte[4];
                fin.read(mVal);
                if ((mVal[0] == (byte) 255) && (mVal[1] == (byte) 216)
                        && (mVal[2] == (byte) 255) && (mVal[3] == (byte) 224)) {
                    // Reads the two-byte big-endian segment length, which counts its own two
                    // bytes, hence width - 2 for the rest of the segment. The usual APP0 length
                    // bytes 0 and 16 give 16 and a 14-byte reBuf.
                    int width = (byte) fin.read() * 16 * 16
                            + (byte) fin.read();
                    byte[] reBuf = new byte[width - 2];
                    fin.read(reBuf);
                    // In reBuf, the five identifier bytes and two version bytes come first. Index
                    // 7 is the density-units byte, and indexes 8-9 and 10-11 hold the horizontal
                    // and vertical densities. Units of 0, or either density equal to 0, makes the
                    // method return true.
                    if (reBuf[7] == 0) {
                        result = true;
                    } else if (reBuf[8] == 0 && reBuf[9] == 0) {
                        result = true;
                    } else if (reBuf[10] == 0 && reBuf[11] == 0) {
                        result = true;
                    } else {
                        result = false;
                    }
                }
                fin.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Logger.logNote(TAG);
        return result;
    }

    /***
     * @name rewriteJpegHeader
     * @description rewrite jpeg header
     * @param converFilePath
     *            Is the path of image converted data rewrite file
     * @return true:success other:other
     */
    private static boolean rewriteJpegHeader(final String converFilePath) {
        // Streams converFilePath into a sibling file whose extension is swapped for .tmp, changing
        // three APP0 fields on the way. It then deletes the original and renames the temp file
        // into its place. The byte offsets match the layout that hasValidJpegHeader tests, and
        // convertImageToJpeg calls this only after that test returns true.
        Logger.logTrace(TAG);
        FileInputStream fin = null;
        BufferedOutputStream bout = null;
        // 2 MiB chunk size for the bulk copy of everything after the patched header.
        final int BUFFER_SIZE = 2097152;

        byte[] readBuf = new byte[BUFFER_SIZE];
        byte[] tmpBuf;
        long readFileSize;
        long srcFileSize;
        int readSize;
        File fileObj;
        File tmpFile = null;
        try {
            fin = new FileInputStream(converFilePath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }

        File convertedFile = new File(converFilePath);
        if (null != convertedFile && convertedFile.exists()) {
            // Example: "/tmp/out.jpg" gives the temp file "/tmp/out.tmp"; the last dot anywhere in
            // the path is used.
            int w = converFilePath.lastIndexOf(".");
            String tmpPath = converFilePath.substring(0, w);
            tmpPath += ".tmp";
            tmpFile = new File(tmpPath);
            try {
                bout = new BufferedOutputStream(
                        new FileOutputStream(tmpFile));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                try {
                    fin.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                return false;
            }
        }

        // The copy runs only when the output stream was opened, which requires the converted file
        // to exist. Otherwise nothing is written and the method goes straight to the delete step.
        if ((null != fin) && (null != bout)) {
            fileObj = convertedFile;
            srcFileSize = fileObj.length();
            readFileSize = srcFileSize;
            try {
                // The first 13 bytes pass through unchanged: start-of-image (2), APP0 marker (2),
                // segment length (2), then the five identifier bytes and the two version bytes.
                tmpBuf = new byte[13];
                readSize = fin.read(tmpBuf);
                bout.write(tmpBuf);
                readFileSize -= tmpBuf.length;

                // Density-units byte: a value of 0 becomes 1, any other value is copied as is.
                tmpBuf = new byte[1];
                readSize = fin.read(tmpBuf);
                if (tmpBuf[0] == (byte) 0) {
                    tmpBuf[0] = 1;
                }
                bout.write(tmpBuf);
                readFileSize -= tmpBuf.length;

                // Horizontal density, two bytes big-endian. A value of 0 becomes 1 by setting only
                // the low byte, so 00 00 becomes 00 01; any non-zero value is copied as is.
                tmpBuf = new byte[2];
                readSize = fin.read(tmpBuf);
                if (tmpBuf[0] == (byte) 0 && tmpBuf[1] == 0) {
                    tmpBuf[1] = 1;
                }
                bout.write(tmpBuf);
                readFileSize -= tmpBuf.length;

                // Vertical density, handled the same way as the horizontal one.
                tmpBuf = new byte[2];
                readSize = fin.read(tmpBuf);
                if (tmpBuf[0] == (byte) 0 && tmpBuf[1] == 0) {
                    tmpBuf[1] = 1;
                }
                bout.write(tmpBuf);
                readFileSize -= tmpBuf.length;

                // Copies the rest in chunks of up to BUFFER_SIZE bytes. It counts down from the
                // file length taken before reading, so the loop ends once the whole file has been
                // written.
                while (0 < readFileSize) {
                    readSize = fin.read(readBuf);
                    readFileSize -= readSize;
                    bout.write(readBuf, 0, readSize);
                }
                fin.close();
                bout.close();
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }

        // Delete a converted file
        fileObj = new File(converFilePath);
        if (null != fileObj && fileObj.exists()) {
            boolean isDelete = fileObj.delete();
            if (!isDelete) {
                Logger.logError(TAG, "convertedFile cant delete");
                return false;
            } else if ((isDelete) && (null != tmpFile)) {
                tmpFile.renameTo(new File(converFilePath));
            }
        }

        Logger.logNote(TAG);
        return true;
    }

    /**
     * Records path under the key "save_file"+id and appends id to the comma-separated "save_id"
     * list. Saving 7 when the list is "3,5" gives "3,5,7", and saving into an empty list gives
     * just "7". Duplicates are not checked, so saving 5 again gives "3,5,5" and replaces the
     * stored path. An unknown type or a null context gives false.
     */
    public static boolean saveFileEntry(Context context, int type, int id, String path) {
        Logger.logTrace(TAG);
        boolean bRet = false;
        SharedPreferences prefs = getExecLogPrefs(context, type);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                // An empty or absent list starts fresh, without a leading comma.
                String saveID = prefs.getString("save_id", "");
                if (saveID != null && saveID.length() > 0) {
                    editor.putString("save_id", saveID + ","
                            + Integer.toString(id));
                } else {
                    editor.putString("save_id",
                            Integer.toString(id));
                }
                editor.putString("save_file" + id, path);
                // commit's boolean result is not consulted, so true here only means an editor was
                // obtained.
                editor.commit();
                bRet = true;
            }
        }
        Logger.logNote(TAG);
        return bRet;
    }

    /**
     * Returns the stored path only when id appears as a whole entry of the "save_id" list, so 5
     * does not match "15". Otherwise, or when the preferences are unavailable, returns the empty
     * string. Splitting an empty list yields one empty entry, which never equals a number.
     */
    public static String getSavedFile(Context context, int type, int id) {
        String ret = "";
        SharedPreferences prefs = getExecLogPrefs(context, type);
        if (prefs != null) {
            String saveID = prefs.getString("save_id", "");
            String[] idSet = saveID.split(",");

            String targetId = Integer.toString(id);
            boolean exists = false;

            for (int i = 0; i < idSet.length; i++) {
                if (idSet[i].equals(targetId)) {
                    exists = true;
                    break;
                }
            }

            if (exists) {
                ret = prefs.getString("save_file" + id, "");
            }
        }
        return ret;
    }

    /**
     * Rebuilds "save_id" without any entry equal to id and drops the "save_file"+id key. Example:
     * removing 5 from "3,5,7" gives "3,7," and the trailing comma is then cut, leaving "3,7".
     * Removing the only entry leaves "". Returns false and changes nothing when id is not listed.
     */
    public static boolean removeSavedFile(Context context, int type, int id) {
        boolean ret = false;
        SharedPreferences prefs = getExecLogPrefs(context, type);
        if (prefs != null) {
            String saveID = prefs.getString("save_id", "");
            String[] idSet = saveID.split(",");

            String targetId = Integer.toString(id);
            boolean exists = false;
            StringBuffer idBuffer = new StringBuffer();

            for (int i = 0; i < idSet.length; i++) {
                if (idSet[i].equals(targetId)) {
                    exists = true;
                } else {
                    idBuffer.append(idSet[i]);
                    idBuffer.append(",");
                }
            }

            if (exists) {
                if (idBuffer.length() > 0) {
                    // Each kept entry was followed by a comma, so exactly one trailing comma is
                    // removed. The length check covers the case where no entry was kept.
                    idBuffer.deleteCharAt(idBuffer.length()-1);
                }
                SharedPreferences.Editor e = prefs.edit();
                e.remove("save_file" + id);
                e.putString("save_id", idBuffer.toString());
                e.commit();

                ret = true;
            }
        }
        return ret;
    }

    /**
     * menu 0 maps to the "exec_print" file and 1 to "exec_scan". Any other value, or a null
     * context, gives null, which every caller here turns into a false or empty result.
     */
    private static SharedPreferences getExecLogPrefs(Context context, int menu) {
        String prefsName = null;
        SharedPreferences ret = null;
        if (context == null) {
            Logger.logError(TAG, "context is null at getExecLogDataPrefs()");
        } else {
            if (menu == 0) {
                prefsName = "exec_print";
            } else if (menu == 1) {
                prefsName = "exec_scan";
            }

            if (prefsName != null && prefsName.length() > 0) {
                ret = context.getSharedPreferences(prefsName,
                    Context.MODE_PRIVATE);
            }
        }
        return ret;
    }

    /**
     * The value comes from whichever is_tablet bool resource the current device configuration
     * selects.
     */
    public static boolean isTablet(Context context) {
        Resources res = context.getResources();
        return res.getBoolean(R.bool.is_tablet);
    }

    /**
     * Hands param and the ini path unchanged to NativeLibrary.ProhibitCombInitialization. A null
     * param is replaced by a fresh ProhibitCombData and a warning is logged. That replacement is
     * local, so the caller holds no reference to it.
     */
    public static void initProhibitComb (String iniFile, ProhibitCombData param) {
        if (param == null) {
            param = new ProhibitCombData();
            Logger.logWarning(TAG, "Illegal argument");
        }

        String iniFilePath = iniFile;
        NativeLibrary nativeLibrary = new NativeLibrary();
        nativeLibrary.ProhibitCombInitialization(param, iniFilePath);
    }

    /**
     * Installs the asset "prohibitcomb/<model>.ini" for the selected MFP at
     * Util.getIniPath(context, model). An existing copy is kept unless deleteStaleCopy removed it
     * for being older than the app package. Otherwise parent directories are created and the asset
     * is copied in 8192-byte reads. Returns quietly when getProductId yields an empty name, when
     * resources or assets are unavailable, or on IOException.
     */
    public static void copyProhibitCombIni(Context context) {
        String productId = getProductId(context);
        if (TextUtils.isEmpty(productId)) {
            // if the MFP is not registered, then there is nothing to do
            return;
        }

        StringBuffer targetDirPath = new StringBuffer();
        targetDirPath.append(Util.getIniPath(context, productId));

        // delete a copy that is older than the installed package
        // so that a fresher one gets copied.
        deleteStaleCopy(context, targetDirPath.toString());

        // Checked after the stale-copy deletion, so a copy removed there goes on to the copy step
        // below.
        File iniFile = new File(targetDirPath.toString());
        if (iniFile.exists()) {
            // no copy
            return;
        } else {
            File iniParentDir = iniFile.getParentFile();
            if (iniParentDir != null) {
                if (!iniParentDir.exists()) {
                    Logger.logDebug(TAG, "target = " + iniParentDir.getAbsolutePath() + " isExist = "
                            + iniParentDir.exists() + " isFile = " + iniParentDir.isFile()
                            + " idDir = " + iniParentDir.isDirectory());
                    iniParentDir.mkdirs();
                }
            }
        }

        if (context.getResources() == null
                || context.getResources().getAssets() == null) {
            return;
        }

        AssetManager assetManager = context.getResources().getAssets();
        int size = 0;
        byte[] buf = new byte[8192];
        InputStream in = null;
        FileOutputStream out = null;
        try {
            iniFile.createNewFile();
            // The asset name is built from the model name, so a model name M gives
            // "prohibitcomb/M.ini". If no asset exists for that model, open throws an IOException,
            // which is printed below.
            String iniAssetFile = "prohibitcomb/" + productId + ".ini";
            in = assetManager.open(iniAssetFile);
            out = new FileOutputStream(targetDirPath.toString());
            if (in != null && out != null) {
                while ((size = in.read(buf)) != -1) {
                    out.write(buf, 0, size);
                }
                in.close();
                out.close();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Asks NativeLibrary which settings conflict when idKind is set to idSub and reduces the
     * answer to one SelectionHolder. If any entry is an error, it returns selected 1 with the
     * distinct prohibit ids; otherwise selected 2 with the distinct change-value ids. When nothing
     * conflicts, the holder is returned as constructed. Errors win outright: with one error and
     * three changes, only the error list is returned.
     */
    public static SelectionHolder checkProhibitComb(int idKind, int idSub) {
        SelectionHolder result = new SelectionHolder();

        ProhibitCombCheckResultList param = new ProhibitCombCheckResultList();
        NativeLibrary nativeLibrary = new NativeLibrary();
        // prohibit IDs that are reported as errors
        ArrayList<Integer> msgErrList = new ArrayList<Integer>();
        // values that have to be changed
        ArrayList<Integer> msgChgList = new ArrayList<Integer>();

        // A non-positive return means no conflict, and the list is then ignored even if it holds
        // entries.
        int nRet = nativeLibrary.ProhibitCombCheckResults(idKind, idSub, param);
        if (nRet <= 0) {
            Logger.logDebug(TAG, " ProhibitCombCheckResults() is no prohibit comb : " + nRet);
            //You don't need to do anything
        } else if (param == null || param.size() == 0) {
            Logger.logDebug(TAG, "check result is no prohibit comb.");
            //You don't need to do anything
        } else {
            for(int i = 0; i < param.size(); i++) {
                switch(param.getPcMsgID(i)) {
                    // Message 2 is always reported as an error under its prohibit id; an id
                    // reported twice is kept once.
                    case 2: {
                        if (!msgErrList.contains(param.getProhibitID(i))) {
                            msgErrList.add(param.getProhibitID(i));
                        }
                    } break;
                    // Message 1 proposes a change, and its change-value id is collected. When that
                    // id is -1 there is no value to switch to, so the entry counts as an error
                    // instead.
                    case 1: {
                        int changeId = param.getChangeValueID(i);
                        if (changeId != -1) {
                            if (!msgChgList.contains(changeId)) {
                                msgChgList.add(changeId);
                            }
                        } else {
                            if (!msgErrList.contains(param.getProhibitID(i))) {
                                msgErrList.add(param.getProhibitID(i));
                            }
                        }
                    } break;
                    default:
                        Logger.logError(TAG, "pcMsg is PC_MSG_NONE or other.");
                        break;
                }

            }
            if (msgErrList.size() != 0) {
                result.setSelected(1);
                result.setItems(msgErrList);
            } else if (msgChgList.size() != 0) {
                result.setSelected(2);
                result.setItems(msgChgList);
            } else {
                Logger.logError(TAG, "msgErrList and msgChgList list is no data.");
            }
        }

        return result;
    }

    /**
     * Maps a prohibit id to display text. Some ids give a single label, some a fixed sentence, and
     * others fill the two-argument prohibit_comb_msg_base format. A null context returns null, as
     * do ids with no case such as 12, 13, 16 to 20, 56, 57, 61, 64 and 71 to 111, so callers must
     * handle null.
     */
    public static String getProhibitCombMessage(Context context, int prohibitComb) {
        String message = null;
        if (context == null) {
            Logger.logError(TAG, "context is null.");
        } else {
            switch(prohibitComb) {
            case 1:
                message = context.getString(R.string.print_menu_wording090);
                break;
            // Most groups follow one pattern: the case that opens a group returns the group label
            // alone. The cases after it format prohibit_comb_msg_base with that group label first
            // and the item label second.
            case 2:
                message = context.getString(R.string.prohibit_comb_msg_base, context.getString(R.string.print_menu_wording090),
                                                                                context.getString(R.string.print_menu_wording111));
                break;
            case 3:
                message = context.getString(R.string.prohibit_comb_msg_base, context.getString(R.string.print_menu_wording090),
                                                                                context.getString(R.string.print_menu_wording045));
                break;
            case 4:
                message = context.getString(R.string.prohibit_comb_msg_base, context.getString(R.string.print_menu_wording090),
                                                                                context.getString(R.string.print_menu_wording048));
                break;
            case 5:
                message = context.getString(R.string.prohibit_comb_msg_base, context.getString(R.string.print_menu_wording090),
                                                                                context.getString(R.string.print_menu_wording050));
                break;
            case 6:
                message = context.getString(R.string.prohibit_comb_msg_base, context.getString(R.string.print_menu_wording090),
                                                                                context.getString(R.string.print_menu_wording051));
                break;
            case 7:
                message = context.getString(R.string.prohibit_comb_msg_base, context.getString(R.string.print_menu_wording090),
                                                                                context.getString(R.string.print_menu_wording023));
                break;
            case 8:
                message = context.getString(R.string.prohibit_comb_msg_base, context.getString(R.string.print_menu_wording090),
                                                                                context.getString(R.string.print_menu_wording113));
                break;
            case 9:
                message = context.getString(R.string.print_menu_wording118);
                break;
            case 10:
                message = context.getString(R.string.prohibit_comb_msg_base, context.getString(R.string.print_menu_wording118),
                                                                                context.getString(R.string.print_menu_wording131));
                break;
            case 11:
                message = context.getString(R.string.prohibit_comb_msg_base, context.getString(R.string.print_menu_wording118),
                                                                                context.getString(R.string.print_menu_wording039));
                break;
            case 14:
                message = context.getString(R.string.prohibit_comb_msg_base, context.getString(R.string.print_menu_wording118),
                                                                                context.getString(R.string.print_menu_wording084));
                break;
            case 15:
                message = context.getString(R.string.prohibit_comb_msg_base, context.getString(R.string.print_menu_wording118),
                                                                                context.getString(R.string.print_menu_wording134));
                break;
            case 21:
                message = context.getString(R.string.print_menu_wording145);
                break;
            case 22:
                message = context.getString(R.string.print_menu_wording041);
                break;
            case 23:
                message = context.getString(R.string.print_scan_prohibit_comb_sort_off);
                break;
            case 24:
                message = context.getString(R.string.print_scan_prohibit_comb_sort_on);
                break;
            case 25:
                message = context.getString(R.string.print_menu_wording107);
                break;
            case 26:
                message = context.getString(R.string.print_scan_prohibit_comb_offset_off);
                break;
            case 27:
                message = context.getString(R.string.print_scan_prohibit_comb_offset_on);
                break;
            case 28:
                message = context.getString(R.string.print_menu_wording060);
                break;
            case 29:
                message = context.getString(R.string.print_scan_prohibit_comb_nup_off);
                break;
            case 30:
                message = context.getString(R.string.print_scan_prohibit_comb_nup_on);
                break;
            // 31, 47 and 55 reuse the labels of 28, 44 and 52.
            case 31:
                message = context.getString(R.string.print_menu_wording060);
                break;
            case 32:
                message = context.getString(R.string.prohibit_comb_msg_base, context.getString(R.string.print_menu_wording060),
                                                                                context.getString(R.string.print_menu_wording002));
                break;
            case 33:
                message = context.getString(R.string.prohibit_comb_msg_base, context.getString(R.string.print_menu_wording060),
                                                                                context.getString(R.string.print_menu_wording012));
                break;
            case 34:
                message = context.getString(R.string.prohibit_comb_msg_base, context.getString(R.string.print_menu_wording060),
                                                                                context.getString(R.string.print_menu_wording016));
                break;
            case 35:
                message = context.getString(R.string.prohibit_comb_msg_base, context.getString(R.string.print_menu_wording060),
                                                                                context.getString(R.string.print_menu_wording018));
                break;
            case 36:
                message = context.getString(R.string.prohibit_comb_msg_base, context.getString(R.string.print_menu_wording060),
                                                                                context.getString(R.string.print_menu_wording001));
                break;
            case 37:
                message = context.getString(R.string.print_menu_wording069);
                break;
            case 38:
                message = context.getString(R.string.prohibit_comb_msg_base, context.getString(R.string.print_menu_wording069),
                                                                                context.getString(R.string.print_menu_wording148));
                break;
            case 39:
                message = context.getString(R.string.prohibit_comb_msg_base, context.getString(R.string.print_menu_wording069),
                                                                                context.getString(R.string.print_menu_wording156));
                break;
            case 40:
                message = context.getString(R.string.prohibit_comb_msg_base, context.getString(R.string.print_menu_wording069),
                                                                                context.getString(R.string.print_menu_wording119));
                break;
            case 41:
                message = context.getString(R.string.print_menu_wording080);
                break;
            case 42:
                message = context.getString(R.string.prohibit_comb_msg_base, context.getString(R.string.print_menu_wording080),
                                                                                context.getString(R.string.print_menu_wording104));
                break;
            case 43:
                message = context.getString(R.string.prohibit_comb_msg_base, context.getString(R.string.print_menu_wording080),
                                                                                context.getString(R.string.print_menu_wording123));
                break;
            case 44:
                message = context.getString(R.string.print_menu_wording037);
                break;
            case 45:
                message = context.getString(R.string.print_scan_prohibit_comb_staple_off);
                break;
            case 46:
                message = context.getString(R.string.print_scan_prohibit_comb_staple_on);
                break;
            case 47:
                message = context.getString(R.string.print_menu_wording037);
                break;
            case 48:
                message = context.getString(R.string.prohibit_comb_msg_base, context.getString(R.string.print_menu_wording037),
                                                                                context.getString(R.string.print_menu_wording102));
                break;
            case 49:
                message = context.getString(R.string.prohibit_comb_msg_base, context.getString(R.string.print_menu_wording037),
                                                                                context.getString(R.string.print_menu_wording072));
                break;
            case 50:
                message = context.getString(R.string.prohibit_comb_msg_base, context.getString(R.string.print_menu_wording037),
                                                                                context.getString(R.string.print_menu_wording007));
                break;
            case 51:
                message = context.getString(R.string.prohibit_comb_msg_base, context.getString(R.string.print_menu_wording037),
                                                                                context.getString(R.string.print_menu_wording008));
                break;
            case 52:
                message = context.getString(R.string.print_menu_wording054);
                break;
            case 53:
                message = context.getString(R.string.print_scan_prohibit_comb_punch_off);
                break;
            case 54:
                message = context.getString(R.string.print_scan_prohibit_comb_punch_on);
                break;
            case 55:
                message = context.getString(R.string.print_menu_wording054);
                break;
            case 58:
                message = context.getString(R.string.print_scan_prohibit_comb_print_start_page);
                break;
            case 59:
                message = context.getString(R.string.print_scan_prohibit_comb_print_start_num);
                break;
            case 60:
                message = context.getString(R.string.print_menu_wording034);
                break;
            case 62:
                message = context.getString(R.string.prohibit_comb_msg_base, context.getString(R.string.print_menu_wording034),
                                                                                context.getString(R.string.print_menu_wording059));
                break;
            case 63:
                message = context.getString(R.string.prohibit_comb_msg_base, context.getString(R.string.print_menu_wording034),
                                                                                context.getString(R.string.scan_menu_wording053));
                break;
            case 65:
                message = context.getString(R.string.print_menu_wording033);
                break;
            case 66:
                message = context.getString(R.string.prohibit_comb_msg_base, context.getString(R.string.print_menu_wording033),
                                                                                context.getString(R.string.print_menu_wording147));
                break;
            case 67:
                message = context.getString(R.string.prohibit_comb_msg_base, context.getString(R.string.print_menu_wording033),
                                                                                context.getString(R.string.print_menu_wording112));
                break;
            case 68:
                message = context.getString(R.string.prohibit_comb_msg_base, context.getString(R.string.print_menu_wording033),
                                                                                context.getString(R.string.print_menu_wording021));
                break;
            case 69:
                message = context.getString(R.string.prohibit_comb_msg_base, context.getString(R.string.print_menu_wording033),
                                                                                context.getString(R.string.print_menu_wording030));
                break;
            case 70:
                message = context.getString(R.string.prohibit_comb_msg_base, context.getString(R.string.print_menu_wording033),
                                                                                context.getString(R.string.print_menu_wording020));
                break;
            case 112:
                message = context.getString(R.string.print_menu_wording128);
                break;
            case 113:
                message = context.getString(R.string.print_scan_prohibit_comb_center_staple_off);
                break;
            case 114:
                message = context.getString(R.string.print_scan_prohibit_comb_center_staple_on);
                break;
            case 115:
                message = context.getString(R.string.print_menu_wording091);
                break;
            case 116:
                message = context.getString(R.string.prohibit_comb_msg_base, context.getString(R.string.print_menu_wording091),
                                                                                context.getString(R.string.print_menu_wording115));
                break;
            case 117:
                message = context.getString(R.string.prohibit_comb_msg_base, context.getString(R.string.print_menu_wording091),
                                                                                context.getString(R.string.print_menu_wording076));
                break;
            default:
                break;
            }
        }
        return message;
    }

    /**
     * Removes catName from the item's values. If catName was the current selection, the selection
     * first falls back to defaultValue. A null item or an empty catName does nothing, and a
     * catName that is not listed leaves values unchanged.
     */
    public static void clearProhibitCombEntry(SettingItems.Item prohibit,
            String catName) {
        if (prohibit != null && !TextUtils.isEmpty(catName)) {
            if (prohibit.selected.equals(catName)) {
                prohibit.selected = prohibit.defaultValue;
            }
            prohibit.values.remove(catName);
        }
    }

    /** The same for a menu entry of the SDK (g selected value, h default, e values). */
    public static void clearProhibitCombEntry(jp.co.dalvolor.sdk.util.i.a prohibit,
            String catName) {
        // Same order as the overload above: the selection is reset before the value is removed.
        if (prohibit != null && !TextUtils.isEmpty(catName)) {
            if (prohibit.g.equals(catName)) {
                prohibit.g = prohibit.h;
            }
            prohibit.e.remove(catName);
        }
    }

    /**
     * Wraps one ConnectionCheckTask run against the selected MFP's address and reports through
     * Callback. result moves from RESULT_PENDING to RESULT_SUCCESS only when the check reports a
     * ping. A failed check or a null context is reported with RESULT_PENDING, since no other
     * result code exists. The constructor's extra args are passed back unchanged to onFinished.
     */
    public static class ConnectionTask implements ConnectionCheckTask.ConnectionCallback {
        public static interface Callback {
            public void onFinished(int resultCode, Object... arguments);
        }

        public static int RESULT_SUCCESS = 0;
        public static int RESULT_PENDING = 1;

        /**
         * Both ports are handed to ConnectionCheckTask together with the address.
         */
        public static int SEARCH_PORT = 9100;
        public static int SEARCH_PORT_ALT = 1100;

        private int result;
        private String address;
        private Callback callback;
        private Object[] callbackArgs;

        /**
         * The task starts in RESULT_PENDING with no address; nothing runs until start is called.
         */
        public ConnectionTask (Callback callback, Object...args) {
            this.address = null;
            this.result = RESULT_PENDING;
            this.callbackArgs = args;
            this.callback = callback;
        }

        /**
         * Resets result, so the same task can be started again. With a null context, the callback
         * fires at once, synchronously, with RESULT_PENDING. Otherwise the address of the MFP that
         * RegisteredMfpDao reports as selected is read anew on each start.
         */
        public void start(Context context) {
            this.result = RESULT_PENDING;
            if (context == null) {
                    Logger.logError(TAG, "context is null.");
                    notifyCallback();
            } else {
                address = new RegisteredMfpDao(context).getSelected().getAddress();
                new ConnectionCheckTask(address, SEARCH_PORT, SEARCH_PORT_ALT, this)
                    .activate();
            }
        }

        private void notifyCallback() {
            if (callback!= null) {
                callback.onFinished(result, callbackArgs);
            }
        }

        /**
         * Invoked by ConnectionCheckTask when the check ends; a false pinged leaves result at
         * RESULT_PENDING.
         */
        @Override
        public void onConnectionResult(boolean pinged) {
            if (pinged) {
                result = RESULT_SUCCESS;
            }
            notifyCallback();
        }
    }

    /**
     * Shows at most one PrintScanNetworkErrorDialog per FragmentManager, found by its class-name
     * tag. A second request while one is attached is logged with its message text and dropped.
     * title and message are string resource ids. executePendingTransactions runs just before show,
     * so queued transactions are applied first.
     */
    public static void showNetworkErrorDialog(FragmentManager fm, int title, int message) {
        final String dialogTag = PrintScanNetworkErrorDialog.class.getName();

        Fragment networkErrorDialog = fm.findFragmentByTag(dialogTag);
        if (networkErrorDialog != null) {
            Resources res = networkErrorDialog.getResources();
            Logger.logWarning(TAG
                    , "PrintScanNetworkErrorDialog is already shown. current request = " + res.getString(message));
        } else {
            networkErrorDialog = PrintScanNetworkErrorDialog.newInstance(title, message);
            fm.executePendingTransactions();
            ((PrintScanNetworkErrorDialog) networkErrorDialog).show(fm, dialogTag);
        }
    }

    /**
     * Returns the print or scan network-error string id for menu 0 or 1, and -1 for other menus or
     * a null act or portName. When AppUtility.hasPrinterName accepts portName, a connection-change
     * message replaces that id: pubConnType 2 picks the NFC text, 1 the QR text, anything else the
     * combined one. The replacement happens even for menus that gave -1.
     */
    public static int getNetworkErrorMessageId(FragmentActivity act, String portName, int menu
            , int pubConnType) {

        if (act == null || portName == null) {
            return -1;
        }

        int msgId = -1;
        if (menu == 0) {
            msgId = R.string.print_network_error_message;
        } else if (menu == 1) {
            msgId = R.string.scan_network_error_message;
        }

        if (AppUtility.hasPrinterName(act, portName)) {
            switch (pubConnType) {
            case 2:
                msgId = R.string.wfd_request_connection_change_message_nfc;
                break;
            case 1:
                msgId = R.string.wfd_request_connection_change_message_qr;
                break;
            default:
                msgId = R.string.wfd_request_connection_change_message_qr_nfc;
                break;
            }
        }

        return msgId;
    }

    /**
     * Passes pubConnType 0, so the connection-change case always picks the combined QR and NFC
     * message. Nothing is shown when the id is -1, for example for menu 2 without a matching
     * printer name.
     */
    public static void showNetworkError(FragmentActivity act, String portName, int menu) {
        int msgId = getNetworkErrorMessageId(act, portName, menu, 0);

        if (msgId != -1) {
            FragmentManager fm = act.getSupportFragmentManager();
            showNetworkErrorDialog(fm, R.string.common_caution_dialog_title, msgId);
        }
    }

    /**
     * The same number means something else here than in getProhibitCombMessage. Ids 24, 7 and 4
     * take the SEARCHABLE_PDF, FILE_FORMAT and RESOLUTION labels from ScanMenuLabels, with
     * dependedItem as the second format argument. Other ids and a null context give null.
     */
    public static String getScanProhibitCombMessage(Context context, int prohibitComb, String dependedItem) {
        String message = null;
        if (context == null) {
            Logger.logError(TAG, "context is null.");
        } else {
            switch(prohibitComb) {
            case 24:
                message = context.getString(R.string.prohibit_comb_msg_base, ScanMenuLabels.getLabel(context, "SEARCHABLE_PDF"),
                        dependedItem);
                break;
            case 7:
                message = context.getString(R.string.prohibit_comb_msg_base, ScanMenuLabels.getLabel(context, "FILE_FORMAT"),
                        dependedItem);
                break;
            case 4:
                message = context.getString(R.string.prohibit_comb_msg_base, ScanMenuLabels.getLabel(context, "RESOLUTION"),
                        dependedItem);
                break;
            default:
                break;
            }
        }
        return message;
    }

    /**
     * Runs two checks for a kind listed in PROHIBIT_PAIRS and merges their results, errors before
     * changes. A kind missing from the table, such as 29, returns the holder as constructed
     * without any native call.
     */
    public static SelectionHolder checkProhibitCombPair(int idKind, int idSub) {
        SelectionHolder result = new SelectionHolder();

        // Find starting index
        int found = -1;
        for (int i = 0; i < PROHIBIT_PAIRS.length; ++ i) {
            if (PROHIBIT_PAIRS[i][0] == idKind) {
                found = i;
                break;
            }

        }
        if (found != -1) {
            // Prepare test pairs
            int[][] pairs = new int[2][2];
            pairs[0][0] = PROHIBIT_PAIRS[found][0];
            pairs[0][1] = PROHIBIT_PAIRS[found][1];
            pairs[1][0] = PROHIBIT_PAIRS[found][2];
            pairs[1][1] = idSub;

            // Run tests
            SelectionHolder testResult = new SelectionHolder();
            ArrayList<Integer> errorList = new ArrayList<Integer>();
            ArrayList<Integer> changeList = new ArrayList<Integer>();
            // Errors and changes from both checks are merged without duplicates, in check order.
            // As in checkProhibitComb, a non-empty error list hides every change id.
            for (int i = 0; i < pairs.length; ++ i) {
                testResult = checkProhibitComb(pairs[i][0], pairs[i][1]);
                switch (testResult.getSelected()) {
                case 1:
                    mergeUnique(errorList, testResult.getItems());
                    break;
                case 2:
                    mergeUnique(changeList, testResult.getItems());
                    break;
                default:
                    Logger.logDebug(TAG, "getResult is CHECK_PROHIBIT_RESULT_OK or other.");
                    break;
                }
            }

            if (errorList.size() > 0) {
                result.setItems(errorList);
                result.setSelected(1);
            } else if (changeList.size() > 0) {
                result.setItems(changeList);
                result.setSelected(2);
            }
        }
        return result;
    }

    /**
     * Appends to a each element of b not already present, keeping order: a [3, 5] and b [5, 8]
     * leave a as [3, 5, 8]. Each contains call scans a, so the cost grows with both sizes.
     */
    private static void mergeUnique(ArrayList<Integer> a, ArrayList<Integer> b) {
        if (a == null || b == null) {
                Logger.logError(TAG, "parameters is null.");
        } else {
                for (Integer i : b) {
                        if (!a.contains(i)) {
                                a.add(i);
                        }
                }
        }
    }

    /**
     * Returns the model name for the selected MFP's product id via ProductNames.toModelName.
     * Returns "" when no MFP is registered or the selected one has no info, and
     * copyProhibitCombIni treats "" as nothing to do.
     */
    private static String getProductId(Context context) {
        Logger.logTrace(TAG);
        final RegisteredMfpDao dao = new RegisteredMfpDao(context);
        MfpInfo mfp = null;
        String modelname = "";
        if (dao.getCount() > 0) {
            mfp = dao.getSelectedMfpInfo();
            if (mfp != null) {
                modelname = ProductNames.toModelName(mfp.productId);
            }
        }
        Logger.logNote(TAG);
        return modelname;
    }

    /**
     * Deletes ppdPath when the installed APK file was modified later than it, so a copy made
     * before an app update is replaced on the next copyProhibitCombIni. A missing file, an unknown
     * package name or a null source path leave it in place, and the delete result is not checked.
     */
    private static void deleteStaleCopy (Context context, String ppdPath) {
        File ppdFile = new File(ppdPath);
        if (ppdFile.exists()) {
            long ppdFileDate = ppdFile.lastModified();
            try {
                PackageManager pm = context.getPackageManager();
                PackageInfo pInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                ApplicationInfo appInfo = pInfo.applicationInfo;
                if (appInfo != null) {
                    String apk = appInfo.publicSourceDir;
                    if (apk != null) {
                        File apkFile = new File(apk);
                        if (apkFile.lastModified() > ppdFileDate) {
                            ppdFile.delete();
                        }
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }
}
