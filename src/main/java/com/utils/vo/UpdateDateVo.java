/*
 * Holds three date strings, for the syllabus, local news and global news; it is not Serializable.
 */
package com.utils.vo;

public class UpdateDateVo {
	public String syllabusDate;
	public String localNewsDate;
	public String globalNewsDate;
}
