/*
 * Shows a list of friend requests: on creation it fetches the pending requests from the server,
 * fills the list with them followed by locally stored history rows, and lets the user accept or
 * refuse each pending one. Each server call runs through an HttpTask subclass whose onPostExecute
 * parses the reply and updates the shared adapter and the local new-friend history store. A row's
 * nfh_type sets both its look and its buttons; accepting sets it to 2 and refusing to 1, and those
 * rows are also saved to history. The approve and refuse handlers learn which user they concern
 * from request_user_id, which is set just before each request.
 */
package com.android.miaomiaojy.activity.addressbook;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.miaomiaojy.MyApplication;
import com.android.miaomiaojy.R;
import com.android.miaomiaojy.activity.MainActivity;
import com.utils.HttpTask;
import com.utils.ImageLoader;
import com.utils.json.GetFriendsParser;
import com.utils.json.GetUserInfoParser;
import com.utils.json.InsertResultParser;
import com.utils.vo.DataItem;
import com.utils.vo.UserVo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

@SuppressLint("UseSparseArrays")
public class AbkAskActivity extends Activity implements OnClickListener {
	private Context context;
	private LayoutInflater inflater;
	private ListView listView;
	private TextView back;
	private Button right;
	private MyAdapter adapter;
	LinearLayout LinearLayout;
	/**
	 * Id of the user in the most recent approve or refuse request; set before the task runs and
	 * read in its onPostExecute to find the matching row, so a second request overwrites it.
	 */
	private int request_user_id;
	@Override

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		inflater = LayoutInflater.from(context);

		setContentView(R.layout.activity_abkask);

		LinearLayout = (LinearLayout) findViewById(R.id.LinearLayout);

		back = (TextView) findViewById(R.id.titleLeft);
		back.setText("新的朋友");
		back.setOnClickListener(this);

		right = (Button) findViewById(R.id.titleRight);
		right.setText("清除");
		right.setOnClickListener(this);

		listView = (ListView) findViewById(R.id.ListViewmsggeducation);
		adapter = new MyAdapter();
		listView.setAdapter(adapter);

		// The list starts empty; rows appear only once the pending-request fetch returns.
		unApprovedFriend();
	}

	@Override
	public void onClick(View arg0) {

		switch (arg0.getId()) {
		case R.id.titleRight:
			// The stored history is wiped first, and then the visible rows that came from it are
			// dropped.
			MyApplication.getInstance_2().getNewFriendHistoryDao().deletes();

			// Drops every row whose nfh_type is not 0, so pending requests stay. The loop runs
			// from the end because removeData shifts later indices down; for example, types
			// [0,2,1] lose index 2, then index 1, leaving [0].
			for (int i = adapter.getCount() - 1; i >= 0; i--) {
				if (adapter.getItem(i).nfh_type != 0) adapter.removeData(i);
			}

			// removeData does not refresh the list, so one refresh is done after all removals.
			adapter.notifyDataSetChanged();
			break;

		// Any other registered view, here the title-left label, closes the screen.
		default:
			finish();
			break;
		}
	}

	private void unApprovedFriend() {
		UnApprovedFriendTask task = new UnApprovedFriendTask(context, true);
		List<NameValuePair> list = new ArrayList<NameValuePair>();

		MyApplication application = (MyApplication) getApplicationContext();
		UserVo user = application.getUserUtil().getUserVo();

		// Only the signed-in user's id is sent; UnApprovedFriendTask parses the reply with
		// GetFriendsParser.
		list.add(new BasicNameValuePair("userId", String.valueOf(user.userId)));

		String url = "http://203.0.113.1:83/service/UserCenter/UnApprovedFriends.au";
		task.execute(url, list);
	}

	private void approveAddFriend(int srcId) {
		// Stored before the request so ApproveAddFriendTask knows which row to update.
		request_user_id = srcId;
		ApproveAddFriendTask task = new ApproveAddFriendTask(context, true);
		List<NameValuePair> list = new ArrayList<NameValuePair>();

		MyApplication application = (MyApplication) getApplicationContext();
		UserVo user = application.getUserUtil().getUserVo();

		// The requester is sent as srcId and the signed-in user as destId; RefuseFriend sends the
		// same pair.
		list.add(new BasicNameValuePair("srcId", String.valueOf(srcId)));
		list.add(new BasicNameValuePair("destId", String.valueOf(user.userId)));

		String url = "http://203.0.113.1:83/service/UserCenter/ApproveAddFriend.au";
		task.execute(url, list);
	}

	private void RefuseFriend(int srcId) {
		request_user_id = srcId;
		RefuseFriendTask task = new RefuseFriendTask(context, true);
		List<NameValuePair> list = new ArrayList<NameValuePair>();

		MyApplication application = (MyApplication) getApplicationContext();
		UserVo user = application.getUserUtil().getUserVo();

		list.add(new BasicNameValuePair("srcId", String.valueOf(srcId)));
		list.add(new BasicNameValuePair("destId", String.valueOf(user.userId)));

		String url = "http://203.0.113.1:83/service/UserCenter/DisApproveAddFriend.au";
		task.execute(url, list);
	}

	class UnApprovedFriendTask extends HttpTask {
		public UnApprovedFriendTask(Context context, Boolean showDialog) {
			super(context, showDialog);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Null, empty and "-9" replies are skipped entirely, leaving the list untouched.
			if (result != null && result.length() > 0 && !"-9".equals(result)) {
				GetFriendsParser parser = new GetFriendsParser();
				try {
					int res = parser.parse(result);
					// Only code 1 replaces the list with the server's users; any other code
					// returns before history is added, so the list keeps its previous rows.
					switch (res) {
					case 1:
						adapter.clearDatas();

						if (parser.users != null && parser.users.size() > 0) adapter.addDatas(parser.users);

						break;
					default:
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// Reached after code 1 or after a JSONException; in the exception case the list
				// was not cleared, so history rows are appended to whatever it held. For example,
				// 2 pending users plus 3 history rows give 5 rows, with the pending ones first.
				adapter.addDatas(MyApplication.getInstance_2().getNewFriendHistoryDao().getFriends());
			}
		}
	}

	class ApproveAddFriendTask extends HttpTask {
		public ApproveAddFriendTask(Context context, Boolean showDialog) {
			super(context, showDialog);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null && result.length() > 0 && !"-9".equals(result)) {
				GetUserInfoParser parser = new GetUserInfoParser();
				try {
					int res = parser.parse(result);
					switch (res) {
					// Code 42 shows a message and drops the row for request_user_id without
					// touching the history store.
					case 42:
						Toast.makeText(context, "没找到该用户！", Toast.LENGTH_SHORT).show();
						adapter.removeDataByUserId(request_user_id);
						break;
					case 1:
						// On success the visible row becomes accepted (2), and the returned user
						// is saved as a contact, added to the in-memory friend list and recorded
						// in history with nfh_type 2.
						adapter.changeDataByUserId(request_user_id, 2);
						UserVo vo = parser.userVo;
						MyApplication.getInstance_2().getContactDao().insert(vo, -1);

						MyApplication application = (MyApplication) getApplicationContext();
						application.getUserUtil().addFriend(vo);

						vo.nfh_type = 2;
						MyApplication.getInstance_2().getNewFriendHistoryDao().insert(vo);

						break;
					default:
						Toast.makeText(context, "系统错误", Toast.LENGTH_SHORT).show();
						break;
					}
				} catch (JSONException e) {
					Toast.makeText(context, "系统错误", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}
		}
	}

	class RefuseFriendTask extends HttpTask {
		public RefuseFriendTask(Context context, Boolean showDialog) {
			super(context, showDialog);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null && result.length() > 0 && !"-9".equals(result)) {
				InsertResultParser parser = new InsertResultParser();
				try {
					int res = parser.parse(result);
					switch (res) {
					case 1:
						// The row is looked up by request_user_id; if it has left the list,
						// nothing is marked or stored.
						UserVo vo = null;
						for (int i = 0, count = adapter.getCount(); i < count; i++) {
							UserVo temp = adapter.getItem(i);
							if (temp.userId == request_user_id) {
								vo = temp;
								break;
							}
						}

						if (vo != null) {
							adapter.changeDataByUserId(request_user_id, 1);
							vo.nfh_type = 1;
							MyApplication.getInstance_2().getNewFriendHistoryDao().insert(vo);
						}
						break;
					default:
						Toast.makeText(context, "操作失败", Toast.LENGTH_SHORT).show();
						break;
					}
				} catch (JSONException e) {
					Toast.makeText(context, "系统错误", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	class MyAdapter extends BaseAdapter {
		/**
		 * Holds rows from the server and from the history store; getItem and the handlers cast
		 * each item to UserVo.
		 */
		public List<DataItem> viewDataList = new ArrayList<DataItem>();
		/**
		 * The avatar is square, with each side a fifth of the screen width; for example, a
		 * 720-pixel screen gives 144 by 144.
		 */
		public int width = MainActivity.screenWidth / 5;
		public int height = width;

		@Override
		public int getCount() {
			return viewDataList.size();
		}

		@Override
		public UserVo getItem(int position) {
			// An item that is not a UserVo would throw ClassCastException here.
			return (UserVo) viewDataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {
			ViewHolder holder;
			// New rows are inflated once and their views cached in a ViewHolder; recycled rows
			// reuse it.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.listview_abk_item1, null);

				holder.pic = (ImageView) convertView.findViewById(R.id.imageViewtalk);
				// Sets the avatar size on the inflated layout params; the cast requires the
				// image's params to be LinearLayout params.
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.pic.getLayoutParams();
				params.width = width;
				params.height = height;

				holder.title = (TextView) convertView.findViewById(R.id.textViewitem);
				holder.info = (TextView) convertView.findViewById(R.id.textViewitem1);
				holder.add = (Button) convertView.findViewById(R.id.Buttonadd);

				holder.no = (Button) convertView.findViewById(R.id.Buttonno);
				// Each row view gets one Click. The refuse button gets it here, while the accept
				// button gets it on each bind only while the row is pending.
				holder.click = new Click();
				holder.no.setOnClickListener(holder.click);
				convertView.setTag(holder);
			} else holder = (ViewHolder) convertView.getTag();

			final UserVo vo = (UserVo) viewDataList.get(position);
			// Reset on every bind so a recycled row's buttons act on its current position.
			holder.click.cpos = position;

			// Pending rows (type 0) get both active buttons; any other type hides the refuse
			// button and turns the accept button into a static, unclickable label.
			if (vo.nfh_type == 0) {
				holder.no.setVisibility(View.VISIBLE);

				holder.add.setOnClickListener(holder.click);
				holder.add.setClickable(true);
				holder.add.setBackgroundResource(R.drawable.listview_btn_background);
				holder.add.setTextColor(Color.WHITE);
				holder.add.setText("同意");

				holder.info.setText("对方请求加您为好友");
			} else {
				holder.no.setVisibility(View.GONE);

				holder.add.setOnClickListener(null);
				holder.add.setClickable(false);
				holder.add.setBackgroundColor(Color.WHITE);
				holder.add.setTextColor(Color.BLACK);

				// Types 1 and 2 carry the incoming-request text and types 3 to 5 the outgoing one;
				// types 2 and 4 share one label, and 1 and 5 share another. A type outside 0 to 5
				// keeps the label and info text from the view's previous use.
				switch (vo.nfh_type) {
				case 1:
					holder.add.setText("已拒绝");
					holder.info.setText("对方请求加您为好友");
					break;

				case 2:
					holder.add.setText("已接受");
					holder.info.setText("对方请求加您为好友");
					break;

				case 3:
					holder.add.setText("已请求");
					holder.info.setText("您请求加对方为好友");
					break;

				case 4:
					holder.add.setText("已接受");
					holder.info.setText("您请求加对方为好友");
					break;

				case 5:
					holder.add.setText("已拒绝");
					holder.info.setText("您请求加对方为好友");
					break;
				}
			}

			holder.title.setText(vo.getUserName());

			if (vo.gu_avatar != null && vo.gu_avatar.length() > 0) {
				// The tag joins the URL and the position, so the callback finds the view only if
				// it still shows this avatar at this position; a recycled row gets a new tag, and
				// the late bitmap is dropped.
				final String imgTag = vo.gu_avatar + position;
				holder.pic.setTag(imgTag);

				// The placeholder is set as the image, while the loaded bitmap or the default
				// avatar goes to the background.
				holder.pic.setImageResource(R.drawable.xk);
				ImageLoader loader = new ImageLoader(context, vo.gu_avatar, width, height, new ImageLoader.Callback() {
					@Override
					public void postLoad(ImageLoader loader) {
						ImageView temp = (ImageView) listView.findViewWithTag(imgTag);
						if (temp != null) {
							if (loader.bitmap == null) temp.setBackgroundResource(MyApplication.getDefaultAvatar());
							else {
								BitmapDrawable bd = new BitmapDrawable(loader.bitmap);
								temp.setBackgroundDrawable(bd);
							}
						}
					}
				});
				// A new loader starts on every bind, including rebinds of the same row.
				loader.execute(0);
			} else holder.pic.setBackgroundResource(MyApplication.getDefaultAvatar());

			return convertView;
		}

		public void addDatas(List<DataItem> datas) {
			viewDataList.addAll(datas);
			notifyDataSetChanged();
		}

		/**
		 * Does not refresh the list; callers must call notifyDataSetChanged.
		 */
		public void removeData(int pos) {
			viewDataList.remove(pos);
		}

		public void removeDataByUserId(int userId) {
			// Removes only the first match and breaks at once, because iterating on after a
			// removal would throw ConcurrentModificationException.
			for (DataItem dataItem : viewDataList) {
				UserVo item = (UserVo) dataItem;

				if (item.userId == userId) {
					viewDataList.remove(item);
					break;
				}
			}

			notifyDataSetChanged();
		}

		/**
		 * Changes only the first row with that id; if no row matches, the list is just refreshed.
		 */
		public void changeDataByUserId(int userId, int type) {
			for (DataItem dataItem : viewDataList) {
				UserVo item = (UserVo) dataItem;

				if (item.userId == userId) {
					item.nfh_type = type;
					break;
				}
			}

			notifyDataSetChanged();
		}

		public void clearDatas() {
			viewDataList.clear();
			notifyDataSetChanged();
		}

		class ViewHolder {
			ImageView pic;
			TextView title, info;
			Click click;
			Button add, no;
		}

		class Click implements OnClickListener {
			int cpos;

			@Override
			public void onClick(View arg0) {
				// Reads the row at click time from cpos, which the last getView for this view set;
				// the clicked view's id chooses refuse or approve.
				UserVo user = adapter.getItem(cpos);
				switch (arg0.getId()) {
				case R.id.Buttonno:
					RefuseFriend(user.userId);
					break;

				case R.id.Buttonadd:
					approveAddFriend(user.userId);
					break;
				}
			}
		}
	}
}
