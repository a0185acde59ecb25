/*
 * Holds one message; all fields except id and title start empty or false rather than null.
 */
package com.utils.vo;

public class MessageVo extends DataItem {
	public String id;
	public String title;
	public boolean hasImg = false;
	public String info = "";
	public String time = "";
	public String img = "";
	public String url = "";
}
