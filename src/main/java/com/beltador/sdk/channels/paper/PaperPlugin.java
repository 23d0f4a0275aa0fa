/*
 * Connects the SDK's INSDK interface to a channel in which only sharing does any work. init hands
 * the activity and listener to the Share singleton, and share forwards its parameters to that
 * singleton. onCreate keeps the activity for a debug check. setUserInfo stores the game user info.
 * The login, account, payment, update and lifecycle callbacks either only log their name or do
 * nothing.
 */
package com.beltador.sdk.channels.paper;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.util.Log;

import com.beltador.sdk.GameUserInfo;
import com.beltador.sdk.INSDK;
import com.beltador.sdk.INSDKListener;
import com.beltador.sdk.PayParams;
import com.beltador.sdk.SDKUserInfo;
import com.beltador.sdk.Share;
import com.beltador.sdk.ShareParams;
import com.beltador.sdk.utils.Util;

public class PaperPlugin implements INSDK {

	private static final String TAG = "NSDK.PaperPlugin";
	/**
	 * Set only in onCreate, and used here only for the Util.isApkDebugable call.
	 */
	private Activity mContext;
	private INSDKListener mListener;

	protected GameUserInfo mGameUserInfo;

	@Override
	public void onCreate(Activity activity) {
		this.mContext = activity;	
		Util.isApkDebugable(this.mContext);
	}

	@Override
	public void onApplicationCreate(Application application) {

	}

	@Override
	public void onStart(Activity activity) {

	}

	@Override
	public void onRestart(Activity activity) {

	}

	@Override
	public void onStop(Activity activity) {

	}

	@Override
	public void onPause(Activity activity) {

	}

	@Override
	public void onDestroy(Activity activity) {

	 
	}

	@Override
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {


	}

	@Override
	public void init(Activity activity, INSDKListener listener) {
		Log.i(TAG, "init");
		// The listener is handed on to Share, which reports each share result to it.
		this.mListener = listener;  
		// share() later goes through the same Share singleton, so this call is where that
		// singleton gets the activity and listener.
		Share.getIntance().init(activity, listener);


	}

	/**
	 * 登陆
	 */
	@Override
	public void login() {
		Log.i(TAG, "login");
	}

	@Override
	public void logout() {
		Log.i(TAG, "logout");

	}

	@Override
	public void quit() {
		Log.i(TAG, "quit");

	}

	@Override
	public void checkUpdate() {

	}

	@Override
	public void switchAccount() {
		Log.i(TAG, "switchAccount");

	}

	@Override
	public void doRealName() {
		Log.i(TAG, "doRealName");
	}

	@Override
	public void onResume(Activity activity) {
	}


	@Override
	public void pay(PayParams payParams) {
 
		Log.i(TAG, "pay");

	}

	@Override
	public void share(ShareParams shareParams) {
		Log.i(TAG, "share");
		// The parameters are passed on unchecked, and this method returns nothing itself; any
		// outcome reaches the listener given in init through Share.
		Share.getIntance().toShare(shareParams);
	}

	@Override
	public void setSettingVisible(final boolean visible) {
		Log.i(TAG, "setSettingVisible");

	}

	@Override
	public void openUserCenter() {
		Log.i(TAG, "openUserCenter");

	}

	@Override
	public void setUserInfo(GameUserInfo gameUserInfo) {
		Log.i(TAG, "setUserInfo");
		this.mGameUserInfo = gameUserInfo;
		// The argument is dereferenced right away, so a null gameUserInfo throws
		// NullPointerException here after being stored.
		String type = mGameUserInfo.getType();

		boolean isUpdate = "updateInfo".equals(type);
	}

	@Override
	public void onNewIntent(Activity activity, Intent intent) {
	}

	@Override
	public void setSdkUserInfo(SDKUserInfo sdkUserInfo) {

	}
}
