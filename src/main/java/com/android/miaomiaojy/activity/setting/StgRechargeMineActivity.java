/*
 * Lets the signed-in user pick one of their attached accounts to recharge. onCreate asks the
 * server for the accounts through GetParendsTask. Its result is parsed into dataList, and
 * addAccounts turns each account into one tappable row. Tapping a row stores its index in select
 * and highlights it; the main button then hands dataList.get(select) to the confirmation screen.
 * Row tags, viewLists positions and dataList positions stay aligned, which is what lets select
 * index straight into dataList.
 */
package com.android.miaomiaojy.activity.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.miaomiaojy.MyApplication;
import com.android.miaomiaojy.R;
import com.utils.HttpTask;
import com.utils.StringUtils;
import com.utils.json.GetRelationParser;
import com.utils.vo.DataItem;
import com.utils.vo.GlbUserAttachItem;
import com.utils.vo.UserVo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

@SuppressLint("UseSparseArrays")
public class StgRechargeMineActivity extends Activity implements View.OnClickListener {
	private Context context;
	 MyApplication application;
	UserVo uservo;
	private LayoutInflater inflater;
	private Resources resources;
	LinearLayout LinearLayout;
	
	Button button;
	/**
	 * Holders kept in the same order as dataList, so entry i here is the row for account i.
	 */
	List<ViewHolder> viewLists=new ArrayList<StgRechargeMineActivity.ViewHolder>();
    /**
     * -1 means no row has been tapped yet; otherwise it is an index into both dataList and
     * viewLists.
     */
    int select=-1;
	List<DataItem> dataList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		resources = getResources();
		inflater = LayoutInflater.from(context);
		
		setContentView(R.layout.activity_stgrechargemine);
		application=(MyApplication) getApplicationContext();
		uservo=application.getUserUtil().getUserVo();
		
		LinearLayout=(LinearLayout) findViewById(R.id.LinearLayout);
		
		findViewById(R.id.Button).setOnClickListener(this);
		
	   GetUserAttachs();
	   
	}

	View.OnClickListener click=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			System.out.println(v.getTag()+"???????");
			// The tag is the row's position in dataList, set in addAccounts; every row is
			// repainted so only the tapped one carries the highlighted background.
			select=(Integer) v.getTag();
			int n=viewLists.size();
			for (int i = 0; i < n; i++) {
				viewLists.get(i).llAccount.setBackgroundResource(i==select?R.drawable.chargeview:R.drawable.chargeview1);
			}
		}
	};
	class ViewHolder{
		LinearLayout llAccount;
		TextView tvAccount;
		EditText etAccount;
		TextView tvToast;
	}
	/**
	 * Walks the list backwards, inserting each row at child index 1 and each holder at the front,
	 * so both end up in forward order after the layout's first child. With three accounts, 2 goes
	 * to index 1, then 1 pushes it to 2, then 0 pushes both, leaving rows 0, 1, 2 at indices 1 to
	 * 3. Inserting at index 1 needs the layout to already hold one child.
	 */
	private void addAccounts(List<DataItem> accs){
		int n=accs.size();
		for (int i = n - 1; i >=0; i--) {
			GlbUserAttachItem item=(GlbUserAttachItem) accs.get(i);
			View vv=inflater.inflate(R.layout.layout_charge,null);
			ViewHolder holder=new ViewHolder();
			holder.llAccount=(LinearLayout) vv.findViewById(R.id.LinearLayoutcharge);
			holder.llAccount.setTag(Integer.valueOf(i));
			holder.llAccount.setOnClickListener(click);
			holder.tvAccount=(TextView) vv.findViewById(R.id.TextViewcharge);
			holder.tvToast=(TextView) vv.findViewById(R.id.TextViewchargeinfo);
			holder.etAccount=(EditText) vv.findViewById(R.id.EditTextcharge);
			holder.llAccount.setBackgroundResource(R.drawable.chargeview1);
			holder.tvAccount.setText("当前账户:"+item.user_name);
			holder.tvToast.setText("("+uservo.getUserName()+"的"+item.user_status+")");
			// The input field is hidden because rows on this screen only choose an existing
			// account.
			holder.etAccount.setVisibility(View.GONE);
			LinearLayout.addView(vv,1);
			viewLists.add(0, holder);
		}
	}
	
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.Button:
             // No row has been tapped, so there is no account to pass on.
             if(select==-1){
               Toast.makeText(context, "请选择充值账号", Toast.LENGTH_SHORT).show();
               return;
             }
			  Intent sure=new Intent(context, StgRechargeSureActivity.class);
			  sure.putExtra("GlbUserAttachItem",dataList.get(select));
			  startActivity(sure);
			break;
		default:finish();	break;
		}

	}

	 private void GetUserAttachs() {		 
		    boolean isConnect=StringUtils.netWorkCheck(context);
		    if(!isConnect){
		    	Toast.makeText(context, "网络错误",Toast.LENGTH_SHORT).show();
		    }else{
		    String url="http://203.0.113.10:83/service/UserCenter/GetUserAttachs.au";
    		GetParendsTask task=new GetParendsTask(context, true);
			List<NameValuePair> list=new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("userId", String.valueOf(uservo.userId)));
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
			// An empty reply ends quietly, and "-9" is treated as no network. Anything else is
			// parsed as JSON.
			if (result == null || result.length() <= 0)return;
			if ("-9".equals(result)){
				Toast.makeText(StgRechargeMineActivity.this.context, "网络不可用",Toast.LENGTH_SHORT).show();
			}else{
				GetRelationParser parser=new GetRelationParser();
				try {
					// Only a parse status of 1 builds the rows; dataList keeps the parsed list so
					// the button handler can read the chosen item.
					if(parser.parse(result)==1){
						dataList=parser.users;
						if(dataList!=null){
							addAccounts(dataList);
						}
					}					
				} catch (JSONException e) {
					e.printStackTrace();
				}					
			}
		}

	}

}
