/*
 * Shows the replies to one notice, taken from the intent extra "NoticeVo", and lets the user send
 * a new reply. On create and on pull-to-refresh it checks the network. Offline, it reads stored
 * replies from the local DAO. Online, it runs GetTask, whose response replaces both the list and
 * the locally stored replies when page is 0. A sent reply goes through PostTask: once the server
 * returns a non-negative id, the pending nvo gets that id and the current time, is saved locally
 * and is appended to the adapter. SeparatorAdapter holds the rows and binds names, text and
 * asynchronously loaded avatars.
 */
package com.android.miaomiaojy.activity.message;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.miaomiaojy.MyApplication;
import com.android.miaomiaojy.R;
import com.android.miaomiaojy.activity.MainActivity;
import com.obviza.CustomListView;
import com.utils.DateUtils;
import com.utils.HttpTask;
import com.utils.ImageLoader;
import com.utils.StringUtils;
import com.utils.json.GetNoticeReturnParser;
import com.utils.json.InsertResultParser;
import com.utils.vo.DataItem;
import com.utils.vo.NoticeReturnVo;
import com.utils.vo.NoticeVo;
import com.utils.vo.UserVo;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

/**
 *  通知回执
 */
@SuppressLint("UseSparseArrays")
public class MsgNoticReturnActivity extends Activity implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	LinearLayout LinearLayout;
	private Context context;
	private LayoutInflater inflater;
	private CustomListView listView;
	private TextView back;
	private Button textSend;
	private EditText textinfo;

	private SeparatorAdapter adapter;
	private Resources resources;
	private boolean canLoad;
	/**
	 * Set to 0 by onCreate and onRefresh. While it is 0, a load first empties the adapter, and an
	 * online load also deletes the stored replies, so results replace the list rather than append
	 * to it.
	 */
	private int page;
	/**
	 * The reply being sent. It is built in onClick before the request and completed in
	 * PostTask.onPostExecute with the server id and date. A second send before the first returns
	 * replaces it.
	 */
	private NoticeReturnVo nvo;

	/**
	 * The notice whose replies are listed; its nt_id identifies the notice in every request and
	 * local query.
	 */
	NoticeVo vo;

	MyApplication application;
	UserVo userVo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The intent must carry extras with a serializable "NoticeVo"; without extras, getExtras
		// returns null and this line throws.
		vo = (NoticeVo) getIntent().getExtras().getSerializable("NoticeVo");
		application = (MyApplication) this.getApplicationContext();
		userVo = application.getUserUtil().getUserVo();
		context = MsgNoticReturnActivity.this;
		resources = getResources();
		inflater = LayoutInflater.from(context);

		setContentView(R.layout.activity_msgnoticereturn);
		LinearLayout = (LinearLayout) findViewById(R.id.LinearLayout);
		back = (TextView) findViewById(R.id.titleLeft);
		back.setText("通知回执");
		back.setOnClickListener(this);

		listView = (CustomListView) findViewById(R.id.ListViewmsggeducation);
		adapter = new SeparatorAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setonRefreshListener(onRefreshListener);

		textSend = (Button) findViewById(R.id.buttonttext);
		textSend.setOnClickListener(this);
		textinfo = (EditText) findViewById(R.id.editTextsend);

		textSend.setVisibility(View.VISIBLE);
		textinfo.setVisibility(View.VISIBLE);
		
		canLoad = true;
		page = 0;
		// Offline, the list is filled synchronously from the local store; online, it fills later
		// in GetTask.onPostExecute.
		boolean isConnect = StringUtils.netWorkCheck(context);
		if (!isConnect) {
			GetLocalNoticeReturns();
		} else {
			GetNoticeReturns();
		}
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {

		case R.id.buttonttext:
			// Input is trimmed, so empty or whitespace-only text sends nothing.
			String str = textinfo.getText().toString().trim();
			if (!StringUtils.isEmpty(str)) {
				PostTask task = new PostTask(context, true);
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				// nvo mirrors the posted fields so the reply can be shown and stored after the
				// server confirms it, without fetching again.
				nvo = new NoticeReturnVo();
				list.add(new BasicNameValuePair("userId", String
						.valueOf(userVo.userId))); // 发送者ID
				nvo.nr_user_id = userVo.userId;

				list.add(new BasicNameValuePair("content", str)); // 回执内容
				nvo.nr_content = str;

				MyApplication application=MyApplication.getInstance_2();
				String classId=application.getUserUtil().myClassId;		
				
				// myClassId may hold several comma-separated ids and only the first is sent, e.g.
				// "12,34" sends "12"; GetNoticeReturns sends the whole string.
				list.add(new BasicNameValuePair("classId", classId.split(",")[0])); // 班级ID
				
				list.add(new BasicNameValuePair("className", "name")); // 班级Name
				nvo.nr_class_name = "name";

				// Type 4 is used for posting, fetching and local queries alike, so all three see
				// the same replies.
				list.add(new BasicNameValuePair("newsType", "4")); // 回执类型
				nvo.newsType = 4;

				list.add(new BasicNameValuePair("newsId", String
						.valueOf(vo.nt_id))); // 回执消息ID
				nvo.newsId = vo.nt_id;

				// 回复通知回执，成功返回新记录ID
				
				String url = "http://203.0.113.10:83/service/News/SetReturn.svc";
				task.execute(url, list);
			} 
			break;
		// Any other registered click, here the title text, closes the activity.
		default:
			this.finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	}

	private void GetNoticeReturns() {
		GetTask task = new GetTask(context, true);
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		MyApplication application=MyApplication.getInstance_2();
		list.add(new BasicNameValuePair("classId", application.getUserUtil().myClassId)); // 班级ID
		list.add(new BasicNameValuePair("newsId", String.valueOf(vo.nt_id))); // 通知ID
		list.add(new BasicNameValuePair("newsType", "4")); // 回执类型
		list.add(new BasicNameValuePair("start", "0")); // 查询区间开始位置
		list.add(new BasicNameValuePair("end", "-1")); // 查询区间结束位置
		String url = "http://203.0.113.10:83/service/News/GetReturns.svc";
		task.execute(url, list);
	}
	
	/**
	 * Reads stored type-4 replies for this notice and appends them in the order returned; a null
	 * result leaves the list empty after the page-0 clear.
	 */
	private void GetLocalNoticeReturns() {
		if (page == 0) {
			adapter.clearDatas();
		}

		List<DataItem> datas = MyApplication.getInstance_2().getNoticeReturnDao()
				.getNoticeReturns(this.vo.nt_id, 4, 0, 999);
		
		if (datas != null) {
			int length = datas.size();
			for (int i = 0; i < length; i++) {
				NoticeReturnVo vo = (NoticeReturnVo) datas.get(i);
				adapter.addBodyLeft(vo);
			}

			adapter.notifyDataSetChanged();
		}
		
		// Called whether or not anything was found, so a pull-to-refresh that took the offline
		// path still stops its header.
		listView.onRefreshComplete();
		canLoad = true;
	}

	/**
	 * 获取通知回执列表
	 * 
	 */
	class GetTask extends HttpTask {

		public GetTask(Context c, Boolean b) {
			super(c, b);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			canLoad = true;
			// An empty response shows a system error and "-9" shows network unavailable; both only
			// stop the refresh, leaving the list and local store as they were.
			if (result == null || result.length() <= 0) {
				Toast.makeText(context, "系统错误", Toast.LENGTH_SHORT).show();
				listView.onRefreshComplete();
			}else if ("-9".equals(result)) {
				Toast.makeText(context, "网络不可用", Toast.LENGTH_SHORT).show();
				listView.onRefreshComplete();
			} else {
				GetNoticeReturnParser parser = new GetNoticeReturnParser();
				try {
					// Parsing runs before any clearing, so a JSON failure leaves the previous list
					// and stored replies untouched.
					parser.parse(result);
					// On page 0 the server response is authoritative: the stored replies are
					// deleted and replaced with the fetched ones, so a later offline load shows
					// this latest result.
					if (page == 0) {
						// 清空列表和本地保存的回执
						adapter.clearDatas();
						MyApplication.getInstance_2().getNoticeReturnDao().deletes();
					}
					if (parser.chats != null) {
						// 将收到的记录插入数据库
						MyApplication.getInstance_2().getNoticeReturnDao()
								.inserts(parser.chats);
						int length = parser.chats.size();
						for (int i = 0; i < length; i++) {
							NoticeReturnVo vo = (NoticeReturnVo) parser.chats.get(i);
							adapter.addBodyLeft(vo);
						}
						adapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					Toast.makeText(context, "系统错误", Toast.LENGTH_SHORT).show();
				}
				listView.onRefreshComplete();
				canLoad = true;
			}
		}
	}

	/**
	 * 发送通知回执
	 * 
	 */
	class PostTask extends HttpTask {

		public PostTask(Context c, Boolean b) {
			super(c, b);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Failed sends leave nvo and the typed text in place, so the user can press send
			// again.
			if (result == null || result.length() <= 0) {
				Toast.makeText(context, "系统错误", Toast.LENGTH_SHORT).show();
			} else if ("-9".equals(result)) {
				Toast.makeText(context, "网络不可用", Toast.LENGTH_SHORT).show();
			} else {
				InsertResultParser parser = new InsertResultParser();
				try {
					parser.parse(result);
					int id = parser.id;
					// Only a non-negative id counts as success; otherwise nothing in the list or
					// the input changes.
					if (id >= 0) {
						// 发送成功
						if (nvo != null) {
							textinfo.setText("");
							nvo.nr_id = id;
							// The date comes from the device clock at confirmation, not from the
							// server.
							nvo.nr_date = new DateUtils(new Date())
									.getString("yyyy-MM-dd HH:mm:ss");

							// 将自己发送的回执插入数据库
							MyApplication.getInstance_2().getNoticeReturnDao()
									.insert(nvo);
							// 将自己发送的回执插入
							adapter.addBodyLeft(nvo);
							adapter.notifyDataSetChanged();
						}
					}
				} catch (JSONException e) {
					Toast.makeText(context, "系统错误", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * viewDataList holds the rows and viewTypeMap maps each position to a view type. Every
	 * position in the list needs a map entry, or getItemViewType unboxes null and throws.
	 * addBodyLeft, insertBodyLeft and clearDatas keep the two in step.
	 */
	class SeparatorAdapter extends BaseAdapter {
		/**
		 * With a single view type, any recycled row can be reused for any position.
		 */
		private static final int VIEW_TYPE_COUNT = 1;

		public static final int VIEW_TYPE_LEFT = 0;

		public Map<Integer, Integer> viewTypeMap = new HashMap<Integer, Integer>();
		public List<Object> viewDataList = new ArrayList<Object>();
		public int width, height;
		
		public SeparatorAdapter() {
			// The avatar is a square, one sixth of MainActivity.screenWidth wide; a 720 px screen
			// gives 120 x 120. screenWidth must be set before this adapter is built.
			width = MainActivity.screenWidth / 6;
			height = width;
		}

		@Override
		public int getItemViewType(int position) {
			return viewTypeMap.get(position);
		}

		@Override
		public boolean isEnabled(int position) {
			return true;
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
			int viewType = getItemViewType(position);
			// A new row is inflated, its child views are cached in a holder kept as the row's tag,
			// and it gets one Onclick that is reused whenever the row is rebound.
			if (convertView == null) {
				switch (viewType) {
				case VIEW_TYPE_LEFT:
					holder = new ViewHolderLeft();

					ViewHolderLeft item = (ViewHolderLeft) holder;
					convertView = inflater.inflate(
							R.layout.listview_msgnoticreturn, null);

					item.name = (TextView) convertView
							.findViewById(R.id.textViewtalkName);
					item.info = (TextView) convertView
							.findViewById(R.id.textViewtalkinfo);
					item.tx = (ImageView) convertView
							.findViewById(R.id.imageViewtalk);
					
					// The parameters are changed in place before the row is laid out, so the
					// avatar takes the new size on first layout.
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) item.tx.getLayoutParams();// 取头像控件当前的布局参数
					params.width=width;// 头像宽设为屏幕宽度的六分之一
					params.height=height;// 头像高与宽相同
					
					item.onclick = new Onclick();
					item.info.setOnClickListener(item.onclick);
					break;
				}

				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			switch (viewType) {
			case VIEW_TYPE_LEFT:

				this.setLeft(holder, position);
				break;
			}
			return convertView;
		}

		private void setLeft(ViewHolder holder, int position) {

			NoticeReturnVo vo = (NoticeReturnVo) viewDataList.get(position);

			ViewHolderLeft item = (ViewHolderLeft) holder;
			
			// Updated on every bind, so the copy dialog reads the item the recycled row currently
			// shows.
			item.onclick.pos=position;
			
			UserVo user = application.getUserUtil()
					.getUserFromFriendAndClassMate(vo.nr_user_id);
			
			// Name and date are joined with no separator; an unknown sender shows only the date.
			item.name.setText((user == null ? "" : user.getUserName())
					+ vo.nr_date);
			item.info.setVisibility(View.VISIBLE);
			item.info.setText(vo.nr_content);
			
			// xk is the image while the avatar itself is later set as the background.
			item.tx.setImageResource(R.drawable.xk);
			
			if (user != null) {
				// 加载图片
				final String txTag=item.tx.getId()+""+user.gu_avatar+position;
				item.tx.setTag(txTag);
				
				new ImageLoader(context, user.gu_avatar, width, height,
						new ImageLoader.Callback() {
							@Override
							public void postLoad(ImageLoader loader) {
								ImageView temp=(ImageView)listView.findViewWithTag(txTag);
								
								if(temp!=null){
									// 没有图片时使用默认颜色
									if (loader.bitmap == null) {
										temp.setBackgroundResource(MyApplication
												.getDefaultAvatar());
									} else {
										BitmapDrawable bd = new BitmapDrawable(
												loader.bitmap);
										temp.setBackgroundDrawable(bd);
									}
								}
							}
						}).execute(0);
			} else {
				item.tx.setBackgroundResource(MyApplication
						.getDefaultAvatar());
			}

		}

		public void addBodyLeft(NoticeReturnVo item) {
			// The new item's type is stored at its index; with 3 items already present, it goes to
			// position 3.
			viewDataList.add(item);
			viewTypeMap.put(viewDataList.size() - 1, VIEW_TYPE_LEFT);
		}

		/**
		 * 插入在所有数据前面，后面各项的类型依次后移
		 * 
		 * @param item
		 */
		public void insertBodyLeft(NoticeReturnVo item) {
			viewDataList.add(0, item); // 插入到第一个位置
			int length = viewDataList.size();
			// Types are shifted from the end backwards, so each entry is copied before it is
			// overwritten; with 2 old items, map[1] moves to map[2], then map[0] to map[1].
			for (int i = length - 2; i >= 0; i--) {
				int leftOrRight = viewTypeMap.get(i);
				viewTypeMap.put(i + 1, leftOrRight);
			}
			viewTypeMap.put(0, VIEW_TYPE_LEFT);
		}

		public void clearDatas() {
			// Both structures are cleared together to keep positions consistent, and the list
			// redraws at once.
			viewDataList.clear();
			viewTypeMap.clear();
			notifyDataSetChanged();
		}

		abstract class ViewHolder {
		}

		class ViewHolderLeft extends ViewHolder {
			public TextView name;
			public TextView info;
			public ImageView tx;
			public Onclick onclick;
		}

		class Onclick implements View.OnClickListener {
			int pos;

			@Override
			public void onClick(View arg0) {
				// The item is looked up by pos when clicked, not when the row was built.
				final NoticeReturnVo vo = (NoticeReturnVo) viewDataList.get(pos);
				new AlertDialog.Builder(context).setCancelable(true)
						.setTitle("操作")
						.setItems(new String[] { "复制" },
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										switch (which) {
										case 0:
											// Copies the reply's content to the clipboard as plain
											// text.
											ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);    
											cmb.setText(vo.nr_content);
											Toast.makeText(context, "内容已复制到剪贴板", Toast.LENGTH_SHORT).show();
											dialog.dismiss();
											break;
										}
									}
								}).show();
			}

		}

	}

	/**
	 * A refresh always restarts at page 0, so it replaces the list instead of appending.
	 */
	CustomListView.OnRefreshListener onRefreshListener = new CustomListView.OnRefreshListener() {
		@Override
		public void onRefresh() {
			page=0;
			boolean isConnect = StringUtils.netWorkCheck(context);
			if (!isConnect) {
				GetLocalNoticeReturns();
			} else {
				GetNoticeReturns();
			}			
		}
	};

}
