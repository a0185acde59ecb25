/*
 * Shows the user's classes as a pull-to-refresh list and opens a class's group chat when a row is
 * tapped. onCreate wires the list to an inner adapter and fills it once from the classes held by
 * the application's user util. Each class becomes a MessageVo whose id holds the class id as text
 * and whose title holds the class name. Refreshing reloads nothing: it waits a second off the UI
 * thread and then ends the refresh animation. Tapping the back title finishes the activity.
 */
package com.android.miaomiaojy.activity.message;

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
import android.widget.TextView;

import com.android.miaomiaojy.MyApplication;
import com.android.miaomiaojy.R;
import com.obviza.CustomListView;
import com.utils.vo.ClassVo;
import com.utils.vo.MessageVo;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("UseSparseArrays")
public class MsgGroupListActivity extends Activity implements AdapterView.OnItemClickListener,View.OnClickListener{
    private CustomListView listView;
    private MyAdapter adapter;
    private LayoutInflater inflater;
    private Context context;
    private Resources resources;
    private TextView back;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState); 
    	context=this;
    	resources=getResources(); 
    	inflater=LayoutInflater.from(context);
    	
    	setContentView(R.layout.activity_msggrouplist);
    	back=(TextView)this.findViewById(R.id.titleLeft);
    	back.setText("群列表");
    	back.setOnClickListener(this);

    	listView=(CustomListView)this.findViewById(R.id.ListViewMessageAll);
    	adapter=new MyAdapter();
    	listView.setAdapter(adapter);
    	listView.setOnItemClickListener(this); 
    	listView.setonRefreshListener(onRefreshListener);
    	// One row for each of the user's classes (none when the user is in no class).
    	List<ClassVo> classes=((MyApplication)getApplicationContext()).getUserUtil().getClasses();
    	for(int i=0;classes!=null&&i<classes.size();i++)
    	{
    		MessageVo item;
    		item=new MessageVo();
    		// The id is stored as text and parsed back in onItemClick, e.g. classId 12 becomes
    		// "12" and then 12 again.
    		item.id=String.valueOf(classes.get(i).classId);
    		item.title=classes.get(i).className;
    		// addData does not notify the list; that works here because the rows are added in
    		// onCreate, before the list first lays out.
    		adapter.addData(item);
    	}
	}
    
    @Override
    public void onClick(View arg0) { 
    	finish();
    }

    CustomListView.OnRefreshListener onRefreshListener=new CustomListView.OnRefreshListener() 
	{
		public void onRefresh() 
		{
            // The wait runs on a new thread so the UI thread is not blocked, and onRefreshComplete
            // is posted back with runOnUiThread because it touches views.
            new Thread(new Runnable(){
				public void run() {
					try
					{
						Thread.sleep(1000);
					}
					catch(Exception e)
					{
						
					}
					runOnUiThread(new Runnable() 
					{
						public void run() 
						{
							listView.onRefreshComplete();
						}
					});
				}
            }).start();
        }
    };
    
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id)
	{ 
		// Opens the chat of the tapped class (the list's refresh header is position 0).
		MessageVo item=(MessageVo) parent.getItemAtPosition(position);
		// The item is read through parent rather than the adapter, so the list maps positions past
		// its header to adapter rows.
		startActivity(new Intent(context, MsgGroupChatActivity.class).putExtra("classId", Integer.parseInt(item.id)));
	}
	
	/**
	 * Backs the class list with a plain list of MessageVo rows, each shown as one line of text;
	 * addDatas, setDatas and clearDatas refresh the list, addData does not.
	 */
	class MyAdapter extends BaseAdapter
	{
		public List<MessageVo> viewDataList=new ArrayList<MessageVo>();
		public MyAdapter()
		{ 			
		}
		
	    class ViewHolder
        {
		    TextView title;
		}
 
		@Override
		public int getCount() 
		{
			return viewDataList.size();
		}

		@Override
		public MessageVo getItem(int position) 
		{
			return viewDataList.get(position);
		}

		@Override
		public long getItemId(int position) 
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder=null;
			// A row is inflated only when there is no view to reuse; the holder kept in the tag
			// spares the findViewById lookup on recycled rows.
			if(convertView==null)
			{
				holder=new ViewHolder();
				convertView=inflater.inflate(R.layout.listview_tv1, null);
				holder.title=(TextView)convertView.findViewById(R.id.textView1);
				convertView.setTag(holder);
			}
			else
				holder=(ViewHolder)convertView.getTag();
			final MessageVo item = viewDataList.get(position);
			holder.title.setText(item.title);
			return convertView;
		}
		
        public void addDatas(List<MessageVo> datas) 
        {
            viewDataList.addAll(datas);
            notifyDataSetChanged();
        }   
        public void setDatas(List<MessageVo> datas) 
        {
            viewDataList.clear();
            viewDataList.addAll(datas);
            notifyDataSetChanged();
        }       
        public void addData(MessageVo data) 
        {
            viewDataList.add(data);
        }
        public void clearDatas() 
        {
        	viewDataList.clear();
            notifyDataSetChanged();
        }
	}
	
}
