/*
 * Holds one group of polls with its target, order, end date and hasVoted value.
 */
package com.utils.vo;

public class PollGroupVo extends DataItem {
	public int pg_id;
	public int user_id;
	public String pg_title;
	public String pg_content;
	public int pg_order;
	public int dest_type;
	public int dest_id;
	public String end_date;
	public int hasVoted;
}
