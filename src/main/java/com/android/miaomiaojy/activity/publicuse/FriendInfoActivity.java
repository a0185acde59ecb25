/*
 * Shows the profile of the user given by the "userId" extra and offers call, chat or add-friend
 * actions. onCreate looks that user up among cached friends: a cached friend gets call and chat
 * buttons, anyone else only the add-friend button. When online it always asks the server for the
 * profile through GetUserInfoTask, whose result replaces the field user and fills name, role,
 * classes, school, city and avatar; offline it shows the cached name, role and avatar, or closes
 * at once if the user isn't cached. AddFriendTask sends a friend request and reports the server's
 * reply code in a toast.
 */
package com.android.miaomiaojy.activity.publicuse;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.miaomiaojy.MyApplication;
import com.android.miaomiaojy.R;
import com.android.miaomiaojy.activity.MainActivity;
import com.android.miaomiaojy.activity.message.FriendChatActivity;
import com.obviza.AlwaysMarqueeTextView;
import com.utils.HttpTask;
import com.utils.ImageLoader;
import com.utils.StringUtils;
import com.utils.json.GetUserInfoParser;
import com.utils.json.MfParser;
import com.utils.vo.ClassVo;
import com.utils.vo.UserVo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

@SuppressLint("UseSparseArrays")
public class FriendInfoActivity extends Activity implements View.OnClickListener {
	private TextView back;
	ImageView backimg;
	ImageView headpic;
	TextView name;
	TextView part;
	AlwaysMarqueeTextView classin;
	TextView school;
	TextView city;
	LinearLayout imgs;
	Button addfriend;
	Button  toTel;
	Button  toTalk;
	LinearLayout LinearLayout;
	int picsWidth;
	int picsHeight;
	private Context context;
	private LayoutInflater inflater;
	private Resources resources;
	LinearLayout llfriends;
	int width;
	int height;
	int picWidth;
	int picHeight;
	private UserVo user;
	private int userId;
	View.OnClickListener imgClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			for (int i = 0; i < imgs.getChildCount(); i++) {
				view.getId();
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		// This id drives the friend lookup, the profile request, the friend request and the chat
		// extra.
		userId = bundle.getInt("userId");
		context = this;
		resources = getResources();
		inflater = LayoutInflater.from(context);
		// Example: a 1080-pixel screen gives a 1080x540 backdrop, a 216x216 avatar and 216x162 for
		// picsWidth and picsHeight.
		width = MainActivity.screenWidth;
		height = width / 2;
		picWidth = MainActivity.screenWidth / 5;
		picHeight = picWidth;
		picsWidth = picWidth;
		picsHeight = picsWidth * 3 / 4;
		setContentView(R.layout.activity_msgfriendinfo);
		LinearLayout = (LinearLayout) findViewById(R.id.LinearLayout);
		back = (TextView) findViewById(R.id.titleLeft);
		back.setText("个人资料");
		back.setOnClickListener(this);
		llfriends=(LinearLayout) findViewById(R.id.LinearLayoutfriends);
		toTel= (Button) findViewById(R.id.Buttontel);
		toTalk= (Button) findViewById(R.id.Buttontalk);
		toTel.setOnClickListener(this);
		toTalk.setOnClickListener(this);
		backimg = (ImageView) findViewById(R.id.ImageViewback);
		// The backdrop and avatar sizes are applied by changing the layout params objects the
		// views already hold.
		android.widget.FrameLayout.LayoutParams params=(android.widget.FrameLayout.LayoutParams) backimg.getLayoutParams();
		params.width=width;
		params.height=height;
		headpic = (ImageView) findViewById(R.id.ImageViewhead);
		android.widget.FrameLayout.LayoutParams params1=(android.widget.FrameLayout.LayoutParams) headpic.getLayoutParams();
		params1.width=picWidth;
		params1.height=picHeight;
		name = (TextView) findViewById(R.id.textViewname);
		part = (TextView) findViewById(R.id.textViewpart);
		classin = (AlwaysMarqueeTextView) findViewById(R.id.textViewclass);
		school = (TextView) findViewById(R.id.textViewschool);
		city = (TextView) findViewById(R.id.textViewcity);
		imgs = (LinearLayout) findViewById(R.id.LinearLayoutImgs);
		addfriend=(Button) findViewById(R.id.Buttonaddfriend);
		addfriend.setOnClickListener(this);
		imgs.setVisibility(View.INVISIBLE);
		// The built-in backdrop bitmap is scaled to the backdrop size before display.
		Bitmap bitmap=BitmapFactory.decodeResource(resources, R.drawable.backwall);
		bitmap=ImageLoader.zoomImage(bitmap,width,height);
		backimg.setImageBitmap(bitmap);
		MyApplication application=(MyApplication) getApplicationContext();
		// The cached friend goes into the field user, which GetUserInfoTask may later replace. The
		// call button and AddFriendTask read the field.
		user=application.getUserUtil().selectFriend(userId);
		if(user == null){
			addfriend.setVisibility(Button.VISIBLE);
			toTalk.setVisibility(Button.GONE);
			toTel.setVisibility(Button.GONE);
		}else{
			addfriend.setVisibility(Button.GONE);
			toTalk.setVisibility(Button.VISIBLE);
			toTel.setVisibility(Button.VISIBLE);
		}
		boolean bConnect = StringUtils.netWorkCheck(context);
		// finish does not end onCreate, but when the user is neither cached nor reachable none of
		// the later branches applies, so nothing else runs.
		if(user == null && !bConnect){
			Toast.makeText(context, "网络错误！", Toast.LENGTH_SHORT).show();
			finish();
		}
		if(user == null && bConnect){
			GetUserInfo();
		}
		if(user != null){
			// A cached friend is still fetched when online, so the screen shows server data rather
			// than the cache.
			if(bConnect){
				GetUserInfo();
			}else{
				name.setText(user.getUserName());
				part.setText(user.getTypeName());
				String avatar = user.gu_avatar;
				if (avatar != null && avatar.length() > 0) {
					new ImageLoader(context, avatar, picWidth, picHeight,
							new ImageLoader.Callback() {
								@Override
								public void postLoad(ImageLoader loader) {

									if (loader.bitmap == null) {
										headpic.setBackgroundResource(R.drawable.defaultphoto_round);
									} else {
										headpic.setImageBitmap(ImageLoader
												.getRoundedCornerBitmap(loader.bitmap));
									}
								}
							}).execute(0);
				} else {
					headpic.setBackgroundResource(R.drawable.defaultphoto_round);
				}
			}
		}
	}
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.Buttontel:
			// A call is offered only for a non-empty number, and a confirm dialog comes first
			// because ACTION_CALL dials straight away.
			if(user!=null&&user.userTel!=null&&user.userTel.length()>0){
					new AlertDialog.Builder(this)
					.setTitle("请确定 - " + user.userTel + " ?")
					.setPositiveButton("拨号", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,	int which) {
							Intent intent = new Intent();
							intent.setAction("android.intent.action.CALL");
							intent.setData(Uri.parse("tel:" + Uri.parse(user.userTel)));
							startActivity(intent);
						}
					}).setNegativeButton("取消", null).show();
			}
			else{
				Toast.makeText(context, "没有该用户的电话", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.Buttontalk:
			// The main handler is sent a bundle with PUSH_TYPE 256 and this user's id before the
			// chat opens; without a handler the message is skipped but the chat still opens.
			if (MyApplication.mainHandler != null) {
				Bundle bundle = new Bundle();
				bundle.putInt("PUSH_TYPE", 256);
				bundle.putInt("PUSH_SUB_TYPE", userId);
				Message message = MyApplication.mainHandler.obtainMessage();
				message.setData(bundle);
				MyApplication.mainHandler.sendMessage(message);
			}
			Intent intent = new Intent(context, FriendChatActivity.class);
			intent.putExtra("friendId", userId);
			startActivity(intent);
			break;
		case R.id.Buttonaddfriend:
			addFriend(userId, "请同意！");
			break;
		// Any other click, including the title text, closes the screen.
		default:
			finish();
			break;
		}
	}
	private void GetUserInfo(){
		GetUserInfoTask task = new GetUserInfoTask(context, true);
		List<NameValuePair> list= new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("userId", String.valueOf(userId)));
		String url="http://203.0.113.10:83/service/UserCenter/GetUsersInfo.au";
		task.execute(url,list);
	}
	
	private void addFriend(int destId,String message){
		AddFriendTask task = new AddFriendTask(context, true);
		List<NameValuePair> list= new ArrayList<NameValuePair>();
		MyApplication application=(MyApplication) getApplicationContext();
		// This local user is the logged-in account and shadows the viewed profile field; it
		// supplies srcId while destId is the viewed user.
		UserVo user=application.getUserUtil().getUserVo();
		list.add(new BasicNameValuePair("srcId", String.valueOf(user.userId)));
		list.add(new BasicNameValuePair("destId", String.valueOf(destId)));
		list.add(new BasicNameValuePair("message", message));
		String url="http://203.0.113.10:83/service/UserCenter/AddFriendRequest.au";
		task.execute(url,list);
	}
	
	class AddFriendTask extends HttpTask{

		public AddFriendTask(Context context, Boolean b) {
			super(context, b);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Empty and "-9" results produce no toast here.
			if(result!=null&&result.length()>0&&!"-9".equals(result)){
				int code = 0;
				MfParser parser = new MfParser();
				try {
					// If parsing throws, code stays 0, so after the parse-error toast the final
					// else branch also shows its toast.
					code = parser.parse(result);
				} catch (JSONException e) {
					Toast.makeText(context, "解析错误", Toast.LENGTH_SHORT).show();
				}
				if(code == 40){
					Toast.makeText(context, "已经添加该好友，请等待对方同意.", Toast.LENGTH_SHORT).show();
				}else if(code == 41){
					Toast.makeText(context, "已经是好友关系", Toast.LENGTH_SHORT).show();
				}else if(code == 1){
					// On code 1 the viewed profile, not the logged-in account, is stored in the
					// new-friend history with nfh_type 3; without a profile nothing is stored.
					if(user != null){
						user.nfh_type = 3;
						MyApplication.getInstance_2().getNewFriendHistoryDao().insert(user);
					}
					Toast.makeText(context, "已经添加该好友，请等待对方同意.", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(context, "未知错误.", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	class GetUserInfoTask extends HttpTask{

		public GetUserInfoTask(Context context, Boolean b) {
			super(context, b);
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(result!=null&&result.length()>0){
				// A "-9" result only gets a toast; any other non-empty result is parsed as profile
				// JSON.
				if("-9".equals(result)){
					Toast.makeText(context, "网络不可用", Toast.LENGTH_SHORT).show();
				}else{
					GetUserInfoParser parser = new GetUserInfoParser();
					try {
						parser.parse(result);
						// The parsed user replaces the field even when null, and a null profile
						// ends in the not-found toast and finish.
						user = parser.userVo;
						List<ClassVo> classes = parser.classes;
						if(classes != null){
							String className = "";
							String schoolName= "";
							String cityName = "";
							// Class names are joined with trailing commas, while school and city
							// keep the last class's values; classes A and B give "A,B," before
							// trimming.
							for(ClassVo _class:classes){
								className  +=  _class.className + ",";
								schoolName = _class.schoolName;
								cityName = _class.cityName;
							}
							// Drop the trailing comma
							classin.setText(className.length() > 0 ? className.substring(0,className.length()-1) : className);
							school .setText(schoolName);
							city.setText(cityName);
						}
						if(user!=null){
							name.setText(user.getUserName());
							part.setText(user.getTypeName());
							String avatar = user.gu_avatar;
							if (avatar != null && avatar.length() > 0) {
								new ImageLoader(context, avatar, picWidth, picHeight,
										new ImageLoader.Callback() {
											@Override
											public void postLoad(ImageLoader loader) {
	
												if (loader.bitmap == null) {
													headpic.setBackgroundResource(R.drawable.defaultphoto_round);
												} else {
													headpic.setImageBitmap(ImageLoader.getRoundedCornerBitmap(loader.bitmap));
												}
											}
										}).execute(0);
							} else {
								headpic.setBackgroundResource(R.drawable.defaultphoto_round);
							}
						}
						else{
							Toast.makeText(context, "没找到该用户", Toast.LENGTH_SHORT).show();
							finish();
						}
					} catch (JSONException e) {
						// A JSON error is only logged, so the screen keeps whatever was already
						// shown.
						e.printStackTrace();
					}
				}
			}
		}
	}
}
