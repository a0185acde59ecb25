/*
 * Lets the user pick groups from the locally stored group list and hands the picks back to the
 * caller. onCreate reads the selection cap from the "Max" extra and the preselected groups from
 * "DATAS". It fills MyAdapter from the group DAO, then marks the rows whose vg_id matches a
 * preselected group. MyAdapter owns both the rows and the set of checked row positions;
 * onItemClick edits that set and getView draws checkboxes from it. The right title button turns
 * the set back into group objects and returns them under "DATAS" with RESULT_OK.
 */
package com.android.miaomiaojy.activity.publicuse;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.miaomiaojy.MyApplication;
import com.android.miaomiaojy.R;
import com.utils.vo.DataItem;
import com.utils.vo.studentinfo.StdInfoGroupVo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 选择某一个情通行列
 *
 */
@SuppressLint("UseSparseArrays")
public class GroupCheckActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, View.OnLongClickListener {

	LinearLayout LinearLayout;
	private Context context;
	private ListView listView;
	private MyAdapter adapter;
	private TextView back;
	private Button ok;
	/**
	 * Selection cap from the "Max" extra: 1 means single choice, 0 means no limit, and any other
	 * value caps how many rows may be checked.
	 */
	private int choiceCount;
	private LayoutInflater inflater;
	private Resources resources;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent from = getIntent();
		try {
			choiceCount = from.getIntExtra("Max", 0);
        } catch (Exception e) {
        	choiceCount = 0;
        }

		ArrayList<StdInfoGroupVo> temp = null;
		try {
			// Preselected groups; stays null when the extra is missing or the cast fails, which
			// skips the matching below.
			temp = (ArrayList<StdInfoGroupVo>) from.getSerializableExtra("DATAS");
		} catch (Exception e) {
		}
		
        
		context = this;
		resources = getResources();
		inflater = LayoutInflater.from(context);

		setContentView(R.layout.activity_groupcheck);

		LinearLayout = (LinearLayout) findViewById(R.id.LinearLayout);
		back = (TextView) findViewById(R.id.titleLeft);
		back.setText("选择");
		back.setOnClickListener(this);

		ok = (Button) findViewById(R.id.titleRight);
		ok.setText("确认");
		ok.setOnClickListener(this);

		listView = (ListView) findViewById(R.id.ListViewmsggeducation);
		if (choiceCount == 1)
			listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		else// choiceCount == 0 且不限定大小 或者 大于 1 都多选 
			listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		
		adapter = new MyAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnLongClickListener(this);
		
		// Must run before the matching loop, which walks the adapter rows to find the preselected
		// groups.
		getLocalStdInfoGroup();

		//得到带选择的数据
		if (temp != null && temp.size() > 0) {
			if (choiceCount != 0) {
				// Keeps only the first choiceCount preselected items: with Max 2 and five items,
				// index 2 is removed three times, leaving items 0 and 1.
				while (choiceCount < temp.size()) {
					temp.remove(choiceCount);
				}
			}
			//对比选中项
			for (int j = 0, count = adapter.getCount(); j < count; j++) {
				StdInfoGroupVo adapterVo = (StdInfoGroupVo) adapter.getItem(j);
				for (int i = 0, size = temp.size(); i < size; i++) {
					StdInfoGroupVo tempVo = temp.get(i);
					if (adapterVo.vg_id == tempVo.vg_id) {
						adapter.set.add(j);
						// Removing the match shortens the search for later rows, and the break
						// right after keeps the shrunken list from being indexed further.
						temp.remove(i);
						break;
					}
				}
				// Once every preselected group has been matched there is nothing left to look for,
				// so the row scan stops.
				if (temp.size() <= 0)
					break;
			}

			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titleRight:
			// Result order follows the HashSet's iteration, not the row order.
			Iterator<Integer> iterator = adapter.set.iterator();
			ArrayList<StdInfoGroupVo> temp = new ArrayList<StdInfoGroupVo>();
			while (iterator.hasNext()) {
				StdInfoGroupVo vo = (StdInfoGroupVo) adapter.getItem(iterator.next());
				temp.add(vo);
			}
			Intent data = new Intent();  
			data.putExtra("DATAS", temp);  
			setResult(RESULT_OK, data);  
			finish();
			break;
		default:
			// The back title and any other clicked view close without setting a result.
			finish();
			break;
		}
	}

	@Override
	public boolean onLongClick(View v) {
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (choiceCount == 1) {// 单选
			adapter.set.clear();
			adapter.set.add(position);
		} else {// 多选
			// With Max 3 and three rows already checked, tapping an unchecked row is ignored,
			// while tapping a checked one still unchecks it below.
			if (choiceCount != 0 && adapter.set.size() == choiceCount && !adapter.set.contains(position)) {
				//已经选满了
				return;
			} else {
				if (adapter.set.contains(position))
					adapter.set.remove(position);
				else
					adapter.set.add(position);
			}
		}
		adapter.notifyDataSetChanged();
	}

	class MyAdapter extends BaseAdapter {

		class ViewHolder {
			public TextView title;
			public CheckBox checkBox;
		}
		
		/**
		 * Positions in viewDataList of the checked rows; getView and the result built in onClick
		 * both read checked state only from here.
		 */
		public Set<Integer> set = new HashSet<Integer>();
		
		public List<DataItem> viewDataList = new ArrayList<DataItem>();

		public MyAdapter() {
		}

		@Override
		public int getCount() {

			return viewDataList.size();
		}

		@Override
		public StdInfoGroupVo getItem(int position) {
			return (StdInfoGroupVo) viewDataList.get(position);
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
				convertView = inflater.inflate(R.layout.listview_group_check, null);
				holder.title = (TextView) convertView.findViewById(R.id.textViewitem);
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.CheckBox);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			StdInfoGroupVo vo = (StdInfoGroupVo) viewDataList.get(position);
			
			// Checked state is reapplied from set on every bind, so a recycled row view never
			// keeps the previous row's check.
			holder.checkBox.setChecked(set.contains(position));
			holder.title.setText(vo.vg_name);

			return convertView;
		}

		public void clearDatas() {
			viewDataList.clear();
			notifyDataSetChanged();
		}

		public void setDatas(List<DataItem> datas) {
			viewDataList.clear();
			viewDataList.addAll(datas);
			notifyDataSetChanged();
		}

	}
	

	/**
	 * Reloads rows from the group DAO; a null or empty result leaves the list empty because it was
	 * cleared first.
	 */
	private void getLocalStdInfoGroup() {
		adapter.clearDatas();
		
		List<DataItem> datas = MyApplication.getInstance_2().getStdInfoGroupDao().getGroups();
		if (datas != null && datas.size() > 0) {
			adapter.setDatas(datas);
		}
		
	}

}
