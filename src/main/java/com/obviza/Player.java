package com.obviza;

import android.media.MediaPlayer;
import android.os.Handler;
import android.widget.ProgressBar;

/**
 * Plays one sound at a time, by file path or URL, with a MediaPlayer; the bar given (or null)
 * follows the playing position. wannaDo runs when the sound has played to its end or is stopped.
 */
public class Player implements MediaPlayer.OnCompletionListener {
	/** What the screen does when a sound ends: puts its play button back. */
	public interface WannaDo {
		void wDo();
	}

	/** Null while nothing is loaded. */
	public MediaPlayer mediaPlayer;
	/** The sound loaded now; null while nothing is loaded. */
	public String path;
	public WannaDo wannaDo;
	private ProgressBar progressBar;
	private Handler handler = new Handler();
	/** True once the loaded sound is ready to start. */
	private boolean prepared;
	private Runnable progress = new Runnable() {
		@Override
		public void run() {
			if (mediaPlayer != null && progressBar != null) {
				progressBar.setMax(mediaPlayer.getDuration());
				progressBar.setProgress(mediaPlayer.getCurrentPosition());
				if (mediaPlayer.isPlaying()) {
					handler.postDelayed(this, 200);
				}
			}
		}
	};

	public Player(ProgressBar progressBar) {
		this.progressBar = progressBar;
	}

	/** Plays the sound at url (a file path or an address) from its start, in place of any other. */
	public void playUrl(String url) {
		release();
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnCompletionListener(this);
		try {
			mediaPlayer.setDataSource(url);
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					prepared = true;
					mp.start();
					handler.post(progress);
				}
			});
			mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					release();
					return true;
				}
			});
			mediaPlayer.prepareAsync();
			path = url;
		} catch (Exception e) {
			e.printStackTrace();
			release();
		}
	}

	/** Goes on with the loaded sound where it was paused, or from its start after it ended. */
	public void play() {
		if (mediaPlayer != null && prepared) {
			mediaPlayer.start();
			handler.post(progress);
		}
	}

	public void pause() {
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		}
	}

	/** Ends the sound and lets it go; the next sound is loaded with playUrl. */
	public void stop() {
		boolean loaded = mediaPlayer != null;
		release();
		if (progressBar != null) {
			progressBar.setProgress(0);
		}
		if (loaded && wannaDo != null) {
			wannaDo.wDo();
		}
	}

	private void release() {
		handler.removeCallbacks(progress);
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		prepared = false;
		path = null;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		handler.removeCallbacks(progress);
		if (progressBar != null) {
			progressBar.setProgress(progressBar.getMax());
		}
		if (wannaDo != null) {
			wannaDo.wDo();
		}
	}
}
