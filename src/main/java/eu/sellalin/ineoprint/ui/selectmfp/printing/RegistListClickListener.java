/*
 * Routes taps in the mixed printer and app list. App rows go straight to the listener's
 * onItemSelected, while printer rows are forwarded to their radio button. Every long click is
 * passed to the listener and consumed.
 */
package eu.sellalin.ineoprint.ui.selectmfp.printing;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.selectmfp.RegistListController;

public class RegistListClickListener extends RegistListController {

    public RegistListClickListener(RegistListener listener, View v) {
        super(listener, v);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
        // プリンター登録の場合ラジオボタンを使う、AppのときはItemClickに
        RegistAppItem item = (RegistAppItem) ((RegistAppAdapter) (((ListView)
                parent).getAdapter())).
                getItem(index);
        // The parent is assumed to be a ListView backed by a RegistAppAdapter, and the item is
        // read from that adapter.
        if (item.hasApp()) {
            listener.onItemSelected(index);
        } else {
            RadioButton radio = (RadioButton) view.findViewById(R.id.select_radio);

            if (radio != null) {
                // Clicking the radio button programmatically makes a tap on a printer row behave
                // like a tap on its radio button.
                radio.performClick();
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int index, long id) {
        listener.onItemLongPressed(view, index);
        // Returning true consumes the long click, so no normal click follows it.
        return true;
    }
}
