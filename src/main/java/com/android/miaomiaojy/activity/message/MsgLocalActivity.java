/*
 * Shows a pull-to-refresh list of type-2 news for one of the user's classes or for all of them,
 * with each news row preceded by a date separator row. On start, on a class change or on a search,
 * it either requests pages of ten from the news service or reads them from the local news
 * database. The choice depends on connectivity and, on start, on how old the last server refresh
 * is. A server first page replaces the cached type-2 rows and the stored refresh time, so later
 * offline reads show that data. The fields page, searchText and hasMore carry paging state between
 * the pull gestures, the class popup, the search bar and a handler registered with TcpService that
 * reloads from the database.
 */
package com.android.miaomiaojy.activity.message;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

@SuppressLint("UseSparseArrays")
public class MsgLocalActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener,
        AdapterView.OnItemClickListener, View.OnClickListener {

    private LayoutInflater inflater;
    private Context context;
    /**
     * True when the last page loaded held ten rows, so pulling up requests another page; false
     * makes pull-up only end the refresh animation.
     */
    private boolean hasMore;
    private boolean canLoad;
    private PullToRefreshListView mPullToRefreshListView = null;
    /**
     * Zero-based index of the next page of ten items to load. It is reset to 0 before any reload
     * that should replace the list, and it grows only after a full page arrives.
     */
    private int page = 0;
    /**
     * Search term for the rows now shown. It is set whenever page 0 is loaded, and pull-up reuses
     * it so later pages keep the same filter.
     */
    private String searchText;

    private LinearLayout llSearch;
    private EditText edtSearch;
    private Button btnSearch;

    private SeparatorAdapter adapter;
    private CheckBox checkBox;
    private ListPop listPop;
    /**
     * Class whose news is shown; -1 stands for the 全部 entry, which sends the user's own ids
     * instead of one class's.
     */
    private int classId;

    private TextView back;
    private Button search;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        inflater = LayoutInflater.from(context);
        setContentView(R.layout.activity_msglocal);

        loadingView = findViewById(R.id.loading_view);


        initPullRefreshListView();

        listPop = new ListPop(context);
        listPop.setOnDismissListener(onDismissListener);
        listPop.setItemClickListener(listPopClickListener);

        back = (TextView) findViewById(R.id.titleLeft);
        back.setText("本地信息");
        back.setOnClickListener(this);

        search = (Button) findViewById(R.id.titlemid);
        search.setVisibility(View.INVISIBLE);
        search.setOnClickListener(this);
        llSearch = (LinearLayout) findViewById(R.id.LinearLayoutsearch);
        edtSearch = (EditText) findViewById(R.id.editTextsearch);
        btnSearch = (Button) findViewById(R.id.buttonsearch);
        btnSearch.setOnClickListener(this);
        llSearch.setVisibility(View.GONE);

        checkBox = (CheckBox) findViewById(R.id.titleRight);
        checkBox.setOnCheckedChangeListener(this);

        adapter = new SeparatorAdapter();

        MyApplication myApplication = (MyApplication) this.getApplicationContext();


        mPullToRefreshListView.setAdapter(adapter);
        mPullToRefreshListView.setOnItemClickListener(this);

        List<ClassVo> classes = myApplication.getUserUtil().getClasses();
        // A 全部 entry with id -1 goes first only when the user has more than one class; with a
        // single class the popup holds just that class.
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
        // The first popup entry is the initial selection, so with several classes the screen opens
        // on 全部 with classId -1.
        checkBox.setText(listPop.adapter.getItem(0).title);
        classId = listPop.adapter.getItem(0).id;

        canLoad = true;
        getNews();
        // Installs socketHandler so pushed news can reload this list; onDestroy sets the field
        // back to null.
        TcpService.localNewsHandler = socketHandler;

    }

    private void initPullRefreshListView() {
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.plist);
        // BOTH lets the list be pulled down to reload and pulled up to load the next page.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {

                Mlog.v(":::: onRefresh");
                if (PullToRefreshBase.Mode.PULL_FROM_START == refreshView.getCurrentMode()) {
                    // 下拉刷新

                    page = 0;
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }

                    GetNews(null, false);
                } else if (PullToRefreshBase.Mode.PULL_FROM_END == refreshView.getCurrentMode()) {
                    // 上拉加载更多
                    if (!hasMore) {
                        // With no more pages, no request is made; the FakeTask callback only ends
                        // the refresh animation and redraws the list.
                        FakeTask fakeTask = new FakeTask(MsgLocalActivity.this, new RespCallback() {

                            @Override
                            public void onFinished(Object result) {

                                mPullToRefreshListView.onRefreshComplete();
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }

                            }
                        });
                        FakeTask.executeMyAsyncTask(fakeTask, 0);
                    } else {
                        // Loads the next page with the stored search term; page already points
                        // past the last loaded page.
                        GetNews(searchText, false);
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

    private void getNews() {

        // Offline, the first load always comes from the database.
        boolean isConnect = StringUtils.netWorkCheck(context);
        if (!isConnect) {
            GetLocalNews(null, true);

        } else {

            MyApplication myApplication = (MyApplication) this.getApplicationContext();

            String refreshDate = myApplication.getConstants().getLocalNewsRefreshDate();
            if (refreshDate != null && refreshDate.length() >= 0) {
                long now = new Date().getTime();
                try {
                    DateUtils du = new DateUtils(refreshDate, "yyyy-MM-dd HH:mm:ss");
                    long last = du.getDate().getTime();
                    // 5 * 60 * 1000 is 300000 ms. For example, a refresh stored at 10:00:00 reads
                    // locally at 10:04:59 and fetches at 10:05:01. A date that fails to parse
                    // falls through to the catch and fetches from the server.
                    if (now - last > 5 * 60 * 1000) {
                        GetNews(null, true);
                    } else {
                        GetLocalNews(null, true);
                    }
                } catch (Exception e) {
                    GetNews(null, true);
                }
            } else {
                GetNews(null, true);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Removes the push handler that onCreate installed.
        TcpService.localNewsHandler = null;
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {


        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back first closes the search bar. It restores the title controls and the
                // listeners that onClick removed, hides the keyboard and consumes the event so the
                // activity stays open.
                if (llSearch.getVisibility() == View.VISIBLE) {
                    llSearch.setVisibility(View.GONE);
                    checkBox.setOnCheckedChangeListener(this);
                    search.setOnClickListener(this);
                    back.setOnClickListener(this);
                    checkBox.setVisibility(View.VISIBLE);
                    search.setVisibility(View.VISIBLE);
                    back.setVisibility(View.VISIBLE);
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    return true;
                } else {
                    return super.onKeyDown(keyCode, event);
                }
            default:
                return super.onKeyDown(keyCode, event);
        }

    }

    AdapterView.OnItemClickListener listPopClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(android.widget.AdapterView<?> parent, View view,
                int position, long id) {
            checkBox.setText(listPop.adapter.getItem(position).title);
            listPop.dismiss();

            int newClassId = listPop.adapter.getItem(position).id;
            // Picking the class already shown changes nothing. A new class restarts at page 0 with
            // no search term, loading from the server when online and from the database otherwise.
            if (classId != newClassId) {
                classId = newClassId;
                page = 0;
                boolean isConnect = StringUtils.netWorkCheck(context);
                if (isConnect) {
                    GetNews(null, true);
                } else {
                    GetLocalNews(null, true);
                }
            }
        }
    };

    PopupWindow.OnDismissListener onDismissListener = new PopupWindow.OnDismissListener() {

        @Override
        public void onDismiss() {
            // Keeps the title checkbox in step with the popup however it closes. Unchecking calls
            // onCheckedChanged, which calls dismiss again.
            checkBox.setChecked(false);
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlemid:
                // Enters search mode: it shows the search bar and keyboard and takes the listeners
                // off the hidden title controls, so they stay inert until onKeyDown restores them.
                llSearch.setVisibility(View.VISIBLE);
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(edtSearch, 0);
                // 隐藏控件
                checkBox.setOnCheckedChangeListener(null);
                search.setOnClickListener(null);
                back.setOnClickListener(null);
                checkBox.setVisibility(View.INVISIBLE);
                search.setVisibility(View.INVISIBLE);
                back.setVisibility(View.INVISIBLE);
                break;
            case R.id.buttonsearch:
                String str = edtSearch.getText().toString().trim();
                if (str != null && str.length() > 0) {
                    // A non-empty term restarts at page 0 so the search result replaces the list;
                    // offline, the database is searched instead.
                    page = 0;
                    boolean isConnect = StringUtils.netWorkCheck(context);
                    if (!isConnect) {
                        GetLocalNews(str, true);
                    } else {
                        GetNews(str, true);
                    }
                } else {
                    Toast.makeText(context, "请输入查询内容", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                // Any other view with this listener, here the title back text, closes the
                // activity.
                finish();
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The checkbox works as the popup toggle: checking opens the class list below it, and
        // unchecking closes it.
        if (isChecked) {
            listPop.showAsDropDown(checkBox);
        } else {
            listPop.dismiss();
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        boolean isConnect = StringUtils.netWorkCheck(context);
        if (!isConnect) {
            // Opening a news item needs the network; offline, a tap only shows a toast.
            Toast.makeText(context, "请检查网络！", Toast.LENGTH_SHORT).show();
        } else {

            // The -1 skips the header row that the pull-to-refresh list places ahead of the
            // adapter rows. Separator rows are disabled by isEnabled, so a clicked row is a
            // NewsVo.
            NewsVo bean = (NewsVo) adapter.getItem(position - 1);
            if (bean.news_url != null && bean.news_url.length() > 0) {
                Intent in = new Intent(context, WebViewShareActivity.class);
                // Both the URL and the whole item are passed to WebViewShareActivity.
                in.putExtra("content_url", bean.news_url);
                in.putExtra("news", bean);
                startActivity(in);
            } else {
                Toast.makeText(context, "无效网址！", Toast.LENGTH_SHORT).show();
            }

        }

    }

    /**
     * Holds a flat list in which each news item takes two rows: its publish date as a separator,
     * then the item itself. Rows 0, 2 and 4 are dates and rows 1, 3 and 5 are news. viewTypeMap
     * records each position's type and must stay aligned with viewDataList, which the add and
     * clear methods keep in step.
     */
    class SeparatorAdapter extends BaseAdapter {

        public static final int VIEW_TYPE_ITEM = 0;
        public static final int VIEW_TYPE_SEP = 1;
        private static final int VIEW_TYPE_COUNT = 2;
        public Map<Integer, Integer> viewTypeMap = new HashMap<Integer, Integer>();
        public List<Object> viewDataList = new ArrayList<Object>();
        /**
         * The image width is the screen width minus 30dp, and the height is two fifths of it, with
         * the integer division done first. For example, a width of 1033 gives 1033 / 5 = 206, then
         * 412.
         */
        public int width = MainActivity.screenWidth - HardwareUtils.dip2px(context, 30);
        public int height = width / 5 * 2;


        public SeparatorAdapter() {
            super();
        }

        @Override
        public int getItemViewType(int position) {
            // Every index is recorded by addBodyItem or addSeparatorItem when its row is added, so
            // each valid position has a map entry.
            return viewTypeMap.get(position);
        }

        @Override
        public boolean isEnabled(int position) {
            // Separator rows can't be clicked or selected, which is what allows onItemClick to
            // cast the row to NewsVo.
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
            int type = getItemViewType(position);
            // Views are recycled per type, since getViewTypeCount returns 2. A new view gets its
            // holder stored as its tag, and a recycled view reuses that holder.
            if (convertView == null) {

                switch (type) {
                    case VIEW_TYPE_ITEM:
                        holder = new ViewHolderItem();
                        convertView = inflater.inflate(R.layout.listview_sepitem, null);
                        ((ViewHolderItem) holder).title = (TextView) convertView.findViewById(R.id.textViewseptitle);
                        ((ViewHolderItem) holder).img = (ImageView) convertView.findViewById(R.id.imageViewPic);
                        // Gives every picture the same fixed box from width and height;
                        // CENTER_CROP fills it without distortion.
                        RelativeLayout.LayoutParams para = (RelativeLayout.LayoutParams) ((ViewHolderItem) holder).img.getLayoutParams();
                        para.width = width;
                        para.height = height;
                        ((ViewHolderItem) holder).img.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        ((ViewHolderItem) holder).imgTitle = (TextView) convertView.findViewById(R.id.textViewvimgTitle);
                        ((ViewHolderItem) holder).info = (TextView) convertView.findViewById(R.id.textViewsepinfo);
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
            String data = (String) viewDataList.get(position);
            ((ViewHolderSep) holder).sep.setText(data);
        }

        private void setItem(ViewHolder holder, final int position) {
            NewsVo data = (NewsVo) viewDataList.get(position);

            ViewHolderItem viewHolder = ((ViewHolderItem) holder);
            viewHolder.info.setText(data.news_subtitle);
            // Items with an image show the picture with the title in imgTitle; items without one
            // show the plain title. All three visibilities are set each time because the row may
            // be recycled from the other case.
            if (data.news_image != null
                    && data.news_image.length() > 0) {
                viewHolder.title.setVisibility(View.GONE);
                viewHolder.img.setVisibility(View.VISIBLE);
                viewHolder.imgTitle.setVisibility(View.VISIBLE);
                viewHolder.imgTitle.setText(data.news_title);
                String tag = data.news_image + position;
                viewHolder.img.setTag(tag);
                // Hands the load to UniversalImageLoadTool, with default_image_grey as the
                // fallback image.
                UniversalImageLoadTool.disPlay(data.news_image, new RotateImageViewAware(viewHolder.img, data.news_image), R.drawable.default_image_grey);
            } else {
                viewHolder.title.setVisibility(View.VISIBLE);
                viewHolder.img.setVisibility(View.GONE);
                viewHolder.imgTitle.setVisibility(View.GONE);
                viewHolder.title.setText(data.news_title);
            }
        }

        public void addBodyItem(NewsVo item) {
            viewDataList.add(item);
            // After the add, the new row's index is size - 1, so the map entry matches its
            // position.
            viewTypeMap.put(viewDataList.size() - 1, VIEW_TYPE_ITEM);
        }

        public void addSeparatorItem(String item) {
            viewDataList.add(item);
            viewTypeMap.put(viewDataList.size() - 1, VIEW_TYPE_SEP);
        }

        /**
         * Both collections are cleared together so positions and types stay aligned, and
         * notifyDataSetChanged empties the list at once.
         */
        public void clearDatas() {
            viewDataList.clear();
            viewTypeMap.clear();
            notifyDataSetChanged();
        }


        abstract class ViewHolder {
        }

        class ViewHolderItem extends ViewHolder {
            public TextView title;
            public ImageView img;
            public TextView imgTitle;
            public TextView info;
        }

        class ViewHolderSep extends ViewHolder {
            public TextView sep;

        }
    }

    /**
     * Created with the no-argument Handler constructor as an activity field, so it runs on the
     * thread that builds the activity and can update views.
     */
    private final Handler socketHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A push carries only a news id. The list reloads only if that id is already in the
            // local database, and then it loads page 0 with no search term and no loading view.
            int newsId = msg.getData().getInt("PUSH_NEWS_ID");

            NewsVo news = MyApplication.getInstance_2().getNewsDao().getNews(newsId);
            if (news != null) {
                page = 0;
                GetLocalNews(null, false);
            }
        }
    };

    private void GetNews(final String str, final boolean isShowLoadingView) {
        // The offline toast does not stop the request; it is still sent.
        boolean isConnect = StringUtils.netWorkCheck(context);
        if (!isConnect) {
            toastShort(getString(R.string.network_connect_fail));
        }
        // Only a first-page load changes the active search term; pull-up passes searchText back in
        // as str.
        if (page == 0) {
            searchText = str;
        }
        if (page == 0 && isShowLoadingView) {
            showLoadingView();
        }
        GetNewsTask task = new GetNewsTask(context, false, new GetNewsTask.NewsCallback() {
            @Override
            public void precessResult(String serverDate, List<DataItem> detail, int rowCount) {

                canLoad = true;
                hideLoadingView();
                mPullToRefreshListView.onRefreshComplete();
                // A null or empty result only ends the refresh. The stored rows and page stay as
                // they were; an empty first page clears the shown rows and hasMore.
                if (detail != null && detail.size() > 0) {
                    // rowCount -1 is treated as a server error: the list, page and cache stay as
                    // they were.
                    if (rowCount == -1) {
                        canLoad = true;
                        Toast.makeText(context, "服务器错误！", Toast.LENGTH_SHORT).show();
                    } else {

                        // A server first page replaces the shown rows, the cached type-2 rows in
                        // the database and the refresh time that getNews compares against.
                        if (page == 0) {
                            adapter.clearDatas();
                            MyApplication.getInstance_2().getNewsDao().deletesByType(2);

                            MyApplication myApplication = (MyApplication) MsgLocalActivity.this.getApplicationContext();
                            myApplication.getConstants().setLocalNewsRefreshDate(serverDate);
                        }

                        if (detail != null) {
                            if (page == 0) {
                                // Only the first page is written to the database, so offline reads
                                // see just the items of the last page-0 refresh.
                                MyApplication.getInstance_2().getNewsDao().insertNewses(detail, 2);
                            }

                            int count = detail.size();
                            for (int i = 0; i < count; i++) {
                                NewsVo item = (NewsVo) detail.get(i);
                                adapter.addSeparatorItem(item.publish_date);
                                adapter.addBodyItem(item);
                            }
                            adapter.notifyDataSetChanged();

                            // A short page means the end. For example, 7 items leave page
                            // unchanged and set hasMore false, while 10 items move page from 0 to
                            // 1 so the next request asks for start 10, end 20.
                            if (count < 10) {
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
                    // The clearing also needs rowCount to be 1; an empty first page with any other
                    // rowCount leaves the rows shown.
                    if (page == 0 && rowCount == 1) {
                        adapter.clearDatas();
                        hasMore = false;
                    }
                }
            }

        });
        List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
        valuePairs.add(new BasicNameValuePair("typeId", "2"));
        MyApplication myApplication = (MyApplication) MsgLocalActivity.this.getApplicationContext();
        // For 全部 (-1), the user's own class, province, city, county and school ids are sent; for a
        // specific class, the ids come from that class's record.
        if (classId == -1) {
            UserUtil userInfoVo = myApplication.getUserUtil();
            valuePairs.add(new BasicNameValuePair("classId", userInfoVo.myClassId));
            valuePairs.add(new BasicNameValuePair("provinceId", userInfoVo.myProvinceId));
            valuePairs.add(new BasicNameValuePair("cityId", userInfoVo.myCityId));
            valuePairs.add(new BasicNameValuePair("countyId", userInfoVo.myCountyId));
            valuePairs.add(new BasicNameValuePair("schoolId", userInfoVo.mySchoolId));
        } else {
            ClassVo school = myApplication.getUserUtil().getClassById(classId);

            valuePairs.add(new BasicNameValuePair("provinceId", String.valueOf(school.provinceId)));
            valuePairs.add(new BasicNameValuePair("cityId", String.valueOf(school.cityId)));
            valuePairs.add(new BasicNameValuePair("countyId", String.valueOf(school.countyId)));
            valuePairs.add(new BasicNameValuePair("schoolId", String.valueOf(school.schoolId)));
            valuePairs.add(new BasicNameValuePair("classId", String.valueOf(school.classId)));
        }

        if (str != null && str.length() > 0) {
            valuePairs.add(new BasicNameValuePair("searchText", str));
        }
        // start and end give the row window for this page; for example, page 2 asks for start 20,
        // end 30.
        valuePairs.add(new BasicNameValuePair("start", String.valueOf(page * 10)));
        valuePairs.add(new BasicNameValuePair("end", String.valueOf((page + 1) * 10)));
        String url = "http://203.0.113.10:83/service/News/GetNews.svc";
        task.execute(url, valuePairs);

    }

    /**
     * 从本地数据库读取资讯数据
     */
    private void GetLocalNews(final String str, final boolean isShowLoadingView) {
        // Reads on the calling thread, filtered by classId, type 2 and the search term, at offset
        // page * 10 with at most 10 rows.
        if (page == 0 && isShowLoadingView) {
            showLoadingView();
        }
        if (page == 0) {
            searchText = str;
            // At page 0 the list is cleared before the query so the database result replaces it.
            adapter.clearDatas();
        }
        List<DataItem> detail = MyApplication.getInstance_2().getNewsDao().getNews(classId, 2, str, page * 10, 10);
        if (detail != null) {
            int count = detail.size();
            for (int i = 0; i < count; i++) {
                NewsVo item = (NewsVo) detail.get(i);
                adapter.addSeparatorItem(item.publish_date);
                adapter.addBodyItem(item);
            }
            adapter.notifyDataSetChanged();

            // Uses the same paging rule as GetNews. Because pull-up calls GetNews, the page after
            // a local load comes from the server when hasMore is true.
            if (count < 10) {
                hasMore = false;
            } else {
                hasMore = true;
                page++;
            }
        } else {
            // A null result ends paging but keeps whatever rows are already shown.
            hasMore = false;
        }

        // Always ends the loading view and the refresh animation, since this method is reached
        // from start-up, the popup, search and the push handler.
        hideLoadingView();
        mPullToRefreshListView.onRefreshComplete();
        canLoad = true;
    }
}
