/*
 * Hosts the billing screen and runs a single in-app purchase. onCreate reads the account and item
 * values from the launch extras, connects a BillingService and shows a BillingSettingFragment
 * built from those values. The fragment's buy button lands in onCancelClicked, which launches the
 * purchase flow with request code 1001. Its cancel button lands in onOkClicked, which finishes
 * with RESULT_CANCELED. The purchase result returns through onActivityResult. If the payload check
 * passes, the account settings open as a fragment on tablets or as a new activity on phones; if
 * not, an error dialog appears. The helper is disconnected in onDestroy.
 */
package eu.sellalin.ineoprint.ui.settings.billing;

import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.billing.util.BillingService;
import eu.sellalin.ineoprint.billing.util.Purchase;
import eu.sellalin.ineoprint.common.Util;
import eu.sellalin.ineoprint.ui.launcher.KMLauncherActivity;
import eu.sellalin.ineoprint.ui.settings.mail.AccountSettingActivity;
import eu.sellalin.ineoprint.ui.settings.mail.BaseMailSettingActivity;

import java.security.SecureRandom;

import org.json.JSONException;

public class BillingSettingActivity extends BaseMailSettingActivity implements
        BillingFragment.OnRestoreClickListener, BillingFragment.OnBuyClickListener {

    /**
     * Reads the is_tablet boolean resource. onActivityResult uses it to decide whether account
     * settings open in place or in a new activity.
     */
    public boolean isTablet() {
        return getResources().getBoolean(R.bool.is_tablet);
    }
    
    BillingSettingActivity.BillingSettingFragment billingFragment;
    AccountSettingActivity.AccountSettingFragment accountFragment = null;
    BillingService billingHelper = null;

    /**
     * These values are copied from the launch extras in onCreate, reused to rebuild the fragment,
     * and passed on to the account settings. The defaults stay when there are no extras.
     */
    int mode = 0;
    int index = 0;
    int protocol = 0;
    long accountId = 0;
    String title = "";
    String price = "";
    String buyState = "";
    String dev = "";

    public static class BillingSettingFragment extends BillingFragment {
        /**
         * Always supplies a fresh Bundle, so the fragment is guaranteed to receive arguments.
         */
        public static BillingSettingFragment newInstance(int mode, int protocol, long accountId, int index,
                                                         String title, String price, String buyState, String dev) {
            final Bundle args = new Bundle();
            return newInstance(mode, protocol, accountId, index, title, price, buyState, dev, args);

        }

        public static BillingSettingFragment newInstance(int mode, int protocol, long accountId, int index,
                                                         String title, String price, String buyState,
                                                         String dev, Bundle args) {
            final BillingSettingFragment f = new BillingSettingFragment();
            // Callers must pass a non-null bundle, because BillingFragment.onCreateView reads its
            // values from getArguments.
            if (args != null) {
                args.putInt("mode", mode);
                args.putInt("index", index);
                args.putInt("protocol", protocol);
                // The account id is stored under mId, the same key onCreate reads and the account
                // settings intent writes.
                args.putLong("mId", accountId);
                args.putString("title", title);
                args.putString("price", price);
                // The key is State with a capital S; BillingFragment reads the same key.
                args.putString("State", buyState);
                args.putString("dev", dev);
                f.setArguments(args);
            }
            return f;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // context is a base-class field that the dialogs here and PurchaseResultListener read, so
        // it is set before anything else.
        context = this;

        Bundle extra = getIntent().getExtras();
        // Without extras, the defaults declared above are kept.
        if (extra != null) {
            mode = extra.getInt("mode");
            index = extra.getInt("index");
            protocol = extra.getInt("protocol");
            accountId = extra.getLong("mId");
            title = extra.getString("title");
            price = extra.getString("price");
            buyState = extra.getString("State");
            dev = extra.getString("dev");

        }
        // The screen is a bare FrameLayout, and its id is the container every fragment transaction
        // replaces into.
        FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.setId(R.id.setting_mail_account_container);
        setContentView(frameLayout);

        billingHelper = new BillingService(this, "YOUR_BASE64_PUBLIC_KEY");
        // The setup result goes to PurchaseSetupListener.
        billingHelper.connect(new PurchaseSetupListener(this));

        billingFragment =
                BillingSettingActivity.BillingSettingFragment.newInstance(mode, protocol, accountId,
                        index, title, price, buyState, dev);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // replace is used rather than add, so only one fragment sits in the container.
        ft.replace(R.id.setting_mail_account_container, billingFragment);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        ft.commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the connect call in onCreate.
        billingHelper.disconnect();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // When this runs, the container and fragment are rebuilt from the stored fields, so the
        // same item values are shown again.
        FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.setId(R.id.setting_mail_account_container);
        setContentView(frameLayout);
        Bundle args = new Bundle();
        billingFragment =
                BillingSettingActivity.BillingSettingFragment.newInstance(mode, protocol, accountId,
                        index, title, price, buyState, dev, args);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.setting_mail_account_container, billingFragment);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        ft.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // 戻るボタン
            case android.R.id.home:
                // The home button returns to KMLauncherActivity. CLEAR_TOP with SINGLE_TOP brings
                // back an existing instance and drops the activities above it, instead of stacking
                // a new one.
                Intent intent = new Intent(this, KMLauncherActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                break;
            default:
                break;
        }
        // true is returned for every item, including items that are not handled.
        return true;
    }

    @Override
    protected void onSaveFinished() {
    }

    private void saveWithServer() {
        // Hides the soft keyboard when some view holds focus; no other work is done here.
        InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null) {
            im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onOkClicked() {
        saveWithServer();
        // The cancel button leaves with RESULT_CANCELED.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onCancelClicked() {
        //action buy button.
        saveWithServer();
        // Twenty bytes from SecureRandom are turned into the developer payload passed with the
        // purchase.
        String payload = null;
        String testSKUname = "android.test.purchased";
        SecureRandom random = new SecureRandom();
        byte[] bytes = random.generateSeed(20);
        payload = new String(bytes);
        Resources r = context.getResources();
        try {
            // Request code 1001 must match the check in onActivityResult. purchaseListener also
            // receives the flow's result.
            billingHelper.launchPurchaseFlow(BillingSettingActivity.this,
                    testSKUname, "inapp", payload, 1001, purchaseListener);
        } catch (RemoteException e) {
            // Every failure to launch, whatever the exception, shows the same buy-error dialog.
            Util.showInfoDialog(context, r.getString(R.string.km_billing_buy_error_title_label),
                    r.getString(R.string.km_billing_buy_error_message_label));
        } catch (IntentSender.SendIntentException e) {
            Util.showInfoDialog(context, r.getString(R.string.km_billing_buy_error_title_label),
                    r.getString(R.string.km_billing_buy_error_message_label));
        } catch (Exception e) {
            Util.showInfoDialog(context, r.getString(R.string.km_billing_buy_error_title_label),
                    r.getString(R.string.km_billing_buy_error_message_label));
        }
    }

    /**
     * This field is created when the activity is constructed, so it exists before the first
     * purchase launch.
     */
    BillingService.PurchaseFinishedListener purchaseListener = new PurchaseResultListener(this);


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 1001 with RESULT_OK is handled. Every other result falls through with no
        // action.
        if (requestCode == 1001) {
            if (resultCode == RESULT_OK) {
                Purchase purchase = null;
                try {
                    // If parsing throws, purchase stays null and is still passed to
                    // verifyDeveloperPayload.
                    purchase = billingHelper.handlePurchaseData(data);
                } catch (JSONException e) {

                } catch (Exception e) {
                }

                if (billingHelper.verifyDeveloperPayload(purchase)) {
                    // Tablets swap the account settings fragment into the same container. Phones
                    // start AccountSettingActivity with the same extras.
                    if (isTablet()) {
                        accountFragment = AccountSettingActivity.AccountSettingFragment.newInstance(mode, protocol,
                                accountId, index);
                        FragmentTransaction ft = getFragmentManager().beginTransaction();
                        ft.replace(R.id.setting_mail_account_container, accountFragment);
                        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                        ft.commit();
                    } else {
                        Intent intent = new Intent(this, AccountSettingActivity.class);
                        intent.putExtra("mode", mode);
                        intent.putExtra("index", index);
                        intent.putExtra("protocol", protocol);
                        intent.putExtra("mId", accountId);
                        startActivityForResult(intent, 0);
                        // This activity finishes so that back navigation from account settings
                        // skips the billing screen.
                        finish();
                    }

                    return;
                } else {
                    // A failed payload check shows the buy-error dialog and stays on this screen.
                    Resources r = context.getResources();
                    Util.showInfoDialog(context,  r.getString(R.string.km_billing_buy_error_title_label),
                            r.getString(R.string.km_billing_buy_error_message_label));
                    return;
                }

            }
        }

    }

}
