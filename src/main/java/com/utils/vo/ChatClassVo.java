/*
 * Holds one class chat message as public fields, and is Serializable because it is a DataItem.
 */
package com.utils.vo;

public class ChatClassVo extends DataItem {
	public int chat_id;
	public int from_user_id;
	public int class_id;
	public String class_name;
	public String chat_date;
	public int chat_content_type;
	public String chat_content;
	public int sound_length;
}
