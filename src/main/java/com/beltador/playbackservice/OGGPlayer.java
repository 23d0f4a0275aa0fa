/*
 * Plays 16-bit PCM from a Data source through an AudioTrack on a worker thread. The control
 * methods only change a shared status and a pending seek under mutex. The worker copies both at
 * the top of each loop and does its seeking and reading outside the lock. Each status change posts
 * a callback to handler, which runs on the thread that built the player and passes the status to
 * the listener.
 */
package com.beltador.playbackservice;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;

public class OGGPlayer {

    public interface OnStateChangeListener {
        void onStateChange(OGGPlayer player, int state);
    }

    public static abstract class Data {
        public abstract int getNumChannels();
        public abstract long getSampleRate();
        public abstract int read(byte[] buffer, int bufferSize);
        public abstract void seek(float second);
        public abstract float position();
        public abstract float volume();
    }

    /**
     * Read when the posted callback runs, not when it is posted. A listener cleared before then
     * gets no call.
     */
    OnStateChangeListener onStateChangeListener;

    public static final int IDLE = 0;
    public static final int PLAYING = 1;
    public static final int PAUSE = 2;
    public static final int STOP = 3;

    final Object mutex = new Object();
    Thread workThread = null;
    Data data;
    /**
     * A value of -1 means no seek is pending. The worker takes any other value once and then
     * resets it.
     */
    float nextSeekPosition;
    float currentPosition;
    /**
     * Holds one of IDLE, PLAYING, PAUSE or STOP. Guarded by mutex, except when the state callback
     * reads it.
     */
    int status;

    public final Handler handler = new Handler();
    private final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // This 32768-byte buffer is also passed to the AudioTrack as its buffer size.
            byte[] buffer = new byte[4096 * 8];

            int numChannels = data.getNumChannels();
            int sampleRate  = (int)data.getSampleRate();

            // Any channel count other than 1 or 2 is played as mono.
            int channelConfig =
                    (numChannels == 1   ? AudioFormat.CHANNEL_OUT_MONO
                    :(numChannels == 2 ? AudioFormat.CHANNEL_OUT_STEREO
                    : AudioFormat.CHANNEL_OUT_MONO));

            AudioTrack playTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelConfig,
                    AudioFormat.ENCODING_PCM_16BIT, buffer.length,
                    AudioTrack.MODE_STREAM);
            playTrack.play();

            // Volume is read once when the thread starts, so later changes take effect only on the
            // next start.
            playTrack.setVolume(data.volume());

            for (; ;) {

                boolean pause = false;
                float seekPos = -1;
                // Only the flags are copied under the lock, so a slow seek or read never blocks
                // the control methods.
                synchronized (mutex) {
                    if (status == STOP) break;
                    pause = (status == PAUSE);
                    if (nextSeekPosition >= 0) {
                        seekPos = nextSeekPosition;
                        nextSeekPosition = -1;
                    }
                }
                if (seekPos >= 0) {
                    data.seek(seekPos);
                }

                if (pause) {
                    // While paused, the thread checks every 100 ms and keeps handling seeks,
                    // without reading data.
                    try { Thread.sleep(100); } catch (InterruptedException e) { }
                    continue;
                }
                int sz = data.read(buffer, buffer.length);
                // A read of zero or less ends playback, the same as an explicit stop.
                if (sz <= 0) {
                    break;
                }
                playTrack.write(buffer, 0, sz);
                float pos = data.position();
                synchronized (mutex) {
                    currentPosition = pos;
                }
            }
            playTrack.stop();
            playTrack.release();
            // The worker sets STOP on every exit, so the listener hears STOP both at the end of
            // data and after stop().
            setStatus(STOP);
        }
    };

    public OGGPlayer(Data data) {
        this.data = data;
        status = IDLE;
        nextSeekPosition = -1;
        currentPosition = 0;
    }

    public boolean isPlaying() {
        synchronized(mutex) {
            return status == PLAYING;
        }
    }

    public float getCurrentPosition() {
        synchronized(mutex) {
            return currentPosition;
        }
    }

    /**
     * The callback sends the status current when it runs. Two quick changes can therefore report
     * the same later state twice.
     */
    final Runnable mStateChangeCallback = new Runnable() {
        public void run() {
            if (onStateChangeListener != null) {
                onStateChangeListener.onStateChange(OGGPlayer.this, status);
            }
        }
    };

    private int getStatus() {
        int status;
        synchronized(mutex) {
            status = this.status;
        }
        return status;
    }

    private void setStatus(int status) {
        synchronized(mutex) {
            this.status = status;
        }
        handler.post(mStateChangeCallback);
    }

    /**
     * The listener is cleared first, so the STOP posted here reaches no one. The join blocks until
     * the worker has released its AudioTrack.
     */
    public void release() {
        onStateChangeListener = null;
        setStatus(STOP);
        if (null != workThread) {
            try {
                workThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            workThread = null;
        }
    }
    /**
     * Coming from PAUSE, only the status changes. IDLE and STOP start a new worker thread; after a
     * stop the earlier worker ends first.
     */
    public void start() {
        int status = getStatus();
        switch (status) {
            case IDLE:break;
            case PLAYING:return;
            case PAUSE:
                setStatus(PLAYING);
                return;
            case STOP:
                // The seek is queued before the new worker starts, so that worker plays from 0
                // seconds.
                seekTo(0.0f);
                // Joining first ensures that only one worker uses data and that the old worker's
                // final setStatus(STOP) cannot overwrite the PLAYING set below.
                if (null != workThread) {
                    try {
                        workThread.join();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
        // The status is set before the thread starts, so the worker's first check does not stop it
        // at once.
        setStatus(PLAYING);
        workThread = new Thread(runnable);
        workThread.start();
    }

    public void pause() {
        setStatus(PAUSE);
    }

    public void stop() {
        setStatus(STOP);
    }

    public void seekTo(float second) {
        synchronized(mutex) {
            nextSeekPosition = second;
        }
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        this.onStateChangeListener = listener;
    }

}
