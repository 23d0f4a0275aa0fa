/*
 * The contract a channel implementation fulfils. Lifecycle methods receive the activity as a
 * parameter each time instead of keeping it, and onApplicationCreate takes the Application, so a
 * channel can start its work before any activity exists. Results travel back through the listener
 * given to init.
 */
package com.beltador.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

/**
 * A channel plug-in: the activity's lifecycle, and the account, pay and share calls of the game.
 */
public interface INSDK {
    void onApplicationCreate(Application application);

    void onCreate(Activity activity);

    void onStart(Activity activity);

    void onRestart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onNewIntent(Activity activity, Intent intent);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    /**
     * The listener passed here is the only route this interface offers for a channel to report
     * results, such as a share's outcome, back to the game.
     */
    void init(Activity activity, INSDKListener listener);

    void login();

    void logout();

    void quit();

    void checkUpdate();

    void switchAccount();

    void doRealName();

    void pay(PayParams payParams);

    void share(ShareParams shareParams);

    void setSettingVisible(boolean visible);

    void openUserCenter();

    void setUserInfo(GameUserInfo gameUserInfo);

    void setSdkUserInfo(SDKUserInfo sdkUserInfo);
}
