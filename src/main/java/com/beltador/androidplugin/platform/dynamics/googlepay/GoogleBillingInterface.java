package com.beltador.androidplugin.platform.dynamics.googlepay;

/**
 * Receives every billing outcome that GoogleBillingClient reports.
 */
public interface GoogleBillingInterface {
    void onGooglePayResult(GoogleBillingBean bean);
}
