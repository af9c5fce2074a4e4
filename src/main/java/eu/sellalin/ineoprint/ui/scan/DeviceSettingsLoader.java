/*
 * Builds the scan settings for one device by gathering a configuration list and the device's scan
 * capability, handing both to requestSetting and ending with finishThread. Capability data is
 * cached on ScanActivity as a DeviceCapability keyed by IP address, so a later run for the same
 * address skips the network queries. On a cache miss it queries the scan capability, a second
 * optional query and the optional functions, and stores all of them together.
 */
package eu.sellalin.ineoprint.ui.scan;

import eu.sellalin.ineoprint.ui.common.AbsPrintScanActivity;
import eu.sellalin.ineoprint.ui.common.setting.AbsSettingValue;

import java.util.ArrayList;

import jp.co.dalvolor.sdk.MfpInfo;
import jp.co.dalvolor.sdk.protocol.tcpsocketif.capability.scan.ScanCapabilityFunc;
import jp.co.dalvolor.sdk.protocol.tcpsocketif.getoptionalfunction.GetOptionalFunctionFunc;

/**
 * デバイス設定項目を読み込むクラス
 * 
 */
public class DeviceSettingsLoader extends AbsSettingValue {

    /**
     * タスク作成したアクティビティ
     */
    private final ScanActivity scanActivity;

    /**
     * コンストラクタ
     * 
     * @param act
     *            アクティビティ
     * @param info
     *            MfpInfo
     */
    public DeviceSettingsLoader(AbsPrintScanActivity act, MfpInfo info, int curType) {
        super(act, info, false, curType);
        // act must be a ScanActivity; any other AbsPrintScanActivity throws ClassCastException
        // here.
        scanActivity = (ScanActivity) act;
    }

    @Override
    public void run() {

        if (mfpInfo != null && scanActivity != null) {

            // スキャン機能が存在していれば、流用
            ScanCapabilityFunc.ScanCapability capability = null;
            ScanActivity.DeviceCapability deviceCapability = scanActivity.getDeviceCapability();
            // The cache is used only when its address equals this device's, and a cached entry
            // whose capability is null also falls through to a fresh query below.
            if (deviceCapability != null && deviceCapability.mIpAddr != null
                    && deviceCapability.mIpAddr.equals(mfpInfo.ipAddr)) {
                capability = deviceCapability.mCapability;
            }

            // 設定項目取得
            jp.co.dalvolor.sdk.util.i confLoader = jp.co.dalvolor.sdk.util.i.a(context);
            ArrayList<Object> list = new ArrayList<Object>();
            confLoader.a(normalizeName(mfpInfo.productId), list);

            // スキャン情報がなければ情報を取得
            if (capability == null) {

                // スキャン機能を取得
                capability = fetchCapability(mfpInfo);

                // The flag records that this query was attempted, even when a non-zero return
                // drops its result to null.
                boolean fetchedAccountStorage = false;
                jp.co.dalvolor.sdk.protocol.tcpsocketif.d.a.b.a accountStorageInfo = null;
                if (jp.co.dalvolor.sdk.util.j.a(mfpInfo) == true) {
                    fetchedAccountStorage = true;
                    accountStorageInfo = new jp.co.dalvolor.sdk.protocol.tcpsocketif.d.a.b.a();

                    int ret = 0;
                    ret = jp.co.dalvolor.sdk.protocol.tcpsocketif.d.a.b.a(mfpInfo, accountStorageInfo);
                    switch (ret) {
                    case 0:
                        break;
                    default:
                        accountStorageInfo = null;
                    }
                }

                // OptionalFunction取得
                GetOptionalFunctionFunc.OptionalFunction optionalFunction = new GetOptionalFunctionFunc.OptionalFunction();
                int ret = GetOptionalFunctionFunc.a(mfpInfo, optionalFunction);
                // Return codes 0, -1, -3, -5 and -6 keep the filled object; any other code stores
                // null instead.
                switch (ret) {
                case -6:
                case -5:
                case -3:
                case -1:
                case 0:
                    break;
                default:
                    optionalFunction = null;
                }

                // 情報保存
                scanActivity.setDeviceCapability(new ScanActivity.DeviceCapability(mfpInfo.ipAddr, capability,
                        fetchedAccountStorage, accountStorageInfo, optionalFunction));
            }

            // 設定項目のリクエスト
            requestSetting(list, capability, type);
            finishThread();
        } else {
            // Reached when mfpInfo or the activity is null; nothing is requested, but finishThread
            // is still called.
            finishThread();
        }

    }

    /**
     * Get ScanCapability
     * 
     * @param mfp
     *            MfpInfo
     * @return ScanCapability
     */
    private ScanCapabilityFunc.ScanCapability fetchCapability(MfpInfo mfp) {
        // Returns null for a null device or for any non-zero return code, so callers only have to
        // check for one failure value.
        ScanCapabilityFunc.ScanCapability retValue = null;
        if (mfp != null) {
            // スキャン機能を取得
            retValue = new ScanCapabilityFunc.ScanCapability();
            int ret = ScanCapabilityFunc.a(mfp, retValue);
            // 取得に失敗した場合はnullを設定する
            if (ret != 0) {
                retValue = null;
            }
        }
        return retValue;
    }
}
