/*
 * Carries one billing outcome and turns it into the JSON string that is sent to Unity. The error
 * code, message and toast flag come from NSDKResult, and product, order, receipt and recharge type
 * are added here. Builder writes straight into a single bean, and build returns that same instance
 * every time, so a setter called after build changes the bean already handed out.
 */
package com.beltador.androidplugin.platform.dynamics.googlepay;

import com.beltador.sdk.NSDKResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One billing outcome as Unity receives it.
 */
public class GoogleBillingBean extends NSDKResult {
    /**
     * The strings start empty rather than null, so an outcome built without them still carries
     * these keys, with "" as the value, in the JSON.
     */
    private String productID = "";
    private String orderID = "";
    private String receiptDetail = "";
    private int rechargeType;

    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("errCode", errCode);
            json.put("msg", getMsg());
            json.put("showToast", showToast);
            json.put("productID", productID);
            json.put("orderID", orderID);
            json.put("receiptDetail", receiptDetail);
            json.put("rechargeType", rechargeType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    public static class Builder {
        private final GoogleBillingBean bean = new GoogleBillingBean();

        public Builder() {
        }

        /**
         * Short form for an outcome that needs only a code and a message; for example, new
         * Builder(139, msg) gives a result that GoogleBillingListener sends under the query key.
         */
        public Builder(int errCode, String msg) {
            setErrCode(errCode).setMsg(msg);
        }

        public Builder setErrCode(int errCode) {
            bean.errCode = errCode;
            return this;
        }

        public Builder setMsg(String msg) {
            bean.msg = msg;
            return this;
        }

        public Builder setShowToast(boolean showToast) {
            bean.showToast = showToast;
            return this;
        }

        public Builder setProductID(String productID) {
            bean.productID = productID;
            return this;
        }

        public Builder setOrderID(String orderID) {
            bean.orderID = orderID;
            return this;
        }

        public Builder setReceiptDetail(String receiptDetail) {
            bean.receiptDetail = receiptDetail;
            return this;
        }

        public Builder setRechargeType(int rechargeType) {
            bean.rechargeType = rechargeType;
            return this;
        }

        public GoogleBillingBean build() {
            return bean;
        }
    }
}
