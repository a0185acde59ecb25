package com.android.miaomiaojy.pop;

import android.content.Context;

import com.utils.vo.PopVo;

/** Drop-down list of PopVo rows: each shows its title, after its icon when drawable is set. */
public class ListPop extends RowsPop<PopVo> {

	public ListPop(Context context) {
		super(context);
	}

	@Override
	protected String title(PopVo row) {
		return row.title;
	}

	@Override
	protected int icon(PopVo row) {
		return row.drawable == -1 ? 0 : row.drawable;
	}
}
