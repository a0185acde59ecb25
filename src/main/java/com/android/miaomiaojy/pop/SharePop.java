/*
 * Share popup listing three fixed share targets in a ListView, three quarters of the screen wide.
 * Callers attach a click listener through setItemClickListener and receive positions 0 to 2 in the
 * order of the label array. The inner adapter inflates rows with a view holder.
 */
package com.android.miaomiaojy.pop;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.miaomiaojy.R;
import com.android.miaomiaojy.activity.MainActivity;

public class SharePop extends PopupWindow {
	private LayoutInflater inflater;
	private ListView listView;
	public PopAdapter adapter;
    private Context context;
	private Resources resources;
	private AdapterView.OnItemClickListener itemClickListener;
	
	/**
	 * Square size of one eighth of MainActivity.screenWidth, read once when the popup is
	 * constructed, so it keeps that value if the screen width changes later.
	 */
	public int width = (int) (MainActivity.screenWidth / 8);
	public int height = width;


	public SharePop(Context context) {
		super(context);
		this.context = context;
		resources = context.getResources();
		inflater = LayoutInflater.from(context);
		// 加载视图
		setWidth(MainActivity.screenWidth*3/4);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		View view = inflater.inflate(R.layout.share, null);
		setContentView(view);
		listView = (ListView) view.findViewById(R.id.share_lv);

		adapter = new PopAdapter();
		
		listView.setAdapter(adapter);
		
		update();
	}
	
	/**
	 * The listener goes straight onto the ListView; item positions follow viewDataList, so 0 is
	 * the first label.
	 */
	public void setItemClickListener(AdapterView.OnItemClickListener itemClickListener){
		this.itemClickListener=itemClickListener;
		listView.setOnItemClickListener(itemClickListener);
	}
	

	public class PopAdapter extends BaseAdapter {

		/**
		 * Fixed labels; their count sets getCount, and their order gives the click positions.
		 */
		public String viewDataList[] = new String[]{"分享到新浪微博","分享到微信","分享到人人"};

		@Override
		public int getCount() {
			return viewDataList.length;
		}

		@Override
		public Object getItem(int position) {
			return viewDataList[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses a recycled row when one is given and reads its TextView from the tag set when the
		 * row was first inflated, instead of looking it up again.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.share_item,
						null);
				holder.name = (TextView) convertView.findViewById(R.id.nameTv);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.name.setText(viewDataList[position]);
			
			return convertView;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}
		
		/**
		 * Widens the list to its widest row: it starts from the current layout width and measures
		 * each row with unspecified specs (0, 0) to get its natural width.
		 */
		private void measure(){
			int max=listView.getLayoutParams().width;
			for(int i=0;i<getCount();i++){
				View view=getView(i, null, listView);	
				view.measure(0, 0);
				int w=view.getMeasuredWidth();
				if(max<w)max=w;
			} 
			listView.getLayoutParams().width=max;
		}

		class ViewHolder {
			TextView name;
		}
	}
}
