/*
 * Shows one appraise record passed in the intent extra "appraiseVo", with its author avatar,
 * title, text, up to six pictures, an optional voice clip, comments and a like line, and lets the
 * current user post comments, play the clip and delete their own record. onCreate sizes the views
 * from MainActivity.screenWidth and reads the record into the shared field vo. It then loads
 * comments and likes from the local CommonDao and UpsDao when offline, or through GetCommentsTask,
 * which replaces those local copies with the server's lists. Each HttpTask subclass handles one
 * server call in onPostExecute and writes its result back to the DAOs and views. addReply and
 * addZanNames render rows and the like line for the local path, the server path and the post and
 * like replies alike.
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
import com.utils.json.GetUserInfoParser;
import com.utils.json.InsertResultParser;
import com.utils.task.GetSoundTask;
import com.utils.vo.CommentVo;
import com.utils.vo.DataItem;
import com.utils.vo.PopVo;
import com.utils.vo.UpsVo;
import com.utils.vo.UserVo;
import com.utils.vo.studentinfo.AppraiseVo;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

/**
 * Acts as both the click listener and the checked-change listener for its views. The "more"
 * CheckBox opens and closes the popup through onCheckedChanged, and the popup's dismiss listener
 * unchecks the box so the two stay in step.
 */
@SuppressLint("UseSparseArrays")
public class GntReviewReplyActivity extends Activity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {
	private TextView back;

	EditText input;
	Button send;
	ImageView pic;
	TextView nametitle, info, time, zanlist, voice;
	LinearLayout returns;
	TextView zan, pinglun;
	CheckBox more;
	Player player;
	/**
	 * Pixel sizes set in onCreate. width and height are the square avatar, one fifth of the
	 * screen; width1 is the rest of the row; width2 and width3 are half and a third of width1,
	 * each with a 3:4 height. For a 1080-px screen, if dip2px returns 15 for 5 dp, this gives
	 * width 216, width1 849, width3 283 and height3 212.
	 */
	public int width, height, width1, height1, width2, height2, width3, height3;
	private Context context;
	AppraiseVo vo;
	CommentVo commentVo;
	private LayoutInflater inflater;
	/**
	 * Records whether the title is currently single-line so that each tap can flip it; it starts
	 * true.
	 */
	private boolean isNameSingleLine = true;
	/**
	 * Popup with the owner-only actions; its item at position 0 is the delete entry added in
	 * onCreate.
	 */
	private ListPop morePop;
	/**
	 * Unchecks the box however the popup closes, whether by an outside tap or an item click, so
	 * the next check opens it again.
	 */
	PopupWindow.OnDismissListener onDismissListener = new PopupWindow.OnDismissListener() {
		@Override
		public void onDismiss() {
			more.setChecked(false);
		}
	};
	// 图片点击, 标签为控件id加图片地址
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int imgId = v.getId();
			// Removes the leading view-id digits from the tag to recover the image URL; for
			// example, id 123 with tag "123pic.jpg" leaves "pic.jpg".
			String src = v.getTag().toString().substring(String.valueOf(imgId).length());
			// The position is the slot index 0–5 of the aps_image field equal to the URL, and it
			// stays 0 when none matches.
			int position = 0;
			if (src != null) {
				if (src.equals(vo.aps_image1)) {
					position = 0;
				} else if (src.equals(vo.aps_image2)) {
					position = 1;
				} else if (src.equals(vo.aps_image3)) {
					position = 2;
				} else if (src.equals(vo.aps_image4)) {
					position = 3;
				} else if (src.equals(vo.aps_image5)) {
					position = 4;
				} else if (src.equals(vo.aps_image6)) {
					position = 5;
				}
			}
			// Joins every non-empty image URL, each followed by "|", into the one string that
			// ImagePagerActivity receives as intent_obj; with only images 1 and 3 set, this gives
			// "a|c|".
			String srcStr = "";
			if (!TextUtils.isEmpty(vo.aps_image1)) {
				srcStr += vo.aps_image1 + "|";
			}

			if (!TextUtils.isEmpty(vo.aps_image2)) {
				srcStr += vo.aps_image2 + "|";
			}

			if (!TextUtils.isEmpty(vo.aps_image3)) {
				srcStr += vo.aps_image3 + "|";
			}

			if (!TextUtils.isEmpty(vo.aps_image4)) {
				srcStr += vo.aps_image4 + "|";
			}

			if (!TextUtils.isEmpty(vo.aps_image5)) {
				srcStr += vo.aps_image5 + "|";
			}

			if (!TextUtils.isEmpty(vo.aps_image6)) {
				srcStr += vo.aps_image6 + "|";
			}
			// No pager opens when the record has no images at all.
			if (!TextUtils.isEmpty(srcStr)) {
				Intent intent = new Intent(GntReviewReplyActivity.this, ImagePagerActivity.class);
				intent.putExtra("position", position);
				intent.putExtra("intent_obj", srcStr);
				startActivity(intent);
			}
		}
	};
	/**
	 * Popup entry for deleting the record, created only when the record belongs to the current
	 * user.
	 */
	private PopVo pvo;
	private CUImageSix cuImageSix;

	/**
	 * Builds the page in one pass: it computes sizes, reads the record, wires the views, decides
	 * the owner-only actions, then fills in the content and starts the comment, user-info and
	 * avatar loads.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = this.getIntent().getExtras();

		context = this;
		inflater = LayoutInflater.from(context);
		width = MainActivity.screenWidth / 5;
		height = width;
		width1 = MainActivity.screenWidth - width - HardwareUtils.dip2px(context, 5.0f);
		height1 = (int) (width1 * 3.0f / 4);

		width2 = (int) (width1 / 2.0f);
		height2 = (int) (width2 * 3.0f / 4);

		width3 = (int) (width1 / 3.0f);
		height3 = (int) (width3 * 3.0f / 4);

		MyApplication ma = (MyApplication) getApplicationContext();
		// The caller must put the AppraiseVo in the extras under "appraiseVo"; everything below
		// reads from vo.
		vo = (AppraiseVo) bundle.getSerializable("appraiseVo");
		setContentView(R.layout.activity_msgtrendsreply);

		morePop = new ListPop(context);
		morePop.setOnDismissListener(onDismissListener);
		morePop.setItemClickListener(morePopClickListener);
		back = (TextView) findViewById(R.id.titleLeft);
		back.setText("评语");
		back.setOnClickListener(this);
		input = (EditText) findViewById(R.id.editTextsend);
		send = (Button) findViewById(R.id.buttonttext);
		send.setOnClickListener(this);
		pic = (ImageView) findViewById(R.id.imageViewtalk);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) pic.getLayoutParams();
		lp.width = width;
		lp.height = height;
		nametitle = (TextView) findViewById(R.id.textViewtalkTitle);
		nametitle.setOnClickListener(this);
		info = (TextView) findViewById(R.id.textViewtalkInfo);
		time = (TextView) findViewById(R.id.textViewtalkTime);
		zanlist = (TextView) findViewById(R.id.TextViewzanname);
		cuImageSix = (CUImageSix) findViewById(R.id.cu_image_layout);

		voice = (TextView) findViewById(R.id.textViewtalkvoice);
		voice.setOnClickListener(this);
		returns = (LinearLayout) findViewById(R.id.LinearLayoutreturn);
		zan = (TextView) findViewById(R.id.buttonZan);
		pinglun = (TextView) findViewById(R.id.buttonPl);

		more = (CheckBox) findViewById(R.id.CheckBoxmore);

		// 查看评语不能有赞记录
		zan.setVisibility(View.INVISIBLE);
		// With no listener here, the buttonZan case of onClick is not reached from this view.
		zan.setOnClickListener(null);

		pinglun.setOnClickListener(this);
		more.setOnCheckedChangeListener(this);

		// 判断是否为自己发表的评论, 是
		try {
			// Ownership is decided by comparing the record's user_id with the logged-in user's id.
			// If this check throws, the exception is only printed and onCreate carries on.
			if (vo.user_id == ma.getUserUtil().getUserVo().userId) {
				pvo = new PopVo();
				pvo.id = 0;
				pvo.title = "删除";
				// Added as item 0, which morePopClickListener maps to DelTask.
				morePop.adapter.addData(pvo);

				zan.setVisibility(View.GONE);
				more.setVisibility(View.VISIBLE);
			} else
			// 否
			{
				more.setVisibility(View.GONE);
			}

			morePop.adapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (vo != null) {
			// Offline, the rows come from the local DAOs; online, GetCommentsTask fetches them and
			// also refreshes those DAOs.
			boolean check = StringUtils.netWorkCheck(context);
			if (!check) {
				getLocalComments();
			} else {
				getComments();
			}
			try {
				time.setVisibility(View.VISIBLE);
				DateUtils time1 = new DateUtils();
				System.out.println(vo.aps_date);
				// aps_date must be in yyyy-MM-dd HH:mm:ss; if parsing fails, the catch below hides
				// the time view.
				DateUtils time2 = new DateUtils(vo.aps_date, "yyyy-MM-dd HH:mm:ss");
				// When dValue reports a positive day difference, the full timestamp is shown;
				// otherwise only hour and minute, such as "09:30".
				if (time1.dValue(time2).day_dv > 0) {
					time.setText(time2.getString("yyyy-MM-dd HH:mm:ss"));
				} else {
					time.setText(time2.getString("HH:mm"));
				}

			} catch (Exception e) {

				time.setVisibility(View.INVISIBLE);

			}
			// Looks up the author among friends first and then in the contact DAO, and asks the
			// server only when both lookups miss.
			UserVo uvo = ma.getUserUtil().selectFriend(vo.user_id);
			if (uvo == null) {
				uvo = MyApplication.getInstance_2().getContactDao().getFriend(vo.user_id);
			}
			// 获取用户信息任务
			if (uvo == null) {
				GetUserInfoTask task = new GetUserInfoTask(context, true);
				List<NameValuePair> values = new ArrayList<NameValuePair>();
				values.add(new BasicNameValuePair("userId", String.valueOf(vo.user_id)));
				String url = "http://203.0.113.10:83/service/UserCenter/GetUsersInfo.au";
				task.execute(url, values);
			}
			// The title shows only when the author is known locally; otherwise "匿名" stays until
			// GetUserInfoTask succeeds and sets the title.
			nametitle.setText(uvo == null ? "匿名" : vo.aps_title);
			info.setText(vo.aps_content);

			// Collects the non-empty picture URLs in slot order for the grid, sized by width3 and
			// height3, a third of the content width.
			List<String> picList = new ArrayList<String>();
			if (!TextUtils.isEmpty(vo.aps_image1)) {
				picList.add(vo.aps_image1);
			}
			if (!TextUtils.isEmpty(vo.aps_image2)) {
				picList.add(vo.aps_image2);
			}
			if (!TextUtils.isEmpty(vo.aps_image3)) {
				picList.add(vo.aps_image3);
			}
			if (!TextUtils.isEmpty(vo.aps_image4)) {
				picList.add(vo.aps_image4);
			}
			if (!TextUtils.isEmpty(vo.aps_image5)) {
				picList.add(vo.aps_image5);
			}
			if (!TextUtils.isEmpty(vo.aps_image6)) {
				picList.add(vo.aps_image6);
			}
			cuImageSix.setListImageUrls(picList, width3, height3);
			cuImageSix.setCUImageClickListener(new CUImageSix.CUImageClickListener() {
				@Override
				public void onImageClicked(View view, int position, String v) {
					String srcStr = "";
					if (!TextUtils.isEmpty(vo.aps_image1)) {
						srcStr += vo.aps_image1 + "|";
					}

					if (!TextUtils.isEmpty(vo.aps_image2)) {
						srcStr += vo.aps_image2 + "|";
					}

					if (!TextUtils.isEmpty(vo.aps_image3)) {
						srcStr += vo.aps_image3 + "|";
					}

					if (!TextUtils.isEmpty(vo.aps_image4)) {
						srcStr += vo.aps_image4 + "|";
					}

					if (!TextUtils.isEmpty(vo.aps_image5)) {
						srcStr += vo.aps_image5 + "|";
					}

					if (!TextUtils.isEmpty(vo.aps_image6)) {
						srcStr += vo.aps_image6 + "|";
					}
					if (!TextUtils.isEmpty(srcStr)) {
						Intent intent = new Intent(GntReviewReplyActivity.this, ImagePagerActivity.class);
						// The pager receives position - 1, so a click reported as position 1 opens
						// the first URL in srcStr.
						intent.putExtra("position", position - 1);
						intent.putExtra("intent_obj", srcStr);
						startActivity(intent);
					}

				}
			});


			// Uses the default avatar when the author is unknown or has no avatar URL. Otherwise
			// ImageLoader fetches the avatar at width×height, and the callback shows it with
			// rounded corners, or the default if no bitmap came back.
			if (uvo == null || uvo.gu_avatar == null || uvo.gu_avatar.length() <= 0) {
				pic.setBackgroundResource(MyApplication.getDefaultAvatar());
			} else {
				ImageLoader il = new ImageLoader(context, uvo.gu_avatar, width, height, new ImageLoader.Callback() {

					@Override
					public void postLoad(ImageLoader il) {
						if (il.bitmap == null) {
							pic.setBackgroundResource(MyApplication.getDefaultAvatar());
						} else {
							pic.setImageBitmap(ImageLoader.getRoundedCornerBitmap(il.bitmap));
						}
					}

				});
				il.execute(0);
			}

		} else {
			pic.setBackgroundResource(MyApplication.getDefaultAvatar());
		}
		if (StringUtils.isEmpty(vo.aps_sound)) {
			voice.setVisibility(View.GONE);
		} else {
			voice.setVisibility(View.VISIBLE);
			StringBuffer sb = new StringBuffer();
			// Pads the label with one space per second of sound, capped by the break once i
			// reaches 15, so at most 16 spaces appear. A 5-second clip shows "5'" plus five
			// spaces, and a 40-second clip shows "40'" plus 16.
			for (int i = 0; i < vo.aps_sound_length; i++) {
				sb.append(" ");
				if (i >= 15) {
					break;
				}
			}
			voice.setText(vo.aps_sound_length + "'" + sb.toString());
		}
		// The like line stays hidden until addZanNames fills it.
		zanlist.setVisibility(View.INVISIBLE);

	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stops any playing clip when the page leaves the screen.
		if (player != null) {
			player.stop();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buttonttext: {

			String cont = input.getText().toString().trim();
			// Posts only non-blank text. commentVo mirrors each sent field so that PostCommentTask
			// can store and show the new comment without fetching again.
			if (!StringUtils.isEmpty(cont)) {
				commentVo = new CommentVo();
				PostCommentTask task = new PostCommentTask(context, true);
				List<NameValuePair> values = new ArrayList<NameValuePair>();
				// Type 2 is the source type used by every comment and like query in this class.
				values.add(new BasicNameValuePair("sc_type", "2"));
				commentVo.sc_type = 2;
				values.add(new BasicNameValuePair("sc_src_id", String.valueOf(vo.aps_id)));
				commentVo.sc_src_id = vo.aps_id;
				values.add(new BasicNameValuePair("content", cont));
				commentVo.sc_content = cont;
				// 自己的id
				MyApplication ma = (MyApplication) getApplicationContext();
				UserVo lUvo = ma.getUserUtil().getUserVo();
				values.add(new BasicNameValuePair("user_id", String.valueOf(lUvo.userId)));
				commentVo.user_id = lUvo.userId;
				// A from_user_id of -1 marks a top-level comment, because addReply adds a "回复"
				// target only when from_id is greater than 0.
				values.add(new BasicNameValuePair("from_user_id", String.valueOf("-1")));
				commentVo.from_id = -1;
				String url = "http://203.0.113.10:83/service/StudentInfo/PostComment.svc";
				task.execute(url, values);
			}

			break;
		}

		case R.id.textViewtalkTitle:
			nametitle.setSingleLine(!isNameSingleLine);
			isNameSingleLine = !isNameSingleLine;
			break;

		case R.id.textViewtalkvoice: {
			String path = "";
			try {
				// The local file is named by the MD5 of the sound URL plus ".mp3", so a clip
				// already downloaded is reused. If hashing throws, path stays empty.
				path = MyApplication.SDCARD_VOICE_PATH + MD5Utils.encrypt(vo.aps_sound.getBytes()) + ".mp3";
			} catch (Exception e) {
				e.printStackTrace();
			}
			final String path1 = path;
			File lfile = new File(path);

			// A missing file is first downloaded by GetSoundTask into path, and its callback plays
			// the clip only when the result is "1".
			if (!lfile.exists()) {
				GetSoundTask st = new GetSoundTask(context, true, new GetSoundTask.Callback() {

					@Override
					public void precessResult(String rst) {

						if (StringUtils.isEmpty(rst) || !rst.equals("1")) {
							Toast.makeText(context, "读取声音失败！", Toast.LENGTH_SHORT).show();
						} else {
							if (player == null) {
								player = new Player(null);
							}
							player.wannaDo = new Player.WannaDo() {

								@Override
								public void wDo() {
								}
							};
							// A tap while a clip is playing stops it instead of restarting, so the
							// voice view toggles between play and stop.
							if (player.mediaPlayer != null && player.mediaPlayer.isPlaying()) {
								player.stop();
							} else {
								player.playUrl(path1);
							}
						}
					}
				});
				st.execute(vo.aps_sound, path);
			} else {

				if (StringUtils.isEmpty(path)) {
					Toast.makeText(context, "读取声音失败！", Toast.LENGTH_SHORT).show();
				} else {
					if (player == null) {
						player = new Player(null);
					}
					player.wannaDo = new Player.WannaDo() {

						@Override
						public void wDo() {
						}
					};
					if (player.mediaPlayer != null && player.mediaPlayer.isPlaying()) {
						player.stop();
					} else {
						player.playUrl(path);
					}
				}

			}
			break;
		}
		case R.id.buttonZan: {
			MyApplication ma = (MyApplication) getApplicationContext();
			UserVo uvo = ma.getUserUtil().getUserVo();
			// No request is sent when UpsDao already holds a like of this record by the current
			// user. A lookup error is ignored and the request goes out anyway.
			try {
				List<DataItem> isLists = MyApplication.getInstance_2().getUpsDao()
						.getUpsByUser(2, vo.aps_id, uvo.userId);
				if (isLists.size() > 0) {
					Toast.makeText(context, "已经点赞", Toast.LENGTH_SHORT).show();
					return;
				}
			} catch (Exception e) {
			}
			FavoriteTask task = new FavoriteTask(context, true);
			List<NameValuePair> values = new ArrayList<NameValuePair>();
			values.add(new BasicNameValuePair("su_type", "2"));
			values.add(new BasicNameValuePair("su_src_id", String.valueOf(vo.aps_id)));
			values.add(new BasicNameValuePair("user_id", String.valueOf(uvo.userId)));
			String url = "http://203.0.113.10:83/service/StudentInfo/PostUp.svc";
			task.execute(url, values);
			break;
		}
		case R.id.buttonPl:
			// The comment button only toggles the keyboard; posting happens through buttonttext.
			MTool.showOrHideKeyboard(this);
			break;
		// The remaining registered view, the titleLeft back text, lands here and closes the page.
		default:
			finish();
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Checking shows the popup 25 px below the box. Unchecking closes it, including the
		// uncheck done by the popup's own dismiss listener.
		if (isChecked) {
			morePop.showAsDropDown(buttonView, 0, 25);
		} else {
			morePop.dismiss();
		}
	}

	/**
	 * Rebuilds the like line as "赞 ", then the names separated by "、", then " 觉得很赞!". The names
	 * are coloured blue and the leading "赞" is replaced by the hand drawable. Each liker is the
	 * current user or a classmate, and likers found in neither are skipped.
	 */
	private void addZanNames(List<DataItem> lists) {
		zanlist.setText("赞 ");
		// start is 1, the length of the trimmed "赞", so the blue span begins at the space and
		// covers the names. With "赞 小明" the span runs from 1 to 4.
		int start = zanlist.getText().toString().trim().length();
		MyApplication ma = (MyApplication) getApplicationContext();
		UserVo uvo = ma.getUserUtil().getUserVo();
		int size = lists.size();
		for (int i = 0; i < size; i++) {
			UserVo ouvo = null;
			UpsVo ups = (UpsVo) lists.get(i);
			if (uvo.userId == ups.up_id)
				ouvo = uvo;
			if (ouvo == null)
				ouvo = ma.getUserUtil().getUserFromClassMate(ups.up_id);
			if (ouvo != null) {
				zanlist.append(ouvo.getUserName());

				if (i != size - 1) {
					zanlist.append("、");
				}
			}
		}
		int end = zanlist.getText().toString().trim().length();
		zanlist.append(" 觉得很赞!");
		String content = StringUtils.toDBC(zanlist.getText().toString().trim());
		SpannableString span = new SpannableString(content);

		Drawable drawable = this.getResources().getDrawable(R.drawable.zanhand);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		ImageSpan imgspan = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);

		// The image span covers only character 0, the "赞".
		span.setSpan(imgspan, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		span.setSpan(new ForegroundColorSpan(Color.BLUE), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		zanlist.setText(span);
		zanlist.setVisibility(View.VISIBLE);
	}

	/**
	 * Appends one comment row as "name:content", or as "name回复target:content" when from_id is
	 * positive, with both names in blue. No row is added when the author is neither the current
	 * user nor a friend, or when the reply target is not a friend.
	 */
	private void addReply(CommentVo obj) {
		TextView tv = (TextView) inflater.inflate(R.layout.listview_tvreturn, null);
		MyApplication ma = (MyApplication) getApplicationContext();
		UserVo uvo1 = ma.getUserUtil().getUserVo();
		UserVo uvo = null;
		if (uvo1 != null && uvo1.userId == obj.user_id)
			uvo = uvo1;
		if (uvo == null)
			uvo = ma.getUserUtil().selectFriend(obj.user_id);
		if (uvo != null) {
			String name = uvo.getUserName();

			String isreturn = "";
			StringBuffer sb = new StringBuffer();
			sb.append(name);
			int start = 0;
			int end = name.length();

			// With no reply target, start1 and end1 stay 0, so the second span is empty and
			// colours nothing. For 小明 replying to 小红, the text "小明回复小红:好" gets spans 0–2 and 4–6.
			int start1 = 0;
			int end1 = 0;
			if (obj.from_id > 0) {
				uvo = ma.getUserUtil().selectFriend(obj.from_id);
				if (uvo == null) {
					return;
				}
				name = uvo.getUserName();
				isreturn = "回复";
				sb.append(isreturn);
				start1 = sb.length();
				sb.append(name);
				end1 = sb.length();
			}
			sb.append(":");
			sb.append(obj.sc_content);
			SpannableString span = new SpannableString(sb.toString());
			span.setSpan(new ForegroundColorSpan(Color.BLUE), start, end, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
			span.setSpan(new ForegroundColorSpan(Color.BLUE), start1, end1, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
			tv.setText(span);

			returns.addView(tv);
		}

	}

	/********** 本地评论信息 ***********/
	private void getLocalComments() {
		// Clears the rows and rebuilds them from CommonDao. The comment and like loads sit in
		// separate try blocks so that a failure in the first still lets the likes load.
		try {
			returns.removeAllViews();
			List<DataItem> list = MyApplication.getInstance_2().getCommonDao()
					.getCommentBySrc(2, vo.aps_id);
			int size = list.size();
			for (int i = 0; i < size; i++) {
				CommentVo obj = (CommentVo) list.get(i);
				addReply(obj);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			List<DataItem> ups = MyApplication.getInstance_2().getUpsDao()
					.getUpsBySrc(2, vo.aps_id);
			// The like line is built only when at least one like is stored.
			if (ups.size() > 0) {
				addZanNames(ups);
			}

		} catch (Exception e) {
		}
	}

	/********** http请求评论 ***********/
	private void getComments() {
		// 调取Http
		GetCommentsTask task = new GetCommentsTask(context, true);
		// Requests the comments and likes for type 2 and this record's id, and GetCommentsTask
		// handles the reply. Unlike the other requests, this one goes through
		// HttpTask.executeMyAsyncTask.
		List<NameValuePair> values = new ArrayList<NameValuePair>();
		values.add(new BasicNameValuePair("sc_type", "2"));
		values.add(new BasicNameValuePair("sc_src_id", String.valueOf(vo.aps_id)));

		String url = "http://203.0.113.10:83/service/StudentInfo/GetCommentBySrc.svc";
		HttpTask.executeMyAsyncTask(task, url, values);
	}

	/************ 发表评论任务 *************/
	class PostCommentTask extends HttpTask {
		public PostCommentTask(Context context, Boolean cancelable) {
			super(context, cancelable);
		}

		/**
		 * A "-1" reply is a server error. Otherwise the new comment id is parsed, and when it is 0
		 * or more, commentVo gets that id and the current time, is saved to CommonDao, is shown as
		 * a row, and the input is cleared.
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null && result.length() > 0) {
				if ("-1".equals(result)) {
					Toast.makeText(context, "服务器错误！", Toast.LENGTH_SHORT).show();
				} else {
					InsertResultParser parser = new InsertResultParser();
					try {
						parser.parse(result);
						int id = parser.id;
						if (id >= 0 && commentVo != null) {
							commentVo.sc_id = id;
							commentVo.create_date = new DateUtils(new Date()).getString("yyyy-MM-dd HH:mm:ss");
							// 插入本地
							MyApplication.getInstance_2().getCommonDao().insert(commentVo);
							addReply(commentVo);
							input.setText("");
						}
					} catch (JSONException e) {
						Toast.makeText(context, "系统错误", Toast.LENGTH_SHORT).show();
					}

					// The keyboard is hidden after any non-error reply, even one that failed to
					// parse.
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		}
	}

	/*********** 获取评论和赞任务 ***********/
	class GetCommentsTask extends HttpTask {
		public GetCommentsTask(Context context, Boolean cancelable) {
			super(context, cancelable);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null && result.length() > 0) {
				if ("-1".equals(result)) {
					Toast.makeText(context, "服务器错误！", Toast.LENGTH_SHORT).show();
				} else {
					GetCommentParser parser = new GetCommentParser();
					try {
						parser.parse(result);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					List<DataItem> lists = parser.list;
					// Only a non-null list replaces the local comments. The stored comments for
					// this record are deleted and the server's inserted before the rows are
					// rebuilt, so the local copy matches what is shown.
					if (lists != null) {
						// 先删除本地评论信息
						CommonDao dao = MyApplication.getInstance_2().getCommonDao();
						dao.deletesBySrc(2, vo.aps_id);
						dao.inserts(lists);

						// 显示在页面
						try {
							returns.removeAllViews();
							int size = lists.size();
							for (int i = 0; i < size; i++) {
								CommentVo obj = (CommentVo) lists.get(i);
								addReply(obj);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
					List<Integer> ups = parser.ups;
					// Likes arrive as user ids, and each becomes a type-2 UpsVo that is stored
					// locally and passed to addZanNames. An empty or missing list leaves the
					// stored likes untouched.
					if (ups != null && ups.size() > 0) {
						// 删除本地的点赞信息
						UpsDao udao = MyApplication.getInstance_2().getUpsDao();
						udao.deletesBySrc(2, vo.aps_id);
						List<DataItem> lupsVos = new ArrayList<DataItem>();
						int size = ups.size();
						for (int i = 0; i < size; i++) {
							UpsVo uvo = new UpsVo();
							uvo.std_id = vo.aps_id;
							uvo.std_type = 2;
							uvo.up_id = ups.get(i);
							udao.insert(uvo);
							lupsVos.add(uvo);
						}
						addZanNames(lupsVos);
					}
				}
			}
		}
	}

	/****************** 发表点赞请求任务 ******************/
	class FavoriteTask extends HttpTask {
		public FavoriteTask(Context context, Boolean cancelable) {
			super(context, cancelable);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null && result.length() > 0) {
				if ("-1".equals(result)) {
					Toast.makeText(context, "服务器错误！", Toast.LENGTH_SHORT).show();
				} else {
					InsertResultParser parser = new InsertResultParser();
					try {
						int res = parser.parse(result);
						// Result 1 means the like was accepted; it is then stored locally so that
						// a later buttonZan tap finds it.
						if (res == 1) {
							MyApplication ma = (MyApplication) getApplicationContext();
							UserVo uvo = ma.getUserUtil().getUserVo();
							UpsVo ups = new UpsVo();
							ups.std_id = vo.aps_id;
							ups.std_type = 2;
							ups.up_id = uvo.userId;
							MyApplication.getInstance_2().getUpsDao().insert(ups);
							// When the line is already shown, the trailing " 觉得很赞!" is cut off and
							// "、name 觉得很赞!" appended, with "、name" in blue; for example, "…小明
							// 觉得很赞!" becomes "…小明、小红 觉得很赞!". Otherwise a fresh line is built with
							// only this user.
							if (zanlist.getVisibility() == View.VISIBLE) {
								CharSequence old = zanlist.getText();
								int len = old.length();
								// 减去以前的后缀, 添加新的后缀
								zanlist.setText(old.subSequence(0, len - " 觉得很赞!".length()));

								StringBuffer sb = new StringBuffer();
								sb.append("、");
								sb.append(uvo.getUserName());
								int end = sb.length();

								sb.append(" 觉得很赞!");
								SpannableString span = new SpannableString(sb.toString());
								span.setSpan(new ForegroundColorSpan(Color.BLUE), 0, end,
										SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
								zanlist.append(span);
							} else {
								List<DataItem> lups = new ArrayList<DataItem>();
								lups.add(ups);
								addZanNames(lups);
							}
							Toast.makeText(context, "赞", Toast.LENGTH_SHORT).show();

						} else {
							Toast.makeText(context, "点赞失败！", Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						Toast.makeText(context, "系统错误", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}

	/********** 删除评语回调任务 **********/
	class DelTask extends HttpTask {
		public DelTask(Context context, Boolean cancelable) {
			super(context, cancelable);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null && result.length() > 0) {
				if ("-1".equals(result)) {
					Toast.makeText(context, "服务器错误！", Toast.LENGTH_SHORT).show();
				} else {
					InsertResultParser parser = new InsertResultParser();
					try {
						int res = parser.parse(result);
						// On result 1, removes the record from the appraise DAO, sets the static
						// GntReviewActivity.isFlush flag and closes the page; other results only
						// show a toast.
						if (res == 1) {
							// 本地删除
							MyApplication.getInstance_2().getAppraiseDao().delete(vo.aps_id);
							Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
							// 刷新父页面
							GntReviewActivity.isFlush = true;
							// 关闭本页面
							finish();
						} else {
							Toast.makeText(context, "删除失败！", Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						Toast.makeText(context, "系统错误", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}

	/********** 获取用户信息回调任务 **********/
	class GetUserInfoTask extends HttpTask {
		public GetUserInfoTask(Context context, Boolean cancelable) {
			super(context, cancelable);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null && result.length() > 0) {
				// This task treats "-9" as no network, rather than checking for "-1" like the
				// other tasks.
				if ("-9".equals(result)) {
					Toast.makeText(context, "网络不可用", Toast.LENGTH_SHORT).show();
				} else {
					GetUserInfoParser parser = new GetUserInfoParser();
					try {
						int res = parser.parse(result);
						// On success, the user is saved to the contact DAO with -2 as the second
						// argument, the real title replaces "匿名", and the avatar is loaded. When
						// there is no avatar URL, the current picture is kept.
						if (res == 1) {
							UserVo user = parser.userVo;
							if (user != null) {
								MyApplication.getInstance_2().getContactDao().insert(user, -2);
								nametitle.setText(vo.aps_title + "");
								if (user.gu_avatar == null || user.gu_avatar.length() <= 0) {

								} else {
									ImageLoader il = new ImageLoader(context, user.gu_avatar, width, height,
											new ImageLoader.Callback() {

												@Override
												public void postLoad(ImageLoader il) {
													if (il.bitmap == null) {
														pic.setBackgroundResource(MyApplication.getDefaultAvatar());
													} else {
														pic.setImageBitmap(ImageLoader.getRoundedCornerBitmap(il.bitmap));
													}
												}

											});
									il.execute(0);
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

	// 弹出窗口点击事件
	AdapterView.OnItemClickListener morePopClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Position 0 sends the delete request for this record. The popup closes after any item
			// is clicked.
			switch (position) {
				case 0:
					DelTask task = new DelTask(context, true);
					List<NameValuePair> values = new ArrayList<NameValuePair>();
					values.add(new BasicNameValuePair("appraise_id", String.valueOf(vo.aps_id)));
					String url = "http://203.0.113.10:83/service/StudentInfo/DeleteAppraise.svc";
					task.execute(url, values);
					break;


				default:
					break;
			}
			morePop.dismiss();
		}
	};

}
