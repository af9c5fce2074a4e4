/*
 * Carries a favorite name on a ResultCode built with code 13.
 */
package eu.sellalin.ineoprint.ui.common.setting.favorite;

import eu.sellalin.ineoprint.ui.common.ResultCode;
import eu.sellalin.ineoprint.ui.log.Logger;

public class FavoriteNameRequest extends ResultCode {
	private static final String TAG = FavoriteNameRequest.class.getSimpleName();

	public String name;

	public FavoriteNameRequest(String name) {
		super(13);

		Logger.logTrace(TAG);

		this.name = name;

		Logger.logNote(TAG);
	}
}
