/*
 * Fetches a device's customized login screen description and exposes it as a controlBodyData
 * through getBodyData. fetchLoginScreen chooses one of two paths from the product id. One path
 * sends an SDK request that the inner callback answers; the callback converts the returned control
 * list through convertControlBody and the build and map helpers. The other path opens a TcpSocket
 * session that returns a controlBodyData directly. Both paths write the shared bodyData field and
 * stamp the caller's language code on it, so getBodyData is meaningful only after fetchLoginScreen
 * has returned.
 */
package eu.sellalin.ineoprint.ui.selectmfp;

import Kmbt.mod.X.u.X.auth.tcpSocketLimited.TcpSocket;
import Kmbt.mod.X.u.X.auth.tcpSocketLimited.controlData.IControlDetail;
import Kmbt.mod.X.u.X.auth.tcpSocketLimited.controlData.controlBodyData;
import Kmbt.mod.X.u.X.auth.tcpSocketLimited.controlData.controlInfo;
import Kmbt.mod.X.u.X.auth.tcpSocketLimited.controlData.dateTimeControl;
import Kmbt.mod.X.u.X.auth.tcpSocketLimited.controlData.numericControl;
import Kmbt.mod.X.u.X.auth.tcpSocketLimited.controlData.searchStringControl;
import Kmbt.mod.X.u.X.auth.tcpSocketLimited.controlData.selection;
import Kmbt.mod.X.u.X.auth.tcpSocketLimited.controlData.staticSingleSelectionControl;
import Kmbt.mod.X.u.X.auth.tcpSocketLimited.controlData.stringControl;
import Kmbt.mod.X.u.X.auth.tcpSocketLimited.controlData.textControl;
import Kmbt.mod.X.u.X.auth.tcpSocketLimited.controlData.toggleControl;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

import jp.co.dalvolor.sdk.MfpInfo;
import jp.co.dalvolor.sdk.protocol.openapi.e.b.b_2;
import jp.co.dalvolor.sdk.protocol.openapi.e.b.c;
import jp.co.dalvolor.sdk.protocol.openapi.e.b.e;
import jp.co.dalvolor.sdk.protocol.openapi.e.b.f;
import jp.co.dalvolor.sdk.protocol.openapi.e.b.g;
import jp.co.dalvolor.sdk.protocol.openapi.e.b.h;
import jp.co.dalvolor.sdk.protocol.openapi.e.b.i;
import jp.co.dalvolor.sdk.protocol.openapi.e.b.j;
import jp.co.dalvolor.sdk.protocol.openapi.e.b.k;
import jp.co.dalvolor.sdk.protocol.openapi.e.b.l;
import jp.co.dalvolor.sdk.protocol.openapi.e.b.m;
import jp.co.dalvolor.sdk.protocol.openapi.e.b.n;

public class MfpLoginScreenLoader {
	/**
	 * Exception messages for the socket path of fetchLoginScreen; the exceptions are caught there
	 * and only printed, so callers see nothing but a false return.
	 */
	private final String errIpRequired;
	private final String errSocketInit;
	private final String errInterfaceUnsupported;
	private final String errLoginTypeMismatch;
	private final String errBodyMissing;
	private final int statusCode;
	/**
	 * Result of the latest fetch, written by fetchLoginScreen and by the callback; null until a
	 * fetch stores a body, and set back to null when the callback receives no response.
	 */
	private controlBodyData bodyData;
	
	public MfpLoginScreenLoader() {
		super();
		errIpRequired = "IP is a required field";
		errSocketInit = "TCP Socket initialize error";
		errInterfaceUnsupported = "TCP Socket Interface not support";
		errLoginTypeMismatch = "LoginType is not CustomizedLogin";
		errBodyMissing = "controlBodyData is not returned";
		statusCode = 0;
		bodyData = null;
	}
	
	/**
	 * May be null, or still hold an earlier result if the last socket fetch failed before reaching
	 * the assignment.
	 */
	public controlBodyData getBodyData() { return bodyData; }
	
	/**
	 * Loads the login screen for the device in the requested language code into bodyData. The
	 * callback path always returns true whatever arrived, while the socket path returns false if
	 * any step fails.
	 */
	public boolean fetchLoginScreen(Context context, MfpInfo info, int language) {
		boolean success = true;
		// Address and SSL port are read before branching but only the socket path uses them.
		String address = info.ipAddr;
		int port = info.tcp.port.ssl;
		
		// A result of 1 from the product-id helper selects the SDK request path; any other value
		// uses a direct TCP socket.
		if (jp.co.dalvolor.sdk.util.j.b(info.productId) == 1) {
			// The language is stored before the request so the callback can stamp it on the
			// converted body; awaitResponse then blocks this thread until the callback has run.
			LoginScreenCallback callback = new LoginScreenCallback();
			callback.setLanguage(language);
			jp.co.dalvolor.sdk.protocol.openapi.e.b.a(context, info, 0, 0, callback);
			callback.awaitResponse();
			
			return success;
		} else {
			try {
				// A null or empty address fails before any socket is created.
				if (address == null || address.equals("")) {
					throw new Exception(errIpRequired);
				}
				
				TcpSocket socket = new TcpSocket();
				boolean initialized = socket.initialize(0, address, port, 1);
				if (initialized == false) {
					throw new Exception(errSocketInit);
				}
				
				int major = socket.getTCPSocketIFMajorVersion();
				// A negative interface major version is treated as unsupported and aborts the
				// fetch.
				if (major < 0) {
					throw new Exception(errInterfaceUnsupported);
				}
				
				socket.getUserLoginType();
				bodyData = socket.getCustomizedLoginScreenInfo(language);
				// A null body throws, so bodyData stays null and the method returns false.
				if (bodyData == null) {
					throw new Exception(errBodyMissing);
				}
				
				// The requested language overrides whatever the socket reported.
				bodyData.setLang(language);
				socket.uninitialize();
				return success;
			} catch (Exception ex) {
				// Every failure in the socket path ends here and becomes a false return.
				ex.printStackTrace();
				success = false;
			}
		}
		
		return success;
	}
	
	/**
	 * Converts each element of ctrl.c with buildControlInfo, drops those it returns null for, and
	 * counts the rest. Example: 5 controls, 2 of them type 7 or 8, give a count of 3 and a list of
	 * 3.
	 */
	private controlBodyData convertControlBody(c ctrl) {
		controlBodyData body = new controlBodyData();
		ArrayList<controlInfo> infoList = new ArrayList<controlInfo>();
		int newItemNum = ctrl.c.size();
		
		for (b_2 control : ctrl.c) {
			controlInfo info = buildControlInfo(control);
			if (info == null) {
				newItemNum--;
				continue;
			}
			
			infoList.add(info);
		}
		
		if (newItemNum > 0) {
			body.setData(newItemNum, infoList);
		} else {
			// With nothing kept, an explicit count of 0 and an empty list are stored.
			infoList.clear();
			body.setData(0, infoList);
		}
		
		// The callback overwrites this derived language with the requested code right after
		// conversion.
		int lang = langToCode(ctrl.b);
		body.setLang(lang);
		
		return body;
	}

	/**
	 * Maps a language tag to a numeric code: "Fr" gives 3, "Zh_Cn" 7 and "Zh_Tw" 8, while any
	 * unlisted tag, including a lower-case form such as "en", gives 0.
	 */
	private int langToCode(String lang) {
		int code = 0;
		if (lang.equals("En")) {
			code = 1;
		} else if (lang.equals("Ja")) {
			code = 2;
		} else if (lang.equals("Fr")) {
			code = 3;
		} else if (lang.equals("It")) {
			code = 4;
		} else if (lang.equals("De")) {
			code = 5;
		} else if (lang.equals("Es")) {
			code = 6;
		} else if (lang.equals("Zh_Tw")) {
			code = 8;
		} else if (lang.equals("Zh_Cn")) {
			code = 7;
		} else if (lang.equals("Ko")) {
			code = 9;
		}
		
		return code;
	}
	
	/**
	 * Copies the fields every control shares and builds the type-specific detail. control.g serves
	 * both as the detail selector and as the input to mapControlWidth. Returns null when no detail
	 * is built, and the caller then drops the control.
	 */
	private controlInfo buildControlInfo(b_2 control) {
		controlInfo info = null;
		int enableDateFormat = mapTimeFormat(control.a);
		int controlId = control.b;
		String labelLng = control.c;
		String labelSht = control.d;
		String message = control.e;
		int alignment = mapAlignment(control.f);
		int widthType = control.g;

		IControlDetail detail = buildControlDetail(widthType, control);
		if (detail == null) {
			return info;
		}
		
		info = new controlInfo();
		// For example, type 9 yields width code 1, while type 10 yields 10.
		int width = mapControlWidth(widthType);
		info.setData(enableDateFormat, controlId, labelLng, labelSht, message, alignment, width, detail);
		
		return info;
	}
	
	/**
	 * Handles type 9. The cast to l throws ClassCastException if control.h has another type; that
	 * exception passes out through convertControlBody.
	 */
	private IControlDetail buildStringControl(b_2 control) {
		IControlDetail detail = null;
		l stringCtrl = (l)control.h;
		String defVal = stringCtrl.a;
		int rangeA = mapDecimalType(stringCtrl.b);
		int charList = mapInputMode(stringCtrl.e);
		int maxChar = stringCtrl.f;
		int minChar = stringCtrl.g;
		
		stringControl ctrl = new stringControl();
		ctrl.setData(defVal, rangeA, charList, maxChar, minChar);
		detail = (IControlDetail)ctrl;
		
		return detail;
	}
	
	/**
	 * Handles type 10, carrying two default values from the control's a and d fields.
	 */
	private IControlDetail buildSearchStringControl(b_2 control) {
		IControlDetail detail = null;
		h searchCtrl = (h)control.h;
		String defVal1 = searchCtrl.a;
		int rangeA1 = mapDecimalType(searchCtrl.b);
		String defVal2 = searchCtrl.d;
		int charList = mapInputMode(searchCtrl.e);
		int maxChar = searchCtrl.f;
		int minChar = searchCtrl.g;
		
		searchStringControl ctrl = new searchStringControl();
		ctrl.setData(defVal1, rangeA1, defVal2, charList, maxChar, minChar);
		detail = (IControlDetail)ctrl;
		
		return detail;
	}
	
	/**
	 * Handles type 6. Selections are keyed by sel.a, so a duplicate key keeps only the last entry,
	 * while selNum still counts the original list size.
	 */
	private IControlDetail buildSelectionControl(b_2 control) {
		IControlDetail detail = null;
		j staticCtrl = (j)control.h;
		String defVal = staticCtrl.a;
		int rangeA = mapDecimalType(staticCtrl.b);
		int selNum = staticCtrl.c.size();
		HashMap<String, selection> selList = new HashMap<String, selection>();
		for (i sel : staticCtrl.c) {
			selection s = new selection();
			s.setData(sel.a, sel.b);
			selList.put(sel.a, s);
		}
		
		staticSingleSelectionControl ctrl = new staticSingleSelectionControl();
		ctrl.setData(defVal, rangeA, selNum, selList);
		detail = (IControlDetail)ctrl;
		
		return detail;
	}
	
	/**
	 * Handles type 5, carrying only the body text.
	 */
	private IControlDetail buildTextControl(b_2 control) {
		IControlDetail detail = null;
		m textCtrl = (m)control.h;
		String bodyText = textCtrl.a;
		
		textControl ctrl = new textControl();
		ctrl.setData(bodyText);
		detail = (IControlDetail)ctrl;
		
		return detail;
	}
	
	/**
	 * Handles type 4. The signed offset in field f is split into an operator and a magnitude: f =
	 * -5 gives operator 1 and hour 5, and f = 3 gives operator 0 and hour 3. The sign comes from f
	 * alone; the minutes keep only their absolute value.
	 */
	private IControlDetail buildDateTimeControl(b_2 control) {
		IControlDetail detail = null;
		e dateTimeCtrl = (e)control.h;
		int defValMonth = dateTimeCtrl.a.a;
		int defValDay = dateTimeCtrl.a.b;
		int defValYear = dateTimeCtrl.a.c;
		int defValHour = dateTimeCtrl.a.d;
		int defValMinute = dateTimeCtrl.a.e;
		int deltaGMTOperator = dateTimeCtrl.a.f >= 0 ? 0 : 1;
		int deltaGMTHour = Math.abs(dateTimeCtrl.a.f);
		int deltaGMTMinute = Math.abs(dateTimeCtrl.a.g);
		int dateTimeFormat = mapDateFormat(dateTimeCtrl.b);
		int autoSecret = mapBooleanFlag(dateTimeCtrl.c);
		
		dateTimeControl ctrl = new dateTimeControl();
		ctrl.setData(defValMonth, defValDay, defValYear, defValHour, defValMinute, deltaGMTOperator, deltaGMTHour, deltaGMTMinute, dateTimeFormat, autoSecret);
		detail = (IControlDetail)ctrl;
		
		return detail;
	}
	
	/**
	 * Handles type 3, passing the yes/no flag and both range strings through unchanged.
	 */
	private IControlDetail buildToggleControl(b_2 control) {
		IControlDetail detail = null;
		n toggleCtrl = (n)control.h;
		boolean yesNoType = toggleCtrl.a;
		String rangeA = toggleCtrl.b;
		String rangeB = toggleCtrl.c;
		
		toggleControl ctrl = new toggleControl();
		ctrl.setData(yesNoType, rangeA, rangeB);
		detail = (IControlDetail)ctrl;
		
		return detail;
	}
	
	/**
	 * Handles type 2; the limits are read from fields d and e, and field c is not read.
	 */
	private IControlDetail buildNumericControl(b_2 control) {
		IControlDetail detail = null;
		f numericControl = (f)control.h;
		long maxVal = numericControl.a;
		int secretFlag = mapToggleState(numericControl.b);
		int rangeA = numericControl.d;
		int rangeB = numericControl.e;
		
		numericControl ctrl = new numericControl();
		ctrl.setData(maxVal, secretFlag, rangeA, rangeB);
		detail = (IControlDetail)ctrl;
		
		return detail;
	}
	
	/**
	 * Handles type 1 and fills a stringControl like type 9, but maps the second value through
	 * mapToggleState instead of mapDecimalType.
	 */
	private IControlDetail buildEditableStringControl(b_2 control) {
		IControlDetail detail = null;
		k editableStringControl = (k)control.h;
		String defVal = editableStringControl.a;
		int secretFlag = mapToggleState(editableStringControl.b);
		int charList = mapInputMode(editableStringControl.c);
		int maxChar = editableStringControl.d;
		int minChar = editableStringControl.e;
		
		stringControl ctrl = new stringControl();
		ctrl.setData(defVal, secretFlag, charList, maxChar, minChar);
		detail = (IControlDetail)ctrl;
		
		return detail;
	}
	
	/**
	 * Types 1 to 6, 9 and 10 build a detail; 7, 8 and any other value return null, so the control
	 * is dropped.
	 */
	private IControlDetail buildControlDetail(int controlType, b_2 control) {
		IControlDetail detail = null;
		
		switch (controlType) {
		case 1:
			detail = buildEditableStringControl(control);
			break;
		case 2:
			detail = buildNumericControl(control);
			break;
		case 3:
			detail = buildToggleControl(control);
			break;
		case 4:
			detail = buildDateTimeControl(control);
			break;
		case 5:
			detail = buildTextControl(control);
			break;
		case 6:
			detail = buildSelectionControl(control);
			break;
		case 7:
			break;
		case 8:
			break;
		case 9:
			detail = buildStringControl(control);
			break;
		case 10:
			detail = buildSearchStringControl(control);
			break;
		default:
			break;
		}
		
		return detail;
	}
	
	/**
	 * Keeps types 2 to 6 and 10 as they are; 1, 7, 8, 9 and any unknown value map to 1.
	 */
	private int mapControlWidth(int controlType) {
		int code = 1;

		switch (controlType) {
		case 1:
			break;
		case 2:
			code = 2;
			break;
		case 3:
			code = 3;
			break;
		case 4:
			code = 4;
			break;
		case 5:
			code = 5;
			break;
		case 6:
			code = 6;
			break;
		case 7:
			break;
		case 8:
			break;
		case 9:
			break;
		case 10:
			code = 10;
			break;
		default:
			break;
		}
		
		return code;
	}
	
	/**
	 * Passes 1 to 4 through; anything else, such as 0, becomes 1.
	 */
	private int mapAlignment(int input) {
		int code = 1;
		
		switch (input) {
		case 1:
			break;
		case 2:
			code = 2;
			break;
		case 3:
			code = 3;
			break;
		case 4:
			code = 4;
			break;
		default:
			break;
		}
		
		return code;
	}
	
	/**
	 * Passes 1 to 3 through; any other value becomes 1.
	 */
	private int mapDecimalType(int input) {
		int code = 1;
		
		switch (input) {
		case 1:
			break;
		case 2:
			code = 2;
			break;
		case 3:
			code = 3;
			break;
		default:
			break;
		}
		
		return code;
	}
	
	/**
	 * Passes 1 to 4 through; any other value becomes 1.
	 */
	private int mapDateFormat(int input) {
		int code = 1;
		
		switch (input) {
		case 1:
			break;
		case 2:
			code = 2;
			break;
		case 3:
			code = 3;
			break;
		case 4:
			code = 4;
			break;
		default:
			break;
		}
		
		return code;
	}
	
	/**
	 * Passes 1 to 3 through; any other value becomes 1.
	 */
	private int mapTimeFormat(int input) {
		int code = 1;
		
		switch (input) {
		case 1:
			break;
		case 2:
			code = 2;
			break;
		case 3:
			code = 3;
			break;
		default:
			break;
		}
		
		return code;
	}
	
	/**
	 * Returns 2 only for input 2. Case 2 falls through to a default that only breaks, so every
	 * other value gives 1.
	 */
	private int mapBooleanFlag(int input) {
		int code = 1;
		
		switch (input) {
		case 1:
			break;
		case 2:
			code = 2;
		default:
			break;
		}
		
		return code;
	}
	
	/**
	 * Same mapping as mapBooleanFlag: 2 stays 2, and everything else gives 1.
	 */
	private int mapToggleState(int input) {
		int code = 1;
		
		switch (input) {
		case 1:
			break;
		case 2:
			code = 2;
		default:
			break;
		}
		
		return code;
	}
	
	/**
	 * Passes 1 to 3 through; any other value becomes 1.
	 */
	private int mapInputMode(int input) {
		int code = 1;
		
		switch (input) {
		case 1:
			break;
		case 2:
			code = 2;
			break;
		case 3:
			code = 3;
			break;
		default:
			break;
		}
		
		return code;
	}
	
	/**
	 * Receives the SDK response and hands it to the thread waiting in fetchLoginScreen through the
	 * delivered flag and this object's monitor.
	 */
	private class LoginScreenCallback implements g {
		private int langCode;
		private boolean delivered;
		
		public LoginScreenCallback() {
			super();
		}
		
		public void setLanguage(int lang) {
			langCode = lang;
		}
		
		@Override
		public void a(c ctrl) {
			try {
				if (ctrl != null) {
					bodyData = convertControlBody(ctrl);
					bodyData.setLang(langCode);
				} else {
					bodyData = null;
				}
			} finally {
				notifyWaiters();
			}
		}
		
		// Blocks the caller until the login screen response has been delivered
		public synchronized void awaitResponse() {
			try {
				// Looping on the flag instead of a single wait covers a response that arrives
				// before this call and also spurious wakeups.
				while (!delivered) {
					wait();
				}
			} catch (InterruptedException e) {
				// An interrupt ends the wait early, and bodyData may not yet hold this response.
				e.printStackTrace();
			}
		}
		
		/**
		 * Sets the flag under the same monitor that awaitResponse waits on, so the woken waiter
		 * sees it.
		 */
		public synchronized void notifyWaiters() {
			delivered = true;
			notifyAll();
		}
	}
}
