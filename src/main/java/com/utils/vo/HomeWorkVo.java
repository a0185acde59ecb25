/*
 * Holds one homework entry with its text, optional sound and length, images and counts.
 */
package com.utils.vo;

public class HomeWorkVo extends DataItem {
	public int hw_id;
	public int hw_class_id;
	public int hw_user_id;
	public String hw_title;
	public String hw_content;
	public String hw_sound;
	public int hw_sound_length;

	public String hw_image1;
	public String hw_image2;
	public String hw_image3;
	public String hw_image4;

	/**
	 * Starts as four null slots; nothing here links it to hw_image1 through hw_image4.
	 */
	public String[] hw_images = new String[4];

	public String hw_times;
	public String create_date;
	public int click_count;
	public int return_count;

}
