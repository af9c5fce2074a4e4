/*
 * Shows the key string from KeyDerivation for the user to read. The OK button closes the screen
 * through FinishOnClickListener, and the home button goes back to the launcher.
 */
package eu.sellalin.ineoprint.ui.settings.nfc;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.nfcauth.KeyDerivation;
import eu.sellalin.ineoprint.ui.common.PSMFragmentActivity;
import eu.sellalin.ineoprint.ui.launcher.KMLauncherActivity;

public class IdCardNumberSettingActivity extends PSMFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.settings_idcardnumber_activity);

        TextView key = (TextView) findViewById(R.id.idcardnumber_textview);
        // The string is read once here, so it is not refreshed while the screen stays open.
        key.setText(KeyDerivation.getKeyString(this));

        View okBtn = findViewById(R.id.btn_ok);
        okBtn.setOnClickListener(new FinishOnClickListener(this));

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (android.R.id.home == item.getItemId()) {
            // ホームボタン押下時はランチャー画面に戻る
            Intent intent = new Intent();
            intent.setClass(this, KMLauncherActivity.class);
            // CLEAR_TOP closes every activity above an existing launcher instance. SINGLE_TOP
            // hands that instance the intent instead of creating a new one.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


}
