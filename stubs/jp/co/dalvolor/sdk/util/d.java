// Stand-in for the maker's MFP SDK (not available here): written from the app's callers; plays the MFP device plainly.
package jp.co.dalvolor.sdk.util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;

/** Helpers for scanned files. */
public class d {

	/** The files in a folder (full paths, by name); empty for no folder. */
	public ArrayList<String> a(File dir) {
		ArrayList<String> list = new ArrayList<String>();
		File[] files = dir != null ? dir.listFiles() : null;
		if (files != null) {
			Arrays.sort(files);
			for (File f : files) {
				if (f.isFile()) {
					list.add(f.getAbsolutePath());
				}
			}
		}
		return list;
	}

	/**
	 * Writes the images (JPEG or PNG) to one PDF, one A4 page per image, turned to the image's
	 * orientation. Returns 0, or -1 on failure.
	 */
	public int a(String pdfPath, String[] images) {
		if (pdfPath == null || images == null || images.length == 0) {
			return -1;
		}
		PDDocument doc = new PDDocument();
		try {
			for (String path : images) {
				PDImageXObject image = PDImageXObject.createFromFile(path, doc);
				PDRectangle size = image.getWidth() > image.getHeight()
						? new PDRectangle(PDRectangle.A4.getHeight(), PDRectangle.A4.getWidth()) : PDRectangle.A4;
				PDPage page = new PDPage(size);
				doc.addPage(page);
				float scale = Math.min(size.getWidth() / image.getWidth(), size.getHeight() / image.getHeight());
				float w = image.getWidth() * scale;
				float h = image.getHeight() * scale;
				PDPageContentStream cs = new PDPageContentStream(doc, page);
				try {
					cs.drawImage(image, (size.getWidth() - w) / 2, (size.getHeight() - h) / 2, w, h);
				} finally {
					cs.close();
				}
			}
			doc.save(pdfPath);
			return 0;
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		} finally {
			try {
				doc.close();
			} catch (IOException e) {
				// closed
			}
		}
	}
}
