/*
 * Stand-in for the Google Play in-app billing helper's SKU details (see IabHelper: answers unpaid;
 * the stand-in store lists none, so none is ever made).
 */
package com.android.inappbilling;

public interface SkuDetails {
    String getSku();

    String getTitle();

    String getPrice();
}
