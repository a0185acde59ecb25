/*
 * Data record extending DataItem, laid out like AdviceVo with dr_ prefixes; its fields are public
 * and set directly.
 */
package com.utils.vo.studentinfo;

import com.utils.vo.DataItem;

public class DiaryVo extends DataItem{

	public int dr_id;
	public int user_id;
	public String dr_title;
	public String dr_content;
	public String dr_sound;
	public int dr_sound_length;
	
	public String dr_image1;
	public String dr_image2;
	public String dr_image3;
	public String dr_image4;
	public String dr_image5;
	public String dr_image6;
	
	public String dr_date;
	
}
