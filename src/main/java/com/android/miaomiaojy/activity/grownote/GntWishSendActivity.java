/*
 * Provides a screen for composing a wish message with a title, text, an optional voice clip, up to
 * six photos, one receiver, extra viewers and an optional post time, and for sending it to the
 * server. Voice and photos upload on their own as soon as they are added, and their server URLs
 * land in voiceUrl and pictureUrls when each upload's response arrives. Sending reads those fields
 * at that moment, so only uploads that have finished by then are included. The receiver and viewer
 * lists are filled from picker activities through onActivityResult. After the server accepts the
 * message, a local copy is stored and the screen closes with result 1.
 */
package com.android.miaomiaojy.activity.grownote;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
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
import com.android.miaomiaojy.activity.publicuse.FriendAndGroupActivity;
import com.android.miaomiaojy.activity.publicuse.PersonCheckActivity;
import com.android.miaomiaojy.pop.PlayPop;
import com.android.miaomiaojy.pop.RecordPop;
import com.obviza.datetimepick.DTPPop;
import com.utils.Base64;
import com.utils.DateUtils;
import com.utils.HttpTask;
import com.utils.ImageLoader;
import com.utils.MD5Utils;
import com.utils.StringUtils;
import com.utils.json.InsertResultParser;
import com.utils.json.ResourceParser;
import com.utils.vo.PopVo;
import com.utils.vo.UserVo;
import com.utils.vo.studentinfo.AdviceVo;
import com.utils.vo.studentinfo.StdInfoGroupVo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

@SuppressLint("UseSparseArrays")
public class GntWishSendActivity extends Activity implements View.OnClickListener{
	private Context context;
	private LayoutInflater inflater;
	/**
	 * The field named LinearLayout is the root view; every popup on this screen (recorder, player,
	 * date picker) is shown anchored to it.
	 */
	private LinearLayout LinearLayout,llTo,llFw1,addPic,addVoice;
	private TextView back,tvTo,tvFw1,playVoice,sendNow,sendTime;
	private EditText tvTitle,tvContent;
	RecordPop recordPop;
	PlayPop playPop;
	DTPPop dtpPop;
	/**
	 * Cleared on each new press of the record button and set again only when the user confirms the
	 * clip in the play popup.
	 */
	byte[] voiceBytes = null;//声音
	List<byte[]> imgsList = new ArrayList<byte[]>();//图片
	private ArrayList<UserVo> checkList = new ArrayList<UserVo>();//存储群发的人
	private ArrayList<StdInfoGroupVo> groupList = new ArrayList<StdInfoGroupVo>();//存储群发的组
	private ArrayList<UserVo> sendkList = new ArrayList<UserVo>();//寄语接收人
	private AdviceVo adviceVo;
	private String sendTimeString;//发布时间
	private LinearLayout llImgs;
	/**
	 * Stays null until the first image upload succeeds, and grows in the order upload responses
	 * arrive, not in the order the photos were picked.
	 */
	private List<String> pictureUrls;//服务器的图片地址
	/**
	 * Set only by SoundTask on a successful upload. A new press of the record button sets it back
	 * to null, so a send made during a re-recording carries no sound.
	 */
	private String voiceUrl;//服务器的声音地址
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		inflater = LayoutInflater.from(context);
		setContentView(R.layout.activity_gntwishsend);
		LinearLayout =  (LinearLayout) findViewById(R.id.LinearLayout);
		
		back = (TextView) findViewById(R.id.titleLeft);
		back.setText("发布寄语");
		back.setOnClickListener(this);
		tvTitle = (EditText) findViewById(R.id.editTextTitle);
		tvContent = (EditText) findViewById(R.id.editTextinfo);
		llTo = (LinearLayout) findViewById(R.id.LinearLayoutToadd);
		llTo.setOnClickListener(this);
		tvTo = (TextView) findViewById(R.id.TextViewTo);
		llFw1 = (LinearLayout) findViewById(R.id.LinearLayoutfwadd1);
		llFw1.setOnClickListener(this);
		tvFw1 = (TextView) findViewById(R.id.TextViewfw1);
		addPic = (LinearLayout) findViewById(R.id.LinearLayoutpic);
		addPic.setOnClickListener(this);
		addVoice = (LinearLayout) findViewById(R.id.LinearLayoutvoice);
		addVoice.setOnTouchListener(onTouch);
		sendNow = (TextView) findViewById(R.id.TextViewNow);
		sendNow.setOnClickListener(this);
		sendTime = (TextView) findViewById(R.id.TextViewTime);
		sendTime.setOnClickListener(this);
		playVoice = (TextView) findViewById(R.id.TextViewplayvoice);
		playVoice.setVisibility(View.GONE);
		llImgs = (LinearLayout) findViewById(R.id.LinearLayoutImgs);
	}
	
	/**录音**/
	View.OnTouchListener onTouch = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returning true below consumes every event, which keeps the DOWN, UP and CANCEL
			// events of one gesture coming to this listener.
			switch(event.getAction()){
			case MotionEvent.ACTION_DOWN://按下
				playVoice.setVisibility(View.GONE);
				voiceBytes = null;
				voiceUrl = null;
				// Each recording gets a new file under the voice folder, named from
				// DateUtils().getLong(); SoundTask later renames it once the server URL is known.
				String temp = MyApplication.SDCARD_VOICE_PATH + new DateUtils().getLong() + ".mp3";
				recordPop = new RecordPop(context,temp);
				recordPop.showAtLocation(LinearLayout, Gravity.CENTER, 0, 0);
				break;
			case MotionEvent.ACTION_CANCEL:
				recordPop.dismiss();
				break;
			case MotionEvent.ACTION_UP://抬起
				recordPop.dismiss();
				float x = event.getX();
				float y = event.getY();
				// Lifting the finger outside the button's own bounds (x below 0 or past its width)
				// drops the recording instead of keeping it.
				if(x < 0 || x > addVoice.getWidth()){//横向移出按钮就取消
					Toast.makeText(context, "请按住后录音", 0).show();
					break;
				}
				if(y < 0 || y > addVoice.getHeight()){//纵向移出按钮就取消
					Toast.makeText(context, "请按住后录音", 0).show();
					break;
				}
				// Clips whose recorded time is under 300 are rejected; the play popup is only
				// built when all three checks pass.
				if(recordPop.time < 300){
					Toast.makeText(context, "时间太短了", 0).show();
					break;
				}
				// The play popup takes over the file just recorded; confirming it there calls
				// playdo, which starts the upload.
				playPop = new PlayPop(context,playdo);
				playPop.voiceFile = recordPop.voiceFile;
				playPop.showAtLocation(LinearLayout, Gravity.CENTER, 0, 0);
				break;
			}
			return true;
		}
	};
	/**
	 * Called by the play popup on confirm. It Base64-encodes the clip bytes and posts them with
	 * the user id; the local file path goes on the task so SoundTask can rename the file after the
	 * response.
	 */
	PlayPop.PostDo playdo = new PlayPop.PostDo() {//上传录音
		
		@Override
		public void wannaDo() {
			 playVoice.setVisibility(View.VISIBLE);
			 voiceBytes = playPop.getVoice();
			 String soundString = Base64.encodeBytes(voiceBytes);
			 MyApplication application = (MyApplication) getApplicationContext();
				UserVo uservo = application.getUserUtil().getUserVo();
				SoundTask task = new SoundTask(context, true);
				task.path = playPop.voiceFile;
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				list.add(new BasicNameValuePair("userId",String.valueOf(uservo.userId)));
				list.add(new BasicNameValuePair("sound",soundString));
				String url = "http://203.0.113.10:83/service/Resource/UploadSound.svc";
				task.execute(url,list);
		}
	};
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 comes from the photo picker started in onClick; code 0 is accepted by
		// this check, but only code 1 decodes a bitmap.
		if ((requestCode == 0 || requestCode == 1) && resultCode == RESULT_OK) {
			
			List<PhotoInfo> phs = (List<PhotoInfo>)data.getSerializableExtra("img");
			Bitmap cameraBitmap = null;
			try {
				// The six-view limit is checked again per photo because the picker can return
				// several; photos past the limit are dropped with one toast.
				for (int i=0;i<phs.size();i++) {
					if (llImgs.getChildCount() >= 6) {
						Toast.makeText(context, "无法添加更多的图片", Toast.LENGTH_SHORT).show();
						break;
					}
					if (requestCode == 1) {
						BitmapFactory.Options op = new BitmapFactory.Options();
						op.inJustDecodeBounds = true;
						String path = phs.get(i).getPath_absolute();
						BitmapFactory.decodeFile(path, op);
						// Chooses a power-free sample size so the decoded bitmap is around one
						// megapixel: a 4000x3000 photo gives 12000000/1048576 = 11 (integer
						// division), sqrt 3.32, ceil 4, so it decodes at 1000x750. Photos under
						// 1048576 pixels give 0, which BitmapFactory treats as no subsampling.
						int ratio = (int) Math.ceil(Math.sqrt(op.outWidth * op.outHeight / 1048576));
						op.inJustDecodeBounds = false;
						op.inSampleSize = ratio;
						cameraBitmap = BitmapFactory.decodeFile(path, op);
					} 
					// Only request 1 decodes a bitmap. A photo that fails to decode is skipped.
					if (cameraBitmap == null) {
						continue;
					} 
					byte[] imageByte = null;
					int imageWidth = cameraBitmap.getWidth();
					int imageHeight = cameraBitmap.getHeight();
					// Only when both sides exceed 400x600 is the image scaled, by the smaller of
					// the two ratios so aspect is kept and the tighter side lands on its bound:
					// 1200x1800 gives ratios 3 and 3 and becomes 400x600, while 1000x1200 gives
					// 2.5 and 2, uses 2, and becomes 500x600.
					if (imageWidth > 400 && imageHeight > 600) {
						float widthRatio = imageWidth / 400.0f;
						float heightRatio = imageHeight / 600.0f;
						float ratio = widthRatio > heightRatio ? heightRatio
								: widthRatio;
						imageWidth = (int) (imageWidth / ratio);
						imageHeight = (int) (imageHeight / ratio);
						Bitmap uploadImage = ImageLoader.zoomImage(
								cameraBitmap, imageWidth, imageHeight);
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						// Both branches encode as JPEG at quality 30; the bytes are then
						// Base64-encoded for the form field.
						uploadImage.compress(Bitmap.CompressFormat.JPEG, 30, baos);
						imageByte = baos.toByteArray();
						uploadImage.recycle();
					} else {
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						cameraBitmap.compress(Bitmap.CompressFormat.JPEG, 30, baos);
						imageByte = baos.toByteArray();
					}
					MyApplication application = (MyApplication) getApplicationContext();
					UserVo vo = application.getUserUtil().getUserVo();
					String imagestring = Base64.encodeBytes(imageByte);
					// Each photo is uploaded by its own task right away; the preview below is
					// added at once, before the upload result is known.
					ImageTask task = new ImageTask(context, true);
					List<NameValuePair> list = new ArrayList<NameValuePair>();
					list.add(new BasicNameValuePair("userId",String.valueOf(vo.userId)));
					list.add(new BasicNameValuePair("image",imagestring));
					list.add(new BasicNameValuePair("type","homework"));
					String url = "http://203.0.113.10:83/service/Resource/UploadImage.svc";
					task.execute(url,list);
					ImageView img = (ImageView) inflater.inflate(R.layout.layout_img, null);
					// Image views get ids 0 to 5 in the order they are added; at most 6 are added.
					img.setId(llImgs.getChildCount());
					UniversalImageLoadTool.disPlay(phs.get(i).getPath_file(), new RotateImageViewAware(img, phs.get(i).getPath_file()), R.drawable.defaultimg);
					img.setPadding(3, 0, 3, 0);
					llImgs.addView(img);
				}
			
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(context, "系统错误", Toast.LENGTH_SHORT).show();
			}
		}if (requestCode == 100 && resultCode == RESULT_OK) {
			@SuppressWarnings("unchecked")
			ArrayList<UserVo> temps = (ArrayList<UserVo>) data.getSerializableExtra("PERSON");
			@SuppressWarnings("unchecked")
			ArrayList<StdInfoGroupVo> goup = (ArrayList<StdInfoGroupVo>) data.getSerializableExtra("GROUPS");
			// The pickers return the full selection, so both lists are replaced rather than
			// merged.
			checkList.clear();
			checkList.addAll(temps);
			groupList.clear();
			groupList.addAll(goup);
			// Group names come first, then person names, each preceded by a comma, and the leading
			// comma is cut off: group A and person B give ",A,B" and then "A,B"; an empty
			// selection leaves an empty label.
			StringBuffer sb = new StringBuffer();
			for (int i = 0, count = groupList.size(); i < count; i++) {
				sb.append(",");
				sb.append(groupList.get(i).vg_name);
			}
			for (int i = 0, count = checkList.size(); i < count; i++) {
				sb.append(",");
				sb.append(checkList.get(i).getUserName());
			}
			String str = "";
			if (sb.length() > 0) {
				str = sb.substring(1);
			}
			tvFw1.setText(str);
		}else if (requestCode == 200 && resultCode == RESULT_OK) {
				ArrayList<UserVo> temps = (ArrayList<UserVo>)data.getSerializableExtra("DATAS");
				sendkList.clear();
				sendkList.addAll(temps);
				while (1 < temps.size()) {
					temps.remove(1);
				}
				StringBuffer sb = new StringBuffer();
				for (int i = 0, count = sendkList.size(); i < count; i++) {
					sb.append(",");
					sb.append(sendkList.get(i).getUserName());
				}
				String str = "";
				if (sb.length() > 0) {
					str = sb.substring(1);
				}
				tvTo.setText(str);
		}
	}

	@Override
	public void onClick(View v) {
		// Views with no matching case, such as the back title, fall to default and close the
		// screen; the voice button has only a touch listener and never arrives here.
		switch (v.getId()) {
		case R.id.LinearLayoutpic://添加图片
			// Checked before opening the picker so it isn't opened when six previews already
			// exist; onActivityResult checks again for multi-picks.
			if (llImgs.getChildCount()>=6) {
				Toast.makeText(context, "无法添加更多的图片", Toast.LENGTH_SHORT).show();
				return;
			}
			Intent intent = new Intent();
			intent.setClass(this, SelectPhotoActivity.class);
			startActivityForResult(intent, 1);
			break;
		case R.id.LinearLayoutToadd:
			intent = new Intent(context, PersonCheckActivity.class);
			Bundle bundle = new Bundle();
			// Max 1 limits the picker to one student, and the send step uses only the first entry
			// of sendkList as adv_dest.
			bundle.putInt("Max", 1);
			bundle.putInt("Type", PersonCheckActivity.CHOOSE_ALL_STUDENT);
			bundle.putSerializable("DATAS", sendkList);
			intent.putExtras(bundle);
			startActivityForResult(intent, 200);
			break;
		case R.id.TextViewTime:
			// The date-time popup is built once and reused, so a time picked earlier stays
			// selected on later openings.
			if (dtpPop == null) {
				dtpPop = new DTPPop(context);
				dtpPop.setTaked(taked );
				dtpPop.setDateTime();
			}
			dtpPop.show(LinearLayout);
			break;
		case R.id.TextViewNow:
			String title = tvTitle.getText().toString();
			String content = tvContent.getText().toString();
			// Only the content is required; an empty title is sent as an empty string.
			if (content == null || content.length() <= 0) {
				Toast.makeText(context, "请输入内容",Toast.LENGTH_SHORT).show();
				return;
			}
			MyApplication application = (MyApplication) getApplicationContext();
			UserVo vo = application.getUserUtil().getUserVo();
			NewsTask task;
			List<NameValuePair> list;
			task= new NewsTask(context, true);
			list = new ArrayList<NameValuePair>();
			adviceVo = new AdviceVo();
			list.add(new BasicNameValuePair("user_id",String.valueOf(vo.userId)));
			adviceVo.user_id = vo.userId;
			list.add(new BasicNameValuePair("adv_title",title));
			adviceVo.adv_title = title;
			list.add(new BasicNameValuePair("adv_content",content));
			adviceVo.adv_content = content;
			// adviceVo mirrors each form field so the same data can be stored locally once the
			// server returns an id.
			if (voiceUrl != null) {
				list.add(new BasicNameValuePair("adv_sound",voiceUrl));
				adviceVo.adv_sound = voiceUrl;
				int sl = 0;
				MediaPlayer mp = null;
				try {
					// Reads the clip from the MD5-of-URL path that SoundTask renamed it to;
					// duration is whole seconds by integer division, so 2900 ms becomes 2, and any
					// failure to open or measure it leaves 0.
					String str = MyApplication.SDCARD_VOICE_PATH+MD5Utils.encrypt(voiceUrl.getBytes()) + ".mp3";
					mp = MediaPlayer.create(context, Uri.parse(str));
					sl = mp.getDuration() / 1000;
				} catch (Exception e) {
					// 无法读取时长时按 0 上传
				}finally{
					if (mp != null) {
						try {
							mp.release();
						} catch (Exception e) {
						}
					}
				}
				list.add(new BasicNameValuePair("adv_sound_length",String.valueOf(sl)));
				adviceVo.adv_sound_length = sl;
			}
			// The receiver check comes after the form is partly built; returning here drops the
			// task and list without sending anything.
			if (sendkList.isEmpty()) {
				Toast.makeText(context, "请选择接收人", Toast.LENGTH_SHORT).show();
				return;
			}
			UserVo dest = sendkList.get(0);
			list.add(new BasicNameValuePair("adv_dest",String.valueOf(dest.userId)));
			// A HashSet merges viewer ids from the member lists of the chosen groups and from the
			// chosen people, dropping duplicates and blank parts: vg_users "3,,5" plus person 5
			// gives {3, 5}. The joined order follows the set's iteration, not the selection order.
			HashSet<String> temp = new HashSet<String>();
			for (int i = 0, count = groupList.size(); i < count; i++) {
				String str = groupList.get(i).vg_users;
				if (!StringUtils.isEmpty(str)) {
					String[] uids = str.split(",");
					for (int j = 0; j < uids.length; j++) {
						if (!StringUtils.isEmpty(uids[j])) {
							temp.add(uids[j]);
						}
					}
				}
			}
			for (int i = 0, count = checkList.size(); i < count; i++) {
				temp.add(String.valueOf(checkList.get(i).userId));
			}
			StringBuffer sb = new StringBuffer();
			Iterator<String> iterator = temp.iterator();
			while(iterator.hasNext()){
				sb.append(",");
				sb.append(iterator.next());
			}
			String str = "";
			if (sb.length() > 0) {
				str = sb.substring(1).toString();
			}
			list.add(new BasicNameValuePair("adv_visible",str));
			// A chosen post time is kept and sent with every send from this screen.
			if (sendTimeString != null) {
				list.add(new BasicNameValuePair("post_date",sendTimeString));
			}
			// Parameters are numbered by list index, adv_image1 to adv_image6; an empty URL is
			// left out of the form but still copied into adviceVo.
			if (pictureUrls != null) {
				for (int i = 0, count = pictureUrls.size(); i < count; i++) {
					String imgStr = pictureUrls.get(i);
					if (!StringUtils.isEmpty(imgStr)) {
						list.add(new BasicNameValuePair("adv_image"+(i+1),imgStr));
					}
					if (i == 0) {
						adviceVo.adv_image1 = imgStr;
					}if (i == 1) {
						adviceVo.adv_image2 = imgStr;
					}if (i == 2) {
						adviceVo.adv_image3 = imgStr;
					}if (i == 3) {
						adviceVo.adv_image4 = imgStr;
					}if (i == 4) {
						adviceVo.adv_image5 = imgStr;
					}if (i == 5) {
						adviceVo.adv_image6 = imgStr;
					}
				}
			}
			String url = "http://203.0.113.10:83/service/StudentInfo/PostAdvice.svc";
			task.useView = v;
			task.cancel = false;
			task.execute(url,list);
			break;
		case R.id.LinearLayoutfwadd1:
			// The current groups and people are passed in so the picker opens with them already
			// selected; the result returns under request code 100.
			intent = new Intent(context, FriendAndGroupActivity.class);
			bundle = new Bundle();
			bundle.putSerializable("group", groupList);
			bundle.putSerializable("person", checkList);
			intent.putExtras(bundle);
			startActivityForResult(intent, 100);
			break;
		default:
			finish();
			break;
		}
	}
	/**
	 * Stores the picked time in the format the send step posts as post_date and shows it in a
	 * toast.
	 */
	DTPPop.TimeTaked  taked= new DTPPop.TimeTaked() {
		
		@Override
		public boolean postDo(DTPPop pop) {
			sendTimeString = pop.getTime("yyyy-MM-dd HH:mm:ss");
			Toast.makeText(context, sendTimeString, 0).show();
			return true;
		}
	};
	/**
	 * List adapter that shows the title of each PopVo in a one-row layout; rows are recycled
	 * through the ViewHolder tag.
	 */
	class ChoiceAdapter extends BaseAdapter {
		private List<PopVo> viewDataList = new ArrayList<PopVo>();
		private Map<Integer, Boolean> viewCheckMap = new HashMap<Integer, Boolean>();
		
		class ViewHolder {
			TextView title;
			CheckBox checkBox;
		}

		@Override
		public int getCount() {
			return viewDataList.size();
		}

		@Override
		public PopVo getItem(int position) {
			return viewDataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.listview_tv_choice, null);
				viewHolder.title = (TextView) convertView.findViewById(R.id.textViewpop);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			PopVo UserVo = viewDataList.get(position);
			viewHolder.title.setText(UserVo.title);
			return convertView;
		}

		/**
		 * Replaces the whole list and refreshes; addList appends and refreshes, while addData
		 * appends without refreshing, so the list only redraws on the next notifyDataSetChanged.
		 */
		public void setList(List<PopVo> pl) {
			viewDataList.clear();
			viewCheckMap.clear();
			viewDataList.addAll(pl);
			notifyDataSetChanged();
		}

		public void addList(List<PopVo> pl) {
			viewDataList.addAll(pl);
			notifyDataSetChanged();
		}

		public void clearData() {
			viewDataList.clear();
			viewCheckMap.clear();
			notifyDataSetChanged();
		}

		public void addData(PopVo pv) {
			viewDataList.add(pv);
		}

	}
	/**
	 * Handles each photo upload response; a success result of 1 appends the full image URL (host
	 * part plus file part) to pictureUrls, and every other result shows an upload-failed toast.
	 */
	class ImageTask extends HttpTask {
		public ImageTask(Context context, Boolean b) {
			super(context, b);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The same result handling is used by all three tasks: an empty result or a parse
			// error gives a toast, and "-9" gives the network-unavailable toast.
			if (result != null && result.length() > 0) {
				if ("-9".equals(result)) {
					Toast.makeText(context, "网络不可用", 0).show();
				} else {
					ResourceParser parser = new ResourceParser();
					try {
						 int res = parser.parse(result);
						 if (res == 1) {
							 String imageUrl = parser.http+parser.file;
							 if (pictureUrls == null) {
								 pictureUrls = new ArrayList<String>();
							}
							 pictureUrls.add(imageUrl);
						} else {
							Toast.makeText(context, "图片上传失败", 0).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(context, "图片上传失败", 0).show();
					}
				}
			} else {
				Toast.makeText(context, "图片上传失败", 0).show();
			}
		}
	}
	/**
	 * Handles the send response. Any id of 0 or more counts as success; a negative id leaves the
	 * screen open with no message.
	 */
	class NewsTask extends HttpTask {
		public NewsTask(Context context, Boolean b) {
			super(context, b);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null && result.length() > 0) {
				if ("-9".equals(result)) {
					Toast.makeText(context, "网络不可用", 0).show();
				} else {
					InsertResultParser parser = new InsertResultParser();
					try {
						parser.parse(result);
						int id = parser.id;
						if (id >= 0) {
							if (adviceVo!= null) {
								adviceVo.adv_id = id;
								// The local copy gets the server id and the phone's current time
								// as its date, then goes into the advice table before the screen
								// returns result 1 and closes.
								adviceVo.adv_date = new DateUtils(new Date()).getString("yyyy-MM-dd HH:mm:ss");
								MyApplication.getInstance_2().getAdviceDao().insert(adviceVo);
							}
							setResult(1);
							finish();
						}
					} catch (JSONException e) {
						Toast.makeText(context, "系统错误", 0).show();
					}
				}
			}else {
				Toast.makeText(context, "系统错误", 0).show();
			}
		}
	}
	/**
	 * Handles the voice upload response; path must be set before execute so the recorded file can
	 * be found here.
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
					Toast.makeText(context, "网络不可用", 0).show();
				} else {
					ResourceParser parser = new ResourceParser();
					try {
						 int res = parser.parse(result);
						 if (res == 1) {
							 // On success the clip is renamed to the MD5 of its URL plus ".mp3",
							 // the same name the send step builds to read the duration; if the
							 // rename fails the send step falls back to a length of 0.
							 voiceUrl = parser.http+parser.file;
							 try {
								String newPath = MyApplication.SDCARD_VOICE_PATH+MD5Utils.encrypt(voiceUrl.getBytes()) + ".mp3";
									File file = new File(path);
									if (file.exists()) {
										file.renameTo(new File(newPath));
									}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(context, "系统错误", 0).show();
					}
				}
			} else {
				Toast.makeText(context, "系统错误", 0).show();
			}
		}
	}
}
