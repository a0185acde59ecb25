/*
 * Edits the signed-in user's profile: name, phone, gender, blood type, whether others can find the
 * user, and the avatar. onCreate copies the stored UserVo's gender, blood type and search flag
 * into the working `user` object and fills the views. After that, the toggle, the checkbox and the
 * blood-type dialog change only `user`. Saving checks the fields, compares them with the stored
 * profile, and posts a JSON body through SetUserInfoTask. That task writes the values back into
 * the shared UserVo and persists them only when the server answers with code 1. A new photo goes
 * through HeadPhotoUtils and onActivityResult, which uploads the image and then registers the
 * returned URL as the avatar.
 */
package com.android.miaomiaojy.activity.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.android.miaomiaojy.MyApplication;
import com.android.miaomiaojy.R;
import com.android.miaomiaojy.activity.MainActivity;
import com.utils.Base64;
import com.utils.HeadPhotoUtils;
import com.utils.HttpTask;
import com.utils.ImageLoader;
import com.utils.StringUtils;
import com.utils.json.MfParser;
import com.utils.task.UploadImageTask;
import com.utils.vo.UserVo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("UseSparseArrays")
public class StgUserInfoActivity extends Activity implements View.OnClickListener,
		android.widget.CompoundButton.OnCheckedChangeListener {

	private Context context;
	private TextView back;
	LinearLayout LinearLayout;
	Button saveinfo;
	CheckBox ifSearch;
	ToggleButton sex;
	TextView blood,family;
	EditText name, tel;
	ImageView pic;
	/**
	 * Working copy of the editable fields. Name and phone are read from the EditTexts only when
	 * saving, so until then they stay unset here.
	 */
	UserVo user = new UserVo();
	/**
	 * Indexed directly by gu_blood_type, so a stored value must lie in 0..4; for example, 2 shows
	 * "AB型".
	 */
	String[] bloodStrs = new String[] { "A型", "B型", "AB型", "O型", "其他" };
	public int width, height;
	HeadPhotoUtils hsUtils;
	Uri tempPhotoUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// The avatar is a square one fifth of the screen width held by MainActivity; for example,
		// 1080 px gives 216 px. The same size is used to load and zoom avatar bitmaps.
		width = MainActivity.screenWidth / 5;
		height = width;
		setContentView(R.layout.activity_stguserinfo);

		// 获取
		LinearLayout = (LinearLayout) findViewById(R.id.LinearLayout);
		back = (TextView) findViewById(R.id.titleLeft);
		back.setText("个人设置");
		back.setOnClickListener(this);
		saveinfo = (Button) findViewById(R.id.btLogout);
		saveinfo.setOnClickListener(this);
		pic = (ImageView) findViewById(R.id.imageView1);
		// Resizes the avatar view to the computed square by changing its existing layout params.
		android.widget.LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) pic.getLayoutParams();
		params.width = width;
		params.height = height;
		pic.setOnClickListener(this);
		name = (EditText) findViewById(R.id.EditText1);
		sex = (ToggleButton) findViewById(R.id.toggleButton1);
		tel = (EditText) findViewById(R.id.EditText3);
		blood = (TextView) findViewById(R.id.EditText4);
		family = (TextView) findViewById(R.id.TextView1);
		family.setOnClickListener(this);
		ifSearch = (CheckBox) findViewById(R.id.CheckBox3);
		ifSearch.setOnCheckedChangeListener(this);
		// 事件
		MyApplication application=(MyApplication) getApplicationContext();
		final UserVo userOld = application.getUserUtil().getUserVo();
		blood.setOnClickListener(this);
		blood.setText(bloodStrs[userOld.gu_blood_type]);
		user.gu_blood_type = userOld.gu_blood_type;
		user.gu_can_search = userOld.gu_can_search;
		user.gu_gender = userOld.gu_gender;
		name.setText(userOld.getUserName());
		// Gender 2 maps to the checked state and any other value to unchecked, matching
		// onCheckedChanged, which writes 2 or 1.
		sex.setChecked(userOld.gu_gender == 2);
		// Attached after the initial setChecked, so loading the stored gender does not pass
		// through the callback.
		sex.setOnCheckedChangeListener(this);
		tel.setText(userOld.userTel);
		ifSearch.setChecked(userOld.gu_can_search == 1);
		// 准备人图
		pic.setBackgroundResource(MyApplication.getDefaultAvatar());
		String url = userOld.gu_avatar;
		if (url != null && url.length() > 0) {
			new ImageLoader(context, url, width, height,
					new ImageLoader.Callback() {
						@Override
						public void postLoad(ImageLoader loader) {
							// A failed load leaves a null bitmap, so the default avatar is kept.
							if (loader.bitmap == null) {
								pic.setBackgroundResource(MyApplication
										.getDefaultAvatar());
							} else {
								BitmapDrawable bd = new BitmapDrawable(
										loader.bitmap);
								pic.setBackgroundDrawable(bd);
							}
						}
					}).execute(0);
		} else {
			pic.setBackgroundResource(MyApplication.getDefaultAvatar());
		}

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only the checkbox and the gender toggle are registered here. They change the working
		// `user` only; the stored profile changes after a successful save.
		switch (buttonView.getId()) {
		case R.id.CheckBox3:
			if (isChecked) {
				user.gu_can_search = 1;
			} else {
				user.gu_can_search = 0;
			}
			break;
		case R.id.toggleButton1:
			if (isChecked) {
				// Checked means 2 and unchecked means 1, the same mapping onCreate reads back.
				user.gu_gender = 2;
			} else {
				user.gu_gender = 1;
			}
			break;

		}
	}

	/**
	 * Id 1 is the blood-type picker opened from the blood label. Because it is shown with
	 * showDialog, the framework creates it once and reuses it, so its initial selection comes from
	 * gu_blood_type at first creation.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case 1:
			DialogInterface.OnClickListener clikc = new DialogInterface.OnClickListener() {
				// Holds the pending choice. Tapping a list row (which ≥ 0) only updates it. Only
				// the neutral "确定" button (a negative `which`) commits it to `user` and the label,
				// and "取消" discards it.
				int check = user.gu_blood_type;

				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case DialogInterface.BUTTON_NEUTRAL:
						user.gu_blood_type = check;
						blood.setText(bloodStrs[user.gu_blood_type]);
						break;
					default:
						check = which;
						break;
					}

				}
			};
			dialog = new AlertDialog.Builder(context).setTitle("血型")
					.setSingleChoiceItems(bloodStrs, user.gu_blood_type, clikc)
					.setNegativeButton("取消", null)
					.setNeutralButton("确定", clikc).create();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// The button with this id is the save button.
		case R.id.btLogout:
			MyApplication application=(MyApplication) getApplicationContext();
			final UserVo vo = application.getUserUtil().getUserVo();
			user.setUserName(name.getText().toString());
			user.userTel=tel.getText().toString();
			// Checking stops at the first failure with a toast, and `break` leaves the switch
			// without sending anything.
			if (user.getUserName().length() <= 0) {
				Toast.makeText(context, "请填写正确的姓名", Toast.LENGTH_SHORT)
						.show();
				break;
			}
			if (user.userTel.length() <= 0) {
				Toast.makeText(context, "请填写正确的手机号", Toast.LENGTH_SHORT)
						.show();
				break;
			}
			// A non-empty phone number must also pass StringUtils.isMobile before the request is
			// built.
			if (!StringUtils.isMobile(user.userTel)) {
				Toast.makeText(context, "请填写正确的手机号", Toast.LENGTH_SHORT)
						.show();
				break;
			}
			// If all five fields match the stored profile, a toast is shown and no request is
			// sent.
			if (user.gu_blood_type == vo.gu_blood_type
					&& user.gu_can_search == vo.gu_can_search
					&& user.gu_gender == vo.gu_gender
					&& user.getUserName().equals(
							vo.getUserName()) && user.userTel
					.equals(vo.userTel)) {
				Toast.makeText(context, "没有检测到数据修改", Toast.LENGTH_SHORT)
						.show();
				break;
			}
			String json;
			try {
				json = makeUserInfoJson();
				if (json == null) {
					break;
				}
			} catch (JSONException e) {
				Toast.makeText(context, "数据错误", Toast.LENGTH_SHORT).show();
				break;
			}
			System.out.println(json);
			SetUserInfoTask task = new SetUserInfoTask(context, false);
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			// The user id and the JSON go as form pairs; SetUserInfoTask.onPostExecute handles the
			// reply.
			list.add(new BasicNameValuePair("userId", String
					.valueOf(vo.userId)));
			list.add(new BasicNameValuePair("jsonInfo", json));
			String svcurl = "http://203.0.113.10:83/service/UserCenter/SetUserInfo.au";
			task.execute(svcurl, list);
			break;
		case R.id.imageView1:
			// Each tap creates a new helper whose dialog starts the picker or camera; their
			// results come back to onActivityResult.
			hsUtils = new HeadPhotoUtils(this);
			hsUtils.makeDialog();
			break;
		case R.id.TextView1:
			startActivity(new Intent(context, StgUserInfoFamilyActivity.class));
			break;
		case R.id.EditText4:
			showDialog(1);
			break;
		default:
			// 返回
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (hsUtils == null && (requestCode == HeadPhotoUtils.IMAGE_REQUEST_CODE || requestCode == HeadPhotoUtils.CAMERA_REQUEST_CODE
				|| requestCode == HeadPhotoUtils.RESULT_REQUEST_CODE)) {
			hsUtils = new HeadPhotoUtils(this);
			// The camera wrote to the fixed capture file; a gallery result replaces this Uri.
			hsUtils.photoUri = Uri.fromFile(new File(hsUtils.path));
		}
		// Gallery and camera results go to makePoto. Only a RESULT_REQUEST_CODE result produces
		// the bitmap that is shown and uploaded below.
		if (requestCode == HeadPhotoUtils.IMAGE_REQUEST_CODE
				|| requestCode == HeadPhotoUtils.CAMERA_REQUEST_CODE) {
			hsUtils.makePoto(requestCode, resultCode, data);
		}else if (requestCode == HeadPhotoUtils.RESULT_REQUEST_CODE) {
			Bitmap bitmap = hsUtils.result(requestCode, resultCode, data);
			if (bitmap != null) {
				// The PNG bytes come from the bitmap before zoomImage scales it. So the upload
				// carries the unscaled image, and the view shows the resized copy.
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.PNG, 30, baos);
				byte[] imageBytes = baos.toByteArray();
		
				bitmap=ImageLoader.zoomImage(bitmap, width, height);
				pic.setImageBitmap(bitmap);
				// The Base64 text is sent as the "image" field, together with type "avatar".
				String imagestring = Base64.encodeBytes(imageBytes);
				UploadImageTask task = new UploadImageTask(context, true,
						new UploadImageTask.ResourceCallback() {

							@Override
							public void precessResult(String url, int result) {
								// Only result 1 starts the SetAvatar request. The URL is also
								// written into the in-memory profile at once, without waiting for
								// that reply.
								if (result == 1) {
									// 已经保存之后请求接口，设置头像
									AvatarTask task = new AvatarTask(context,
											false);
									MyApplication application=(MyApplication) getApplicationContext();
									final UserVo vo = application.getUserUtil()
											.getUserVo();
									List<NameValuePair> list = new ArrayList<NameValuePair>();
									list.add(new BasicNameValuePair("userId",
											String.valueOf(vo.userId)));
									list.add(new BasicNameValuePair("avatarAddress",
											url));
									String svcurl = "http://203.0.113.10:83/service/UserCenter/SetAvatar.au";
									task.execute(svcurl, list);
									vo.gu_avatar=url;
									
								}

							}

						});
				MyApplication application=(MyApplication) getApplicationContext();
				final UserVo vo = application.getUserUtil().getUserVo();
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				list.add(new BasicNameValuePair("userId", String
						.valueOf(vo.userId)));
				list.add(new BasicNameValuePair("image", imagestring));
				list.add(new BasicNameValuePair("type", "avatar"));
				String url = "http://203.0.113.10:83/service/Resource/UploadImage.svc";
				task.execute(url, list);
			}
		}

	}
	
	/**
	 * Reports only the "-9" reply, as network unavailable; any other reply from the avatar call is
	 * ignored.
	 */
	class AvatarTask extends HttpTask{

		public AvatarTask(Context context, Boolean proShow) {
			super(context, proShow);
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null && result.length() > 0) {
				if ("-9".equals(result)) {
					Toast.makeText(context, "网络不可用", Toast.LENGTH_SHORT).show();
				} 
			} 
		
		}
	}

	/**
	 * Builds the body from `user`; onClick copies name and phone in from the EditTexts before
	 * calling it. Example:
	 * {"UserRealName":"…","UserMobile":"…","Gender":2,"CanSearch":1,"BloodType":0}.
	 */
	private String makeUserInfoJson() throws JSONException {
		 JSONObject json = new JSONObject();
		 json.put("UserRealName", user.getUserName());
		 json.put("UserMobile",user.userTel);
		 json.put("Gender", user.gu_gender);
		 json.put("CanSearch", user.gu_can_search);
		 json.put("BloodType", user.gu_blood_type);
		 return json.toString();
	}

	class SetUserInfoTask extends HttpTask {
		public SetUserInfoTask(Context context, Boolean proShow) {
			super(context, proShow);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A null or empty reply shows nothing and keeps the screen open.
			if (result != null && result.length() > 0) {
				if ("-9".equals(result)) {
					Toast.makeText(context, "网络不可用", Toast.LENGTH_SHORT).show();
				} else {
					MfParser parser = new MfParser();
					int code;
					try {
						code = parser.parse(result);
						// Code 1 copies the working values into the shared UserVo, persists it,
						// returns result 1 and closes. Any other code, or a parse failure, falls
						// through to the "系统错误" toast.
						if (code == 1) {
							MyApplication application=(MyApplication) getApplicationContext();
							final UserVo userOld = application.getUserUtil().getUserVo();
							userOld.gu_blood_type = user.gu_blood_type;
							userOld.gu_can_search = user.gu_can_search ;
							userOld.gu_gender = user.gu_gender;
							userOld.setUserName(user.getUserName());
							user.setUserName(user.getUserName());
							userOld.userTel=user.userTel;
							application.getUserUtil().saveUserVo();
							Toast.makeText(context, "信息保存成功", Toast.LENGTH_SHORT).show();
							setResult(1);
							finish();
							return;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Toast.makeText(context, "系统错误", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
}
