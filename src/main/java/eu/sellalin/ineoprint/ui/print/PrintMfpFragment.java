/*
 * Shows which MFP is currently selected. On view creation and on every resume, it loads the
 * selected MFP information from RegisteredMfpDao into the host activity. It then writes the label
 * text, using the selected MFP name if present, otherwise the product name, otherwise a "none"
 * string resource. openMfpSelection always runs before findController, so the label is read after
 * the activity has received the stored selection.
 */
package eu.sellalin.ineoprint.ui.print;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.common.AbsPrintScanActivity;
import eu.sellalin.ineoprint.ui.common.MfpFragment;
import eu.sellalin.ineoprint.ui.common.PSMCallback;
import eu.sellalin.ineoprint.ui.selectmfp.RegisteredMfpDao;

public class PrintMfpFragment extends MfpFragment {

    /**
     * 新規インスタンスを生成する。
     *
     * @param listener 印刷処理制御用のインスタンス
     * @return 新規のインスタンス
     */
    public static MfpFragment newInstance(
            PSMCallback listener) {
        PrintMfpFragment fragment = new PrintMfpFragment();
        // The callback is assigned to the inherited field directly rather than through the
        // arguments.
        fragment.printController = listener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Nothing is loaded or shown when the superclass returns no view.
        if (view!=null) {
            this.openMfpSelection();
            this.findController();
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The refresh is repeated on every resume, so a selection changed while the fragment was
        // paused appears in the label.
        this.openMfpSelection();
        this.findController();
    }

    /**
     * Activityから選択中のMFP名または製品名を取得し、表示する。
     */
    private void findController() {
        AbsPrintScanActivity activity = (AbsPrintScanActivity) this.getActivity();
        if (activity!=null) {

            // The label is looked up in the activity's hierarchy, not in this fragment's view, so
            // it must be present in the activity's current layout. If it is missing, the label is
            // simply not updated.
            TextView view = (TextView)getActivity().findViewById(R.id.print_selectmfp_mfp_name_label);
            if(view!=null) {

                String name = activity.getSelectedMfpName();
                if (name==null || TextUtils.isEmpty(name)) {
                    name = activity.getProductName();
                    if (name==null || TextUtils.isEmpty(name)) {
                        name = activity.getResources().getString(R.string.print_mfp_none_label);
                    }
                }
                view.setText(name);
            }
        }
    }

    /**
     * 登録済みMFPから選択中のMFP情報を取得し、Activityに設定する。
     */
    private void openMfpSelection() {
        AbsPrintScanActivity activity = (AbsPrintScanActivity) this.getActivity();
        if (activity!=null) {
            RegisteredMfpDao dao = new RegisteredMfpDao(activity);
            // The DAO result is passed on as is; whatever it returns for no selection is what the
            // activity receives.
            activity.setMfpInfo(dao.getSelectedMfpInfo());
        }
    }
}
