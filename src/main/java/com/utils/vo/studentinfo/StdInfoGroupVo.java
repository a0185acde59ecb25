/*
 * Data record extending DataItem; vg_users is a single String, not a list.
 */
package com.utils.vo.studentinfo;

import com.utils.vo.DataItem;

public class StdInfoGroupVo extends DataItem{
	public int vg_id;
	public String vg_name;
	public String vg_users;
}
