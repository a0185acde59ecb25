/*
 * Shows the user's stored favorites of type 4 in a pull-to-refresh list and keeps them in step
 * with the server. onCreate loads the favorites from the local FavoriteDao into MyAdapter, then
 * sends their source ids through CheckTask, which passes the server's id list to
 * FavoriteDao.deletes and reloads the list. Pulling down re-reads the local store after a
 * one-second pause; pulling up only ends the refresh. Each row has a like button (FavoriteTask
 * posts it and records it locally), a comment button and a row click that open
 * MsgTrendsReplyActivity, and a checkbox that opens a shared ListPop menu.
 */
package com.android.miaomiaojy.activity.message;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.miaomiaojy.MyApplication;
import com.android.miaomiaojy.R;
import com.android.miaomiaojy.activity.MainActivity;
import com.android.miaomiaojy.pop.ListPop;
import com.obviza.CUImageSix;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.utils.DateUtils;
import com.utils.HardwareUtils;
import com.utils.HttpTask;
import com.utils.ImageLoader;
import com.utils.StringUtils;
import com.utils.dao.FavoriteDao;
import com.utils.json.FavoriteResultParser;
import com.utils.json.InsertResultParser;
import com.utils.vo.DataItem;
import com.utils.vo.FavoriteVo;
import com.utils.vo.PopVo;
import com.utils.vo.UpsVo;
import com.utils.vo.UserVo;
import com.utils.vo.studentinfo.ClassInfoVo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

/**
 * The lint suppression covers the whole activity; all inner classes reach the activity's context,
 * inflater, adapter and list view through the outer instance.
 */
@SuppressLint("UseSparseArrays")
public class MsgTrendsFavoriteActivity extends Activity implements AdapterView.OnItemClickListener,View.OnClickListener {
	/**
	 * Must be set before MyAdapter is built, because the adapter's width1 and morePop field
	 * initializers read it.
	 */
	private Context context;

	private TextView back;
	private PullToRefreshListView mPullToRefreshListView = null;
	/**
	 * Used by getView to inflate each new row layout.
	 */
	private LayoutInflater inflater;
	private MyAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Assigned first so that inflater and the adapter created in initPullRefreshListView see a
		// non-null context.
		context=this;
		inflater=LayoutInflater.from(context);
		setContentView(R.layout.activity_msgtrendsfavorite);
		
		back=(TextView) findViewById(R.id.titleLeft);
		back.setText("我的收藏");
		back.setOnClickListener(this);
		
		// Creates adapter, so it has to run before the loop below calls adapter.addData.
		initPullRefreshListView();
		
		List<DataItem> temp=MyApplication.getInstance_2().getFavoriteDao().getFavoritesByType(4);
		
		// Collects a comma-prefixed id list; ids 7 and 9 give ",7,9", and substring(1) below sends
		// "7,9".
		StringBuffer sb=new StringBuffer();
		int count=temp.size();
		for(int i=0;i<count;i++){
			FavoriteVo vo=(FavoriteVo) temp.get(i);
			sb.append(",").append(vo.fav_src_id);
			// addData does not notify, so one notifyDataSetChanged after the loop redraws the list
			// once.
			adapter.addData(vo);
		}
		
		adapter.notifyDataSetChanged();
		
		// With no stored favorites the string stays empty and no server check is sent.
		if(sb.length()>0){
			// ask the server which of the stored favorites are still valid
			CheckTask task = new CheckTask(context, false);
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("ids", sb.substring(1)));
			String url = "http://203.0.113.1:83/service/StudentInfo/GetValidClassInfos.svc";
			task.execute(url,list);
		}
		
	}
	
	
	/**
	 * Mode.BOTH enables pulling from either end; the listener picks DownTask or UpTask by the mode
	 * the user actually pulled.
	 */
	private void initPullRefreshListView() {
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.ListViewmsggeducation);
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						if (PullToRefreshBase.Mode.PULL_FROM_START == refreshView
								.getCurrentMode()) {
							new DownTask().execute();
						} else if (PullToRefreshBase.Mode.PULL_FROM_END == refreshView
								.getCurrentMode()) {
							new UpTask().execute();
						}
					}
				});
		// The adapter is created only after context and inflater are set in onCreate.
		adapter=new MyAdapter();
		mPullToRefreshListView.setAdapter(adapter);
		mPullToRefreshListView.setOnItemClickListener(this);
	}
	
	
	/**
	 * The switch has no cases, so any click routed here, which is the title view, simply closes
	 * the activity.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		}
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The clicked position is one ahead of the adapter index, so list position 1 reads the
		// favorite at index 0.
		FavoriteVo fvo=adapter.getItem(position-1);
				
		Intent intent = new Intent(context, MsgTrendsReplyActivity.class);
		// The favorite is copied field by field into a ClassInfoVo; the comment-button branch in
		// Click does the same mapping, so both must change together.
		ClassInfoVo vo=new ClassInfoVo();
		vo.ci_id=fvo.fav_src_id;
		vo.ci_title=fvo.fav_title;
		vo.user_id=fvo.userId;
		vo.ci_content=fvo.fav_content;
		vo.ci_image1=fvo.fav_img1;
		vo.ci_image2=fvo.fav_img2;
		vo.ci_image3=fvo.fav_img3;
		vo.ci_image4=fvo.fav_img4;
		vo.ci_image5=fvo.fav_img5;
		vo.ci_image6=fvo.fav_img6;
		vo.ci_date=fvo.fav_date;
		vo.isEmpty=true;
		intent.putExtra("VO",vo);
		startActivity(intent);
	}
	
	/**
	 * Runs the validity check; a null or empty reply does nothing, "-1" shows a server-error
	 * toast, and anything else is parsed for ids.
	 */
	class CheckTask extends HttpTask {

		public CheckTask(Context context, Boolean showProgress) {
			super(context, showProgress);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null && result.length() > 0) {
				if ("-1".equals(result)) {
					Toast.makeText(context, "服务器错误！", Toast.LENGTH_SHORT)
							.show();
				} else {
					FavoriteResultParser parser = new FavoriteResultParser();
					try {
						parser.parse(result);
						// An empty id list becomes "-1" so deletes always receives a non-empty id
						// string.
						if(StringUtils.isEmpty(parser.ids)){
							parser.ids="-1";
						}
						FavoriteDao dao = MyApplication.getInstance_2().getFavoriteDao();
						dao.deletes(4, parser.ids);
						
						// After the delete the adapter is cleared and refilled from the store, so
						// the list shows exactly what remains locally.
						List<DataItem> temp=dao.getFavoritesByType(4);
						adapter.clearDatas();
						
						int count=temp.size();
						for(int i=0;i<count;i++){
							FavoriteVo vo=(FavoriteVo) temp.get(i);
							adapter.addData(vo);
						}
						adapter.notifyDataSetChanged();
					} catch (JSONException e) {
						Toast.makeText(context, "系统错误", Toast.LENGTH_SHORT)
								.show();
					}
				}
			}
		}
	}
	
	/**
	 * The background step only waits one second and returns an unused array; an interruption is
	 * ignored and just ends the wait early.
	 */
	private class DownTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {
			String[] trans = new String[] { "" };
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			return trans;
		}

		@Override
		protected void onPostExecute(String[] result) {
			// Clears the list directly rather than through clearDatas so the view is notified
			// once, after the reload.
			adapter.viewDataList.clear();
			List<DataItem> list=MyApplication.getInstance_2().getFavoriteDao().getFavoritesByType(4);
			int count=list.size();
			for(int i=0;i<count;i++){
				adapter.addData((FavoriteVo)list.get(i));
			}
			adapter.notifyDataSetChanged();
			mPullToRefreshListView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}
	
	/**
	 * No further data is loaded from the end; the one-second wait just lets the refresh indicator
	 * show before it is closed.
	 */
	private class UpTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {
			String[] trans = new String[] { "" };
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			return trans;
		}

		@Override
		protected void onPostExecute(String[] result) {
			mPullToRefreshListView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Holds the rows in viewDataList and one ListPop shared by every row; pos links the popup to
	 * the row that opened it.
	 */
	class MyAdapter extends BaseAdapter {
		public List<FavoriteVo> viewDataList = new ArrayList<FavoriteVo>();
		
		/**
		 * Index of the row whose checkbox opened the popup, or -1 when none is open.
		 */
		int pos;
		/**
		 * On dismiss the opening row's checkbox is found by its "checkboxmore" tag and unchecked;
		 * a failed lookup is ignored, and pos is reset afterwards.
		 */
		PopupWindow.OnDismissListener onDismissListener = new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				try {
					CheckBox more = (CheckBox)mPullToRefreshListView.findViewWithTag("checkboxmore" + pos);
					more.setChecked(false);
				} catch (Exception e) {
					
				}
				pos = -1;
			}
		};
		
		/**
		 * Entry 0 only shows a toast; entry 1 deletes the favorite at pos from the store by fav_id
		 * and from the list. dismiss comes last because the dismiss listener resets pos to -1.
		 */
		AdapterView.OnItemClickListener morePopClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				switch (position) {
				case 0:
					Toast.makeText(context, "分享", Toast.LENGTH_SHORT).show();
					break;
				case 1:
					int p = pos;
					MyApplication.getInstance_2().getFavoriteDao().delete(adapter.getItem(p).fav_id);
					adapter.viewDataList.remove(p);
					adapter.notifyDataSetChanged();
					Toast.makeText(context, "删除", Toast.LENGTH_SHORT).show();
					break;
				}
				
				morePop.dismiss();
			}
		};
		
		/**
		 * morePop is declared last, but as a field initializer it is already built when this body
		 * runs; this adds the two popup entries and wires both listeners.
		 */
		public MyAdapter() {
			morePop.setOnDismissListener(onDismissListener);
			morePop.setItemClickListener(morePopClickListener);
			
			PopVo pvo = new PopVo();
			pvo.id = 0;
			pvo.title = "分享";
			morePop.adapter.addData(pvo);
			
			pvo = new PopVo();
			pvo.id = 0;
			pvo.title = "取消";
			morePop.adapter.addData(pvo);
			
			morePop.adapter.notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			return viewDataList.size();
		}

		@Override
		public FavoriteVo getItem(int position) {
			return viewDataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Avatar is a square of a fifth of the screen width. With screenWidth 720 and 5dp as 10px:
		 * width 144, width1 566, height1 424, width2 283, height2 212, width3 188, height3 141;
		 * getView uses width3 and height3 for images.
		 */
		public int width = MainActivity.screenWidth / 5;
		public int height = width;
		
		public int width1 = MainActivity.screenWidth - width - HardwareUtils.dip2px(context, 5.0F);
		public int height1 = (int)(width1 * 3 / 4f);
		public int width2 = (int)(width1 / 2f);
		public int height2 = (int)(width2 * 3 / 4f);
		public int width3 = (int)(width1 / 3f);
		public int height3 = (int)(width3 * 3 / 4f);
		
		/**
		 * Reuses row views through ViewHolder; listeners are created once per inflated row and
		 * only their cpos changes on each bind.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			if (convertView == null) {
				holder = new ViewHolder();

				convertView = inflater.inflate(R.layout.listview_trends, null);
				holder.pic = (ImageView) convertView.findViewById(R.id.imageViewtalk);
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.pic.getLayoutParams();
				params.width = width;
				params.height = height;
				holder.nametitle = (TextView) convertView.findViewById(R.id.textViewtalkTitle);
				holder.info = (TextView) convertView.findViewById(R.id.textViewtalkInfo);
				holder.time = (TextView) convertView.findViewById(R.id.textViewtalkTime);
				
				holder.cuImageSix = (CUImageSix) convertView.findViewById(R.id.cu_image_layout);
				
				holder.returns = (LinearLayout) convertView.findViewById(R.id.LinearLayoutreturn);
				holder.returns.setVisibility(View.GONE);

				holder.zan = (TextView) convertView.findViewById(R.id.buttonZan);
				holder.pinglun = (TextView) convertView.findViewById(R.id.buttonPl);
				holder.more = (CheckBox)convertView.findViewById(R.id.CheckBoxmore);

				holder.click = new Click();
				holder.check=new Check();
				holder.imgClick = new ImgClick();
				
				holder.zan.setOnClickListener(holder.click);
				holder.pinglun.setOnClickListener(holder.click);
				holder.more.setOnCheckedChangeListener(holder.check);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			FavoriteVo vo = viewDataList.get(position);
			// Recycled rows move to new positions, so every listener's cpos is rewritten on each
			// bind.
			holder.click.cpos = position;
			holder.check.cpos = position;
			holder.imgClick.cpos = position;
			// This tag is how the popup's dismiss listener finds this row's checkbox again.
			holder.more.setTag("checkboxmore" + position);
			
			
			// getUserFromClassMate may return null; the title then uses a placeholder name and the
			// avatar URL becomes "".
			MyApplication application = (MyApplication) getApplicationContext();
			UserVo user = application.getUserUtil().getUserFromClassMate(vo.userId);
			
			holder.nametitle.setText((user == null ? "匿名" : user.getUserName()) + "-"
					+ vo.fav_title);
			holder.info.setText(vo.fav_content);
			// If fav_date cannot be parsed, the exception is printed and the time view keeps
			// whatever text it had.
			try {
				DateUtils now = new DateUtils();
				DateUtils time = new DateUtils(vo.fav_date,
						"yyyy-MM-dd HH:mm:ss");
				// A date of today shows only the hour and minute; an earlier one shows the date.
				if (now.dValue(time).day_dv < 1)
					holder.time.setText(time.getString("HH:mm"));
				else
					holder.time.setText(time.getString("yyyy-MM-dd"));
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The reply area is emptied and was hidden at inflation, so favorites never show
			// replies.
			holder.returns.removeAllViews();
			
			// Only non-empty image fields are kept, in slot order; img1 and img3 set gives a
			// two-item list.
			List<String> listImageUrls = new ArrayList<String>();
			if(!TextUtils.isEmpty(vo.fav_img1)){
				listImageUrls.add(vo.fav_img1);
			}
			if(!TextUtils.isEmpty(vo.fav_img2)){
				listImageUrls.add(vo.fav_img2);
			}
			if(!TextUtils.isEmpty(vo.fav_img3)){
				listImageUrls.add(vo.fav_img3);
			}
			if(!TextUtils.isEmpty(vo.fav_img4)){
				listImageUrls.add(vo.fav_img4);
			}
			if(!TextUtils.isEmpty(vo.fav_img5)){
				listImageUrls.add(vo.fav_img5);
			}
			if(!TextUtils.isEmpty(vo.fav_img6)){
				listImageUrls.add(vo.fav_img6);
			}
			
			holder.cuImageSix.setListImageUrls(listImageUrls, width3, height3);
			// A new listener per bind captures this row's vo; it joins the non-empty image URLs
			// with a trailing "|", for example "a|c|", and passes the clicked position minus one.
			holder.cuImageSix.setCUImageClickListener(new CUImageSix.CUImageClickListener() {
				@Override
				public void onImageClicked(View v, int position, String url) {
					String iString = "";
					if(!TextUtils.isEmpty(vo.fav_img1)){
						iString += vo.fav_img1 + "|";
					}
					if(!TextUtils.isEmpty(vo.fav_img2)){
						iString += vo.fav_img2 + "|";
					}
					if(!TextUtils.isEmpty(vo.fav_img3)){
						iString += vo.fav_img3 + "|";
					}
					if(!TextUtils.isEmpty(vo.fav_img4)){
						iString += vo.fav_img4 + "|";
					}
					if(!TextUtils.isEmpty(vo.fav_img5)){
						iString += vo.fav_img5 + "|";
					}
					if(!TextUtils.isEmpty(vo.fav_img6)){
						iString += vo.fav_img6 + "|";
					}

					if(!TextUtils.isEmpty(iString)){
						Intent intent = new Intent(MsgTrendsFavoriteActivity.this, ImagePagerActivity.class);
						intent.putExtra("position", position - 1);
						intent.putExtra("intent_obj", iString);
						startActivity(intent);
					}
				}
			});

			// The tag is the avatar URL plus the row position, so the loader callback finds the
			// view only if it still shows this row.
			String s = (user == null ? "" : user.gu_avatar) + position;
			holder.pic.setTag(s);
			
			// The placeholder stays until the loader sets the avatar, or the default avatar, as
			// the background.
			holder.pic.setImageResource(R.drawable.xk);
			
			new ImageLoader(context, user == null ? "" : user.gu_avatar, width, height, new ImageLoader.Callback() {
				@Override
				public void postLoad(ImageLoader loader) {
					ImageView temp = (ImageView) mPullToRefreshListView.findViewWithTag(s);
					if (temp != null) {
						if(loader.bitmap == null){
							temp.setBackgroundResource(MyApplication.getDefaultAvatar());
						}else{
							BitmapDrawable bd = new BitmapDrawable(loader.bitmap);
							temp.setBackgroundDrawable(bd);
						}
					}
				}
			}).execute(0);

			return convertView;
		}
		
		/**
		 * addDatas, setDatas and clearDatas notify the list; addData does not, so its callers must
		 * call notifyDataSetChanged.
		 */
		public void addDatas(List<FavoriteVo> datas) {
			viewDataList.addAll(datas);
			notifyDataSetChanged();
		}

		public void setDatas(List<FavoriteVo> datas) {
			viewDataList.clear();
			viewDataList.addAll(datas);
			notifyDataSetChanged();
		}
		public void addData(FavoriteVo data) {
			viewDataList.add(data);
			
		}
		public void clearDatas() {
			viewDataList.clear();
			notifyDataSetChanged();
		}

		/**
		 * Checking records the row in pos and shows the popup 25 pixels below the checkbox;
		 * unchecking clears pos and dismisses it.
		 */
		class Check implements CompoundButton.OnCheckedChangeListener {
			int cpos;

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					pos = cpos;
					morePop.showAsDropDown(buttonView, 0, 25);
				} else {
					pos = -1;
					morePop.dismiss();
				}
			}
		}
		
		/**
		 * The like button checks UpsDao for an existing like by this user on this source; if that
		 * lookup throws, the like is still posted.
		 */
		class Click implements View.OnClickListener {
			int cpos;

			@Override
			public void onClick(View v) {

				switch (v.getId()) {
				case R.id.buttonZan:
					// fvo is declared in this case but is in scope for the whole switch, so the
					// comment branch reuses it.
					FavoriteVo fvo=adapter.getItem(cpos);
					
					MyApplication application = (MyApplication) getApplicationContext();
					UserVo userVo = application.getUserUtil().getUserVo();
					
					try{
						List<DataItem> datas = MyApplication.getInstance_2().getUpsDao().getUpsByUser(4,  fvo.fav_src_id,userVo.userId);
						if (datas.size() > 0) {
							Toast.makeText(context, "已经点赞", Toast.LENGTH_SHORT).show();
							return;
						}
					}catch(Exception e){
						
					}
					// Each request value is also stored in uvo so FavoriteTask can record the like
					// locally after a successful reply.
					FavoriteTask task = new FavoriteTask(context, true);
					task.uvo = new UpsVo();
					List<NameValuePair> list = new ArrayList<NameValuePair>();
					list.add(new BasicNameValuePair("su_type",4+""));
					task.uvo.std_type = 4;
					list.add(new BasicNameValuePair("su_src_id",  String.valueOf(fvo.fav_src_id)));
					task.uvo.std_id = fvo.fav_src_id;
					list.add(new BasicNameValuePair("user_id", String.valueOf(userVo.userId)));
					task.uvo.up_id = userVo.userId;
					String url = "http://203.0.113.1:83/service/StudentInfo/PostUp.svc";
					task.execute(url, list);	
					break;
				case R.id.buttonPl:
					fvo=adapter.getItem(cpos);
						
					Intent intent = new Intent(context, MsgTrendsReplyActivity.class);
					ClassInfoVo vo=new ClassInfoVo();
					vo.ci_id=fvo.fav_src_id;
					vo.user_id=fvo.userId;
					vo.ci_title=fvo.fav_title;
					vo.ci_content=fvo.fav_content;
					vo.ci_image1=fvo.fav_img1;
					vo.ci_image2=fvo.fav_img2;
					vo.ci_image3=fvo.fav_img3;
					vo.ci_image4=fvo.fav_img4;
					vo.ci_image5=fvo.fav_img5;
					vo.ci_image6=fvo.fav_img6;
					vo.ci_date=fvo.fav_date;
					vo.isEmpty=true;
					intent.putExtra("VO",vo);
					startActivity(intent);
					break;
				}

			}
		}
		
		/**
		 * The tag is the view id's digits followed by an image URL; cutting the id's decimal
		 * length, for example id 12 and tag "12abc", leaves "abc". A match against the six image
		 * fields picks the start index, defaulting to 0.
		 */
		class ImgClick implements View.OnClickListener {
			int cpos;

			@Override
			public void onClick(View v) {
				int imgpos = v.getId();
				String str = v.getTag().toString().substring((imgpos + "").length());
				FavoriteVo vo = viewDataList.get(cpos);
				int position = 0;
				if(str != null){
					if(str.equals(vo.fav_img1)){
						position = 0;
					}else if(str.equals(vo.fav_img2)){
						position = 1;
					}else if(str.equals(vo.fav_img3)){
						position = 2;
					}else if(str.equals(vo.fav_img4)){
						position = 3;
					}else if(str.equals(vo.fav_img5)){
						position = 4;
					}else if(str.equals(vo.fav_img6)){
						position = 5;
					}
				}
				String iString = "";
				if(!TextUtils.isEmpty(vo.fav_img1)){
					iString += vo.fav_img1 + "|";
				}
				if(!TextUtils.isEmpty(vo.fav_img2)){
					iString += vo.fav_img2 + "|";
				}
				if(!TextUtils.isEmpty(vo.fav_img3)){
					iString += vo.fav_img3 + "|";
				}
				if(!TextUtils.isEmpty(vo.fav_img4)){
					iString += vo.fav_img4 + "|";
				}
				if(!TextUtils.isEmpty(vo.fav_img5)){
					iString += vo.fav_img5 + "|";
				}
				if(!TextUtils.isEmpty(vo.fav_img6)){
					iString += vo.fav_img6 + "|";
				}

				if(!TextUtils.isEmpty(iString)){
					Intent intent = new Intent(MsgTrendsFavoriteActivity.this, ImagePagerActivity.class);
					intent.putExtra("position", position);
					intent.putExtra("intent_obj", iString);
					startActivity(intent);
				}
			}
		}

		/**
		 * One holder per inflated row, stored as the row view's tag.
		 */
		class ViewHolder {
			ImageView pic;
			TextView nametitle;
			TextView time;
			TextView info;
			
			LinearLayout returns;
			TextView zan;
			TextView pinglun;
			CheckBox more;
			CUImageSix cuImageSix;
			
			Click click;
			Check check;
			ImgClick imgClick;
		}

		/**
		 * Built with context, which is why onCreate sets context before creating the adapter.
		 */
		private ListPop morePop = new ListPop(context);
	}
	
	/**
	 * Posts a like; a parse result of 1 stores uvo in UpsDao so the next click on the same source
	 * finds the existing like.
	 */
	class FavoriteTask extends HttpTask {
		UpsVo uvo;

		public FavoriteTask(Context context, Boolean showProgress) {
			super(context, showProgress);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null && result.length() > 0) {
				if ("-1".equals(result)) {
					Toast.makeText(context, "服务器错误！", Toast.LENGTH_SHORT)
							.show();
				} else {
					InsertResultParser parser = new InsertResultParser();
					try {
						if (parser.parse(result) == 1) {
							if (uvo != null)
								MyApplication.getInstance_2().getUpsDao().insert(uvo);
							Toast.makeText(context, "赞", Toast.LENGTH_SHORT)
									.show();
						} else
							Toast.makeText(context, "点赞失败！",
									Toast.LENGTH_SHORT).show();
					} catch (JSONException e) {
						Toast.makeText(context, "系统错误", Toast.LENGTH_SHORT)
								.show();
					}
				}
			}
		}
	}
}// end class
