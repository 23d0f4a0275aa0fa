package com.beltador.androidplugin.platform.dynamics.googlepay;

/**
 * Sends each billing result to Unity, under the consume key (137, 138), the query key (139) or
 * the pay key (every other code).
 */
public class GoogleBillingListener implements GoogleBillingInterface {
    private final GoogleBillingClient client;

    public GoogleBillingListener(GoogleBillingClient client) {
        this.client = client;
    }

    @Override
    public void onGooglePayResult(GoogleBillingBean bean) {
        String callbackKey;
        switch (bean.getErrCode()) {
            case 137:
            case 138:
                callbackKey = client.callbackKey_Consume;
                break;
            case 139:
                callbackKey = client.callbackKey_Query;
                break;
            default:
                callbackKey = client.callbackKey_Pay;
        }
        client.UnitySendMessage(callbackKey, bean.toJson());
    }
}
