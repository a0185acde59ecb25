/*
 * Shows one diary entry passed in as a serialized DiaryVo extra, with its author, text, up to six
 * images, an optional voice clip, and its comment and like lists. onCreate builds the views. It
 * then loads comments and likes from the local database when offline, or through GetCommentsTask
 * when online; that task replaces the cached rows before rendering them with addReply and
 * addZanNames. Posting a comment, liking and deleting each run an HttpTask subclass whose
 * onPostExecute updates the local DAOs and the views. The shared field vo must be non-null for
 * every handler after onCreate; without it the screen finishes.
 */
package com.android.miaomiaojy.activity.grownote;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.miaomiaojy.MyApplication;
import com.android.miaomiaojy.R;
import com.android.miaomiaojy.activity.MainActivity;
import com.android.miaomiaojy.activity.message.ImagePagerActivity;
import com.android.miaomiaojy.pop.ListPop;
import com.android.miaomiaojy.pop.SharePop;
import com.android.miaomiaojy.share.MMShare;
import com.obviza.CUImageSix;
import com.obviza.Player;
import com.utils.DateUtils;
import com.utils.HardwareUtils;
import com.utils.HttpTask;
import com.utils.ImageLoader;
import com.utils.MD5Utils;
import com.utils.MTool;
import com.utils.StringUtils;
import com.utils.dao.CommonDao;
import com.utils.dao.UpsDao;
import com.utils.json.GetCommentParser;
import com.utils.json.InsertResultParser;
import com.utils.task.GetSoundTask;
import com.utils.vo.CommentVo;
import com.utils.vo.DataItem;
import com.utils.vo.PopVo;
import com.utils.vo.UpsVo;
import com.utils.vo.UserVo;
import com.utils.vo.studentinfo.DiaryVo;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

/**
 * 成长笔记-猫猫日记 动态内容界面
 */
@SuppressLint("UseSparseArrays") public class GntDiaryReplyActivity extends
		Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener
{
	private TextView back;
	TextView pinglun, zanlist, voice, time;
	EditText input;
	Button send;
	private Context context;
	LinearLayout returns, full;
	private int diaryId;
	ImageView pic;
	TextView nametitle, info;
	private CUImageSix cuImageSix;
	Player player;
	CheckBox more;
	TextView zan;
	/**
	 * Pixel sizes computed once in onCreate from the screen width: the avatar square, the content
	 * column width, and the half and third column widths, each height taken as three quarters of
	 * its width.
	 */
	public int width, height, width1, height1, width2, height2, width3, height3;
	private ListPop morePop;
	private SharePop sharePop;
	private LayoutInflater inflater;
	private DiaryVo vo;
	/**
	 * Holds the comment most recently sent from onClick so PostCommentTask can store it locally
	 * when the server answers; a second send before the first reply replaces it.
	 */
	CommentVo commentVo;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		int i;
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		// Missing extras yield 0 here; diaryId is only used later as the message id handed to
		// MMShare.
		diaryId = bundle.getInt("diaryId");
		context = this;
		inflater = LayoutInflater.from(context);
		// Worked example with screenWidth 1080 and dip2px(5) giving 15: width = 216, width1 = 1080
		// - 216 - 15 = 849, height1 = 636, width2 = 424, height2 = 318, width3 = 283, height3 =
		// 212 (all truncated by the int casts).
		width = MainActivity.screenWidth / 5;// 头像
		height = width;
		width1 = MainActivity.screenWidth - width
				- HardwareUtils.dip2px(context, 5);
		height1 = (int) (width1 * 3f / 4);
		width2 = (int) (width1 / 2f);// 图片1行2
		height2 = (int) (width2 * 3f / 4);
		width3 = (int) (width1 / 3f);// 图片1行3
		height3 = (int) (width3 * 3f / 4);
		MyApplication app = (MyApplication) getApplicationContext();
		// May be null; the vo != null branches below skip all rendering in that case and call
		// finish().
		vo = (DiaryVo) bundle.getSerializable("diaryVo");
		UserVo u_vo = app.getUserUtil().getUserVo();
		setContentView(R.layout.activity_msgtrendsreply);
		// 点击更多按钮，出现的弹窗菜单
		morePop = new ListPop(context);
		morePop.setOnDismissListener(onDismissListener);
		morePop.setItemClickListener(morePopClickListener);
		sharePop = new SharePop(context);
		sharePop.setOnDismissListener(onDismissListener);
		sharePop.setItemClickListener(sharePopClickListener);
		back = (TextView) findViewById(R.id.titleLeft);
		back.setText("日记");
		back.setOnClickListener(this);
		input = (EditText) findViewById(R.id.editTextsend);
		send = (Button) findViewById(R.id.buttonttext);
		send.setOnClickListener(this);
		// 修改头像宽和高
		pic = (ImageView) findViewById(R.id.imageViewtalk);
		// Edits the avatar's existing LayoutParams object in place so it takes the width by height
		// square computed above.
		LinearLayout.LayoutParams l = (LinearLayout.LayoutParams) pic
				.getLayoutParams();
		l.width = width;
		l.height = height;
		nametitle = (TextView) findViewById(R.id.textViewtalkTitle);
		info = (TextView) findViewById(R.id.textViewtalkInfo);
		time = (TextView) findViewById(R.id.textViewtalkTime);
		zanlist = (TextView) findViewById(R.id.TextViewzanname);
		cuImageSix = (CUImageSix) findViewById(R.id.cu_image_layout);
		voice = (TextView) findViewById(R.id.textViewtalkvoice);
		voice.setOnClickListener(this);
		returns = (LinearLayout) findViewById(R.id.LinearLayoutreturn);
		full = (LinearLayout) findViewById(R.id.fullLayout);// 为了弹出popuwindow
		zan = (TextView) findViewById(R.id.buttonZan);
		pinglun = (TextView) findViewById(R.id.buttonPl);
		more = (CheckBox) findViewById(R.id.CheckBoxmore);
		// The like button starts invisible with no click listener; for the diary's owner it is
		// then set to GONE so it also takes no space.
		zan.setVisibility(View.INVISIBLE);
		zan.setOnClickListener(null);
		pinglun.setOnClickListener(this);
		more.setOnCheckedChangeListener(this);
		/************************** 初始化更多菜单列表 ******************************************/
		PopVo pvo = new PopVo();
		pvo.id = 0;
		pvo.title = "分享";
		morePop.adapter.addData(pvo);
		/** 是否显示为删除菜单 */
		if (vo != null && vo.user_id == u_vo.userId)
		{
			pvo = new PopVo();
			pvo.id = 1;
			pvo.title = "删除";
			morePop.adapter.addData(pvo);
			zan.setVisibility(View.GONE);
		}
		morePop.adapter.notifyDataSetChanged();
		/************************** 处理数据 ***********************************************/
		if (vo != null)
		{
			// 得到图片，评论和赞列表
			boolean isConnect = StringUtils.netWorkCheck(context);
			if (!isConnect)
			{
				getLocalComments();// 本地
			}
			else
			{
				getComments();// 网络
			}
			// 得到名字
			UserVo user = null;
			// The author name comes from the logged-in user when the ids match, otherwise from the
			// friend list; an unknown author gets the fixed anonymous label.
			if (vo.user_id == u_vo.userId)
				user = u_vo;
			else
				user = app.getUserUtil().selectFriend(vo.user_id);
			String title = user == null ? "匿名" : user.getUserName();
			nametitle.setText(new StringBuilder().append(title).append("-")
					.append(vo.dr_title).toString());
			info.setText(vo.dr_content);
			/************************ 动态添加照片 ***********************************************/
			List<String> listImageUrls = new ArrayList<String>();
			if (!TextUtils.isEmpty(vo.dr_image1))
			{
				listImageUrls.add(vo.dr_image1);
			}
			if (!TextUtils.isEmpty(vo.dr_image2))
			{
				listImageUrls.add(vo.dr_image2);
			}
			if (!TextUtils.isEmpty(vo.dr_image3))
			{
				listImageUrls.add(vo.dr_image3);
			}
			if (!TextUtils.isEmpty(vo.dr_image4))
			{
				listImageUrls.add(vo.dr_image4);
			}
			if (!TextUtils.isEmpty(vo.dr_image5))
			{
				listImageUrls.add(vo.dr_image5);
			}
			if (!TextUtils.isEmpty(vo.dr_image6))
			{
				listImageUrls.add(vo.dr_image6);
			}
			cuImageSix.setListImageUrls(listImageUrls, width3, height3);
			cuImageSix
					.setCUImageClickListener(new CUImageSix.CUImageClickListener()
					{
						@Override
						public void onImageClicked(View view, int position,
								String imageUrl)
						{
							// Rebuilds the same non-empty image list as one string with every URL
							// followed by "|", e.g. images 1 and 3 give "url1|url3|"; the pager
							// receives it together with the clicked position minus one.
							String iString = "";
							if (!TextUtils.isEmpty(vo.dr_image1))
							{
								iString = new StringBuilder().append(iString)
										.append(vo.dr_image1).append("|")
										.toString();
							}
							if (!TextUtils.isEmpty(vo.dr_image2))
							{
								iString = new StringBuilder().append(iString)
										.append(vo.dr_image2).append("|")
										.toString();
							}
							if (!TextUtils.isEmpty(vo.dr_image3))
							{
								iString = new StringBuilder().append(iString)
										.append(vo.dr_image3).append("|")
										.toString();
							}
							if (!TextUtils.isEmpty(vo.dr_image4))
							{
								iString = new StringBuilder().append(iString)
										.append(vo.dr_image4).append("|")
										.toString();
							}
							if (!TextUtils.isEmpty(vo.dr_image5))
							{
								iString = new StringBuilder().append(iString)
										.append(vo.dr_image5).append("|")
										.toString();
							}
							if (!TextUtils.isEmpty(vo.dr_image6))
							{
								iString = new StringBuilder().append(iString)
										.append(vo.dr_image6).append("|")
										.toString();
							}
							if (!TextUtils.isEmpty(iString))
							{
								Intent intent = new Intent(
										GntDiaryReplyActivity.this,
										ImagePagerActivity.class);
								intent.putExtra("position", position - 1);
								intent.putExtra("intent_obj", iString);
								startActivity(intent);
							}
						}
					});
			// 得到头像
			if (user != null && user.gu_avatar != null
					&& user.gu_avatar.length() > 0)
			{
				ImageLoader mHead = new ImageLoader(context, user.gu_avatar,
						width, height, new ImageLoader.Callback()
						{
							@Override
							public void postLoad(ImageLoader l)
							{
								if (l.bitmap == null)
								{
									pic.setBackgroundResource(MyApplication
											.getDefaultAvatar());
								}
								else
									pic.setImageBitmap(ImageLoader
											.getRoundedCornerBitmap(l.bitmap));
							}
						});
				mHead.execute(0);
			}
			else
			{
				pic.setBackgroundResource(MyApplication.getDefaultAvatar());
			}
			try
			{
				time.setVisibility(View.VISIBLE);
				DateUtils now = new DateUtils();
				DateUtils create_time = new DateUtils(vo.dr_date,
						"yyyy-MM-dd HH:mm:ss");
				// When dValue reports at least one whole day since posting, the full date and time
				// are shown, otherwise only hour and minute; a date that fails to parse hides the
				// time view.
				long span = now.dValue(create_time).day_dv;
				if (span > 0)
				{
					time.setText(create_time.getString("yyyy-MM-dd HH:mm:ss"));
				}
				else
				{
					time.setText(create_time.getString("HH:mm"));
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				time.setVisibility(View.INVISIBLE);
			}
		}
		else
		{
			// finish() does not return from onCreate, so the voice section below still runs and
			// relies on its own vo != null check.
			finish();
		}
		/******************************** 语音处理 **************************************/
		if (vo != null && !StringUtils.isEmpty(vo.dr_sound))
		{
			voice.setVisibility(View.VISIBLE);
			// One space per second of audio widens the voice bubble, capped by the break at 16
			// spaces: a 5-second clip shows "5'" plus 5 spaces, a 30-second clip "30'" plus 16,
			// and length 0 adds none.
			StringBuffer seconds = new StringBuffer();
			for (i = 0; i < vo.dr_sound_length; i++)
			{
				seconds.append(" ");
				if (i >= 15)
					break;
			}
			voice.setText(new StringBuilder()
					.append(String.valueOf(vo.dr_sound_length)).append("'")
					.append(seconds.toString()).toString());
		}
		else
		{
			voice.setVisibility(View.GONE);
		}
		// The like line stays hidden until addZanNames fills it and makes it visible.
		zanlist.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		// Stops any voice playback once the screen is no longer visible.
		if (player != null)
			player.stop();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.buttonttext:// 发送评论-发射
			{
				// Whitespace-only input is ignored and sends nothing.
				String content = input.getText().toString().trim();
				if (!StringUtils.isEmpty(content))
				{
					// commentVo mirrors each request parameter so the stored copy matches what the
					// server received; from_id -1 marks a top-level comment, which addReply
					// renders without a reply target.
					commentVo = new CommentVo();
					PostCommentTask task = new PostCommentTask(context, true);
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					String sc_type = "1";
					params.add(new BasicNameValuePair("sc_type", sc_type));
					commentVo.sc_type = 1;
					params.add(new BasicNameValuePair("sc_src_id", String
							.valueOf(vo.dr_id)));
					commentVo.sc_src_id = vo.dr_id;
					params.add(new BasicNameValuePair("content", content));
					commentVo.sc_content = content;
					MyApplication app = (MyApplication) getApplicationContext();
					UserVo u_vo = app.getUserUtil().getUserVo();
					params.add(new BasicNameValuePair("user_id", String
							.valueOf(u_vo.userId)));
					commentVo.user_id = u_vo.userId;
					params.add(new BasicNameValuePair("from_user_id", "-1"));
					commentVo.from_id = -1;
					String url = "http://203.0.113.10:83/service/StudentInfo/PostComment.svc";
					task.execute(url, params);
				}
				break;
			}
			case R.id.textViewtalkvoice:// 播放和停止播放
			{
				String path = "";
				try
				{
					// Cached clips are named by the MD5 of the sound URL plus ".mp3" under the
					// voice folder; if hashing throws, path stays empty.
					path = MyApplication.SDCARD_VOICE_PATH
							+ MD5Utils.encrypt(vo.dr_sound.getBytes()) + ".mp3";
				}
				catch (Exception e1)
				{
					e1.printStackTrace();
				}
				File file = new File(path);
				// An uncached clip is downloaded to p by GetSoundTask, whose callback plays it
				// only when the result is "1"; a cached clip plays straight away.
				if (!file.exists())
				{
					final String p = path;
					GetSoundTask sounTask = new GetSoundTask(context, true,
							new GetSoundTask.Callback()
							{
								@Override
								public void precessResult(String result)
								{
									if (!StringUtils.isEmpty(result)
											&& result.equals("1"))
									{// 成功
										if (player == null)
											player = new Player(null);
										player.wannaDo = new Player.WannaDo()
										{
											@Override
											public void wDo()
											{
											}
										};
										// Tapping the voice view toggles playback: it stops a clip
										// that is playing, otherwise it starts the file; the same
										// Player is reused across taps.
										if (player.mediaPlayer != null
												&& player.mediaPlayer
														.isPlaying())
										{
											player.stop();
										}
										else
										{
											player.playUrl(p);
										}
									}
									else
										Toast.makeText(context, "读取声音失败！",
												Toast.LENGTH_SHORT).show();
								}
							});
					sounTask.execute(vo.dr_sound, p);
				}
				else
				{
					if (StringUtils.isEmpty(path))
					{
						Toast.makeText(context, "读取声音失败！",
								Toast.LENGTH_SHORT).show();
					}
					else
					{
						if (player == null)
							player = new Player(null);
						player.wannaDo = new Player.WannaDo()
						{
							@Override
							public void wDo()
							{
							}
						};
						if (player.mediaPlayer != null
								&& player.mediaPlayer.isPlaying())
						{
							player.stop();
						}
						else
						{
							player.playUrl(path);
						}
					}
				}
				break;
			}
			// Source type 1 is the value used for diary entries in every request and DAO call in
			// this class.
			case R.id.buttonZan:// 我要赞
			{
				/******************************* 判断我是否赞过了 *****************************/
				MyApplication app = (MyApplication) getApplicationContext();
				UserVo u_vo = app.getUserUtil().getUserVo();
				try
				{
					// A like already stored locally for this user and diary blocks a second
					// request; a lookup exception is swallowed and the request is sent anyway.
					List<DataItem> uList = MyApplication.getInstance_2()
							.getUpsDao().getUpsByUser(1, vo.dr_id, u_vo.userId);
					if (uList.size() > 0)
					{
						Toast.makeText(context, "已经点赞", Toast.LENGTH_SHORT)
								.show();
						return;
					}
				}
				catch (Exception e)
				{
				}
				FavoriteTask f_task = new FavoriteTask(context, true);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				String su_type = "1";
				params.add(new BasicNameValuePair("su_type", su_type));
				params.add(new BasicNameValuePair("su_src_id", String
						.valueOf(vo.dr_id)));
				params.add(new BasicNameValuePair("user_id", String
						.valueOf(u_vo.userId)));
				String url = "http://203.0.113.10:83/service/StudentInfo/PostUp.svc";
				f_task.execute(url, params);
				break;
			}
			// Toggles the soft keyboard so the user can type into the comment field.
			case R.id.buttonPl:// 我要评论
				MTool.showOrHideKeyboard(this);
				break;
			// Any other clicked view, which here is the back title, closes the screen.
			default:
				finish();
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton v, boolean checked)
	{
		// Checking the "more" box drops the menu 25 px below it; any dismissal fires
		// onDismissListener, which unchecks the box and comes back here with checked false.
		if (checked)
		{
			morePop.showAsDropDown(v, 0, 25);
		}
		else
		{
			morePop.dismiss();
		}
	}

	/***************************************************** 删除动态 **********************************************************/
	class DelTask extends HttpTask
	{
		public DelTask(Context context, Boolean showProgress)
		{
			super(context, showProgress.booleanValue());
		}

		/**
		 * An empty or null result does nothing, "-1" is a server error, and otherwise the parsed
		 * value 1 means the diary was deleted.
		 */
		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			if (result != null && result.length() > 0)
			{
				if ("-1".equals(result))
				{
					Toast.makeText(context, "服务器错误！", Toast.LENGTH_SHORT).show();
				}
				else
				{
					InsertResultParser parser = new InsertResultParser();
					try
					{
						int rst = parser.parse(result);
						if (rst == 1)
						{
							try
							{
								// The local diary row is removed before the static
								// GntDiaryActivity.isFlush flag is set and the screen closes; a
								// failed local delete is only logged.
								MyApplication.getInstance_2().getDiaryDao()
										.delete(vo.dr_id);
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
							Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT)
									.show();
							GntDiaryActivity.isFlush = true;
							finish();
						}
						else
							Toast.makeText(context, "删除失败！", Toast.LENGTH_SHORT)
									.show();
					}
					catch (JSONException e)
					{
						Toast.makeText(context, "系统错误", Toast.LENGTH_SHORT)
								.show();
					}
				}
			}
		}
	}

	/***************************************************** 提交点赞 **********************************************************/
	class FavoriteTask extends HttpTask
	{
		public FavoriteTask(Context context, Boolean showProgress)
		{
			super(context, showProgress.booleanValue());
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			if (result != null && result.length() > 0)
			{
				if ("-1".equals(result))
				{
					Toast.makeText(context, "服务器错误！", Toast.LENGTH_SHORT).show();
				}
				else
				{
					InsertResultParser parser = new InsertResultParser();
					try
					{
						// A parsed value of 1 means the like was accepted; it is then stored in
						// the ups table so the duplicate check in onClick finds it.
						int id = parser.parse(result);
						if (id == 1)
						{
							MyApplication app = (MyApplication) getApplicationContext();
							UserVo u_vo = app.getUserUtil().getUserVo();
							UpsVo uvo = new UpsVo();
							uvo.std_id = vo.dr_id;
							uvo.std_type = 1;
							uvo.up_id = u_vo.userId;
							MyApplication.getInstance_2().getUpsDao()
									.insert(uvo);
							if (zanlist.getVisibility() == View.VISIBLE)
							{// 已经有赞了
								// Extends the existing line without rebuilding it: the trailing
								// suffix written by addZanNames is cut off, then the separator,
								// the new name and the suffix are appended, e.g. "Ann、Bo 觉得很赞!"
								// becomes "Ann、Bo、Cy 觉得很赞!", with the blue span covering the
								// separator plus name.
								CharSequence str = zanlist.getText();
								int num = (str).length();
								// 1、去掉" 觉得很赞!"
								zanlist.setText(str.subSequence(0, num
										- " 觉得很赞!".length()));
								StringBuffer nameText = new StringBuffer();
								nameText.append("、").append(u_vo.getUserName());
								int l1 = nameText.length();
								nameText.append(" 觉得很赞!");
								// 2、设置文字
								SpannableString ss = new SpannableString(
										nameText.toString());
								// 设置颜色
								ForegroundColorSpan span = new ForegroundColorSpan(
										Color.BLUE);
								ss.setSpan(span, 0, l1,
										Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								zanlist.append(ss);
							}
							else
							{
								// With no likes shown yet, the line is built from scratch with
								// this single entry.
								List<DataItem> tUps = new ArrayList<DataItem>();
								tUps.add(uvo);
								addZanNames(tUps);
							}
							Toast.makeText(context, "赞", Toast.LENGTH_SHORT)
									.show();
						}
						else
						{
							Toast.makeText(context, "点赞失败！", Toast.LENGTH_SHORT)
									.show();
						}
					}
					catch (JSONException e)
					{
						Toast.makeText(context, "系统错误", Toast.LENGTH_SHORT)
								.show();
					}
				}
			}
		}
	}

	/***************************************************** 提交评论 **********************************************************/
	class PostCommentTask extends HttpTask
	{
		public PostCommentTask(Context context, Boolean showProgress)
		{
			super(context, showProgress.booleanValue());
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			if (result != null && result.length() > 0)
			{
				if ("-1".equals(result))
				{
					Toast.makeText(context, "服务器错误！", Toast.LENGTH_SHORT).show();
				}
				else
				{
					InsertResultParser parser = new InsertResultParser();
					try
					{
						// Success is read from parser.id instead of the return value; any id of 0
						// or more is stored with the local current time and shown at the end of
						// the reply list.
						parser.parse(result);
						int id = parser.id;
						if (id >= 0 && commentVo != null)
						{
							commentVo.sc_id = id;
							DateUtils dtCreate = new DateUtils(new Date());
							commentVo.create_date = dtCreate
									.getString("yyyy-MM-dd HH:mm:ss");
							MyApplication.getInstance_2().getCommonDao()
									.insert(commentVo);
							addReply(commentVo);
							input.setText("");
						}
					}
					catch (JSONException e)
					{
						Toast.makeText(context, "系统错误", Toast.LENGTH_SHORT)
								.show();
					}
					// 隐藏软键盘
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		}
	}

	private void getLocalComments()
	{
		// 从数据库读取评论
		try
		{
			// Clears rendered comments first so calling this again does not duplicate them.
			returns.removeAllViews();
			List<DataItem> comments = MyApplication.getInstance_2()
					.getCommonDao().getCommentBySrc(1, vo.dr_id);
			int len = comments.size();
			for (int i = 0; i < len; i++)
			{
				CommentVo cvo = (CommentVo) comments.get(i);
				addReply(cvo);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// 从数据库读取赞
		try
		{
			List<DataItem> ups = MyApplication.getInstance_2().getUpsDao()
					.getUpsBySrc(1, vo.dr_id);
			// The like line is built only when at least one like exists, so it otherwise stays
			// hidden.
			if (ups.size() > 0)
			{
				addZanNames(ups);
			}
		}
		catch (Exception e)
		{
		}
	}

	/******************************************* 获取动态的评论、反馈、点赞列表 *********************************************************/

	private void getComments()
	{
		// Requests type-1 comments for this diary; the response carries both the comment list and
		// the liking user ids, handled in GetCommentsTask.
		GetCommentsTask getCommentsTask = new GetCommentsTask(context, true);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		final int COMMENT = 1;
		params.add(new BasicNameValuePair("sc_type", String.valueOf(COMMENT)));
		params.add(new BasicNameValuePair("sc_src_id", String.valueOf(vo.dr_id)));
		String url = "http://203.0.113.10:83/service/StudentInfo/GetCommentBySrc.svc";
		HttpTask.executeMyAsyncTask(getCommentsTask, url, params);
	}

	class GetCommentsTask extends HttpTask
	{
		public GetCommentsTask(Context context, Boolean showProgress)
		{
			super(context, showProgress.booleanValue());
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			if (result != null && result.length() > 0)
			{
				if ("-1".equals(result))
				{
					Toast.makeText(context, "服务器错误！", Toast.LENGTH_SHORT).show();
				}
				else
				{
					GetCommentParser parser = new GetCommentParser();
					try
					{
						// A parse error is only logged; whatever lists the parser already holds
						// are still used below.
						parser.parse(result);
					}
					catch (JSONException e1)
					{
						e1.printStackTrace();
					}
					List<DataItem> lists = parser.list;
					if (lists != null)
					{
						CommonDao dao = MyApplication.getInstance_2()
								.getCommonDao();
						// Server data replaces the cached comments for this diary: old rows are
						// deleted, the new list inserted, and the view rebuilt from it.
						dao.deletesBySrc(1, vo.dr_id);
						dao.inserts(lists);
						try
						{
							returns.removeAllViews();
							int len = lists.size();
							for (int i = 0; i < len; i++)
							{
								CommentVo cvo = (CommentVo) lists.get(i);
								addReply(cvo);
							}
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
					List<Integer> ups = parser.ups;
					// Likes are replaced only when the server returns at least one user id; with
					// none, the local ups rows stay as they are and the line is not redrawn.
					if (ups != null && ups.size() > 0)
					{
						UpsDao uDao = MyApplication.getInstance_2().getUpsDao();
						uDao.deletesBySrc(1, vo.dr_id);
						List<DataItem> temp = new ArrayList<DataItem>();
						int len = ups.size();
						for (int i = 0; i < len; i++)
						{
							UpsVo uvo = new UpsVo();
							uvo.std_id = vo.dr_id;
							uvo.std_type = 1;
							uvo.up_id = ups.get(i);
							uDao.insert(uvo);
							temp.add(uvo);
						}
						addZanNames(temp);
					}
				}
			}
		}
	}

	/** 添加反馈 */
	private void addReply(CommentVo comment)
	{
		TextView tv = (TextView) inflater.inflate(
				R.layout.listview_tvreturn, null);
		StringBuffer nameText = new StringBuffer();
		MyApplication app = (MyApplication) getApplicationContext();
		UserVo key = app.getUserUtil().getUserVo();
		// The commenter is the logged-in user when ids match, otherwise looked up among friends;
		// an unknown commenter produces no row.
		if (key == null || key.userId != comment.user_id)
		{
			key = app.getUserUtil().selectFriend(comment.user_id);
		}
		if (key != null)
		{
			String name1 = key.getUserName();
			int len10, len11, len20, len21;
			nameText.append(name1);
			len10 = 0;
			len11 = name1.length();
			len20 = 0;
			len21 = 0;
			// A positive from_id makes the row "author回复target:content"; if the target is unknown
			// the whole row is skipped. Example with "Ann" and "Bo": blue spans 0..3 and 5..7; for
			// a top-level comment the second span is the empty range 0..0.
			if (comment.from_id > 0)
			{
				key = app.getUserUtil().selectFriend(comment.from_id);
				if (key == null)
					return;
				String name2 = key.getUserName();
				nameText.append("回复");
				len20 = nameText.length();
				nameText.append(name2);
				len21 = nameText.length();
			}
			nameText.append(":");
			nameText.append(comment.sc_content);
			// 设置文字
			SpannableString ss = new SpannableString(nameText.toString());
			// 设置颜色
			ss.setSpan(new ForegroundColorSpan(Color.BLUE), len10, len11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.setSpan(new ForegroundColorSpan(Color.BLUE), len20, len21, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			tv.setText(ss);
			returns.addView(tv);
		}
	}

	/** 添加点赞列表 */
	private void addZanNames(List<DataItem> ups)
	{
		// len0 is the trimmed length of the prefix, 1, so the blue span starts right after the
		// first character.
		zanlist.setText("赞 ");
		int len0 = (zanlist.getText()).toString().trim().length();
		// 拼合名字
		MyApplication app = (MyApplication) getApplicationContext();
		UserVo u_vo = app.getUserUtil().getUserVo();
		int len = ups.size();
		int len1;
		for (int i = 0; i < len; i++)
		{
			UserVo key = null;
			UpsVo ups_vo = (UpsVo) ups.get(i);
			// The current user is matched directly, other likers through the classmate lookup;
			// unresolved ids are skipped.
			if (u_vo.userId == ups_vo.up_id)
				key = u_vo;
			if (key == null)
			{
				key = app.getUserUtil().getUserFromClassMate(ups_vo.up_id);
			}
			if (key != null)
			{
				zanlist.append(key.getUserName());
				if (i != len - 1)
					zanlist.append("、");
			}
		}
		// len1 marks the end of the names before the suffix is added. Example with "Ann" and "Bo":
		// "赞 Ann、Bo" trims to length 8, so indices 1..8 are blue.
		len1 = (zanlist.getText()).toString().trim().length();
		zanlist.append(" 觉得很赞!");
		String msg = StringUtils
				.toDBC((zanlist.getText()).toString().trim());
		// 设置文字
		SpannableString ss = new SpannableString(msg);
		// 开头一个字替换为点赞图标
		Drawable d = getResources().getDrawable(R.drawable.zanhand);
		d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
		// The first character of the text is covered by the hand icon, so the leading prefix
		// character shows as an image.
		ss.setSpan(span, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		// 设置颜色
		ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.BLUE);
		ss.setSpan(colorSpan, len0, len1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		zanlist.setText(ss);
		zanlist.setVisibility(View.VISIBLE);
	}

	/************************************** 更多菜单 ******************************************/
	PopupWindow.OnDismissListener onDismissListener = new PopupWindow.OnDismissListener()
	{
		@Override
		public void onDismiss()
		{
			more.setChecked(false);
		}
	};
	AdapterView.OnItemClickListener morePopClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id)
		{
			// Position 0 opens the share popup centered over the full layout; position 1, present
			// only for the owner, sends the delete request handled by DelTask. The menu closes in
			// both cases.
			switch (position)
			{
				case 0:
					sharePop.showAtLocation(full, Gravity.CENTER, 0, 0);
					break;
				case 1:
					DelTask delTask = new DelTask(context, true);
					List<NameValuePair> delparams = new ArrayList<NameValuePair>();
					delparams.add(new BasicNameValuePair("diray_id", String
							.valueOf(vo.dr_id)));
					String delurl = "http://203.0.113.10:83/service/StudentInfo/DeleteDiary.svc";
					delTask.execute(delurl, delparams);
					break;
			}
			morePop.dismiss();
		}
	};
	AdapterView.OnItemClickListener sharePopClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id)
		{
			// The clicked position picks the share target in MMShare, which also gets the diary id
			// and the diary object; the share popup then closes.
			MMShare mmShare = MMShare.getInstance();
			mmShare.setContext(context);
			mmShare.setMessage_id(diaryId);
			mmShare.sendShare(position, 2, null, vo,context);
			sharePop.dismiss();
		}
	};
}
