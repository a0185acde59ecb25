/*
 * Checks that homework created on the server for class 501 reaches a logged-in student. The
 * message list's category at index 5 must count one unread item and show its title, and the
 * homework list must lack the send control. The detail screen and the picture pager must then show
 * what was sent.
 */
package com.android.miaomiaojy.activity.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.miaomiaojy.AppTest;
import com.android.miaomiaojy.R;
import com.android.miaomiaojy.Users;
import com.android.miaomiaojy.activity.MainActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import phone.Phone;

public class MsgWorkActivityTest extends AppTest {
	@Test
	public void aStudentGetsTheTeachersHomeworkByPushSeesItInTheListAndOpensIt() throws Exception {
		MainActivity main = Users.login(phone, "student");
		// the teacher's phone sends the homework to the class
		Map<String, String> homework = new HashMap<String, String>();
		// 1001 is the teacher's user id, the same one the settings tests give the teacher's
		// picture.
		homework.put("userId", "1001");
		homework.put("classId", "501");
		homework.put("title", "语文作业");
		homework.put("content", "背诵第三课");
		homework.put("timeconsuming", "30分钟");
		// pictures one and three, none second
		homework.put("image1", "http://203.0.113.10:83/upload/a.jpg");
		homework.put("image3", "http://203.0.113.10:83/upload/c.jpg");
		phone.server.call("/service/News/CreateHomeWork.svc", homework);
		// Index 5 is the homework category; the push must raise its unread count to one.
		assertTrue(phone.runUntil(() -> MsgNoticeActivityTest.row(5).tipnumber == 1, 10000));
		assertEquals("语文作业", MsgNoticeActivityTest.row(5).info);

		MsgWorkActivity works = MsgNoticeActivityTest.openCategory(phone, main, 5, MsgWorkActivity.class);
		// For a student the title's send control is invisible; the teacher clicks it to open the
		// send screen.
		assertEquals(View.INVISIBLE, works.findViewById(R.id.titlemid).getVisibility());
		assertTrue(phone.runUntil(() -> Phone.texts(works).contains("背诵第三课"), 10000));
		ListView list = ((PullToRefreshListView) works.findViewById(R.id.ListViewmsggeducation)).getRefreshableView();
		list.performItemClick(list.getChildAt(2), 2, 2);
		MsgWorkViewActivity view = phone.waitFor(MsgWorkViewActivity.class, 5000);
		List<String> texts = Phone.texts(view);
		assertTrue(texts.contains("语文作业"));
		assertTrue(texts.contains("王老师"));
		assertTrue(texts.contains("时长：30分钟"));
		assertTrue(texts.contains("背诵第三课"));
		// No sound was sent, so the play bar is GONE.
		assertEquals(View.GONE, view.findViewById(R.id.LinearLayoutplaybar).getVisibility());
		((LinearLayout) view.findViewById(R.id.linearPic)).getChildAt(1).performClick();
		ImagePagerActivity pictures = phone.waitFor(ImagePagerActivity.class, 5000);
		// The two pictures are packed with no gap, each URL followed by a bar. So the third
		// picture, c.jpg, sits at index 1, which clicking child 1 passes as the position.
		assertEquals("http://203.0.113.10:83/upload/a.jpg|http://203.0.113.10:83/upload/c.jpg|",
				pictures.getIntent().getStringExtra("intent_obj"));
		assertEquals(1, pictures.getIntent().getIntExtra("position", -1));
	}
}
