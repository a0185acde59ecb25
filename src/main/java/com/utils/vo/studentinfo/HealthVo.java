/*
 * Data record extending DataItem; unlike its neighbours it has no sound or image fields.
 */
package com.utils.vo.studentinfo;

import com.utils.vo.DataItem;

public class HealthVo extends DataItem{

	public int h_id;
	public String h_title;
	public String h_url;
	public String h_thumb;
	public int user_id;
	public String h_date;
	
}
