/*
 * Plays one looping raw resource through MediaPlayer and reacts to audio focus changes.
 * initAudioFocus must run before play, because it stores the Context that play passes to
 * MediaPlayer.create and it registers focusListener. The listener only forwards each focus change
 * as message 2 to handler. That handler is bound to the thread that built this object, which
 * therefore needs a Looper. The paused flag becomes true after play starts a track and is cleared
 * by pause and stop; canResume is cleared when a transient loss pauses playback.
 */
package app.feedback;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;

public class BackgroundMusicPlayer
{
    public AudioManager audioManager;
    public boolean canResume;
    public Context context;
    public AudioManager.OnAudioFocusChangeListener focusListener;
    public Handler handler;
    public MediaPlayer mediaPlayer;
    /**
     * Last resource passed to play, replayed on focus gain; -1 means none.
     */
    public int mResid;
    public boolean paused;
    public final int priority;

    public BackgroundMusicPlayer() {
        this.priority = 2;
        this.audioManager = null;
        this.canResume = true;
        this.paused = false;
        this.mResid = -1;

        this.focusListener = new AudioManager.OnAudioFocusChangeListener() {
            public void onAudioFocusChange(int focus) {
                BackgroundMusicPlayer.this.handler.obtainMessage(2, focus, 0).sendToTarget();
            }
        };

        this.handler = new Handler() {
            public void handleMessage(Message message) {
                if (message.what == 2) {
                    int focus = message.arg1;
                    // A transient loss pauses and clears canResume only while paused is false and
                    // a player exists; a full loss stops under that same condition; a gain replays
                    // mResid only when paused is true and canResume is false.
                    if ((focus == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT || focus == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK)
                            && !paused && BackgroundMusicPlayer.this.mediaPlayer != null) {
                        BackgroundMusicPlayer.this.mediaPlayer.pause();
                        BackgroundMusicPlayer.this.canResume = false;
                    } else if (focus == AudioManager.AUDIOFOCUS_LOSS) {
                        if (!paused && BackgroundMusicPlayer.this.mediaPlayer != null) {
                            BackgroundMusicPlayer.this.stop();
                        }
                    } else if (focus == AudioManager.AUDIOFOCUS_GAIN && paused && !BackgroundMusicPlayer.this.canResume) {
                        BackgroundMusicPlayer.this.play(mResid);
                    }
                }
            }
        };
    }

    public void pause() {
        if (!this.paused) {
            return;
        }
        this.paused = false;
        if (this.mediaPlayer != null) {
            this.mediaPlayer.pause();
        }
    }

    public void play(int resid) {
        this.mResid = resid;
        if (this.mResid != -1) {
            // Releasing any current player first keeps at most one MediaPlayer alive.
            this.stop();
            this.mediaPlayer = MediaPlayer.create(this.context, resid);
            this.mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Returning true marks the error as handled; the player is released and
                    // dropped, so later calls see no player.
                    mp.stop();
                    mp.release();
                    BackgroundMusicPlayer.this.mediaPlayer = null;
                    return true;
                }
            });
            try {
                this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                this.mediaPlayer.setLooping(true);
                this.mediaPlayer.start();
            } catch (Exception e) {
                try {
                    // A start failure resets the player instead of leaving it half-started; any
                    // error from reset itself is ignored.
                    this.mediaPlayer.reset();
                } catch (Exception e2) {
                }
            }
            this.paused = true;
        }
    }

    public void stop() {
        // Acts when a track was started or a player exists; it clears paused and releases the
        // player, so a second call does nothing.
        if (this.paused || this.mediaPlayer != null) {
            this.paused = false;
            if (this.mediaPlayer != null) {
                this.mediaPlayer.stop();
                this.mediaPlayer.release();
                this.mediaPlayer = null;
            }
        }
    }

    public void reset() {
        if (!paused) {
            this.paused = true;
            if (this.mediaPlayer != null) {
                this.mediaPlayer.reset();
            }
        }
    }

    public void initAudioFocus(Context context) {
        this.context = context;
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Focus is requested for the alarm stream with a transient gain.
        this.audioManager.requestAudioFocus(this.focusListener, AudioManager.STREAM_ALARM, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
    }
}
