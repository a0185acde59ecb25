/*
 * Holds an up_id with a std_type and a std_id, as a Serializable DataItem.
 */
package com.utils.vo;

public class UpsVo extends DataItem {
	public int up_id;
	public int std_type;
	public int std_id;
}
