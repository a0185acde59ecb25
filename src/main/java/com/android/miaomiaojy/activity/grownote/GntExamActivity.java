/*
 * Shows a paged, pull-to-refresh list of exams and opens an exam's web page when a row is tapped.
 * Rows are grouped under a date header whenever the calendar day changes. getExams builds a
 * request from the current user type and the shared page counter. GetExamsTask.onPostExecute
 * parses the reply: on page 0 it replaces the list and the local exam cache, otherwise it appends
 * rows through MyAdapter.addData. Pull-down, reDo and onChanged reset page to 0, and onPostExecute
 * advances it only after a full page of 10; the activity registers itself with GrowNoteActivity so
 * a class change reloads the first page.
 */
package com.android.miaomiaojy.activity.grownote;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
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
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.utils.DateUtils;
import com.utils.HttpTask;
import com.utils.ImageLoader;
import com.utils.StringUtils;
import com.utils.json.studentinfo.GetExamsParser;
import com.utils.vo.DataItem;
import com.utils.vo.ExamVo;
import com.utils.vo.UserVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The lint suppression covers the Integer-keyed HashMap used in MyAdapter.
 */
@SuppressLint("UseSparseArrays") 
public class GntExamActivity extends BaseActivity implements AdapterView.OnItemClickListener, GrowNoteActivity.OnDataChangedCallback
{
    private Context context;
    
    private LayoutInflater inflater;
    
    private PullToRefreshListView mPullToRefreshListView = null;
    MyAdapter adapter;
    /**
     * Zero-based page index; requests send start = page * 10, so page 2 asks for rows from 20.
     */
    private int page;
    private boolean canLoad;
    private boolean hasMore;
    /**
     * Tag of the row most recently bound in getView; each image callback captures its own copy
     * because the next row overwrites this field.
     */
    private String imgTag;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        context = this;
        // This static registration is how class selections made in GrowNoteActivity reach
        // onChanged here.
        GrowNoteActivity.mOnDataChangedCallback = this;
        inflater = LayoutInflater.from(context);
        setContentView(R.layout.activity_gntexam);
        loadingView = findViewById(R.id.loading_view);
        initPullRefreshListView();
        // Without a network the first load is skipped, and the list stays empty until a pull or a
        // reload.
        canLoad = true;
        boolean isConnect = StringUtils.netWorkCheck(context);
        if (!isConnect) toastShort("请检查网络链接");
        else getExams(true);
    }
    
    private void initPullRefreshListView()
    {
        mPullToRefreshListView = (PullToRefreshListView)findViewById(R.id.ListViewExam);
        // BOTH enables pull-down, which reloads from page 0, and pull-up, which requests the page
        // held in the current page value.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
        {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView)
            {
                if (PullToRefreshBase.Mode.PULL_FROM_START == refreshView.getCurrentMode())
                {
                    // With page at 0, onPostExecute clears the adapter and the cache before adding
                    // the reply.
                    page = 0;
                    getExams(false);
                    adapter.notifyDataSetChanged();
                }
                else if (PullToRefreshBase.Mode.PULL_FROM_END == refreshView.getCurrentMode())
                {
                    // page already points past the last full page loaded, because onPostExecute
                    // increments it after each 10-row reply.
                    getExams(false);
                    adapter.notifyDataSetChanged();
                }
            }
        });
        mPullToRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener()
        {
            
            @Override
            public void onLastItemVisible()
            {
                
            }
        });
        adapter = new MyAdapter();
        mPullToRefreshListView.setAdapter(adapter);
        mPullToRefreshListView.setOnItemClickListener(this);
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // The adapter index is the clicked position minus one, so list position 1 opens item 0.
        ExamVo vo = adapter.getItem(position - 1);
        MyApplication application = (MyApplication)getApplicationContext();
        int type = getCurrentUserType();
        String url;
        // Type 1 gets the teacher page for the exam, and types 2 and 3 get a page keyed by both
        // user id and exam id; any other type does nothing.
        if (type == 1)
        {
            Intent intent = new Intent(context, GntExamReplyActivity.class);
            url = "http://203.0.113.10:83/school/web/exam/exam_teacher.jsp?arg=0&EX_ID="+vo.ex_id;
            
            intent.putExtra("ex_id", vo.ex_id);
            intent.putExtra("type", type);
            intent.putExtra("content_url", url);
            startActivity(intent);
        }
        else if (type == 2 || type == 3)
        {
            int uid = application.getUserUtil().getUserVo().userId;
            Intent intent = new Intent(context, GntExamReplyActivity.class);
            intent.putExtra("ex_id", vo.ex_id);
            url = "http://203.0.113.10:83/school/web/exam/exam.jsp?GU_ID="+uid+"&EX_ID="+vo.ex_id;
            intent.putExtra("type", type);
            intent.putExtra("content_url", url);
            startActivity(intent);
        }
    }
    
    private int getCurrentUserType()
    {
        MyApplication application = (MyApplication)getApplicationContext();
        UserVo userVo = application.getUserUtil().getUserVo();
        // Returns -1 when no user is stored, which matches none of the type branches in
        // onItemClick or getExams.
        return userVo == null ? -1 : userVo.gu_type;
    }
    
    public void getExams(boolean isShowLoadingView)
    {
        boolean isConnect = StringUtils.netWorkCheck(context);
        // The request is still sent after this toast; only the message depends on connectivity.
        if (!isConnect) toastShort(getString(R.string.network_connect_fail));
        // The full-screen loading view is used only for first-page loads that ask for it, so pull
        // refreshes rely on the pull indicator instead.
        if (page == 0 && isShowLoadingView)
            showLoadingView();
        GetExamsTask task = new GetExamsTask(context, false);
        MyApplication application = (MyApplication)getApplicationContext();
        int type = getCurrentUserType();
        
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        String url = "";
        // Teachers page by the class id held in GrowNoteActivity.id, and types 2 and 3 page by
        // their own user id. Any other type, including -1, executes with an empty URL and no
        // parameters.
        if (type == 1)
        {
            /***
             * 必要（前提）：当前用户的班级ID
             * -》-》请求：/service/ks/ks_teacher
             * -》-》参数：class_id, start
             */
            list.add(new BasicNameValuePair("class_id", GrowNoteActivity.id));
            list.add(new BasicNameValuePair("start", String.valueOf(page * 10)));
            url = "http://203.0.113.10:83/service/ks/ks_teacher";
        }
        else if (type == 2 || type == 3)
        {
            /***
             * 必要（前提）：当前用户ID
             * -》-》请求：/service/ks/ks_student
             * -》-》参数：STUDENT_ID, start
             */
            list.add(new BasicNameValuePair("STUDENT_ID", String.valueOf(application.getUserUtil().getUserVo().userId)));
            list.add(new BasicNameValuePair("start", String.valueOf(page * 10)));
            url = "http://203.0.113.10:83/service/ks/ks_student";
        }
        task.execute(url, list);
    }
    
    public void reDo()
    {
        // Reloads from the first page with the loading view; current rows are replaced once the
        // reply arrives.
        page = 0;
        getExams(true);
    }
    
    class GetExamsTask extends HttpTask
    {
        
        public GetExamsTask(Context context, Boolean showLoading)
        {
            super(context, showLoading);
        }
        
        @Override
        protected void onPostExecute(String result)
        {
            
            super.onPostExecute(result);
            // The loading view and pull indicator are closed before parsing, so they are dismissed
            // even on an empty result or a server error.
            canLoad = true;
            hideLoadingView();
            mPullToRefreshListView.onRefreshComplete();
            if (result != null && result.length() > 0)
            {
                GetExamsParser parser = new GetExamsParser();
                try
                {
                    // A parse status other than 1 is treated as a server error and leaves the list
                    // as it was.
                    if (parser.parse(result) != 1)
                    {
                        canLoad = true;
                        Toast.makeText(context, "服务器错误！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // On the first page the server date is stored as the exam refresh date, and
                    // both the adapter and the local exam table are emptied, so the cache only
                    // holds the latest first page.
                    if (page == 0)
                    {
                        MyApplication application = (MyApplication)getApplicationContext();
                        application.getConstants().setExamRefreshDate(parser.serverDate);
                        adapter.clearDatas();
                        MyApplication.getInstance_2().getExamDao().deletes();
                    }
                    List<DataItem> datas = parser.exams;
                    if (datas != null)
                    {
                        if (page == 0) // 存到数据库
                        {
                            MyApplication.getInstance_2().getExamDao().inserts(datas);
                        }
                        // time starts at midnight of the last existing row's day, so a new page's
                        // first item gets a header only if its day differs from the row above. On
                        // an empty adapter time is 0, so the first row gets a header unless its
                        // own date fails to parse.
                        long time = 0;
                        if (adapter.getCount() > 0)
                        {
                            try
                            {
                                DateUtils lastDate = new DateUtils(adapter.getItem(adapter.getCount() - 1).update_date, "yyyy-MM-dd HH:mm:ss");
                                time = lastDate.setTime(0, 0, 0).getLong();
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                        // Items are compared by day, not by time: exams at 09:00 and 15:00 on the
                        // same day both map to that day's midnight, so only the first one gets the
                        // date header.
                        for (DataItem dataItem : datas)
                        {
                            ExamVo item = (ExamVo)dataItem;
                            long temp = 0;
                            try
                            {
                                DateUtils dateUtils = new DateUtils(item.update_date, "yyyy-MM-dd HH:mm:ss");
                                temp = dateUtils.setTime(0, 0, 0).getLong();
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                            adapter.addData(item, time != temp);
                            time = temp;
                        }
                        adapter.notifyDataSetChanged();
                        // Fewer than 10 rows marks the end of the data; a full page advances page,
                        // so successive pull-ups ask for start 10, 20 and so on.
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
                catch (Exception e)
                {
                    e.printStackTrace();
                    canLoad = true;
                    e.printStackTrace();
                    return;
                }
                hideLoadingView();
                mPullToRefreshListView.onRefreshComplete();
            }
        }
    }
    
    /**
     * Holds rows in arrival order in viewDataList, and records in map, per index, whether that row
     * shows a date header.
     */
    class MyAdapter extends BaseAdapter
    {
        
        public List<ExamVo> viewDataList = new ArrayList<ExamVo>();
        /**
         * Keys are list indexes set by addData; since indexes restart at 0 after clearDatas, new
         * rows overwrite the old entries.
         */
        public Map<Integer, Boolean> map = new HashMap<Integer, Boolean>();
        /**
         * Both images in a row are sized to a square of half the screen width.
         */
        int width = MainActivity.screenWidth / 2;
        int height = width;
        
        public MyAdapter()
        {
        }
        
        @Override
        public int getCount()
        {
            return viewDataList.size();
        }
        
        @Override
        public ExamVo getItem(int position)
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
            // The row and its holder are built only for a fresh view; recycled views reuse the
            // holder stored in their tag.
            if (convertView == null)
            {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.listview_gnt, null);
                holder.day = (TextView)convertView.findViewById(R.id.textViewdate);
                holder.yandm = (TextView)convertView.findViewById(R.id.textViewyear);
                holder.ifshow = (LinearLayout)convertView.findViewById(R.id.LinearLayouttext);
                holder.info = (LinearLayout)convertView.findViewById(R.id.LinearLayoutinfo);
                
                // The exam content layout is inflated into the info container with weight 1, so it
                // fills the remaining width.
                View view = inflater.inflate(R.layout.listview_gnt_diary, null);
                holder.info.addView(view);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)view.getLayoutParams();
                layoutParams.weight = 1;
                holder.pic = (ImageView)view.findViewById(R.id.imageViewPic);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)holder.pic.getLayoutParams();
                params.width = width;
                params.height = height;
                holder.exam = (ImageView)view.findViewById(R.id.imageViewExam);
                LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams)holder.exam.getLayoutParams();
                params2.width = width;
                params2.height = height;
                
                holder.title = (TextView)view.findViewById(R.id.TextViewtitle);
                holder.content = (TextView)view.findViewById(R.id.TextViewcontent);
                
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder)convertView.getTag();
            }
            ExamVo vo = viewDataList.get(position);
            // 0 is VISIBLE and 4 is INVISIBLE, so rows without a header keep the header's space
            // and stay aligned.
            holder.ifshow.setVisibility(map.get(position) ? 0 : 4);
            try
            {
                // One label shows the two-digit day with a suffix and the other shows the year and
                // month; an unparsable date leaves the recycled row's old text in place.
                DateUtils dateUtils = new DateUtils(vo.update_date, "yyyy-MM-dd HH:mm:ss");
                holder.day.setText(new StringBuilder(String.valueOf(dateUtils.getString("dd"))).append("日")
                    .toString());
                holder.yandm.setText(dateUtils.getString("yyyy-MM"));
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            holder.title.setVisibility(View.GONE);
            holder.content.setText(vo.ex_name);
            holder.pic.setVisibility(View.GONE);
            String img;
            // Only an imageUrl that contains a comma yields an image, and its first entry is
            // loaded; otherwise an empty address is passed. For "a.jpg,b.jpg" at position 3, the
            // image is "a.jpg" and the tag is "a.jpg3"; appending the position keeps tags distinct
            // between rows that share a picture.
            if (TextUtils.isEmpty(vo.imageUrl) || vo.imageUrl.indexOf(",") == -1)
            {
                img = "";
                imgTag = vo.imageUrl + position;
            }
            else
            {
                img = vo.imageUrl.split(",")[0];
                imgTag = vo.imageUrl.split(",")[0] + position;
            }
            holder.exam.setTag(imgTag);
            // each load looks up the view by the tag of its own row
            final String rowTag = imgTag;
            new ImageLoader(context, img, width, height, new ImageLoader.Callback()
            {
                
                @Override
                public void postLoad(ImageLoader loader)
                {
                    // If the row was recycled and retagged, the lookup returns null and the result
                    // is dropped. A null bitmap falls back to the default drawable.
                    ImageView temp = (ImageView)mPullToRefreshListView.findViewWithTag(rowTag);
                    if (temp != null)
                    {
                        if (loader.bitmap == null)
                        {
                            temp.setBackgroundResource(R.drawable.kf);
                        }
                        else
                        {
                            BitmapDrawable bd = new BitmapDrawable(loader.bitmap);
                            temp.setBackgroundDrawable(bd);
                        }
                    }
                }
            }).execute(0);
            return convertView;
        }
        
        class ViewHolder
        {
            TextView day;
            TextView yandm;
            LinearLayout ifshow;
            LinearLayout info;
            ImageView pic;
            TextView title;
            ImageView exam;
            TextView content;
        }
        
        /***
         * @param data
         * @param b b为true则在data的上一条数据和data是不同日期的
         */
        public void addData(ExamVo data, boolean b)
        {
            // The header flag is stored at the new row's index, which keeps map aligned with
            // viewDataList.
            viewDataList.add(data);
            map.put(viewDataList.size() - 1, b);
        }
        
        public void clearDatas()
        {
            viewDataList.clear();
            this.notifyDataSetChanged();
        }
        
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Only the first back key event, not auto-repeats, goes to the base class exitApp, and the
        // result returned is its isExitApp flag.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
        {
            exitApp();
            return isExitApp;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public void onChanged(Object object)
    {
        // The selected class id replaces the shared one before page 0 is reloaded with the loading
        // view, so teacher requests use the new class.
        GrowNoteActivity.id = (String)object;
        page = 0;
        getExams(true);
    }
    
}
