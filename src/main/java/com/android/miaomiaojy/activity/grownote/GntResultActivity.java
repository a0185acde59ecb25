/*
 * Shows a pull-to-refresh list whose rows each have a day header and an optional square picture
 * loaded in the background. onCreate sets up the inflater and the list, then attaches the inner
 * adapter and the refresh listener. The adapter reads its rows from viewDataList and a per-index
 * flag map, which addData fills together. Refreshing fetches nothing: the listener waits about a
 * second on a worker thread and then ends the refresh animation on the UI thread.
 */
package com.android.miaomiaojy.activity.grownote;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.miaomiaojy.R;
import com.android.miaomiaojy.activity.MainActivity;
import com.obviza.CustomListView;
import com.utils.ImageLoader;
import com.utils.vo.MessageVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class GntResultActivity extends Activity implements AdapterView.OnItemClickListener {
    private LayoutInflater inflater;
    private Context context;
    private Resources resources;

    private CustomListView listView;
    MyAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        resources = this.getResources();
        this.inflater = LayoutInflater.from(this.context);

        setContentView(R.layout.activity_gntresult);
        listView = (CustomListView) findViewById(R.id.ListViewresult);

        adapter = new MyAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setonRefreshListener(onRefreshListener);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    /**
     * Adapter over viewDataList. Row i shows its header block only when map holds true for key i,
     * so every row needs a map entry, and addData writes one.
     */
    class MyAdapter extends BaseAdapter {
        public List<MessageVo> viewDataList = new ArrayList<MessageVo>();
        /**
         * Keys are list indices, not ids; addData writes the key size()-1 right after appending.
         */
        public Map<Integer, Boolean> map = new HashMap<Integer, Boolean>();

        /**
         * The thumbnail side is a quarter of the screen width, e.g. 1080 px gives a 270 by 270
         * square.
         */
        int width = MainActivity.screenWidth / 4;
        int height = width;

        public MyAdapter() {
        }

        @Override
        public int getCount() {
            return this.viewDataList.size();
        }

        @Override
        public MessageVo getItem(int position) {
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
                // A new row is built only once. The base layout is inflated, the picture-and-text
                // layout is added into its info container, and the lookups are cached in a
                // ViewHolder stored as the view's tag, so recycled rows skip all of this.
                convertView = inflater.inflate(R.layout.listview_gnt, null);

                holder.day = (TextView) convertView.findViewById(R.id.textViewdate);
                holder.yandm = (TextView) convertView.findViewById(R.id.textViewyear);
                holder.ifshow = (LinearLayout) convertView.findViewById(R.id.LinearLayouttext);
                holder.info = (LinearLayout) convertView.findViewById(R.id.LinearLayoutinfo);

                View view = inflater.inflate(R.layout.listview_gnt_diary, null);
                holder.info.addView(view);

                holder.pic = (ImageView) view.findViewById(R.id.imageViewPic);
                // The picture's existing LinearLayout params are resized in place to the square,
                // and CENTER_CROP fills that square without distortion.
                LinearLayout.LayoutParams pa = (LinearLayout.LayoutParams) holder.pic.getLayoutParams();
                pa.width = width;
                pa.height = height;
                holder.pic.setScaleType(ImageView.ScaleType.CENTER_CROP);
                holder.content = (TextView) view.findViewById(R.id.TextViewcontent);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final MessageVo vo = this.viewDataList.get(position);

            if (map.get(position) == true) {
                holder.ifshow.setVisibility(View.VISIBLE);
            } else {
                holder.ifshow.setVisibility(View.INVISIBLE);
            }
            // The day, month and content texts are fixed strings, set the same for every row
            // whatever vo holds.
            holder.day.setText("10日");
            holder.yandm.setText("2014-01");
            holder.content.setText("haha三大发送到 水电费第三方水电费水电费水电费水电费水电费啥的仿盛大法师的sad啥的撒地方撒地方啥的 DSA法师的飞");

            // vo.img is overwritten with one fixed URL, so every row loads the same image; the tag
            // appends the position to tell rows apart, e.g. position 3 gives the URL followed by
            // 3.
            vo.img = "http://pic4.nipic.com/20091216/818147_082105072519_2.jpg";
            final String imgTag = vo.img + position;
            holder.pic.setTag(imgTag);

            // Even positions hide the picture and odd ones load it, e.g. row 0 has no picture and
            // row 1 has one.
            if (position % 2 == 0) {
                holder.pic.setVisibility(View.GONE);
            } else {
                holder.pic.setVisibility(View.VISIBLE);
                new ImageLoader(context, vo.img, 0, 0, new ImageLoader.Callback() {
                    @Override
                    public void postLoad(ImageLoader task) {
                        // The load may finish after this view has been recycled for another
                        // position. Looking the ImageView up by tag sets the bitmap only if a view
                        // still carries this row's tag, and a load whose bitmap is null is
                        // skipped.
                        ImageView temp = (ImageView) listView.findViewWithTag(imgTag);
                        if (temp != null) {
                            if (task.bitmap != null)
                                temp.setImageBitmap(task.bitmap);
                        }
                    }
                }).execute(0);
            }
            return convertView;
        }

        public void addData(MessageVo data, boolean isChecked) {
            this.viewDataList.add(data);
            this.map.put(viewDataList.size() - 1, isChecked);
        }

        /**
         * Empties the rows and redraws; map keeps its entries, which later addData calls overwrite
         * index by index.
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
            ImageView pic;
            TextView content;
        }
    }

    /**
     * Ends each pull-to-refresh after about one second without loading any data. The sleep runs on
     * a new thread so the UI thread keeps running, and onRefreshComplete is posted back through
     * runOnUiThread because views are touched on the UI thread.
     */
    CustomListView.OnRefreshListener onRefreshListener = new CustomListView.OnRefreshListener() {
        public void onRefresh() {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(1000);
                    } catch (Exception e) {
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listView.onRefreshComplete();
                        }
                    });
                }
            }).start();
        }
    };
}
