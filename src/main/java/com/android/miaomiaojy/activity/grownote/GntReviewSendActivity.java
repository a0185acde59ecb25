/*
 * Builds and posts a text entry, with up to six images, to a chosen list of recipients. Picking
 * photos, recipients and a template each goes through startActivityForResult, and onActivityResult
 * routes the results by request codes 1, 200 and 500. Each picked photo is downscaled,
 * JPEG-compressed, Base64-encoded and uploaded at once by an ImageTask, whose callback appends the
 * returned URL to pictureUrls. The thumbnails in llImgs count toward the six-image cap. The send
 * button posts the content, recipients and those URLs through a NewsTask, which on a non-negative
 * id saves appraiseVo locally and finishes with result 1.
 */
package com.android.miaomiaojy.activity.grownote;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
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
import com.android.miaomiaojy.activity.publicuse.PersonCheckActivity;
import com.utils.Base64;
import com.utils.DateUtils;
import com.utils.HttpTask;
import com.utils.ImageLoader;
import com.utils.StringUtils;
import com.utils.json.InsertResultParser;
import com.utils.json.ResourceParser;
import com.utils.vo.UserVo;
import com.utils.vo.studentinfo.AppraiseVo;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

@SuppressLint("UseSparseArrays")
public class GntReviewSendActivity extends Activity implements View.OnClickListener{

	private Context context;
	private LayoutInflater inflater;
	private TextView back;
	private EditText tvTitle;
	private EditText tvContent;
	private LinearLayout llTo;
	private TextView tvTo;
	private LinearLayout addPic;
	private LinearLayout llImgs;
	private TextView modelText;
	private TextView sendNow;
	Uri tempPhotoUri;
	List<byte[]> imgsList = new ArrayList<byte[]>();
	/**
	 * Recipients chosen in the person picker; the whole list is replaced on each picker result and
	 * is passed back to the picker so it opens with the current selection.
	 */
	private ArrayList<UserVo> sendkList=new ArrayList<UserVo>(); 
	/**
	 * Filled only by ImageTask callbacks as uploads succeed, and null until the first success; a
	 * failed upload adds no entry, but its thumbnail stays.
	 */
	private List<String> pictureUrls;// 评语 图片网址
	/**
	 * Built at send time and saved locally only after the server returns an id.
	 */
	private AppraiseVo appraiseVo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context=this;
		inflater=LayoutInflater.from(context);
		setContentView(R.layout.activity_gntreviewsend);
		
		back=(TextView) findViewById(R.id.titleLeft);
		back.setText("发布评语");
		back.setOnClickListener(this);
		
		tvTitle=(EditText) findViewById(R.id.editTextTitle);
		tvContent=(EditText) findViewById(R.id.editTextinfo);
		
		llTo=(LinearLayout) findViewById(R.id.LinearLayoutToadd);
		llTo.setOnClickListener(this);
		tvTo=(TextView) findViewById(R.id.TextViewTo);
		
		addPic=(LinearLayout) findViewById(R.id.LinearLayoutpic);
		addPic.setOnClickListener(this);
		llImgs=(LinearLayout) findViewById(R.id.LinearLayoutImgs);
		
		modelText=(TextView) findViewById(R.id.TextViewModel);
		modelText.setOnClickListener(this);
		
		sendNow=(TextView) findViewById(R.id.TextViewNow);
		sendNow.setOnClickListener(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 is the one onClick uses to launch SelectPhotoActivity; the selection
		// arrives as a list of PhotoInfo under "img".
		if ((requestCode == 0 || requestCode == 1) && resultCode == Activity.RESULT_OK) {
			List<PhotoInfo> phs=(List<PhotoInfo>) data.getSerializableExtra("img");
			
			Bitmap cameraBitmap = null;
			BitmapFactory.Options opts;
			try {
				for (int i=0;i<phs.size();i++) {
					// Stops at six thumbnails, the same cap onClick checks before opening the
					// picker, so a selection that would overflow is cut short.
					if (llImgs.getChildCount() >= 6) {
						Toast.makeText(context, "无法添加更多的图片", 0).show();
						break;
					}
					if (requestCode == 1) {// 相册
						opts = new BitmapFactory.Options();
						// The first pass reads only the dimensions, so the sample size can be
						// chosen before any pixels are allocated.
						opts.inJustDecodeBounds = true;
						String path=phs.get(i).getPath_absolute();
						BitmapFactory.decodeFile(path, opts);
						// The sample size is the ceiling of the square root of the whole
						// megapixels: a 4000x3000 photo gives 12000000/1048576 = 11, whose square
						// root 3.32 rounds up to 4, so it decodes at about 1000x750. Below one
						// megapixel the scale is 0, and BitmapFactory treats a sample size of 0 as
						// no subsampling.
						int scale =(opts.outWidth * opts.outHeight) / (1024 * 1024);
						int inSampleSize = (int) Math.ceil(Math.sqrt(scale));
						opts.inJustDecodeBounds = false;
						opts.inSampleSize = inSampleSize;
						cameraBitmap = BitmapFactory.decodeFile(path, opts);
					} 
					if (cameraBitmap == null) {
						Toast.makeText(context, "图片无法读取", 0).show();
						continue;
					}
					int width = cameraBitmap.getWidth();
					int height = cameraBitmap.getHeight();
					byte[] imageByte;
					// Only images wider than 400 and taller than 600 are shrunk; if either side is
					// at or under its bound, the image is compressed at its decoded size.
					if (width > 400 && height > 600) {
						float ratioX = width / 400.0F;
						float ratioY = height / 600.0F;
						// Keeps the smaller of the two ratios, so one side lands exactly on its
						// bound and the other stays at or above it: 1000x750 gives ratios 2.5 and
						// 1.25, so it divides by 1.25 to get 800x600.
						if (!(ratioX > ratioY)) {
							ratioY = ratioX;
						}
						width = (int) (width / ratioY);
						height = (int) (height / ratioY);
						Bitmap uploadImage = ImageLoader.zoomImage(cameraBitmap, width, height);
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						// JPEG quality 30 keeps the Base64 upload payload small.
						uploadImage.compress(Bitmap.CompressFormat.JPEG, 30, baos);
						imageByte = baos.toByteArray();
						uploadImage.recycle();
			        }else {
			        	ByteArrayOutputStream baos = new ByteArrayOutputStream();
			        	cameraBitmap.compress(Bitmap.CompressFormat.JPEG, 30, baos);
			        	imageByte = baos.toByteArray();
					}
					// The logged-in user comes from the application object, and its userId is sent
					// with each upload.
					MyApplication application = (MyApplication)getApplicationContext();
					UserVo vo=application.getUserUtil().getUserVo();
					String imagestring = Base64.encodeBytes(imageByte);
					ImageTask task=		new ImageTask(context, true);
					 List<NameValuePair> list = new ArrayList<NameValuePair>();
					 list.add(new BasicNameValuePair("userId",String.valueOf(vo.userId)));
					 list.add(new BasicNameValuePair("image",imagestring));
					 list.add(new BasicNameValuePair("type","homework"));
					 String url = "http://203.0.113.10:83/service/Resource/UploadImage.svc";
					 // Each image is uploaded as soon as it is picked, not at send time;
					 // ImageTask.onPostExecute handles the reply.
					 task.execute(url, list);
						
					ImageView img=(ImageView)inflater.inflate(R.layout.layout_img,null);
					// The id is the thumbnail's index in llImgs, from 0 to 5.
					img.setId(llImgs.getChildCount());
					// The preview is loaded from the original file, not from the compressed bytes
					// that were uploaded.
					UniversalImageLoadTool.disPlay(phs.get(i).getPath_file(), new RotateImageViewAware(img, phs.get(i).getPath_file()),R.drawable.defaultimg);
					img.setPadding(3, 0, 3, 0);
					
					llImgs.addView(img);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(context, "系统错误", 0).show();
			}
		}else if(requestCode==200&&resultCode==Activity.RESULT_OK){
			@SuppressWarnings("unchecked")
			ArrayList<UserVo> temps = (ArrayList<UserVo>) data.getSerializableExtra("DATAS");
			sendkList.clear();
			sendkList.addAll(temps);
			// The returned list is trimmed to its first element only after its contents are
			// copied, so sendkList keeps every recipient.
			while (temps.size() > 1) {
				temps.remove(1);
			}
			StringBuffer sb = new StringBuffer();
			int count = sendkList.size();
			// Each name is prefixed with a comma and the first character is then dropped: names A
			// and B give ",A,B" and then "A,B". An empty selection leaves the label empty.
			for (int i = 0; i < count; i++) {
				sb.append(",");
				sb.append(sendkList.get(i).getUserName());
			}
			String str = "";
			if (sb.length() > 0)
				str = sb.substring(1);
			tvTo.setText(str);
		}else if(requestCode==500&&resultCode==Activity.RESULT_OK){
			String model=data.getStringExtra("model");
			if(model!=null){
				tvContent.setText(model);
			}
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.LinearLayoutpic:
			if(llImgs.getChildCount()>=6){
				Toast.makeText(context, "无法添加更多的图片", 0).show();
			}else{
				intent=new Intent();
				intent.setClass(this, SelectPhotoActivity.class);
				startActivityForResult(intent, 1);
			}
			break;
		case R.id.LinearLayoutToadd:
			intent = new Intent(context, PersonCheckActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("Max", 0);
			bundle.putInt("Type",PersonCheckActivity.CHOOSE_ALL_STUDENT);
			// The current selection is passed in so the picker opens with it; its result comes
			// back under request code 200.
			bundle.putSerializable("DATAS", sendkList);
			intent.putExtras(bundle);
			startActivityForResult(intent, 200);
			break;
		case R.id.TextViewNow:
			// Sending needs non-empty content and at least one recipient; a failed check shows a
			// toast instead of sending.
			String content=tvContent.getText().toString();
			if(content!=null&&(content.length()>0)){
				if(sendkList.size()>0){
					StringBuffer sb = new StringBuffer();
					for (int i = 0, count = sendkList.size(); i < count; i++) {
						sb.append(",");
						sb.append(sendkList.get(i).getUserName());
					}
					String str = "";
					if (sb.length() > 0)
						str = sb.substring(1).toString();
					 MyApplication application = (MyApplication) getApplicationContext();
					 UserVo vo = application.getUserUtil().getUserVo();
					 NewsTask task = new NewsTask(context, true);
					 List<NameValuePair> list = new ArrayList<NameValuePair>();
					 appraiseVo = new AppraiseVo();
					 // The title sent to the server is the sender's name, a dash, and the joined
					 // recipient names; the local record's title is set to empty.
					 list.add(new BasicNameValuePair("aps_title",  vo.getUserName() + "-" + str));
					 appraiseVo.aps_title = "";
					 list.add(new BasicNameValuePair("aps_content",content));
					 appraiseVo.aps_content = content;
					 list.add(new BasicNameValuePair("user_id",  String.valueOf(vo.userId)));
					 appraiseVo.user_id = vo.userId;
					 // Recipient ids go through a HashSet before being joined, so a user chosen
					 // twice is addressed once; the joined order of the ids is not fixed.
					 HashSet<String> uniqueUserID = new HashSet<String>();
					 for (int i = 0, j = sendkList.size(); i < j; i++) {
						 uniqueUserID.add(String.valueOf(sendkList.get(i).userId));
					 }
					 StringBuffer sb1 = new StringBuffer();
					 Iterator<String> iterator = uniqueUserID.iterator();
					 while (iterator.hasNext()) {
						 sb1.append(",");
						 sb1.append(iterator.next());
					 } 
					 list.add(new BasicNameValuePair("aps_dest",   sb1.length() > 0 ? sb1.substring(1).toString() : ""));
					 list.add(new BasicNameValuePair("post_date",  ""));
					 
					// pictureUrls holds only uploads that have already succeeded, so an image
					// still uploading at send time is not included.
					if(pictureUrls != null){
						for (int i=0,j = pictureUrls.size(); i < j; i++){
							String str1 = pictureUrls.get(i);
							// Index i maps to the aps_image(i+1) parameter. Empty URLs are left
							// out of the request but are still copied into the matching field, and
							// only the first six go onto the record.
							if (!StringUtils.isEmpty(str1))
								list.add(new BasicNameValuePair("aps_image" + (i + 1), str1));
							if (i == 0)
								appraiseVo.aps_image1 = str1;
							if (i == 1)
								appraiseVo.aps_image2 = str1;
							if (i == 2)
								appraiseVo.aps_image3 = str1;
							if (i == 3)
								appraiseVo.aps_image4 = str1;
							if (i == 4)
								appraiseVo.aps_image5 = str1;
							if (i == 5){
								appraiseVo.aps_image6 = str1;
							}
						}
					}
					 String url = "http://203.0.113.10:83/service/prompt/appraise/Addappraise.svc";
					 task.useView = v;
					 task.cancel = false;
					 task.execute(url, list);
				}else
					Toast.makeText(context, "请选择发送方", 0).show();
			}else
				Toast.makeText(context, "请输入内容", 0).show();
			break;
		case R.id.TextViewModel:
			intent=new Intent();
			intent.setClass(this, GntReviewModelActivity.class);
			startActivityForResult(intent, 500);
			break;

		default:
			// titleLeft has no case of its own, so the back view reaches this branch and closes
			// the screen.
			finish();
			break;
		}
		
	}
	/**
	 * Handles the reply to one image upload: a non-empty reply other than "-9" is parsed, and when
	 * the parse returns 1, parser.http plus parser.file is appended as the image URL.
	 */
	class ImageTask extends HttpTask {

		public ImageTask(Context context, Boolean showProgress) {
			super(context, showProgress);

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null && result.length() > 0) {
				// A "-9" reply gets its own toast and is not parsed.
				if ("-9".equals(result)) {
					Toast.makeText(GntReviewSendActivity.this.context, "网络不可用", Toast.LENGTH_SHORT).show();
				}
				else{
					ResourceParser parser=new ResourceParser();
					try {
						if(parser.parse(result)==1){
							String url=parser.http+parser.file;
							if(pictureUrls==null){
								pictureUrls=new ArrayList<String>();
							}
							pictureUrls.add(url);
						} else {
							Toast.makeText(GntReviewSendActivity.this.context, "系统错误", Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(GntReviewSendActivity.this.context, "系统错误", Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				Toast.makeText(GntReviewSendActivity.this.context, "系统错误", Toast.LENGTH_SHORT).show();
			}
		}
	}
	/**
	 * Handles the reply to the send; InsertResultParser returning a non-negative id counts as
	 * success.
	 */
	class NewsTask extends HttpTask {
		
		public NewsTask(Context context, Boolean showProgress) {
			super(context, showProgress);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null && result.length() > 0) {
				if ("-9".equals(result)) {
					Toast.makeText(GntReviewSendActivity.this.context, "网络不可用", 0).show();
				}else {
					InsertResultParser parser = new InsertResultParser();
					try {
						parser.parse(result);
						int id = parser.id;
						// A negative id leaves the screen open and shows no message.
						if (id >= 0) {
							if (appraiseVo != null) {
								appraiseVo.aps_id = id;
								DateUtils dat = new DateUtils(new Date());
								// Stamps the local copy with the current time, since post_date was
								// sent to the server empty.
								appraiseVo.aps_date = dat.getString("yyyy-MM-dd HH:mm:ss");
								MyApplication.getInstance_2().getAppraiseDao().insert(appraiseVo);
							}
							// Result code 1, not RESULT_OK, tells the caller that a new entry was
							// saved.
							GntReviewSendActivity.this.setResult(1);
							finish();
						}
					} catch (JSONException e) {
						Toast.makeText(GntReviewSendActivity.this.context, "系统错误", 0).show();
					}
				}
			}else{
				Toast.makeText(GntReviewSendActivity.this.context, "系统错误", 0).show();
			}
		}
	}
}
