/*
 * Stand-in for the MyCard payment SDK (not the real library or service). StartPayActivityForResult
 * opens the pay screen for result with request code 9999. The screen's intent carries what the
 * screen returns: "resultCode" and Config.PaySDK_Result. It is cancelled (unpaid) unless a test
 * called setPaying(true); then it reports returnCode "1" and payResult "3" (paid) for the auth code.
 */
package tw.com.mycard.paymentsdk;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONObject;

import tw.com.mycard.paymentsdk.baseLib.Config;

public class MyCardSDK {
    private static boolean paying;

    private final Activity activity;

    public MyCardSDK(Activity activity) {
        this.activity = activity;
    }

    /** Test hook: whether the next payments are paid. */
    public static void setPaying(boolean pay) {
        paying = pay;
    }

    public void StartPayActivityForResult(boolean isSandbox, String[] authCodes) {
        Intent screen = new Intent("tw.com.mycard.paymentsdk.PAY");
        try {
            String authCode = authCodes.length > 0 ? authCodes[0] : "";
            JSONObject result = new JSONObject().put("returnCode", "1").put("payResult", paying ? "3" : "0")
                    .put("authCode", authCode).put("sandbox", isSandbox);
            screen.putExtra("resultCode", paying ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
            screen.putExtra(Config.PaySDK_Result, result.toString());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        activity.startActivityForResult(screen, 9999);
    }
}
