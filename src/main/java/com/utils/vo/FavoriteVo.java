/*
 * Holds one saved favorite, with its type, source id, text and date, as public fields.
 */
package com.utils.vo;

public class FavoriteVo extends DataItem {
	public int fav_id;
	public int userId;
	public int fav_type;
	public int fav_src_id;
	public String fav_title;
	public String fav_content;
	public String fav_date;

	/**
	 * Holds up to six image strings as separate fields rather than as an array.
	 */
	public String fav_img1;
	public String fav_img2;
	public String fav_img3;
	public String fav_img4;
	public String fav_img5;
	public String fav_img6;
}
