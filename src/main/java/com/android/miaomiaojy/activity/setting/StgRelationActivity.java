/*
 * Manages the signed-in user's attached accounts as a list. onCreate loads them with
 * GetParendsTask, which replaces the adapter's data. The title's right button opens
 * StgRelationAddActivity, and a result of 1 triggers a reload. A long press on a row, or a tap on
 * its delete text, records the row in adapter.pos and rebuilds dialog 1. The dialog's confirm
 * button sends DelTask, which drops that item from the adapter on success. adapter.pos is the
 * state shared by these steps and must be set before showDialog.
 */
package com.android.miaomiaojy.activity.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.miaomiaojy.MyApplication;
import com.android.miaomiaojy.R;
import com.android.miaomiaojy.activity.MainActivity;
import com.utils.HttpTask;
import com.utils.StringUtils;
import com.utils.json.GetRelationParser;
import com.utils.json.InsertResultParser;
import com.utils.vo.DataItem;
import com.utils.vo.GlbUserAttachItem;
import com.utils.vo.UserVo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

@SuppressLint("UseSparseArrays")
public class StgRelationActivity extends Activity implements View.OnClickListener,AdapterView.OnItemLongClickListener {
	private Context context;
	private LayoutInflater inflater;
	LinearLayout LinearLayout;
	
	private TextView back;
	private Button right;
	private ListView listView;
	private MyAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		inflater = LayoutInflater.from(context);
		setContentView(R.layout.activity_stgrelation);
		
		LinearLayout=(LinearLayout) findViewById(R.id.LinearLayout);
		back=(TextView) findViewById(R.id.titleLeft);
		back.setText("附属账号");
		back.setOnClickListener(this);
		right=(Button) findViewById(R.id.titleRight);
		right.setBackgroundResource(R.drawable.titlebar_btn_add_selector);
		right.setOnClickListener(this);
		
		listView=(ListView) findViewById(R.id.ListViewmsggeducation);		
		adapter=new MyAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemLongClickListener(this);
		
		GetUserAttachs();
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Request code 1 is the add screen; only result code 1 means the list changed, so any
		// other result, including backing out, skips the reload.
		case 1:
			if(resultCode==1){
				GetUserAttachs();
			}
			break;
		default:
			break;
		}
	}
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
			case R.id.titleRight:
				startActivityForResult(new Intent(context, StgRelationAddActivity.class), 1);		
				break;
			default:finish();
				break;
		}
	}
	/**
	 * Delete handler owned by one recycled row; getView reassigns cpos on every bind, so it names
	 * the row currently shown.
	 */
	class Click implements View.OnClickListener{
		int cpos;
		
		@Override
		public void onClick(View arg0) {
			adapter.pos=cpos;
			// the dialog is built for one item, so drop the cached one first
			removeDialog(1);
			showDialog(1);
		}
	}
	class MyAdapter extends BaseAdapter {
	    public List<DataItem> viewDataList = new ArrayList<DataItem>();
		public int width=MainActivity.screenWidth/5;
		public int height=width;
	    public MyAdapter() {
	        super();
	    }
		@Override
		public int getCount() {
			return viewDataList.size();
		}

		@Override
		public GlbUserAttachItem getItem(int position) {
			return (GlbUserAttachItem) viewDataList.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		int pos;//准备删除的父项position
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewhold;
			if (convertView == null) {
				viewhold = new ViewHolder();
				convertView = inflater.inflate(R.layout.listview_relation, null);
				viewhold.title = (TextView) convertView.findViewById(R.id.textViewtalkName);
				viewhold.del=(TextView) convertView.findViewById(R.id.textViewtalkdel);
				viewhold.click=new Click();
				viewhold.del.setOnClickListener(viewhold.click);
				convertView.setTag(viewhold);
			} else {
				viewhold = (ViewHolder) convertView.getTag();
			}			
			// Row views are reused for different positions, so the position has to be rebound on
			// each call rather than when the holder is created.
			viewhold.click.cpos=position;
			GlbUserAttachItem item = (GlbUserAttachItem) viewDataList.get(position);
			// Row text reads as phone/name-status.
			viewhold.title.setText(item.user_tel+"/"+item.user_name+"-"+item.user_status);
			return convertView;
		}
		class ViewHolder {
			TextView title,del;
			Click click;
		}

		public void addDatas(List<DataItem> datas) {
			viewDataList.addAll(datas);
			notifyDataSetChanged();
		}

		public void setDatas(List<DataItem> datas) {
			viewDataList.clear();
			viewDataList.addAll(datas);
			notifyDataSetChanged();
		}

		public void addData(UserVo data) {
			viewDataList.add(data);
		}
		public void clearDatas() {
			viewDataList.clear();
			notifyDataSetChanged();
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position,long arg3) {
		// Returning false leaves the long press unconsumed.
		adapter.pos=position;
		removeDialog(1);
		showDialog(1);
		return false;
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case 1:
			// The row is fetched once here and captured as vo, so the dialog text and the delete
			// request both refer to the row chosen when the dialog was built.
			final GlbUserAttachItem vo=adapter.getItem(adapter.pos);
			final Dialog clickDialog = new Dialog(context, R.style.trunslatedialog);
			clickDialog.setCancelable(true);
			clickDialog.setContentView(R.layout.dialog_del);
			View.OnClickListener click=new View.OnClickListener() {
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.button1://删除
						DelTask task=new DelTask(context, false);
						// DelTask keeps the item so it can remove that same entry once the server
						// confirms.
						task.item=vo;
						MyApplication application=(MyApplication) getApplicationContext();
						UserVo uv=application.getUserUtil().getUserVo();
						List<NameValuePair> list=new ArrayList<NameValuePair>();
						// The request sends the row's attachment id together with the user's id,
						// class id and user type from the application's user state.
						list.add(new BasicNameValuePair("guaId", String.valueOf(vo.gua_id)));
						list.add(new BasicNameValuePair("userId", String.valueOf(uv.userId)));
						list.add(new BasicNameValuePair("classId", String.valueOf(application.getUserUtil().myClassId)));
						list.add(new BasicNameValuePair("userType", String.valueOf(uv.gu_type)));
					    String url="http://203.0.113.10:83/service/UserCenter/DeleteUserAttachs.au";
					    task.execute(url, list);
					    break;
					default:	break;
					}
					// Both buttons close the dialog; only button1 sends a request.
					clickDialog.dismiss();
				}
			};
			TextView tv=(TextView) clickDialog.findViewById(R.id.TextView);
			// append keeps the layout's existing prompt text and adds the quoted account name
			// after it.
			tv.append("\""+vo.user_name+"\"?");
			clickDialog.findViewById(R.id.button1).setOnClickListener(click);
			clickDialog.findViewById(R.id.button2).setOnClickListener(click);	
			
			return clickDialog;
		}
		return super.onCreateDialog(id);
	}
	 private void GetUserAttachs() {		 
		    boolean isConnect=StringUtils.netWorkCheck(context);
		    if(!isConnect){
		    	Toast.makeText(context, "网络错误",Toast.LENGTH_SHORT).show();
		    }else{
		    MyApplication application=(MyApplication) getApplicationContext();
	        UserVo vo=application.getUserUtil().getUserVo();
		    String url="http://203.0.113.10:83/service/UserCenter/GetUserAttachs.au";
    		GetParendsTask task=new GetParendsTask(context, true);
			List<NameValuePair> list=new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("userId", String.valueOf(vo.userId)));
			task.execute(url, list);
		    } 
	}
	class GetParendsTask extends HttpTask {
		public GetParendsTask(Context context,Boolean b) {
			super(context, b);
		}	
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// An empty reply is dropped without a message, "-9" means no network, and a parse
			// status other than 1 leaves the list unchanged.
			if (result == null || result.length() <= 0)return;
			if ("-9".equals(result)){
				Toast.makeText(StgRelationActivity.this.context, "网络不可用",Toast.LENGTH_SHORT).show();
			}else{
				GetRelationParser parser=new GetRelationParser();
				try {
					if(parser.parse(result)==1){
						List<DataItem> users=parser.users;
						if(users!=null){
							// setDatas clears first, so a reload after an add replaces the list
							// instead of appending to it.
							adapter.setDatas(users);
						}
					}					
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(StgRelationActivity.this.context, "系统错误",Toast.LENGTH_SHORT).show();
				}					
			}
		}

	}
	
	
	class DelTask extends HttpTask {
		GlbUserAttachItem item;
		public DelTask(Context context,Boolean b) {
			super(context, b);
		}	
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Unlike the load task, this task reports an empty reply as a system error.
			if (result == null || result.length() <= 0){
				Toast.makeText(StgRelationActivity.this.context, "系统错误",Toast.LENGTH_SHORT).show();
				return;
			}
			if ("-9".equals(result)){
				Toast.makeText(StgRelationActivity.this.context, "网络不可用",Toast.LENGTH_SHORT).show();
			}else{
				InsertResultParser parser = new InsertResultParser();
					try {
						int reset =parser.parse(result);	
						if(reset==1){
							// remove matches the stored item by equals. pos is reset to -1 because
							// the recorded row no longer exists.
							adapter.viewDataList.remove(item);
							adapter.notifyDataSetChanged();
							adapter.pos=-1;
							Toast.makeText(StgRelationActivity.this.context, "删除成功！", Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(StgRelationActivity.this.context, "删除失败",Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						Toast.makeText(StgRelationActivity.this.context, "系统错误",Toast.LENGTH_SHORT).show();
					}
				
			}
		}

	}


}
