/*
 * Searches users by name, lists the matches with avatars, and lets the user send a friend request
 * or open a profile. Tapping the search button calls searchFriend, which posts the key through
 * SearchFriendTask; that task's onPostExecute parses the reply and refills MyAdapter. A row's add
 * icon first records its index in adapter.pos, then calls addFriend, which reads that row back as
 * the request target for AddFriendTask. AddFriendTask turns the server's code into a toast and, on
 * success, saves the target to the new-friend history. Tapping a row opens FriendInfoActivity with
 * that user's id.
 */
package com.android.miaomiaojy.activity.addressbook;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.miaomiaojy.MyApplication;
import com.android.miaomiaojy.R;
import com.android.miaomiaojy.activity.MainActivity;
import com.android.miaomiaojy.activity.publicuse.FriendInfoActivity;
import com.utils.HttpTask;
import com.utils.ImageLoader;
import com.utils.json.GetFriendsParser;
import com.utils.json.MfParser;
import com.utils.vo.DataItem;
import com.utils.vo.UserVo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

@SuppressLint("UseSparseArrays")
public class AbkSearchActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {
	private Context context;
	private LayoutInflater inflater;
	private ListView listView;
	private MyAdapter adapter;

	LinearLayout LinearLayout, llSearch;
	private EditText edtSearch;
	private Button btnSearch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this;
		inflater = LayoutInflater.from(context);

		setContentView(R.layout.activity_abksearch);

		LinearLayout = (LinearLayout) findViewById(R.id.LinearLayout);

		llSearch = (LinearLayout) findViewById(R.id.LinearLayoutsearch);
		edtSearch = (EditText) findViewById(R.id.editTextsearch);
		btnSearch = (Button) findViewById(R.id.buttonsearch);
		btnSearch.setOnClickListener(this);

		// Padding is in raw pixels, so its physical size varies with screen density.
		llSearch.setPadding(15, 0, 15, 0);
		llSearch.setVisibility(View.VISIBLE);

		listView = (ListView) this.findViewById(R.id.ListViewmsggeducation);
		adapter = new MyAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		// Asks for the soft keyboard on the search field so typing can start at once.
		InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE); // 初始化输软键盘
		imm.showSoftInput(edtSearch, 0);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.buttonsearch:
			// Whitespace-only input trims to an empty string, so it gets the empty-search toast
			// instead of a request.
			String key = edtSearch.getText().toString().trim();
			if (key != null && key.length() > 0) {
				searchFriend(key);
			} else {
				Toast.makeText(AbkSearchActivity.this, "搜索信息不能为空", Toast.LENGTH_SHORT).show();
			}
			break;
		// Any other view that uses this listener closes the screen.
		default:
			finish();
			break;
		}
	}

	/**
	 * Holds DataItem entries, but getItem and getView cast them to UserVo, so every entry added
	 * must be a UserVo.
	 */
	class MyAdapter extends BaseAdapter {
		public List<DataItem> viewDataList;

		public int width, height;
		public int pos;

		public MyAdapter() {
			viewDataList = new ArrayList<DataItem>();
			// Avatars are square at a fifth of the screen width; for example, a screenWidth of 720
			// gives 144 by 144.
			width = MainActivity.screenWidth / 5;
			height = width;
		}

		@Override
		public int getCount() {
			return viewDataList.size();
		}

		@Override
		public UserVo getItem(int position) {
			return (UserVo) viewDataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// The holder and avatar size are set up only when a row is first inflated; recycled
			// rows reuse them through the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.listview_abk_item, null);
				holder.pic = (ImageView) convertView.findViewById(R.id.imageViewtalk);
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.pic.getLayoutParams();
				params.width = width;
				params.height = height;
				holder.title = (TextView) convertView.findViewById(R.id.textViewitem);
				holder.add = (ImageView) convertView.findViewById(R.id.imageViewadd);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final UserVo vo = (UserVo) viewDataList.get(position);

			MyApplication app = (MyApplication) getApplicationContext();
			// Looks up the user in the local friend list on every bind; null means not yet a
			// friend, so the add icon is offered.
			UserVo temp = app.getUserUtil().getUserFromFriend(vo.userId);
			if (temp == null) {
				holder.add.setVisibility(View.VISIBLE);
				holder.add.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Stores the row index so addFriend can fetch this row's UserVo as the
						// request target; the request message is always the fixed text.
						pos = position;
						addFriend(vo.userId, "测试");
					}
				});
			} else {
				// INVISIBLE keeps the icon's space, so rows stay aligned whether or not they offer
				// adding.
				holder.add.setVisibility(View.INVISIBLE);
			}

			holder.title.setText(vo.getUserName());
			// The placeholder is set as the image source, while the loaded avatar or default
			// avatar goes in as the background.
			holder.pic.setImageResource(R.drawable.xk);
			if (vo.gu_avatar != null && vo.gu_avatar.length() > 0) {
				// The tag joins the avatar URL with the position, so when a load ends,
				// findViewWithTag finds a view only if it still shows this row; a recycled view
				// has a new tag, and the late bitmap is dropped.
				final String imgTag = vo.gu_avatar + position;
				holder.pic.setTag(imgTag);
				new ImageLoader(context, vo.gu_avatar, width, height, new ImageLoader.Callback() {
					@Override
					public void postLoad(ImageLoader task) {
						ImageView iv = (ImageView) listView.findViewWithTag(imgTag);
						if (iv != null) {
							if (task.bitmap == null) {
								iv.setBackgroundResource(MyApplication.getDefaultAvatar());
							} else {
								BitmapDrawable bd = new BitmapDrawable(task.bitmap);
								iv.setBackgroundDrawable(bd);
							}
						}
					}
				}).execute(0);
			} else {
				// Clearing the tag keeps a pending load from an earlier binding from matching this
				// recycled view.
				holder.pic.setTag(null);
				holder.pic.setBackgroundResource(MyApplication.getDefaultAvatar());
			}
			return convertView;
		}

		public void addDatas(List<DataItem> list) {
			viewDataList.addAll(list);
			this.notifyDataSetChanged();
		}

		public void setDatas(List<DataItem> list) {
			viewDataList.clear();
			viewDataList.addAll(list);
			this.notifyDataSetChanged();
		}

		/**
		 * Unlike the other mutators, this one doesn't notify the list view; the caller must call
		 * notifyDataSetChanged afterwards.
		 */
		public void addData(DataItem vo) {
			viewDataList.add(vo);
		}

		public void clearDatas() {
			viewDataList.clear();
			this.notifyDataSetChanged();
		}

		class ViewHolder {
			ImageView pic, add;
			TextView title;
		}
	}

	/**
	 * 搜索好友
	 * 
	 * @param key
	 */
	private void searchFriend(String key) {
		SearchFriendTask task = new SearchFriendTask(context, true);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userName", key));
		String path = "http://203.0.113.1:83/service/UserCenter/SearchUsers.au";
		task.execute(path, params);
	}

	class SearchFriendTask extends HttpTask {
		public SearchFriendTask(Context context, Boolean loading) {
			super(context, loading);
		}

		@Override
		protected void onPostExecute(String response) {
			super.onPostExecute(response);
			// Empty replies and the literal "-9" are ignored, and the previous results stay on
			// screen.
			if (response != null && response.length() > 0 && !"-9".equals(response)) {
				MyApplication app = (MyApplication) getApplicationContext();
				final UserVo me = app.getUserUtil().getUserVo();
				GetFriendsParser parser = new GetFriendsParser();
				// The parser is given the current user's id before parsing.
				parser.myId = me.userId;
				try {
					int errorCode = parser.parse(response);
					// The list is replaced only when the code is 1; a search with no users then
					// leaves the list empty, and any other code keeps the old results.
					if (errorCode == 1) {
						adapter.clearDatas();
						if (parser.users != null && parser.users.size() > 0) {
							adapter.addDatas(parser.users);
							adapter.notifyDataSetChanged();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A reply that fails to parse empties the list as well as showing a toast.
					adapter.clearDatas();
					Toast.makeText(AbkSearchActivity.this, "解析错误", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * 添加好友请求
	 */
	private void addFriend(int destId, String message) {
		AddFriendTask task = new AddFriendTask(context, true);
		// The target is read from the adapter when the request starts, using the index the add
		// icon just stored.
		task.target = adapter.getItem(adapter.pos);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		MyApplication app = (MyApplication) getApplicationContext();
		UserVo me = app.getUserUtil().getUserVo();
		params.add(new BasicNameValuePair("srcId", String.valueOf(me.userId)));
		params.add(new BasicNameValuePair("destId", String.valueOf(destId)));
		params.add(new BasicNameValuePair("message", message));
		String path = "http://203.0.113.1:83/service/UserCenter/AddFriendRequest.au";
		task.execute(path, params);
	}

	class AddFriendTask extends HttpTask {
		UserVo target;

		public AddFriendTask(Context context, Boolean loading) {
			super(context, loading);
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null && result.length() > 0 && !"-9".equals(result)) {
				MfParser parser = new MfParser();
				// errorcode starts at 0, so a parse failure shows the parse-error toast and then
				// falls through to the unknown-error toast.
				int errorcode = 0;
				try {
					errorcode = parser.parse(result);
				} catch (JSONException e) {
					Toast.makeText(AbkSearchActivity.this.context, "解析错误", Toast.LENGTH_SHORT).show();
				}
				if (errorcode == 40) {
					Toast.makeText(AbkSearchActivity.this.context, "已经添加该好友，请等待对方同意.", Toast.LENGTH_SHORT).show();
				} else if (errorcode == 41) {
					Toast.makeText(AbkSearchActivity.this.context, "已经是好友关系", Toast.LENGTH_SHORT).show();
				} else if (errorcode == 1) {
					UserVo vo = target;
					// 保存好友请求历史记录
					vo.nfh_type = 3;
					MyApplication.getInstance_2().getNewFriendHistoryDao().insert(vo);
					Toast.makeText(AbkSearchActivity.this.context, "已经添加该好友，请等待对方同意.", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(AbkSearchActivity.this.context, "未知错误.", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
		// pos is the tapped row's index in the adapter, which getItem casts to UserVo to get the
		// id passed as the "userId" extra.
		UserVo vo = adapter.getItem(pos);
		Intent intent = new Intent(context, FriendInfoActivity.class);
		intent.putExtra("userId", vo.userId);
		startActivity(intent);
	}

}
