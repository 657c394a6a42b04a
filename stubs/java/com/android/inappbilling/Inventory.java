/*
 * Stand-in for the Google Play in-app billing helper's inventory (see IabHelper: answers unpaid).
 * The stand-in store lists no SKU details; only SKUs a test marked as bought are owned.
 */
package com.android.inappbilling;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class Inventory {
    private final Set<String> mOwnedSkus;

    Inventory(Set<String> ownedSkus) {
        mOwnedSkus = ownedSkus;
    }

    public SkuDetails getSkuDetails(String sku) {
        return null;
    }

    public boolean hasPurchase(String sku) {
        return mOwnedSkus.contains(sku);
    }

    /** The SKUs the store gave details for: none. */
    public List<String> getAllStoreSkus() {
        return new ArrayList<String>();
    }
}
