/*
 * Shows a paged list of poll groups for the user's classes, filtered by a class chosen from a
 * dropdown popup, loaded either from a server task or from the local poll-group DAO. Both loaders
 * share the fields page, hasMore and classId: each reads ten items at offset page*10 and advances
 * page only when a full page came back. onCreate fills the class popup, selects its first entry
 * and registers socketHandler with TcpService so pushed groups reload the cached list. It then
 * calls getGroup, which picks network or cache based on connectivity and a five-minute refresh
 * window. Tapping a group opens a result or question screen, and the question screen's reply marks
 * the group as voted.
 */
package com.android.miaomiaojy.activity.message;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.miaomiaojy.MyApplication;
import com.android.miaomiaojy.R;
import com.android.miaomiaojy.activity.BaseActivity;
import com.android.miaomiaojy.activity.MainActivity;
import com.android.miaomiaojy.callback.RespCallback;
import com.android.miaomiaojy.pop.ListPop;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.utils.DateUtils;
import com.utils.Mlog;
import com.utils.StringUtils;
import com.utils.UserUtil;
import com.utils.services.TcpService;
import com.utils.task.FakeTask;
import com.utils.task.GetPollGroupsTask;
import com.utils.vo.ClassVo;
import com.utils.vo.DataItem;
import com.utils.vo.PollGroupVo;
import com.utils.vo.PopVo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The activity is its own listener in three roles: the title checkbox opens and closes the class
 * popup, list rows open a survey, and the back title finishes the screen.
 */
@SuppressLint("UseSparseArrays")
public class MsgSurveyActivity extends BaseActivity implements
		CompoundButton.OnCheckedChangeListener, AdapterView.OnItemClickListener, View.OnClickListener {
	private Resources resources;
	private Context context;
	private TextView back;
	private PullToRefreshListView mPullToRefreshListView = null;
	private MyAdapter adapter;
	private LayoutInflater inflater;
	private CheckBox checkBox;
	private ListPop listPop;
	/**
	 * Id of the selected popup entry; -1 is the extra "all" entry, for which GetPollGroups sends
	 * the user's own location and class ids instead of one class's.
	 */
	private int classId;

	/**
	 * Zero-based page index; a load asks for start=page*10 and end=page*10+10, so page 2 requests
	 * items 20 to 30. Set back to 0 before any full reload.
	 */
	private int page;
	/**
	 * True only when the last load returned at least ten items; pull-up uses it to decide whether
	 * to request another page.
	 */
	private boolean hasMore;
	private boolean canLoad;
	/**
	 * TcpService posts here with PUSH_GROUP_ID; the list is reloaded from the local DAO at page 0
	 * only when that DAO already holds the pushed group.
	 */
	private final Handler socketHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int pgId = msg.getData().getInt("PUSH_GROUP_ID");
			PollGroupVo vo = MyApplication.getInstance_2().getPollGroupDao()
					.getGroup(pgId);
			if (vo != null) {
				page = 0;
				GetLocalPollGroups(false);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		resources = getResources();
		inflater = LayoutInflater.from(context);
		setContentView(R.layout.activity_msgsurvey);
		loadingView = findViewById(R.id.loading_view);
		initPullRefreshListView();
		listPop = new ListPop(context);
		listPop.setOnDismissListener(onDismissListener);
		listPop.setItemClickListener(listPopClickListener);
		back = (TextView) findViewById(R.id.titleLeft);
		back.setText("微调查");
		back.setOnClickListener(this);
		checkBox = (CheckBox) findViewById(R.id.titleRight);
		checkBox.setOnCheckedChangeListener(this);
		adapter = new MyAdapter();
		MyApplication application = (MyApplication) getApplicationContext();
		mPullToRefreshListView.setAdapter(adapter);
		mPullToRefreshListView.setOnItemClickListener(this);
		List<ClassVo> classes = application.getUserUtil().getClasses();
		// The "all" entry is added only when there is more than one class, so popup position 0 is
		// either "all" or the single class.
		if (classes.size() > 1) {
			PopVo pvo = new PopVo();
			pvo.id = -1;
			pvo.title = "全部";
			listPop.adapter.addData(pvo);
		}
		for (ClassVo cla : classes) {
			PopVo pvo = new PopVo();
			pvo.id = cla.classId;
			pvo.title = cla.className;
			listPop.adapter.addData(pvo);
		}
		listPop.adapter.notifyDataSetChanged();
		// The first popup entry becomes the initial filter and label, so several classes start on
		// "all" (id -1).
		checkBox.setText(listPop.adapter.getItem(0).title);
		classId = listPop.adapter.getItem(0).id;
		canLoad = true;
		// Registration is undone in onDestroy so the service stops delivering to this activity.
		TcpService.pollGroupHandler = socketHandler;
		getGroup();
	}

	private void initPullRefreshListView() {
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.plist);
		// BOTH lets the list be pulled down to refresh and pulled up to load older pages.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// 更新数据
						// 下拉/上拉
						Mlog.v(":::: onRefresh");
						// 下拉刷新
						if (PullToRefreshBase.Mode.PULL_FROM_START == refreshView
								.getCurrentMode()) {
							// Resetting page makes the next server result clear the adapter and
							// rewrite the cached groups.
							page = 0;
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
							GetPollGroups(false);
						}
						// 上拉加载更早的消息
						else if (PullToRefreshBase.Mode.PULL_FROM_END == refreshView
								.getCurrentMode()) {
							// With no further page, FakeTask only finishes the refresh animation
							// through its callback, so the pull-up indicator does not stay
							// spinning.
							if (!hasMore) {
								FakeTask fakeTask = new FakeTask(
										MsgSurveyActivity.this,
										new RespCallback() {
											@Override
											public void onFinished(Object obj) {
												mPullToRefreshListView
														.onRefreshComplete();
												if (adapter != null) {
													adapter.notifyDataSetChanged();
												}
											}
										});
								FakeTask.executeMyAsyncTask(fakeTask, 0);
							} else {
								// page was already advanced after the previous full page, so this
								// requests the next ten.
								GetPollGroups(false);
							}
						}
					}
				});
		mPullToRefreshListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
					@Override
					public void onLastItemVisible() {
						Mlog.v("End of List!");
					}
				});
	}

	private void getGroup() {
		// Offline reads the cache. Online compares now with the stored refresh date: older than
		// 5*60*1000 = 300000 ms, or unparseable, fetches from the server, otherwise the cache is
		// used.
		boolean isConnect = StringUtils.netWorkCheck(context);
		if (!isConnect) {
			GetLocalPollGroups(true);
		} else {
			MyApplication application = (MyApplication) this
					.getApplicationContext();
			String refreshDate = application.getConstants()
					.getVoteRefreshDate();
			// 拉取时间
			if (refreshDate != null && refreshDate.length() >= 0) {
				long now = new Date().getTime();
				// 上次拉取测试的时间
				try {
					DateUtils date = new DateUtils(refreshDate,
							"yyyy-MM-dd HH:mm:ss");
					long last = date.getDate().getTime();
					if (now - last > 5 * 60 * 1000) {
						GetPollGroups(true);
					} else {
						GetLocalPollGroups(true);
					}
				} catch (Exception e) {
					GetPollGroups(true);
				}
			} else {
				GetPollGroups(true);
			}
		}
	}

	@Override
	protected void onDestroy() {
		TcpService.pollGroupHandler = null;
		super.onDestroy();
	}

	@Override
	public void onClick(View view) {
		// Only the back title registers this listener, so any click closes the screen.
		view.getId();
		finish();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Unchecking dismisses the popup; dismissing it any other way unchecks the box through
		// onDismissListener, which comes back here with false.
		switch (buttonView.getId()) {
		case R.id.titleRight:
			if (isChecked) {
				listPop.showAsDropDown(checkBox);
			} else {
				listPop.dismiss();
			}
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 0 is the pull-to-refresh header row, so adapter index is position - 1.
		if (position > 0) {
			PollGroupVo vo = adapter.getItem(position - 1);
			Date date = null;
			if (vo.end_date != null && vo.end_date.length() > 0) {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				try {
					date = sdf.parse(vo.end_date);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			// Without a parseable end_date, end stays at 10 ms after the epoch, so the group
			// counts as ended. A parsed "yyyy-MM-dd" date is midnight at the start of that day.
			long end = 10;// 截至
			if (date != null) {
				end = date.getTime();
			}
			long now = new Date().getTime();
			// Ended or already voted groups open the result screen; otherwise the question screen
			// opens with request code 1, answered in onActivityResult.
			if (end < now || vo.hasVoted == 1) {// 已过期以后就不能做了
				Intent intent = new Intent(context,
						MsgSurveyResultActivity.class);
				intent.putExtra("groupId", vo.pg_id);
				startActivity(intent);
			} else {
				Intent intent = new Intent(context,
						MsgSurveyQuestionActivity.class);
				intent.putExtra("groupId", vo.pg_id);
				startActivityForResult(intent, 1);
			}

		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A reply with result code 1 carries the group id under "group_id". The in-memory item is
		// marked voted and the vote is stored through Constants, so setVotedFlag restores it on
		// later loads.
		if (requestCode == 1 && resultCode == 1) {
			int groupId = data.getIntExtra("group_id", -1);
			if (groupId != -1) {
				PollGroupVo vo = adapter.getItemById(groupId);
				if (vo != null) {
					vo.hasVoted = 1;
					adapter.notifyDataSetChanged();
					MyApplication application = (MyApplication) getApplicationContext();
					application.getConstants().voted(groupId);
				}
			}

		}

	}

	/**
	 * Updates the label and closes the popup, then reloads from page 0 only when the class
	 * actually changed, from the server if online or else from the cache.
	 */
	AdapterView.OnItemClickListener listPopClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			checkBox.setText(listPop.adapter.getItem(position).title);
			listPop.dismiss();
			int newClassId = listPop.adapter.getItem(position).id;
			if (classId != newClassId) {
				classId = newClassId;
				page = 0;
				boolean isConnect = StringUtils.netWorkCheck(context);
				if (isConnect) {
					GetPollGroups(true);
				} else {
					GetLocalPollGroups(true);
				}
			}
		}
	};
	PopupWindow.OnDismissListener onDismissListener = new PopupWindow.OnDismissListener() {
		@Override
		public void onDismiss() {
			checkBox.setChecked(false);
		}
	};

	/**
	 * An offline state only shows a toast; the task still runs. The loading view is shown only for
	 * a first-page load that asks for it.
	 */
	private void GetPollGroups(boolean isShowLoadingView) {
		boolean isConnect = StringUtils.netWorkCheck(context);
		if (!isConnect) {
			toastShort(getString(R.string.network_connect_fail));
		}
		if (page == 0 && isShowLoadingView) {
			showLoadingView();// 显示加载动画
		}
		GetPollGroupsTask task = new GetPollGroupsTask(context, false,
				new GetPollGroupsTask.GroupCallback() {
					@Override
					public void precessResult(String serverDate,
							List<DataItem> datas, int result) {
						canLoad = true;
						hideLoadingView();// 隐藏加载动画
						mPullToRefreshListView.onRefreshComplete();
						// With data and result 1, a page-0 result clears the adapter, deletes the
						// cached groups and stores serverDate as the new refresh date. Only that
						// first page is inserted into the DAO; later pages are shown but not
						// cached.
						if (datas != null && datas.size() > 0) {
							// Result -1 only shows a toast and leaves the list as it was.
							if (result == -1) {
								canLoad = true;
								Toast.makeText(context, "服务器错误！",
										Toast.LENGTH_SHORT).show();
							} else {
								switch (result) {
								case 1:
									if (datas != null && datas.size() > 0) {
										if (page == 0) {
											adapter.clearDatas();
											MyApplication.getInstance_2()
													.getPollGroupDao()
													.deletes();
											MyApplication application = (MyApplication) getApplicationContext();
											application
													.getConstants()
													.setVoteRefreshDate(
															serverDate);
										}
										if (datas != null) {
											if (page == 0) {
												MyApplication
														.getInstance_2()
														.getPollGroupDao()
														.inserts(datas);
											}
											setVotedFlag(datas);
											adapter.addDatas(datas);
											adapter.notifyDataSetChanged();
											// A short page ends paging; a full one moves page on,
											// e.g. ten items at page 0 make the next request
											// start=10, end=20.
											if (datas.size() < 10) {
												hasMore = false;
											} else {
												hasMore = true;
												page++;
											}
										}
									} else {
										hasMore = false;
									}
									break;
								}
								hideLoadingView();// 隐藏加载动画
								mPullToRefreshListView.onRefreshComplete();
								canLoad = true;
							}
						} else {
							// An empty result with code 1 on page 0 means no groups for this
							// filter, so the list is emptied and paging stops.
							canLoad = true;
							if (page == 0 && result == 1) {
								adapter.clearDatas();
								hasMore = false;
							}
						}
					}
				});
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		MyApplication application = (MyApplication) getApplicationContext();
		// For "all" the user's own id strings are sent; otherwise the numeric ids of the selected
		// class.
		if (classId == -1) {
			UserUtil util = application.getUserUtil();
			list.add(new BasicNameValuePair("classId", util.myClassId));
			list.add(new BasicNameValuePair("provinceId", util.myProvinceId));
			list.add(new BasicNameValuePair("cityId", util.myCityId));
			list.add(new BasicNameValuePair("countyId", util.myCountyId));
			list.add(new BasicNameValuePair("schoolId", util.mySchoolId));
		} else {
			ClassVo vo = application.getUserUtil().getClassById(classId);
			list.add(new BasicNameValuePair("provinceId", String
					.valueOf(vo.provinceId)));
			list.add(new BasicNameValuePair("cityId", String.valueOf(vo.cityId)));
			list.add(new BasicNameValuePair("countyId", String
					.valueOf(vo.countyId)));
			list.add(new BasicNameValuePair("schoolId", String
					.valueOf(vo.schoolId)));
			list.add(new BasicNameValuePair("classId", String
					.valueOf(vo.classId)));
		}
		list.add(new BasicNameValuePair("start", String.valueOf(page * 10)));
		list.add(new BasicNameValuePair("end", String.valueOf(page * 10 + 10)));
		String url = "http://203.0.113.10:83/service/Vote/GetPollGroups.svc";
		task.execute(url, list);
	}

	/**
	 * Synchronous counterpart of GetPollGroups: reads the same ten-item window for classId from
	 * the DAO and applies the same page and hasMore rules; a null result stops paging.
	 */
	private void GetLocalPollGroups(boolean isShowLoadingView) {
		if (page == 0 && isShowLoadingView) {
			showLoadingView();// 显示加载动画
		}
		List<DataItem> datas = MyApplication.getInstance_2().getPollGroupDao()
				.getGroups(classId, page * 10, page * 10 + 10);
		if (page == 0) {
			adapter.clearDatas();
		}
		if (datas != null) {
			setVotedFlag(datas);
			adapter.addDatas(datas);
			adapter.notifyDataSetChanged();
			if (datas.size() < 10) {
				hasMore = false;
			} else {
				hasMore = true;
				page++;
			}
		} else {
			hasMore = false;
		}
		hideLoadingView();// 隐藏加载动画
		mPullToRefreshListView.onRefreshComplete();
		canLoad = true;
	}

	/**
	 * Overwrites each item's hasVoted with the value Constants recorded for its pg_id, so server
	 * and cached items show the locally stored voted state.
	 */
	private void setVotedFlag(List<DataItem> datas) {
		MyApplication application = (MyApplication) getApplicationContext();
		for (DataItem dataItem : datas) {
			PollGroupVo item = (PollGroupVo) dataItem;
			item.hasVoted = application.getConstants().getIsVoted(item.pg_id);
		}
	}

	/**
	 * Holds the displayed groups as DataItem entries and casts them to PollGroupVo on read, so
	 * every added item must be a PollGroupVo.
	 */
	class MyAdapter extends BaseAdapter {
		public List<DataItem> viewDataList = new ArrayList<DataItem>();
		public int width = MainActivity.screenWidth / 5;
		public int height = width;

		@Override
		public int getCount() {
			return viewDataList.size();
		}

		@Override
		public PollGroupVo getItem(int position) {
			return (PollGroupVo) viewDataList.get(position);
		}

		/**
		 * Linear search returning the first group with a matching pg_id, or null when it is not
		 * loaded.
		 */
		public PollGroupVo getItemById(int groupId) {
			for (DataItem dataItem : viewDataList) {
				PollGroupVo item = (PollGroupVo) dataItem;
				if (item.pg_id == groupId) {
					return item;
				}
			}

			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows are reused through ViewHolder. The state label shows ended (red) once now is past
		 * the end date, otherwise participated (blue) if voted, or ongoing (green).
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.listview_survey, null);
				holder.title = (TextView) convertView
						.findViewById(R.id.textViewtalkTitle);
				holder.info = (TextView) convertView
						.findViewById(R.id.textViewtalkInfo);
				holder.time = (TextView) convertView
						.findViewById(R.id.textViewtime);
				holder.state = (TextView) convertView
						.findViewById(R.id.textViewstate);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			PollGroupVo vo = (PollGroupVo) viewDataList.get(position);
			holder.time.setText("截止：" + vo.end_date);
			holder.title.setText(vo.pg_title);
			holder.info.setText(vo.pg_content);
			Date date = null;
			if (vo.end_date != null && vo.end_date.length() > 0) {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				try {
					date = sdf.parse(vo.end_date);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			long end = 10;// 截至
			if (date != null) {
				end = date.getTime();
			}
			long now = new Date().getTime();
			if (now > end) {
				holder.state.setTextColor(0xffff0000);
				holder.state.setText("已结束");
			} else {
				if (vo.hasVoted == 1) {
					holder.state.setTextColor(0xff0000ff);
					holder.state.setText("已参与");
				} else {
					holder.state.setTextColor(0xff00ff00);
					holder.state.setText("进行中");
				}
			}
			return convertView;
		}

		/**
		 * Appends the page and notifies the list.
		 */
		public void addDatas(List<DataItem> datas) {
			viewDataList.addAll(datas);
			notifyDataSetChanged();
		}

		public void setDatas(List<DataItem> datas) {
			viewDataList.clear();
			viewDataList.addAll(datas);
			notifyDataSetChanged();
		}

		/**
		 * Does not notify; the caller must call notifyDataSetChanged.
		 */
		public void addData(PollGroupVo data) {
			viewDataList.add(data);
		}

		public void clearDatas() {
			viewDataList.clear();
			notifyDataSetChanged();
		}

		class ViewHolder {
			TextView title, info, time, state;
		}

	}
}
