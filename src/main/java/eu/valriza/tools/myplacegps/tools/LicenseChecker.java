package eu.valriza.tools.myplacegps.tools;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.Policy;

import eu.valriza.tools.myplacegps.settings.Preferences;

/**
 * Checks the licence against the store's licence service. The answer reaches the handler as
 * message 500 with arg1 0 (not licensed), 1 (service unreachable or no network: retry) or 2
 * (licensed). The activity, the settings and the two flags are taken for the caller and change
 * nothing: only the service's answer counts.
 */
public class LicenseChecker {
    private Context context;
    private Handler handler;
    private String publicKey = "";

    public LicenseChecker(Context context, Activity activity, Preferences settings, Handler handler, boolean flag1, boolean flag2) {
        this.context = context;
        this.handler = handler;
    }

    /**
     * Returns whether a check could be started; it cannot without a public key.
     */
    public boolean checkLicense(String publicKey) {
        if (publicKey == null || publicKey.equals("")) {
            return false;
        }
        this.publicKey = publicKey;
        checkConnectivity(0);
        return true;
    }

    /**
     * Checks again (the retry button passes -1). Without a network the answer is 1 at once.
     */
    public void checkConnectivity(int source) {
        if (!AppUtils.isNetworkAvailable(context)) {
            sendAnswer(1);
        } else {
            new com.google.android.vending.licensing.LicenseChecker(context, publicKey).checkAccess(new Answer());
        }
    }

    private void sendAnswer(int answer) {
        Message message = handler.obtainMessage();
        message.what = 500;
        message.arg1 = answer;
        handler.sendMessage(message);
    }

    class Answer implements LicenseCheckerCallback {
        @Override
        public void allow(int reason) {
            sendAnswer(2);
        }

        @Override
        public void dontAllow(int reason) {
            sendAnswer(reason == Policy.RETRY ? 1 : 0);
        }

        @Override
        public void applicationError(int errorCode) {
            sendAnswer(0);
        }
    }
}
