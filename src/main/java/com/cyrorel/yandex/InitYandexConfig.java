/*
 * Holds store setup for one product. init fills STORE_KEYS_MAP with a public key under one store
 * package name and maps the product sku for that store, and the clear method swaps in an empty
 * map. STORE_KEYS_MAP is null until init or the clear method runs, so readers need one of them to
 * run first.
 */
package com.cyrorel.yandex;

import java.util.HashMap;
import java.util.Map;

import org.onepf.oms.SkuManager;

public final class InitYandexConfig {

    public static final String SKU_GAS = "sku_gas";

    /**
     * This is stored as the map value for the store package name in init.
     */
    public static final String YANDEX_PUBLIC_KEY =
            "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA4Ty+6FeTfye9lZHAvJvOkA8rm085aYyotR9bRCO9ZpMmKP4bUmfk9eXlUtiT+3Yniscu4nz3UGKRm/mJn2rse4qnWf49I7w7a3dJox4dToU0QrHhMUiuIFlW79+MaAVIlBurlyzUMpQ5wK9XsBEZRK/EDwhvmCl55eoEAqGJVlOTyEaJpUrcG9/KhKdOvmoPgEImCPwB8KSmUiSzv6P+59Q3/GK2Lc4kleqHNEU1a/K0KWIxkhTqmEv9m6Gu8wGG4ddj5HdHur1yNaO142bK/IhN5fmHRM0Cxh1nos6C/8R8XRF0HLk4A9ui/SsSzo/9sM3oMEGqczRXjAMusLJWkQIDAQAB";


    public static Map<String, String> STORE_KEYS_MAP = null;

    public static void init() {
        STORE_KEYS_MAP = new HashMap<String, String>();
		STORE_KEYS_MAP.put("com.yandex.store", YANDEX_PUBLIC_KEY);
        System.out.println("inityande start---");
        try {
            // Any exception from the mapping is caught and dropped, so init always reaches its
            // second print even if the sku was not mapped.
            SkuManager.getInstance().mapSku(SKU_GAS, "com.yandex.store", "sku_gas");
        } catch (Exception ex) {

        }
        System.out.println("inityande finish---");
    }

    /**
     * The field is given a new map rather than clearing the old one, so any reference taken
     * earlier keeps its entries.
     */
    public static void ClearnYandexConfig() {
        STORE_KEYS_MAP = new HashMap<String, String>();
    }
}
