/*
 * Lets the app browse and change files on an SMB host through jcifs, reached by an account and a
 * backslash path such as "docs\a\b". initialize2 resolves the host, loads and caches the host's
 * share list for the current login, maps the first path segment (the share) to a generated "\mntN"
 * point and turns the rest into a relative path; getItemInfo2, createFolderItem2, copyItem2,
 * deleteItem2 and getFolderItems2 then work on that relative path and on fullPath, so initialize2
 * must run first. The host, share list, login key, mount point, counter, flags, credentials and
 * last status are static and shared by every instance. Helpers report failure through nativeError,
 * which callers read with getErrorCode right after the call.
 */
package eu.sellalin.ineoprint.ui.storage.smb;

import android.text.TextUtils;

import eu.sellalin.ineoprint.ui.log.SimpleLog;
import eu.sellalin.ineoprint.ui.selectmfp.MfpUtils;
import eu.sellalin.ineoprint.ui.storage.smb.service.SmbService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class KMAppSmbCifsJni {
    private static final String TAG = KMAppSmbCifsJni.class.getName();

    /**
     * Besides prefixing UNC paths, this is passed to String.split as a regex, where the two
     * backslashes match one backslash, so "docs\a\b" splits into "docs", "a", "b".
     */
    private final String uncPrefix = "\\\\";
    /**
     * Mount point names are this plus a counter, e.g. "\mnt3"; they are the keys of mountTable.
     */
    private final String mountBase = "\\mnt";
    private static String mountPoint = null;
    /**
     * Only ever incremented, so each mount gets a name no earlier mount in this process has used.
     */
    private static int mountCount = 0;
    private static boolean mounted = false;
    private static boolean initialized = false;
    /**
     * Stands in for a blank account user name and is the user for the single retry in
     * getRootSharesOnHostIp2.
     */
    private final String defaultUser = "com.example.printclient";
    private static String host = null;
    private SmbAccountInfo accountInfo = null;
    private static String mountedShare = null;
    private String path = null;
    private String fullPath = null;
    private String relativePath = null;
    /**
     * Share names cached for the login recorded in sharesLogin; initialize2 clears them when the
     * login key changes.
     */
    private static ArrayList<String> rootShares = new ArrayList<>();
    private static String sharesLogin = null;
    /**
     * Set after the first successful port check and not cleared here, so later connectToHost2
     * calls skip the check.
     */
    private static boolean hostConnected = false;
    private final int successCode = 0;
    private final int failureCode = -1;
    /**
     * validateCredentials2 rejects lengths equal to or above these, so at most 255 user and 63
     * password characters pass.
     */
    private final int maxUserNameLength = 256;
    private final int maxPasswordLength = 64;
    private final int dnsTimeoutMs = 500;
    /**
     * Also used as the connect timeout of the port check in hostConnectCheck.
     */
    private final int nbtTimeoutMs = 6000;
    /**
     * Set by mount when the share does not exist and by connectToHost2 when the port check fails;
     * getRootSharesOnHostIp2 treats it as final and does not retry.
     */
    private final long badPathError = 16712683L; // SMB_ERR_BAD_PATH
    /**
     * Start of the current keyword search; the queue loop stops once 60 seconds have passed since
     * this time.
     */
    private long searchStartTime = 0L;
    /**
     * getFolderItems2 returns this list itself, so a later search on the same instance clears what
     * an earlier caller received.
     */
    private ArrayList<SmbFileInfo> searchResults = new ArrayList<>();
    /**
     * Queue of folder UNC paths still to search; doSearch2 appends at the tail and the loop takes
     * from the head, giving a breadth-first walk.
     */
    private ArrayList<String> pendingFolders = new ArrayList<>();
    /**
     * Kept apart from nativeError: only setError2 writes it, and no helper resets it.
     */
    private long lastError = 0L;


    // The CIFS operations below were native methods of a "kmcifs" library that is not part of the
    // tree; they are written here in Java over jcifs 1.3.17 (SMB1). Mount points are names in a
    // table that maps "\mntN" to the share's UNC path, as the library kept them.
    private static final java.util.HashMap<String, String> mountTable = new java.util.HashMap<String, String>();
    /**
     * Replaced by every setUserCredentials call and used by every SmbFile this class builds, for
     * all instances.
     */
    private static jcifs.smb.NtlmPasswordAuthentication credentials = null;
    /**
     * 0 after success, otherwise an NT status or -1 from errorOf.
     */
    private static int nativeError = 0;
    /**
     * Written from another thread through updateCancelStatus and read by copy; volatile makes the
     * write visible to the copying thread.
     */
    private static volatile boolean transferCancelled = false;

    /**
     * Sets process-wide jcifs properties: 10 s for a response, 15 s socket timeout, and names
     * resolved by DNS first, then broadcast.
     */
    private int initializeLibrary() {
        jcifs.Config.setProperty("jcifs.smb.client.responseTimeout", "10000");
        jcifs.Config.setProperty("jcifs.smb.client.soTimeout", "15000");
        jcifs.Config.setProperty("jcifs.resolveOrder", "DNS,BCAST");
        nativeError = successCode;
        return successCode;
    }

    /**
     * Succeeds when a TCP connection to port 445 opens within nbtTimeoutMs; nothing is sent, and
     * the socket is closed in every case.
     */
    private int hostConnectCheck(int level, String host) {
        java.net.Socket socket = new java.net.Socket();
        try {
            socket.connect(new java.net.InetSocketAddress(host, 445), nbtTimeoutMs);
            return successCode;
        } catch (java.io.IOException e) {
            return failureCode;
        } finally {
            try {
                socket.close();
            } catch (java.io.IOException e) {
            }
        }
    }

    // The third argument is the account's domain flag as text; the domain name comes from the
    // account itself.
    private int setUserCredentials(String user, String pass, String domain) {
        String domainName = null;
        // A null domain is passed unless the flag text is "true" and the account has a non-blank
        // domain name.
        if ("true".equals(domain) && accountInfo != null && !isEmpty2(accountInfo.getDomainName())) {
            domainName = accountInfo.getDomainName();
        }
        credentials = new jcifs.smb.NtlmPasswordAuthentication(domainName, user, pass);
        return successCode;
    }

    private int getErrorCode() {
        return nativeError;
    }

    /**
     * An SmbException whose NT status is 0 still maps to -1, so a failure never reads as success;
     * every other exception, such as FileNotFoundException from open, also gives -1.
     */
    private static int errorOf(Exception e) {
        if (e instanceof jcifs.smb.SmbException) {
            int status = ((jcifs.smb.SmbException) e).getNtStatus();
            return status != 0 ? status : -1;
        }
        return -1;
    }

    private ArrayList<String> getRootShares(String host, String share) {
        ArrayList<String> shares = new ArrayList<String>();
        try {
            String[] names = new jcifs.smb.SmbFile("smb://" + host + "/", credentials).list();
            for (String name : names) {
                shares.add(name.endsWith("/") ? name.substring(0, name.length() - 1) : name);
            }
            nativeError = successCode;
        } catch (Exception e) {
            SimpleLog.debugLog(TAG, "getRootShares failed: " + e);
            nativeError = errorOf(e);
            return null;
        }
        return shares;
    }

    private int mount(String mount_point, String path) {
        String unc = path.replace("\\", "/");
        while (unc.startsWith("/")) {
            unc = unc.substring(1);
        }
        try {
            jcifs.smb.SmbFile share = new jcifs.smb.SmbFile("smb://" + unc + "/", credentials);
            // The share is checked before anything is recorded, so a missing share leaves the
            // table unchanged and reports the bad-path error.
            if (!share.exists()) {
                nativeError = (int) badPathError;
                return failureCode;
            }
        } catch (Exception e) {
            nativeError = errorOf(e);
            return failureCode;
        }
        mountTable.put(mount_point, unc);
        nativeError = successCode;
        return successCode;
    }

    /**
     * Removing an unknown or null point is a no-op, and the result is success in every case.
     */
    private int unmount(String mount_point) {
        mountTable.remove(mount_point);
        return successCode;
    }

    // "\mnt2\a\b" -> "smb://host/share/a/b" through the mount table; null for an unknown point.
    private static String toUrl(String relative, boolean folder) {
        if (relative == null) {
            return null;
        }
        String point = relative;
        String rest = "";
        int index = relative.indexOf('\\', 1);
        if (index > 0) {
            point = relative.substring(0, index);
            rest = relative.substring(index + 1).replace("\\", "/");
        }
        String unc = mountTable.get(point);
        if (unc == null) {
            return null;
        }
        String url = "smb://" + unc + "/" + rest;
        // jcifs expects directory URLs to end in a slash, so folder requests get one added.
        if (folder && !url.endsWith("/")) {
            url += "/";
        }
        return url;
    }

    private static jcifs.smb.SmbFile open(String relative, boolean folder) throws java.io.IOException {
        String url = toUrl(relative, folder);
        if (url == null) {
            // An unknown mount point surfaces as an exception, which each caller's catch turns
            // into -1 in nativeError.
            throw new java.io.FileNotFoundException(relative);
        }
        return new jcifs.smb.SmbFile(url, credentials);
    }

    private ArrayList<SmbFileInfo> listDirectory(String path, String full_path) {
        ArrayList<SmbFileInfo> list = new ArrayList<SmbFileInfo>();
        try {
            String parent = full_path.endsWith("\\") ? full_path : full_path + "\\";
            for (jcifs.smb.SmbFile child : open(path, true).listFiles()) {
                boolean folder = child.isDirectory();
                String name = child.getName();
                String bare = name.endsWith("/") ? name.substring(0, name.length() - 1) : name;
                list.add(new SmbFileInfo(name, parent + bare + (folder ? "\\" : ""), child.lastModified(),
                        folder ? 0 : child.length(), child.getAttributes()));
            }
            nativeError = successCode;
        } catch (Exception e) {
            SimpleLog.debugLog(TAG, "listDirectory failed: " + e);
            nativeError = errorOf(e);
            return null;
        }
        return list;
    }

    private SmbFileInfo getFileInformation(String path) {
        try {
            jcifs.smb.SmbFile file = open(path, false);
            // A directory is reopened with a trailing slash so jcifs returns its name and path in
            // folder form.
            if (file.isDirectory()) {
                file = open(path, true);
            }
            // The path here is an smb URL; getItemInfo2 replaces it and the name with values built
            // from the requested path.
            SmbFileInfo info = new SmbFileInfo(file.getName(), file.getPath(), file.lastModified(),
                    file.isDirectory() ? 0 : file.length(), file.getAttributes());
            nativeError = successCode;
            return info;
        } catch (Exception e) {
            nativeError = errorOf(e);
            return null;
        }
    }

    private int createFolder(String path) {
        try {
            // Any failure, including a folder that already exists, leaves the jcifs status in
            // nativeError.
            open(path, true).mkdir();
            nativeError = successCode;
            return successCode;
        } catch (Exception e) {
            nativeError = errorOf(e);
            return failureCode;
        }
    }

    private int removeDirectory(String path) {
        try {
            open(path, true).delete();
            nativeError = successCode;
            return successCode;
        } catch (Exception e) {
            nativeError = errorOf(e);
            return failureCode;
        }
    }

    /**
     * Copies in 64 KiB blocks and checks both cancel flags before each write, so a cancel is seen
     * at most one read later; both streams are closed in finally on success, cancel or error.
     */
    private int copy(java.io.InputStream in, java.io.OutputStream out) throws java.io.IOException {
        byte[] buffer = new byte[65536];
        int read;
        try {
            while ((read = in.read(buffer)) > 0) {
                if (transferCancelled || cancelled) {
                    // The -1 returned on cancel is what uploadFile and downloadFile store in
                    // nativeError.
                    return failureCode;
                }
                out.write(buffer, 0, read);
            }
        } finally {
            in.close();
            out.close();
        }
        return successCode;
    }

    private int uploadFile(String source_path, String target_path) {
        // Each transfer clears the flag first, so a cancel made before the transfer starts has no
        // effect on it.
        transferCancelled = false;
        try {
            // nativeError takes copy's result, or errorOf's when opening or copying throws; the
            // method then collapses it to 0 or -1.
            nativeError = copy(new java.io.FileInputStream(source_path),
                    new jcifs.smb.SmbFileOutputStream(open(target_path, false)));
        } catch (Exception e) {
            nativeError = errorOf(e);
        }
        return nativeError == successCode ? successCode : failureCode;
    }

    private int downloadFile(String source, String target) {
        transferCancelled = false;
        try {
            // Same flow as uploadFile with the direction reversed: the share file is read and the
            // local file written.
            nativeError = copy(new jcifs.smb.SmbFileInputStream(open(source, false)),
                    new java.io.FileOutputStream(target));
        } catch (Exception e) {
            nativeError = errorOf(e);
        }
        return nativeError == successCode ? successCode : failureCode;
    }

    private int deleteFile(String path) {
        try {
            open(path, false).delete();
            nativeError = successCode;
            return successCode;
        } catch (Exception e) {
            nativeError = errorOf(e);
            return failureCode;
        }
    }

    /**
     * Affects only transfers: it is seen in copy's loop and cleared when the next upload or
     * download begins.
     */
    public void updateCancelStatus() {
        transferCancelled = true;
    }
    /**
     * Checked by copy, folder deletion, the search loop and share loading; nothing in this class
     * sets it back to false.
     */
    public boolean cancelled = false;


    static {
        SimpleLog.debugLog(TAG, "CIFS Library load In");
    }

    /**
     * Only stores the account and path; no network work happens until initialize2.
     */
    public KMAppSmbCifsJni(SmbAccountInfo smbAccountInfo, String path) {
        this.accountInfo = smbAccountInfo;
        this.path = path;
    }

    /**
     * Returns true either for an empty path once the share list is loaded, or when the share is
     * mounted and a non-blank relative path is built; it also overwrites the static host used by
     * every instance.
     */
    public boolean initialize2() {
        SimpleLog.debugLog(TAG, "initialize() In");
        host = accountInfo.getHostIp();
        if (accountInfo == null || isEmpty2(host)) {
            SimpleLog.debugLog(TAG, "initialize() Out");
            return false;
        }

        // check if valid ip address else get ip address from dns name
        if (MfpUtils.matchesPattern(host, MfpUtils.anyTextPattern)) {
            String ipAddress = getIpAddressFromDns2(host);
            // The resolved address must match the IPv4 pattern; a blank result from both resolvers
            // also fails here.
            if (isEmpty2(ipAddress) || !MfpUtils.matchesPattern(ipAddress, MfpUtils.ipv4Pattern)) {
                SimpleLog.debugLog(TAG, "initialize() Unable to resolve Ip address from Dns name");
                SimpleLog.debugLog(TAG, "initialize End");
                return false;
            } else {
                host = ipAddress;
                SimpleLog.debugLog(TAG, host);
            }
        }

        // format path. Remove any leading slash and convert all slash to backslash
        path = formatPath2(path);
        // For "docs\a\b" or "docs\" this is "docs"; for "docs" with no backslash it stays empty,
        // matches no share, and the mount step below does not run.
        String expectedRootShare = "";
        if (path.contains("\\")) {
            expectedRootShare = path.substring(0, path.indexOf("\\"));
        }

        // get the root shares; a list loaded for another host or login is loaded again
        String login = host + "|" + accountInfo.isDomainUse() + "|" + accountInfo.getDomainName() + "|"
                + accountInfo.getUserName() + "|" + accountInfo.getPassword();
        if (sharesLogin == null || !sharesLogin.equals(login)) {
            rootShares.clear();
            setMounted2(false);
        }
        // sharesLogin is set only after a non-empty load, so a failed load is tried again on the
        // next call.
        if (rootShares == null || rootShares.size() == 0) {
            ArrayList<String> rootShareList = getRootSharesOnHostIp2();
            if (rootShareList != null && rootShareList.size() > 0) {
                rootShares.addAll(rootShareList);
                sharesLogin = login;
            } else {
                SimpleLog.debugLog(TAG, "initialize() Out End");
                return false;
            }
        }

        // An empty path means only the share list is wanted; relativePath and fullPath are left as
        // they were.
        if (isEmpty2(path)) {
            SimpleLog.debugLog(TAG, "initialize() Out End");
            return true;
        } else {
            SimpleLog.debugLog(TAG, "initialize() Absolute Path : " + path);
        }

        // mount the root folder and invoke JNI for further processing
        boolean relPathRes;
        // Starts as success only when this share is already mounted, in which case the loop is
        // skipped and the existing point is reused.
        int mRetVal = (isMounted2() && mountedShare != null && mountedShare.equals(expectedRootShare)) ? successCode : failureCode;
        if (!isMounted2() || mountedShare == null || !mountedShare.equals(expectedRootShare)) {
            for (int i = 0; i < rootShares.size(); i++) {
                if (rootShares.get(i).equals(expectedRootShare)) {
                    SimpleLog.debugLog(TAG, "initialize() Root Folder : " + expectedRootShare);

                    String receivedPath = uncPrefix + host + "\\" + expectedRootShare;
                    if (mountPoint != null) {
                        unmount(mountPoint);
                    }
                    mRetVal = mount(mountBase + (mountCount + 1), receivedPath);
                    mountCount += 1;
                    mountPoint = mountBase + mountCount;
                    mountedShare = expectedRootShare;
                    break;
                }
            }
        }
        // The path is treated as usable when the same share was already mounted or this mount
        // returned success. The flag is then set.
        if (mRetVal != successCode) {
            relPathRes = false;
            setMounted2(false);
        } else {
            relPathRes = true;
            setMounted2(true);

            // "docs\a\b" splits into "docs", "a", "b"; getRelativePath2 swaps the share segment
            // for the mount point, giving "\mnt3\a\b". A doubled backslash yields an empty segment
            // and a null relative path.
            String[] pathString = splitPath2(path, uncPrefix);
            if (pathString == null || pathString.length <= 0) {
                relPathRes = false;
            } else {
                relativePath = getRelativePath2(pathString);
                SimpleLog.debugLog(TAG, "initialize() Relative Path : " + relativePath);

                if (isEmpty2(relativePath)) {
                    relPathRes = false;
                }
            }
        }

        String folderPath = path;
        // The trailing backslash is dropped so fullPath reads "\\host\docs\a"; the account's host
        // text, not the resolved address, is used, which is what the delete and search code look
        // for in paths.
        if (path.endsWith("\\")) {
            folderPath = path.substring(0, path.lastIndexOf("\\"));
        }

        fullPath = uncPrefix + accountInfo.getHostIp() + "\\" + folderPath;
        SimpleLog.debugLog(TAG, "initialize() Out End");
        return relPathRes;
    }

    /**
     * Looks up the relative path, then renames the result to the last path segment and sets its
     * path to fullPath plus a backslash, e.g. "docs\a\report.pdf" gives name "report.pdf"; null
     * when there is no relative path or the lookup fails.
     */
    public SmbFileInfo getItemInfo2() {
        SimpleLog.debugLog(TAG, "getItemInfo() In");
        SmbFileInfo smbFileInfo = null;

        if (!isEmpty2(relativePath)) {
            smbFileInfo = getFileInformation(relativePath);
            if (smbFileInfo != null) {
                if (isEmpty2(path)) {
                    SimpleLog.debugLog(TAG, "getItemInfo() End");
                    return null;
                } else {
                    String[] pathArray = splitPath2(path, uncPrefix);
                    if (pathArray == null || pathArray.length <= 0) {
                        SimpleLog.debugLog(TAG, "getItemInfo() End");
                        return null;
                    } else {
                        smbFileInfo.setName(pathArray[pathArray.length - 1]);
                        smbFileInfo.setPath(fullPath + "\\");
                    }
                }
            }
        }
        SimpleLog.debugLog(TAG, "getItemInfo() Out End");
        return smbFileInfo;
    }

    /**
     * Returns false when initialize2 left no relative path, without calling the server.
     */
    public boolean createFolderItem2() {
        SimpleLog.debugLog(TAG, "createFolderItem() In");
        boolean res = false;

        if (!isEmpty2(relativePath)) {
            int createRes = createFolder(relativePath);
            if (createRes == successCode) {
                res = true;
            } else {
                res = false;
            }
        }

        SimpleLog.debugLog(TAG, "createFolderItem() Out End");
        return res;
    }

    /**
     * The direction is whichever of the two service flags equals isUpload; when neither matches,
     * or a path is blank, transferRet stays -1 and the result is false.
     */
    public boolean copyItem2(String localPath, boolean isUpload) {
        SimpleLog.debugLog(TAG, "copyItem() In");
        boolean res = false;
        int transferRet = -1;

        if (!isEmpty2(localPath) && !isEmpty2(relativePath)) {
            if (isUpload == SmbService.UPLOADFLG) {
                transferRet = uploadFile(localPath, relativePath);
            }
            if (isUpload == SmbService.DOWNLOADFLG) {
                transferRet = downloadFile(relativePath, localPath);
            }
        }

        if (transferRet == successCode) {
            res = true;
        } else {
            res = false;
        }

        SimpleLog.debugLog(TAG, "copyItem() Out End");
        return res;
    }

    /**
     * Folders go through recursive deletion of their contents; files are deleted directly.
     */
    public boolean deleteItem2(boolean isFolder) {
        SimpleLog.debugLog(TAG, "deleteItem() In");
        boolean res = false;
        int deleteRes = -1;

        if (!isEmpty2(relativePath)) {
            if (isFolder) {
                deleteRes = deleteFolderItems2(relativePath, fullPath, isFolder);
            } else {
                deleteRes = deleteFile(relativePath);
            }

            if (deleteRes == successCode) {
                res = true;
            } else {
                res = false;
            }
        }

        SimpleLog.debugLog(TAG, "deleteItem() Out End");
        return res;
    }

    /**
     * Depth-first: lists the folder, deletes each child by recursing with its mount-relative path,
     * then lists again and removes the folder once it is empty. A cancel returns the status so
     * far, which is 0 if nothing has failed.
     */
    private int deleteFolderItems2(String path, String fullPath, boolean isFolder) {
        SimpleLog.debugLog(TAG, "deleteFolderItems() In");
        int mRetVal = 0;
        if (!cancelled) {
            String host = accountInfo.getHostIp();

            if (isEmpty2(KMAppSmbCifsJni.host) || isEmpty2(path)) {
                SimpleLog.debugLog(TAG, "deleteFolderItems() Out");
                return -1;
            } else {
                if (isFolder) {
                    List<SmbFileInfo> folderList = listFolderItems(path, fullPath);
                    if (folderList == null || folderList.size() == 0) {
                        mRetVal = removeDirectory(path);
                    } else {
                        for (int i = 0; i < folderList.size(); i++) {
                            if (cancelled) {
                                return mRetVal;
                            }

                            String folderPath = folderList.get(i).getPath();
                            if (isEmpty2(folderPath)) {
                                SimpleLog.debugLog(TAG, "deleteFolderItems() Out");
                                return -1;
                            } else {
                                String modPath = "";
                                int index = folderPath.indexOf(host) + host.length();
                                if (folderPath.length() > index + 1) {
                                    modPath = folderPath.substring(index + 1);
                                }

                                String[] pathString = splitPath2(formatPath2(modPath), uncPrefix);
                                String relativePath = getRelativePath2(pathString);
                                if (isEmpty2(relativePath)) {
                                    SimpleLog.debugLog(TAG, "deleteFolderItems() Out");
                                    return -1;
                                } else {
                                    mRetVal = deleteFolderItems2(relativePath, folderPath, folderList.get(i).isFolder());
                                    if (mRetVal != successCode) {
                                        SimpleLog.debugLog(TAG, "deleteFolderItems() deletion failed");
                                        return mRetVal;
                                    }
                                }
                            }
                        }

                        // Listing again confirms the folder is empty before removal; when entries
                        // remain, the whole deletion runs once more on this folder.
                        List<SmbFileInfo> subFolderList = listFolderItems(path, fullPath);
                        if (subFolderList == null || subFolderList.size() == 0) {
                            mRetVal = removeDirectory(path);
                        } else if (subFolderList.size() > 0) {
                            deleteFolderItems2(path, fullPath, isFolder);
                        }
                    }
                } else {
                    mRetVal = deleteFile(path);
                }
            }
            SimpleLog.debugLog(TAG, "deleteFolderItems() Out End");
        }
        return mRetVal;
    }

    //search by keyword
    public List<SmbFileInfo> getFolderItems2(String searchStr) {
        SimpleLog.debugLog(TAG, "getFolderItems() In");

        List<SmbFileInfo> smbFileInfoList = null;

        if (isEmpty2(host)) {
            SimpleLog.debugLog(TAG, "getSearchItems() Out");
            smbFileInfoList = null;
        } else {
            if (searchStr == null) {
                SimpleLog.debugLog(TAG, "getFolderItems() Out End");
                smbFileInfoList = listFolderItems(relativePath, fullPath);
            } else {
                searchStartTime = System.currentTimeMillis();
                searchInBackground2(searchStr.toLowerCase(), relativePath, fullPath);
                searchStartTime = 0;
                smbFileInfoList = searchResults;
                SimpleLog.debugLog(TAG, "getFolderItems() Out End");
            }
        }

        return smbFileInfoList;
    }

    /**
     * Top-level entries are matched here and their non-hidden folders queued; each queued folder
     * is then searched by doSearch2, which adds its own subfolders to the queue.
     */
    private void searchInBackground2(String searchStr, String pathStr, String fullPathStr) {
        SimpleLog.debugLog(TAG, "searchInBackground() In");
        searchResults.clear();
        pendingFolders.clear();

        List<SmbFileInfo> smbFileInfoArrayList = listFolderItems(pathStr, fullPathStr);
        if (smbFileInfoArrayList == null) {
            SimpleLog.debugLog(TAG, "searchInBackground() End");
        } else {
            for (int i = 0; i < smbFileInfoArrayList.size(); i++) {
                String folderName = smbFileInfoArrayList.get(i).getName().toLowerCase();
                // Names from listDirectory end in "/" for folders, so the "$/" test catches hidden
                // shares such as "c$/" that the plain "$" check would miss.
                if (smbFileInfoArrayList.get(i).isFolder() && !isEmpty2(folderName) && !(folderName.endsWith("$/"))) {
                    // is hidden system folder
                    if (!isHiddenSystemFolder2(folderName)) {
                        pendingFolders.add(smbFileInfoArrayList.get(i).getPath());
                    } else {
                        SimpleLog.errorLog(TAG, "searchInBackground() Folder name with $ :" + folderName + "in Path :" + smbFileInfoArrayList.get(i).getPath());
                    }
                }
                //匹配root下的文件夹
                if (folderName.contains(searchStr)) {
                    // Matching is a lowercase substring test on the name, applied to files and
                    // folders alike; folder names include their trailing slash.
                    searchResults.add(smbFileInfoArrayList.get(i));
                }
            }
            // process the pending folder list until no pending folder remains or 1 minute since query was initiated
            while (pendingFolders.size() > 0) {
                // The time limit is checked only after a folder is finished, so the search can run
                // past 60 seconds by one folder listing; the head is removed only when the loop
                // continues.
                doSearch2(searchStr, pendingFolders.get(0));
                if (System.currentTimeMillis() - searchStartTime >= 60 * 1000) {
                    SimpleLog.debugLog(TAG, "searchInBackground() End");
                    break;
                }
                if (cancelled){
                    SimpleLog.debugLog(TAG, "searchInBackground() End");
                    break;
                }
                pendingFolders.remove(0);
            }
            pendingFolders.clear();
            SimpleLog.debugLog(TAG, "searchInBackground() Out End");
        }
    }

    private void doSearch2(String searchStr, String searchPathStr) {

        SimpleLog.debugLog(TAG, "doSearch() In");

        if (searchPathStr.endsWith("\\") || searchPathStr.endsWith("/")) {
            searchPathStr = searchPathStr.substring(0, searchPathStr.length() - 1);
        }

        int index = searchPathStr.indexOf(accountInfo.getHostIp()) + accountInfo.getHostIp().length();

        String modifiedPath = "";

        if (searchPathStr.length() > index + 1) {
            modifiedPath = searchPathStr.substring(index + 1);
        }

        String[] pathSegments = splitPath2(formatPath2(modifiedPath), uncPrefix);
        if (pathSegments == null || pathSegments.length < 1) {
            SimpleLog.debugLog(TAG, "doSearch() End");
            return;
        } else {
            // remount the correct shared drive if needed to retrieve the correct remote & relative path
            if (!isMounted2() || !mountedShare.contains(pathSegments[0])) {
                String receivedPath = uncPrefix + host + "\\" + pathSegments[0];
                if (mountPoint == null) {
                    mountPoint = mountBase;
                }
                unmount(mountPoint);
                setMounted2(true);
                mountPoint = mountBase + (mountCount + 1);
                int mRetVal = mount(mountPoint, receivedPath);
                mountCount += 1;
                mountPoint = mountBase + mountCount;
                mountedShare = pathSegments[0]; // needed to validate if mount is needed for next path if path belongs to same shared drive
                if (mRetVal != successCode) {
                    return;
                }
            }
            // Built after any remount so the relative path uses the current mount point.
            String searchRelativePath = getRelativePath2(pathSegments);
            List<SmbFileInfo> smbFileInfoArrayList = listFolderItems(searchRelativePath, searchPathStr);

            if (smbFileInfoArrayList == null) {
                SimpleLog.debugLog(TAG, "doSearch() End");
            } else {
                for (int i = 0; i < smbFileInfoArrayList.size(); i++) {
                    String folderName = smbFileInfoArrayList.get(i).getName().toLowerCase();
                    if (smbFileInfoArrayList.get(i).isFolder() && !isEmpty2(folderName) && !(folderName.endsWith("$/"))) {
                        // Unlike the top level, subfolders are queued without the hidden-name
                        // check beyond the "$/" test.
                        pendingFolders.add(smbFileInfoArrayList.get(i).getPath());
                    }
                    if (folderName.contains(searchStr)) {
                        searchResults.add(smbFileInfoArrayList.get(i));
                    }
                }
                SimpleLog.debugLog(TAG, "doSearch() Out End");
            }
        }
    }


    //list folder
    private List<SmbFileInfo> listFolderItems(String pathStr, String fullPathStr) {
        SimpleLog.debugLog(TAG, "listFolderItems In");

        List<SmbFileInfo> smbFileInfoList = null;
        if (isEmpty2(pathStr)) {
            smbFileInfoList = createSmbFileInfo2(rootShares);
            SimpleLog.debugLog(TAG, "listFolderItems Out End");
        } else {
            smbFileInfoList = listDirectory(pathStr, fullPathStr);
            if (getErrorCode() == successCode) {
                SimpleLog.debugLog(TAG, "listFolderItems Out End");
            } else {
                setMounted2(false);
                unmount(mountPoint);
                SimpleLog.debugLog(TAG, "listFolderItems End");
                smbFileInfoList = null;
            }
        }
        return smbFileInfoList;
    }


    /**
     * Tries the account's user first; the bad-path error stops at once, while any other failure is
     * retried once with the default user name, and the account's name is restored afterwards. A
     * cancel at either point yields null.
     */
    private ArrayList<String> getRootSharesOnHostIp2() {
        SimpleLog.debugLog(TAG, "getRootSharesOnHostIp() In");

        ArrayList<String> rootSharesArrayList = connectToHost2();
        if (cancelled) {
            rootSharesArrayList = null;
            SimpleLog.debugLog(TAG, "getRootSharesOnHostIp() CancelledEnd");
        } else {
            if (getErrorCode() == badPathError || getError2() == badPathError) {
                rootSharesArrayList = null;
                SimpleLog.debugLog(TAG, "getRootSharesOnHostIp() Error SMB_ERR_BAD_PATH End");
            } else {
                if (getErrorCode() != successCode) {
                    String tempUserName = accountInfo.getUserName();
                    accountInfo.setUserName(defaultUser);
                    rootSharesArrayList = connectToHost2();
                    accountInfo.setUserName(tempUserName);
                }
                if (cancelled) {
                    rootSharesArrayList = null;
                    SimpleLog.debugLog(TAG, "getRootSharesOnHostIp() CancelledEnd");
                } else {
                    SimpleLog.debugLog(TAG, "getRootSharesOnHostIp() Out End");
                }
            }
        }
        return rootSharesArrayList;
    }

    /**
     * Applies the jcifs settings once per process, swaps a blank user for the default, sets the
     * shared credentials, runs the port check only until it first succeeds, and then lists the
     * host's shares; null on any failure.
     */
    private ArrayList<String> connectToHost2() {
        SimpleLog.debugLog(TAG, "connectToHost() In");

        ArrayList<String> rootSharesArrayList = new ArrayList<String>();

        if (!isInitted2()) {
            int mRetVal = initializeLibrary();
            if (mRetVal == successCode) {
                SimpleLog.debugLog(TAG, "connectToHost() Initialization of cifs library success");
                setInitted2(true);
            } else {
                setInitted2(false);
            }
        }

        if (isInitted2()) {
            String userName = accountInfo.getUserName();
            String password = accountInfo.getPassword();
            boolean isDomainUsed = accountInfo.isDomainUse();
            String formattedPath = formatPath2(accountInfo.getRootFolder());
            String[] arr = splitPath2(formattedPath, uncPrefix);
            String rootFolder = null;

            if (isEmpty2(userName)) {
                SimpleLog.debugLog(TAG, "connectToHost() User name is empty so default user name [" + defaultUser + "] is set ");
                userName = defaultUser;

            }

            // Credentials over the length limits fail before any network call, leaving nativeError
            // at its previous value.
            if (!validateCredentials2(userName, password)) {
                SimpleLog.debugLog(TAG, "connectToHost End");
                return null;
            } else {
                setUserCredentials(userName, password, String.valueOf(isDomainUsed));

                if (!hostConnected) {
                    if (host != null && MfpUtils.matchesPattern(host, MfpUtils.ipv4Pattern)) {
                        int connectRes = hostConnectCheck(4, host);
                        if (connectRes != successCode) {
                            SimpleLog.debugLog(TAG, "connectToHost() Unable to connect to host. Error in hostConnectCheck() : " + connectRes);
                            SimpleLog.debugLog(TAG, "connectToHost End");
                            // Recorded in lastError rather than nativeError, which is why
                            // getRootSharesOnHostIp2 checks both.
                            setError2(badPathError);
                            return null;
                        } else {
                            hostConnected = true;
                        }
                    } else {
                        SimpleLog.debugLog(TAG, "connectToHost() Not valid input in host name field");
                        SimpleLog.debugLog(TAG, "connectToHost End");
                        return null;
                    }
                }
                if (arr != null && arr.length > 0) {
                    rootFolder = arr[0];
                    SimpleLog.debugLog(TAG, "connectToHost() Root Share : " + rootFolder);
                }

                rootSharesArrayList = getRootShares(host, rootFolder);
            }
        }

        SimpleLog.debugLog(TAG, "connectToHost Out End");
        return rootSharesArrayList;
    }

    /**
     * Runs the HostIpResolver task with a 500 ms limit; if it yields nothing, the HostResolver
     * task gets 6 s. A timeout or exception cancels the task and leaves the result null, and each
     * executor is shut down after its attempt.
     */
    private String getIpAddressFromDns2(String dns) {
        SimpleLog.debugLog(TAG, "getIpAddressFromDns() In");

        String mResolvedIP[] = {null};

        if (!isEmpty2(dns)) {
            ExecutorService mDnsExecutorService = Executors.newSingleThreadExecutor();
            Future<String> mDnsResolverFuture = mDnsExecutorService.submit(new HostIpResolver(dns));

            try {
                SimpleLog.debugLog(TAG, "DNS Resolution Started..");
                mResolvedIP[0] = mDnsResolverFuture.get(dnsTimeoutMs, TimeUnit.MILLISECONDS);
                SimpleLog.debugLog(TAG, "DNS Resolution Finished!");
            } catch (Exception interruptedException) {
                mDnsResolverFuture.cancel(true);
            }
            mDnsExecutorService.shutdownNow();

            // if not resolved by DNS, check with NetBios
            if (isEmpty2(mResolvedIP[0])) {
                ExecutorService mNbtExecutorService = Executors.newSingleThreadExecutor();
                Future<String> mNbtResolverFuture = mNbtExecutorService.submit(new HostResolver(dns));

                try {
                    SimpleLog.debugLog(TAG, "NBT Resolution Started..");
                    mResolvedIP[0] = mNbtResolverFuture.get(nbtTimeoutMs, TimeUnit.MILLISECONDS);
                    SimpleLog.debugLog(TAG, "NBT Resolution Finished!");
                } catch (Exception interruptedException) {
                    mNbtResolverFuture.cancel(true);
                }
                mNbtExecutorService.shutdownNow();
            }
        }

        SimpleLog.debugLog(TAG, "getIpAddressFromDns() IP address : " + mResolvedIP[0] + " resolved from DNS name : " + dns);
        SimpleLog.debugLog(TAG, "getIpAddressFromDns() Out End");
        return mResolvedIP[0];
    }

    /**
     * Builds folder entries named "share/" with paths "\\host\share\", the same form listDirectory
     * uses, so search and delete treat shares and subfolders alike; names ending in "$" are left
     * out.
     */
    private List<SmbFileInfo> createSmbFileInfo2(ArrayList<String> list) {
        SimpleLog.debugLog(TAG, "createSmbFileInfo() In");

        List<SmbFileInfo> smbFileInfoList = new ArrayList<>();
        String hostIp = accountInfo.getHostIp();

        if (!isEmpty2(hostIp) && list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                String folderName = list.get(i);
                if (!isEmpty2(folderName)) {
                    // skip adding Hidden Windows system folder with $
                    if (!isHiddenSystemFolder2(folderName)) {
                        SmbFileInfo smbFileInfo = new SmbFileInfo();
                        smbFileInfo.setIsFolder(true);
                        smbFileInfo.setName(folderName + "/");
                        smbFileInfo.setPath(uncPrefix + hostIp + "\\" + folderName + "\\");
                        smbFileInfoList.add(smbFileInfo);
                    } else {
                        SimpleLog.errorLog(TAG, "createSmbFileInfo() Folder name with $ :" + folderName);
                    }
                }
            }
        }

        SimpleLog.debugLog(TAG, "createSmbFileInfo() Out End");
        return smbFileInfoList;
    }

    /**
     * Only a name ending exactly in "$" counts; a folder name carrying a trailing slash does not.
     */
    private boolean isHiddenSystemFolder2(String folderName) {
        SimpleLog.debugLog(TAG, "isHiddenSystemFolder() In");
        boolean isHidden = false;
        if (!isEmpty2(folderName) && folderName.endsWith("$")) {
            SimpleLog.debugLog(TAG, "isHiddenSystemFolder() The folder is hidden folder");
            isHidden = true;
        }

        SimpleLog.debugLog(TAG, "isHiddenSystemFolder() Out End");
        return isHidden;
    }

    private boolean validateCredentials2(String username, String password) {
        SimpleLog.debugLog(TAG, "validateCredentials()In");
        boolean res = false;

        // For example a 64-character password fails because the comparison is greater-or-equal.
        if (username.length() >= maxUserNameLength || password.length() >= maxPasswordLength) {
            res = false;
        } else {
            SimpleLog.debugLog(TAG, "validateCredentials() user name and password is of correct length");
            res = true;
        }

        SimpleLog.debugLog(TAG, "validateCredentials()Out End");
        return res;
    }

    /**
     * Turns forward slashes into backslashes and removes one leading backslash, e.g. "/docs/a"
     * becomes "docs\a"; blank input is returned unchanged.
     */
    private String formatPath2(String path) {
        SimpleLog.debugLog(TAG, "formatPath() In");
        if (!isEmpty2(path)) {
            if (path.contains("/")) {
                path = path.replace("/", "\\");
            }
            if (path.startsWith("\\")) {
                path = path.substring("\\".length(), path.length());
            }
        }
        SimpleLog.debugLog(TAG, "formatPath() Path after formatting : " + path);
        SimpleLog.debugLog(TAG, "formatPath() Out End");
        return path;
    }

    private boolean isEmpty2(String text) {
        SimpleLog.debugLog(TAG, "isEmpty() In");
        boolean isEmpty = true;
        // Null, empty and whitespace-only text all count as empty.
        if (text != null && !TextUtils.isEmpty(text.trim()) && text.trim().length() > 0) {
            SimpleLog.debugLog(TAG, "isEmpty() Text is not empty");
            isEmpty = false;
        }
        SimpleLog.debugLog(TAG, "isEmpty() Out End");
        return isEmpty;
    }

    /**
     * splitText is a regex; String.split drops trailing empty strings, so "docs\" gives just
     * "docs". Blank input returns null.
     */
    private String[] splitPath2(String pathStr, String splitText) {
        SimpleLog.debugLog(TAG, "splitPath() In");
        String[] pathArray = null;
        if (!isEmpty2(pathStr) && !isEmpty2(splitText)) {
            pathArray = pathStr.split(splitText);
        }
        SimpleLog.debugLog(TAG, "splitPath() Out End");
        return pathArray;
    }


    /**
     * Starts from the current mountPoint, skips segment 0 (the share) and appends the rest, e.g.
     * "docs", "a", "b" with "\mnt3" gives "\mnt3\a\b"; any blank segment returns null.
     */
    private String getRelativePath2(String[] pathArray) {
        SimpleLog.debugLog(TAG, "getRelativePath() In");

        StringBuffer relativePathStrBuff = new StringBuffer();

        relativePathStrBuff.append(mountPoint);

        if (pathArray != null && pathArray.length > 0) {
            for (int i = 0; i < pathArray.length; i++) {
                if (isEmpty2(pathArray[i])) {
                    SimpleLog.debugLog(TAG, "getRelativePath() End");
                    return null;
                } else if (i != 0) {
                    relativePathStrBuff.append("\\" + pathArray[i]);
                }
            }
        }

        SimpleLog.debugLog(TAG, "getRelativePath() Relative Path : " + relativePathStrBuff);
        SimpleLog.debugLog(TAG, "getRelativePath() Out End");
        return relativePathStrBuff.toString();
    }


    /**
     * The mounted and initialized flags are static, so their accessors report and change state
     * shared by every instance.
     */
    private static boolean isMounted2() {
        SimpleLog.debugLog(TAG, "isMounted() In");

        SimpleLog.debugLog(TAG, "isMounted() mMounted : " + mounted);
        SimpleLog.debugLog(TAG, "isMounted() Out End");
        return mounted;
    }

    private static void setMounted2(boolean isMounted) {
        SimpleLog.debugLog(TAG, "setMounted() In");
        mounted = isMounted;
        SimpleLog.debugLog(TAG, "setMounted() mMounted : " + mounted);
        SimpleLog.debugLog(TAG, "setMounted() Out End");
    }

    private static boolean isInitted2() {
        SimpleLog.debugLog(TAG, "isInitted() In");
        SimpleLog.debugLog(TAG, "isInitted() mInitted : " + initialized);
        SimpleLog.debugLog(TAG, "isInitted() Out End");
        return initialized;
    }

    private static void setInitted2(boolean isInitted) {
        SimpleLog.debugLog(TAG, "setInitted() In");
        initialized = isInitted;
        SimpleLog.debugLog(TAG, "setInitted() mInitted : " + initialized);
        SimpleLog.debugLog(TAG, "setInitted() Out End");
    }

    /**
     * Unlike the static nativeError, lastError is per instance and survives between calls on the
     * same instance.
     */
    private long getError2() {
        SimpleLog.debugLog(TAG, "getError() In");
        SimpleLog.debugLog(TAG, "getError() mError : " + lastError);
        SimpleLog.debugLog(TAG, "getError() Out End");
        return lastError;
    }

    private void setError2(long error) {
        SimpleLog.debugLog(TAG, "setError() In");
        lastError = error;
        SimpleLog.debugLog(TAG, "setError() mError : " + lastError);
        SimpleLog.debugLog(TAG, "setError() Out End");
    }
}
