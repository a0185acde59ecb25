/*
 * Holds one notice with its targets, text, optional sound and length, up to four image fields, and
 * click and return counts.
 */
package com.utils.vo;

public class NoticeVo extends DataItem {
	public int nt_id;
	public int nt_dest_type;
	public int nt_dest_id;
	public int nt_class_id;
	public int nt_user_id;
	public String nt_title;
	public String nt_content;
	public String nt_sound;
	public int nt_sound_length;

	public String nt_image1;
	public String nt_image2;
	public String nt_image3;
	public String nt_image4;

	public String create_date;
	public int click_count;
	public int return_count;
}
