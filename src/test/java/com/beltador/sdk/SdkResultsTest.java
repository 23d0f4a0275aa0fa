/*
 * Checks the SDK's result objects. A share channel's plugin passes each Share response to the
 * listener given to init as a ShareResult, each result type writes its fields as JSON strings, and
 * NSDKMsg takes its messages from the app's texts.
 */
package com.beltador.sdk;

import static org.junit.Assert.assertEquals;

import android.Manifest;

import com.beltador.androidplugin.PluginTestCase;
import com.beltador.sdk.channels.paper.PaperPlugin;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class SdkResultsTest extends PluginTestCase {

    @Test
    public void shareChannelReportsResultsToTheListener() {
        List<ShareResult> results = new ArrayList<>();
        PaperPlugin plugin = new PaperPlugin();
        plugin.onCreate(activity);
        // results::add collects the ShareResults in order, so their indexes follow the onResp
        // calls.
        plugin.init(activity, results::add);
        plugin.setUserInfo(new GameUserInfo("updateInfo"));
        plugin.share(new ShareParams(2));

        // Codes 180 and 182 pass through with an empty message, and the given text is not used.
        // Code 7 comes out as 181 with the message "timeout7" (the text followed by the code) and
        // share mode 2 from ShareParams.
        Share.getIntance().onResp(180, "ignored");
        Share.getIntance().onResp(182, "ignored");
        Share.getIntance().onResp(7, "timeout");
        assertEquals(3, results.size());
        assertEquals(180, results.get(0).getErrCode());
        assertEquals("", results.get(0).getMsg());
        assertEquals(182, results.get(1).getErrCode());
        assertEquals(181, results.get(2).getErrCode());
        assertEquals("timeout7", results.get(2).getMsg());
        assertEquals(2, results.get(2).getShareMode());
    }

    @Test
    public void resultsWriteTheirJson() throws Exception {
        // A null message becomes an empty string, and numbers and booleans are written as JSON
        // strings too.
        JSONObject base = new JSONObject(new NSDKResult(3, null).toJson());
        assertEquals("3", base.getString("errCode"));
        assertEquals("", base.getString("msg"));
        assertEquals("true", base.getString("showToast"));

        JSONObject login = new JSONObject(new LoginResult(100, "a+b=c", "open-1", "").toJson());
        // The token comes out URL-encoded: + becomes %2B and = becomes %3D.
        assertEquals("a%2Bb%3Dc", login.getString("token"));
        assertEquals("open-1", login.getString("openId"));

        JSONObject adault = new JSONObject(new AdaultResult(110, 18, 2, "info", "ok").toJson());
        assertEquals("18", adault.getString("age"));
        assertEquals("2", adault.getString("adaultCode"));
        assertEquals("info", adault.getString("extrnInfo"));

        JSONObject share = new JSONObject(new ShareResult(181, 1, "no network").toJson());
        assertEquals("181", share.getString("errCode"));
        assertEquals("1", share.getString("shareMode"));
        assertEquals("no network", share.getString("msg"));
    }

    @Test
    public void messagesComeFromTheAppTexts() {
        // A non-empty given text is used as it stands. An empty or null one falls back to the
        // app's text for the code, and an unknown code gets the generic text.
        assertEquals("given text", NSDKMsg.getErrorMsg(130, "given text"));
        assertEquals("Payment succeeded.", NSDKMsg.getErrorMsg(130, ""));
        assertEquals("The picture to share was not found.", NSDKMsg.getErrorMsg(193, null));
        assertEquals("Unknown error.", NSDKMsg.getErrorMsg(999, ""));
        assertEquals("Microphone: to record your voice in the game.", NSDKMsg.getPermissionMsg(Manifest.permission.RECORD_AUDIO));
        // A permission that has no text of its own comes back as its own name.
        assertEquals(Manifest.permission.CAMERA, NSDKMsg.getPermissionMsg(Manifest.permission.CAMERA));
    }
}
