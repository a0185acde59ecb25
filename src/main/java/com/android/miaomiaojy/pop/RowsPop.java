package com.android.miaomiaojy.pop;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.miaomiaojy.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Drop-down list of rows, each showing its title, after its icon where it has one (ListPop,
 * ExamPop). Clicks report the row's position (the index in adapter) to the listener set by
 * setItemClickListener.
 */
public abstract class RowsPop<T> extends PopupWindow {
	private LayoutInflater inflater;
	private ListView listView;
	public PopAdapter adapter;

	public RowsPop(Context context) {
		super(context);
		inflater = LayoutInflater.from(context);
		// PopupWindow needs a non-null background for outside touches and the back key to dismiss
		// it.
		setBackgroundDrawable(new BitmapDrawable());
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		View view = inflater.inflate(R.layout.pop_listview, null);
		setContentView(view);
		listView = (ListView) view.findViewById(R.id.ListViewPop);
		adapter = new PopAdapter();
		listView.setAdapter(adapter);
	}

	protected abstract String title(T row);

	/** The row's icon, or 0 for none. */
	protected int icon(T row) {
		return 0;
	}

	public void setItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
		listView.setOnItemClickListener(itemClickListener);
	}

	public class PopAdapter extends BaseAdapter {
		private List<T> viewDataList = new ArrayList<T>();

		public void addData(T row) {
			viewDataList.add(row);
		}

		public void clearDatas() {
			viewDataList.clear();
		}

		@Override
		public int getCount() {
			return viewDataList.size();
		}

		@Override
		public T getItem(int position) {
			return viewDataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.listview_tv, null);
			}
			TextView title = (TextView) convertView.findViewById(R.id.textViewpop);
			T row = viewDataList.get(position);
			title.setText(title(row));
			title.setCompoundDrawablesWithIntrinsicBounds(icon(row), 0, 0, 0);
			return convertView;
		}

		/** Also widens the list to its widest row, so no title is cut. */
		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			int max = ViewGroup.LayoutParams.WRAP_CONTENT;
			for (int i = 0; i < getCount(); i++) {
				View view = getView(i, null, listView);
				view.measure(0, 0);
				max = Math.max(max, view.getMeasuredWidth());
			}
			listView.getLayoutParams().width = max;
		}
	}
}
