/*
 * Plays audio tracks from PlayList through an OGGPlayer and mirrors the playback in a foreground
 * media notification and a MediaSession. Clients call the static Connect, which starts and binds
 * the service and then runs a BinderTask holding the MusicServiceBinder. Notification buttons send
 * PendingIntents back to the service, and onStartCommand dispatches them by action. Each track
 * goes through playInner: it releases the old player, opens the item, creates a new player,
 * requests audio focus and listens for state changes, which rebuild the notification or advance to
 * the next track. cachedStatus holds the current track's details for info queries and for the
 * report sent when stopInner releases the player. One Handler drives a once-a-second progress loop
 * and an optional stop timer.
 */
package com.beltador.playbackservice;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.RemoteViews;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class PlaybackService extends Service {
    private static final String TAG = "PlaybackService";
    /**
     * The same id names the channel when it is created and is set on the builder, so the
     * notification lands in that channel.
     */
    private static final String CHANNEL_ID = "evol music player";
    /**
     * startForeground and every later notify call use this id, so they all update one notification
     * instead of posting new ones.
     */
    private static final int NOTIFICATION_ID = 1;
    /**
     * These strings are Intent actions built by pendingIntentOfAction and matched again in
     * onStartCommand, so both sides must use the same constants.
     */
    private static final String PLAY_PAUSE_ACTION = "PLAY_PAUSE_ACTION";
    private static final String PREV_ACTION = "PREV_ACTION";
    private static final String NEXT_ACTION = "NEXT_ACTION";
    private static final String STOP_ACTION = "STOP_ACTION";
    private static final String MODE_ACTION = "MODE_ACTION";
    private AudioManager audioManager;
    NotificationManager notificationManager;
    /**
     * Holds the small view at index 0 and the big view at index 1. It is replaced on every
     * createNotificationChannel call, so setters edit the current pair.
     */
    RemoteViewsContainer notificationLayout;
    Notification.Builder notificationBuilder;
    /**
     * Null whenever no track is loaded, which is before the first play and after stopInner; most
     * methods check it before use.
     */
    OGGPlayer player;
    private MusicServiceBinder binder;
    private MediaSession mediaSession;
    private MediaMetadata.Builder metadataBuilder;
    /**
     * Armed by stopTimer in the stop-after-track mode and checked on the player's STOP state. Each
     * new playInner start clears it, so it only covers the track playing when the timer fired.
     */
    private boolean stop_after_current_music = false;
    /**
     * Created on the thread that constructs the service, so stopTimer, updateProgress and the
     * delayed nextInner all run on that thread's looper.
     */
    private final Handler handler = new Handler();
    /**
     * Fires after max_play_duration seconds of manually started playback. A stop_mode of 0 stops
     * at once; any other value lets the current track end and stops on its STOP state.
     */
    private final Runnable stopTimer = new Runnable() {
        @Override
        public void run() {
            if (PlayList.GetConfig("stop_mode", 0) == 0) {
                cachedStatus.playing = false;
                stopInner();
            } else {
                stop_after_current_music = true;
            }
        }
    };
    /**
     * Reposts itself every 1000 ms only while the player is playing. Once playback pauses or the
     * player is null the loop ends, and only createNotificationChannel starts it again.
     */
    private final Runnable updateProgress = new Runnable() {
        final int last_progress = -1;
        final String last_content = "---";

        @Override
        public void run() {
            if (player != null && player.isPlaying()) {
                float pos = player.getCurrentPosition();
                // The cast truncates, so 45 s into a 180 s track gives 45 / 180 * 100 = 25.
                int percent = (int) (pos / PlayList.Duration() * 100);
                String lyrics = getLyrics(pos);
                // The notification is refreshed only when percent is not -1 and the lyric is not
                // "---". Either way the loop is rescheduled below.
                if (-1 != percent && !Objects.equals(lyrics, "---")) {
                    setProgress(percent);
                    // Whole seconds split into minutes and seconds, e.g. 125.7 gives t = 125, m =
                    // 2, s = 5, shown as "02:05".
                    int t = (int) Math.floor(pos);
                    int m = t / 60;
                    int s = t % 60;
                    notificationLayout.setTextViewText(R.id.textTime, String.format(Locale.getDefault(), "%02d:%02d", m, s));
                    setText(lyrics);
                    notificationManager.notify(NOTIFICATION_ID, buildNotification());
                }
                handler.postDelayed(this, 1000);
            }
        }
    };
    /**
     * Details of the track last started. They stay after stopInner, so info queries can still
     * report the stopped track.
     */
    CachedStatus cachedStatus = new CachedStatus();
    /**
     * A transient loss pauses playback and remembers it. A permanent loss stops the whole service,
     * and a regained focus resumes only what a transient loss paused.
     */
    private final AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        // Kept in the listener across callbacks, because a loss and the following gain arrive as
        // separate calls.
        boolean resume_play = false;

        @Override
        public void onAudioFocusChange(int focusChange) {
            Log.d(TAG, "onAudioFocusChange: " + focusChange);
            if (player == null) {
                return;
            }
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    if (player.isPlaying()) {
                        resume_play = true;
                        player.pause();
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    if (player.isPlaying()) {
                        // stopInner releases the player and stops the service. Unlike the binder's
                        // stop, it leaves cachedStatus.playing as it was.
                        stopInner();
                    }
                    break;
                case AudioManager.AUDIOFOCUS_GAIN:
                    if (!player.isPlaying() && resume_play) {
                        player.start();
                    }
                    // Cleared on every gain so a later gain does not restart a track the user
                    // paused.
                    resume_play = false;
                    break;
            }

        }
    };


    /**
     * The three play-mode values. MODE_ACTION steps through them as (mode + 1) % 3, so mode 2
     * wraps back to 0.
     */
    public static final int _PLAY_MODE_SEQUENCE = 0;
    public static final int _PLAY_MODE_RANDOM = 1;
    public static final int _PLAY_MODE_SINGLE = 2;
    public static final String PLAY_MODE = "play_mode";

    /**
     * Connect fills binder before it posts the task, and sets it to null before posting again on
     * disconnect, so run() must check for null.
     */
    public abstract static class BinderTask implements Runnable {
        public MusicServiceBinder binder;
    }

    public class MusicServiceBinder extends Binder {
        public int addMusic(Music music) {
            return PlayList.Add(music);
        }

        public void prevMusic() {
            prevInner();
        }

        public void nextMusic() {
            nextInner();
        }

        /**
         * Counts as a manual play, so it rearms the max-play-duration timer. The one-argument
         * overload starts the track from 0.
         */
        public void play(int idx, float position) {
            playInner(idx, position, true);
        }

        public void play(int idx) {
            playInner(idx, 0, true);
        }

        public void pause() {
            pauseInner();
        }

        /**
         * playing is cleared before stopInner so that later info queries report the stopped state.
         */
        public void stop() {
            cachedStatus.playing = false;
            stopInner();
        }

        /**
         * Uses the live player position while a player exists, and otherwise the position
         * stopInner saved. An empty tag means no track has been started, which gives "{}".
         * Otherwise the object holds tag, id, position and playing.
         */
        public String getPlayingMusicInfo() {
            String tag = cachedStatus.tag;
            int id = cachedStatus.id;
            float pos = cachedStatus.position;
            boolean play = cachedStatus.playing;
            if (player != null) {
                pos = player.getCurrentPosition();
            }
            if (Objects.equals(tag, "")) {
                return "{}";
            }
            JSONObject t = new JSONObject();
            try {
                t.put("tag", tag);
                t.put("id", id);
                t.put("position", pos);
                t.put("playing", play);
            } catch (JSONException e) {
                // put only fails on values JSON cannot hold, such as NaN; that failure is rethrown
                // unchecked.
                throw new RuntimeException(e);
            }
            return t.toString();
        }

        public float getPosition() {
            if (player != null) {
                return player.getCurrentPosition();
            }
            // -1 marks "no player", as getCurrentPosition does.
            return -1;
        }

        public float getDuration() {
            return PlayList.Duration();
        }
    }

    public PlaybackService() {
    }

    /**
     * Builds the notification and calls startForeground right away. A service started with
     * startForegroundService, as Connect does on Android O and later, must do that promptly.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        binder = new MusicServiceBinder();
        mediaSession = new MediaSession(this, "PlaybackService");
        metadataBuilder = new MediaMetadata.Builder();
        createNotificationChannel();
    }

    /**
     * Frees the session and player, then gives up audio focus so the listener gets no more
     * callbacks.
     */
    @Override
    public void onDestroy() {
        if (mediaSession != null) {
            mediaSession.release();
            mediaSession = null;
        }
        if (player != null) {
            player.release();
        }
        audioManager.abandonAudioFocus(audioFocusListener);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Rebuilds the whole notification: views, builder, progress, title, icon, and the foreground
     * state. It runs from onCreate and again on every PLAYING state, and each call replaces the
     * views and the builder. The channel itself is created only on the first call, while
     * notificationManager is still null.
     */
    private void createNotificationChannel() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                CharSequence name = getString(R.string.channel_name);
                String description = getString(R.string.channel_description);
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_HIGH);
                channel.setDescription(description);
                channel.setShowBadge(false);
                channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
                channel.setSound(null, null);
                notificationManager.createNotificationChannel(channel);
            }
        }
        // Width in dp: screens narrower than 320 dp get the alternate big layout.
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        float screenHeight = displayMetrics.heightPixels / displayMetrics.density;
        float screenWidth = displayMetrics.widthPixels / displayMetrics.density;
        Log.d(TAG, "Width: " + screenWidth + " Height: " + screenHeight);

        notificationLayout = new RemoteViewsContainer(
                new RemoteViews(getPackageName(), R.layout.playing_controller_small),
                new RemoteViews(getPackageName(), screenWidth < 320 ? R.layout.playing_controller_big_n : R.layout.playing_controller_big)
        );
        // With one track or none, prev and next show the empty icon. Their click intents are still
        // set below.
        int cnt = PlayList.Count();
        updateButton(R.id.btnNext, cnt > 1 ? R.drawable.ic_media_next : R.drawable.ic_media_empty);
        updateButton(R.id.btnPrev, cnt > 1 ? R.drawable.ic_media_previous : R.drawable.ic_media_empty);
        int t = (int) Math.floor(PlayList.Duration());
        int m = t / 60;
        int s = t % 60;
        notificationLayout.setTextViewText(R.id.textDuration, String.format(Locale.getDefault(), "%02d:%02d", m, s));
        notificationLayout.setOnClickPendingIntent(R.id.btnPlay, pendingIntentOfAction(PLAY_PAUSE_ACTION));
        notificationLayout.setOnClickPendingIntent(R.id.btnPrev, pendingIntentOfAction(PREV_ACTION));
        notificationLayout.setOnClickPendingIntent(R.id.btnNext, pendingIntentOfAction(NEXT_ACTION));

        // Opens the activity class that Connect recorded. If an alias component was found, it
        // replaces the target component.
        Intent notificationIntent = new Intent(this, _mainActivity);

        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (_enabledComponent != null) {
            notificationIntent.setComponent(_enabledComponent);
        }
        // The flag pair keeps one reusable content PendingIntent whose extras are replaced on each
        // rebuild.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );
        // On O and later the custom views go through the builder; below O, buildNotification
        // attaches them instead.
        notificationBuilder = new Notification.Builder(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBuilder
                    .setChannelId(CHANNEL_ID)
                    .setBadgeIconType(Notification.BADGE_ICON_NONE)
                    .setCustomContentView(notificationLayout.Get(0))
                    .setCustomBigContentView(notificationLayout.Get(1));
        }
        notificationBuilder
                .setSmallIcon(android.R.drawable.stat_notify_more)
                .setPriority(Notification.PRIORITY_MAX)
                .setContentIntent(pendingIntent)
                .setDeleteIntent(pendingIntentOfAction(STOP_ACTION))
                .setCategory(Notification.CATEGORY_TRANSPORT)
                .setVisibility(Notification.VISIBILITY_PRIVATE)
                .setOnlyAlertOnce(true).setLocalOnly(true).setShowWhen(false)
                .setOngoing(true);

        // Starts the bar at the live position when a player exists, or at 0 before the first play.
        if (player != null) {
            setProgress((int) (player.getCurrentPosition() / PlayList.Duration() * 100));
        } else {
            setProgress(0);
        }
        updateLyrics();
        setPlayButton(player != null && player.isPlaying());
        setIcon(PlayList.GetIcon());
        setTitle(PlayList.navGetName());
        updatePlayMode();
        // MediaMetadata duration is in milliseconds, so a 180.5 s track is stored as 180500.
        metadataBuilder.putLong(MediaMetadata.METADATA_KEY_DURATION, (long) (PlayList.Duration() * 1000));

        // The type argument exists from API 29 on. Later notify calls use the same
        // NOTIFICATION_ID, so they update this notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(NOTIFICATION_ID, buildNotification(), ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
        } else {
            startForeground(NOTIFICATION_ID, buildNotification());
        }
        // Removing first keeps a single progress loop even though this method runs on every
        // PLAYING state.
        handler.removeCallbacks(updateProgress);
        handler.post(updateProgress);
        showLockScreenControls();
    }

    static ComponentName _enabledComponent;
    static Class<?> _mainActivity;

    /**
     * Below O the custom views are assigned to the built Notification's contentView and
     * bigContentView fields, because the builder calls that set them only run on O and later.
     */
    Notification buildNotification() {
        Notification notification = notificationBuilder.build();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            notification.contentView = notificationLayout.Get(0);
            notification.bigContentView = notificationLayout.Get(1);
        }
        return notification;
    }

    /**
     * All service PendingIntents use request code 0. Because their actions differ, the intents do
     * not match, so each button keeps its own PendingIntent.
     */
    PendingIntent pendingIntentOfAction(String action) {
        Intent intent = new Intent(this, PlaybackService.class);
        intent.setAction(action);
        return PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * -1 when nothing is loaded. setPlayButton clamps it to 0 before passing it to the session.
     */
    float getCurrentPosition() {
        if (player == null) {
            return -1;
        }
        return player.getCurrentPosition();
    }

    private String getLyrics(float position) {
        return PlayList.GetLyric(position);
    }

    /**
     * Puts the current line into the notification text and the session's subtitle. It does nothing
     * while no player exists.
     */
    private void updateLyrics() {
        if (player != null) {
            String lyric = getLyrics(player.getCurrentPosition());
            setText(lyric);
            if (mediaSession != null) {
                metadataBuilder.putText(MediaMetadata.METADATA_KEY_DISPLAY_SUBTITLE, lyric);
                mediaSession.setMetadata(metadataBuilder.build());
            }
        }
    }

    /**
     * Does nothing until the first layout exists. It updates both the custom progress bar and the
     * builder's standard bar on a 0–100 scale, and reports the position to the session in
     * milliseconds.
     */
    private void setProgress(int progress) {
        if (notificationLayout != null) {
            notificationLayout.setProgressBar(R.id.progressBar, 100, progress, false);
            notificationBuilder.setProgress(100, progress, false);
            if (mediaSession != null) {
                if (player != null) {
                    long position = (long) (player.getCurrentPosition() * 1000);
                    mediaSession.setPlaybackState(new PlaybackState.Builder().setState(PlaybackState.STATE_PLAYING, position, 1.0f).build());
                } else {
                    mediaSession.setPlaybackState(new PlaybackState.Builder().setState(PlaybackState.STATE_PAUSED, 0, 0.0f).build());
                }
            }
        }
    }

    public void updateButton(int resViewID, int resIconId) {
        if (notificationLayout != null) {
            notificationLayout.setImageViewResource(resViewID, resIconId);
        }
    }

    /**
     * The session state advertises the play, pause, toggle and skip actions. With no player,
     * getCurrentPosition gives -1, which becomes -1000 ms and is clamped to 0.
     */
    public void setPlayButton(boolean is_playing) {
        updateButton(R.id.btnPlay, is_playing ? R.drawable.ic_media_pause : R.drawable.ic_media_play);
        mediaSession.setPlaybackState(new PlaybackState.Builder().setActions(
                PlaybackState.ACTION_PLAY |
                        PlaybackState.ACTION_PAUSE |
                        PlaybackState.ACTION_PLAY_PAUSE |
                        PlaybackState.ACTION_SKIP_TO_PREVIOUS |
                        PlaybackState.ACTION_SKIP_TO_NEXT
        ).setState(is_playing ? PlaybackState.STATE_PLAYING : PlaybackState.STATE_PAUSED, Math.max(0, (long) (getCurrentPosition() * 1000)), is_playing ? 1 : 0).build());
    }

    /**
     * metadataBuilder keeps its earlier keys, so each setMetadata call also carries the art,
     * duration and subtitle set before.
     */
    public void setTitle(String title) {
        if (notificationLayout != null) {
            notificationLayout.setTextViewText(R.id.lblTitle, title);
            notificationBuilder.setContentTitle(title);
            if (mediaSession != null) {
                metadataBuilder.putText(MediaMetadata.METADATA_KEY_TITLE, title);
                mediaSession.setMetadata(metadataBuilder.build());
            }
        }
    }

    public void setText(String text) {
        if (notificationLayout != null) {
            notificationLayout.setTextViewText(R.id.textContent, text);
            notificationBuilder.setContentText(text);
        }
    }

    /**
     * The same bitmap goes to the custom view, the large icon and the session's album art, so all
     * three always show the same picture.
     */
    public void setIcon(String path) {
        if (notificationLayout != null) {
            Bitmap bm = getIconBitmap(path);
            notificationLayout.setImageViewBitmap(R.id.imageArtist, bm);
            notificationBuilder.setLargeIcon(bm);
            if (mediaSession != null) {
                metadataBuilder.putBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART, bm);
                mediaSession.setMetadata(metadataBuilder.build());
            }
        }
    }

    /**
     * Falls back to the bundled default cover when the path is null or empty, or when decodeFile
     * cannot read the file.
     */
    private Bitmap getIconBitmap(String icon_path) {
        Bitmap bitmap = null;
        if (icon_path != null && !icon_path.isEmpty()) {
            bitmap = BitmapFactory.decodeFile(icon_path);
        }
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_cover_default);
        }
        return bitmap;
    }

    /**
     * Sends each setter to every held view, so small and big layouts stay in step; each layout
     * must contain the view ids used.
     */
    static class RemoteViewsContainer {
        RemoteViews[] views;

        public RemoteViewsContainer(RemoteViews... views) {
            this.views = views;
        }

        /**
         * Index 0 is the small view and 1 the big view; any other index throws
         * ArrayIndexOutOfBoundsException.
         */
        public RemoteViews Get(int type) {
            return views[type];
        }

        public void setTextViewText(int resID, CharSequence text) {
            for (RemoteViews item : views) {
                item.setTextViewText(resID, text);
            }
        }

        public void setOnClickPendingIntent(int resID, PendingIntent pendingIntent) {
            for (RemoteViews item : views) {
                item.setOnClickPendingIntent(resID, pendingIntent);
            }
        }

        public void setProgressBar(int resID, int max, int progress, boolean indeterminate) {
            for (RemoteViews item : views) {
                item.setProgressBar(resID, max, progress, indeterminate);
            }
        }

        public void setImageViewResource(int resID, int drawableId) {
            for (RemoteViews item : views) {
                item.setImageViewResource(resID, drawableId);
            }
        }

        public void setImageViewBitmap(int resID, Bitmap b) {
            for (RemoteViews item : views) {
                item.setImageViewBitmap(resID, b);
            }
        }
    }

    /**
     * A sticky restart can deliver a null intent; then nothing runs and the service only stays
     * started.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (Objects.equals(action, PLAY_PAUSE_ACTION)) {
                if (player != null) {
                    if (player.isPlaying()) {
                        player.pause();
                    } else {
                        player.start();
                    }
                    cachedStatus.playing = player.isPlaying();
                } else {
                    // With no player, the toggle starts item 0 from the beginning. This play is
                    // not manual, so no stop timer is armed.
                    playInner(0, 0);
                    cachedStatus.playing = true;
                }
                setPlayButton(player != null && player.isPlaying());
            } else if (Objects.equals(action, PREV_ACTION)) {
                prevInner();
            } else if (Objects.equals(action, NEXT_ACTION)) {
                nextInner();
            } else if (Objects.equals(action, STOP_ACTION)) {
                stopInner();
            } else if (Objects.equals(action, MODE_ACTION)) {
                // Moves the stored mode to the next of the three values and refreshes the
                // notification.
                PlayList.SetConfig(PLAY_MODE, (PlayList.GetConfig(PLAY_MODE) + 1) % 3);
                updatePlayMode();
                notificationManager.notify(NOTIFICATION_ID, buildNotification());
            }
        }
        return START_STICKY;
    }

    /**
     * Used for automatic plays, such as prev, next, auto-advance and the notification toggle,
     * which never touch the stop timer.
     */
    private void playInner(int idx, float position) {
        playInner(idx, position, false);
    }

    /**
     * The old player is released before PlayList.Open, so a failed open leaves player null. The
     * next track is then tried after 500 ms.
     */
    private void playInner(int idx, float position, boolean is_manual) {
        if (player != null) {
            player.release();
            player = null;
        }

        // A failed open schedules nextInner, which stops the service when the list is empty or
        // Next returns a negative index.
        if (!PlayList.Open(idx)) {
            handler.postDelayed(this::nextInner, 500);
            return;
        }

        player = new OGGPlayer(PlayList.CreateData());

        // A negative position skips the seek, and startPosition below records 0 for the report.
        if (position >= 0) {
            player.seekTo(position);
        }
        audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        // On PLAYING the whole notification is rebuilt, which also restarts the progress loop. On
        // STOP the service either stops, if stop-after-current was armed, or plays
        // PlayList.Next(1, false) as an automatic, non-manual play. After that handoff, player
        // refers to the new instance.
        player.setOnStateChangeListener((p, state) ->
        {
            if (state == OGGPlayer.PLAYING) {
                createNotificationChannel();
            } else {
                if (state == OGGPlayer.STOP) {
                    if (stop_after_current_music) {
                        stop_after_current_music = false;
                        cachedStatus.playing = false;
                        stopInner();
                        return;
                    }
                    // Advances with Next(1, false) and plays that track as an automatic play. It
                    // returns through the code below, so the button and notification reflect the
                    // new player.
                    playInner(PlayList.Next(1, false), 0);
                }
                setPlayButton(player != null && player.isPlaying());
                notificationManager.notify(NOTIFICATION_ID, buildNotification());
            }
        });
        player.start();
        // Reset after every start, so a timer armed for a previous track cannot stop this one.
        stop_after_current_music = false;
        //Prepare reporting data
        cachedStatus.tag = PlayList.GetTag();
        cachedStatus.id = PlayList.GetID();
        cachedStatus.position = player.getCurrentPosition();
        cachedStatus.playing = true;
        // Unix time in whole seconds; stopInner sends it with the end time in the same unit.
        cachedStatus.startTimestamp = new Date().getTime() / 1000;
        cachedStatus.startPosition = position >= 0 ? position : 0;

        // Only manual plays rearm the timer; a max_play_duration of 0 or less disables it. For
        // example, 1800 s is posted as 1,800,000 ms.
        if (is_manual) {
            int time = PlayList.GetConfig("max_play_duration");
            handler.removeCallbacks(stopTimer);
            if (time > 0) {
                handler.postDelayed(stopTimer, time * 1000L);
            }
        }
    }

    private void updatePlayMode() {
    }

    private void pauseInner() {
        if (player != null) {
            player.pause();
        }
    }

    /**
     * Cancels both handler tasks. If a player exists, it saves the final position, releases the
     * player and sends a report of track id, start and end seconds, start and end position, and
     * duration. It then closes the list and leaves the foreground.
     */
    private void stopInner() {
        Log.d(TAG, "stopInner " + (player != null));
        handler.removeCallbacks(stopTimer);
        handler.removeCallbacks(updateProgress);
        if (player != null) {
            // Must be read before release, because getCurrentPosition returns -1 once player is
            // null.
            cachedStatus.position = getCurrentPosition();
            player.release();
            player = null;

            //Do Report
            Report.report("%d,%d,%d,%f,%f,%f", cachedStatus.id, cachedStatus.startTimestamp, new Date().getTime() / 1000, cachedStatus.startPosition, cachedStatus.position, PlayList.Duration());
        }
        PlayList.close();

        // The check keeps stopForeground from running before the first notification setup; passing
        // true also removes the notification.
        if (notificationManager != null) {
            stopForeground(true);
        }
        // A bound client keeps the service alive after stopSelf until it unbinds.
        stopSelf();
    }

    private void showLockScreenControls() {
    }

    /**
     * Stops when the list is empty or Next(-1, true) gives a negative index; otherwise plays that
     * item from 0.
     */
    private void prevInner() {
        if (PlayList.Count() == 0) {
            stopInner();
            return;
        }
        int new_id = PlayList.Next(-1, true);
        if (new_id >= 0) {
            playInner(new_id, 0);
        } else {
            stopInner();
        }
    }

    /**
     * Mirrors prevInner with step 1, and is also the retry path after a failed open.
     */
    private void nextInner() {
        if (PlayList.Count() == 0) {
            stopInner();
            return;
        }
        int new_id = PlayList.Next(1, true);
        if (new_id >= 0) {
            playInner(new_id, 0);
        } else {
            stopInner();
        }
    }

    /**
     * Saves the activity class and any alias component in static fields for the notification's
     * content intent. It then starts the service (as a foreground service on O and later) and
     * binds, and the task runs on connect and again on disconnect.
     */
    public static void Connect(Context context, BinderTask task, Class<?> activity_class) {
        Log.d(TAG, "Connect: " + activity_class.getName() + " " + task.getClass().getName());
        ServiceConnection serviceProxy = new
                ServiceConnection() { @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    // The Handler belongs to the thread delivering the connection callback, so the
                    // task runs on that thread after the callback returns.
                    Handler handler = new Handler();
                    task.binder = (MusicServiceBinder) service;
                    handler.post(task);
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    Handler handler = new Handler();
                    task.binder = null;
                    handler.post(task);
                }
            };
        _mainActivity = activity_class;
        _enabledComponent = getEnabledComponent(context);
        Intent intent = new Intent(context, PlaybackService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
        context.bindService(intent, serviceProxy, Context.BIND_AUTO_CREATE);
    }

    /**
     * Returns the first listed activity whose class name contains the package name followed by
     * ".Alias". It returns null when none matches or when the package lookup throws.
     */
    private static ComponentName getEnabledComponent(final Context context) {
        // Look for an activity alias declared in this package
        try {
            Log.d(TAG, "check activity component start");
            String pkg = context.getPackageName();
            int flags = PackageManager.GET_ACTIVITIES;
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(pkg, flags);

            List<ComponentInfo> activities = new ArrayList<>();

            if (packageInfo.activities != null) {
                Collections.addAll(activities, packageInfo.activities);
            }

            for (ComponentInfo componentInfo : activities) {
                if (componentInfo.name.contains(pkg + ".Alias")) {
                    Log.d(TAG, "enabled activity component:" + componentInfo.name);
                    return new ComponentName (context.getPackageName(), componentInfo.name);
                }
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Plain fields shared by playInner, stopInner and the binder. startTimestamp is in seconds and
     * positions are in seconds of track time.
     */
    static class CachedStatus {
        public String tag = "";
        public int id = 0;
        public float position = 0;
        public long startTimestamp;
        public float startPosition;
        public float endPosition;
        public boolean playing = false;
    }
}
