/*
 * Shows the signed-in user's diary entries in a pull-to-refresh list, ten per page, taken either
 * from a server request or from a local database copy. onCreate picks the source: with no network
 * it reads the database, and online it asks the server unless the stored refresh time is under
 * five minutes old. Both loaders share the page counter and lastDate with the adapter, and a
 * server reply for page 0 replaces both the list and the database copy and records the server's
 * date. The adapter draws rows with a per-position date-header flag, loads thumbnails in the
 * background and plays voice clips through one shared Player; tapping a row opens the reply
 * screen.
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
import com.android.miaomiaojy.activity.message.ImagePagerActivity;
import com.obviza.Player;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.utils.DateUtils;
import com.utils.HttpTask;
import com.utils.ImageLoader;
import com.utils.MD5Utils;
import com.utils.StringUtils;
import com.utils.dao.SoundDao;
import com.utils.json.studentinfo.GetDiarysParser;
import com.utils.task.GetSoundTask;
import com.utils.vo.DataItem;
import com.utils.vo.studentinfo.DiaryVo;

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
public class GntDiaryActivity extends BaseActivity implements AdapterView.OnItemClickListener
{
    private Context context;
    private LayoutInflater inflater;
    private PullToRefreshListView mPullToRefreshListView = null;

    private boolean canLoad;
    private boolean hasMore;
    /**
     * Zero-based index of the next page of ten to request; it drives the start/end or offset of
     * both loaders and only advances after a non-empty load.
     */
    private int page = 0;
    /**
     * Day value (time set to midnight) of the last item added to the adapter; the next item gets a
     * date header only when its day differs from this.
     */
    private long lastDate;
    private int index=0;
    /**
     * Created lazily on the first voice tap and shared by every row, so starting a clip on one row
     * stops or replaces another; stopped in onStop.
     */
    Player player;
    MyAdapter adapter;
    /**
     * Static, so it keeps its value across instances; when it is true at resume the list is
     * reloaded from page 0, and it is cleared on every resume.
     */
    public static boolean isFlush = false;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.context = this;
        inflater = LayoutInflater.from(context);
        setContentView(R.layout.activity_gntdiary);

        loadingView = findViewById(R.id.loading_view);
        initPullRefreshListView();

        adapter = new MyAdapter();
        mPullToRefreshListView.setAdapter(adapter);
        mPullToRefreshListView.setOnItemClickListener(this);

        MyApplication application = (MyApplication) getApplicationContext();

        // canLoad, hasMore and page all start from this ready state before the first load.
        canLoad = true;

        boolean isConnect = StringUtils.netWorkCheck(context);
        if (!isConnect)
        {
            getLocalDiarys(true);
        } else
        {
            String refreshDate = application.getConstants().getDiaryRefreshDate();
            if (TextUtils.isEmpty(refreshDate))
            {
                getDiarys(true);
            } else
            {
                // A stored refresh time in the same format is compared with now. Example: stored
                // 10:00:00 and now 10:04:00 gives 240000 ms, not above 300000, so the local copy
                // is shown.
                long now = new Date().getTime();

                try
                {
                    long last = new DateUtils(refreshDate, "yyyy-MM-dd HH:mm:ss").getDate().getTime();

                    if (now - last > 5 * 60000)
                    {
                        getDiarys(true);
                    } else
                    {
                        getLocalDiarys(true);
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                    getDiarys(true);
                }
            }
        }
    }

    private void initPullRefreshListView()
    {
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.ListViewdiary);
        // BOTH lets the user pull from the top to reload from page 0 and pull from the bottom to
        // fetch the next page.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
        {
            public void onRefresh(PullToRefreshBase<ListView> refreshView)
            {
                if (PullToRefreshBase.Mode.PULL_FROM_START == refreshView.getCurrentMode())
                {
                    // Resetting to 0 makes the reply handler clear the adapter and the database
                    // copy before adding the fresh first page.
                    page = 0;
                    if (adapter != null)
                    {
                        adapter.notifyDataSetChanged();
                    }
                    getDiarys(false);
                } else if (PullToRefreshBase.Mode.PULL_FROM_END == refreshView.getCurrentMode())
                {
                    // Uses the current page, which the last successful load already advanced, so
                    // this asks for the following ten.
                    getDiarys(false);
                }
            }
        });

    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (isFlush)
        {
            // reDo resets page before fetching, so the reload replaces the list instead of
            // appending to it.
            reDo();
        }
        isFlush = false;
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        if(player!=null){
        	player.stop();
        }
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long arg3)
    {
        // The list reports positions one ahead of the adapter's items, so position 1 maps to
        // adapter item 0.
        DiaryVo vo = adapter.getItem(position - 1);
        Intent intent = new Intent(context, GntDiaryReplyActivity.class);
        intent.putExtra("diaryId", vo.dr_id);
        intent.putExtra("diaryVo", vo);
        startActivity(intent);
    }

    /**
     * 获取作者所有的日记
     */
    private void getDiarys(boolean isShowLoadingView)
    {
        // When offline only a toast is shown; the request is still sent and its empty or failed
        // reply is handled in onPostExecute.
        boolean isConnect = StringUtils.netWorkCheck(context);
        if (!isConnect)
        {
            toastShort(getString(R.string.network_connect_fail));
        }

        // The full loading view is shown only for a first page requested with the flag; pull
        // refreshes pass false and rely on the pull indicator.
        if (page == 0 && isShowLoadingView)
        {
            showLoadingView();
        }

        GetDiarysTask task = new GetDiarysTask(context, false);

        MyApplication application = (MyApplication) getApplicationContext();
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("user_id", String.valueOf(application.getUserUtil().getUserVo().userId)));
        // Start and end bound a ten-item window; for page 2 this sends start 20 and end 30.
        nvps.add(new BasicNameValuePair("start", String.valueOf((page * 10))));
        nvps.add(new BasicNameValuePair("end", String.valueOf((page * 10 + 10))));
        String url = "http://203.0.113.10:83/service/StudentInfo/DiariesBySender.svc";
        task.execute(url, nvps);
    }

    /**
     * Turns the server reply into list rows; every branch hides the loading view, and only a
     * parsed reply can change page.
     */
    class GetDiarysTask extends HttpTask
    {
        public GetDiarysTask(Context context, Boolean showLoading)
        {
            super(context, showLoading);
        }

        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
            // Called before any checks so the pull indicator stops on every outcome, including
            // errors.
            mPullToRefreshListView.onRefreshComplete();
            if (result != null && result.length() > 0)
            {
                // The reply "-1" is treated as a server error, as is any parse result other than 1
                // below.
                if ("-1".equals(result))
                {
                    canLoad = true;
                    hideLoadingView();
                    Toast.makeText(GntDiaryActivity.this.context, "服务器错误！", Toast.LENGTH_SHORT).show();
                } else
                {
                    GetDiarysParser parser = new GetDiarysParser();
                    try
                    {
                        if (parser.parse(result) != 1)
                        {
                            canLoad = true;
                            hideLoadingView();
                            Toast.makeText(GntDiaryActivity.this.context, "服务器错误！", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // A first-page reply stores the server's date as the refresh time that
                        // onCreate compares with, empties the adapter, restarts day tracking and
                        // wipes the database copy.
                        if (page == 0)
                        {
                            MyApplication application = (MyApplication) getApplicationContext();
                            application.getConstants().setDirayRefreshDate(parser.serverDate);

                            adapter.clearDatas();
                            lastDate = 0;
                            MyApplication.getInstance_2().getDiaryDao().deletes();
                        }

                        List<DataItem> datas = parser.diarys;
                        if (datas != null)
                        {
                            if (page == 0)
                            {
                                // Only first-page rows are written, so the database copy holds the
                                // most recent first page from the server.
                                MyApplication.getInstance_2().getDiaryDao().insertDiarys(datas);
                            }

                            DateUtils dateUtils;
                            DiaryVo item;
                            long temp = 0;
                            for (DataItem data : datas)
                            {
                                item = (DiaryVo) data;

                                try
                                {
                                    dateUtils = new DateUtils(item.dr_date, "yyyy-MM-dd HH:mm:ss");
                                    // Time is set to 0:00:00 so that two entries at 08:15 and
                                    // 21:40 on the same day give the same value and share one
                                    // header.
                                    temp = dateUtils.setTime(0, 0, 0).getLong();
                                } catch (Exception e)
                                {
                                	temp = 0;
                                    e.printStackTrace();
                                }

                                // The date header is shown only when this item's day differs from
                                // the previous item's. lastDate restarts at 0 only with page 0, so
                                // a later page continues from the last item shown. An item whose
                                // date fails to parse has day 0, so it shows no header when it
                                // comes first.
                                adapter.addData(item, lastDate != temp);
                                lastDate = temp;
                            }

                            adapter.notifyDataSetChanged();
                            // On the server path any non-empty page advances page, even one
                            // shorter than ten; only an empty page ends paging.
                            if (datas.size() <= 0)
                            {
                                hasMore = false;
                            } else
                            {
                                hasMore = true;
                                page++;
                            }
                        } else
                        {
                            hasMore = false;
                        }
                        canLoad = true;
                    } catch (JSONException e)
                    {
                        canLoad = true;
                        hideLoadingView();
                        Toast.makeText(GntDiaryActivity.this.context, "服务器错误！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                        return;
                    }

                    hideLoadingView();
                    mPullToRefreshListView.onRefreshComplete();
                }
            } else
            {
                // A null or empty reply changes nothing in the list; only the loading view is
                // hidden.
                canLoad = true;
                hideLoadingView();
            }
        }
    }

    /**
     * 从本地数据库中获取日记列表
     */
    private void getLocalDiarys(boolean isShowLoadingView)
    {
        // Reads the database copy with the same paging and header rules as the server path, but
        // never writes to the database or records a refresh time.
        if (page == 0 && isShowLoadingView)
        {
            showLoadingView();
        }

        // Called with page * 10 and 10, the same ten-item window the server request uses.
        List<DataItem> datas = MyApplication.getInstance_2().getDiaryDao().getDiarys(page * 10, 10);
        if (page == 0)
        {
            adapter.clearDatas();
            lastDate = 0;
        }

        DateUtils dateUtils;
        DiaryVo item;
        if (datas != null)
        {
            long temp = 0;
            for (DataItem data : datas)
            {
                item = (DiaryVo) data;
                try
                {
                    dateUtils = new DateUtils(item.dr_date, "yyyy-MM-dd HH:mm:ss");
                    temp = dateUtils.setTime(0, 0, 0).getLong();
                } catch (Exception e)
                {
                	temp = 0;
                    e.printStackTrace();
                }
                adapter.addData(item, lastDate != temp);
                lastDate = temp;
            }

            adapter.notifyDataSetChanged();
            // Unlike the server path, a page shorter than ten ends paging here, while a full page
            // of ten advances page even if no rows remain.
            if (datas.size() < 10)
            {
                hasMore = false;
            } else
            {
                hasMore = true;
                page++;
            }
        } else
        {
            hasMore = false;
        }

        hideLoadingView();
        mPullToRefreshListView.onRefreshComplete();
        canLoad = true;
    }

    /**
     * Forces a fresh server load from page 0 with the loading view shown.
     */
    public void reDo()
    {
        page = 0;
        getDiarys(true);
    }

    /**
     * Holds diary rows in load order; position i in viewDataList matches key i in map, which
     * records whether that row shows its date header.
     */
    class MyAdapter extends BaseAdapter
    {
        public List<DiaryVo> viewDataList = new ArrayList<DiaryVo>();
        /**
         * Keyed by list index at insertion; clearDatas empties only the list, and old keys are
         * overwritten as new rows reach the same positions.
         */
        public Map<Integer, Boolean> map = new HashMap<Integer, Boolean>();

        private SoundDao soundDao = MyApplication.getInstance_2().getSoundDao();

        /**
         * Thumbnails are square, a quarter of the screen width read from MainActivity.
         */
        int width = MainActivity.screenWidth / 4;
        int height = width;

        public int getCount()
        {
            return viewDataList.size();
        }

        public DiaryVo getItem(int index)
        {
            return viewDataList.get(index);
        }

        public long getItemId(int position)
        {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder;
            if (convertView == null)
            {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.listview_gnt, null);

                holder.day = (TextView) convertView.findViewById(R.id.textViewdate);// 日
                holder.yandm = (TextView) convertView.findViewById(R.id.textViewyear);// 日期
                holder.ifshow = (LinearLayout) convertView.findViewById(R.id.LinearLayouttext);
                holder.info = (LinearLayout) convertView.findViewById(R.id.LinearLayoutinfo);

                // The diary body is inflated separately and placed in the info container of each
                // recycled row.
                View view = inflater.inflate(R.layout.listview_gnt_diary, null);
                holder.info.addView(view);
                // The cast works only after addView, because inflating with a null parent leaves
                // the view without layout params until the container supplies its own.
                LinearLayout.LayoutParams parmas = (LinearLayout.LayoutParams) view.getLayoutParams();
                parmas.weight = 1;

                holder.pic = (ImageView) view.findViewById(R.id.imageViewPic);// 图片
                LinearLayout.LayoutParams imageParams = (LinearLayout.LayoutParams) holder.pic.getLayoutParams();
                imageParams.width = width;
                imageParams.height = height;
                holder.pic.setScaleType(ImageView.ScaleType.CENTER_CROP);

                holder.title = (TextView) view.findViewById(R.id.TextViewtitle);// 标题
                holder.content = (TextView) view.findViewById(R.id.TextViewcontent);
                holder.voice = (TextView) view.findViewById(R.id.textViewtalkvoice);// 音频
                holder.sound = (ImageView) view.findViewById(R.id.imageViewtalksssss);

                // One listener per holder; its pos is rewritten on each bind, so a recycled row's
                // clicks act on the item it currently shows.
                holder.onClick = new OnClick();

                holder.pic.setOnClickListener(holder.onClick);
                holder.voice.setOnClickListener(holder.onClick);

                convertView.setTag(holder);
            } else
            {
                holder = (ViewHolder) convertView.getTag();
            }

            final DiaryVo vo = viewDataList.get(position);

            // The badge is hidden first so a recycled row never keeps another item's badge.
            holder.sound.setVisibility(View.GONE);
            // The position tag lets the click handler find this row's badge later with
            // findViewWithTag and hide it after playback starts.
            holder.sound.setTag("sound" + position);
            holder.onClick.pos = position;
            
            // INVISIBLE keeps the header's space so rows stay aligned whether or not the date is
            // shown.
            holder.ifshow.setVisibility(map.get(position) ? View.VISIBLE : View.INVISIBLE);

            try
            {
               DateUtils dateUtils = new DateUtils(vo.dr_date, "yyyy-MM-dd HH:mm:ss");
               holder.day.setText(dateUtils.getString("dd") + "日");
               holder.yandm.setText(dateUtils.getString("yyyy-MM"));
            } catch (Exception e)
            {
                e.printStackTrace();
            }
            holder.title.setText(vo.dr_title);
            holder.content.setText(vo.dr_content);

            if (!StringUtils.isEmpty(vo.dr_sound))
            {
                holder.voice.setVisibility(View.VISIBLE);

                // A count above zero means this diary's clip was played before (playback inserts
                // the same id with type 4), so the badge stays hidden.
                int num = soundDao.getCount(vo.dr_id, 4);

                if (num > 0)
                {
                    holder.sound.setVisibility(View.GONE);
                } else
                {
                    holder.sound.setVisibility(View.VISIBLE);
                }
                // Pads the bubble with one space per second, stopping after the eleventh space: a
                // 3-second clip gets 3 spaces, and a 30-second clip gets 11.
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < vo.dr_sound_length; i++)
                {
                    sb.append(" ");
                    if (i >= 10)
                    {
                        break;
                    }
                }

                // A length of zero or less is shown as 1' so the bubble never reads 0'.
                if (vo.dr_sound_length <= 0)
                {
                    holder.voice.setText("1" + "'" + sb.toString());
                } else
                {
                    holder.voice.setText(vo.dr_sound_length + "'" + sb.toString());
                }
            } else
            {
                holder.voice.setVisibility(View.GONE);
            }

            // The tag joins the image address with the position; the load callback looks the view
            // up by this tag, so a row recycled for another item is not given this bitmap.
            final String imgTag = vo.dr_image1 + position;
            holder.pic.setTag(imgTag);
            if (vo.dr_image1 != null && vo.dr_image1.length() > 0)
            {
                holder.pic.setVisibility(View.VISIBLE);
                // The thumbnail address is made by inserting -1 before .jpg, so a.jpg is loaded as
                // a-1.jpg.
                String smallimage = vo.dr_image1.replace(".jpg", "-1.jpg");
                new ImageLoader(context, smallimage, 0, 0, new ImageLoader.Callback()
                {
                    public void postLoad(ImageLoader loader)
                    {
                        ImageView temp = (ImageView) mPullToRefreshListView.findViewWithTag(imgTag);
                        if (temp != null)
                        {
                            if (loader.bitmap != null)
                            {
                                temp.setImageBitmap(loader.bitmap);
                            }
                        }
                    }
                }).execute(0);
            } else
            {
                holder.pic.setVisibility(View.GONE);
            }

            return convertView;
        }

        /**
         * Stores the header flag under the new item's index, so it must be called in display
         * order.
         */
        public void addData(DiaryVo data, boolean showDate)
        {
            viewDataList.add(data);
            map.put(viewDataList.size() - 1, showDate);
        }

        /**
         * The map is left as is; its entries are replaced as rows are added again from index 0.
         */
        public void clearDatas()
        {
            viewDataList.clear();
            notifyDataSetChanged();
        }

        /**
         * Caches the row's views and its click listener in the row's tag so recycled rows skip
         * repeated lookups.
         */
        class ViewHolder
        {
            TextView day;
            TextView yandm;
            LinearLayout ifshow;
            LinearLayout info;
            TextView title;
            ImageView pic;
            TextView content;
            public TextView voice;
            public ImageView sound;
            OnClick onClick;
        }

        /**
         * Handles taps on a row's voice bubble and thumbnail for the item at pos.
         */
        class OnClick implements View.OnClickListener
        {
			int pos;
            

            public void onClick(View view)
            {

            	final DiaryVo vo = viewDataList.get(pos);
                switch (view.getId())
                {
                
                case R.id.textViewtalkvoice:
                {
                    String tempPath = "";
                    try
                    {
                        // The local file name is the MD5 of the clip's address plus .mp3, so the
                        // same clip always maps to the same cached file.
                        tempPath = MyApplication.SDCARD_VOICE_PATH + MD5Utils.encrypt(vo.dr_sound.getBytes()) + ".mp3";
                    } catch (Exception e1)
                    {
                        e1.printStackTrace();
                    }
                    final String path = tempPath;

 
                    File file = new File(path);
                    // With no cached file, GetSoundTask fetches the clip to path and the callback
                    // plays it only when the result is "1".
                    if (!file.exists())
                    { // 播放网上的声音
                        GetSoundTask task = new GetSoundTask(getParent(), true, new GetSoundTask.Callback()
                        {
                            public void precessResult(String result)
                            {
                                if (!StringUtils.isEmpty(result) && result.equals("1"))
                                {

                                    if (player == null)
                                    {
                                        player = new Player(null);
                                    }
                                    player.wannaDo = new Player.WannaDo()
                                    {
                                        public void wDo()
                                        {
                                        }
                                    };

                                    // A tap while any clip is playing stops playback instead of
                                    // starting this one, so each tap toggles.
                                    if (player.mediaPlayer != null && player.mediaPlayer.isPlaying())
                                    {
                                        player.stop();
                                    } else
                                    {
                                        player.playUrl(path);
                                        View soundView = mPullToRefreshListView.findViewWithTag("sound" + pos);
                                        if (soundView != null)
                                        {
                                            soundView.setVisibility(View.GONE);
                                        }
                                        
                                        // Recording the play with type 4 makes getCount return
                                        // above zero, so the next bind keeps this row's badge
                                        // hidden.
                                        soundDao.insert(vo.dr_id, 4);                                     
                                    }
                                } else
                                {
                                    Toast.makeText(context, "读取声音失败！", Toast.LENGTH_SHORT).show();
                                }

                            }

                        });
                        task.execute(vo.dr_sound, path);
                    } else
                    { // 播放本地的声音
                        if (StringUtils.isEmpty(path))
                        {
                            Toast.makeText(context, "读取声音失败！", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        if (player == null)
                        {
                            player = new Player(null);
                        }

                        player.wannaDo = new Player.WannaDo()
                        {
                            public void wDo()
                            {
                            }
                        };

                        if (player.mediaPlayer != null && player.mediaPlayer.isPlaying())
                        {
                            player.stop();
                        } else
                        {
                            player.playUrl(path);
                            mPullToRefreshListView.findViewWithTag("sound" + pos).setVisibility(View.GONE);
                            
                            soundDao.insert(vo.dr_id, 4);                                      
                        }
                    }
                    break;
                }
                case R.id.imageViewPic:
                { // 查看大图
                   
                    // Joins each non-empty image address from 1 to 6 with a trailing |; with only
                    // images 1 and 3 set this gives "a|c|".
                    String iString = "";

                    if (!TextUtils.isEmpty(vo.dr_image1))
                    {
                        iString = iString + vo.dr_image1 + "|";
                    }
                    if (!TextUtils.isEmpty(vo.dr_image2))
                    {
                        iString = iString + vo.dr_image2 + "|";
                    }
                    if (!TextUtils.isEmpty(vo.dr_image3))
                    {
                        iString = iString + vo.dr_image3 + "|";
                    }
                    if (!TextUtils.isEmpty(vo.dr_image4))
                    {
                        iString = iString + vo.dr_image4 + "|";
                    }
                    if (!TextUtils.isEmpty(vo.dr_image5))
                    {
                        iString = iString + vo.dr_image5 + "|";
                    }
                    if (!TextUtils.isEmpty(vo.dr_image6))
                    {
                        iString = iString + vo.dr_image6 + "|";
                    }
                    
                   
                    if (!TextUtils.isEmpty(iString))
                    {
                        Intent intent = new Intent(GntDiaryActivity.this,
                                ImagePagerActivity.class);
                        // The pager always opens at the first image, whatever thumbnail was
                        // tapped.
                        intent.putExtra("position", 0);
                        intent.putExtra("intent_obj", iString);
                        GntDiaryActivity.this.startActivity(intent);
                    }
                  
                    break;
                }
                }
            }
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean flag = false;
        // A first back press goes through exitApp and returns whatever isExitApp then holds;
        // repeated back events and other keys get default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
        {
            exitApp();
            flag = isExitApp;
        } else
        {
            flag = super.onKeyDown(keyCode, event);
        }

        return flag;
    }

}
