/*
 * Stand-in for the Google Play in-app billing helper's SKU details (see IabHelper: answers unpaid;
 * the stand-in store lists none, so none is ever made).
 */
package com.android.inappbilling;

public class SkuDetails {
    private final String mSku;
    private final String mTitle;
    private final String mPrice;

    SkuDetails(String sku, String title, String price) {
        mSku = sku;
        mTitle = title;
        mPrice = price;
    }

    public String getSku() {
        return mSku;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getPrice() {
        return mPrice;
    }
}
