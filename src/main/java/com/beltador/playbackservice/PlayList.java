/*
 * Forwards every call to static native methods of the "ogg-wrap" library, so all playlist state
 * lives on the native side. Add registers a Music and then attaches its lyrics by the id it gets
 * back. CreateData wraps the sample-level native calls as an OGGPlayer.Data, so the player decodes
 * through the same native state that Open selects.
 */
package com.beltador.playbackservice;

public class PlayList {

    static {
        // Runs at class load time. Any native method below fails if the library cannot be loaded.
        System.loadLibrary("ogg-wrap");
    }
    public static native int navAdd(String tag, int id, String name, String fpath, String icon, String key, float start, float end);
    public static native void navSetLyric(int offset, float from, float to, String lyric);
    /**
     * The id returned by navAdd is passed as the first argument of navSetLyric for each lyric, in
     * list order. A track whose lyrics are null gets none.
     */
    public static int Add(Music music) {
        int songID = navAdd(music.tag, music.id, music.name, music.filepath, music.icon, music.key, music.startPosition, music.endPosition);
        if (music.lyrics != null) {
            for (Music.Lyrics lyric : music.lyrics) {
                navSetLyric(songID, lyric.from, lyric.to, lyric.content);
            }
        }
        return songID;
    }
    public static native int  navIndex();
    public static int CurrentIndex() {
        return navIndex();
    }
    public static native int  navCount();
    public static int Count() {
        return  navCount();
    }
    public static native float navGetPosition();
    public static float CurrentPosition() {
        return navGetPosition();
    }
    public static native float navGetDuration();
    public static float Duration() {
        return navGetDuration();
    }
    public static native boolean navOpen(int musicID);
    public static boolean Open(int musicID) {
        return navOpen(musicID);
    }
    public static native String navGetName();
    public static String GetName() {
        return navGetName();
    }
    public static native int    navGetID();
    public static int GetID() {
        return navGetID();
    }
    public static native String navGetTag();
    public static String GetTag() {
        return navGetTag();
    }
    public static native String navGetIcon();
    public static String GetIcon() {
        return navGetIcon();
    }
    public static native String navGetLyric(float position);
    public static String GetLyric(float position) {
        return navGetLyric(position);
    }
    public static native void navClose();
    public static void close() {
        navClose();
    }
    public static native int navGetConfig(String name, int def);
    public static int GetConfig(String name, int def) {
        return navGetConfig(name, def);
    }
    /**
     * A name with no stored value reads as 0 here. The two-argument form lets the caller pick the
     * default.
     */
    public static int GetConfig(String name) {
        return navGetConfig(name, 0);
    }
    public static native void navSetConfig(String name, int value);
    public static void SetConfig(String name, int value) {
        navSetConfig(name, value);
    }
    public static native void navReset();
    public static void Reset() {
        navReset();
    }
    public static native void navReport(String err);
    public static void Report(String err) {
        navReport(err);
    }
    public static native void navSetReportFilePath(String path);
    public static void SetReportFilePth(String path) {
        navSetReportFilePath(path);
    }
    public static native int navNext(int position, boolean isPrev);
    public static int Next(int position, boolean isPrev) {
        return navNext(position, isPrev);
    }

    //// For OGGPlayer
    public static native int navNumChannels();
    public static native long navSampleRate();
    public static native long navTotalSamples();
    public static native int navRead(byte[] buffer, int bufferSize);
    public static native float navSeekTo(float second);

    /**
     * The returned object keeps no state of its own. Each call goes straight to the static native
     * methods, so it reflects whatever the native side currently has open.
     */
    public static OGGPlayer.Data CreateData() {
        return new OGGPlayer.Data() {
            @Override
            public int getNumChannels() {
                return navNumChannels();
            }

            @Override
            public long getSampleRate() {
                // The value is a long, but OGGPlayer casts it to int for the AudioTrack.
                return navSampleRate();
            }

            @Override
            public int read(byte[] buffer, int bufferSize) {
                return navRead(buffer, bufferSize);
            }

            @Override
            public void seek(float second) {
                // The float returned by navSeekTo is discarded. Position is read only through
                // position().
                navSeekTo(second);
            }

            @Override
            public float position() {
                // OGGPlayer calls this after each buffer is written, so getCurrentPosition
                // reflects the native position after that read.
                return CurrentPosition();
            }

            @Override
            public float volume() {
                // The "volume" setting is on a 0 to 100 scale with a default of 100. For example,
                // 100 gives 1.0 and 50 gives 0.5. No clamping is done here.
                return GetConfig("volume", 100) / 100.0f;
            }
        };
    }
}
