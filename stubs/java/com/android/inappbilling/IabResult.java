/*
 * Stand-in for the Google Play in-app billing helper's result (see IabHelper: answers unpaid).
 */
package com.android.inappbilling;

public class IabResult {
    private final int mResponse;

    public IabResult(int response) {
        mResponse = response;
    }

    public boolean isSuccess() {
        return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }
}
