/*
 * Base fragment for a cancel/OK button bar whose concrete layout comes from subclasses. It wraps
 * the inflated layout in a FrameLayout so the layout can be swapped in place on a configuration
 * change, and it saves layoutMode across recreation. On attach it registers with the host activity
 * and keeps that activity as a PSMCallback; clicks become ResultCode(8) for cancel and
 * ResultCode(7) for OK. Subclasses supply the layout resource and two hooks: initViews runs after
 * each inflation and mode change, and refreshViews also runs when the activity is created or the
 * configuration changes.
 */
package eu.sellalin.ineoprint.ui.common.buttonlayout;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.common.AbsPrintScanActivity;
import eu.sellalin.ineoprint.ui.common.PSMCallback;
import eu.sellalin.ineoprint.ui.common.ResultCode;
import eu.sellalin.ineoprint.ui.log.Logger;

public abstract class AbsButtonLayoutFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = AbsButtonLayoutFragment.class.getSimpleName();
    private static final String KEY_LAYOUT_MODE = "mode";

    protected PSMCallback listener;
    protected int layoutMode;
    private ViewGroup container;
    private View layoutView;

    public AbsButtonLayoutFragment(){
        container = null;
        layoutView = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.logTrace(TAG);
        super.onCreate(savedInstanceState);
        if(savedInstanceState != null) {
            // layoutMode is restored only from saved state; a fresh fragment keeps the int default
            // 0 until changeLayout is called.
            layoutMode = savedInstanceState.getInt(KEY_LAYOUT_MODE);
        }
        Logger.logNote(TAG);
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if(activity != null) {
            // The host must be an AbsPrintScanActivity, since the cast below is unconditional;
            // being a PSMCallback is optional and only enables click results.
            if(activity instanceof PSMCallback) {
                listener = (PSMCallback) activity;
            } else {
                Logger.logError(TAG, "activity is not implemented PrintScanFragmentListener.");
            }
            ((AbsPrintScanActivity)activity).attachButtonLayoutFragment(
                    AbsButtonLayoutFragment.this
            );
        } else {
            Logger.logError(TAG, "activity is null.");
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(outState != null){
            outState.putInt(KEY_LAYOUT_MODE, layoutMode);
        }else{
            Logger.logError(TAG, "outState is null.");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View layout = null;
        if(inflater != null){
            /* ボタンレイアウトを入れ替えられるようにFrameLayoutで包む */
            this.container = new FrameLayout(inflater.getContext());
            layout = this.container;
            // Inflated with attachToRoot false and then added by hand, so layoutView holds the
            // layout's own root, which onConfigurationChanged can later remove and replace.
            layoutView = inflater.inflate(getLayoutResId(), this.container, false);
            this.container.addView(layoutView);
        } else {
            Logger.logError(TAG, "inflater is null.");
        }
        // initViews runs even when inflater is null, in which case no container exists and null is
        // returned as the view.
        initViews();
        return layout;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if(layoutView != null) {
            if(container != null) {
                container.removeView(layoutView);
                // Re-inflating the same resource lets configuration-specific resources apply;
                // getActivity must be non-null here.
                layoutView = getActivity().getLayoutInflater().inflate(getLayoutResId(), container, false);
                container.addView(layoutView);
                refreshViews();
                initViews();
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final Activity activity = getActivity();
        // The buttons are looked up in the activity's whole view tree, not only this fragment's
        // layout, so any view with these IDs in the host gets this fragment as its listener.
        final Button cancelButton = (Button) activity.findViewById(R.id.print_scan_button_layout_cancel);
        if (cancelButton != null) {
            cancelButton.setOnClickListener(AbsButtonLayoutFragment.this);
        } else {
            Logger.logError(TAG, "button is null.");
        }
        final Button okButton = (Button) activity.findViewById(R.id.print_scan_button_layout_ok);
        if (okButton != null) {
            okButton.setOnClickListener(AbsButtonLayoutFragment.this);
        } else {
            Logger.logError(TAG, "button is null.");
        }
        refreshViews();
        initViews();
    }

    @Override
    public void onClick(View v) {
        if(v != null){
            // Clicks on other views are ignored, and without a listener both buttons do nothing.
            switch(v.getId()){
                case R.id.print_scan_button_layout_cancel:
                    if(listener != null) {
                        listener.accept(new ResultCode(8));
                    }
                    break;
                case R.id.print_scan_button_layout_ok:
                    if(listener != null) {
                        listener.accept(new ResultCode(7));
                    }
                    break;
            }
        } else{
            Logger.logError(TAG, "v is null.");
        }
    }

    /**
     * Only the mode is stored and initViews rerun; the layout resource is not inflated again here.
     */
    public void changeLayout(int layoutMode){
        Logger.logInfo(TAG, "changeLayout = " + layoutMode);
        this.layoutMode = layoutMode;
        initViews();
    }

    public int getMode(){
        return this.layoutMode;
    }

    protected abstract void refreshViews();

    protected abstract int getLayoutResId();

    protected abstract void initViews();
}
