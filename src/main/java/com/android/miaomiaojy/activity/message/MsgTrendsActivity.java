/*
 * Shows a class's posts in a pull-to-refresh list, loaded ten at a time from a web service or from
 * a local class-info cache, and lets the user like, comment on, favorite, share and delete posts.
 * onCreate builds the title popups, selects the first class entry and calls getClassInfo, which
 * picks the server or the cache. Both loaders share the paging state page/hasMore: page 0 clears
 * the list, and a successful server page 0 also replaces the cached rows and stores the server's
 * refresh date. The inner adapter renders each row and drives the per-row menu, and the HttpTask
 * subclasses apply server results to the list and the local DAOs.
 */
package com.android.miaomiaojy.activity.message;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.android.miaomiaojy.pop.SharePop;
import com.android.miaomiaojy.share.MMShare;
import com.obviza.CUImageSix;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.utils.DateUtils;
import com.utils.HardwareUtils;
import com.utils.HttpTask;
import com.utils.ImageLoader;
import com.utils.MTool;
import com.utils.Mlog;
import com.utils.StringUtils;
import com.utils.dao.FavoriteDao;
import com.utils.json.InsertResultParser;
import com.utils.json.studentinfo.GetClassInfosParser;
import com.utils.task.FakeTask;
import com.utils.vo.ClassVo;
import com.utils.vo.DataItem;
import com.utils.vo.FavoriteVo;
import com.utils.vo.PopVo;
import com.utils.vo.UpsVo;
import com.utils.vo.UserVo;
import com.utils.vo.studentinfo.ClassInfoVo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

/**
 * 班级动态
 */
@SuppressLint("UseSparseArrays")
public class MsgTrendsActivity extends BaseActivity implements
		CompoundButton.OnCheckedChangeListener,
		AdapterView.OnItemClickListener, View.OnClickListener {

	/**
	 * Assigned in initPullRefreshListView, which onCreate must call before the adapter is attached
	 * to it.
	 */
	private PullToRefreshListView mPullToRefreshListView = null;
	private Context context;
	private LayoutInflater inflater;

	private TextView back;
	private CheckBox checkBox;// 切换班级
	private CheckBox add;// 菜单操作

	private LinearLayout llSearch;
	private EditText edtSearch;
	private Button btnSearch;

	/**
	 * Set to true only when a page comes back with exactly 10 rows; a shorter or null page sets it
	 * false.
	 */
	private boolean hasMore;// 是否还有更多
	/**
	 * Count of full pages already shown; the next request starts at offset page * 10, so page 2
	 * asks for rows 20 to 30.
	 */
	private int page;
	private boolean canLoad;
	// 班级ID
	private int classId;
	/**
	 * Title of the selected class entry, handed to the post-sending screen along with classId.
	 */
	private String className;

	private MyAdapter adapter;
	private ListPop listClass, operatePop;
	private SharePop sharePop;// 分享菜单

	MyApplication application;
	UserVo userVo;
	/**
	 * ci_id of the post whose share item was last chosen in a row menu; sharePopClickListener
	 * reads it to look the post up in the cache.
	 */
	private int message_id = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		inflater = LayoutInflater.from(context);
		application = (MyApplication) getApplicationContext();
		// userVo's userId decides which posts count as the user's own, for the like button and the
		// delete item; gu_type decides whether the publish item is offered.
		userVo = application.getUserUtil().getUserVo();

		setContentView(R.layout.activity_msgtrends);
		loadingView = findViewById(R.id.loading_view);

		initPullRefreshListView();

		// 班级切换
		listClass = new ListPop(context);
		// All three title popups share one dismiss listener that unchecks both title checkboxes,
		// so a popup closed by tapping outside leaves no toggle stuck on.
		listClass.setOnDismissListener(onDismissListener);
		listClass.setItemClickListener(listPopClickListener);

		// 操作
		operatePop = new ListPop(context);
		operatePop.setOnDismissListener(onDismissListener);
		operatePop.setItemClickListener(operatePopClickListener);

		// 分享
		sharePop = new SharePop(context);
		sharePop.setOnDismissListener(onDismissListener);
		sharePop.setItemClickListener(sharePopClickListener);

		back = (TextView) findViewById(R.id.titleLeft);
		back.setText("班级动态");
		back.setOnClickListener(this);
		checkBox = (CheckBox) findViewById(R.id.titleRight);
		checkBox.setOnCheckedChangeListener(this);
		add = (CheckBox) findViewById(R.id.titlemid);
		add.setOnCheckedChangeListener(this);

		llSearch = (LinearLayout) findViewById(R.id.LinearLayoutsearch);

		edtSearch = (EditText) findViewById(R.id.editTextsearch);
		btnSearch = (Button) findViewById(R.id.buttonsearch);
		btnSearch.setOnClickListener(this);
		// The search bar stays hidden until operation item 0 opens it, and the back key closes it
		// again in onKeyDown.
		llSearch.setVisibility(View.GONE);// 搜索框

		adapter = new MyAdapter();
		mPullToRefreshListView.setAdapter(adapter);
		mPullToRefreshListView.setOnItemClickListener(this);

		// 菜单
		PopVo pvo = new PopVo();
		// Users whose gu_type is 3 get no publish item; "my favorites" (id 2) is always added.
		// These ids are the cases handled in operatePopClickListener.
		if (userVo.gu_type != 3) {
			pvo = new PopVo();
			pvo.id = 1;
			pvo.title = "发布帖子";
			operatePop.adapter.addData(pvo);
		}
		pvo = new PopVo();
		pvo.id = 2;
		pvo.title = "我的收藏";
		operatePop.adapter.addData(pvo);
		operatePop.adapter.notifyDataSetChanged();

		// 班级菜单
		List<ClassVo> classes = application.getUserUtil().getClasses();

		// The "all" entry with id -1 appears only when there are two or more classes. For that id,
		// getClassInfos sends the user util's myClassId string, and a page-0 server load clears
		// the whole cache instead of one class.
		if (classes.size() > 1) {// 多个班级
			PopVo ppvo = new PopVo();
			ppvo.id = -1;
			ppvo.title = "全部";
			listClass.adapter.addData(ppvo);
		}
		for (ClassVo vo : classes) {
			PopVo ppvo = new PopVo();
			ppvo.id = vo.classId;
			ppvo.title = vo.className;
			listClass.adapter.addData(ppvo);
		}
		listClass.adapter.notifyDataSetChanged();

		// With several classes this selects "all"; with exactly one class it selects that class.
		classId = listClass.adapter.getItem(0).id;
		checkBox.setText(listClass.adapter.getItem(0).title);
		className = listClass.adapter.getItem(0).title;

		canLoad = true;

		getClassInfo();
	}

	/**
	 * Mode BOTH lets both ends of the list pull: a pull from the top reloads from page 0, and a
	 * pull from the bottom fetches the next page.
	 */
	private void initPullRefreshListView() {
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.plist);
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);

		// Set a listener to be invoked when the list should be refreshed.
		mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						Mlog.v(":::: onRefresh");

						if (PullToRefreshBase.Mode.PULL_FROM_START == refreshView
								.getCurrentMode()) {// 下拉刷新

							// Resetting page makes the next successful response clear the list and
							// the cached rows for this class. Passing false keeps the full-screen
							// loading view hidden, so only the pull header shows progress.
							page = 0;
							if (adapter != null)
								adapter.notifyDataSetChanged();
							getClassInfos(edtSearch.getText().toString(), false);

						} else if (PullToRefreshBase.Mode.PULL_FROM_END == refreshView
								.getCurrentMode()) {// 上拉加载
							// When there is nothing more to load, no request is sent. A FakeTask's
							// callback ends the refresh instead, so the pulled footer still
							// closes.
							if (!hasMore) {
								FakeTask fakeTask = new FakeTask(
										MsgTrendsActivity.this,
										new RespCallback() {

											@Override
											public void onFinished(Object object) {
												mPullToRefreshListView
														.onRefreshComplete();
												if (adapter != null)
													adapter.notifyDataSetChanged();
											}
										});
								FakeTask.executeMyAsyncTask(fakeTask, 0);
							} else {
								// page was already advanced after the last full page, so this
								// fetches the following 10 rows, using the current search text.
								getClassInfos(edtSearch.getText().toString(),
										false);
							}
						}
					}
				});

		// Add an end-of-list listener
		mPullToRefreshListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {
						Mlog.v("End of List!");
					}
				});
	}

	/**
	 * 班级ID获取动态信息
	 */
	private void getClassInfo() {

		// With no network it reads the cache. Online, it compares the stored refresh date with
		// now, and anything older than 5*60*1000 = 300000 ms goes to the server. For example, a
		// date of 10:00:00 read at 10:04:59 uses the cache, but at 10:05:01 it goes to the server.
		final boolean isConnect = StringUtils.netWorkCheck(context);
		if (!isConnect) {// 网络不通
			getLocalClassInfos(null, true);
		} else {// 网络通获取本地最新刷新时间
			final String refreshDate = application.getConstants()
					.getClassInfoRefreshDate();
			// A missing refresh date means no server page 0 has been stored yet, so the server is
			// asked.
			if (refreshDate == null || refreshDate.length() < 0) {// 本地时间不存在，服务器获取数据
				getClassInfos(null, true);

			} else {// 本地时间存在，判断相距时间是否大于几十分钟(这里用5分钟判断)
				final long now = new Date().getTime();
				long last;
				try {
					last = new DateUtils(refreshDate, "yyyy-MM-dd HH:mm:ss")
							.getDate().getTime();
					if (now - last > 5 * 60 * 1000) {// 同步服务器
						getClassInfos(null, true);
					} else {
						getLocalClassInfos(null, true);
					}
				} catch (Exception e) {// 解析错误
					getClassInfos(null, true);
				}

			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back while searching undoes what operation item 0 did: it reattaches the title
			// listeners, shows the title widgets, clears the query and hides the keyboard.
			// Returning true consumes the key, so the activity stays open.
			if (llSearch.getVisibility() == View.VISIBLE) {// 搜索
				llSearch.setVisibility(View.GONE);
				checkBox.setOnCheckedChangeListener(MsgTrendsActivity.this);
				add.setOnCheckedChangeListener(MsgTrendsActivity.this);
				back.setOnClickListener(this);
				checkBox.setVisibility(View.VISIBLE);
				add.setVisibility(View.VISIBLE);
				back.setVisibility(View.VISIBLE);
				edtSearch.setText("");
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				return true;
			}
			break;

		default:
			break;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View arg0) {
		String str;
		switch (arg0.getId()) {
		case R.id.titleLeft:
			finish();
			break;
		case R.id.buttonsearch:// 搜索
			// The query is trimmed, so whitespace alone counts as empty and only shows a toast.
			// Setting page to 0 makes the results replace the list instead of being appended.
			str = edtSearch.getText().toString().trim();
			if (str != null && str.length() > 0) {
				MTool.closeKeyboard(MsgTrendsActivity.this,
						edtSearch.getWindowToken());
				page = 0;
				boolean isConnect = StringUtils.netWorkCheck(context);
				if (!isConnect) {// 网络不通
					getLocalClassInfos(str, true);
				} else {
					// 班级ID获取动态信息
					getClassInfos(str, true);
				}
			} else {
				Toast.makeText(context, "请输入查询内容", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 1 comes from the sending screen opened by operation item 1, and result code 1
		// means a post was published. Request 2 comes from the reply screen, opened by a row tap
		// or the comment button.
		if (requestCode == 1 && resultCode == 1) {// 发布帖子
			page = 0;
			// 班级ID获取动态信息
			getClassInfos(null, true);
		} else if (requestCode == 2 && resultCode == RESULT_OK) {// 评论
			// 班级ID获取动态信息
			getClassInfos(null, true);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
		// Checking a title box opens its popup and unchecking it closes the popup; the shared
		// dismiss listener unchecks the boxes when a popup closes by itself.
		switch (arg0.getId()) {
		case R.id.titleRight:// 班级切换
			if (arg1) {
				listClass.showAsDropDown(checkBox);
			} else {
				listClass.dismiss();
			}
			break;

		case R.id.titlemid:// 操作
			if (arg1) {
				operatePop.showAsDropDown(add);
			} else {
				operatePop.dismiss();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// The pull-to-refresh list puts its header row at position 0, so list position 1 maps to
		// adapter item 0.
		ClassInfoVo vo = adapter.getItem(arg2 - 1);
		Intent intent = new Intent(context, MsgTrendsReplyActivity.class);
		intent.putExtra("VO", vo);
		startActivityForResult(intent, 2);
	}

	/**
	 * 班级ID获取动态信息
	 */
	private void getClassInfos(String searchText, boolean isShowLoadingView) {
		// Offline only shows a toast; the request is still sent.
		boolean isConnect = StringUtils.netWorkCheck(context);
		if (!isConnect) {// 网络不通
			toastShort(getString(R.string.network_connect_fail));
		}
		if (page == 0 && isShowLoadingView)
			showLoadingView();

		GetClassInfosTask task = new GetClassInfosTask(context, false);
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		// Id -1 ("all") is sent as the user util's myClassId string instead of a number. start and
		// end bound the page, for example 0 and 10 on page 0.
		if (classId == -1) {//全部班级
			list.add(new BasicNameValuePair("class_id", application
					.getUserUtil().myClassId));
		} else {
			list.add(new BasicNameValuePair("class_id", String.valueOf(classId)));
		}
		if (searchText != null && searchText.length() > 0)
			list.add(new BasicNameValuePair("searchText", searchText));
		list.add(new BasicNameValuePair("start", String.valueOf(page * 10)));
		list.add(new BasicNameValuePair("end", String.valueOf(page * 10
				+ 10)));

		// The response is parsed by GetClassInfosParser in GetClassInfosTask.onPostExecute.
		String url = "http://203.0.113.10:83/service/StudentInfo/GetClassInfos.svc";// 班级动态
		task.execute(url, list);
	}

	/**
	 * 获取本地信息
	 *
	 * @param searchText
	 *            查询内容
	 * @param isShowLoadingView
	 *            显示加载界面
	 */
	private void getLocalClassInfos(String searchText,
			boolean isShowLoadingView) {
		// Runs synchronously on the calling thread and follows the same paging rules as the server
		// path. A page with exactly 10 rows still advances page, so the following pull may return
		// 0 rows, which then sets hasMore to false.
		if (page == 0 && isShowLoadingView)
			showLoadingView();

		List<DataItem> datas = MyApplication.getInstance_2()
				.getClassInfoDao()
				.getClassInfos(classId, searchText,
						page * 10, 10);
		if (page == 0) {
			adapter.clearDatas();
		}
		if (datas != null) {
			adapter.addDatas(datas);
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

	/**
	 * 获取班级动态信息
	 */
	class GetClassInfosTask extends HttpTask {

		public GetClassInfosTask(Context context, Boolean b) {
			super(context, b);
		}

		/**
		 * The loading view and pull header are closed before the result is inspected, so they
		 * close on every outcome; a null or empty result changes nothing else.
		 */
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			canLoad = true;
			hideLoadingView();
			mPullToRefreshListView.onRefreshComplete();
			if (result != null && result.length() > 0) {
				// The literal "-1" stands for a service error here; other text is treated as JSON.
				if ("-1".equals(result)) {// 服务错误
					canLoad = true;
					Toast.makeText(context, "服务器错误！", Toast.LENGTH_SHORT).show();
				} else {
					GetClassInfosParser parser = new GetClassInfosParser();
					try {
						int code = parser.parse(result);

						if (code == 1) {// 成功
							// On page 0, the server's date becomes the new refresh date checked by
							// getClassInfo's 5-minute rule. The list and the cached rows (all rows
							// for id -1, otherwise this class's rows) are then replaced.
							if (page == 0) {// 刷新日期
								application
										.getConstants()
										.setClassInfoRefreshDate(
												parser.serverDate);
								adapter.clearDatas();
								if (classId == -1) {
									MyApplication.getInstance_2().getClassInfoDao()
									.deletes();
								} else {
									MyApplication.getInstance_2().getClassInfoDao()
									.deletesByClass(classId);
								}
							}
							List<DataItem> datas = parser.datas;
							if (datas != null) {
								// Only page-0 rows are written to the cache; later pages are shown
								// but not stored, so the offline view holds at most the first 10.
								if (page == 0) // 第一次加载，更新数据库
									MyApplication.getInstance_2().getClassInfoDao()
											.inserts(datas);
								adapter.addDatas(datas);
								// This is the same page rule as getLocalClassInfos: a short page
								// ends paging, and a full page advances it.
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
						} else {
							// A parsed code other than 1 leaves the list and cache untouched.
							Toast.makeText(context, "服务器错误！", Toast.LENGTH_SHORT)
									.show();
						}

					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(context, "系统错误", Toast.LENGTH_SHORT)
								.show();
					}
				}
			} else {
				canLoad = true;
			}
		}
	}

	/**
	 * 点赞
	 */
	class FavoriteTask extends HttpTask {

		/**
		 * Filled by Click before execute with the like's type, post and user. On success it is
		 * stored in the ups DAO, so later taps are stopped locally with "already liked".
		 */
		UpsVo uvo;

		public FavoriteTask(Context context, Boolean b) {
			super(context, b);
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null && result.length() > 0) {
				if ("-1".equals(result)) {// 服务错误
					Toast.makeText(context, "服务器错误！", Toast.LENGTH_SHORT).show();
				} else {
					InsertResultParser parser = new InsertResultParser();
					try {
						int code = parser.parse(result);
						if (code == 1) {
							// A null uvo skips the local record; the success toast still shows.
							if (uvo != null)
								MyApplication.getInstance_2().getUpsDao()
										.insert(uvo);
							Toast.makeText(context, "赞", Toast.LENGTH_SHORT)
									.show();
						} else {
							Toast.makeText(context, "点赞失败！", Toast.LENGTH_SHORT)
									.show();
						}
					} catch (JSONException e) {
						Toast.makeText(context, "系统错误", Toast.LENGTH_SHORT)
								.show();
					}
				}
			}
		}
	}

	/**
	 * 删除班级动态
	 */
	class DelTask extends HttpTask {

		public DelTask(Context context, Boolean b) {
			super(context, b);
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null && result.length() > 0) {
				if ("-1".equals(result)) {// 服务错误
					Toast.makeText(context, "服务器错误！", Toast.LENGTH_SHORT).show();
				} else {
					InsertResultParser parser = new InsertResultParser();
					try {
						int code = parser.parse(result);
						if (code == 1) {
							Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT)
									.show();
							// Removes the row at adapter.pos, which is the row whose menu issued
							// the delete. This requires pos to still index that post when the
							// response arrives. The same post is also removed from the cache by
							// its ci_id.
							ClassInfoVo vo = (ClassInfoVo) adapter.viewDataList
									.get(adapter.pos);
							MyApplication.getInstance_2().getClassInfoDao()
									.delete(vo.ci_id);
							adapter.removeData(adapter.pos);
						} else {
							Toast.makeText(context, "删除失败！", Toast.LENGTH_SHORT)
									.show();
						}
					} catch (JSONException e) {
						Toast.makeText(context, "系统错误", Toast.LENGTH_SHORT)
								.show();
					}
				}
			}
		}
	}

	/**
	 * 适配器
	 */
	class MyAdapter extends BaseAdapter {

		/**
		 * Index of the row whose "more" checkbox was last checked. Check sets it, and
		 * morePopClickListener, DelTask and this adapter's dismiss listener all read it.
		 */
		int pos;// 自定义选择

		/**
		 * Holds DataItem values, which every reader casts to ClassInfoVo.
		 */
		public List<DataItem> viewDataList = new ArrayList<DataItem>();

		/**
		 * Cached in each row view's tag, so findViewById runs only when a row is inflated. click
		 * and check are created once per view, and their cpos is rewritten on each bind so a
		 * recycled view acts on its current row.
		 */
		class ViewHolder {
			ImageView pic;// 头像
			TextView nametitle;
			TextView info;
			CUImageSix cuImageSix;// 上传图片
			LinearLayout returns;
			TextView time;
			TextView zan;// 赞
			TextView pinglun;// 评论
			CheckBox more;// 更多确认
			Click click;
			Check check;
		}

		// 更多菜单关闭时取消勾选
		PopupWindow.OnDismissListener onDismissListener = new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// The checkbox is found by the tag getView gives it, "checkboxmore" plus its
				// position, so only a row still bound to pos is unchecked.
				try {
					((CheckBox) mPullToRefreshListView
							.findViewWithTag("checkboxmore" + pos))
							.setChecked(false);
				} catch (Exception e) {
					// 对应行不在屏幕上时忽略
				}
			}
		};

		// 更多菜单：收藏、分享、删除
		AdapterView.OnItemClickListener morePopClickListener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Item ids come from Check: 0 favorite, 1 share, 2 delete. An id's menu position
				// shifts when an item is left out, which is why the id is switched on rather than
				// arg2.
				ClassInfoVo vo = (ClassInfoVo) viewDataList.get(pos);
				PopVo pvo = morePop.adapter.getItem(arg2);
				switch (pvo.id) {
				case 0:// 收藏
					FavoriteDao dao = MyApplication.getInstance_2()
							.getFavoriteDao();
					// Favorites use type 4 keyed by ci_id. favIds is loaded only when the adapter
					// is built, so a post favorited now still shows the favorite item; this count
					// check then stops a duplicate insert.
					int count = dao.getFavoriteCount(4, vo.ci_id);
					if (count == 0) {
						FavoriteVo fvo = new FavoriteVo();
						fvo.fav_type = 4;
						fvo.fav_src_id = vo.ci_id;
						fvo.userId = vo.user_id;
						fvo.fav_title = vo.ci_title;
						fvo.fav_content = vo.ci_content;
						fvo.fav_img1 = vo.ci_image1;
						fvo.fav_img2 = vo.ci_image2;
						fvo.fav_img3 = vo.ci_image3;
						fvo.fav_img4 = vo.ci_image4;
						fvo.fav_img5 = vo.ci_image5;
						fvo.fav_img6 = vo.ci_image6;
						fvo.fav_date = vo.ci_date;
						dao.insert(fvo);
						Toast.makeText(context, "收藏成功", Toast.LENGTH_SHORT)
								.show();
					} else {
						Toast.makeText(context, "已经收藏", Toast.LENGTH_SHORT)
								.show();
					}
					break;
				case 1:// 分享
					// Only the id is kept; sharePopClickListener reloads the post from the
					// class-info cache when a share target is picked.
					message_id = vo.ci_id;
					sharePop.showAtLocation(mPullToRefreshListView,
							Gravity.CENTER, 0, 0);
					break;
				case 2:// 删除
					DelTask task = new DelTask(context, true);
					List<NameValuePair> list = new ArrayList<NameValuePair>();
					// Only the post id is sent; the list and cache change in DelTask once the
					// server reports code 1.
					list.add(new BasicNameValuePair("class_info_id", String
							.valueOf(vo.ci_id)));
					String url = "http://203.0.113.10:83/service/StudentInfo/DeleteClassInfo.svc";
					task.execute(url, list);
					break;
				default:
					break;
				}
				// Closing the menu fires onDismissListener, which unchecks the row's checkbox.
				morePop.dismiss();
			}
		};

		/**
		 * 头像尺寸
		 */
		public int width = MainActivity.screenWidth / 5,
				height = width;
		/**
		 * 图片尺寸
		 */
		public int width1 = MainActivity.screenWidth - width
				- HardwareUtils.dip2px(context, 5),
				height1 = (int) (width1 * 3f / 4f);
		public int width2 = (int) (width1 / 2f),
				height2 = (int) (width2 * 3f / 4f);
		/**
		 * These sizes come from the screen width when the adapter is built. For example, at 1080
		 * px the avatar is 216, and if dip2px(context, 5) gives 15, width1 = 849 and height1 =
		 * 636. width3 = 283 and height3 = 212 then size the image grid. context must already be
		 * set, which onCreate does before creating the adapter.
		 */
		public int width3 = (int) (width1 / 3f),
				height3 = (int) (width3 * 3f / 4f);

		/**
		 * One popup is shared by all rows; Check refills its items each time a row's checkbox is
		 * checked.
		 */
		private ListPop morePop;

		// 收藏
		List<Integer> favIds;

		/**
		 * The favorited post ids of type 4 are read once here and decide whether Check offers the
		 * favorite item.
		 */
		public MyAdapter() {
			morePop = new ListPop(context);
			morePop.setOnDismissListener(onDismissListener);
			morePop.setItemClickListener(morePopClickListener);
			favIds = MyApplication.getInstance_2().getFavoriteDao()
					.getFavoriteIdsByType(4);

		}

		@Override
		public int getCount() {
			return viewDataList.size();
		}

		@Override
		public ClassInfoVo getItem(int position) {
			return (ClassInfoVo) viewDataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;

			// Inflation and listener wiring happen only for new views; a recycled view reuses its
			// holder from the tag.
			if (convertView == null) {

				holder = new ViewHolder();

				convertView = inflater.inflate(R.layout.listview_trends, null);
				holder.pic = (ImageView) convertView
						.findViewById(R.id.imageViewtalk);
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.pic
						.getLayoutParams();
				params.width = width;
				params.height = height;

				holder.nametitle = (TextView) convertView
						.findViewById(R.id.textViewtalkTitle);
				holder.info = (TextView) convertView
						.findViewById(R.id.textViewtalkInfo);
				holder.time = (TextView) convertView
						.findViewById(R.id.textViewtalkTime);
				holder.cuImageSix = (CUImageSix) convertView
						.findViewById(R.id.cu_image_layout);
				holder.returns = (LinearLayout) convertView
						.findViewById(R.id.LinearLayoutreturn);
				holder.zan = (TextView) convertView.findViewById(R.id.buttonZan);
				holder.pinglun = (TextView) convertView
						.findViewById(R.id.buttonPl);

				// 更多
				holder.more = (CheckBox) convertView
						.findViewById(R.id.CheckBoxmore);

				holder.click = new Click();
				holder.check = new Check();

				holder.zan.setOnClickListener(holder.click);
				holder.pinglun.setOnClickListener(holder.click);
				holder.more.setOnCheckedChangeListener(holder.check);

				convertView.setTag(holder);

			} else {

				holder = (ViewHolder) convertView.getTag();

			}

			final ClassInfoVo vo = (ClassInfoVo) viewDataList.get(position);

			// 按钮点击事件
			holder.click.cpos = position;
			holder.check.cpos = position;
			// Re-tagging on every bind keeps the dismiss listener's tag lookup pointed at the row
			// now showing this position.
			holder.more.setTag("checkboxmore" + position);

			// INVISIBLE rather than GONE keeps the row layout the same for the user's own posts.
			holder.zan
					.setVisibility((vo.user_id == userVo.userId) ? View.INVISIBLE
							: View.VISIBLE);// 自己发布的取消赞
			try {
				holder.time.setVisibility(View.VISIBLE);
				DateUtils now = new DateUtils();
				DateUtils time = new DateUtils(vo.ci_date,
						"yyyy-MM-dd HH:mm:ss");
				DateUtils.D_Values dv = now.dValue(time);
				// A day difference below 1 shows only HH:mm, and anything older shows yyyy-MM-dd.
				// A date that fails to parse hides the time view.
				if (dv.day_dv < 1) {
					holder.time.setText(time.getString("HH:mm"));
				} else {
					holder.time.setText(time.getString("yyyy-MM-dd"));
				}
			} catch (Exception e) {
				e.printStackTrace();
				holder.time.setVisibility(View.INVISIBLE);
			}

			// The name is looked up among classmates and falls back to the current user for the
			// user's own posts. Otherwise it shows "匿名", the anonymous label.
			UserVo user = application.getUserUtil().getUserFromClassMate(
					vo.user_id);
			if (user == null && vo.user_id == userVo.userId)
				user = userVo;
			holder.nametitle.setText((user == null ? "匿名" : user.getUserName())
					+ "-" + vo.ci_title);
			holder.info.setText(vo.ci_content);

			// A recycled view may still hold child views from another row, so they are cleared
			// before binding.
			holder.returns.removeAllViews();

			// 图片
			List<String> listImageUrls = new ArrayList<String>();
			if (!TextUtils.isEmpty(vo.ci_image1))
				listImageUrls.add(vo.ci_image1);
			if (!TextUtils.isEmpty(vo.ci_image2))
				listImageUrls.add(vo.ci_image2);
			if (!TextUtils.isEmpty(vo.ci_image3))
				listImageUrls.add(vo.ci_image3);
			if (!TextUtils.isEmpty(vo.ci_image4))
				listImageUrls.add(vo.ci_image4);
			if (!TextUtils.isEmpty(vo.ci_image5))
				listImageUrls.add(vo.ci_image5);
			if (!TextUtils.isEmpty(vo.ci_image6))
				listImageUrls.add(vo.ci_image6);
			holder.cuImageSix.setListImageUrls(listImageUrls, width3, height3);
			// 上传图片点击跳转
			holder.cuImageSix
					.setCUImageClickListener(new CUImageSix.CUImageClickListener() {
						@Override
						public void onImageClicked(View view, int position,
								String imageUrl) {
							// Builds a "|"-joined list with a trailing "|" (for two images,
							// "a|b|"). When the post has no images, nothing is opened.
							String iString = "";

							// 图片
							if (!TextUtils.isEmpty(vo.ci_image1))
								iString += vo.ci_image1 + "|";
							if (!TextUtils.isEmpty(vo.ci_image2))
								iString += vo.ci_image2 + "|";
							if (!TextUtils.isEmpty(vo.ci_image3))
								iString += vo.ci_image3 + "|";
							if (!TextUtils.isEmpty(vo.ci_image4))
								iString += vo.ci_image4 + "|";
							if (!TextUtils.isEmpty(vo.ci_image5))
								iString += vo.ci_image5 + "|";
							if (!TextUtils.isEmpty(vo.ci_image6))
								iString += vo.ci_image6 + "|";
							if (!TextUtils.isEmpty(iString)) {
								Intent intent = new Intent(MsgTrendsActivity.this,
										ImagePagerActivity.class);
								intent.putExtra("position", position - 1);
								intent.putExtra("intent_obj", iString);
								startActivity(intent);
							}
						}
					});

			// 加载头像
			holder.pic.setImageResource(R.drawable.xk);
			if (user != null && user.gu_avatar != null
					&& user.gu_avatar.length() > 0) {
				final String imgTag = user.gu_avatar + position;
				holder.pic.setTag(imgTag);
				new ImageLoader(context, user.gu_avatar, width, height,
						new ImageLoader.Callback() {

							@Override
							public void postLoad(ImageLoader loader) {
								ImageView temp = (ImageView) mPullToRefreshListView
										.findViewWithTag(imgTag);
								if (temp != null) {
									if (loader.bitmap == null)
										temp.setBackgroundResource(MyApplication.getDefaultAvatar());
									else
										temp.setImageBitmap(ImageLoader
												.getRoundedCornerBitmap(loader.bitmap));
								}
							}
						}).execute(0);
			} else {
				// Clearing the tag stops a pending load started for this view's previous row from
				// finding it.
				holder.pic.setTag(null);
				holder.pic.setBackgroundResource(MyApplication.getDefaultAvatar());
			}
			return convertView;
		}

		/**
		 * addDatas, setDatas and both removeData overloads call notifyDataSetChanged; addData does
		 * not, so its callers must call it themselves.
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

		public void addData(DataItem data) {
			viewDataList.add(data);
		}

		public void removeData(DataItem data) {
			viewDataList.remove(data);
			notifyDataSetChanged();
		}

		public void removeData(int pos) {
			viewDataList.remove(pos);
			notifyDataSetChanged();
		}

		public void clearDatas() {
			viewDataList.clear();
			notifyDataSetChanged();
		}

		class Click implements View.OnClickListener {

			int cpos;

			@Override
			public void onClick(View arg0) {
				switch (arg0.getId()) {
				case R.id.buttonZan:// 赞
					final ClassInfoVo vo = (ClassInfoVo) viewDataList
							.get(cpos);
					try {
						List<DataItem> datas = MyApplication.getInstance_2()
								.getUpsDao()
								.getUpsByUser(4, vo.ci_id, userVo.userId);
						// If the user already liked this post, a toast shows and the break leaves
						// the switch. A failing DAO lookup is ignored, and the like is sent.
						if (datas.size() > 0) {
							Toast.makeText(context, "已经点赞", Toast.LENGTH_SHORT)
									.show();
							break;
						}
					} catch (Exception e) {
						// 查询失败时照常点赞
					}
					// Each request field is copied into uvo, so FavoriteTask can record exactly
					// this like after the server accepts it.
					FavoriteTask task = new FavoriteTask(context, true);
					task.uvo = new UpsVo();
					List<NameValuePair> list = new ArrayList<NameValuePair>();
					list.add(new BasicNameValuePair("su_type", "4"));
					task.uvo.std_type = 4;
					list.add(new BasicNameValuePair("su_src_id", String
							.valueOf(vo.ci_id)));
					task.uvo.std_id = vo.ci_id;
					list.add(new BasicNameValuePair("user_id", String
							.valueOf(userVo.userId)));
					task.uvo.up_id = userVo.userId;
					String url = "http://203.0.113.10:83/service/StudentInfo/PostUp.svc";// 赞
					task.execute(url, list);
					break;
				case R.id.buttonPl:// 评论

					final ClassInfoVo vo1 = (ClassInfoVo) viewDataList
							.get(cpos);
					// This opens the same reply screen as a row tap with request code 2, so
					// onActivityResult reloads from the server on RESULT_OK.
					Intent intent = new Intent(context,
							MsgTrendsReplyActivity.class);
					intent.putExtra("VO", vo1);
					startActivityForResult(intent, 2);
					break;
				default:
					break;
				}
			}
		}

		/**
		 * 选择确认
		 */
		class Check implements CompoundButton.OnCheckedChangeListener {

			int cpos;

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				// Checking a row's box makes that row the current pos and rebuilds the menu.
				// Favorite is offered only if the post is not in favIds, share always, and delete
				// only for the user's own posts. The menu opens 25 px below the checkbox.
				if (arg1) {
					pos = cpos;
					final ClassInfoVo vo = (ClassInfoVo) viewDataList
							.get(cpos);
					morePop.adapter.clearDatas();
					if (!favIds.contains(vo.ci_id)) {// 收藏
						PopVo pvo = new PopVo();
						pvo.id = 0;
						pvo.title = "收藏";
						morePop.adapter.addData(pvo);
					}
					PopVo pvo = new PopVo();
					pvo.id = 1;
					pvo.title = "分享";
					morePop.adapter.addData(pvo);
					if (vo.user_id == userVo.userId) {// 删除
						PopVo pvo1 = new PopVo();
						pvo1.id = 2;
						pvo1.title = "删除";
						morePop.adapter.addData(pvo1);
					}
					morePop.adapter.notifyDataSetChanged();
					morePop.showAsDropDown(arg0, 0, 25);
				} else {
					morePop.dismiss();
				}
			}
		}

	}

	/**
	 * Unchecking fires onCheckedChanged, which calls dismiss on the already closing popup.
	 */
	PopupWindow.OnDismissListener onDismissListener = new PopupWindow.OnDismissListener() {

		@Override
		public void onDismiss() {
			checkBox.setChecked(false);
			add.setChecked(false);
		}
	};

	AdapterView.OnItemClickListener listPopClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			// The title text changes on every pick, but a reload happens only when the chosen id
			// differs from classId. The reload starts from page 0, keeps the current search text,
			// and uses the server when online and the cache otherwise.
			checkBox.setText(listClass.adapter.getItem(position).title);
			int _classId = listClass.adapter.getItem(position).id;
			listClass.dismiss();
			if (_classId != classId) {
				page = 0;
				classId = _classId;
				className = listClass.adapter.getItem(position).title;
				boolean isConnect = StringUtils.netWorkCheck(context);
				if (isConnect) {
					// 班级ID获取动态信息
					getClassInfos(edtSearch.getText().toString(), true);
				} else {
					getLocalClassInfos(edtSearch.getText().toString(), true);
				}
			}
		}
	};

	AdapterView.OnItemClickListener sharePopClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// arg2, the picked item's position, is passed to MMShare as the share target. The post
			// comes from the class-info cache, so it must be among the cached rows to be found.
			MMShare share = MMShare.getInstance();
			share.setContext(context);
			share.setMessage_id(message_id);
			ClassInfoVo civ = MyApplication.getInstance_2().getClassInfoDao()
					.getClassInfo(message_id);
			share.sendShare(arg2, 0, null, civ, context);
			sharePop.dismiss();
		}
	};

	AdapterView.OnItemClickListener operatePopClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// Ids match the items built in onCreate. Id 1 opens the sending screen with request 1,
			// and a result of 1 reloads the list. Id 0 opens the search bar, removing the title
			// listeners and hiding the title widgets until the back key restores them.
			int id = operatePop.adapter.getItem(arg2).id;
			Intent intent = null;
			switch (id) {
			case 0:// 搜索框
				llSearch.setVisibility(View.VISIBLE);
				checkBox.setOnCheckedChangeListener(null);
				add.setOnCheckedChangeListener(null);
				back.setOnClickListener(null);
				checkBox.setVisibility(View.INVISIBLE);
				add.setVisibility(View.INVISIBLE);
				back.setVisibility(View.INVISIBLE);
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// 得到InputMethodManager的实例
				imm.showSoftInput(edtSearch, 0);
				break;
			case 1:// 发布帖子
				intent = new Intent(context, MsgTrendsSendActivity.class);
				intent.putExtra("classId", classId);
				intent.putExtra("className", className);
				startActivityForResult(intent, 1);
				break;
			case 2:// 我的收藏
				intent = new Intent(context, MsgTrendsFavoriteActivity.class);
				startActivity(intent);
				break;
			default:
				break;
			}
			operatePop.dismiss();
		}
	};

}
