/*
 * Loads device settings for the given device's product. With no device info it only finishes.
 * Otherwise it normalizes the product id, passes it with an empty list to the helper's b call,
 * hands that list to requestSetting, then finishes.
 */
package eu.sellalin.ineoprint.ui.print;

import android.content.Context;

import java.util.ArrayList;

import eu.sellalin.ineoprint.ui.common.setting.MfpSettingLoader;
import jp.co.dalvolor.sdk.MfpInfo;
import jp.co.dalvolor.sdk.util.i;

public class MfpProductSetting extends MfpSettingLoader {

	public MfpProductSetting(Context context, MfpInfo mfpinfo, int modeIndex) {
		super(context, mfpinfo, true, modeIndex);
	}

	@Override
	public void run() {
		if (mfpInfo == null) {
			super.finish();
			return;
		}

		i utility = i.a(context);

		ArrayList<Object> queries = new ArrayList<>();
		String productId = mfpInfo.productId;

		productId = super.normalizeName(productId);

		utility.b(productId, queries);

		super.requestSetting(queries, null, type);

		super.finish();
	}
}
