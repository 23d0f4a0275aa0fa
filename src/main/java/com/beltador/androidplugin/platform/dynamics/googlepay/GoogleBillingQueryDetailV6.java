/*
 * Queries Play product details for one-time (INAPP) products and launches a purchase flow for each
 * product returned, on behalf of GoogleBillingClient. The client supplies the BillingClient, the
 * Activity and result reporting, while this helper only builds and sends requests. Purchase and
 * restore results never come back here: the BillingClient delivers them to the client's listener
 * methods.
 */
package com.beltador.androidplugin.platform.dynamics.googlepay;

import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.UnfetchedProduct;
import com.beltador.sdk.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class GoogleBillingQueryDetailV6 extends GoogleBillingQueryDetailBase {
    private final static String TAG = "GoogleBillingQueryV6";

    /**
     * Every queried product is typed INAPP, so subscription ids would not be found by this query.
     */
    private QueryProductDetailsParams.Product createInAppQueryProductParam(String productId) {
        return QueryProductDetailsParams.Product.newBuilder()
                .setProductId(productId)
                .setProductType(BillingClient.ProductType.INAPP)
                .build();
    }

    private BillingFlowParams.ProductDetailsParams createInAppBillingProductParam(ProductDetails productDetails) {
        return BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(productDetails)
                .build();
    }

    /**
     * The client itself is passed as the PurchasesResponseListener, so results land in its
     * onQueryPurchasesResponse.
     */
    @Override
    public void queryPurchasesAsync(GoogleBillingClient client) {
        if(!checkClient(client))return;
        client.getBillingClient().queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(), client);
    }

    @Override
    public void queryDetail(GoogleBillingClient client,String accountId,String extraData, String... productLists) {
        if(!checkClient(client))return;
        BillingClient billingClient = client.getBillingClient();
        List<QueryProductDetailsParams.Product> list = new ArrayList<>();
        StringBuilder skuList = new StringBuilder();
        for (String productList : productLists) {
            list.add(createInAppQueryProductParam(productList));
            skuList.append("product:").append(productList).append("\n");
        }

        // Reached when the varargs list is empty; 131 is reported instead of sending an empty
        // query.
        if (list.size()<=0){
            Log.d(TAG, "queryProductDetail:  productLists size is 0");
            client.onGooglePayResult(131, "");
            return;
        }
        QueryProductDetailsParams queryParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(list)
                        .build();
        LogUtil.d(TAG, String.format("queryProductDetail productLists: %s ", skuList.toString()));

        billingClient.queryProductDetailsAsync(
                queryParams,
                new ProductDetailsResponseListener() {
                    public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult productDetailsResult) {
                        Log.d(TAG, "onSkuDetailsResponse skus:");
                        int resultCode = billingResult.getResponseCode();
                        String resultMsg = billingResult.getDebugMessage();
                        Log.d(TAG, String.format("onSkuDetailsResponse resultCode: %s- resultMsg: %s", resultCode, resultMsg));
                        // On OK, a flow is launched for each returned product, so a multi-product
                        // query starts several flows in turn. Unfetched products are only logged,
                        // and an empty returned list reports nothing to the client.
                        if (resultCode == BillingClient.BillingResponseCode.OK) {
                            Log.d(TAG, "onSkuDetailsResponse OK:");
                            List<ProductDetails> productDetailsList = productDetailsResult.getProductDetailsList();
                            if (productDetailsList==null){
                                client.onGooglePayResult(131, "");
                                return;
                            }
                            for (ProductDetails productDetails : productDetailsList) {
                                launchBillingFlow(client,productDetails,accountId,extraData);
                            }
                            List<UnfetchedProduct> list = productDetailsResult.getUnfetchedProductList();
                            if (list != null) {
                                for (UnfetchedProduct product : list) {
                                    Log.d(TAG, String.format("UnfetchedProduct productId: %s- statusCode: %s", product.getProductId(), product.getStatusCode()));
                                }
                            }
                        } else {
                            // Failures are mapped through getNSDKCode, with the response code and
                            // debug text as the message.
                            String error = String.format("%s %s", resultCode, resultMsg);
                            Log.d(TAG, error);
                            client.onGooglePayResult(client.getNSDKCode(resultCode), error);
                        }
                    }
                });

    }

    /**
     * The returned BillingResult only says whether the flow started and is just logged. The
     * purchase outcome arrives later in the client's onPurchasesUpdated, which was registered when
     * the client was built.
     */
    public void launchBillingFlow(GoogleBillingClient client,ProductDetails productDetails,String accountId,String extraData) {
        if (client.getActivity() == null) {
            client.onGoogleBillingInitFailed();
            return;
        }
        if (productDetails == null) {
            Log.d(TAG, "launchBillingFlow:  productDetails is null");
            client.onGooglePayResult(131, "");
            return;
        }

        LogUtil.d(TAG, String.format("launchBillingFlow for product: %s - %s - %s:", productDetails.toString(),accountId == null ? "null" : accountId, extraData == null ? "null" : extraData));
        List<BillingFlowParams.ProductDetailsParams> list = new ArrayList<>();
        list.add(createInAppBillingProductParam(productDetails));
        BillingFlowParams.Builder builder= BillingFlowParams .newBuilder()
                .setProductDetailsParamsList(list);

        // An empty account id is replaced by a fixed default, so an account id is always set on
        // the flow.
        if (!TextUtils.isEmpty(accountId)){
            builder.setObfuscatedAccountId(accountId);
        }else{
            builder.setObfuscatedAccountId("Account100001");
        }
        // The profile id is set only for non-empty extraData. Without it, processPurchases cannot
        // recover the order and reports 131.
        if (!TextUtils.isEmpty(extraData)){
            builder.setObfuscatedProfileId(extraData);
        }
        BillingResult billingResult = client.getBillingClient().launchBillingFlow(client.getActivity(), builder.build());

        int resultCode = billingResult.getResponseCode();
        String resultMsg = billingResult.getDebugMessage();
        Log.d(TAG, String.format("launchBillingFlow: %s %s", resultCode, resultMsg));
    }




}
