/*
 * A static bridge that forwards background-music play, stop and info requests to a playback
 * service binder, which it holds in a static field. Before any binder is held, playMusic saves the
 * requested index and position in playInfo and asks PlaybackService to connect. While that request
 * is pending, later calls only overwrite the saved values. The connect callback stores the binder
 * and replays the last saved request through playMusic. Until a binder is held, stop does nothing
 * and info returns "{}".
 */
package com.beltador.androidplugin;

import android.util.Log;

import com.beltador.playbackservice.PlaybackService;
import com.unity3d.player.UnityPlayer;

public class PlaybackServiceWrap {
    private static PlaybackService.MusicServiceBinder musicServiceBinder = null;
    static class PlayInfo{
        int index;
        float position;
        public PlayInfo(int index,float position){
            this.index = index;
            this.position = position;
        }
    }

    /**
     * Non-null means a connection has been requested and its callback has not yet replayed the
     * saved request.
     */
    static PlayInfo playInfo = null;
    private static void stop() {
        if (musicServiceBinder != null) {
            musicServiceBinder.stop();
        }
    }

    private static void playMusic(int index, float position) {
        if (musicServiceBinder == null) {
            //初始化Info 等待连接完成后回调播放
            if(playInfo != null) {
                playInfo.index = index;
                playInfo.position = position;
                return;
            }else {
                playInfo = new PlayInfo(index,position);
            }
            PlaybackService.Connect(UnityPlayer.currentActivity, new PlaybackService.BinderTask() {
                @Override
                public void run() {
                    // The binder is stored before the replay so that the recursive playMusic call
                    // takes the play branch instead of connecting again.
                    PlaybackServiceWrap.musicServiceBinder = this.binder;
                    if(playInfo != null && this.binder != null){
                        int index = playInfo.index;
                        float pos = playInfo.position;
                        // The saved request is cleared before the replay, so a later unconnected
                        // call would start a new request rather than overwrite a finished one.
                        playInfo = null;
                        playMusic(index,pos);
                    }
                }
            },UnityPlayer.currentActivity.getClass());
        } else {
            Log.d("PlaybackService","playMusic: " + index + " " + position);
            musicServiceBinder.play(index, position);
        }
    }

    private static String getCurrentMusicInfo() {
        if (musicServiceBinder == null) {
            // An empty JSON object keeps the return value parseable when no binder is held.
            return "{}";
        }
        return musicServiceBinder.getPlayingMusicInfo();
    }


    public static void PlayBackgroundMusic(int index, float seek) {
        playMusic(index, seek);
    }

    public static String GetBackgroundMusicInfo() {
        return getCurrentMusicInfo();
    }

    public static void StopBackgroundMusic() {
        stop();
    }
}
