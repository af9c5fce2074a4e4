/*
 * Timeout timer for a WifiConnectChecker. Ticks do nothing. When the whole duration runs out, it
 * stops the checker, reports the timeout to the checker's fragment, and then clears that
 * fragment's connectChecker reference.
 */
package eu.sellalin.ineoprint.ui.easyconnect.wifi;

import android.os.CountDownTimer;

class WifiConnectCountdown extends CountDownTimer{

    final ECWiFiSwitchFragment.WifiConnectChecker checker;

    WifiConnectCountdown(ECWiFiSwitchFragment.WifiConnectChecker checker, long millis, long countDownInterval){
        super(millis, countDownInterval);
        this.checker = checker;
    }

    @Override
    public void onTick(long millisUntilFinished) {

    }

    @Override
    public void onFinish() {
        this.checker.stop();
        this.checker.fragment.onConnectCheckTimeout();
        this.checker.fragment.connectChecker = null;
    }

}
