// Stand-in for the maker's MFP SDK (not available here): written from the app's callers; plays the MFP device plainly.
package jp.co.dalvolor.sdk.print;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import jp.co.dalvolor.sdk.MfpInfo;
import jp.co.dalvolor.sdk.MfpJob;
import jp.co.dalvolor.sdk.StandInDevice;

/**
 * Print engine: hands a print job to the device. The stand-in device checks the login, then
 * writes the document and a ".settings" text file with the job's settings into its spool folder
 * (StandInDevice.spoolDir()) and keeps the job in its job list. The result goes to the callback
 * from a worker thread: 0 printed, 10005 login refused, -1 bad request or no document, -2 spool
 * write failed.
 */
public class a_2 {

	public static final int RESULT_OK = 0;
	public static final int RESULT_BAD_REQUEST = -1;
	public static final int RESULT_IO_ERROR = -2;
	public static final int RESULT_AUTH_ERROR = 10005;

	/** Starts the job; returns 0 when it was accepted (the result follows through cb). */
	public int a(final Context context, final MfpJob job, final jp.co.dalvolor.sdk.a_2 cb) {
		if (job == null || !(job.getJobParam() instanceof MfpPrintParam)) {
			return RESULT_BAD_REQUEST;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				int result = print(context, (MfpPrintParam) job.getJobParam());
				if (cb != null) {
					cb.a(result);
				}
			}
		}, "standin-print").start();
		return RESULT_OK;
	}

	/** Does the job; see the class comment for the results. */
	public static int print(Context context, MfpPrintParam param) {
		String path = param.getPrintFileName();
		if (path == null || !new File(path).isFile()) {
			return RESULT_BAD_REQUEST;
		}
		MfpInfo info = param.mfpInfo;
		String user = info != null ? info.userId : null;
		if (!StandInDevice.checkLogin(context, info)) {
			return RESULT_AUTH_ERROR;
		}
		File src = new File(path);
		String name = param.getPrintJobName() != null ? param.getPrintJobName() : src.getName();
		File dir = StandInDevice.spoolDir();
		StandInDevice.Job job;
		synchronized (a_2.class) {
			job = StandInDevice.addJob("print", name, user, null);
		}
		File out = new File(dir, String.format("job%05d_%s", job.id, src.getName()));
		File settings = new File(dir, out.getName() + ".settings");
		job.file = out;
		job.driverJobId = param.getDriverJobId();
		job.copies = param.getParamCirculation().isIsEnable() ? param.getParamCirculation().getValue() : 1;
		try {
			copy(src, out);
			Writer w = new OutputStreamWriter(new FileOutputStream(settings), StandardCharsets.UTF_8);
			try {
				w.write("jobId=" + job.id + "\n");
				w.write("mfp=" + (info != null ? info.ipAddr : null) + "\n");
				w.write("user=" + user + "\n");
				for (Map.Entry<String, String> e : param.describe().entrySet()) {
					w.write(e.getKey() + "=" + e.getValue() + "\n");
				}
			} finally {
				w.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			job.status = "Error";
			return RESULT_IO_ERROR;
		}
		job.pages = countPages(out);
		job.status = "Finished";
		return RESULT_OK;
	}

	/** Pages of the document: those of a PDF, else 1. */
	private static int countPages(File file) {
		if (!file.getName().toLowerCase().endsWith(".pdf")) {
			return 1;
		}
		try {
			org.apache.pdfbox.pdmodel.PDDocument doc = org.apache.pdfbox.Loader.loadPDF(file);
			try {
				return doc.getNumberOfPages();
			} finally {
				doc.close();
			}
		} catch (IOException e) {
			return 1;
		}
	}

	private static void copy(File src, File dst) throws IOException {
		InputStream in = new FileInputStream(src);
		try {
			OutputStream out = new FileOutputStream(dst);
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}
}
