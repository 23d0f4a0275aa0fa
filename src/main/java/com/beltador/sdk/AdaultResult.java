/*
 * Holds the result of an age check on top of the base SDK result: the error code and message, an
 * age, an adault code and free-form extra info, and serialises them for the caller.
 */
package com.beltador.sdk;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AdaultResult extends NSDKResult {
    private int age;
    private int adaultCode;
    private String extrnInfo;

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getAdaultCode() {
        return adaultCode;
    }

    public void setAdaultCode(int adaultCode) {
        this.adaultCode = adaultCode;
    }

    public String getExtrnInfo() {
        return extrnInfo;
    }

    public void setExtrnInfo(String extrnInfo) {
        this.extrnInfo = extrnInfo;
    }

    /**
     * The error code and message go to NSDKResult, which replaces a null message with an empty
     * string; the other three values are stored as given.
     */
    public AdaultResult(int errCode, int age, int adaultCode, String extrnInfo, String msg) {
        super(errCode, msg);
        this.age = age;
        this.adaultCode = adaultCode;
        this.extrnInfo = extrnInfo;
    }

    @Override
    public String toJson() {
        // Every value is written as a string, so age 18 becomes "18" rather than the number 18;
        // showToast and extension from the base class are not included.
        Map<String, String> fields = new HashMap<>();

        fields.put("errCode", String.valueOf(errCode));
        fields.put("msg", msg);
        fields.put("age", String.valueOf(age));
        fields.put("adaultCode", String.valueOf(adaultCode));
        fields.put("extrnInfo", extrnInfo);
        JSONObject json = new JSONObject(fields);
        return json.toString();
    }

    @Override
    public String toString() {
        // Lists only the three fields of this class, without errCode or msg.
        return "AdaultResult{" +
                "age=" + age +
                ", adaultCode=" + adaultCode +
                ", extrnInfo='" + extrnInfo + '\'' +
                '}';
    }
}
