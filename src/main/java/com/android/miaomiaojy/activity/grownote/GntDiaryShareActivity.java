/*
 * Shows a paged, pull-to-refresh list of shared growth-diary entries fetched from a web service,
 * and lets the user open an entry or delete it. Pulling down resets page to 0 and refetches;
 * pulling up fetches the next page only when hasMore says the last page was full, and otherwise
 * GetDataTask just ends the refresh animation after a short delay. GetDiarysTask parses the
 * response, clears the adapter on page 0, appends entries and advances page when a full page
 * arrives. Each row's delete button asks for confirmation, then DelTask removes that entry from
 * the adapter's list once the server reports success. page, hasMore and adapter are shared between
 * the refresh listener and the tasks' callbacks.
 */
package com.android.miaomiaojy.activity.grownote;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.miaomiaojy.MyApplication;
import com.android.miaomiaojy.R;
import com.android.miaomiaojy.activity.BaseActivity;
import com.android.miaomiaojy.callback.RespCallback;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.utils.DialogUtils;
import com.utils.HttpTask;
import com.utils.StringUtils;
import com.utils.json.InsertResultParser;
import com.utils.json.studentinfo.GetDiarysParser;
import com.utils.vo.DataItem;
import com.utils.vo.UserVo;
import com.utils.vo.studentinfo.DiaryVo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

/**
 * @description: 成长日记分享
 */

@SuppressLint("UseSparseArrays")
public class GntDiaryShareActivity extends BaseActivity  implements OnClickListener ,OnItemClickListener{
	
	private DiaryAdapter adapter;
	private TextView back;
	private LayoutInflater inflater;
	private Context context;
	private PullToRefreshListView mPullToRefreshListView;
	/**
	 * Set only by GetDiarysTask: true when the last response held at least 10 entries, which is
	 * what lets a pull-up send another request.
	 */
	private boolean hasMore = false;
	/**
	 * Zero-based page index; each request asks for rows page*10 to page*10+10, so page 2 sends
	 * start 20 and end 30. It is raised only after a full page arrives.
	 */
	private int page = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		inflater = LayoutInflater.from(context);
		setContentView(R.layout.share_diary);
		// Assigned before initPullToRefreshListView, because the first fetch there may call
		// showLoadingView.
		loadingView = findViewById(R.id.loading_view);
		back = (TextView)findViewById(R.id.titleLeft);
		back.setText("返回");
        back.setOnClickListener(this);
		CheckBox undo = (CheckBox)findViewById(R.id.titleRight);
        undo.setVisibility(View.GONE);
		// Must run after setContentView, since it looks up the list view in that layout.
		initPullToRefreshListView();
	}
	
	private void initPullToRefreshListView() {
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// BOTH enables pull-down and pull-up; the refresh listener tells them apart by
		// getCurrentMode.
		mPullToRefreshListView.setMode(Mode.BOTH);
		mPullToRefreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Without a connection a GetDataTask is started instead, so the refresh indicator
				// still gets closed.
				boolean bConnect = StringUtils.netWorkCheck(context);
				if (Mode.PULL_FROM_START==refreshView.getCurrentMode()) {
					// With page at 0, the next response clears the adapter and caches the server
					// date instead of appending.
					page=0;
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					if (bConnect) {
						getDiarys(false);
					} else {
						Toast.makeText(context, "请检查网络", Toast.LENGTH_SHORT).show();
						new GetDataTask().execute();
					}
				} else if (Mode.PULL_FROM_END==refreshView.getCurrentMode()) {
					// The last page was short, so no request is sent; GetDataTask only closes the
					// footer after 500 ms.
					if (!hasMore) {
						new GetDataTask().execute();}
					else {
						if (bConnect) {
							getDiarys(false);
						} else {
							Toast.makeText(context, "请检查网络", Toast.LENGTH_SHORT).show();
							new GetDataTask().execute();
						}
					}
				}
			}
		});
		// Left empty: more data is loaded only through the pull-from-end refresh.
		mPullToRefreshListView.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
				@Override
				public void onLastItemVisible() {
				}
		});
		ListView actualListView = mPullToRefreshListView.getRefreshableView();
		// Created before the first request, because GetDiarysTask's callback writes into this
		// adapter.
		adapter = new DiaryAdapter();

		// 是否联网
		boolean isConnect = StringUtils.netWorkCheck(context);
		if (!isConnect) {
			Toast.makeText(context, "请检查网络", Toast.LENGTH_SHORT).show();
		} else {
			// Passing true shows the full loading view, which getDiarys allows only while page is
			// 0.
			getDiarys(true);
		}
		actualListView.setAdapter(adapter);
        mPullToRefreshListView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	  
			// 列表带有下拉头部，位置需减一
  			final DiaryVo vo = adapter.getItem(position - 1);
    		// Both the id and the whole DiaryVo go into the intent; putExtra accepts the object
    		// only if it is Serializable or Parcelable.
    		Intent intent = new Intent(context,
    				GntDiaryReplyActivity.class);
    		intent.putExtra("diaryId", vo.dr_id); 
    		intent.putExtra("diaryVo", vo); 
    		startActivity(intent);
     }
	
/**
	 * 更新成长日记列表
	 */
	private void getDiarys(boolean isShowLoadingView) {
		// Refresh-triggered calls pass false and rely on the list's own pull indicator instead.
		if (page == 0 && isShowLoadingView) {
			showLoadingView();
		}

		// false keeps HttpTask from showing its own loading display.
		GetDiarysTask task = new GetDiarysTask(context, false);
		MyApplication application = (MyApplication) getApplicationContext();
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("user_id", String.valueOf(application.getUserUtil().getUserVo().userId)));
		list.add(new BasicNameValuePair("start", String.valueOf(page*10)));
		list.add(new BasicNameValuePair("end", String.valueOf(page*10+10)));

        String url = "http://203.0.113.1:83/service/StudentInfo/DiariesByVisible.svc";
		task.execute(url, list);
	}
	
	/**
	 * 
	 *         成长日记列表返回
	 */
	class GetDiarysTask extends HttpTask {

		public GetDiarysTask(Context context, Boolean showLoading) {
			super(context, showLoading);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Both indicators are ended before any result check, so every outcome, including a
			// JSON error, stops the spinner.
			hideLoadingView();
			mPullToRefreshListView.onRefreshComplete();
			if (result != null && result.length() > 0) {
				// The string -1 is the service's error reply.
				if ("-1".equals(result)) {//服务器报错
					mPullToRefreshListView.onRefreshComplete();
					Toast.makeText(context, "服务器错误！", Toast.LENGTH_SHORT).show();
				} else {
					GetDiarysParser parser = new GetDiarysParser();
					try {
						int code = parser.parse(result);
						// Any code other than 1 is treated as a server error and leaves the list
						// as it was.
						if (code != 1) {
				 			mPullToRefreshListView.onRefreshComplete();
				 			Toast.makeText(context, "服务器错误！", Toast.LENGTH_SHORT).show();
				 			return;
				 		}
				 		// A first-page response replaces the list rather than appending to it, so
				 		// a pull-down never duplicates entries.
				 		if (page == 0) {
							MyApplication application = (MyApplication) getApplicationContext();
							application.getConstants().setDirayRefreshDate(parser.serverDate);// 缓存刷新日期
							adapter.clearDatas();
						}
						List<DataItem> datas = parser.diarys;
						if (datas != null) {
							for (DataItem _item : datas) {
								// The cast relies on parser.diarys holding DiaryVo items.
								DiaryVo item = (DiaryVo) _item;
								adapter.addData(item);
							}
							// addData does not notify, so the list is redrawn once after the whole
							// batch.
							adapter.notifyDataSetChanged();
							// hasMore 判断是否有必要分页，即是否有更多数据，若数据不少于10条则进入此操作
							if (datas.size() >= 10) {
								// Example: 10 entries on page 0 move page to 1 so the next pull-up
								// asks for 10 to 20; 7 entries clear hasMore and leave page at 0.
								hasMore = true;
								page++;
							} else
								hasMore = false;
						} else {
							hasMore = false;
						}  
						mPullToRefreshListView.onRefreshComplete();
						// Call onRefreshComplete when the list has been
						// refreshed.
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(context, "系统错误", Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				// A null or empty reply only ends the refresh; the shown entries stay.
				mPullToRefreshListView.onRefreshComplete();
			}

		}
	}
		
// 成长日记适配器
	public class DiaryAdapter extends BaseAdapter {
		/**
		 * Public because DelTask removes deleted entries from this list directly.
		 */
		public List<DiaryVo> viewDataList;
		public DiaryAdapter() {
			super();
			viewDataList = new ArrayList<DiaryVo>();
		}

		@Override
		public int getCount() {
			return viewDataList.size();
		}

		@Override
		public DiaryVo getItem(int position) {
			return viewDataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row id is simply the position.
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			 // Rows are recycled: a new row is inflated only when convertView is null, and its
			 // views are cached in a ViewHolder tag.
			 if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.listview_sharediary, null);
				holder.title = (TextView) convertView.findViewById(R.id.textTitle);
				holder.time = (TextView) convertView.findViewById(R.id.textTime);
				holder.delete = (TextView) convertView.findViewById(R.id.textDelete);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			} 
			
			final DiaryVo vo = viewDataList.get(position);
			MyApplication application = (MyApplication) getApplicationContext();
			System.out.println(vo.user_id);
			// The poster is looked up among the current user's friends; an unknown poster is shown
			// under a placeholder name.
			UserVo friend=application.getUserUtil().selectFriend(vo.user_id);
			if (friend==null){
				friend=new UserVo(); 
				friend.setUserName("匿名");
			}
			
			holder.title.setText(new StringBuilder(String.valueOf(friend.getUserName())).append("发布了一篇《")
										.append((""+vo.dr_title).trim()).append("》的成长日记，点击查看。").toString());
			// Keeps the first 10 characters of dr_date; substring throws if the date string is
			// shorter.
			String dateString=vo.dr_date.substring(0,10);
			holder.time.setText(dateString);
			
		
			// Rebound on every getView so a recycled row deletes the entry for its current
			// position.
			holder.delete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					DialogUtils.showAlertDialog(GntDiaryShareActivity.this, "温馨提示", "确定要删除吗？", true, new RespCallback() {
						@Override
						public void onFinished(Object object) {
							MyApplication application = (MyApplication) getApplicationContext();
							// The entry is read by position when the dialog is confirmed.
							DiaryVo vv = getItem(position);
							DelTask task = new DelTask(context, true);
							// Keeps the exact object so DelTask can remove it after the server
							// confirms.
							task.diary = vv;
							List<NameValuePair> list = new ArrayList<NameValuePair>();
							list.add(new BasicNameValuePair("dr_id", String.valueOf(vv.dr_id)));
							list.add(new BasicNameValuePair("user_id", String.valueOf(application.getUserUtil().getUserVo().userId)));
 
					        String url = "http://203.0.113.1:83/service/StudentInfo/DeleteDiaryByVisible.svc";
							task.execute(url, list);  
						}
					});
				}
			});

			return convertView;
		}

		public void addDatas(List<DiaryVo> datas) {
			// addDatas, setDatas and clearDatas redraw the list themselves; addData leaves that to
			// the caller.
			viewDataList.addAll(datas);
			this.notifyDataSetChanged();
		}

		public void setDatas(List<DiaryVo> datas) {
			viewDataList.clear();
			viewDataList.addAll(datas);
			this.notifyDataSetChanged();
		}

		public void addData(DiaryVo data) {
			viewDataList.add(data);
		}

		public void clearDatas() {
			viewDataList.clear();
			this.notifyDataSetChanged();
		}
		class ViewHolder {
			TextView title,time,delete;
		}
	}
	
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {
		@Override
		protected String[] doInBackground(Void... params) {
			// Simulates a background job.
			try {
				// Runs on a background thread; the delay keeps the refresh header visible briefly
				// before it closes.
				Thread.sleep(500);
			} catch (InterruptedException e) {

			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			// Ends a refresh that fetched nothing.
			adapter.notifyDataSetChanged();
			mPullToRefreshListView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}
		
	/**
	 * @description: 删除成长日记返回
	 */
	class DelTask extends HttpTask {
		DiaryVo diary;
		public DelTask(Context context, Boolean showLoading) {
			super(context, showLoading);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null && result.length() > 0) {
				if ("-1".equals(result)) {//服务器报错
					Toast.makeText(context, "服务器错误！", Toast.LENGTH_SHORT).show();
				} else {
					InsertResultParser parser = new InsertResultParser();
					try {
						int code = parser.parse(result);
						if (code == 1) {// 操作成功
							Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
							// List.remove uses equals, so the first matching entry is the one
							// removed.
							adapter.viewDataList.remove(diary);
							adapter.notifyDataSetChanged();
							mPullToRefreshListView.setRefreshing(false);
						} else { 
							Toast.makeText(context, "删除失败！", Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						Toast.makeText(context, "系统错误", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}

	}


	@Override
	public void onClick(View view) {

		// Both branches close the activity, so any click routed here finishes it.
		switch (view.getId()) {
		case R.id.titleLeft:
			finish();
			break;
		default:
			finish();
			break;
		}

	}
	
	
}
