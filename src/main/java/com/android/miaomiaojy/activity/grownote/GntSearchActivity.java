/*
 * Builds a search screen with a text box, a list of dated entries and a title-bar checkbox that
 * opens a category drop-down (ListPop). Picking a category stores its id in posid, relabels the
 * checkbox and refreshes MyAdapter, whose getView reads posid to choose which detail layout to
 * inflate into each row. The checkbox and the drop-down stay in step: checking shows the
 * drop-down, and unchecking or dismissing closes it and clears the check. onCreate fills both
 * adapters before the list is drawn, and MyAdapter needs a map entry for every list position.
 */
package com.android.miaomiaojy.activity.grownote;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.android.miaomiaojy.R;
import com.android.miaomiaojy.activity.MainActivity;
import com.android.miaomiaojy.pop.ListPop;
import com.utils.DateUtils;
import com.utils.ImageLoader;
import com.utils.ImageLoader.Callback;
import com.utils.StringUtils;
import com.utils.vo.MessageVo;
import com.utils.vo.PopVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class GntSearchActivity extends Activity implements OnItemClickListener, OnCheckedChangeListener, OnClickListener {

	private Context context;

	private LinearLayout llSearch;
	private ListView listView;
	private EditText edtSearch;
	private Button btnSearch;
	private LayoutInflater inflater;
	private Resources resources;
	MyAdapter adapter;
	private ListPop listPop;
	CheckBox checkBox;
	/**
	 * Selected category id, shared by the drop-down listener and MyAdapter.getView; ids 1 to 5
	 * match the PopVo items built in onCreate, and only 1, 3 and 4 give rows any details.
	 */
	int posid = 1;
	// 弹出类型选择框监听
	OnDismissListener onDismissListener = new OnDismissListener() {

		@Override
		public void onDismiss() {
			// Unchecking here keeps the checkbox in step when the popup closes by itself, such as
			// on an outside touch; this also calls onCheckedChanged with false, which asks the
			// popup to dismiss again.
			checkBox.setChecked(false);
		}
	};
	// 类型选择框监听
	OnItemClickListener listPopClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The switch has only a default branch, so every choice runs the same steps; the
			// assignment in the switch header is what stores the chosen id, e.g. tapping the
			// second row stores 5 (grades).
			switch (posid = listPop.adapter.getItem(position).id) {
				default:
					listPop.dismiss();
					checkBox.setText((listPop.adapter.getItem(position).title));
					// Refreshing makes getView run again with the new posid, so rows switch
					// between diary, review, wish or empty details.
					adapter.notifyDataSetChanged();
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		resources = getResources();
		inflater = LayoutInflater.from(context);
		setContentView(R.layout.activity_gntsearch);
		llSearch = (LinearLayout) findViewById(R.id.LinearLayoutsearch);
		edtSearch = (EditText) findViewById(R.id.editTextsearch);
		btnSearch = (Button) findViewById(R.id.buttonsearch);
		btnSearch.setOnClickListener(this);
		// Padding is in raw pixels, not dp.
		llSearch.setPadding(15, 0, 15, 0);
		llSearch.setVisibility(View.VISIBLE);
		listPop = new ListPop(context);
		listPop.setOnDismissListener(onDismissListener);
		listPop.setItemClickListener(listPopClickListener);
		checkBox = (CheckBox) findViewById(R.id.titleRight);
		Drawable d = resources.getDrawable(R.drawable.ssjw);
		// Puts the ssjw drawable to the right of the checkbox text at its own size.
		checkBox.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);
		checkBox.setCompoundDrawablePadding(4);
		checkBox.setOnCheckedChangeListener(this);
		listView = (ListView) findViewById(R.id.ListViewsearch);
		listView.setDividerHeight(0);
		adapter = new MyAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(edtSearch, 0);
		/**
		 * 下面的是假数据
		 */

		String last = null;
		String nowDate;
		boolean b;
		DateUtils date;
		for (int i = 0; i < 10; i++) {
			date = new DateUtils();
			nowDate = date.getString("yyyyMMdd");
			if (StringUtils.isEqual(last, nowDate)) {
			}
			// Every third row (i = 0, 3, 6 and 9) gets true, so 4 of the 10 rows show their ifshow
			// block.
			b = i % 3 == 0 ? true : false;
			adapter.addData(new MessageVo(), b);
			last = nowDate;
		}

		PopVo pvo;
		pvo = new PopVo();
		pvo.id = 1;
		pvo.title = "日记";
		// Items are added in the order diary, grades, health, comments, message, so drop-down
		// position and id differ: position 1 holds id 5.
		listPop.adapter.addData(pvo);
		pvo = new PopVo();
		pvo.id = 5;
		pvo.title = "成绩";
		listPop.adapter.addData(pvo);
		pvo = new PopVo();
		pvo.id = 2;
		pvo.title = "健康";
		listPop.adapter.addData(pvo);
		pvo = new PopVo();
		pvo.id = 3;
		pvo.title = "评语";
		listPop.adapter.addData(pvo);
		pvo = new PopVo();
		pvo.id = 4;
		pvo.title = "寄语";
		listPop.adapter.addData(pvo);// 自己构造选择框的测试数据
		listPop.adapter.notifyDataSetChanged();
		posid = 1;
		String str = "";
		// Sets the starting label from posid; with posid 1 the checkbox shows the first category,
		// and an id outside 1 to 5 would leave the label empty.
		switch (posid) {
			case 1:
				str = "日记";
				break;
			case 2:
				str = "健康";
				break;
			case 3:
				str = "评语";
				break;
			case 4:
				str = "寄语";
				break;
			case 5:
				str = "成绩";
				break;
		}
		checkBox.setText(str);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.buttonsearch:
				String edt = edtSearch.getText().toString().trim();
				break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Checking anchors the popup below the checkbox; unchecking, including the uncheck done by
		// onDismissListener, closes it.
		if (isChecked)
			listPop.showAsDropDown(checkBox);
		else
			listPop.dismiss();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {}

	/**
	 * Holds the rows in viewDataList and, in map, a per-position flag for the ifshow block;
	 * addData keeps both in step by keying the flag to the index just added.
	 */
	class MyAdapter extends BaseAdapter {

		public MyAdapter() {}

		public List<MessageVo> viewDataList = new ArrayList<MessageVo>();
		public Map<Integer, Boolean> map = new HashMap<Integer, Boolean>();

		@Override
		public int getCount() {
			return viewDataList.size();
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Row views are recycled: a new one gets its ViewHolder stored as its tag, and a
			// reused one hands it back, saving the findViewById calls.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.listview_gnt, null);
				viewHolder.day = (TextView) convertView.findViewById(R.id.textViewdate);
				viewHolder.yandm = (TextView) convertView.findViewById(R.id.textViewyear);
				viewHolder.ifshow = (LinearLayout) convertView.findViewById(R.id.LinearLayouttext);
				viewHolder.info = (LinearLayout) convertView.findViewById(R.id.LinearLayoutinfo);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			final MessageVo vo = viewDataList.get(position);
			// map.get is unboxed to boolean, so each position needs a map entry; INVISIBLE keeps
			// the space the block takes.
			viewHolder.ifshow.setVisibility(map.get(position) ? View.VISIBLE : View.INVISIBLE);
			viewHolder.day.setText("10日");
			viewHolder.yandm.setText("2014-01");
			// Clearing is needed because a recycled row still holds the detail view from its last
			// position; without it, details would pile up.
			viewHolder.info.removeAllViews();
			// Categories 2 and 5 have no case, so their rows keep an empty info block.
			switch (posid) {
				case 1:
					diaryMake(viewHolder, position, vo);
					break;
				case 3:
					reviewMake(viewHolder, position, vo);
					break;
				case 4:
					wishMake(viewHolder, position, vo);
					break;
			}
			return convertView;
		}

		private void diaryMake(final ViewHolder viewHolder, final int position, final MessageVo vo) {
			View view = inflater.inflate(R.layout.listview_gnt_diary, null);
			viewHolder.info.addView(view);
			// The layout was inflated with a null parent, so it has no layout params until addView
			// gives it LinearLayout params; the weight can only be set after that.
			LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
			lp.weight = 1;
			ImageView iv = (ImageView) view.findViewById(R.id.imageViewPic);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) iv.getLayoutParams();
			// Square thumbnail a quarter of the screen wide, e.g. 1080 px gives 270 × 270.
			params.width = width;
			params.height = height;
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			TextView textView = (TextView) view.findViewById(R.id.TextViewcontent);
			textView.setText("haha三大发送到 水电费第三方水电费水电费水电费水电费水电费水电费啥的仿盛大法师的sad啥的撒地方撒地方啥的 DSA法师的飞");
			vo.img = "http://pic4.nipic.com/20091216/818147_082105072519_2.jpg";
			// Tagging with URL plus position lets the callback find this exact ImageView; if the
			// row was rebound meanwhile, removeAllViews has detached the old image view, the
			// lookup returns null and the bitmap is dropped.
			final String imgTag = vo.img + position;
			iv.setTag(imgTag);
			// Even positions hide the picture and only odd ones start a load, e.g. position 3
			// loads and position 4 does not.
			if (position % 2 == 0) {
				iv.setVisibility(View.GONE);
			} else {
				ImageLoader imageLoader = new ImageLoader(context, vo.img, 0, 0, new Callback() {
					@Override
					public void postLoad(ImageLoader loader) {
						ImageView temp = (ImageView) listView.findViewWithTag(imgTag);
						if (temp != null && loader.bitmap != null) {
							temp.setImageBitmap(loader.bitmap);
						}
					}
				});
				imageLoader.execute(0);
			}
		}

		private void reviewMake(final ViewHolder viewHolder, final int position, final MessageVo vo) {
			View view = inflater.inflate(R.layout.listview_gnt_review, null);
			viewHolder.info.addView(view);
			LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
			lp.weight = 1;
			TextView textView = (TextView) view.findViewById(R.id.TextViewtitle);
			textView.setText("h 仿盛 的 DSA法师的飞");
			textView = (TextView) view.findViewById(R.id.TextViewcontent);
			textView.setText("haha三大发送到 水电费第三方水电费水电费水电费水电费水电费水电费啥的仿盛大法师的sad啥的撒地方撒地方啥的 DSA法师的飞");
		}

		private void wishMake(final ViewHolder viewHolder, final int position, final MessageVo vo) {
			// Uses the same layout and the same fill as reviewMake.
			View view = inflater.inflate(R.layout.listview_gnt_review, null);
			viewHolder.info.addView(view);
			LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
			lp.weight = 1;
			TextView textView = (TextView) view.findViewById(R.id.TextViewtitle);
			textView.setText("h 仿盛 的 DSA法师的飞");
			textView = (TextView) view.findViewById(R.id.TextViewcontent);
			textView.setText("haha三大发送到 水电费第三方水电费水电费水电费水电费水电费水电费啥的仿盛大法师的sad啥的撒地方撒地方啥的 DSA法师的飞");
		}

		/**
		 * Field initializers run when MyAdapter is constructed in onCreate, so the size uses
		 * MainActivity.screenWidth as it is at that moment.
		 */
		int width = MainActivity.screenWidth / 4;
		int height = width;

		public void addData(MessageVo data, boolean b) {
			viewDataList.add(data);
			// The flag key is the new item's index, e.g. the third add stores key 2.
			map.put(viewDataList.size() - 1, b);
		}

		/**
		 * Only the list is cleared; map keeps its old flags, which later addData calls overwrite
		 * key by key.
		 */
		public void clearDatas() {
			viewDataList.clear();
			notifyDataSetChanged();
		}

		/**
		 * Caches the row's sub-views: ifshow is toggled by the map flag, info receives the
		 * category detail view, and day and yandm hold the date texts.
		 */
		class ViewHolder {
			LinearLayout ifshow, info;
			TextView day, yandm;
		}
	}

}
