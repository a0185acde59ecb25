/*
 * Holds one exam entry with its class, name, image and page urls, and update date.
 */
package com.utils.vo;

public class ExamVo extends DataItem {
	public int ex_id;
	public int class_id;
	public String ex_name;
	public String imageUrl;
	public String ex_url;
	public String update_date;
}
