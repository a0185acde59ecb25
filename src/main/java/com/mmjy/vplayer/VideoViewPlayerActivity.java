/*
 * Plays one video from the address in the "object" extra with a VideoView. Loading starts in
 * onCreate, and onPrepared sizes the seek bar in milliseconds, shows the length and starts
 * playing. A runnable on the main Handler keeps the bar and the time played current every 500 ms
 * while the video plays, and stops itself once it does not. One click handler covers back, play
 * and pause, full screen, and taps on the video; onPause pauses playback and stops the updates.
 */
package com.mmjy.vplayer;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.android.miaomiaojy.R;

import java.util.Locale;

/**
 * Plays the video at the address in the extra "object". It starts once loaded (the spinner shows
 * till then); the bar below plays and pauses it, shows the time played and the length, seeks with
 * the seek bar and goes full screen; a tap on the video shows or hides the title and the bar.
 */
public class VideoViewPlayerActivity extends Activity implements View.OnClickListener,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
		SeekBar.OnSeekBarChangeListener {
	private VideoView videoView;
	private View loading;
	private View titleBar;
	private View controls;
	private Button playButton;
	private Button fullButton;
	private SeekBar seekBar;
	private TextView played;
	private TextView duration;
	/**
	 * Toggled by the full-screen button; it also keeps the title bar hidden when a tap shows the
	 * controls.
	 */
	private boolean fullScreen;
	private Handler handler = new Handler();
	/**
	 * Reschedules itself every 500 ms only while playing. After a pause or the end it stops, and
	 * play posts it again.
	 */
	private Runnable progress = new Runnable() {
		@Override
		public void run() {
			// Setting the progress from code reaches onProgressChanged with fromUser false, so it
			// does not seek.
			seekBar.setProgress(videoView.getCurrentPosition());
			played.setText(time(videoView.getCurrentPosition()));
			if (videoView.isPlaying()) {
				handler.postDelayed(this, 500);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_player);
		videoView = (VideoView) findViewById(R.id.vv);
		loading = findViewById(R.id.loadingview);
		titleBar = findViewById(R.id.rl_title);
		controls = findViewById(R.id.control_layoutview);
		playButton = (Button) findViewById(R.id.button3);
		fullButton = (Button) findViewById(R.id.button5);
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		played = (TextView) findViewById(R.id.has_played);
		duration = (TextView) findViewById(R.id.duration);
		findViewById(R.id.goback).setOnClickListener(this);
		playButton.setOnClickListener(this);
		fullButton.setOnClickListener(this);
		videoView.setOnClickListener(this);
		seekBar.setOnSeekBarChangeListener(this);

		// The title shows the address's last path segment, such as the file name.
		Uri uri = Uri.parse(getIntent().getStringExtra("object"));
		((TextView) findViewById(R.id.tv_title)).setText(uri.getLastPathSegment());
		// The listeners are set before setVideoURI so that the prepared and error callbacks from
		// this load are caught.
		videoView.setOnPreparedListener(this);
		videoView.setOnCompletionListener(this);
		videoView.setOnErrorListener(this);
		videoView.setVideoURI(uri);
	}

	private static String time(int millis) {
		// 125000 ms gives 125 s, shown as "02:05". Past 99 minutes the minutes field simply grows
		// wider.
		int seconds = millis / 1000;
		return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
	}

	private void play() {
		videoView.start();
		playButton.setText("暂停");
		handler.post(progress);
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		loading.setVisibility(View.GONE);
		// The bar's maximum is the length in milliseconds, the same unit getCurrentPosition uses
		// for progress.
		seekBar.setMax(videoView.getDuration());
		duration.setText(time(videoView.getDuration()));
		play();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		playButton.setText("播放");
		// Moves the bar and the time to the end, since the progress runnable stops once playing
		// ends.
		seekBar.setProgress(seekBar.getMax());
		played.setText(time(seekBar.getMax()));
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		loading.setVisibility(View.GONE);
		Toast.makeText(this, "无法播放该视频", Toast.LENGTH_SHORT).show();
		// Returning true marks the error as handled, so the completion listener is not called
		// after it.
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goback:
			finish();
			break;
		case R.id.button3:
			// The button's label follows the state: 暂停 while playing, 播放 while paused.
			if (videoView.isPlaying()) {
				videoView.pause();
				playButton.setText("播放");
			} else {
				play();
			}
			break;
		case R.id.button5:
			fullScreen = !fullScreen;
			if (fullScreen) {
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			} else {
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
			titleBar.setVisibility(fullScreen ? View.GONE : View.VISIBLE);
			fullButton.setText(fullScreen ? "还原" : "全屏");
			break;
		default:
			// The default case is the video itself, the only other view with this listener. A tap
			// flips the controls, and in full screen the title bar stays hidden.
			int shown = controls.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
			controls.setVisibility(shown);
			titleBar.setVisibility(fullScreen ? View.GONE : shown);
			break;
		}
	}

	@Override
	public void onProgressChanged(SeekBar bar, int position, boolean fromUser) {
		// Only the user's drags seek; updates from the progress runnable are ignored.
		if (fromUser) {
			videoView.seekTo(position);
			played.setText(time(position));
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar bar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar bar) {
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (videoView.isPlaying()) {
			videoView.pause();
			playButton.setText("播放");
		}
		// Stops the 500 ms updates while the screen is not in front.
		handler.removeCallbacks(progress);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the player when the screen is destroyed.
		videoView.stopPlayback();
	}
}
