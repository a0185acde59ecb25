/*
 * Lets the user pick any mix of groups and friends from one checkable list and hands the picks
 * back to the calling activity. onCreate reads earlier selections from the intent, fills the
 * adapter with groups (from the local DAO, or fetched from the server when none are cached and the
 * network is up) and then with sorted friends, and pre-checks the matching rows. The adapter lists
 * groups first and friends after them, and records checks as row positions in a shared set, so
 * those positions must be shifted whenever the group count changes. Confirming packs the checked
 * items into "GROUPS" and "PERSON" extras and returns RESULT_OK.
 */
package com.android.miaomiaojy.activity.publicuse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.miaomiaojy.MyApplication;
import com.android.miaomiaojy.R;
import com.android.miaomiaojy.activity.MainActivity;
import com.utils.HttpTask;
import com.utils.ImageLoader;
import com.utils.StringUtils;
import com.utils.task.studentinfo.GetGroupTask;
import com.utils.vo.DataItem;
import com.utils.vo.UserVo;
import com.utils.vo.studentinfo.StdInfoGroupVo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FriendAndGroupActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener{
	private LayoutInflater inflater;
	private Context context;
	private TextView back;
	private Button ok,all;
	private ListView listView;
	private MyAdapter adapter;
	/**
	 * Both lists start as the incoming preselection and are replaced with the checked results on
	 * confirm; gvo is also read by the server callback to check groups that arrive later.
	 */
	private ArrayList<UserVo> uvs;
	private ArrayList<StdInfoGroupVo> gvo ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		inflater = LayoutInflater.from(context);
		Intent intent = getIntent();
		// A missing or uncastable extra leaves the field null, which the pre-check blocks below
		// test before use.
		try{
		uvs = (ArrayList<UserVo>) intent.getSerializableExtra("person");
		}catch(Exception e){}
		try{
		gvo = (ArrayList<StdInfoGroupVo>) intent.getSerializableExtra("group");
		}catch(Exception e){}
		setContentView(R.layout.activity_friendandgroup);
		back = (TextView) findViewById(R.id.titleLeft);
		back.setText("选择");
		back.setOnClickListener(this);
		ok = (Button) findViewById(R.id.titleRight);
		ok.setText("确认");
		ok.setOnClickListener(this);
		all = (Button) findViewById(R.id.titleAll);
		all.setText("全选");
		all.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.ListViewscope);
		adapter = new MyAdapter();
		// Groups load before friends, and both load before the pre-check loops, so those loops see
		// cached groups and friends; groups that come from the server later are checked in the
		// callback instead.
		getLocalStdInfoGroup();
		GetPersons();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// Pre-check the groups and persons that were passed in
		if(gvo!=null&&gvo.size()>0){
			// Each group row whose vg_id matches an incoming group has its position added to the
			// checked set, and the matched entry is taken out of gvo.
			for(int i = 0;i<adapter.getCount();i++){
				DataItem item = adapter.getItem(i);
				if(item instanceof StdInfoGroupVo){
					for(int j = 0;j<gvo.size();j++){
						StdInfoGroupVo sgv =gvo.get(j);
						if(((StdInfoGroupVo) item).vg_id==sgv.vg_id){
							adapter.set.add(i);
							gvo.remove(j);
						}
					}
				}
				if(gvo.size()<0) break;
			}
			adapter.notifyDataSetChanged();
		}
		
		if(uvs!=null&&uvs.size()>0){
			// Friend positions come after all group rows, so getItem maps each position past the
			// groups to the friend list before the userId comparison.
			for(int i = 0;i<adapter.getCount();i++){
				DataItem item = adapter.getItem(i);
				if(item instanceof UserVo){
					for(int j = 0;j<uvs.size();j++){
						UserVo sgv =uvs.get(j);
						if(((UserVo) item).userId==sgv.userId){
							adapter.set.add(i);
							uvs.remove(j);
						}
					}
				}
				if(uvs.size()<0) break;
			}
			adapter.notifyDataSetChanged();
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titleRight:
			getCheckedUsers();
			break;
		case R.id.titleLeft:
			finish();
		    break;
		// The label switches between its two texts to match isCheckAll, which flips after every
		// press.
		case R.id.titleAll:
			 if(!isCheckAll){
				 checkAll();
				 all.setText("取消");
			 }else{
				 NotcheckAll();
				 all.setText("全选");
			 }
			 isCheckAll = !isCheckAll;
		    break;
		}
	}
	
	/**
	 * Checked items come back in the set's iteration order, which need not follow row order, and
	 * are split by runtime type into the two result lists.
	 */
	private void getCheckedUsers(){
		uvs = new ArrayList<UserVo>();gvo = new ArrayList<StdInfoGroupVo>();
		List<DataItem> items = adapter.getCheckedItems();
		for(DataItem ss :items){
			if(ss instanceof UserVo)
			uvs.add((UserVo) ss);
			else if(ss instanceof StdInfoGroupVo)
			gvo.add((StdInfoGroupVo) ss);
		}
		
		Intent data = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("GROUPS",gvo);
		bundle.putSerializable("PERSON",uvs);
		data.putExtras(bundle);
		setResult(Activity.RESULT_OK, data);
		finish();
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		
		// A tap toggles the row's position in the checked set; the redraw then syncs every visible
		// checkbox with the set.
		if(adapter.set.contains(position))
			adapter.set.remove(position);
		else
			adapter.set.add(position);
		
		adapter.notifyDataSetChanged();
	     
	}
	/**
	 * Cached groups are shown at once; the server is only asked when the local table is empty and
	 * a network connection exists.
	 */
	private void getLocalStdInfoGroup() {
		adapter.gv.clear();
		List<DataItem> gdatas = MyApplication.getInstance_2()
				.getStdInfoGroupDao().getGroups();
		if (gdatas != null && gdatas.size() > 0) {
			for (DataItem ss : gdatas) {
				adapter.gv.add((StdInfoGroupVo)ss);
			}
			adapter.notifyDataSetChanged();
		} else {
			boolean bConnect = StringUtils.netWorkCheck(context);
			if (bConnect)
				getStdInfoGroup();
		}

	}
	
	private void getStdInfoGroup() {
		GetGroupTask task = new GetGroupTask(context, true, new HttpTask.Callback() {

			@Override
			public void precessResult(List<DataItem> datas, int result) {
				// The cached table is wiped before the reply is stored, so it mirrors the latest
				// reply; a null reply leaves it empty.
				MyApplication.getInstance_2().getStdInfoGroupDao().deletes();
				if (datas != null) {
					MyApplication.getInstance_2().getStdInfoGroupDao()
							.inserts(datas);
					// User positions move down by the number of groups added.
					int oldSize = adapter.gv.size();
					// Example: with 2 groups listed and a friend checked at position 3, a reply of
					// 4 groups moves that check to 7, while checks at 0 and 1 stay put.
					Set<Integer> shifted = new HashSet<Integer>();
					for (int p : adapter.set) {
						shifted.add(p >= oldSize ? p + datas.size() : p);
					}
					adapter.set.clear();
					adapter.set.addAll(shifted);
					for (DataItem ss : datas) {
						StdInfoGroupVo g = (StdInfoGroupVo) ss;
						if (gvo != null) {
							for (StdInfoGroupVo sgv : gvo) {
								if (g.vg_id == sgv.vg_id) {
									// Before the add, gv.size() is the index the new group is
									// about to take, so its position is checked only when it
									// matches a preselected group.
									adapter.set.add(adapter.gv.size());
									break;
								}
							}
						}
						adapter.gv.add(g);
					}
					adapter.notifyDataSetChanged();

				}
			}

			@Override
			public void precessResult(Object data, int result) {
			}
		});

		List<NameValuePair> list = new ArrayList<NameValuePair>();
		MyApplication application = (MyApplication) getApplicationContext();
		// The request carries the logged-in user's id, so the server returns that user's groups.
		UserVo user = application.getUserUtil().getUserVo();
		list.add(new BasicNameValuePair("userId", String.valueOf(user.userId)));
		String url = "http://203.0.113.10:83/service/StudentInfo/GetMyGroup.svc";
		task.execute(url, list);
	}
	private void GetPersons(){
		MyApplication application = (MyApplication) getApplicationContext();
		// The friend list is swapped in whole and sorted in place, which needs UserVo to be
		// Comparable.
		adapter.uv = (ArrayList<UserVo>) application.getUserUtil().getFriends();
		if(adapter.uv != null&&adapter.uv.size()>0){
		    Collections.sort(adapter.uv);
		    adapter.notifyDataSetChanged();
		}
	}
	class MyAdapter extends BaseAdapter {
		public ArrayList<UserVo> uv;
		public ArrayList<StdInfoGroupVo> gv;
		public Set<Integer> set;
		public MyAdapter() {
			gv = new ArrayList<StdInfoGroupVo>();
			uv = new ArrayList<UserVo>();
			set = new HashSet<Integer>();
		}
		/**
		 * Avatar thumbnails are square, a fifth of the screen width on each side.
		 */
		private int width = MainActivity.screenWidth / 5;
		private int height = width;
		@Override
		public int getCount() {
			return uv.size()+gv.size();
		}

		@Override
		public DataItem getItem(int position) {
			// Example: with 3 groups, position 2 is the last group and position 5 is uv.get(2).
			return position<gv.size()?gv.get(position):uv.get(position-gv.size());
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				final ViewGroup parent) {
			ViewHolder holder;
			// Views are inflated only when no recycled one is offered; the holder kept in the tag
			// saves the repeated lookups.
			if(convertView==null){
				 holder = new ViewHolder();
				 convertView=inflater.inflate(R.layout.listview_group_item_check, null);
				 holder.title = (TextView) convertView.findViewById(R.id.textViewitem);
				 holder.checkBox = (CheckBox) convertView.findViewById(R.id.CheckBox);
				 holder.img = (ImageView) convertView.findViewById(R.id.imageViewtalk);
				 LinearLayout.LayoutParams params=(LinearLayout.LayoutParams) holder.img.getLayoutParams();
				 params.width=width;
				 params.height=height;
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			if(position<gv.size()){
				final StdInfoGroupVo sgv = gv.get(position);
				// The checkbox is set from the shared set on every bind because a recycled row
				// still shows the state of the row it last held.
				holder.checkBox.setChecked(set.contains(position));
				holder.title.setText(sgv.vg_name);
				holder.img.setImageResource(R.drawable.xk);
				holder.img.setBackgroundResource(MyApplication.getDefaultAvatar());
			}else{
				final UserVo vo = uv.get(position-gv.size());
				holder.checkBox.setChecked(set.contains(position));
				holder.title.setText(vo.getUserName());
				// The tag ties the image view to this avatar and position; if the row is recycled
				// before loading ends, findViewWithTag finds nothing and the bitmap is dropped.
				final String imgTag = vo.gu_avatar + position;
				holder.img.setTag(imgTag);
				holder.img.setImageResource(R.drawable.xk);
				// Clearing the background removes any avatar left over from the row this view last
				// showed.
				holder.img.setBackgroundResource(0);
				new ImageLoader(context, vo.gu_avatar, width, height,
						new ImageLoader.Callback() {
							@Override
							public void postLoad(ImageLoader loader) {
								ImageView temp = (ImageView) listView
										.findViewWithTag(imgTag);
								if (temp != null) {
									if (loader.bitmap == null) {
										temp.setBackgroundResource(MyApplication.getDefaultAvatar());
									} else {
										BitmapDrawable bd = new BitmapDrawable(loader.bitmap);
										temp.setBackgroundDrawable(bd);
									}
								}
							}
						}).execute(0);
			}
			return convertView;
		}
		
		public List<DataItem> getCheckedItems(){
			List<DataItem> items = new ArrayList<DataItem>();
			// Positions below gv.size() map to groups and the rest to friends, mirroring getItem.
			for(int index:set){
				if(index<gv.size()){
					items.add(gv.get(index));
				}else{
					items.add(uv.get(index-gv.size()));
				}
			}
			return items;
		}
		
		class ViewHolder{
			public TextView title;
			public CheckBox checkBox;
			public ImageView img;
		}
	}
	/**
	 * Tracks whether the last select-all press checked everything, so the next press undoes it.
	 */
	private boolean isCheckAll = false;
	private void checkAll(){
		for(int i=0; i<adapter.getCount(); ++i){
			adapter.set.add(i);
		}
		adapter.notifyDataSetChanged();
	}
	private void NotcheckAll(){
		// Every current position is taken out of the set, so all rows end up unchecked.
		for(int i=0; i<adapter.getCount(); ++i){
			adapter.set.remove(i);
		}
		adapter.notifyDataSetChanged();
	}
}
