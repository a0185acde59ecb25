/*
 * Holds one poll with its text, image, order, group and the user's choice, plus its choices.
 */
package com.utils.vo;

import java.util.ArrayList;
import java.util.List;

public class PollVo extends DataItem {
	public int poll_id;
	public String poll_title;
	public int poll_type;
	public String poll_desc;
	public String poll_image;
	public int poll_text;
	public int poll_order;
	public int group_id;
	public String mychoice;

	/**
	 * Starts as an empty list, so choices can be added without a null check.
	 */
	public List<PollChoiceVo> choices = new ArrayList<PollChoiceVo>();
}
