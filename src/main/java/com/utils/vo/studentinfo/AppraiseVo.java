/*
 * Data record extending DataItem, with the same field layout as AdviceVo but the aps_ prefix.
 */
package com.utils.vo.studentinfo;

import com.utils.vo.DataItem;

public class AppraiseVo extends DataItem{

	public int aps_id;
	public int user_id;
	public String aps_title;
	public String aps_content;
	public String aps_sound;
	public int aps_sound_length;
	
	/**
	 * Fixed image slots, one field per image and at most six.
	 */
	public String aps_image1;
	public String aps_image2;
	public String aps_image3;
	public String aps_image4;
	public String aps_image5;
	public String aps_image6;
	
	public String aps_date;
	
}
