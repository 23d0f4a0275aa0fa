/*
 * Drives the Google sign-in module through three paths. With no account signed in it shows the
 * sign-in screen, with one it signs in silently, and after sign-out and a cancelled screen it
 * sends a failure reply. Results are fed back through the activity, and replies are read under the
 * success and failure keys given to each sign-in call.
 */
package com.beltador.androidplugin.platform.dynamics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.beltador.androidplugin.PluginTestCase;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

public class GamePlayerDynamicTest extends PluginTestCase {
    private static final String GAME_PLAYER = GamePlayerDynamic.class.getName();

    private Intent nextSignInScreen() {
        // Takes the next activity started for a result, so each call consumes one; null means
        // nothing new was started.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        return started == null ? null : started.intent;
    }

    @Test
    public void signInFallsBackToTheSignInScreenThenSignsInSilently() throws Exception {
        invoke(GAME_PLAYER, "gamePlayerInit", "web-client");
        // There is no account yet, so the module starts the sign-in screen instead of answering.
        invoke(GAME_PLAYER, "gamePlayerSignIn", "okKey", "failKey");
        Intent screen = nextSignInScreen();
        assertEquals(GoogleSignIn.ACTION_SIGN_IN, screen.getAction());

        // The extras map onto the reply: EXTRA_ID becomes openId, EXTRA_ID_TOKEN becomes token and
        // EXTRA_DISPLAY_NAME becomes displayName.
        Intent account = new Intent().putExtra(GoogleSignIn.EXTRA_ID, "player-1")
                .putExtra(GoogleSignIn.EXTRA_ID_TOKEN, "token-1").putExtra(GoogleSignIn.EXTRA_DISPLAY_NAME, "Ann");
        shadowOf(activity).receiveResult(screen, Activity.RESULT_OK, account);
        idle();
        List<String> replies = replies("GamePlayerAdapter", "okKey");
        JSONObject json = new JSONObject(replies.get(0));
        assertEquals("token-1", json.getString("token"));
        assertEquals("player-1", json.getString("openId"));
        assertEquals("Ann", json.getString("displayName"));

        // Now signed in, no screen opens and a second success reply arrives straight away.
        invoke(GAME_PLAYER, "gamePlayerSignIn", "okKey", "failKey");
        assertNull(nextSignInScreen());
        assertEquals(2, replies("GamePlayerAdapter", "okKey").size());

        invoke(GAME_PLAYER, "gamePlayerSignOut");
        // Signing out makes the next sign-in show the screen again; cancelling it with status 7
        // sends exactly one failure reply, the text 7.
        invoke(GAME_PLAYER, "gamePlayerSignIn", "okKey", "failKey");
        shadowOf(activity).receiveResult(nextSignInScreen(), Activity.RESULT_CANCELED,
                new Intent().putExtra(GoogleSignIn.EXTRA_STATUS, 7));
        idle();
        assertEquals(List.of("7"), replies("GamePlayerAdapter", "failKey"));
    }
}
