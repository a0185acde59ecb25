/*
 * Holds one comment record, with its type, source id, author and date, as Serializable public
 * fields.
 */
package com.utils.vo;

public class CommentVo extends DataItem {
	public int sc_id;
	public int sc_type;
	public int user_id;
	public int sc_src_id;
	public String create_date;
	public String sc_content;
	public int from_id;
}
