/*
 * Maps file names to MIME type strings, MIME types to drawable icon ids in a big and a small size,
 * and integer account type codes to icon ids, string resource ids and localized service names. A
 * file name is usually turned into a MIME type by getMimetypeFromFileName and then into an icon by
 * getIconResourceIdFromMimetype, which looks it up in one of two static maps filled once when the
 * class loads. The type-code methods share the codes 0 to 6, and unknown codes give -1 or null.
 * The name lookup goes through getStringFromResourceId, which needs the application Resources to
 * be available.
 */
package eu.sellalin.ineoprint.ui.storage;

import android.content.res.Resources;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.log.SimpleLog;

import java.util.HashMap;
import java.util.Map;

/**
 * @class ResourceUtil
 * This class has helping functions for Getting Resources
 */
public class ResourceUtil
{
    /**
     * Big-icon drawable id per MIME type, filled only in the static block below and only read
     * afterwards in this class. Its key set is the same as smallIconByMimetype's, so a type known
     * in one size is known in both.
     */
    private static Map<String, Integer> bigIconByMimetype    = new HashMap<String, Integer>();
    /**
     * Small-icon counterpart of bigIconByMimetype, keyed by the same 19 MIME strings.
     */
    private static Map<String, Integer> smallIconByMimetype  = new HashMap<String, Integer>();
    static {
        // create big icon map
        bigIconByMimetype.put("application/vnd.openxmlformats-officedocument.wordprocessingml.document", R.drawable.document_icon_doc_big);
        bigIconByMimetype.put("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", R.drawable.document_icon_xls_big);
        bigIconByMimetype.put("application/vnd.openxmlformats-officedocument.presentationml.presentation", R.drawable.document_icon_ppt_big);
        bigIconByMimetype.put("application/msword", R.drawable.document_icon_doc_big);
        bigIconByMimetype.put("application/vnd.ms-excel", R.drawable.document_icon_xls_big);
        bigIconByMimetype.put("application/vnd.ms-powerpoint", R.drawable.document_icon_ppt_big);
        bigIconByMimetype.put("application/pdf", R.drawable.document_icon_pdf_big);
        bigIconByMimetype.put("image/jpeg", R.drawable.document_icon_jpg_big);
        bigIconByMimetype.put("image/bmp", R.drawable.document_icon_bmp_big);
        bigIconByMimetype.put("image/gif", R.drawable.document_icon_gif_big);
        bigIconByMimetype.put("image/png", R.drawable.document_icon_png_big);
        bigIconByMimetype.put("image/tiff", R.drawable.document_icon_tif_big);
        bigIconByMimetype.put("application/vnd.ms-xpsdocument", R.drawable.document_icon_xps_big);
        bigIconByMimetype.put("application/zip", R.drawable.document_icon_zip_mydocument_big);
        bigIconByMimetype.put("text/plain", R.drawable.document_icon_txt_big);
        // getMimetypeFromFileName never produces "googledrive/original"; both maps give it the
        // same online icon.
        bigIconByMimetype.put("googledrive/original", R.drawable.document_icon_online);
        // The macro-enabled Office types reuse the plain doc, xls and ppt icons.
        bigIconByMimetype.put("application/vnd.ms-word.document.macroEnabled.12", R.drawable.document_icon_doc_big);
        bigIconByMimetype.put("application/vnd.ms-excel.sheet.macroEnabled.12", R.drawable.document_icon_xls_big);
        bigIconByMimetype.put("application/vnd.ms-powerpoint.presentation.macroEnabled.12", R.drawable.document_icon_ppt_big);
        // create small icon map
        smallIconByMimetype.put("application/vnd.openxmlformats-officedocument.wordprocessingml.document", R.drawable.document_icon_doc_small);
        smallIconByMimetype.put("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", R.drawable.document_icon_xls_small);
        smallIconByMimetype.put("application/vnd.openxmlformats-officedocument.presentationml.presentation", R.drawable.document_icon_ppt_small);
        smallIconByMimetype.put("application/msword", R.drawable.document_icon_doc_small);
        smallIconByMimetype.put("application/vnd.ms-excel", R.drawable.document_icon_xls_small);
        smallIconByMimetype.put("application/vnd.ms-powerpoint", R.drawable.document_icon_ppt_small);
        smallIconByMimetype.put("application/pdf", R.drawable.document_icon_pdf_small);
        smallIconByMimetype.put("image/jpeg", R.drawable.document_icon_jpg_small);
        smallIconByMimetype.put("image/bmp", R.drawable.document_icon_bmp_small);
        smallIconByMimetype.put("image/gif", R.drawable.document_icon_gif_small);
        smallIconByMimetype.put("image/png", R.drawable.document_icon_png_small);
        smallIconByMimetype.put("image/tiff", R.drawable.document_icon_tif_small);
        smallIconByMimetype.put("application/vnd.ms-xpsdocument", R.drawable.document_icon_xps_small);
        smallIconByMimetype.put("application/zip", R.drawable.document_icon_zip_mydocument_small);
        smallIconByMimetype.put("text/plain", R.drawable.document_icon_txt_small);
        smallIconByMimetype.put("googledrive/original", R.drawable.document_icon_online);
        smallIconByMimetype.put("application/vnd.ms-word.document.macroEnabled.12", R.drawable.document_icon_doc_small);
        smallIconByMimetype.put("application/vnd.ms-excel.sheet.macroEnabled.12", R.drawable.document_icon_xls_small);
        smallIconByMimetype.put("application/vnd.ms-powerpoint.presentation.macroEnabled.12", R.drawable.document_icon_ppt_small);
    }


    /**
     * Returns the MIME type for a file name by its extension, or null when no extension matches;
     * filename must not be null. No suffix tested here is itself a suffix of another, so the order
     * of the checks does not change the result. Only the ending is checked, so "a.tar.zip" gives
     * "application/zip" and "pdf" without a dot gives null. Example: "Report.PDF" becomes
     * "report.pdf", matches ".pdf" and yields "application/pdf".
     */
    public static String getMimetypeFromFileName(String filename)
    {
        String mimetype = null;
        // Lower-casing first makes the match case-insensitive, so "IMG.JPG" matches ".jpg".
        filename = filename.toLowerCase();
        if (filename.endsWith(".docx")) {
            mimetype = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
        } else if (filename.endsWith(".xlsx")) {
            mimetype = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
        } else if (filename.endsWith(".pptx")) {
            mimetype = "application/vnd.openxmlformats-officedocument.presentationml.presentation";
        } else if (filename.endsWith(".doc")) {
            mimetype = "application/msword";
        } else if (filename.endsWith(".xls")) {
            mimetype = "application/vnd.ms-excel";
        } else if (filename.endsWith(".ppt")) {
            mimetype = "application/vnd.ms-powerpoint";
        } else if (filename.endsWith(".pdf")) {
            mimetype = "application/pdf";
        } else if (filename.endsWith(".jpg")) {
            // ".jpg", ".jpeg" and ".jpe" (further down) all give "image/jpeg".
            mimetype = "image/jpeg";
        } else if (filename.endsWith(".jpeg")) {
            mimetype = "image/jpeg";
        } else if (filename.endsWith(".bmp")) {
            mimetype = "image/bmp";
        } else if (filename.endsWith(".gif")) {
            mimetype = "image/gif";
        } else if (filename.endsWith(".png")) {
            mimetype = "image/png";
        } else if (filename.endsWith(".tiff")) {
            mimetype = "image/tiff";
        } else if (filename.endsWith(".tif")) {
            mimetype = "image/tiff";
        } else if (filename.endsWith(".xps")) {
            mimetype = "application/vnd.ms-xpsdocument";
        } else if (filename.endsWith(".zip")) {
            mimetype = "application/zip";
        } else if (filename.endsWith(".txt")) {
            mimetype = "text/plain";
        } else if (filename.endsWith(".ineopaenc")) {
            // This result is the extension itself rather than a type/subtype string. It has no
            // entry in either icon map, so getIconResourceIdFromMimetype returns the
            // unsupported-type icon for it.
            mimetype = ".ineopaenc";
        } else if (filename.endsWith(".docm")) {
            mimetype = "application/vnd.ms-word.document.macroEnabled.12";
        } else if (filename.endsWith(".xlsm")) {
            mimetype = "application/vnd.ms-excel.sheet.macroEnabled.12";
        } else if (filename.endsWith(".pptm")) {
            mimetype = "application/vnd.ms-powerpoint.presentation.macroEnabled.12";
        } else if (filename.endsWith(".rtf")) {
            // ".rtf" shares the Word type, so it gets the doc icon.
            mimetype = "application/msword";
        } else if (filename.endsWith(".jpe")) {
            mimetype = "image/jpeg";
        }
        // Reached for every name, with null kept when no branch matched.
        return mimetype;
    }

    /**
     * Returns the list-icon drawable id for an account type code, or -1 for codes without an icon,
     * including 5, which getStringStorageNameFromAccountType logs as local storage. -1 is not a
     * valid resource id, so callers must check for it before using the result. Example: 4 yields
     * R.drawable.icon_smb.
     */
    public static int getIconResourceIdFromSaaSType(int type){
        SimpleLog.debugLog("ResourceUtil", "getIconResourceIdFromSaaSType In");
        // -1 stays as the result when no case matches.
        int resourceId = -1;
        switch (type) {
            case 0:
                SimpleLog.debugLog("ResourceUtil", "getIconResourceIdFromSaaSType type AccountTypeInfo.TYPE_GOOGLE_DOCS");
                resourceId = R.drawable.list_icon_saas_g;
                SimpleLog.debugLog("ResourceUtil", "getIconResourceIdFromSaaSType Out type AccountTypeInfo.TYPE_GOOGLE_DOCS");
                break;
            case 1:
                SimpleLog.debugLog("ResourceUtil", "getIconResourceIdFromSaaSType type AccountTypeInfo.TYPE_SHAREPOINT");
                resourceId = R.drawable.list_icon_saas_s;
                SimpleLog.debugLog("ResourceUtil", "getIconResourceIdFromSaaSType Out type AccountTypeInfo.TYPE_SHAREPOINT");
                break;
            case 2:
                SimpleLog.debugLog("ResourceUtil", "getIconResourceIdFromSaaSType type AccountTypeInfo.TYPE_EVERNOTE");
                resourceId = R.drawable.list_icon_saas_e;
                SimpleLog.debugLog("ResourceUtil", "getIconResourceIdFromSaaSType Out type AccountTypeInfo.TYPE_EVERNOTE");
                break;
            case 3:
                SimpleLog.debugLog("ResourceUtil", "getIconResourceIdFromSaaSType type AccountTypeInfo.TYPE_DROPBOX");
                resourceId = R.drawable.list_icon_saas_d;
                SimpleLog.debugLog("ResourceUtil", "getIconResourceIdFromSaaSType Out type AccountTypeInfo.TYPE_DROPBOX");
                break;
            case 4:
                SimpleLog.debugLog("ResourceUtil", "getIconResourceIdFromSaaSType type AccountTypeInfo.TYPE_SMB");
                resourceId = R.drawable.icon_smb;
                SimpleLog.debugLog("ResourceUtil", "getIconResourceIdFromSaaSType Out type AccountTypeInfo.TYPE_SMB");
                break;
            // There is no case 5, so code 5 goes to default and returns -1.
            case 6:
                SimpleLog.debugLog("ResourceUtil", "getIconResourceIdFromSaaSType type AccountTypeInfo.TYPE_LIGHTSTORAGE");
                resourceId = R.drawable.list_icon_saas_ls;
                SimpleLog.debugLog("ResourceUtil", "getIconResourceIdFromSaaSType Out type AccountTypeInfo.TYPE_LIGHTSTORAGE");
                break;
            default:
                SimpleLog.debugLog("ResourceUtil", "getIconResourceIdFromSaaSType Out End");
                break;
        }
        return resourceId;
    }

    /**
     * Returns the string resource id of an account label for the same codes, and with the same gap
     * at 5, as getIconResourceIdFromSaaSType, or -1 otherwise. Passing that -1 on to
     * getStringFromResourceId would make Resources.getString throw Resources.NotFoundException.
     */
    public static int getStringResourceIdFromSaaSType(int type){
        SimpleLog.debugLog("ResourceUtil", "getStringResourceIdFromSaaSType In");
        int resourceId = -1;
        switch (type) {
            case 0:
                SimpleLog.debugLog("ResourceUtil", "getStringResourceIdFromSaaSType type AccountTypeInfo.TYPE_GOOGLE_DOCS");
                resourceId = R.string.saas_account_googledocs;
                SimpleLog.debugLog("ResourceUtil", "getStringResourceIdFromSaaSType Out type AccountTypeInfo.TYPE_GOOGLE_DOCS");
                break;
            case 1:
                SimpleLog.debugLog("ResourceUtil", "getStringResourceIdFromSaaSType type AccountTypeInfo.TYPE_SHAREPOINT");
                resourceId = R.string.saas_account_sharepoint;
                SimpleLog.debugLog("ResourceUtil", "getStringResourceIdFromSaaSType Out type AccountTypeInfo.TYPE_SHAREPOINT");
                break;
            case 2:
                SimpleLog.debugLog("ResourceUtil", "getStringResourceIdFromSaaSType type AccountTypeInfo.TYPE_EVERNOTE");
                resourceId = R.string.saas_account_evernote;
                SimpleLog.debugLog("ResourceUtil", "getStringResourceIdFromSaaSType Out type AccountTypeInfo.TYPE_EVERNOTE");
                break;
            case 3:
                SimpleLog.debugLog("ResourceUtil", "getStringResourceIdFromSaaSType type AccountTypeInfo.TYPE_DROPBOX");
                resourceId = R.string.saas_account_dropbox;
                SimpleLog.debugLog("ResourceUtil", "getStringResourceIdFromSaaSType Out type AccountTypeInfo.TYPE_DROPBOX");
                break;
            case 4:
                SimpleLog.debugLog("ResourceUtil", "getStringResourceIdFromSaaSType type AccountTypeInfo.TYPE_SMB");
                resourceId = R.string.saas_account_smb;
                SimpleLog.debugLog("ResourceUtil", "getStringResourceIdFromSaaSType Out type AccountTypeInfo.TYPE_SMB");
                break;
            case 6:
                SimpleLog.debugLog("ResourceUtil", "getStringResourceIdFromSaaSType type AccountTypeInfo.TYPE_LIGHTSTORAGE");
                resourceId = R.string.saas_account_lightstorage;
                SimpleLog.debugLog("ResourceUtil", "getStringResourceIdFromSaaSType Out type AccountTypeInfo.TYPE_LIGHTSTORAGE");
                break;
            default:
                SimpleLog.debugLog("ResourceUtil", "getStringResourceIdFromSaaSType Out End");
                break;
        }
        return resourceId;
    }
    /**
     * Returns the drawable id of the icon for a MIME type in the chosen size. When the type is not
     * a key it falls back to that size's unsupported-type icon. A null mimetype also falls back,
     * because neither HashMap holds a null key. Example: ("image/png", true) gives
     * document_icon_png_small, and ("application/rtf", false) gives document_icon_uns_big.
     */
    public static int getIconResourceIdFromMimetype(String mimetype, boolean isSmall)
    {
        SimpleLog.debugLog("ResourceUtil", "getIconResourceIdFromMimetype In");
        Map<String, Integer> map = null;
        int resourceId;

        // The flag picks both the map and the default, so the fallback always matches the
        // requested size.
        if (isSmall) {
            SimpleLog.debugLog("ResourceUtil", "getIconResourceIdFromMimetype isSmall");
            map = smallIconByMimetype;
            resourceId = R.drawable.document_icon_uns_small;
        } else {
            SimpleLog.debugLog("ResourceUtil", "getIconResourceIdFromMimetype isSmall else");
            map = bigIconByMimetype;
            resourceId = R.drawable.document_icon_uns_big;
        }

        // containsKey is checked first, so the Integer from get is never null when it is unboxed
        // into the int.
        if (map.containsKey(mimetype)) {
            SimpleLog.debugLog("ResourceUtil", "getIconResourceIdFromMimetype map.containsKey(mimetype)");
            resourceId = map.get(mimetype);
            SimpleLog.debugLog("ResourceUtil", "getIconResourceIdFromMimetype Out map.containsKey(mimetype)");
            return resourceId;
        }
        // Reached for unknown types, with resourceId still holding the unsupported icon for the
        // chosen size.
        SimpleLog.debugLog("ResourceUtil", "getIconResourceIdFromMimetype Out End");
        return resourceId;
    }

    /**
     * Returns the localized service name for an account type code. It covers 0 to 6, including the
     * local code 5 that the two id methods lack, and returns null for other codes or when the
     * application Resources are unavailable. Unlike those methods it resolves the string itself
     * through getStringFromResourceId.
     */
    public static String getStringStorageNameFromAccountType(int accountType){
        SimpleLog.debugLog("ResourceUtil", "getStringStorageNameFromAccountType In");
        // Stays null when no case matches, as the switch has no default branch.
        String resourceString = null;
        switch (accountType){
            case 0 :
                SimpleLog.debugLog("ResourceUtil", "getStringStorageNameFromAccountType type AccountTypeInfo.TYPE_GOOGLE_DOCS");
                // Each case resolves the string at once, so a missing Resources object makes a
                // matched case yield null too.
                resourceString = getStringFromResourceId(R.string.saas_searvice_name_googledocs);
                SimpleLog.debugLog("ResourceUtil", "getStringStorageNameFromAccountType Out type AccountTypeInfo.TYPE_GOOGLE_DOCS");
                break;
            case 1 :
                SimpleLog.debugLog("ResourceUtil", "getStringStorageNameFromAccountType type AccountTypeInfo.TYPE_SHAREPOINT");
                resourceString = getStringFromResourceId(R.string.saas_searvice_name_sharepoint);
                SimpleLog.debugLog("ResourceUtil", "getStringStorageNameFromAccountType Out type AccountTypeInfo.TYPE_SHAREPOINT");
                break;
            case 2 :
                SimpleLog.debugLog("ResourceUtil", "getStringStorageNameFromAccountType type AccountTypeInfo.TYPE_EVERNOTE");
                resourceString = getStringFromResourceId(R.string.saas_searvice_name_evernote);
                SimpleLog.debugLog("ResourceUtil", "getStringStorageNameFromAccountType Out type AccountTypeInfo.TYPE_EVERNOTE");
                break;
            case 3 :
                SimpleLog.debugLog("ResourceUtil", "getStringStorageNameFromAccountType type AccountTypeInfo.TYPE_DROPBOX");
                resourceString = getStringFromResourceId(R.string.saas_searvice_name_dropbox);
                SimpleLog.debugLog("ResourceUtil", "getStringStorageNameFromAccountType Out type AccountTypeInfo.TYPE_DROPBOX");
                break;
            case 4 :
                SimpleLog.debugLog("ResourceUtil", "getStringStorageNameFromAccountType type AccountTypeInfo.TYPE_SMB");
                resourceString = getStringFromResourceId(R.string.saas_searvice_name_smb);
                SimpleLog.debugLog("ResourceUtil", "getStringStorageNameFromAccountType Out type AccountTypeInfo.TYPE_SMB");
                break;
            case 5 :
                SimpleLog.debugLog("ResourceUtil", "getStringStorageNameFromAccountType type AccountTypeInfo.TYPE_LOCAL");
                resourceString = getStringFromResourceId(R.string.saas_searvice_name_local);
                SimpleLog.debugLog("ResourceUtil", "getStringStorageNameFromAccountType Out type AccountTypeInfo.TYPE_LOCAL");
                break;
            case 6 :
                SimpleLog.debugLog("ResourceUtil", "getStringStorageNameFromAccountType type AccountTypeInfo.TYPE_LIGHTSTORAGE");
                resourceString = getStringFromResourceId(R.string.saas_searvice_name_lightstorage);
                SimpleLog.debugLog("ResourceUtil", "getStringStorageNameFromAccountType Out type AccountTypeInfo.TYPE_LIGHTSTORAGE");
                break;
        }
        // Every path, matched or not, leaves the switch and ends here.
        SimpleLog.debugLog("ResourceUtil", "getStringStorageNameFromAccountType Out End");
        return resourceString;
    }

    /**
     * Resolves a string resource id through the application-wide Resources from
     * KMAppApplicationBase. It returns null instead of throwing when those Resources are null.
     * With valid Resources, an unknown id makes getString throw Resources.NotFoundException, so
     * the id must be a real R.string value.
     */
    public static String getStringFromResourceId(int resourceId) {
        SimpleLog.debugLog("ResourceUtil", "getStringFromResouceId In");
        String resourceString = null;
        Resources res = KMAppApplicationBase.getResource();
        if (res != null) {
            resourceString = res.getString(resourceId);
        }
        SimpleLog.debugLog("ResourceUtil", "getStringFromResouceId Out End");
        return resourceString;
    }


}
