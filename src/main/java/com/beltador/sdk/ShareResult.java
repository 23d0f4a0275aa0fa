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
        Map<String, String> fields = new HashMap<>();
        fields.put("errCode", String.valueOf(errCode));
        fields.put("msg", msg);
        fields.put("shareMode", String.valueOf(shareMode));
        fields.put("extension", extension);
        JSONObject json = new JSONObject(fields);
        return json.toString();
    }
}
