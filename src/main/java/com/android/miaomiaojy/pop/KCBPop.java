/*
 * Popup showing a weekly timetable as a 9-by-7 grid of text cells. The constructor inflates the
 * layout, collects the cells of nine included row layouts and labels each row with a Chinese
 * numeral. showText then fills the grid from a list of syllabus rows, blanking any row the list
 * does not reach.
 */
package com.android.miaomiaojy.pop;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.miaomiaojy.R;
import com.utils.vo.DataItem;
import com.utils.vo.SyllabusVo;

import java.util.List;

public class KCBPop extends PopupWindow{
	private PopupWindow.OnDismissListener dismissListener;
	private LayoutInflater inflater;
	private Context context;

	/**
	 * Rows are periods 0 to 8 and columns are Monday through Sunday, matching the fields showText
	 * copies into columns 0 to 6.
	 */
	TextView kcbs[][]=new TextView[9][7];
	public KCBPop(Context context) {
		super(context);
		
		
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		// A background drawable is set so that touches outside the popup can dismiss it, which
		// setOutsideTouchable alone does not do on older Android versions.
		setBackgroundDrawable(new BitmapDrawable());
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		setOnDismissListener(dismissListener);	
		View view=inflater.inflate(R.layout.pop_kcb, null);
		setContentView(view);
		update();
		// Nine included row layouts; each must contain tv10 for the row label and tv11 to tv17 for
		// the seven day cells, or the casts and setText calls below fail.
		View v[]=new View[]{
				view.findViewById(R.id.include0),
				view.findViewById(R.id.include1),
				view.findViewById(R.id.include2),
				view.findViewById(R.id.include3),
				view.findViewById(R.id.include4),
				view.findViewById(R.id.include5),
				view.findViewById(R.id.include6),
				view.findViewById(R.id.include7),
				view.findViewById(R.id.include8)
		};
		for(int i=0;i<v.length;i++){
			TextView xh=(TextView)v[i].findViewById(R.id.tv10);
			kcbs[i][0]=((TextView)(v[i].findViewById(R.id.tv11)));
			kcbs[i][1]=((TextView)(v[i].findViewById(R.id.tv12)));
			kcbs[i][2]=((TextView)(v[i].findViewById(R.id.tv13)));
			kcbs[i][3]=((TextView)(v[i].findViewById(R.id.tv14)));
			kcbs[i][4]=((TextView)(v[i].findViewById(R.id.tv15)));
			kcbs[i][5]=((TextView)(v[i].findViewById(R.id.tv16)));
			kcbs[i][6]=((TextView)(v[i].findViewById(R.id.tv17)));
			// The row label is the Chinese numeral for index plus one, for example i=2 gives 三.
			String xhtext="";
			switch (i) {
			case 0:
				xhtext="一";
				break;
			case 1:
				xhtext="二";
				break;
			case 2:
				xhtext="三";
				break;
			case 3:
				xhtext="四";
				break;
			case 4:
				xhtext="五";
				break;
			case 5:
				xhtext="六";
				break;
			case 6:
				xhtext="七";
				break;
			case 7:
				xhtext="八";
				break;
			case 8:
				xhtext="九";
				break;
			default:
				break;
			}
			xh.setText(xhtext);
		}
	}
	
	
	/**
	 * Fills each of the nine rows from the item at the same index; for example, a list of 5 items
	 * fills rows 0 to 4 and clears rows 5 to 8, and items past index 8 are ignored. Each item must
	 * be a SyllabusVo, or the cast throws ClassCastException.
	 */
	public void showText(List<DataItem> syllabus){
		for(int i=0;i<9;i++){
			if(syllabus.size()<=i){
				for(int j=0;j<7;j++){
					kcbs[i][j].setText("");
				}
			} else {
				SyllabusVo vo=(SyllabusVo)syllabus.get(i);
				kcbs[i][0].setText(vo.slb_monday);
				kcbs[i][1].setText(vo.slb_tuesday);
				kcbs[i][2].setText(vo.slb_wednesday);
				kcbs[i][3].setText(vo.slb_thursday);
				kcbs[i][4].setText(vo.slb_friday);
				kcbs[i][5].setText(vo.slb_saturday);
				kcbs[i][6].setText(vo.slb_sunday);
			}
		}
	}

}
