/*
 * Shows one AdviceVo entry, taken from the intent's "adviceVo" extra, with its author, text, time,
 * up to six images and an optional voice clip, and lets the user comment on it or, if they wrote
 * it, delete it. onCreate fills the header views and then loads comments and likes, from the local
 * DAOs when offline or through GetCommentsTask otherwise. Each server call is an HttpTask subclass
 * whose onPostExecute parses the reply, updates local storage and then updates the views that
 * onCreate stored in fields. addReply draws one comment row and addZanNames rebuilds the like
 * line, so vo and the view fields must be set before any task finishes.
 */
package com.android.miaomiaojy.activity.grownote;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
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
import com.utils.vo.studentinfo.AdviceVo;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

/**
 * A detail screen for one AdviceVo: the header, a column of comment rows, a like line, a comment
 * box and an owner-only menu whose delete item calls the server.
 */
@SuppressLint("UseSparseArrays")
public class GntWishReplyActivity extends Activity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {
	/**
	 * Title-bar view whose text is set to the screen label; its clicks reach the default branch of
	 * onClick, which closes the activity.
	 */
	private TextView back;
	EditText input;
	Button send;
	ImageView pic;
	private Context context;
	// 昵称
	TextView nametitle;
	TextView info;
	TextView time;
	/**
	 * Pixel sizes set once in onCreate: width/height for the square avatar, width1/height1 for the
	 * content area beside it at 4:3, and width2/height2 and width3/height3 for a half and a third
	 * of that width at the same ratio.
	 */
	public int width = 0;
	public int height = 0;
	public int width1 = 0;
	public int height1 = 0;
	public int width2 = 0;
	public int height2 = 0;
	public int width3 = 0;
	public int height3 = 0;

	TextView voice;
	/**
	 * Created on the first voice tap and reused, so later taps can stop a clip that is already
	 * playing; onStop stops it.
	 */
	Player player;
	/**
	 * The entry shown here; every request, DAO query and image list is keyed by its adv_id or
	 * built from its fields.
	 */
	AdviceVo vo;

	/**
	 * Holds the comment rows; addReply appends to it and the load paths clear it first so rows are
	 * not duplicated.
	 */
	LinearLayout returns;
	TextView zan;
	TextView pinglun;
	/**
	 * Like line built by addZanNames; FavoriteTask checks whether it is visible to decide between
	 * appending one name and a full rebuild.
	 */
	TextView zanlist;
	/**
	 * Toggle for the owner menu; its checked state follows the popup, since checking shows morePop
	 * and dismissing morePop unchecks it.
	 */
	CheckBox more;

	private ListPop morePop;

	private CUImageSix cuImageSix;

	/**
	 * The comment being posted, filled in by onClick and completed with the server id and a
	 * timestamp by PostCommentTask before it is stored and drawn.
	 */
	CommentVo commentVo;

	private LayoutInflater inflater;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		context = this;
		inflater = LayoutInflater.from(context);
		// Worked example: a screen 1080 px wide gives an avatar of 216 x 216; if dip2px(5) returns
		// 15, width1 = 849, height1 = 636, width2 = 424, height2 = 318, width3 = 283 and height3 =
		// 212, the int casts dropping fractions.
		width = MainActivity.screenWidth / 5;
		height = width;
		width1 = (MainActivity.screenWidth - width)
				- HardwareUtils.dip2px(context, 5.0F);
		height1 = (int) ((float) width1 * 3 / 4);
		width2 = (int) ((float) width1 / 2);
		height2 = (int) ((float) width2 * 3 / 4);
		width3 = (int) ((float) width1 / 3);
		height3 = (int) ((float) width3 * 3 / 4);

		MyApplication application = (MyApplication) this.getApplicationContext();
		vo = (AdviceVo) bundle.getSerializable("adviceVo");

		setContentView(R.layout.activity_msgtrendsreply);

		morePop = new ListPop(context);
		morePop.setOnDismissListener(onDismissListener);
		morePop.setItemClickListener(morePopClickListener);

		back = (TextView) findViewById(R.id.titleLeft);
		back.setText("寄语");
		back.setOnClickListener(this);
		input = (EditText) findViewById(R.id.editTextsend);
		send = (Button) findViewById(R.id.buttonttext);
		send.setOnClickListener(this);
		pic = (ImageView) findViewById(R.id.imageViewtalk);
		// The avatar's layout params are changed in place, so it is drawn at the width x height
		// square computed above.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) pic
				.getLayoutParams();
		params.width = width;
		params.height = height;
		nametitle = (TextView) findViewById(R.id.textViewtalkTitle);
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
		more.setOnCheckedChangeListener(this);
		// 点赞按钮隐藏且不可点击
		zan.setVisibility(View.INVISIBLE);
		zan.setOnClickListener(null);
		pinglun.setOnClickListener(this);

		try {
			// Only the author of the entry gets the menu, and its single item "删除" goes in at list
			// position 0, which is the position morePopClickListener handles as delete; other
			// users do not see the checkbox.
			if (vo.user_id == application.getUserUtil().getUserVo().userId) {
				// 删除
				pvo = new PopVo();
				pvo.id = 0;
				pvo.title = "删除";
				morePop.adapter.addData(pvo);

				zan.setVisibility(View.GONE);
				more.setVisibility(View.VISIBLE);

			} else {
				more.setVisibility(View.GONE);
			}
			morePop.adapter.notifyDataSetChanged();
		} catch (Exception e2) {
			e2.printStackTrace();
		}

		if (vo != null) {
			// Offline, comments and likes come from the local DAOs; online, GetCommentsTask
			// fetches them and replaces those local copies.
			boolean isConnect = StringUtils.netWorkCheck(context);
			if (!isConnect) {
				getLocalComments();
			} else {
				getComments();
			}

			try {
				time.setVisibility(View.VISIBLE);
				DateUtils now = new DateUtils();
				DateUtils timer = new DateUtils(vo.adv_date,
						"yyyy-MM-dd HH:mm:ss");
				// An entry older than today by at least a day shows its full date and time; one
				// from the same day shows only hours and minutes.
				if (now.dValue(timer).day_dv > 0) {
					time.setText(timer.getString("yyyy-MM-dd HH:mm:ss"));
				} else {
					time.setText(timer.getString("HH:mm"));
				}
			} catch (Exception e1) {
				e1.printStackTrace();
				time.setVisibility(View.INVISIBLE);
			}

			// The author is looked up first among friends, then in the contact DAO, and only if
			// both miss is GetUserInfoTask started; until it answers, the title shows "匿名" and the
			// default avatar.
			UserVo user = application.getUserUtil().selectFriend(vo.user_id);
			if (user == null) {
				user = MyApplication.getInstance_2().getContactDao()
						.getFriend(vo.user_id);
			}
			if (user == null) {
				GetUserInfoTask task = new GetUserInfoTask(context, true);
				List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
				valuePairs.add(new BasicNameValuePair("userId", String
						.valueOf(vo.user_id)));
				String url = "http://203.0.113.10:83/service/UserCenter/GetUsersInfo.au";

				task.execute(url, valuePairs);

			}

			nametitle.setText((user == null ? "匿名" : user.getUserName()) + "-"
					+ vo.adv_title);
			info.setText(vo.adv_content);

			// Empty image fields are skipped, so the list keeps only the images present, in field
			// order; with image1 and image3 set it holds two URLs.
			List<String> listImageUrls = new ArrayList<String>();
			if (!TextUtils.isEmpty(vo.adv_image1)) {
				listImageUrls.add(vo.adv_image1);
			}
			if (!TextUtils.isEmpty(vo.adv_image2)) {
				listImageUrls.add(vo.adv_image2);
			}
			if (!TextUtils.isEmpty(vo.adv_image3)) {
				listImageUrls.add(vo.adv_image3);
			}
			if (!TextUtils.isEmpty(vo.adv_image4)) {
				listImageUrls.add(vo.adv_image4);
			}
			if (!TextUtils.isEmpty(vo.adv_image5)) {
				listImageUrls.add(vo.adv_image5);
			}
			if (!TextUtils.isEmpty(vo.adv_image6)) {
				listImageUrls.add(vo.adv_image6);
			}
			cuImageSix.setListImageUrls(listImageUrls, width3, height3);
			cuImageSix.setCUImageClickListener(new CUImageSix.CUImageClickListener() {

				@Override
				public void onImageClicked(View v, int index, String path) {
					// The pager gets every present image joined with a trailing "|", for example
					// "a|c|", in the same order as listImageUrls, and is opened at index - 1, so
					// an index of 1 opens the first image.
					String images = "";
					if (!TextUtils.isEmpty(vo.adv_image1)) {
						images += vo.adv_image1 + "|";
					}

					if (!TextUtils.isEmpty(vo.adv_image2)) {
						images += vo.adv_image2 + "|";
					}

					if (!TextUtils.isEmpty(vo.adv_image3)) {
						images += vo.adv_image3 + "|";
					}
					if (!TextUtils.isEmpty(vo.adv_image4)) {
						images += vo.adv_image4 + "|";
					}
					if (!TextUtils.isEmpty(vo.adv_image5)) {
						images += vo.adv_image5 + "|";
					}

					if (!TextUtils.isEmpty(vo.adv_image6)) {
						images += vo.adv_image6 + "|";
					}
					if (!TextUtils.isEmpty(images)) {
						Intent intent = new Intent(GntWishReplyActivity.this,
								ImagePagerActivity.class);
						intent.putExtra("position", index - 1);
						intent.putExtra("intent_obj", images);
						startActivity(intent);
					}
				}
			});

			pic.setImageResource(R.drawable.xk);
			// The placeholder image is set first; the avatar replaces it with a rounded bitmap
			// when loading succeeds, or the default avatar is set as the background when the
			// bitmap is null.
			if (user != null && user.gu_avatar != null
					&& user.gu_avatar.length() > 0) {
				// 获取头像
				new ImageLoader(context, user.gu_avatar, width, height,
						new ImageLoader.Callback() {

							@Override
							public void postLoad(ImageLoader imageLoader) {
								if (imageLoader.bitmap == null) {
									pic.setBackgroundResource(MyApplication
											.getDefaultAvatar());
								} else {
									pic.setImageBitmap(ImageLoader
											.getRoundedCornerBitmap(imageLoader.bitmap));
								}
							}
						}).execute(0);
			} else {
				pic.setBackgroundResource(MyApplication.getDefaultAvatar());
			}
		} else {
			pic.setBackgroundResource(MyApplication.getDefaultAvatar());
		}

		// The label shows the clip length followed by one space per second, capped at 16 spaces by
		// the break: 3 gives "3'" and three spaces, 40 gives 16 spaces, and 0 or less shows "1'"
		// with none.
		if (!StringUtils.isEmpty(vo.adv_sound)) {
			voice.setVisibility(View.VISIBLE);
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < vo.adv_sound_length; i++) {
				sb.append(" ");
				if (i >= 15)
					break;
			}
			if (vo.adv_sound_length <= 0) {
				voice.setText(String.valueOf(1) + "'" + sb.toString());
			} else {
				voice.setText(String.valueOf(vo.adv_sound_length) + "'"
						+ sb.toString());
			}
		} else {
			voice.setVisibility(View.GONE);
		}

		// Hidden until addZanNames has at least one like to show.
		zanlist.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stops any clip still playing so sound does not go on once the screen is no longer
		// visible.
		if (player != null)
			player.stop();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buttonttext:
			// 评论
			String str = input.getText().toString().trim();
			// A blank or whitespace-only comment sends nothing.
			if (!StringUtils.isEmpty(str)) {
				commentVo = new CommentVo();
				PostCommentTask task = new PostCommentTask(context, true);
				List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
				// The request fields are copied into commentVo as they are added, so the stored
				// and drawn copy matches what was sent; from_id -1 makes addReply draw it as a
				// plain comment, not a reply.
				valuePairs.add(new BasicNameValuePair("sc_type", "3"));
				commentVo.sc_type = 3;
				valuePairs.add(new BasicNameValuePair("sc_src_id", String
						.valueOf(vo.adv_id)));
				commentVo.sc_src_id = vo.adv_id;
				valuePairs.add(new BasicNameValuePair("content", str));
				commentVo.sc_content = str;

				MyApplication application = (MyApplication) GntWishReplyActivity.this
						.getApplicationContext();
				UserVo userVo = application.getUserUtil().getUserVo();

				valuePairs.add(new BasicNameValuePair("user_id", String
						.valueOf(userVo.userId)));
				commentVo.user_id = userVo.userId;
				valuePairs
						.add(new BasicNameValuePair("from_user_id", String
								.valueOf("-1")));
				commentVo.from_id = -1;
				String url = "http://203.0.113.10:83/service/StudentInfo/PostComment.svc";
				task.execute(url, valuePairs);
			}
			break;
		case R.id.textViewtalkvoice:
			// 语音
			String path = "";
			try {
				// The clip is cached under the MD5 of its URL with an ".mp3" suffix, so one URL
				// always maps to one local file and is downloaded only once.
				path = MyApplication.SDCARD_VOICE_PATH
						+ MD5Utils.encrypt(vo.adv_sound.getBytes()) + ".mp3";
			} catch (Exception e) {
				e.printStackTrace();
			}
			final String url2 = path;
			File file = new File(path);
			// With no cached file, GetSoundTask is given the URL and the target path, and playback
			// starts only when it reports "1".
			if (!file.exists()) {
				// 下载
				GetSoundTask task = new GetSoundTask(context, true,
						new GetSoundTask.Callback() {
							@Override
							public void precessResult(String result) {
								if (!StringUtils.isEmpty(result)
										&& result.equals("1")) {

									if (player == null) {
										player = new Player(null);
									}
									player.wannaDo = new Player.WannaDo() {

										@Override
										public void wDo() {
										}

									};
									// Each tap toggles: it stops a clip that is playing, otherwise
									// it plays the cached file.
									if (player.mediaPlayer != null
											&& player.mediaPlayer.isPlaying()) {
										player.stop();
									} else {
										player.playUrl(url2);
									}

								} else {
									Toast.makeText(context, "读取声音失败！",
											Toast.LENGTH_SHORT).show();
								}
							}

						});
				task.execute(vo.adv_sound, path);
			} else {
				// 直接播放
				if (StringUtils.isEmpty(path)) {
					Toast.makeText(context, "读取声音失败！", Toast.LENGTH_SHORT)
							.show();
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
						player.playUrl(url2);
					}

				}
			}
			break;
		// zan's click listener is cleared in onCreate, so this branch runs only if a listener is
		// set on it again.
		case R.id.buttonZan:
			// 点赞
			MyApplication application = (MyApplication) GntWishReplyActivity.this
					.getApplicationContext();
			UserVo userVo = application.getUserUtil().getUserVo();

			try {
				// A like already stored locally for this user and entry ends the click with a
				// toast and no request; a failed lookup is ignored and the request is sent.
				List<DataItem> datas = MyApplication.getInstance_2()
						.getUpsDao().getUpsByUser(3, vo.adv_id, userVo.userId);
				if (datas.size() > 0) {
					Toast.makeText(context, "已经点赞", Toast.LENGTH_SHORT).show();
					return;
				}
			} catch (Exception e) {
			}

			FavoriteTask task = new FavoriteTask(context, true);
			List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();

			valuePairs.add(new BasicNameValuePair("su_type", "3"));
			valuePairs.add(new BasicNameValuePair("su_src_id", String
					.valueOf(vo.adv_id)));
			valuePairs.add(new BasicNameValuePair("user_id", String
					.valueOf(userVo.userId)));
			String url = "http://203.0.113.10:83/service/StudentInfo/PostUp.svc";
			task.execute(url, valuePairs);
			break;
		case R.id.buttonPl:
			// The comment button only toggles the keyboard; sending is done by buttonttext.
			MTool.showOrHideKeyboard(GntWishReplyActivity.this);
			break;
		default:
			finish();
			break;
		}

	}

	private PopVo pvo;

	/**
	 * Shows the owner menu 25 px below the checkbox when checked and dismisses it when unchecked.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// 弹出popWindow
		if (isChecked) {
			morePop.showAsDropDown(buttonView, 0, 25);
		} else {
			morePop.dismiss();
		}

	}

	/**
	 * Unchecks the toggle whenever the popup closes by any means, such as a tap outside or a
	 * dismiss after an item click, so the next tap opens it again.
	 */
	PopupWindow.OnDismissListener onDismissListener = new PopupWindow.OnDismissListener() {
		@Override
		public void onDismiss() {
			more.setChecked(false);
		}
	};

	/**
	 * Finds which image was tapped by stripping the view id's digits from the front of its tag: id
	 * 123 with tag "123abc" leaves "abc", which is matched against the six image fields to get a
	 * position from 0 to 5, or 0 if none match.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			String tag = v.getTag().toString();
			tag = tag.substring(String.valueOf(id).length());
			int position = 0;
			if (tag != null) {
				if (tag.equals(vo.adv_image1)) {
					position = 0;
				} else if (tag.equals(vo.adv_image2)) {
					position = 1;
				} else if (tag.equals(vo.adv_image3)) {
					position = 2;
				} else if (tag.equals(vo.adv_image4)) {
					position = 3;
				} else if (tag.equals(vo.adv_image5)) {
					position = 4;
				} else if (tag.equals(vo.adv_image6)) {
					position = 5;
				}
			}

			String images = "";

			if (!TextUtils.isEmpty(vo.adv_image1)) {
				images = images + vo.adv_image1 + "|";
			}

			if (!TextUtils.isEmpty(vo.adv_image2)) {
				images = images + vo.adv_image2 + "|";
			}

			if (!TextUtils.isEmpty(vo.adv_image3)) {
				images = images + vo.adv_image3 + "|";
			}
			if (!TextUtils.isEmpty(vo.adv_image4)) {
				images = images + vo.adv_image4 + "|";
			}
			if (!TextUtils.isEmpty(vo.adv_image5)) {
				images = images + vo.adv_image5 + "|";
			}

			if (!TextUtils.isEmpty(vo.adv_image6)) {
				images = images + vo.adv_image6 + "|";
			}

			if (!TextUtils.isEmpty(images)) {
				Intent intent = new Intent(GntWishReplyActivity.this,
						ImagePagerActivity.class);
				intent.putExtra("position", position);
				intent.putExtra("intent_obj", images);
				startActivity(intent);
			}
		}
	};

	AdapterView.OnItemClickListener morePopClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// Position 0 is the only item, the owner's delete entry added in onCreate; other
			// positions just close the popup.
			switch (position) {
			case 0:
				// 删除
				DelTask task = new DelTask(context, true);
				List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();

				valuePairs.add(new BasicNameValuePair("advice_id", String
						.valueOf(vo.adv_id)));

				String url = "http://203.0.113.10:83/service/StudentInfo/DeleteAdvices.svc";
				task.execute(url, valuePairs);
				break;

			default:
				break;
			}

			// Dismissing also fires onDismissListener, which unchecks the toggle.
			morePop.dismiss();
		}
	};

	class PostCommentTask extends HttpTask {

		public PostCommentTask(Context context, Boolean isTips) {
			super(context, isTips);

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// An empty reply does nothing, and "-1" shows a server error toast.
			if (result != null && result.length() > 0) {
				if ("-1".equals(result)) {
					Toast.makeText(context, "服务器错误！", Toast.LENGTH_SHORT).show();
				} else {
					InsertResultParser parser = new InsertResultParser();
					try {
						parser.parse(result);
						int id = parser.id;
						// A non-negative id means the comment was saved: commentVo gets that id
						// and the current time, is stored in CommonDao, added as a row, and the
						// input is cleared.
						if (id >= 0 && commentVo != null) {
							commentVo.sc_id = id;
							DateUtils timer = new DateUtils(new Date());
							commentVo.create_date = timer
									.getString("yyyy-MM-dd HH:mm:ss");
							MyApplication.getInstance_2().getCommonDao()
									.insert(commentVo);

							// 添加父
							addReply(commentVo);
							input.setText("");
						}
					} catch (JSONException e) {
						Toast.makeText(context, "系统错误", Toast.LENGTH_SHORT)
								.show();
					}

					// 让输入法消失
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);

				}
			}
		}

	}
	
	/**
	 * Draws one comment as "name:content", or "name回复name2:content" when from_id is positive, with
	 * the names in blue, and appends it to returns; nothing is added if the author or the
	 * replied-to user cannot be found.
	 */
	private void addReply(CommentVo obj) {
		TextView tv = (TextView) inflater.inflate(R.layout.listview_tvreturn,
				null);
		MyApplication application = (MyApplication) GntWishReplyActivity.this
				.getApplicationContext();
		UserVo userVo = application.getUserUtil().getUserVo();
		// 直接取本地数据库
		if (userVo == null || userVo.userId != obj.user_id) {
			userVo = application.getUserUtil().selectFriend(obj.user_id);
		}
		if (userVo != null) {
			String name1 = userVo.getUserName();
			StringBuffer sb = new StringBuffer();
			sb.append(name1);
			int name1Start = 0;
			int name1End = name1.length();
			String name2 = null;
			int name2Start = 0;
			int name2End = 0;
			// Worked example: author "Ann", reply to "Bob" and text "hi" builds "Ann回复Bob:hi" with
			// blue spans 0–3 and 5–8; without a reply the second span is left at 0–0.
			if (obj.from_id > 0) {
				// 包含回复
				userVo = application.getUserUtil().selectFriend(obj.from_id);
				if (userVo == null) {
					return;
				}
				name2 = userVo.getUserName();
				sb.append("回复");
				name2Start = sb.length();
				sb.append(name2);
				name2End = sb.length();
			}

			sb.append(":");
			sb.append(obj.sc_content);

			SpannableString ss = new SpannableString(sb.toString());
			ss.setSpan(new ForegroundColorSpan(Color.BLUE), name1Start,
					name1End, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.setSpan(new ForegroundColorSpan(Color.BLUE), name2Start,
					name2End, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			tv.setText(ss);
			returns.addView(tv);
		}

	}
	
	private void getLocalComments() {
		try {
			// Old rows are removed first so calling this again does not duplicate comments.
			returns.removeAllViews();
			List<DataItem> datas = MyApplication.getInstance_2().getCommonDao()
					.getCommentBySrc(3, vo.adv_id);
			int count = datas.size();
			for (int i = 0; i < count; i++) {
				// 评论回复的添加
				addReply((CommentVo) datas.get(i));
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// 添加点赞
		try {
			List<DataItem> datas = MyApplication.getInstance_2().getUpsDao()
					.getUpsBySrc(3, vo.adv_id);
			if (datas.size() > 0) {
				addZanNames(datas);
			}
		} catch (Exception e) {
		}
	}

	private void getComments() {
		GetCommentsTask task = new GetCommentsTask(context, true);
		List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
		valuePairs.add(new BasicNameValuePair("sc_type", "3"));
		valuePairs.add(new BasicNameValuePair("sc_src_id", String
				.valueOf(vo.adv_id)));
		String url = "http://203.0.113.10:83/service/StudentInfo/GetCommentBySrc.svc";
		// Started through HttpTask.executeMyAsyncTask rather than execute, unlike the other
		// requests in this class.
		HttpTask.executeMyAsyncTask(task, url, valuePairs);
	}

	/* 获取评论 ************************************************ */
	class GetCommentsTask extends HttpTask {

		public GetCommentsTask(Context context, Boolean isTips) {
			super(context, isTips);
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
						// If parsing throws, the trace is printed and whatever lists the parser
						// holds are still used below.
						parser.parse(result);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					List<DataItem> datas = parser.list;
					// 添加父
					if (datas != null) {
						CommonDao dao = MyApplication.getInstance_2()
								.getCommonDao();
						dao.deletesBySrc(3, vo.adv_id);
						dao.inserts(datas);

						try {
							returns.removeAllViews();
							int count = datas.size();
							for (int i = 0; i < count; i++) {
								addReply((CommentVo) datas.get(i));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					// The likes come as user ids; when there are any, the stored likes for this
					// entry are replaced with one UpsVo per id and the like line is rebuilt from
					// them.
					List<Integer> ups = parser.ups;
					if (ups != null && ups.size() > 0) {
						UpsDao dao = MyApplication.getInstance_2().getUpsDao();
						dao.deletesBySrc(3, vo.adv_id);

						List<DataItem> temp = new ArrayList<DataItem>();

						int count = ups.size();
						for (int i = 0; i < count; i++) {
							UpsVo uvo = new UpsVo();
							uvo.std_id = vo.adv_id;
							uvo.std_type = 3;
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

	/* 点赞 ****************************************** */
	class FavoriteTask extends HttpTask {

		public FavoriteTask(Context context, Boolean isTips) {
			super(context, isTips);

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
						// A parse result of 1 means the like was accepted; it is stored in UpsDao
						// so the duplicate check in onClick finds it next time.
						if (res == 1) {
							MyApplication application = (MyApplication) GntWishReplyActivity.this
									.getApplicationContext();
							UserVo userVo = application.getUserUtil()
									.getUserVo();

							UpsVo uvo = new UpsVo();
							uvo.std_id = vo.adv_id;
							uvo.std_type = 3;
							uvo.up_id = userVo.userId;

							MyApplication.getInstance_2().getUpsDao()
									.insert(uvo);

							// If the line is already showing, its trailing " 觉得很赞!" is cut off
							// using that suffix's length, then "、" plus the user's name (blue) and
							// the suffix are appended; otherwise the line is built from this
							// single like.
							if (zanlist.getVisibility() == View.VISIBLE) {
								CharSequence csq = zanlist.getText();
								int length = csq.length();
								zanlist.setText(csq.subSequence(0, length
										- " 觉得很赞!".length()));
								StringBuffer sb = new StringBuffer();
								sb.append("、");
								sb.append(userVo.getUserName());
								int nameEnd = sb.length();
								sb.append(" 觉得很赞!");
								SpannableString ss = new SpannableString(sb
										.toString());
								ss.setSpan(new ForegroundColorSpan(Color.BLUE),
										0, nameEnd,
										Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
								zanlist.append(ss);
							} else {
								List<DataItem> ids = new ArrayList<DataItem>();
								ids.add(uvo);
								addZanNames(ids);
							}

							Toast.makeText(context, "赞", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(context, "点赞失败！", Toast.LENGTH_SHORT)
									.show();
						}
					} catch (JSONException e) {
						Toast.makeText(context, "系统错误", Toast.LENGTH_SHORT)
								.show();
					}
				}
			}
		}

	}

	/**
	 * Rebuilds the like line as "赞 name1、name2 觉得很赞!", taking the name from the current user for
	 * their own like and from classmates for others; likes whose user is not found are left out.
	 */
	private void addZanNames(List<DataItem> obj) {
		zanlist.setText("赞 ");
		// start is the trimmed length of "赞 ", which is 1, so the blue span begins just after the
		// first character.
		int start = zanlist.getText().toString().trim().length();
		MyApplication application = (MyApplication) GntWishReplyActivity.this
				.getApplicationContext();
		UserVo userVo = application.getUserUtil().getUserVo();

		int count = obj.size();
		for (int i = 0; i < count; i++) {
			UpsVo upsVo = (UpsVo) obj.get(i);
			UserVo tempUer = null;
			if (userVo.userId == upsVo.up_id) {
				tempUer = userVo;
			}

			if (tempUer == null) {
				tempUer = application.getUserUtil().getUserFromClassMate(
						upsVo.up_id);
			}
			if (tempUer != null) {
				zanlist.append(tempUer.getUserName());
				if (i != count - 1) {
					zanlist.append("、");
				}
			}
		}

		// Worked example: names "Ann" and "Bo" give "赞 Ann、Bo", whose trimmed length 8 becomes
		// end, so offsets 1 to 8 turn blue.
		int end = zanlist.getText().toString().trim().length();
		zanlist.append(" 觉得很赞!");

		// The offsets above are measured on the text before StringUtils.toDBC runs, and the spans
		// are applied to its result.
		String str = StringUtils.toDBC(zanlist.getText().toString().trim());
		SpannableString ss = new SpannableString(str);

		Drawable d = getResources().getDrawable(R.drawable.zanhand);
		d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
		// The first character "赞" is drawn as the zanhand icon, sized to its intrinsic bounds and
		// aligned to the baseline.
		ss.setSpan(span, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		ss.setSpan(new ForegroundColorSpan(Color.BLUE), start, end,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		zanlist.setText(ss);
		zanlist.setVisibility(View.VISIBLE);

	}

	/* 获取用户信息 ************************************************ */
	class GetUserInfoTask extends HttpTask {

		public GetUserInfoTask(Context context, Boolean isTips) {
			super(context, isTips);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null && result.length() > 0) {
				// This task treats "-9" as no network, not "-1" as the other tasks do.
				if ("-9".equals(result)) {
					Toast.makeText(context, "网络不可用", Toast.LENGTH_SHORT).show();
				} else {
					GetUserInfoParser parser = new GetUserInfoParser();
					try {
						int res = parser.parse(result);
						if (res == 1) {
							UserVo user = parser.userVo;
							if (user != null) {
								// 插入数据库
								MyApplication.getInstance_2().getContactDao()
										.insert(user, -2);

								// Replaces the "匿名" title and the default avatar set in onCreate.
								nametitle.setText(user.getUserName() + "-"
										+ vo.adv_title);

								if (user.gu_avatar != null
										&& user.gu_avatar.length() > 0) {
									// 获取头像
									new ImageLoader(context, user.gu_avatar,
											width, height, new ImageLoader.Callback() {
												@Override
												public void postLoad(
														ImageLoader imageLoader) {
													if (imageLoader.bitmap == null) {
														pic.setBackgroundResource(MyApplication
																.getDefaultAvatar());
													} else {
														pic.setImageBitmap(ImageLoader
																.getRoundedCornerBitmap(imageLoader.bitmap));
													}
												}
											}).execute(0);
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

	class DelTask extends HttpTask {

		public DelTask(Context context, Boolean isTips) {
			super(context, isTips);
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
						// When the server confirms, the entry is removed from the local advice
						// DAO, GntWishActivity.isFlush is set so that screen can refresh, and this
						// screen closes.
						if (res == 1) {
							MyApplication.getInstance_2().getAdviceDao()
									.delete(vo.adv_id);
							Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT)
									.show();
							GntWishActivity.isFlush = true;
							finish();
						} else {
							Toast.makeText(context, "删除失败！", Toast.LENGTH_SHORT)
									.show();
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
