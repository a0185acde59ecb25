/*
 * Lists the users whose ids arrive as a comma-separated "DATAS" extra, looking each id up among
 * friends and classmates through the application's user utility and skipping ids that match no
 * one. onCreate builds the adapter first and fills it with addData, which does not notify, then
 * notifies once after the loop. Tapping a row opens FriendInfoActivity with that user's id, and
 * the left title text closes the screen. Rows load avatars asynchronously and use a view tag to
 * match each finished image to its row.
 */
package com.android.miaomiaojy.activity.grownote;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.miaomiaojy.MyApplication;
import com.android.miaomiaojy.R;
import com.android.miaomiaojy.activity.MainActivity;
import com.android.miaomiaojy.activity.publicuse.FriendInfoActivity;
import com.utils.ImageLoader;
import com.utils.StringUtils;
import com.utils.vo.UserVo;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("UseSparseArrays")
public class GntGroupPersonActivity extends Activity implements AdapterView.OnItemClickListener,View.OnClickListener{
	
	private TextView back ;
	private ListView listView;
	private LayoutInflater inflater;
	private Context context;
	private Resources resources;
	private MyAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String ids = getIntent().getStringExtra("DATAS");
		System.out.println(ids);
		context = this;
		resources = getResources();
		inflater = LayoutInflater.from(context);
		setContentView(R.layout.activity_gntgroupperson);
		
		back = (TextView) this.findViewById(R.id.titleLeft);
		back.setText("群组成员");
		back.setOnClickListener(this);
		
		listView = (ListView) this.findViewById(R.id.ListViewmsggeducation);
		adapter = new MyAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		// For "12,,34", split gives "12", "" and "34"; the empty piece is skipped and the other
		// two are looked up. A piece that is not a number makes Integer.parseInt throw
		// NumberFormatException.
		if(!StringUtils.isEmpty(ids)){
			MyApplication application = (MyApplication) getApplicationContext();
			String[] idss = ids.split(",");
			for(int i = 0;i<idss.length;i++){
				if(!StringUtils.isEmpty(idss[i])){
					UserVo user = application.getUserUtil().getUserFromFriendAndClassMate(Integer.parseInt(idss[i]));
					if(user != null){
						adapter.addData(user);
					}
				}
			}
		}
		adapter.notifyDataSetChanged();
	}
	
	
	/**
	 * Only the title text registers this listener, so any click that reaches here means leaving
	 * the screen.
	 */
	@Override
	public void onClick(View v) {
		this.finish();
	}
	
	/**
	 * Holds the resolved users in list order. Avatar cells are square at a fifth of the screen
	 * width, so a 1080 px wide screen gives 216 x 216.
	 */
	class MyAdapter extends BaseAdapter{
		public List<UserVo> viewDataList;
		public int width, height;
		public MyAdapter(){
			viewDataList = new ArrayList<UserVo>();
			width = MainActivity.screenWidth/5;
			height = width;
		}
		
		@Override
		public int getCount() {
			return viewDataList.size();
		}
		
		@Override
		public UserVo getItem(int position) {
			return viewDataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.listview_group_person, null);
				holder.iv = (ImageView) convertView.findViewById(R.id.imageViewtalk);
				// The cast requires the row layout's image to sit in a LinearLayout. Its size is
				// set once per inflated row and kept when the row is recycled.
				LinearLayout.LayoutParams lp =(LinearLayout.LayoutParams) holder.iv.getLayoutParams();
				lp.width = width;
				lp.height = height;
				holder.tv = (TextView) convertView.findViewById(R.id.textViewitem);
				holder.save = (Button) convertView.findViewById(R.id.CheckBox);
				holder.click = new Click();
				holder.save.setOnClickListener(holder.click);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			final UserVo vo = viewDataList.get(position);
			// Recycled rows keep their holder, so the listener's position is rewritten on every
			// bind to point at the current item.
			holder.click.cpos = position;
			holder.save.setTag("button"+position);
			holder.tv.setText(vo.getUserName());
			//异步加载图片
			final String imgTag = vo.gu_avatar+""+position;
			holder.iv.setTag(imgTag);
			// This placeholder is set as the image source, while the loaded result is applied as
			// the background, so the resource set here stays in place.
			holder.iv.setImageResource(R.drawable.xk);
			new ImageLoader(context, vo.gu_avatar, width, height, new ImageLoader.Callback() {
				@Override
				public void postLoad(ImageLoader msg) {
					ImageView temp = (ImageView) listView.findViewWithTag(imgTag);
					if(temp != null){
						// A failed load falls back to the application's default avatar.
						if(msg.bitmap == null){
							temp.setBackgroundResource(MyApplication.getDefaultAvatar());
						}else{
							BitmapDrawable bd = new BitmapDrawable(msg.bitmap);
							temp.setBackgroundDrawable(bd);
						}
					}
				}
			}).execute(0);
		return convertView;
		
		}
		
		class ViewHolder {
			ImageView iv;
			TextView tv;
			Button save;
			Click click;
		}
		class Click implements android.view.View.OnClickListener{
			int cpos;
			@Override
			public void onClick(View v) {
				
			}
		    	
		    }
		

		public void addDatas(List<UserVo> datas){
			viewDataList.addAll(datas);
			notifyDataSetChanged();
		}

		public void setDatas(List<UserVo> datas){
			viewDataList.clear();
			viewDataList.addAll(datas);
			notifyDataSetChanged();
		}
		
		/**
		 * Does not notify, so the caller must call notifyDataSetChanged after adding, as onCreate
		 * does after its loop.
		 */
		public void addData(UserVo data){
			viewDataList.add(data);
		}
		public void clearDatas(){
			viewDataList.clear();
			notifyDataSetChanged();
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(context,FriendInfoActivity.class);
		intent.putExtra("userId", adapter.getItem(position).userId);
		startActivity(intent);
	}
}
