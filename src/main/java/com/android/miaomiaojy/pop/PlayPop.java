/*
 * Full-screen popup for confirming a recorded voice clip, with confirm, listen and cancel buttons.
 * Listen toggles between playing the file at voiceFile with a fresh MediaPlayer and stopping it;
 * the mStartPlaying flag picks the branch. While playing, a background thread adds 20 to time
 * every 20 ms until timeRun is cleared by completion, stop or dismiss. Confirm runs the caller's
 * PostDo callback and then dismisses, and dismiss releases the player and resets the flags.
 */
package com.android.miaomiaojy.pop;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.miaomiaojy.MyApplication;
import com.android.miaomiaojy.R;
import com.utils.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/***
 * 语音播放
 */
public class PlayPop extends PopupWindow implements View.OnClickListener{
	private LayoutInflater inflater;
	private Context context;
	private TextView ok,lis,esc;
	/**
	 * Defaults to the shared recording path, so it plays the same file RecordPop writes unless a
	 * caller reassigns it.
	 */
	public String voiceFile = MyApplication.SDCARD_RECORDVOICE_PATH;
	private PostDo postDo;
	/**
	 * Callback run when the user taps confirm, before the popup closes.
	 */
	public interface PostDo{
		public void wannaDo();
	}
	public  PlayPop(Context context,PostDo postDo){
		super(context);
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		setBackgroundDrawable(new BitmapDrawable());
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setFocusable(true);
		// Outside touches do not close this popup; only the confirm and cancel buttons dismiss it.
		setOutsideTouchable(false);

		View view = inflater.inflate(R.layout.pop_play, null);
		setContentView(view);
		ok=(TextView)view.findViewById(R.id.titleok);
		lis=(TextView)view.findViewById(R.id.titleelse);
		esc=(TextView)view.findViewById(R.id.titleesc);
		ok.setOnClickListener(this);
		lis.setOnClickListener(this);
		esc.setOnClickListener(this);
		this.postDo=postDo;
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.titleok:
			postDo.wannaDo();
			dismiss();
			break;
		// Toggle: when mStartPlaying is true it starts playback, otherwise it stops the current
		// playback.
		case R.id.titleelse:
			if(mStartPlaying){
				time=0;
				timeRun=true;
				// Releases any previous player before creating a new one, so repeated taps do not
				// hold more than one player.
				if(mPlayer!=null)
					mPlayer.release();
				mPlayer = new MediaPlayer();
				// When the clip ends, resetting the player and setting mStartPlaying back to true
				// lets the next tap replay it, and clearing timeRun ends the timer thread.
				mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                    	mPlayer.reset();
                        mStartPlaying=true;
                        timeRun=false;
                    }
                });
				// prepare() is synchronous, so a missing or unreadable file throws here; the
				// exception is only printed, and mStartPlaying is still set to false below, so the
				// next tap takes the stop branch.
				try {
					mPlayer.setDataSource(voiceFile);
					mPlayer.prepare();
					mPlayer.start();
					playThread=new PlayThread();
					playThread.start();
					System.out.println(mPlayer.getDuration()+"play");
				} catch (Exception e) {
					 e.printStackTrace();
				}
				mStartPlaying=false;
			} else {
				// stop and reset sit in separate try blocks so a failure in stop, for example on a
				// player that never started, still lets reset run.
				try {
					if(mPlayer!=null)
						mPlayer.stop();
				} catch (Exception e) {
					 e.printStackTrace();
				}
				try {
					if(mPlayer!=null)
						mPlayer.reset();
				} catch (Exception e) {
					 e.printStackTrace();
				}
				mStartPlaying=true;
                timeRun=false;
			}
			break;
		// With no break, cancel falls through to default, which does nothing more.
		case R.id.titleesc:
			dismiss();
		default:
			break;
		}
		
	}
	


    private MediaPlayer mPlayer = null;
	boolean mStartPlaying=true;
	/**
	 * Elapsed play time in milliseconds, reset to 0 on each play and counted by PlayThread in 20
	 * ms steps.
	 */
	int time=0;
	boolean timeRun=true;
	PlayThread playThread;
    
	/**
	 * Reads the whole voice file into a byte array, or returns null when the path is empty or the
	 * file is missing. Any exception also leaves null, for example a BufferOverflowException if
	 * the file grows past the length read first.
	 */
	public byte[] getVoice(){
		byte data[]=null;
		FileInputStream fis=null;
		try {
			File file=new File(voiceFile);
			if(StringUtils.isEmpty(voiceFile)||!file.exists())
				return data;
			
			long length=file.length();
			fis=new FileInputStream(file);
			ByteBuffer bb = ByteBuffer.allocate((int)length);
			byte[] buffer = new byte[2048];
	        int ii;
	        while((ii = fis.read(buffer)) != -1){
	        	bb.put(buffer,0,ii);
	        }
	        data=bb.array();
	        
			
		} catch (Exception e) {
		} finally {
			if(fis!=null){
				try {
					fis.close();
				} catch (IOException e) {
				}
			}
		}
		return data;
	}
	
	/**
	 * Besides hiding the popup, it stops, resets and releases the player and nulls it, so the next
	 * listen tap creates a fresh player; each step has its own guard so one failure does not skip
	 * the rest.
	 */
	@Override
	public void dismiss() {
		super.dismiss();
		try {
			if(mPlayer!=null)
				mPlayer.stop();
		} catch (Exception e) {
			 e.printStackTrace();
		}
		try {
			if(mPlayer!=null)
				mPlayer.reset();
		} catch (Exception e) {
			 e.printStackTrace();
		}
		if(mPlayer!=null)
			mPlayer.release();
		mPlayer=null;
		mStartPlaying=true;
        timeRun=false;
	}
	
	/**
	 * Counts time while timeRun is true; the count is approximate, since each sleep can run longer
	 * than 20 ms.
	 */
	class PlayThread extends Thread {
		@Override
		public void run() {
			super.run();
			while (timeRun) {
				try {
					sleep(20);
				} catch (InterruptedException e) {
					 e.printStackTrace();
				}
				time = time + 20;
			}
		}
	}
}
