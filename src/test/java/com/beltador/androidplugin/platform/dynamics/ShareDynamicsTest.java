/*
 * Covers the two picture-sharing modules, Facebook and Instagram, from the case where the app is
 * missing to the result that comes back from the other app. Each share is started with invoke, the
 * started intent is taken from the activity, and its result is handed back through receiveResult
 * so the module can answer Unity. Replies under each share's key are read from FacebookAdapter or
 * InstagramAdapter. The failure paths checked here show an alert or a toast and send no message.
 */
package com.beltador.androidplugin.platform.dynamics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;

import com.beltador.androidplugin.PluginTestCase;
import com.facebook.share.widget.ShareDialog;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

public class ShareDynamicsTest extends PluginTestCase {
    private static final String FACEBOOK = FacebookDynamic.class.getName();
    private static final String INSTAGRAM = InstagramDynamic.class.getName();

    @Test
    public void facebookShareWithoutTheAppShowsAnAlert() {
        // No package named ShareDialog.APP_PACKAGE is installed yet, so the share stops at an
        // alert and sends nothing.
        invoke(FACEBOOK, "share", "/none.png", "fbKey");
        assertEquals("Facebook is not installed, so the picture can't be shared.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(UnityPlayer.messages.isEmpty());
    }

    @Test
    public void facebookShareReportsTheAppsResultThroughTheActivity() throws Exception {
        PackageInfo facebook = new PackageInfo();
        // Installing a package under the Facebook app's name is enough for the module to treat the
        // app as present.
        facebook.packageName = ShareDialog.APP_PACKAGE;
        shadowOf(activity.getPackageManager()).installPackage(facebook);
        // Two rounds with different keys show that each answer is reported under the key of its
        // own share.
        for (String key : new String[]{"first", "second"}) {
            File image = new File(activity.getFilesDir(), key + ".png");
            try (FileOutputStream out = new FileOutputStream(image)) {
                // A 4x4 PNG is written so that the share has a real, decodable picture.
                Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            invoke(FACEBOOK, "share", image.getPath(), key);
            // Nothing is sent while the app's screen is open; the reply waits for its result.
            assertTrue(replies("FacebookAdapter", key).isEmpty());
            answer(new Intent().putExtra(ShareDialog.EXTRA_POST_ID, "post-" + key), Activity.RESULT_OK);
            List<String> replies = replies("FacebookAdapter", key);
            assertEquals(1, replies.size());
            // Each share gets exactly one reply, with errCode 180 for a result that carries a post
            // id.
            assertEquals("180", new JSONObject(replies.get(0)).getString("errCode"));
        }

        // With the app installed, even a missing picture reaches the app's screen, because
        // answer() needs a started intent to respond to.
        invoke(FACEBOOK, "share", "/none.png", "cancelKey");
        answer(null, Activity.RESULT_CANCELED);
        // A cancelled result only shows a toast; an error extra shows the FacebookException text,
        // here offline.
        assertEquals("Sharing cancelled.", ShadowToast.getTextOfLatestToast());
        invoke(FACEBOOK, "share", "/none.png", "errorKey");
        answer(new Intent().putExtra(ShareDialog.EXTRA_ERROR, "offline"), Activity.RESULT_OK);
        assertEquals("com.facebook.FacebookException: offline", ShadowToast.getTextOfLatestToast());
        // Only the two successful shares reached Unity; the cancelled and failed ones added no
        // message.
        assertEquals(2, UnityPlayer.messages.size());
    }

    /** The Facebook app's answer to the share screen it was started with. */
    private void answer(Intent data, int resultCode) {
        // Fails unless the last share actually started the Facebook app for a result.
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ShareDialog.APP_PACKAGE, started.getPackage());
        shadowOf(activity).receiveResult(started, resultCode, data);
        idle();
    }

    @Test
    public void instagramShareChecksTheAppAndTheFile() throws Exception {
        invoke(INSTAGRAM, "instagramShare", "/none.png", "text", "igKey");
        // The app is checked first and the file second, and neither failure reaches Unity.
        assertEquals("Instagram is not installed, so the picture can't be shared.", ShadowToast.getTextOfLatestToast());

        PackageInfo instagram = new PackageInfo();
        instagram.packageName = "com.instagram.android";
        shadowOf(activity.getPackageManager()).installPackage(instagram);
        invoke(INSTAGRAM, "instagramShare", "/none.png", "text", "igKey");
        assertEquals("The picture to share was not found.", ShadowToast.getTextOfLatestToast());
        assertTrue(UnityPlayer.messages.isEmpty());

        File image = new File(activity.getFilesDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            out.write(new byte[]{1, 2, 3});
        }
        invoke(INSTAGRAM, "instagramShare", image.getPath(), "text", "igKey");
        // The share goes out through a chooser that wraps the send intent, whose stream is a
        // content URI from the app's file provider rather than a file path.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.beltador.androidplugin.fileprovider", uri.getAuthority());
        // Fails, with early reply as the unexpected value, if any reply came before the chooser's
        // result.
        assertNull(replies("InstagramAdapter", "igKey").isEmpty() ? null : "early reply");

        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null);
        idle();
        // The chooser's OK result gives errCode 180, as with Facebook.
        assertEquals("180", new JSONObject(replies("InstagramAdapter", "igKey").get(0)).getString("errCode"));
    }
}
