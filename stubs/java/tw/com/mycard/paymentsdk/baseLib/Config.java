/*
 * Stand-in for the MyCard payment SDK (tw.com.mycard.paymentsdk), with only the members the SDK
 * calls; see MyCardSDK. Not the real library.
 */
package tw.com.mycard.paymentsdk.baseLib;

public class Config {
    /** Extra of the pay screen's result: JSON with returnCode and payResult. */
    public static final String PaySDK_Result = "PaySDK_Result";
}
