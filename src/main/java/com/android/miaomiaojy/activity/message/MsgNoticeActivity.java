/*
 * Shows a paged list of class notices, each preceded by a date separator row, loaded from a server
 * or from a local notice table. onCreate fills a class picker popup, selects its first entry and
 * calls getNotice, which picks the local cache or the server. The shared fields page, hasMore and
 * classId drive both GetNotices and GetLocalNotices, so each new page is appended below the last.
 * Pulling from the top resets page to 0, and pulling from the bottom loads the next page. While
 * the activity lives, TcpService.noticeHandler points at socketHandler so pushed notices trigger a
 * local reload.
 */
package com.android.miaomiaojy.activity.message;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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
import com.utils.UserUtil;
import com.utils.services.TcpService;
import com.utils.task.FakeTask;
import com.utils.task.GetNoticesTask;
import com.utils.vo.ClassVo;
import com.utils.vo.DataItem;
import com.utils.vo.NoticeVo;
import com.utils.vo.PopVo;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 班级通知
 *
 */
@SuppressLint("UseSparseArrays") 
public class MsgNoticeActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener ,
		AdapterView.OnItemClickListener,View.OnClickListener{
	private TextView back;
	private CheckBox checkBox;
	private Button add;// 发布通知
	private Context context;
	private LayoutInflater inflater;

    private PullToRefreshListView mPullToRefreshListView = null;
	/**
	 * Set false when a page returns fewer than 10 notices; pull-from-end then ends the refresh
	 * instead of requesting more.
	 */
	private boolean hasMore; //是否还有数据
	
	/**
	 * Counts pages of 10 rather than rows: the server gets start = page*10 and the local query
	 * uses offset page*10. It is advanced only after a full page of 10.
	 */
	private int page; //请求数据的起始下标，服务器从0开始。
	private boolean canLoad; //标示当前是否正在加载数据

	/**
	 * -1 stands for the "全部" entry; GetNotices then sends the user's own ids, and publishing is
	 * refused.
	 */
	private int classId; //当前选择的班级

    private SeparatorAdapter adapter;
	private ListPop listPop;

    /**
     * 长连接中通知是handler
     */
    private final Handler socketHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A pushed notice causes a reload only if its id is already in the local notice table;
            // the reload restarts at page 0 without the loading view.
            int ntId = msg.getData().getInt("PUSH_NOTICE_ID");

            NoticeVo vo = MyApplication.getInstance_2().getNoticeDao().getNotice(ntId);
            if(vo != null){ //收到通知后从本地重新加载
                page =0;
                GetLocalNotices(false);
            }
        }
    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		inflater = LayoutInflater.from(context);
		setContentView(R.layout.activity_msgnotice);
		loadingView = findViewById(R.id.loading_view);

        // Must run before the adapter is set on mPullToRefreshListView below, since that field is
        // assigned here.
        initPullRefreshListView();
		
		listPop = new ListPop(context);
        listPop.setOnDismissListener(onDismissListener);
        listPop.setItemClickListener(listPopClickListener);
		
		back = (TextView) findViewById(R.id.titleLeft);
		back.setText("通知");
		back.setOnClickListener(this);
		checkBox = (CheckBox) findViewById(R.id.titleRight);
		checkBox.setOnCheckedChangeListener(this);
		add = (Button) findViewById(R.id.titlemid);

        MyApplication application = (MyApplication) getApplicationContext();
		//我的身份
        if(application.getUserUtil().getUserVo().gu_type == 1){ //老师可以发布班级通知
            add.setOnClickListener(this);
        }else{
            add.setVisibility(View.INVISIBLE);
        }

        adapter = new SeparatorAdapter();
        
        mPullToRefreshListView.setAdapter(adapter);
        mPullToRefreshListView.setOnItemClickListener(this);

		List<ClassVo> classes =application.getUserUtil().getClasses();
		int count = classes.size();
		//班级超过1个加全部
		if(count > 1){
			PopVo pvo = new PopVo();
			pvo.id = -1;
			pvo.title = "全部";
			listPop.adapter.addData(pvo);
		}

		for(ClassVo vo : classes){
			PopVo pvo = new PopVo();
			pvo.id = vo.classId;
			pvo.title = vo.className;
			listPop.adapter.addData(pvo);
		}
		listPop.adapter.notifyDataSetChanged();
		// The first popup entry is the initial selection, so this must follow the filling loop.
		classId = listPop.adapter.getItem(0).id;
		checkBox.setText(listPop.adapter.getItem(0).title);

		canLoad = true;
		// Runs after the adapter exists, because both load paths write into it.
		getNotice();
        // Registered after the first load so pushes reach this instance; onDestroy clears it
        // again.
        TcpService.noticeHandler = socketHandler;
	}

    /*
     * 初始化 PullToRefreshListView
     */
    private void initPullRefreshListView() {
        mPullToRefreshListView = (PullToRefreshListView) this.findViewById(R.id.plist);
        // BOTH enables pull-from-start (reload) and pull-from-end (next page).
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                Mlog.v(":::: onRefresh");
                if (PullToRefreshBase.Mode.PULL_FROM_START == refreshView.getCurrentMode()) {
                    // Do work to refresh the list here.
                    page =0;//清空当前下标
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    // Reload from the server without the full-screen loading view, since the pull
                    // animation already shows progress.
                    GetNotices(false);
                } else if(PullToRefreshBase.Mode.PULL_FROM_END == refreshView.getCurrentMode()){
                    if(!hasMore){
                        // With no further pages no request is sent; the FakeTask is run only so
                        // its callback ends the refresh animation and redraws the list.
                        FakeTask fakeTask = new FakeTask(MsgNoticeActivity.this, new RespCallback() {
                            @Override
                            public void onFinished(Object response) {
                                mPullToRefreshListView.onRefreshComplete();
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        });
                        FakeTask.executeMyAsyncTask(fakeTask, 0);
                    }else{
                        GetNotices(false);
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

	private void getNotice() {
		// Offline always falls back to the local table; online the server is used unless the last
		// refresh is under five minutes old.
		boolean isConnect = StringUtils.netWorkCheck(context);
		if(!isConnect){
            GetLocalNotices(true);
		}else{
			MyApplication application = (MyApplication) getApplicationContext();
			String refreshDate = application.getConstants().getNoticeRefreshDate();
			if(refreshDate != null && refreshDate.length() > 0){
				long now = new Date().getTime();
				try{
					long last = new DateUtils(refreshDate, "yyyy-MM-dd HH:mm:ss").getDate().getTime();
					// Example: a refresh 3 minutes ago gives 180000 ms, which is not over 300000,
					// so the cache is used; at 6 minutes the server is asked. A missing or
					// unparsable date also goes to the server.
					if(now - last > 5*60*1000){
						GetNotices(true);
					}else{
                        GetLocalNotices(true);
					}
				}catch(Exception e){
					GetNotices(true);
				}
			}else{
				GetNotices(true);
			}
		}
	}

	@Override
	protected void onDestroy() {
        // Detaches the static handler so TcpService no longer posts to this destroyed activity.
        TcpService.noticeHandler = null;
		super.onDestroy();
	}
	
	@Override
	public void onClick(View arg0) {
		// Every click except the publish button, which here is the back title, closes the screen.
		switch (arg0.getId()) {
		case R.id.titlemid:
			if(classId == -1){
				Toast.makeText(context, "请选择班级发布通知", Toast.LENGTH_SHORT).show();
				return;
			}
			Intent intent = new Intent(context, MsgNoticeSendActivity.class);
			intent.putExtra("classId", classId);
			// Request code 1 is matched in onActivityResult; a result code of 1 from the send
			// screen triggers a server reload.
			startActivityForResult(intent, 1);
			break;
		default:
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode,
			int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1) {//发布通知成功
			if(resultCode == 1){
				GetNotices(true);
			}
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
		switch (arg0.getId()) {
		case R.id.titleRight:
			// Checking the box opens the class popup below it; onDismissListener unchecks it when
			// the popup closes by other means, keeping both in step.
			if(arg1){
				listPop.showAsDropDown(checkBox);
			}else{
				listPop.dismiss();
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// 通知详情
		NoticeVo vo = (NoticeVo)adapter.getItem(position-1);
		Intent intent = new Intent(context,
				MsgNoticeViewActivity.class);
		intent.putExtra("NoticeVo", vo);
		startActivity(intent);
	}

    /**
     * 请求服务器通知 页面初次进入时第一个参数为true，下拉时为false
     * @param isShowLoadingView
     */
	private void GetNotices(boolean isShowLoadingView) {
		boolean isConnect = StringUtils.netWorkCheck(context);
		// Offline only warns; the request is still sent and its callback still clears the loading
		// state.
		if(!isConnect){
			toastShort(getString(R.string.network_connect_fail));
		}
		if(page == 0 && isShowLoadingView){
			showLoadingView();
        }	
		
		GetNoticesTask task = new GetNoticesTask(context, true, new GetNoticesTask.NoticeCallback() {
			@Override
			public void precessResult(String serverDate, List<DataItem> datas, int result) {
				canLoad = true;
                //无论结果怎样，进入这里隐藏 LoadingView 和 刷新动画
				hideLoadingView();
				mPullToRefreshListView.onRefreshComplete();	
				// A null or empty result leaves the cache as it is; an empty first page clears the
				// list. Loading state is always cleared above whatever the result.
				if(datas != null && datas.size() > 0){
					// A result of -1 with data shows a server error and leaves the list and cache
					// unchanged.
					if(result == -1){//服务端错误
						canLoad = true;						
						Toast.makeText(context, "服务器错误！", Toast.LENGTH_SHORT).show();
					}else{
						// Only a non-empty first page replaces the cache. It clears the list,
						// empties the whole local notice table and records the server date as the
						// time of the last refresh.
						if(page == 0) {//第一页加载数据
							adapter.clearDatas();
                            MyApplication.getInstance_2().getNoticeDao().deletes(); //清空通知表
                            MyApplication application = (MyApplication)getApplicationContext();
                            application.getConstants().setNoticeRefreshDate(serverDate);
						}
						// Other negative results still append the returned rows, but also warn
						// about the connection.
						if(result < 0){
							toastShort(getString(R.string.network_connect_fail));
							mPullToRefreshListView.onRefreshComplete();	
						}
						if(datas != null){
                            if(page == 0) {//第一页加载数据
                                // Only the first page is stored locally, so later pages appear on
                                // screen but are not in the cache.
                                MyApplication.getInstance_2().getNoticeDao().inserts(datas);
                            }

							int length = datas.size();
							for (int i = 0; i < length; i++) {
								NoticeVo vo = (NoticeVo) datas.get(i);
								// Each notice adds two rows: its create_date as a separator, then
								// the notice itself.
								adapter.addSeparatorItem(vo.create_date);
								adapter.addBodyItem(vo);
							}
							adapter.notifyDataSetChanged();
							// Example: page 0 returning 10 notices sets page to 1, so the next
							// request asks for start 10, end 20; 7 notices end paging.
							if(length < 10){
								hasMore = false;
							}else{
								hasMore = true;
								page++;
							}
						}else{
							hasMore = false;
						}
						hideLoadingView();
						mPullToRefreshListView.onRefreshComplete();			
						canLoad = true;
					}
				}else{
					canLoad = true;
					// An empty first page clears the list only when result is 1; other results
					// keep what is shown.
					if(page == 0 && result == 1){
						adapter.clearDatas();
						hasMore = false;
					}
				}
			}
		});
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        MyApplication application = (MyApplication)getApplicationContext();
		// For "全部" the ids come from the user's own stored values; otherwise they come from the
		// chosen class.
		if(classId == -1){
            UserUtil util = application.getUserUtil();
			list.add(    new BasicNameValuePair("classId", util.myClassId));
	        list.add(    new BasicNameValuePair("provinceId", util.myProvinceId));
	        list.add(    new BasicNameValuePair("cityId", util.myCityId));
	        list.add(    new BasicNameValuePair("countyId", util.myCountyId));
	        list.add(    new BasicNameValuePair("schoolId", util.mySchoolId));
		}else{
			ClassVo vo = application.getUserUtil().getClassById(classId);
			list.add(    new BasicNameValuePair("provinceId", String.valueOf(vo.provinceId)));
	        list.add(    new BasicNameValuePair("cityId", String.valueOf(vo.cityId)));
	        list.add(    new BasicNameValuePair("countyId", String.valueOf(vo.countyId)));
	        list.add(    new BasicNameValuePair("schoolId", String.valueOf(vo.schoolId)));
	        list.add(    new BasicNameValuePair("classId", String.valueOf(vo.classId)));
		}
      // Example: page 2 requests rows 20 to 30.
      list.add(    new BasicNameValuePair("start", String.valueOf(page*10)));
      list.add(    new BasicNameValuePair("end",   String.valueOf(page*10+10)));
      String url = "http://203.0.113.10:83/service/News/GetNotices.svc";
      task.execute(url, list);
	}

    /**
     * Synchronous counterpart of GetNotices that reads up to 10 notices for classId at offset
     * page*10 from the local table. It uses the same separator-plus-item rows and the same paging
     * rule.
     */
    private void GetLocalNotices(boolean isShowLoadingView) {
        if(page == 0 && isShowLoadingView){
            showLoadingView();
        }
        if(page == 0){//第一页加载数据
            // A first page replaces the list; later pages append.
            adapter.clearDatas();
        }

        List<DataItem> datas = MyApplication.getInstance_2().getNoticeDao().getNotices(classId, page*10, 10);
        if(datas != null){
            int length = datas.size();
            for (int i = 0; i < length; i++) {
                NoticeVo vo = (NoticeVo) datas.get(i);
                adapter.addSeparatorItem(vo.create_date);
                adapter.addBodyItem(vo);
            }
            adapter.notifyDataSetChanged();
            if(length < 10){
                hasMore = false;
            }else{
                hasMore = true;
                page++;
            }
        }else{
            hasMore = false;
        }
        // The loading view and refresh animation are always ended, whether or not rows were found.
        hideLoadingView();
        mPullToRefreshListView.onRefreshComplete();
        canLoad = true;
    }
	
	/**
	 * 自定义listview adapter
	 */
	class SeparatorAdapter extends BaseAdapter {
		public static final int VIEW_TYPE_ITEM = 0;
		public static final int VIEW_TYPE_SEP = 1;
		private static final int VIEW_TYPE_COUNT = 2;
		public Map<Integer, Integer> viewTypeMap;
		public List<Object> viewDataList;
		public int width;
		public int height;

		public SeparatorAdapter() {
			viewTypeMap = new HashMap<Integer, Integer>();
			viewDataList = new ArrayList<Object>();
			// The image box is the screen width minus 30dp. Height uses integer division: a width
			// of 690 gives 690/5*2 = 276.
			width = MainActivity.screenWidth -  HardwareUtils.dip2px(context, 30.0F);
			height = width/5*2;
		}

		@Override
		public int getItemViewType(int position) {
			// Every index has a map entry because both add methods write one for the index they
			// append.
			return viewTypeMap.get(position);
		}

		@Override
		public boolean isEnabled(int position) {
			// Separators are not clickable, which keeps onItemClick limited to notices.
			return (getItemViewType(position) != VIEW_TYPE_SEP);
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
			final int viewType = getItemViewType(position);
			// A new row is inflated per type and its holder kept in the tag; with two view types,
			// a recycled view comes back with the same type, so the tag cast matches.
			if (convertView == null) {
				switch (viewType) {
				case VIEW_TYPE_ITEM:
					holder = new ViewHolderItem();
					convertView = inflater.inflate(
							R.layout.listview_sepitem, null);
					((ViewHolderItem) holder).title = (TextView) convertView.findViewById(R.id.textViewseptitle);
					((ViewHolderItem) holder).img = (ImageView) convertView.findViewById(R.id.imageViewPic);
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ((ViewHolderItem) holder).img.getLayoutParams();
					// The existing LayoutParams are changed in place to the width and height
					// computed in the constructor.
					params.width = width;
					params.height = height;
					((ViewHolderItem) holder).img.setScaleType(ImageView.ScaleType.CENTER_CROP);
					((ViewHolderItem) holder).imgTitle = (TextView) convertView.findViewById(R.id.textViewvimgTitle);
					((ViewHolderItem) holder).info = (TextView) convertView.findViewById(R.id.textViewsepinfo);
					break;
				case VIEW_TYPE_SEP:
					holder = new ViewHolderSep();
					convertView = inflater.inflate(
							R.layout.listview_tv_sep, null);					
					((ViewHolderSep) holder).sep = (TextView) convertView.findViewById(R.id.textViewsep);
					break;
				}
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// 设置资源
			switch (viewType) {
			case VIEW_TYPE_ITEM:
				setItem(holder, position);
				break;
			case VIEW_TYPE_SEP:
				setSep(holder, position);
				break;
			}
			return convertView;
		}

		/**
		 * 设置分隔内容
		 * 
		 * @param holder
		 * @param position
		 */
		private void setSep(ViewHolder holder, int position) {
			// Separator rows hold the raw create_date string as added by addSeparatorItem.
			String str = (String) viewDataList.get(position);
			((ViewHolderSep) holder).sep.setText(str);
		}

		/**
		 * 设置表格内容
		 * 
		 * @param holder
		 * @param position
		 */
		private void setItem(ViewHolder holder, int position) {
			NoticeVo vo = (NoticeVo) viewDataList.get(position);
			ViewHolderItem item = ((ViewHolderItem) holder);
			item.info.setText(vo.nt_content);	
			if(!TextUtils.isEmpty(vo.nt_image1) && (vo.nt_image1.indexOf("http://") != -1)){
				item.title.setVisibility(View.GONE);
				item.img.setVisibility(View.VISIBLE);
				item.imgTitle.setVisibility(View.VISIBLE);
				item.imgTitle.setText(vo.nt_title);
				// The tag joins the URL and the row position.
				String imgTag = vo.nt_image1 + position;
				item.img.setTag(imgTag);	
				// Shows the grey default image until the picture is loaded.
				UniversalImageLoadTool.disPlay(vo.nt_image1, new RotateImageViewAware(item.img, vo.nt_image1), R.drawable.default_image_grey);
			}else{
				item.title.setVisibility(View.VISIBLE);
				item.img.setVisibility(View.GONE);
				item.imgTitle.setVisibility(View.GONE);
				item.title.setText(vo.nt_title);			
			}
		}

		/**
		 * 添加表格内容
		 * 
		 * @param item
		 */
		public void addBodyItem(NoticeVo item) {
			viewDataList.add(item);
			// The new item's index is size-1 after adding, which keeps the map key aligned with
			// the list.
			viewTypeMap.put(viewDataList.size() - 1, VIEW_TYPE_ITEM);
		}

		/**
		 * 添加分组
		 * 
		 * @param item
		 */
		public void addSeparatorItem(String item) {
			viewDataList.add(item);
			viewTypeMap.put(viewDataList.size() - 1, VIEW_TYPE_SEP);
		}
		
		/**
		 * 清空数据
		 */
		public void clearDatas() {
			// Both structures are cleared together so no stale type entry outlives its row.
			viewDataList.clear();
			viewTypeMap.clear();
			notifyDataSetChanged();
		}

		abstract class ViewHolder {

		}

		class ViewHolderItem extends ViewHolder {
			public ImageView img;
			public TextView imgTitle;
			public TextView title;
			public TextView info;
		}

		class ViewHolderSep extends ViewHolder {
			public TextView sep;
		}
	}
	
	 /**
	  * Updates the title box and closes the popup for any pick, but reloads only when a different
	  * class is chosen. The reload restarts at page 0, using the server when online and the local
	  * table otherwise.
	  */
	 AdapterView.OnItemClickListener listPopClickListener = new AdapterView.OnItemClickListener() {  //单击下拉列表回调方法
	        @Override
	        public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {//position是点击的列表项序号
	        	checkBox.setText(listPop.adapter.getItem(position).title);//使按钮显示所选的下拉列表内容
	        	listPop.dismiss();
	        	int _classId = listPop.adapter.getItem(position).id;
	        	if(classId != _classId){
	        		classId = _classId ;
		  			page = 0;//清空当前下标
		  			boolean isConnect = StringUtils.netWorkCheck(context);
		  			if(isConnect){
		  				GetNotices(true);
		  			}else{
                        GetLocalNotices(true);
		  			}
	        	}
	        }
	  };	  

	  PopupWindow.OnDismissListener onDismissListener = new PopupWindow.OnDismissListener() {  //下拉列表关闭回调方法
	      @Override
	      public void onDismiss() {
	    	  // Unchecking the box keeps it in step when the popup is closed by an outside touch
	    	  // or by a selection.
	    	  checkBox.setChecked(false);
	      }
	  };
}
