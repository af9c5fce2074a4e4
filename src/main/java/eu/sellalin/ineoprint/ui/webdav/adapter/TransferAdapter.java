/*
 * Renders TransferItem rows for a ListView, one row per item in the list given at construction.
 * Each row picks one of two layouts by its size text. Text with a slash, such as "512/2048KB",
 * uses the standard progress layout; null text or text without a slash, such as "512KB", uses the
 * long layout. The row then takes its file name, size, percent, progress bar and cancel button
 * from the item. It shows or hides the file and upload sections depending on which names are set.
 */
package eu.sellalin.ineoprint.ui.webdav.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import eu.sellalin.ineoprint.R;

import java.util.ArrayList;

/**
 * Simple adapter to show a list with progress rows for transfers
 */
public class TransferAdapter extends ArrayAdapter<TransferItem> {
    private LayoutInflater inflater;
    /**
     * The same list passed to the super constructor; getView reads items from it by position.
     */
    private ArrayList<TransferItem> items;

    public TransferAdapter(Context context, int resource, ArrayList<TransferItem> objects) {
        super(context, resource, objects);
        items = objects;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View reusedView, ViewGroup parent) {
        // Each call inflates a new row with no parent. The standard layout is the default and is
        // replaced below when the size text calls for the long one.
        View v = inflater.inflate(R.layout.scan_webdav_progress, null);
        TransferItem item = items.get(position);
        if (item != null) {
            String text = item.getSizeText();
            if (text != null) {
                text = item.getSizeText();
                // "512/2048KB" splits into two parts and keeps the standard layout; "512KB" gives
                // one part and switches to the long layout.
                String[] items = text.split("/");
                if (items.length < 2) {
                    v = inflater.inflate(R.layout.scan_webdav_progress_long, null);
                }
            } else {
                v = inflater.inflate(R.layout.scan_webdav_progress_long, null);
            }
            // Each lookup is null-checked before use below, so a layout without one of these ids
            // skips that part.
            TextView tv = (TextView) v.findViewById(R.id.download_filename);
            TextView tvSize = (TextView) v.findViewById(R.id.download_filesize);
            TextView tw = (TextView) v.findViewById(R.id.download_percentage);
            ProgressBar pb = (ProgressBar) v
                    .findViewById(R.id.download_progress);
            Button b = (Button) v.findViewById(R.id.download_cancel);

            final LinearLayout ll1 =
                    (LinearLayout)v.findViewById(R.id.linearLayout1);
            final TextView uploadfileName =
                (TextView)v
                        .findViewById(R.id.uploadfile_filename);
            final ProgressBar uploadfileProgress =
                (ProgressBar)v
                        .findViewById(R.id.uploadfile_progress);
            final LinearLayout ll3 =
                    (LinearLayout)v.findViewById(R.id.linearLayout3);
            final LinearLayout marginLayout =
                    (LinearLayout)v.findViewById(R.id.linearLayoutMargin);

            if (tv != null && item.getFileName() != null) {
                tv.setText(item.getFileName());
            }
            if (tvSize != null) {
                tvSize.setText(item.getSizeText());
            }
            // A negative progress leaves the percent text and the bar as they were inflated.
            if (tw != null && item.getProgress() >= 0) {
                tw.setText(item.getProgress() + "%");
            }
            if (pb != null && item.getProgress() >= 0) {
                pb.setIndeterminate(false);
                pb.setProgress(item.getProgress());
            }
            if (b != null) {
                b.setOnClickListener(item.getCancelListener());
                b.setEnabled(item.isCancelEnabled());
            }
            if (ll1 != null) {
                // The file section is shown only when a file name is set.
                if (item.getFileName() == null) {
                    ll1.setVisibility(View.GONE);
                }
                else
                {
                    ll1.setVisibility(View.VISIBLE);
                }
            }
            if(ll3 != null)
            {
                // When an upload name is set, its section shows the name with an indeterminate
                // bar, because the item holds no percentage for the upload.
                if(item.getUploadName() == null)
                {
                    ll3.setVisibility(View.GONE);
                }
                else
                {
                    ll3.setVisibility(View.VISIBLE);
                    if (uploadfileName != null) {
                        uploadfileName.setText(item.getUploadName());
                    }
                    if (uploadfileProgress != null) {
                        uploadfileProgress.setIndeterminate(true);
                        uploadfileProgress.setProgress(-1);
                    }
                }
            }
            if (marginLayout != null) {
                // The margin between the two sections is shown only when both names are set.
                if (item.getUploadName() == null ||
                        item.getFileName() == null) {
                    marginLayout.setVisibility(View.GONE);
                } else {
                    marginLayout.setVisibility(View.VISIBLE);
                }
            }
        }
        return v;
    }
}
