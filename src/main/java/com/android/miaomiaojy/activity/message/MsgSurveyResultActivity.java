/*
 * Shows the vote results for one poll group as a percentage bar per choice. onCreate reads the
 * group id and looks the group up in the local cache, and closes the screen if it is absent. It
 * then loads polls from the server if the network check passes, replacing that group's cached
 * polls and choices, or joins cached polls and choices otherwise. MyAdapter renders each poll's
 * choices as rows whose percentage is the choice count over the poll's total count.
 */
package com.android.miaomiaojy.activity.message;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.miaomiaojy.MyApplication;
import com.android.miaomiaojy.R;
import com.utils.HttpTask;
import com.utils.StringUtils;
import com.utils.task.GetPollsTask;
import com.utils.vo.DataItem;
import com.utils.vo.PollChoiceVo;
import com.utils.vo.PollGroupVo;
import com.utils.vo.PollVo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

@SuppressLint("UseSparseArrays")
public class MsgSurveyResultActivity extends Activity implements View.OnClickListener{
	private Context context;
	private TextView back;
	private TextView time;
	private TextView person;
	private TextView title;
	private ListView listView;
	private MyAdapter adapter;
	private Resources resources;
	private LayoutInflater inflater;
	int groupId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The caller has to supply a "groupId" extra; getExtras() must not be null.
		groupId = this.getIntent().getExtras().getInt("groupId");
		context = this;
		resources = getResources();
		inflater = LayoutInflater.from(context);
		
		setContentView(R.layout.activity_msgsurveyresult); //设置布局文件
		
		back = (TextView)findViewById(R.id.titleLeft); //标题
		back.setText("调查结果");
		back.setOnClickListener(this);
		
		title = (TextView)findViewById(R.id.TextViewtitle);
		time = (TextView)findViewById(R.id.TextViewtime);
		person = (TextView)findViewById(R.id.TextViewper);
		
		listView = (ListView)findViewById(R.id.ListViewmsggeducation);
		adapter = new MyAdapter(); 
		listView.setAdapter(adapter);
		// Title and end date come only from the local group cache, even when polls are fetched
		// from the server.
		PollGroupVo group = MyApplication.getInstance_2().getPollGroupDao().getGroup(groupId);
		if(group == null)
		{
			Toast.makeText(context, "没找到该主题", Toast.LENGTH_SHORT).show();
			this.finish();
			return;
		}
		title.setText(group.pg_title);
		time.setText("时间:" + group.end_date);
		
		boolean isConnect = StringUtils.netWorkCheck(context);
		if(isConnect)
		{
			GetPolls();
		}
		else
		{
			GetLocalPolls();
		}
		
		
	}
	@Override
	public void onClick(View v) {
		// The only registered click target is the title view, which closes the screen.
		finish();
	}

	private void GetPolls()
	{
		GetPollsTask task = new GetPollsTask(context, true, new HttpTask.Callback() {

			@Override
			public void precessResult(List<DataItem> datas, int length) {
				// A null result leaves both the cache and the list unchanged.
				if(datas != null)
				{
					// Deleting before inserting keeps repeated fetches from duplicating this
					// group's cached rows.
					MyApplication.getInstance_2().getPollDao().deletesByGroup(groupId);
					MyApplication.getInstance_2().getPollChoiceDao().deletesByGroup(groupId);						
					MyApplication.getInstance_2().getPollDao().inserts(datas,groupId);
					for (DataItem dataItem : datas) {
						PollVo item = (PollVo)dataItem;
						MyApplication.getInstance_2().getPollChoiceDao().inserts(item.choices);
					}
					
					adapter.setDatas(datas);
				}				
			}
			
			@Override
			public void precessResult(Object data, int length) {}
		});
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("groupId", String.valueOf(groupId)));		
		String url = "http://203.0.113.1:83/service/Vote/GetVotes.svc";
		task.execute(url, list);
	}
	
	private void GetLocalPolls()
	{
		List<DataItem> datas = MyApplication.getInstance_2().getPollDao().getPollsByGroup(groupId);
		List<DataItem> choices = MyApplication.getInstance_2().getPollChoiceDao().getChoicesByGroup(groupId);
		// Choices are attached to polls by matching poll_id across the two flat lists.
		for (DataItem dataItem : datas) {
			PollVo item = (PollVo)dataItem;
			for (DataItem dataChoice : choices) {
				PollChoiceVo choice = (PollChoiceVo)dataChoice;
				if(choice.poll_id == item.poll_id)
				{
					item.choices.add(choice);
				}
			}
		}
		
		if(datas != null)
		{
			adapter.setDatas(datas);
		}	
	}
	
	/**
	 * One row per PollVo, with one result bar per choice, all rebuilt on each getView.
	 */
	class MyAdapter extends BaseAdapter {

		public List<DataItem> viewDataList = new ArrayList<DataItem>();

		public MyAdapter() {
		}

		@Override
		public int getCount() {
			return viewDataList.size();
		}

		@Override
		public DataItem getItem(int position) {
			return viewDataList.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {

				holder = new ViewHolder();
				convertView = inflater.inflate(
						R.layout.listview_surveyresult, null);				
				holder.title = (TextView) convertView	.findViewById(R.id.titletitle);
				holder.question =(LinearLayout) convertView	.findViewById(R.id.LinearLayoutquestion);
				convertView.setTag(holder);

			} else {

				holder = (ViewHolder) convertView.getTag();
			}

			PollVo vo = (PollVo) viewDataList.get(position);
			holder.title.setText(vo.poll_title);

			// Earlier bars are cleared first so that a recycled row shows only this poll's
			// choices.
			holder.question.removeAllViews();
			
			for (PollChoiceVo choice : vo.choices) {			
				
				holder.question.addView(surveyResult(position, choice));
				
			}
			
			return convertView;

		}
		
		/**
		 * Sums choice_count across the poll's choices on every call, then takes this choice's
		 * share as a truncated integer percent.
		 */
		private View surveyResult(int pos, PollChoiceVo vote) {
			PollVo vo = (PollVo) adapter.getItem(pos);
			
			int total = 0;
			for (PollChoiceVo ch : vo.choices) {
				total += ch.choice_count;
			}
			
			// With no votes at all, the total is set to 1 so the division is safe and every choice
			// shows 0%.
			if(total == 0){
				total = 1;
			}
			
			// Integer division truncates, so counts 1, 1 and 1 give 33% each and the bars can add
			// up to less than 100.
			int progress = vote.choice_count *100 / total;
			LinearLayout ll = (LinearLayout)inflater.inflate(R.layout.layout_surveyresult, null);
			TextView title = (TextView)ll.findViewById(R.id.textViewvotetile);
			ProgressBar pb = (ProgressBar)ll.findViewById(R.id.color_progressBar);
			TextView num =(TextView)ll.findViewById(R.id.textViewvotenum);
			
			title.setText(vote.choice_title);
			pb.setProgress(progress);
			num.setText(progress +"%");
			
			return ll;
		}

		/**
		 * 添加数据
		 * 
		 * @param datas
		 */
		public void addDatas(List<DataItem> datas) {
			// Appends rows and refreshes the list.
			this.viewDataList.addAll(datas);
			this.notifyDataSetChanged();
		}

		/**
		 * 设置数据
		 * 
		 * @param datas
		 */
		public void setDatas(List<DataItem> datas) {
			// Replaces all rows and refreshes; both loaders use this method.
			this.viewDataList.clear();
			this.viewDataList.addAll(datas);
			this.notifyDataSetChanged();
		}

		/**
		 * 添加数据
		 * 
		 * @param data
		 */
		public void addData(DataItem data) {
			// Appends without a refresh; the caller must call notifyDataSetChanged.
			this.viewDataList.add(data);
		}

		/**
		 * 清空数据
		 */
		public void clearDatas() {
			this.viewDataList.clear();
			this.notifyDataSetChanged();
		}

		class ViewHolder {
			TextView title;
			LinearLayout question;

		}
	}
}
