/*
 * Binds PrinterInfo items into list rows that show a favorite icon, names, address, location,
 * online status, error text and a selection radio button. getView inflates a row and caches its
 * child views in a holder only when no recycled row is given, then bindView fills the row for the
 * current position. The adapter keeps single-choice state itself: selectedRadioState tracks the
 * one checked row and unchecks the previous one when another checked item is bound.
 * selectedPosition marks one row with a highlight background, and clear resets the radio tracking
 * along with the items.
 */
package eu.sellalin.ineoprint.ui.selectmfp;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import eu.sellalin.ineoprint.R;

import java.util.List;

public class PrinterListAdapter extends ArrayAdapter<PrinterInfo> {
    /**
     * Position and radio button of the row last seen as checked; null until a checked item is
     * bound, and again after clear.
     */
    SelectedRadioState selectedRadioState = null;
    /**
     * Row to highlight; -1 matches no position, so no row is highlighted.
     */
    private int selectedPosition = -1;
    protected int layoutResource;
    public PrinterActionListener listener;

    public interface PrinterActionListener {
        void onFavoriteClicked(PrinterInfo printerInfo);

        void onItemSelected(PrinterInfo printerInfo);
    }

    public class SelectedRadioState {
        public RadioButton radioButton;
        public int position;

        public SelectedRadioState(int position, View view) {
            this.position = position;
            this.radioButton = (RadioButton) view;
        }
    }

    /**
     * Caches a row's child views in the row's tag so that recycled rows skip findViewById.
     */
    public static class PrinterItemViewHolder {
        ImageView favoriteImage;
        TextView displayNameView;
        TextView modelNameView;
        TextView ipAddressView;
        TextView locationView;
        TextView statusView;
        TextView errorView;
        RadioButton selectRadio;

        public ImageView getFavoriteImage() {
            return this.favoriteImage;
        }

        public void setFavoriteImage(ImageView favoriteImage) {
            this.favoriteImage = favoriteImage;
        }
    }

    public PrinterListAdapter(Context context,
            PrinterActionListener listener,
            int layoutResource) {
        super(context, layoutResource);
        this.layoutResource = layoutResource;
        this.listener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PrinterItemViewHolder holder;
        // Click listeners are attached only when a row is created. They receive only the adapter,
        // not a position, so the per-row position is stored in view tags on each bind instead.
        if (convertView == null) {
            convertView = ((LayoutInflater) getContext().getSystemService("layout_inflater"))
                    .inflate(this.layoutResource, null);
            
            holder = new PrinterItemViewHolder();
            holder.favoriteImage = (ImageView) convertView.findViewById(R.id.favorite_image);
            holder.favoriteImage.setOnClickListener(new FavoriteClickListener(this));
            holder.displayNameView = (TextView) convertView.findViewById(R.id.printer_display_name);
            holder.modelNameView = (TextView) convertView.findViewById(R.id.printer_model_name);
            holder.ipAddressView = (TextView) convertView.findViewById(R.id.printer_ip_address);
            holder.locationView = (TextView) convertView.findViewById(R.id.printer_location);
            holder.statusView = (TextView) convertView.findViewById(R.id.printer_status);
            holder.errorView = (TextView) convertView.findViewById(R.id.printer_error);
            holder.selectRadio = (RadioButton) convertView.findViewById(R.id.select_radio);
            holder.selectRadio.setOnClickListener(new SingleChoiceClickListener(this));
            convertView.setTag(holder);
        } else {
            holder = (PrinterItemViewHolder) convertView.getTag();
        }
        View view = bindView(position, convertView, parent, holder);
        view.setEnabled(false);
        return view;
    }

    protected View bindView(int position, View view, ViewGroup parent, PrinterItemViewHolder holder) {
        PrinterInfo item = getItem(position);
        // Offline items draw their primary text in the secondary color, so every text in the row
        // except the error uses the detail color.
        int primaryTextColor = getContext().getResources().getColor(R.color.white);
        int secondaryTextColor = getContext().getResources().getColor(R.color.printer_detail_color);
        if (!item.isOnline()) {
            primaryTextColor = secondaryTextColor;
        }
        int errorTextColor = getContext().getResources().getColor(R.color.printer_error_color);
        Resources res = getContext().getResources();
        float displayNameFontSize = res.getDimension(R.dimen.km_text_font_medium);
        float modelNameFontSize = res.getDimension(R.dimen.km_text_font_small);
        
        holder.favoriteImage.setImageResource(item.isFavorite() ?
                R.drawable.list_icon_favorite1_yellow
                : R.drawable.list_icon_favorite1);
        // Position tags are rewritten on every bind because a recycled view may now belong to
        // another row.
        holder.favoriteImage.setTag(Integer.valueOf(position));
        String displayName = item.getDisplayName();
        if (displayName == null || TextUtils.isEmpty(displayName)) {
            holder.displayNameView.setVisibility(View.GONE);
        } else {
            holder.displayNameView.setVisibility(View.VISIBLE);
            holder.displayNameView.setText(displayName);
            // Unit 0 is TypedValue.COMPLEX_UNIT_PX, which matches the pixel value that
            // getDimension returns, so the size is not scaled twice.
            holder.displayNameView.setTextSize(0, displayNameFontSize);
            holder.displayNameView.setTextColor(primaryTextColor);
        }
        holder.modelNameView.setText(item.getModelName());
        // Without a display name, the model name takes the larger font and the primary color and
        // stands in as the row's main line.
        if (displayName == null || TextUtils.isEmpty(displayName)) {
            holder.modelNameView.setTextSize(0, displayNameFontSize);
            holder.modelNameView.setTextColor(primaryTextColor);
        } else {
            holder.modelNameView.setTextSize(0, modelNameFontSize);
            holder.modelNameView.setTextColor(secondaryTextColor);
        }
        holder.ipAddressView.setText(item.getIpAddress());
        holder.ipAddressView.setTextColor(secondaryTextColor);
        holder.locationView.setText(item.getLocation());
        holder.locationView.setTextColor(secondaryTextColor);
        String statusText = item.isOnline() ? getContext().getString(R.string.stat_online)
                : getContext().getString(R.string.stat_offline);
        holder.statusView.setText(statusText);
        holder.statusView.setTextColor(secondaryTextColor);
        String errorMessage = item.getErrorMessage();
        // The error line is hidden when the message is null or empty, so a recycled row drops any
        // error left from its earlier item.
        if (errorMessage == null || TextUtils.isEmpty(errorMessage)) {
            holder.errorView.setVisibility(View.GONE);
        } else {
            holder.errorView.setVisibility(View.VISIBLE);
            holder.errorView.setText(errorMessage);
            holder.errorView.setTextColor(errorTextColor);
        }
        boolean isChecked = item.isChecked();
        // Example: row 2 is tracked and row 5 is bound as checked. Row 2's radio and item are
        // unchecked, and tracking moves to row 5. An unchecked item leaves the tracking unchanged.
        if (isChecked) {
            if (this.selectedRadioState == null) {
                this.selectedRadioState = new SelectedRadioState(position, holder.selectRadio);
            } else if (this.selectedRadioState.position != position) {
                this.selectedRadioState.radioButton.setChecked(false);
                getItem(this.selectedRadioState.position).setChecked(false);
                this.selectedRadioState.position = position;
                this.selectedRadioState.radioButton = holder.selectRadio;
            }
        }
        // Set on every bind, since a recycled radio button may still show the check of its
        // previous row.
        holder.selectRadio.setChecked(isChecked);
        holder.selectRadio.setTag(Integer.valueOf(position));
        // Resetting the background on other rows removes any highlight that a recycled row may
        // carry.
        if (this.selectedPosition == position) {
            view.setBackgroundColor(getContext().getResources().getColor(R.color.longclick_item_focus));
        } else {
            view.setBackgroundDrawable(null);
        }
        return view;
    }

    /**
     * Adds items one by one in list order; a null list adds nothing.
     */
    public void addPrinters(List<PrinterInfo> printerList) {
        if (printerList != null) {
            int size = printerList.size();
            for (int i = 0; i < size; i++) {
                add(printerList.get(i));
            }
        }
    }

    @Override
    public void clear() {
        super.clear();
        // The positions in the tracked state refer to removed items, so the state is dropped.
        this.selectedRadioState = null;
    }

    /**
     * Only stores the position; the highlight appears when rows are next bound.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }
}
