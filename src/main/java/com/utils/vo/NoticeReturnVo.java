/*
 * Holds one nr record tied to a newsId and newsType, with a fixed serialVersionUID.
 */
package com.utils.vo;

public class NoticeReturnVo extends DataItem {
	public int nr_id;
	public int newsId;
	public int nr_user_id;
	public String nr_class_name;
	public String nr_content;
	public String nr_date;
	public int newsType;
	
	private static final long serialVersionUID = 1L;
}
