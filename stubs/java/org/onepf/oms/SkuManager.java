/*
 * Stand-in for OpenIAB (org.onepf.oms), with only the members the SDK calls; see OpenIabHelper.
 * Not the real library.
 */
package org.onepf.oms;

public class SkuManager {
    private static final SkuManager INSTANCE = new SkuManager();

    public static SkuManager getInstance() {
        return INSTANCE;
    }

    public SkuManager mapSku(String sku, String storeName, String storeSku) {
        return this;
    }
}
