package com.utils.vo;

/**
 * A row of ExamPop: id is what a pick hands on (a class id, or 0 and 1 for by subject and by
 * student), title what the row shows.
 */
public class SearchExamVo extends DataItem {
	public int id;
	public String title;
}
