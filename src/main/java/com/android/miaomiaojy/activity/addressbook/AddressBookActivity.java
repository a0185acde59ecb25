/*
 * Shows the signed-in user's friends as a list grouped under initial-letter separators, with a
 * header row for searching and for pending friend requests, and a letter bar beside it for
 * jumping. Friends come from the application's cached friend list. They are sorted and laid into
 * SeparatorAdapter as separator strings followed by UserVo rows, and the click, long-click and
 * letter-bar handlers all map positions back through that adapter. One HTTP task fetches the
 * pending-request count into the header badge and the tab red point. Another removes a friend and,
 * on success, rebuilds the list from the contact store. A socket Handler, registered with
 * TcpService while the activity lives, bumps the badge or reloads the list when messages are
 * pushed.
 */
package com.android.miaomiaojy.activity.addressbook;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.miaomiaojy.MyApplication;
import com.android.miaomiaojy.R;
import com.android.miaomiaojy.activity.BaseActivity;
import com.android.miaomiaojy.activity.MainActivity;
import com.android.miaomiaojy.activity.publicuse.FriendInfoActivity;
import com.utils.HttpTask;
import com.utils.ImageLoader;
import com.utils.StringUtils;
import com.utils.json.GetCountParser;
import com.utils.json.InsertResultParser;
import com.utils.services.TcpService;
import com.utils.vo.UserVo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

/**
 * 通讯录
 */
@SuppressLint("UseSparseArrays") public class AddressBookActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
		View.OnClickListener {
    private Context context;
    private ListView listView;
    private LinearLayout search, newFriend;
    private ImageView searchImg, nfImg;
    private int width, height;
    private TextView nfNum;
    /**
     * Pending-request count shared by the count task, which sets it, and the socket handler, which
     * increments it; the header badge and tab tip always show this value.
     */
    private int unApprovedFriendCount;
    private ListView fastList;
    private MyAdapter fastAdapter;
    private SeparatorAdapter adapter;
    private LayoutInflater inflater;
    private TextView letterView;
    private String[] letters;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	context = this;
    	inflater = LayoutInflater.from(context);
    	// Avatar and header icons are square, one fifth of the screen width, e.g. 1080 px gives
    	// 216 x 216.
    	width = MainActivity.screenWidth / 5;
    	height = width;
    	letters = getResources().getStringArray(R.array.dataletter);
    	setContentView(R.layout.activity_addressbook);
    	((TextView)findViewById(R.id.titlename)).setText("通讯录");
    	findViewById(R.id.titleRight).setVisibility(View.INVISIBLE);
    	
    	listView = (ListView) findViewById(R.id.ListViewmsggeducation);
    	adapter = new SeparatorAdapter();
    	View view = inflater.inflate(R.layout.listview_abk_head, null);
    	search = (LinearLayout) view.findViewById(R.id.LinearLayoutsearchFriend);
    	newFriend = (LinearLayout) view.findViewById(R.id.LinearLayoutnewFriend);
    	search.setOnClickListener(this);
    	newFriend.setOnClickListener(this);
    	 
    	searchImg = (ImageView) view.findViewById(R.id.ImageViewsearch);
    	LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) searchImg.getLayoutParams();
    	params1.width = width;
    	params1.height = height;
    	searchImg.setImageResource(R.drawable.searchf);
    	 
    	nfImg = (ImageView) view.findViewById(R.id.imageViewPic);
    	FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) nfImg.getLayoutParams();
    	params.width = width;
    	params.height = height;
    	nfImg.setImageResource(R.drawable.newf);
    	nfNum = (TextView) view.findViewById(R.id.textViewNumber);

    	// The header must be added before setAdapter, since older ListView versions refuse headers
    	// once an adapter is set. From here on, list position 0 is the header, which is why the
    	// item handlers subtract one.
    	listView.addHeaderView(view);
    	listView.setAdapter(adapter);
    	listView.setOnItemClickListener(this); 
    	listView.setOnItemLongClickListener(this);
    	  
    	fastList = (ListView) findViewById(R.id.fastbar);
    	fastAdapter = new MyAdapter();
    	fastList.setAdapter(fastAdapter);
    	// The fast bar's rows are the letters from the dataletter array in resource order; the
    	// touch handler relies on that order to turn a y offset into a letter.
    	fastAdapter.addDatas(Arrays.asList(letters)); 
    	fastList.setOnTouchListener(fastTouch);
    	letterView = (TextView) findViewById(R.id.tv_letter);
    	 
    	// Friends are filled in from the local cache first, then the pending count is requested
    	// from the server. Only after that is the handler published to TcpService, so pushed
    	// messages reach an activity whose views exist.
    	GetFriends();
    	unApprovedFriendCount();
    	TcpService.addressHandler = socketHandler;
    }
    
	@Override
	protected void onDestroy() {
		// Unregisters before destruction so TcpService stops posting to this activity's views.
		TcpService.addressHandler = null;
		super.onDestroy();
	}

	@Override
    public void onClick(View v) {
		boolean bConnect = StringUtils.netWorkCheck(context);
		
		if (bConnect == false)
		{
			Toast.makeText(context, "无法连接网络！", Toast.LENGTH_SHORT).show();
			return;
		}
		
    	switch (v.getId()) {
		case R.id.LinearLayoutsearchFriend:						//搜索好友
			startActivity(new Intent(context, AbkSearchActivity.class));
			break;

		case R.id.LinearLayoutnewFriend: 						//新的朋友
			boolean bConenct = StringUtils.netWorkCheck(context);
			if (bConenct) {
				Intent intent = new Intent(context, AbkAskActivity.class);
				startActivityForResult(intent, 1);
			} else {
				Toast.makeText(context, "没有新朋友", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			// Any other clicked view closes the activity.
			finish();
			break;
		}
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Request code 1 is the new-friends screen started above; on return both the friend list
    	// and the badge are refreshed, since requests may have been accepted there.
    	if (requestCode == 1) {
    		GetFriends();
    		unApprovedFriendCount();
    	}
    }
    
    /**
	 * 长按删除
	 */
	int longPos;
	private UserVo longUser;
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {
		if (position > 0) { // 第一个是headerview
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setCancelable(true);
			builder.setTitle("删除？");
			builder.setNegativeButton("删除",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							//删除
							longPos = position - 1;
							longUser = (UserVo) adapter.getItem(longPos);
							DelTask task = new DelTask(context, true);
							List<NameValuePair> list = new ArrayList<NameValuePair>();
							MyApplication app = (MyApplication) getApplicationContext();
							UserVo vo = app.getUserUtil().getUserVo();
							UserVo user = (UserVo) adapter.getItem(longPos);
							int friendId = user.userId;
							// The friend's id goes as srcId and the signed-in user's id as destId.
							list.add(new BasicNameValuePair("srcId", String
									.valueOf(friendId)));
							list.add(new BasicNameValuePair("destId", String
									.valueOf(vo.userId)));
							String url = "http://203.0.113.10:83/service/UserCenter/RemoveFriend.au";
							task.execute(url, list);
						}
					});
			builder.setNeutralButton("取消", null);
			builder.show();
			return true;
		}
		return false;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 0 is the header and is ignored. Separator rows are disabled by
		// SeparatorAdapter.isEnabled, so the cast to UserVo only meets friend rows.
		if (position > 0) {
			UserVo userVo = (UserVo) adapter.getItem(position - 1);
			Intent intent = new Intent(context, FriendInfoActivity.class);
			intent.putExtra("userId", userVo.userId);
			startActivity(intent);
		}
	}
	
	/**
	 * 获取好友列表
	 */
	private void GetFriends() {
		MyApplication app = (MyApplication) getApplicationContext();
		List<UserVo> temp = app.getUserUtil().getFriends();
		adapter.clearDatas();
		if (temp != null && temp.size() > 0) {
			// Relies on UserVo's natural ordering. Each time the upper-cased first character of
			// pingyin changes, a separator is inserted before the user. For example, li, liu, wang
			// gives L, li, liu, W, wang.
			Collections.sort(temp); // 按拼音排序
			String lastep = null;
			int size = temp.size();
			for (int i = 0; i < size; i++) {
				UserVo userVo = temp.get(i);
				String ep = userVo.pingyin.substring(0, 1).toUpperCase(); 
				if (!StringUtils.isEqual(lastep, ep)) {
					lastep = ep; 
					adapter.addSeparatorItem(lastep);
				} 
				adapter.addBodyItem(userVo);
			}
			// When the cache is empty nothing is added, and clearDatas has already notified the
			// list, so it shows empty.
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 新朋友数
	 */
	private void unApprovedFriendCount() {
		UnApproveFriendCountTask task = new UnApproveFriendCountTask(context, true);
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		MyApplication app = (MyApplication) getApplicationContext();
		UserVo vo = app.getUserUtil().getUserVo();
		list.add(new BasicNameValuePair("userId", String.valueOf(vo.userId)));
		String url = "http://203.0.113.10:83/service/UserCenter/UnApprovedFriendsCount.au";
		task.execute(url, list);
	}
	
	/**
	 * 字母导航
	 */
	View.OnTouchListener fastTouch = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Coordinates are relative to the fast bar. Touches that leave its bounds hide the
			// letter popup instead of jumping.
			int x = (int) event.getX();
			int y = (int) event.getY();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				try {
					if (x > 0 && y > 0 && x <= v.getWidth() && y <= v.getHeight()) {
						// Every letter row has the same height, so dividing y by the first row's
						// height gives the letter index. For example, 30 px rows and y = 75 give
						// index 2, the third letter. The first row is read from getChildAt(0); if
						// the bar has no children this throws, which the catch below absorbs.
						int i = y / ((ListView)v).getChildAt(0).getHeight();
						if (i >= fastAdapter.getCount()) { //最后一项有偏差
							// A touch on the bar's bottom edge can land past the last row, so the
							// index is clamped to the final letter.
							i = fastAdapter.getCount() - 1;
						}
						String pingyin = fastAdapter.viewDataList.get(i);
						letterView.setVisibility(View.VISIBLE);
						letterView.setText(pingyin);
						int count = adapter.getCount();
						// Searches for the separator string equal to the letter and scrolls so it
						// sits at the top, adding the header count because adapter indexes exclude
						// the header. Letters with no friends leave the list where it is.
						for (int j = 0; j < count; j++) {
							Object obj = adapter.getItem(j);
							if (obj instanceof String && ((String)obj).equals(pingyin)) {
								listView.setSelection(j + listView.getHeaderViewsCount());
								break;
							}
						}
					} else { //偏移
						letterView.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				letterView.setVisibility(View.GONE);
				break;
			default:
				break;
			}
			// Every touch is consumed, so the fast bar itself never scrolls or receives clicks.
			return true; //消费
		}
	};
	
	/**
	 * fastList adapter
	 */
	class MyAdapter extends BaseAdapter {
		public List<String> viewDataList = new ArrayList<String>();
		class ViewHolder {
			TextView title;
		}
		
		@Override
		public int getCount() {
			return viewDataList.size();
		}
		
		@Override
		public String getItem(int position) {
			return viewDataList.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.listview_fastbar, null);
				holder.title = (TextView) convertView.findViewById(R.id.textViewfast);
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.title.getLayoutParams();
				// Each letter row gets 1/26 of the friend list's height, e.g. 780 px gives 30 px
				// rows. This assumes the friend list has already been laid out when rows are first
				// built.
				params.height = listView.getHeight() / 26;
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.title.setText(viewDataList.get(position));
			return convertView;
		}
		
		public void addDatas(List<String> datas) {
			viewDataList.addAll(datas);
			notifyDataSetChanged();
		}
		
		public void setDatas(List<String> datas) {
			viewDataList.clear();
			viewDataList.addAll(datas);
			notifyDataSetChanged();
		}
		
		/**
		 * Unlike the other mutators, this one does not notify the list; callers must call
		 * notifyDataSetChanged themselves.
		 */
		public void addData(String data) {
			viewDataList.add(data);
		}
		
		public void clearDatas() {
			viewDataList.clear();
			notifyDataSetChanged();
		}
	}
	
	/**
	 * 有分隔栏的listview适配器
	 */
	class SeparatorAdapter extends BaseAdapter {
		public static final int VIEW_TYPE_ITEM = 0;
		public static final int VIEW_TYPE_SEP = 1;
		private static final int VIEW_TYPE_COUNT = 2;

		/**
		 * Position to view type, kept in step with viewDataList by the add and remove methods.
		 * getItemViewType unboxes the map value, so every position in the list needs an entry.
		 */
		public Map<Integer,Integer> viewTypeMap = new HashMap<Integer, Integer>();
		public List<Object> viewDataList = new ArrayList<Object>(); // 列表数据

		@Override
		public int getItemViewType(int position) {
			return viewTypeMap.get(position);
		}

		@Override
		public boolean isEnabled(int position) {
			// Separators report as disabled, so the ListView does not deliver item clicks for
			// them.
			if (getItemViewType(position) != VIEW_TYPE_SEP) {
				return true; 
			} else {
				return false;
			}
		}

		@Override
		public int getCount() {
			return viewDataList.size();
		}

		@Override
		public int getViewTypeCount() {
			// Two types let the ListView recycle separator views only for separators and friend
			// views only for friends, which keeps the holder casts in getView valid.
			return SeparatorAdapter.VIEW_TYPE_COUNT; // 返回不同view类型的数目，方便UI列表控件重用
		}

		@Override
		public Object getItem(int position) {
			return viewDataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		abstract class ViewHolder {
		}

		class ViewHolderSep extends ViewHolder {
			public TextView sep; 
		}

		class ViewHolderItem extends ViewHolder {
			public TextView title;
			public ImageView img;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			int type = getItemViewType(position);
			// A new view is inflated and tagged with its holder only when nothing is being
			// recycled. A recycled view always matches the type, because of getViewTypeCount.
			if (convertView == null) {
				switch (type) {
				case VIEW_TYPE_ITEM:
					holder = new ViewHolderItem();
					convertView = inflater.inflate(R.layout.listview_group_item, null);
					((ViewHolderItem) holder).title = (TextView) convertView.findViewById(R.id.textViewitem);
					((ViewHolderItem) holder).img = (ImageView) convertView.findViewById(R.id.imageViewtalk);
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ((ViewHolderItem) holder).img.getLayoutParams();
					params.width = width;
					params.height = height;
					break;
				case VIEW_TYPE_SEP:
					holder = new ViewHolderSep();
					convertView = inflater.inflate(R.layout.listview_group_sep, null);
					((ViewHolderSep) holder).sep = (TextView) convertView.findViewById(R.id.textViewsep);
					break;
				default:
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
			default:
				break;
			}

			return convertView;
		}

		private void setSep(ViewHolder holder, int position) {
			String item = (String) viewDataList.get(position);
			((ViewHolderSep) holder).sep.setText(item);
		}

		private void setItem(ViewHolder holder, int position) {
			UserVo userVo = (UserVo) viewDataList.get(position);
			((ViewHolderItem) holder).title.setText(userVo.getUserName());
			// The tag joins the avatar value with the position. If this view is recycled for
			// another row before the image arrives, its tag changes, findViewWithTag returns null,
			// and the late image is dropped instead of landing on the wrong friend.
			final String imgTag = userVo.gu_avatar + position;
			((ViewHolderItem) holder).img.setTag(imgTag);
			((ViewHolderItem) holder).img.setImageResource(R.drawable.xk);
			 
			new ImageLoader(context, userVo.gu_avatar, width, height, new ImageLoader.Callback() {
				@Override
				public void postLoad(ImageLoader imageLoader) {
					ImageView imageView = (ImageView) listView.findViewWithTag(imgTag);
					if (imageView != null) {
						if (imageLoader.bitmap == null) {
							// 无头像时显示默认背景色
							imageView.setBackgroundResource(MyApplication.getDefaultAvatar());
						} else { 
							BitmapDrawable bd = new BitmapDrawable(imageLoader.bitmap);
							imageView.setBackgroundDrawable(bd);
						}
					}
				}
			}).execute(0);
		}

		public void addBodyItem(UserVo item) {
			viewDataList.add(item);
			// The new item's index is size - 1, which becomes its key in the type map.
			viewTypeMap.put(viewDataList.size() - 1, VIEW_TYPE_ITEM);
		}

		public void addSeparatorItem(String item) {
			viewDataList.add(item);
			viewTypeMap.put(viewDataList.size() - 1, VIEW_TYPE_SEP);
		}
		
		public void clearDatas() {
			viewDataList.clear();
			viewTypeMap.clear();
			notifyDataSetChanged();
		}

		public void removeData(int pos) {
			viewDataList.remove(pos);
			// Removing shifts every later entry down one, so each later type key moves from i + 1
			// to i. For example, removing position 2 of 5 moves the types of 3 and 4 to 2 and 3.
			viewTypeMap.remove(pos);
			// 后续位置的类型前移一位
			for (int i = pos; i < viewDataList.size(); i++) {
				viewTypeMap.put(i, viewTypeMap.remove(i + 1));
			}
			notifyDataSetChanged();
		}
	}
	
	class DelTask extends HttpTask {
		public DelTask(Context cxt, Boolean bShow) {
			super(cxt, bShow);
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Empty, null and "-9" replies are ignored without feedback.
			if (result != null && result.length() > 0 && !"-9".equals(result)) {
				InsertResultParser parser = new InsertResultParser();
				try {
					int flag = parser.parse(result);
					if ( flag == 1) {
						// On success the friend is deleted from the contact store by id. The
						// cached friend list is then reloaded from the store and the adapter
						// rebuilt from that cache.
						UserVo temp = longUser;
						MyApplication.getInstance_2().getContactDao().delete(temp.userId);
						MyApplication.getInstance_2().getUserUtil().setFriends(MyApplication.getInstance_2().getContactDao().getFriends());
						GetFriends();
					} else {
						Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					Toast.makeText(context, "系统错误", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	
	class UnApproveFriendCountTask extends HttpTask {
		public UnApproveFriendCountTask(Context cxt, Boolean bShow) {
			// Passes an extra false flag to HttpTask, unlike DelTask.
			super(cxt, bShow, false);
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null && result.length() > 0 && !"-9".equals(result)) {
				GetCountParser parser = new GetCountParser();
				try {
					int flag = parser.parse(result);
					if (flag == 1) {
						unApprovedFriendCount = parser.count;
						// The badge is hidden for zero or negative counts but its text is still
						// updated, and the tab tip receives the same count.
						if (unApprovedFriendCount <= 0) {
							nfNum.setVisibility(View.GONE);
						} else {
							nfNum.setVisibility(View.VISIBLE);
						}
						nfNum.setText(String.valueOf(parser.count));
						updateTabCountTip(unApprovedFriendCount);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	private void updateTabCountTip(int number) {
		// Does nothing when no red-point handler is registered. Otherwise it sends RED_TYPE 2 with
		// the count in a Bundle.
		if (MyApplication.redPointHandler != null) { 
			Bundle data = new Bundle();
			data.putInt("RED_TYPE", 2);
			data.putInt("RED_COUNT", number);
			Message msg = MyApplication.redPointHandler.obtainMessage();
			msg.setData(data);
			MyApplication.redPointHandler.sendMessage(msg);
		}
	}
	
	private final Handler socketHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			int push_type = data.getInt("PUSH_TYPE"); // 消息类型
			switch (push_type) {
			// Push type 32 adds one to the pending count without asking the server, then shows the
			// badge and updates the tab tip.
			case 32:
				unApprovedFriendCount++;
				nfNum.setVisibility(View.VISIBLE);
				nfNum.setText(String.valueOf(unApprovedFriendCount));
				updateTabCountTip(unApprovedFriendCount);
				break;
			case 33:
				// Push type 33 rebuilds the list from the cached friends only. It does not reload
				// the contact store, so it shows whatever the cache holds at that moment.
				GetFriends();
				break;
			default:
				break;
			}
		}
	};
	 
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press event is handled, not key repeats. exitApp decides whether to
		// leave, and its isExitApp result tells the system whether the key was consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			exitApp();
			return isExitApp;
		}
		return super.onKeyDown(keyCode, event);
	}
}
