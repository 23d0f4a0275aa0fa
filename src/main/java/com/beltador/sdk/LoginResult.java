/*
 * Carries a login outcome, an access token and an open id, and serialises them as JSON for the
 * caller.
 */
package com.beltador.sdk;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginResult extends NSDKResult {
    private String token;
    private String openId = null;

    /**
     * A non-null token is stored URL-encoded as UTF-8, so "a b+c" becomes "a+b%2Bc"; a null token
     * stays null.
     */
    public LoginResult(int errCode, String token, String openId, String msg) {
        super(errCode, msg);
        this.token = token;

        if (token != null) {
            try {
                this.token = URLEncoder.encode(token, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                Log.e("Yourapp", "UnsupportedEncodingException");
            }
        }
        this.openId = openId;
    }

    public String getToken() {
        return token;
    }

    /**
     * Unlike the constructor, this stores the token exactly as given, without URL-encoding it.
     */
    public void setToken(String token) {
        this.token = token;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    @Override
    public String toJson() {
        // Values go in as strings; extension is included but showToast is not.
        Map<String, String> fields = new HashMap<>();

        fields.put("errCode", String.valueOf(errCode));
        fields.put("msg", msg);
        fields.put("token", token);
        fields.put("openId", openId);
        fields.put("extension", extension);
        JSONObject json = new JSONObject(fields);
        return json.toString();
    }
}
