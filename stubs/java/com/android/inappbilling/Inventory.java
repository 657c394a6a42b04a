/*
 * Stand-in for the Google Play in-app billing helper's inventory (see IabHelper: answers unpaid).
 * The stand-in store lists no SKU details and nothing is owned.
 */
package com.android.inappbilling;

import java.util.ArrayList;
import java.util.List;

public class Inventory {
    public SkuDetails getSkuDetails(String sku) {
        // Always null; a real Inventory returns stored details.
        return null;
    }

    public boolean hasPurchase(String sku) {
        return false;
    }

    /** The SKUs the store gave details for: none. */
    public List<String> getAllStoreSkus() {
        return new ArrayList<String>();
    }
}
