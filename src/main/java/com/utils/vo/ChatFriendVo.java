/*
 * Holds one chat message sent to a dest_id, plus a count, as Serializable public fields.
 */
package com.utils.vo;

public class ChatFriendVo extends DataItem {
	public int chat_id;
	public int from_user_id;
	public int dest_id;
	public String class_name;
	public String chat_date;
	public int chat_content_type;
	public String chat_content;
	public int sound_length;
	public int count;
}
