/*
 * Tests the Google Play billing module through the bridge: paying, querying owned purchases and
 * consuming them. Each answer arrives on PlatformAdapter under the callback keys set before every
 * test. BillingClient keeps the purchase screen's behaviour and the owned purchases in static
 * fields, so a test sets purchaseFlow to decide the outcome and unpaid() clears both afterwards.
 * Outcomes are compared by the errCode in each reply.
 */
package com.beltador.androidplugin.platform.dynamics.googlepay;

import static org.junit.Assert.assertEquals;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.beltador.androidplugin.PluginTestCase;
import com.beltador.androidplugin.platform.PlatformManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.List;

public class GoogleBillingClientTest extends PluginTestCase {
    private static final String BILLING = GoogleBillingClient.class.getName();

    @Before
    public void setKeys() {
        // Maps the three kinds of reply to the keys pay, query and consume; the tests look for
        // replies under these keys.
        invoke(BILLING, "setCallBackKeys", "{\"callbackKey_Pay\":\"pay\",\"callbackKey_Query\":\"query\",\"callbackKey_Consume\":\"consume\"}");
    }

    @After
    public void unpaid() {
        // Without this, static state would carry a paid flow or an owned purchase into the next
        // test.
        BillingClient.purchaseFlow = null;
        BillingClient.owned.clear();
    }

    private static JSONObject reply(String key, int index) throws Exception {
        // Picks the index-th reply under key, counted in the order the replies reached Unity.
        return new JSONObject(replies("PlatformAdapter", key).get(index));
    }

    private static void pay() {
        // Product p7 and order order9 come back in the reply, while the itemCode gem_pack is what
        // the store is asked for, as the paid test shows.
        invoke(BILLING, "googleBillingPay", "p7", "order9", "{\"itemCode\":\"gem_pack\"}", "acc1");
    }

    @Test
    public void payingIsCancelledByTheUnpaidStore() throws Exception {
        // With purchaseFlow left null the payment answers 132, and a query with nothing owned
        // answers 139 under the query key.
        pay();
        assertEquals(132, reply("pay", 0).getInt("errCode"));
        invoke(BILLING, "googleBillingQueryPurchases");
        assertEquals(139, reply("query", 0).getInt("errCode"));
    }

    @Test
    public void aPaidPurchaseIsReportedAndConsumed() throws Exception {
        // the purchase screen, set to paid by this test alone
        BillingClient.purchaseFlow = (activity, params) -> new Purchase(new JSONObject()
                .put("orderId", "GPA.1").put("productId", params.productDetailsParamsList.get(0).productDetails.getProductId())
                .put("purchaseState", 0).put("purchaseToken", "tok-1")
                .put("obfuscatedAccountId", params.obfuscatedAccountId)
                .put("obfuscatedProfileId", params.obfuscatedProfileId).toString(), "sig");
        pay();
        JSONObject paid = reply("pay", 0);
        assertEquals(130, paid.getInt("errCode"));
        // productID and orderID echo the first two pay arguments, while the store's purchase
        // carries gem_pack, the itemCode from the JSON argument, as its productId.
        assertEquals("p7", paid.getString("productID"));
        assertEquals("order9", paid.getString("orderID"));
        // receiptDetail is itself a JSON string holding the signature as sign and the purchase
        // JSON as purchaseInfo.
        JSONObject receipt = new JSONObject(paid.getString("receiptDetail"));
        assertEquals("sig", receipt.getString("sign"));
        assertEquals("gem_pack", new JSONObject(receipt.getString("purchaseInfo")).getString("productId"));

        // The owned purchase is reported again under the pay key rather than query, as a second
        // errCode 130 there.
        invoke(BILLING, "googleBillingQueryPurchases");
        assertEquals(130, reply("pay", 1).getInt("errCode"));

        // Consuming the same receipt twice gives 137 and then 138; a receipt that is not JSON
        // gives 136 under the pay key.
        invoke(BILLING, "googleBillingConsume", paid.getString("receiptDetail"));
        assertEquals(137, reply("consume", 0).getInt("errCode"));
        invoke(BILLING, "googleBillingConsume", paid.getString("receiptDetail"));
        assertEquals(138, reply("consume", 1).getInt("errCode"));
        invoke(BILLING, "googleBillingConsume", "not json");
        assertEquals(136, reply("pay", 2).getInt("errCode"));
    }

    @Test
    public void callsBeforeTheConnectionIsReadyAnswer136() throws Exception {
        GoogleBillingClient client = PlatformManager.getDynamicInstance(BILLING);
        client.init(activity);   // a new connection, not yet finished
        // Called straight after init, before the looper runs, so the query meets the unfinished
        // connection; the reply comes under pay with 136.
        client.googleBillingQueryPurchases();
        idle();
        List<String> replies = replies("PlatformAdapter", "pay");
        assertEquals(136, new JSONObject(replies.get(0)).getInt("errCode"));
    }
}
