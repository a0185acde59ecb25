/*
 * Holds a sound record's id and a type, as a Serializable DataItem.
 */
package com.utils.vo;

public class SoundRecordVo extends DataItem {
	public int sr_id;
	public int type;
}
