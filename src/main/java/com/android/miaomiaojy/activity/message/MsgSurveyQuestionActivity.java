/*
 * Shows the questions of one poll group as a list, lets the user answer them, and posts the
 * answers as JSON. onCreate reads the group id. It then loads polls from the server if the network
 * check passes, replacing the locally cached polls and choices for that group, or from that cache
 * otherwise. Both paths hand the list to MyAdapter. MyAdapter rebuilds each row's answer widget on
 * every getView and reads and writes the shared answers map, so a selection survives scrolling
 * only through that map. Submit turns answers into JSON and sends it with VoteTask, which closes
 * the screen with result code 1 when the server returns a non-empty result other than "-9".
 */
package com.android.miaomiaojy.activity.message;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.miaomiaojy.MyApplication;
import com.android.miaomiaojy.R;
import com.android.miaomiaojy.activity.MainActivity;
import com.utils.HardwareUtils;
import com.utils.HttpTask;
import com.utils.ImageLoader;
import com.utils.StringUtils;
import com.utils.task.GetPollsTask;
import com.utils.vo.DataItem;
import com.utils.vo.PollChoiceVo;
import com.utils.vo.PollVo;
import com.utils.vo.UserVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("UseSparseArrays")
public class MsgSurveyQuestionActivity extends Activity implements View.OnClickListener{
	private Context context;
	private TextView back;
	private Button submit;
	private ListView listView;
	private MyAdapter adapter;
	private Resources resources;
	private LayoutInflater inflater;
	/**
	 * Poll group id from the launching intent's "groupId" extra. It selects which polls are
	 * fetched and cached, and it is returned to the caller as "group_id" after a vote.
	 */
	int groupId;
	// answers keyed by question position + 1
	Map<Integer,String> answers = new HashMap<Integer,String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getExtras() must not be null here, so the caller has to start this activity with a
		// "groupId" extra.
		groupId = this.getIntent().getExtras().getInt("groupId");
		context = this;
		resources = getResources();
		inflater = LayoutInflater.from(context);
		
		setContentView(R.layout.activity_msgsurveyquestion); //设置布局文件
		
		back = (TextView)findViewById(R.id.titleLeft); //标题
		back.setText("微调查问卷");
		back.setOnClickListener(this);
		
		submit = (Button)findViewById(R.id.buttonsubmit);
		submit.setOnClickListener(this);
		
		listView = (ListView)findViewById(R.id.ListViewmsggeducation);
		adapter = new MyAdapter();
		listView.setAdapter(adapter);
		
		// The list starts empty; one of the two loaders below fills it, either asynchronously from
		// the server or at once from the local cache.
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
		// Only the submit button has its own case; every other click, which here is the title
		// view, closes the screen.
		switch (v.getId()) {
		case R.id.buttonsubmit:
			boolean bConnect = StringUtils.netWorkCheck(context);
			if(!bConnect)
			{
				Toast.makeText(context, "网络不可用", Toast.LENGTH_SHORT).show();
				break;
			}
			PostChoice();
			break;

		default:
			finish();
			break;
		}
		
		
	}
	private void GetPolls()
	{
		// Nothing happens when the task delivers null, so a failed fetch leaves the list empty and
		// the cache untouched.
		GetPollsTask task = new GetPollsTask(context, true, new HttpTask.Callback() {
			@Override
			public void precessResult(List<DataItem> datas, int length) {
				if(datas != null)
				{
					// Old polls and choices for this group are deleted before the new ones are
					// inserted, so refetching the same group does not leave duplicate rows in the
					// cache.
					MyApplication.getInstance_2().getPollDao().deletesByGroup(groupId);
					MyApplication.getInstance_2().getPollChoiceDao().deletesByGroup(groupId);						
					MyApplication.getInstance_2().getPollDao().inserts(datas,groupId);
					
					for (DataItem dataItem : datas) {
						PollVo item = (PollVo)dataItem;
						// Each poll's choices are stored separately from the poll, and
						// GetLocalPolls joins them back together by poll_id.
						MyApplication.getInstance_2().getPollChoiceDao().inserts(item.choices);
					}
					
					adapter.setDatas(datas);
					adapter.notifyDataSetChanged();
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
		// Polls and choices are read as two flat lists for this group.
		List<DataItem> datas = MyApplication.getInstance_2().getPollDao().getPollsByGroup(groupId);
		List<DataItem> choices = MyApplication.getInstance_2().getPollChoiceDao().getChoicesByGroup(groupId);
		for (DataItem dataItem : datas) {
			PollVo item = (PollVo)dataItem;
			// Each choice is attached to the poll with the same poll_id; the work grows with polls
			// times choices.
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
			adapter.notifyDataSetChanged();
		}	
	}
	
	private void PostChoice(){
		// A submit with no answered question is refused with a toast, and nothing is sent.
		if(answers.size() <= 0)
		{
			Toast.makeText(context, "不允许空投票", Toast.LENGTH_SHORT).show();
			return;
		}
		
		MyApplication application = (MyApplication)getApplicationContext();
		UserVo user = application.getUserUtil().getUserVo();
		
		JSONObject json = new JSONObject();
		try {
			json.put("UserId", user.userId);
			// Keys are list position + 1, so key 3 maps back to adapter row 2. Only answered
			// questions appear, because empty text or an empty checkbox set removes the key.
			Set<Integer> keys = this.answers.keySet();
			JSONArray jsonArray = new JSONArray();
			for (Integer key : keys) {
				JSONObject jsonItem = new JSONObject();
				PollVo vo = adapter.getItem(key.intValue() - 1);
				jsonItem.put("PollId", vo.poll_id);
				// Free-text questions (poll_text == 1) send the trimmed text as PollText. All
				// others send the stored choice id string as ChoiceIds, e.g. "11" for a radio
				// answer or "11,13" for checkboxes.
				if(vo.poll_text == 1)
				{
					jsonItem.put("PollText", answers.get(key));
				}
				else
				{
					jsonItem.put("ChoiceIds", answers.get(key));	
				}
				jsonArray.put(jsonItem);
				json.put("choices", jsonArray);
			}
		} catch (JSONException e) {
			return;
		}
		System.out.println(json.toString());
		// The JSON is sent as a single form field, "pollData"; VoteTask decides what happens with
		// the reply.
		VoteTask task = new VoteTask(context, true);
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("pollData", json.toString()));
		String url = "http://203.0.113.1:83/service/Vote/Vote.svc";
		task.execute(url,list);
	}
	
	/**
	 * Holds one PollVo per row and builds a fresh answer widget for it on each getView.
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
		public PollVo getItem(int position) {
			return (PollVo) viewDataList.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView,
				ViewGroup parent) {
			// Recycled rows keep their title and container views through ViewHolder, but the
			// container's children are replaced every time.
			ViewHolder holder = null;
			if (convertView == null) {

				holder = new ViewHolder();
				convertView = inflater.inflate(
						R.layout.listview_surveyquestion, null);				
				holder.title = (TextView) convertView	.findViewById(R.id.titletitle);
				holder.question =(LinearLayout) convertView	.findViewById(R.id.LinearLayoutquestion);
				convertView.setTag(holder);

			} else {

				holder = (ViewHolder) convertView.getTag();
			}

			PollVo vo = (PollVo) viewDataList.get(position);
			holder.title.setText(vo.poll_title);
			
			holder.question.removeAllViews();
			View view;
			// Question type is chosen in this order: an image makes it a picture radio list even
			// if poll_text is 1; otherwise poll_text == 1 gives a text box; otherwise poll_type 0
			// gives a vertical radio list; any other poll_type gives checkboxes.
			if(vo.poll_image != null && vo.poll_image.length() > 0)
			{
				view = surveyPicRadio(position);
			}
			else if(vo.poll_text == 1)
			{
				view = surveyEditText(position);
			}
			else if(vo.poll_type == 0)
			{
				view = surveyRadio4more(position);
			}
			else
			{
				view = surveyCheckbox(position);
			}
			holder.question.addView(view);
			
			return convertView;

		}
		
		/**
		 * Builds an image next to a vertical radio list, restores the stored choice, and loads the
		 * image in the background.
		 */
		private View surveyPicRadio(int pos) {
			final int act_pos = pos;
			final PollVo vo = (PollVo) viewDataList.get(pos);
			View view = inflater.inflate(R.layout.layout_survey_left_pic_and_right_vertical_radio, null);
        	final ImageView img = (ImageView)view.findViewById(R.id.imageView1);
        	RadioGroup radioGroup = (RadioGroup)view.findViewById(R.id.radioGroup1);
        	radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					// Button ids are set to their choice index below, so checkedId indexes
					// vo.choices directly.
					int choice_id = vo.choices.get(checkedId).choice_id;
					answers.put(act_pos +1, String.valueOf(choice_id));
				}
        		
        	});
        	
        	int count = vo.choices.size();
	    	for(int i = 0; i<count; i++)
	    	{
	    		PollChoiceVo choice = vo.choices.get(i);
	    		RadioButton rb = (RadioButton)inflater.inflate(R.layout.layout_radio, null);
	    		rb.setId(i);
	    		rb.setText(choice.choice_title);    		
	    		radioGroup.addView(rb);
	    		// Restoring with check() fires the listener, which writes the same choice id back
	    		// into answers.
	    		if(String.valueOf(choice.choice_id).equals(answers.get(act_pos +1)))
	    		{
	    			radioGroup.check(i);
	    		}
	    	}
	    	
	    	
	    	// The tag is the image string plus the row position, which keeps rows that share an
	    	// image distinct.
	    	String imgTag = vo.poll_image + pos;    
	    	img.setTag(imgTag);
        	
	    	// Thumbnail is a third of the screen width less dip2px(context, 20), at a 4:3 ratio.
	    	// For example, a width of 1080 and a 60 px margin give w = 340 and h = 255.
	    	int w = (MainActivity.screenWidth - HardwareUtils.dip2px(context, 20)) / 3;
	    	int h = (int) (w * 3.0f / 4);
	    	new ImageLoader(context, vo.poll_image, w, h , new ImageLoader.Callback() {
				@Override
				public void postLoad(ImageLoader loader){
					// If no bitmap comes back, the default avatar is shown as the background
					// instead.
					if(loader.bitmap == null){							
						img.setBackgroundResource(MyApplication.getDefaultAvatar());
					}else{
						img.setImageBitmap(loader.bitmap);
					}
				}
			}).execute(0);
			return view;
		}
	    /**
	     * Lays out radio buttons side by side with equal weight; the layout params exist only
	     * after addView, which is why weight is set after adding.
	     */
	    private View surveyRadio2or3(int pos) {
	    	final int act_pos = pos;
	    	final PollVo vo = (PollVo)viewDataList.get(pos);
	    	
	    	RadioGroup radioGroup = (RadioGroup)inflater.inflate(R.layout.layout_survey_horizontal_radio_2_or_3, null);
	    	radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					int choice_id = vo.choices.get(checkedId).choice_id;
					answers.put(act_pos +1, String.valueOf(choice_id));
				}
	    		
	    	});
	    	
	    	int count = vo.choices.size();
	    	for(int i = 0; i<count; i++)
	    	{
	    		PollChoiceVo choice = vo.choices.get(i);
	    		RadioButton rb = (RadioButton)inflater.inflate(R.layout.layout_radio, null);
	    		rb.setId(i);
	    		radioGroup.addView(rb);
	    		RadioGroup.LayoutParams layoutParams = (RadioGroup.LayoutParams)rb.getLayoutParams();  
	    		layoutParams.weight = 1.0f;
	    		rb.setText(choice.choice_title);    		
	    	}
	    	
	    	return radioGroup;
	    }
	    
	    /**
	     * Builds a vertical radio list and re-checks the button whose choice id matches the stored
	     * answer.
	     */
	    private View surveyRadio4more(int pos) {
	    	final int act_pos = pos;
	    	final PollVo vo = (PollVo)viewDataList.get(pos);
	    	
	    	RadioGroup radioGroup = (RadioGroup)inflater.inflate(R.layout.layout_survey_vertical_radio_4more, null);
	    	radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					int choice_id = vo.choices.get(checkedId).choice_id;
					answers.put(act_pos +1, String.valueOf(choice_id));
				}
	    		
	    	});
	    	
	    	int count = vo.choices.size();
	    	
	    	String temp = answers.get(act_pos +1);
	    	int selectedId = -1;
	    	if(temp != null && temp.length() > 0)
	    	{
	    		// The stored value for a radio question is one choice id, e.g. "11", so it parses
	    		// as an int.
	    		selectedId = Integer.valueOf(temp);
	    	}
	    	int iPosition = -1;
	    	for(int i = 0; i<count; i++)
	    	{
	    		PollChoiceVo choice = vo.choices.get(i);
	    		RadioButton rb = (RadioButton)inflater.inflate(R.layout.layout_radio, null);
	    		rb.setId(i);
	    		rb.setText(choice.choice_title); 
	    		if(selectedId == choice.choice_id)
	    		{
	    			iPosition = i;
	    		}		
	    		radioGroup.addView(rb);
	    	}
	    	// Checking happens after all buttons are added so that the id passed to check() is in
	    	// the group; this also fires the listener with the same id.
	    	if(iPosition != -1)
	    	{
	    		radioGroup.check(iPosition);
	    	}
	    	
	    	return radioGroup;
	    }
	    
	    /**
	     * Builds one checkbox per choice and keeps the answer as comma-joined choice ids, rebuilt
	     * from all boxes on every change.
	     */
	    private View surveyCheckbox(int pos) {
	    	final int act_pos = pos;
	    	final PollVo vo = (PollVo)viewDataList.get(pos);
	    	
	    	LinearLayout ll = (LinearLayout)inflater.inflate(R.layout.layout_survey_vertical_checkbox, null);
	    	
	    	int count = vo.choices.size();
	    	final CheckBox checkBoxs[] = new CheckBox[count];
	    	
	    	CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
	    			// Each checked box adds "," plus its choice id; the leading comma is then cut
	    			// off. For example, boxes 0 and 2 with ids 11 and 13 give ",11,13", which is
	    			// stored as "11,13".
	    			StringBuffer sb = new StringBuffer();
	        		for(int i=0;i<checkBoxs.length;i++)
	        		{
	        			boolean b = checkBoxs[i].isChecked();
	        			if(b)
	        			{
	        				sb.append(",");
	        				int choice_id = vo.choices.get(checkBoxs[i].getId()).choice_id;
	        				sb.append(choice_id);
	        			}
	        		}
	        		
	        		// When no box is checked the key is removed, so an unchecked question counts
	        		// as unanswered when submitting.
	        		if(sb.length() <= 0)
	        		{
	        			answers.remove(act_pos +1);
	        		}
	        		else
	        		{
	        			answers.put(act_pos +1, sb.substring(1));
	        		}
				}
	    	};
	    	
	    	for(int i = 0; i<count; i++)
	    	{
	    		PollChoiceVo choice = vo.choices.get(i);
	    		checkBoxs[i] = (CheckBox)inflater.inflate(R.layout.layout_checkbox, null);
	    		checkBoxs[i].setId(i);
	    		checkBoxs[i].setText(choice.choice_title);
	    		checkBoxs[i].setOnCheckedChangeListener(listener);
	    		ll.addView(checkBoxs[i]);
	    	}
	    	
	    	String temp = answers.get(act_pos +1);
	    	if(!StringUtils.isEmpty(temp))
	    	{
	    		// The string is split before any box is checked. Each setChecked below fires the
	    		// listener and overwrites answers with a partial list ("11", then "11,13"), but
	    		// the loop uses its own copy and ends with the full set.
	    		String resStrs[] = temp.split(",");
	    		for(int i=0; i < resStrs.length; i++)
	    		{
	    			int sel = Integer.parseInt(resStrs[i]);
	    			// stored values are choice ids, so find the matching box
	    			for(int j = 0; j < count; j++)
	    			{
	    				if(vo.choices.get(j).choice_id == sel)
	    				{
	    					checkBoxs[j].setChecked(true);
	    				}
	    			}
	    		}
	    	}
	    	
	        return ll;
	    }
	    
	    /**
	     * A text question keeps the trimmed input in answers, and a blank input removes the key.
	     */
	    private View surveyEditText(int pos){
	    	final int act_pos = pos;
        	final PollVo vo = (PollVo)viewDataList.get(pos);
	    	View view;
        	view = inflater.inflate(R.layout.layout_survey_horizontal_edittext, null);
        	EditText editText = (EditText)view.findViewById(R.id.EditTextinput);
        	editText.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence arg0, int arg1,
						int arg2, int arg3) {
				}
				
				@Override
				public void beforeTextChanged(CharSequence arg0, int arg1,
						int arg2, int arg3) {
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					String text = s.toString().trim();
					if(text.length() <= 0)
					{
						answers.remove(act_pos +1);
					}
					else
					{
						answers.put(act_pos +1, text);
					}
				}
        		
        	});
        	
        	
        	// Setting the restored text fires afterTextChanged, which stores the same text again.
        	String temp = answers.get(act_pos +1);
        	if(!StringUtils.isEmpty(temp))
	    	{
        		editText.setText(temp);
    		}
        	
        	return view;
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
			// Replaces all rows; GetPolls and GetLocalPolls use this method.
			this.viewDataList.clear();
			this.viewDataList.addAll(datas);
			this.notifyDataSetChanged();
		}

		/**
		 * 添加数据
		 * 
		 * @param data
		 */
		public void addData(PollVo data) {
			// Appends without a refresh, so the caller has to call notifyDataSetChanged.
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
	/**
	 * Posts the vote and reacts to the raw string reply.
	 */
	class VoteTask extends HttpTask {

		public VoteTask(Context context, Boolean b) {
			// The Boolean is unboxed and passed through to HttpTask, so a null argument would
			// throw.
			super(context, b.booleanValue());
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null && result.length() > 0) {
				// A reply of "-9" is reported as network unavailable, and the screen stays open.
				if ("-9".equals(result)) {
					Toast.makeText(MsgSurveyQuestionActivity.this.context, "网络不可用", Toast.LENGTH_SHORT).show();
				} else {
					Intent intent=new Intent();
					intent.putExtra("group_id", groupId); 
					// Any other non-empty reply counts as success: result code 1 with the group id
					// goes back to the caller, and the screen closes.
					setResult(1, intent); 
					finish();
				}
			} else {
				// A null or empty reply shows a system error toast and keeps the screen open.
				Toast.makeText(MsgSurveyQuestionActivity.this.context, "系统错误", Toast.LENGTH_SHORT).show();
			}
		}


	}
}
