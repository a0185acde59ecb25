/*
 * Lists the members of one class, grouped under letter headings, with a letter bar beside the list
 * for jumping to a group; tapping a member opens their profile. The class id comes from the
 * launching intent. GetClassMembers fills a two-type adapter by sorting the class mates and
 * inserting a heading string whenever the first letter of a member's pingyin changes. The letter
 * bar is a second list filled from the dataletter string array; its touch listener maps the touch
 * height to a letter and selects the matching heading. Avatars load asynchronously per row and are
 * applied only if the row still shows the same member.
 */
package com.android.miaomiaojy.activity.message;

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
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class MsgGroupMemberListActivity extends Activity implements AdapterView.OnItemClickListener,View.OnClickListener{
	LinearLayout LinearLayout;
	private ListView listView; 
	private SeparatorAdapter adapter;
	private ListView fastList;
    private MyAdapter fastAdapter;
	private LayoutInflater inflater;
    private TextView letterView;
	private Context context;
	private Resources resources;
    private TextView back;
    /**
     * Letters shown in the bar; a jump happens only for an entry equal, by String.equals, to a
     * heading built from pingyin.
     */
    private String[] letters;
    /**
     * -1 when the intent carries no class id, in which case the member list stays empty.
     */
    private int classId;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState); 
    	context=this;
    	resources=getResources(); 
    	inflater=LayoutInflater.from(context);
    	letters = getResources().getStringArray(R.array.dataletter);
    	
    	setContentView(R.layout.activity_msggroupmemberlist);
    	classId = getIntent().getIntExtra("classId", -1);
    	LinearLayout=(LinearLayout)this.findViewById(R.id.LinearLayout);
    	back=(TextView)this.findViewById(R.id.titleLeft);
    	back.setText("班级成员");
    	back.setOnClickListener(this); 
    	
    	listView = (ListView)this.findViewById(R.id.ListViewmsggeducation);
		adapter = new SeparatorAdapter();
    	listView.setAdapter(adapter);
    	listView.setOnItemClickListener(this); 
    	
    	fastList=(ListView)this.findViewById(R.id.fastbar);
    	fastAdapter=new MyAdapter();
    	fastList.setAdapter(fastAdapter);
    	fastAdapter.addDatas(Arrays.asList(letters));
    	fastList.setOnTouchListener(fastTouch);

    	letterView=(TextView)this.findViewById(R.id.tv_letter);
    	
    	GetClassMembers();
	}
    
    @Override
    public void onClick(View arg0) { 
    	switch (arg0.getId()) { 
		default:
			break;
		}
    	// Only the back title is registered for clicks, and the switch has no cases, so any click
    	// finishes the activity.
    	finish();
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id)
	{ 
		// Headings are disabled in SeparatorAdapter.isEnabled, so a click only arrives for member
		// rows and the cast to UserVo holds.
		UserVo item=(UserVo) adapter.getItem(position);
		Intent intent=new Intent(context,FriendInfoActivity.class);
		intent.putExtra("userId", item.userId);
		startActivity(intent);
	}
	
	private void GetClassMembers()
	{
		if(classId!=-1)
		{
	    	MyApplication application = (MyApplication)getApplicationContext();
	    	List<UserVo> datas = application.getUserUtil().getClassMate(classId);
	    	if(datas!=null&&datas.size()>0)
			{
				// Sorting uses UserVo's own ordering; each letter gets a single heading only if
				// that ordering keeps members with the same first pingyin letter together.
				Collections.sort(datas);
				adapter.clearDatas();
				String separator=null;
				for (int i = 0,size=datas.size(); i < size; i++) 
				{
					UserVo item=datas.get(i);
					// pingyin must be non-empty, since substring(0, 1) throws on an empty string.
					// Example: pingyin li, liu, wang give rows "l", li, liu, "w", wang.
					final String temp = item.pingyin.substring(0, 1);
					if(!StringUtils.isEqual(separator, temp))
					{
						separator=temp;
						adapter.addSeparatorItem(separator);
					}
					adapter.addBodyItem(item);
				}
				// addBodyItem and addSeparatorItem do not notify, so this one notification
				// publishes the whole rebuilt list.
				adapter.notifyDataSetChanged();		
			}
		}
	}
	
	/**
	 * Holds members and headings in one list, with viewTypeMap recording for each index whether it
	 * holds a member (UserVo) or a heading (String). The two add methods write both together,
	 * keeping every index mapped; getItemViewType unboxes the map value and would fail for an
	 * index with no entry.
	 */
	class SeparatorAdapter extends BaseAdapter
	{		
		public static final int VIEW_TYPE_ITEM = 0;
		public static final int VIEW_TYPE_SEP = 1;
		private static final int VIEW_TYPE_COUNT = 2;	
		public Map<Integer, Integer> viewTypeMap=new HashMap<Integer, Integer>();
		public List<Object> viewDataList=new ArrayList<Object>();
		public int width,height;
		public SeparatorAdapter()
		{
			// Avatars are square, a fifth of the screen width: a 1080 px wide screen gives 216 x
			// 216.
			width = MainActivity.screenWidth/5;
			height = width;
		}
		
        abstract class ViewHolder
        {
		
		}
        
        class ViewHolderItem extends ViewHolder
        {
	        public TextView title;
	        public ImageView img;
        }
        
        class ViewHolderSep extends ViewHolder
        {
	        public TextView sep;
        }
		
	    @Override
		public int getItemViewType(int position)
		{
	        return viewTypeMap.get(position);
		}
	    
	    @Override    
	    public boolean isEnabled(int position) {    
	            // Headings report themselves disabled, so they cannot be clicked or selected.
	            return getItemViewType(position) != VIEW_TYPE_SEP;    
	    }  
	    
		@Override
		public int getCount()
		{
			return viewDataList.size();
		}

		@Override
		public int getViewTypeCount()
		{
			// With two types the list recycles a view only into a row of the same type, so the
			// holder cast in getView matches the layout.
			return VIEW_TYPE_COUNT;
		}

		@Override
		public Object getItem(int position)
		{
			return viewDataList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
            ViewHolder holder = null;
            int type = getItemViewType(position);
            if (convertView == null)
            {
                switch (type)
                {
                case VIEW_TYPE_ITEM:
                    holder = new ViewHolderItem();
                    convertView = inflater.inflate(R.layout.listview_group_item,null);
                    ((ViewHolderItem) holder).title = (TextView) convertView.findViewById(R.id.textViewitem);	
                    ((ViewHolderItem) holder).img = (ImageView)convertView.findViewById(R.id.imageViewtalk);
					// Sizing the avatar only when the row is inflated is enough, since a recycled
					// item view keeps these params.
					LinearLayout.LayoutParams params=(LinearLayout.LayoutParams)((ViewHolderItem) holder).img.getLayoutParams();
					params.width=width;
					params.height=height;
                    break;
                case VIEW_TYPE_SEP:
                    holder = new ViewHolderSep();
                    convertView = inflater.inflate(R.layout.listview_group_sep,null);
                    ((ViewHolderSep) holder).sep = (TextView) convertView.findViewById(R.id.textViewsep); 
                    break;
                }
                convertView.setTag(holder);
            }
            else		        
                holder = (ViewHolder) convertView.getTag();  
            
            switch (type)
            {
            case VIEW_TYPE_ITEM:
            	setItem(holder,position);
                break;
            case VIEW_TYPE_SEP:
                setSep(holder,position);
                break;
            }
            return convertView;
		}
		
		private void setSep(ViewHolder holder,int position)
		{
			String item = (String) viewDataList.get(position);
			((ViewHolderSep) holder).sep.setText(item);
		}
		
		private void setItem(ViewHolder holder,int position)
		{
			final UserVo item = (UserVo) viewDataList.get(position);
			final ViewHolderItem item_holder = (ViewHolderItem) holder;
			item_holder.title.setText(item.getUserName());
			// The tag pairs avatar with position, e.g. avatar a.png at row 3 gives a.png3, so a
			// row rebound to another member gets a new tag and a late load for the old one finds
			// no view.
			final String imgTag=item.gu_avatar+position;
			item_holder.img.setTag(imgTag);
			item_holder.img.setImageResource(R.drawable.xk);
			new ImageLoader(context,item.gu_avatar,width,height,new ImageLoader.Callback() 
			{
				public void postLoad( ImageLoader loader)
				{
					// The row may have been recycled meanwhile, so look the view up by its tag
					ImageView temp=(ImageView) listView.findViewWithTag(imgTag);
					if(temp!=null)
					{
						// A load that yields no bitmap falls back to the application's default
						// avatar.
						if(loader.bitmap==null)
							temp.setBackgroundResource(MyApplication.getDefaultAvatar());
						else
						{
							BitmapDrawable bd = new BitmapDrawable(loader.bitmap);
							temp.setBackgroundDrawable(bd); 							
						}
					}
				}
			}).execute(0);
		}
		
        public void addBodyItem(UserVo item)
        {
        	viewDataList.add(item);
    		// After the add the new row sits at size - 1, so its type is stored under the position
    		// it occupies.
    		viewTypeMap.put(viewDataList.size() - 1, VIEW_TYPE_ITEM);
        }
        
        public void addSeparatorItem(String item)
        {
        	viewDataList.add(item);
    		viewTypeMap.put(viewDataList.size() - 1, VIEW_TYPE_SEP);
        }
        
        public void clearDatas() 
        {
        	viewDataList.clear();
        	viewTypeMap.clear();
            notifyDataSetChanged();
        }
	} 
   
    /**
     * Adapter for the letter bar: one text row per letter string.
     */
    class MyAdapter extends BaseAdapter
	{
		public List<String> viewDataList=new ArrayList<String>();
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
		public String getItem(int position) 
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
			if(convertView==null)
			{
				holder=new ViewHolder();
				convertView=inflater.inflate(R.layout.listview_fastbar, null);
				holder.title=(TextView)convertView.findViewById(R.id.textViewfast);
				LinearLayout.LayoutParams params=(LinearLayout.LayoutParams)holder.title.getLayoutParams();
				// Each letter row is one 27th of the member list's current height, e.g. 1080 px
				// gives 40 px rows.
				params.height=listView.getHeight()/27;
				convertView.setTag(holder);
			}
			else
				holder=(ViewHolder)convertView.getTag();
			final String item = viewDataList.get(position);
			holder.title.setText(item);
			return convertView;
		}
		
        public void addDatas(List<String> datas) 
        {
            viewDataList.addAll(datas);
            notifyDataSetChanged();
        }   
        public void setDatas(List<String> datas) 
        {
            viewDataList.clear();
            viewDataList.addAll(datas);
            notifyDataSetChanged();
        }       
        public void addData(String data) 
        {
            viewDataList.add(data);
        }
        public void clearDatas() 
        {
        	viewDataList.clear();
            notifyDataSetChanged();
        }
	}
	
	// Letter bar: jumps the member list to the separator of the touched letter
	View.OnTouchListener fastTouch=new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			final int X=(int)event.getX();final int Y=(int)event.getY();
			switch (event.getAction()) 
			{
	    	case MotionEvent.ACTION_MOVE:
	    	case MotionEvent.ACTION_DOWN:
	    		try
	    		{
		    		// Touches inside the bar show the letter and jump; a move outside its bounds
		    		// only hides the letter overlay.
		    		if(X>0&&Y>0&&X<=v.getWidth()&&Y<=v.getHeight())
			  		{
			  			int head=0;
			  			ListView lv=(ListView)v;
			  			View child=lv.getChildAt(0);
			    		// All letter rows are taken to share the first row's height. Example: rows
			    		// of 40 px and Y = 130 give index 3.
			    		int itemH = child.getHeight();
			    		int index=Y/itemH;
			    		// A touch below the last row clamps to the last letter.
			    		if(index>=fastAdapter.getCount())
			    			index=fastAdapter.getCount()-1;
			    		String title=fastAdapter.viewDataList.get(index);
			    		letterView.setVisibility(View.VISIBLE);
			    		letterView.setText(title);
			    		int count=adapter.getCount();
			    		// Linear search for the heading string equal to the letter; member rows
			    		// are skipped by the instanceof check, and if no heading matches the list
			    		// stays where it is.
			    		for(int i=0;i<count;i++)
		    			{
		    				Object temp=adapter.getItem(i);
		    				if(temp instanceof String)
		    				{
		    					String s=(String)temp;
		    					if(s.equals(title))
		    					{
		    						// head is always 0, so the heading's adapter index is selected
		    						// directly.
		    						listView.setSelection(head+i);
		    						break;
		    					}
		    				}
		    			}
			    	}
			    	else
			    	{
			    		letterView.setVisibility(View.GONE);
			    	}
	    		}
	    		catch(Exception e)
	    		{
	    			// Errors such as a bar with no first child are caught and logged, so the touch
	    			// does not end the activity.
	    			e.printStackTrace();
	    		}
	    		break;
	    	case MotionEvent.ACTION_OUTSIDE :
	        case MotionEvent.ACTION_UP :
	        	letterView.setVisibility(View.GONE);
	    		break;
	    	default:
	    		break;
	    	}
	        // Returning true consumes every event, so the bar itself never scrolls or reports
	        // clicks.
	        return true;
		}
	}; 
}
