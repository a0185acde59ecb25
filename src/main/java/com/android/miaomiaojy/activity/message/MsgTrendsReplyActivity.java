/*
 * Shows one class post passed in through the intent, with its author, text, time, up to six
 * images, the replies and the list of users who liked it. It also lets the current user reply,
 * like, favorite, share or delete the post. onCreate fills the header from the ClassInfoVo, builds
 * the "more" popup menu and then loads replies from the server when online or from the local
 * database when offline. Network work runs through the HttpTask subclasses, whose onPostExecute
 * callbacks update both the local DAOs and the views. All server calls and DAO queries use source
 * type 4 together with vo.ci_id to identify this post.
 */
package com.android.miaomiaojy.activity.message;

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
import android.view.WindowManager;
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
import com.android.miaomiaojy.pop.ListPop;
import com.android.miaomiaojy.pop.SharePop;
import com.android.miaomiaojy.share.MMShare;
import com.obviza.CUImageSix;
import com.utils.DateUtils;
import com.utils.HardwareUtils;
import com.utils.HttpTask;
import com.utils.ImageLoader;
import com.utils.StringUtils;
import com.utils.dao.CommonDao;
import com.utils.dao.FavoriteDao;
import com.utils.dao.UpsDao;
import com.utils.json.GetCommentParser;
import com.utils.json.InsertResultParser;
import com.utils.vo.CommentVo;
import com.utils.vo.DataItem;
import com.utils.vo.FavoriteVo;
import com.utils.vo.PopVo;
import com.utils.vo.UpsVo;
import com.utils.vo.UserVo;
import com.utils.vo.studentinfo.ClassInfoVo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

/***
 * 动态回复
 * 
 */
@SuppressLint("UseSparseArrays")
public class MsgTrendsReplyActivity extends Activity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private TextView back;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Toggles the "more" popup; onCheckedChanged opens or closes it, and onDismissListener clears
	 * the check so the box stays in step when the popup closes some other way.
	 */
	CheckBox more;
	private ListPop morePop;
	private SharePop sharePop;
	Button send;
	ImageView pic;
	TextView zan;
	/**
	 * The comment being sent, built in onClick and read back by PostCommentTask once the server
	 * returns its id; each new send replaces it.
	 */
	CommentVo commentVo;
	TextView nametitle, info, time;
	TextView zanlist;
	private CUImageSix cuImageSix;
	LinearLayout returns, full;
	TextView pinglun; // 评论
	/**
	 * The post shown on this screen, read from the "VO" extra in onCreate; nearly every method
	 * reads its ci_id or user_id.
	 */
	ClassInfoVo vo;
	EditText input;
	/**
	 * Pixel sizes worked out in onCreate from the screen width: the avatar square (width, height),
	 * then one, two and three image columns at a 4:3 ratio.
	 */
	public int width, height, width1, height1, width2, height2, width3, height3;

	/**
	 * Shared by both popups, so closing either the menu or the share popup unchecks the "more"
	 * box.
	 */
	PopupWindow.OnDismissListener onDismissListener = new PopupWindow.OnDismissListener() {

		@Override
		public void onDismiss() {
			more.setChecked(false);
		}

	};

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};

	/**
	 * The clicked position is passed to MMShare as the share target, together with the post, and
	 * the share popup is then closed.
	 */
	AdapterView.OnItemClickListener sharePopClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			MMShare share = MMShare.getInstance();
			share.setContext(context);
			share.sendShare(position, 0, null, vo, context);
			sharePop.dismiss();

		}

	};

	AdapterView.OnItemClickListener morePopClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			PopVo pvo = morePop.adapter.getItem(position);
			// Switches on the item's id rather than its position, because the favorite entry is
			// left out for posts already favorited, which shifts the positions of the entries
			// after it.
			switch (pvo.id) {
			case 0: {
				// 收藏
				FavoriteDao dao = MyApplication.getInstance_2()
						.getFavoriteDao();
				// Asks the database again before inserting, so a second tap never stores a
				// duplicate favorite for this post.
				int count = dao.getFavoriteCount(4, vo.ci_id);
				if (count == 0) {
					FavoriteVo fvo = new FavoriteVo();
					fvo.fav_type = 4;
					fvo.fav_src_id = vo.ci_id;
					fvo.userId = vo.user_id;
					fvo.fav_title = vo.ci_title;
					fvo.fav_content = vo.ci_content;
					fvo.fav_img1 = vo.ci_image1;
					fvo.fav_img2 = vo.ci_image2;
					fvo.fav_img3 = vo.ci_image3;
					fvo.fav_img4 = vo.ci_image4;
					fvo.fav_img5 = vo.ci_image5;
					fvo.fav_img6 = vo.ci_image6;
					fvo.fav_date = vo.ci_date;
					dao.insert(fvo);
					Toast.makeText(context, "收藏成功", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(context, "已经收藏", Toast.LENGTH_SHORT).show();
				}
			}
				break;
			case 1:
				// Shows the share popup centered over the whole screen layout; its dismissal also
				// unchecks the "more" box.
				sharePop.showAtLocation(full, Gravity.CENTER, 0, 0);
				break;
			case 2:
			{
				// Asks the server to delete the post; DelTask finishes the activity when the
				// server reports success.
				DelTask task = new DelTask(context, true);
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				list.add(new BasicNameValuePair("class_info_id", String
						.valueOf(vo.ci_id)));
				String url = "http://203.0.113.10:83/service/StudentInfo/DeleteClassInfo.svc";
				task.execute(url, list);
			}
				break;
			}
			// Runs after every choice, including ones whose ids match no case.
			morePop.dismiss();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		inflater = LayoutInflater.from(context);
		// The intent must carry a Serializable ClassInfoVo under "VO"; otherwise the cast or the
		// extras lookup fails before the screen is built.
		vo = (ClassInfoVo) getIntent().getExtras().getSerializable("VO");
		width = MainActivity.screenWidth / 5;
		height = width;
		// Example: with a screen 720 px wide, width is 144; if 5 dip is 10 px, width1 is 566,
		// height1 is 424, width3 is 188 and height3 is 141, since each float result is truncated
		// by the int cast.
		width1 = MainActivity.screenWidth - width
				- HardwareUtils.dip2px(context, 5);
		height1 = (int) (width1 * 3.0f / 4.0f);
		width2 = (int) (width1 / 2.0f);
		height2 = (int) (width2 * 3.0f / 4.0f);
		width3 = (int) (width1 / 3.0f);
		height3 = (int) (width3 * 3.0f / 4.0f);

		setContentView(R.layout.activity_msgtrendsreply);
		morePop = new ListPop(context);
		morePop.setOnDismissListener(onDismissListener);
		morePop.setItemClickListener(morePopClickListener);
		full = (LinearLayout) findViewById(R.id.fullLayout);

		sharePop = new SharePop(context);
		sharePop.setOnDismissListener(onDismissListener);
		sharePop.setItemClickListener(sharePopClickListener);

		back = (TextView) findViewById(R.id.titleLeft);
		back.setText("回复");
		back.setOnClickListener(this);

		input = (EditText) findViewById(R.id.editTextsend);
		send = (Button) findViewById(R.id.buttonttext);
		send.setOnClickListener(this);

		pic = (ImageView) findViewById(R.id.imageViewtalk);
		// Changes the avatar's existing layout params in place, making it a width by height
		// square.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) pic.getLayoutParams();
		params.width = width;
		params.height = height;
		nametitle = (TextView) findViewById(R.id.textViewtalkTitle);
		info = (TextView) findViewById(R.id.textViewtalkInfo);
		time = (TextView) findViewById(R.id.textViewtalkTime);
		zanlist = (TextView) findViewById(R.id.TextViewzanname);

		cuImageSix = (CUImageSix) findViewById(R.id.cu_image_layout);
		returns = (LinearLayout) findViewById(R.id.LinearLayoutreturn);
		zan = (TextView) findViewById(R.id.buttonZan);
		pinglun = (TextView) findViewById(R.id.buttonPl);
		more = (CheckBox) findViewById(R.id.CheckBoxmore);

		zan.setOnClickListener(this);
		pinglun.setOnClickListener(this);
		more.setOnCheckedChangeListener(this);
		/******* 当前页取当前用户 *********/
		MyApplication application;
		UserVo userVo;
		int userid;
		application = (MyApplication) getApplicationContext();
		userVo = application.getUserUtil().getUserVo();
		userid = userVo.userId;
		// Hides the like button on the user's own posts, so a user cannot like their own post from
		// here.
		zan.setVisibility(vo.user_id == userid ? View.INVISIBLE : View.VISIBLE);
		// 头像从通讯录中取，取不到的话取当前用户信息。
		UserVo user = application.getUserUtil().getUserFromClassMate(vo.user_id);
		if (user == null && vo.user_id == userVo.userId) {
			user = userVo;
		}
		nametitle.setText((user == null ? "匿名" : user.getUserName()) + "-"
				+ vo.ci_title);
		/****** 头像 *******/
		pic.setImageResource(R.drawable.xk);
		if (user != null && user.gu_avatar != null
				&& user.gu_avatar.length() > 0) {
			ImageLoader il = new ImageLoader(context, user.gu_avatar, width,
					height, new ImageLoader.Callback() {
						@Override
						public void postLoad(ImageLoader loader) {
							if (loader.bitmap == null) {
								pic.setBackgroundResource(MyApplication
										.getDefaultAvatar());
							} else {
								pic.setImageBitmap(ImageLoader
										.getRoundedCornerBitmap(loader.bitmap));
							}
						}
					});
			il.execute(0);
		} else {
			pic.setBackgroundResource(MyApplication.getDefaultAvatar());
		}

		// Builds the menu: favorite only when the post is not yet in the favorites of type 4,
		// share always, and delete only for the author. For example, the author's own favorited
		// post gets share and delete at positions 0 and 1, with ids 1 and 2.
		List<Integer> favIds = MyApplication.getInstance_2().getFavoriteDao()
				.getFavoriteIdsByType(4);
		morePop.adapter.clearDatas();
		if(!favIds.contains(vo.ci_id)){
			PopVo pvo = new PopVo();
			pvo.id = 0;
			pvo.title = "收藏";
			morePop.adapter.addData(pvo);
		}			
		PopVo pvo = new PopVo();
		pvo.id = 1;
		pvo.title = "分享";
		morePop.adapter.addData(pvo);
		
		if (vo.user_id == application.getUserUtil().getUserVo().userId) {
			PopVo pvo1 = new PopVo();
			pvo1.id = 2;
			pvo1.title = "删除";
			morePop.adapter.addData(pvo1);
		}
		morePop.adapter.notifyDataSetChanged();

		// Offline, the screen shows the cached replies and likes; online, GetCommentsTask fetches
		// fresh ones and writes them over the cache.
		boolean isConnect = StringUtils.netWorkCheck(context);
		if (!isConnect) {
			getLocalComments();
		} else {
			getComments();
		}

		// Posts less than a day old show only the time of day, older ones show the date; if the
		// stored date cannot be parsed, the exception is printed and the time view stays empty.
		try {
			DateUtils now = new DateUtils();// 当前日期
			DateUtils times = new DateUtils(vo.ci_date, "yyyy-MM-dd HH:mm:ss");
			if (now.dValue(times).day_dv < 1) {
				time.setText(times.getString("HH:mm"));
			} else {
				time.setText(times.getString("yyyy-MM-dd"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		info.setText(vo.ci_content);
		// Collects the non-empty image URLs in slot order, so gaps are skipped, and lays them out
		// in the three-column size.
		List<String> listImageUrls = new ArrayList<String>();
		if (!TextUtils.isEmpty(vo.ci_image1)) {
			listImageUrls.add(vo.ci_image1);
		}
		if (!TextUtils.isEmpty(vo.ci_image2)) {
			listImageUrls.add(vo.ci_image2);
		}
		if (!TextUtils.isEmpty(vo.ci_image3)) {
			listImageUrls.add(vo.ci_image3);
		}
		if (!TextUtils.isEmpty(vo.ci_image4)) {
			listImageUrls.add(vo.ci_image4);
		}
		if (!TextUtils.isEmpty(vo.ci_image5)) {
			listImageUrls.add(vo.ci_image5);
		}
		if (!TextUtils.isEmpty(vo.ci_image6)) {
			listImageUrls.add(vo.ci_image6);
		}

		cuImageSix.setListImageUrls(listImageUrls, width3, height3);
		cuImageSix.setCUImageClickListener(new CUImageSix.CUImageClickListener() {

			@Override
			public void onImageClicked(View view, int position, String imageUrl) {
				// Joins the non-empty URLs with a trailing "|" after each one, for example "a|c|"
				// when only slots 1 and 3 are set; the pager opens only if at least one image
				// exists.
				String iString = "";
				if (!TextUtils.isEmpty(vo.ci_image1)) {
					iString += vo.ci_image1 + "|";
				}
				if (!TextUtils.isEmpty(vo.ci_image2)) {
					iString += vo.ci_image2 + "|";
				}
				if (!TextUtils.isEmpty(vo.ci_image3)) {
					iString += vo.ci_image3 + "|";
				}
				if (!TextUtils.isEmpty(vo.ci_image4)) {
					iString += vo.ci_image4 + "|";
				}
				if (!TextUtils.isEmpty(vo.ci_image5)) {
					iString += vo.ci_image5 + "|";
				}
				if (!TextUtils.isEmpty(vo.ci_image6)) {
					iString += vo.ci_image6 + "|";
				}
				if (!TextUtils.isEmpty(iString)) {
					Intent intent = new Intent(MsgTrendsReplyActivity.this,
							ImagePagerActivity.class);
					intent.putExtra("position", position - 1);
					intent.putExtra("intent_obj", iString);
					startActivity(intent);
				}
			}
		});
		// The like line stays hidden until addZanNames fills it.
		zanlist.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buttonttext:// 提交留言
			// Whitespace-only input is trimmed to empty and nothing is sent.
			String str = input.getText().toString().trim();
			if (!StringUtils.isEmpty(str)) {
				// The same values are put both into the request and into commentVo, so the local
				// copy matches what the server stored once its id comes back; from_user_id -1
				// marks a reply to the post itself and not to another user.
				commentVo = new CommentVo();
				PostCommentTask task = new PostCommentTask(context, true);
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				list.add(new BasicNameValuePair("sc_type", "4"));
				commentVo.sc_type = 4;

				list.add(new BasicNameValuePair("sc_src_id", String
						.valueOf(vo.ci_id)));
				commentVo.sc_src_id = vo.ci_id;

				list.add(new BasicNameValuePair("content", str));
				commentVo.sc_content = str;

				MyApplication application;
				// This local UserVo hides the vo field for the rest of this case, so vo.userId
				// here is the logged-in user and not the post's author.
				UserVo vo;
				application = (MyApplication) getApplicationContext();
				vo = application.getUserUtil().getUserVo();
				list.add(new BasicNameValuePair("user_id", String
						.valueOf(vo.userId)));
				commentVo.user_id = vo.userId;

				list.add(new BasicNameValuePair("from_user_id", "-1"));
				commentVo.from_id = -1;

				String url = "http://203.0.113.10:83/service/StudentInfo/PostComment.svc";
				task.execute(url, list);
			}
			break;
		case R.id.buttonZan:
			// 点赞
			MyApplication application = (MyApplication) getApplicationContext();
			UserVo userVo = application.getUserUtil().getUserVo();
			// Skips the request if the local cache already holds a like by this user; if the
			// lookup throws, the error is ignored and the like is sent anyway.
			try {

				List<DataItem> datas = MyApplication.getInstance_2()
						.getUpsDao()
						.getUpsByUser(4, vo.ci_id, userVo.userId);

				if (datas.size() > 0) {
					Toast.makeText(context, "已经点赞", Toast.LENGTH_SHORT).show();
					return;
				}
			} catch (Exception e) {
			}

			FavoriteTask task = new FavoriteTask(context, true);
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("su_type", "4"));
			list.add(new BasicNameValuePair("su_src_id", String
					.valueOf(vo.ci_id)));
			list.add(new BasicNameValuePair("user_id", String
					.valueOf(userVo.userId)));

			String url = "http://203.0.113.10:83/service/StudentInfo/PostUp.svc";
			task.execute(url, list);

			break;
		case R.id.buttonPl:
			// 留言
			if (getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED) {
				((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
						.showSoftInput(input, 0);
			} else {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(this.getCurrentFocus()
						.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
			break;
		// Any other view registered with this listener, in practice the back title, closes the
		// screen.
		default:
			finish();
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		if (isChecked) {
			morePop.showAsDropDown(button, 0, 25);
		} else {
			morePop.dismiss();
		}
	}

	class PostCommentTask extends HttpTask {

		public PostCommentTask(Context context, Boolean showDialog) {
			super(context, showDialog);
		}

		/**
		 * An empty result does nothing, and "-1" means a server error. Otherwise a non-negative id
		 * gives the pending comment its id and the local time, saves it, appends its row and
		 * clears the input. The keyboard is hidden whether or not parsing succeeded.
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
						if (id >= 0) {
							if (commentVo != null) {
								commentVo.sc_id = id;
								commentVo.create_date = new DateUtils(
										new Date())
										.getString("yyyy-MM-dd HH:mm:ss");
								MyApplication.getInstance_2().getCommonDao()
										.insert(commentVo);
								addReply(commentVo);
								input.setText("");
							}
						}
					} catch (JSONException e) {
						Toast.makeText(context, "系统错误", Toast.LENGTH_SHORT)
								.show();
					}
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(MsgTrendsReplyActivity.this
							.getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}

		}
	}

	class DelTask extends HttpTask {

		public DelTask(Context context, Boolean showDialog) {
			super(context, showDialog);
		}

		/**
		 * A parse result of 1 means the server deleted the post; the local copy is then removed
		 * and RESULT_OK tells the caller to refresh before the screen closes.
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
						if (parser.parse(result) == 1) {
							Toast.makeText(context, "删除成功",
									Toast.LENGTH_SHORT).show();
							MyApplication.getInstance_2().getClassInfoDao().delete(vo.ci_id);
							MsgTrendsReplyActivity.this.setResult(RESULT_OK);
							MsgTrendsReplyActivity.this.finish();
						}else{
							Toast.makeText(context, "删除失败！",
									Toast.LENGTH_SHORT).show();
						}
					}  catch (JSONException e) {
						Toast.makeText(context, "系统错误", Toast.LENGTH_SHORT)
								.show();
					}
				}
			}

		}
	}

	/**
	 * Writes "赞 " followed by names separated by "、", then " 觉得很赞!", and styles it. len0 is the
	 * trimmed length of "赞 ", which is 1, so a separator goes in only once a name has made the
	 * text longer. For example, likers Ann and Bo give "赞 Ann、Bo 觉得很赞!". The first character is
	 * replaced by the hand icon, and characters from index len0 up to len1, which are the space
	 * and the names, are colored blue. Likers who are neither the logged-in user nor classmates
	 * are skipped.
	 */
	private void addZanNames(List<DataItem> datas) {
		zanlist.setText("赞 ");
		int len0 = zanlist.getText().toString().trim().length();
		MyApplication application = (MyApplication) getApplicationContext();
		UserVo login = application.getUserUtil().getUserVo();
		int count = datas.size();
		for (int i = 0; i < count; i++) {
			UserVo userVo = null;
			UpsVo upsVo = (UpsVo) datas.get(i);
			if (login.userId == upsVo.up_id) {
				userVo = login;
			}
			if (userVo == null) {
				userVo = application.getUserUtil().getUserFromClassMate(
						upsVo.up_id);
			}
			if (userVo != null) {
				if (zanlist.getText().toString().trim().length() > len0) {
					zanlist.append("、");
				}
				zanlist.append(userVo.getUserName());
			}
		}
		int len1 = zanlist.getText().toString().trim().length();
		zanlist.append(" 觉得很赞!");

		// The span indices were measured on the trimmed text before toDBC, so they only line up if
		// that conversion keeps the text length unchanged.
		String str = StringUtils.toDBC(zanlist.getText().toString().trim());
		SpannableString ss = new SpannableString(str);
		Drawable d = getResources().getDrawable(R.drawable.zanhand);
		d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
		ss.setSpan(span, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

		ss.setSpan(new ForegroundColorSpan(Color.BLUE), len0, len1,
				SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
		zanlist.setText(ss);
		zanlist.setVisibility(View.VISIBLE);

	}

	/**
	 * Adds one reply row: the author's name in blue, then "回复" and the target's name in blue when
	 * from_id is positive, then ":" and the text. For example, "Li回复Wang:hi" gets blue spans [0,2)
	 * and [4,8). With no target, len20 and len21 stay 0 and the second span is empty. The row is
	 * dropped if either user cannot be resolved.
	 */
	private void addReply(CommentVo obj) {
		TextView tv = (TextView) inflater.inflate(R.layout.listview_tvreturn,
				null);
		MyApplication application = (MyApplication) getApplicationContext();
		UserVo userVo = application.getUserUtil().getUserFromClassMate(
				obj.user_id);
		if (userVo == null) {
			UserVo login = application.getUserUtil().getUserVo();
			if (login != null && login.userId == obj.user_id) {
				userVo = login;
			}
		}
		if (userVo != null) {
			String name1 = userVo.getUserName();
			StringBuffer sb = new StringBuffer();
			sb.append(name1);
			int len10 = 0;
			int len11 = name1.length();
			int len20 = 0;
			int len21 = 0;
			if (obj.from_id > 0) {
				userVo = application.getUserUtil().getUserFromClassMate(
						obj.from_id);
				if (userVo == null) {
					return;
				}
				String name2 = userVo.getUserName();
				sb.append("回复");
				len20 = sb.length();
				sb.append(name2);
				len21 = sb.length();
			}
			sb.append(":");
			sb.append(obj.sc_content);
			SpannableString ss = new SpannableString(sb.toString());
			ss.setSpan(new ForegroundColorSpan(Color.BLUE), len10, len11,
					SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.setSpan(new ForegroundColorSpan(Color.BLUE), len20, len21,
					SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
			tv.setText(ss);
			returns.addView(tv);
		}
	}

	/**
	 * Tags the image with its URL plus its index among the parent's children, so the async
	 * callback can find the same view again by tag and skip it if the view is gone. Only i equal
	 * to 3 adds padding.
	 */
	private void setImg(final LinearLayout ll, String str, int w, int h, int i) {
		ImageView view = (ImageView) inflater.inflate(R.layout.listview_img,
				null);
		view.setId(ll.getChildCount()); // 设置其ID为父布局子view的个数。
		ll.addView(view);
		switch (i) {
		case 3:
			view.setPadding(2, 2, 2, 2);
			break;
		}
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
		params.width = w;
		params.height = h;
		view.setScaleType(ImageView.ScaleType.CENTER_CROP);
		view.setOnClickListener(clickListener);
		final String imgTag = str + view.getId();
		view.setTag(imgTag);
		ImageLoader il = new ImageLoader(context, str, 0, 0,
				new ImageLoader.Callback() {
					@Override
					public void postLoad(ImageLoader loader) {
						ImageView temp = (ImageView) ll
								.findViewWithTag(imgTag);
						if (temp != null) {
							if (loader.bitmap == null) {
								temp.setBackgroundResource(MyApplication
										.getDefaultAvatar());
							} else {
								temp.setImageBitmap(loader.bitmap);
							}
						}
					}
				});
		il.execute(0);
	}

	/**
	 * Redraws the replies from the local cache, printing any error; likes are drawn only when the
	 * cache has some, and errors there are ignored.
	 */
	private void getLocalComments() {

		try {
			returns.removeAllViews();
			List<DataItem> datas = MyApplication.getInstance_2().getCommonDao()
					.getCommentBySrc(4, vo.ci_id);
			int count = datas.size();
			for (int i = 0; i < count; i++) {
				CommentVo obj = (CommentVo) datas.get(i);
				addReply(obj);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			List<DataItem> datas = MyApplication.getInstance_2().getUpsDao()
					.getUpsBySrc(4, vo.ci_id);

			if (datas.size() > 0) {
				addZanNames(datas);
			}
		} catch (Exception e) {
		}

	}

	private void getComments() {
		GetCommentsTask task = new GetCommentsTask(context, true);
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("sc_type", "4"));

		list.add(new BasicNameValuePair("sc_src_id", String.valueOf(vo.ci_id)));

		String url = "http://203.0.113.10:83/service/StudentInfo/GetCommentBySrc.svc";
		task.execute(url, list);
	}

	class GetCommentsTask extends HttpTask {

		public GetCommentsTask(Context context, Boolean showDialog) {
			super(context, showDialog);
		}

		/**
		 * If parsing throws, the error is only printed and the parser's lists are still checked. A
		 * non-null reply list replaces the cached replies for this post and redraws the rows.
		 * Likes replace the cache only when the server sends at least one, so an empty like list
		 * leaves the old cached likes untouched.
		 */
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
					List<DataItem> datas = parser.list;
					if (datas != null) {
						CommonDao dao = MyApplication.getInstance_2()
								.getCommonDao();
						dao.deletesBySrc(4, vo.ci_id);
						dao.inserts(datas);
						try {
							returns.removeAllViews();
							int count = datas.size();
							for (int i = 0; i < count; i++) {
								CommentVo obj = (CommentVo) datas.get(i);
								addReply(obj);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					List<Integer> ups = parser.ups;
					if (ups != null && ups.size() > 0) {
						UpsDao dao = MyApplication.getInstance_2().getUpsDao();
						dao.deletesBySrc(4, vo.ci_id);
						List<DataItem> temp = new ArrayList<DataItem>();
						int count = ups.size();
						for (int i = 0; i < count; i++) {
							UpsVo uvo = new UpsVo();
							uvo.std_id = vo.ci_id;
							uvo.std_type = 4;
							uvo.up_id = ups.get(i);
							dao.insert(uvo);
							temp.add(uvo);
						}
						addZanNames(temp);
					}
				}
			}

		}
	}

	class FavoriteTask extends HttpTask {

		public FavoriteTask(Context context, Boolean showDialog) {
			super(context, showDialog);
		}

		/**
		 * A result of 1 stores the user's like locally. If the like line is already visible, the "
		 * 觉得很赞!" suffix is cut off and "、name 觉得很赞!" is appended with "、name" in blue. Otherwise
		 * the line is built fresh with this single like.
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
						if (parser.parse(result) == 1) {
							MyApplication application = (MyApplication) getApplicationContext();
							UserVo login = application.getUserUtil().getUserVo();

							UpsVo uvo = new UpsVo();
							uvo.std_id = vo.ci_id;
							uvo.std_type = 4;
							uvo.up_id = login.userId;
							MyApplication.getInstance_2().getUpsDao()
									.insert(uvo);

							if (zanlist.getVisibility() == View.VISIBLE) {
								CharSequence csq = zanlist.getText();
								int num = csq.length();
								zanlist.setText(csq.subSequence(0, num
										- " 觉得很赞!".length()));
								StringBuffer sb = new StringBuffer();
								sb.append("、");
								sb.append(login.getUserName());
								int len1 = sb.length();
								sb.append(" 觉得很赞!");
								SpannableString ss = new SpannableString(
										sb.toString());
								ss.setSpan(new ForegroundColorSpan(Color.BLUE),
										0, len1,
										SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
								zanlist.append(ss);
							} else {
								List<DataItem> ids = new ArrayList<DataItem>();
								ids.add(uvo);
								addZanNames(ids);
							}
							Toast.makeText(context, "赞", Toast.LENGTH_SHORT)
									.show();
						} else {
							Toast.makeText(context, "点赞失败！",
									Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						Toast.makeText(context, "系统错误", Toast.LENGTH_SHORT)
								.show();
					}
				}
			}
		}
	}
}
