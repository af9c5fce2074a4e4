/*
 * Shows one billing item's title, price, purchase state and description from the fragment
 * arguments, plus two buttons whose clicks are forwarded to the host activity. onAttach requires
 * the activity to implement both listener interfaces and stores it in both listener fields.
 * BuyClickForwarder and RestoreClickForwarder read those fields when a button is pressed. The
 * argument keys read here must match the keys written by
 * BillingSettingActivity.BillingSettingFragment.newInstance.
 */
package eu.sellalin.ineoprint.ui.settings.billing;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.common.MailAccount;

public class BillingFragment extends Fragment {

    /**
     * Called through RestoreClickForwarder when the cancel button is pressed.
     */
    public interface OnRestoreClickListener {
        public void onOkClicked(); //実装はBillingActivityにあるため定義だけ
    }

    /**
     * Called through BuyClickForwarder when the buy button is pressed. In BillingSettingActivity,
     * this starts the purchase flow.
     */
    public interface OnBuyClickListener {
        public void onCancelClicked(); //実装はBillingActivityにあるため定義だけ
    }

    OnBuyClickListener buyListener;
    OnRestoreClickListener restoreListener;

    Activity attachedActivity = null;
    private View contentView = null;
    MailAccount progress = null;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // safe cast after super()
        if (!(activity instanceof OnBuyClickListener)) {
            throw new ClassCastException("unimplemented instance 'OnAttachBuyClickListener'");
        }

        if (!(activity instanceof OnRestoreClickListener)) {
            throw new ClassCastException("unimplemented instance 'OnAttachRestoreClickListener'");
        }

        // The same activity object serves as both listeners.
        buyListener = (OnBuyClickListener) activity;
        restoreListener = (OnRestoreClickListener) activity;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // With no container there is nothing to attach to, so no view is built.
        if (container == null) {
            return null;
        }
        contentView = inflater.inflate(R.layout.settings_mail_billng, container, false);
        // getArguments must return non-null here. The keys match those newInstance writes,
        // including the capitalised State.
        Bundle b = getArguments();
        bindBillingInfo(b.getString("title"), b.getString("price"), b.getString("State"), b.getString("dev"));
        //buy layout
        LinearLayout buy_layout = (LinearLayout) contentView.findViewById(R.id.settings_billing_button);

        //buy button
        Button beginBut = (Button) buy_layout.findViewById(R.id.settings_mail_abilling_button_layout_buy);
        // The buy button goes through BuyClickForwarder to the host's onCancelClicked.
        beginBut.setOnClickListener(new BuyClickForwarder(this));


        //cancel button
        Button cancelBtn = (Button) buy_layout.findViewById(R.id.settings_mail_billing_button_layout_cancel);
        // The cancel button goes through RestoreClickForwarder to the host's onOkClicked.
        cancelBtn.setOnClickListener(new RestoreClickForwarder(this));

        return contentView;
    }

    private void bindBillingInfo(String title, String price, String buyState, String dev) {
        TextView textview = (TextView)contentView.findViewById(R.id.setting_mail_billing_item_title);
        textview.setText(title);
        textview = (TextView)contentView.findViewById(R.id.setting_mail_billing_item_price);
        textview.setText(price);
        textview = (TextView)contentView.findViewById(R.id.setting_mail_billing_item_buystate);
        textview.setText(buyState);
        textview = (TextView)contentView.findViewById(R.id.setting_mail_billing_item_dec);
        textview.setText(dev);
    }
}
