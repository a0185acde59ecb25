/*
 * Holds one choice of the poll given by poll_id, with its count.
 */
package com.utils.vo;

public class PollChoiceVo extends DataItem {
	public int choice_id;
	public int poll_id;
	public String choice_title;
	public int choice_count;
}
