// Stand-in for the maker's MFP SDK (not available here): written from the app's callers; plays the MFP device plainly.
package jp.co.dalvolor.sdk.protocol.openapi.f;

import android.content.Context;

import java.util.ArrayList;

import jp.co.dalvolor.sdk.MfpInfo;
import jp.co.dalvolor.sdk.StandInDevice;
import jp.co.dalvolor.sdk.common.f;
import jp.co.dalvolor.sdk.common.g;

/** Job list and job history of the device over OpenAPI. */
public class b {

	/** Fills out with the jobs the device is still working on. Returns 0, or -1 without an MFP. */
	public static int a(Context context, MfpInfo info, int timeout, int retry, ArrayList<g> out) {
		if (info == null || info.ipAddr == null || out == null) {
			return -1;
		}
		for (StandInDevice.Job job : StandInDevice.jobs()) {
			if (!"Finished".equals(job.status) && !"Error".equals(job.status)) {
				g item = new g();
				item.a = job.id;
				item.b = job.driverJobId;
				item.c = job.status;
				item.d = "print".equals(job.kind) ? "Print" : "Scan";
				out.add(item);
			}
		}
		return 0;
	}

	/** Fills out with the finished jobs. Returns 0, or -1 without an MFP. */
	public static int b(Context context, MfpInfo info, int timeout, int retry, ArrayList<f> out) {
		if (info == null || info.ipAddr == null || out == null) {
			return -1;
		}
		for (StandInDevice.Job job : StandInDevice.jobs()) {
			if ("Finished".equals(job.status) || "Error".equals(job.status)) {
				f item = new f();
				item.a = job.id;
				item.b = job.driverJobId;
				item.c = "Finished".equals(job.status) ? "End" : "AbnormalEnd";
				item.d = "print".equals(job.kind) ? "Print" : "Scan";
				item.e = job.pages;
				item.f = job.copies;
				out.add(item);
			}
		}
		return 0;
	}
}
