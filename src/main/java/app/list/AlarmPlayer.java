/*
 * Plays the alert ringtone in a loop with a single vibration pattern, and reacts to audio focus
 * changes. start stores the context, vibrator and audio manager. playRingtone then stops earlier
 * playback, requests transient alarm focus, builds a MediaPlayer for the path from AlarmPrefs and
 * starts it through playLooped. Focus callbacks go through the handler, which pauses on a
 * transient loss, can rebuild playback when focus returns, and stops on a permanent loss.
 */
package app.list;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;

import java.io.File;
import java.io.IOException;

import app.prefs.AlarmPrefs;

//提醒铃声播放
public class AlarmPlayer {
	
	public MediaPlayer player;
    public Vibrator vibrator;
	public Handler handler;
	public Context context;
	public int duration;
	/**
	 * Cleared on a transient focus loss while playing; a later focus gain restarts playback only
	 * while this is false.
	 */
	public boolean canResume;
	public boolean playing;
	
	public final int focusRequestType = AudioManager.AUDIOFOCUS_GAIN_TRANSIENT;
	
	public AudioManager audioManager = null;
	//音频焦点改变监听
	public AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
		// Focus changes arrive as message 2 with the change in arg1, so the handler created in the
		// constructor processes them on its own thread.
		@Override
		public void onAudioFocusChange(int focusChange) {
			// 2 is the focus change message handled below
			handler.obtainMessage(2, focusChange, 0).sendToTarget();
		}
	};
	
	public AlarmPlayer() {
		canResume = true;
		playing = false;
		duration = 0;
		handler = new Handler() {
	        @Override
	        public void handleMessage(Message msg) {
	        	switch(msg.what){
	        	case 2:
	        		switch(msg.arg1) {
	        		// Pause playback 暂停播放
	        		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
	                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT: 
	                	if (playing && player != null) {
	                		player.pause();
	        				canResume = false;
	                	}
	                    break;
	                //Resume playback  继续播放
	                case AudioManager.AUDIOFOCUS_GAIN:
	                    // Regaining focus does not resume the paused player: playRingtone stops
	                    // and releases it, then builds a new one.
	                    if (playing && !canResume) {
	                    	// Resume playback only if user not a pressed "Stop"
	                        playRingtone(context);
	                    }
	                    break;
	                // Stop playback 停止播放
	                case AudioManager.AUDIOFOCUS_LOSS:
	                    if (playing && player != null) {
	                        stop();
	                    }
	        		}
	                break;
	        	}
	        }
		};
	}
	
	// Playing ringtone
	private void playRingtone(Context context) {
		// stop clears playing and releases the previous player and focus first; playing is set to
		// true again at the end.
		stop();
		audioManager.requestAudioFocus(focusListener,
	            AudioManager.STREAM_ALARM, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);

		AlarmPrefs prefs = new AlarmPrefs(context);
		String ringtoneUri = prefs.getAlertRingPath();
		Uri tone = Uri.fromFile(new File(ringtoneUri));
		
		// Uses the system default alarm tone when the stored path yields only the bare file root
		// URI.
		if(tone == null || tone.toString().equals("file:///")) {
			tone = RingtoneManager.getDefaultUri(
					RingtoneManager.TYPE_ALARM);
		}
		player = new MediaPlayer();
		// Nulling the field after release stops a later stop() from calling into the released
		// player.
		player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			public boolean onError(MediaPlayer mp, int what, int extra) {
	            mp.stop();
	            mp.release();
	            player = null;
	            return true;
	        }
		});
		try {
			player.setDataSource(this.context,tone);
			playLooped(player);
			duration = (int)Math.ceil(player.getDuration());
		} catch (Exception e) {
			duration = 0;
			try {
				player.reset();
			} catch (Exception ex) {
				
			}
		}
		
		// Waits 100 ms, vibrates 250 ms, pauses 100 ms, then vibrates 500 ms; -1 plays the pattern
		// once without repeating.
		long[] pattern = {100, 250, 100, 500};
		vibrator.vibrate(pattern, -1);
		
		playing = true;
	}
	 
	// Do the common handling of starting the ringtone
    private void playLooped(MediaPlayer player) throws IOException, IllegalArgumentException, 
            IllegalStateException {
    	final AudioManager audioManager =
                (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Playback starts only when the notification stream volume is above 0; otherwise the
        // player is never prepared or started.
        if (audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION) != 0) {
        	player.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
			player.setLooping(true);
			player.prepare();
			player.start();
        }
    }
	
	public int getDuration() {
		return duration;
	}
	
	// Start playing
	public void start(Context context) {
		// start has to run first, because it supplies the context, vibrator and audio manager that
		// playRingtone and stop use.
		this.context = context;
		vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
		audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
		playRingtone(context);
	}
	
	// Stop playing
	public void stop() {
		// Before start, playing is false and vibrator is null, so a call does nothing; the
		// vibrator is cancelled even when nothing is playing.
		if(playing) {
			playing = false;
			if (player != null){
				player.stop();
				player.release();
				player = null;
			}
			audioManager.abandonAudioFocus(focusListener);
		}
		if(vibrator != null) {
			vibrator.cancel();
		}
	}
}
