/*
 * Shows the chat of one class group and lets the user send text, photos and recorded voice to it.
 * Messages come from three places: a local chat DAO read ten at a time (older pages on pull-down),
 * a static handler that TcpService posts pushed chat ids to, and the user's own sends. A photo or
 * voice send first goes through an upload task, then ChatTask posts the chat. Once the server
 * returns an id, ChatTask stores the chat locally and appends a right-hand bubble.
 * SeparatorAdapter keeps messages and time labels in one list plus a position-to-view-type map,
 * and every insert must keep the two aligned.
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
import android.graphics.Bitmap.CompressFormat;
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
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.localphotodemo.imageaware.RotateImageViewAware;
import com.android.localphotodemo.util.UniversalImageLoadTool;
import com.android.miaomiaojy.MyApplication;
import com.android.miaomiaojy.R;
import com.android.miaomiaojy.activity.MainActivity;
import com.android.miaomiaojy.callback.RespCallback;
import com.android.miaomiaojy.pop.ListPop;
import com.android.miaomiaojy.pop.PlayPop;
import com.android.miaomiaojy.pop.PlayPop.PostDo;
import com.android.miaomiaojy.pop.RecordPop;
import com.obviza.Player;
import com.obviza.Player.WannaDo;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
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
import com.utils.task.GetSoundTask.Callback;
import com.utils.vo.ChatClassVo;
import com.utils.vo.ClassVo;
import com.utils.vo.DataItem;
import com.utils.vo.PopVo;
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

// 班级群
@SuppressLint("NewApi")
public class MsgGroupChatActivity extends Activity implements
		OnCheckedChangeListener, OnItemClickListener, OnClickListener {
	private Button sendType;
	private Button addpic;
	private Button voiceSend;
	private Button textSend;
	/**
	 * Created fresh on each press of the voice button; the release and cancel branches of onTouch
	 * read the same instance.
	 */
	RecordPop recordPop;
	private PullToRefreshListView mPullToRefreshListView = null;
	private Button add;
	private TextView back;
	private CheckBox checkBox;
	private ListPop listPop;
	private ListView listView;
	private SeparatorAdapter adapter;
	LinearLayout LinearLayout;
	private EditText textinfo;
	MyApplication application;
	private LayoutInflater inflater;
	private Context context;
	private String className;
	private int classId;
	private Resources resources;
	private String message;
	private int content_type;
	private int sound_length;
	/**
	 * Set by GetLocalChats: hasMoreLocal is true only when the last local page came back full with
	 * ten rows.
	 */
	private boolean hasMoreLocal, hasMoreNet;
	private int page;
	private String tempServerDate;
	/**
	 * Chat id of the oldest loaded message, used as the anchor for the next older page; -1 means
	 * nothing has been loaded yet.
	 */
	private int localLoadPoint;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The camera writes to tempPhotoUri. If this activity is recreated while the camera is
		// open, the uri saved in onSaveInstanceState is restored here, so onActivityResult can
		// still read the photo.
		if (savedInstanceState != null) {
			tempPhotoUri = savedInstanceState.getParcelable("tempPhotoUri");
		}
		context = this;
		resources = getResources();
		inflater = LayoutInflater.from(context);
		application = (MyApplication) getApplicationContext();
		setContentView(R.layout.activity_msggroupchat);
		LinearLayout = (LinearLayout) findViewById(R.id.LinearLayout);

		listPop = new ListPop(context);
		listPop.setOnDismissListener(onDismissListener);
		listPop.setItemClickListener(listPopClickListener);
		back = (TextView) findViewById(R.id.titleLeft);
		back.setText("班级群");
		back.setOnClickListener(this);
		checkBox = (CheckBox) findViewById(R.id.titleRight);
		checkBox.setOnCheckedChangeListener(this);
		add = (Button) findViewById(R.id.titlemid);
		add.setOnClickListener(this);

		initPullRefreshListView();
		listView = mPullToRefreshListView.getRefreshableView();
		adapter = new SeparatorAdapter();
		mPullToRefreshListView.setAdapter(adapter);
		mPullToRefreshListView.setOnItemClickListener(this);

		sendType = (Button) findViewById(R.id.buttonSendType);
		sendType.setOnClickListener(this);
		addpic = (Button) findViewById(R.id.buttonSendPic);
		addpic.setOnClickListener(this);
		voiceSend = (Button) findViewById(R.id.buttonvoice);
		voiceSend.setOnTouchListener(onTouch);
		textSend = (Button) findViewById(R.id.buttonttext);
		textSend.setOnClickListener(this);
		textinfo = (EditText) findViewById(R.id.editTextsend);
		// isText starts true, so the screen opens in text mode; onClick repeats the same branch
		// whenever the mode is toggled.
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
		// Fills the class picker popup with one entry per class of the user, using the class id
		// and name.
		List<ClassVo> classes = application.getUserUtil().getClasses();

		for (ClassVo vo : classes) {
			PopVo pvo = new PopVo();
			pvo.id = vo.classId;
			pvo.title = vo.className;
			listPop.adapter.addData(pvo);
		}
		listPop.adapter.notifyDataSetChanged();
		// the class the group list was opened on, else the first
		int first = 0;
		// The loop does not break, so if an id appears more than once the last match wins. With no
		// classId extra, -1 matches nothing and item 0 is used, which requires the user to have at
		// least one class.
		for (int i = 0; i < listPop.adapter.getCount(); i++) {
			if (listPop.adapter.getItem(i).id == getIntent().getIntExtra("classId", -1)) {
				first = i;
			}
		}
		classId = listPop.adapter.getItem(first).id;
		className = listPop.adapter.getItem(first).title;
		checkBox.setText(className);
		// -1 tells GetLocalChats this is the first load, so it scrolls to the bottom; -1 is also
		// passed as the anchor to get the newest page.
		localLoadPoint = -1;
		GetLocalChats(-1);

		// Registering the handler lets the service deliver pushed chats to this screen; onDestroy
		// clears it again.
		TcpService.classChatHandler = socketHandler;
	}

	private void initPullRefreshListView() {
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.plist);
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPullToRefreshListView
				.setOnRefreshListener(new OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						Mlog.v(":::: onRefresh");
						// Only pull-from-start does anything. It runs a FakeTask, and on its
						// callback either loads the next older local page anchored at
						// localLoadPoint or just ends the refresh once a short page has been seen.
						if (PullToRefreshBase.Mode.PULL_FROM_START == refreshView
								.getCurrentMode()) {

							FakeTask fakeTask = new FakeTask(
									MsgGroupChatActivity.this, new RespCallback() {

										@Override
										public void onFinished(Object object) {
											if (hasMoreLocal) {
												GetLocalChats(localLoadPoint);
											} else {
												mPullToRefreshListView
														.onRefreshComplete();
											}

										}
									});

							FakeTask.executeMyAsyncTask(fakeTask, 0);
						} else if (PullToRefreshBase.Mode.PULL_FROM_END == refreshView
								.getCurrentMode()) {
						}
					}
				});
	}

	/**
	 * Shared voice player, created on the first tap on a voice bubble and reused, so a later tap
	 * can stop the clip that is playing.
	 */
	Player player = null;

	@Override
	protected void onStop() {
		super.onStop();
		// Stopping in onStop keeps a voice clip from playing on after the screen leaves view.
		if (player != null) {
			player.stop();
		}
	}

	@Override
	protected void onDestroy() {
		// Clearing the static handler first stops TcpService from posting to this destroyed
		// activity.
		TcpService.classChatHandler = null;
		// The refresh date is stored per class, and only when one has been recorded.
		if (tempServerDate != null) {
			application.getConstants()
					.setClassChatRefreshDate(tempServerDate, classId);
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Toggles between the text box with its send button and the hold-to-record voice button.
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
			showDialog(1);
			break;
		case R.id.buttonttext:
			String str = textinfo.getText().toString().trim();
			// Blank or whitespace-only input is not sent; text goes as content type 1 with sound
			// length 0.
			if (!StringUtils.isEmpty(str)) {
				SendMessage(1, str, 0);
			}
			break;
		case R.id.titlemid:
			Intent intent = new Intent(context, MsgGroupMemberListActivity.class);
			intent.putExtra("classId", classId);
			startActivity(intent);
			break;
		// Any other click, in practice the back text on the title's left, closes the screen.
		default:
			finish();
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.titleRight:
			// The checkbox mirrors the class popup: checking shows it below the title and
			// unchecking hides it. onDismissListener unchecks the box when the popup closes some
			// other way.
			if (isChecked) {
				listPop.showAsDropDown(checkBox);
			} else {
				listPop.dismiss();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Current input mode: true for the text box, false for the voice button.
	 */
	boolean isText = true;

	/**
	 * Receives pushed chats. The message carries only a chat id, so the row is read back from the
	 * local DAO, which needs the chat stored there already. Chats for other classes are ignored;
	 * the rest are always shown as left bubbles and scrolled into view.
	 */
	private final Handler socketHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int chat_id = msg.getData().getInt("PUSH_CHAT_ID");
			ChatClassVo vo = MyApplication.getInstance_2().getChatClassDao().getChat(chat_id);
			if (vo != null && vo.class_id == classId) {
				adapter.addBodyLeft(vo);
				adapter.notifyDataSetChanged();
				listView.setSelection(adapter.getCount() - 1);
			}
		}
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		// Item 0 starts the camera with request code 1, writing to a fixed temp.jpg in external
		// storage. Item 1 starts a gallery pick with request code 0. onActivityResult tells the
		// two apart by these codes.
		case 1:
			dialog = new AlertDialog.Builder(context).setTitle("选择")
					.setItems(new String[] { "通过相机", "通过相册" },
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									switch (which) {
									case 0:
										Intent intent = new Intent(
												MediaStore.ACTION_IMAGE_CAPTURE);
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
									default:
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

	/**
	 * Camera output location; it is kept across recreation through the saved instance state.
	 */
	Uri tempPhotoUri;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("tempPhotoUri", tempPhotoUri);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The network check comes first, so a shot or picked photo is dropped with a toast when
		// the device is offline.
		boolean isConnect = StringUtils.netWorkCheck(context);
		if (!isConnect) {
			Toast.makeText(context, "网络错误", Toast.LENGTH_SHORT).show();
			return;
		}
		if (requestCode == 0 || requestCode == 1) {
			if (resultCode == RESULT_OK) {
				Bitmap cameraBitmap = null;
				try {
					// The gallery result carries its uri in the intent; the camera result carries
					// none, so it is read from tempPhotoUri.
					if (requestCode == 0) {
						cameraBitmap = MediaStore.Images.Media.getBitmap(
								getContentResolver(), data.getData());

					} else if (requestCode == 1) {
						cameraBitmap = MediaStore.Images.Media.getBitmap(
								getContentResolver(), tempPhotoUri);
					}

					if (cameraBitmap != null) {
						int width = cameraBitmap.getWidth();
						int height = cameraBitmap.getHeight();
						System.out.println(width + "===========" + height);
						byte[] imageByte;
						// Only images wider than 400 and taller than 600 are scaled. Dividing both
						// sides by the smaller ratio keeps the aspect ratio and brings one side
						// exactly to its bound while the other stays at or above it. For example,
						// 1600x1200 gives ratios 4 and 2 and becomes 800x600; 1200x1800 gives 3
						// and 3 and becomes 400x600.
						if (width > 400 && height > 600) {
							float ratioX = width / 400.00f;
							float ratioY = height / 600.00f;
							float radio;
							if (ratioX > ratioY) {
								radio = ratioY;
							} else {
								radio = ratioX;
							}
							width = (int) (width / radio);
							height = (int) (height / radio);

							System.out.println(width + "===========" + height);
							Bitmap uploadImage = ImageLoader.zoomImage(
									cameraBitmap, width, height);
							ByteArrayOutputStream baos = new ByteArrayOutputStream();
							// Each branch compresses to JPEG at quality 30 and then recycles the
							// bitmap it just compressed, so that bitmap must not be used
							// afterwards.
							uploadImage.compress(CompressFormat.JPEG, 30, baos);
							imageByte = baos.toByteArray();
							uploadImage.recycle();
						} else {
							ByteArrayOutputStream baos = new ByteArrayOutputStream();
							cameraBitmap.compress(CompressFormat.JPEG, 30, baos);
							imageByte = baos.toByteArray();
							cameraBitmap.recycle();
						}

						// The bytes are sent Base64-encoded as a form field. ImageTask turns the
						// returned file url into a type 3 chat.
						String imagestring = Base64.encodeBytes(imageByte);
						UserVo vo = application.getUserUtil().getUserVo();
						String url = "http://203.0.113.10:83/service/Resource/UploadImage.svc";
						ImageTask task = new ImageTask(context, true);
						List<NameValuePair> list = new ArrayList<NameValuePair>();
						list.add(new BasicNameValuePair("userId", String
								.valueOf(vo.userId)));
						list.add(new BasicNameValuePair("image", imagestring));
						list.add(new BasicNameValuePair("type", "homework"));
						task.execute(url, list);
					}

				} catch (Exception e) {
					// Any failure while reading, scaling or encoding ends with a failure toast,
					// and nothing is sent.
					e.printStackTrace();
					Toast.makeText(context, "图片添加失败", Toast.LENGTH_SHORT).show();
				}
			}
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	/**
	 * Content type 1 is text, 2 is voice with the uploaded sound url as content, and 3 is image
	 * with the uploaded image url. The request always uses type "1" and the current class as
	 * destination. Content, type and length are also copied onto the task, because ChatTask builds
	 * the local record from those copies.
	 */
	private void SendMessage(int type, String content, int sound_length) {
		message = content;
		this.sound_length = sound_length;
		content_type = type;
		boolean isConnect = StringUtils.netWorkCheck(context);
		if (!isConnect) {
			Toast.makeText(context, "网络错误", Toast.LENGTH_SHORT).show();
			return;
		}

		UserVo vo = application.getUserUtil().getUserVo();

		String url = "http://203.0.113.10:83/service/Chat/AddChat.svc";
		ChatTask task = new ChatTask(context, true);
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("type", "1"));
		list.add(new BasicNameValuePair("content", content));
		list.add(new BasicNameValuePair("soundLength", String
				.valueOf(sound_length)));
		list.add(new BasicNameValuePair("contentType", String.valueOf(type)));
		list.add(new BasicNameValuePair("destId", String.valueOf(classId)));
		list.add(new BasicNameValuePair("fromUserId", String.valueOf(vo.userId)));
		list.add(new BasicNameValuePair("className", className));
		task.len = sound_length;
		task.chatContent = content;
		task.chatType = type;
		task.execute(url, list);
	}

	/**
	 * Posts one chat and, on success, mirrors it in the adapter and the local DAO.
	 */
	class ChatTask extends HttpTask {
		int len = 0;
		String chatContent;
		int chatType;

		public ChatTask(Context context, Boolean b) {
			super(context, b);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A null or empty result is ignored without a message, "-9" is shown as network
			// unavailable, and anything else is parsed as an insert result.
			if (result != null && result.length() > 0) {
				if ("-9".equals(result)) {
					Toast.makeText(context, "网络不可用", Toast.LENGTH_SHORT).show();
				} else {
					InsertResultParser parser = new InsertResultParser();
					try {
						int code = parser.parse(result);
						// Only code 1 with a positive id counts as stored. The local copy is dated
						// with the device's current time, so its time label reflects when the
						// reply arrived.
						if (code == 1) {
							int id = parser.id;
							if (id > 0) {
								ChatClassVo item = new ChatClassVo();
								item.chat_id = id;
								item.class_id = classId;
								item.chat_content = chatContent;
								item.chat_content_type = chatType;
								item.sound_length = len;
								item.from_user_id = application.getUserUtil().getUserVo().userId;
								item.class_name = className;
								item.chat_date = new DateUtils(new Date())
										.getString("yyyy-MM-dd HH:mm:ss");
								adapter.addBodyRight(item);
								adapter.notifyDataSetChanged();
								// Storing the chat in the DAO lets it come back on later local
								// loads of this class.
								MyApplication.getInstance_2().getChatClassDao().insert(item);
								textinfo.setText("");
								listView.setSelection(adapter.getCount() - 1);
								int itemcount = adapter.getCount();
								// A count of 1 means the list was empty before, since addBodyRight
								// adds no label to an empty list. This chat then becomes the
								// anchor for loading older pages.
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
	 * Uploads an image. A code 1 reply gives the file url as the http prefix plus the file part,
	 * which is then sent as a type 3 chat through SendMessage.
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
				} else {
					ResourceParser parser = new ResourceParser();
					try {
						int code = parser.parse(result);
						if (code == 1) {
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
	 * Loads up to ten chats of the current class, anchored at chat_id (-1 for the first page).
	 * Each row is put at the top of the adapter, so the last row of the page ends up first on
	 * screen. That row also gets a leading time label through firstTime and becomes localLoadPoint
	 * for the next pull. Own messages go right, others left.
	 */
	private void GetLocalChats(int chat_id) {
		List<DataItem> datas = MyApplication.getInstance_2().getChatClassDao()
				.getChats(classId, chat_id, 10);
		// Only the first load scrolls to the bottom; later pages leave the position alone, so the
		// user stays where they pulled.
		boolean scrollLast = localLoadPoint == -1 ? true : false;
		if (datas != null) {
			UserVo user = application.getUserUtil().getUserVo();
			int length = datas.size();
			for (int i = 0; i < length; i++) {
				ChatClassVo vo = (ChatClassVo) datas.get(i);
				if (vo.from_user_id == user.userId) {
					adapter.insertBodyRight(vo);
				} else {
					adapter.insertBodyLeft(vo);
				}
				if (i == length - 1) {
					adapter.firstTime(vo);
					localLoadPoint = vo.chat_id;
				}
			}
			adapter.notifyDataSetChanged();
			// A page shorter than ten rows, or a null result, ends local paging; the next pull
			// then only stops the refresh indicator.
			if (length < 10) {
				hasMoreLocal = false;
			} else {
				hasMoreLocal = true;
			}

		}else{
			hasMoreLocal=false;
		}
		if (scrollLast) {
			listView.setSelection(adapter.getCount() - 1);
		}
		// Runs on every path, so the pull indicator stops after both the first load and a refresh.
		mPullToRefreshListView.onRefreshComplete();
	}

	/**
	 * viewDataList holds ChatClassVo rows and String time labels in display order, and viewTypeMap
	 * maps each position to LEFT, RIGHT or TIME. The two must stay aligned, with map keys exactly
	 * 0 to size-1. getItemViewType reads by position, and the insert methods shift keys by walking
	 * down from size-1.
	 */
	class SeparatorAdapter extends BaseAdapter {
		public static final int VIEW_TYPE_LEFT = 0;
		public static final int VIEW_TYPE_RIGHT = 1;
		public static final int VIEW_TYPE_TIME = 2;
		private static final int VIEW_TYPE_COUNT = 3;
		private SoundDao soundDao = MyApplication.getInstance_2().getSoundDao();

		public Map<Integer, Integer> viewTypeMap;// 记录每一项的数据类型

		public List<Object> viewDataList;// 保存数据

		/**
		 * Avatars are square at a sixth of the screen width and message images a quarter of it;
		 * both are read from MainActivity when the adapter is built.
		 */
		public int width = MainActivity.screenWidth / 6;
		public int height = width;
		public int imgWidth = MainActivity.screenWidth / 4;

		public int getItemViewType(int position) {
			return viewTypeMap.get(position);
		}

		// 此处必须返回true，所有的ListView子项都是可以点击的
		public boolean isEnabled(int position) {
			return true;
		}

		public int getCount() {
			return viewDataList.size();
		}

		public SeparatorAdapter() {
			super();
			viewTypeMap = new HashMap<Integer, Integer>();
			viewDataList = new ArrayList<Object>();
		}

		public int getViewTypeCount() {
			return VIEW_TYPE_COUNT;
		}

		public Object getItem(int position) {
			return viewDataList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			int viewType = getItemViewType(position);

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
					item.sound = (ImageView) convertView
							.findViewById(R.id.imageViewtalksssss);
					item.img = (ImageView) convertView
							.findViewById(R.id.imageViewtalkpic);
					android.widget.LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) item.img
							.getLayoutParams();
					params.width = imgWidth;
					item.tx = (ImageView) convertView
							.findViewById(R.id.imageViewtalk);
					android.widget.LinearLayout.LayoutParams params1 = (android.widget.LinearLayout.LayoutParams) item.tx
							.getLayoutParams();
					params1.width = width;
					params1.height = height;

					// Each row owns one Onclick whose pos is rewritten on every bind, so a tap on
					// a recycled row acts on the message it currently shows.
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
					android.widget.LinearLayout.LayoutParams params2 = (android.widget.LinearLayout.LayoutParams) item1.img
							.getLayoutParams();
					params2.width = imgWidth;
					item1.tx = (ImageView) convertView
							.findViewById(R.id.imageViewtalk);
					android.widget.LinearLayout.LayoutParams params3 = (android.widget.LinearLayout.LayoutParams) item1.tx
							.getLayoutParams();
					params3.width = width;
					params3.height = height;

					item1.onclick = new Onclick();
					item1.info.setOnClickListener(item1.onclick);
					item1.voice.setOnClickListener(item1.onclick);
					item1.img.setOnClickListener(item1.onclick);
					break;
				case VIEW_TYPE_TIME:
					holder = new ViewHolderTime();
					ViewHolderTime item2 = (ViewHolderTime) holder;

					convertView = inflater.inflate(R.layout.listview_time, null);
					item2.time = (TextView) convertView
							.findViewById(R.id.textViewTime);
					break;
				}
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

		private void setTime(ViewHolder holder, int position) {
			String vo = (String) viewDataList.get(position);
			ViewHolderTime item = (ViewHolderTime) holder;
			item.time.setText(vo);

		}

		/**
		 * Every content view is hidden first and only the one for the content type is shown,
		 * because a recycled row may still show another message's views.
		 */
		private void setLeft(ViewHolder holder, int position) {
			ChatClassVo vo = (ChatClassVo) viewDataList.get(position);
			final ViewHolderLeft item = (ViewHolderLeft) holder;
			item.sound.setVisibility(View.GONE);
			// The unplayed-voice marker is tagged by position, so Onclick can find and hide it
			// after the first playback.
			item.sound.setTag("sound" + position);
			item.onclick.pos = position;

			// The sender is looked up among friends and classmates; an unknown sender shows an
			// empty name.
			UserVo user = application.getUserUtil()
					.getUserFromFriendAndClassMate(vo.from_user_id);
			if (user != null) {
				item.name.setText(user.getUserName() + "-" + user.getTypeName());
			} else {
				item.name.setText("");
			}

			item.info.setVisibility(View.GONE);
			item.voice.setVisibility(View.GONE);
			item.img.setVisibility(View.GONE);
			switch (vo.chat_content_type) {
			case 1:
				item.info.setVisibility(View.VISIBLE);
				item.info.setText(vo.chat_content);
				break;
			case 2:
				// A count above zero in the sound DAO for this chat id with kind 2 means the clip
				// was already played, so the unplayed marker stays hidden.
				int num = soundDao.getCount(vo.chat_id, 2);
				if (num > 0) {
					item.sound.setVisibility(View.GONE);
				} else {
					item.sound.setVisibility(View.VISIBLE);
				}
				item.voice.setVisibility(View.VISIBLE);
				// The bubble is padded with one space per second to widen longer clips, capped at
				// 16 spaces. A 3-second clip shows 3' plus three spaces; a 20-second clip stops
				// after the sixteenth space.
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < vo.sound_length; i++) {
					sb.append(" ");
					if (i >= 15)
						break;
				}
				item.voice.setText(String.valueOf(vo.sound_length) + "'"
						+ sb.toString());
				break;
			case 3:
				item.img.setVisibility(View.VISIBLE);
				
				// The tag joins view id, url and position, and the load callback finds the view by
				// this tag. If the row was rebound to another message in the meantime, the lookup
				// returns null and the bitmap is not applied to the wrong row.
				final String imgTag =item.img.getId() + vo.chat_content +position ;
				item.img.setTag(imgTag);
				// The list loads the -1 variant of the url, so a.jpg becomes a-1.jpg; a tap opens
				// the unchanged url.
				String smallimage=vo.chat_content.replace(".jpg", "-1.jpg");
				new com.utils.ImageLoader(context, smallimage, imgWidth, 0, new ImageLoader.Callback() {
					public void postLoad(ImageLoader loader) {
						ImageView temp=(ImageView) listView.findViewWithTag(imgTag);
						System.out.println("!?"+(temp==null));
						if (temp !=null) {
							if (loader.bitmap ==null) {
								temp.setImageResource(R.drawable.defaultimg);
								
							}else {
								temp.setImageBitmap(loader.bitmap);
							}
						}
					}
				}).execute(0);
				
				break;
			}

			// With an avatar url, the placeholder is shown until the load finishes, then replaced
			// by a rounded bitmap, or by the default avatar as background if loading fails.
			if (user != null&&user.gu_avatar!=null && user.gu_avatar.length() > 0) {
				final String txTag =item.tx.getId() + user.gu_avatar +position ;
				item.tx.setTag(txTag);
				item.tx.setImageResource(R.drawable.xk);
				new com.utils.ImageLoader(context, user.gu_avatar, width, height, new ImageLoader.Callback() {
					public void postLoad(ImageLoader loader) {
						ImageView temp=(ImageView) listView.findViewWithTag(txTag);
						System.out.println("!?"+(temp==null));
						if (temp !=null) {
							if (loader.bitmap ==null) {
								temp.setBackgroundResource(MyApplication.getDefaultAvatar());
								
							}else {
								temp.setImageBitmap(ImageLoader.getRoundedCornerBitmap(loader.bitmap));
							}
						}
					}
				}).execute(0);
			} else {
				// Clearing the tag keeps a pending avatar callback from an earlier bind of this
				// recycled row from finding it.
				item.tx.setTag(null);
				item.tx.setImageResource(R.drawable.xk);
				item.tx.setBackgroundResource(MyApplication.getDefaultAvatar());
			}
		}

		/**
		 * Right rows always belong to the logged-in user, so name and avatar come from that user
		 * rather than from the chat's sender id. Each content case sets all three content views
		 * itself.
		 */
		private void setRight(ViewHolder holder, int position) {
			ChatClassVo vo = (ChatClassVo) viewDataList.get(position);
			ViewHolderRight item1 = (ViewHolderRight) holder;
			item1.onclick.pos = position;

			UserVo user = application.getUserUtil().getUserVo();
			if (user != null) {
				item1.name.setText(user.getUserName() + "-"
						+ user.getTypeName());
			}
			switch (vo.chat_content_type) {
			case 1:
				item1.info.setVisibility(View.VISIBLE);
				item1.voice.setVisibility(View.GONE);
				item1.img.setVisibility(View.GONE);
				item1.info.setText(vo.chat_content);
				break;
			case 2:
				item1.voice.setVisibility(View.VISIBLE);
				item1.info.setVisibility(View.GONE);
				item1.img.setVisibility(View.GONE);
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < vo.sound_length; i++) {
					sb.append(" ");
					if (i >= 15)
						break;
				}
				item1.voice.setText(String.valueOf(vo.sound_length) + "'"
						+ sb.toString());
				break;
			case 3:
				
				item1.img.setVisibility(View.VISIBLE);
				item1.info.setVisibility(View.GONE);
				item1.voice.setVisibility(View.GONE);
				final String imgTag =item1.img.getId() + vo.chat_content +position ;
				item1.img.setTag(imgTag);
				String smallimage=vo.chat_content.replace(".jpg", "-1.jpg");
				// Right-side images go through UniversalImageLoadTool with a grey placeholder
				// instead of the tag-checked loader used on the left.
				UniversalImageLoadTool.disPlay(smallimage, new RotateImageViewAware(item1.img, smallimage), R.drawable.default_image_grey);
				
				break;
			}
			// The logged-in user's avatar field is read directly here, so a user object must be
			// present.
			final String txTag =item1.tx.getId() + user.gu_avatar +position ;
			item1.tx.setTag(txTag);
			item1.tx.setImageResource(R.drawable.xk);
			if (user.gu_avatar != null && user.gu_avatar.length() > 0) {
				new com.utils.ImageLoader(context, user.gu_avatar, width, height, new ImageLoader.Callback() {
					public void postLoad(ImageLoader loader) {
						ImageView temp=(ImageView) listView.findViewWithTag(txTag);
						System.out.println("!?"+(temp==null));
						if (temp !=null) {
							if (loader.bitmap ==null) {
								 temp.setBackgroundResource(MyApplication.getDefaultAvatar());
								
							}else {
								// A loaded right-side avatar is set as the background as-is,
								// without the rounding used on the left.
								BitmapDrawable bd = new BitmapDrawable(loader.bitmap);
								 temp.setBackgroundDrawable(bd);
							}
						}
					}
				}).execute(0);
			} else {
				item1.tx.setBackgroundResource(MyApplication.getDefaultAvatar());
			}
		}

		/**
		 * Appends at the bottom. It walks back to the last chat row, and if that chat is more than
		 * a minute from the new one, a label with the new chat's time goes in first. For example,
		 * last at 10:00:00 and new at 10:00:45 is 45000 ms apart, so no label; new at 10:01:30 is
		 * 90000 ms apart, so "MM-dd 10:01" is added. If only labels precede it, a label is added
		 * too; an empty list gets none.
		 */
		public void addBodyLeft(ChatClassVo item) {
			// 每隔1分钟显示一次时间
			DateUtils nowdate = null;
			try {
				// Dates are expected in the yyyy-MM-dd HH:mm:ss form that ChatTask writes.
				nowdate = new DateUtils(item.chat_date, "yyyy-MM-dd HH:mm:ss");
			} catch (Exception e) {
			}
			for (int i = viewDataList.size() - 1; i >= 0; i--) {
				Object obj = viewDataList.get(i);
				if (obj instanceof ChatClassVo) {
					ChatClassVo temp = (ChatClassVo) obj;
					try {
						DateUtils lastdate = new DateUtils(temp.chat_date,
								"yyyy-MM-dd HH:mm:ss");
						if (Math.abs(lastdate.getLong() - nowdate.getLong()) > 60 * 1000) {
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
						viewTypeMap
								.put(viewDataList.size() - 1, VIEW_TYPE_TIME);
					}
				}
			}

			viewDataList.add(item);
			viewTypeMap.put(viewDataList.size() - 1, VIEW_TYPE_LEFT);
		}

		/**
		 * Prepends at the top, for pages of older chats. After placing the item at 0, it looks for
		 * the first chat below it. If the two are more than a minute apart, a label with that
		 * lower chat's time goes between them at index 1. For example, with B at 10:05 on top,
		 * inserting A at 10:00 gives A, "MM-dd 10:05", B.
		 */
		public void insertBodyLeft(ChatClassVo item) {
			viewDataList.add(0, item);
			// 每隔1分钟显示一次时间
			DateUtils nowdate;
			try {
				nowdate = new DateUtils(item.chat_date, "yyyy-MM-dd HH:mm:ss");
			} catch (Exception e1) {
				nowdate = new DateUtils();
			}
			// s counts the one new message and scale is 1 when a label was inserted, so every
			// existing key moves down by s + scale.
			int scale = 0;
			int s = 1;
			int count = viewDataList.size();
			for (int i = s; i < count; i++) {
				Object obj = viewDataList.get(i);

				if (obj instanceof ChatClassVo) {
					ChatClassVo temp = (ChatClassVo) obj;
					try {

						DateUtils lastdate = new DateUtils(temp.chat_date,
								"yyyy-MM-dd HH:mm:ss");
						if (Math.abs(lastdate.getLong() - nowdate.getLong()) > 60 * 1000) {
							viewDataList.add(s,
									lastdate.getString("MM-dd HH:mm"));
							scale = 1;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					break;
				} else {
					if (i == count - 1) {
						viewDataList.add(0, nowdate.getString("MM-dd HH:mm"));
						scale = 1;
					}
				}
			}

			// Keys are moved from the highest down, so no entry is overwritten before it has
			// moved; this relies on the keys being dense from 0.
			for (int i = viewTypeMap.size() - 1; i >= 0; i--) {
				int viewType = viewTypeMap.get(i);
				viewTypeMap.put(i + s + scale, viewType);
			}
			if (scale > 0) {
				// With a label at index 1, the map ends as 0 LEFT, 1 TIME, then the old entries.
				viewTypeMap.put(0 + scale, VIEW_TYPE_TIME);
			}
			viewTypeMap.put(0, VIEW_TYPE_LEFT);
		}

		/**
		 * Same placement as addBodyLeft, marked RIGHT; ChatTask uses it for the user's successful
		 * sends.
		 */
		public void addBodyRight(ChatClassVo item) {
			// 每隔1分钟显示一次时间
			DateUtils nowdate = null;
			try {
				nowdate = new DateUtils(item.chat_date, "yyyy-MM-dd HH:mm:ss");
			} catch (Exception e) {
			}
			for (int i = viewDataList.size() - 1; i >= 0; i--) {
				Object obj = viewDataList.get(i);
				if (obj instanceof ChatClassVo) {
					ChatClassVo temp = (ChatClassVo) obj;
					try {
						DateUtils lastdate = new DateUtils(temp.chat_date,
								"yyyy-MM-dd HH:mm:ss");
						if (Math.abs(lastdate.getLong() - nowdate.getLong()) > 60 * 1000) {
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
						viewTypeMap
								.put(viewDataList.size() - 1, VIEW_TYPE_TIME);
					}
				}
			}

			viewDataList.add(item);
			viewTypeMap.put(viewDataList.size() - 1, VIEW_TYPE_RIGHT);
		}

		/**
		 * Same placement as insertBodyLeft, marked RIGHT; used when a local page holds the user's
		 * own chats.
		 */
		public void insertBodyRight(ChatClassVo item) {
			viewDataList.add(0, item);
			// 每隔1分钟显示一次时间
			DateUtils nowdate;
			try {
				nowdate = new DateUtils(item.chat_date, "yyyy-MM-dd HH:mm:ss");
			} catch (Exception e1) {
				nowdate = new DateUtils();
			}
			int scale = 0;
			int s = 1;
			int count = viewDataList.size();
			for (int i = s; i < count; i++) {
				Object obj = viewDataList.get(i);

				if (obj instanceof ChatClassVo) {
					ChatClassVo temp = (ChatClassVo) obj;
					try {

						DateUtils lastdate = new DateUtils(temp.chat_date,
								"yyyy-MM-dd HH:mm:ss");
						if (Math.abs(lastdate.getLong() - nowdate.getLong()) > 60 * 1000) {
							viewDataList.add(s,
									lastdate.getString("MM-dd HH:mm"));
							scale = 1;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					break;
				} else {
					if (i == count - 1) {
						viewDataList.add(0, nowdate.getString("MM-dd HH:mm"));
						scale = 1;
					}
				}
			}

			for (int i = viewTypeMap.size() - 1; i >= 0; i--) {
				int viewType = viewTypeMap.get(i);
				viewTypeMap.put(i + s + scale, viewType);
			}
			if (scale > 0) {
				viewTypeMap.put(0 + scale, VIEW_TYPE_TIME);
			}
			viewTypeMap.put(0, VIEW_TYPE_RIGHT);
		}

		/**
		 * Puts a label with the given chat's time at the very top and shifts every map key by one.
		 * GetLocalChats calls it with the row that ends up first, so each page starts with a time.
		 * A date that does not parse throws before the insert and leaves the list untouched.
		 */
		public void firstTime(ChatClassVo item) {
			try {
				DateUtils lastdate = new DateUtils(item.chat_date,
						"yyyy-MM-dd HH:mm:ss");
				viewDataList.add(0, lastdate.getString("MM-dd HH:mm"));
				for (int i = viewTypeMap.size() - 1; i >= 0; i--) {
					int viewType = viewTypeMap.get(i);
					viewTypeMap.put(i + 1, viewType);
				}
				viewTypeMap.put(0, VIEW_TYPE_TIME);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Both structures are cleared together so they stay aligned, and the list redraws empty
		 * before the next class loads.
		 */
		public void clearDatas() {
			viewDataList.clear();
			viewTypeMap.clear();
			this.notifyDataSetChanged();
		}

		/**
		 * Tap handler for one row's text, voice and image views. The action depends on the content
		 * type of the message at pos.
		 */
		class Onclick implements OnClickListener {

			int pos;

			@Override
			public void onClick(View v) {
				final ChatClassVo vo = (ChatClassVo) viewDataList.get(pos);
				switch (vo.chat_content_type) {
				// Text messages offer a single copy action that puts the content on the clipboard.
				case 1:
					new AlertDialog.Builder(context)
							.setCancelable(true)
							.setTitle("操作")
							.setItems(
									new String[] { "复制" },
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											switch (which) {
											case 0:
												ChatClassVo vo = (ChatClassVo) adapter
														.getItem(pos);
												// 得到剪贴板管理器
												ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
												cmb.setText(vo.chat_content);
												Toast.makeText(context,
														"内容已复制到剪贴板",
														Toast.LENGTH_SHORT)
														.show();
												System.out
														.println(vo.chat_content);
												dialog.dismiss();
												break;

											default:
												break;
											}
										}
									}).show();
					break;
				case 2:
					// local cache file is named by the MD5 of the sound url
					String tempPath = "";
					// SoundTask renames an uploaded recording to this same name. So a clip
					// downloaded or recorded on this device plays from disk without another
					// request.
					try {
						tempPath = MyApplication.SDCARD_VOICE_PATH
								+ MD5Utils.encrypt(vo.chat_content.getBytes())
								+ ".mp3";
					} catch (Exception e) {
						e.printStackTrace();
					}
					final String path = tempPath;
					File file = new File(path);
					// When the file is missing, GetSoundTask downloads the url to path, and a
					// result of "1" means success. Only this download path records the play in the
					// sound DAO and hides the row's unplayed marker.
					if (!file.exists()) {
						GetSoundTask task = new GetSoundTask(context, true,
								new Callback() {
									@Override
									public void precessResult(String result) {
										if (StringUtils.isEmpty(result)
												|| !result.equals("1")) {
											Toast.makeText(context, "读取声音失败！",
													Toast.LENGTH_SHORT).show();
											return;
										}

										if (player == null) {
											player = new Player(null);
										}
										player.wannaDo = new WannaDo() {
											@Override
											public void wDo() {
											}
										};
										// A tap while something is playing stops it and returns,
										// so a second tap acts as stop instead of starting another
										// clip.
										if (player.mediaPlayer != null
												&& player.mediaPlayer
														.isPlaying()) {
											player.stop();
											return;
										}
										player.playUrl(path);
										View sound = listView
												.findViewWithTag("sound" + pos);
										if (sound != null) {
											sound.setVisibility(View.GONE);
										}
										soundDao.insert(vo.chat_id, 2);

									}
								});
						task.execute(vo.chat_content, path);
						return;
					}
					if (StringUtils.isEmpty(path)) {
						Toast.makeText(context, "读取声音失败！", Toast.LENGTH_SHORT)
								.show();
						return;
					}
					if (player == null) {
						player = new Player(null);
					}
					player.wannaDo = new WannaDo() {
						@Override
						public void wDo() {
						}
					};
					if (player.mediaPlayer != null
							&& player.mediaPlayer.isPlaying()) {
						player.stop();
						return;
					}
					player.playUrl(path);

					break;
				// An image tap opens ImagePagerActivity on the message url at position 0.
				case 3:
					Intent intent = new Intent(MsgGroupChatActivity.this,
							ImagePagerActivity.class);
					intent.putExtra("position", 0);
					intent.putExtra("intent_obj", vo.chat_content);
					MsgGroupChatActivity.this.startActivity(intent);

					break;
				}
			}

		}

		/**
		 * Common base, so getView can hold any of the three row holders in one variable and cast
		 * by view type.
		 */
		abstract class ViewHolder {
		}

		class ViewHolderLeft extends ViewHolder {
			public TextView name;
			public TextView info;
			public TextView voice;
			public ImageView tx;
			public ImageView img;
			public ImageView sound;
			public Onclick onclick;
		}

		class ViewHolderRight extends ViewHolder {
			public TextView name;
			public TextView info;
			public TextView voice;
			public ImageView tx;
			public ImageView img;
			public Onclick onclick;
		}

		class ViewHolderTime extends ViewHolder {
			public TextView time;
		}
	}

	/**
	 * Created when a recording is released outside the voice button; playdo reads its voice file.
	 */
	PlayPop playPop;
	/**
	 * Hold-to-talk: pressing shows a RecordPop that records to a file named by the current time in
	 * the voice folder. Releasing decides what happens to the recording, and a cancel just closes
	 * the popup.
	 */
	OnTouchListener onTouch = new OnTouchListener() {
		@SuppressLint("NewApi")
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				String temp = MyApplication.SDCARD_VOICE_PATH
						+ new DateUtils().getLong() + ".mp3";
				recordPop = new RecordPop(context, temp);
				recordPop.showAtLocation(LinearLayout, Gravity.CENTER, 0, 0);

				break;
			case MotionEvent.ACTION_CANCEL:
				recordPop.dismiss();
				break;
			case MotionEvent.ACTION_UP:
				recordPop.dismiss();
				float x = event.getX();
				float y = event.getY();
				// Event coordinates are relative to the button, so a point outside 0 to width by 0
				// to height means the finger slid off. That opens a PlayPop to preview the file,
				// and playdo uploads it when the popup calls wannaDo.
				if (x < 0 || x > voiceSend.getWidth() || y < 0
						|| y > voiceSend.getHeight()) {
					// released outside the button: let the user preview the recording
					playPop = new PlayPop(context, playdo);
					playPop.voiceFile = recordPop.voiceFile;// 获取文件
					playPop.showAtLocation(LinearLayout, Gravity.CENTER, 0, 0);
				} else {
					// A recording whose time is below 1000 is not sent, and a toast says it is too
					// short.
					if (recordPop.time < 1000) {
						Toast.makeText(context, "时间太短了", Toast.LENGTH_SHORT)
								.show();
						break;
					}
					boolean isConnect = StringUtils.netWorkCheck(context);
					if (!isConnect) {
						Toast.makeText(context, "网络错误", Toast.LENGTH_SHORT)
								.show();
						return true;
					}

					byte[] voiceBytes = recordPop.getVoice();
					String soundString = Base64.encodeBytes(voiceBytes);
					UserVo uservo = application.getUserUtil().getUserVo();

					String url = "http://203.0.113.10:83/service/Resource/UploadSound.svc";
					SoundTask task = new SoundTask(context, true);
					task.path = recordPop.voiceFile;
					List<NameValuePair> list = new ArrayList<NameValuePair>();
					list.add(new BasicNameValuePair("userId", String
							.valueOf(uservo.userId)));
					list.add(new BasicNameValuePair("sound", soundString));
					task.execute(url, list);
				}
				break;
			}
			// Returning true for every event, including ACTION_DOWN, makes the button receive the
			// rest of the gesture, so the UP and CANCEL cases are reached.
			return true;
		}
	};

	/**
	 * Uploads the previewed recording the same way as a release on the button, through a
	 * SoundTask.
	 */
	PlayPop.PostDo playdo = new PostDo() {

		@Override
		public void wannaDo() {
			boolean isConnect = StringUtils.netWorkCheck(context);
			if (!isConnect) {
				Toast.makeText(context, "网络错误", Toast.LENGTH_SHORT).show();
				return;
			}

			byte[] voiceBytes = playPop.getVoice();
			String soundString = Base64.encodeBytes(voiceBytes);
			UserVo uservo = application.getUserUtil().getUserVo();

			String url = "http://203.0.113.10:83/service/Resource/UploadSound.svc";
			SoundTask task = new SoundTask(context, true);
			task.path = playPop.voiceFile;
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("userId", String
					.valueOf(uservo.userId)));
			list.add(new BasicNameValuePair("sound", soundString));
			task.execute(url, list);
		}
	};

	/**
	 * Uploads a recording. On code 1 it renames the local file to the MD5 name of the returned
	 * url, measures its duration, and sends a type 2 chat with the url and that length.
	 */
	class SoundTask extends HttpTask {
		public String path;

		public SoundTask(Context context, Boolean b) {
			super(context, b);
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
						int code = parser.parse(result);
						if (code == 1) {
							String url = parser.http + parser.file;
							int sl = 0;
							try {
								String newPath = MyApplication.SDCARD_VOICE_PATH
										+ MD5Utils.encrypt(url.getBytes())
										+ ".mp3";

								// path is set by the caller before execute; the rename is what
								// lets Onclick find this clip without downloading it.
								File file = new File(path);
								if (file.exists()) {
									file.renameTo(new File(newPath));
									MediaPlayer mp = null;
									try {
										mp = MediaPlayer.create(context,
												Uri.parse(newPath));
										// getDuration is in milliseconds and integer division
										// truncates, so 2900 ms becomes 2 seconds. If the player
										// cannot be created, the length stays 0 and the chat is
										// still sent.
										sl = mp.getDuration() / 1000;
									} catch (Exception e) {

									} finally {
										if (mp != null) {
											try {
												mp.release();
											} catch (Exception e) {

											}
										}
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							SendMessage(2, url, sl);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Picking a class updates the title and closes the popup. Only a different class clears the
	 * adapter, resets the anchor to -1 and loads that class's newest page, so picking the current
	 * class again keeps the list.
	 */
	AdapterView.OnItemClickListener listPopClickListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			checkBox.setText(listPop.adapter.getItem(position).title);
			listPop.dismiss();
			int newClassId = listPop.adapter.getItem(position).id;
			if (newClassId != classId) {
				classId = newClassId;
				adapter.clearDatas();
				localLoadPoint=-1;
				GetLocalChats(-1);
			}
		}

	};

	/**
	 * Unchecks the title checkbox whenever the class popup closes, so the box matches the popup's
	 * visibility.
	 */
	PopupWindow.OnDismissListener onDismissListener = new PopupWindow.OnDismissListener() {

		@Override
		public void onDismiss() {
			checkBox.setChecked(false);
		}
	};

}
