/*
 * Composes and posts a diary entry made of a title, content, chosen recipients, up to six photos
 * and one voice recording. Each photo is compressed and uploaded as soon as it is picked, through
 * ImageTask, and a recording is uploaded once the user confirms it, through SoundTask. Both upload
 * callbacks store the returned server URLs in fields (pictureUrls, voiceUrl). Pressing send
 * gathers the text, those URLs, the sound length and the recipient ids into one request run by
 * NewsTask. On a non-negative id, NewsTask saves the diary locally, sets result 1 and closes. A
 * send therefore includes only the media whose upload callbacks have already finished.
 */
package com.android.miaomiaojy.activity.grownote;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.localphotodemo.SelectPhotoActivity;
import com.android.localphotodemo.bean.PhotoInfo;
import com.android.localphotodemo.imageaware.RotateImageViewAware;
import com.android.localphotodemo.util.UniversalImageLoadTool;
import com.android.miaomiaojy.MyApplication;
import com.android.miaomiaojy.R;
import com.android.miaomiaojy.activity.publicuse.FriendAndGroupActivity;
import com.android.miaomiaojy.pop.PlayPop;
import com.android.miaomiaojy.pop.RecordPop;
import com.utils.Base64;
import com.utils.DateUtils;
import com.utils.HttpTask;
import com.utils.ImageLoader;
import com.utils.MD5Utils;
import com.utils.StringUtils;
import com.utils.json.InsertResultParser;
import com.utils.json.ResourceParser;
import com.utils.vo.UserVo;
import com.utils.vo.studentinfo.DiaryVo;
import com.utils.vo.studentinfo.StdInfoGroupVo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

/**
 * The activity itself is the click listener for the title, recipient, photo and send views, and
 * any other clicked id finishes it.
 */
@SuppressLint("UseSparseArrays")
public class GntDiarySendActivity extends Activity implements View.OnClickListener {

	private Context context;
	private LayoutInflater inflater;
	RecordPop recordPop;
	PlayPop playPop;
	private LinearLayout LinearLayout;
	private TextView back, sendNow,playVoice;
	private LinearLayout llFw1, addPic;
	private EditText tvTitle, tvContent;
	private TextView tvFw1;
	private LinearLayout llImgs, addVoice;
	/**
	 * Set only by SoundTask after a successful upload and cleared on each new press of the record
	 * button; while non-null, send includes it with its duration.
	 */
	private String voiceUrl;
	
	/**
	 * Bytes of the last confirmed recording, reset to null when a new recording starts.
	 */
	byte[] voiceBytes=null;
	List<byte[]> imgsList = new ArrayList<byte[]>();
	/**
	 * Created by the first successful image upload; entries follow the order in which upload
	 * responses arrive, and send maps index i to parameter dr_image(i+1).
	 */
	private List<String> pictureUrls;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = this;
		inflater = LayoutInflater.from(context);
		setContentView(R.layout.activity_gntdiarysend);// 加载布局

		initView();
	}

	/**
	 * Filled during send alongside the request parameters, so NewsTask can store the same data
	 * locally under the id the server returns.
	 */
	private DiaryVo diaryVo;

	/**
	 * 初始化视图
	 */
	private void initView() {

		LinearLayout = (LinearLayout) findViewById(R.id.LinearLayout);

		back = (TextView) findViewById(R.id.titleLeft);
		back.setText("发布日记");
		back.setOnClickListener(this);

		tvTitle = (EditText) findViewById(R.id.editTextTitle);
		tvContent = (EditText) findViewById(R.id.editTextinfo);

		llFw1 = (LinearLayout) findViewById(R.id.LinearLayoutfwadd1);
		llFw1.setOnClickListener(this);
		tvFw1 = (TextView) findViewById(R.id.TextViewfw1);

		addPic = (LinearLayout) findViewById(R.id.LinearLayoutpic);
		addPic.setOnClickListener(this);
		
		addVoice = (LinearLayout) findViewById(R.id.LinearLayoutvoice);
		// Recording is press-and-hold, so this view gets a touch listener instead of a click
		// listener.
		addVoice.setOnTouchListener(onTouch);

		sendNow = (TextView) findViewById(R.id.TextViewNow);
		sendNow.setOnClickListener(this);

		playVoice = (TextView) findViewById(R.id.TextViewplayvoice);
		// Stays hidden until a recording is confirmed in wannaDo.
		playVoice.setVisibility(View.GONE);
		llImgs = (LinearLayout) findViewById(R.id.LinearLayoutImgs);

	}

	/**
	 * Current recipient selection: replaced by the result of request code 100 and passed back to
	 * FriendAndGroupActivity, so the picker opens with the previous choice.
	 */
	private ArrayList<UserVo> checkList = new ArrayList<UserVo>();
	private ArrayList<StdInfoGroupVo> groupList = new ArrayList<StdInfoGroupVo>();

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Photos come back with request code 1 from the picker started in onClick; code 0 is
		// accepted too, but only the code 1 branch decodes a bitmap from the file.
		if (requestCode == 0 || requestCode == 1) {
			if (resultCode == GntDiarySendActivity.RESULT_OK) {
				@SuppressWarnings("unchecked")
				List<PhotoInfo> paths = (List<PhotoInfo>) data
						.getSerializableExtra("img");
				Bitmap bitmap = null;
				try {
					for (int i = 0; i < paths.size(); i++) {
						// The strip holds at most six thumbnails; the check runs per photo, so a
						// selection that would pass six is cut off there.
						if (llImgs.getChildCount() >= 6) {
							Toast.makeText(context, "无法添加更多的图片", Toast.LENGTH_SHORT).show();
							break;
						}
						// 生成Bitmap
						if (requestCode == 1) {
							BitmapFactory.Options opts = new BitmapFactory.Options();
							// A bounds-only decode reads the dimensions without allocating pixels.
							opts.inJustDecodeBounds = true;
							String url = paths.get(i).getPath_absolute();
							BitmapFactory.decodeFile(url, opts);
							// Targets about one megapixel. For 4000x3000: 12,000,000 / 1,048,576
							// is 11 in integer division, sqrt(11) is about 3.32, and ceil gives 4,
							// so each side is decoded at a quarter. BitmapFactory treats values
							// below 1 as 1.
							int sampleSize = (int) Math.ceil(Math.sqrt(opts.outWidth *opts.outHeight / (1024 * 1024)));
							opts.inJustDecodeBounds = false;
							opts.inSampleSize = sampleSize;
							bitmap = BitmapFactory.decodeFile(url, opts);
						}
						// A file that cannot be decoded is skipped with a toast, and the loop
						// moves on to the next photo.
						if (bitmap == null) {
							Toast.makeText(context, "图片无法读取", Toast.LENGTH_SHORT).show();
							continue;
						}

						byte b[] = null;
						int w = bitmap.getWidth();
						int h = bitmap.getHeight();
						// Only when both sides exceed 400x600 is the image scaled, by the smaller
						// of w/400 and h/600, so one side lands on its bound. For 1000x1500 both
						// ratios are 2.5, giving 400x600. For 1200x1500 the ratios are 3 and 2.5,
						// so 2.5 is kept, giving 480x600.
						if (w > 400 && h > 600) {
							float x = (float) w / 400;
							float y = (float) h / 600;
							if (x <= y) {
								y = x;
							}
							w = (int) ((float) w / y);
							h = (int) ((float) h / y);
							Bitmap img = ImageLoader.zoomImage(bitmap, w, h);

							ByteArrayOutputStream output = new ByteArrayOutputStream();
							// Both branches encode as JPEG at quality 30.
							img.compress(Bitmap.CompressFormat.JPEG, 30, output);
							b = output.toByteArray();
							img.recycle();
						} else {
							ByteArrayOutputStream output = new ByteArrayOutputStream();
							bitmap.compress(Bitmap.CompressFormat.JPEG, 30,
									output);
							b = output.toByteArray();
						}

						MyApplication app = (MyApplication) getApplicationContext();
						UserVo user = app.getUserUtil().getUserVo();
						
						// The JPEG bytes are Base64 encoded into a form field with the user id and
						// type. The reply is handled asynchronously by ImageTask, which records
						// the resulting URL.
						String imagestring = Base64.encodeBytes(b);
						ImageTask task = new ImageTask(context, true);
						List<NameValuePair> parmas = new ArrayList<NameValuePair>();
						parmas.add(new BasicNameValuePair("userId", String
								.valueOf(user.userId)));
						parmas.add(new BasicNameValuePair("image", imagestring));
						parmas.add(new BasicNameValuePair("type", "homework"));
						String url = "http://203.0.113.10:83/service/Resource/UploadImage.svc";
						task.execute(url, parmas);

						ImageView imageView = (ImageView) inflater.inflate(
								R.layout.layout_img, null);
						// The id is the thumbnail's position in the strip, taken before it is
						// added.
						imageView.setId(llImgs.getChildCount());
						// The thumbnail is shown from the local file while the upload is still
						// running.
						UniversalImageLoadTool.disPlay(paths.get(i)
								.getPath_file(), new RotateImageViewAware(
								imageView, paths.get(i).getPath_file()),
								R.drawable.defaultimg);
						imageView.setPadding(3, 0, 3, 0);
						llImgs.addView(imageView);

					}
				} catch (Exception e) {
					// Any exception stops the rest of this selection; thumbnails already added
					// stay.
					e.printStackTrace();
					Toast.makeText(context, "系统错误", Toast.LENGTH_SHORT).show();
				}
			}

		} else if (requestCode == 100) {
			if (resultCode == RESULT_OK) {
				@SuppressWarnings("unchecked")
				ArrayList<UserVo> vos = (ArrayList<UserVo>) data
						.getSerializableExtra("PERSON");
				@SuppressWarnings("unchecked")
				ArrayList<StdInfoGroupVo> gvos = (ArrayList<StdInfoGroupVo>) data
						.getSerializableExtra("GROUPS");

				// 刷新指定人员列表
				checkList.clear();
				checkList.addAll(vos);

				groupList.clear();
				groupList.addAll(gvos);

				// Groups come first, then people, each prefixed by a comma that substring(1)
				// strips. Groups A and B and user C give "A,B,C", and an empty selection gives an
				// empty label.
				StringBuffer sb = new StringBuffer();
				for (int i = 0, len = groupList.size(); i < len; i++) {
					sb.append(",");
					sb.append(groupList.get(i).vg_name);
				}

				for (int i = 0, len = checkList.size(); i < len; i++) {
					sb.append(",");
					sb.append(checkList.get(i).getUserName());
				}

				String result = "";
				if (sb.length() > 0) {
					result = sb.substring(1);
				}

				tvFw1.setText(result);

			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.LinearLayoutfwadd1:
			Intent intent1 = new Intent(context, FriendAndGroupActivity.class);
			Bundle b2 = new Bundle();
			// The current selection is passed in so the picker can preselect it.
			b2.putSerializable("group", groupList);
			b2.putSerializable("person", checkList);
			intent1.putExtras(b2);
			startActivityForResult(intent1, 100);
			break;
		case R.id.LinearLayoutpic:
			// The same six-image limit is checked before the picker is opened.
			if (llImgs.getChildCount() < 6) {
				Intent intent = new Intent();
				intent.setClass(this, SelectPhotoActivity.class);
				startActivityForResult(intent, 1);
			} else {
				Toast.makeText(context, "无法添加更多的图片", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.TextViewNow:// 上传日记
			String diaryTitle = tvTitle.getText().toString();
			String diaryContent = tvContent.getText().toString();
			// Only the content is required; an empty title is sent as is.
			if (diaryContent != null && diaryContent.length() > 0) {
				
				MyApplication app = (MyApplication) getApplicationContext();
				UserVo user = app.getUserUtil().getUserVo();
				diaryVo = new DiaryVo();

				// 提交服务器
				NewsTask task = new NewsTask(context, true);
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				list.add(new BasicNameValuePair("user_id", String
						.valueOf(user.userId)));
				diaryVo.user_id = user.userId;
				list.add(new BasicNameValuePair("dr_title", diaryTitle));
				diaryVo.dr_title = diaryTitle;
				list.add(new BasicNameValuePair("dr_content", diaryContent));
				diaryVo.dr_content = diaryContent;

				// SoundTask renamed the local recording to the MD5 of this URL plus ".mp3", so
				// that file is opened to read its length, in whole seconds by integer division. If
				// the player cannot be created or read, the exception is caught and the length
				// stays 0.
				if (voiceUrl != null) {
					list.add(new BasicNameValuePair("dr_sound", voiceUrl));
					diaryVo.dr_sound = voiceUrl;
					MediaPlayer mp = null;
					int duration = 0;
					try {
						String sd_path = MyApplication.SDCARD_VOICE_PATH
								+ MD5Utils.encrypt(voiceUrl.getBytes()) + ".mp3";
						mp = MediaPlayer.create(context, Uri.parse(sd_path));
						duration = mp.getDuration() / 1000;
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						// The player is released in finally, whether reading the duration
						// succeeded or not.
						if (mp != null) {
							try {
								mp.release();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					list.add(new BasicNameValuePair("dr_sound_length",
							String.valueOf(duration)));
					diaryVo.dr_sound_length = duration;
				 
				}
				if (pictureUrls != null) {
					// Empty URLs are skipped without shifting later indexes. Indexes 0 to 5 also
					// fill dr_image1 to dr_image6 on the local copy.
					for (int i = 0, len = pictureUrls.size(); i < len; i++) {
						String url = pictureUrls.get(i);
						if (!StringUtils.isEmpty(url)) {
							list.add(new BasicNameValuePair("dr_image" + (i + 1),
									url));
							switch (i) {
							case 0:
								diaryVo.dr_image1 = url;
								break;
							case 1:
								diaryVo.dr_image2 = url;
								break;
							case 2:
								diaryVo.dr_image3 = url;
								break;
							case 3:
								diaryVo.dr_image4 = url;
								break;
							case 4:
								diaryVo.dr_image5 = url;
								break;
							case 5:
								diaryVo.dr_image6 = url;
								break;

							default:
								break;
							}
						}
					}
				}

				// The date is left empty here; NewsTask stamps the local copy with the current
				// time.
				list.add(new BasicNameValuePair("post_date", ""));

				// Group members, stored as comma-separated ids in vg_users, and directly chosen
				// users merge into one set, so a person reached both ways is listed once.
				HashSet<String> persons = new HashSet<String>();
				// 获取分组中的学生
				for (int i = 0, len = groupList.size(); i < len; i++) {
					StdInfoGroupVo group = groupList.get(i);
					String users = group.vg_users;
					if (!StringUtils.isEmpty(users)) {
						String[] personArray = users.split(",");
						for (int j = 0; j < personArray.length; j++) {
							if (!StringUtils.isEmpty(personArray[j])) {
								persons.add(personArray[j]);
							}
						}
					}
				}

				for (int i = 0, len = checkList.size(); i < len; i++) {
					persons.add(String.valueOf(checkList.get(i).userId));
				}

				StringBuffer sb = new StringBuffer();
				for (String s : persons) {
					sb.append(",");
					sb.append(s);
				}
				// The set's iteration order is unspecified, so ids 12 and 7 may be sent as "12,7"
				// or "7,12"; no recipients gives an empty value.
				list.add(new BasicNameValuePair("dr_visible",
						(sb.length() > 0 ? sb.substring(1).toString() : "")));

				String url = "http://203.0.113.10:83/service/StudentInfo/PostDiary.svc";
				task.useView = v;
				task.cancel = false;
				task.execute(url, list);

			} else {
				Toast.makeText(context, "请输入内容", Toast.LENGTH_SHORT).show();
			}
			break;
		// Reached by the title view, which acts as back.
		default:
			GntDiarySendActivity.this.finish();
			break;
		}

	}

	View.OnTouchListener onTouch = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			// A new press discards any earlier recording and its URL, then records into a file
			// named from the current time.
			case MotionEvent.ACTION_DOWN:
				playVoice.setVisibility(View.GONE);
				voiceBytes=null;
				voiceUrl=null;
				String temp=MyApplication.SDCARD_VOICE_PATH+new DateUtils().getLong()+".mp3";
				recordPop = new RecordPop(context,temp);
				recordPop.showAtLocation(LinearLayout, Gravity.CENTER, 0, 0);
				
				break;
			case MotionEvent.ACTION_CANCEL:
				recordPop.dismiss();
				break;
			// Coordinates are relative to the button, so a release outside its bounds discards the
			// take. Inside, a time value under 4000 is rejected as too short; otherwise PlayPop
			// shows the take for confirmation, with playdo as its callback.
			case MotionEvent.ACTION_UP:
				recordPop.dismiss();				
				float x = event.getX();
				float y = event.getY();
				if (x<0 || x>addVoice.getWidth()) {
					Toast.makeText(context, "请按住后录音", Toast.LENGTH_SHORT).show();
				}else if (y<0 || y>addVoice.getHeight()) {
					Toast.makeText(context, "请按住后录音", Toast.LENGTH_SHORT).show();
				}else {
					if (recordPop.time < 4000) {
						Toast.makeText(context, "时间太短了", Toast.LENGTH_SHORT).show();
					} else {
						playPop=new PlayPop(context,playdo);
						playPop.voiceFile=recordPop.voiceFile;
						playPop.showAtLocation(LinearLayout, Gravity.CENTER, 0, 0);
					}
				}
				
				break;
			
			default:
				break;
			}
			// Returning true for every event, ACTION_DOWN included, keeps the later UP and CANCEL
			// events coming to this listener.
			return true;
		}
	};

	/**
	 * Callback handed to PlayPop; it shows the play control and uploads the confirmed recording.
	 */
	PlayPop.PostDo playdo=new PlayPop.PostDo() {
		
		@Override
		public void wannaDo() {
			playVoice.setVisibility(View.VISIBLE);
			voiceBytes=playPop.getVoice();
			String soundString = Base64.encodeBytes(voiceBytes);

			MyApplication app = (MyApplication) getApplicationContext();
			UserVo user = app.getUserUtil().getUserVo();

			SoundTask task1 = new SoundTask(context, true);
			// The local path lets SoundTask rename the file after the upload succeeds.
			task1.path = playPop.voiceFile;
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("userId", String
					.valueOf(user.userId)));
			param.add(new BasicNameValuePair("sound", soundString));
			String url = "http://203.0.113.10:83/service/Resource/UploadSound.svc";
			task1.execute(url, param);
		}
	};

	/**
	 * An empty reply and "-9" each give their own toast. Otherwise the insert id is parsed: a
	 * non-negative id saves diaryVo to the local diary store, sets result 1 and closes the screen,
	 * while a negative id leaves the screen open with no message.
	 */
	class NewsTask extends HttpTask {
		public NewsTask(Context context, Boolean b) {
			super(context, b);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result == null || result.length() <= 0) {
				Toast.makeText(context, "系统错误", Toast.LENGTH_SHORT).show();
			} else {
				if ("-9".equals(result)) {
					Toast.makeText(context, "网络不可用", Toast.LENGTH_SHORT).show();
				} else {
					InsertResultParser parser = new InsertResultParser();
					try {
						parser.parse(result);
						int id = parser.id;
						if (id >= 0) {
							if (diaryVo != null) {
								diaryVo.dr_id = id;
								diaryVo.dr_date = new DateUtils(new Date())
										.getString("yyyy-MM-dd HH:mm:ss");
								MyApplication.getInstance_2()
										.getDiaryDao().insert(diaryVo);
							}
							GntDiarySendActivity.this.setResult(1);

							GntDiarySendActivity.this.finish();
						}
					} catch (JSONException e) {
						Toast.makeText(context, "系统错误", Toast.LENGTH_SHORT).show();
					}
				}
			}

		}
	}

	/**
	 * On parse result 1 it sets voiceUrl from the reply's http and file parts. Any other value
	 * leaves voiceUrl null, so send omits the sound.
	 */
	class SoundTask extends HttpTask {
		public String path;

		public SoundTask(Context context, Boolean b) {
			super(context, b);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result == null || result.length() <= 0) {
				Toast.makeText(context, "系统错误", Toast.LENGTH_SHORT).show();
			} else {
				if ("-9".equals(result)) {
					Toast.makeText(context, "网络不可用", Toast.LENGTH_SHORT).show();
				} else {
					ResourceParser parser = new ResourceParser();
					try {
						int id = parser.parse(result);
						if (id == 1) {
							voiceUrl = parser.http + parser.file;
							// 修改上传成功后的录音文件的名字
							try {
								String sd_path = MyApplication.SDCARD_VOICE_PATH
										+ MD5Utils.encrypt(voiceUrl.getBytes())
										+ ".mp3";
								// The rename to the MD5-based name lets send find this file again
								// from voiceUrl alone when it reads the duration.
								File file = new File(path);
								if (file.exists()) {
									file.renameTo(new File(sd_path));
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(context, "系统错误", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}

	/**
	 * Each upload runs as its own task, and on parse result 1 the server URL is appended to
	 * pictureUrls in arrival order.
	 */
	class ImageTask extends HttpTask {
		public ImageTask(Context context, Boolean b) {
			super(context, b);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result == null || result.length() <= 0) {
				Toast.makeText(context, "系统错误", Toast.LENGTH_SHORT).show();
			} else {
				if ("-9".equals(result)) {
					Toast.makeText(context, "网络不可用", Toast.LENGTH_SHORT).show();
				} else {
					ResourceParser parser = new ResourceParser();
					try {
						int id = parser.parse(result);
						if (id == 1) {
							String url = parser.http + parser.file;
							if (pictureUrls == null) {
								pictureUrls = new ArrayList<String>();
							}
							pictureUrls.add(url);
						} else {
							Toast.makeText(context, "系统错误", Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(context, "系统错误", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}
}
