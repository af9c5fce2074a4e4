package jp.co.dalvolor.sdk.util;

import java.util.ArrayList;

public class PrintFormatUtil {
	
	private static boolean filterEnabled = false;
	private static ArrayList<String> targetFormats = new ArrayList<String>();
	public static final ArrayList<String> SUPPORTED_EXTENSIONS = new ArrayList<String>();
	
	static {

		SUPPORTED_EXTENSIONS.add(".jpeg");
		SUPPORTED_EXTENSIONS.add(".jpg");
		SUPPORTED_EXTENSIONS.add(".gif");
		SUPPORTED_EXTENSIONS.add(".bmp");
		SUPPORTED_EXTENSIONS.add(".png");
		SUPPORTED_EXTENSIONS.add(".pdf");
		SUPPORTED_EXTENSIONS.add(".tiff");
		SUPPORTED_EXTENSIONS.add(".tif");
		SUPPORTED_EXTENSIONS.add(".xps");
		SUPPORTED_EXTENSIONS.add(".xlsx");
		SUPPORTED_EXTENSIONS.add(".docx");
		SUPPORTED_EXTENSIONS.add(".pptx");

	}

	/**
	 * Reset
	 */
	public static void reset() {
		filterEnabled = false;
		targetFormats.clear();
	}

	/**
	 * Enable Filter
	 */
	public static void enableFilter() {
		filterEnabled = true;
	}

	/**
	 * Returns the live static list, so caller edits change the filter.
	 */
	public static ArrayList<String> getTargetFormats() {
		return targetFormats;
	}

	/**
	 * Add Target Format<br>
	 *
	 * In case of ".jpeg/.jpg" file,<br>
	 * append  ".gif", ".bmp", ".png" at once
	 * if it is not indicated.
	 */
	public static void addTargetFormat(String format) {

		if(format==null){
			return;
		}

		// Only a dot in first place counts, so "tar.gz" becomes ".tar.gz". Case is kept here.
		if(format.indexOf(".") != 0){
			format = "." + format;
		}

		// A JPEG entry also pulls in ".gif", ".bmp" and ".png", added ahead of the JPEG entry
		// itself; entries already present are not added twice.
		if(format.equals(".jpeg") || format.equals(".jpg")){

			if(!targetFormats.contains(".gif")){
				targetFormats.add(".gif");
			}
			if(!targetFormats.contains(".bmp")){
				targetFormats.add(".bmp");
			}
			if(!targetFormats.contains(".png")){
				targetFormats.add(".png");
			}
		}

		if(!targetFormats.contains(format)){
			targetFormats.add(format);
		}
	}

	/**
	 * Is target format
	 */
	public static boolean isTargetFormat(String path, String format) {
		if(format==null){
			return false;
		}

		return containsFormat(format, targetFormats);
	}

	private static boolean containsFormat(String format,
			ArrayList<String> formats) {

		// lower case
		String target = format.toLowerCase();
		// add leading '.'
		if(target.indexOf(".") != 0){
			target = "." + target;
		}

		Logger.log("MfpPrintProfile", "<Print> target File Format : " + format);

		for(String formatName : formats){
			// Entries are compared against the lowercased query, ignoring case.
			if(formatName.equalsIgnoreCase(target)){
				return true;
			}
		}
		return false;
	}

	/**
	 * extract file extension from file path
	 * @param path formatted file path
	 * @return string that followed the period in the filename
	 */
	public static String extractExtension(String path) {
		if(path == null){
			return null;
		}

		path = path.toLowerCase();
		final String[] array = path.split("\\.");

		// Only the text after the last dot counts, lowercased and given a leading dot, so
		// "Scan.Photo.JPG" gives ".jpg". A path with no dot yields the whole lowercased path, as
		// "readme" gives ".readme".
		String ext = normalizeExtension(array[array.length -1]);

		// "doc.PDF.ineopaenc" gives ".pdf"; a bare "ineopaenc" has no earlier part and keeps
		// ".ineopaenc".
		if(".ineopaenc".equals(ext)){// use the extension before ".ineopaenc"
			if(0 <= array.length -2){
				ext = normalizeExtension(array[array.length -2]);
			}
		}
		return ext;
	}

	/**
	 * convert file extension to internal format<br>
	 * <br>
	 * cover: "png" -> ".png"
	 */
	private static String normalizeExtension(String ext){
		if(ext.indexOf(".") != 0){
			return "." + ext;
		}
		return ext;
	}

	/**
	 *
	 * @return TRUE if filter has Target Format
	 */
	public static boolean hasTargetFormats() {
		return (0 < targetFormatCount());
	}

	/**
	 *
	 * @return Target Format Count
	 */
	private static int targetFormatCount() {
		if(targetFormats!=null){
			return targetFormats.size();
		}
		return 0;
	}

}
