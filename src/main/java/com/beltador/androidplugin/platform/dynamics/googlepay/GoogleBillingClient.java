/*
 * Bridges a Unity game to Google Play Billing for one-time in-app products and reports outcomes to
 * a listener as GoogleBillingBean results with numeric codes. init must run first. It stores the
 * Activity, builds and connects the BillingClient with this object as the purchase, connection,
 * query and consume listener, picks the query helper, and creates the result listener. A pay
 * request reads the store product code from JSON, and the helper then queries product details and
 * launches the flow with "orderId:productId" as the profile id. Purchase, restore and consume
 * results come back through the listener methods and all reach Unity through
 * onGooglePayResult(GoogleBillingBean).
 */
package com.beltador.androidplugin.platform.dynamics.googlepay;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.beltador.androidplugin.platform.CalledByU3D;
import com.beltador.androidplugin.platform.dynamics.BaseDynamic;
import com.beltador.sdk.utils.LogUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One shared instance is the listener for all four billing callback types. Callbacks from
 * different requests therefore arrive on the same methods and are told apart only by which
 * callback fires.
 */
public class GoogleBillingClient extends BaseDynamic implements PurchasesUpdatedListener, BillingClientStateListener, PurchasesResponseListener, ConsumeResponseListener {

    /**
     * Double-checked locking in getInstance relies on volatile so that other threads see a fully
     * constructed instance.
     */
    private static volatile GoogleBillingClient mInstance = null;
    private final static String TAG = "GoogleBillingClient";
    /**
     * Stamped as the recharge type on the success beans and on each bean built by
     * onGooglePayResult(int, String, boolean).
     */
    private static final int GOOGLE_PRODUCTION = 4;
    /**
     * Callback names that Unity can replace through setCallBackKeys; this class only stores them.
     */
    public String callbackKey_Pay = "OnPayBack";
    public String callbackKey_Query = "OnQueryBack";
    public String callbackKey_Consume = "googleBillingConsume";

    private GoogleBillingClient() {}
    private Activity mActivity;
    private BillingClient mBillingClient;
    private GoogleBillingQueryDetailInterface mQueryDetailV6;
    private GoogleBillingInterface googleBillingListener;
    /**
     * mActivity must be set before initBillingClient, which builds the client from it. The result
     * listener is created last, and until it exists onGooglePayResult drops every result.
     */
    @Override
    public void init(Activity activity) {
        mActivity = activity;
        initBillingClient();
        initBillingQueryVersion();
        googleBillingListener=new GoogleBillingListener(this);
    }

    @Override
    public String getU3dCallbackObj() {
        return "PlatformAdapter";
    }

    /**
     * Purchase entry point. orderInfo must be JSON with an itemCode field, and that code is the
     * store product id actually queried. productID is only carried inside the profile id. A
     * malformed orderInfo is printed, and no result is reported.
     */
    @CalledByU3D
    public void googleBillingPay(final String productID, final String orderID, final String orderInfo, final String accountId) {
        if (mActivity == null) {
            onGoogleBillingInitFailed();
            return;
        }
        // The billing flow is launched against the Activity, so the work is moved onto its UI
        // thread.
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject(orderInfo);
                    String googleProductID = jsonObject.getString("itemCode");
                    // Example: orderID "A17" and productID "gems" give "A17:gems".
                    // processPurchases later splits this on ":" into order id and product id,
                    // which relies on orderID containing no colon.
                    String googleOrderID = orderID + ":" + productID;
                    googlePay(googleProductID, googleOrderID,accountId);
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Consumes a purchase already reported to Unity. orderInfo must carry the purchaseInfo and
     * sign fields that the receipt detail was built with, so that the Purchase can be rebuilt and
     * its token consumed. Any parse or construction failure is reported as 136.
     */
    @CalledByU3D
    public void googleBillingConsume(String orderInfo) {
        try {
            JSONObject json =  new JSONObject(orderInfo);
            String  originalInfo = json.getString("purchaseInfo");
            String sign = json.getString("sign");
            handlePurchaseEnd(new Purchase(originalInfo, sign));
        }catch (Exception e){
            onGoogleBillingInitFailed();
            e.printStackTrace();
        }
    }
    /**
     * Restores owned purchases; the outcome comes back through onQueryPurchasesResponse.
     */
    @CalledByU3D
    public void googleBillingQueryPurchases() {
        try {
            queryPurchases();
        }catch (Exception e){
            onGoogleBillingInitFailed();
            e.printStackTrace();
        }
    }

    /**
     * All three keys are required. A missing key throws at that assignment, so the keys read
     * before it are already replaced and the later ones keep their old values.
     */
    @CalledByU3D
    public void setCallBackKeys(String json) {
        JSONObject jsonObject = null;
        try {
            LogUtil.d(TAG,"setCallBackKeys: " + json);
            jsonObject = new JSONObject(json);
            callbackKey_Pay = jsonObject.getString("callbackKey_Pay");
            callbackKey_Query = jsonObject.getString("callbackKey_Query");
            callbackKey_Consume = jsonObject.getString("callbackKey_Consume");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void googlePay(String skuId, String orderId, String accountId) {
        if (mActivity == null) {
            Log.e(TAG, "googlePay: mActivity is null");
            return;
        }
        queryDetail(accountId,orderId, skuId);
    }


    /**
     * The constructor is private, so this is the only way to get the instance, and init must still
     * be called on it before billing works.
     */
    public static GoogleBillingClient getInstance() {
        if (mInstance == null) {
            synchronized (GoogleBillingClient.class) {
                if (mInstance == null) {
                    mInstance = new GoogleBillingClient();
                }
            }
        }
        return mInstance;
    }

    /**
     * Pending purchases are enabled for one-time products. startConnection is asynchronous, so
     * isReady stays false until setup completes, and calls made earlier fail
     * isBillingClientInitOk.
     */
    private void initBillingClient() {
        Log.d(TAG, "initBillingClient: ");
        mBillingClient = BillingClient.newBuilder(mActivity)
                .setListener(this)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                .build();

        if (!mBillingClient.isReady()) {
            mBillingClient.startConnection(this);
        }
    }

    private void initBillingQueryVersion() {
        mQueryDetailV6 = new GoogleBillingQueryDetailV6();
    }

    /**
     * Besides answering, this reports 136 to the listener when the client is not ready. Callers
     * therefore just return on false without reporting again.
     */
    public boolean isBillingClientInitOk() {
        if (mBillingClient == null || !mBillingClient.isReady()) {
            Log.d(TAG, "initBillingClientOk init error");
            onGoogleBillingInitFailed();
            return false;
        }
        return true;
    }


    /**
     * The response arrives in onQueryPurchasesResponse because the helper passes this object as
     * the listener.
     */
    public void queryPurchases() {
        if (!isBillingClientInitOk()) return;
        GoogleBillingQueryDetailInterface queryDetail = getQueryDetail();
        if (queryDetail == null) {
            onGoogleBillingInitFailed();
            return;
        }
        queryDetail.queryPurchasesAsync(this);
    }

    /**
     * productIds is null only when a null array is passed explicitly. An empty varargs call passes
     * this check and is rejected by the helper with 131.
     */
    public void queryDetail(String accountId,String orderId, String... productIds) {
        if (productIds == null) {
            Log.d(TAG, "querySkuDetail:  skus is null");
            onGooglePayResult(131, "");
            return;
        }
        if (!isBillingClientInitOk()) return;
        GoogleBillingQueryDetailInterface queryDetail = getQueryDetail();
        if (queryDetail == null) {
            onGoogleBillingInitFailed();
            return;
        }
        queryDetail.queryDetail(this,accountId,orderId, productIds);
    }

    /**
     * Handles purchases delivered from a live purchase flow and sends one result per purchase,
     * whatever its state. One builder serves the whole loop, so a field that is not set on an
     * iteration keeps the previous purchase's value.
     */
    private void processPurchases(List<Purchase> purchasesList) {
        if (purchasesList == null || purchasesList.size() <= 0) {
            Log.d(TAG, "processPurchases:  purchases is null or size is 0");
            return;
        }

        Log.d(TAG, String.format("processPurchases purchases size: %d", purchasesList.size()));
        GoogleBillingBean.Builder builder = new GoogleBillingBean.Builder();
        for (Purchase purchase : purchasesList) {
            if (Purchase.PurchaseState.PURCHASED == purchase.getPurchaseState()) {
                try {
                    printPurchaseDetail(purchase);
                    // This receipt JSON is the shape googleBillingConsume expects back when Unity
                    // asks for a consume.
                    JSONObject receiptDetail = new JSONObject();
                    receiptDetail.put("purchaseInfo", purchase.getOriginalJson());
                    receiptDetail.put("sign", purchase.getSignature());
                    AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
                    // The profile id is present only if extraData was non-empty at launch. Without
                    // it the purchase cannot be tied back to an order and is reported as 131.
                    String obfuscatedProfileId = accountIdentifiers == null ? null : accountIdentifiers.getObfuscatedProfileId();
                    if(TextUtils.isEmpty(obfuscatedProfileId)) {
                        builder.setErrCode(131).setMsg("obfuscatedProfileId is empty");
                    } else {
                        // the profile id was set at launch as "<orderId>:<productId>"
                        String[] split = obfuscatedProfileId.split(":");
                        String cpOrderId = split[0];
                        String productId = split[1];
                        builder.setErrCode(130)
                                .setMsg("")
                                .setProductID(productId)
                                .setOrderID(cpOrderId)
                                .setReceiptDetail(receiptDetail.toString())
                                .setRechargeType(GOOGLE_PRODUCTION);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    builder.setErrCode(131).setMsg("");
                }
            }else{
                // Pending and other non-purchased states are reported as 131, with the numeric
                // state as the message.
                builder.setErrCode(131).setMsg(String.valueOf(purchase.getPurchaseState()));
            }
            onGooglePayResult(builder.build());
        }

    }
    /**
     * Handles the restore query. Unlike processPurchases, it reports an empty or null list as 139,
     * and its failure results use 139 with toasts suppressed.
     */
    private void processQueryPurchases(List<Purchase> purchasesList) {
        if (purchasesList == null || purchasesList.size() <= 0) {
            Log.d(TAG, "processQueryPurchases:  purchases is null or size is 0");
            onGooglePayResult(139, "",false);
            return;
        }
        try {
            GoogleBillingBean.Builder builder = new GoogleBillingBean.Builder();
            for (int i = 0; i < purchasesList.size(); i++) {
               Purchase purchase=purchasesList.get(i);
                if (Purchase.PurchaseState.PURCHASED == purchase.getPurchaseState()) {
                    printPurchaseDetail(purchase);
                    try {
                        JSONObject receiptDetail = new JSONObject();
                        receiptDetail.put("purchaseInfo", purchase.getOriginalJson());
                        receiptDetail.put("sign", purchase.getSignature());
                        AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
                        String obfuscatedProfileId = accountIdentifiers == null ? null : accountIdentifiers.getObfuscatedProfileId();
                        if (TextUtils.isEmpty(obfuscatedProfileId)) {
                            Log.d(TAG, "=====>promo code purchasing:");
                            // Purchases without a profile id, which the log labels as promo code
                            // purchases, are still reported as success, using the first product id
                            // and order id "-1".
                            builder.setProductID(purchase.getSkus().get(0))
                                    .setOrderID("-1");
                        } else {
                            Log.d(TAG, "normal purchasing: ");
                            String[] split = obfuscatedProfileId.split(":");
                            String cpOrderId = split[0];
                            String productId = split[1];
                            builder.setProductID(productId).setOrderID(cpOrderId);
                        }

                        // The success code is set after the id branch, so both branches end as 130
                        // with the receipt attached.
                        builder
                                .setErrCode(130)
                                .setMsg("")
                                .setReceiptDetail(receiptDetail.toString())
                                .setRechargeType(GOOGLE_PRODUCTION);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        builder.setErrCode(139).setShowToast(false).setMsg("");
                    }
                }else{
                    builder.setErrCode(139).setShowToast(false).setMsg(String.valueOf(purchase.getPurchaseState()));
                }
                onGooglePayResult(builder.build());
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Only the purchase token is used from the Purchase, and the consume outcome arrives in
     * onConsumeResponse.
     */
    public void handlePurchaseEnd(Purchase purchase) {
        if (purchase == null) {
            Log.d(TAG, "handlePurchaseEnd:  purchase is null");
            onGoogleBillingInitFailed();
            return;
        }

        if (!isBillingClientInitOk()) return;
        ConsumeParams consumeParam =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
        mBillingClient.consumeAsync(consumeParam, this);
    }

    /**
     * Only logs. Nothing here retries, so a failed setup leaves the client not ready, and later
     * requests report 136.
     */
    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        int resultCode = billingResult.getResponseCode();
        String resultMsg = billingResult.getDebugMessage();
        if (resultCode == BillingClient.BillingResponseCode.OK) {
            Log.d(TAG, "onBillingSetupFinished: resultCode ok");
        } else {
            Log.d(TAG, String.format("onBillingSetupFinished: %s %s", resultCode, resultMsg));
        }
    }

    /**
     * Nothing here reconnects, so requests are refused through isBillingClientInitOk while the
     * client is not ready.
     */
    @Override
    public void onBillingServiceDisconnected() {
        Log.d(TAG, "onBillingServiceDisconnected");
    }

    /**
     * An OK response goes to processQueryPurchases. Any other response is reported as 139 without
     * a toast, with the code and debug text as the message.
     */
    @Override
    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
        int resultCode = billingResult.getResponseCode();
        String resultMsg = billingResult.getDebugMessage();
        Log.d(TAG, String.format("onQueryPurchasesResponse: %s %s", resultCode, resultMsg));
        Log.d(TAG, String.format("onQueryPurchasesResponse result purchaseList size:  %d", list.size()));
        if (resultCode == BillingClient.BillingResponseCode.OK) {
            processQueryPurchases(list);
        } else {
            onGooglePayResult(139, "QueryPurchasesResult: " + resultCode + "->" + resultMsg,false);
        }
    }

    /**
     * Receives the results of flows started by launchBillingFlow. For example, USER_CANCELED maps
     * through getNSDKCode to 132, with the raw library code as the message.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        int resultCode = billingResult.getResponseCode();
        String resultMsg = billingResult.getDebugMessage();
        Log.d(TAG, String.format("onPurchasesUpdated: %s %s", resultCode, resultMsg));
        String msg = resultCode + "";
        if (resultCode == BillingClient.BillingResponseCode.OK) {
            if (list == null) {
                Log.d(TAG, "onPurchasesUpdated: null purchase list");
                onGooglePayResult(131, "");
            } else {
                processPurchases(list);
            }
        } else {
            onGooglePayResult(getNSDKCode(resultCode), msg);
        }
    }

    /**
     * Reports 137 on success and 138 otherwise, both without a toast; the purchase token is not
     * passed on.
     */
    @Override
    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
        int resultCode = billingResult.getResponseCode();
        String resultMsg = billingResult.getDebugMessage();
        String message;
        if (resultCode == BillingClient.BillingResponseCode.OK) {
            Log.d(TAG, "onConsumeResponse:  OK");
            onGooglePayResult(137, "", false);
        } else {
            message = String.format("onConsumeResponse: %s %s", resultCode, resultMsg);
            Log.d(TAG, message);
            onGooglePayResult(138, message, false);
        }
    }


    /**
     * Reported whenever the client, activity or consume input is not usable.
     */
    public void onGoogleBillingInitFailed() {
        onGooglePayResult(136, "");
    }

    /**
     * The short form defaults to showing a toast.
     */
    public void onGooglePayResult(int errorCode, String msg) {
        onGooglePayResult(errorCode, msg, true);
    }

    public void onGooglePayResult(int errorCode, String msg, boolean showToast) {
        onGooglePayResult(new GoogleBillingBean
                .Builder(errorCode, msg)
                .setShowToast(showToast)
                .setRechargeType(GOOGLE_PRODUCTION)
                .build());
    }

    /**
     * Every result reaches the listener only through this method, and results are dropped while
     * init has not created the listener.
     */
    public void onGooglePayResult(GoogleBillingBean bean) {
        if(googleBillingListener==null)return;
        googleBillingListener.onGooglePayResult(bean);
    }


    public Activity getActivity() {
        return mActivity;
    }

    public BillingClient getBillingClient() {
        return mBillingClient;
    }

    /**
     * True only when a client exists and reports PRODUCT_DETAILS support as OK. It does not check
     * readiness.
     */
    public boolean isProductDetailsV5V6Support() {
        if (mBillingClient == null) return false;
        return mBillingClient.isFeatureSupported(BillingClient.FeatureType.PRODUCT_DETAILS).getResponseCode() == BillingClient.BillingResponseCode.OK;
    }

    /**
     * Holds the V6 helper once init has run and null before that; callers treat null as init
     * failure.
     */
    public GoogleBillingQueryDetailInterface getQueryDetail() {
        return mQueryDetailV6;
    }

    /**
     * Writes every listed purchase field at debug level through LogUtil.
     */
    private void printPurchaseDetail(Purchase purchase) {
        LogUtil.d(TAG, "processPurchases purchase ReceiptDetail: %s", purchase.toString());
        LogUtil.d(TAG, "processPurchases purchase getOriginalJson: %s", purchase.getOriginalJson());
        LogUtil.d(TAG, "processPurchases purchase getOrderId: %s", purchase.getOrderId());
        LogUtil.d(TAG, "processPurchases purchase getPurchaseState: %s", purchase.getPurchaseState());
        LogUtil.d(TAG, "processPurchases purchase getSignature: %s", purchase.getSignature());
        LogUtil.d(TAG, "processPurchases purchase getProducts: %s", purchase.getProducts() == null ? "sdk is null" : "size:" + purchase.getProducts().size() + "-" + purchase.getProducts().get(0));
        LogUtil.d(TAG, "processPurchases purchase getPurchaseToken: %s", purchase.getPurchaseToken());
        LogUtil.d(TAG, "processPurchases purchase getAccountIdentifiers: %s", purchase.getAccountIdentifiers());
        LogUtil.d(TAG, "processPurchases purchase getPackageName: %s", purchase.getPackageName());
        LogUtil.d(TAG, "processPurchases purchase getPurchaseTime: %s", purchase.getPurchaseTime());
        LogUtil.d(TAG, "processPurchases purchase getDeveloperPayload: %s", purchase.getDeveloperPayload());
    }

    /**
     * Maps library response codes to this plugin's result codes. Unlisted codes such as
     * SERVICE_UNAVAILABLE become 135.
     */
    public int getNSDKCode(int resultCode){
        switch (resultCode) {
            case BillingClient.BillingResponseCode.OK:
                return 130;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                return 132;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                return 131;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                return 134;
            default:
                return 135;
        }

    }


}
