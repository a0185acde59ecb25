/*
 * Shows a general-settings screen that reports the disk space used by stored voice files and
 * images, and lets the user wipe chat history, voice files, images or cached records. onCreate
 * binds the views, registers this activity as the click listener for all of them and measures both
 * folders once. onClick then dispatches on the clicked view id. The size labels are never
 * recomputed after that; a clear action only sets its label to the formatted value of zero.
 */
package com.android.miaomiaojy.activity.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.miaomiaojy.MyApplication;
import com.android.miaomiaojy.R;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.utils.Fileutils;
import com.utils.GsApplication;

import java.io.File;

/**
 * 
 * 通用
 *
 */
@SuppressLint("UseSparseArrays")
public class StgCommonActivity extends Activity implements View.OnClickListener {

	private Context context;
	
	LinearLayout LinearLayout;
	
	private TextView back;
	private LinearLayout clearVoice;
	private LinearLayout clearPic;
	private TextView clearTalk;
	private TextView voiceSize;
	private TextView picSize;
	private TextView clearSpace;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = this;
		
		this.setContentView(R.layout.activity_stgcommon);
		LinearLayout = (LinearLayout) this.findViewById(R.id.LinearLayout);
		back = (TextView) this.findViewById(R.id.titleLeft);
		back.setText("通用");
		back.setOnClickListener(this);
		
		clearTalk = (TextView) this.findViewById(R.id.TextView2);
		clearVoice = (LinearLayout) this.findViewById(R.id.TextView3);
		clearPic = (LinearLayout) this.findViewById(R.id.TextView4);
		clearSpace = (TextView) this.findViewById(R.id.TextView5);
		voiceSize=(TextView)this.findViewById(R.id.TextView31);
		picSize=(TextView)this.findViewById(R.id.TextView41);
		clearTalk.setOnClickListener(this);
		clearVoice.setOnClickListener(this);
		clearPic.setOnClickListener(this);
		clearSpace.setOnClickListener(this);
		
		
		
		// The voice figure is whatever Fileutils.getFileSize reports for the voice folder,
		// formatted for display by Fileutils.formetFileSize.
		File file=new File(GsApplication.SDCARD_VOICE_PATH);
		long sizeV=Fileutils.getFileSize(file);
		voiceSize.setText(Fileutils.formetFileSize(sizeV));
		file=new File(GsApplication.SDCARD_PIC_PATH);
		long sizeP=Fileutils.getFileSize(file);
		// The picture figure adds the image-loader cache directory to the app picture folder,
		// matching the picture case below, which deletes both. If reading the cache fails, sizeP
		// keeps the folder size alone.
		try {
			File	filep=StorageUtils.getCacheDirectory(this);
			if(filep != null)
			{
				sizeP = sizeP + Fileutils.getFileSize(filep);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}	
		
		picSize.setText(Fileutils.formetFileSize(sizeP));
	}

	@Override
	public void onClick(View v) {
		// All four clear actions end with the same success toast. Any other id closes the screen,
		// and the only other registered view is the back title.
		switch (v.getId()) {
		case R.id.TextView2:
			//清空聊天记录
			MyApplication.getInstance_2().getChatClassDao().deletes();
			MyApplication.getInstance_2().getChatFriendDao().deletes();
			MyApplication.getInstance_2().getChatHelpDao().deletes();
			Toast.makeText(context, "清理成功！", Toast.LENGTH_SHORT).show();
			break;
		case R.id.TextView3:
			//清理语音
			try {
				File file=new File(GsApplication.SDCARD_VOICE_PATH);
				Fileutils.deleteFiles(file);
				voiceSize.setText(Fileutils.formetFileSize(0));
			} catch (Exception e) {
			}
			Toast.makeText(context, "清理成功！", Toast.LENGTH_SHORT).show();
			break;
		case R.id.TextView4:
			//清空图片
			try {
				File file=new File(GsApplication.SDCARD_PIC_PATH);
				Fileutils.deleteFiles(file);
				picSize.setText(Fileutils.formetFileSize(0));
				// The image-loader cache is deleted after the label is reset, so an exception here
				// still leaves the label showing zero.
				File	filep=StorageUtils.getCacheDirectory(this);
				if(filep != null)
				{
					Fileutils.deleteFiles(filep);
				}
			} catch (Exception e) {
			}
			Toast.makeText(context, "清理成功！", Toast.LENGTH_SHORT).show();
			break;
		case R.id.TextView5:
			//清空缓存
			MyApplication.getInstance_2().getAdviceDao().deletes();
			MyApplication.getInstance_2().getAppraiseDao().deletes();
			Toast.makeText(context, "清理成功！", Toast.LENGTH_SHORT).show();
			break;
		default:
			this.finish();
			break;
		}
	}
}
