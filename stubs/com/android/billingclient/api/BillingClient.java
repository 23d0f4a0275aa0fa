/*
 * Stand-in for the Play billing service (billing library), which is not rebuilt here. It
 * connects, returns details for the product ids asked, and answers unpaid: the purchase screen
 * reports the user's cancel, unless purchaseFlow says otherwise, and nothing is owned. Owned
 * purchases are consumed by their token. Answers arrive on the main thread, as the service's do.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Answers billing calls from memory and posts each reply to the main looper; purchases and
 * consumes edit the static owned list, which every client shares.
 */
public class BillingClient {

    /** The purchase screen: returns the purchase the user made, or null when the user cancels. */
    public interface PurchaseFlow {
        Purchase purchase(Activity activity, BillingFlowParams params) throws Exception;
    }

    /** No purchase screen here: every purchase is cancelled. */
    public static PurchaseFlow purchaseFlow = null;

    /** What the store holds as owned and not yet consumed. */
    public static final List<Purchase> owned = Collections.synchronizedList(new ArrayList<>());

    private final Handler main = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        main.post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
        });
    }

    /**
     * Always answers FEATURE_NOT_SUPPORTED, PRODUCT_DETAILS included, whereas Play answers OK for
     * features the installed store supports.
     */
    public BillingResult isFeatureSupported(String feature) {
        return new BillingResult(BillingResponseCode.FEATURE_NOT_SUPPORTED, "feature " + feature + " is not supported");
    }

    /**
     * Every id asked gets details, and none is listed as unfetched, whereas Play answers only for
     * products set up for the app.
     */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> details = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.products) {
            details.add(new ProductDetails(product.productId, product.productType));
        }
        main.post(() -> responseListener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK, ""),
                new QueryProductDetailsResult(details, new ArrayList<>())));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        main.post(() -> {
            Purchase purchase = null;
            try {
                purchase = purchaseFlow == null ? null : purchaseFlow.purchase(activity, params);
            } catch (Exception e) {
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.ERROR, e.toString()), null);
                return;
            }
            if (purchase == null) {
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "cancelled"), null);
            } else {
                owned.add(purchase);
                List<Purchase> purchases = new ArrayList<>();
                purchases.add(purchase);
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""), purchases);
            }
        });
        return new BillingResult(BillingResponseCode.OK, "");
    }

    /**
     * Returns every owned purchase whatever type the params name, whereas Play lists only
     * purchases of that type.
     */
    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        List<Purchase> purchases = new ArrayList<>(owned);
        main.post(() -> responseListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""), purchases));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        Purchase found = null;
        synchronized (owned) {
            for (Purchase purchase : owned) {
                if (purchase.getPurchaseToken().equals(params.purchaseToken)) found = purchase;
            }
            owned.remove(found);
        }
        BillingResult result = found != null ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "not owned: " + params.purchaseToken);
        main.post(() -> responseListener.onConsumeResponse(result, params.purchaseToken));
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public static class BillingResponseCode {
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static class FeatureType {
        public static final String PRODUCT_DETAILS = "fff";
    }

    public static class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }
}
