/*
 * Answers which login channels and payment types the current build supports by switching on the
 * billingVersion held in the DataCache singleton. The login checks and hasPaymentId use shared
 * groups of versions: the six Google-family versions (three BUTTERFLY ones plus GOOGLE,
 * GOOGLE_RUSSIA and GOOGLE_KOREA), AMAZON, NAVER, ONE_STORE, YANDEX, and BUTTERFLY_MORE_PAYMENT
 * for the wallet and card types. Any version or type that is not matched returns false.
 */
package com.cyrorel;

import com.cyrorel.data.DataCache;
import com.cyrorel.data.PaymentConstAbroad;

/** 功能函数 **/
public class BillingFunction {
    // ----------------------------------------- 渠道方法 -----------------------------------------------------------
    /** 渠道是否为facebook */
    public static boolean isLoginFacebook(){
        // Facebook login is offered on every Google-family version and also on AMAZON, NAVER and
        // ONE_STORE; YANDEX and any other version get false.
        switch(DataCache.getInstance().billingVersion){
        case BUTTERFLY_GOOGLE:
        case BUTTERFLY_GOOGLE_JAPAN:
        case BUTTERFLY_MORE_PAYMENT:
        case GOOGLE:
        case GOOGLE_RUSSIA:
        case GOOGLE_KOREA:
        case AMAZON:
        case NAVER:
        case ONE_STORE:
            return true;
        }
        return false;
    }

    /** 渠道是否为google */
    public static boolean isLoginGoogle(){
        // These are the same six versions as the Google Play branch of hasPaymentId, so the two
        // lists must change together when a version is added.
        switch(DataCache.getInstance().billingVersion){
        case BUTTERFLY_GOOGLE:
        case BUTTERFLY_GOOGLE_JAPAN:
        case BUTTERFLY_MORE_PAYMENT:
        case GOOGLE:
        case GOOGLE_RUSSIA:
        case GOOGLE_KOREA:
            return true;
        }
        return false;
    }

    /** 渠道是否为amazon */
    public static boolean isLoginAmazon(){
        // Amazon login is enabled only on AMAZON.
        switch(DataCache.getInstance().billingVersion){
        case AMAZON:
            return true;
        }
        return false;
    }

    /** 渠道是否为Vk */
    public static boolean isLoginVK(){
        // VK login is tied to GOOGLE_RUSSIA alone, so that version allows Google, Facebook and VK
        // login.
        switch(DataCache.getInstance().billingVersion){
        case GOOGLE_RUSSIA:
            return true;
        }
        return false;
    }

    /**
     * 是否存在支付方式
     * @param paymentType
     * @return
     */
    public static boolean hasPaymentId(int paymentType){
        // paymentType is compared against the PaymentConstAbroad ids in sequence, and the first
        // matching id decides the result. For example, PLATFORM_ID_GOOGLE_PLAY on GOOGLE_KOREA
        // returns true, but the same id on AMAZON falls out of the switch and returns false.
        if(paymentType == PaymentConstAbroad.PLATFORM_ID_GOOGLE_PLAY){
            switch(DataCache.getInstance().billingVersion){
            case BUTTERFLY_GOOGLE:
            case BUTTERFLY_GOOGLE_JAPAN:
            case BUTTERFLY_MORE_PAYMENT:
            case GOOGLE:
            case GOOGLE_RUSSIA:
            case GOOGLE_KOREA:
                return true;
            }
        }
        else if (paymentType == PaymentConstAbroad.PLATFORM_ID_AMAZON){
            switch(DataCache.getInstance().billingVersion){
            case AMAZON:
                return true;
            }
        }
        else if (paymentType == PaymentConstAbroad.PLATFORM_ID_YANDEX){
            // YANDEX enables only this payment type, and none of the login checks above returns
            // true for it.
            switch(DataCache.getInstance().billingVersion){
            case YANDEX:
                return true;
            }
        }
        else if (paymentType == PaymentConstAbroad.PLATFORM_ID_NAVER){
            switch(DataCache.getInstance().billingVersion){
            case NAVER:
                return true;
            }
        }
        else if (paymentType == PaymentConstAbroad.PLATFORM_ID_ONE_STORE){
            switch(DataCache.getInstance().billingVersion){
            case ONE_STORE:
                return true;
            }
        }
        else if (paymentType == PaymentConstAbroad.PLATFORM_ID_MOL_WALLET){
            // The six wallet and card types from here down are available only on
            // BUTTERFLY_MORE_PAYMENT.
            switch(DataCache.getInstance().billingVersion){
            case BUTTERFLY_MORE_PAYMENT:
                return true;
            }
        }
        else if (paymentType == PaymentConstAbroad.PLATFORM_ID_MOL_PIN){
            switch(DataCache.getInstance().billingVersion){
            case BUTTERFLY_MORE_PAYMENT:
                return true;
            }
        }
        else if (paymentType == PaymentConstAbroad.PLATFORM_ID_MOL_E2P){
            switch(DataCache.getInstance().billingVersion){
            case BUTTERFLY_MORE_PAYMENT:
                return true;
            }
        }
        else if (paymentType == PaymentConstAbroad.PLATFORM_ID_GOOD_GAME){
            switch(DataCache.getInstance().billingVersion){
            case BUTTERFLY_MORE_PAYMENT:
                return true;
            }
        }
        else if (paymentType == PaymentConstAbroad.PLATFORM_ID_MY_CARD){
            switch(DataCache.getInstance().billingVersion){
            case BUTTERFLY_MORE_PAYMENT:
                return true;
            }
        }
        else if (paymentType == PaymentConstAbroad.PLATFORM_ID_NEW_E2P){
            switch(DataCache.getInstance().billingVersion){
            case BUTTERFLY_MORE_PAYMENT:
                return true;
            }
        }

        // Reached for ids that match no branch and for known ids on a version outside their group.
        return false;
    }
}
