package com.beltador.androidplugin.platform.dynamics.googlepay;

/**
 * Queries owned purchases and product details, and launches the purchase of what it finds.
 */
public interface GoogleBillingQueryDetailInterface {
    void queryPurchasesAsync(GoogleBillingClient client);

    void queryDetail(GoogleBillingClient client, String accountId, String extraData, String... productLists);
}
