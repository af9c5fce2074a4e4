/*
 * Queries a device for its scan capability, an optional bookshelf capability and optional-function
 * data, then reports a device type and a bundled ScanActivity.DeviceCapability to the listener.
 * run is the only entry point: it reads mfpInfo and type kept by AbsSettingValue and the context
 * kept here. Each capability lookup fills a fresh object that is kept only when the call's return
 * code is accepted; otherwise null is passed on. After both callbacks, run hands the scan
 * capability to requestSetting and ends with finishThread. Callbacks execute on whichever thread
 * runs run.
 */
package eu.sellalin.ineoprint.ui.easyconnect.scan;

import android.content.Context;

import eu.sellalin.ineoprint.ui.common.setting.AbsSettingValue;
import eu.sellalin.ineoprint.ui.scan.ScanActivity;

import java.util.ArrayList;

import jp.co.dalvolor.sdk.MfpInfo;
import jp.co.dalvolor.sdk.protocol.tcpsocketif.capability.scan.ScanCapabilityFunc;
import jp.co.dalvolor.sdk.protocol.tcpsocketif.getoptionalfunction.GetOptionalFunctionFunc;
import jp.co.dalvolor.sdk.util.i;
import jp.co.dalvolor.sdk.util.j;

/**
 * スキャンの機能・設定値を取得するスレッドクラス
 *
 * @category Scan
 */
public class DeviceCapabilityTask extends AbsSettingValue {

    /**
     * May be null; every callback below is guarded, so a null listener only skips notifications.
     */
    private DeviceCapabilityListener listener = null;

    /**
     * Both callbacks are invoked from run, onDeviceType first and then onDeviceCapability with a
     * ScanActivity.DeviceCapability instance.
     */
    public interface DeviceCapabilityListener {
        void onDeviceCapability(Object capability);

        void onDeviceType(int deviceType);
    }

    private final Context context;

    /**
     * DeviceCapabilityTaskコンストラクタ
     * 初期化を行う
     *
     * @param context
     * @param mfpInfo
     * @param type
     * @param listener
     */
    public DeviceCapabilityTask(Context context, MfpInfo mfpInfo, int type, DeviceCapabilityListener listener) {
        // Stores mfpInfo and type in the base class, where run later reads them as this.mfpInfo
        // and this.type.
        super(context, mfpInfo, false, type);

        this.context = context;
        this.listener = listener;
    }

    @Override
    public void run() {
        // Without mfpInfo or context nothing is queried and no callback fires, but finishThread is
        // still called in the else branch.
        if (this.mfpInfo != null && context != null) {
            i intfInstance = i.a(context);
            // Passed to the call below with the normalized productId, and later to requestSetting
            // together with the scan capability.
            ArrayList<Object> settingValueList = new ArrayList<Object>();

            // --アイテム情報から設定値参照用リストを作成
            intfInstance.a(normalizeName(this.mfpInfo.productId), settingValueList);

            // --機能情報取得

            // スキャン機能
            ScanCapabilityFunc.ScanCapability currentCapability = queryScanCapability(super.mfpInfo);

            // 本棚スキャン機能有無
            boolean builtinDataStorage = j.a(mfpInfo);
            // Stays null unless the storage check is true and the query returns 0.
            jp.co.dalvolor.sdk.protocol.tcpsocketif.d.a.b.a bookshelfCapability = null;
            if (builtinDataStorage) {
                bookshelfCapability = new jp.co.dalvolor.sdk.protocol.tcpsocketif.d.a.b.a();
                // Only return code 0 keeps the filled object; any other code drops it to null.
                switch (jp.co.dalvolor.sdk.protocol.tcpsocketif.d.a.b.a(mfpInfo,
                        bookshelfCapability)) {
                    case 0:
                        break;
                    default:
                        bookshelfCapability = null;
                        break;
                }
            }

            // オプション機能情報
            GetOptionalFunctionFunc.OptionalFunction optionalCapability = new GetOptionalFunctionFunc.OptionalFunction();
            // Unlike the bookshelf lookup, codes 0, -1, -3, -5 and -6 all keep the object; only
            // other codes set it to null.
            switch (GetOptionalFunctionFunc.a(mfpInfo, optionalCapability)) {
                case -6:
                case -5:
                case -3:
                case -1:
                case 0:
                    break;
                default:
                    optionalCapability = null;
                    break;
            }



            // Reported before the capability bundle, so a listener sees the device type first.
            int deviceType = jp.co.dalvolor.sdk.protocol.tcpsocketif.f.b.b(super.mfpInfo);
            if (listener != null) {
                this.listener.onDeviceType(deviceType);
            }

            // Any of the three capability arguments may be null here, so consumers of this bundle
            // must handle null.
            ScanActivity.DeviceCapability singleValue = new ScanActivity.DeviceCapability(this.mfpInfo.ipAddr, currentCapability, builtinDataStorage,
                    bookshelfCapability, optionalCapability);
            if (this.listener != null) {
                this.listener.onDeviceCapability(singleValue);
            }

            // currentCapability is null when queryScanCapability failed, and is still passed on.
            super.requestSetting(settingValueList, currentCapability, this.type);

            // スレッドの処理終了を通知
            super.finishThread();
        } else {
            super.finishThread();
        }
    }

    /**
     * Returns the filled capability only when mfpInfo is non-null and ScanCapabilityFunc.a returns
     * 0; in every other case the caller gets null.
     */
    private ScanCapabilityFunc.ScanCapability queryScanCapability(MfpInfo mfpInfo) {
        ScanCapabilityFunc.ScanCapability capability = null;
        if (mfpInfo != null) {
            ScanCapabilityFunc.ScanCapability scanCapability = new ScanCapabilityFunc.ScanCapability();
            if (ScanCapabilityFunc.a(mfpInfo, scanCapability) == 0) {
                capability = scanCapability;
            }
        }
        return capability;
    }
}
