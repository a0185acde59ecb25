/*
 * Shows the user's wishes in a pull-to-refresh list, ten per page, and plays each wish's attached
 * voice note. onCreate picks the source: the server when the last refresh is missing, unparseable
 * or over five minutes old, otherwise the local table. With no network it always uses the local
 * table. getLocalAdvices fills rows directly, while getAdvices starts a GetAdvicesTask whose
 * onPostExecute fills them. Both paths share page and hasMore, and append to MyAdapter with a flag
 * for whether each row starts a new day. On page 0 the server result replaces the cached rows.
 */
package com.android.miaomiaojy.activity.grownote;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.obviza.Player;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.utils.DateUtils;
import com.utils.HttpTask;
import com.utils.MD5Utils;
import com.utils.Mlog;
import com.utils.StringUtils;
import com.utils.dao.SoundDao;
import com.utils.json.studentinfo.GetAdvicesParser;
import com.utils.task.GetSoundTask;
import com.utils.vo.DataItem;
import com.utils.vo.studentinfo.AdviceVo;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

/**
 * 心愿页面
 * 
 */
@SuppressLint("UseSparseArrays")
public class GntWishActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	/** 是否需要初始化数据 **/
	public static boolean isFlush = false;

	private Context context;
	private LayoutInflater inflater;
	private PullToRefreshListView mPullToRefreshListView = null;
	MyAdapter adapter;
	private boolean canLoad;// 是否可以加载数据
	private boolean hasMore;// 是否有更多数据
	/**
	 * Next page to fetch; a loader advances it only after a page arrives, and a pull from the top
	 * or reDo resets it to 0 so the next result replaces the list.
	 */
	private int page = 0;// 页码
	/**
	 * One player shared by every row's voice label; it is created on the first playback and
	 * stopped in onStop.
	 */
	Player player;

	/** The day (time cut to midnight) of the last wish shown; 0 with none, or when its date fails to parse. */
	private long lastShownDay() {
		// Reading the last shown row lets a new page's first row compare against the row above it,
		// so a day spanning two pages gets only one header.
		if (adapter.getCount() > 0) {
			try {
				return new DateUtils(adapter.getItem(adapter.getCount() - 1).adv_date,
						"yyyy-MM-dd HH:mm:ss").setTime(0, 0, 0).getLong();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return 0;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = this;
		inflater = LayoutInflater.from(context);
		setContentView(R.layout.activity_gntwish);
		loadingView = findViewById(R.id.loading_view);
		initPullRefreshListView();
		adapter = new MyAdapter();
		mPullToRefreshListView.setAdapter(adapter);
		mPullToRefreshListView.setOnItemClickListener(this);

		MyApplication application = (MyApplication) getApplicationContext();
		canLoad = true;
		boolean isConnect = StringUtils.netWorkCheck(context);// 网络连接是否可用
		// Offline start reads only the cache; the server is not tried.
		if (!isConnect) {// 不可用就读取本地数据库的信息
			getLocalAdvices(true);
		} else {
			String refreshDate = application.getConstants()
					.getWishRefreshDate();
			if (TextUtils.isEmpty(refreshDate)) {// 如果第一次启动就从网上获取数据
				getAdvices(true);
			} else {
				// Example: refresh date 10:00:00 and now 10:06 gives 6 minutes, over 5, so the
				// server is asked; at 10:03 the cached rows are read.
				long date_now = new Date().getTime();
				try {
					DateUtils d = new DateUtils(refreshDate,
							"yyyy-MM-dd HH:mm:ss");
					long date = d.getDate().getTime();
					if (date_now - date > 5 * 60 * 1000) {// 如果距上次获取网络数据超过5分钟，就从网络获取数据
						getAdvices(true);
					} else {// 否则就从本地数据库读取数据...
						getLocalAdvices(true);
					}
				} catch (Exception e) {
					e.printStackTrace();
					getAdvices(true);
				}
			}
		}
	}

	/** 初始化下拉刷新组件 */
	private void initPullRefreshListView() {
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.ListViewwish);

		/** 两端都可下拉刷新 */
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						Mlog.v(":::: onRefresh");
						// A pull from the top restarts at page 0 and skips the full-screen loading
						// view; a pull from the bottom fetches the current page, which is already
						// the next one.
						if (PullToRefreshBase.Mode.PULL_FROM_START == refreshView
								.getCurrentMode()) {// 下啦刷新
							page = 0;
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
							getAdvices(false);
						} else if (PullToRefreshBase.Mode.PULL_FROM_END == refreshView
								.getCurrentMode()) {// 上啦刷新
							getAdvices(false);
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

	@Override
	protected void onResume() {
		super.onResume();
		// A true isFlush reloads from page 0; clearing it afterwards makes that happen once per
		// setting.
		if (isFlush) {
			reDo();
		}
		isFlush = false;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stops any voice note still playing when the screen leaves view.
		if (player != null) {
			player.stop();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The list's positions count a leading header row, so position 1 is adapter item 0.
		AdviceVo vo = adapter.getItem(position - 1);
		Intent intent = new Intent(context, GntWishReplyActivity.class);
		intent.putExtra("adviceId", vo.adv_id);
		intent.putExtra("adviceVo", vo);
		startActivity(intent);
	}

	/**
	 * 获取心愿
	 * 
	 * @param isShowLoadingView
	 */
	private void getAdvices(boolean isShowLoadingView) {
		boolean isConnect = StringUtils.netWorkCheck(context);
		// Without a network only a toast is shown, and the request is still sent.
		if (!isConnect) {
			toastShort(getString(R.string.network_connect_fail));
		}

		// The loading view covers only a first-page load that asks for it.
		if (page == 0 && isShowLoadingView) {
			showLoadingView();
		}
		GetAdvicesTask task = new GetAdvicesTask(context, false);
		MyApplication application = (MyApplication) getApplicationContext();
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("user_id", String.valueOf(application
				.getUserUtil().getUserVo().userId)));
		// The server is asked for a row range; example: page 2 sends start 20 and end 30.
		list.add(new BasicNameValuePair("start", String.valueOf(page * 10)));
		list.add(new BasicNameValuePair("end", String.valueOf(page * 10
				+ 10)));
		String url = "http://203.0.113.10:83/service/StudentInfo/AdvicesByVisible.svc";
		task.execute(url, list);
	}

	/**
	 * 从数据库中获取Advices
	 * 
	 * @param isShowLoadingView
	 */
	private void getLocalAdvices(boolean isShowLoadingView) {
		if (page == 0 && isShowLoadingView) {
			showLoadingView();
		}
		// Reads up to 10 cached rows starting at offset page*10.
		List<DataItem> datas = MyApplication.getInstance_2().getAdviceDao()
				.getAdvices(page * 10, 10);

		// A first-page read replaces the list instead of appending.
		if (page == 0) {
			adapter.clearDatas();
		}
		if (datas != null) {
			long time = lastShownDay();
			for (DataItem dataItem : datas) {
				AdviceVo item = (AdviceVo) dataItem;
				long temp;
				try {
					temp = new DateUtils(item.adv_date,
							"yyyy-MM-dd HH:mm:ss").setTime(0, 0, 0).getLong();
				} catch (Exception e) {
					temp = 0;
					e.printStackTrace();
				}
				// A row gets a date header only when its day differs from the row before it; a
				// date that fails to parse counts as day 0.
				adapter.addData(item, time != temp);
				time = temp;
			}

			adapter.notifyDataSetChanged();
			// A short page, fewer than 10 rows, means the table is used up, so page stays put; a
			// full page advances it.
			if (datas.size() < 10) {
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

	/** 重新加载数据 */
	public void reDo() {
		page = 0;
		getAdvices(true);
	}

	/**
	 * 获取心愿组件
	 */
	class GetAdvicesTask extends HttpTask {

		public GetAdvicesTask(Context context, Boolean isShow) {
			super(context, isShow);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			canLoad = true;
			mPullToRefreshListView.onRefreshComplete();
			hideLoadingView();
			if (result != null && result.length() > 0) {
				// "-1" is the task's server-error result, shown as a toast without touching the
				// list.
				if ("-1".equals(result)) {
					canLoad = true;
					Toast.makeText(context, "服务器错误！", Toast.LENGTH_SHORT).show();
				} else {
					GetAdvicesParser parser = new GetAdvicesParser();
					try {
						// A parse code of 1 is the only success; any other code leaves the list
						// unchanged.
						int code = parser.parse(result);
						if (code != 1) {
							canLoad = true;
							Toast.makeText(context, "服务器错误！",
									Toast.LENGTH_SHORT).show();
							return;
						}
						// A first-page result stores the server's date as the refresh time that
						// onCreate's five-minute check reads. It empties both the list and the
						// cached table so the new rows replace them.
						if (page == 0) {
							MyApplication application = (MyApplication) getApplicationContext();
							application.getConstants().setWishRefreshDate(
									parser.serverDate);
							adapter.clearDatas();
							MyApplication.getInstance_2().getAdviceDao()
									.deletes();
						}
						List<DataItem> datas = parser.advices;
						if (datas != null) {
							// 读取的是第一页的数据就存入到数据库中
							if (page == 0) {
								MyApplication.getInstance_2().getAdviceDao()
										.insertAdvices(datas);
							}

							long time = lastShownDay();
							for (DataItem dataItem : datas) {
								AdviceVo item = (AdviceVo) dataItem;
								long temp;
								DateUtils dateUtils;
								try {
									dateUtils = new DateUtils(item.adv_date,
											"yyyy-MM-dd HH:mm:ss");
									temp = dateUtils.setTime(0, 0, 0).getLong();
								} catch (Exception e) {
									temp = 0;
									e.printStackTrace();
								}
								// A date header is shown only when this item's day differs from
								// the previous item's day; for a page's first item, the day of
								// the last item already shown.
								adapter.addData(item, time != temp);
								time = temp;
							}

							adapter.notifyDataSetChanged();
							// Unlike the local path, any non-empty page advances; only an empty
							// page ends paging.
							if (datas.size() <= 0) {
								hasMore = false;
							} else {
								hasMore = true;
								page++;
							}
						} else {
							hasMore = false;
						}
						canLoad = true;
					} catch (JSONException e) {
						canLoad = true;
						Toast.makeText(context, "服务器错误！", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
					hideLoadingView();
					mPullToRefreshListView.onRefreshComplete();
				}
			} else {
				// An empty or null result only re-enables loading; the list and spinners are left
				// as they are.
				canLoad = true;
			}
		}
	}

	/** listview的适配器 */
	class MyAdapter extends BaseAdapter {
		/** 代表着当前的数据 */
		public List<AdviceVo> viewDataList = new ArrayList<AdviceVo>();
		/** 代表着当前的数据是否需要show出来日期 */
		public Map<Integer, Boolean> map = new HashMap<Integer, Boolean>();
		private SoundDao soundDao = MyApplication.getInstance_2().getSoundDao();
		int width = MainActivity.screenWidth / 4;
		int height = width;

		public MyAdapter() {
		}

		@Override
		public int getCount() {
			return viewDataList.size();
		}

		@Override
		public AdviceVo getItem(int position) {
			return viewDataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// New rows inflate the frame and nest the wish layout inside it, keeping the found
			// views in a ViewHolder tag so recycled rows skip the lookups.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.listview_gnt, null);
				holder.day = (TextView) convertView
						.findViewById(R.id.textViewdate);
				holder.yandm = (TextView) convertView
						.findViewById(R.id.textViewyear);
				holder.ifshow = (LinearLayout) convertView
						.findViewById(R.id.LinearLayouttext);
				holder.info = (LinearLayout) convertView
						.findViewById(R.id.LinearLayoutinfo);
				View view = inflater.inflate(R.layout.listview_gnt_wish, null);
				holder.info.addView(view);
				LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) view
						.getLayoutParams();
				// Weight 1 lets the wish content take the remaining width of the info container.
				param.weight = 1F;
				holder.title = (TextView) view.findViewById(R.id.TextViewtitle);
				holder.content = (TextView) view
						.findViewById(R.id.TextViewcontent);
				holder.voice = (TextView) view
						.findViewById(R.id.textViewtalkvoice);
				holder.onClick = new OnClick();
				holder.voice.setOnClickListener(holder.onClick);
				holder.sound = (ImageView) view
						.findViewById(R.id.imageViewtalksssss);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			AdviceVo vo = viewDataList.get(position);
			// The sound icon starts hidden and is tagged "sound"+position so the click handler can
			// find this row's icon by tag.
			holder.sound.setVisibility(View.GONE);
			holder.sound.setTag("sound" + position);
			// Recycled rows reuse one listener, so its position must be reset on every bind.
			holder.onClick.pos = position;
			// INVISIBLE rather than GONE keeps the date column's space when no header is shown.
			holder.ifshow.setVisibility(map.get(position) ? View.VISIBLE
					: View.INVISIBLE);
			try {
				DateUtils dateUtils = new DateUtils(vo.adv_date,
						"yyyy-MM-dd HH:mm:ss");
				holder.day.setText(dateUtils.getString("dd") + "日");
				holder.yandm.setText(dateUtils.getString("yyyy-MM"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			holder.title.setText(vo.adv_title);
			holder.content.setText(vo.adv_content);

			if (!StringUtils.isEmpty(vo.adv_sound)) {
				holder.voice.setVisibility(View.VISIBLE);
				soundDao.getCount(vo.adv_id, 6);
				StringBuffer sb = new StringBuffer();
				// The label is padded with one space per second, capped at 16. For example, a
				// length of 3 gives 3 spaces, and 40 stops after i=15 with 16 spaces.
				for (int i = 0; i < vo.adv_sound_length; i++) {
					sb.append(" ");
					if (i >= 15) {
						break;
					}
				}
				// A missing or zero length is shown as 1 second.
				if (vo.adv_sound_length <= 0) {
					holder.voice.setText(String.valueOf(1) + "'" + sb.toString());
				} else {
					holder.voice.setText(String.valueOf(vo.adv_sound_length)
							+ "'" + sb.toString());
				}
			} else {
				holder.voice.setVisibility(View.GONE);
			}
			return convertView;
		}

		/**
		 * 包装每一项的数据源，并且判断是否需要显示日期
		 * 
		 * @param data
		 *            每一项的数据。
		 * @param showDate
		 *            是否显示日期。
		 */
		public void addData(AdviceVo data, boolean showDate) {
			// Keys the date flag by the new row's index so map stays aligned with viewDataList.
			viewDataList.add(data);
			map.put(viewDataList.size() - 1, showDate);
		}

		/** 清除数据 */
		public void clearDatas() {
			// map keeps its entries, and addData overwrites each index as rows come back.
			viewDataList.clear();
			notifyDataSetChanged();
		}

		class ViewHolder {
			/** 显示日 */
			TextView day;
			/** 显示年月 */
			TextView yandm;
			/** 是否要显示日期 */
			LinearLayout ifshow;
			/** 该项的内容 */
			LinearLayout info;
			/** 标题 */
			TextView title;
			/** 内容 */
			TextView content;
			TextView voice;
			ImageView sound;
			OnClick onClick;
		}

		class OnClick implements View.OnClickListener {
			int pos;

			@Override
			public void onClick(View v) {
				// The cached file is named by the MD5 of the sound address, so each remote sound
				// maps to one local file under the voice folder.
				final AdviceVo vo = viewDataList.get(pos);
				String tempPath = "";
				try {
					tempPath = MyApplication.SDCARD_VOICE_PATH
							+ MD5Utils.encrypt(vo.adv_sound.getBytes()) + ".mp3";
				} catch (Exception e) {
					e.printStackTrace();
				}
				final String path = tempPath;
				File file = new File(path);
				// A missing file is fetched first: GetSoundTask gets the sound address and target
				// path, and a result of "1" counts as success.
				if (!file.exists()) {
					GetSoundTask task = new GetSoundTask(getParent(), true,
							new GetSoundTask.Callback() {

								@Override
								public void precessResult(String result) {
									if (StringUtils.isEmpty(result)
											|| !result.equals("1")) {
										Toast.makeText(context, "读取声音失败！",
												Toast.LENGTH_SHORT).show();
									} else {
										if (player == null) {
											player = new Player(null);
										}
										player.wannaDo = new Player.WannaDo() {

											@Override
											public void wDo() {
											}
										};
										// Tapping while anything plays stops playback instead of
										// starting this note.
										if (player.mediaPlayer != null
												&& player.mediaPlayer
														.isPlaying()) {
											player.stop();
										} else {
											player.playUrl(path);
											// Hides this row's sound icon if the row is still on
											// screen, then stores the wish id in soundDao.
											View soundView = mPullToRefreshListView
													.findViewWithTag(
															"sound" + pos);
											if (soundView != null) {
												soundView.setVisibility(View.GONE);
											}
											soundDao.insert(vo.adv_id, 6);
										}
									}
								}
							});
					task.execute(vo.adv_sound, path);
				} else {
					// An empty path means the MD5 step threw, so nothing can be played.
					if (StringUtils.isEmpty(path)) {
						Toast.makeText(context, "读取声音失败！", Toast.LENGTH_SHORT)
								.show();
					} else {
						if (player == null) {
							player = new Player(null);
						}
						player.wannaDo = new Player.WannaDo() {

							@Override
							public void wDo() {
							}
						};
						if (player.mediaPlayer != null
								&& player.mediaPlayer.isPlaying()) {
							player.stop();
						} else {
							player.playUrl(path);
							mPullToRefreshListView.findViewWithTag("sound" + pos)
									.setVisibility(View.GONE);
							soundDao.insert(vo.adv_id, 6);
						}
					}
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press, not a key repeat, goes to exitApp, and isExitApp decides whether
		// the key counts as handled.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			exitApp();
			return isExitApp;
		}
		return super.onKeyDown(keyCode, event);
	}

}
