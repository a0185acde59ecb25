/*
 * Data record extending DataItem that adds class_id and class_name, an explicit empty constructor
 * and an isEmpty flag.
 */
package com.utils.vo.studentinfo;

import com.utils.vo.DataItem;

public class ClassInfoVo extends DataItem{
	public int ci_id;
	public int user_id;
	public String ci_title;
	public String ci_content;
	
	public String ci_image1;
	public String ci_image2;
	public String ci_image3;
	public String ci_image4;
	public String ci_image5;
	public String ci_image6;
	
	public String ci_date;

	public int class_id;
	
	public String class_name;
	

	
	
	public ClassInfoVo(){
		
	}
	
	//是否为空
		public boolean isEmpty = false; 
}
