/*
 * Shows a single list that mixes registered printers with printable integration apps, and routes
 * taps by the kind of row. initViews creates the click controller and the adapter, loads the
 * printer list and fills the adapter. refreshList repeats that merge whenever a new printer list
 * arrives, and fetches the printable apps again each time. Printer rows fall through to the base
 * fragment's selection and long-press handling. App rows open the integration selector for the
 * content URIs held by SelectMfpActivity, and ActivateAppCallback completes the launch.
 */
package eu.sellalin.ineoprint.ui.selectmfp.printing;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.common.ErrorDialogHelper;
import eu.sellalin.ineoprint.ui.integration.IntegrationAppInfo;
import eu.sellalin.ineoprint.ui.integration.IntegrationAppManager;
import eu.sellalin.ineoprint.ui.integration.IntegrationSelectorDialogFragment;
import eu.sellalin.ineoprint.ui.selectmfp.MfpSelectPresenter;
import eu.sellalin.ineoprint.ui.selectmfp.MfpUtils;
import eu.sellalin.ineoprint.ui.selectmfp.PrinterInfo;
import eu.sellalin.ineoprint.ui.selectmfp.PrinterInfo2;
import eu.sellalin.ineoprint.ui.selectmfp.RegistFragment;
import eu.sellalin.ineoprint.ui.selectmfp.SelectMfpActivity;
import jp.co.dalvolor.sdk.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * プリンターの登録/アプリの登録リストのFragment
 */
public class PrintingMfpAndAppFragment extends RegistFragment {

    private static final String LOG_TAG = MfpSelectPresenter.class.getSimpleName();

    public static PrintingMfpAndAppFragment newPrintingInstance() {
        return new PrintingMfpAndAppFragment();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.select_mfp_regist_fragment, container, false);
        initViews(v, inflater);
        // The listener is told the fragment is ready only after initViews has created and filled
        // the adapter.
        listener.onFragmentReady(this);
        return v;
    }

    @Override
    public void refreshList(List<PrinterInfo2> list) {
        // The printable-app list is fetched again on every refresh rather than kept, then merged
        // with the new printer list.
        List<IntegrationAppInfo> appList = findInsertIndex();
        refreshList(list, appList);
    }

    private void initViews(View v, LayoutInflater inflater) {
        // The controller and adapter must both exist before loadList and refreshList run, because
        // refreshList dereferences both of them.
        presenter = new RegistListClickListener(this, v);
        adapter = new RegistAppAdapter(getActivity(), this,
                R.layout.select_mfp_regist_list_item);
        presenter.setAdapter(adapter);
        loadList();
        List<IntegrationAppInfo> appList = findInsertIndex();
        refreshList(getList(), appList);
    }

    private List<IntegrationAppInfo> findInsertIndex() {
        // Returns the printable integration apps from the IntegrationAppManager instance obtained
        // with false. No index is computed.
        return IntegrationAppManager.getInstance(context, false).getPrintableApps();
    }

    private void refreshList(List<PrinterInfo2> printList, List<IntegrationAppInfo> appList) {
        // Clearing first stops rows from an earlier refresh from being duplicated.
        // combineListItems builds the merged printer-and-app rows, and the filled adapter is then
        // set on the controller again.
        adapter.clear();
        List<PrinterInfo> comList = MfpUtils.combineListItems(printList, appList);
        adapter.addPrinters(comList);
        presenter.setAdapter(adapter);
    }

    private void startIntegrationApp(IntegrationAppInfo appInfo) {
        // The cast assumes the host is a SelectMfpActivity. When the fragment is detached,
        // getActivity returns null and the method only logs.
        SelectMfpActivity activity = (SelectMfpActivity) getActivity();
        if (activity == null) {
            Logger.error(LOG_TAG, "Can not start IntegrationApp. Activity is not attatched to PrintingMfpAndAppFragment");
            return;
        }
        ArrayList<Uri> uris = activity.getContentUris();
        // Null or empty content leaves nothing to hand to an app, so the user sees an error dialog
        // and no selector opens.
        if (uris == null || uris.size() == 0) {
            Logger.error(LOG_TAG, "Can not start IntegrationApp. File is none.");
            new ErrorDialogHelper().showErrorDialogById(context,
                    R.string.print_not_file_exist_error_message, null);
            return;
        }

        IntegrationSelectorDialogFragment dialog = IntegrationSelectorDialogFragment.newInstance(
                context, appInfo, null);
        // ActivateAppCallback receives the selector's choice and carries these URIs into the
        // launch intent.
        IntegrationSelectorDialogFragment.SelectionListener listener = new ActivateAppCallback(this,
                uris);
        dialog.setSelectionListener(listener);
        // The listener is attached before handleAutoSelection(true) runs, so any selection that
        // call produces reaches ActivateAppCallback.
        dialog.handleAutoSelection(true);
    }

    @Override
    public void onItemSelected(int position) {
        // Every row is cast to RegistAppItem. A row without an app is a printer row and goes
        // through the base class's normal selection.
        RegistAppItem appItem = (RegistAppItem) adapter.getItem(position);
        if (!appItem.hasApp()) {
            //通常の選択
            super.onItemSelected(position);
            return;
        }

        IntegrationAppInfo appInfo = appItem.getApp();
        startIntegrationApp(appInfo);
    }

    @Override
    public void onItemLongPressed(View v, int index) {
        // Long presses reach the base handler only for printer rows. App rows ignore them.
        if (!((RegistAppItem)adapter.getItem(index)).hasApp()) {
            super.onItemLongPressed(v, index);
        }
        // プリントアプリの場合何もしない
    }

}
