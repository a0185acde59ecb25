package com.android.miaomiaojy.activity.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.miaomiaojy.MyApplication;
import com.android.miaomiaojy.R;
import com.android.miaomiaojy.activity.MainActivity;
import com.utils.ImageLoader;
import com.utils.vo.DataItem;
import com.utils.vo.MessageAllVo;

import java.util.ArrayList;
import java.util.List;

/**
 * The message list, the main screen's first tab: the nine categories and the chats with friends,
 * each with its last message and unread count. A tap clears the count and opens its screen.
 */
public class MsgAllActivity extends Activity implements AdapterView.OnItemClickListener {
	private static final int[] ICONS = { R.drawable.jyxx, R.drawable.bdxx, R.drawable.jyzy, R.drawable.tz,
			R.drawable.jtzy, R.drawable.qxx, R.drawable.bjdt, R.drawable.wdc, R.drawable.kf };

	private final MessageAdapter adapter = new MessageAdapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msgall);
		ListView listView = (ListView) findViewById(R.id.ListViewMessageAll);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		refresh();
	}

	/** Reads the list again from MessageAllDao. */
	public void refresh() {
		adapter.messages = MyApplication.getInstance_2().getMessageAllDao().getMessages();
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		MessageAllVo vo = (MessageAllVo) adapter.getItem(position);
		MyApplication.getInstance_2().getMessageAllDao().updateTipNumber(vo.type, vo.subtype, 0);
		if (getParent() instanceof MainActivity) {
			((MainActivity) getParent()).showUnread();
		} else {
			refresh();
		}
		Intent intent = null;
		switch (vo.type) {
		case 1:
			intent = new Intent(this, MsgEducationActivity.class);
			break;
		case 2:
			intent = new Intent(this, MsgLocalActivity.class);
			break;
		case 3:
			intent = new Intent(this, MsgEducationZYActivity.class);
			break;
		case 4:
			intent = new Intent(this, MsgNoticeActivity.class);
			break;
		case 5:
			intent = new Intent(this, MsgWorkActivity.class);
			break;
		case 6:
			intent = new Intent(this, MsgGroupListActivity.class);
			break;
		case 7:
			intent = new Intent(this, MsgTrendsActivity.class);
			break;
		case 8:
			intent = new Intent(this, MsgSurveyActivity.class);
			break;
		case 9:
			intent = new Intent(this, HelpChatActivity.class);
			break;
		case 10:
			intent = new Intent(this, FriendChatActivity.class);
			intent.putExtra("friendId", vo.subtype);
			break;
		}
		if (intent != null) {
			startActivity(intent);
		}
	}

	private class MessageAdapter extends BaseAdapter {
		List<DataItem> messages = new ArrayList<DataItem>();

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public Object getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView != null ? convertView
					: LayoutInflater.from(MsgAllActivity.this).inflate(R.layout.listview_messageall, parent, false);
			MessageAllVo vo = (MessageAllVo) messages.get(position);
			final ImageView image = (ImageView) view.findViewById(R.id.imageView);
			((TextView) view.findViewById(R.id.textViewTitle)).setText(vo.title);
			((TextView) view.findViewById(R.id.textViewInfo)).setText(vo.info);
			((TextView) view.findViewById(R.id.textViewTime)).setText(vo.updatetime);
			TextView number = (TextView) view.findViewById(R.id.textViewNumber);
			number.setText(String.valueOf(vo.tipnumber));
			number.setVisibility(vo.tipnumber > 0 ? View.VISIBLE : View.GONE);
			if (vo.type >= 1 && vo.type <= ICONS.length) {
				image.setImageResource(ICONS[vo.type - 1]);
			} else {
				image.setImageResource(R.drawable.defaultphoto);
				if (vo.img != null && vo.img.startsWith("http")) {
					new ImageLoader(MsgAllActivity.this, vo.img, 0, 0, new ImageLoader.Callback() {
						@Override
						public void postLoad(ImageLoader loader) {
							if (loader.bitmap != null) {
								image.setImageBitmap(loader.bitmap);
							}
						}
					}).execute(0);
				}
			}
			return view;
		}
	}
}
