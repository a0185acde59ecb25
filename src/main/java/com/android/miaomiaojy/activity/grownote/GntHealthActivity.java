/*
 * Shows the current user's health entries in a pull-to-refresh list, ten per page, taken either
 * from the server or from cached text of a page-0 server reply. onCreate picks the source: when
 * offline, or when the last refresh was under five minutes ago, getLocalHealths reads the cache;
 * otherwise getHealths asks the server. GetHealthsTask.onPostExecute then parses the reply,
 * refreshes the cache and refresh date on page 0, and appends rows. The shared page counter drives
 * both paths: pulling from the start resets it to 0, pulling from the end requests its current
 * value, and it advances only after a full page. Tapping a row or its icon opens
 * GntExamReplyActivity with the entry's URL.
 */
package com.android.miaomiaojy.activity.grownote;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.miaomiaojy.MyApplication;
import com.android.miaomiaojy.R;
import com.android.miaomiaojy.activity.BaseActivity;
import com.android.miaomiaojy.activity.MainActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.utils.DateUtils;
import com.utils.HttpTask;
import com.utils.ImageLoader;
import com.utils.Mlog;
import com.utils.StringUtils;
import com.utils.json.studentinfo.GetHealthsParser;
import com.utils.vo.DataItem;
import com.utils.vo.studentinfo.HealthVo;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

@SuppressLint("UseSparseArrays")
public class GntHealthActivity extends BaseActivity implements AdapterView.OnItemClickListener
{
	private Context context;

	private Resources resources;
	private LayoutInflater inflater;
	MyAdapter adapter;
	/**
	 * Index of the next page to request. Page n covers items n*10 to n*10+10, and a value of 0
	 * makes a load replace the list instead of appending to it.
	 */
	private int page;
	/**
	 * Set after each load: true only when the last reply held a full page of ten entries.
	 */
	private boolean hasMore;
	private boolean canLoad;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		context = this;
		resources = getResources();
		inflater = LayoutInflater.from(context);
		setContentView(R.layout.activity_gnthealth);
		loadingView = findViewById(R.id.loading_view);

		// 设置listview;
		initPullRefreshListView();
		adapter = new MyAdapter();
		mPullToRefreshListView.setAdapter(adapter);
		mPullToRefreshListView.setOnItemClickListener(this);
		
		MyApplication application = (MyApplication) getApplicationContext();
		canLoad = true;
		boolean isConnect = StringUtils.netWorkCheck(context);
		if (!isConnect)
			getLocalHealths(true);
		else
		{
			// This is the server time saved with the last page-0 reply. If it fails to parse, the
			// catch below falls back to a server request.
			String refreshDate = application.getConstants().getHelthRefreshDate();
			if (refreshDate == null || refreshDate.length() < 0)
			{
				getHealths(true);
			}
			else
			{
				// Example: a date saved 4 minutes ago gives now - last = 240000 ms, under 300000,
				// so the cache is used; at 6 minutes (360000) the server is asked again.
				long now = new Date().getTime();
				try
				{
					DateUtils dateUtils = new DateUtils(refreshDate, "yyyy-MM-dd HH:mm:ss");
					long last = dateUtils.getDate().getTime();
					// 缓存超过5分钟则重新请求
					if (now - last > 300000L)
						getHealths(true);
					else
						getLocalHealths(true);
				}
				catch (Exception e)
				{
					e.printStackTrace();
					getHealths(true);
				}
			}
		}
	}

	private PullToRefreshListView mPullToRefreshListView = null;

	private void initPullRefreshListView()
	{
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.ListViewhealth);
		// BOTH enables pulling at either end, and onRefresh tells the two apart by the current
		// mode.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
		{
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView)
			{
				Mlog.v(":::: onRefresh");
				if (PullToRefreshBase.Mode.PULL_FROM_START == refreshView.getCurrentMode())
				{
					// Resetting to 0 makes the reply clear the adapter and rewrite the cache
					// instead of appending. Pull refreshes do not show the loading view.
					page = 0;
					if (adapter != null)
						adapter.notifyDataSetChanged();

					getHealths(false);
				}
				else if (PullToRefreshBase.Mode.PULL_FROM_END == refreshView.getCurrentMode())
				{
					// Requests the page the counter already points at, which the previous full
					// reply advanced.
					getHealths(false);
				}
			}
		});
		mPullToRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener()
		{
			@Override
			public void onLastItemVisible()
			{
				Mlog.v("End of List!");
			}
		});
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// The code treats list positions as one ahead of adapter indices, so the clicked position
		// minus one picks the entry.
		HealthVo vo = adapter.getItem(position - 1);
		Intent intent = new Intent(context, GntExamReplyActivity.class);
		// Uses the same extras as the icon click handler in getView, so both routes open the same
		// page.
		intent.putExtra("ex_id", 0);
		intent.putExtra("type", 0);
		intent.putExtra("subject", 1);
		intent.putExtra("content_url", vo.h_url);
		startActivity(intent);
	}

	private void getHealths(boolean isShowLoadingView)
	{
		// A missing connection only shows a toast; the request is still built and executed.
		boolean isConnect = StringUtils.netWorkCheck(context);
		if (!isConnect)
			toastShort(getString(R.string.network_connect_fail));

		if (page == 0 && isShowLoadingView)
			showLoadingView();

		GetHealthsTask task = new GetHealthsTask(context, false);
		String url = "http://203.0.113.10:83/service/StudentInfo/HealthsByVisible.svc";

		MyApplication application = (MyApplication) getApplicationContext();
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("user_id", String.valueOf(application.getUserUtil().getUserVo().userId)));
		// Example: page 2 sends start 20 and end 30.
		list.add(new BasicNameValuePair("start", String.valueOf(page * 10)));
		list.add(new BasicNameValuePair("end", String.valueOf(page * 10 + 10)));
		task.execute(url, list);
	}

	class GetHealthsTask extends HttpTask
	{
		public GetHealthsTask(Context context, Boolean isShow)
		{
			super(context, isShow);
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);

			// The refresh and loading indicators are stopped first so they end on every outcome,
			// including the early return when the code is not 1.
			canLoad = true;
			mPullToRefreshListView.onRefreshComplete();
			hideLoadingView();
			if (result != null && result.length() > 0)
			{
				// The literal "-1" is handled as a server error before any parsing.
				if ("-1".equals(result))
				{
					canLoad = true;
					Toast.makeText(context, "服务器错误！", Toast.LENGTH_SHORT).show();
				}
				else
				{
					GetHealthsParser parser = new GetHealthsParser();
					try
					{
						int code = parser.parse(result);
						if (code != 1)
						{
							// json解析错误;
							canLoad = true;
							Toast.makeText(context, "服务器错误！", Toast.LENGTH_SHORT).show();
							return;
						}
						
						// A page-0 reply replaces everything. It updates the refresh date used by
						// onCreate's five-minute check, clears the rows and empties the cached
						// text, which is rewritten below with this reply when it holds a list.
						if (page == 0)
						{
							MyApplication application = (MyApplication)getApplicationContext();
							application.getConstants().setHelthRefreshDate(parser.serverDate);
							adapter.clearDatas();
							application.getUserUtil().setHeathInfo("");
						}
							
						List<DataItem> datas = parser.healths;

						if (datas != null)
						{
							if (page == 0)
							{
								MyApplication application = (MyApplication)getApplicationContext();
								application.getUserUtil().setHeathInfo(result);
							}
							
							// Start-of-day millis of the previous entry; the date header is shown
							// only when an entry's day differs from it. Two entries on the same
							// day show one header, also across pages, since time starts at the
							// last shown entry's day. An unparseable date counts as day 0.
							long time = 0;
							// Seeds the comparison from the last row already shown, so an appended
							// page continues the previous page's day grouping.
							if (adapter.getCount() > 0)
							{
								try{
									time = new DateUtils(adapter.getItem(adapter.getCount() - 1).h_date, "yyyy-MM-dd HH:mm:ss").setTime(0, 0, 0).getLong();
								}catch(Exception e){
									e.printStackTrace();
								}
							}
							for (DataItem dataItem : datas)
							{
								HealthVo item = (HealthVo) dataItem;
								long temp ;
								
								try{
									DateUtils dateUtils = new DateUtils(item.h_date, "yyyy-MM-dd HH:mm:ss");
									temp = dateUtils.setTime(0, 0, 0).getLong();
								}catch(Exception e){
									temp = 0;
									e.printStackTrace();
								}
								
								adapter.addData(item, time!=temp);
								time = temp;
							}
							adapter.notifyDataSetChanged();

							// A short page means the end was reached, so page is not advanced; a
							// full page of ten advances it for the next pull from the end.
							if (datas.size() < 10)
							{
								hasMore = false;
							}
							else
							{
								hasMore = true;
								page++;
							}
						}
						else
						{
							hasMore = false;
						}
						canLoad = true;
					}
					catch (JSONException e)
					{
						canLoad = true;
						Toast.makeText(context, "服务器错误！", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}// end catch.

					hideLoadingView();
					mPullToRefreshListView.onRefreshComplete();
				}
			}
			else
			{
				canLoad = true;
			}
		}
	}

	private void getLocalHealths(boolean isShowLoadingView)
	{
		// The loading view appears only on page 0 when the flag is set; reDo passes false.
		if (page == 0 && isShowLoadingView)
			showLoadingView();

		MyApplication application = (MyApplication) getApplicationContext();
		// Reads the text that onPostExecute saved from a page-0 server reply.
		String result = application.getUserUtil().getHeathInfo();
		
		List<DataItem> datas = null;

			if (result != null && result.length() > 0)
			{
				if ("-1".equals(result))
				{
					hideLoadingView();
					mPullToRefreshListView.onRefreshComplete();
					canLoad = true;
					
				}
				else
				{
					GetHealthsParser parser = new GetHealthsParser();
					try
					{
						int code = parser.parse(result);
						if (code != 1)
						{
							hideLoadingView();
							mPullToRefreshListView.onRefreshComplete();
							canLoad = true;
							return;
						}

						datas = parser.healths;

					}catch (Exception e){
						e.printStackTrace();
					}
					if ( page ==0)
					{
						adapter.clearDatas();
					}
					if (datas != null)
					{
							for (DataItem dataItem : datas)
							{
								HealthVo item = (HealthVo) dataItem;
								// Every cached row shows its date header, unlike server rows,
								// which hide it for repeated days.
								adapter.addData(item, true);
							}
							adapter.notifyDataSetChanged();

						if (datas.size() < 10)
						{
							hasMore = false;
						}
						else
						{
							hasMore = true;
							// Advancing here makes the next pull from the end ask the server for
							// the page after the cached ten.
							page++;
						}
					}
					else
					{
						hasMore = false;
					}

					hideLoadingView();
					mPullToRefreshListView.onRefreshComplete();
					canLoad = true;
				}
			} else {
				hideLoadingView();
				mPullToRefreshListView.onRefreshComplete();
				canLoad = true;
			}

	}

	/**
	 * Each row pairs an entry with the header flag that addData stored under the same index. The
	 * thumbnail cell is a quarter of the screen width, so a 1080 px screen gives 270 x 270.
	 */
	class MyAdapter extends BaseAdapter
	{
		public List<HealthVo> viewDataList;
		public Map<Integer, Boolean> map;
		int width, height;

		public MyAdapter()
		{
			viewDataList = new ArrayList<HealthVo>();
			map = new HashMap<Integer, Boolean>(); // 上面日期是否显示
			width = MainActivity.screenWidth / 4;
			height = width;
		}

		@Override
		public int getCount()
		{
			return viewDataList.size();
		}

		@Override
		public HealthVo getItem(int position)
		{
			return viewDataList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{

			ViewHolder holder;
			if (convertView == null)
			{
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.listview_gnt, null);

				holder.day = (TextView) convertView.findViewById(R.id.textViewdate);
				holder.yandm = (TextView) convertView.findViewById(R.id.textViewyear);
				holder.ifshow = (LinearLayout) convertView.findViewById(R.id.LinearLayouttext);
				holder.info = (LinearLayout) convertView.findViewById(R.id.LinearLayoutinfo);

				View view = inflater.inflate(R.layout.listview_gnt_diary, null);
				holder.info.addView(view);

				android.widget.LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
				lp.weight = 1;

				holder.pic = (ImageView) view.findViewById(R.id.imageViewPic);
				//设置图片尺寸;
				android.widget.LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) holder.pic.getLayoutParams();
				lp2.width = width;
				lp2.height = height;
				holder.pic.setScaleType(ImageView.ScaleType.FIT_START);
				
				holder.title = (TextView) view.findViewById(R.id.TextViewtitle);
				holder.content = (TextView) view.findViewById(R.id.TextViewcontent);
				holder.health = (ImageView) view.findViewById(R.id.imageViewExam);

				convertView.setTag(holder);

			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			final HealthVo vo = viewDataList.get(position);

			// Reads the flag addData stored for this index. INVISIBLE rather than GONE keeps the
			// header's space even when it is hidden.
			holder.ifshow.setVisibility((map.get(position) ? View.VISIBLE : View.INVISIBLE));

			try
			{
				// Splits the entry date into the day with a suffix and a year-month line. An
				// unparseable date leaves the recycled row's previous texts in place.
				DateUtils dateUtils = new DateUtils(vo.h_date, "yyyy-MM-dd HH:mm:ss");
				holder.day.setText(dateUtils.getString("dd") + "日");
				holder.yandm.setText(dateUtils.getString("yyyy-MM"));
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			holder.title.setVisibility(View.GONE);
			holder.content.setText(vo.h_title);

			// 异步加载图片
			final String imgTag = vo.h_thumb + "" + position;
			// The diary picture is hidden on every bind. The thumbnail goes into the health icon
			// instead, found later by the thumb-plus-position tag so that a rebound row ignores a
			// stale load.
			holder.pic.setVisibility(View.GONE);
			holder.health.setTag(imgTag);

			new ImageLoader(context, vo.h_thumb, 0, 0, new ImageLoader.Callback()
			{
				@Override
				public void postLoad(ImageLoader msg)
				{
					ImageView temp = (ImageView) mPullToRefreshListView.findViewWithTag(imgTag);
					// A failed load leaves the icon untouched.
					if (temp != null && msg.bitmap!=null)
					{
						temp.setImageBitmap(msg.bitmap);
					}
				}
			}).execute(0);

			holder.health.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent(context, GntExamReplyActivity.class);
					intent.putExtra("ex_id", 0);
					intent.putExtra("subject", 1);
					intent.putExtra("type", 0);
					intent.putExtra("content_url", vo.h_url);
					startActivity(intent);
				}
			});
			return convertView;
		}

		class ViewHolder
		{
			ImageView pic, health;
			TextView title, content, day, yandm;
			LinearLayout ifshow;
			LinearLayout info;
		}

		/**
		 * Stores the header flag under the index the entry just received, keeping flags and rows
		 * paired by position. The caller notifies afterwards.
		 */
		public void addData(HealthVo data, boolean visible)
		{
			viewDataList.add(data);
			map.put(viewDataList.size() - 1, visible);
		}

		/**
		 * Only the entry list is cleared; entries added later overwrite the flags at their indices
		 * because addData keys flags by position.
		 */
		public void clearDatas()
		{
			viewDataList.clear();
			notifyDataSetChanged();
		}
	}

	/**
	 * Restarts from the first page and redraws from the cache without showing the loading view.
	 */
	public void reDo()
	{
		page = 0;
		getLocalHealths(false);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// A first back press hands off to the base class's exitApp, and its isExitApp flag tells
		// the system whether the key was consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{
			exitApp();
			return isExitApp;
		}
		else
			return super.onKeyDown(keyCode, event);
	}
}
