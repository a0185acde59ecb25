/*
 * Parses server push messages for news, homework, notices, polls, friend chat, class chat, helper
 * chat and friend requests, each in its own method. Every method takes the raw JSON text and runs
 * parseError on the object first, then tests the inherited status code. A method then returns the
 * status as a number, returns 0 when its section key is absent, or fills its own result field and
 * returns 1. The caller must know the push kind and pick the method, because the three chat
 * methods all read the same "chat" key. The result fields are shared by one instance and are never
 * cleared, so a field keeps its last value until its own method fills it again.
 */
package com.utils.json;

import com.utils.vo.ChatClassVo;
import com.utils.vo.ChatFriendVo;
import com.utils.vo.ChatHelpVo;
import com.utils.vo.HomeWorkVo;
import com.utils.vo.NewsVo;
import com.utils.vo.NoticeVo;
import com.utils.vo.PollGroupVo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 平台推送消息解析
 * 
 */
public class PushParser extends MfParser {

	/**
	 * Each parse method writes only its own field. A return before the fill leaves the field as an
	 * earlier call left it, or null on a fresh parser.
	 */
	public ChatFriendVo friendVo;
	public ChatClassVo classVo;
	public ChatHelpVo helpVo;

	public HomeWorkVo homeworkVo;
	public NoticeVo noticeVo;
	public PollGroupVo groupVo;

	/**
	 * Holds the inner type declared at the end of this class, not a value-object class.
	 */
	public FriendRequestVo requestVo;

	public NewsVo newsVo;

	/**
	 * 校园新闻的推送
	 */
	public int parseNews(String resource) throws JSONException {
		// Malformed text throws JSONException here, before any field changes.
		JSONObject jsonobject = new JSONObject(resource);
		// This call has to come before the status test, because the test reads code only after it.
		parseError(jsonobject);
		// The test asks whether "00001" ends with code, so both "00001" and "1" count as success.
		// Any other status is returned as its number, so "00012" gives 12. A status that is not a
		// number makes Integer.valueOf throw NumberFormatException.
		if (!"00001".endsWith(code)) {
			return Integer.valueOf(code);
		}
		// 0 means the status was good but the news section was missing. It cannot clash with 1
		// (filled) unless the status number itself is 0 or 1.
		if (!jsonobject.has("news"))
			return 0;
		// The field is replaced before any key is read. A missing or wrongly typed key then throws
		// JSONException and leaves newsVo half filled.
		newsVo = new NewsVo();
		JSONObject jsonitem = jsonobject.getJSONObject("news");
		newsVo.news_id = jsonitem.getInt("newsId");
		newsVo.news_type = jsonitem.getInt("newsType");
		newsVo.news_title = jsonitem.getString("newsTitle");
		newsVo.news_subtitle = jsonitem.getString("newsSubTitle");
		newsVo.news_image = jsonitem.getString("newsImage");
		newsVo.publish_date = jsonitem.getString("newsDate");
		newsVo.news_url = jsonitem.getString("newsUrl");
		newsVo.news_dest_type = jsonitem.getInt("destType");
		newsVo.news_dest_id = jsonitem.getInt("destId");
		return 1;
	}

	/**
	 * 作业消息推送
	 */
	public int parseHomeWork(String resource) throws JSONException {
		JSONObject jsonobject = new JSONObject(resource);
		parseError(jsonobject);
		// The status test and return codes are the same as in parseNews.
		if (!"00001".endsWith(code)) {
			return Integer.valueOf(code);
		}
		if (!jsonobject.has("homework"))
			return 0;
		// All thirteen homework keys are required, and the three image keys beyond the first are
		// read even when empty. Any one that is missing throws and leaves homeworkVo half filled.
		homeworkVo = new HomeWorkVo();
		JSONObject jsonitem = jsonobject.getJSONObject("homework");
		homeworkVo.hw_id = jsonitem.getInt("hw_id");
		homeworkVo.hw_title = jsonitem.getString("hw_title");
		homeworkVo.hw_content = jsonitem.getString("hw_content");
		homeworkVo.hw_image1 = jsonitem.getString("hw_image1");
		homeworkVo.hw_image2 = jsonitem.getString("hw_image2");
		homeworkVo.hw_image3 = jsonitem.getString("hw_image3");
		homeworkVo.hw_image4 = jsonitem.getString("hw_image4");
		homeworkVo.hw_sound = jsonitem.getString("hw_sound");
		homeworkVo.hw_sound_length = jsonitem.getInt("hw_sound_length");
		homeworkVo.hw_times = jsonitem.getString("hw_times");
		homeworkVo.hw_user_id = jsonitem.getInt("hw_user_id");
		homeworkVo.hw_class_id = jsonitem.getInt("hw_class_id");
		homeworkVo.create_date = jsonitem.getString("create_date");
		return 1;
	}

	/**
	 * 通知消息推送
	 */
	public int parseNotice(String resource) throws JSONException {
		JSONObject jsonobject = new JSONObject(resource);
		parseError(jsonobject);
		if (!"00001".endsWith(code)) {
			return Integer.valueOf(code);
		}
		if (!jsonobject.has("notice"))
			return 0;
		// The notice keys are all required, just as in homework. The two records differ in that
		// notices carry a destination type and id, and homework carries a class id and hw_times.
		noticeVo = new NoticeVo();
		JSONObject jsonitem = jsonobject.getJSONObject("notice");
		noticeVo.nt_id = jsonitem.getInt("nt_id");
		noticeVo.nt_title = jsonitem.getString("nt_title");
		noticeVo.nt_content = jsonitem.getString("nt_content");
		noticeVo.nt_image1 = jsonitem.getString("nt_image1");
		noticeVo.nt_image2 = jsonitem.getString("nt_image2");
		noticeVo.nt_image3 = jsonitem.getString("nt_image3");
		noticeVo.nt_image4 = jsonitem.getString("nt_image4");
		noticeVo.nt_sound = jsonitem.getString("nt_sound");
		noticeVo.nt_sound_length = jsonitem.getInt("nt_sound_length");
		noticeVo.nt_user_id = jsonitem.getInt("nt_user_id");
		noticeVo.nt_dest_type = jsonitem.getInt("nt_dest_type");
		noticeVo.nt_dest_id = jsonitem.getInt("nt_dest_id");
		noticeVo.create_date = jsonitem.getString("create_date");
		return 1;
	}

	/**
	 * 投票消息推送
	 */
	public int parsePollGroup(String resource) throws JSONException {
		JSONObject jsonobject = new JSONObject(resource);
		parseError(jsonobject);
		if (!"00001".endsWith(code)) {
			return Integer.valueOf(code);
		}
		if (!jsonobject.has("pollgroup"))
			return 0;
		// Every poll key is required. pg_order, dest_type and dest_id are copied as plain ints,
		// with no range check.
		groupVo = new PollGroupVo();
		JSONObject jsonitem = jsonobject.getJSONObject("pollgroup");
		groupVo.pg_id = jsonitem.getInt("pg_id");
		groupVo.pg_title = jsonitem.getString("pg_title");
		groupVo.pg_content = jsonitem.getString("pg_content");
		groupVo.pg_order = jsonitem.getInt("pg_order");
		groupVo.dest_type = jsonitem.getInt("dest_type");
		groupVo.dest_id = jsonitem.getInt("dest_id");
		groupVo.user_id = jsonitem.getInt("user_id");
		groupVo.end_date = jsonitem.getString("end_date");
		return 1;
	}

	/**
	 * 好友聊天消息推送
	 */
	public int parseChatFriend(String resource) throws JSONException {
		JSONObject jsonobject = new JSONObject(resource);
		parseError(jsonobject);
		if (!"00001".endsWith(code)) {
			return Integer.valueOf(code);
		}
		// The friend, class and helper chat methods all read the "chat" section. Only the method
		// the caller picks decides which field is filled and which keys are required.
		if (!jsonobject.has("chat"))
			return 0;
		friendVo = new ChatFriendVo();
		JSONObject jsonitem = jsonobject.getJSONObject("chat");
		friendVo.chat_id = jsonitem.getInt("chat_id");
		friendVo.chat_content = jsonitem.getString("chat_content");
		friendVo.sound_length = jsonitem.getInt("sound_length");
		// chat_content_type is copied unchanged; choosing how the content is shown is left to
		// whoever reads friendVo.
		friendVo.chat_content_type = jsonitem.getInt("chat_content_type");
		friendVo.dest_id = jsonitem.getInt("dest_id");
		friendVo.from_user_id = jsonitem.getInt("from_user_id");
		friendVo.class_name = jsonitem.getString("class_name");
		friendVo.chat_date = jsonitem.getString("chat_date");
		return 1;
	}

	/**
	 * 班级群聊推送
	 */
	public int parseChatClass(String resource) throws JSONException {
		JSONObject jsonobject = new JSONObject(resource);
		parseError(jsonobject);
		if (!"00001".endsWith(code)) {
			return Integer.valueOf(code);
		}
		if (!jsonobject.has("chat"))
			return 0;
		classVo = new ChatClassVo();
		JSONObject jsonitem = jsonobject.getJSONObject("chat");
		classVo.chat_id = jsonitem.getInt("chat_id");
		classVo.chat_content = jsonitem.getString("chat_content");
		classVo.sound_length = jsonitem.getInt("sound_length");
		classVo.chat_content_type = jsonitem.getInt("chat_content_type");
		// Class chat reads class_id where the friend and helper variants read dest_id.
		classVo.class_id = jsonitem.getInt("class_id");
		classVo.from_user_id = jsonitem.getInt("from_user_id");
		classVo.class_name = jsonitem.getString("class_name");
		classVo.chat_date = jsonitem.getString("chat_date");
		return 1;
	}

	/**
	 * 助手聊天消息推送
	 */
	public int parseChatHelp(String resource) throws JSONException {
		JSONObject jsonobject = new JSONObject(resource);
		parseError(jsonobject);
		if (!"00001".endsWith(code)) {
			return Integer.valueOf(code);
		}
		if (!jsonobject.has("chat"))
			return 0;
		helpVo = new ChatHelpVo();
		JSONObject jsonitem = jsonobject.getJSONObject("chat");
		helpVo.chat_id = jsonitem.getInt("chat_id");
		helpVo.chat_content = jsonitem.getString("chat_content");
		helpVo.sound_length = jsonitem.getInt("sound_length");
		helpVo.chat_content_type = jsonitem.getInt("chat_content_type");
		// chat_type is read only in the helper variant, so a helper push without it throws
		// JSONException.
		helpVo.chat_type = jsonitem.getInt("chat_type");
		helpVo.dest_id = jsonitem.getInt("dest_id");
		helpVo.from_user_id = jsonitem.getInt("from_user_id");
		helpVo.class_name = jsonitem.getString("class_name");
		helpVo.chat_date = jsonitem.getString("chat_date");
		return 1;
	}

	/**
	 * 好友添加请求推送
	 */
	public int parseFriendRequest(String resource) throws JSONException {
		JSONObject jsonobject = new JSONObject(resource);
		parseError(jsonobject);
		if (!"00001".endsWith(code)) {
			return Integer.valueOf(code);
		}
		// Friend requests have no wrapping section and no presence check. user_id, request_id and
		// message are read from the top level, and if one is missing the call throws instead of
		// returning 0.
		requestVo = new FriendRequestVo();
		requestVo.userId = jsonobject.getInt("user_id");
		requestVo.requestId = jsonobject.getInt("request_id");
		requestVo.message = jsonobject.getString("message");
		return 1;
	}

	/**
	 * Because this is a non-static inner class, creating one outside PushParser needs an enclosing
	 * instance, as in parser.new FriendRequestVo().
	 */
	public class FriendRequestVo {
		public int userId;
		public int requestId;
		public String message;

		public FriendRequestVo() {
		}
	}
}
