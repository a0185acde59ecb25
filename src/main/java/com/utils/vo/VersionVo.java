/*
 * Holds a version string with its url, description and date.
 */
package com.utils.vo;

public class VersionVo extends DataItem {
	public String Version;
	public String Url;
	public String Desc;
	public String Date;
}
