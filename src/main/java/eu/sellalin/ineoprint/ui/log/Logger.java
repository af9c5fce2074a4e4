/*
 * Static logging facade writing to the Android log under the tag MFPLib. Only logError produces
 * output. Info, debug and verbose sit behind a condition that is always false, and trace, note and
 * warning have empty bodies. Each output line names the calling method and line, read from the
 * current thread's stack trace and formatted by formatMessage.
 */
package eu.sellalin.ineoprint.ui.log;

import android.util.Log;

public class Logger {

	/**
	 * Private and never reassigned, so isEnabled always returns true.
	 */
	private static boolean enabled = true;
	
	public static boolean isTestMode(){
		return false;
	}
	
	public static void logTrace(String logMsg) {
	}
	
	public static void logNote(String logMsg) {
	}
	
	public static void logError(String logMsg, String msg) {
		
		StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
		// Index 3 is taken as the frame that called logError, above the frames of getStackTrace
		// and logError itself. Calling through an extra wrapper would shift it and report the
		// wrapper instead.
		StackTraceElement stackInfo = stackTrace[3];
		
		String retMsg = formatMessage(logMsg, stackInfo.getMethodName(), stackInfo.getLineNumber(), msg);
		
		Log.e("MFPLib", retMsg);
	}
	
	public static void logWarning(String logMsg, String msg) {
	}
	
	public static void logInfo(String logMsg, String msg) {
		
		// always false: info output is switched off
		if(enabled & false) {
			StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
			StackTraceElement stackInfo = stackTrace[3];
			
			String retMsg = formatMessage(logMsg, stackInfo.getMethodName(), stackInfo.getLineNumber(), msg);
			
			Log.i("MFPLib", retMsg);
		}
	}
	
	public static void logDebug(String logMsg, String msg) {
		
		// always false: debug output is switched off
		if(enabled & false) {
			StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
			StackTraceElement stackInfo = stackTrace[3];
			
			String retMsg = formatMessage(logMsg, stackInfo.getMethodName(), stackInfo.getLineNumber(), msg);
			
			Log.d("MFPLib", retMsg);
		}
	}
	
	public static void logVerbose(String logMsg, String msg) {
		
		// always false: verbose output is switched off
		if(enabled & false) {
			StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
			StackTraceElement stackInfo = stackTrace[3];
			
			String retMsg = formatMessage(logMsg, stackInfo.getMethodName(), stackInfo.getLineNumber(), msg);
			
			Log.v("MFPLib", retMsg);
		}
	}
	
	public static boolean isEnabled() {
		return enabled;
	}
	
	private static String formatMessage(String logMsg, String methodName, int line, String msg){
		StringBuffer retMsg = new StringBuffer();

		// For example, formatMessage("Foo", "run", 42, "oops") gives [Foo.run()][line:42]oops.
		retMsg.append("["+logMsg+"."+methodName+"()]"+"[line:"+line+"]" ).append(msg);
		
		return retMsg.toString();
	}
}
