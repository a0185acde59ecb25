/*
 * Holds one chat message with a chat_type and a dest_id, as Serializable public fields.
 */
package com.utils.vo;

public class ChatHelpVo extends DataItem {
	public int chat_id;
	public int from_user_id;
	public int dest_id;
	public int chat_type;
	public String class_name;
	public String chat_date;
	public int chat_content_type;
	public String chat_content;
	public int sound_length;
}
