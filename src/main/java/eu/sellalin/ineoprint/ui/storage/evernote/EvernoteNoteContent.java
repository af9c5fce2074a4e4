package eu.sellalin.ineoprint.ui.storage.evernote;

import eu.sellalin.ineoprint.ui.common.exception.KMAppAuthException;
import eu.sellalin.ineoprint.ui.common.exception.KMAppDataNotExist;
import eu.sellalin.ineoprint.ui.common.exception.KMAppException;
import eu.sellalin.ineoprint.ui.common.exception.KMAppNetworkException;
import eu.sellalin.ineoprint.ui.log.IndexPair;
import eu.sellalin.ineoprint.ui.log.SimpleLog;

import java.util.ArrayList;

/**
 * The content of an Evernote note
 */
public class EvernoteNoteContent {
	// the Evernote note
	private EvernoteNote note;

	// hashes of media resources of the note
	private ArrayList<String> hashes;

	// types of media resources of the note
	private ArrayList<String> types;

	// media resource sizes of the note
	private ArrayList<IndexPair> mediaSizes;

	// note content
	private String content;

	/**
	 * Contructor
	 * 
	 * @param note
	 *            the note to which the content belongs
	 */
	public EvernoteNoteContent(EvernoteNote note) {
		this.note = note;
		// These lists are parallel: entry i of each describes the same resource. Only addResource
		// should grow them, always together.
		hashes = new ArrayList<String>();
		types = new ArrayList<String>();
		mediaSizes = new ArrayList<IndexPair>();
	}

	/**
	 * Load note content from note (loading it if needed)
	 * 
	 * @return the content
	 * @throws KMAppException
	 * @throws KMAppDataNotExist
	 * @throws KMAppNetworkException
	 * @throws KMAppAuthException
	 */
	private String loadContent() throws KMAppAuthException,
			KMAppNetworkException, KMAppDataNotExist, KMAppException {
		// Fetches at most once per object: on a miss the note is loaded and read again. A final
		// null becomes an empty paragraph so later calls skip the fetch. Returns null when there
		// is no note.
		if (content == null && note != null && note.getNote() != null) {
			content = note.getNote().getContent();
			if (content == null) {
				note.loadContent();
				content = note.getNote().getContent();
				if (content == null)
					content = "<p></p>"; // empty content
			}
		}
		return content;
	}

	/**
	 * Get enml of current note content
	 * 
	 * @return the note content in enml format
	 * @throws KMAppException
	 * @throws KMAppDataNotExist
	 * @throws KMAppNetworkException
	 * @throws KMAppAuthException
	 */
	public String getEnml() throws KMAppAuthException, KMAppNetworkException,
			KMAppDataNotExist, KMAppException {
		SimpleLog.debugLog("EvernoteNoteContent",
				"getEnml In");
		String enml = loadContent();
		// Content without a closing en-note tag is wrapped as a bare body. Otherwise the closing
		// tag is removed so media can go inside, and it is re-added below.
		if (enml == null || enml.indexOf("</en-note>") == -1) {
			enml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
					+ "<!DOCTYPE en-note SYSTEM "
					+ "\"http://xml.evernote.com/pub/enml2.dtd\">" + "<en-note>"
					+ (enml == null ? "" : enml);
		} else
			enml = enml.replaceFirst("</en-note>", "");
		for (int i = 0; i < hashes.size(); i++) {
			String hash = " hash=\"" + hashes.get(i) + "\"";
			String type = " type=\"" + types.get(i) + "\"";
			String height = "";
			String width = "";
			// Hash "ab", type "image/png" and a size with index 300 and subIndex 400 give
			// <en-media type="image/png" width="400" height="300" hash="ab"/>. A null size omits
			// both dimensions.
			if (type.indexOf("image") != -1) {
				IndexPair size = mediaSizes.get(i);
				if (size != null) {
					height = " height=\"" + size.index + "\"";
					width = " width=\"" + size.subIndex + "\"";
				}
			}
			enml += "<en-media" + type + width + height + hash + "/>";
		}
		enml += "</en-note>";

		SimpleLog.debugLog("EvernoteNoteContent", "getEnml Out:"
				+ enml);

		return enml;
	}

	/**
	 * Add a resource to the note
	 * 
	 * @param hash
	 *            the resource hash
	 * @param type
	 *            the resource type
	 * @param size
	 *            the resource dimensions
	 */
	public void addResource(String hash, String type, IndexPair size) {
		hashes.add(hash);
		types.add(type);
		mediaSizes.add(size);
	}

}
