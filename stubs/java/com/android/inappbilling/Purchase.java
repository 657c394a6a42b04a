/*
 * Stand-in for the Google Play in-app billing helper's purchase (see IabHelper: answers unpaid, so
 * none is ever made).
 */
package com.android.inappbilling;

public interface Purchase {
    String getSku();
}
