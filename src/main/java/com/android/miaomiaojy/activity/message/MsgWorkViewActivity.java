/*
 * Shows one homework message passed in the launching intent: its text, duration, date, author,
 * title, up to three images and an optional voice clip. onCreate fills the views and creates the
 * Player only when the message has a sound reference. setMyImage adds one tappable ImageView per
 * image URL, and a tap opens the image pager at that image. The play button plays a cached MP3
 * from the voice directory, or downloads it first with GetSoundTask, then toggles between play and
 * pause on later taps. onStop stops any playback.
 */
package com.android.miaomiaojy.activity.message;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.localphotodemo.imageaware.RotateImageViewAware;
import com.android.localphotodemo.util.UniversalImageLoadTool;
import com.android.miaomiaojy.MyApplication;
import com.android.miaomiaojy.R;
import com.android.miaomiaojy.activity.MainActivity;
import com.obviza.Player;
import com.utils.HardwareUtils;
import com.utils.MD5Utils;
import com.utils.StringUtils;
import com.utils.task.GetSoundTask;
import com.utils.vo.HomeWorkVo;
import com.utils.vo.UserVo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MsgWorkViewActivity extends Activity implements View.OnClickListener {

	private TextView back;
	public TextView title;
	public TextView info;
	public TextView timeLen;
	public TextView time;
	public TextView name;
	public HomeWorkVo vo;
	public LinearLayout ll;
	public ImageView play;
	public ImageView stop;
	public SeekBar pb;
	public LinearLayout imglinear;//显示图片
	public int width;
	public int height;
	private Context context;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every later step reads fields of vo, so the launching intent carries a serialized
		// HomeWorkVo under this key.
		vo = (HomeWorkVo) getIntent().getExtras().getSerializable("HomeWorkVo");
		context = this;
		// Image width is the screen width minus 30dp, and height is 2/5 of it with the division
		// done first: width 690 gives 690/5 = 138, then 138*2 = 276.
		width = MainActivity.screenWidth - HardwareUtils.dip2px(context, 30);
		height = width / 5 * 2;
		setContentView(R.layout.activity_msghomeworkview);
		back=(TextView) findViewById(R.id.titleLeft);
		back.setText("查看");
		back.setOnClickListener(this);
		title=(TextView) findViewById(R.id.textViewseptitle);
		info=(TextView) findViewById(R.id.textViewsepinfo);
		timeLen=(TextView) findViewById(R.id.textViewtime);
		time =(TextView) findViewById(R.id.textViewseptimer);
		name =(TextView) findViewById(R.id.textViewsepnamer);
		
		ll=(LinearLayout) findViewById(R.id.LinearLayoutplaybar);
		imglinear = (LinearLayout) findViewById(R.id.linearPic);
		
		play=(ImageView) findViewById(R.id.imageView1);
		stop=(ImageView) findViewById(R.id.imageView2);
		pb =(SeekBar) findViewById(R.id.progressBar1);
		play.setOnClickListener(this);
		stop.setOnClickListener(this);
		info.setText(vo.hw_content);
		// The playbar is hidden when hw_sound is empty, the text "null" or "0". The player is only
		// created in the other branch, so the play and stop buttons reach a player only while the
		// bar is visible.
		if(StringUtils.isEmpty(vo.hw_sound) || "null".equals(vo.hw_sound) || "0".equals(vo.hw_sound)){
			ll.setVisibility(View.GONE);
		} else {
			ll.setVisibility(View.VISIBLE);
			if(player == null){
				player = new Player(pb);
			}
		}
		timeLen.setText("时长："+vo.hw_times);
		time.setText(vo.create_date);
		MyApplication application = (MyApplication) getApplicationContext();
		// The author is looked up among friends and classmates first, then compared with the
		// signed-in user. If neither matches, the raw numeric id is shown as the name.
		UserVo userVo = application.getUserUtil().getUserFromFriendAndClassMate(vo.hw_user_id);
		if (userVo == null) {
			//查找自己 如果是自己 则直接显示
			UserVo mUser = application.getUserUtil().getUserVo();
			if(vo.hw_user_id ==  mUser.userId){
				userVo = mUser;
			}
		}
		name.setText(userVo == null ? String.valueOf(vo.hw_user_id) : userVo.getUserName());
		title.setText(vo.hw_title);
		if(!TextUtils.isEmpty(vo.hw_image1)&&vo.hw_image1.indexOf("http://")!=-1){
			List<String> listImageUrls = new ArrayList<String>();
			if (!TextUtils.isEmpty(vo.hw_image1)) {
				listImageUrls.add(vo.hw_image1);
			}
			if (!TextUtils.isEmpty(vo.hw_image2)) {
				listImageUrls.add(vo.hw_image2);
			}
			if (!TextUtils.isEmpty(vo.hw_image3)) {
				listImageUrls.add(vo.hw_image3);
			}
			imglinear.setVisibility(View.VISIBLE);
			setMyImage(context, listImageUrls, imglinear);
		}else {
			imglinear.setVisibility(View.GONE);
		}
		
	}

	
	//显示图片
	private void setMyImage(Context context, final List<String> imageUrl, LinearLayout linear) {
		// Each URL gets its own ImageView sized width by height with a 20px bottom margin. The
		// image loads through UniversalImageLoadTool, with a grey placeholder shown until then.
		if (imageUrl.size()>0) {
			for (int i = 0; i < imageUrl.size(); i++) {
				final ImageView iView = new ImageView(context);
				// The view id is the URL's index in the list, and the click handler passes it to
				// the pager as the starting position.
				iView.setId(i);
				//设置显示图片
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
				params.setMargins(0, 0, 0, 20);// 设置边距
				iView.setScaleType(ImageView.ScaleType.CENTER_CROP);// 设置图片缩放
				iView.setLayoutParams(params);
				linear.setVisibility(View.VISIBLE);
				linear.addView(iView);
				UniversalImageLoadTool.disPlay(imageUrl.get(i), new RotateImageViewAware(iView, imageUrl.get(i)),
						R.drawable.default_image_grey);
				
				
				// 监听 查看原图
				iView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// All URLs are joined with a "|" after each one, so "a" and "b" become
						// "a|b|", and the tapped index goes along as "position".
						String iString = "";
						for (String url : imageUrl) {
							iString += url+"|";
						}
						if (!TextUtils.isEmpty(iString)) {
							Intent intent = new Intent(MsgWorkViewActivity.this,ImagePagerActivity.class);
							intent.putExtra("intent_obj", iString);
							intent.putExtra("position", iView.getId());
							startActivity(intent);
						}
					}
				});
			}
		} else {
			linear.setVisibility(View.GONE);
		}
	}
	
	
	@Override
	protected void onStop() {
		super.onStop();
		// player is still null when the message had no sound.
		if (player!=null) {
			player.stop();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onClick(final View view) {
		switch (view.getId()) {
			
			case R.id.titleRight:
				//回复
				Intent intent = new Intent(context, MsgNoticReturnActivity.class);
				intent.putExtra("NoticeVo", vo);
				startActivity(intent);
				break;
			case R.id.imageView1:
				String tempPath = "";
				try {
					// The cache file name is the MD5 of the hw_sound string plus ".mp3", so the
					// same clip maps to the same local file. If hashing throws, the path stays
					// empty.
					tempPath = MyApplication.SDCARD_VOICE_PATH + MD5Utils.encrypt((vo.hw_sound).getBytes())+ ".mp3";
				} catch (Exception e) {
					e.printStackTrace();
				}
				final String path = tempPath;
				File file = new File(path);
				if (file.exists()) {
					if (StringUtils.isEmpty(path)) {
						Toast.makeText(context, "读取声音失败！", Toast.LENGTH_SHORT).show();
						return;
					}
					// The callback sets the button back to image level 1. Player decides when to
					// call it.
					player.wannaDo=new Player.WannaDo() {
						@Override
						public void wDo() {
							((ImageView)view).setImageLevel(1);
						}
					};
					
					// An empty player.path means nothing has been loaded yet, so the clip is
					// loaded and started. Otherwise the tap toggles: pause if playing, resume if
					// not. Level 2 is the playing icon and level 1 the paused one.
					if(StringUtils.isEmpty(player.path)){
						player.playUrl(path);
						((ImageView)view).setImageLevel(2);
					}else{
						if (player.mediaPlayer!=null && player.mediaPlayer.isPlaying()) {
							player.pause();
							((ImageView)view).setImageLevel(1);
						}else{
							player.play();
							((ImageView)view).setImageLevel(2);
						}
					}
				}else{
					// 本地没有声音文件 则请求下载
					GetSoundTask task = new GetSoundTask(context, true, new GetSoundTask.Callback() {
						@Override
						public void precessResult(String string) {
							if (!StringUtils.isEmpty(string)&&string.equals("1")) {
								player.wannaDo=new Player.WannaDo() {
									@Override
									public void wDo() {
										((ImageView)view).setImageLevel(1);
									}
								};
								if(StringUtils.isEmpty(player.path)){
									player.playUrl(path);
									((ImageView)view).setImageLevel(2);
								}else{
									if (player.mediaPlayer!=null && player.mediaPlayer.isPlaying()) {
										player.pause();
										((ImageView)view).setImageLevel(1);
									}else{
										player.play();
										((ImageView)view).setImageLevel(2);
									}
								}
							}else{
								Toast.makeText(context, "读取声音失败！", Toast.LENGTH_SHORT).show();
							}
						}
					});
					// The task gets the remote sound reference and the local path to save to,
					// which is the same path used for playback afterwards.
					task.execute(vo.hw_sound,path);
				}
				break;
			case R.id.imageView2:
				player.stop();
				break;
			default:
				// Any other registered view, such as the back title, closes the screen.
				finish();
				break;
		}
	}
	/**
	 * Declared here but set only in onCreate, when the message has a sound.
	 */
	Player player;

}
