/*
 * Holds one integration app's settings as stored in the IntegrationApp table, and checks whether a
 * set of files can be handed to that app. The int display flags mean yes only when they equal 1;
 * any other value, including the default 2, means no. validateFilePaths checks the file count
 * against the multiple-files flag and then each path's extension against the comma-separated
 * supportFiles list through isSupportedFile and parseSupportedTypes. It records the outcome in
 * status, which getStatus reports.
 */
package eu.sellalin.ineoprint.ui.integration;

import android.content.Context;
import android.net.Uri;

import eu.sellalin.ineoprint.common.Util;

import java.util.ArrayList;
import java.util.Locale;

public class IntegrationAppInfo {
	
	/**
	 * Result of the last validateFilePaths call: -1 before any check or when there are too many
	 * files, 0 when valid, -2 when a single file is unsupported, -3 when one of several files is
	 * unsupported or the list is null.
	 */
	private int status = -1;
	
	/**
	 * Stays 0 until AppInfoDatabase assigns a row id on insert.
	 */
	private long id = 0;
	private String appName = "";
	private int iconDisplay = 2;
	private int menuDisplay = 2;
	private int multiFiles = 2;
	private String supportFiles = "";
	private String packageName = "";
	private String className = "";
	/**
	 * A value above 0 marks a standard app, see isStandardApp.
	 */
	private int standardAppId = 0;
	private int infoVersion = 0;
	private int installed = 0;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public int getIconDisplay() {
		return iconDisplay;
	}

	public void setIconDisplay(int iconDisplay) {
		this.iconDisplay = iconDisplay;
	}

	public int getMenuDisplay() {
		return menuDisplay;
	}

	public void setMenuDisplay(int menuDisplay) {
		this.menuDisplay = menuDisplay;
	}

	public int getMultiFiles() {
		return multiFiles;
	}

	public void setMultiFiles(int multiFiles) {
		this.multiFiles = multiFiles;
	}

	public String getSupportFiles() {
		return supportFiles;
	}

	public void setSupportFiles(String supportFiles) {
		this.supportFiles = supportFiles;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public int getStandardAppId() {
		return standardAppId;
	}

	public void setStandardAppId(int standardAppId) {
		this.standardAppId = standardAppId;
	}

	public int getInfoVersion() {
		return infoVersion;
	}

	public void setInfoVersion(int infoVersion) {
		this.infoVersion = infoVersion;
	}

	/**
	 * Copies every stored field except id and status, so the target keeps its own identity; a null
	 * source leaves it unchanged.
	 */
	public void copyFrom(IntegrationAppInfo thiz) {
		if (thiz == null) {
			return;
		}
		
		this.appName = thiz.getAppName();
		this.iconDisplay = thiz.getIconDisplay();
		this.menuDisplay = thiz.getMenuDisplay();
		this.multiFiles = thiz.getMultiFiles();
		this.supportFiles = thiz.getSupportFiles();
		this.packageName = thiz.getPackageName();
		this.className = thiz.getClassName();
		this.standardAppId = thiz.getStandardAppId();
		this.infoVersion = thiz.getInfoVersion();
		this.installed = thiz.getInstalled();
	}

	// Validates the files behind the given URIs.
	public boolean validateUris(ArrayList<Uri> uriList, Context ctx) {
		// A null or empty list fails at once and leaves status as it was.
		if (uriList == null || uriList.size() == 0) {
			return false;
		}
		
		ArrayList<String> paths = new ArrayList<String>();

		for (Uri uri : uriList) {
			String path = Util.getPathFromUri(ctx, uri);
			paths.add(path);
		}

		return validateFilePaths(paths);
	}
	
	public boolean validateFilePaths(ArrayList<String> filePathList) {
		boolean result = false;
		
		if (filePathList != null) {
			//Check file count.
			if (filePathList.size() > 1 && allowsMultipleFiles() == false) {
				this.status = -1;
			} else {
				//Check extension for each file.
				status = 0;
				// An empty list passes with status 0, because the loop below has nothing to
				// reject.
				result = true;
				
				for (String filePath : filePathList) {
					if (!isSupportedFile(filePath)) {
						// Example: for three files where the second ends in .txt and only pdf is
						// supported, status becomes -3; for that .txt file alone it becomes -2.
						status = (filePathList.size() > 1) ? -3 : -2;
						
						result = false;
						break;
					} // if (This file type is not supported by this app.)
				} // for (Each file.)
			} // if (There are multiple files, but cannot process them.)
		} else {
			this.status = -3;
			result = false;
		}

		return result;
	}

	public boolean isSupportedFile(String filePath) {
		boolean result = false;

		String fileName = filePath;
		// The list is parsed again on each call; a null supportFiles yields null here and the file
		// is rejected, while an empty one yields the wildcard.
		ArrayList<String> extensions = parseSupportedTypes(supportFiles);
		
		if (extensions != null) {
			if (extensions.get(0).equals("IntegrationApp_Wildcard") == true) {
				result = true; // Allows all types
			} else {
				for (String field : extensions) {
					// The extension must end the name: for "report.PDF" and "pdf", startPos is 10
					// - 3 - 1 = 6 and the lower-cased lastIndexOf(".pdf") is also 6, so it
					// matches; for "a.pdfx", startPos is 2 but ".pdf" is found at 1.
					int startPos = fileName.length() - field.length() - 1;
					int foundAt = fileName.toLowerCase(Locale.ENGLISH).lastIndexOf("." + field);

					if (foundAt == startPos) {
						result = true; //An extension was matched.
						break;
					}
				} //for
			}
		}

		return result;
	}

	public int getStatus() {
		return status;
	}

	/**
	 * Parses a string of file extensions (comma separated).
	 *
	 * @param extensions The string: example: "pdf,doc"
	 * @return Returns a list of parsed file extensions. eg: ["pdf","doc"]
	 */
	private ArrayList<String> parseSupportedTypes(String extensions) {
		if (extensions == null) {
			return null;
		}
		
		ArrayList<String> parsedProps = null;
		
		// An empty list of extensions means every file type is accepted.
		if (extensions.length() == 0) {
			parsedProps = new ArrayList<String>();
			parsedProps.add("IntegrationApp_Wildcard");
		} else {
			/* Split the comma-separated extensions into a list. */
			int start = 0;
			// Example: "pdf,,JPG" gives "pdf", skips the empty entry between the commas, and the
			// tail step adds "jpg".
			int delimesPos = extensions.indexOf(",");

			while (delimesPos > 0) {
				String singleExtension = extensions.substring(start, delimesPos);
				if (singleExtension.length() > 0) {
					//Empty entries are skipped.
					if (parsedProps == null) {
						parsedProps = new ArrayList<String>();
					}
					parsedProps.add(singleExtension.toLowerCase(Locale.ENGLISH));
				}

				start = delimesPos + 1;
				delimesPos = extensions.indexOf(",", start);
			}
			
			//The Last File type after the ","
			if (start < extensions.length()) {
				// For a trailing comma, as in "pdf,", start equals the length and nothing more is
				// added.
				String lastExtension = extensions.substring(start, extensions.length());
				if (lastExtension.length() > 0) {
					//Empty entries are skipped.
					if (parsedProps == null) {
						parsedProps = new ArrayList<String>();
					}
					parsedProps.add(lastExtension.toLowerCase(Locale.ENGLISH));
				}
			}
		}
		
		return parsedProps;
	}

	public int getInstalled() {
		return installed;
	}

	public void setInstalled(int installed) {
		this.installed = installed;
	}

	/**
	 * Each of these checks is true only for a value of exactly 1 or, for standard apps, an id
	 * above 0.
	 */
	public boolean isStandardApp() {
		return getStandardAppId() > 0;
	}

	public boolean isMenuDisplayed() {
		return getMenuDisplay() == 1;
	}

	public boolean allowsMultipleFiles() {
		return getMultiFiles() == 1;
	}

	public boolean isIconDisplayed() {
		return getIconDisplay() == 1;
	}

	public boolean isInstalled() {
		return getInstalled() == 1;
	}
}
