/*
 * Drives the overlay of a scan preview pager: previous and next arrows, a page counter label and a
 * file label. onAdapterChanged works out their visibility and text from the pager's adapter type,
 * its current item and the inherited previewPaths list. It runs on resume and whenever a page is
 * selected. Selecting a page first resets the zoom on every preview view the pager currently
 * holds, then refreshes the overlay.
 */
package eu.sellalin.ineoprint.ui.scan;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.common.PrintScanPreviewFragment;
import eu.sellalin.ineoprint.ui.common.PrintScanPreviewView;

/**
 * 画像プレビューフラグメント.
 *
 */
public class ScanPreviewFragment extends PrintScanPreviewFragment {
    public static ScanPreviewFragment newInstance() {
        ScanPreviewFragment instance = new ScanPreviewFragment();
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onResume() {
        super.onResume();

        FragmentActivity activity = getActivity();
        // The overlay refresh is skipped while a ScanActivity host reports that a scan is
        // loading. A missing or non-ScanActivity host always calls onAdapterChanged, which itself
        // returns early without an activity.
        if(null == activity || !(activity instanceof ScanActivity) || !((ScanActivity)activity).isBusy())
        {
            onAdapterChanged();
        }
    }

    /**
     * Scroll progress does not change the overlay; only the final page selection does.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageSelected(int position) {

        FragmentActivity activity = getActivity();
        ViewPager viewPager = this.viewPager;
        if (null != activity && null != viewPager) {
            // Only child views currently attached to the pager are visited; each one without a
            // preview view is skipped.
            int childCount = viewPager.getChildCount();
            for (int index = 0; index < childCount; index++) {
                View itemView = viewPager.getChildAt(index);
                if (null == itemView) {
                    continue;
                }
                PrintScanPreviewView previewView =
                        (PrintScanPreviewView) itemView.findViewById(R.id.print_preview_item_view);
                if (null != previewView) {
                    previewView.resetZoom();
                }
            }
        }

        // Runs after the zoom reset so that the arrows and the counter match the new position.
        onAdapterChanged();
    }

    @Override
    protected void onAdapterChanged() {
        if (null == getActivity() || null == viewPager) {
            return;
        }

        // The arrows and counter can show only when both flags are 1, that is, a FilePagerAdapter
        // is in use and previewPaths is not empty.
        int previewFlg = 0;
        if (viewPager.getAdapter() instanceof FilePagerAdapter) {
            previewFlg = 1;
        }

        int fileFlg = 0;
        if (null != previewPaths && previewPaths.size() > 0) {
            fileFlg = 1;
        }

        int currentPos = viewPager.getCurrentItem();
        int max = null != previewPaths ? previewPaths.size() : 0;

        final int VISI = View.VISIBLE;
        final int INVISI = View.INVISIBLE;

        View labelFile = getActivity().findViewById(R.id.print_preview_overlay_file_label);
        if (null != labelFile) {
            // The file label is always hidden here, whatever the adapter or paths.
            labelFile.setVisibility(INVISI);
        }

        View prePage = getActivity().findViewById(R.id.print_preview_overlay_page_previous);
        if (null != prePage) {
            // For example, position 0 hides the previous arrow, and any later position shows it.
            prePage.setVisibility((previewFlg & fileFlg) != 0 ?
                    (currentPos == 0 ? INVISI : VISI) : INVISI);
            prePage.invalidate();
        }

        View nextPage = getActivity().findViewById(R.id.print_preview_overlay_page_next);
        if (null != nextPage) {
            // With 3 paths, position 2 gives 2 + 1 == 3 and hides the next arrow, while positions
            // 0 and 1 show it.
            nextPage.setVisibility((previewFlg & fileFlg) != 0 ?
                    (currentPos + 1 == max ? INVISI : VISI) : INVISI);
            nextPage.invalidate();
        }

        View labelPage = getActivity().findViewById(R.id.print_preview_overlay_page_label);
        if (null != labelPage) {
            int visiStatus = INVISI;
            if ((previewFlg & fileFlg) != 0) {
                visiStatus = previewPaths.size() == 0 ? INVISI : VISI;
                // The counter is 1-based: position 0 of 3 paths reads "1/3". When either flag is
                // 0, the text is left unchanged and the label is hidden.
                StringBuffer buf = new StringBuffer();
                buf.append(currentPos + 1).append("/").append(max);
                ((TextView) labelPage).setText(buf.toString());

            }
            labelPage.setVisibility(visiStatus);
            labelPage.invalidate();
        }
    }
}
