/*
 * Plays background music the way Unity does through PlaybackServiceWrap, with RealTimeAudioTrack
 * making written audio take real time so that tracks end on their own. Before each test the wrap's
 * static binder and play info are cleared, and the play list is reset to sequence mode with no
 * play limit. Setup also points the play list at a fresh report file and copies two bundled tracks
 * into the files dir before adding them. Tests reach the bound PlaybackService by reflection on
 * the binder and use playOut to wait for the player's work thread to finish a track. They then
 * check the info JSON, the notification, the report lines and how the next track is chosen.
 */
package com.beltador.playbackservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.beltador.androidplugin.PlaybackServiceWrap;
import com.beltador.androidplugin.PluginTestCase;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.List;

@Config(shadows = RealTimeAudioTrack.class)
public class BackgroundMusicTest extends PluginTestCase {
    /**
     * The play list writes its report lines here; the file is deleted before each test, so line
     * counts start at zero.
     */
    private File report;

    /**
     * If the resource is missing, the stream is null and Files.copy throws, so a missing test
     * track fails setup instead of giving an empty file.
     */
    private String copy(String name) throws Exception {
        File file = new File(activity.getFilesDir(), name);
        try (InputStream in = getClass().getResourceAsStream("/music/" + name)) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return file.getPath();
    }

    /** What Unity does to add a track. */
    private static int add(int id, String name, String path, String lyrics) {
        Music music = new Music();
        music.id = id;
        music.tag = "bgm";
        music.name = name;
        music.filepath = path;
        music.key = "key-" + id;
        // null lyrics are passed for the second track, which has none.
        music.parseLyrics(lyrics);
        // Add returns the track's index in the list: 0 for the first track added in setup and 1
        // for the second.
        return PlayList.Add(music);
    }

    @Before
    public void tracksAndService() throws Exception {
        // each test is a new game process: nothing bound yet
        for (String name : new String[]{"musicServiceBinder", "playInfo"}) {
            // Both fields are static, so set(null, null) clears them on the class; without this
            // the next test would reuse the previous test's binder.
            Field field = PlaybackServiceWrap.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        PlayList.Reset();
        PlayList.SetConfig(PlaybackService.PLAY_MODE, PlaybackService._PLAY_MODE_SEQUENCE);
        // A limit of 0 lets tracks play through, which the first test needs; the limit test sets
        // it to 1.
        PlayList.SetConfig("max_play_duration", 0);
        report = new File(activity.getFilesDir(), "music-report.txt");
        report.delete();
        PlayList.SetReportFilePth(report.getPath());
        // Two lyric lines cover 0–1000 and 1000–2000 ms of the 2-second track, so GetLyric(1.5f)
        // later falls in the second line.
        assertEquals(0, add(11, "First", copy("first.ogg"), "{\"lyrics\":[{\"from\":0,\"to\":1000,\"content\":\"la la\"},{\"from\":1000,\"to\":2000,\"content\":\"lu lu\"}]}"));
        assertEquals(1, add(12, "Second", copy("second.ogg"), null));
    }

    /** The service that Unity's calls are bound to. */
    private static PlaybackService boundService() throws Exception {
        Field binder = PlaybackServiceWrap.class.getDeclaredField("musicServiceBinder");
        binder.setAccessible(true);
        // this$0 is the field an inner class instance keeps for its outer instance, so it leads
        // from the binder to the service that made it.
        Field outer = PlaybackService.MusicServiceBinder.class.getDeclaredField("this$0");
        outer.setAccessible(true);
        return (PlaybackService) outer.get(binder.get(null));
    }

    /** Lets the player's thread finish the track, then the main thread hear of it. */
    private void playOut() throws Exception {
        PlaybackService service = boundService();
        // Waits up to 10 s for the work thread to end the track; without the join, the main looper
        // would be idled before the end-of-track message was posted.
        if (service.player != null && service.player.workThread != null) service.player.workThread.join(10000);
        idle();
    }

    private JSONObject info() throws Exception {
        return new JSONObject(PlaybackServiceWrap.GetBackgroundMusicInfo());
    }

    @Test
    public void unityPlaysTracksSeesTheirInfoAndStopsWithAReport() throws Exception {
        // Nothing has played yet, so the info is an empty JSON object.
        assertEquals("{}", PlaybackServiceWrap.GetBackgroundMusicInfo());
        // A third track, index 2, whose file does not exist; it shows later that a track that
        // can't open is skipped.
        add(13, "Missing", new File(activity.getFilesDir(), "missing.ogg").getPath(), null);
        PlaybackServiceWrap.PlayBackgroundMusic(0, 0.5f);
        idle();
        JSONObject playing = info();
        assertEquals("bgm", playing.getString("tag"));
        assertEquals(11, playing.getInt("id"));
        assertTrue(playing.getBoolean("playing"));
        // Duration is in seconds: the first file lasts 2.0 s.
        assertEquals(2.0f, PlayList.Duration(), 0.01f);

        Notification notification = shadowOf(activity.getSystemService(NotificationManager.class)).getNotification(1);
        assertEquals("First", notification.extras.getString(Notification.EXTRA_TITLE));
        // bigContentView is a RemoteViews; apply inflates it so that its texts can be read.
        View big = notification.bigContentView.apply(activity, null);
        // The 2-second duration is shown as minutes:seconds.
        assertEquals("00:02", ((TextView) big.findViewById(R.id.textDuration)).getText().toString());
        assertEquals("First", ((TextView) big.findViewById(R.id.lblTitle)).getText().toString());
        assertTrue(((android.widget.ImageView) big.findViewById(R.id.imageArtist)).getDrawable() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));   // the progress tick
        notification = shadowOf(activity.getSystemService(NotificationManager.class)).getNotification(1);
        // After one second the notification text shows the lyric line for 0–1000 ms.
        assertEquals("la la", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("lu lu", PlayList.GetLyric(1.5f));

        playOut();   // the first ends: the second plays
        assertEquals(12, info().getInt("id"));
        playOut();   // the second ends: the missing one can't open, so the next is tried
        // The extra 500 ms lets the main thread move on after index 2 fails to open; sequence mode
        // then wraps to index 0, id 11.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(11, info().getInt("id"));

        PlaybackServiceWrap.StopBackgroundMusic();
        idle();
        // In the first report line, field 0 is the track id, field 2 is not less than field 1, and
        // field 5 is the 2-second duration.
        String[] line = Files.readAllLines(report.toPath()).get(0).split(",");
        assertEquals("11", line[0]);
        assertTrue(Long.parseLong(line[2]) >= Long.parseLong(line[1]));
        assertEquals(2.0f, Float.parseFloat(line[5]), 0.01f);
        // The service must have stopped itself, not been stopped from outside.
        assertTrue(shadowOf(boundService()).isStoppedBySelf());
        assertFalse(info().getBoolean("playing"));
    }

    @Test
    public void notificationActionsControlPlayback() throws Exception {
        PlaybackServiceWrap.PlayBackgroundMusic(0, 0);
        idle();
        PlaybackService service = boundService();
        // onStartCommand is called directly with each notification action, and each call gets a
        // new start id.
        service.onStartCommand(new Intent(activity, PlaybackService.class).setAction("PLAY_PAUSE_ACTION"), 0, 2);
        assertFalse(service.player.isPlaying());
        assertFalse(info().getBoolean("playing"));
        service.onStartCommand(new Intent(activity, PlaybackService.class).setAction("PLAY_PAUSE_ACTION"), 0, 3);
        assertTrue(service.player.isPlaying());
        assertTrue(info().getBoolean("playing"));
        service.onStartCommand(new Intent(activity, PlaybackService.class).setAction("NEXT_ACTION"), 0, 4);
        assertEquals(12, info().getInt("id"));
        service.onStartCommand(new Intent(activity, PlaybackService.class).setAction("PREV_ACTION"), 0, 5);
        assertEquals(11, info().getInt("id"));
        // MODE_ACTION moves the mode from sequence to random.
        service.onStartCommand(new Intent(activity, PlaybackService.class).setAction("MODE_ACTION"), 0, 6);
        assertEquals(PlaybackService._PLAY_MODE_RANDOM, PlayList.GetConfig(PlaybackService.PLAY_MODE));

        PlayList.SetConfig(PlaybackService.PLAY_MODE, PlaybackService._PLAY_MODE_SINGLE);
        playOut();   // a single track repeats when it ends
        assertEquals(11, info().getInt("id"));
        assertTrue(info().getBoolean("playing"));
        PlaybackServiceWrap.StopBackgroundMusic();
        idle();
    }

    @Test
    public void maxPlayDurationStopsAtOnceOrAfterTheTrack() throws Exception {
        // A limit of 1 with the default stop mode stops playback mid-track once a second has
        // passed and writes one report line.
        PlayList.SetConfig("max_play_duration", 1);
        PlaybackServiceWrap.PlayBackgroundMusic(0, 0);
        idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(info().getBoolean("playing"));
        assertEquals(1, Files.readAllLines(report.toPath()).size());

        // With stop_mode 1 the limit lets the current track finish and then stops without moving
        // on, so the id stays 11 and a second report line is written.
        PlayList.SetConfig("stop_mode", 1);
        PlaybackServiceWrap.PlayBackgroundMusic(0, 0);
        idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(info().getBoolean("playing"));   // the track plays to its end
        playOut();
        assertFalse(info().getBoolean("playing"));
        assertEquals(11, info().getInt("id"));
        assertEquals(2, Files.readAllLines(report.toPath()).size());
        PlayList.SetConfig("stop_mode", 0);
    }

    @Test
    public void nextFollowsThePlayMode() {
        // Opening and closing index 1 makes it the current track, so each Next below starts from 1
        // in a two-track list.
        PlayList.Open(1);
        PlayList.close();
        assertEquals(0, PlayList.Next(1, false));    // sequence wraps forward
        assertEquals(0, PlayList.Next(-1, true));    // and back
        PlayList.SetConfig(PlaybackService.PLAY_MODE, PlaybackService._PLAY_MODE_SINGLE);
        assertEquals(1, PlayList.Next(1, false));    // a track that ends repeats
        assertEquals(0, PlayList.Next(1, true));     // the player's next moves on
        PlayList.SetConfig(PlaybackService.PLAY_MODE, PlaybackService._PLAY_MODE_RANDOM);
        // With two tracks, the only other index is 0, so the random result is fixed.
        assertEquals(0, PlayList.Next(1, false));    // another track, at random
        PlayList.Reset();
        // After Reset the list is empty, and Next returns -1.
        assertEquals(-1, PlayList.Next(1, true));
        // An unset key returns the default that is passed in.
        assertEquals(7, PlayList.GetConfig("missing", 7));
    }
}
