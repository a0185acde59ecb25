/*
 * Exercises the results tab of the growth notes for a student and for a teacher. The student sees
 * the exams they took, while the teacher first picks a class from a popup. Each opens an exam
 * whose page loads a web URL built from the user or mode and the exam id. exams switches to the
 * tab, waits for the list, and compares every row's content text with the expected names in order.
 * openExam taps a row and waits for the reply page, and url reads the URL that page's WebView last
 * loaded through its Robolectric shadow.
 */
package com.android.miaomiaojy.activity.grownote;

import static com.android.miaomiaojy.activity.grownote.GrowNoteActivityTest.openGrowNote;
import static com.android.miaomiaojy.activity.grownote.GrowNoteActivityTest.popup;
import static com.android.miaomiaojy.activity.grownote.GrowNoteActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.android.miaomiaojy.AppTest;
import com.android.miaomiaojy.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.utils.vo.SearchExamVo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class GntExamActivityTest extends AppTest {
	/** The results tab's list once it holds these exams, by name. */
	private ListView exams(GrowNoteActivity gnt, String... names) {
		assertTrue(phone.runUntil(() -> gnt.getCurrentActivity() instanceof GntExamActivity, 5000));
		ListView list = ((PullToRefreshListView) gnt.getCurrentActivity().findViewById(R.id.ListViewExam))
				.getRefreshableView();
		// As in the other pull-to-refresh lists, the adapter holds two entries besides the exams.
		assertTrue(phone.runUntil(() -> list.getAdapter().getCount() - 2 == names.length, 10000));
		List<String> shown = new ArrayList<String>();
		// Data rows run from adapter position 1 to names.length inclusive, so three names read
		// positions 1, 2 and 3.
		for (int i = 1; i <= names.length; i++) {
			// each row as the adapter makes it: rows with their exam picture may lie below the screen
			shown.add(text(list.getAdapter().getView(i, null, list), R.id.TextViewcontent));
		}
		assertEquals(Arrays.asList(names), shown);
		return list;
	}

	/** Taps the exam in that row; the URL its page loads. */
	private GntExamReplyActivity openExam(ListView list, int row) {
		// The row number serves as both the child index and the adapter position, as in the other
		// list tests.
		list.performItemClick(list.getChildAt(row), row, row);
		return phone.waitFor(GntExamReplyActivity.class, 5000);
	}

	private static String url(GntExamReplyActivity page) {
		return shadowOf((WebView) page.findViewById(R.id.myview)).getLastLoadedUrl();
	}

	@Test
	public void aStudentSeesTheExamsTheyTookAndOpensOnesResults() {
		GrowNoteActivity gnt = openGrowNote(phone, "student");
		gnt.findViewById(R.id.RadioButton2).performClick();
		ListView list = exams(gnt, "期中考试", "九月语文单元测验");
		assertEquals("08日", text(list.getChildAt(1), R.id.textViewdate));
		GntExamReplyActivity page = openExam(list, 2);
		assertEquals("成绩", text(page, R.id.titleLeft));
		// The student's page has no right-hand title control; the teacher's page uses it to switch
		// views, as the next test shows.
		assertEquals(View.GONE, page.findViewById(R.id.titleRight).getVisibility());
		// The student's URL carries the user's id and the exam id.
		assertEquals("http://203.0.113.10:83/school/web/exam/exam.jsp?GU_ID=1002&EX_ID=903", url(page));
	}

	@Test
	public void aTeacherPicksAClassAndSeesItsExamsBySubjectOrByStudent() {
		GrowNoteActivity gnt = openGrowNote(phone, "teacher");
		gnt.findViewById(R.id.RadioButton2).performClick();
		ListView classes = popup();
		// The popup's items are SearchExamVo objects; choosing position 0 loads that class's
		// exams.
		assertEquals("三年级一班", ((SearchExamVo) classes.getAdapter().getItem(0)).title);
		classes.performItemClick(null, 0, 0);
		ListView list = exams(gnt, "期中考试", "十月数学单元测验", "九月语文单元测验");
		GntExamReplyActivity page = openExam(list, 1);
		assertEquals("http://203.0.113.10:83/school/web/exam/exam_teacher.jsp?arg=0&EX_ID=901", url(page));
		((CheckBox) page.findViewById(R.id.titleRight)).performClick();
		// Position 1 of the mode popup switches to the by-student view, and the page reloads with
		// arg changed from 0 to 1 and the same exam id.
		popup().performItemClick(null, 1, 1);
		assertEquals("按学生", text(page, R.id.titleRight));
		assertEquals("http://203.0.113.10:83/school/web/exam/exam_teacher.jsp?arg=1&EX_ID=901", url(page));
	}
}
