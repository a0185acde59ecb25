/*
 * Runs the help-desk chat screen: it loads the conversation, shows it as left and right bubbles
 * with time headers, and sends text, voice and image messages. On start it pages chats from the
 * server into the local chat database and then always displays from that database, so both network
 * and offline loads go through GetLocalChats. Voice and image content is first uploaded by
 * SoundTask or ImageTask, and the returned file URL is then posted by SendMessage and ChatTask.
 * Messages pushed by TcpService arrive through socketHandler while the activity is alive.
 * SeparatorAdapter keeps a flat row list plus a position-to-view-type map that every add or insert
 * must keep in step.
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
import android.widget.TextView;
import android.widget.Toast;

import com.android.miaomiaojy.MyApplication;
import com.android.miaomiaojy.R;
import com.android.miaomiaojy.activity.MainActivity;
import com.android.miaomiaojy.activity.publicuse.ImageShowActivity;
import com.android.miaomiaojy.pop.PlayPop;
import com.android.miaomiaojy.pop.RecordPop;
import com.obviza.CustomListView;
import com.obviza.Player;
import com.utils.Base64;
import com.utils.DateUtils;
import com.utils.HttpTask;
import com.utils.ImageLoader;
import com.utils.MD5Utils;
import com.utils.StringUtils;
import com.utils.UserUtil;
import com.utils.dao.SoundDao;
import com.utils.json.InsertResultParser;
import com.utils.json.ResourceParser;
import com.utils.services.TcpService;
import com.utils.task.GetHelpChatsTask;
import com.utils.task.GetSoundTask;
import com.utils.vo.ChatHelpVo;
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
 * Listens both for list item clicks (a no-op) and for view clicks on the title, send-type toggle,
 * picture button and text send button.
 */
@SuppressLint("UseSparseArrays") public class HelpChatActivity extends Activity implements
		AdapterView.OnItemClickListener, View.OnClickListener {
	MyApplication application;
	private Context context;
	private Resources resources;
	private CustomListView listView;
	private TextView back;

	private Button voiceSend, textSend;
	private Button sendType;
	private Button addpic;
	private EditText textinfo;
	/**
	 * These three fields record the last message passed to SendMessage; the values actually posted
	 * travel on each ChatTask instead.
	 */
	private int content_type;
	private int sound_length;
	private String message;

	LinearLayout LinearLayout;
	Uri tempPhotoUri;
	RecordPop recordPop;
	PlayPop playPop;
	private SeparatorAdapter adapter;
	private LayoutInflater inflater;
	/**
	 * Chooses which input bar is visible: text box plus send button when true, hold-to-talk voice
	 * button when false; onCreate and the toggle click apply it the same way.
	 */
	boolean isText = true;
	/**
	 * Server page index; GetChats requests rows from page*10 to page*10+10, and callbackChat
	 * increments it only when a full page of 10 came back.
	 */
	private int page;
	Player player = null;
	/**
	 * Refresh date returned by the latest server load; it is written into the application
	 * constants on a short final page and again in onDestroy, and GetChats sends the stored value
	 * as refreshDate.
	 */
	private String tempServerDate;

	/**
	 * hasMoreNet and hasMoreLocal decide what a pull-to-refresh does; each is true only when the
	 * last fetch returned a full batch of 10.
	 */
	private boolean hasMoreNet;
	private boolean hasMoreLocal;
	/**
	 * Cursor into the local chat table: -1 means nothing shown yet, otherwise the chat_id of the
	 * top message currently displayed, passed back to getChats for the next batch.
	 */
	private int localLoadPoint;

	/**
	 * Receives pushes from TcpService with a PUSH_CHAT_ID extra, reads that chat from the local
	 * DAO and appends it as a left bubble, scrolling to the end; a chat not found in the DAO is
	 * ignored.
	 */
	private final Handler socketHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int chat_id = msg.getData().getInt("PUSH_CHAT_ID");
			ChatHelpVo vo = MyApplication.getInstance_2().getChatHelpDao().getChat(chat_id);
			if (vo != null) {
				adapter.addBodyLeft(vo);
				adapter.notifyDataSetChanged();
				listView.setSelection(adapter.getCount() - 1);
			}
		}
	};

	/**
	 * Hold-to-talk handler for the voice button: press starts a RecordPop, lift either sends or,
	 * if the finger left the button, opens a PlayPop preview.
	 */
	View.OnTouchListener onTouch = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, final MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: // 按下触屏
				// 显示录音弹出框
				DateUtils dateUtils = new DateUtils();
				// The recording file name is built from the current time in milliseconds, so each
				// press writes a new mp3 under the voice folder.
				String temp=MyApplication.SDCARD_VOICE_PATH+dateUtils.getLong()+".mp3";
				recordPop=new RecordPop(context,temp);
				recordPop.showAtLocation(LinearLayout, Gravity.CENTER, 0, 0);
				break;
			case MotionEvent.ACTION_CANCEL:
				recordPop.dismiss();
				break;
			// On lift the recorder is dismissed first; the touch coordinates are relative to the
			// button, so x below 0 or above its width means the finger was dragged off it.
			case MotionEvent.ACTION_UP:
				recordPop.dismiss();
				
				float x=event.getX();//获得位置
				float y=event.getY();
				// Releasing outside the button does not send; PlayPop gets the same recorded file
				// and only sends through playdo.wannaDo if the user confirms.
				if(x<0||x>voiceSend.getWidth()){//判断是否在按钮范围内
					playPop=new PlayPop(context,playdo);
					playPop.voiceFile=recordPop.voiceFile;
					playPop.showAtLocation(LinearLayout, Gravity.CENTER, 0, 0);
					break;
				}
				if(y<0||y>voiceSend.getHeight()){//判断是否在按钮范围内
					playPop=new PlayPop(context,playdo);
					playPop.voiceFile=recordPop.voiceFile;
					playPop.showAtLocation(LinearLayout, Gravity.CENTER, 0, 0);
					break;
				}
				//录音少于1000毫秒
				if(recordPop.time<1000)
				{
					Toast.makeText(context, "时间太短了", Toast.LENGTH_SHORT).show();
					return true;
				}
				boolean isConnect=StringUtils.netWorkCheck(context);
				if (!isConnect) {
					Toast.makeText(context, "网络错误", Toast.LENGTH_SHORT).show();
					return true;
				}
				//完成录音，先传声音到服务器
				byte[] voicebyte=recordPop.getVoice();
				String soundstr = Base64.encodeBytes(voicebyte);
				UserVo uservo = application.getUserUtil().getUserVo();
				SoundTask sTask = new SoundTask(context, true);
				sTask.path=recordPop.voiceFile;
				List<NameValuePair> plist = new ArrayList<NameValuePair>();
				plist.add(new BasicNameValuePair("userId", String
						.valueOf(uservo.userId)));
				plist.add(new BasicNameValuePair("sound", soundstr));
				String purl = "http://203.0.113.10:83/service/Resource/UploadSound.svc";
				sTask.execute(purl, plist);

				break;
			}
			return true;
		}

	};
	/**
	 * Confirm callback from the PlayPop preview; it uploads the previewed file exactly like a
	 * normal release, but without the one-second length check.
	 */
	PlayPop.PostDo playdo=new PlayPop.PostDo() {
		
		@Override
		public void wannaDo() {
			boolean isConnect=StringUtils.netWorkCheck(context);
			if (!isConnect) {
				Toast.makeText(context, "网络错误", Toast.LENGTH_SHORT).show();
			} else{
				//完成录音，先传声音到服务器
				byte[] voicebyte=playPop.getVoice();
				String soundstr = Base64.encodeBytes(voicebyte);
				UserVo uservo = application.getUserUtil().getUserVo();
				SoundTask sTask = new SoundTask(context, true);
				sTask.path=playPop.voiceFile;
				List<NameValuePair> plist = new ArrayList<NameValuePair>();
				plist.add(new BasicNameValuePair("userId", String
						.valueOf(uservo.userId)));
				plist.add(new BasicNameValuePair("sound", soundstr));
				String purl = "http://203.0.113.10:83/service/Resource/UploadSound.svc";
				sTask.execute(purl, plist);
			}
		}
	};

	/**
	 * Pull-to-refresh loads older messages: server pages while hasMoreNet holds and the network is
	 * up, then local batches while hasMoreLocal holds; otherwise it just ends the refresh spinner.
	 */
	CustomListView.OnRefreshListener onRefreshListener = new CustomListView.OnRefreshListener() {
		@Override
		public void onRefresh() {
			// 下拉加载
			boolean bConnect = StringUtils.netWorkCheck(context);
			// Offline, server paging is skipped and only the local database is read.
			if (!bConnect) {
				
				if(hasMoreLocal){
					GetLocalChats(localLoadPoint);
				}else{
					listView.onRefreshComplete();
				}

			} else {
				if (hasMoreNet) {
					GetChats();
				} else if (hasMoreLocal) {
					GetLocalChats(localLoadPoint);
				} else {
					listView.onRefreshComplete();
				}
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// tempPhotoUri is restored here because the camera app may outlive this activity;
		// onActivityResult needs it to read the captured photo.
		if (savedInstanceState != null) {
			tempPhotoUri = savedInstanceState.getParcelable("tempPhotoUri");
		}
		context = this;
		resources = context.getResources();
		inflater = LayoutInflater.from(context);
		application = (MyApplication) getApplicationContext();
		setContentView(R.layout.activity_helpchat);
		LinearLayout = (LinearLayout) findViewById(R.id.LinearLayout);
		back = (TextView) findViewById(R.id.titleLeft);
		back.setText("苗苗客服");
		back.setOnClickListener(this);
		listView = (CustomListView) findViewById(R.id.ListViewmsggeducation);
		adapter = new SeparatorAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		listView.setonRefreshListener(onRefreshListener);

		sendType = (Button) findViewById(R.id.buttonSendType);
		sendType.setOnClickListener(this);

		// 加图片
		addpic = (Button) findViewById(R.id.buttonSendPic);
		addpic.setOnClickListener(this);
		// 语音
		voiceSend = (Button) findViewById(R.id.buttonvoice);
		voiceSend.setOnTouchListener(onTouch);
		// 发文本
		textSend = (Button) findViewById(R.id.buttonttext);
		textSend.setOnClickListener(this);

		textinfo = (EditText) findViewById(R.id.editTextsend);

		// isText starts true, so the text input bar is shown first.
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

		// Initial load: with network, GetChats fetches page 0 and its callback then draws from the
		// database; without network, the database is read directly from the newest end (-1).
		localLoadPoint = -1;
		boolean isConnect = StringUtils.netWorkCheck(context);
		if (isConnect) {
			GetChats();
		} else {
			GetLocalChats(-1);
		}

		// Registers the push handler; it is cleared again in onDestroy so pushes are not delivered
		// to a destroyed screen.
		TcpService.helpChatHandler = socketHandler;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stops voice playback when the screen is no longer visible.
		if (player != null) {
			player.stop();
		}
	}

	@Override
	protected void onDestroy() {
		TcpService.helpChatHandler = null;
		// Saves the refresh date from the last server load even when paging stopped before a short
		// page.
		application.getConstants().setHelpChatRefreshDate(tempServerDate); // 更新取数据加载日期
		super.onDestroy();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// 发文字
		case R.id.buttonttext:
			// Text is trimmed first, so an entry of only spaces sends nothing; content type 1
			// marks text.
			String s = textinfo.getText().toString().trim();
			if (!StringUtils.isEmpty(s)) {
				SendMessage(1, s, 0);
			}
			break;
		case R.id.buttonSendType:
			// Flips between text input and voice input, swapping the toggle icon and the visible
			// controls.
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

		case R.id.buttonSendPic:// 加图片
			// Dialog id 1 is built by onCreateDialog as the camera or album chooser.
			showDialog(1);
			break;

		default:
			finish();
			break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 1:

			dialog = new AlertDialog.Builder(context)
					.setTitle("选择")
					.setItems(
							new String[] { "通过相机", "通过相册" },
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									switch (which) {
									case 0:
										// 相机
										Intent intent = new Intent(
												MediaStore.ACTION_IMAGE_CAPTURE);
										// The camera writes to a fixed temp.jpg on external
										// storage; the URI is kept in tempPhotoUri because the
										// camera result carries no data of its own, and it is
										// saved across recreation.
										intent.putExtra(
												MediaStore.EXTRA_OUTPUT,
												tempPhotoUri = Uri
														.fromFile(new java.io.File(
																Environment
																		.getExternalStorageDirectory()
																		.getAbsolutePath()
																		+ "/"
																		+ "temp.jpg")));
										// 跳转
										startActivityForResult(intent, 1);
										dialog.dismiss();
										break;
									case 1:
										// 相册
										Intent getImage = new Intent(
												Intent.ACTION_GET_CONTENT);
										getImage.addCategory(Intent.CATEGORY_OPENABLE);
										getImage.setType("image/*");
										// Request code 0 is the album and 1 is the camera;
										// onActivityResult reads the bitmap from the returned data
										// or from tempPhotoUri accordingly.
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

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the camera output URI across process or configuration recreation while the camera
		// is open.
		outState.putParcelable("tempPhotoUri", tempPhotoUri);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == 0 || requestCode == 1) {
			// -1 is Activity.RESULT_OK; cancelled picks do nothing.
			if (resultCode == -1) {

				boolean isConnect = StringUtils.netWorkCheck(context);
				if (!isConnect) {
					Toast.makeText(context, "网络错误", Toast.LENGTH_SHORT).show();
					return;
				}
				Bitmap bp = null;
				try {
					if (requestCode == 0) {
						bp = MediaStore.Images.Media.getBitmap(
								getContentResolver(), data.getData());
					} else if (requestCode == 1) {
						bp = MediaStore.Images.Media.getBitmap(
								getContentResolver(), tempPhotoUri);
					}
					if (bp != null) {

						byte[] b = null;
						int width = bp.getWidth();
						int height = bp.getHeight();
						System.out.println(width + "===========" + height);
						// Only images larger than 400 wide and 600 high at once are shrunk;
						// scaling uses the smaller ratio, so one side lands on its bound and the
						// other stays larger. Example: 1200x1600 gives ratios 3 and 2.667, scale
						// 2.667, result 450x600.
						if (width > 400 && height > 600) {
							float scaleWidth = width / 400f;
							float scaleHeight = height / 600f;

							float scale = scaleWidth > scaleHeight ? scaleHeight
									: scaleWidth;
							width = (int) (width / scale);
							height = (int) (height / scale);
							System.out.println(width + "===========" + height);
							Bitmap bitmap = ImageLoader.zoomImage(bp, width,
									height);

							ByteArrayOutputStream baos = new ByteArrayOutputStream();
							// Both paths compress to JPEG at quality 30 and recycle the bitmap
							// once its bytes are taken.
							bitmap.compress(Bitmap.CompressFormat.JPEG, 30,
									baos); // 把压缩后的数据存放到baos中
							b = baos.toByteArray();

							bitmap.recycle();
						} else {
							ByteArrayOutputStream baos = new ByteArrayOutputStream();
							bp.compress(Bitmap.CompressFormat.JPEG, 30, baos);
							b = baos.toByteArray();

							bp.recycle();
						}

						// The JPEG bytes are sent Base64 encoded along with the user id and a
						// fixed type value; ImageTask handles the reply.
						String imagestring = Base64.encodeBytes(b);
						com.utils.vo.UserVo vo = application.getUserUtil()
								.getUserVo();
						ImageTask task = new ImageTask(context, true);
						List<NameValuePair> list = new ArrayList<NameValuePair>();
						list.add(new BasicNameValuePair("userId",
								String.valueOf(vo.userId)));
						list.add(new BasicNameValuePair("image", imagestring));
						list.add(new BasicNameValuePair("type", "homework"));
						String url = "http://203.0.113.10:83/service/Resource/UploadImage.svc";
						task.execute(url, list);

					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(context, "图片添加失败", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	/**
	 * Handles the image upload reply; on parse state 1 it joins the returned host and file parts
	 * into a URL and sends it as a content type 3 chat.
	 */
	class ImageTask extends HttpTask {

		public ImageTask(Context context, Boolean showProgress) {
			super(context, showProgress);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// An empty reply is ignored silently, while the "-9" reply shows a network-unavailable
			// toast.
			if (result == null || result.length() <= 0)
				return;
			if ("-9".equals(result)) {
				Toast.makeText(context, "网络不可用", Toast.LENGTH_SHORT).show();
				return;
			}
			ResourceParser uploadResParser = new ResourceParser();
			try {
				int state = uploadResParser.parse(result);
				if (state == 1) {
					String file = uploadResParser.http + uploadResParser.file;
					SendMessage(3, file, 0);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 声音数据任务
	 * 
	 */
	class SoundTask extends HttpTask {

		/**
		 * Local path of the recorded file, set by the caller before execute.
		 */
		public String path;

		public SoundTask(Context context, Boolean showProgress) {
			super(context, showProgress);
		}

		/**
		 * On a successful sound upload, renames the local recording to the MD5 of the returned URL
		 * and reads its duration, then sends the URL as a content type 2 chat.
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result == null || result.length() <= 0)
				return;
			if ("-9".equals(result)) {
				Toast.makeText(context, "网络不可用", Toast.LENGTH_SHORT).show();
				return;
			}
			ResourceParser uploadResParser = new ResourceParser();
			try {
				int state = uploadResParser.parse(result);
				if (state == 1) {
					String file = uploadResParser.http + uploadResParser.file;
					int len = 0;
					MediaPlayer mPlayer = null;
					try {
						// Naming the file after the MD5 of the URL matches how Onclick computes
						// the playback path, so the sender's own voice message plays from disk
						// without downloading.
						String newName=MyApplication.SDCARD_VOICE_PATH
								+ MD5Utils.encrypt(file.getBytes()) + ".mp3";
						File file1 = new File(path);
						if(file1.exists()){
							// renameTo's result is not checked; the duration is read from the new
							// name either way.
							file1.renameTo(new File(newName));
							try {
								mPlayer = MediaPlayer.create(context,
										Uri.parse(newName));
								// Length is whole seconds by integer division, e.g. 4500 ms
								// becomes 4; any failure leaves it 0, and the message is still
								// sent.
								len = mPlayer.getDuration() / 1000;
							} catch (Exception e) {
								len = 0;
							} finally {
								try {
									if (mPlayer != null)
										mPlayer.release();
								} catch (Exception e) {
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					SendMessage(2, file, len);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	/**
	 * Posts one chat message to the server; type is 1 text, 2 sound or 3 image, message is the
	 * text or the uploaded file URL, and time is the sound length in seconds (0 for others).
	 * Nothing is shown locally until ChatTask gets an id back.
	 */
	private void SendMessage(int type, String message, int time) {
		this.message = message;
		this.sound_length = time;
		this.content_type = type;
		boolean isConnect = StringUtils.netWorkCheck(context);
		if (!isConnect) {
			Toast.makeText(context, "网络错误", Toast.LENGTH_SHORT).show();
			return;
		}

		// 访问网络,回执聊天内容
		UserVo uservo = application.getUserUtil().getUserVo();
		ChatTask task = new ChatTask(context, true);
		List<NameValuePair> plist = new ArrayList<NameValuePair>();
		// type, chatType and destId are fixed values the server expects for help-desk chats;
		// content and soundLength carry the message itself.
		plist.add(new BasicNameValuePair("type", "3"));
		plist.add(new BasicNameValuePair("content", message));
		plist.add(new BasicNameValuePair("soundLength", String.valueOf(time))); // sound_length
		plist.add(new BasicNameValuePair("contentType", String.valueOf(type))); // content_type
		// 1文本；2声音；3图片
		plist.add(new BasicNameValuePair("chatType", "6"));
		plist.add(new BasicNameValuePair("destId", "-1"));
		plist.add(new BasicNameValuePair("fromUserId", String
				.valueOf(uservo.userId)));
		plist.add(new BasicNameValuePair("className", ""));
		// The task keeps its own copy of the message so overlapping sends each display their own
		// content.
		task.len = time;
		task.chatContent = message;
		task.chatType = type;
		String url = "http://203.0.113.10:83/service/Chat/AddChat.svc";
		task.execute(url, plist);

	}

	/**
	 * Handles the add-chat reply: with state 1 and a positive new id it builds a ChatHelpVo dated
	 * now, appends it as a right bubble, stores it in the local DAO and clears the text box.
	 */
	class ChatTask extends HttpTask {

		int len = 0;
		String chatContent;
		int chatType;

		public ChatTask(Context context, Boolean showProgress) {
			super(context, showProgress);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result == null || result.length() <= 0)
				return;
			if ("-9".equals(result)) {
				Toast.makeText(context, "网络不可用", Toast.LENGTH_SHORT).show();
				return;
			}
			InsertResultParser parser = new InsertResultParser();
			int state;
			try {
				state = parser.parse(result);
				if (state == 1 && parser.id > 0) {
					com.utils.vo.ChatHelpVo item = new com.utils.vo.ChatHelpVo();
					item.chat_id = parser.id;
					item.chat_content = chatContent;
					item.chat_content_type = chatType;
					item.sound_length = len;
					item.from_user_id = application.getUserUtil().getUserVo().userId;
					DateUtils now = new DateUtils(new Date());
					item.chat_date = now.getString("yyyy-MM-dd HH:mm:ss");
					adapter.addBodyRight(item);
					adapter.notifyDataSetChanged();
					// Storing the sent message locally keeps later GetLocalChats reads consistent
					// with what is on screen.
					MyApplication.getInstance_2().getChatHelpDao().insert(item);
					textinfo.setText("");

					listView.setSelection(adapter.getCount() - 1);
					int itemcount = adapter.getCount();
					// If this is the only row, nothing was loaded before, so the local cursor is
					// set to this message's id.
					if (itemcount == 1) {
						localLoadPoint = parser.id;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Result of a server page: the rows go into the local database, paging flags are updated, and
	 * the screen is then filled from the database rather than from data directly.
	 */
	private GetHelpChatsTask.CallbackChat callbackChat = new GetHelpChatsTask.CallbackChat() {
		@Override
		public void precessResult(List<DataItem> data, String refreshDate,
				int state) {
			tempServerDate = refreshDate;
			// The first page replaces everything shown, so a reload starts from an empty adapter.
			if (page == 0) {
				adapter.clearDatas(); // 全删
			}
			if (data != null) {
				MyApplication.getInstance_2().getChatHelpDao()
						.inserts(data); // 全部插入数据库

				int len = data.size();
				// A page of fewer than 10 rows is the last one; the refresh date is stored right
				// away, and paging goes on to local batches.
				if (len < 10) {
					hasMoreNet = false;
					application.getConstants().setHelpChatRefreshDate(
							tempServerDate); // 更新取数据加载日期
				} else {
					hasMoreNet = true;
					page++;
				}

			} else {
				hasMoreNet = false;
				application.getConstants().setHelpChatRefreshDate(
						tempServerDate); // 更新取数据加载日期
			}
			// Draws the next local batch starting at the current cursor, which also ends the
			// refresh spinner.
			GetLocalChats(localLoadPoint);
		}
	};

	/**
	 * Requests one page of help chats for the user and their class, school and region ids, sending
	 * the stored refresh date; the reply goes to callbackChat.
	 */
	private void GetChats() {
		GetHelpChatsTask task = new GetHelpChatsTask(context, true,
				callbackChat);
		UserUtil myUtil = application.getUserUtil();
		UserVo myVo = myUtil.getUserVo();
		List<NameValuePair> plist = new ArrayList<NameValuePair>();
		plist.add(new BasicNameValuePair("userId", String
				.valueOf(myVo.userId)));
		plist.add(new BasicNameValuePair("classId", myUtil.myClassId));
		plist.add(new BasicNameValuePair("schoolId", myUtil.mySchoolId));
		plist.add(new BasicNameValuePair("countyId", myUtil.myCountyId));
		plist.add(new BasicNameValuePair("cityId", myUtil.myCityId));
		plist.add(new BasicNameValuePair("provinceId", myUtil.myProvinceId));

		plist.add(new BasicNameValuePair("refreshDate", application
				.getConstants().getHelpChatRefreshDate()));
		// Range bounds for page n are n*10 and n*10+10, e.g. page 2 asks for 20 to 30.
		plist.add(new BasicNameValuePair("start", String.valueOf(page * 10))); // 0开始
		plist.add(new BasicNameValuePair("end", String.valueOf(page * 10 + 10))); // 10结束
		String url = "http://203.0.113.10:83/service/Chat/GetHelpChat.svc";
		task.execute(url, plist);
	}

	/**
	 * Reads up to 10 chats from the local DAO at the given cursor and inserts each at the top of
	 * the list, own messages right and others left.
	 */
	private void GetLocalChats(int chat_id) {

		List<DataItem> data = MyApplication.getInstance_2().getChatHelpDao()
				.getChats(chat_id, 10);
		boolean refresh = false;
		// A first load (cursor still -1) scrolls to the bottom afterwards; later loads keep the
		// position so older messages appear above.
		if (localLoadPoint == -1) {
			refresh = true;
		}
		if (data != null) {
			// 显示
			com.utils.vo.UserVo myUserVo = application.getUserUtil()
					.getUserVo();
			// Because every row is inserted at index 0, the last element of data ends up topmost;
			// its time header is added by firstTime and its id becomes the next cursor.
			for (int i = 0, len = data.size(); i < len; i++) {
				ChatHelpVo temp = (ChatHelpVo) data.get(i);
				if (temp.from_user_id == myUserVo.userId) {
					adapter.insertBodyRight(temp);
				} else {
					adapter.insertBodyLeft(temp);
				}
				if (i == len - 1) {
					adapter.firstTime(temp);
					localLoadPoint = temp.chat_id;
				}

			}
			adapter.notifyDataSetChanged();

			// A full batch of 10 means the database may hold more; a shorter batch or null ends
			// local paging.
			if (data.size() < 10) {
				hasMoreLocal = false;
			} else {
				hasMoreLocal = true;
			}
		} else {
			hasMoreLocal = false;
		}
		if (refresh) {
			listView.setSelection(adapter.getCount() - 1);
		}
		// Always called, so a pull-to-refresh spinner ends whichever path led here.
		listView.onRefreshComplete();
	}

	/**
	 * Flattens the chat into rows of three kinds, a time string or a left or right ChatHelpVo, in
	 * viewDataList, with viewTypeMap giving the type of each index; every add, insert and clear
	 * must update both together.
	 */
	class SeparatorAdapter extends BaseAdapter {

		public static final int VIEW_TYPE_LEFT = 0;
		public static final int VIEW_TYPE_RIGHT = 1;
		public static final int VIEW_TYPE_TIME = 2;
		private static final int VIEW_TYPE_COUNT = 3;

		/**
		 * Records which voice messages were played, shown as an unread marker on left bubbles.
		 */
		private SoundDao soundDao = MyApplication.getInstance_2().getSoundDao();
		/**
		 * Keyed by row index; getItemViewType unboxes this value, so every index in viewDataList
		 * needs an entry.
		 */
		public Map<Integer, Integer> viewTypeMap = new HashMap<Integer, Integer>();
		public List<Object> viewDataList = new ArrayList<Object>();

		/**
		 * Avatar size is a sixth of the screen width and square; image bubbles are a quarter of
		 * the screen width.
		 */
		public int width = MainActivity.screenWidth / 6;
		public int height = width;
		public int imgWidth = MainActivity.screenWidth / 4;

		/**
		 * One click handler per row view; pos is rebound on every getView, so a recycled view acts
		 * on the row it currently shows.
		 */
		class Onclick implements View.OnClickListener {

			int pos;

			@Override
			public void onClick(View v) {
				ChatHelpVo temp = (ChatHelpVo) viewDataList.get(pos);

				// Text offers copy to clipboard, sound plays or stops the clip, and image opens
				// the full picture from the chat_content URL.
				switch (temp.chat_content_type) {
				case 1: {
					new AlertDialog.Builder(context)
							.setCancelable(true)
							.setTitle("操作")
							.setItems(new String[] { "复制" },
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											switch (which) {
											case 0: // 复制
												// The copied item is read again from the adapter by
												// pos at the moment the dialog item is chosen.
												ChatHelpVo temp = (ChatHelpVo) adapter
														.getItem(pos);
												ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
												cmb.setText(temp.chat_content);
												Toast.makeText(context,
														"内容已复制到剪贴板",
														Toast.LENGTH_SHORT)
														.show();
												System.out
														.println(temp.chat_content);
												dialog.dismiss();
												break;
											default:
												break;
											}
										}
									}).show();
				}
					break;
				case 2: {

					// 文件路径
					String tempPath = "";
					// The local file name is the MD5 of the sound URL, the same scheme SoundTask
					// uses when renaming an upload.
					try {
						tempPath = MyApplication.SDCARD_VOICE_PATH
								+ MD5Utils.encrypt(temp.chat_content.getBytes())
								+ ".mp3";
					} catch (Exception e) {
						e.printStackTrace();
					}
					final String path = tempPath;

					File file = new File(path);
					// A missing file is first downloaded by GetSoundTask to that path; a reply
					// other than "1" shows a read-failure toast.
					if (!file.exists()) {
						GetSoundTask gTask = new GetSoundTask(context, true,
								new GetSoundTask.Callback() {
									@Override
									public void precessResult(String result) {
										// After a successful download, a tap toggles: a playing
										// player is stopped, otherwise the clip plays, its unread
										// marker is hidden and it is marked read in SoundDao.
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
											if (player.mediaPlayer != null
													&& player.mediaPlayer
															.isPlaying()) {
												// 如果是播放的，终止
												player.stop();
											} else {
												// 播放
												player.playUrl(path);
												// The unread marker is found by the "sound"+pos tag
												// set in setLeft; if the row has scrolled away it is
												// null and only the database flag changes.
												@SuppressWarnings("deprecation")
												ImageView im = (ImageView) listView
														.findViewWithTag("sound"
																+ pos);
												if (im != null) {
													im.setVisibility(View.GONE);
												}

												// 数据库标记已经读取
												soundDao.insert(temp.chat_id, 1);
											}
										}
									}
								});
						gTask.execute(temp.chat_content, path);
					} else {
						// A file already on disk plays or stops straight away, with no read flag
						// recorded on this path.
						if (StringUtils.isEmpty(path)) {
							Toast.makeText(context, "读取声音失败！",
									Toast.LENGTH_SHORT).show();
							return;
						}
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
							// 如果是播放的，终止
							player.stop();
						} else {
							// 播放
							player.playUrl(path);
						}
					}
				}
					break;
				// Image bubbles pass the full-size URL, not the thumbnail, to the viewer.
				case 3: {
					// 图片
					android.content.Intent intent = new android.content.Intent(
							context, ImageShowActivity.class);
					intent.putExtra("IMGPATH", temp.chat_content);
					startActivity(intent);
				}
					break;
				default:
					break;
				}
			}
		}

		public SeparatorAdapter() {

		}

		@Override
		public int getItemViewType(int position) {
			// Throws if an index has no entry in viewTypeMap, because the Integer is unboxed.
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
		public Object getItem(int position) {
			return viewDataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		abstract class ViewHolder {

		}

		class ViewHolderTime extends ViewHolder {
			public TextView time;
		}

		class ViewHolderLeft extends ViewHolder {
			public TextView name;
			public ImageView tx, img;
			public TextView info, voice;
			public ImageView sound;
			public Onclick onclick;
		}

		class ViewHolderRight extends ViewHolder {
			public TextView name;
			public ImageView tx, img;
			public TextView info, voice;
			public Onclick onclick;
		}

		/**
		 * Inflates and caches holders per view type on first use, then binds through setTime,
		 * setLeft or setRight for the row's type.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			int type = getItemViewType(position);
			if (convertView == null) {
				switch (type) {
				case VIEW_TYPE_TIME:
					holder = new ViewHolderTime();
					{
						ViewHolderTime cur = (ViewHolderTime) holder;
						convertView = inflater.inflate(R.layout.listview_time,
								null);
						cur.time = (TextView) convertView
								.findViewById(R.id.textViewTime);
					}
					break;
				case VIEW_TYPE_LEFT:
					holder = new ViewHolderLeft();
					{
						ViewHolderLeft cur = (ViewHolderLeft) holder;
						convertView = inflater.inflate(
								R.layout.listview_talkleft, null);
						cur.name = (TextView) convertView
								.findViewById(R.id.textViewtalkName);
						cur.name.setText("苗苗客服");
						cur.info = (TextView) convertView
								.findViewById(R.id.textViewtalkinfo);
						cur.voice = (TextView) convertView
								.findViewById(R.id.textViewtalkvoice);
						cur.sound = (ImageView) convertView
								.findViewById(R.id.imageViewtalksssss);

						cur.img = (ImageView) convertView
								.findViewById(R.id.imageViewtalkpic);
						// Image and avatar sizes are forced on the inflated layout params, so they
						// follow the screen width, not the layout file.
						LinearLayout.LayoutParams p = (android.widget.LinearLayout.LayoutParams) cur.img
								.getLayoutParams();
						p.width = imgWidth;

						cur.tx = (ImageView) convertView
								.findViewById(R.id.imageViewtalk);
						LinearLayout.LayoutParams p2 = (android.widget.LinearLayout.LayoutParams) cur.tx
								.getLayoutParams();
						p2.width = width;
						p2.height = height;
						// The Onclick created with the view stays with it; only its pos changes
						// when the view is reused.
						cur.onclick = new Onclick();
						cur.info.setOnClickListener(cur.onclick);
						cur.voice.setOnClickListener(cur.onclick);
						cur.img.setOnClickListener(cur.onclick);
					}
					break;
				case VIEW_TYPE_RIGHT:
					holder = new ViewHolderRight();
					{
						ViewHolderRight cur = (ViewHolderRight) holder;
						convertView = inflater.inflate(
								R.layout.listview_talkright, null);
						cur.name = (TextView) convertView
								.findViewById(R.id.textViewtalkName);
						cur.info = (TextView) convertView
								.findViewById(R.id.textViewtalkinfo);
						cur.voice = (TextView) convertView
								.findViewById(R.id.textViewtalkvoice);

						cur.img = (ImageView) convertView
								.findViewById(R.id.imageViewtalkpic);
						LinearLayout.LayoutParams p = (android.widget.LinearLayout.LayoutParams) cur.img
								.getLayoutParams();
						p.width = imgWidth;

						cur.tx = (ImageView) convertView
								.findViewById(R.id.imageViewtalk);
						LinearLayout.LayoutParams p2 = (android.widget.LinearLayout.LayoutParams) cur.tx
								.getLayoutParams();
						p2.width = width;
						p2.height = height;
						cur.onclick = new Onclick();
						cur.info.setOnClickListener(cur.onclick);
						cur.voice.setOnClickListener(cur.onclick);
						cur.img.setOnClickListener(cur.onclick);
					}
					break;
				}
				// The holder is stored as the view tag so a recycled convertView skips inflation
				// and lookups.
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			switch (type) {
			case VIEW_TYPE_TIME:
				setTime(holder, position);
				break;
			case VIEW_TYPE_LEFT:
				setLeft(holder, position);
				break;
			case VIEW_TYPE_RIGHT:
				setRight(holder, position);
				break;
			}

			return convertView;
		}

		private void setTime(ViewHolder holder, int position) {
			String temp = (String) viewDataList.get(position);
			ViewHolderTime cur = (ViewHolderTime) holder;
			cur.time.setText(temp);
		}

		private void setLeft(ViewHolder holder, int position) {
			ChatHelpVo temp = (ChatHelpVo) viewDataList.get(position);
			ViewHolderLeft cur = (ViewHolderLeft) holder;

			// The unread marker is hidden by default and re-shown only for unplayed sound rows;
			// its tag ties it to this position for the click handler.
			cur.sound.setVisibility(View.GONE);
			cur.sound.setTag("sound" + position);

			cur.onclick.pos = position;

			// The sender name comes from the friend and classmate lookup and is blank when the
			// user is not found, replacing the fixed name set on inflate.
			UserVo uservo = application.getUserUtil()
					.getUserFromFriendAndClassMate(temp.from_user_id);

			cur.name.setText(uservo == null ? "" : uservo.getUserName());

			// All three content views are hidden first because a recycled view may still show a
			// previous row's content.
			cur.info.setVisibility(View.GONE);
			cur.voice.setVisibility(View.GONE);
			cur.img.setVisibility(View.GONE);

			switch (temp.chat_content_type) {
			case 1:
				cur.info.setVisibility(View.VISIBLE);
				cur.info.setText(temp.chat_content);
				break;
			case 2:
				// sound 声音 0 未读 1 已读
				// msg_content_type 2

				int num = soundDao.getCount(temp.chat_id, 1);
				// SoundDao holds a read record for played clips; no record means the unread marker
				// shows.
				if (num > 0) {
					cur.sound.setVisibility(View.GONE);
				} else {
					cur.sound.setVisibility(View.VISIBLE);
				}
				cur.voice.setVisibility(View.VISIBLE);
				StringBuffer sb = new StringBuffer();
				// Pads the duration label with one space per second, capped at 16 spaces, so
				// longer clips look wider: 5 gives "5'" plus 5 spaces, 30 gives 16.
				for (int i = 0; i < temp.sound_length; i++) {
					sb.append(" ");
					if (i >= 15)
						break;
				}
				cur.voice.setText(String.valueOf(temp.sound_length) + "\'"
						+ sb.toString());

				break;
			case 3: {
				cur.img.setVisibility(View.VISIBLE);
				// The tag joins view id, URL and position so the async load only paints the view
				// still showing this row; a recycled view has another tag and the result is
				// dropped.
				final String imgTag = cur.img.getId() + temp.chat_content
						+ position;
				cur.img.setTag(imgTag);

				String smallimage = temp.chat_content;
				// The thumbnail URL is derived by inserting "-1" before ".jpg"; URLs without
				// ".jpg" are loaded unchanged.
				smallimage = smallimage.replace(".jpg", "-1.jpg");
				ImageLoader imageLoader = new ImageLoader(context, smallimage,
						imgWidth, 0, new ImageLoader.Callback() {
							@Override
							public void postLoad(ImageLoader imageLoader) {
								// Runs after the load; a failed load shows the default image.
								@SuppressWarnings("deprecation")
								ImageView im_ = (ImageView) listView
										.findViewWithTag(imgTag);
								System.out.println("!?" + (im_ == null));
								if (im_ != null) {
									if (imageLoader.bitmap == null) {
										im_.setImageResource(R.drawable.defaultimg);
									} else {
										im_.setImageBitmap(imageLoader.bitmap);
									}
								}
							}
						});
				imageLoader.execute(0);
			}
				break;
			default:
				break;
			}

			// Left bubbles always show the same fixed avatar drawable.
			cur.tx.setImageResource(R.drawable.kf);

		}

		private void setRight(ViewHolder holder, int position) {
			ChatHelpVo temp = (ChatHelpVo) viewDataList.get(position);
			ViewHolderRight cur = (ViewHolderRight) holder;

			cur.onclick.pos = position;

			// Right bubbles are always labelled with the current user's name and type name.
			UserVo uservo = application.getUserUtil().getUserVo();
			if (uservo != null)
				cur.name.setText(uservo.getUserName() + "-"
						+ uservo.getTypeName());
			System.out.println(temp.chat_content_type);
			System.out.println(temp.chat_content);
			switch (temp.chat_content_type) {
			case 1:
				cur.info.setVisibility(View.VISIBLE);
				cur.voice.setVisibility(View.GONE);
				cur.img.setVisibility(View.GONE);
				cur.info.setText(temp.chat_content);
				break;
			case 2:
				cur.voice.setVisibility(View.VISIBLE);
				cur.info.setVisibility(View.GONE);
				cur.img.setVisibility(View.GONE);
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < temp.sound_length; i++) {
					sb.append(" ");
					if (i >= 15)
						break;
				}
				cur.voice.setText(String.valueOf(temp.sound_length) + "\'"
						+ sb.toString());
				break;
			case 3: {
				cur.img.setVisibility(View.VISIBLE);
				cur.info.setVisibility(View.GONE);
				cur.voice.setVisibility(View.GONE);

				final String imgTag = cur.img.getId() + temp.chat_content
						+ position;
				cur.img.setTag(imgTag);

				String smallimage = temp.chat_content;
				smallimage = smallimage.replace(".jpg", "-1.jpg");

				ImageLoader imageLoader = new ImageLoader(context, smallimage,
						imgWidth, 0, new ImageLoader.Callback() {
							@Override
							public void postLoad(ImageLoader imageLoader) {
								@SuppressWarnings("deprecation")
								ImageView im_ = (ImageView) listView
										.findViewWithTag(imgTag);
								if (im_ != null) {
									if (imageLoader.bitmap == null) {
										im_.setImageResource(R.drawable.defaultimg);
									} else {
										im_.setImageBitmap(imageLoader.bitmap);
									}
								}
							}
						});
				imageLoader.execute(0);
			}
				break;
			default:
				break;
			}

			// user info
			if (uservo != null && uservo.gu_avatar != null
					&& uservo.gu_avatar.length() > 0) {
				// The current user's avatar loads the same way, with a placeholder until it
				// arrives and the default avatar on failure or when no avatar URL is set.
				final String txTag = cur.tx.getId() + uservo.gu_avatar
						+ position;
				cur.tx.setTag(txTag);
				cur.tx.setImageResource(R.drawable.xk);
				ImageLoader imageLoader = new ImageLoader(context,
						uservo.gu_avatar, width, height,
						new ImageLoader.Callback() {
							@Override
							public void postLoad(ImageLoader imageLoader) {
								@SuppressWarnings("deprecation")
								ImageView im_ = (ImageView) listView
										.findViewWithTag(txTag);
								System.out.println("!?" + (im_ == null));
								if (im_ != null) {
									if (imageLoader.bitmap == null) {
										im_.setBackgroundResource(MyApplication.getDefaultAvatar());// 设置默认头像
									} else {
										BitmapDrawable bd = new BitmapDrawable(
												imageLoader.bitmap);
										im_.setBackgroundDrawable(bd);
									}
								}
							}
						});
				imageLoader.execute(0);
			} else {
				cur.tx.setBackgroundResource(MyApplication.getDefaultAvatar());// 设置默认头像
			}

		}

		/**
		 * Appends an incoming message at the bottom, first adding an "MM-dd HH:mm" header when the
		 * newest chat row differs by more than 60 s.
		 */
		public void addBodyLeft(ChatHelpVo temp) {
			DateUtils nowdate=null;
			try {
				nowdate = new DateUtils(temp.chat_date, "yyyy-MM-dd HH:mm:ss");
			} catch (Exception e) {

			}

			// Walks back past header rows to the newest chat row; e.g. previous 10:00:00 and new
			// 10:01:30 differ by 90000 ms, so a header is added.
			for (int i = viewDataList.size() - 1; i >= 0; i--) {
				Object cur = viewDataList.get(i);
				if (cur instanceof ChatHelpVo) {
					ChatHelpVo cur_ = (ChatHelpVo) cur;
					try {
						DateUtils lastdate = new DateUtils(cur_.chat_date,
								"yyyy-MM-dd HH:mm:ss");
						if (Math.abs(lastdate.getLong() - nowdate.getLong()) > 60000L) {
							viewDataList.add(nowdate.getString("MM-dd HH:mm"));
							viewTypeMap.put(viewDataList.size() - 1, 2);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				} else if (i == 0) {
					viewDataList.add(nowdate.getString("MM-dd HH:mm"));
					viewTypeMap.put(viewDataList.size() - 1, 2);
				}
			}
			// The message row is always appended last, with type 0 for left.
			viewDataList.add(temp);
			viewTypeMap.put(viewDataList.size() - 1, 0);

		}

		/**
		 * Prepends an older left message at index 0, adds a header when needed, and shifts the
		 * type map.
		 */
		public void insertBodyLeft(ChatHelpVo temp) {

			viewDataList.add(0, temp);
			DateUtils nowdate;

			try {
				nowdate = new DateUtils(temp.chat_date, "yyyy-MM-dd HH:mm:ss");
			} catch (Exception e) {
				nowdate = new DateUtils();
			}
			int scale = 0;
			// The next chat row below the new one is compared; beyond 60 s apart, a header with
			// that lower message's time is inserted between them at index 1.
			for (int i = 1, count = viewDataList.size(); i < count; i++) {
				Object cur = viewDataList.get(i);
				if (cur instanceof ChatHelpVo) {
					ChatHelpVo cur_ = (ChatHelpVo) cur;
					try {
						DateUtils lastdate = new DateUtils(cur_.chat_date,
								"yyyy-MM-dd HH:mm:ss");
						if (Math.abs(lastdate.getLong() - nowdate.getLong()) > 60000L) {
							viewDataList.add(1, lastdate.getString("MM-dd HH:mm"));
							scale = 1;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				} else if (i == count - 1) {
					viewDataList.add(0, nowdate.getString("MM-dd HH:mm"));
					scale = 1;
				}
			}
			// Moves each existing type entry up by one plus the number of headers added, walking
			// from the top key down so no entry is overwritten before it is moved.
			for (int i = viewTypeMap.size() - 1; i >= 0; i--) {
				int temptype = viewTypeMap.get(i);
				viewTypeMap.put(i + 1 + scale, temptype);
			}
			if (scale > 0) {
				viewTypeMap.put(0 + scale, 2);
			}
			// Index 0 is marked as the left message, after the header key at scale.
			viewTypeMap.put(0, 0);
		}

		/**
		 * Same as addBodyLeft but the appended row is typed 1, right; used for messages this user
		 * just sent.
		 */
		public void addBodyRight(ChatHelpVo temp) {
			DateUtils nowdate= null;
			
			try {
				nowdate = new DateUtils(temp.chat_date, "yyyy-MM-dd HH:mm:ss");
			} catch (Exception e) {

			}

			for (int i = viewDataList.size() - 1; i >= 0; i--) {
				Object cur = viewDataList.get(i);
				if (cur instanceof ChatHelpVo) {
					ChatHelpVo cur_ = (ChatHelpVo) cur;
					try {
						DateUtils lastdate = new DateUtils(cur_.chat_date,
								"yyyy-MM-dd HH:mm:ss");
						if (Math.abs(lastdate.getLong() - nowdate.getLong()) > 60000L) {
							viewDataList.add(nowdate.getString("MM-dd HH:mm"));
							viewTypeMap.put(viewDataList.size() - 1, 2);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				} else if (i == 0) {
					viewDataList.add(nowdate.getString("MM-dd HH:mm"));
					viewTypeMap.put(viewDataList.size() - 1, 2);
				}
			}
			viewDataList.add(temp);
			viewTypeMap.put(viewDataList.size() - 1, 1);

		}

		/**
		 * Same as insertBodyLeft for the user's own older messages, typing index 0 as right.
		 */
		public void insertBodyRight(ChatHelpVo temp) {
			viewDataList.add(0, temp);
			DateUtils nowdate ;
			try {
				nowdate = new DateUtils(temp.chat_date, "yyyy-MM-dd HH:mm:ss");
			} catch (Exception e) {
				nowdate = new DateUtils();
			}
			int scale = 0;
			for (int i = 1, count = viewDataList.size(); i < count; i++) {
				Object cur = viewDataList.get(i);
				if (cur instanceof ChatHelpVo) {
					ChatHelpVo cur_ = (ChatHelpVo) cur;
					try {
						DateUtils lastdate = new DateUtils(cur_.chat_date,
								"yyyy-MM-dd HH:mm:ss");
						if (Math.abs(lastdate.getLong() - nowdate.getLong()) > 60000L) {
							viewDataList.add(1, lastdate.getString("MM-dd HH:mm"));
							scale = 1;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				} else if (i == count - 1) {
					viewDataList.add(0, nowdate.getString("MM-dd HH:mm"));
					scale = 1;
				}
			}
			for (int i = viewTypeMap.size() - 1; i >= 0; i--) {
				int temptype = viewTypeMap.get(i);
				viewTypeMap.put(i + 1 + scale, temptype);
			}
			if (scale > 0) {
				viewTypeMap.put(0 + scale, 2);
			}
			viewTypeMap.put(0, 1);

		}

		/**
		 * Puts a time header for the given message at the very top and shifts every type entry
		 * down by one; GetLocalChats calls it for the topmost message of each batch.
		 */
		public void firstTime(ChatHelpVo temp) {
			try {
				DateUtils lastdate = new DateUtils(temp.chat_date,
						"yyyy-MM-dd HH:mm:ss");
				viewDataList.add(0, lastdate.getString("MM-dd HH:mm"));
				// Shifts keys from the highest down so each move lands on a key that was already
				// copied.
				for (int i = viewTypeMap.size() - 1; i >= 0; i--) {
					int temptype = viewTypeMap.get(i);
					viewTypeMap.put(i + 1, temptype);
				}

				viewTypeMap.put(0, 2);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Empties both the row list and the type map together so they stay in step, and redraws.
		 */
		public void clearDatas() {
			viewDataList.clear();
			viewTypeMap.clear();
			notifyDataSetChanged();
		}

	}

}
