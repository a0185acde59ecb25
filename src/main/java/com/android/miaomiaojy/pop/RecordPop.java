/*
 * Full-screen popup that records from the microphone while it is shown. The constructor configures
 * a MediaRecorder to write to voiceFile, or to the path passed in when it is not empty.
 * showAtLocation vibrates briefly, starts recording and starts polling the amplitude every 200 ms
 * to set the level of the microphone image. dismiss stops and releases the recorder and nulls it,
 * which also ends the polling, so one instance records only once.
 */
package com.android.miaomiaojy.pop;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.android.miaomiaojy.MyApplication;
import com.android.miaomiaojy.R;
import com.utils.Mlog;
import com.utils.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteBuffer;

/***
 * 语音录制
 */
public class RecordPop extends PopupWindow{
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Default output path, replaced by fileAddr in the constructor when that is not empty;
	 * getVoice reads back from the same path.
	 */
	public String voiceFile = MyApplication.SDCARD_RECORDVOICE_PATH;
	private MediaRecorder mRecorder = null;
	private Vibrator vibrator;
	public  RecordPop(Context context,String fileAddr){
		super(context);
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		
		this.vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		
		setBackgroundDrawable(new BitmapDrawable());
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		// Not focusable, so touch and key input keep going to the window underneath while
		// recording.
		setFocusable(false);
		setOutsideTouchable(false);

		View view = inflater.inflate(R.layout.pop_record, null);
		ivRec=(ImageView)view.findViewById(R.id.ImageView);
		setContentView(view);
		
		update();
		
		//录音相关
		mRecorder = new MediaRecorder();
		// MediaRecorder needs this order: source, then format, then encoder, then output file, all
		// before prepare() in showAtLocation.
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
		if(!StringUtils.isEmpty(fileAddr)){
			voiceFile=fileAddr;
		}
		mRecorder.setOutputFile(voiceFile);
	}
	
	/**
	 * Recording starts when the popup is shown. A failure in prepare or start is only printed, so
	 * the popup stays visible without recording, and updateMicStatus is then never called.
	 */
	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		super.showAtLocation(parent, gravity, x, y);
		try {
			//震动
			vibrator.vibrate(20);
			//开始录制
			mRecorder.prepare();
			mRecorder.start();
			//音量大小改变
			updateMicStatus();
		} catch (Exception e) {
			 e.printStackTrace();
		}
	}
	
	/**
	 * stop() throws if recording never started, so stop and release are guarded separately so that
	 * release always runs. Nulling mRecorder stops the polling loop at its next tick and makes a
	 * later show fail inside the caught block.
	 */
	@Override
	public void dismiss() {
		super.dismiss();
		try {
			mRecorder.stop();
		} catch (Exception e) {
			 e.printStackTrace();
		}
		try {
			mRecorder.release();
		} catch (Exception e) {
			 e.printStackTrace();
		}
		this.mRecorder = null;
	}
	
	/**
	 * Same file read as in PlayPop: returns null for an empty path or a missing file, and null
	 * when any exception occurs, after printing it.
	 */
	public byte[] getVoice(){
		byte data[]=null;
		FileInputStream fis=null;
		try {
			if(StringUtils.isEmpty(voiceFile))return null;
			File file=new File(voiceFile);
			if(!file.exists())return null;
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
			 e.printStackTrace();
		} finally {
			if(fis!=null){
				try {
					fis.close();
				} catch (Exception e) {
					 e.printStackTrace();
				}
			}
		}
		return data;
	}
	
	/**
	 * Approximate recording length in milliseconds, grown by SPACE on each poll.
	 */
	public int time=0;
	private final Handler handler = new Handler();
	private ImageView ivRec;
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            updateMicStatus();
        }
    };
    /**
     * BASE scales the raw amplitude before it is turned into decibels; SPACE is the polling
     * interval in milliseconds.
     */
    private int BASE = 600;
    private int SPACE = 200;
	private void updateMicStatus() {
		try {
			if (mRecorder != null) {
				// Maps the peak amplitude to an image level from 1 to 7. For example, 6000 / 600 =
				// 10 gives 20 * log10(10) = 20 dB, and 20 / 4 = level 5; 32767 / 600 = 54 gives
				// about 34.6 dB, truncated to 34, then 8, clamped to 7; a ratio of 1 or less gives
				// 0 dB and level 1.
				int ratio = mRecorder.getMaxAmplitude() / BASE;
				double db = 0;
				if (ratio > 1)
					db = 20 * Math.log10(ratio);
				int d=(int)db;
				int db2=d/4;
				if(db2<=0){
				    ivRec.setImageLevel(1);
				} else if(db2<=7) {
					ivRec.setImageLevel(db2);
				} else {
					ivRec.setImageLevel(7);
				}

				// Reschedules itself on the main-thread handler, so polling continues until
				// dismiss nulls the recorder; the first call already adds 200 to time at the
				// moment recording starts.
				handler.postDelayed(runnable, SPACE);
                time+=SPACE;
                Mlog.v("分贝值："+d+"    时间： "+time);
			}
		} catch (Exception e) {
			 e.printStackTrace();
		}
	}
    
}
