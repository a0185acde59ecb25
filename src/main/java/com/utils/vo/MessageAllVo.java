/*
 * Holds one message summary; every field except message_id and title starts non-null or at zero.
 */
package com.utils.vo;

public class MessageAllVo extends DataItem {
	public int message_id;
	public String title;
	public int tipnumber = 0;
	public String info = "";
	public int type = 0;// 用来区分要显示类型
	public int subtype = 0;
	public String img = "ss";
	public String updatetime = "";
}
