/*
 * Stand-in for the Play billing service (billing library), which is not rebuilt here. See
 * BillingClient for how it answers.
 */
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
