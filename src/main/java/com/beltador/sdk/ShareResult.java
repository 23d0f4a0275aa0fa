package com.beltador.sdk;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The outcome of a share: a result code and the share mode it was made with.
 */
public class ShareResult extends NSDKResult {
    private int shareMode;

    public ShareResult(int errCode, int shareMode, String msg) {
        super(errCode, msg);
        this.shareMode = shareMode;
    }

    public int getShareMode() {
        return shareMode;
    }

    @Override
    public String toJson() {
        Map<String, String> headers = new HashMap<>();
        headers.put("errCode", String.valueOf(errCode));
        headers.put("msg", msg);
        headers.put("shareMode", String.valueOf(shareMode));
        headers.put("extension", extension);
        JSONObject json = new JSONObject(headers);
        return json.toString();
    }
}
