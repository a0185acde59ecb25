/*
 * Lists a user's appraisals in a pull-to-refresh list that works from both ends, ten per page,
 * taken either from the server or from a local cache. onCreate picks the source: the cache when
 * offline or when the last server refresh is under five minutes old, the server otherwise. Both
 * loaders append rows to the shared adapter, set hasMore and advance page when more may follow. A
 * server load of the first page also replaces the cache and records the server's date as the
 * refresh time. Rows show a day header only where the day changes, and a row with a recording
 * plays it through one shared Player, downloading the file first when it is not on disk.
 */
package com.android.miaomiaojy.activity.grownote;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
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
import com.utils.json.studentinfo.GetAppraisesParser;
import com.utils.task.GetSoundTask;
import com.utils.vo.DataItem;
import com.utils.vo.studentinfo.AppraiseVo;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

@SuppressLint("UseSparseArrays")
public class GntReviewActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private LayoutInflater inflater;
    private Context context;
    private Resources resources;

    private PullToRefreshListView mPullToRefreshListView = null;

    MyAdapter adapter;

    /**
     * page also sets the offset of the next request, page*10; it is reset to 0 before a reload
     * from the top and raised only after a load that suggests more rows remain.
     */
    private int page = 0;// 当前页数
    private boolean hasMore;// 是否有更多 当hasMore为false时，代表已经没有更多记录可显示
    private boolean canLoad;// 是否可以加载 不在加载数据时 canLoad为true可以加载数据，否则不可以加载数据

    /** The day (time cut to midnight) of the last review shown; 0 with none, or when its date fails to parse. */
    private long lastShownDay() {
        if (adapter.getCount() > 0) {
            try {
                return new DateUtils(adapter.getItem(adapter.getCount() - 1).aps_date, "yyyy-MM-dd HH:mm:ss").setTime(0, 0, 0).getLong();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        resources = this.getResources();

        this.inflater = LayoutInflater.from(this.context);

        setContentView(R.layout.activity_gntreview);
        loadingView = findViewById(R.id.loading_view);
        initPullRefreshListView();

        adapter = new MyAdapter();
        mPullToRefreshListView.setAdapter(adapter);
        mPullToRefreshListView.setOnItemClickListener(this);

        // Chooses where the first page comes from. Offline reads the cache; with no stored refresh
        // date the server is asked. Otherwise the stored date is compared with now: more than five
        // minutes (300000 ms) goes to the server, while a refresh 3 minutes ago (180000 ms) reads
        // the cache. A date that fails to parse also falls back to the server.
        MyApplication application = (MyApplication) getApplicationContext();
        canLoad = true;
        boolean isConnect = StringUtils.netWorkCheck(context);
        if (!isConnect) {
            getLocalAppraises(true);
        } else {
            String refreshDate = application.getConstants().getReviewRefreshDate();
            if (refreshDate == null || refreshDate.length() < 0) {
                getAppraises(true);
            } else {
                long now = new Date().getTime();
                DateUtils dateUtils;
                try {
                    dateUtils = new DateUtils(refreshDate, "yyyy-MM-dd HH:mm:ss");
                    long last = dateUtils.getDate().getTime();
                    if (now - last > 1000 * 60 * 5) {
                        getAppraises(true);
                    } else {
                        getLocalAppraises(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    getAppraises(true);
                }
            }

        }
    }

    private void initPullRefreshListView() {
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.ListViewreview);
        // BOTH enables pulling at the top to reload and at the bottom to fetch the next page.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);

        // Set a listener to be invoked when the list should be refreshed.
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                Mlog.v(":::: onRefresh");

                // A pull from the top restarts at page 0 without clearing rows here; the old rows
                // stay until onPostExecute clears them for page 0. A pull from the bottom asks for
                // the current page value, the next one not yet shown. Neither shows the full
                // loading view.
                if (PullToRefreshBase.Mode.PULL_FROM_START == refreshView.getCurrentMode()) {
                    page = 0;

                    if (adapter != null)
                        adapter.notifyDataSetChanged();

                    getAppraises(false);
                } else if (PullToRefreshBase.Mode.PULL_FROM_END == refreshView.getCurrentMode()) {
                    getAppraises(false);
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

    /**
     * Static, so it is shared by every instance. onResume reloads from the first page when it is
     * set and clears it on every resume, so each setting causes one reload.
     */
    public static boolean isFlush = false;

    @Override
    protected void onResume() {
        super.onResume();
        if (isFlush) {
            this.reDo();
        }
        isFlush = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops any playing recording once the screen is no longer visible; player stays null
        // until a recording is first tapped.
        if (this.player != null) {
            this.player.stop();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Subtracts one from the list position to get the adapter index, so list position 1 opens
        // item 0; the reply screen receives both the id and the whole appraisal.
        AppraiseVo vo = adapter.getItem(position - 1);
        Intent intent = new Intent(this.context, GntReviewReplyActivity.class);
        intent.putExtra("appraiseId", vo.aps_id);
        intent.putExtra("appraiseVo", vo);
        System.out.println(vo.aps_date);
        this.startActivity(intent);
    }

    private void getAppraises(boolean isShowLoadingView) {
        // Being offline only shows a toast; the request below is still sent.
        boolean isConnect = StringUtils.netWorkCheck(context);
        if (!isConnect) {
            this.toastShort(this.getString(R.string.network_connect_fail));
        }
        // The full loading view appears only for the first page, and only when the caller asks for
        // it.
        if (page == 0 && isShowLoadingView) {
            showLoadingView();
        }
        GetAppraisesTask task = new GetAppraisesTask(context, false);
        MyApplication application = (MyApplication) getApplicationContext();
        // {“user_id”:”1”,”start”:”0”,”end”:”10”}
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("user_id", String.valueOf(application.getUserUtil().getUserVo().userId)));
        // start and end bound a ten-row window, e.g. page 2 asks for start 20 and end 30. The
        // answer is handled by GetAppraisesTask.onPostExecute, which is where page advances.
        list.add(new BasicNameValuePair("start", String.valueOf(page * 10)));
        list.add(new BasicNameValuePair("end", String.valueOf(page * 10 + 10)));
        String url = "http://203.0.113.10:83/service/prompt/appraise/Queryappraise.svc";
        task.execute(url, list);
    }

    private void getLocalAppraises(boolean isShowLoadingView) {
        if (page == 0 && isShowLoadingView) {
            showLoadingView();
        }
        // Reads up to ten cached rows from offset page*10 synchronously, e.g. page 1 reads rows 10
        // to 19.
        List<DataItem> datas = MyApplication.getInstance_2().getAppraiseDao().getAppraises(page * 10, 10);

        // Page 0 replaces the shown rows; later pages append to them.
        if (page == 0) {
            adapter.clearDatas();
        }

        if (datas != null) {
            long time = lastShownDay();
            AppraiseVo item;
            for (DataItem dataItem : datas) {
                item = (AppraiseVo) dataItem;
                long temp = 0;
                DateUtils dateUtils;
                try {
                    dateUtils = new DateUtils(item.aps_date, "yyyy-MM-dd HH:mm:ss").setTime(0, 0, 0);
                    temp = dateUtils.getLong();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A row shows its date only when its day, with the time zeroed, differs from the
                // previous row's, the previous page's last row for the first one. A date that
                // fails to parse counts as 0.
                adapter.addData(item, time != temp);
                time = temp;
            }

            adapter.notifyDataSetChanged();

            // Only a full page of ten means more may follow, so page advances only then. For
            // example, 7 rows sets hasMore false and leaves page unchanged, so the next request
            // uses the same offset.
            if (datas.size() < 10) {
                hasMore = false;
            } else {
                hasMore = true;
                this.page++;
            }
        } else {
            hasMore = false;
        }
        // This path has no asynchronous callback, so it ends the loading view and any pull
        // indicator itself.
        hideLoadingView();
        mPullToRefreshListView.onRefreshComplete();
        canLoad = true;
    }

    public void reDo() {
        // Reloads from the server starting at the first page and shows the loading view;
        // onPostExecute clears the old rows when page 0 arrives.
        this.page = 0;
        this.getAppraises(true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press goes to exitApp and returns the base class's isExitApp flag instead
        // of the default back handling; repeated key events fall through to super.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            this.exitApp();
            return isExitApp;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Adapter over viewDataList with a parallel map from row index to whether that row shows its
     * day header. Every row needs a map entry, which addData writes at the new last index.
     */
    class MyAdapter extends BaseAdapter {
        public List<AppraiseVo> viewDataList = new ArrayList<AppraiseVo>();
        public Map<Integer, Boolean> map = new HashMap<Integer, Boolean>();

        /**
         * Records which appraisals' recordings have been played. getView reads it to decide on the
         * unplayed marker, and OnClick writes to it after playing; both use the same (aps_id, 5)
         * key pair.
         */
        private SoundDao soundDao = MyApplication.getInstance_2().getSoundDao();

        int width = MainActivity.screenWidth / 4;
        int height = width;

        public MyAdapter() {
        }

        @Override
        public int getCount() {
            return this.viewDataList.size();
        }

        @Override
        public AppraiseVo getItem(int position) {
            return viewDataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.listview_gnt, null);

                holder.day = (TextView) convertView.findViewById(R.id.textViewdate);
                holder.yandm = (TextView) convertView.findViewById(R.id.textViewyear);
                holder.ifshow = (LinearLayout) convertView.findViewById(R.id.LinearLayouttext);

                holder.info = (LinearLayout) convertView.findViewById(R.id.LinearLayoutinfo);

                // The review layout is added into the info container once per new row; weight 1
                // lets it take the container's free space.
                View view = inflater.inflate(R.layout.listview_gnt_review, null);
                holder.info.addView(view);
                LinearLayout.LayoutParams pa = (LinearLayout.LayoutParams) view.getLayoutParams();
                pa.weight = 1;

                holder.title = (TextView) view.findViewById(R.id.TextViewtitle);
                holder.content = (TextView) view.findViewById(R.id.TextViewcontent);

                holder.voice = (TextView) view.findViewById(R.id.textViewtalkvoice);
                // One listener per row view, kept in the holder. getView rewrites its pos on every
                // bind because the view, and the listener with it, is reused for other positions.
                holder.onClick = new OnClick();
                holder.voice.setOnClickListener(holder.onClick);

                holder.sound = (ImageView) view.findViewById(R.id.imageViewtalksssss);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final AppraiseVo vo = this.viewDataList.get(position);

            // The unplayed marker is hidden by default and tagged with its position, so OnClick
            // can find it by tag and hide it after playback.
            holder.sound.setVisibility(View.GONE);
            final String tag = "sound" + position;
            holder.sound.setTag(tag);

            holder.onClick.pos = position;

            if (map.get(position) == true) {
                holder.ifshow.setVisibility(View.VISIBLE);
            } else {
                holder.ifshow.setVisibility(View.INVISIBLE);
            }
            // Rows without a recording hide the voice button. Otherwise the marker shows only
            // while soundDao has no entry for this appraisal.
            if (StringUtils.isEmpty(vo.aps_sound)) {
                holder.voice.setVisibility(View.GONE);
            } else {
                holder.voice.setVisibility(View.VISIBLE);
                int num = soundDao.getCount(vo.aps_id, 5);
                if (num > 0) {
                    holder.sound.setVisibility(View.GONE);
                } else {
                    holder.sound.setVisibility(View.VISIBLE);
                }
                StringBuffer sb = new StringBuffer();
                // The button text is the length, an apostrophe and spaces that widen the button
                // with the length. The loop appends a space before its break check, so at most 16
                // are added, e.g. length 5 gives 5 spaces and length 30 gives 16.
                for (int i = 0; i < vo.aps_sound_length; i++) {
                    sb.append(" ");
                    if (i >= 15)
                        break;
                }
                holder.voice.setText(String.valueOf(vo.aps_sound_length) + "'" + sb.toString());
            }

            DateUtils dateUtils;
            try {
                // The header shows the day as dd followed by 日 and the month as yyyy-MM. If the
                // date fails to parse, the texts keep whatever the recycled view showed before.
                dateUtils = new DateUtils(vo.aps_date, "yyyy-MM-dd HH:mm:ss");
                holder.day.setText(dateUtils.getString("dd") + "日");
                holder.yandm.setText(dateUtils.getString("yyyy-MM"));
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // Titles are cut at their first dash, e.g. "Math-Week 3" shows "Math"; titles
                // without a dash are shown whole.
                if (!TextUtils.isEmpty(vo.aps_title) && vo.aps_title.contains("-")) {
                    holder.title.setText(vo.aps_title.substring(0, vo.aps_title.indexOf("-")));
                } else {
                    holder.title.setText(vo.aps_title);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            holder.content.setText(vo.aps_content);

            return convertView;
        }

        public void addData(AppraiseVo data, boolean isChecked) {
            this.viewDataList.add(data);
            this.map.put(viewDataList.size() - 1, isChecked);
        }

        /**
         * Empties the rows and redraws; map keeps its old entries, which later addData calls
         * overwrite by index.
         */
        public void clearDatas() {
            this.viewDataList.clear();
            this.notifyDataSetChanged();
        }

        class ViewHolder {
            TextView yandm;
            TextView day;
            LinearLayout ifshow;

            LinearLayout info;
            TextView title;
            TextView content;

            TextView voice;
            ImageView sound;

            OnClick onClick;
        }

        /**
         * Plays the recording of row pos. The local file name is the MD5 of aps_sound plus .mp3 in
         * the voice folder, so one recording always maps to one file. A missing file is first
         * fetched by GetSoundTask with aps_sound and the target path, and playback starts only
         * when that task reports "1". A tap while the player is playing stops it instead of
         * starting another recording.
         */
        class OnClick implements android.view.View.OnClickListener {

            int pos;

            @Override
            public void onClick(View view) {
                final AppraiseVo vo = viewDataList.get(pos);
                String tempPath = "";
                try {
                    tempPath = MyApplication.SDCARD_VOICE_PATH + MD5Utils.encrypt(vo.aps_sound.getBytes()) + ".mp3";
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final String path = tempPath;
                final File file = new File(path);
                if (!file.exists()) {// 不存在
                    GetSoundTask task = new GetSoundTask(GntReviewActivity.this.getParent(), true, new GetSoundTask.Callback() {

                        @Override
                        public void precessResult(String result) {
                            if (!StringUtils.isEmpty(result) && result.equals("1")) {
                                if (player == null) {
                                    player = new Player(null);
                                }
                                player.wannaDo = new Player.WannaDo() {

                                    @Override
                                    public void wDo() {
                                    }
                                };
                                if (player.mediaPlayer != null && player.mediaPlayer.isPlaying()) {
                                    player.stop();
                                } else {
                                    player.playUrl(path);
                                    // After playback starts, the row's unplayed marker is hidden
                                    // if a view with that tag is still on screen. The appraisal is
                                    // then recorded in soundDao so later binds keep the marker
                                    // hidden.
                                    View soundView = mPullToRefreshListView.findViewWithTag("sound" + pos);
                                    if (soundView != null) {
                                        soundView.setVisibility(View.GONE);
                                    }
                                    soundDao.insert(vo.aps_id, 5);
                                }
                            } else {
                                Toast.makeText(context, "读取声音失败！", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    task.execute(vo.aps_sound, path);
                } else {
                    if (StringUtils.isEmpty(path)) {
                        Toast.makeText(context, "读取声音失败！", Toast.LENGTH_SHORT).show();
                    } else {
                        if (player == null) {
                            player = new Player(null);
                        }
                        player.wannaDo = new Player.WannaDo() {

                            @Override
                            public void wDo() {
                            }
                        };
                        if (player.mediaPlayer != null && player.mediaPlayer.isPlaying()) {
                            player.stop();
                        } else {
                            player.playUrl(path);
                            mPullToRefreshListView.findViewWithTag("sound" + pos).setVisibility(View.GONE);
                            soundDao.insert(vo.aps_id, 5);
                        }
                    }
                }

            }
        }

    }

    /**
     * A single Player shared by every row and by onStop; it is created on the first tap.
     */
    Player player;

    /**
     * Turns the server answer to getAppraises into rows, paging state and, for the first page, the
     * local cache.
     */
    class GetAppraisesTask extends HttpTask {

        public GetAppraisesTask(Context context, Boolean isShow) {
            super(context, isShow);
        }

        /* 任务结束后调用 */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            hideLoadingView();

            // Ends the loading view and the pull indicator before any early return, so an empty,
            // "-1" or failed answer still stops the progress display.
            mPullToRefreshListView.onRefreshComplete();

            if (result == null || result.length() <= 0) {
                canLoad = true;
                return;
            }
            if ("-1".equals(result)) {
                canLoad = true;
                Toast.makeText(context, "服务器错误！", Toast.LENGTH_SHORT).show();
                return;
            }
            GetAppraisesParser parser = new GetAppraisesParser();
            try {
                int status = parser.parse(result);
                // Any status other than 1 counts as a server error; rows and page stay as they
                // were.
                if (status != 1) {
                    Toast.makeText(context, "服务器错误！", Toast.LENGTH_SHORT).show();
                    return;
                }

                // A successful first page replaces everything. The server's date becomes the
                // refresh time that onCreate checks against its five-minute limit, the shown rows
                // are cleared, and the cache is emptied and then refilled with this page only.
                if (page == 0) {
                    MyApplication application = (MyApplication) getApplicationContext();
                    application.getConstants().setReviewRefreshDate(parser.serverDate);
                    adapter.clearDatas();
                    MyApplication.getInstance_2().getAppraiseDao().deletes();
                }

                List<DataItem> datas = parser.appraises;
                if (datas != null) {
                    if (page == 0) {
                        MyApplication.getInstance_2().getAppraiseDao().insertAppraises(datas);
                    }
                    // Day headers continue from the last shown row, as in getLocalAppraises, with
                    // unparsable dates counting as 0.
                    long time = lastShownDay();
                    AppraiseVo item;
                    for (DataItem dataItem : datas) {
                        item = (AppraiseVo) dataItem;
                        DateUtils dateUtils;
                        long temp = 0;
                        try {
                            dateUtils = new DateUtils(item.aps_date, "yyyy-MM-dd HH:mm:ss");
                            temp = dateUtils.setTime(0, 0, 0).getLong();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        adapter.addData(item, time != temp);
                        time = temp;
                    }

                    adapter.notifyDataSetChanged();

                    // Any non-empty answer advances page, unlike the cache path, which needs a
                    // full ten; e.g. 4 rows still moves page from 1 to 2.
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
                // A malformed answer is reported like a server error, with rows and page left
                // unchanged.
                canLoad = true;
                Toast.makeText(context, "服务器错误！", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
                return;
            }
            hideLoadingView();

            mPullToRefreshListView.onRefreshComplete();
            return;
        }
    }
}
