// Stand-in for the maker's MFP SDK (not available here): written from the app's callers; plays the MFP device plainly.
package jp.co.dalvolor.sdk.common;

import android.content.Context;

import jp.co.dalvolor.sdk.StandInDevice;

/** Prepares the SDK for the application: loads the device settings. */
public class SdkInitializer {
	public void initialize(Context context) {
		StandInDevice.settings();
	}
}
