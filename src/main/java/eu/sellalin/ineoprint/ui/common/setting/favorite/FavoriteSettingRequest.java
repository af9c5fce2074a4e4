/*
 * Carries a label on a ResultCode built with code 0. Being protected, it is created only within
 * its package or by subclasses.
 */
package eu.sellalin.ineoprint.ui.common.setting.favorite;

import eu.sellalin.ineoprint.ui.common.ResultCode;

public class FavoriteSettingRequest extends ResultCode {
	private static final String TAG = FavoriteSettingRequest.class.getSimpleName();

	public String label;

	protected FavoriteSettingRequest() {
		super(0);
	}
}
