package com.android.miaomiaojy.pop;

import android.content.Context;

import com.utils.vo.SearchExamVo;

/** Drop-down list of SearchExamVo rows (classes, or the ways to view an exam), each its title. */
public class ExamPop extends RowsPop<SearchExamVo> {

	public ExamPop(Context context) {
		super(context);
	}

	@Override
	protected String title(SearchExamVo row) {
		return row.title;
	}
}
