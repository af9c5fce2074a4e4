/*
 * Gathers the app's shared helpers: it builds Android alert dialogs, stores int preferences, turns
 * the URIs of share and view intents into AttachmentItem lists, classifies them by format code,
 * picks a print mode from size limits, renders pictures into numbered PNG pages, writes JPEGs,
 * copies files and content streams, sorts folder and file lists by a saved sort option and
 * resolves file paths from content URIs. Shared input flows through getSharedFiles, which calls
 * queryFileInfo or createFileInfo, then resolveMimeType, then resolveFilePath with addWithPath or
 * addIfValid. The resulting items later feed getFormatCode, excludeFormats and getPrintMode. State
 * shared across calls is static: the lazily built MIME-to-code map, the cached directory paths and
 * the public size limits read by getPrintMode and getRotationFlag. Non-static methods are reached
 * through getInstance.
 */
package eu.sellalin.ineoprint.common;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Picture;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.common.AttachmentItem;
import eu.sellalin.ineoprint.ui.common.exception.KMAppException;
import eu.sellalin.ineoprint.ui.common.exception.KMAppPageOver;
import eu.sellalin.ineoprint.ui.data.ParamHolder;
import eu.sellalin.ineoprint.ui.log.AppUtility;
import eu.sellalin.ineoprint.ui.mydocument.SortPreferences;
import eu.sellalin.ineoprint.ui.storage.DownloadItem;
import eu.sellalin.ineoprint.ui.storage.DownloadableFile;
import eu.sellalin.ineoprint.ui.storage.Folder;
import eu.sellalin.ineoprint.ui.log.Logger;
import jp.co.dalvolor.sdk.util.SocketUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One instance, returned by getInstance, serves the dialog, preference, sharing and format helpers
 * that are instance methods; everything else is static and shares the format map, the cached
 * directory paths and the size limits declared at the end of the class.
 */
public class Util {
    private static final String TAG = Util.class.getName();

    public static final byte[] zeroKey = {
        0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
        0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
    };

    public static final byte[] zeroIv = {
        0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
        0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
    };

    /**
     * instance of Util
     */
    private static final Util INSTANCE = new Util();

    /**
     * create Util
     */
    private Util() {
    }

    /**
     * get instance
     * 
     * @return
     */
    public static Util getInstance() {
        // INSTANCE is created when the class loads, so every caller shares one object; the class
        // has no instance fields, so the instance methods keep no per-object state.
        return INSTANCE;
    }

    /**
     * AlertDialog SingleChoice
     * 
     * @param context
     * @param message
     * @param items
     * @param positiveListener
     * @param itemListener
     */
    public AlertDialog showSingleChoiceDialog(Context context, String message, String[] items, int check, DialogInterface.OnClickListener positiveListener,
                                              DialogInterface.OnClickListener itemListener) {
        // Without a context there is nothing to build a dialog on, so callers get null instead of
        // a shown dialog and must check for it.
        if (context == null) {
            return null;
        }

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

        alertDialogBuilder.setTitle(message);
        // check is the index of the item shown as selected when the dialog opens; itemListener
        // fires on each tap while the dialog stays open, and the choice is only confirmed through
        // positiveListener.
        alertDialogBuilder.setSingleChoiceItems(items, check, itemListener);
        alertDialogBuilder.setPositiveButton(R.string.dialog_ok, positiveListener);
        // Cancel always gets a NoOpClickListener built with this helper, so callers of this
        // variant cannot attach their own Cancel handling; showSingleChoiceDialogWithNegative
        // takes a listener for that.
        alertDialogBuilder.setNegativeButton(R.string.dialog_cancel, new NoOpClickListener(this));

        AlertDialog dialog = alertDialogBuilder.create();

        dialog.show();

        return dialog;
    }

    /**
     * showSingleChoiceDialogWithNegative
     * 
     * @param context
     * @param message
     * @param items
     * @param check
     * @param positiveListener
     * @param itemListener
     * @param negativeListener
     */
    public AlertDialog showSingleChoiceDialogWithNegative(Context context, String message, String[] items, int check,
                                                          DialogInterface.OnClickListener positiveListener,
                                                          DialogInterface.OnClickListener itemListener,
                                                          DialogInterface.OnClickListener negativeListener) {
        // Same null-context rule as showSingleChoiceDialog: null is returned and nothing is shown.
        if (context == null) {
            return null;
        }

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

        alertDialogBuilder.setTitle(message);
        alertDialogBuilder.setSingleChoiceItems(items, check, itemListener);
        alertDialogBuilder.setPositiveButton(R.string.dialog_ok, positiveListener);
        // Unlike showSingleChoiceDialog, Cancel runs the caller's negativeListener; a null
        // listener leaves only the default dismiss behaviour.
        alertDialogBuilder.setNegativeButton(R.string.dialog_cancel, negativeListener);

        AlertDialog dialog = alertDialogBuilder.create();

        dialog.show();

        return dialog;
    }

    /**
     * showSingleChoiceDialogWithCancel
     * 
     * @param context
     * @param message
     * @param items
     * @param check
     * @param positiveListener
     * @param itemListener
     * @param negativeListener
     * @param cancelListener
     */
    public AlertDialog showSingleChoiceDialogWithCancel(Context context, String message, String[] items, int check,
                                                        DialogInterface.OnClickListener positiveListener,
                                                        DialogInterface.OnClickListener itemListener,
                                                        DialogInterface.OnClickListener negativeListener,
                                                        DialogInterface.OnCancelListener cancelListener) {
        // Same null-context rule as the other single-choice dialogs.
        if (context == null) {
            return null;
        }

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

        alertDialogBuilder.setTitle(message);
        alertDialogBuilder.setSingleChoiceItems(items, check, itemListener);
        alertDialogBuilder.setPositiveButton(R.string.dialog_ok, positiveListener);
        alertDialogBuilder.setNegativeButton(R.string.dialog_cancel, negativeListener);
        // cancelListener runs when the dialog is dismissed without a button, such as by the back
        // key, which neither button listener sees.
        alertDialogBuilder.setOnCancelListener(cancelListener);

        AlertDialog dialog = alertDialogBuilder.create();

        dialog.show();

        return dialog;
    }

    /**
     * showInfoDialog
     * 
     * @param context
     * @param title
     * @param message
     */
    public static void showInfoDialog(Context context, int title, String message) {
        // The title comes from a string resource id while the message is plain text; OK gets a
        // DismissClickListener, and the shown dialog is not returned, so callers cannot close it
        // themselves.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setIcon(R.drawable.dialog_info);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.dialog_ok, new DismissClickListener());
        builder.show();
    }

    /**
     * 
     * @param context
     * @param title
     * @param message
     */
    public static void showInfoDialog(Context context, String title, String message) {
        // Same dialog as the resource-title overload, but with a literal title and a
        // DismissClickListener2 on OK.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(R.drawable.dialog_info);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.dialog_ok, new DismissClickListener2());
        builder.show();
    }

    /**
     * showConfirmDialog
     * 
     * @param context
     * @param title
     * @param message
     * @param okListener
     */
    public static AlertDialog showConfirmDialog(Context context, int title, int message, DialogInterface.OnClickListener okListener) {
        // Returns the shown dialog; Cancel has no listener, so pressing it only closes the dialog,
        // while okListener alone carries the confirmation.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(R.drawable.dialog_info);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.dialog_ok, okListener);
        builder.setNegativeButton(R.string.dialog_cancel, null);
        return builder.show();
    }

    /**
     * showConfirmDialog
     * 
     * @param context
     * @param title
     * @param message
     * @param okListener
     */
    public static AlertDialog showConfirmDialog(Context context, int title, String message, DialogInterface.OnClickListener okListener) {
        // Same as the overload above except that the message is given as text rather than a
        // resource id.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(R.drawable.dialog_info);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.dialog_ok, okListener);
        builder.setNegativeButton(R.string.dialog_cancel, null);
        return builder.show();
    }

    /**
     * showMessageDialog
     * 
     * @param context
     * @param message
     * @param okListener
     */
    public static void showMessageDialog(Context context, String message, DialogInterface.OnClickListener okListener) {
        // No title is set, so only the icon and message show; OK runs okListener, which may be
        // null to just close.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(R.drawable.dialog_info);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.dialog_ok, okListener);
        builder.show();

    }

    /**
     * showTitledMessageDialog
     * 
     * @param context
     * @param title
     * @param message
     * @param okListener
     */
    public static void showTitledMessageDialog(Context context, int title, String message, DialogInterface.OnClickListener okListener) {
        // Same as showMessageDialog plus a title taken from a resource id.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(R.drawable.dialog_info);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.dialog_ok, okListener);
        builder.show();

    }

    /**
     * saveIntPreference
     * 
     * @param context
     * @param key
     * @param value
     * @return
     */
    public boolean saveIntPreference(Context context, String key, int value) {
        // All int preferences go to the private file named "pref"; commit writes synchronously and
        // its result is returned, so false means the value was not persisted.
        SharedPreferences pref = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(key, value);
        return editor.commit();
    }

    /**
     * loadIntPreference
     * 
     * @param context
     * @param key
     * @param defaultValue
     * @return
     */
    public int loadIntPreference(Context context, String key, int defaultValue) {
        // Reads the same "pref" file that saveIntPreference writes; defaultValue comes back when
        // the key was never saved.
        SharedPreferences pref = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
        return pref.getInt(key, defaultValue);
    }

    /**
     * isReady
     * 
     * @param context
     * @return
     */
    public boolean isReady(Context context) {
        // Readiness here is only the network connectivity that AppUtility reports for the context.
        return AppUtility.isNetworkConnected(context);
    }

    /**
     * getFileExtension
     * 
     * @param fileName
     * @return
     */
    public static String getFileExtension(String fileName) {
        // Only a dot after the first character counts: "a.b.pdf" gives "pdf", ".hidden" gives ""
        // because its dot is at index 0, and "name." gives "" since nothing follows the dot. The
        // extension keeps its case.
        int index = fileName.lastIndexOf('.');
        if (index > 0) {
            return fileName.substring(index + 1);
        }
        return "";
    }

    /**
     * getMimeType
     * 
     * @param ex
     * @return
     */
    public static String getMimeType(String ex) {
        // An unknown extension yields null, which resolveMimeType relies on to move to its next
        // source; resolveMimeType lower-cases the extension before calling this.
        MimeTypeMap mtm = MimeTypeMap.getSingleton();
        return mtm.getMimeTypeFromExtension(ex);
    }

    /**
     * Folder, ending in a separator, where files received by the WebDAV scan wait before upload.
     */
    public static String getScanWorkDirectory(Context context) {
        return StorageFolders.getInstance().getScanTempFolder() + File.separator;
    }

    /**
     * getLocalIpAddress(IPv4)
     * 
     * @return
     */
    public static String getLocalIpAddress() {
        Enumeration<NetworkInterface> nis = null;
        try {
            // On a SocketException the enumeration stays null and the loopback address is returned
            // below, so callers always get a non-null string.
            nis = NetworkInterface.getNetworkInterfaces();
        } catch (SocketException e) {
            e.printStackTrace();
        }

        if (nis == null) {
            return "127.0.0.1";
        }

        while (nis.hasMoreElements()) {
            NetworkInterface ni = nis.nextElement();
            Enumeration<InetAddress> ias = ni.getInetAddresses();
            while (ias.hasMoreElements()) {
                InetAddress ia = ias.nextElement();
                if (ia instanceof Inet4Address) {
                    String addr = ia.getHostAddress();
                    if (!"127.0.0.1".equals(addr) && !"0.0.0.0".equals(addr)) {
                        return addr;
                    }
                }
            }
        }
        return "127.0.0.1";
    }

    /**
     * Extract shared files
     * 
     * @param intent
     * @param resolver
     * @param context
     * @return
     */
    public ArrayList<AttachmentItem> getSharedFiles(Intent intent, ContentResolver resolver, Context context) {
        // Three intent shapes are handled: one stream for ACTION_SEND, a list of streams for
        // ACTION_SEND_MULTIPLE or any other non-VIEW action carrying EXTRA_STREAM, and otherwise
        // the intent's data URI. Each URI becomes an AttachmentItem, gets a MIME type and is added
        // only if a readable path is found. The result is null when a file path is unreadable or a
        // content query fails, and an empty or partial list when a URI is missing, so callers must
        // handle both.
        ArrayList<AttachmentItem> fileList = new ArrayList<AttachmentItem>();
        Uri stream;
        String uriString;

        if (Intent.ACTION_SEND.equals(intent.getAction()) && intent.hasExtra(Intent.EXTRA_STREAM)) {
            stream = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            uriString = stream != null ? stream.toString() : null;
            // A SEND intent whose stream extra is null yields an empty list rather than null.
            if (uriString == null) {
                return fileList;
            }
            // file: URIs are read straight from the file system; createFileInfo returns null for
            // an unreadable path, and that aborts the whole call with null.
            if (ContentResolver.SCHEME_FILE.equals(stream.getScheme())) {
                AttachmentItem afi = createFileInfo(stream.getPath());
                if (afi == null) {
                    return null;
                }
                resolveMimeType(afi, intent);
                addIfValid(fileList, afi);

            } else if (ContentResolver.SCHEME_CONTENT.equals(stream.getScheme())) {
                // content: URIs are described by the provider's DATA, DISPLAY_NAME, SIZE and
                // MIME_TYPE columns; a missing column or a failed query gives null here, which
                // also aborts with null.
                AttachmentItem afi = Util.getInstance().queryFileInfo(resolver, stream);
                if (afi == null) {
                    return null;
                }
                resolveMimeType(afi, intent);
                // The DATA path from the query may be missing or unreadable, so resolveFilePath
                // supplies either the provider's path or a copy of the stream in the files
                // directory, and addWithPath keeps whichever is readable.
                String filePath = resolveFilePath(stream, resolver, context, afi);
                if (filePath != null) {
                    addWithPath(fileList, afi, filePath);
                }
            }
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction()) && intent.hasExtra(Intent.EXTRA_STREAM)
                || !Intent.ACTION_VIEW.equals(intent.getAction()) && intent.hasExtra(Intent.EXTRA_STREAM)) {
            // The extra is read as a list even for non-SEND_MULTIPLE actions that carry
            // EXTRA_STREAM; a null list leaves the result empty.
            ArrayList<Uri> uries = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            if (uries != null) {
                for (Uri uri : uries) {
                    uriString = uri != null ? uri.toString() : null;
                    // A null entry ends the loop and returns the items gathered so far, so later
                    // URIs in the list are not looked at.
                    if (uriString == null) {
                        return fileList;
                    }
                    if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
                        AttachmentItem afi = createFileInfo(uri.getPath());
                        if (afi == null) {
                            return null;
                        }
                        resolveMimeType(afi, intent);
                        addIfValid(fileList, afi);

                    } else if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
                        // Unlike the single-stream branches, content URIs here do not go through
                        // resolveFilePath, so an item is kept only when the DATA path the provider
                        // reports is itself readable.
                        AttachmentItem afi = Util.getInstance().queryFileInfo(resolver, uri);
                        if (afi == null) {
                            return null;
                        }
                        resolveMimeType(afi, intent);
                        addIfValid(fileList, afi);
                    }
                }
            }
        } else {
            // For VIEW and for intents without EXTRA_STREAM the URI comes from getData; a missing
            // URI yields an empty list.
            Uri data = intent.getData();
            uriString = data != null ? data.toString() : null;
            if (uriString == null) {
                return fileList;
            }
            if (ContentResolver.SCHEME_FILE.equals(data.getScheme())) {
                AttachmentItem afi = createFileInfo(data.getPath());
                if (afi == null) {
                    return null;
                }
                resolveMimeType(afi, intent);
                addIfValid(fileList, afi);

            } else if (ContentResolver.SCHEME_CONTENT.equals(data.getScheme())) {
                AttachmentItem afi = Util.getInstance().queryFileInfo(resolver, data);
                if (afi == null) {
                    return null;
                }
                resolveMimeType(afi, intent);
                // Same path resolution as the ACTION_SEND branch, including the copy into the
                // files directory when the provider gives no usable path.
                String filePath = resolveFilePath(data, resolver, context, afi);
                if (filePath != null) {
                    addWithPath(fileList, afi, filePath);
                }
            }
        }
        return fileList;
    }

    /**
     * exclude formats
     * 
     * @param afis
     * @param paramHolder
     * @return
     */
    public ArrayList<AttachmentItem> excludeFormats(ArrayList<AttachmentItem> afis, ParamHolder paramHolder) {
        // Items keep their input order; an item is dropped when containsFormat returns true for
        // its format, and formats without a case below (codes 5, 7, 11, 13, 14 and -1) are always
        // kept.
        ArrayList<AttachmentItem> afisClassified = new ArrayList<AttachmentItem>();
        for (AttachmentItem afi : afis) {
            boolean cannotAdd = false;
            switch (Util.getFormatCode(afi.getMimeType(), afi.getName())) {
            case 0:
            case 1:
            case 2:
            case 3:
                // GIF, PNG and BMP (codes 1 to 3) are grouped with JPEG, so a holder listing
                // "JPEG" removes all four image kinds; TIFF, DOCX, XLSX, PPTX, PDF and XPS each
                // test their own name.
                cannotAdd = containsFormat(paramHolder, "JPEG");
                break;
            case 4:
                cannotAdd = containsFormat(paramHolder, "TIFF");
                break;
            case 6:
                cannotAdd = containsFormat(paramHolder, "DOCX");
                break;
            case 8:
                cannotAdd = containsFormat(paramHolder, "XLSX");
                break;
            case 12:
                cannotAdd = containsFormat(paramHolder, "PPTX");
                break;
            case 9:
                cannotAdd = containsFormat(paramHolder, "PDF");
                break;
            case 10:
                cannotAdd = containsFormat(paramHolder, "XPS");
                break;
            default:
                break;
            }
            if (!cannotAdd) {
                afisClassified.add(afi);
            }
        }
        return afisClassified;
    }

    /**
     *containsFormat
     * 
     * @param paramHolder
     * @param str
     * @return
     */
    public boolean containsFormat(ParamHolder paramHolder, String str) {
        // Starts as true so that a null holder marks every tested format as not addable; with a
        // holder the result is true only if one of its values equals str exactly, case included.
        // Example: values {"PDF", null} with str "PDF" give true, with "pdf" give false; duplicate
        // values change nothing.
        boolean cannotAdd = true;
        if (paramHolder != null) {
            cannotAdd = false;
            for (String value : paramHolder.values) {
                if (value != null && str.equals(value)) {
                    cannotAdd = true;
                }
            }
        }
        return cannotAdd;
    }

    /**
     * queryFileInfo
     * 
     * @param resolver
     * @param uri
     * @return
     */
    private AttachmentItem queryFileInfo(ContentResolver resolver, Uri uri) {
        AttachmentItem retval = null;
        Cursor cursor = null;
        try {
            // Only the four MEDIA_PROJECTION columns are requested, so a provider that does not
            // expose all of them fails the column check below and yields null.
            cursor = resolver.query(uri, MEDIA_PROJECTION, null, null, null);
            // The result of moveToFirst is not checked; on an empty cursor the getString calls
            // throw, and a null cursor throws here, both of which the catch blocks turn into a
            // null result.
            cursor.moveToFirst();
            // All four columns must be present; if any index is -1, retval stays null.
            if (cursor.getColumnIndex(MediaStore.MediaColumns.DATA) > -1 && cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME) > -1
                    && cursor.getColumnIndex(MediaStore.MediaColumns.SIZE) > -1
                    && cursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE) > -1) {
                retval = new AttachmentItem(cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA)),
                                               cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME)),
                                               cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns.SIZE)),
                                               cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE)));
                cursor.close();
            }
        } catch (NullPointerException npex) {
            // intentionally do nothing
        } catch (SecurityException secex) {
            // intentionally do nothing
        } catch (Exception ex) {
            // intentionally do nothing
        }
        return retval;
    }

    /**
     * createFileInfo
     * 
     * @param filePath
     * @return
     */
    private static AttachmentItem createFileInfo(String filePath) {
        // Returns null for an unreadable path so getSharedFiles can abort; the size is the file
        // length at this moment, and the MIME lookup keeps the extension's case, so a name like
        // "IMG.JPG" may get null here and is retried in lower case by resolveMimeType.
        File file = new File(filePath);
        if (!file.canRead()) {
            return null;
        }
        String fileName = file.getName();
        long size = file.length();
        String fileExtension = getFileExtension(fileName);
        MimeTypeMap mmp = MimeTypeMap.getSingleton();
        String tmpMimeType = mmp.getMimeTypeFromExtension(fileExtension);
        AttachmentItem retval = new AttachmentItem(filePath, fileName, size, tmpMimeType);
        return retval;
    }

    /**
     * addIfValid
     * 
     * @param afis
     * @param afi
     */
    private static void addIfValid(ArrayList<AttachmentItem> afis, AttachmentItem afi) {
        // isReadableFile rejects a null path as well as a file without read access.
        if (isReadableFile(afi.getPath()) && isValidSize(afi.getSize())) {
            afis.add(afi);
        }
    }

    /**
     * addWithPath
     * 
     * @param afis
     * @param afi
     * @param filePath
     */
    private void addWithPath(ArrayList<AttachmentItem> afis, AttachmentItem afi, String filePath) {
        // The provider's own path wins when it is readable; otherwise the resolved path is checked
        // and stored on the item, and if neither is readable the item is dropped without notice.
        if (!isReadableFile(afi.getPath())) {
            if (!isReadableFile(filePath)) {
                return;
            }
            afi.setPath(filePath);
        }
        if (isValidSize(afi.getSize())) {
            afis.add(afi);
        }
    }

    /**
     * resolveMimeType
     * 
     * @param afi
     * @param intent
     */
    private static void resolveMimeType(AttachmentItem afi, Intent intent) {
        // Sources are tried in order: the type already on the item (from the provider or the
        // extension lookup), the lower-cased extension, then the intent's declared type, which may
        // also be null.
        if (afi.getMimeType() == null) {
            // extract mime type if not available
            afi.setMimeType(getMimeType(getFileExtension(afi.getName()).toLowerCase()));
        }
        if (afi.getMimeType() == null) {
            // default mime type by intent's type
            afi.setMimeType(intent.getType());
        }
        // A path ending in ".xps" in any case overrides the type chosen above, so such an item
        // maps to format code 10 in getFormatCode.
        String modifiedPath = afi.getPath();
        if (modifiedPath != null && modifiedPath.toLowerCase().endsWith(".xps")) {
            afi.setMimeType("application/vnd.ms-xpsdocument");
        }
    }

    /**
     * isReadableFile
     * 
     * @param filePath
     * @return
     */
    private static boolean isReadableFile(String filePath) {
        // A null path counts as unreadable, so items without a DATA value fall through to the
        // alternative path in addWithPath.
        if (filePath == null) {
            return false;
        }
        File file = new File(filePath);
        return file.canRead();
    }

    /**
     * isValidSize
     * 
     * @param size
     * @return
     */
    private static boolean isValidSize(long size) {
        return true;
    }

    /**
     * ensure directory for app.
     */
    public static void ensureDirectories(Context context) {
        // Both directories are created with mkdir, which creates only the last path element, so
        // the files directory and the external storage root must already exist; a failed mkdir is
        // not reported.
        String dirPath = Util.getInternalDirPath(context);
        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdir();
        }

        String extDirPath = Util.getExternalDirPath();
        File extDir = new File(extDirPath);
        if (!extDir.exists()) {
            extDir.mkdir();
        }
    }

    /**
     * getFormatCode
     * 
     * @param mimeType
     * @param fileName
     * @return
     */
    public static int getFormatCode(String mimeType, String fileName) {
        // The map is filled on first use and kept for the life of the process; PNG and GIF get 1
        // and 2, both BMP spellings share 3, and XPS is 10.
        if (mimeFormatCodes == null) {
            mimeFormatCodes = new HashMap<String, Integer>();
            mimeFormatCodes.put("image/jpeg", 0);
            mimeFormatCodes.put("image/gif", 2);
            mimeFormatCodes.put("image/png", 1);
            mimeFormatCodes.put("image/tiff", 4);
            mimeFormatCodes.put("image/bmp", 3);
            mimeFormatCodes.put("image/x-ms-bmp", 3);
            mimeFormatCodes.put("application/msword", 5);
            mimeFormatCodes.put("application/vnd.openxmlformats-officedocument.wordprocessingml.document", 6);
            mimeFormatCodes.put("application/vnd.ms-excel", 7);
            mimeFormatCodes.put("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", 8);
            mimeFormatCodes.put("application/pdf", 9);
            mimeFormatCodes.put("application/vnd.ms-powerpoint", 11);
            mimeFormatCodes.put("application/vnd.openxmlformats-officedocument.presentationml.presentation", 12);
            mimeFormatCodes.put("text/plain", 13);
            mimeFormatCodes.put("application/zip", 14);
            mimeFormatCodes.put("application/vnd.ms-xpsdocument", 10);
        }

        // An exact, case-sensitive MIME match decides first; a null or unknown type falls through
        // to the file name.
        Integer value = mimeFormatCodes.get(mimeType);
        if (value != null) {
            return value.intValue();
        }

        // Without a matching MIME type only XPS is recognised from the name: the lower-cased
        // extension must be non-empty and a trailing part of ".xps", so "doc.XPS" gives 10 while
        // "doc.pdf" or a name without extension gives -1.
        String orgFileExt = getFileExtension(fileName).toLowerCase();
        int len = orgFileExt.length();
        if (len == 0 || !".xps".endsWith(orgFileExt)) {
            return -1;
        }
        return 10;
    }

    /**
     * cache of external directory
     */
    private static String cachedExternalDir = null;

    /**
     * return external directory path for saving files
     */
    public static String getExternalDirPath() {
        // Built once from the external storage root plus APP_FOLDER, so it ends with a separator;
        // a later change to APP_FOLDER is not picked up.
        if (cachedExternalDir == null) {
            cachedExternalDir = new StringBuffer().append(Environment.getExternalStorageDirectory().toString()).append(APP_FOLDER).toString();
        }
        return cachedExternalDir;
    }

    /**
     * cache of internal directory
     */
    private static String cachedFilesDir = null;

    /**
     * return internal directory path for saving files
     */
    public static String getInternalDirPath(Context context) {
        // Once set, the cached path is returned without using the context, so the first successful
        // call fixes the value for the process.
        if (cachedFilesDir != null) {
            return cachedFilesDir;
        }

        // If building the path throws, the cache stays null, null is returned, and the next call
        // tries again.
        try {
            cachedFilesDir = new StringBuffer().append(Util.getFilesDirPath(context)).append(APP_FOLDER).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cachedFilesDir;
    }

    /**
     * getFreeMemory
     * 
     * @return
     */
    public static long getFreeMemory() {
        // The heap the VM could still hand out: the maximum heap minus the part in use, where
        // in-use is total minus free.
        Runtime runtime = java.lang.Runtime.getRuntime();
        return runtime.maxMemory() - (runtime.totalMemory() - runtime.freeMemory());
    }

    /**
     * check whether the size is above 7.5 MB
     * 
     * @param sizeNeed
     * @return
     */
    public static boolean isLargeSize(int sizeNeed) {
        // 7864320 bytes is 7.5 × 1024 × 1024; the comparison is strict, so exactly 7864320 is not
        // large and 7864321 is.
        return 7864320 < sizeNeed;
    }

    /**
     * Returns 2 for a landscape image larger than the rotation size limit,
     * otherwise 0.
     * 
     * @param afi
     * @return
     */
    public static int getRotationFlag(AttachmentItem afi) {
        // Only the bounds are decoded, so no pixel memory is allocated; if the file cannot be
        // decoded, outWidth and outHeight are -1 and the result is 0. Example: a 4000×3000 JPEG of
        // 12 MB exceeds rotateSizeLimit (10485760 bytes) and gives 2, the same picture at 8 MB
        // gives 0, and a 3000×4000 one gives 0 at any size.
        String inPath = afi.getPath();
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        long fileSize = afi.getSize();
        BitmapFactory.decodeFile(inPath, opt);
        if (opt.outWidth > opt.outHeight && Util.rotateSizeLimit < fileSize) {
            return 2;
        } else {
            return 0;
        }
    }

    /**
     * get the print mode of the first image that needs a special one
     * 
     * @param afis
     * @return
     */
    public int getPrintMode(ArrayList<AttachmentItem> afis) {
        // Items are scanned in order and the first one giving a non-zero mode ends the scan. GIF,
        // PNG and BMP give 2 when their size is strictly above gifSizeLimit, pngSizeLimit or
        // bmpSizeLimit; JPEG defers to getRotationFlag; other formats leave 0. Example: a 5 MB PNG
        // followed by a 40 MB BMP returns 2 from the BMP, since 40000000 exceeds the 33554432-byte
        // BMP limit.
        int retval = 0;

        for (AttachmentItem afi : afis) {
            switch (Util.getFormatCode(afi.getMimeType(), afi.getName())) {
            case 2: {
                // gif
                if (Util.gifSizeLimit < afi.getSize()) {
                    retval = 2;
                }
                break;
            }
            case 1: {
                // png
                if (Util.pngSizeLimit < afi.getSize()) {
                    retval = 2;
                }
                break;
            }
            case 3: {
                // bmp
                if (Util.bmpSizeLimit < afi.getSize()) {
                    retval = 2;
                }
                break;
            }
            case 0: {
                // Assigned rather than tested, but any non-zero value stops the loop right after,
                // so a result found for an earlier item is never reset to 0.
                retval = getRotationFlag(afi);
                break;
            }

            case 4:
            case 6:
            case 8:
            case 9:
            case 10:
            case 12:
                break;
            default:
                break;
            }
            if (retval != 0) {
                break;
            }
        }
        return retval;
    }

    /**
     * format date
     * 
     * @param date
     * @param string
     * @return
     */
    public static String formatDate(Date date, String string) {
        // A new formatter is built per call with the default locale; a malformed pattern throws
        // IllegalArgumentException.
        SimpleDateFormat nsDateFormat = new SimpleDateFormat(string);
        return nsDateFormat.format(date);
    }

    /**
     * getDisplayHeight
     * 
     * @param context
     * @return
     */
    public static int getDisplayHeight(Context context) {
        // Pixel size of the default display as the window manager reports it, which follows the
        // current rotation.
        return ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
    }

    /**
     * getDisplayWidth
     * 
     * @param context
     * @return
     */
    public static int getDisplayWidth(Context context) {
        return ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
    }

    /**
     * getDisplayOrientation
     * 
     * @param context
     * @return
     */
    public static int getDisplayOrientation(Context context) {
        // Rotation of the default display as the platform reports it.
        return ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getOrientation();
    }

    /**
     * getFilesDir
     * 
     * @param context
     * @return
     */
    public static File getFilesDir(Context context) {
        return context.getFilesDir();
    }

    /**
     * getDataDirPath
     * 
     * @param context
     * @return
     */
    public static String getDataDirPath(Context context) {
        // The parent of the files directory is the app's private data directory.
        return getFilesDir(context).getParent();
    }

    /**
     * getFilesDirPath
     * 
     * @param context
     * @return
     */
    public static String getFilesDirPath(Context context) {
        return getFilesDir(context).getAbsolutePath();
    }

    /**
     * getIniPath
     * 
     * @param context
     * @param key
     * @return
     */
    public static String getIniPath(Context context, String key) {
        // Example: key "printer" gives "<files dir>/printer.ini"; the file itself is not created.
        return getFilesDirPath(context) + File.separator + key + ".ini";
    }

    /**
     * ensureFilesDirPath
     * 
     * @param context
     * @return
     */
    public static String ensureFilesDirPath(Context context) {
        // The returned path ends with a separator so a file name can be appended directly, as
        // resolveFilePath does; mkdir only matters when the files directory is missing.
        String filesDirPath = getFilesDirPath(context) + File.separator;
        File fDirFIle = new File(filesDirPath);
        if (!fDirFIle.exists()) {
            fDirFIle.mkdir();
        }
        return filesDirPath;
    }

    /**
     * ensure SubDir
     * 
     * @param context
     * @param appFolder
     * @return
     */
    public static String ensureSubDir(Context context, String appFolder) {
        // Same as ensureFilesDirPath one level below; appFolder must name a single directory
        // because mkdir does not create intermediate ones, and a failure is not reported.
        String filesDirPath = getFilesDirPath(context) + File.separator + appFolder + File.separator;
        File fDirFIle = new File(filesDirPath);
        if (!fDirFIle.exists()) {
            fDirFIle.mkdir();
        }
        return filesDirPath;
    }

    /**
     * getPathSuffix
     * 
     * @param path
     * @return
     */
    public static String getPathSuffix(String path) {
        // The slash is kept: "/a/b.txt" gives "/b.txt"; a path whose only slash is at index 0,
        // such as "/x", or one without a slash gives "".
        int index = path.lastIndexOf('/');
        if (index > 0) {
            return path.substring(index);
        }
        return "";
    }

    /**
     * check data size
     * 
     * @param width
     * @param height
     * @return
     */
    public static boolean isWithinSize(int width, int height) {
        // Two bytes per pixel against a 10485760-byte budget: 2048×2048 needs 8388608 bytes and
        // passes, 2560×2560 needs 13107200 and fails. The product is computed in int before it is
        // widened to long.
        long dataSize = width * height * 2;
        return dataSize <= 10485760;
    }

    /**
     * isLegacyAndroid
     */
    public static boolean isLegacyAndroid() {
        int version;
        version = android.os.Build.VERSION.SDK_INT;
        // True only for API levels 11 through 13 inclusive.
        return (version >= 11) && (version <= 13);
    }

    /**
     * renderPageImages
     * 
     * @param basename
     * @param picture
     * @param bitmap
     * @param pagePixelWidth
     * @param pagePixelHeight
     * @param scale_output
     * @return
     */
    public static String[] renderPageImages(final String basename, final Picture picture, final Bitmap bitmap, final int pagePixelWidth, int pagePixelHeight,
                                            final boolean scale_output) throws Exception {
        // Cuts a Picture, or a Bitmap when picture is null, into PNG files named basename0.png,
        // basename1.png and so on, each page keeping the page's aspect ratio at the source width.
        // With scale_output the whole source becomes one image instead, after checking it would
        // not span more than four pages. On failure the pages written so far are deleted and an
        // exception is thrown; on success the names come back in page order.
        List<String> mList = new ArrayList<String>();
        String[] retVal = null;
        Bitmap targetBitmap = null;
        boolean usePictureAsBmp = false;
        try {
            // picture takes precedence; bitmap is used, and must then be non-null, only when
            // picture is null.
            final int srcWidth = picture == null ? bitmap.getWidth() : picture.getWidth();
            final int srcHeight = picture == null ? bitmap.getHeight() : picture.getHeight();
            int pageCount = 0;
            mList = new ArrayList<String>();
            if (scale_output) {
                if (srcWidth > pagePixelWidth) {
                    // The page height is stretched by the same factor as the width so the page
                    // keeps its proportions: a 1100×1546 page and a source 2200 wide give 1546 /
                    // 1100 × 2200 = 3092.
                    pagePixelHeight = (int)((float)pagePixelHeight / pagePixelWidth * srcWidth);
                }
                // Both operands are int, so the quotient is truncated before becoming a float: a
                // source 10000 high over 3092-pixel pages gives 3, not 3.23, and passes; only a
                // quotient of 5 or more throws KMAppPageOver.
                final float pagesFromSrc = srcHeight / pagePixelHeight;
                if (pagesFromSrc > 4.0f) {
                    // The scaled output page is over the page limit
                    Logger.logDebug(TAG, "one page print is over limit page num : " + pagesFromSrc);
                    throw new KMAppPageOver();
                }
                // With no picture the caller's bitmap itself is compressed, so no canvas is
                // created and the finally block leaves that bitmap alone.
                if (picture == null) {
                    // the source bitmap is written out as it is
                    usePictureAsBmp = true;
                    targetBitmap = bitmap;
                } else {
                    targetBitmap = Bitmap.createBitmap(srcWidth, srcHeight, Bitmap.Config.RGB_565);
                }
                // Making the page as tall as the source means the loop below runs exactly once and
                // writes the whole source as one image.
                pagePixelHeight = srcHeight;
            } else if (srcWidth < pagePixelWidth) {
                // A source narrower than the page is drawn at its own size in the top-left of a
                // white page-sized bitmap, one page height at a time.
                targetBitmap = Bitmap.createBitmap(pagePixelWidth, pagePixelHeight, Bitmap.Config.RGB_565);
                usePictureAsBmp = false;
            } else {
                // A source at least as wide as the page keeps its width, with the page height
                // scaled as in the scale_output branch.
                pagePixelHeight = (int)((float)pagePixelHeight / pagePixelWidth * srcWidth);
                targetBitmap = Bitmap.createBitmap(srcWidth, pagePixelHeight, Bitmap.Config.RGB_565);
                usePictureAsBmp = false;
            }

            Canvas cs = null;
            // A canvas is needed whenever something must be drawn; only the case that writes the
            // caller's bitmap directly skips it.
            if (!usePictureAsBmp) {
                cs = new Canvas(targetBitmap);
                cs.drawColor(Color.WHITE);
            }

            int y = 0;
            while (y < srcHeight) {
                if (cs != null) {
                    // Each page draws the whole source shifted up by the pages already written, so
                    // page n shows source rows from n × pagePixelHeight on and the bitmap edges
                    // clip the rest. Example: with pagePixelHeight 3092, page 1 draws the source
                    // starting at y = -3092.
                    final int offset = -(pageCount * pagePixelHeight);
                    final Rect r = new Rect(0, offset, srcWidth, srcHeight + offset);
                    if (picture == null) {
                        cs.drawBitmap(bitmap, null, r, null);
                    } else {
                        cs.drawPicture(picture, r);
                    }
                }
                y += pagePixelHeight;

                // save the page into a file
                final FileOutputStream fout;
                // The page number is appended straight to basename, so basename must already hold
                // the directory and any prefix the caller wants.
                final String outFileName = basename + pageCount + ".png";
                final File outFile = new File(outFileName);
                fout = new FileOutputStream(outFile);
                // The name is recorded before writing so the cleanup in finally also removes a
                // partly written page.
                mList.add(outFileName);
                targetBitmap.compress(Bitmap.CompressFormat.PNG, 100, fout);
                fout.close();
                if (cs != null) {
                    // The bitmap is cleared after each page so nothing from the previous slice
                    // remains below a short last slice or behind transparent areas.
                    cs.drawColor(Color.WHITE);
                }
                pageCount++;
            }

            retVal = new String[mList.size()];
            for (int i = 0; i != retVal.length; ++i) {
                retVal[i] = (mList.get(i));
            }
        } catch (final IOException e) {
            // Each catch throws a new exception of the same kind; for IOException,
            // OutOfMemoryError and KMAppPageOver the original message and stack are not carried
            // over, while other exceptions are wrapped as the cause.
            throw new IOException();
        } catch (final OutOfMemoryError e) {
            throw new OutOfMemoryError();
        } catch (final KMAppPageOver e) {
            throw new KMAppPageOver();
        } catch (final Exception e) {
            throw new Exception(e);
        } finally {
            // Bitmaps created in this method are recycled; the caller's bitmap is not when it was
            // written out directly.
            if (!usePictureAsBmp && targetBitmap != null) {
                targetBitmap.recycle();
            }
            // retVal is set only after the last page succeeded, so null here means an exception is
            // propagating, and every file named in mList is removed.
            if (retVal == null) {
                // rendering failed: remove the pages already written
                final int savedCount = mList.size();
                for (int i = 0; i != savedCount; ++i) {
                    final File f = new File(mList.get(i));
                    if (f.exists()) {
                        f.delete();
                    }
                }
            }
        }
        return retVal;
    }

    /**
     * splitPicturePages
     * 
     * @param basename
     * @param picture
     * @return
     * @throws Exception
     */
    public static String[] splitPicturePages(final String basename, final Picture picture) throws Exception {
        // Renders a Picture as PNG pages 1100 pixels wide, the first 1546 pixels high and the rest
        // 1540, named basename0.png, basename1.png and so on. Pictures wider than 1100 are scaled
        // down to that width with the height reduced in proportion; narrower ones are drawn at
        // their own size at the left. Pages already written are deleted if anything fails.
        List<String> mList = new ArrayList<String>();
        String[] retVal = null;
        Bitmap croppedBitmap = null;
        try {
            // make page size
            int pagePixelWidth = 1100;
            int pagePixelHeight = 1546;
            int targetHeight = pagePixelHeight;

            int width = picture.getWidth();
            int height = picture.getHeight();

            // Example: 2200×6000 becomes 1100×3000; multiplying before dividing means integer
            // rounding only drops the final fraction.
            if (width > pagePixelWidth) {
                height = height * pagePixelWidth / width;
                width = pagePixelWidth;
            }

            int renderedHeight = 0;
            int dy = 0;
            int pageCount = 0;
            mList = new ArrayList<String>();

            // the first page is 1546 pixels high, the following ones 1540
            Bitmap targetBitmap = Bitmap.createBitmap(pagePixelWidth, pagePixelHeight, Bitmap.Config.RGB_565);
            croppedBitmap = Bitmap.createBitmap(pagePixelWidth, 1540, Bitmap.Config.RGB_565);
            Canvas cs = new Canvas(targetBitmap);
            cs.drawColor(Color.WHITE);

            while (renderedHeight < height) {
                // The picture is drawn whole each time into a rect shifted up by dy, so only the
                // slice falling inside the bitmap ends up on the page.
                final Rect r = new Rect(0, dy, width, dy + height);
                cs.drawPicture(picture, r);

                renderedHeight += targetHeight;
                final FileOutputStream fout;
                final String outFileName = basename + pageCount + ".png";
                final File outFile = new File(outFileName);
                fout = new FileOutputStream(outFile);
                mList.add(outFileName);
                // The first page uses the 1546-high bitmap; after it the canvas is switched to
                // croppedBitmap, which is written for every later page.
                if (pageCount == 0) {
                    targetBitmap.compress(Bitmap.CompressFormat.PNG, 100, fout);
                } else {
                    croppedBitmap.compress(Bitmap.CompressFormat.PNG, 100, fout);
                }
                fout.close();
                if (pageCount == 0) {
                    cs = new Canvas(croppedBitmap);
                }
                cs.drawColor(Color.WHITE);
                // dy is the negative start row of the next page: after page 0 it is -1546, after
                // page 1 -(1540 + 1546) = -3086, so page k ≥ 1 starts at row 1546 + (k - 1) ×
                // 1540. Tracing 1100×3000: page 0 covers rows 0–1545, page 1 rows 1546–3085, and
                // renderedHeight 3086 ends the loop with two files.
                dy = -(pageCount * targetHeight + pagePixelHeight);
                pageCount++;
                targetHeight = 1540;
            }

            int i = 0;
            retVal = new String[mList.size()];
            for (String entry : mList) {
                retVal[i++] = entry;
            }
        } catch (final IOException e) {
            throw new IOException();
        } catch (final OutOfMemoryError e) {
            throw new OutOfMemoryError();
        } catch (final Exception e) {
            throw new Exception(e);
        } finally {
            if (croppedBitmap != null) {
                croppedBitmap.recycle();
            }

            // As in renderPageImages, a null retVal means an exception is on its way out, and the
            // files recorded so far are removed.
            if (retVal == null) {
                // splitting failed: remove the pages already written
                int savedCount = mList.size();
                for (int i = 0; i != savedCount; ++i) {
                    File f = new File(mList.get(i));
                    if (f.exists()) {
                        f.delete();
                    }
                }
            }
        }
        return retVal;
    }

    /**
     * deleteNumberedFiles
     * 
     * @param basename
     */
    public static void deleteNumberedFiles(final String basename) {
        // Deletes basename0, basename1 and so on with nothing appended after the number, stopping
        // at the first index whose file does not exist, so files after a gap stay; any exception
        // ends the loop quietly.
        int i = 0;
        String fileName = basename + i;
        try {
            while (true) {
                final File f = new File(fileName);
                if (!f.exists()) {
                    break;
                }
                f.delete();
                fileName = basename + ++i;
            }
        } catch (final Exception ex) {

        }
    }

    /**
     * deleteFiles
     * 
     * @param array
     */
    public static void deleteFiles(final String[] array) {
        int count = 0;
        try {
            // Stops at the first path that does not exist, so entries after a missing one are not
            // deleted; a null array or element throws inside the try and is swallowed.
            while (count < array.length) {
                final File f = new File(array[count]);
                if (!f.exists()) {
                    break;
                }
                f.delete();
                count++;
            }
        } catch (final Exception ex) {

        }
    }

    /**
     * resolveFilePath
     * 
     * @param uri
     * @param resolver
     * @param context
     * @param info
     * @return
     */
    private String resolveFilePath(Uri uri, ContentResolver resolver, Context context, AttachmentItem info) {
        if (uri == null) {
            return null;
        }
        Cursor cursor = null;
        String dataPath = null;
        String retVal = null;
        try {
            // first try DATA reference
            cursor = resolver.query(uri, null, null, null, null);
            int dataIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            if (cursor.moveToFirst() && dataIndex > -1) {
                dataPath = cursor.getString(dataIndex);
                retVal = dataPath;
            }

            // The copy target is the files directory plus only the last segment of the display
            // name, so directory parts in the name are dropped; an existing file of that name is
            // overwritten.
            String name = ensureFilesDirPath(context) + lastPathSegment(info.getName());
            Log.v("name", name);
            // copy if contents should be saved
            String[] pathArray = dataPath != null ? dataPath.split("/") : new String[]{""};
            Log.v("pathArray", pathArray.length + ":" + pathArray[0]);
            if (pathArray.length > 1) {
                retVal = dataPath;
            } else {
                retVal = null;
            }
            // A value that is itself a content: URI is not a file path either, so it also leads to
            // a copy.
            if (retVal == null || retVal.startsWith("content:")) {
                // no usable path: copy the contents into the files directory
                InputStream is = resolver.openInputStream(uri);
                File file = new File(name);
                FileOutputStream fos = new FileOutputStream(file);

                // Copies in 2 MiB chunks; a short read writes only the bytes actually read.
                byte[] buf = new byte[2048 * 1024];
                int len = is.read(buf);
                while (len != -1) {
                    if (len < buf.length) {
                        fos.write(buf, 0, len);
                    } else {
                        fos.write(buf);
                    }
                    len = is.read(buf);
                }
                fos.close();

                // On success the copy's path is returned; if the copy throws, retVal keeps its
                // earlier value, which is null unless it was a content: string.
                retVal = name;
            }
        } catch (Exception ex) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return retVal;
    }

    /**
     * Read the file to Text
     * 
     * @param file
     * @return
     * @throws IOException
     */
    public static String readFileText(File file) throws IOException {
        String readFileText = null;
        BufferedReader bufferedReader = null;
        // A null file or a directory yields null rather than an exception; a missing file throws
        // FileNotFoundException from the stream constructor.
        if (null != file && !file.isDirectory()) {
            try {
                // Bytes are decoded with the platform default charset and appended one character
                // at a time; the reader is closed even when reading fails.
                bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
                StringBuffer stringBuffer = new StringBuffer();
                int read = -1;
                while (-1 != (read = bufferedReader.read())) {
                    stringBuffer.append((char)read);
                }
                readFileText = stringBuffer.toString();
            } finally {
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            }
        }
        return readFileText;
    }

    /**
     * Copies a file into StorageFolders.ROOT_PATH under the last segment of the display name,
     * numbered by getUniqueFileName when that name is taken, and returns the new path, or null on
     * an IOException; the empty destination created first may remain when the copy fails.
     */
    public static String copyToTempFile(String strPaht, final String strDisplyName) {
        String uniqueFileName = null;
        try {
            // get unique file name
            uniqueFileName = getUniqueFileName(StorageFolders.ROOT_PATH, lastPathSegment(strDisplyName));

            // copy file to temp folder
            File srcFile = new File(strPaht);
            File dstFile = new File(uniqueFileName);
            // Creating the file before copying makes the chosen name exist on disk, so a later
            // getUniqueFileName call picks another one.
            dstFile.createNewFile();

            InputStream iStream = null;
            OutputStream oStream = null;

            try {
                iStream = new FileInputStream(srcFile);
                oStream = new FileOutputStream(dstFile);

                byte[] buf = new byte[4096];
                int length = 0;
                while (-1 != (length = iStream.read(buf))) {
                    oStream.write(buf, 0, length);
                }
            } finally {
                if (iStream != null) {
                    iStream.close();
                    iStream = null;
                }
                if (oStream != null) {
                    oStream.close();
                    oStream = null;
                }
            }
        } catch (IOException e) {
            // set null as return value
            uniqueFileName = null;
        }
        return uniqueFileName;
    }

    /**
     * Returns the last path component of a display name.
     * 
     * @param name
     * @return
     */
    public static String lastPathSegment(String name) {
        // Drops directory parts the way File.getName does: "a/b/c.pdf" gives "c.pdf".
        if (name == null) {
            return null;
        }
        return new File(name).getName();
    }

    /**
     * strFolder is prefixed as is, so it must end with a separator. If "report.pdf" exists,
     * "report(1).pdf", "report(2).pdf" and so on are tried until a free name is found; without a
     * dot the counter goes at the end, as in "notes(1)".
     */
    public static String getUniqueFileName(String strFolder, String displayName) {
        String strFileName = strFolder + displayName;
        String strNamePre = displayName;
        String strExt = "";

        // The last dot splits name and extension, so "a.tar.gz" becomes "a.tar(1).gz"; for ".cfg"
        // the whole name is the extension, giving "(1).cfg".
        int index = displayName.lastIndexOf(".");
        if (index != -1) {
            strNamePre = displayName.substring(0, index);
            strExt = displayName.substring(index);
        }

        int i = 0;
        while (new File(strFileName).exists()) {
            i++;
            strFileName = strFolder + String.format("%s(%d)%s", strNamePre, i, strExt);
        }

        return strFileName;
    }

    /**
     * Hashes the string's bytes in the platform default charset; a null input or a missing MD5
     * implementation gives null, so callers must check.
     */
    public static byte[] md5Digest(String str) {
        byte[] keyArray = null;
        try {
            if (str != null) {
                MessageDigest md = MessageDigest.getInstance("MD5");
                md.update(str.getBytes());
                keyArray = md.digest();
            }
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "createTemporaryKey() > " + e.getMessage());
            e.printStackTrace();
        }
        return keyArray;
    }

    public static String getExternalFilesPath(Context context) {
        String strExternalFilesPath = null;
        // When getExternalFilesDir returns null the path is built by hand as <external
        // root>/Android/data/<package>/files, which is not created here; a null context gives
        // null.
        if (context != null) {
            if (null != context.getExternalFilesDir(null)) {
                strExternalFilesPath = context.getExternalFilesDir(null).getAbsolutePath();
            } else {
                strExternalFilesPath = new StringBuffer().append(Environment.getExternalStorageDirectory().toString()).append("/Android/data/")
                        .append(context.getPackageName()).append("/files").toString();
            }
        }
        return strExternalFilesPath;
    }

    public static ArrayList<Folder> sortFilesByPreference(ArrayList<Folder> files, Context c) {
        // Null or empty input comes back unchanged; for an option outside 0–5 the result is null,
        // not the input list.
        if (files == null || files.size() == 0) {
            return files;
        }

        ArrayList<Folder> sortedFiles = null;
        // The stored option picks one of six helpers and is also passed to their comparators.
        int option = SortPreferences.getSortOption(c);

        switch (option) {
        case 0:
            sortedFiles = sortBySize(files, option);
            break;
        case 1:
            sortedFiles = sortBySizeDescending(files, option);
            break;
        case 2:
            sortedFiles = sortByName(files, option);
            break;
        case 3:
            sortedFiles = sortByNameDescending(files, option);
            break;
        case 4:
            sortedFiles = sortByDate(files, option);
            break;
        case 5:
            sortedFiles = sortByDateDescending(files, option);
            break;
        default:
            break;
        }
        return sortedFiles;
    }

    public static ArrayList<Folder> sortBySize(ArrayList<Folder> files, int option) {
        // Each folder is keyed by its getModifiedTime value; a folder whose getter throws
        // KMAppException is left out of the map and so out of the result.
        HashMap<Folder, Long> fileCache = new HashMap<Folder, Long>();
        for (Folder folder : files) {
            try {
                fileCache.put(folder, folder.getModifiedTime());
            } catch (KMAppException e) {
                e.printStackTrace();
            }
        }

        ArrayList<Map.Entry<Folder, Long>> entryList = new ArrayList<Map.Entry<Folder, Long>>(fileCache.entrySet());
        // LongAscComparator4 is built with the sort option and orders the map entries, since the
        // map itself has no order.
        Collections.sort(entryList, new LongAscComparator4(option));

        ArrayList<Folder> resultList = new ArrayList<Folder>();
        // The result is rebuilt by scanning the original list for the same object, one full pass
        // per entry (n² in total); an object listed twice in the input is added twice at its
        // sorted position.
        for (Map.Entry<Folder, Long> entry : entryList) {
            Folder fs = entry.getKey();
            for (Folder folder : files) {
                if (fs == folder) {
                    resultList.add(folder);
                }
            }
        }
        return resultList;
    }

    public static ArrayList<Folder> sortBySizeDescending(ArrayList<Folder> files, int option) {
        // Same steps as sortBySize, keyed by getModifiedTime and sorted with LongDescComparator4.
        HashMap<Folder, Long> fileCache = new HashMap<Folder, Long>();
        for (Folder folder : files) {
            try {
                fileCache.put(folder, folder.getModifiedTime());
            } catch (KMAppException e) {
                e.printStackTrace();
            }
        }

        ArrayList<Map.Entry<Folder, Long>> entryList = new ArrayList<Map.Entry<Folder, Long>>(fileCache.entrySet());
        Collections.sort(entryList, new LongDescComparator4(option));

        ArrayList<Folder> resultList = new ArrayList<Folder>();
        for (Map.Entry<Folder, Long> entry : entryList) {
            Folder fs = entry.getKey();
            for (Folder folder : files) {
                if (fs == folder) {
                    resultList.add(folder);
                }
            }
        }
        return resultList;
    }

    public static ArrayList<Folder> sortByName(ArrayList<Folder> files, int option) {
        // Keyed by getName2 and sorted with StringAscComparator2, then rebuilt from the original
        // list as in sortBySize.
        HashMap<Folder, String> fileCache = new HashMap<Folder, String>();
        for (Folder folder : files) {
            try {
                fileCache.put(folder, folder.getName2());
            } catch (KMAppException e) {
                e.printStackTrace();
            }
        }

        ArrayList<Map.Entry<Folder, String>> entryList = new ArrayList<Map.Entry<Folder, String>>(fileCache.entrySet());
        Collections.sort(entryList, new StringAscComparator2(option));

        ArrayList<Folder> resultList = new ArrayList<Folder>();
        for (Map.Entry<Folder, String> entry : entryList) {
            Folder fs = entry.getKey();
            for (Folder folder : files) {
                if (fs == folder) {
                    resultList.add(folder);
                }
            }
        }
        return resultList;
    }

    public static ArrayList<Folder> sortByNameDescending(ArrayList<Folder> files, int option) {
        // Same as sortByName with StringDescComparator2.
        HashMap<Folder, String> fileCache = new HashMap<Folder, String>();
        for (Folder folder : files) {
            try {
                fileCache.put(folder, folder.getName2());
            } catch (KMAppException e) {
                e.printStackTrace();
            }
        }

        ArrayList<Map.Entry<Folder, String>> entryList = new ArrayList<Map.Entry<Folder, String>>(fileCache.entrySet());
        Collections.sort(entryList, new StringDescComparator2(option));

        ArrayList<Folder> resultList = new ArrayList<Folder>();
        for (Map.Entry<Folder, String> entry : entryList) {
            Folder fs = entry.getKey();
            for (Folder folder : files) {
                if (fs == folder) {
                    resultList.add(folder);
                }
            }
        }
        return resultList;
    }

    public static ArrayList<Folder> sortByDate(ArrayList<Folder> files, int option) {
        // Keyed by getSize2 and sorted with LongAscComparator; folders whose getter throws are
        // dropped.
        HashMap<Folder, Long> fileCache = new HashMap<Folder, Long>();
        for (Folder folder : files) {
            try {
                fileCache.put(folder, folder.getSize2());
            } catch (KMAppException e) {
                e.printStackTrace();
            }
        }

        ArrayList<Map.Entry<Folder, Long>> entryList = new ArrayList<Map.Entry<Folder, Long>>(fileCache.entrySet());
        Collections.sort(entryList, new LongAscComparator(option));

        ArrayList<Folder> resultList = new ArrayList<Folder>();
        for (Map.Entry<Folder, Long> entry : entryList) {
            Folder fs = entry.getKey();
            for (Folder folder : files) {
                if (fs == folder) {
                    resultList.add(folder);
                }
            }
        }
        return resultList;
    }

    public static ArrayList<Folder> sortByDateDescending(ArrayList<Folder> files, int option) {
        // Same as sortByDate with LongDescComparator.
        HashMap<Folder, Long> fileCache = new HashMap<Folder, Long>();
        for (Folder folder : files) {
            try {
                fileCache.put(folder, folder.getSize2());
            } catch (KMAppException e) {
                e.printStackTrace();
            }
        }

        ArrayList<Map.Entry<Folder, Long>> entryList = new ArrayList<Map.Entry<Folder, Long>>(fileCache.entrySet());
        Collections.sort(entryList, new LongDescComparator(option));

        ArrayList<Folder> resultList = new ArrayList<Folder>();
        for (Map.Entry<Folder, Long> entry : entryList) {
            Folder fs = entry.getKey();
            for (Folder folder : files) {
                if (fs == folder) {
                    resultList.add(folder);
                }
            }
        }
        return resultList;
    }

    public static ArrayList<DownloadableFile> sortItemsByPreference(ArrayList<DownloadableFile> filelist, Context c) {
        // Unlike sortFilesByPreference there is no guard for null or empty input, so a null list
        // throws in the chosen helper; options outside 0–5 give null.
        ArrayList<DownloadableFile> sortedFiles = null;
        int sortOption2 = SortPreferences.getSortOption(c);
        switch (sortOption2) {
        case 0:
            sortedFiles = sortItemsBySize(filelist, sortOption2);
            break;
        case 1:
            sortedFiles = sortItemsBySizeDescending(filelist, sortOption2);
            break;
        case 2:
            sortedFiles = sortItemsByName(filelist, sortOption2);
            break;
        case 3:
            sortedFiles = sortItemsByNameDescending(filelist, sortOption2);
            break;
        case 4:
            sortedFiles = sortItemsByDate(filelist, sortOption2);
            break;
        case 5:
            sortedFiles = sortItemsByDateDescending(filelist, sortOption2);
            break;
        default:
            break;
        }
        return sortedFiles;
    }

    public static ArrayList<DownloadableFile> sortItemsBySize(ArrayList<DownloadableFile> files, int option) {
        // The DownloadableFile helpers repeat the Folder ones: keyed here by getModifiedTime and
        // sorted with LongAscComparator2, with items whose getter throws dropped.
        HashMap<DownloadableFile, Long> fileCache = new HashMap<DownloadableFile, Long>();
        for (DownloadableFile folder : files) {
            try {
                fileCache.put(folder, folder.getModifiedTime());
            } catch (KMAppException e) {
                e.printStackTrace();
            }
        }

        ArrayList<Map.Entry<DownloadableFile, Long>> entryList = new ArrayList<Map.Entry<DownloadableFile, Long>>(fileCache.entrySet());
        Collections.sort(entryList, new LongAscComparator2(option));

        ArrayList<DownloadableFile> resultList = new ArrayList<DownloadableFile>();
        for (Map.Entry<DownloadableFile, Long> entry : entryList) {
            DownloadableFile fs = entry.getKey();
            for (DownloadableFile f1 : files) {
                if (fs == f1) {
                    resultList.add(f1);
                }
            }
        }
        return resultList;
    }

    public static ArrayList<DownloadableFile> sortItemsBySizeDescending(ArrayList<DownloadableFile> files, int option) {
        // Keyed by getModifiedTime and sorted with LongDescComparator2.
        HashMap<DownloadableFile, Long> fileCache = new HashMap<DownloadableFile, Long>();
        for (DownloadableFile folder : files) {
            try {
                fileCache.put(folder, folder.getModifiedTime());
            } catch (KMAppException e) {
                e.printStackTrace();
            }
        }

        ArrayList<Map.Entry<DownloadableFile, Long>> entryList = new ArrayList<Map.Entry<DownloadableFile, Long>>(fileCache.entrySet());
        Collections.sort(entryList, new LongDescComparator2(option));

        ArrayList<DownloadableFile> resultList = new ArrayList<DownloadableFile>();
        for (Map.Entry<DownloadableFile, Long> entry : entryList) {
            DownloadableFile fs = entry.getKey();
            for (DownloadableFile f1 : files) {
                if (fs == f1) {
                    resultList.add(f1);
                }
            }
        }
        return resultList;
    }

    public static ArrayList<DownloadableFile> sortItemsByName(ArrayList<DownloadableFile> files, int option) {
        // Keyed by getName2 and sorted with StringAscComparator.
        HashMap<DownloadableFile, String> fileCache = new HashMap<DownloadableFile, String>();
        for (DownloadableFile folder : files) {
            try {
                fileCache.put(folder, folder.getName2());
            } catch (KMAppException e) {
                e.printStackTrace();
            }
        }

        ArrayList<Map.Entry<DownloadableFile, String>> entryList = new ArrayList<Map.Entry<DownloadableFile, String>>(fileCache.entrySet());
        Collections.sort(entryList, new StringAscComparator(option));

        ArrayList<DownloadableFile> resultList = new ArrayList<DownloadableFile>();
        for (Map.Entry<DownloadableFile, String> entry : entryList) {
            DownloadableFile fs = entry.getKey();
            for (DownloadableFile f1 : files) {
                if (fs == f1) {
                    resultList.add(f1);
                }
            }
        }
        return resultList;
    }

    public static ArrayList<DownloadableFile> sortItemsByNameDescending(ArrayList<DownloadableFile> files, int option) {
        // Keyed by getName2 and sorted with StringDescComparator.
        HashMap<DownloadableFile, String> fileCache = new HashMap<DownloadableFile, String>();
        for (DownloadableFile folder : files) {
            try {
                fileCache.put(folder, folder.getName2());
            } catch (KMAppException e) {
                e.printStackTrace();
            }
        }

        ArrayList<Map.Entry<DownloadableFile, String>> entryList = new ArrayList<Map.Entry<DownloadableFile, String>>(fileCache.entrySet());
        Collections.sort(entryList, new StringDescComparator(option));

        ArrayList<DownloadableFile> resultList = new ArrayList<DownloadableFile>();
        for (Map.Entry<DownloadableFile, String> entry : entryList) {
            DownloadableFile fs = entry.getKey();
            for (DownloadableFile f1 : files) {
                if (fs == f1) {
                    resultList.add(f1);
                }
            }
        }
        return resultList;
    }

    public static ArrayList<DownloadableFile> sortItemsByDate(ArrayList<DownloadableFile> files, int option) {
        // Keyed by getSize2 and sorted with LongAscComparator3.
        HashMap<DownloadableFile, Long> fileCache = new HashMap<DownloadableFile, Long>();
        for (DownloadableFile folder : files) {
            try {
                fileCache.put(folder, folder.getSize2());
            } catch (KMAppException e) {
                e.printStackTrace();
            }
        }

        ArrayList<Map.Entry<DownloadableFile, Long>> entryList = new ArrayList<Map.Entry<DownloadableFile, Long>>(fileCache.entrySet());
        Collections.sort(entryList, new LongAscComparator3(option));

        ArrayList<DownloadableFile> resultList = new ArrayList<DownloadableFile>();
        for (Map.Entry<DownloadableFile, Long> entry : entryList) {
            DownloadableFile fs = entry.getKey();
            for (DownloadableFile f1 : files) {
                if (fs == f1) {
                    resultList.add(f1);
                }
            }
        }
        return resultList;
    }

    public static ArrayList<DownloadableFile> sortItemsByDateDescending(ArrayList<DownloadableFile> files, int option) {
        // Keyed by getSize2 and sorted with LongDescComparator3.
        HashMap<DownloadableFile, Long> fileCache = new HashMap<DownloadableFile, Long>();
        for (DownloadableFile folder : files) {
            try {
                fileCache.put(folder, folder.getSize2());
            } catch (KMAppException e) {
                e.printStackTrace();
            }
        }

        ArrayList<Map.Entry<DownloadableFile, Long>> entryList = new ArrayList<Map.Entry<DownloadableFile, Long>>(fileCache.entrySet());
        Collections.sort(entryList, new LongDescComparator3(option));

        ArrayList<DownloadableFile> resultList = new ArrayList<DownloadableFile>();
        for (Map.Entry<DownloadableFile, Long> entry : entryList) {
            DownloadableFile fs = entry.getKey();
            for (DownloadableFile f1 : files) {
                if (fs == f1) {
                    resultList.add(f1);
                }
            }
        }
        return resultList;
    }

    static int compareFileInfo(DownloadItem file1, DownloadItem file2, int sortValue) {
        // Six orders, each with a tie-breaker: 0 name then size ascending, 1 both descending, 2
        // modified time then size ascending, 3 both descending, 4 time then name ascending, 5 both
        // descending; any other value compares as equal. A KMAppException from a getter skips that
        // key and moves on to the tie-breaker.
        switch (sortValue) {
        case 0:
            try {
                String name1 = file1.getName2();
                String name2 = file2.getName2();
                // Names are tested for exact equality but compared ignoring case, so "A.pdf" and
                // "a.pdf" return 0 here without reaching the size tie-breaker.
                if (!name1.equals(name2)) {
                    return name1.compareToIgnoreCase(name2);
                }
            } catch (KMAppException e) {
                e.printStackTrace();
            }
            try {
                Long size1 = file1.getSize2();
                Long size2 = file2.getSize2();
                // Boxed Longs are compared with equals, so values outside the small-integer cache
                // still compare by value.
                if (!size1.equals(size2)) {
                    return size1.compareTo(size2);
                }
            } catch (KMAppException e) {
                e.printStackTrace();
            }
            break;
        case 1:
            try {
                String name1 = file1.getName2();
                String name2 = file2.getName2();
                if (!name1.equals(name2)) {
                    return name2.compareToIgnoreCase(name1);
                }
            } catch (KMAppException e) {
                e.printStackTrace();
            }
            try {
                Long size1 = file1.getSize2();
                Long size2 = file2.getSize2();
                if (!size1.equals(size2)) {
                    return size2.compareTo(size1);
                }
            } catch (KMAppException e) {
                e.printStackTrace();
            }
            break;
        case 2:
            try {
                Long time1 = file1.getModifiedTime();
                Long time2 = file2.getModifiedTime();
                if (!time1.equals(time2)) {
                    return time1.compareTo(time2);
                }
            } catch (KMAppException e) {
                e.printStackTrace();
            }
            try {
                Long size1 = file1.getSize2();
                Long size2 = file2.getSize2();
                if (!size1.equals(size2)) {
                    return size1.compareTo(size2);
                }
            } catch (KMAppException e) {
                e.printStackTrace();
            }
            break;
        case 3:
            try {
                Long time1 = file1.getModifiedTime();
                Long time2 = file2.getModifiedTime();
                if (!time1.equals(time2)) {
                    return time2.compareTo(time1);
                }
            } catch (KMAppException e) {
                e.printStackTrace();
            }
            try {
                Long size1 = file1.getSize2();
                Long size2 = file2.getSize2();
                if (!size1.equals(size2)) {
                    return size2.compareTo(size1);
                }
            } catch (KMAppException e) {
                e.printStackTrace();
            }
            break;
        case 4:
            try {
                Long time1 = file1.getModifiedTime();
                Long time2 = file2.getModifiedTime();
                if (!time1.equals(time2)) {
                    return time1.compareTo(time2);
                }
            } catch (KMAppException e) {
                e.printStackTrace();
            }
            try {
                String name1 = file1.getName2();
                String name2 = file2.getName2();
                if (!name1.equals(name2)) {
                    return name1.compareToIgnoreCase(name2);
                }
            } catch (KMAppException e) {
                e.printStackTrace();
            }
            break;
        case 5:
            try {
                Long time1 = file1.getModifiedTime();
                Long time2 = file2.getModifiedTime();
                if (!time1.equals(time2)) {
                    return time2.compareTo(time1);
                }
            } catch (KMAppException e) {
                e.printStackTrace();
            }
            try {
                String name1 = file1.getName2();
                String name2 = file2.getName2();
                if (!name2.equals(name1)) {
                    return name2.compareToIgnoreCase(name1);
                }
            } catch (KMAppException e) {
                e.printStackTrace();
            }
            break;
        default:
            break;
        }
        return 0;
    }

    /**
     * Copies src into dst through FileChannel.transferTo, overwriting dst, and reports success
     * only if every byte moved and both channels closed without error.
     */
    public static boolean copyFileChannel(File dst, File src) {
        boolean isSuccessful = false;
        boolean copied = false;
        FileChannel inC = null;
        FileChannel outC = null;
        try {
            inC = new FileInputStream(src).getChannel();
            outC = new FileOutputStream(dst).getChannel();
            long size = inC.size();
            long position = 0;
            copied = true;
            while (position < size) {
                // transferTo may move fewer bytes than asked, so the loop continues from the new
                // position; a zero-byte transfer before the end counts as failure, which keeps the
                // loop from running forever.
                long transferedBytes = inC.transferTo(position, size - position, outC);
                if (transferedBytes == 0) {
                    copied = false;
                    break;
                }
                position += transferedBytes;
            }
        } catch (FileNotFoundException fnfe) {
            copied = false;
        } catch (IOException ioe) {
            copied = false;
        } finally {
            try {
                if (inC != null) {
                    inC.close();
                }
                if (outC != null) {
                    outC.close();
                }
                // Set inside the try, so an IOException from either close leaves the result false
                // even when all data was copied.
                isSuccessful = copied;
            } catch (IOException ex) {
            }
        }
        return isSuccessful;
    }

    /**
     * Tests whether the host accepts a connection on the specified port.
     * 
     * @param host The IP address or the host name.
     * @param port The port number.
     * @param msInterval
     * @return
     */
    public static boolean isHostReachable(String host, int port, int msInterval) {
        boolean reachable = false;

        // The name is resolved first, so a host that cannot be resolved gives false through the
        // IOException branch (UnknownHostException is one), just like a timeout or a refused
        // connection.
        SocketUtil socketUtil = new SocketUtil();

        // msInterval is handed to SocketUtil as its timeout.
        socketUtil.setTimeout(msInterval);

        try {
            InetAddress inetAddress = InetAddress.getByName(host);
            InetSocketAddress socketAddress = new InetSocketAddress(inetAddress, port);

            Socket socket = socketUtil.connect(socketAddress);
            // Only a non-null socket counts as reachable, and it is closed right away.
            if (socket != null) {
                reachable = true;
                socketUtil.close(socket);
            }
        } catch (SocketTimeoutException tex) {
            // intentional
        } catch (IOException ex) {
            // intentional
        }
        return reachable;
    }

    public static Uri toFileUri(String strFile) {
        // null in gives null out; otherwise a file: URI for the path.
        if (strFile != null) {
            return Uri.fromFile(new File(strFile));
        }

        return null;
    }

    public static String getPathFromUri(Context context, Uri uri) {
        // Every failure path handled here returns "" rather than null, including a null uri, whose
        // NullPointerException is caught and logged.
        String strPath = "";

        try {
            String scheme = uri.getScheme();
            if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
                // The provider's DATA column is tried first; document URIs that lack it fall back
                // to the provider-specific branches below. getDataColumn may return null, which
                // TextUtils.isEmpty treats like "".
                strPath = getDataColumn(context, uri, null, null);
                if (TextUtils.isEmpty(strPath)) {
                    // ExternalStorageProvider
                    if (isExternalStorageDocument(uri)) {
                        final String docId = getDocumentId(uri);
                        // External-storage ids look like "primary:Download/a.pdf"; only the
                        // primary volume is mapped, to <external root>/Download/a.pdf, and other
                        // volumes leave the path empty.
                        final String[] split = docId.split(":");
                        final String type = split[0];
                        if ("primary".equalsIgnoreCase(type)) {
                            strPath = Environment.getExternalStorageDirectory() + "/" + split[1];
                        }
                    }
                    // DownloadsProvider
                    else if (isDownloadsDocument(uri)) {
                        final String id = getDocumentId(uri);
                        // Downloads ids are parsed as a long and looked up in the public downloads
                        // table; a non-numeric id throws NumberFormatException, which the outer
                        // catch logs and turns into "".
                        final Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
                        strPath = getDataColumn(context, contentUri, null, null);
                    }
                    // MediaProvider
                    else if (isMediaDocument(uri)) {
                        // Media ids look like "image:42"; the number after the colon is looked up
                        // by _id, always in the external Images table.
                        final String docId = getDocumentId(uri);
                        final String[] split = docId.split(":");

                        final String selection = "_id=?";
                        final String[] selectionArgs = new String[]{split[1]};

                        strPath = getDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection, selectionArgs);
                    }
                }
            } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
                // file: URIs only have their percent-encoding undone.
                strPath = Uri.decode(uri.getEncodedPath());
            } else {
                Logger.logError(TAG, "not support scheme:" + scheme);
            }
        } catch (Exception e) {
            Logger.logError(TAG, e.getClass().getName() + " : " + e.getMessage());
        }

        return strPath;
    }

    /**
     * Expects path segments of the form document/<id>, e.g. ["document", "primary:a.pdf"] gives
     * "primary:a.pdf"; anything else throws IllegalArgumentException.
     */
    public static String getDocumentId(Uri uri) {
        final List<String> paths = uri.getPathSegments();
        if (paths.size() < 2) {
            throw new IllegalArgumentException("Not a document: " + uri);
        }
        if (!"document".equals(paths.get(0))) {
            throw new IllegalArgumentException("Not a document: " + uri);
        }
        return paths.get(1);
    }

    /**
     * Reads the DATA column of the first row; a null or empty cursor gives "", a missing column
     * gives "" through the caught IllegalArgumentException, and a null value in the column gives
     * null.
     */
    public static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        String retVal = "";

        Cursor cursor = null;
        final String column = MediaStore.Images.Media.DATA;
        final String[] projection = {column};

        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                final int column_index = cursor.getColumnIndexOrThrow(column);
                retVal = cursor.getString(column_index);
            }
        } catch (IllegalArgumentException e) {
            Logger.logWarning(TAG, e.getClass().getName() + " : " + e.getMessage());
            retVal = "";
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return retVal;
    }

    public static boolean isExternalStorageDocument(Uri uri) {
        // The three checks match the authorities of the platform's external storage, downloads and
        // media document providers exactly.
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    /**
     * The raw resource is addressed by an android.resource URI built from the package name and
     * resId, and played on the notification stream; prepare runs synchronously before start, and
     * errors are only printed.
     */
    public static void playSound(Context context, int resId) {
        if (null != context) {
            MediaPlayer mediaPlayer = new MediaPlayer();
            Uri uri = Uri.parse("android.resource://" + context.getPackageName() + "/" + resId);

            try {
                mediaPlayer.setDataSource(context, uri);
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
                mediaPlayer.prepare();

                mediaPlayer.start();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Two upper-case hex digits per byte, e.g. {0x0A, (byte) 0xFF} gives "0AFF"; null gives "".
     */
    public static String bytesToHex(byte[] data) {
        String strHex = "";

        if (null != data) {
            int count = data.length;
            for (int i = 0; i < count; i++) {
                strHex += String.format("%02X", data[i]);
            }
        }

        return strHex;
    }

    public static String getDisplayName(Context context, Uri uri, String selection, String[] selectionArgs) {
        // Same query pattern as getDataColumn on OpenableColumns.DISPLAY_NAME; a null uri returns
        // "" before any query.
        String retVal = "";

        if (uri == null) {
            return retVal;
        }
        Cursor cursor = null;
        final String column = OpenableColumns.DISPLAY_NAME;
        final String[] projection = {column};

        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                final int column_index = cursor.getColumnIndexOrThrow(column);
                retVal = cursor.getString(column_index);
            }
        } catch (IllegalArgumentException e) {
            Logger.logWarning(TAG, e.getClass().getName() + " : " + e.getMessage());
            retVal = "";
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return retVal;
    }

    /**
     * The target is the mydoc temp folder plus the last segment of the display name; an existing
     * file there is deleted first, and "" is returned on any I/O error, otherwise the target path.
     */
    public static final String copyUriToFile(Context context, String strDisplayName, Uri uri) {
        String strFilePath = StorageFolders.getInstance().getMydocTempFolder();
        strFilePath += "/" + lastPathSegment(strDisplayName);

        FileOutputStream fos = null;
        try {
            // 创建Input流
            InputStream is = context.getContentResolver().openInputStream(uri);
            // 创建流对象
            File file = new File(strFilePath);
            if (file.exists()) {
                file.delete();
            }
            fos = new FileOutputStream(file);
            // 创建缓冲存储器数据
            byte[] buf = new byte[2048 * 1024];
            // Same 2 MiB chunked copy as resolveFilePath, writing only the bytes read on a short
            // read.
            int len = is.read(buf);
            while (len != -1) {
                if (len < buf.length) {
                    // 从字节数组写入指定位置的输出流。
                    fos.write(buf, 0, len);
                } else {
                    // 将指定字节数组中的字节写入此输出流中。
                    fos.write(buf);
                }
                len = is.read(buf);
            }
            // The stream is closed here and again in finally; closing an already closed
            // FileOutputStream has no effect.
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return "";
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } finally {
            if(fos!=null) {
                try {
                    fos.close();
                }catch (IOException exc) {
                    exc.printStackTrace();
                }
            }
        }

        return strFilePath;
    }

    /**
     * columns queried for shared content
     */
    static String[] MEDIA_PROJECTION = new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.SIZE,
            MediaStore.MediaColumns.MIME_TYPE};

    /**
     * file und directory prefix
     */
    public static String APP_FOLDER = "/ineoPRINT/";

    /**
     * initial vector of the AES/CBC file encryption (16 bytes)
     */
    public static final byte[] IV_BYTES = "ineoPRINT-filer!".getBytes();

    // size limits used to choose the print mode of images
    public static int rotateSizeLimit = 10 * 1024 * 1024;

    /**
     * A PNG above 44040192 bytes (42 MiB) gets print mode 2 in getPrintMode; like the other limits
     * this field is public and mutable, so an assignment changes every later decision.
     */
    public static int pngSizeLimit = 42 * 1024 * 1024;

    /**
     * GIF limit of 10485760 bytes, compared strictly in getPrintMode.
     */
    public static int gifSizeLimit = 10 * 1024 * 1024;

    /**
     * BMP limit of 33554432 bytes, compared strictly in getPrintMode.
     */
    public static int bmpSizeLimit = 32 * 1024 * 1024;

    public static int defaultSizeLimit = 7 * 1024 * 1024;

    // type of map an mime string
    private static HashMap<String, Integer> mimeFormatCodes = null;

    static boolean loaded = false;

    public static int convertBmp2Jpeg(String inFileName, String outFileName) {
        // BitmapFactory detects the format from the file's contents, so the three convert methods
        // behave the same and all pass 0 degrees to writeJpeg.
        return writeJpeg(BitmapFactory.decodeFile(inFileName), 0, outFileName);
    }

    public static int convertGif2Jpeg(String inFileName, String outFileName) {
        return writeJpeg(BitmapFactory.decodeFile(inFileName), 0, outFileName);
    }

    public static int convertPng2Jpeg(String inFileName, String outFileName) {
        return writeJpeg(BitmapFactory.decodeFile(inFileName), 0, outFileName);
    }

    /**
     * Writes the image turned by 90 degrees (landscape to portrait) as JPEG.
     */
    public static int createRotateJpeg(String inFileName, String outFileName) {
        // Turning by 90 degrees swaps width and height, e.g. 4000×3000 becomes 3000×4000.
        return writeJpeg(BitmapFactory.decodeFile(inFileName), 90, outFileName);
    }

    /**
     * Draws the image on white (transparent parts become white), turned by degrees, and writes it
     * as JPEG. Returns 0 on success, -1 when the image can't be read or the file can't be written.
     */
    private static int writeJpeg(Bitmap source, int degrees, String outFileName) {
        if (source == null) {
            return -1;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // createBitmap with the rotation matrix returns a bitmap sized to the rotated bounds, with
        // filtering on; for 0 degrees it may return the source itself.
        Bitmap turned = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        // The output uses ARGB_8888 rather than the RGB_565 of the page bitmaps above.
        Bitmap out = Bitmap.createBitmap(turned.getWidth(), turned.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(turned, 0, 0, null);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(outFileName);
            // A false result from compress also maps to -1, so callers see one failure code for
            // unreadable input, write errors and encoder failure.
            return out.compress(Bitmap.CompressFormat.JPEG, 100, fos) ? 0 : -1;
        } catch (IOException e) {
            return -1;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    // nothing more to do
                }
            }
        }
    }
}
