package com.android.miaomiaojy.share;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.utils.vo.DataItem;
import com.utils.vo.NewsVo;
import com.utils.vo.studentinfo.ClassInfoVo;
import com.utils.vo.studentinfo.DiaryVo;

/**
 * Shares a class trend (type 0, a ClassInfoVo), a news item (type 1, a NewsVo) or a diary (type
 * 2, a DiaryVo) to Sina Weibo, WeChat or Renren (positions 0 to 2, SharePop's order): the app of
 * that position gets a plain-text send intent with the item's title, text and link.
 */
public class MMShare {
	/** The share targets' packages and names, in SharePop's order. */
	private static final String[] PACKAGES = { "com.sina.weibo", "com.tencent.mm", "com.renren.mobile.android" };
	private static final String[] NAMES = { "新浪微博", "微信", "人人" };

	private static MMShare instance;

	private Context context;
	private int message_id;

	public static synchronized MMShare getInstance() {
		if (instance == null) {
			instance = new MMShare();
		}
		return instance;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	/** The id of the item being shared. */
	public void setMessage_id(int message_id) {
		this.message_id = message_id;
	}

	public void sendShare(int position, int type, NewsVo news, DataItem item, Context context) {
		if (context == null) {
			context = this.context;
		}
		String title = null, text = null, link = null;
		if (type == 1 && news != null) {
			title = news.news_title;
			text = news.news_subtitle;
			link = news.news_url;
		} else if (item instanceof ClassInfoVo) {
			ClassInfoVo vo = (ClassInfoVo) item;
			title = vo.ci_title;
			text = vo.ci_content;
			link = vo.ci_image1;
		} else if (item instanceof DiaryVo) {
			DiaryVo vo = (DiaryVo) item;
			title = vo.dr_title;
			text = vo.dr_content;
			link = vo.dr_image1;
		}
		StringBuilder body = new StringBuilder();
		for (String part : new String[] { title, text, link }) {
			if (part != null && part.length() > 0) {
				body.append(body.length() > 0 ? "\n" : "").append(part);
			}
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.setPackage(PACKAGES[position]);
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, body.toString());
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, "未安装" + NAMES[position], Toast.LENGTH_SHORT).show();
		}
	}
}
