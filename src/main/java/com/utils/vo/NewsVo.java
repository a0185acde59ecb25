/*
 * Holds one news item with its author, targets, texts, image, url, date and counts.
 */
package com.utils.vo;

import java.io.Serializable;

public class NewsVo extends DataItem implements Serializable {
	/**
	 * Fixes the version of the serialized form; the Serializable clause repeats what DataItem
	 * already provides.
	 */
	private static final long serialVersionUID = 1L;

	public int news_id;
	public int news_user_id;
	public int news_type;
	public int news_dest_id;
	public int news_dest_type;
	public String news_user;
	public String news_title;
	public String news_subtitle;
	public String news_image;
	public String news_url;
	public String publish_date;
	public int click_count;
	public int return_count;
}
