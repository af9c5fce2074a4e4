/*
 * Renders the mixed printer and app list. The base PrinterListAdapter builds each row, and this
 * adapter then switches which sections are visible depending on whether the RegistAppItem carries
 * an app. For app rows, the view holder's favorite image is reused as the app icon. The row's name
 * TextView is stored as a keyed tag on that image, so bindAppRow can reach it without looking it
 * up again. Printer rows have their detail and radio sections made visible again, because a
 * recycled view may come from an app row.
 */
package eu.sellalin.ineoprint.ui.selectmfp.printing;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.selectmfp.PrinterListAdapter;

public class RegistAppAdapter extends PrinterListAdapter {

    public RegistAppAdapter(Context context, PrinterActionListener listener, int layout) {
        super(context, listener, layout);
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        // Every item is assumed to be a RegistAppItem. Any other PrinterInfo in the list would
        // make this cast throw.
        RegistAppItem data = (RegistAppItem) super.getItem(index);
        View rowView = super.getView(index, convertView, parent);
        if (!data.hasApp()) {
            showMfpRow(rowView);
        } else {
            PrinterItemViewHolder viewHolder = (PrinterItemViewHolder) rowView.getTag();
            ImageView appimg = viewHolder.getFavoriteImage();
            // The name TextView is attached once per image view. A null keyed tag marks a view
            // that is not yet prepared, so recycled rows skip these lookups.
            if (appimg != null && appimg.getTag(R.id.regist_app_name) == null) {
                viewHolder.setFavoriteImage((ImageView) rowView.findViewById(R.id.favorite_image));

                TextView name = (TextView) rowView.findViewById(R.id.regist_app_name);
                appimg.setTag(R.id.regist_app_name, name);
            }
            
            showAppRow(rowView);
            bindAppRow(index, rowView, parent, data, viewHolder);
            // App rows are drawn disabled.
            rowView.setEnabled(false);
        }
        return rowView;
    }

    /**
     * Both show methods set all three sections, because a recycled row may arrive in the other
     * layout state.
     */
    private void showAppRow(View rowView) {
        rowView.findViewById(R.id.regist_app_name_parent).setVisibility(View.VISIBLE);
        rowView.findViewById(R.id.select_mfp_regist_detail).setVisibility(View.GONE);
        rowView.findViewById(R.id.select_radio).setVisibility(View.GONE);
    }

    /**
     * This is the reverse of showAppRow: the app name is hidden and the printer detail and radio
     * button are shown.
     */
    private void showMfpRow(View rowView) {
        rowView.findViewById(R.id.regist_app_name_parent).setVisibility(View.GONE);
        rowView.findViewById(R.id.select_mfp_regist_detail).setVisibility(View.VISIBLE);
        rowView.findViewById(R.id.select_radio).setVisibility(View.VISIBLE);
    }

    private View bindAppRow(int index, View rowView, ViewGroup parent, RegistAppItem data,
                            PrinterItemViewHolder viewHolder) {

        Resources res = getContext().getResources();
        int white = getContext().getResources().getColor(R.color.white);
        float mediumFont = res.getDimension(R.dimen.km_text_font_medium);
        ImageView appImageView = viewHolder.getFavoriteImage();
        appImageView.setImageResource(R.drawable.list_icon_share);
        // The plain tag holds the row index. The name TextView sits under the separate
        // regist_app_name key, so the two tags never overwrite each other.
        appImageView.setTag(Integer.valueOf(index));
        String text = data.getApp().getAppName();
        // A missing app name is shown as empty text instead of passing null to setText.
        if (text == null) {
            text = "";
        }

        // The name view comes from the tag stored in getView. When that tag is absent, only the
        // icon is bound.
        TextView appNameView = (TextView) viewHolder.getFavoriteImage().
                getTag(R.id.regist_app_name);
        if (appNameView != null) {
            appNameView.setText(text);
            // The size is given in pixels because getDimension has already converted the dimen
            // resource to pixels.
            appNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mediumFont);
            appNameView.setTextColor(white);
        }

        return rowView;
    }


}
