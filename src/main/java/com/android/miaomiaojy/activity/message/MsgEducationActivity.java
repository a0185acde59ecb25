/*
 * Lists education news for a chosen class in a pull-to-refresh list, taking pages of ten from the
 * server or from the local news cache. onCreate fills the class picker, picks its first entry and
 * calls getNews, which decides between GetNews (network) and GetLocalNews (cache). Both share
 * page, hasMore and classId: page 0 clears the list, a full page of ten advances page, and a short
 * page clears hasMore. SeparatorAdapter holds a date separator before every news row. A socket
 * handler registered with TcpService reloads page 0 from the cache when a pushed news id is
 * already stored.
 */
package com.android.miaomiaojy.activity.message;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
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
import com.utils.task.GetNewsTask;
import com.utils.vo.ClassVo;
import com.utils.vo.DataItem;
import com.utils.vo.NewsVo;
import com.utils.vo.PopVo;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 教育新闻列表
 * 
 */
@SuppressLint("UseSparseArrays")
public class MsgEducationActivity extends BaseActivity implements
		CompoundButton.OnCheckedChangeListener, AdapterView.OnItemClickListener, View.OnClickListener {

	private TextView back;
	private SeparatorAdapter adapter;
	private CheckBox checkBox;

	private ListPop listPop;

	private PullToRefreshListView mPullToRefreshListView = null;

	/**
	 * Index of the next page of ten to request; reset to 0 for a refresh or a class change, and
	 * advanced only after a full page.
	 */
	private int page;// 页数
	/**
	 * False once a page returns fewer than ten items; a pull from the bottom then only ends the
	 * refresh instead of fetching.
	 */
	private boolean hasMore;// 是否还有更多数据

	private LayoutInflater inflater;

	private Context context;
	// 网络开关
	private boolean canLoad;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		inflater = LayoutInflater.from(context);
		setContentView(R.layout.activity_msgeducation);
		loadingView = findViewById(R.id.loading_view);
		initPullRefreshListView();
		listPop = new ListPop(context);
		listPop.setOnDismissListener(onDismissListener);
		listPop.setItemClickListener(listPopClickListener);

		back = (TextView) this.findViewById(R.id.titleLeft);
		back.setText("教育新闻");
		back.setOnClickListener(this);

		checkBox = (CheckBox) this.findViewById(R.id.titleRight);
		checkBox.setOnCheckedChangeListener(this);

		adapter = new SeparatorAdapter();
		MyApplication application = (MyApplication) getApplicationContext();
		mPullToRefreshListView.setAdapter(adapter);
		mPullToRefreshListView.setOnItemClickListener(this);

		List<ClassVo> classes = application.getUserUtil().getClasses();

		// The "all classes" entry with id -1 is offered only when the user has more than one
		// class; with one class the picker holds just that class.
		if (classes.size() > 1) {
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
		checkBox.setText(listPop.adapter.getItem(0).title);

		// The first picker entry decides the initial query: -1 means GetNews sends the user's own
		// location and class ids.
		classId = listPop.adapter.getItem(0).id;
		canLoad = true;
		getNews();

		// Lets the TcpService deliver pushed news ids to this screen; onDestroy clears it again.
		TcpService.globalNewsHandler = socketHandler;
	}

	private void initPullRefreshListView() {
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.plist);
		// BOTH allows pulling from the top to reload the first page and from the bottom to load
		// the next one.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						Mlog.v(":::: onRefresh");

						if (PullToRefreshBase.Mode.PULL_FROM_START == refreshView
								.getCurrentMode()) {
							// Resetting page makes the result callback treat the reply as a first
							// page, clearing the list and the cache before adding rows.
							page = 0;
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
							GetNews(false);
						} else if (PullToRefreshBase.Mode.PULL_FROM_END == refreshView
								.getCurrentMode()) {
							if (!hasMore) {
								// With nothing more to load, the refresh still has to be ended, so
								// the task's callback calls onRefreshComplete instead of
								// requesting data.
								FakeTask fakeTask = new FakeTask(
										MsgEducationActivity.this,
										new RespCallback() {
											@Override
											public void onFinished(
													Object object) {
												mPullToRefreshListView
														.onRefreshComplete();
												if (adapter != null) {
													adapter.notifyDataSetChanged();
												}
											}
										});
								FakeTask.executeMyAsyncTask(fakeTask, 0);
							} else {
								GetNews(false);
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

	/**
	 * Offline, the cache is shown; online, the network is used only when the saved refresh time is
	 * more than five minutes old or cannot be parsed. Example: saved 10:00:00 and now 10:04:59
	 * gives 299000 ms, under 300000, so the cache is read.
	 */
	private void getNews() {
		boolean isConnect = StringUtils.netWorkCheck(context);
		if (!isConnect) {
			GetLocalNews(true);
		} else {
			MyApplication application = (MyApplication) getApplicationContext();
			String refreshDate = application.getConstants()
					.getGlbNewsRefreshDate();
			if (refreshDate != null && refreshDate.length() >= 0) {

				long now = (new Date()).getTime();
				try {
					DateUtils u = new DateUtils(refreshDate,
							"yyyy-MM-dd HH:mm:ss");
					long last = u.getDate().getTime();
					if (now - last > 5 * 60 * 1000) {
						// Also reached when the saved date is missing or unparsable, through the
						// catch and the else branch below.
						GetNews(true);
					} else {
						GetLocalNews(true);
					}
				} catch (Exception e) {
					GetNews(true);
				}

			} else {
				GetNews(true);
			}
		}
	}

	/**
	 * Only reloads when the pushed id is found in the local news store; it then shows page 0 from
	 * the cache without the loading view.
	 */
	private final Handler socketHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int newsId = msg.getData().getInt("PUSH_NEWS_ID");
			NewsVo vo = MyApplication.getInstance_2().getNewsDao()
					.getNews(newsId);
			if (vo != null) {
				page = 0;
				GetLocalNews(false);
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Detaching the handler keeps the service from posting news to an activity that is gone.
		TcpService.globalNewsHandler = null;
		super.onDestroy();
	}

	@Override
	public void onClick(View view) {
		finish();
	}

	private int classId;

	// 选择班级
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			listPop.showAsDropDown(checkBox);
		} else {
			listPop.dismiss();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
		boolean bConnect = StringUtils.netWorkCheck(context);
		if (!bConnect) {
			Toast.makeText(context, "请检查网络！", Toast.LENGTH_SHORT).show();
		} else
		{
			// The position counts the pull-to-refresh header row, so one is subtracted to reach
			// the adapter index. Separator rows are disabled in the adapter, so only news rows
			// reach this cast.
			NewsVo vo = (NewsVo) adapter.getItem(i - 1);
			if (vo.news_url != null && vo.news_url.length() > 0) {
				Intent intent = new Intent(context, WebViewShareActivity.class);
				intent.putExtra("news", vo);
				startActivity(intent);
			} else {
				Toast.makeText(context, "无效网址！", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Sends a request for the current page and class; the callback merges the reply into the list
	 * and, for page 0, replaces the cached news and stores the server date used by getNews's
	 * five-minute check. The request is sent even when the network check fails, after the toast.
	 */
	private void GetNews(boolean isShowLoadingView) {

		boolean isConnect = StringUtils.netWorkCheck(context);
		if (!isConnect) {
			toastShort(getString(R.string.network_connect_fail));
		}

		// The full-screen loading view is shown only for a first page when asked; pull refreshes
		// pass false and rely on the pull indicator.
		if (page == 0 && isShowLoadingView) {
			showLoadingView();
		}
		GetNewsTask task = new GetNewsTask(context, false, new GetNewsTask.NewsCallback() {

			@Override
			public void precessResult(String serverDate, List<DataItem> datas,
					int result) {
				canLoad = true;
				// 无论是否有数据，都要hideLoading和StopRefresh；
				hideLoadingView();
				mPullToRefreshListView.onRefreshComplete();
				if (datas != null && datas.size() > 0)
				{
					// A result of -1 with data is reported as a server error and the list is left
					// unchanged.
					if (result == -1) {
						canLoad = true;
						Toast.makeText(MsgEducationActivity.this.context,
								"服务器错误！", Toast.LENGTH_SHORT).show();
					} else
					// 查询结果：超过0条
					{
						// 第一页的数据，清除老数据
						if (page == 0) {
							// Clearing, deleting cached type-1 news and saving the server date
							// happen only for the first page, so later pages append to what is
							// shown and are not cached.
							adapter.clearDatas();
							// 清除本地缓存
							MyApplication.getInstance_2().getNewsDao()
									.deletesByType(1);
							MyApplication application = (MyApplication) getApplicationContext();
							application.getConstants().setGlbNewsRefreshDate(
									serverDate);

						}
						if (datas != null) {
							if (page == 0) {
								// 缓存数据
								MyApplication.getInstance_2().getNewsDao()
										.insertNewses(datas, 1);
							}

							int resultLen = datas.size();
							for (int i = 0; i < resultLen; i++) {
								NewsVo vo = (NewsVo) datas.get(i);

								adapter.addSeparatorItem(vo.publish_date);
								adapter.addBodyItem(vo);
							}

							adapter.notifyDataSetChanged();

							// 有更多，可显示下拉刷新
							if (resultLen < 10) {
								hasMore = false;
							} else {
								hasMore = true;
								page++;
							}
						} else {
							hasMore = false;
						}

						hideLoadingView();
						mPullToRefreshListView.onRefreshComplete();
						canLoad = true;
					}
				} else {
					canLoad = true;
					// An empty reply for the first page with result 1 empties the list; other
					// empty replies leave the list as it was.
					if (page == 0 && result == 1) {
						adapter.clearDatas();
						hasMore = false;
					}
				}
			}
		});
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("typeId", "1"));

		MyApplication application = (MyApplication) getApplicationContext();
		// Id -1 is the "all" picker entry, which sends the user's own class, province, city,
		// county and school ids; a real class sends that class's ids.
		if (classId == -1) {
			UserUtil util = application.getUserUtil();
			params.add(new BasicNameValuePair("classId", util.myClassId));
			params.add(new BasicNameValuePair("provinceId",
					util.myProvinceId));
			params.add(new BasicNameValuePair("cityId", util.myCityId));
			params.add(new BasicNameValuePair("countyId", util.myCountyId));
			params.add(new BasicNameValuePair("schoolId", util.mySchoolId));
		} else {
			ClassVo vo = application.getUserUtil().getClassById(classId);
			params.add(new BasicNameValuePair("provinceId", String
					.valueOf(vo.provinceId)));
			params.add(new BasicNameValuePair("cityId",
					String.valueOf(vo.cityId)));
			params.add(new BasicNameValuePair("countyId", String
					.valueOf(vo.countyId)));
			params.add(new BasicNameValuePair("schoolId", String
					.valueOf(vo.schoolId)));
			params.add(new BasicNameValuePair("classId",
					String.valueOf(vo.classId)));
		}

		// The server range is ten items per page: page 2 sends start 20 and end 30.
		params.add(new BasicNameValuePair("start", String.valueOf(page * 10)));
		params.add(new BasicNameValuePair("end", String
				.valueOf((page + 1) * 10)));

		String url = "http://203.0.113.10:83/service/News/GetNews.svc";
		task.execute(url, params);
	}

	/**
	 * Reads up to ten cached type-1 news for classId starting at page*10, with the same append and
	 * paging rules as the network callback; it always ends the loading view and the refresh.
	 */
	private void GetLocalNews(boolean isShowLoadingView) {

		// 清空第一页数据
		if (page == 0 && isShowLoadingView) {
			showLoadingView();
		}

		if (page == 0) {
			adapter.clearDatas();
		}
		List<DataItem> datas = MyApplication.getInstance_2().getNewsDao()
				.getNews(classId, 1, null, page * 10, 10);
		if (datas != null) {
			int resultLen = datas.size();
			for (int i = 0; i < resultLen; i++) {
				NewsVo vo = (NewsVo) datas.get(i);
				adapter.addSeparatorItem(vo.publish_date);
				adapter.addBodyItem(vo);
			}

			adapter.notifyDataSetChanged();
			if (resultLen < 10) {
				hasMore = false;
			} else {
				hasMore = true;
				page++;
			}
		} else {
			hasMore = false;
		}

		hideLoadingView();
		mPullToRefreshListView.onRefreshComplete();
		canLoad = true;
	}

	/**
	 * Unchecking the title checkbox when the picker closes keeps its state in step, so the next
	 * tap opens the picker again through onCheckedChanged.
	 */
	PopupWindow.OnDismissListener onDismissListener = new PopupWindow.OnDismissListener() {

		@Override
		public void onDismiss() {
			checkBox.setChecked(false);
		}

	};

	AdapterView.OnItemClickListener listPopClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			checkBox.setText(listPop.adapter.getItem(position).title);
			listPop.dismiss();

			int newClassId = listPop.adapter.getItem(position).id;
			// Picking the class already shown does nothing; a new class restarts at page 0 from
			// the network, or from the cache when offline.
			if (classId != newClassId) {
				classId = newClassId;
				// 开始新的请求
				page = 0;
				boolean isConnect = StringUtils.netWorkCheck(context);
				if (isConnect) {
					GetNews(true);
				} else {
					GetLocalNews(true);
				}
			} else {
				return;
			}
		}
	};

	
abstract class ViewHolder {
	    	
	    }
	 
	 /**
	  * Holds the views of one news row so a recycled row skips findViewById.
	  */
	 class ViewHolderItem extends ViewHolder {
		 public TextView title;
		 public TextView info;
		 public ImageView img;
		 public TextView imgTitle;
	    }
	   
	 class ViewHolderSep extends ViewHolder {
	    	public TextView sep; 
	    }
	 
	 /**
	  * viewDataList mixes String separators and NewsVo rows, and viewTypeMap gives the type for
	  * each position; both are filled only through addBodyItem and addSeparatorItem, so every
	  * position has an entry.
	  */
	 class SeparatorAdapter extends BaseAdapter {
		 public static final int VIEW_TYPE_ITEM   = 0;
		 public static final int VIEW_TYPE_SEP    = 1;
		 private static final int VIEW_TYPE_COUNT = VIEW_TYPE_SEP + 1  ;
		 
		 //0:item,1:seperator
		 public Map<Integer, Integer> viewTypeMap = new HashMap<Integer, Integer>();
		 public List<Object> viewDataList = new ArrayList<Object>();
		 public int width;
		 public int height;
		 
		 public SeparatorAdapter(){
			 // The image width is the screen width less 30 dp, and the height uses integer
			 // division: width 1000 gives 1000/5 = 200, times 2 = 400.
			 width = MainActivity.screenWidth-HardwareUtils.dip2px(context, 30);
			 height = width / 5* 2;
		 }
		 
		 @Override
	    	public int getItemViewType(int position) {
				// Unboxes the type stored when the row was added.
				return viewTypeMap.get(position);
	    	}
	    	
	    	public boolean isEnabled(int position) {
	    		// Separator rows cannot be clicked or selected, which lets onItemClick assume a
	    		// NewsVo.
	    		return getItemViewType(position) != VIEW_TYPE_SEP;
	    	}
	    	    	
	    	public int getCount() {
	    		return viewDataList.size();
	    	}
	    	
	    	/**
	    	 * Two view types let the list recycle a row only into a row of the same kind, so the
	    	 * tag cast in getView matches.
	    	 */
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
				
				int type = getItemViewType(position);
				
				// A new row is inflated for its type, its holder is filled and kept in the tag; a
				// recycled row reuses that holder.
				if (convertView == null) {
					
					switch (type) {
					case VIEW_TYPE_ITEM:
						holder = new ViewHolderItem();
						convertView = inflater.inflate(R.layout.listview_sepitem, null);
						
						((ViewHolderItem) holder).title = (TextView)convertView.findViewById(R.id.textViewseptitle);
						((ViewHolderItem) holder).img = (ImageView)convertView.findViewById(R.id.imageViewPic);
						
						// The image size is set once per inflated row from the sizes computed in
						// the constructor.
						RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ((ViewHolderItem) holder).img.getLayoutParams();
						params.width = width;
						params.height = height;
						( (ViewHolderItem) holder).img.setScaleType(ImageView.ScaleType.CENTER_CROP);  
						( (ViewHolderItem) holder).imgTitle = (TextView)convertView.findViewById(R.id.textViewvimgTitle);
						( (ViewHolderItem) holder).info = (TextView)convertView.findViewById(R.id.textViewsepinfo);
						break;
					case VIEW_TYPE_SEP:
						holder = new ViewHolderSep();
						convertView = inflater.inflate(R.layout.listview_tv_sep, null);
						
						((ViewHolderSep) holder).sep = (TextView) convertView.findViewById(R.id.textViewsep);
						break;
					}
				
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				
				switch (type) {
				case VIEW_TYPE_ITEM:
					setItem(holder, position);
					break;
				case VIEW_TYPE_SEP:
					setSep(holder, position);
					break;
				}			
			
				return convertView;
			}

			private void setSep(ViewHolder holder, int position) {
				
				String str = (String)viewDataList.get(position);
				( (ViewHolderSep) holder).sep.setText(str);
			}
			
			private void setItem(ViewHolder holder, int position) {
				NewsVo vo = (NewsVo)viewDataList.get(position);
				
				((ViewHolderItem) holder).info.setText(vo.news_subtitle);
				// With an image, the title is drawn over the picture and the plain title is
				// hidden; without one, only the plain title shows. Both branches set every
				// visibility, so a recycled row never keeps the other layout.
				if(vo.news_image!=null && vo.news_image.length()>0){
					((ViewHolderItem) holder).title.setVisibility(View.GONE);
					((ViewHolderItem) holder).img.setVisibility(View.VISIBLE);
					((ViewHolderItem) holder).imgTitle.setVisibility(View.VISIBLE);
					((ViewHolderItem) holder).imgTitle.setText(vo.news_title);
					
					String imgTag = vo.news_image+position ;
					((ViewHolderItem) holder).img.setTag(imgTag);
					
					// Loads the image from its address into the row's ImageView, showing the grey
					// default drawable in its place until it is loaded.
					UniversalImageLoadTool.disPlay(vo.news_image, new RotateImageViewAware(((ViewHolderItem) holder).img, vo.news_image), R.drawable.default_image_grey);
				}else{
					((ViewHolderItem) holder).title.setVisibility(View.VISIBLE);
					((ViewHolderItem) holder).img.setVisibility(View.GONE);
					((ViewHolderItem) holder).imgTitle.setVisibility(View.GONE);
					((ViewHolderItem) holder).title.setText(vo.news_title);
				}
			}
			
			 public void addBodyItem(NewsVo item) {
		        	viewDataList.add(item);
		        	// The new item sits at the last index, so size-1 is its position in the type
		        	// map.
		        	viewTypeMap.put(viewDataList.size() - 1, VIEW_TYPE_ITEM);
		         }
		         public void addSeparatorItem(String item) {
		        	 viewDataList.add(item);
		        	 viewTypeMap.put(viewDataList.size() - 1, VIEW_TYPE_SEP);
		         }
		         public void clearDatas(){
		        	 viewDataList.clear();
		        	 viewTypeMap.clear();
		        	 // Both the data and the type map are emptied together so positions and types
		        	 // stay matched.
		        	 this.notifyDataSetChanged();
		         }
	 }
	
}
