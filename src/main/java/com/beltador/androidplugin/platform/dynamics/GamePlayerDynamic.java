/*
 * Signs a player in with Google for Unity and reports the account back. gamePlayerInit builds the
 * sign-in client from a web client id and must run before gamePlayerSignIn, which uses the client
 * without a null check, while gamePlayerSignOut does nothing if the client is null. Sign-in runs
 * on the UI thread and tries a silent sign-in first. If that fails, it starts the interactive
 * flow, whose result comes back through onActivityResult under request code 9011. Success sends
 * JSON with the token, id and display name to the success key, and an interactive failure sends
 * the status code to the failure key; both keys are kept in fields between the two steps.
 */
package com.beltador.androidplugin.platform.dynamics;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.beltador.androidplugin.platform.CalledByU3D;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONObject;

public class GamePlayerDynamic extends BaseDynamic {
    public static final String TAG = "GamePlayerDynamic";
    public WeakReference <Activity> currentActivity = null;

    /**
     * This request code ties the result of the interactive sign-in activity back to
     * onActivityResult.
     */
    private static final int RC_SIGN_IN = 9011;
    private GoogleSignInClient mGoogleSignInClient = null;
    private final static int SignIn = 52;
    /**
     * Each sign-in call saves the keys here because the interactive result arrives later in
     * onActivityResult, which does not receive them.
     */
    private String _succeedBackKey = null;
    private String _failedBackKey = null;


    @Override
    public void init(Activity activity) {
        currentActivity = new WeakReference <Activity>(activity);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            Task <GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            gamePlayerHandleSignInResult(task, SignIn);
        }
    }

    @CalledByU3D
    public void gamePlayerInit(String web_client_id) {
        GoogleSignInOptions gso =
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                        .requestEmail( )
                        .requestProfile( )
                        .requestIdToken(web_client_id)
                        .build( );

        mGoogleSignInClient = GoogleSignIn.getClient(currentActivity.get( ), gso);

    }

    @CalledByU3D
    public void gamePlayerSignIn(String succeedBackKey,String failedBackKey) {
        Log.d(TAG, "gamePlayerSignIn: ");
        // The sign-in work is posted to the activity's UI thread, so the activity reference must
        // still be live at this point.
        currentActivity.get( ).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                gamePlayerSignInTask(succeedBackKey, failedBackKey);
            }
        });

    }

    private void gamePlayerSignInTask(String succeedBackKey,String failedBackKey) {
        _succeedBackKey = succeedBackKey;
        _failedBackKey = failedBackKey;
        Task <GoogleSignInAccount> task = mGoogleSignInClient.silentSignIn( );

        // silentSignIn may already be complete with a cached account, and in that case the result
        // is used at once instead of waiting for the listener.
        if (task.isSuccessful( )) {
            succeedBackHandle(succeedBackKey, task.getResult( ));
        }
        else {
            task.addOnCompleteListener(new OnCompleteListener <GoogleSignInAccount>( ) {
                @Override
                public void onComplete(Task <GoogleSignInAccount> task) {
                    try {
                        GoogleSignInAccount account = task.getResult(ApiException.class);

                        succeedBackHandle(succeedBackKey, account);

                    }
                    catch (ApiException apiException) {
                        // silent sign-in failed, fall back to the interactive sign-in flow
                        Intent signInIntent = mGoogleSignInClient.getSignInIntent( );
                        currentActivity.get( ).startActivityForResult(signInIntent, RC_SIGN_IN);
                    }
                }
            });
        }
    }

    private void succeedBackHandle(String succeedBackKey, GoogleSignInAccount account) {
        HashMap <String, String> map = new HashMap <>( );
        // The id token is requested in gamePlayerInit through requestIdToken with the web client
        // id.
        map.put("token", account.getIdToken( ));
        map.put("openId", account.getId( ));
        map.put("displayName", account.getDisplayName( ));
        JSONObject json = new JSONObject(map);
        UnitySendMessage(succeedBackKey, json.toString());
    }

    private void gamePlayerHandleSignInResult(Task <GoogleSignInAccount> completedTask, int signInCode) {
        try {
            // getResult(ApiException.class) rethrows a sign-in failure as ApiException, and its
            // status code is sent as a plain string to the failure key.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            succeedBackHandle(_succeedBackKey, account);

        }
        catch (ApiException e) {
            Log.d(TAG, e.getMessage());
            UnitySendMessage(_failedBackKey, "" + e.getStatusCode());
        }
    }

    @CalledByU3D
    public void gamePlayerSignOut() {
        // Without a client from gamePlayerInit there is nothing to sign out, so the call is
        // ignored.
        if (mGoogleSignInClient != null) {
            currentActivity.get().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mGoogleSignInClient.signOut( )
                            .addOnCompleteListener(currentActivity.get( ), new OnCompleteListener <Void>( ) {
                                @Override
                                public void onComplete(Task <Void> task) {
                                    Log.i(TAG, "gamePlayerSignOut complete.");
                                }
                            });
                }
            });


        }
    }

    @Override
    public String getU3dCallbackObj() {
        return "GamePlayerAdapter";
    }
}
