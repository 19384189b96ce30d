/*
 * Owns one MediaPlayer, made in onCreate and released in onDestroy, and clients reach it by
 * binding and calling PlayerBinder.getService. play resets the player and prepares the new track
 * asynchronously while isBuffering is set. onPrepared starts playback only if a client set
 * isPlayAfterBuffering after play, then clears isBuffering. Both completion and errors broadcast
 * INTERFACE_INTENT so the screen can reset its controls.
 */
package in.eldevio.ocha.services;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import in.eldevio.ocha.models.Track;

/**
 * An audio player service for ultilties and audio file. Also implement some
 * useful methods: play, pause, stop, etc.
 */
public class AudioPlayerService extends Service implements
		MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {

	// Service Binder
	public class PlayerBinder extends Binder {
		public AudioPlayerService getService() {
			return AudioPlayerService.this;
		}
	}

	MediaPlayer mediaPlayer;
	Intent intent;
	// Binder given to clients
	private final IBinder mBinder = new PlayerBinder();
	Track track;
	/**
	 * Repeat and shuffle are only stored here for clients; no playback code in this class reads
	 * them.
	 */
	boolean isShuffle;
	boolean isRepeat;
	NotificationManager notificationManager;
	Intent backToInterface;
	boolean isBuffering = false;
	boolean isPlayAfterBuffering = false;
	/**
	 * Last buffering percent, 0 to 100, from onBufferingUpdate; reset to 0 on every play.
	 */
	private int buffer; 

	public static final String ON_COMPLETE_BROADCAST_ACTION ="in.eldevio.ocha.sharedmp3.audioplayerService";
	public static final String INTERFACE_INTENT="in.eldevio.ocha.backToInterface";
	
	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnBufferingUpdateListener(this);
		mediaPlayer.setOnErrorListener(this);

		intent = new Intent(ON_COMPLETE_BROADCAST_ACTION);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY: the system recreates the service after killing it.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			if (mediaPlayer.isPlaying())
				mediaPlayer.stop();
			mediaPlayer.release();
		} catch (Exception e) {
		}
		Log.i("DESTROY SERVICE", "destroy");
	}

	public Track getTrack(){
		return this.track;
	}

	public void play(Track track)  {
		try {
			if (mediaPlayer != null){
				this.track=track;
				// Cleared so a new track never reports the previous track's buffering progress.
				buffer=0;
				// reset returns the player to the idle state, the only state in which
				// setDataSource is allowed after an earlier track.
				mediaPlayer.reset();
				mediaPlayer.setDataSource(track.getPath());
				mediaPlayer.setOnPreparedListener(this);			
				mediaPlayer.prepareAsync();
				isBuffering = true;
				// Cleared on every play, so a caller wanting autoplay must call
				// setPlayAfterBuffering(true) after play; otherwise the track is prepared and
				// waits for resume.
				isPlayAfterBuffering = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("LOAD FILE", "ERROR");
			// A bad path or source ends here; onError clears isBuffering and broadcasts, so the
			// screen leaves its loading state.
			onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
	}

	public void pause() {
		try {
			if (mediaPlayer.isPlaying()) mediaPlayer.pause();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void stop() {
		try {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			// Clearing this also stops a prepare still in progress from starting playback in
			// onPrepared.
			isPlayAfterBuffering = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void resume() {
		try {
			if (mediaPlayer != null)
				mediaPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int getTotalTime() {
		// Reports 0 until onPrepared clears isBuffering, since the duration is only known once the
		// track is prepared.
		return (isBuffering ? 0 : mediaPlayer.getDuration());
	}

	public int getElapsedTime() {
		return mediaPlayer.getCurrentPosition();
	}

	public boolean getBuffering() {
		return isBuffering;
	}

	public void setBuffering(boolean buffering) {
		isBuffering = buffering;
	}

	public boolean getPlayAfterBuffering() {
		return isPlayAfterBuffering;
	}

	public void setPlayAfterBuffering(boolean isPlayAfterBuffering) {
		this.isPlayAfterBuffering = isPlayAfterBuffering;
	}

	public void seek(int position) {
		mediaPlayer.seekTo(position);
	}

	public boolean isPlay() {
		return mediaPlayer.isPlaying();
	}

	public void setRepeat(boolean isRepeat) {
		this.isRepeat = isRepeat;
	}

	public void setShuffle(boolean isShuffle) {
		this.isShuffle = isShuffle;
	}

	public boolean getRepeat() {
		return isRepeat;
	}

	public boolean getShuffle() {
		return isShuffle;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Rewinds to the start, so a later resume plays the track again from 0.
		mp.seekTo(0);
		backToInterface=new Intent(INTERFACE_INTENT);
		sendBroadcast(backToInterface);
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Starts only if a client asked for playback while the track was preparing.
		if (isPlayAfterBuffering) {
			try{
				mediaPlayer.start();
			}
			catch(Exception ex){
				Log.i("cannot", "start");
			}
		}
		isBuffering = false;
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
			buffer=percent;	
	}
	
	public int getBufferingDownload(){
		return this.buffer;
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Returning true marks the error as handled, so onCompletion is not called after an error;
		// the player stops waiting on the track and the screen is told to show play again.
		isBuffering = false;
		backToInterface=new Intent(INTERFACE_INTENT);
		sendBroadcast(backToInterface);
		return true;
	}
}
