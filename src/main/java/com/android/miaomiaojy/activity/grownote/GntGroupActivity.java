/*
 * Shows the current user's groups in a pull-to-refresh list and lets the user create, rename,
 * re-pick members for, and delete them. Groups are loaded from the server when the network is up,
 * mirrored into the local group DAO, and otherwise read from that DAO. Each row's checkbox opens
 * one shared four-entry pop-up menu, and the add button asks for a name and then picks members
 * through PersonCheckActivity. The field svo carries the group being created or changed across the
 * member-picker round trip and into the AddTask, UpdateTask and DelTask callbacks. On success
 * those callbacks write the change to the DAO and reload the list from it. The adapter's pos marks
 * the row whose menu was last opened or that is being renamed, and is -1 when there is none.
 */
package com.android.miaomiaojy.activity.grownote;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.miaomiaojy.MyApplication;
import com.android.miaomiaojy.R;
import com.android.miaomiaojy.activity.publicuse.PersonCheckActivity;
import com.android.miaomiaojy.callback.RespCallback;
import com.android.miaomiaojy.pop.ListPop;
import com.obviza.CustomListView;
import com.utils.DialogUtils;
import com.utils.HttpTask;
import com.utils.StringUtils;
import com.utils.json.InsertResultParser;
import com.utils.task.studentinfo.GetGroupTask;
import com.utils.vo.DataItem;
import com.utils.vo.PopVo;
import com.utils.vo.UserVo;
import com.utils.vo.studentinfo.StdInfoGroupVo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

/**
 * The activity is its own click, item-click and scroll listener. The scroll listener is attached
 * only while a row is in rename mode, and ending the edit detaches it again.
 */
@SuppressLint("UseSparseArrays")
public class GntGroupActivity extends Activity implements AdapterView.OnItemClickListener,
		View.OnClickListener, AbsListView.OnScrollListener {

	/**
	 * Assigned in onCreate before the adapter is built; MyAdapter's morePop field initializer
	 * reads context, so the adapter must be created after this is set.
	 */
	Context context;
	Resources resources;
	LayoutInflater inflater;
	private Button add;
	private TextView back;
	private MyAdapter adapter;
	private CustomListView listView;
	/**
	 * Group currently being created, edited or deleted, or null when no operation is pending; it
	 * is saved and restored with the instance state so a result arriving after recreation still
	 * has a name and id.
	 */
	private StdInfoGroupVo svo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		resources = getResources();
		inflater = LayoutInflater.from(context);
		// Only the name and id are restored; vg_users is rebuilt from the picker result in
		// onActivityResult.
		if (savedInstanceState != null && savedInstanceState.containsKey("groupName")) {
			svo = new StdInfoGroupVo();
			svo.vg_name = savedInstanceState.getString("groupName");
			svo.vg_id = savedInstanceState.getInt("groupId");
		}
		setContentView(R.layout.activity_gntgroup);
		back = (TextView) findViewById(R.id.titleLeft);
		back.setText("分组");
		back.setOnClickListener(this);
		add = (Button) findViewById(R.id.titleRight);
		Drawable d = resources.getDrawable(R.drawable.lp1);
		add.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
		add.setCompoundDrawablePadding(5);
		add.setText("添加分组");
		add.setOnClickListener(this);
		listView = (CustomListView) findViewById(R.id.ListViewmsggeducation);
		adapter = new MyAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// Pulling the list down runs onRefreshListener, which re-fetches the groups.
		listView.setonRefreshListener(onRefreshListener);
		// Chooses the data source once at startup: server when connected, local DAO otherwise.
		boolean bConnect = StringUtils.netWorkCheck(context);
		if (bConnect) {
			getStdInfoGroup();
		} else {
			getLocalStdInfoGroup();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Nothing is written when no operation is pending, so a later restore leaves svo null.
		if (svo != null) {
			outState.putString("groupName", svo.vg_name);
			outState.putInt("groupId", svo.vg_id);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The add button; every other clicked view, including the back title, falls to the default
		// branch and closes the activity.
		case R.id.titleRight:
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			final EditText view = (EditText) inflater.inflate(
					R.layout.dialog_edittext, null);
			builder.setView(view);
			builder.setTitle("创建群组");
			builder.setCancelable(true);
			// The confirm action sits on the negative button slot; a name that is blank after
			// trimming does nothing and the dialog just closes.
			builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String text = view.getText().toString().trim();
							if (!StringUtils.isEmpty(text)) {
								svo = new StdInfoGroupVo();
								svo.vg_name = text;
								Intent intent = new Intent(context,PersonCheckActivity.class);
								Bundle bundle = new Bundle();
								bundle.putInt("Type", PersonCheckActivity.CHOOSE_FRIEND);
								bundle.putInt("Max",0);
								intent.putExtras(bundle);
								// Request code 200 marks the create flow, and 100 marks the
								// edit-members flow started from the row menu.
								startActivityForResult(intent, 200);
							}
						}
					});
			builder.setNeutralButton("取消", null);
			builder.show();
			break;
		default:
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Create flow: svo already holds the typed name from the dialog.
		if (requestCode == 200 && resultCode == RESULT_OK) {
			MyApplication application = (MyApplication) getApplicationContext();
			UserVo vo = application.getUserUtil().getUserVo();
			@SuppressWarnings("unchecked")
			ArrayList<UserVo> temps = (ArrayList<UserVo>) data
					.getSerializableExtra("DATAS");
			// Builds a comma-prefixed list and strips the first character, skipping the current
			// user; picking ids 5, 3 and 7 as user 3 gives ",5,7" and then "5,7".
			StringBuffer sb = new StringBuffer();
			int count = temps.size();
			for (int i = 0; i < count; i++) {
				int id = temps.get(i).userId;
				//去除自己
				if(vo.userId != id){
					sb.append(",");
					sb.append(id);
				}
			}
			String users = "";
			// If nobody other than the current user was picked, the buffer is empty, substring(1)
			// throws, and users stays "".
			try {
				users = sb.substring(1).toString();
			} catch (Exception e) {
			}
			AddTask task = new AddTask(context, true);
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("userId", String.valueOf(vo.userId)));
			list.add(new BasicNameValuePair("groupName", svo.vg_name));
			list.add(new BasicNameValuePair("groupUsers", users));
			// Set before sending so AddTask stores the member list with the group in the local
			// DAO.
			svo.vg_users = users;
			String url = "http://203.0.113.10:83/service/StudentInfo/CreateGroup.svc";
			task.execute(url, list);
		} else if (requestCode == 100 && resultCode == RESULT_OK) {
			MyApplication application = (MyApplication) getApplicationContext();
			UserVo vo = application.getUserUtil().getUserVo();
			@SuppressWarnings("unchecked")
			ArrayList<UserVo> temps = (ArrayList<UserVo>) data
					.getSerializableExtra("DATAS");
			StringBuffer sb = new StringBuffer();
			int count = temps.size();
			for (int i = 0; i < count; i++) {
				int id = temps.get(i).userId;
				if(vo.userId != id){
					sb.append(",");
					sb.append(id);
				}
			}
			String users = "";
			try {
				users = sb.substring(1).toString();
			} catch (Exception e) {
			}
			// Assigned before the request so UpdateTask's local update writes the new member list.
			svo.vg_users = users;
			UpdateTask task = new UpdateTask(context, true);
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("groupId",String.valueOf(svo.vg_id)));
			list.add(new BasicNameValuePair("groupName", svo.vg_name));
			list.add(new BasicNameValuePair("userIds", svo.vg_users));
			String url = "http://203.0.113.10:83/service/StudentInfo/UpdateGroup.svc";
			task.execute(url, list);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	/**
	 * A touch scroll during a rename ends the edit without sending the typed name. It re-disables
	 * the field, shows the checkbox, hides the save button and hides the keyboard. It then resets
	 * pos and detaches itself so later scrolls are ignored.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			if (adapter.pos >= 0) {
				EditText edt = (EditText) listView.findViewWithTag("edittext"
						+ adapter.pos);
				edt.setEnabled(false);
				edt.clearFocus();
				listView.findViewWithTag("checkboxmore" + adapter.pos)
						.setVisibility(View.VISIBLE);
				listView.findViewWithTag("button" + adapter.pos)
						.setVisibility(View.GONE);
				((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
						.hideSoftInputFromWindow(edt.getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
				adapter.pos = -1;
				listView.setOnScrollListener(null);
			}
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	/**
	 * Fetches the user's groups from the server. Result 1 replaces the whole local table with the
	 * server list (delete, then insert) and shows it, and any other result falls back to the local
	 * copy. A successful reply with null data leaves both the table and the list empty.
	 */
	private void getStdInfoGroup() {
		GetGroupTask task = new GetGroupTask(context, true, new HttpTask.Callback() {
					@Override
					public void precessResult(List<DataItem> datas, int result) {
						if (result == 1) {
							adapter.clearDatas();
							MyApplication.getInstance_2().getStdInfoGroupDao().deletes();
							if (datas != null) {
								MyApplication.getInstance_2().getStdInfoGroupDao().inserts(datas);
								adapter.setDatas(datas);
							}
						} else {
							getLocalStdInfoGroup();
						}
					}

					@Override
					public void precessResult(Object data, int result) {
					}
				});
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		MyApplication application = (MyApplication) getApplicationContext();
		UserVo user = application.getUserUtil().getUserVo();
		list.add(new BasicNameValuePair("userId", String.valueOf(user.userId)));
		String url = "http://203.0.113.10:83/service/StudentInfo/GetMyGroup.svc";
		task.execute(url, list);
	}

	/**
	 * Clears the list first, so a null or empty local result leaves it empty.
	 */
	private void getLocalStdInfoGroup() {
		adapter.clearDatas();
		List<DataItem> datas = MyApplication.getInstance_2()
				.getStdInfoGroupDao().getGroups();
		if (datas != null && datas.size() > 0) {
			adapter.setDatas(datas);
		}
	}

	/**
	 * Holds DataItem entries that getItem and getView cast to StdInfoGroupVo, so every entry must
	 * be one. pos is -1 until a row's menu is opened.
	 */
	class MyAdapter extends BaseAdapter {
		public List<DataItem> viewDataList;
		int pos;

		/**
		 * The order of additions matters: the menu click handler switches on list position, not on
		 * PopVo.id, with 0 view members, 1 edit members, 2 rename and 3 delete.
		 */
		public MyAdapter() {
			pos = -1;
			viewDataList = new ArrayList<DataItem>();
			morePop.setOnDismissListener(onDismissListener);
			morePop.setItemClickListener(morePopClickListener);
			PopVo pvo = new PopVo();
			pvo.id = 0;
			pvo.title = "查看成员";
			pvo.drawable = R.drawable.lp1;
			morePop.adapter.addData(pvo);
			PopVo pvo1 = new PopVo();
			pvo1.id = 1;
			pvo1.title = "编辑成员";
			pvo1.drawable = R.drawable.lp2;
			morePop.adapter.addData(pvo1);
			PopVo pvo2 = new PopVo();
			pvo2.id = 2;
			pvo2.title = "修改名称";
			pvo2.drawable = R.drawable.lp3;
			morePop.adapter.addData(pvo2);
			PopVo pvo3 = new PopVo();
			pvo3.id = 3;
			pvo3.title = "删除分组";
			pvo3.drawable = R.drawable.lp4;
			morePop.adapter.addData(pvo3);
			morePop.adapter.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return viewDataList.size();
		}

		@Override
		public StdInfoGroupVo getItem(int position) {
			return (StdInfoGroupVo) viewDataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just positions, so they change when the list is replaced.
			return position;
		}

		/**
		 * Recycled rows keep their Check and Click listeners, but cpos and the view tags are
		 * rewritten on every bind. Listeners and tag lookups therefore follow the row's current
		 * position; a row reused from position 2 for position 9 gets "edittext9", "checkboxmore9"
		 * and "button9".
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.listview_gntgroup, null);
				holder.info = (EditText) convertView.findViewById(R.id.textViewtalkName);
				holder.more = (CheckBox) convertView.findViewById(R.id.CheckBox);
				holder.check = new Check();
				holder.more.setOnCheckedChangeListener(holder.check);
				holder.save = (Button) convertView.findViewById(R.id.Buttonsave);
				holder.click = new Click();
				holder.save.setOnClickListener(holder.click);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			StdInfoGroupVo vo = (StdInfoGroupVo) viewDataList.get(position);
			holder.check.cpos = position;
			holder.more.setTag("checkboxmore" + position);
			holder.click.cpos = position;
			holder.save.setTag("button" + position);
			holder.info.setTag("edittext" + position);
			// Each bind disables the name field, so a row brought back by recycling starts out of
			// edit mode.
			holder.info.setEnabled(false);
			holder.info.setText(vo.vg_name);
			return convertView;
		}

		public void addDatas(List<DataItem> datas) {
			viewDataList.addAll(datas);
			notifyDataSetChanged();
		}

		public void setDatas(List<DataItem> datas) {
			viewDataList.clear();
			viewDataList.addAll(datas);
			notifyDataSetChanged();
		}

		/**
		 * Unlike the other two loaders it does not notify, so the caller must call
		 * notifyDataSetChanged.
		 */
		public void addData(StdInfoGroupVo data) {
			viewDataList.add(data);
		}

		/**
		 * One pop-up menu shared by all rows, created when the adapter is constructed.
		 */
		private ListPop morePop = new ListPop(context);
		/**
		 * Unchecks the checkbox of the row that opened the menu so the next tap opens it again.
		 * The exception is swallowed so that a row no longer on screen, or pos -1, leaves the menu
		 * dismissal without a crash.
		 */
		PopupWindow.OnDismissListener onDismissListener = new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				try {
					((CheckBox) listView.findViewWithTag(
							"checkboxmore" + pos)).setChecked(false);
				} catch (Exception e) {
				}
			}
		};
		/**
		 * Every entry acts on the row in pos, recorded by Check when the menu opened; the menu is
		 * dismissed after any choice.
		 */
		AdapterView.OnItemClickListener morePopClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch (position) {
				case 0:
					svo = (StdInfoGroupVo) viewDataList.get(pos);
					Intent intent = new Intent(context, GntGroupPersonActivity.class);
					// Passes the members as the raw comma-separated id string.
					intent.putExtra("DATAS", svo.vg_users);
					startActivity(intent);
					break;
				case 1:
					svo = (StdInfoGroupVo) viewDataList.get(pos);
					// Splits the stored member string into preselected users, skipping blank and
					// non-numeric pieces; "5,,x,7" yields users 5 and 7. The result returns under
					// request code 100.
					String[] strs = svo.vg_users.split(",");
					ArrayList<UserVo> tempList = new ArrayList<UserVo>();
					for (int i = 0; i < strs.length; i++) {
						try {
							if(!StringUtils.isEmpty(strs[i])){
								UserVo tempVo = new UserVo();
								tempVo.userId = Integer.parseInt(strs[i]);
								tempList.add(tempVo);
							}
						} catch (Exception e) {
						}
					}
					Intent intent2 = new Intent(context, PersonCheckActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("Max", 0);
					bundle.putInt("Type", PersonCheckActivity.CHOOSE_FRIEND);
					bundle.putSerializable("DATAS", tempList);
					intent2.putExtras(bundle);
					startActivityForResult(intent2, 100);
					break;
				// Switches the row into rename mode and attaches the scroll listener so that
				// scrolling cancels the edit. pos is kept so the scroll, refresh and dismiss
				// handlers can find the row.
				case 2:
					listView.findViewWithTag(
							"checkboxmore" + pos).setVisibility(
							View.GONE);
					listView.findViewWithTag("button" + pos)
							.setVisibility(View.VISIBLE);
					EditText edt = (EditText) listView.findViewWithTag("edittext"
							+ pos);
					edt.setEnabled(true);
					edt.requestFocus();
					((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
							.showSoftInput(edt, 0);
					listView.setOnScrollListener(GntGroupActivity.this);
					break;
				// The dialog runs asynchronously, so pos is read only when the user confirms. A
				// fresh svo carries just the id that DelTask removes locally on success.
				case 3:
					DialogUtils.showAlertDialog(GntGroupActivity.this,"温馨提示","确定要删除分组吗？",true,new RespCallback() {
								@Override
								public void onFinished(Object object) {
									svo = new StdInfoGroupVo();
									DelTask task = new DelTask(context,true);
									List<NameValuePair> list = new ArrayList<NameValuePair>();
									svo.vg_id = ((StdInfoGroupVo) viewDataList.get(pos)).vg_id;
									list.add(new BasicNameValuePair("groupId", String.valueOf(svo.vg_id)));
									String url = "http://203.0.113.10:83/service/StudentInfo/DeleteGroup.svc";
									task.execute(url, list);
								}
							});
					break;
				}
				morePop.dismiss();
			}
		};

		/**
		 * Checking a row's box records its position in pos and shows the menu 25 px below the box;
		 * unchecking it, including from the dismiss listener, dismisses the menu.
		 */
		class Check implements CompoundButton.OnCheckedChangeListener {
			int cpos;

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					pos = cpos;
					morePop.showAsDropDown(buttonView, 0, 25);
				} else {
					morePop.dismiss();
				}
			}
		}

		/**
		 * Save handler for a row in rename mode; an empty trimmed name only shows a toast and
		 * keeps the row editable.
		 */
		class Click implements View.OnClickListener {
			int cpos;

			@Override
			public void onClick(View v) {
				EditText edt = (EditText) listView.findViewWithTag("edittext"
						+ cpos);
				String name = edt.getText().toString().trim();
				if (StringUtils.isEmpty(name)) {
					Toast.makeText(context, "请输入组名", Toast.LENGTH_SHORT).show();
				} else {
					// svo points at the list item itself, so the new name is set on the shown
					// entry before the server answers.
					svo = (StdInfoGroupVo) viewDataList.get(cpos);
					svo.vg_name = name;
					edt.setEnabled(false);
					edt.clearFocus();
					listView.findViewWithTag(
							"checkboxmore" + cpos).setVisibility(
							View.VISIBLE);
					listView.findViewWithTag("button" + cpos).setVisibility(
							View.GONE);
					((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
							.hideSoftInputFromWindow(edt.getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
					// Rename mode ends here, before the request is sent, whatever the server later
					// returns.
					pos = -1;
					listView.setOnScrollListener(null);
					UpdateTask task = new UpdateTask(context, true);
					List<NameValuePair> list = new ArrayList<NameValuePair>();
					list.add(new BasicNameValuePair("groupId", String
							.valueOf(svo.vg_id)));
					list.add(new BasicNameValuePair("groupName", svo.vg_name));
					// The current members are re-sent unchanged so that only the name changes.
					list.add(new BasicNameValuePair("userIds", svo.vg_users));
					String url = "http://203.0.113.10:83/service/StudentInfo/UpdateGroup.svc";
					task.execute(url, list);
				}
			}
		}

		/**
		 * Posts the notify through runOnUiThread so it can be called from any thread; the list
		 * itself is cleared on the calling thread.
		 */
		public void clearDatas() {
			try {
				viewDataList.clear();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						notifyDataSetChanged();
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Per-row views and the row's two position-bound listeners, stored as the row view's tag.
		 */
		class ViewHolder {
			EditText info;
			CheckBox more;
			Button save;
			Check check;
			Click click;
		}
	}

	/**
	 * Posts a new group. A "-9" reply only shows a toast, and an empty reply or a JSON error shows
	 * the other toast.
	 */
	class AddTask extends HttpTask {
		public AddTask(Context context, Boolean b) {
			super(context, b);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null && result.length() > 0) {
				if ("-9".equals(result)) {
					Toast.makeText(context, "网络不可用", Toast.LENGTH_SHORT).show();
				} else {
					InsertResultParser parser = new InsertResultParser();
					try {
						parser.parse(result);
						int id = parser.id;
						// Only a non-negative id from the parser stores svo locally with its new
						// id and clears it. The list is reloaded from the DAO after any parsed
						// reply.
						if (id >= 0 && svo != null) {
							svo.vg_id = id;
							MyApplication.getInstance_2()
									.getStdInfoGroupDao().insert(svo);
							svo = null;
						}
						getLocalStdInfoGroup();
					} catch (JSONException e) {
						Toast.makeText(context, "系统错误", Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				Toast.makeText(context, "系统错误", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Sends a rename or member change; the parsed return value 1 updates the local row from svo,
	 * reloads the list and clears svo.
	 */
	class UpdateTask extends HttpTask {
		public UpdateTask(Context context, Boolean b) {
			super(context, b);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null && result.length() > 0) {
				if ("-9".equals(result)) {
					Toast.makeText(context, "网络不可用", Toast.LENGTH_SHORT).show();
				} else {
					InsertResultParser parser = new InsertResultParser();
					try {
						int res = parser.parse(result);
						// Any other value leaves svo and the list untouched with no message.
						if (res == 1) {
							MyApplication.getInstance_2()
									.getStdInfoGroupDao().update(svo);
							getLocalStdInfoGroup();
							svo = null;
						}
					} catch (JSONException e) {
						Toast.makeText(context, "系统错误", Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				Toast.makeText(context, "系统错误", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Deletes a group; on a parsed return value of 1 it removes svo.vg_id from the local DAO and
	 * reloads the list.
	 */
	class DelTask extends HttpTask {
		public DelTask(Context context, Boolean b) {
			super(context, b);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null && result.length() > 0) {
				if ("-9".equals(result)) {
					Toast.makeText(context, "网络不可用", Toast.LENGTH_SHORT).show();
				} else {
					InsertResultParser parser = new InsertResultParser();
					try {
						int res = parser.parse(result);
						if (res == 1) {
							MyApplication.getInstance_2()
									.getStdInfoGroupDao().delete(svo.vg_id);
							getLocalStdInfoGroup();
							svo = null;
						}
					} catch (JSONException e) {
						Toast.makeText(context, "系统错误", Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				Toast.makeText(context, "系统错误", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Waits one second on a background thread, then works on the UI thread. There it cancels any
	 * rename in progress, reloads from the server or the DAO depending on connectivity, and ends
	 * the pull indicator.
	 */
	CustomListView.OnRefreshListener onRefreshListener = new CustomListView.OnRefreshListener() {
		public void onRefresh() {
			new Thread(new Runnable() {
				public void run() {
					try {
						Thread.sleep(1000);
					} catch (Exception e) {
					}
					runOnUiThread(new Runnable() {
						public void run() {
							if (adapter.pos >= 0) {
								EditText edt = (EditText) listView
										.findViewWithTag("edittext"
												+ adapter.pos);
								// The row being renamed may have scrolled off screen, in which
								// case only pos and the scroll listener are reset.
								if (edt != null) {
								edt.setEnabled(false);
								edt.clearFocus();
								listView.findViewWithTag(
										"checkboxmore" + adapter.pos)
										.setVisibility(View.VISIBLE);
								listView.findViewWithTag(
										"button" + adapter.pos).setVisibility(
										View.GONE);
								((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
										.hideSoftInputFromWindow(
												edt.getWindowToken(),
												InputMethodManager.HIDE_NOT_ALWAYS);
								}
								adapter.pos = -1;
								listView.setOnScrollListener(null);
							}
							boolean bConnect = StringUtils.netWorkCheck(context);
							if (bConnect) {
								getStdInfoGroup();
							} else {
								getLocalStdInfoGroup();
							}
							// Called right after the load is started, so the indicator ends before
							// an asynchronous server fetch completes.
							listView.onRefreshComplete();
						}
					});
				}
			}).start();
		}
	};
}
