/*
 * Stand-in for OpenIAB (org.onepf.oms), with only the members the SDK calls; see OpenIabHelper.
 * Not the real library.
 */
package org.onepf.oms;

import java.util.HashMap;
import java.util.Map;

public class SkuManager {
    private static final SkuManager INSTANCE = new SkuManager();
    private final Map<String, String> storeSkus = new HashMap<String, String>();

    public static SkuManager getInstance() {
        return INSTANCE;
    }

    public SkuManager mapSku(String sku, String storeName, String storeSku) {
        storeSkus.put(storeName + "/" + sku, storeSku);
        return this;
    }
}
