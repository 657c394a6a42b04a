/*
 * Stand-in for the Google Play in-app billing helper's purchase (see IabHelper: answers unpaid).
 */
package com.android.inappbilling;

public class Purchase {
    private final String mSku;

    Purchase(String sku) {
        mSku = sku;
    }

    public String getSku() {
        return mSku;
    }
}
