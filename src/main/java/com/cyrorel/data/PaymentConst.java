/*
 * Defines integer payment type codes and a table that maps each code to a string key, filled once
 * in the static initializer.
 */
package com.cyrorel.data;

import android.util.SparseArray;

public class PaymentConst
{
    public static final int PAYMENT_TYPE_ALIPAY_APP = 600;
    public static final int PAYMENT_TYPE_TENPAY = 601;
    public static final int PAYMENT_TYPE_WECHAT = 602;
    public static final int PAYMENT_TYPE_UPOMP = 479;
    public static final int PAYMENT_TYPE_QQ_MONEY = 605;
    public static final int PAYMENT_TYPE_RUBBIT = 10000;

    /**
     * Keyed by the int codes above; get on a code that was never put returns null. The array is
     * public and mutable, so any code can change its entries.
     */
    public static final SparseArray<String> ARRAY = new SparseArray<String>();

    static {
        ARRAY.put(PAYMENT_TYPE_ALIPAY_APP, "cyrorel_pay_zfb");
        ARRAY.put(PAYMENT_TYPE_TENPAY, "cyrorel_pay_cft");
        ARRAY.put(PAYMENT_TYPE_WECHAT, "cyrorel_pay_wx");
        ARRAY.put(PAYMENT_TYPE_UPOMP, "cyrorel_pay_yl");
        ARRAY.put(PAYMENT_TYPE_QQ_MONEY, "cyrorel_pay_qqxb");
        ARRAY.put(PAYMENT_TYPE_RUBBIT, "cyrorel_pay_ttb");
    }
}
