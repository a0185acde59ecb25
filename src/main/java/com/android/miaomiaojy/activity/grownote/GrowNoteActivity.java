/*
 * Builds a tabbed growth-note screen whose tabs, menu entries and permissions depend on the
 * logged-in user's type. A radio group drives the TabHost, and a title checkbox opens a drop-down
 * menu that starts the posting screens with request codes 1 to 4. onActivityResult uses those
 * codes to reload the matching tab. A second drop-down lists the user's classes; picking one
 * stores its id in the static id field, notifies the static callback and shows the "result" tab.
 */
package com.android.miaomiaojy.activity.grownote;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.android.miaomiaojy.MyApplication;
import com.android.miaomiaojy.R;
import com.android.miaomiaojy.activity.MainActivity;
import com.android.miaomiaojy.pop.ExamPop;
import com.android.miaomiaojy.pop.ListPop;
import com.utils.ImageLoader;
import com.utils.vo.PopVo;
import com.utils.vo.SearchExamVo;
import com.utils.vo.UserVo;

/**
 * Tab tags double as the indicator labels.
 */
@SuppressLint("NewApi")
public class GrowNoteActivity extends TabActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {

	public final static String TAG_1 = "diary";
	public final static String TAG_2 = "result";
	public final static String TAG_3 = "health";
	public final static String TAG_4 = "review";
	public final static String TAG_5 = "wish";

	/**
	 * Currently selected class id as a string, shared statically with the tab activities; onCreate
	 * seeds it with the first entry of myClassId and examClickListener overwrites it.
	 */
	public static String id = "";

	public  int width, height;
	private Resources resources;
	private Context context;
	TabHost tabHost;
	private ListPop listPop;
	private ExamPop examPop;
	private CheckBox checkBox;
	private Button shareButton;// 分享按钮
	private TextView newsText;// 新消息
	private Button button;
	TextView tv;
	ImageView iv;
	private RadioButton radioButton2;
	/**
	 * Static listener that the tab content can register; it receives the new id whenever a class
	 * is picked from examPop, and it is skipped while null.
	 */
	public static OnDataChangedCallback mOnDataChangedCallback = null;

	public interface OnDataChangedCallback {
		public void onChanged(Object data);
	}

	/**
	 * Shared by both popups: unchecking the title checkbox fires the check listener, which calls
	 * listPop.dismiss() even when it was examPop that closed.
	 */
	PopupWindow.OnDismissListener onDismissListener = new PopupWindow.OnDismissListener() {
		@Override
		public void onDismiss() {
			checkBox.setChecked(false);
		}
	};
	CompoundButton.OnCheckedChangeListener check = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				listPop.showAsDropDown(checkBox);
			} else {
				listPop.dismiss();
			}
		}
	};
	/**
	 * Dispatches on the PopVo id rather than on position, because menu items are added
	 * conditionally in onCreate. For example, a type-1 user gets ids 0, 1, 3, so position 2 maps
	 * to id 3.
	 */
	AdapterView.OnItemClickListener listPopClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			switch (listPop.adapter.getItem(position).id) {
			case 0:
				startActivity(new Intent(context,GntGroupActivity.class));
				break;
			case 1:
				// Request codes 1 to 4 here are matched in onActivityResult to decide which tab to
				// reload.
				startActivityForResult(new Intent(context,GntDiarySendActivity.class),1);
				break;
			case 2:{
		    	MyApplication myApplication = (MyApplication) getApplicationContext();
		    	
		    	UserVo userVo = myApplication.getUserUtil().getUserVo();
		    	// The health page URL differs only by user type (2 or 3); any other type only gets
		    	// a toast.
		    	if(userVo.gu_type==2){
		    		String url = "http://203.0.113.10:83/web/html/health/healthy.jsp?user_id="+userVo.userId;
		    		Intent intent = new Intent();
		    		intent.setClass(context, GntHealthSendActivity.class);
		    		intent.putExtra("url",url);
		    		startActivityForResult(intent,2);
		    	}else if(userVo.gu_type==3){
		    		String url = "http://203.0.113.10:83/web/html/health/healthyParent.jsp?user_id="+userVo.userId;
		    		Intent intent = new Intent();
		    		intent.setClass(context, GntHealthSendActivity.class);
		    		intent.putExtra("url",url);
		    		startActivityForResult(intent,2);
		    	}else{
		    		Toast.makeText(context, "只有家长和同学可以发布健康信息", Toast.LENGTH_SHORT).show();
		    	}
			}
				break;
			case 3:
		    	MyApplication myApplication = (MyApplication) getApplicationContext();
		    	if(myApplication.getUserUtil().getUserVo().gu_type== 1){
		    		startActivityForResult(new Intent(context,GntReviewSendActivity.class),3);
		    	}else{
		    		Toast.makeText(context, "只有老师可以发布评语", Toast.LENGTH_SHORT).show();
		    	}
				break;
			case 4:	
		    	MyApplication myApplication2 = (MyApplication) getApplicationContext();
		    	if(myApplication2.getUserUtil().getUserVo().gu_type == 3){
		    		startActivityForResult(new Intent(context,GntWishSendActivity.class),4);
		    	}else{
		    		Toast.makeText(context, "只有家长可以发布寄语", Toast.LENGTH_SHORT).show();
		    	}
				break;
			}
			// Runs after every case, so the menu closes even when a toast refused the action.
			listPop.dismiss();
		}
	};
	AdapterView.OnItemClickListener examClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			SearchExamVo sev = examPop.adapter.getItem(position);
			// Stores the numeric id as a string; e.g. sev.id 12 becomes "12".
			GrowNoteActivity.id = new StringBuilder(String.valueOf(sev.id)).toString();
			if(GrowNoteActivity.mOnDataChangedCallback!=null){
				GrowNoteActivity.mOnDataChangedCallback.onChanged(GrowNoteActivity.id);
			}
			examPop.dismiss();
			tabHost.setCurrentTabByTag(TAG_2);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		resources = getResources();
		// Avatar is a square a quarter of the screen width, e.g. 1080 px wide gives 270 × 270. It
		// relies on MainActivity.screenWidth being set earlier.
		width = MainActivity.screenWidth / 4;
		height = width;

		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_gnt);

		tabHost = getTabHost();

		TextView  titlename = (TextView) findViewById(R.id.titlename);

		titlename.setText("成长日记");

		// Gnt Title
		listPop = new ListPop(context);
		listPop.setOnDismissListener(onDismissListener);
		listPop.setItemClickListener(listPopClickListener);
		examPop = new ExamPop(context);
		examPop.setOnDismissListener(onDismissListener);
		examPop.setItemClickListener(examClickListener);
		MyApplication myApplication = (MyApplication) getApplicationContext();
		// myClassId is a comma-separated list; each entry must parse as an int, or
		// Integer.parseInt throws and onCreate fails. Each id is also looked up through
		// getClassById for its display name.
		String[] examIds = myApplication.getUserUtil().myClassId.split(",");
		for (int i=0;i<examIds.length;i++){
			SearchExamVo sev = new SearchExamVo();
			sev.id = Integer.parseInt(examIds[i]);
			sev.title = myApplication.getUserUtil().getClassById(Integer.parseInt(examIds[i])).className;
			examPop.adapter.addData(sev);
		}
		examPop.adapter.notifyDataSetChanged();
		
		checkBox = (CheckBox) findViewById(R.id.titlemid);
		checkBox.setOnCheckedChangeListener(check);

		button = (Button) findViewById(R.id.titleRight);
		button.setOnClickListener(this);
		shareButton = (Button) findViewById(R.id.titleShare);
		shareButton.setOnClickListener(this);

		iv = (ImageView) findViewById(R.id.imageViewimg);
		LinearLayout.LayoutParams parms = (LinearLayout.LayoutParams) iv.getLayoutParams();
		// The layout params object is mutated in place; the new size takes effect when the view is
		// next laid out.
		parms.width = width;
		parms.height = height;

		tv = (TextView) findViewById(R.id.TextViewname);
		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.RadioGroup);
		// Tags are passed as indicator labels; the visible tab bar is the RadioGroup, and the tag
		// strings are what setCurrentTabByTag uses.
		tabHost.addTab(tabHost.newTabSpec(TAG_1).setIndicator(TAG_1, resources.getDrawable(R.drawable.ic_launcher)).setContent(new Intent(context, GntDiaryActivity.class)));
		
		// 记录默认当前id
		id = examIds[0];
		
		tabHost.addTab(tabHost.newTabSpec(TAG_2).setIndicator(TAG_2, resources.getDrawable(R.drawable.ic_launcher)).setContent(new Intent(context, GntExamActivity.class)));
		
		radioButton2 = (RadioButton) findViewById(R.id.RadioButton2);
		radioButton2.setOnClickListener(this);
		
		newsText = (TextView) findViewById(R.id.textViewNews);

		// The health and wish tabs are only added for users whose type is not 1, and their radio
		// buttons are hidden otherwise, so those tags do not exist in the TabHost for type-1
		// users.
		if(getCurrentUserType() != 1){
			tabHost.addTab(tabHost.newTabSpec(TAG_3).setIndicator(TAG_3, resources.getDrawable(R.drawable.ic_launcher)).setContent(new Intent(context, GntHealthActivity.class)));
			findViewById(R.id.RadioButton3).setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.RadioButton3).setVisibility(View.GONE);
		}
		tabHost.addTab(tabHost.newTabSpec(TAG_4).setIndicator(TAG_4, resources.getDrawable(R.drawable.ic_launcher)).setContent(new Intent(context, GntReviewActivity.class)));

		if(getCurrentUserType() != 1){
			tabHost.addTab(tabHost.newTabSpec(TAG_5).setIndicator(TAG_5, resources.getDrawable(R.drawable.ic_launcher)).setContent(new Intent(context, GntWishActivity.class)));
			findViewById(R.id.RadioButton5).setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.RadioButton5).setVisibility(View.GONE);
		}


		// The listener is attached before check(), so checking RadioButton1 runs onCheckedChanged
		// and selects the diary tab.
		radioGroup.setOnCheckedChangeListener(this);
		radioGroup.check(R.id.RadioButton1);

		PopVo pvo = new PopVo();
		pvo.id = 0;
		pvo.title = "分组设置";
		listPop.adapter.addData(pvo);
		PopVo pvo1 = new PopVo();
		pvo1.id = 1;
		pvo1.title = "发布日记";
		listPop.adapter.addData(pvo1);
		// Menu entries mirror the permission checks in listPopClickListener: health for types 2
		// and 3, review for type 1, wish for type 3. Ids 0 and 1 are always present.
		if(getCurrentUserType() == 2||getCurrentUserType()==3){
			PopVo pvo2 = new PopVo();
			pvo2.id = 2;
			pvo2.title = "发布健康";
			listPop.adapter.addData(pvo2);
		}
		if(getCurrentUserType()==1){
			PopVo pvo2 = new PopVo();
			pvo2.id = 3;
			pvo2.title = "发布评语";
			listPop.adapter.addData(pvo2);
		}		
		if(getCurrentUserType()==3){
			PopVo pvo2 = new PopVo();
			pvo2.id = 4;
			pvo2.title = "发布寄语";
			listPop.adapter.addData(pvo2);
		}		
		listPop.adapter.notifyDataSetChanged();


	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume so name and avatar reflect the current user; with no user logged
		// in, nothing is updated.
		UserVo u = getCurrentUserVo();
		if(u == null){
			return;
		}
		tv.setText(u.getUserName());
		if(u.gu_avatar!=null && u.gu_avatar.length()>0){
			// The image loads asynchronously; postLoad shows a rounded bitmap, or the default
			// photo if loading produced no bitmap.
			new ImageLoader(context, u.gu_avatar, width, height, new ImageLoader.Callback() {

				@Override
				public void postLoad(ImageLoader imageLoader) {
					if(imageLoader.bitmap==null){
						iv.setImageResource(R.drawable.defaultphoto_round);
					}else{
						iv.setImageBitmap(ImageLoader.getRoundedCornerBitmap(imageLoader.bitmap));
					}
				}
			}).execute(0);
		}else{
			// With no avatar URL the default photo is set as the background rather than the image.
			iv.setBackgroundResource(R.drawable.defaultphoto_round);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.RadioButton2:
			// For type-1 users the second button opens the class picker instead of switching
			// directly; the tab switch then happens in examClickListener after a pick.
			if(getCurrentUserType()==1){
			examPop.showAsDropDown(radioButton2,0,0);
			}else{
				tabHost.setCurrentTabByTag(TAG_2);
			}
			break;
		case R.id.titleRight:
			startActivity(new Intent(context,GntSearchActivity.class));
			break;
		case R.id.titleShare:
			// 设置新消息提示
			newsText.setVisibility(View.GONE);
			// 跳转到分享页面
			startActivity(new Intent(context,GntDiaryShareActivity.class));
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only resultCode 1 (a value the posting screens set, not RESULT_OK) triggers a reload.
		if(resultCode == 1){
			// Reloads only when the tab currently shown matches the screen that was posted to. For
			// example, requestCode 2 while the diary tab is visible does nothing.
			Activity nowTab = this.getCurrentActivity();
			if(requestCode == 1&&nowTab instanceof GntDiaryActivity){
				((GntDiaryActivity)nowTab).reDo();
			}else if(requestCode == 2&&nowTab instanceof GntHealthActivity){
				((GntHealthActivity)nowTab).reDo();
			}else if(requestCode == 3&&nowTab instanceof GntReviewActivity){
				((GntReviewActivity)nowTab).reDo();
			}else if(requestCode == 4&&nowTab instanceof GntWishActivity){
				((GntWishActivity)nowTab).reDo();
			}
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int id) {
		// Maps each radio button to its tab tag; other ids are ignored.
		switch (id) {
		case R.id.RadioButton1:{
			tabHost.setCurrentTabByTag(TAG_1);
		} break;
		case R.id.RadioButton2: {
			tabHost.setCurrentTabByTag(TAG_2);
		} break;
		case R.id.RadioButton3:
			tabHost.setCurrentTabByTag(TAG_3);
			break;
		case R.id.RadioButton4:
			tabHost.setCurrentTabByTag(TAG_4);
			break;
		case R.id.RadioButton5:
			tabHost.setCurrentTabByTag(TAG_5);
			break;

		default:
			break;
		}
	}

	/** 
	 * @return 返回  当前用户的 类型 ，如果未登录，返回 -1 
	 */
	private int getCurrentUserType(){
		// Returns -1 when getUserVo() yields null, so type comparisons against 1, 2 or 3 all fail
		// for a logged-out user.
		int result = -1 ;
		MyApplication myApplication = (MyApplication) getApplicationContext();
		UserVo u = myApplication.getUserUtil().getUserVo();
		if(u == null){
			result = -1 ;
		}else{
			result = u.gu_type;
		}
		return result;
	}

	private UserVo getCurrentUserVo(){
		// May return null; onResume checks for this before using the result.
		MyApplication myApplication = (MyApplication) getApplicationContext();
		return myApplication.getUserUtil().getUserVo();
	}

}
