/*
 * Shows a fixed list of template texts, loaded from the model_date string array, and lets the user
 * pick one. onCreate fills a ModelAdapter with the array, and the ListView draws each entry
 * through a recycled row. Tapping a row returns that text to the caller under the "model" extra
 * with RESULT_OK and closes the screen. The title-left view closes it without setting a result.
 */
package com.android.miaomiaojy.activity.grownote;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.miaomiaojy.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@SuppressLint("UseSparseArrays")
public class GntReviewModelActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener{

	private Context context;
	private LayoutInflater inflater;

	private TextView back;
	private ListView listView;
	/**
	 * Template strings are read once from resources in onCreate, and setDatas copies them into the
	 * adapter's own list.
	 */
	private String[] letters;
	private ModelAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context=this;
		inflater=LayoutInflater.from(context);
		letters=getResources().getStringArray(R.array.model_date);
		
		setContentView(R.layout.activity_msgreviewmodel);
		
		back=(TextView) findViewById(R.id.titleLeft);
		back.setText("模板");
		back.setOnClickListener(this);
		
		listView=(ListView) findViewById(R.id.modelList);
		adapter = new ModelAdapter();
		adapter.setDatas(Arrays.asList(letters));
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}
	 /**
	  * Backs the list with viewDataList, using positions as item ids; onItemClick relies on
	  * getItem(position) returning the same text the row shows.
	  */
	 public class ModelAdapter extends BaseAdapter {

	        public List<String> viewDataList = new ArrayList<String>();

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
	        	ViewHolder holder=null;
	            // A row is inflated only when no recycled view is passed in; the holder stored as
	            // the tag saves the findViewById lookup when the row is reused.
	            if (convertView == null) {
	            	holder = new ViewHolder();
	            	convertView=inflater.inflate(R.layout.listview_mode, null);
	            	holder.title=(TextView) convertView.findViewById(R.id.textViewmodel);
	            	convertView.setTag(holder);
	            }else{
	            	holder=(ViewHolder) convertView.getTag();
	            }
	            String vo =viewDataList.get(position);
	            holder.title.setText(vo);
	            
	            return convertView;
	        }

	        public void addDatas(List<String> datas) {
	            viewDataList.addAll(datas);
	            notifyDataSetChanged();
	        }

	        /**
	         * Clears and refills the internal list rather than keeping the caller's list, so later
	         * changes to the passed list do not show up here.
	         */
	        public void setDatas(List<String> datas) {
	            viewDataList.clear();
	            viewDataList.addAll(datas);
	            notifyDataSetChanged();
	        }

	        /**
	         * Unlike the other mutators, this does not call notifyDataSetChanged, so the ListView
	         * shows the item only after a later notify.
	         */
	        public void addData(String data) {
	            viewDataList.add(data);
	        }

	        public void clearDatas() {
	            viewDataList.clear();
	            notifyDataSetChanged();
	        }
	        
	        class ViewHolder{
	        	private TextView title;
	        }
	    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titleLeft:
			finish();
			break;

		default:
			break;
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		String select=adapter.getItem(position);
		Intent intent=new Intent();
		intent.putExtra("model", select);
		// -1 is Activity.RESULT_OK, which GntReviewSendActivity checks for request code 500 before
		// it reads "model".
		setResult(-1,intent);
		finish();
	}
	
}
