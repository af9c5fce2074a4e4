/*
 * Timeout timer for a WifiSettingChecker. Ticks do nothing. When the whole duration runs out, it
 * stops the checker, reports the timeout to the checker's fragment, and then clears that
 * fragment's settingChecker reference.
 */
package eu.sellalin.ineoprint.ui.easyconnect.wifi;

import android.os.CountDownTimer;

class WifiSettingCountdown extends CountDownTimer {

    final ECWiFiSwitchFragment.WifiSettingChecker checker;

    WifiSettingCountdown(ECWiFiSwitchFragment.WifiSettingChecker checker, long millis, long countDownInterval) {
        super(millis, countDownInterval);
        this.checker = checker;
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        this.checker.stop();
        this.checker.fragment.onSettingCheckTimeout();
        this.checker.fragment.settingChecker = null;
    }
}
