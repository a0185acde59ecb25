/*
 * Shows a one-to-one chat with the friend whose id arrives in the launching intent, and lets the
 * user send text, recorded voice or a photo. Messages load from the local chat DAO ten at a time:
 * the newest page loads on creation, and older pages load on pull-down, each resuming from
 * localLoadPoint. Voice and image payloads are first uploaded as Base64 through HttpTask
 * subclasses, and the returned URL is then posted as a chat message whose server id is stored
 * locally. Incoming pushes reach socketHandler through static TcpService fields that are set in
 * onCreate and cleared in onDestroy. SeparatorAdapter keeps two parallel structures, one holding
 * rows and one holding each row's view type, and every insert must update both.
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
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.miaomiaojy.MyApplication;
import com.android.miaomiaojy.R;
import com.android.miaomiaojy.activity.MainActivity;
import com.android.miaomiaojy.activity.publicuse.ImageShowActivity;
import com.android.miaomiaojy.callback.RespCallback;
import com.android.miaomiaojy.pop.PlayPop;
import com.android.miaomiaojy.pop.RecordPop;
import com.obviza.Player;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.utils.Base64;
import com.utils.DateUtils;
import com.utils.HttpTask;
import com.utils.ImageLoader;
import com.utils.MD5Utils;
import com.utils.Mlog;
import com.utils.StringUtils;
import com.utils.dao.SoundDao;
import com.utils.json.InsertResultParser;
import com.utils.json.ResourceParser;
import com.utils.services.TcpService;
import com.utils.task.FakeTask;
import com.utils.task.GetSoundTask;
import com.utils.vo.ChatFriendVo;
import com.utils.vo.DataItem;
import com.utils.vo.UserVo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

/**
 * 两边可以有图片、文字、语音 显示方式listview
 */
@SuppressLint("UseSparseArrays")
public class FriendChatActivity extends Activity implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	/**
	 * 是否有历史消息(只限本地的,网络的不算)
	 */
	private boolean hasMoreLocal;

	/**
	 * 加载本地消息的索引点
	 */
	private int localLoadPoint;

	private ListView listView;
	private LayoutInflater inflater;
	private SeparatorAdapter adapter;

	/**
	 * Parent view that anchors the recording and playback popups at the screen centre.
	 */
	LinearLayout LinearLayout;
	MyApplication application;
	private Context context;
	private Resources resources;

	private TextView back;// 返回按钮

	private Button voiceSend;
	private Button textSend;

	private EditText textinfo;
	private Button sendType;
	private Button addpic;
	/**
	 * True shows the text box and send button, false shows the hold-to-talk button; onClick flips
	 * it and then reapplies the same visibility rules that onCreate uses.
	 */
	boolean isText = true;

	/**
	 * Output file URI for camera captures; onActivityResult reads the photo back from it under
	 * request code 1, so it is saved across activity recreation.
	 */
	Uri tempPhotoUri;

	/**
	 * 跟谁(传递过来)
	 */
	private int friendId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The camera app may cause this activity to be recreated, so the pending capture URI is
		// restored here from onSaveInstanceState.
		if (savedInstanceState != null) {
			tempPhotoUri = savedInstanceState.getParcelable("tempPhotoUri");
		}

		// Read with getExtras(), so the starting intent must carry extras containing an int
		// "friendId".
		friendId = getIntent().getExtras().getInt("friendId");

		context = this;
		resources = getResources();

		inflater = LayoutInflater.from(context);
		application = (MyApplication) this.getApplicationContext();

		setContentView(R.layout.activity_friendchat);

		LinearLayout = (LinearLayout) findViewById(R.id.LinearLayout);

		back = (TextView) findViewById(R.id.titleLeft);

		back.setText("我的好友");

		back.setOnClickListener(this);

		// The pull-to-refresh widget must exist before its inner ListView can be taken and given
		// the adapter.
		initPullRefreshListView();
		listView = (ListView) mPullToRefreshListView.getRefreshableView();
		adapter = new SeparatorAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		sendType = (Button) findViewById(R.id.buttonSendType);
		sendType.setOnClickListener(this);
		addpic = (Button) findViewById(R.id.buttonSendPic);
		addpic.setOnClickListener(this);

		voiceSend = (Button) findViewById(R.id.buttonvoice);
		voiceSend.setOnTouchListener(onTouch);
		textSend = (Button) findViewById(R.id.buttonttext);
		textSend.setOnClickListener(this);
		textinfo = (EditText) findViewById(R.id.editTextsend);

		// Applies the starting input mode; with isText initialised to true this shows the text
		// controls.
		if (isText) {
			sendType.setBackgroundResource(R.drawable.typetext);
			textSend.setVisibility(View.VISIBLE);
			textinfo.setVisibility(View.VISIBLE);
			voiceSend.setVisibility(View.GONE);
		} else {
			sendType.setBackgroundResource(R.drawable.typevoice);
			textSend.setVisibility(View.GONE);
			textinfo.setVisibility(View.GONE);
			voiceSend.setVisibility(View.VISIBLE);
		}
		// -1 tells GetLocalChats that this is the first page, so it scrolls to the bottom, and it
		// is also passed as the starting chat id.
		localLoadPoint = -1;

		GetLocalChats(-1);

		// Registers this screen with the socket service so pushed messages for this friend are
		// routed to socketHandler; onDestroy undoes this.
		TcpService.friendId = friendId;
		TcpService.friendChatHandler = socketHandler;

	}

	/**
	 * Assigned in initPullRefreshListView; GetLocalChats and the refresh callback both call
	 * onRefreshComplete on it.
	 */
	private PullToRefreshListView mPullToRefreshListView = null;

	private void initPullRefreshListView() {
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.plist);

		// Only pulling down from the top triggers a refresh; this loads older local history.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		// Set a listener to be invoked when the list should be refreshed.
		mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {

						Mlog.v(":::: onRefresh");

						// Do work to refresh the list here.
						if (PullToRefreshBase.Mode.PULL_FROM_START == refreshView
								.getCurrentMode()) {

							// The older page is loaded in the FakeTask callback instead of
							// directly in onRefresh, so the refresh indicator can show first; with
							// no more local history the indicator just stops.
							FakeTask fakeTask = new FakeTask(
									FriendChatActivity.this,
									new RespCallback() {

										@Override
										public void onFinished(Object object) {

											// localLoadPoint is the chat_id of the oldest row
											// loaded so far, so the next page is fetched relative
											// to it.
											if (hasMoreLocal) {
												GetLocalChats(localLoadPoint);
											} else {
												mPullToRefreshListView
														.onRefreshComplete();
											}
										}
									});
							FakeTask.executeMyAsyncTask(fakeTask, 0);
						} else {
							// 底部刷新操作

							if (PullToRefreshBase.Mode.PULL_FROM_END == refreshView
									.getCurrentMode()) {

							}
						}

					}
				});

	}

	/**
	 * 处理来自后台发送需要显示的消息
	 */
	private final Handler socketHandler = new Handler() {
		// The service sends only a chat id in the Bundle key "PUSH_CHAT_ID"; the full message is
		// read back from the chat DAO and appended as a left (received) bubble.
		public void handleMessage(Message msg) {

			int chat_id = msg.getData().getInt("PUSH_CHAT_ID");
			ChatFriendVo vo = MyApplication.getInstance_2().getChatFriendDao()
					.getChat(chat_id);
			if (vo != null) {
				adapter.addBodyLeft(vo);
			}
			// The selection uses the count after the append, so the list jumps to the newest row
			// even when the lookup returned null.
			listView.setSelection(adapter.getCount() - 1);
			adapter.notifyDataSetChanged();

		}
	};

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Pairs with the restore in onCreate so a camera round trip keeps its target file.
		outState.putParcelable("tempPhotoUri", tempPhotoUri);
	}

	@Override
	protected void onDestroy() {
		// Clears the routing set in onCreate; -1 is the "no open chat" value.
		TcpService.friendId = -1;
		TcpService.friendChatHandler = null;
		super.onDestroy();
	}

	@Override
	public void onClick(View arg0) {
		// The back title is handled by the default branch, so any clicked view without its own
		// case finishes the activity.
		switch (arg0.getId()) {
		case R.id.buttonSendType:
			isText = !isText;
			if (isText) {
				sendType.setBackgroundResource(R.drawable.typetext);
				textSend.setVisibility(View.VISIBLE);
				textinfo.setVisibility(View.VISIBLE);
				voiceSend.setVisibility(View.GONE);
			} else {
				sendType.setBackgroundResource(R.drawable.typevoice);
				textSend.setVisibility(View.GONE);
				textinfo.setVisibility(View.GONE);
				voiceSend.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.buttonSendPic:
			// Dialog id 1 is built in onCreateDialog and offers camera or gallery.
			this.showDialog(1);
			break;
		case R.id.buttonttext:
			// Whitespace-only input is trimmed to empty and nothing is sent; the box is cleared
			// only after the server confirms the message.
			String s = textinfo.getText().toString().trim();
			if (!StringUtils.isEmpty(s)) {
				SendMessage(1, s, 0);
			}
			break;
		default:
			this.finish();
			break;
		}

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		switch (id) {
		case 1:
			// The two choices use different request codes: 1 for the camera, which writes to
			// tempPhotoUri, and 0 for the gallery, which returns a content Uri in the result
			// intent.
			dialog = new AlertDialog.Builder(context).setTitle("选择")
					.setItems(new String[] { "通过相机", "通过相册" },
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									switch (which) {
									case 0:
										Intent intent = new Intent(
												"android.media.action.IMAGE_CAPTURE");
										// Camera photos are always written to the same file,
										// temp.jpg, at the root of external storage, so each
										// capture replaces the previous one.
										tempPhotoUri = Uri
												.fromFile(new File(
														Environment
																.getExternalStorageDirectory()
																.getAbsolutePath()
																+ "/temp.jpg"));
										intent.putExtra(
												MediaStore.EXTRA_OUTPUT,
												tempPhotoUri);
										startActivityForResult(intent, 1);
										dialog.dismiss();
										break;
									case 1:
										Intent getImage = new Intent(
												Intent.ACTION_GET_CONTENT);
										getImage.addCategory(Intent.CATEGORY_OPENABLE);
										getImage.setType("image/*");
										startActivityForResult(getImage, 0);
										dialog.dismiss();
										break;
									}
								}
							}).create();
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// Only the two picker request codes are handled; any exception while decoding or
			// uploading ends in the "image add failed" toast.
			if ((requestCode == 0 || requestCode == 1)
					&& resultCode == Activity.RESULT_OK) {
				Bitmap bitmap = null;
				// A gallery result carries its Uri in data, while a camera result relies on
				// tempPhotoUri saved before launch.
				if (requestCode == 0) {
					bitmap = MediaStore.Images.Media.getBitmap(
							getContentResolver(), data.getData());
				} else if (requestCode == 1) {
					bitmap = MediaStore.Images.Media.getBitmap(
							getContentResolver(), tempPhotoUri);
				}
				if (bitmap != null) {
					boolean isConnect = StringUtils.netWorkCheck(context);
					if (!isConnect) {
						Toast.makeText(context, "网络错误", Toast.LENGTH_SHORT)
								.show();

					} else {
						byte[] imageByte;
						int width = bitmap.getWidth();
						int height = bitmap.getHeight();
						// Scaling happens only when the picture is larger than 400x600 in both
						// dimensions. It is divided by the smaller of the two ratios, so one side
						// lands on its bound and the other stays above it. Example: 2000x1800
						// gives ratios 5 and 3, uses 3, and becomes 666x600.
						if (width > 400 && height > 600) {
							float ratioX = width / 400.0f;
							float ratioY = height / 600.0f;
							ratioX = ratioX > ratioY ? ratioY : ratioX;
							// Compound division by a float truncates back to int, so 2000 / 3.0
							// becomes 666.
							width /= ratioX;
							height /= ratioX;

							Bitmap uploadImage = ImageLoader.zoomImage(bitmap,
									width, height);
							ByteArrayOutputStream baos = new ByteArrayOutputStream();

							// Quality 30 JPEG keeps the Base64 form-field payload small; the
							// scaled copy is recycled once its bytes are taken.
							uploadImage.compress(Bitmap.CompressFormat.JPEG,
									30, baos);
							imageByte = baos.toByteArray();
							uploadImage.recycle();

						} else {
							ByteArrayOutputStream baos = new ByteArrayOutputStream();

							bitmap.compress(Bitmap.CompressFormat.JPEG, 30,
									baos);
							imageByte = baos.toByteArray();
							bitmap.recycle();
						}

						// The upload sends the user id, the Base64 image and the fixed type
						// "homework"; ImageTask then sends the returned URL as a type 3 chat
						// message.
						String imagestring = Base64.encodeBytes(imageByte);

						UserVo vo = application.getUserUtil().getUserVo();
						ImageTask task = new ImageTask(context, true);
						List<NameValuePair> list = new ArrayList<NameValuePair>();
						list.add(new BasicNameValuePair("userId", String
								.valueOf(vo.userId)));
						list.add(new BasicNameValuePair("image", imagestring));
						list.add(new BasicNameValuePair("type", "homework"));
						String url = "http://203.0.113.10:83/service/Resource/UploadImage.svc";
						task.execute(url, list);

					}
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, "图片添加失败", Toast.LENGTH_SHORT).show();
		}
	}

	PlayPop playPop;
	RecordPop recordPop;
	/**
	 * Hold-to-talk: pressing starts a RecordPop, and lifting inside the button uploads the clip at
	 * once. Lifting outside the button's bounds opens a PlayPop so the user can review the clip
	 * before sending it through playdo.
	 */
	@SuppressLint("ClickableViewAccessibility")
	View.OnTouchListener onTouch = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:

				// 准备开始录音
				String temp = MyApplication.SDCARD_VOICE_PATH
						+ new DateUtils().getLong() + ".mp3";
				// Each recording gets a file in the voice folder named from the current DateUtils
				// long value, so successive recordings do not overwrite one another.
				recordPop = new RecordPop(context, temp);
				recordPop.showAtLocation(LinearLayout, Gravity.CENTER, 0, 0);
				break;
			case MotionEvent.ACTION_CANCEL:
				if (recordPop != null) {
					recordPop.dismiss();
				}
				break;
			case MotionEvent.ACTION_UP:

				// Dismissing the popup comes before the position test, so recording stops on
				// release whichever path follows.
				recordPop.dismiss();
				// 发送录音
				float x = event.getX();
				float y = event.getY();
				float width = voiceSend.getWidth();
				float height = voiceSend.getHeight();

				// Touch coordinates are relative to the button, so any value below 0 or beyond its
				// width or height means the finger was lifted outside it.
				if (x < 0 || x > width) {
					playPop = new PlayPop(context, playdo);
					playPop.showAtLocation(LinearLayout, Gravity.CENTER, 0, 0);
				} else if (y < 0 || y > height) {
					playPop = new PlayPop(context, playdo);
					playPop.showAtLocation(LinearLayout, Gravity.CENTER, 0, 0);
				} else {
					// A recording whose time value is under 1000 is rejected with a "too short"
					// toast and not uploaded.
					if (recordPop.time < 1000) {
						Toast.makeText(context, "时间太短了", Toast.LENGTH_SHORT)
								.show();
					} else {
						byte[] voiceBytes = recordPop.getVoice();
						String soundString = Base64.encodeBytes(voiceBytes);
						UserVo uservo = application.getUserUtil().getUserVo();
						SoundTask task = new SoundTask(context, true);
						// SoundTask is given the local file path so that, after upload, it can
						// rename the file to the URL-derived cache name.
						task.path = recordPop.voiceFile;
						List<NameValuePair> list = new ArrayList<NameValuePair>();
						list.add(new BasicNameValuePair("userId", String
								.valueOf(uservo.userId)));
						list.add(new BasicNameValuePair("sound", soundString));
						String url = "http://203.0.113.10:83/service/Resource/UploadSound.svc";
						task.execute(url, list);
					}
				}

				break;

			}
			// Consuming every event keeps this button receiving the move and up events of the same
			// gesture.
			return true;
		}

	};
	/**
	 * Called by PlayPop when the user confirms a previewed clip; it uploads the clip the same way
	 * the in-bounds release does, but first checks the network.
	 */
	PlayPop.PostDo playdo = new PlayPop.PostDo() {

		@Override
		public void wannaDo() {

			boolean isConnect = StringUtils.netWorkCheck(context);
			if (!isConnect) {
				Toast.makeText(context, "网络错误", Toast.LENGTH_SHORT).show();

			} else {
				// Reads from playPop, which the out-of-bounds release path assigns just before
				// showing the popup.
				byte[] voiceBytes = playPop.getVoice();
				String soundString = Base64.encodeBytes(voiceBytes);
				UserVo uservo = application.getUserUtil().getUserVo();
				SoundTask task = new SoundTask(context, true);
				task.path = playPop.voiceFile;
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				list.add(new BasicNameValuePair("userId", String
						.valueOf(uservo.userId)));
				list.add(new BasicNameValuePair("sound", soundString));
				String url = "http://203.0.113.10:83/service/Resource/UploadSound.svc";
				task.execute(url, list);
			}

		}
	};

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

	}

	/**
	 * Written by SendMessage; ChatTask carries its own copies of these values for building the
	 * stored record.
	 */
	private String message;
	private int content_type;
	private int sound_length;

	/**
	 * 发送消息
	 * 
	 * @param type
	 *            消息类型 1文字2语音3图片
	 * @param content
	 *            发送内容
	 * @param sound_length
	 *            语音长度
	 */
	private void SendMessage(int type, String content, int sound_length) {

		message = content;
		this.sound_length = sound_length;
		this.content_type = type;

		boolean isConnect = StringUtils.netWorkCheck(context);
		if (!isConnect) {
			Toast.makeText(context, "网络错误", Toast.LENGTH_SHORT).show();
		} else {
			// Posts one chat row: type "0", content (text or uploaded URL), soundLength in
			// seconds, contentType 1/2/3, destId as the friend, fromUserId as the current user,
			// and an empty className.
			UserVo vo = application.getUserUtil().getUserVo();
			ChatTask task = new ChatTask(context, true);
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("type", "0"));
			list.add(new BasicNameValuePair("content", content));
			list.add(new BasicNameValuePair("soundLength", String
					.valueOf(sound_length)));
			list.add(new BasicNameValuePair("contentType", String.valueOf(type)));
			list.add(new BasicNameValuePair("destId", String.valueOf(friendId)));
			list.add(new BasicNameValuePair("fromUserId", String
					.valueOf(vo.userId)));
			list.add(new BasicNameValuePair("className", ""));
			// The task keeps the values it needs to build the local ChatFriendVo once the server
			// returns the new id.
			task.len = sound_length;
			task.chatContent = content;
			task.chatType = type;
			String url = "http://203.0.113.10:83/service/Chat/AddChat.svc";
			task.execute(url, list);

		}

	}

	/**
	 * Posts a message; on success it appends the sent message to the list as a right-side bubble
	 * and saves it in the local chat DAO under the id the server returned.
	 */
	class ChatTask extends HttpTask {
		int len = 0;
		String chatContent;
		int chatType;

		/**
		 * Passes false as the third HttpTask argument, unlike the upload tasks, which use the
		 * two-argument constructor.
		 */
		public ChatTask(Context context, Boolean b) {
			super(context, b, false);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// "-9" is the result HttpTask reports for no network; an empty or null result is
			// ignored silently.
			if (result != null && result.length() > 0) {
				if ("-9".equals(result)) {
					Toast.makeText(context, "网络不可用", Toast.LENGTH_SHORT).show();
					return;
				} else {
					InsertResultParser parser = new InsertResultParser();
					try {
						int code = parser.parse(result);
						// The message is recorded locally only when the parser reports code 1 and
						// a positive id; the server id becomes chat_id so later pages and pushes
						// line up with it.
						if (code == 1) {
							int id = parser.id;
							if (id > 0) {

								ChatFriendVo item = new ChatFriendVo();
								item.chat_id = id;
								item.dest_id = friendId;
								item.chat_content = chatContent;
								item.chat_content_type = chatType;
								item.sound_length = len;
								item.from_user_id = application.getUserUtil()
										.getUserVo().userId;
								// The timestamp uses the same "yyyy-MM-dd HH:mm:ss" pattern that
								// the adapter parses when deciding where to put time separators.
								item.chat_date = new DateUtils(new Date())
										.getString("yyyy-MM-dd HH:mm:ss");
								adapter.addBodyRight(item); // 加在最后面
								adapter.notifyDataSetChanged();

								MyApplication.getInstance_2().getChatFriendDao()
										.insert(item);

								// The text box is cleared after every successful send, including
								// voice and image messages.
								textinfo.setText("");
								listView.setSelection(adapter.getCount() - 1);

								int itemcount = adapter.getCount();
								// If this message is the only row (an empty chat), it becomes the
								// resume point for loading older history.
								if (itemcount == 1) {
									localLoadPoint = id;
								}

							}
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Uploads a picture; on code 1 it joins the parser's http and file parts into the image URL
	 * and sends it as a type 3 message.
	 */
	class ImageTask extends HttpTask {
		public ImageTask(Context context, Boolean b) {
			super(context, b);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null && result.length() > 0) {
				if ("-9".equals(result)) {
					Toast.makeText(context, "网络不可用", Toast.LENGTH_SHORT).show();
					return;
				} else {
					ResourceParser parser = new ResourceParser();
					try {
						int code = parser.parse(result);
						if (code == 1) {
							// Setting a message in motion from here chains a second network
							// request, AddChat, after the upload completes.
							String imageUrl = parser.http + parser.file;
							SendMessage(3, imageUrl, 0);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Uploads a voice clip; on success it moves the local recording into the URL-keyed cache,
	 * measures its length, and sends the URL as a type 2 message.
	 */
	class SoundTask extends HttpTask {
		public SoundTask(Context context, Boolean b) {
			super(context, b);
		}

		/**
		 * Local recording file, set by the caller before execute.
		 */
		public String path;

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null && result.length() > 0) {
				if ("-9".equals(result)) {
					Toast.makeText(context, "网络不可用", Toast.LENGTH_SHORT).show();
					return;
				} else {
					ResourceParser parser = new ResourceParser();
					try {
						int code = parser.parse(result);
						if (code == 1) {
							String url = parser.http + parser.file;
							int l = 0;
							try {
								// The cache name is the MD5 of the URL plus ".mp3", the same name
								// Onclick computes before playing, so the sender's own clip plays
								// without a download.
								String newPath = MyApplication.SDCARD_VOICE_PATH
										+ MD5Utils.encrypt(url.getBytes())
										+ ".mp3";
								File file = new File(path);
								if (file.exists()) {
									// The length is measured only if the recording exists; if
									// measuring fails, the message is still sent with length 0.
									file.renameTo(new File(newPath));
									MediaPlayer mp = null;
									try {
										mp = MediaPlayer.create(context,
												Uri.parse(newPath));
										// MediaPlayer reports milliseconds, so integer division
										// gives whole seconds, for example 7400 ms becomes 7.
										l = mp.getDuration() / 1000;
									} catch (Exception e) {
										e.printStackTrace();
									} finally {
										if (mp != null) {
											try {
												mp.release();
												mp = null;
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									}
								}

							} catch (Exception e) {
								e.printStackTrace();
							}
							SendMessage(2, url, l);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * 获取本地消息
	 */
	private void GetLocalChats(int chat_id) {
		// Loads up to ten stored messages between the current user and the friend relative to
		// chat_id, with -1 on the first call, and prepends them to the adapter, then updates
		// hasMoreLocal and localLoadPoint.
		UserVo uservo = application.getUserUtil().getUserVo();
		List<DataItem> datas = MyApplication.getInstance_2().getChatFriendDao()
				.getChats(uservo.userId, friendId, chat_id, 10);
		boolean scrollLast = false;
		// The list jumps to the bottom only on the first load; older pages are prepended without
		// moving the view.
		if (localLoadPoint == -1) {
			scrollLast = true;
		}

		if (datas != null) {

			UserVo user = application.getUserUtil().getUserVo();
			int length = datas.size();
			// Each row is inserted at the top, so the order of datas is reversed on screen: the
			// last row returned ends up uppermost.
			for (int i = 0; i < length; i++) {

				ChatFriendVo vo = (ChatFriendVo) datas.get(i);
				if (vo.from_user_id == user.userId) {
					// Messages sent by the current user go on the right and everything else on the
					// left.
					adapter.insertBodyRight(vo);
				} else {
					adapter.insertBodyLeft(vo);
				}
				// The last row fetched is the topmost one; it gets a leading time header and
				// becomes the chat id the next page starts from.
				if (i == length - 1) {
					adapter.firstTime(vo);
					localLoadPoint = vo.chat_id;
				}
			}
			adapter.notifyDataSetChanged();
			// A short page (fewer than the ten requested) means local history is exhausted; a full
			// page of ten allows another pull.
			if (length < 10) {
				hasMoreLocal = false;
			} else {
				hasMoreLocal = true;
			}
		} else {
			hasMoreLocal = false;
		}
		if (scrollLast) {
			listView.setSelection(adapter.getCount() - 1);
		}

		// Always called, so the pull indicator stops on every load, including the first.
		mPullToRefreshListView.onRefreshComplete();

	}


	/**
	 * Flattens the chat into rows: left bubbles, right bubbles and time strings all live in
	 * viewDataList, while viewTypeMap maps each row index to its type. Every insert must keep the
	 * two in step, because getItemViewType reads the map by position.
	 */
	class SeparatorAdapter extends BaseAdapter {
		private static final int VIEW_TYPE_COUNT = 3;
		public static final int VIEW_TYPE_LEFT = 0;
		public static final int VIEW_TYPE_RIGHT = 1;
		public static final int VIEW_TYPE_TIME = 2;
		/**
		 * Keyed by row index; the insert methods shift every entry up when rows are added at the
		 * top.
		 */
		public Map<Integer, Integer> viewTypeMap = new HashMap<Integer, Integer>();
		/**
		 * Holds ChatFriendVo for bubble rows and String for time-separator rows.
		 */
		public List<Object> viewDataList = new ArrayList<Object>();

		private SoundDao soundDao = MyApplication.getInstance_2().getSoundDao();

		/**
		 * Avatars are a square one sixth of the screen width, for example 120 px on a 720 px
		 * screen.
		 */
		public int width = MainActivity.screenWidth / 6;
		public int height = width;

		/**
		 * Picture bubbles are one quarter of the screen width, for example 180 px on 720 px.
		 */
		public int imgWidth = MainActivity.screenWidth / 4;

		public SeparatorAdapter() {
		}

		@Override
		public int getItemViewType(int position) {
			// Unboxes the mapped type, so every position below getCount must have an entry.
			return viewTypeMap.get(position);
		}

		@Override
		public boolean isEnabled(int position) {
			return true;
		}

		@Override
		public int getCount() {
			return viewDataList.size();
		}

		@Override
		public int getViewTypeCount() {
			return VIEW_TYPE_COUNT;
		}

		@Override
		public Object getItem(int arg0) {
			return viewDataList.get(arg0);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;

			int viewType = getItemViewType(position);
			// A new row view and holder are created only when there is no recycled view; because
			// three view types are declared, a recycled view always matches the type requested
			// here.
			if (convertView == null) {

				switch (viewType) {
				case VIEW_TYPE_LEFT:
					holder = new ViewHolderLeft();
					ViewHolderLeft item = (ViewHolderLeft) holder;

					convertView = inflater.inflate(R.layout.listview_talkleft,
							null);
					item.name = (TextView) convertView
							.findViewById(R.id.textViewtalkName);
					item.info = (TextView) convertView
							.findViewById(R.id.textViewtalkinfo);
					item.voice = (TextView) convertView
							.findViewById(R.id.textViewtalkvoice);
					item.img = (ImageView) convertView
							.findViewById(R.id.imageViewtalkpic);
					item.sound = (ImageView) convertView
							.findViewById(R.id.imageViewtalksssss);

					// Sizes are set on the layout params once at creation and kept while the view
					// is recycled.
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) item.img
							.getLayoutParams();
					params.width = imgWidth;

					item.tx = (ImageView) convertView
							.findViewById(R.id.imageViewtalk);

					LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) item.tx
							.getLayoutParams();
					params1.width = width;
					params1.height = height;

					// One listener serves the text, voice and image views of the row; the set
					// methods update its pos on every bind so it always refers to the row shown.
					item.onclick = new Onclick();
					item.info.setOnClickListener(item.onclick);
					item.voice.setOnClickListener(item.onclick);
					item.img.setOnClickListener(item.onclick);

					break;
				case VIEW_TYPE_RIGHT:
					holder = new ViewHolderRight();
					ViewHolderRight item1 = (ViewHolderRight) holder;

					convertView = inflater.inflate(
							R.layout.listview_talkright, null);
					item1.name = (TextView) convertView
							.findViewById(R.id.textViewtalkName);
					item1.info = (TextView) convertView
							.findViewById(R.id.textViewtalkinfo);
					item1.voice = (TextView) convertView
							.findViewById(R.id.textViewtalkvoice);
					item1.img = (ImageView) convertView
							.findViewById(R.id.imageViewtalkpic);

					LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) item1.img
							.getLayoutParams();
					params2.width = imgWidth;

					item1.tx = (ImageView) convertView
							.findViewById(R.id.imageViewtalk);

					LinearLayout.LayoutParams params3 = (LinearLayout.LayoutParams) item1.tx
							.getLayoutParams();
					params3.width = width;
					params3.height = height;

					item1.onclick = new Onclick();
					item1.info.setOnClickListener(item1.onclick);
					item1.voice.setOnClickListener(item1.onclick);
					item1.img.setOnClickListener(item1.onclick);

					break;
				case VIEW_TYPE_TIME:
					holder = (ViewHolder) new ViewHolderTime();
					ViewHolderTime item2 = (ViewHolderTime) holder;

					convertView = inflater.inflate(R.layout.listview_time, null);
					item2.time = (TextView) convertView
							.findViewById(R.id.textViewTime);

					break;
				}

				// The holder rides on the view's tag so recycled views skip the findViewById
				// lookups.
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			switch (viewType) {
			case VIEW_TYPE_LEFT:
				setLeft(holder, position);
				break;
			case VIEW_TYPE_RIGHT:
				setRight(holder, position);
				break;
			case VIEW_TYPE_TIME:
				setTime(holder, position);
				break;

			}

			return convertView;
		}

		/**
		 * Time rows hold a preformatted "MM-dd HH:mm" string.
		 */
		private void setTime(ViewHolder holder, int position) {
			String vo = (String) viewDataList.get(position);
			ViewHolderTime item = (ViewHolderTime) holder;
			item.time.setText(vo);
		}

		private void setLeft(ViewHolder holder, int position) {
			final ChatFriendVo vo = (ChatFriendVo) viewDataList.get(position);

			final ViewHolderLeft item = (ViewHolderLeft) holder;

			// The "unplayed" badge is hidden first and tagged with the position so Onclick can
			// find and hide it after playback.
			item.sound.setVisibility(View.GONE);
			item.sound.setTag("sound" + position);
			item.onclick.pos = position;
			// The sender is looked up among friends and classmates; if none is found the name text
			// is left as set before.
			UserVo user = application.getUserUtil()
					.getUserFromFriendAndClassMate(vo.from_user_id);
			if (user != null) {
				item.name.setText(user.getUserName() + "-" + user.getTypeName());
			}

			item.info.setVisibility(View.GONE);
			item.voice.setVisibility(View.GONE);
			item.img.setVisibility(View.GONE);

			final String imgTag;
			switch (vo.chat_content_type) {
			case 1:// 文字
				item.info.setVisibility(View.VISIBLE);
				item.info.setText(vo.chat_content);
				break;
			case 2:// 语音
				// A voice message counts as played if soundDao has a record for its chat id with
				// kind 3, which Onclick inserts after playback; until then the badge shows.
				int num = soundDao.getCount(vo.chat_id, 3);
				if (num > 0) {
					item.sound.setVisibility(View.GONE);
				} else {
					item.sound.setVisibility(View.VISIBLE);
				}
				item.voice.setVisibility(View.VISIBLE);
				// Pads the bubble with one space per second, stopping after 16, so longer clips
				// get wider bubbles up to a cap. Example: 5 gives "5'" plus 5 spaces; 30 gives 16
				// spaces.
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < vo.sound_length; i++) {
					sb.append(" ");
					if (i >= 15) {
						break;
					}
				}
				item.voice.setText(String.valueOf(vo.sound_length) + "'"
						+ sb.toString());
				break;
			case 3:// 图片
				item.img.setVisibility(View.VISIBLE);
				// The tag combines view id, URL and position, so a late image load finds only the
				// row still showing this image, never a recycled row now showing another.
				imgTag = item.img.getId() + vo.chat_content + position;
				item.img.setTag(imgTag);
				// The list shows a thumbnail variant named by inserting "-1" before ".jpg";
				// ImageShowActivity is given the full URL.
				String smallimage = vo.chat_content.replace(".jpg", "-1.jpg");

				new ImageLoader(context, smallimage, imgWidth, 0, new ImageLoader.Callback() {

					@Override
					public void postLoad(ImageLoader loader) {

						// A null result means the row scrolled away or was rebound; then the
						// bitmap is dropped.
						ImageView temp = (ImageView) listView
								.findViewWithTag(imgTag);
						System.out.println("!?" + (temp==null));
						if (temp != null) {
							if (loader.bitmap == null) {
								temp.setImageResource(R.drawable.defaultimg);
							} else {
								temp.setImageBitmap(loader.bitmap);
							}
						}

					}
				}).execute(0);

				break;
			}
			// A placeholder is shown while the avatar loads; the loaded bitmap is set as the
			// background, and a failed load falls back to the default avatar.
			if (user != null && user.gu_avatar != null && user.gu_avatar.length() > 0) {

				final String txTag = item.tx.getId() + user.gu_avatar + position;
				item.tx.setTag(txTag);
				item.tx.setImageResource(R.drawable.xk);

				new ImageLoader(context, user.gu_avatar, width, height,
						new ImageLoader.Callback() {

							@Override
							public void postLoad(ImageLoader loader) {
								ImageView temp = (ImageView) listView
										.findViewWithTag(txTag);
								if (temp != null) {
									if (loader.bitmap == null) {
										temp.setBackgroundResource(MyApplication
												.getDefaultAvatar());
									} else {
										BitmapDrawable bd = new BitmapDrawable(
												loader.bitmap);
										temp.setBackgroundDrawable(bd);
									}
								}

							}
						}).execute(0);

			} else {
				item.tx.setBackgroundResource(MyApplication.getDefaultAvatar());
			}

		}

		/**
		 * Binds a message sent by the current user; unlike setLeft, each case sets all three
		 * content views' visibility itself, and the avatar and name come from the logged-in user.
		 */
		private void setRight(ViewHolder holder, int position) {
			final ChatFriendVo vo = (ChatFriendVo) viewDataList.get(position);
			final ViewHolderRight item = (ViewHolderRight) holder;
			item.onclick.pos = position;
			UserVo user = application.getUserUtil().getUserVo();
			if (user != null) {
				item.name.setText(user.getUserName() + "-" + user.getTypeName());
			}

			final String txTag;
			switch (vo.chat_content_type) {
			case 1:// 文字
				item.info.setVisibility(View.VISIBLE);
				item.voice.setVisibility(View.GONE);
				item.img.setVisibility(View.GONE);
				item.info.setText(vo.chat_content);
				break;
			case 2:// 语音
				item.voice.setVisibility(View.VISIBLE);
				item.info.setVisibility(View.GONE);
				item.img.setVisibility(View.GONE);
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < vo.sound_length; i++) {
					sb.append(" ");
					if (i >= 15) {
						break;
					}
				}
				item.voice.setText(String.valueOf(vo.sound_length) + "'"
						+ sb.toString());
				break;
			case 3:// 图片
				item.img.setVisibility(View.VISIBLE);
				item.info.setVisibility(View.GONE);
				item.voice.setVisibility(View.GONE);

				final String imgTag = item.img.getId() + vo.chat_content + position;
				item.img.setTag(imgTag);
				String smallimage = vo.chat_content.replace(".jpg", "-1.jpg");
				new ImageLoader(context, smallimage, imgWidth, 0, new ImageLoader.Callback() {

					@Override
					public void postLoad(ImageLoader loader) {
						ImageView temp = (ImageView) listView
								.findViewWithTag(imgTag);
						if (temp != null) {
							if (loader.bitmap == null) {
								temp.setImageResource(R.drawable.defaultimg);
							} else {
								temp.setImageBitmap(loader.bitmap);
							}
						}

					}
				}).execute(0);

				break;
			}

			// Reads user without a null check, unlike the name lookup above.
			if (user.gu_avatar != null && user.gu_avatar.length() > 0) {
				txTag = item.tx.getId() + user.gu_avatar + position;
				item.tx.setTag(txTag);
				item.tx.setImageResource(R.drawable.xk);

				new ImageLoader(context, user.gu_avatar, width, height,
						new ImageLoader.Callback() {

							@Override
							public void postLoad(ImageLoader loader) {
								ImageView temp = (ImageView) listView
										.findViewWithTag(txTag);
								if (temp != null) {
									if (loader.bitmap == null) {
										temp.setBackgroundResource(MyApplication
												.getDefaultAvatar());
									} else {
										BitmapDrawable bd = new BitmapDrawable(
												loader.bitmap);
										temp.setBackgroundDrawable(bd);
									}
								}

							}
						}).execute(0);
			} else {
				item.tx.setBackgroundResource(MyApplication.getDefaultAvatar());
			}
		}

		/**
		 * 加在底部
		 * 
		 * @param item
		 */
		public void addBodyLeft(final ChatFriendVo item) {
			// Appends a received message at the bottom. A time label in the new message's "MM-dd
			// HH:mm" form goes before it when the nearest earlier message is more than 60000 ms
			// away in either direction, or when the list holds only labels. Example: last at
			// 10:00:00 and new at 10:01:30 differ by 90000 ms, so a label is added.
			DateUtils nowdate = null;
			try {
				nowdate = new DateUtils(item.chat_date, "yyyy-MM-dd HH:mm:ss");
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Scans backward past label rows to the latest message and stops there; on an empty
			// list the loop does not run and no label is added.
			for (int i = viewDataList.size() - 1; i >= 0; i--) {
				Object obj = viewDataList.get(i);
				if (obj instanceof ChatFriendVo) {
					ChatFriendVo temp = (ChatFriendVo) obj;
					try {// 比较的是最后一次话的时间
						DateUtils lastdate = new DateUtils(temp.chat_date,
								"yyyy-MM-dd HH:mm:ss");
						if (Math.abs(lastdate.getLong() - nowdate.getLong()) > 60000L) {
							viewDataList.add(nowdate.getString("MM-dd HH:mm"));
							viewTypeMap.put(viewDataList.size() - 1,
									VIEW_TYPE_TIME);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				} else {
					if (i == 0) {
						viewDataList.add(nowdate.getString("MM-dd HH:mm"));
						viewTypeMap.put(viewDataList.size() - 1,
								VIEW_TYPE_TIME);
					}
				}
			}

			// The message always goes last, and its type entry is keyed by the new last index.
			viewDataList.add(item);
			viewTypeMap.put(viewDataList.size() - 1, VIEW_TYPE_LEFT);

		}

		/**
		 * 加在顶部
		 * 
		 * @param item
		 */
		public void insertBodyLeft(final ChatFriendVo item) {
			// Prepends an older message; if the next message below it is more than a minute apart,
			// that message's own time label is placed between them.
			viewDataList.add(0, item);
			DateUtils nowdate = null;
			try {
				nowdate = new DateUtils(item.chat_date, "yyyy-MM-dd HH:mm:ss");
			} catch (Exception e) {
				// An unparsable date falls back to a new DateUtils so the comparison below still
				// has a value.
				nowdate = new DateUtils();
				e.printStackTrace();
			}

			boolean needtime = false;

			int count = viewDataList.size();
			// Starts at 1 to skip the row just inserted, and passes over labels to the first
			// message.
			for (int i = 1; i < count; i++) {
				Object obj = viewDataList.get(i);
				if (obj instanceof ChatFriendVo) {
					ChatFriendVo temp = (ChatFriendVo) obj;
					try {// 比较的是最后一次话的时间
						DateUtils lastdate = new DateUtils(temp.chat_date,
								"yyyy-MM-dd HH:mm:ss");
						if (Math.abs(lastdate.getLong() - nowdate.getLong()) > 60000L) {
							// The label shows the later (lower) message's time, so it sits
							// directly above that message.
							viewDataList.add(1, lastdate.getString("MM-dd HH:mm"));
							needtime = true;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}
			}

			int len;
			int type;
			// Type entries are moved up from the highest index down so none is overwritten before
			// it is copied. Example: {0:L,1:R} with a label becomes {3:R,2:L}, then 1:TIME and
			// 0:LEFT.
			if (needtime) {// 插入了时间
				len = viewTypeMap.size();
				for (int i = (len - 1); i >= 0; i--) {
					type = viewTypeMap.get(i);
					viewTypeMap.put(i + 2, type);
				}
				viewTypeMap.put(1, VIEW_TYPE_TIME);
				viewTypeMap.put(0, VIEW_TYPE_LEFT);

			} else {// 没插入时间

				len = viewTypeMap.size();
				for (int i = (len - 1); i >= 0; i--) {
					type = viewTypeMap.get(i);
					viewTypeMap.put(i + 1, type);
				}
				viewTypeMap.put(0, VIEW_TYPE_LEFT);
			}
		}

		/**
		 * 加在底部
		 * 
		 * @param item
		 */
		public void addBodyRight(final ChatFriendVo item) {
			DateUtils nowdate = null;
			try {
				nowdate = new DateUtils(item.chat_date, "yyyy-MM-dd HH:mm:ss");
			} catch (Exception e) {
				e.printStackTrace();
			}

			for (int i = viewDataList.size() - 1; i >= 0; i--) {
				Object obj = viewDataList.get(i);
				if (obj instanceof ChatFriendVo) {
					ChatFriendVo temp = (ChatFriendVo) obj;
					try {// 比较的是最后一次话的时间
						DateUtils lastdate = new DateUtils(temp.chat_date,
								"yyyy-MM-dd HH:mm:ss");
						if (Math.abs(lastdate.getLong() - nowdate.getLong()) > 60000L) {
							viewDataList.add(nowdate.getString("MM-dd HH:mm"));
							viewTypeMap.put(viewDataList.size() - 1,
									VIEW_TYPE_TIME);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				} else {
					if (i == 0) {
						viewDataList.add(nowdate.getString("MM-dd HH:mm"));
						viewTypeMap.put(viewDataList.size() - 1,
								VIEW_TYPE_TIME);
					}
				}
			}

			viewDataList.add(item);
			viewTypeMap.put(viewDataList.size() - 1, VIEW_TYPE_RIGHT);
		}

		/**
		 * 加在顶部
		 * 
		 * @param item
		 */
		public void insertBodyRight(final ChatFriendVo item) {
			// Same as insertBodyLeft for the user's own messages, with an extra branch for when
			// only label rows follow the new item.
			viewDataList.add(0, item);
			DateUtils nowdate = null;
			try {
				nowdate = new DateUtils(item.chat_date, "yyyy-MM-dd HH:mm:ss");
			} catch (Exception e) {
				nowdate = new DateUtils();
				e.printStackTrace();
			}

			boolean needtime = false;

			int count = viewDataList.size();
			// Runs the same backward-label search as insertBodyLeft, starting below the newly
			// inserted row.
			for (int i = 1; i < count; i++) {
				Object obj = viewDataList.get(i);
				if (obj instanceof ChatFriendVo) {
					ChatFriendVo temp = (ChatFriendVo) obj;
					try {// 比较的是最后一次话的时间
						DateUtils lastdate = new DateUtils(temp.chat_date,
								"yyyy-MM-dd HH:mm:ss");
						if (Math.abs(lastdate.getLong() - nowdate.getLong()) > 60000L) {
							viewDataList.add(1, lastdate.getString("MM-dd HH:mm"));
							needtime = true;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				} else {
					if (i == (count - 1)) {
						viewDataList.add(0, nowdate.getString("MM-dd HH:mm"));
						needtime = true;
					}
				}
			}

			int len;
			int type;
			// Shifts entries by two when a label was added, otherwise by one, as in
			// insertBodyLeft.
			if (needtime) {
				len = viewTypeMap.size();
				for (int i = (len - 1); i >= 0; i--) {
					type = viewTypeMap.get(i);
					viewTypeMap.put(i + 2, type);
				}
				viewTypeMap.put(1, VIEW_TYPE_TIME);
				viewTypeMap.put(0, VIEW_TYPE_RIGHT);

			} else {
				len = viewTypeMap.size();
				for (int i = (len - 1); i >= 0; i--) {
					type = viewTypeMap.get(i);
					viewTypeMap.put(i + 1, type);
				}
				viewTypeMap.put(0, VIEW_TYPE_RIGHT);
			}
		}

		/**
		 * Adds a time header above everything, using the given message's time; GetLocalChats calls
		 * it with the topmost message of each page loaded.
		 */
		public void firstTime(ChatFriendVo item) {
			try {
				DateUtils lastdate = new DateUtils(item.chat_date,
						"yyyy-MM-dd HH:mm:ss");
				// If the date fails to parse, nothing is inserted, so list and map stay aligned.
				viewDataList.add(0, lastdate.getString("MM-dd HH:mm"));
				int len = viewTypeMap.size();
				int type;
				for (int i = (len - 1); i >= 0; i--) {
					type = viewTypeMap.get(i);
					viewTypeMap.put(i + 1, type);
				}
				viewTypeMap.put(0, VIEW_TYPE_TIME);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Empties both structures together and redraws.
		 */
		public void clearDatas() {
			viewDataList.clear();
			viewTypeMap.clear();
			notifyDataSetChanged();
		}

		class ViewHolderTime extends ViewHolder {
			public TextView time;
		}

		class ViewHolderLeft extends ViewHolder {
			public TextView name;

			public TextView info;

			public TextView voice;
			public ImageView img;

			public ImageView tx;
			public Onclick onclick;

			/**
			 * The "unplayed voice" badge exists only on received rows.
			 */
			public ImageView sound;


		}

		class ViewHolderRight extends ViewHolder {
			public TextView name;

			public TextView info;

			public TextView voice;
			public ImageView img;

			public ImageView tx;
			public Onclick onclick;


		}

		/**
		 * Common type so getView can cast the tag once before choosing the concrete holder.
		 */
		abstract class ViewHolder {

		}

		/**
		 * Click handling for a bubble: text opens a copy dialog, voice plays or stops the clip,
		 * and a picture opens the full image.
		 */
		class Onclick implements View.OnClickListener {
			/**
			 * Row index of the bound message, rewritten on each bind.
			 */
			int pos;

			@Override
			public void onClick(View arg0) {

				final ChatFriendVo vo = (ChatFriendVo) viewDataList.get(pos);
				switch (vo.chat_content_type) {
				case 1:

					new AlertDialog.Builder(context).setCancelable(true)
							.setTitle("操作")
							.setItems(new String[] { "复制" },
									new DialogInterface.OnClickListener() {

										@SuppressWarnings("deprecation")
										public void onClick(
												DialogInterface dialog,
												int which) {
											switch (which) {

											case 0:
												// Re-reads the row by pos when the menu item is
												// chosen, and copies its text with the legacy text
												// ClipboardManager.
												ChatFriendVo vo = (ChatFriendVo) adapter
														.getItem(pos);

												ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
												cmb.setText(vo.chat_content);
												Toast.makeText(context,
														"内容已复制到剪贴板",
														Toast.LENGTH_SHORT).show();
												dialog.dismiss();
												break;
											}
										}
									}).show();

					break;
				case 2:
					// Voice files are cached under the MD5 of their URL; if hashing fails the path
					// stays empty.
					String tempPath = "";
					try {
						tempPath = MyApplication.SDCARD_VOICE_PATH
								+ MD5Utils.encrypt(vo.chat_content.getBytes())
								+ ".mp3";
					} catch (Exception e) {
						e.printStackTrace();
					}
					final String path = tempPath;
					File file = new File(path);
					// Missing cache: GetSoundTask downloads the URL to the path, and a result of
					// "1" means the file is ready.
					if (!file.exists()) {
						GetSoundTask task = new GetSoundTask(context, true,
								new GetSoundTask.Callback() {

									@Override
									public void precessResult(String result) {

										// Any other result, including empty, is reported as a
										// failed read.
										if (StringUtils.isEmpty(result)
												|| !result.equals("1")) {
											Toast.makeText(context, "读取声音失败！",
													Toast.LENGTH_SHORT).show();
										} else {
											if (player == null) {
												player = new Player(null);
											}
											player.wannaDo = new Player.WannaDo() {

												@Override
												public void wDo() {

												}
											};
											// A tap while something is playing stops it instead of
											// starting this clip.
											if (player.mediaPlayer != null
													&& player.mediaPlayer
															.isPlaying()) {
												player.stop();
											} else {
												player.playUrl(path);
												View sound= listView.findViewWithTag("sound" + pos);
												if (sound != null) {
													sound.setVisibility(View.GONE);
												}
												// Only the download-then-play path hides the badge
												// and records the clip as played (kind 3), which is
												// what setLeft checks.
												soundDao.insert(vo.chat_id, 3);
											}
										}
									}
								});
						task.execute(vo.chat_content, path);

					} else {
						// With a cached file the clip toggles play or stop without changing its
						// played state.
						if (StringUtils.isEmpty(path)) {
							Toast.makeText(context, "读取声音失败！",
									Toast.LENGTH_SHORT).show();
						} else {
							if (player == null) {
								player = new Player(null);
							}
							player.wannaDo = new Player.WannaDo() {

								@Override
								public void wDo() {

								}
							};

							if (player.mediaPlayer != null
									&& player.mediaPlayer.isPlaying()) {
								player.stop();
							} else {
								player.playUrl(path);

							}
						}
					}

					break;
				case 3:
					Intent intent = new Intent(context,
							ImageShowActivity.class);
					// The full image URL is passed, not the "-1" thumbnail.
					intent.putExtra("IMGPATH", vo.chat_content);
					startActivity(intent);
					break;
				}

			}
		}
	}

	/**
	 * Created on the first voice tap and reused for later taps so a second tap can stop playback.
	 */
	Player player = null;

	@Override
	protected void onStop() {
		super.onStop();
		// Stops any clip when the screen is no longer visible.
		if (player != null) {
			player.stop();
		}
	}

}
