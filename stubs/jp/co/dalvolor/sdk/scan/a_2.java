// Stand-in for the maker's MFP SDK (not available here): written from the app's callers; plays the MFP device plainly.
package jp.co.dalvolor.sdk.scan;

import android.content.Context;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.pdmodel.graphics.image.JPEGFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;

import jp.co.dalvolor.sdk.StandInDevice;

/**
 * Scan engine: the stand-in device "scans" one plain (white) page of the requested original
 * size, colour and resolution and saves it to the parameter's save file name, as JPEG, or as
 * PDF (through pdfbox) when the file name ends in ".pdf". The result goes to the callback from a
 * worker thread: 0 done, 10005 login refused, -1 bad request, -2 write failed, -3 cancelled.
 */
public class a_2 {

	public static final int RESULT_OK = 0;
	public static final int RESULT_BAD_REQUEST = -1;
	public static final int RESULT_IO_ERROR = -2;
	public static final int RESULT_CANCELLED = -3;
	public static final int RESULT_AUTH_ERROR = 10005;

	public int a(final Context context, final jp.co.dalvolor.sdk.MfpJob job, final jp.co.dalvolor.sdk.a_2 cb) {
		if (job == null || !(job.getJobParam() instanceof MfpScanParam)) {
			return RESULT_BAD_REQUEST;
		}
		jp.co.dalvolor.sdk.scan.a.b.start();
		new Thread(new Runnable() {
			@Override
			public void run() {
				int result;
				try {
					result = scan(context, (MfpScanParam) job.getJobParam());
				} finally {
					jp.co.dalvolor.sdk.scan.a.b.finish();
				}
				if (cb != null) {
					cb.a(result);
				}
			}
		}, "standin-scan").start();
		return RESULT_OK;
	}

	/** Width and height in millimetres of an original size code (0 or unknown: A4 portrait). */
	public static int[] sizeMm(int code) {
		switch (code) {
		case 0x1103:
			return new int[] {297, 420};
		case 0x0104:
			return new int[] {297, 210};
		case 0x160B:
			return new int[] {216, 356};
		case 0x160F:
			return new int[] {216, 279};
		case 0x060F:
			return new int[] {279, 216};
		case 0x1104:
		default:
			return new int[] {210, 297};
		}
	}

	/** Does the scan; see the class comment for the results. */
	public static int scan(Context context, MfpScanParam param) {
		String path = param.getSaveFileName();
		if (path == null) {
			return RESULT_BAD_REQUEST;
		}
		if (!StandInDevice.getBoolean("scan", true)) {
			return RESULT_BAD_REQUEST;
		}
		if (!StandInDevice.checkLogin(context, param.mfpInfo)) {
			return RESULT_AUTH_ERROR;
		}
		int dpi = param.getSettingResolution().isIsEnable() ? param.getSettingResolution().getValue() : 200;
		if (dpi <= 0) {
			dpi = 200;
		}
		int[] mm = sizeMm(param.getSettingInputSize().isIsEnable() ? param.getSettingInputSize().getValue() : 0);
		boolean color = !param.getSettingColorType().isIsEnable() || param.getSettingColorType().getValue() == 5;
		int w = Math.round(mm[0] / 25.4f * dpi);
		int h = Math.round(mm[1] / 25.4f * dpi);
		BufferedImage page = plainPage(w, h, color);
		if (jp.co.dalvolor.sdk.scan.a.b.isCancelled()) {
			return RESULT_CANCELLED;
		}
		File out = new File(path);
		if (out.getParentFile() != null) {
			out.getParentFile().mkdirs();
		}
		try {
			if (path.toLowerCase().endsWith(".pdf")) {
				writePdf(page, mm, param, out);
			} else if (!ImageIO.write(page, "jpeg", out)) {
				return RESULT_IO_ERROR;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return RESULT_IO_ERROR;
		}
		StandInDevice.Job job = StandInDevice.addJob("scan", out.getName(),
				param.mfpInfo != null ? param.mfpInfo.userId : null, out);
		job.pages = 1;
		return RESULT_OK;
	}

	/** A white page with a thin grey frame, w x h pixels, colour or greyscale. */
	static BufferedImage plainPage(int w, int h, boolean color) {
		BufferedImage img = new BufferedImage(w, h, color ? BufferedImage.TYPE_3BYTE_BGR : BufferedImage.TYPE_BYTE_GRAY);
		Graphics2D g = img.createGraphics();
		g.setColor(java.awt.Color.WHITE);
		g.fillRect(0, 0, w, h);
		g.setColor(java.awt.Color.LIGHT_GRAY);
		g.setStroke(new BasicStroke(Math.max(1, w / 400)));
		g.drawRect(w / 40, h / 40, w - w / 20, h - h / 20);
		g.dispose();
		return img;
	}

	private static void writePdf(BufferedImage page, int[] mm, MfpScanParam param, File out) throws IOException {
		PDDocument doc = new PDDocument();
		try {
			PDRectangle box = new PDRectangle(mm[0] / 25.4f * 72f, mm[1] / 25.4f * 72f);
			PDPage pdPage = new PDPage(box);
			doc.addPage(pdPage);
			PDImageXObject image = JPEGFactory.createFromImage(doc, page);
			PDPageContentStream cs = new PDPageContentStream(doc, pdPage);
			try {
				cs.drawImage(image, 0, 0, box.getWidth(), box.getHeight());
			} finally {
				cs.close();
			}
			String password = param.getPdfPassword();
			if (param.getSettingPdfEncryption().isIsEnable() && param.getSettingPdfEncryption().getValue() == 1
					&& password != null && password.length() > 0) {
				StandardProtectionPolicy policy = new StandardProtectionPolicy(password, password, new AccessPermission());
				policy.setEncryptionKeyLength(128);
				doc.protect(policy);
			}
			doc.save(out);
		} finally {
			doc.close();
		}
	}
}
