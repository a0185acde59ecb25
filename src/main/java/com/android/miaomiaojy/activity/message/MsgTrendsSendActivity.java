/*
 * Lets a user write a class post (a title, required content and up to six pictures), publish it to
 * a web service, and keep a copy locally. Photos come back from the picker in onActivityResult.
 * Each one is downsampled, compressed to JPEG, Base64-encoded and uploaded at once by an
 * ImageTask, and each successful upload adds its returned URL to pictureUrls. Sending builds the
 * form from the text fields, the class extras and those URLs, fills a ClassInfoVo alongside it,
 * and runs SendTrendsTask. That task stores the object with the server's id and finishes the
 * activity, so a post only includes pictures whose uploads have already returned.
 */
package com.android.miaomiaojy.activity.message;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.localphotodemo.SelectPhotoActivity;
import com.android.localphotodemo.bean.PhotoInfo;
import com.android.localphotodemo.imageaware.RotateImageViewAware;
import com.android.localphotodemo.util.UniversalImageLoadTool;
import com.android.miaomiaojy.MyApplication;
import com.android.miaomiaojy.R;
import com.obviza.datetimepick.DTPPop;
import com.utils.Base64;
import com.utils.HttpTask;
import com.utils.ImageLoader;
import com.utils.StringUtils;
import com.utils.json.InsertResultParser;
import com.utils.json.ResourceParser;
import com.utils.vo.UserVo;
import com.utils.vo.studentinfo.ClassInfoVo;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

@SuppressLint("UseSparseArrays")
public class MsgTrendsSendActivity extends Activity implements View.OnClickListener {

	private Context context;
	/**
	 * Anchor view for the timed-send popup.
	 */
	private LinearLayout LinearLayout;// 提醒服务的选择信息
	// 发送动态
	private TextView back;

	private EditText title;// 动态标题
	private EditText content;// 编辑录入框
	private LinearLayout addPic;// 点击进入手机图库
	private TextView sendNow;// 即时发送
	private TextView sendTime;// 定时发送

	private LayoutInflater inflater;
	byte[] voiceBytes = null;
	/**
	 * Holds the thumbnails; its child count is what caps pictures at six, both before opening the
	 * picker and while adding results.
	 */
	private LinearLayout llImgs;
	List<byte[]> imgsList = new ArrayList<byte[]>();

	private int classId;
	private String className;
	/**
	 * Stays null until the first upload succeeds, and is then filled in the order upload replies
	 * arrive.
	 */
	private List<String> pictureUrls;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The launching intent must carry extras with classId and className; both are sent with
		// the post.
		Bundle extras = getIntent().getExtras(); 
		classId = extras.getInt("classId");
		className = extras.getString("className");
		// Kept so the inner tasks and the popup callback can show toasts.
		context=this;
		inflater = LayoutInflater.from(context);
		
		setContentView(R.layout.activity_msgtrendssend);

		LinearLayout = (LinearLayout) findViewById(R.id.LinearLayout);

		back = (TextView) findViewById(R.id.titleLeft);
		back.setText("发布动态");
		back.setOnClickListener(MsgTrendsSendActivity.this);
		title = (EditText) findViewById(R.id.editTextTitle);
		content = (EditText) findViewById(R.id.editTextinfo);
		addPic = (LinearLayout) findViewById(R.id.LinearLayoutpic);
		addPic.setOnClickListener(this);
		sendNow = (TextView) findViewById(R.id.TextViewNow);
		sendNow.setOnClickListener(this);
		sendTime = (TextView) findViewById(R.id.TextViewTime);
		sendTime.setOnClickListener(this);
		llImgs = (LinearLayout) findViewById(R.id.LinearLayoutImgs);
	}

	/**
	 * 回调接口
	 * 将活动回调信息包括进来
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 0 || requestCode == 1) {// 相机拍 || 图库获取图片
			if (resultCode == RESULT_OK) {
				List<PhotoInfo> phs = (List<PhotoInfo>) data
						.getSerializableExtra("img");
				Bitmap cameraBitmap = null;

				try {
					for (int i = 0; i < phs.size(); i++) {
						// Counts thumbnails already shown, so a second batch from the picker stops
						// at the same limit as the first.
						if (llImgs.getChildCount() >= 6) {
							Toast.makeText(context, "无法添加更多的图片", Toast.LENGTH_SHORT).show();
							break;
						}
						if(requestCode == 1){
							BitmapFactory.Options opts = new BitmapFactory.Options();
							opts.inJustDecodeBounds = true;
							 
							String path=phs.get(i).getPath_absolute();
							BitmapFactory.decodeFile(path,opts);
							int photoWidth = opts.outWidth;
							int photoHeight = opts.outHeight;
							int preAllPix=photoWidth*photoHeight;
							int maxPix=1024*1024;
							// Integer division runs before the square root. For a 4000x3000 photo,
							// 12000000/1048576 is 11, sqrt gives about 3.32, and ceil gives 4, so
							// the decode is about 1000x750. Photos under 1048576 pixels give 0,
							// which the decoder treats as no downsampling.
							int w= (int) Math.ceil(Math.sqrt(preAllPix/maxPix)) ;//将图片最大像素尝试等比例缩小到大约略小于1024*1024
						 
							opts.inJustDecodeBounds = false;
							opts.inSampleSize = w;
							cameraBitmap=BitmapFactory.decodeFile(path,opts);
						}
						 

						if (cameraBitmap == null) {
							Toast.makeText(context, "图片无法读取", Toast.LENGTH_SHORT).show();
							continue;
						}

						byte[] imageByte ;
						int width = cameraBitmap.getWidth();
						int height = cameraBitmap.getHeight();

						// Both sides must exceed their bound. Dividing by the smaller ratio brings
						// one side exactly to its bound and keeps the other at or above its bound.
						// For 1000x750 the ratios are 2.5 and 1.25, so r is 1.25 and the result is
						// 800x600.
						if (width > 400 && height > 600) {///大图时 缩小
							float xratio = (float) width / 400f;
							float yratio = (float) height / 600f;
							float r;
							// 按较小的比例缩放
							if (xratio > yratio) {
								r = yratio;
							} else {
								r = xratio;
							}

							int iw = (int) ((float) width / r);
							int ih = (int) ((float) height / r);

							Bitmap uploadImage = ImageLoader.zoomImage(
									cameraBitmap, iw, ih);
							ByteArrayOutputStream baos = new ByteArrayOutputStream();
							// Quality 30 is applied whether or not the image was resized.
							uploadImage.compress(Bitmap.CompressFormat.JPEG, 30,
									baos);
							imageByte = baos.toByteArray();
							uploadImage.recycle();
						} else {
							ByteArrayOutputStream baos = new ByteArrayOutputStream();
							cameraBitmap.compress(Bitmap.CompressFormat.JPEG, 30,
									baos);
							imageByte = baos.toByteArray();
						}

						MyApplication myApplication = (MyApplication) getApplicationContext();
						UserVo userVo = myApplication.getUserUtil().getUserVo();

						String imagestring = Base64.encodeBytes(imageByte); 
						// One upload task runs per picture. Its reply is handled in ImageTask and
						// is not tied back to this thumbnail.
						ImageTask task = new ImageTask(context, true);

						List<NameValuePair> nvpList = new ArrayList<NameValuePair>();

						nvpList.add(new BasicNameValuePair("userId", String
								.valueOf(userVo.userId)));
						nvpList.add(new BasicNameValuePair("image", imagestring));
						nvpList.add(new BasicNameValuePair("type", "homework"));

						String url = "http://203.0.113.10:83/service/Resource/UploadImage.svc";
						task.execute(url, nvpList);

						ImageView img = (ImageView) inflater.inflate(
								R.layout.layout_img, null);
						// The id equals the count before adding, so thumbnails are numbered 0 to 5
						// in the order added.
						img.setId(llImgs.getChildCount());
						UniversalImageLoadTool.disPlay(
								phs.get(i).getPath_file(),
								new RotateImageViewAware(img, phs.get(i)
										.getPath_file()), R.drawable.defaultimg);
						img.setPadding(3, 0, 3, 0);
						// The thumbnail is added whatever the upload outcome.
						llImgs.addView(img);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(context, "系统错误", Toast.LENGTH_SHORT).show();
				}
			}
		}

	}

	@Override
	public void onClick(View arg0) {
		// The title's back text has no case of its own and falls to default, which closes the
		// activity.
		switch (arg0.getId()) {
		case R.id.LinearLayoutpic:// 图库选择图片
			if (llImgs.getChildCount() >= 6) {
				Toast.makeText(context, "无法添加更多的图片",
						Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent();
				intent.setClass(this, SelectPhotoActivity.class);
				startActivityForResult(intent, 1);
			}
			break;
		case R.id.TextViewNow:// 发送
			String titles=title.getText().toString();
			String contents=content.getText().toString();
			// Only content is required; an empty title is sent as is.
			if (contents == null || contents.length() <= 0) {
				Toast.makeText(context, "请输入内容", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			
			MyApplication myApplication = (MyApplication) getApplicationContext();
			UserVo userVo = myApplication.getUserUtil().getUserVo();

			// Built alongside the form fields so SendTrendsTask can save the same data locally
			// once the server assigns an id.
			classInfoVo=new ClassInfoVo();
			SendTrendsTask task = new SendTrendsTask(context, true);

			List<NameValuePair> nvpList = new ArrayList<NameValuePair>();

			nvpList.add(new BasicNameValuePair("user_id", String
					.valueOf(userVo.userId)));
			classInfoVo.user_id=userVo.userId;
			nvpList.add(new BasicNameValuePair("ci_title",titles));
			classInfoVo.ci_title=titles;
			nvpList.add(new BasicNameValuePair("ci_content", contents));
			classInfoVo.ci_content=contents;
			nvpList.add(new BasicNameValuePair("class_id", String.valueOf(classId)));
			classInfoVo.class_id=classId;
			nvpList.add(new BasicNameValuePair("class_name",className));
			classInfoVo.class_name=className;
			classInfoVo.ci_date="";
			if (pictureUrls!=null) {
				int iindex=0;
				String imgStr;
				int length=pictureUrls.size();
				for(int i=0;i<length;i++){
					imgStr=pictureUrls.get(i);
					if(!StringUtils.isEmpty(imgStr)){
						// The field number follows the list position, so a blank entry leaves a
						// gap rather than shifting later URLs down. Only the first six positions
						// are copied into the local object.
						iindex=i+1;
						nvpList.add(new BasicNameValuePair("ci_image"+iindex, imgStr));
						switch (i) {
						case 0:
							classInfoVo.ci_image1=imgStr;
							break;
						case 1:
							classInfoVo.ci_image2=imgStr;
							break;
						case 2:
							classInfoVo.ci_image3=imgStr;
							break;
						case 3:
							classInfoVo.ci_image4=imgStr;
							break;
						case 4:
							classInfoVo.ci_image5=imgStr;
							break;
						case 5:
							classInfoVo.ci_image6=imgStr;
							break;
						}
					}
				}
			}
			

			String url = "http://203.0.113.10:83/service/StudentInfo/PostClassInfo.svc";
			// The pressed view and the cancel flag are passed to HttpTask before the task runs.
			task.useView = arg0;
			task.cancel = false;
			task.execute(url, nvpList);
			break;
		case R.id.TextViewTime:// 定时
			// The popup is created and wired once, then reused on later taps.
			if (dtpPop == null) {
				dtpPop = new DTPPop(context);
				// 设置提交事件
				dtpPop.setTaked(taked);
				// 选择时间对话框
				dtpPop.setDateTime();
			}
			dtpPop.show(LinearLayout);
			break;
		case R.id.LinearLayoutfwadd:// 服务添加
			break;
		default:
			finish();
			break;
		}

	}
	// 时间段选择对话框

	DTPPop dtpPop;
	private ClassInfoVo classInfoVo;
	/**
	 * 时间段选择对话框 提交事件
	 */
	DTPPop.TimeTaked taked = new DTPPop.TimeTaked() {

		// Only shows the picked time as a toast; nothing is sent or scheduled from here. Returning
		// true is the value handed back to the popup.
		@Override
		public boolean postDo(DTPPop dtpplugin) {

			String selectTime = dtpplugin.getTime("yyyy-MM-dd HH:mm:ss");
			Toast.makeText(context, selectTime,Toast.LENGTH_SHORT).show();
			return true;
		}

	};
	
	/**
	 * Handles one image upload reply. An empty reply or "-9" is reported as an error and adds no
	 * URL.
	 */
	class ImageTask extends HttpTask {
		public ImageTask(Context context, Boolean b) {
			super(context, b);
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if (result == null || result.length() <= 0) {
				Toast.makeText(MsgTrendsSendActivity.this.context, "系统错误", Toast.LENGTH_SHORT).show();
				return;
			}
			if ("-9".equals(result)) {

				Toast.makeText(MsgTrendsSendActivity.this.context,
						"网络不可用",
						Toast.LENGTH_SHORT).show();
			} else {

				ResourceParser parser = new ResourceParser();
				try {
					// Only a parse result of 1 counts as success. The stored URL is the parser's
					// http and file parts joined together.
					if (parser.parse(result) == 1) { 
						String imageUrl=parser.http+parser.file;  
						if (pictureUrls==null) {
							pictureUrls=new ArrayList<String>();
						}
						pictureUrls.add(imageUrl);
					} else {
						Toast.makeText(MsgTrendsSendActivity.this.context, "系统错误", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(MsgTrendsSendActivity.this.context, "系统错误", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Handles the post reply. On success it saves the post locally, returns result 1 to the caller
	 * and closes the activity.
	 */
	class SendTrendsTask extends HttpTask {
		public SendTrendsTask(Context context, Boolean b) {
			super(context, b);
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if (result == null || result.length() <= 0) {
				Toast.makeText(MsgTrendsSendActivity.this.context, "系统错误", Toast.LENGTH_SHORT).show();
				return;
			}
			if ("-9".equals(result)) {

				Toast.makeText(MsgTrendsSendActivity.this.context,
						"网络不可用",
						Toast.LENGTH_SHORT).show();
			} else {

				InsertResultParser parser = new InsertResultParser();
				try {
					parser.parse(result);
					int ret = parser.id;
					// A negative id leaves the activity open with no message, so the user can
					// press send again.
					if (ret >= 0) {
						if(classInfoVo!=null){
							classInfoVo.ci_id=ret;
							// The local record is written only after the server id is known, so
							// the stored row carries that id.
							MyApplication.getInstance_2().getClassInfoDao().insert(classInfoVo);
						}
						setResult(1);
						finish();
					}

				} catch (JSONException e) {
					Toast.makeText(MsgTrendsSendActivity.this.context, "系统错误", Toast.LENGTH_SHORT).show();

				}
			}
		}
	}

}
