/*
 * Holds one user attach record with the user's name, phone, date and two status fields.
 */
package com.utils.vo;

public class GlbUserAttachItem extends DataItem {
	public int gua_id;
	public int user_id;
	public String user_name;
	public String user_tel;
	public String gua_date;
	public int gua_status;
	public String user_status;
}
