/*
 * Relays the outcome of a share back to the SDK listener through one shared instance. Calls must
 * come in this order: init to set the activity and listener, then toShare to record the
 * parameters, then onResp. onResp reads both the listener and the stored parameters.
 */
package com.beltador.sdk;

import android.app.Activity;

public class Share {
    private static final String TAG = "NSDK.Share";

    private Share() {

    }

    private static Share mShare = null;

    /**
     * Creates the single instance lazily on first use, checking again inside the class lock so
     * that two threads cannot each create one.
     */
    public static Share getIntance() {
        if (mShare == null)
        synchronized (Share.class) {
            if (mShare == null)
            mShare = new Share();
        }
        return mShare;
    }

    ShareParams mShareParams;
    INSDKListener mNSDKListener;
    private Activity mContext;
    public Share init(Activity context, INSDKListener listener) {
        mContext = context;
        mNSDKListener = listener;
        return this;
    }


    /**
     * The parameters are kept only so that onResp can report their share mode.
     */
    public void toShare(ShareParams shareParams){
        mShareParams = shareParams;
        shareParams.getShareMode();
    }

    /**
     * Reduces any code to three outcomes: 180 is success, 182 is cancel, and anything else becomes
     * failure 181. In that case the code is appended to the message, so ("timeout", 5) yields
     * "timeout5".
     */
    public void onResp(int errCode, String msg) {
        ShareResult shareRes;
        if (errCode == 180) {
            shareRes = new ShareResult(180, mShareParams.getShareMode(), "");
        } else if (errCode == 182) {
            shareRes = new ShareResult(182, mShareParams.getShareMode(), "");
        } else
            shareRes = new ShareResult(181, mShareParams.getShareMode(), msg + errCode);

        mNSDKListener.onShareResult(shareRes);
    }
}
