/*
 * Stand-in for the Play billing service (billing library), which is not rebuilt here. See
 * BillingClient for how it answers.
 */
package com.android.billingclient.api;

public class UnfetchedProduct {
    private final String productId;
    private final int statusCode;

    UnfetchedProduct(String productId, int statusCode) {
        this.productId = productId;
        this.statusCode = statusCode;
    }

    public String getProductId() {
        return productId;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
