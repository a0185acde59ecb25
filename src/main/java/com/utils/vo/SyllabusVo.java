/*
 * Holds one text entry for each weekday, Monday to Sunday, as Serializable public fields.
 */
package com.utils.vo;

public class SyllabusVo extends DataItem {
	public String slb_monday;
	public String slb_tuesday;
	public String slb_wednesday;
	public String slb_thursday;
	public String slb_friday;
	public String slb_saturday;
	public String slb_sunday;

	/**
	 * Leaves all seven days null.
	 */
	public SyllabusVo() {
	}

	/**
	 * The arguments go in week order, Monday first, into the matching fields.
	 */
	public SyllabusVo(String slb_monday, String slb_tuesday,
			String slb_wednesday, String slb_thursday, String slb_friday,
			String slb_saturday, String slb_sunday) {
		this.slb_monday = slb_monday;
		this.slb_tuesday = slb_tuesday;
		this.slb_wednesday = slb_wednesday;
		this.slb_thursday = slb_thursday;
		this.slb_friday = slb_friday;
		this.slb_saturday = slb_saturday;
		this.slb_sunday = slb_sunday;
	}
}
