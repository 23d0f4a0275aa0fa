package com.beltador.androidplugin.platform.dynamics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.beltador.androidplugin.PluginTestCase;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.widget.ShareDialog;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class ShareDynamicsTest extends PluginTestCase {
    private static final String FACEBOOK = FacebookDynamic.class.getName();
    private static final String INSTAGRAM = InstagramDynamic.class.getName();

    @After
    public void uninstallFacebook() {
        ShareDialog.installedApp = null;
    }

    @Test
    public void facebookShareWithoutTheAppShowsAnAlert() {
        invoke(FACEBOOK, "share", "/none.png", "fbKey");
        assertEquals("Facebook is not installed, so the picture can't be shared.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(UnityPlayer.messages.isEmpty());
    }

    @Test
    public void facebookShareReportsThroughTheDialogCallback() throws Exception {
        List<Integer> photos = new ArrayList<>();
        String[] outcome = {"success"};
        ShareDialog.installedApp = (activity, content, callback) -> {
            photos.add(content.getPhotos().size());
            if (outcome[0].equals("success")) callback.onSuccess(new Sharer.Result("post"));
            else if (outcome[0].equals("cancel")) callback.onCancel();
            else callback.onError(new FacebookException("offline"));
        };
        invoke(FACEBOOK, "share", "/none.png", "fbKey");
        List<String> replies = replies("FacebookAdapter", "fbKey");
        assertEquals(1, replies.size());
        assertEquals("180", new JSONObject(replies.get(0)).getString("errCode"));

        outcome[0] = "cancel";
        invoke(FACEBOOK, "share", "/none.png", "fbKey");
        assertEquals("Sharing cancelled.", ShadowToast.getTextOfLatestToast());
        outcome[0] = "error";
        invoke(FACEBOOK, "share", "/none.png", "fbKey");
        assertEquals("com.facebook.FacebookException: offline", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(1, 1, 1), photos);
        assertEquals(1, replies("FacebookAdapter", "fbKey").size());
    }

    @Test
    public void instagramShareChecksTheAppAndTheFile() throws Exception {
        invoke(INSTAGRAM, "instagramShare", "/none.png", "text", "igKey");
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
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.beltador.androidplugin.fileprovider", uri.getAuthority());
        assertNull(replies("InstagramAdapter", "igKey").isEmpty() ? null : "early reply");

        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null);
        idle();
        assertEquals("180", new JSONObject(replies("InstagramAdapter", "igKey").get(0)).getString("errCode"));
    }
}
