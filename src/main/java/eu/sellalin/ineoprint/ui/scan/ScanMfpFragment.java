/*
 * Scan-side MFP panel. When the view is created and on every resume, it copies the registered
 * selected MFP into the host activity and then writes a display name into the activity's MFP name
 * label. syncSelectedMfp must run before findController, because attachTo reads the MfpInfo that
 * the sync has just set. A tap on the selection container is handled here, and any other tap goes
 * to the base class.
 */
package eu.sellalin.ineoprint.ui.scan;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.common.ResultCode;
import eu.sellalin.ineoprint.ui.common.AbsPrintScanActivity;
import eu.sellalin.ineoprint.ui.common.MfpFragment;
import eu.sellalin.ineoprint.ui.common.PSMCallback;
import eu.sellalin.ineoprint.ui.selectmfp.RegisteredMfpDao;

import jp.co.dalvolor.sdk.MfpInfo;

/**
 * スキャン用Mfpフラグメント
 *
 */
public class ScanMfpFragment extends MfpFragment {

    /**
     * The controller is kept only on the instance and is not put into arguments.
     */
    public static MfpFragment newInstance(PSMCallback printController) {
        ScanMfpFragment instance = new ScanMfpFragment();
        instance.printController = printController;
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = super.onCreateView(inflater, container, savedInstanceState);

        if (null != contentView) {
            // 初回更新
            syncSelectedMfp();
            findController();
        }

        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // 再表示
        syncSelectedMfp();
        findController();
    }

    private void findController() {
        AbsPrintScanActivity activity = (AbsPrintScanActivity) getActivity();

        if (null != activity) {
            TextView textViewMfpName =
                    (TextView) activity.findViewById(R.id.print_selectmfp_mfp_name_label);
            if (textViewMfpName != null) {
                textViewMfpName.setText(attachTo(activity));
            }
        }
    }


    private String attachTo(AbsPrintScanActivity activity) {

        String ret = null;

        // 選択MFP
        MfpInfo selectedMfpInfo = activity.getMfpInfo();
        // A name is shown only when the activity's MfpInfo has a non-null productId that j.e
        // accepts; the selected name comes first, with the product name as fallback.
        if (selectedMfpInfo != null && selectedMfpInfo.productId != null
                && jp.co.dalvolor.sdk.util.j.e(selectedMfpInfo.productId)) {

            ret = activity.getSelectedMfpName();
            if (null == ret || TextUtils.isEmpty(ret)) {
                ret = selectedMfpInfo.productName;
            }
        }

        // Covers a missing MfpInfo, a rejected product ID and both names being empty; for example,
        // a null MfpInfo gives the print_mfp_none_label text.
        if (null == ret || TextUtils.isEmpty(ret)) {
            ret = activity.getResources().getString(R.string.print_mfp_none_label);
        }

        return ret;
    }

    private void syncSelectedMfp() {
        AbsPrintScanActivity activity = (AbsPrintScanActivity) getActivity();
        if (activity != null) {
            // The registered selection is read again on every call, so changes made on another
            // screen appear on resume.
            MfpInfo regSelectedMfpInfo = new RegisteredMfpDao(activity).getSelectedMfpInfo();
            // With nothing registered, the activity's MfpInfo is cleared to null, which makes
            // attachTo show the none label.
            if (regSelectedMfpInfo != null) {
                // A registered MFP whose product ID j.e rejects is ignored, and the activity keeps
                // the MfpInfo it already had.
                if (jp.co.dalvolor.sdk.util.j.e(regSelectedMfpInfo.productId)) {
                    activity.setMfpInfo(regSelectedMfpInfo);
                }
            } else {
                // 選択MFPが未設定
                activity.setMfpInfo(regSelectedMfpInfo);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Tapping the container sends ScanActivity the reload event (9) instead of using the base
            // behavior. The cast assumes a ScanActivity host.
            case R.id.print_selectmfp_container:
                // MFP選択
                ScanActivity activity = (ScanActivity)getActivity();
                if (null != activity) {
                    activity.accept(new ResultCode(9));
                }
                break;
            default:
                super.onClick(v);
                break;
        }
    }
}
