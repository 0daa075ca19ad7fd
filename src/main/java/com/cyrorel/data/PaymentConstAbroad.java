/*
 * Defines integer ids for platform and third-party payment channels and a table that maps some of
 * them to string keys, filled once when the class loads.
 */
package com.cyrorel.data;

import android.util.SparseArray;

public class PaymentConstAbroad {
    public static final int PLATFORM_ID_GOOGLE_PLAY = 100;
    public static final int PLATFORM_ID_AMAZON = 101;
    public static final int PLATFORM_ID_YANDEX = 102;
    public static final int PLATFORM_ID_NAVER = 103;
    public static final int PLATFORM_ID_ONE_STORE = 104;

    public static final int PLATFORM_ID_MOL_WALLET = 200;
    public static final int PLATFORM_ID_MOL_PIN = 201;
    public static final int PLATFORM_ID_MOL_E2P = 202;
    public static final int PLATFORM_ID_GOOD_GAME = 203;
    public static final int PLATFORM_ID_MY_CARD = 204;
    public static final int PLATFORM_ID_NEW_E2P = 205;

    /**
     * Only six of the eleven ids have entries, so get for PLATFORM_ID_AMAZON, PLATFORM_ID_YANDEX,
     * PLATFORM_ID_NAVER, PLATFORM_ID_ONE_STORE or PLATFORM_ID_MOL_PIN returns null.
     */
    public static final SparseArray<String> ARRAY = new SparseArray<String>();

    static {
        ARRAY.put(PLATFORM_ID_GOOGLE_PLAY, "cyrorel_pay_google_play");
        ARRAY.put(PLATFORM_ID_MOL_WALLET, "cyrorel_pay_mol_wallet");
        ARRAY.put(PLATFORM_ID_MOL_E2P, "cyrorel_pay_mol_e2p");
        ARRAY.put(PLATFORM_ID_GOOD_GAME, "cyrorel_pay_good_game");
        ARRAY.put(PLATFORM_ID_MY_CARD, "cyrorel_pay_my_card");
        ARRAY.put(PLATFORM_ID_NEW_E2P, "cyrorel_pay_new_e2p");
    }

}
