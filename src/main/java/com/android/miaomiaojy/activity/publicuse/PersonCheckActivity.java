/*
 * Lets the user pick people from the app's friend and classmate lists, shown in pinyin-letter
 * groups with an alphabet side bar for jumping between groups. onCreate reads the "Max", "Type"
 * and "DATAS" extras, fills SeparatorAdapter through GetPersons, then pre-checks rows whose userId
 * matches an incoming user. Selections live as list positions in SeparatorAdapter.set. onItemClick
 * toggles them and keeps to the choiceCount cap. The confirm button turns positions back into
 * UserVo objects and returns them under "DATAS" with RESULT_OK, while any other click finishes
 * without setting a result.
 */
package com.android.miaomiaojy.activity.publicuse;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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
import com.utils.ImageLoader;
import com.utils.StringUtils;
import com.utils.vo.UserVo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressLint("UseSparseArrays")
public class PersonCheckActivity extends Activity implements AdapterView.OnItemClickListener, View.OnLongClickListener, View.OnClickListener {

	/**
	 * Values for the "Type" extra read by GetPersons: CHOOSE_ALL merges friends and classmates,
	 * the three CHOOSE_ALL_* values filter both lists by gu_type 1, 3 and 2, and unknown values
	 * load nobody.
	 */
	public static final int CHOOSE_ALL = 0;
	public static final int CHOOSE_FRIEND = 1;
	public static final int CHOOSE_CLASS = 2;
	public static final int CHOOSE_ALL_TEACHER = 3;
	public static final int CHOOSE_ALL_PARENT = 4;
	public static final int CHOOSE_ALL_STUDENT = 5;
	private TextView back;
	LinearLayout LinearLayout;
	private Button ok;
	private String[] letters;
	private SeparatorAdapter adapter;
	private MyAdapter fastAdapter;
	private LayoutInflater inflater;
	private ListView listView;
	private Context context;
	private Resources resources;
	private ListView fastList;
	private TextView letterView;
	/**
	 * Selection cap from "Max": 0 means unlimited, 1 switches onItemClick to replacing the single
	 * selection, larger values block new picks once reached.
	 */
	private int choiceCount;
	private int chooseType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		try{
			// getIntExtra returns the default 0 when the extra is absent, which here means no cap.
			choiceCount = intent.getIntExtra("Max", 0);
		}catch(Exception e){
			choiceCount = 0;
		}
		try{
			chooseType = intent.getIntExtra("Type", 0);
		}catch(Exception e){
			chooseType = 0;
		}
		
		ArrayList<UserVo> temp = null;
		try{
			// Users to pre-check; temp stays null when the extra is missing or the cast fails,
			// which skips the preselection block.
			temp = (ArrayList<UserVo>) intent.getSerializableExtra("DATAS");
		}catch(Exception e){
			
		}
		
		context = this;
		resources = getResources();
		inflater = LayoutInflater.from(context);
		// The fast bar's letters are compared by equals against separator strings, so a letter
		// only jumps if it matches a pingyin first character exactly.
		letters = getResources().getStringArray(R.array.dataletter);
		setContentView(R.layout.activity_personcheck);
		LinearLayout = (LinearLayout) findViewById(R.id.LinearLayout);
		
		back = (TextView) findViewById(R.id.titleLeft);
		back.setText("选择");
		back.setOnClickListener(this);
		
		ok = (Button) findViewById(R.id.titleRight);
		ok.setText("确认");
		ok.setOnClickListener(this);

		listView = (ListView) findViewById(R.id.ListViewmsggeducation);
		
		// Checked state is actually tracked in adapter.set and drawn through each row's CheckBox,
		// not read back from the ListView.
		if(choiceCount == 1){
			listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		}else{
			listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		}
		adapter = new SeparatorAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnLongClickListener(this);

		fastList = (ListView) findViewById(R.id.fastbar);
		fastAdapter = new MyAdapter();
		fastList.setAdapter(fastAdapter);
		fastAdapter.addDatas(Arrays.asList(letters));
		fastList.setOnTouchListener(fastTouch);

		letterView = (TextView) findViewById(R.id.tv_letter);
		
		// Must run after the adapter exists, because it fills it; the preselection below depends
		// on viewTypeMap being populated here.
		GetPersons(chooseType);
		
		if (temp != null && temp.size()>0) {
			
			// Keeps only the first choiceCount users, e.g. Max 3 with 5 passed users removes index
			// 3 twice, leaving indices 0 to 2.
			if(choiceCount != 0){//0表示不限制，>1表示限制
				while(choiceCount < temp.size()){
					temp.remove(choiceCount);
				}
			}
			
			// Positions come in HashMap key order; each item row is compared by userId with the
			// remaining users. A match is removed from temp, so each incoming user marks at most
			// one row, and the walk stops once temp is empty. Users with no matching row are
			// dropped.
			Iterator<Integer> iterator = adapter.viewTypeMap.keySet().iterator();
			while (iterator.hasNext()) {
				int pos = iterator.next();
				int type = adapter.viewTypeMap.get(pos);
				if (type == SeparatorAdapter.VIEW_TYPE_ITEM) {
					UserVo avo = (UserVo)adapter.getItem(pos);
					int count = temp.size();
					for(int i=0;i<count;i++){
						UserVo tvo = temp.get(i);
						if(avo.userId == tvo.userId){
							adapter.set.add(pos);
							temp.remove(i);
							break;
						}
					}
					if(temp.size() <= 0){
						break;
					}
				}
			}
			
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {

		case R.id.titleRight:
			
			// The returned list follows HashSet iteration order, not the on-screen order.
			Iterator<Integer> iterator = adapter.set.iterator();
			ArrayList<UserVo> temp = new ArrayList<UserVo>();
			while (iterator.hasNext()) {
				UserVo vo = (UserVo)adapter.getItem(iterator.next());
				temp.add(vo);
			}
			Intent data=new Intent();
			data.putExtra("DATAS", temp);
			//设置返回数据
			this.setResult(RESULT_OK, data);
			finish();
			break;

		default:
			finish();
			break;
		}
	}

	@Override
	public boolean onLongClick(View v) {
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// In single mode a tap always replaces the selection, so tapping the chosen row again
		// keeps it selected.
		if(choiceCount == 1){
			adapter.set.clear();
			adapter.set.add(position);
		}else{
			if (adapter.set.contains(position)) {
				adapter.set.remove(position);
			} else {
				// When the set already holds choiceCount positions, new picks are ignored;
				// removing a pick still works because that branch runs first.
				if(choiceCount != 0){//0表示不限制，>1表示限制
					if(adapter.set.size() == choiceCount){
						return;
					}
				}
				adapter.set.add(position);
			}
		}
		adapter.notifyDataSetChanged();
	}
	
	private void GetPersons(int type) {
		// Keyed by userId, so a person who is both friend and classmate appears once; the
		// classmate entry overwrites the friend entry.
		Map<Integer, UserVo> map = new HashMap<Integer, UserVo>();
		MyApplication application = (MyApplication) getApplicationContext();
		List<UserVo> tempList;
		UserVo tempVo;
		int tkey;
		
		if(type == CHOOSE_ALL || type == CHOOSE_FRIEND){
			tempList = application.getUserUtil().getFriends();
			if(tempList != null && tempList.size()>0){
				for(int i = 0, len = tempList.size(); i < len; i++){
					tempVo = tempList.get(i);
					map.put(tempVo.userId, tempVo);
				}
			}
		}
		
		if(type == CHOOSE_ALL || type == CHOOSE_CLASS){
			tempList = application.getUserUtil().getClassMate();
			if(tempList != null && tempList.size()>0){
				for(int i = 0, len = tempList.size(); i < len; i++){
					tempVo = tempList.get(i);
					map.put(tempVo.userId, tempVo);
				}
			}
		}
		
		//所有老师
		if(type == CHOOSE_ALL_TEACHER){
			tempList = application.getUserUtil().getFriends();
			if(tempList != null && tempList.size()>0){
				for(int i = 0, len = tempList.size(); i < len; i++){
					tempVo = tempList.get(i);
					if(tempVo.gu_type == 1){
						map.put(tempVo.userId, tempVo);
					}
				}
			}
			
			tempList = application.getUserUtil().getClassMate();
			if(tempList != null && tempList.size()>0){
				for(int i = 0, len = tempList.size(); i < len; i++){
					tempVo = tempList.get(i);
					if(tempVo.gu_type == 1){
						map.put(tempVo.userId, tempVo);
					}
				}
			}
		}
		
		//所有家长
		if(type == CHOOSE_ALL_PARENT){
			tempList = application.getUserUtil().getFriends();
			if(tempList != null && tempList.size()>0){
				for(int i = 0, len = tempList.size(); i < len; i++){
					tempVo = tempList.get(i);
					if(tempVo.gu_type == 3){
						map.put(tempVo.userId, tempVo);
					}
				}
			}
			
			tempList = application.getUserUtil().getClassMate();
			if(tempList != null && tempList.size()>0){
				for(int i = 0, len = tempList.size(); i < len; i++){
					tempVo = tempList.get(i);
					if(tempVo.gu_type == 3){
						map.put(tempVo.userId, tempVo);
					}
				}
			}
		}
		
		//所有学生
		if(type == CHOOSE_ALL_STUDENT){
			tempList = application.getUserUtil().getFriends();
			if(tempList != null && tempList.size()>0){
				for(int i = 0, len = tempList.size(); i < len; i++){
					tempVo = tempList.get(i);
					if(tempVo.gu_type == 2){
						map.put(tempVo.userId, tempVo);
					}
				}
			}
			
			tempList = application.getUserUtil().getClassMate();
			if(tempList != null && tempList.size()>0){
				for(int i = 0, len = tempList.size(); i < len; i++){
					tempVo = tempList.get(i);
					if(tempVo.gu_type == 2){
						map.put(tempVo.userId, tempVo);
					}
				}
			}
		}
		
		// Values are gathered in map order, which is arbitrary until the sort below.
		tempList = new ArrayList<UserVo>();
		Iterator<Integer> iterator = map.keySet().iterator();
		while (iterator.hasNext()) {
			tkey = iterator.next();
			tempVo = map.get(tkey);
			tempList.add(tempVo);
		}

		// With no people the adapter is left as it was and no rows are added.
		if (tempList != null && tempList.size() > 0) {

			// Uses UserVo's own ordering; a separator row is inserted whenever the first pingyin
			// character changes, e.g. first characters A, A, B give rows: sep A, item, item, sep
			// B, item. This grouping assumes the sort keeps equal first characters adjacent.
			Collections.sort(tempList);

			adapter.clearDatas();
			String pingyin = null;

			for (int i = 0, len = tempList.size(); i < len; i++) {
				tempVo = tempList.get(i);
				String tmp =tempVo.pingyin.substring(0, 1);
				if(!StringUtils.isEqual(pingyin, tmp)){
					pingyin = tmp;
					adapter.addSeparatorItem(pingyin);
				}
				adapter.addBodyItem(tempVo);
			}
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Flat list mixing String separators and UserVo items in viewDataList, with viewTypeMap giving
	 * each position's type; set stores selected positions, so it only stays meaningful while the
	 * list contents are unchanged.
	 */
	class SeparatorAdapter extends BaseAdapter {
		public static final int VIEW_TYPE_ITEM = 0; // Item
		public static final int VIEW_TYPE_SEP = 1; // 分组
		private static final int VIEW_TYPE_COUNT = 2; // 总共
		public Set<Integer> set = new HashSet<Integer>();
		public Map<Integer, Integer> viewTypeMap = new HashMap<Integer, Integer>();
		public List<Object> viewDataList = new ArrayList<Object>();
		/**
		 * Avatars are square, each side a fifth of MainActivity.screenWidth.
		 */
		private int width = MainActivity.screenWidth / 5;
		private int height = width;

		abstract class ViewHolder {
		}

		class ViewHolderItem extends ViewHolder {
			public CheckBox checkBox;
			public ImageView img;
			public TextView title;
		}

		class ViewHolderSep extends ViewHolder {
			public TextView sep;
		}

		@Override
		public int getItemViewType(int position) {
			// Unboxes the stored type, so every position must have been added through addBodyItem
			// or addSeparatorItem.
			return viewTypeMap.get(position);
		}

		@Override
		public boolean isEnabled(int position) {
			// Separator rows are disabled so they cannot be tapped or selected.
			return (getItemViewType(position) != VIEW_TYPE_SEP);
		}

		@Override
		public int getCount() {
			return viewDataList.size();
		}

		@Override
		public int getViewTypeCount() {
			return VIEW_TYPE_COUNT;
		}

		@Override
		public Object getItem(int position) {
			return viewDataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			int type = getItemViewType(position);
			if (convertView == null) {
				switch (type) {
				case VIEW_TYPE_ITEM:
					holder = new ViewHolderItem();
					convertView = inflater.inflate(
							R.layout.listview_group_item_check, null);
					((ViewHolderItem) holder).title = (TextView) convertView
							.findViewById(R.id.textViewitem);
					((ViewHolderItem) holder).checkBox = (CheckBox) convertView
							.findViewById(R.id.CheckBox);
					((ViewHolderItem) holder).img = (ImageView) convertView.findViewById(R.id.imageViewtalk);
					// The avatar view is sized once when the row is inflated; recycled rows keep
					// that size.
					android.widget.LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) ((ViewHolderItem) holder).img.getLayoutParams();
					params.width = width;
					params.height = height;
					break;
				case VIEW_TYPE_SEP:
					holder = new ViewHolderSep();
					convertView = inflater.inflate(R.layout.listview_group_sep,
							null);
					((ViewHolderSep) holder).sep = (TextView) convertView
							.findViewById(R.id.textViewsep);
					break;
				}
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			switch (type) {
			case VIEW_TYPE_ITEM:
				setItem(holder, position);
				break;
			case VIEW_TYPE_SEP:
				setSep(holder, position);
				break;
			}

			return convertView;
		}

		private void setSep(ViewHolder holder, int position) {
			String str = (String)viewDataList.get(position);
			((ViewHolderSep) holder).sep.setText(str);
		}

		private void setItem(ViewHolder holder, int position) {
			final UserVo vo = (UserVo) viewDataList.get(position);
			final ViewHolderItem item = (ViewHolderItem) holder;
			item.checkBox.setChecked(set.contains(position));
			item.title.setText(vo.getUserName());
			// Combining avatar and position lets the async callback find the view still bound to
			// this row. If the view has since been recycled for another position, findViewWithTag
			// misses and the loaded image is dropped.
			final String imgTag = vo.gu_avatar + "" + position;
			item.img.setTag(imgTag);
			// Clears any image or background left from a recycled view while the avatar loads.
			item.img.setImageResource(R.drawable.xk);
			item.img.setBackgroundDrawable(null);
			// A new loader starts on every bind, including rebinds caused by notifyDataSetChanged.
			new ImageLoader(context, vo.gu_avatar, width, height,
					new ImageLoader.Callback() {
						@Override
						public void postLoad(ImageLoader loader) {
							ImageView temp = (ImageView) listView.findViewWithTag(imgTag);
							if (temp != null) {
								// A failed load shows the app's default avatar as the background.
								if (loader.bitmap == null) {
									temp.setBackgroundResource(MyApplication.getDefaultAvatar());
								} else {
									BitmapDrawable bd = new  BitmapDrawable(loader.bitmap);
									temp.setBackgroundDrawable(bd);
								}
							}
						}
					}).execute(0);
		}

		public void addBodyItem(UserVo item) {
			viewDataList.add(item);
			// Records the type at the index just appended, keeping viewTypeMap keys equal to
			// viewDataList indices.
			viewTypeMap.put(viewDataList.size() - 1, VIEW_TYPE_ITEM);
		}

		public void addSeparatorItem(String item) {
			viewDataList.add(item);
			viewTypeMap.put(viewDataList.size() - 1, VIEW_TYPE_SEP);
		}

		public void clearDatas() {
			viewDataList.clear();
			viewTypeMap.clear();
			notifyDataSetChanged();
		}
	}

	/**
	 * Simple text adapter for the alphabet side bar, one row per letter.
	 */
	class MyAdapter extends BaseAdapter {

		public List<String> viewDataList = new ArrayList<String>();

		class ViewHolder {
			TextView title;
		}

		@Override
		public int getCount() {
			return viewDataList.size();
		}

		@Override
		public String getItem(int position) {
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
				convertView = inflater.inflate(R.layout.listview_fastbar, null);
				holder.title = (TextView) convertView
						.findViewById(R.id.textViewfast);

				android.widget.LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) holder.title.getLayoutParams();
				// Each letter cell is a 27th of the main list's height.
				params.height = listView.getHeight() / 27;

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.title.setText(viewDataList.get(position));
			return convertView;
		}

		public void addDatas(List<String> datas) {
			viewDataList.addAll(datas);
			notifyDataSetChanged();
		}

		public void setDatas(List<String> datas) {
			viewDataList.clear();
			viewDataList.addAll(datas);
			notifyDataSetChanged();
		}

		/**
		 * Appends without notifying, so the caller must call notifyDataSetChanged itself.
		 */
		public void addData(String data) {
			viewDataList.add(data);
		}

		public void clearDatas() {
			viewDataList.clear();
			notifyDataSetChanged();
		}
	}

	View.OnTouchListener fastTouch = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int x = (int) event.getX();
			int y = (int) event.getY();
			String py;
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				try {
					// Touches outside the bar's bounds hide the letter bubble instead of jumping.
					if (x <= 0 || y <= 0 || x > v.getWidth() || y > v.getHeight()) {
						letterView.setVisibility(View.GONE);
						break;
					}

					ListView tv = (ListView) v;
					// The letter index is the touch height divided by the first row's height, e.g.
					// 40px rows and y=130 give pos 3; indices past the end clamp to the last
					// letter. This assumes all rows are the same height.
					int h = tv.getChildAt(0).getHeight();
					int pos = y / h;
					if (pos >= fastAdapter.getCount()) {
						pos = fastAdapter.getCount() - 1;
					}
					py = fastAdapter.viewDataList.get(pos);

					letterView.setVisibility(View.VISIBLE);
					letterView.setText(py);
					int count = adapter.getCount();

					// Linear scan for the separator equal to the letter; a letter with no group
					// shows the bubble but leaves the list where it was.
					for (int i = 0; i < count; i++) {
						Object item = adapter.getItem(i);
						if (item instanceof String) {
							if (((String) item).equals(py)) {
								listView.setSelection(i);
								break;
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				letterView.setVisibility(View.GONE);
				break;
			default:
				break;
			}
			// Consuming every event stops the side bar from scrolling or handling clicks itself.
			return true;
		}
	};
}
