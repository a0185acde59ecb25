/*
 * Checks the search screen opened from the growth notes title bar. It shows ten rows whose date
 * and picture visibility follow a fixed pattern, and its type button offers five types through a
 * menu. Its search button changes nothing: the page stays on top, the list keeps ten rows, no
 * toast shows and phone.outside stays empty.
 */
package com.android.miaomiaojy.activity.grownote;

import static com.android.miaomiaojy.activity.grownote.GrowNoteActivityTest.choose;
import static com.android.miaomiaojy.activity.grownote.GrowNoteActivityTest.openGrowNote;
import static com.android.miaomiaojy.activity.grownote.GrowNoteActivityTest.text;
import static com.android.miaomiaojy.activity.grownote.GrowNoteActivityTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.android.miaomiaojy.AppTest;
import com.android.miaomiaojy.R;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class GntSearchActivityTest extends AppTest {
	@Test
	public void theSearchScreenShowsItsRowsAndItsTypes() {
		openGrowNote(phone, "student").findViewById(R.id.titleRight).performClick();
		GntSearchActivity search = phone.waitFor(GntSearchActivity.class, 5000);
		ListView list = (ListView) search.findViewById(R.id.ListViewsearch);
		assertEquals(10, list.getAdapter().getCount());
		// rows 0, 3, 6 and 9 show their date; even rows show no picture
		int[] dates = { View.VISIBLE, View.INVISIBLE, View.INVISIBLE, View.VISIBLE };
		for (int i = 0; i < dates.length; i++) {
			// getView with a null convertView builds each row anew instead of reading on-screen
			// children.
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(dates[i], row.findViewById(R.id.LinearLayouttext).getVisibility());
			assertEquals("10日", text(row, R.id.textViewdate));
			// Odd rows show the picture, so rows 1 and 3 are visible and rows 0 and 2 are gone.
			assertEquals(i % 2 == 0 ? View.GONE : View.VISIBLE, row.findViewById(R.id.imageViewPic).getVisibility());
		}
		assertTrue(text(list.getAdapter().getView(0, null, list), R.id.TextViewcontent).startsWith("haha"));

		CheckBox type = (CheckBox) search.findViewById(R.id.titleRight);
		assertEquals("日记", type.getText().toString());
		// Opening the type menu checks the box; choosing an entry sets its text and unchecks it
		// again.
		type.performClick();
		assertEquals(Arrays.asList("日记", "成绩", "健康", "评语", "寄语"), titles());
		choose(phone, "评语");
		assertEquals("评语", type.getText().toString());
		assertFalse(type.isChecked());

		// the search button reads the text and does nothing more
		((EditText) search.findViewById(R.id.editTextsearch)).setText("春游");
		search.findViewById(R.id.buttonsearch).performClick();
		phone.run(300);
		assertTrue(phone.top() == search);
		assertEquals(10, list.getAdapter().getCount());
		assertNull(ShadowToast.getTextOfLatestToast());
		assertTrue(phone.outside.isEmpty());
	}
}
