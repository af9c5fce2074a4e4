// Stand-in for the maker's MFP SDK (not available here): written from the app's callers; plays the MFP device plainly.
package jp.co.dalvolor.sdk.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The authentication part of a print job, as PJL lines: each setter sets one PJL variable (the
 * index argument numbers the screen entry of a customized login); a() gives the PJL text.
 */
public class o {

	private final LinkedHashMap<String, String> vars = new LinkedHashMap<String, String>();
	private String productId;

	private void set(String name, Object value) {
		vars.put(name, value == null ? "" : String.valueOf(value));
	}

	/** the product the job goes to */
	public void a(String productId) {
		this.productId = productId;
	}

	/** the PJL text of the settings (null when nothing is set) */
	public String a() {
		if (vars.isEmpty()) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : vars.entrySet()) {
			sb.append("@PJL SET ").append(e.getKey()).append("=\"").append(e.getValue()).append("\"\r\n");
		}
		return sb.toString();
	}

	public void a(String password, int kind) {
		set("KMUSERKEY" + kind, password);
	}

	public void b(String userName) {
		set("KMUSERNAME", userName);
	}

	public void b(String password, int kind) {
		set("KMACCOUNTKEY" + kind, password);
	}

	public void c(String userName) {
		set("KMUSERNAME", userName);
	}

	public void c(int type) {
		set("KMCOETYPE", type);
	}

	public void c(String valueType, int index) {
		set("KMCLVALUETYPE" + index, valueType);
	}

	public void d(String id, int index) {
		set("KMCLID" + index, id);
	}

	public void e(String value, int index) {
		set("KMCLNUM" + index, value);
	}

	public void f(String accountId) {
		set("KMSECTIONNAME", accountId);
	}

	public void f(String value, int index) {
		set("KMCLSTR" + index, value);
	}

	public void g(String value, int index) {
		set("KMCLBOOL" + index, value);
	}

	public void h(String value, int index) {
		set("KMCLPART1_" + index, value);
	}

	public void i(String value, int index) {
		set("KMCLPART2_" + index, value);
	}

	public void j(String screenId) {
		set("KMCLSCREENID", screenId);
	}

	public void j(String value, int index) {
		set("KMCLPART3_" + index, value);
	}

	public void k(String loginType) {
		set("KMLOGINTYPE", loginType);
	}

	public void k(String value, int index) {
		set("KMCLPART4_" + index, value);
	}

	/** the authentication settings of the product (none are known here) */
	public jp.co.dalvolor.sdk.print.c.a.b l(String productId) {
		return jp.co.dalvolor.sdk.print.c.a.b(productId);
	}

	public void l(String value, int index) {
		set("KMCLPART5_" + index, value);
	}

	public void m(String value, int index) {
		set("KMCLPART6_" + index, value);
	}

	public void n(String value, int index) {
		set("KMCLPART7_" + index, value);
	}

	public void o(int mode) {
		set("KMAUTHMODE", mode);
	}

	public void o(String value, int index) {
		set("KMCLTEXT" + index, value);
	}

	public void p(int serverNo) {
		set("KMEXTSERVER", serverNo);
	}

	public void p(String value, int index) {
		set("KMCLSEL" + index, value);
	}

	public void q(int screenCount) {
		set("KMCLCOUNT", screenCount);
	}
}
