/*
 * Lets a user compose a class notice with a title, content, up to three pictures and one recorded
 * voice clip, then submits it over HTTP. Pictures and voice are uploaded as Base64 as soon as they
 * are added, and the inner HttpTask subclasses store the returned addresses in pictureUrls and
 * voiceUrl. The send button reads those fields when it builds the CreateNotice request, so
 * anything whose upload has not finished yet is left out. On a successful reply the same data,
 * kept in noticeVo, is saved through the notice DAO and the screen finishes with result 1.
 */
package com.android.miaomiaojy.activity.message;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.miaomiaojy.MyApplication;
import com.android.miaomiaojy.R;
import com.android.miaomiaojy.pop.PlayPop;
import com.android.miaomiaojy.pop.RecordPop;
import com.obviza.datetimepick.DTPPop;
import com.utils.Base64;
import com.utils.DateUtils;
import com.utils.HttpTask;
import com.utils.ImageLoader;
import com.utils.MD5Utils;
import com.utils.StringUtils;
import com.utils.json.InsertResultParser;
import com.utils.json.ResourceParser;
import com.utils.vo.NoticeVo;
import com.utils.vo.PopVo;
import com.utils.vo.UserVo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

/**
 * 发布通知界面
 */
@SuppressLint("UseSparseArrays")
public class MsgNoticeSendActivity extends Activity implements View.OnClickListener {

	private Context context;

	private Resources resources;
	private LayoutInflater inflater;

	/** 头部标题栏 */
	private TextView back;
	/** 标题 */
	private EditText title;
	/** 内容 */
	private EditText content;
	/** 发送范围 */
	private LinearLayout llFw;
	/**
	 * Shows the comma-joined titles chosen in dialog 2; onPrepareDialog blanks it each time that
	 * dialog is about to show.
	 */
	private TextView tvFw;
	/** 添加图片按钮 */
	private LinearLayout addPic;
	/** 添加语音 */
	private LinearLayout addVoice;

	/**
	 * Root layout, used only as the anchor view for the record, play and date-time pops.
	 */
	private LinearLayout LinearLayout;
	/** 图片列表的容器 */
	private LinearLayout llImgs;
	/** 发送时间 */
	private TextView tvSendTime;
	/** 立即发送 */
	private TextView tvSendNow;
	/** 上传语音后语音文件的地址 */
	private String voiceUrl;
	/** 上传图片后图片文件的地址 */
	private List<String> pictureUrls;
	/** 班级id */
	private int classId;
	/** 已经发布的消息vo */
	private NoticeVo noticeVo;

	// 录音弹窗
	RecordPop recordPop;
	// 播放弹窗
	PlayPop playPop;
	// 时间选择弹窗
	DTPPop dtpPop;

	List<PopVo> fwList;
	/**
	 * Size of the R.drawable.pic resource, measured in onCreate; every picture thumbnail is scaled
	 * to this size.
	 */
	int bitmapWidth, bitmapHeight;
	FwAdapter fwAdapter;

	private TextView playVoice;
	
	/**
	 * Filled by playdo from the accepted recording and reset to null on each new press of the
	 * voice button.
	 */
	byte[] voiceBytes = null;
	
	List<byte[]> imgsList = new ArrayList<byte[]>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The caller must pass a "classId" int extra; it is sent with the notice and stored in
		// noticeVo.
		classId = this.getIntent().getExtras().getInt("classId");
		context = MsgNoticeSendActivity.this;
		resources = getResources();
		inflater = LayoutInflater.from(context);
		// The drawable is decoded only to read its size, so it is recycled straight away.
		Bitmap b = BitmapFactory.decodeResource(resources, R.drawable.pic);
		bitmapWidth = b.getWidth();
		bitmapHeight = b.getHeight();
		b.recycle();
		setContentView(R.layout.activity_msgnoticesend);

		LinearLayout = (LinearLayout) this.findViewById(R.id.LinearLayout);

		back = (TextView) this.findViewById(R.id.titleLeft);
		back.setText("发布通知");
		back.setOnClickListener(this);

		title = (EditText) findViewById(R.id.editTextTitle);
		content = (EditText) this.findViewById(R.id.editTextinfo);
		llFw = (LinearLayout) this.findViewById(R.id.LinearLayoutfwadd);
		llFw.setOnClickListener(this);
		tvFw = (TextView) this.findViewById(R.id.TextViewfw);

		addPic = (LinearLayout) this.findViewById(R.id.LinearLayoutpic);
		addPic.setOnClickListener(this);

		addVoice = (LinearLayout) this.findViewById(R.id.LinearLayoutvoice);
		// A touch listener rather than a click listener, because recording runs only while the
		// finger stays down.
		addVoice.setOnTouchListener(onTouch);

		tvSendNow = (TextView) this.findViewById(R.id.TextViewNow);
		tvSendNow.setOnClickListener(this);
		tvSendTime = (TextView) this.findViewById(R.id.TextViewTime);
		tvSendTime.setOnClickListener(this);

		playVoice = (TextView) this.findViewById(R.id.TextViewplayvoice);
		playVoice.setVisibility(View.GONE);

		llImgs = (LinearLayout) this.findViewById(R.id.LinearLayoutImgs);
	}

	/**
	 * The Activity calls this once per id and caches the result. Id 1 is the camera-or-album
	 * chooser, and id 2 is the list for choosing the send range.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 1:
			dialog = new AlertDialog.Builder(context).setTitle("选择")// 设置标题
					.setItems(new String[] { "通过相机", "通过相册" }, // 设置下拉菜单
					new DialogInterface.OnClickListener() {
						@SuppressLint("InlinedApi")
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case 0:
								// Camera choice: the photo is written to temp.jpg on external
								// storage, and that file is read back in onActivityResult.
								Intent intent1 = new Intent(
										"android.media.action.IMAGE_CAPTURE");

								// 下面这句指定调用相机拍照后的照片存储的路径
								tempPhotoUri = Uri
										.fromFile(new File(Environment
												.getExternalStorageDirectory()
												.getAbsolutePath()
												+ "/temp.jpg"));
								intent1.putExtra(MediaStore.EXTRA_OUTPUT,
										tempPhotoUri);
								// Request code 1 means camera and 0 means album; onActivityResult
								// tells the two paths apart by these codes.
								startActivityForResult(intent1, 1);
								dialog.dismiss();
								break;
							case 1:
								Intent getImage = new Intent(
										"android.intent.action.GET_CONTENT");
								getImage.addCategory(Intent.CATEGORY_OPENABLE);
								getImage.setType("image/*");
								startActivityForResult(getImage, 0);
								dialog.dismiss();
								break;
							default:

								break;
							}
						}
					}).create();
			break;
		case 2:
			// The list view is kept in lvFw with a fresh FwAdapter; its checked rows live in
			// viewCheckMap, not in the ListView's own choice state.
			lvFw = (ListView) inflater.inflate(R.layout.dialog_listview, null);
			lvFw.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			fwAdapter = new FwAdapter();
			lvFw.setAdapter(fwAdapter);
			lvFw.setOnItemClickListener(fwItemClickListener);
			dialog = new AlertDialog.Builder(context).setCancelable(true)
					.setTitle("选择").setView(lvFw)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Joins the titles of all checked rows. The loop follows HashMap key
							// order, not the order in which rows were clicked.
							if (fwAdapter.viewCheckMap.size()>0) {
								StringBuffer sb = new StringBuffer();
								Iterator<Integer> iterator = fwAdapter.viewCheckMap.keySet().iterator();
								int key = -1;
								while(iterator.hasNext()) {
									key = iterator.next();
									sb.append(",");
									sb.append(fwAdapter.viewDataList.get(key).title);
								}
								// Each title is preceded by a comma, so dropping the first
								// character turns ",A,B" into "A,B".
								tvFw.setText(sb.toString().substring(1));
							} else {
								Toast.makeText(context, "未选择", Toast.LENGTH_SHORT).show();
							}
						}
					}).setNegativeButton("取消", (DialogInterface.OnClickListener) null).create();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	ListView lvFw;

	/**
	 * Unlike onCreateDialog, this runs before every showing, so dialog 2 is reset each time it
	 * opens.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
		case 2:
			tvFw.setText("");
			List<PopVo> temp = new ArrayList<PopVo>();
			if (temp.size() <= 0) {
				Toast.makeText(context, "抱歉，您还没有数据可选择 ", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			fwAdapter.setList(temp);
			break;

		default:
			break;
		}
	}

	/**
	 * Set when the camera is launched and read back when the photo result arrives.
	 */
	Uri tempPhotoUri;

	/**
	 * 
	 * 1.表示用相机照相 0. 表示从相册中选择一张相片
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 外传图片
		try {
			// Any other request code, or a result other than RESULT_OK, is ignored without a
			// message.
			if (requestCode == 0 || requestCode == 1) {
				if (resultCode == RESULT_OK) {
					Bitmap bitMap = null;
					if (requestCode == 0) {
						bitMap = MediaStore.Images.Media.getBitmap(
								this.getContentResolver(), data.getData());
					} else if (requestCode == 1) {
						// Rebuilds the same temp.jpg path the camera was told to use, so the photo
						// is still found if the field is null.
						if (tempPhotoUri == null) {
							tempPhotoUri = Uri.fromFile(new File(Environment
									.getExternalStorageDirectory().getAbsolutePath()
									+ "/temp.jpg"));
						}
						bitMap = MediaStore.Images.Media.getBitmap(
								this.getContentResolver(), tempPhotoUri);
					}

					if (bitMap != null) {
						// 取得的bitmap不能回收
						int width = bitMap.getWidth();
						int height = bitMap.getHeight();
						byte[] imageByte = null;
						// 获取bitmap的大小, 如果太大，就先压缩做处理
						if (width > 400 && height > 600) {
							float rateW = (float) width / (float) 400;
							float rateH = (float) height / (float) 600;
							// 按较小的缩放比例缩放
							float rate = rateW > rateH ? rateH : rateW;

							width = (int) (width / rate);
							height = (int) (height / rate);
							Bitmap thumbnailBitmap = ImageLoader.zoomImage(
									bitMap, width, height);

							ByteArrayOutputStream baos = new ByteArrayOutputStream();
							// JPEG quality 30 is used on both branches to keep the Base64 upload
							// small.
							thumbnailBitmap.compress(Bitmap.CompressFormat.JPEG,
									30, baos);

							imageByte = baos.toByteArray();
							thumbnailBitmap.recycle();
						} else {
							ByteArrayOutputStream baos = new ByteArrayOutputStream();
							bitMap.compress(Bitmap.CompressFormat.JPEG, 30, baos);
							imageByte = baos.toByteArray();
						}

						// 将图片提交到服务器
						MyApplication application = (MyApplication) this
								.getApplicationContext();
						UserVo vo = application.getUserUtil().getUserVo();
						// The upload runs asynchronously. ImageTask appends the returned address
						// to pictureUrls, so that list follows the order in which replies arrive.
						String imagestring = Base64.encodeBytes(imageByte);
						ImageTask task = new ImageTask(context, true);
						List<NameValuePair> list = new ArrayList<NameValuePair>();
						list.add(new BasicNameValuePair("userId", String
								.valueOf(vo.userId)));
						list.add(new BasicNameValuePair("image", imagestring));
						list.add(new BasicNameValuePair("type", "homework"));
						String url = "http://203.0.113.10:83/service/Resource/UploadImage.svc";
						task.execute(url, list);

						// The on-screen thumbnail is built independently of the upload and is
						// added even if the upload later fails.
						bitMap = ImageLoader.zoomImage(bitMap, bitmapWidth,
								bitmapHeight);
						ImageView img = (ImageView) inflater.inflate(
								R.layout.layout_img, null);
						// The view id equals its position in llImgs, so the thumbnails get ids 0,
						// 1 and 2.
						img.setId(llImgs.getChildCount());
						img.setImageBitmap(bitMap);
						img.setOnClickListener(imgClick);
						img.setBackgroundResource(R.color.touming);
						img.setPadding(3, 0, 3, 0);
						llImgs.addView(img);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, "图片添加失败", Toast.LENGTH_SHORT).show();
		}

	}

	View.OnClickListener imgClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		 
		}
	};

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.LinearLayoutfwadd:// 发送对象选择
			break;
		case R.id.LinearLayoutpic:
			// The picture count is taken from the thumbnails in llImgs, not from pictureUrls, so
			// failed uploads still count toward the limit of three.
			if (llImgs.getChildCount() >= 3) {
				Toast.makeText(context, "无法添加更多的图片", Toast.LENGTH_SHORT)
						.show();
			} else {
				showDialog(1);
			}
			break;
		case R.id.TextViewTime:
			// The picker is created once and then reused, so it keeps the last chosen time between
			// openings.
			if (dtpPop == null) {
				dtpPop = new DTPPop(context);
				dtpPop.setTaked(taked);
				dtpPop.setDateTime();
			}
			dtpPop.show(LinearLayout);
			break;
		case R.id.TextViewNow:
			String titles = title.getText().toString();
			String contents = content.getText().toString();
			// Only the content is required; an empty title is still sent.
			if (contents == null || contents.length() <= 0) {
				Toast.makeText(context, "请输入内容", Toast.LENGTH_SHORT).show();
				return;
			}
			MyApplication application = (MyApplication) this
					.getApplicationContext();
			UserVo vo = application.getUserUtil().getUserVo();
			// A new vo is built on each send press and filled in parallel with the request
			// parameters, so the local record matches what was posted.
			noticeVo = new NoticeVo();
			 
			PostHomeWorkTask task = new PostHomeWorkTask(context,
					true);
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("userId", String.valueOf(vo.userId)));
			noticeVo.nt_user_id = vo.userId;
			
			list.add(new BasicNameValuePair("classId", String.valueOf(classId)));
			noticeVo.nt_class_id = classId;
			
			list.add(new BasicNameValuePair("title", titles));
			noticeVo.nt_title = titles;
			
			list.add(new BasicNameValuePair("content", contents));
			noticeVo.nt_content = contents;
			
			if (voiceUrl != null) {
				// 声音文件
				list.add(new BasicNameValuePair("sound", voiceUrl));
				noticeVo.nt_sound = voiceUrl;
				// 声音时长
				int sl = 0;
				MediaPlayer mp = null;
				try{
					// The file name is the MD5 of the voice address plus ".mp3", the same name
					// SoundTask renames the recording to. That match is what lets the file be
					// found here.
					String md5Name = MD5Utils.encrypt(voiceUrl.getBytes());
					String fileString = MyApplication.SDCARD_VOICE_PATH + md5Name + ".mp3";
					mp=MediaPlayer.create(context,Uri.parse(fileString)); 
					// The duration arrives in milliseconds and is cut to whole seconds, so 7500
					// becomes 7. Any failure leaves the length at 0.
					sl = mp.getDuration()/1000;
				} catch(Exception e) {
					sl = 0;
				} finally {
					// The player is released in finally, so it is freed on both the success path
					// and the failure path.
					if(mp != null) {
						try {
							mp.release();
						} catch(Exception e){
							
						}
					}
				}
				list.add(new BasicNameValuePair("sound_length", String.valueOf(sl)));
				noticeVo.nt_sound_length = sl;
			}
			if (pictureUrls != null) {
				// Index i is sent as "image" + (i + 1), and the first four addresses also fill
				// nt_image1 to nt_image4. Empty entries are skipped but still use up their index.
				int length = pictureUrls.size();
				for (int i = 0; i < length; i++) {
					String image = pictureUrls.get(i);
					if (!StringUtils.isEmpty(image)) {
						list.add(new BasicNameValuePair("image" + (i + 1), image));
						// 最多记录四张图片
						switch(i) {
						case 0:
							noticeVo.nt_image1 = image;
							break;
						case 1:
							noticeVo.nt_image2 = image;
							break;
						case 2:
							noticeVo.nt_image3 = image;
							break;
						case 3:
							noticeVo.nt_image4 = image;
							break;
						}
					}
				}
			}
			String url = "http://203.0.113.10:83/service/News/CreateNotice.svc";
			task.useView = view;
			task.cancel = false;
			task.execute(url, list);
			break;
		default:
			// The back title is the only registered view without its own case, so it closes the
			// screen without sending.
			finish();
			break;
		}
	}

	// 时间选择监听
	DTPPop.TimeTaked taked = new DTPPop.TimeTaked() {
		// Only toasts the chosen time; that time is not added to the notice parameters.
		@Override
		public boolean postDo(DTPPop pop) {
			Toast.makeText(context, pop.getTime("yyyy-MM-dd HH:mm:ss"), Toast.LENGTH_SHORT).show();
			return true;
		}
	};

	/**
	 * Press-and-hold recording: DOWN starts a RecordPop, and UP either discards the recording or
	 * passes it to a PlayPop.
	 */
	View.OnTouchListener onTouch = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {
			switch (motionEvent.getAction()) {
			// A new press drops any earlier voice, hiding the play label and clearing voiceUrl, so
			// a stale address cannot be sent.
			case MotionEvent.ACTION_DOWN:
				playVoice.setVisibility(View.GONE);
				voiceBytes = null;
				voiceUrl = null;
				// The recording file is named after the current time as a long, so each press
				// writes a new file.
				String temp = MyApplication.SDCARD_VOICE_PATH
						+ (new DateUtils()).getLong() + ".mp3";
				recordPop = new RecordPop(context, temp);
				recordPop.showAtLocation(LinearLayout, Gravity.CENTER, 0, 0);
				break;
			case MotionEvent.ACTION_CANCEL:
				if (recordPop != null) {
					recordPop.dismiss();
				}
				break;
			// Releasing always closes the record pop before deciding whether the recording is
			// kept.
			case MotionEvent.ACTION_UP:
				// 收起录音框
				recordPop.dismiss();
				// 触发TouchEvent事件时对应的x,y是在该组件上的坐标
				float x = motionEvent.getX();
				float y = motionEvent.getY();
				// getX and getY are relative to the button, so a value outside 0 to its width or
				// height means the finger slid off; the recording is then dropped.
				if (x < 0 || x > addVoice.getWidth()) {
					Toast.makeText(context, "请按住后录音", Toast.LENGTH_SHORT).show();
					break;
				}
				if (y < 0 || y > addVoice.getHeight()) {
					Toast.makeText(context, "请按住后录音", Toast.LENGTH_SHORT).show();
					break;
				}

				// A recording whose time is under 4000 is rejected, and no play pop is shown.
				if (recordPop.time < 4000) {
					Toast.makeText(context, "时间太短了", Toast.LENGTH_SHORT).show();
					break;
				}
				// 显示播放的聊天框
				playPop = new PlayPop(context, playdo);
				// The play pop reuses the file written by the record pop.
				playPop.voiceFile = recordPop.voiceFile;
				playPop.showAtLocation(LinearLayout, Gravity.CENTER, 0, 0);
				break;
			}
			// Returning true consumes ACTION_DOWN, which keeps the MOVE, UP and CANCEL events
			// coming to this listener.
			return true;
		}
	};

	/**
	 * Runs when PlayPop calls its PostDo: it keeps the recording bytes, shows the play label and
	 * uploads the clip as Base64.
	 */
	PlayPop.PostDo playdo = new PlayPop.PostDo() {
		@Override
		public void wannaDo() {
			playVoice.setVisibility(View.VISIBLE);
			voiceBytes = playPop.getVoice();
			String soundString = Base64.encodeBytes(voiceBytes);
			MyApplication application = (MyApplication) getApplicationContext();
			UserVo uservo = application.getUserUtil().getUserVo();
			SoundTask task = new SoundTask(context, true);
			// SoundTask needs the local path so it can rename the file after the upload.
			task.path = playPop.voiceFile;
			
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("userId", String.valueOf(uservo.userId)));
			list.add(new BasicNameValuePair("sound", soundString));
			String url = "http://203.0.113.10:83/service/Resource/UploadSound.svc";
			task.execute(url, list);
		}
	};

	/**
	 * 上传声音返回地址
	 * 
	 */
	class SoundTask extends HttpTask {
		/**
		 * Local recording file, set before execute and renamed on a successful upload.
		 */
		public String path;
		public SoundTask(Context context, Boolean showProgress) {
			super(context, showProgress);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// An empty or null reply and a parse error toast a system error, and a "-9" reply gets
			// its own toast. A parsed state other than 1 is ignored without any message.
			if (result != null && result.length() > 0) {
				if ("-9".equals(result)) {
					Toast.makeText(context, "网络不可用", Toast.LENGTH_SHORT).show();
				} else {
					ResourceParser parser = new ResourceParser();
					try {
						int state = parser.parse(result);
						if (state == 1) {
							// voiceUrl is set only here, so a failed upload leaves it null and the
							// notice is sent without sound.
							voiceUrl = parser.http + parser.file;
							try {
								String md5Name = MD5Utils.encrypt(voiceUrl.getBytes());
								String fileString = MyApplication.SDCARD_VOICE_PATH + md5Name + ".mp3";
								File file = new File(path);
								if(file.exists()) {
									// The recording is renamed to the MD5-of-address name so the
									// send step can locate it to measure its length.
									file.renameTo(new File(fileString));
								}
							}catch(Exception e) {
								e.printStackTrace();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(context, "系统错误", Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				Toast.makeText(context, "系统错误", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 上传图片返回地址
	 * 
	 */
	class ImageTask extends HttpTask {
		public ImageTask(Context context, Boolean showProgress) {
			super(context, showProgress);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null && result.length() > 0) {
				if ("-9".equals(result)) {
					Toast.makeText(context, "网络不可用", Toast.LENGTH_SHORT).show();
				} else {
					ResourceParser parser = new ResourceParser();
					try {
						int state = parser.parse(result);
						// Only state 1 stores an address; any other state toasts a system error
						// and adds nothing.
						if (state == 1) {
							String imageUrl = parser.http + parser.file;
							if (pictureUrls == null) {
								pictureUrls = new ArrayList<String>();
							}
							pictureUrls.add(imageUrl);
						} else {
							Toast.makeText(context, "系统错误", Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(context, "系统错误", Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				Toast.makeText(context, "系统错误", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 提交通知
	 * 
	 */
	class PostHomeWorkTask extends HttpTask {
		public PostHomeWorkTask(Context context, Boolean showProgress) {
			super(context, showProgress);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null && result.length() > 0) {
				if ("-9".equals(result)) {
					Toast.makeText(context, "网络不可用", Toast.LENGTH_SHORT).show();
				} else {
					InsertResultParser parser = new InsertResultParser();
					try {
						parser.parse(result);
						int id = parser.id;
						// A negative id leaves the screen open without a message, and nothing is
						// saved.
						if(id >= 0) {
							// 成功
							if(noticeVo != null) {
								noticeVo.nt_id = id;
								DateUtils dt = new DateUtils(new Date());
								noticeVo.create_date = dt.getString("yyyy-MM-dd HH:mm:ss");
								// The local copy gets the server id and the current time as
								// create_date before it is inserted.
								MyApplication.getInstance_2().getNoticeDao().insert(noticeVo);
							}
							// Result code 1 tells the calling screen that a notice was created.
							MsgNoticeSendActivity.this.setResult(1);
							MsgNoticeSendActivity.this.finish();
						}
					} catch (JSONException e) {
						Toast.makeText(context, "系统错误", Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				Toast.makeText(context, "系统错误", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Backs the range-choice list in dialog 2, with multi-select tracked by row position.
	 */
	class FwAdapter extends BaseAdapter {

		private List<PopVo> viewDataList = new ArrayList<PopVo>();

		/**
		 * A position is present only while its row is checked, and the stored value is always
		 * true, so getView checks only for presence.
		 */
		private Map<Integer, Boolean> viewCheckMap = new HashMap<Integer, Boolean>();

		@Override
		public int getCount() {
			return this.viewDataList.size();
		}

		@Override
		public PopVo getItem(int position) {
			return this.viewDataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.listview_group_check, null);
				holder.title = (TextView) convertView.findViewById(R.id.textViewitem);
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.CheckBox);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			PopVo item = this.viewDataList.get(position);
			holder.title.setText(item.title);

			// Rows are recycled through the holder, so the check state must be set on every call,
			// not only when the view is first inflated.
			holder.checkBox.setChecked(this.viewCheckMap.get(position) != null);
			return convertView;
		}

		/**
		 * The check map is cleared together with the data, because old positions would point at
		 * the wrong rows in a new list.
		 */
		public void setList(List<PopVo> list) {
			this.viewDataList.clear();
			this.viewCheckMap.clear();
			this.viewDataList.addAll(list);
			this.notifyDataSetChanged();
		}

		/**
		 * Appending keeps existing positions valid, so the check map is left as it is.
		 */
		public void addList(List<PopVo> list) {
			this.viewDataList.addAll(list);
			this.notifyDataSetChanged();
		}

		public void clearData() {
			this.viewDataList.clear();
			this.viewCheckMap.clear();
			this.notifyDataSetChanged();
		}

		/**
		 * This does not call notifyDataSetChanged, so the list is not redrawn until something else
		 * notifies it.
		 */
		public void addData(PopVo vo) {
			this.viewDataList.add(vo);
		}

		class ViewHolder {
			CheckBox checkBox;
			TextView title;
		}
	}

	/**
	 * A click toggles the row: if the position is absent it is added, otherwise it is removed, and
	 * the list is then redrawn to update the checkboxes.
	 */
	AdapterView.OnItemClickListener fwItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			if (fwAdapter.viewCheckMap.get(position) == null) {
				fwAdapter.viewCheckMap.put(position, true);
			} else {
				fwAdapter.viewCheckMap.remove(position);
			}
			fwAdapter.notifyDataSetChanged();
		}

	};
}
