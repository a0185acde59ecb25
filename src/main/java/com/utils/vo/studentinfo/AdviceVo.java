/*
 * Data record extending DataItem, with no methods; its fields are public and set directly.
 */
package com.utils.vo.studentinfo;

import com.utils.vo.DataItem;

public class AdviceVo extends DataItem{

	public int adv_id;
	public int user_id;
	public String adv_title;
	public String adv_content;
	public String adv_sound;
	public int adv_sound_length;
	
	/**
	 * Six fixed image slots, one field each; a seventh would need a new field.
	 */
	public String adv_image1;
	public String adv_image2;
	public String adv_image3;
	public String adv_image4;
	public String adv_image5;
	public String adv_image6;
	
	public String adv_date;
	
}
