/*
 * Shows a homework list in a pull-to-refresh list, where each homework appears as a separator row
 * (creation date plus sender name) followed by a body row. Rows come either from the local
 * homework DAO or from a remote service. onCreate fills the class picker popup, selects its first
 * entry and calls getHomeWork, which picks the local or remote source from network state and the
 * age of the stored refresh date. Both loaders share page and hasMore: page 0 clears the adapter,
 * and a full page of 10 rows advances page. A remote first page replaces the cached rows and the
 * refresh date, and while the activity lives a push handler registered in TcpService reloads the
 * local first page.
 */
package com.android.miaomiaojy.activity.message;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.localphotodemo.imageaware.RotateImageViewAware;
import com.android.localphotodemo.util.UniversalImageLoadTool;
import com.android.miaomiaojy.MyApplication;
import com.android.miaomiaojy.R;
import com.android.miaomiaojy.activity.BaseActivity;
import com.android.miaomiaojy.activity.MainActivity;
import com.android.miaomiaojy.callback.RespCallback;
import com.android.miaomiaojy.pop.ListPop;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.utils.DateUtils;
import com.utils.HardwareUtils;
import com.utils.Mlog;
import com.utils.StringUtils;
import com.utils.services.TcpService;
import com.utils.task.FakeTask;
import com.utils.task.GetHomeWorksTask;
import com.utils.vo.ClassVo;
import com.utils.vo.DataItem;
import com.utils.vo.HomeWorkVo;
import com.utils.vo.PopVo;
import com.utils.vo.UserVo;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The lint suppression covers viewTypeMap in SeparatorAdapter, a HashMap keyed by Integer
 * positions.
 */
@SuppressLint("UseSparseArrays") public class MsgWorkActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener,
		AdapterView.OnItemClickListener, View.OnClickListener {
	private CheckBox checkBox;
	private Button add;
	private ListPop listPop;
	private TextView back;
	private Context context;
	private LayoutInflater inflater;
	private Resources resources;
	MyApplication application;
	/**
	 * hasMore becomes true only after a load returns at least 10 rows, and pull-from-end reads it
	 * to decide whether another page exists; canLoad is set back to true after each load finishes.
	 */
	private boolean canLoad,hasMore;
	/**
	 * Holds the id of the selected popup entry; -1 is the "all classes" entry, which exists only
	 * when the user has more than one class.
	 */
	private int classId;
	/**
	 * Zero-based page of 10 rows, used as offset page*10 for both the DAO query and the server
	 * request.
	 */
	private int page;

	private PullToRefreshListView mPullToRefreshListView = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		resources = getResources();
		inflater = LayoutInflater.from(context);
		application = (MyApplication) getApplicationContext();
		setContentView(R.layout.activity_msgwork);
		loadingView = findViewById(R.id.loading_view);
		initPullRefreshListView();

		listPop = new ListPop(context);
		listPop.setOnDismissListener(onDismissListener);
		listPop.setItemClickListener(listPopClickListener);
		back = (TextView) findViewById(R.id.titleLeft);
        back.setText("家庭作业");
		back.setOnClickListener(this);
		checkBox = (CheckBox) findViewById(R.id.titleRight);
		checkBox.setOnCheckedChangeListener(this);
		add = (Button) findViewById(R.id.titlemid);
		MyApplication application = (MyApplication) getApplicationContext();
		// Only users with gu_type 1 get a working add button; for others it is hidden but still
		// takes its layout space (INVISIBLE, not GONE).
		if (application.getUserUtil().getUserVo().gu_type == 1) {
			add.setOnClickListener(this);
		} else {
			add.setVisibility(View.INVISIBLE);
		}
		 
		adapter = new SeparatorAdapter();
		mPullToRefreshListView.setAdapter(adapter);
		mPullToRefreshListView.setOnItemClickListener(this);
		List<ClassVo> classes = application.getUserUtil().getClasses();
		int count=classes.size();
		// With two classes the popup holds three entries, and "all" (id -1) comes first, so it
		// becomes the initial selection; with one class that class itself is selected.
		if (count>1) {
			PopVo pvo = new PopVo();
			pvo.id = -1;
			pvo.title = "全部";
			listPop.adapter.addData(pvo);
		}
		for (ClassVo vo : classes) {
			PopVo pvo = new PopVo();
			pvo.id = vo.classId;
			pvo.title = vo.className;
			listPop.adapter.addData(pvo);
		}
		listPop.adapter.notifyDataSetChanged();
		canLoad = true;
		classId = listPop.adapter.getItem(0).id;
		checkBox.setText(listPop.adapter.getItem(0).title);
		// Registered before the first load so that pushed homework reaches socketHandler;
		// onDestroy clears it again.
		TcpService.homeworkHandler = socketHandler;
		getHomeWork();
	}

	private void initPullRefreshListView() {
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.ListViewmsggeducation);
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						Mlog.v(":::: onRefresh");
						// Pulling from the top reloads page 0 from the server without the loading
						// view, so the current rows stay visible until the reply replaces them.
						if (PullToRefreshBase.Mode.PULL_FROM_START == refreshView.getCurrentMode()) {
							page = 0;
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
							GetHomeWorks(false);
						} else if (PullToRefreshBase.Mode.PULL_FROM_END == refreshView
								.getCurrentMode()) {
							// With no further page no request is made, and the FakeTask callback
							// only ends the refresh animation so the footer does not stay
							// spinning.
							if (!hasMore) {
								FakeTask fakeTask = new FakeTask(
										MsgWorkActivity.this,
										new RespCallback() {

											@Override
											public void onFinished(Object object) {
												mPullToRefreshListView
														.onRefreshComplete();
												if (adapter != null) {
													adapter.notifyDataSetChanged();
												}
											}
										});
								FakeTask.executeMyAsyncTask(fakeTask, 0);
							} else {
								GetHomeWorks(false);
							}
						}
					}
				});

		mPullToRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {
						Mlog.v("End of List!");
					}
				});
	}

	private void getHomeWork() {
		boolean isConnect = StringUtils.netWorkCheck(context);
		if (!isConnect) {
			GetLocalHomeWorks(true);
		} else {
			// The stored date is the server date of the last remote first page; if it cannot be
			// parsed, the catch below falls back to a remote load.
			String refreshDate=application.getConstants().getHomeWorkRefreshDate();
			if (refreshDate==null || refreshDate.length()<0) {
				GetHomeWorks(true);
			}else{
				// Example: a refresh stored 3 minutes ago gives now-last = 180000 ms, which is
				// below 300000, so the cached rows are shown.
				long now=new Date().getTime();
				  try {
					long last=new DateUtils(refreshDate, "yyyy-MM-dd HH:mm:ss").getDate().getTime();
					// reload from the server when the last refresh is older than five minutes
					if (now-last>1000*60*5) {
						GetHomeWorks(true);
					}else{
						GetLocalHomeWorks(true);
					}
				} catch (Exception e) {
					GetHomeWorks(true);
				}
				  
			}
		}
	}

	@Override
	protected void onDestroy() {
		TcpService.homeworkHandler = null;
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request code 1 comes only from the add button's MsgWorkSendActivity, and a result code
		// of 1 reloads the first page from the server with the loading view.
		switch (requestCode) {
		case 1:
			if (resultCode == 1) {
				page = 0;
				GetHomeWorks(true);
			}
			break;
		}
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.titlemid:
			// The "all" entry cannot be a target for new homework, so a concrete class must be
			// picked first.
			if (classId==-1) {
				Toast.makeText(context, "请选择班级发布作业", Toast.LENGTH_SHORT).show();
			}else{
				Intent intent = new Intent(context, MsgWorkSendActivity.class);
				intent.putExtra("classId", classId);
				startActivityForResult(intent, 1);
			}
			break;
		// Any other registered click, which here is the back title, closes the activity.
		default:
			finish();
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
		switch (arg0.getId()) {
		case R.id.titleRight:
			// The checkbox mirrors the popup's visibility; onDismissListener unchecks it when the
			// popup closes by other means, which re-enters here with false.
			if (arg1) {
				listPop.showAsDropDown(checkBox);
			} else {
				listPop.dismiss();
			}
			break;
		}
	}

	AdapterView.OnItemClickListener listPopClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
			checkBox.setText(listPop.adapter.getItem(position).title);
			listPop.dismiss();
			int _classId=listPop.adapter.getItem(position).id;
			// Picking the already selected class only relabels the box and closes the popup; a
			// different class resets paging and reloads, from the server when online, otherwise
			// from the DAO.
			if (classId != _classId) {
				classId = _classId;
				page = 0;
				boolean isConnect = StringUtils.netWorkCheck(context);
				if (isConnect) {
					GetHomeWorks(true);
				} else {
					GetLocalHomeWorks(true);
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

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		 
		// The list reports positions one higher than the adapter index, so 1 is subtracted;
		// separators are disabled in the adapter, so the clicked row is always a HomeWorkVo body.
		HomeWorkVo vo = (HomeWorkVo) adapter.getItem(position - 1);
		Intent intent = new Intent(context, MsgWorkViewActivity.class);
		intent.putExtra("HomeWorkVo", vo);
		startActivity(intent);
	}

	/**
	 * Reads one page of cached rows for classId, passed unchanged (including -1). Example with 25
	 * cached rows: pages 0 and 1 return 10 each and advance page to 2, then page 2 returns 5 and
	 * sets hasMore to false.
	 */
	private void GetLocalHomeWorks(boolean isShowLoadingView) {
		if (page == 0 && isShowLoadingView) {
			showLoadingView();
		}
		if (page == 0) {
			adapter.clearDatas();
		}
		List<DataItem> datas = MyApplication.getInstance_2().getHomeWorkDao()
				.getHomeworks(classId, page * 10, 10);
		if (datas != null) {
			int length = datas.size();
			for (int i = 0; i < length; i++) {
				HomeWorkVo vo = (HomeWorkVo) datas.get(i);
				UserVo user = application.getUserUtil()
						.getUserFromFriendAndClassMate(vo.hw_user_id);
				// Each homework adds two adapter rows, separator then body, so adapter positions
				// alternate between the two types.
				adapter.addSeparatorItem(vo.create_date
						+ (user == null ? "" : " " + user.getUserName()));
				adapter.addBodyItem(vo);
			}
			adapter.notifyDataSetChanged();
			if (length < 10) {
				hasMore = false;
			} else {
				hasMore = true;
				page += 1;
			}
		} else {
			hasMore=false;
		}
		hideLoadingView();
		mPullToRefreshListView.onRefreshComplete();
		canLoad = true;
	}

	/**
	 * Being offline only produces a toast; the task is still started and its result is handled by
	 * the callback.
	 */
	private void GetHomeWorks(boolean isShowLoadingView) {
		boolean isConnect = StringUtils.netWorkCheck(context);
		if (!isConnect) {
			toastShort(getString(R.string.network_connect_fail));
		}
		if (page == 0 && isShowLoadingView) {
			showLoadingView();
		}
		GetHomeWorksTask task = new GetHomeWorksTask(context, true,
				new GetHomeWorksTask.HomeWorkCallback() {
					@Override
					public void precessResult(String serverDate, List<DataItem> datas, int result) {
						canLoad = true;
						hideLoadingView();
						mPullToRefreshListView.onRefreshComplete();
						// An error leaves the current list and the stored refresh date untouched.
						// An empty first page (code 1, no rows) clears the list.
						if (datas != null && datas.size() > 0) {
							if (result == -1) {
								canLoad = true;
								Toast.makeText(context, "服务器错误！",
										Toast.LENGTH_SHORT).show();
								return;
							}
							// Only a non-empty first page replaces the cache: it stores the server
							// date, clears the adapter and deletes all cached rows before
							// inserting the new ones. Later pages are shown but never cached, so
							// offline mode only sees the first page of the last remote load.
							if (page == 0) {
								application.getConstants().setHomeWorkRefreshDate(serverDate);
								adapter.clearDatas();
								MyApplication.getInstance_2().getHomeWorkDao()
										.deletes();
							}
							// Negative results other than -1 still show and cache the returned
							// rows after the toast.
							if (result < 0) {
								toastShort(getString(R.string.network_connect_fail));
								mPullToRefreshListView.onRefreshComplete();
							}
							if (datas != null) {
								if (page == 0) {
									MyApplication.getInstance_2()
											.getHomeWorkDao().inserts(datas);
								}
								int length = datas.size();
								for (int i = 0; i < length; i++) {
									HomeWorkVo vo = (HomeWorkVo) datas.get(i);
									UserVo user = application.getUserUtil()
											.getUserFromFriendAndClassMate(vo.hw_user_id);
									adapter.addSeparatorItem(vo.create_date
											+ (user == null ? "" : " " + user
													.getUserName()));
									adapter.addBodyItem(vo);
								}
								adapter.notifyDataSetChanged();
								// A short page ends paging; a full page of 10 moves to the next
								// page for the following pull from the end.
								if (length < 10) {
									hasMore = false;
								} else {
									hasMore = true;
									page += 1;
								}
							} else {
								hasMore=false;
							}
							hideLoadingView();
							mPullToRefreshListView.onRefreshComplete();
							canLoad = true;
						} else {
							if (result == 1 && page == 0) {
								adapter.clearDatas();
								hasMore = false;
							}
							canLoad = true;
						}
					}
				});
		String sClassId;
		// The "all" entry is sent to the server as the user's myClassId, not as -1.
		if (classId==-1) {
			sClassId = application.getUserUtil().myClassId;
		}else{
			sClassId = String.valueOf(classId);	
		}
		String url = "http://203.0.113.10:83/service/News/GetHomeWork.svc";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("classId", sClassId));
		// Example: page 2 requests start=20 and end=30.
		params.add(new BasicNameValuePair("start", String.valueOf(page * 10)));
		params.add(new BasicNameValuePair("end", String.valueOf(page * 10 + 10)));
		task.execute(url, params);
	}

	/**
	 * Keeps two parallel structures: viewDataList holds String separators and HomeWorkVo bodies,
	 * and viewTypeMap maps each position to its row type. Both must change together through
	 * addBodyItem, addSeparatorItem and clearDatas, because getItemViewType unboxes the map value
	 * for every position.
	 */
	class SeparatorAdapter extends BaseAdapter {
		public static final int VIEW_TYPE_ITEM = 0;
		public static final int VIEW_TYPE_SEP = 1;
		private static final int VIEW_TYPE_COUNT = 2;

		public Map<Integer, Integer> viewTypeMap = new HashMap<Integer, Integer>();
		public List<Object> viewDataList = new ArrayList<Object>();
		/**
		 * The image box is the screen width minus 30dp, with integer division for the height.
		 * Example: width 690 gives 690/5*2 = 276.
		 */
		public  int width  =  MainActivity.screenWidth - HardwareUtils.dip2px(context, 30);
		public  int height = width/5 * 2;
		

		@Override
		public int getItemViewType(int position) {
			return viewTypeMap.get(position);
		}

		@Override
		public boolean isEnabled(int position) {
			return getItemViewType(position) != VIEW_TYPE_SEP;
		}

		@Override
		public int getCount() {
			return viewDataList.size();
		}

		@Override
		public int getViewTypeCount() {
			return VIEW_TYPE_COUNT;
		}

		@Override
		public Object getItem(int position) {
			return viewDataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			int viewType = getItemViewType(position);

			// A new view is inflated for its row type and its holder is kept in the tag; because
			// the type count is 2, a recycled view always has the same type, so its holder cast is
			// valid.
			if (convertView == null) {
				switch (viewType) {
				case VIEW_TYPE_ITEM:
					holder = new ViewHolderItem();
					convertView = inflater.inflate(R.layout.listview_sepitem, null);
					((ViewHolderItem) holder).title = (TextView) convertView
							.findViewById(R.id.textViewseptitle);
					((ViewHolderItem) holder).img = (ImageView) convertView
							.findViewById(R.id.imageViewPic);
					// The image size is applied only once, when the view is inflated, and recycled
					// views keep it.
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) (((ViewHolderItem)holder).img.getLayoutParams());
		            params.width = width;
					params.height = height;
					((ViewHolderItem) holder).img
							.setScaleType(ImageView.ScaleType.CENTER_CROP);
					((ViewHolderItem) holder).imgTitle=(TextView)convertView.findViewById(R.id.textViewvimgTitle);
					((ViewHolderItem) holder).info = (TextView) convertView
							.findViewById(R.id.textViewsepinfo);
					break;
				case VIEW_TYPE_SEP:
					holder = new ViewHolderSep();
					convertView = inflater.inflate(R.layout.listview_tv_sep, null);
					((ViewHolderSep) holder).sep = (TextView) convertView
							.findViewById(R.id.textViewsep);
					break;
				}
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			switch (viewType) {
			case VIEW_TYPE_ITEM:
				setItem(holder, position);
				ViewHolderItem ViewItem=(ViewHolderItem)holder;
				// After setItem, the title and image title are hidden for every body row, so only
				// the content text and the image visibility chosen by setItem show.
				ViewItem.title.setVisibility(View.GONE);
				ViewItem.imgTitle.setVisibility(View.GONE);
				break;
			case VIEW_TYPE_SEP:
				setSep(holder, position);
				break;
			}

			return convertView;
		}

		private void setSep(ViewHolder holder, int position) {
			String str = (String) viewDataList.get(position);
			((ViewHolderSep) holder).sep
					.setText(str);
 
		}

		private void setItem(ViewHolder holder, int position) {
			HomeWorkVo vo = (HomeWorkVo) viewDataList.get(position);
			ViewHolderItem item = (ViewHolderItem) holder;
			// The sound icon is added unless hw_sound is empty, the literal text "null", or "0".
			if (!StringUtils.isEmpty(vo.hw_sound)
					&& !"null".equals(vo.hw_sound) &&!"0".equals(vo.hw_sound)) {
				// append a sound icon after the content
				SpannableString ss = new SpannableString(vo.hw_content + " 1");
				Drawable d = getResources().getDrawable(R.drawable.soundtoast);
				d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
				// Example: content "abc" becomes "abc 1", len is 4, and the span over index 4
				// draws the icon in place of the "1".
				int len = vo.hw_content.length() + 1;
				ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
				ss.setSpan(span, len, len + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				item.info.setText(ss);
			} else {
				item.info.setText(vo.hw_content);
			}
			if (!TextUtils.isEmpty(vo.hw_image1) && vo.hw_image1.indexOf("http://")!=-1) {
				item.title.setVisibility(View.GONE);
				item.img.setVisibility(View.VISIBLE);
				item.imgTitle.setVisibility(View.VISIBLE);
				item.imgTitle.setText(vo.hw_title);
				String imgTag=vo.hw_image1+position;
				item.img.setTag(imgTag);
				UniversalImageLoadTool.disPlay(vo.hw_image1, new RotateImageViewAware(item.img, vo.hw_image1),R.drawable.default_image_grey);	
			} else {
				item.title.setVisibility(View.VISIBLE);
				item.img.setVisibility(View.GONE);
				item.imgTitle.setVisibility(View.GONE);
				item.title.setText(vo.hw_title);
			}

		}

		public void addBodyItem(HomeWorkVo item) {
			viewDataList.add(item);
			// The key is the index of the row just appended, which keeps the map aligned with the
			// list.
			viewTypeMap.put(viewDataList.size() - 1, VIEW_TYPE_ITEM);
		}

		public void addSeparatorItem(String item) {
			viewDataList.add(item);
			viewTypeMap.put(viewDataList.size() - 1, VIEW_TYPE_SEP);
		}

		public void clearDatas() {
			viewDataList.clear();
			viewTypeMap.clear();
			// Notifies at once, so the list empties even when the following load adds nothing.
			notifyDataSetChanged();
		}

		class ViewHolderItem extends ViewHolder {
			public TextView title,imgTitle;
			public ImageView img;
			public TextView info;
		}

		class ViewHolderSep extends ViewHolder {
			public TextView sep;
		}

		abstract class ViewHolder {
		}

	}
	 
	private SeparatorAdapter adapter;

	// reloads the local list when a pushed homework is already stored
	private final Handler socketHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			int hwId = msg.getData().getInt("PUSH_HOMEWORD_ID");
			HomeWorkVo vo = MyApplication.getInstance_2().getHomeWorkDao()
					.getHomework(hwId);
			if (vo != null) {
				// Resetting page makes the local load clear and rebuild the list from its first
				// page, without the loading view.
				page=0;
				GetLocalHomeWorks(false);
			}
		}
	};
}
