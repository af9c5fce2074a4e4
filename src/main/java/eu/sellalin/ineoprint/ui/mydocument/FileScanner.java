/*
 * Walks a directory tree recursively, collecting every file and subdirectory except one excluded
 * absolute path, and sums their File.length() values. All collection happens inside the
 * constructors, so the getters only expose the result of that pass; calling scanFiles again
 * appends to the same lists and totals. When UTF-8 checking is enabled, each entry name is
 * re-encoded and run through decodeUtf8, and names that fail are recorded relative to the scanned
 * root. A static helper also builds the lock ZIP path under StorageFolders.ROOT_PATH from a string
 * resource.
 */
package eu.sellalin.ineoprint.ui.mydocument;

import android.content.Context;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.common.StorageFolders;
import eu.sellalin.ineoprint.ui.log.Logger;

import java.io.File;
import java.util.ArrayList;

public class FileScanner {
    private static final String TAG = FileScanner.class.getSimpleName();
    private boolean checkUtf8 = false;
    /**
     * Paths relative to rootPath whose names failed decodeUtf8; filled only when checkUtf8 is
     * true.
     */
    private ArrayList<String> badNames = new ArrayList<String>();
    /**
     * Reusable decode buffer, grown to the byte length of a longer name, which is always enough
     * because decodeUtf8 writes at most one char per input byte.
     */
    private char[] charBuffer = new char[256];
    private long totalSize = 0;
    private int fileCount = 0;
    private ArrayList<File> files = new ArrayList<File>();
    private String rootPath;

    /**
     * Leaves checkUtf8 false and rootPath null; a null file leaves all results empty.
     */
    public FileScanner(File file, String target) {
        if (file != null) {
            scanFiles(file, target);
        }
    }

    public FileScanner(File file, String target, boolean checkUtf8) {
        if (file != null) {
            this.checkUtf8 = checkUtf8;
            // rootPath must be set before scanning because bad names are stored as the substring
            // after it, e.g. root /r and entry /r/a/b give "/a/b".
            rootPath = file.getAbsolutePath();
            scanFiles(file, target);
        }
    }

    /**
     * There is no null check here; exceptionFileName is compared against absolute paths exactly
     * like target.
     */
    public FileScanner(String targetPath, String exceptionFileName) {
        File rootFile = new File(targetPath);
        scanFiles(rootFile, exceptionFileName);
    }

    /**
     * 指定パス以外のファイルとフォルダを再帰的に収集する
     *
     * @param root
     * @param target 除外するパス
     */
    public void scanFiles(File root, String target) {
        File[] listFiles = root.listFiles();
        if (listFiles != null) {
            for (File list : listFiles) {
                // Only an exact absolute-path match is excluded, and an excluded directory is
                // neither listed nor descended into.
                if (!list.getAbsolutePath().equals(target)) {
                    if (checkUtf8) {
                        // getBytes uses the default charset, which is UTF-8 on Android, so names
                        // needing four-byte sequences are rejected by the three-byte decoder.
                        byte[] b = list.getName().getBytes();
                        int length = b.length;
                        if (length > charBuffer.length) {
                            charBuffer = new char[length];
                        }
                        String decodeUtf8 = decodeUtf8(b, charBuffer, 0, length);
                        if (decodeUtf8 == null) {
                            Logger.logError(TAG, "UTF8 decode fail -> " + list.getName());
                            badNames.add(list.getAbsolutePath().substring(rootPath.length()));
                        }
                    }

                    // Directories are listed before their contents and their length also counts
                    // toward totalSize, while fileCount counts only non-directories.
                    if (list.isDirectory()) {
                        files.add(list);
                        totalSize += list.length();
                        scanFiles(list, target);
                    } else {
                        files.add(list);
                        totalSize += list.length();
                        fileCount++;
                    }

                }
            }
        }
    }

    public long getTotalSize() {
        return totalSize;
    }

    public ArrayList<File> getFiles() {
        return files;
    }

    public ArrayList<String> getBadNames() {
        return badNames;
    }

    /**
     * ドキュメントロック用ZIPファイルのパスを返す
     *
     * @param context
     * @return
     */
    public static String getLockZipPath(Context context) {
        // Returns null when context is null; otherwise ROOT_PATH, a separator and the resource
        // string.
        String zipPath = null;
        if (context != null) {
            StringBuffer sb = new StringBuffer();
            sb.append(StorageFolders.ROOT_PATH);
            sb.append(File.separator);
            sb.append(context.getString(R.string.mydoc_folderlock_zip_name));
            zipPath = sb.toString();
        }
        return zipPath;
    }

    /**
     * 1～3バイトのUTF-8をデコードする。不正なバイト列の場合はnullを返す
     */
    public static String decodeUtf8(byte[] bytes, char[] chars, int offset, int length) {
        int count = 0;
        int i = 0;
        while (i < length) {
            int next = i + 1;
            // The byte is sign-extended, so 0xC3 becomes the char 0xFFC3; only ASCII bytes fall
            // below 0x80, and the masks below ignore the extra high bits.
            chars[count] = (char) bytes[i + offset];
            if (chars[count] < 0x80) {
                count++;
                i = next;
                continue;
            }
            char c = chars[count];
            // Lead byte 110xxxxx needs exactly one continuation byte 10xxxxxx.
            if ((c & 0xE0) == 0xC0) {
                // 2バイト文字
                if (next >= length) {
                    Logger.logError(TAG, "bad second byte at " + next);
                } else {
                    i = next + 1;
                    byte b2 = bytes[offset + next];
                    if ((b2 & 0xC0) == 0x80) {
                        // Example C3 A9: (0x03 << 6) = 0xC0, ORed with 0xA9 & 0x3F = 0x29, gives
                        // 0xE9.
                        chars[count] = (char) ((b2 & 0x3F) | ((c & 0x1F) << 6));
                        count++;
                        continue;
                    }
                    Logger.logError(TAG, "bad second byte at " + (i - 1));
                }
            } else if ((c & 0xF0) == 0xE0) {
                // 3バイト文字
                if (next + 1 >= length) {
                    Logger.logError(TAG, "bad third byte at " + (next + 1));
                } else {
                    int third = next + 1;
                    byte b2 = bytes[next + offset];
                    i = third + 1;
                    byte b3 = bytes[third + offset];
                    if ((b2 & 0xC0) == 0x80 && (b3 & 0xC0) == 0x80) {
                        // Example E3 81 82: (0x03 << 12) | (0x01 << 6) | 0x02 = 0x3042.
                        chars[count] = (char) (((b2 & 0x3F) << 6) | ((c & 0x0F) << 12) | (b3 & 0x3F));
                        count++;
                        continue;
                    }
                    Logger.logError(TAG, "bad second or third byte at " + (i - 2));
                }
            } else {
                // Lead bytes 0xF0 and above, and stray continuation bytes 0x80 to 0xBF, end up
                // here.
                Logger.logError(TAG, "bad byte at " + (next - 1));
            }
            // Every failing branch falls through to here after logging, so any truncated or
            // malformed sequence makes the whole result null.
            return null;
        }
        // count is the number of chars produced and never exceeds length.
        return new String(chars, 0, count);
    }
}
