package com.beltador.androidplugin.platform.dynamics.googlepay;

/**
 * Shared checks of the query implementations.
 */
public abstract class GoogleBillingQueryDetailBase implements GoogleBillingQueryDetailInterface {

    /**
     * False, with 136 reported by the client, while the billing connection is not ready.
     */
    protected boolean checkClient(GoogleBillingClient client) {
        return client != null && client.isBillingClientInitOk();
    }
}
