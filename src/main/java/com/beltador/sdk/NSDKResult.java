package com.beltador.sdk;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Forms the base result passed back through SDK callbacks: an error code where 0 means success, a
 * message, a flag for showing the error prompt and an optional extension string. Subclasses add
 * their own fields and override toJson to pick which fields are written.
 */
public class NSDKResult {
    protected int errCode = 0;                  //错误码  0：成功
    protected String msg = "";                  //错误提示
    protected boolean showToast = true;         //sdk回调的时候是否显示错误提示窗口
    protected String extension = null;

    public NSDKResult() {
    }

    /**
     * A null message is stored as an empty string, so toJson never receives null for msg from this
     * constructor.
     */
    public NSDKResult(int errCode, String msg) {
        this.errCode = errCode;
        this.msg = msg != null ? msg : "";
    }

    public int getErrCode() {
        return errCode;
    }

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    public String getMsg() {
        return msg == null ? "":msg;
    }

    /**
     * This setter can store null; getMsg still returns an empty string, but toJson writes the raw
     * field.
     */
    public void setMsg(String msg) {
        this.msg = msg;
    }

    public boolean getShowToast() {
        return showToast;
    }

    public void setShowToast(boolean showToast) {
        this.showToast = showToast;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }


    /**
     * Each value is written as a string, so showToast true appears as "true" and code 0 as "0".
     */
    public String toJson() {
        Map<String, String> fields = new HashMap<>();
        fields.put("errCode", String.valueOf(errCode));
        fields.put("msg", msg);
        fields.put("showToast", String.valueOf(showToast));
        fields.put("extension", extension);
        JSONObject json = new JSONObject(fields);
        return json.toString();
    }
}
