/*
 * Tests surveys, category 8 of the message list, for students and parents. openSurveys finds and
 * taps the category row and waits for surveys to load. openQuestions opens the first survey's five
 * questions. row and question scroll to a list row and give its views, and submit taps submit and
 * waits for the survey list to return. Each test then checks the stored votes through votesOf, the
 * result percentages after another user's vote, or a survey published through school.Votes that
 * must raise the unread mark and add a list item.
 */
package com.android.miaomiaojy.activity.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.miaomiaojy.AppTest;
import com.android.miaomiaojy.R;
import com.android.miaomiaojy.Users;
import com.android.miaomiaojy.activity.MainActivity;
import com.utils.vo.MessageAllVo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import phone.Phone;
import school.Votes;

public class MsgSurveyActivityTest extends AppTest {
	/**
	 * The message list is inside the child activity registered under TAG_1.
	 */
	private static ListView messages(MainActivity main) {
		return (ListView) main.getLocalActivityManager().getActivity(MainActivity.TAG_1)
				.findViewById(R.id.ListViewMessageAll);
	}

	/** The position of the 微调查 row in the message list. */
	private static int surveyRow(ListView list) {
		// Counts up from position 0 to the first row of type 8.
		int position = 0;
		while (((MessageAllVo) list.getAdapter().getItem(position)).type != 8) {
			position++;
		}
		return position;
	}

	/** Taps the message list's 微调查 row and waits for the surveys to be listed. */
	private MsgSurveyActivity openSurveys(MainActivity main) {
		ListView list = messages(main);
		int position = surveyRow(list);
		// getChildAt(position) matches the row only while the message list is not scrolled.
		list.performItemClick(list.getChildAt(position), position, position);
		MsgSurveyActivity surveys = phone.waitFor(MsgSurveyActivity.class, 5000);
		// The survey list holds two items besides the surveys: one survey gives a count of 3 and
		// two give 4. A count above 2 therefore means at least one survey has arrived.
		assertTrue(phone.runUntil(() -> surveys(surveys).getAdapter().getCount() > 2, 10000));
		return surveys;
	}

	private static ListView surveys(Activity surveys) {
		return (ListView) surveys.findViewById(android.R.id.list);
	}

	/** Scrolls a list to a row and gives the row's view. */
	private View row(ListView list, int position) {
		// setSelection scrolls the row into view and the short run lets the list lay it out. The
		// child index is then the position minus the first visible position.
		list.setSelection(position);
		phone.run(100);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** The shown view of a question (the question's own layout in its row). */
	private ViewGroup question(ListView list, int position) {
		// The question's own layout is the first child of the row's LinearLayoutquestion. Its
		// children are the choices, and text fields and pictures are found inside it.
		return (ViewGroup) ((ViewGroup) row(list, position).findViewById(R.id.LinearLayoutquestion)).getChildAt(0);
	}

	/** Opens the first survey's questions from the list. */
	private ListView openQuestions(MsgSurveyActivity surveys) {
		// Position 1 is the first survey, below the list's leading item; its questions list must
		// then hold five questions.
		surveys(surveys).performItemClick(null, 1, 1);
		MsgSurveyQuestionActivity questions = phone.waitFor(MsgSurveyQuestionActivity.class, 5000);
		ListView list = (ListView) questions.findViewById(R.id.ListViewmsggeducation);
		assertTrue(phone.runUntil(() -> list.getAdapter().getCount() == 5, 10000));
		return list;
	}

	private void submit() {
		// top gives the current activity, which is the questions screen. After the tap the survey
		// list must come back.
		phone.top().findViewById(R.id.buttonsubmit).performClick();
		phone.waitFor(MsgSurveyActivity.class, 10000);
	}

	/** The choices (or texts) the server keeps for a user. */
	private List<String> votesOf(int userId) {
		List<String> votes = new ArrayList<String>();
		// A text answer is kept as PollText and a choice as ChoiceId. Sorting makes the check
		// independent of the order in which the server stored them.
		for (JSONObject vote : phone.server.store.all("votes", v -> v.optInt("UserId") == userId)) {
			votes.add(vote.has("PollText") ? vote.optString("PollText") : vote.optString("ChoiceId"));
		}
		Collections.sort(votes);
		return votes;
	}

	@Test
	public void theListShowsTheClassSurveysAndMarksTheAnsweredOnes() {
		MainActivity main = Users.login(phone, "student");
		MsgSurveyActivity surveys = openSurveys(main);
		assertEquals(3, surveys(surveys).getAdapter().getCount());
		List<String> texts = Phone.texts(surveys);
		assertTrue(texts.containsAll(Arrays.asList("三年级一班", "家长开放日调查", "请家长和同学们花一分钟填写", "截止：2050-06-30", "进行中")));
		assertFalse(texts.contains("四年级春游地点"));

		// Choosing one answer in the first question is enough for the survey to show 已参与 after
		// submitting.
		question(openQuestions(surveys), 0).getChildAt(0).performClick();
		submit();
		assertTrue(Phone.texts(surveys).contains("已参与"));
		// Once answered, textViewstate must be drawn in the colour 0xff0000ff.
		assertEquals(0xff0000ff, ((TextView) surveys.findViewById(R.id.textViewstate)).getCurrentTextColor());
		phone.back();
		// Reopening the list loads it again, so the answered mark must still be there after a
		// fresh load.
		surveys = openSurveys(main);
		assertTrue(Phone.texts(surveys).contains("已参与"));
	}

	@Test
	public void eachKindOfQuestionTakesItsAnswerAndSubmittingSendsTheVotes() {
		MsgSurveyActivity surveys = openSurveys(Users.login(phone, "parent"));
		ListView list = openQuestions(surveys);
		// Questions 0 and 1 get one choice each, question 2 gets two, question 3 is a text field
		// and question 4 is a choice with a picture. The picture must load before the test
		// submits.
		question(list, 0).getChildAt(1).performClick();
		question(list, 1).getChildAt(2).performClick();
		question(list, 2).getChildAt(0).performClick();
		question(list, 2).getChildAt(2).performClick();
		((EditText) question(list, 3).findViewById(R.id.EditTextinput)).setText("希望多安排互动 ");
		ImageView picture = (ImageView) question(list, 4).findViewById(R.id.imageView1);
		((ViewGroup) question(list, 4).findViewById(R.id.radioGroup1)).getChildAt(0).performClick();
		assertTrue(phone.runUntil(() -> picture.getDrawable() != null, 10000));

		submit();
		// User 1003 is the parent. Five choice ids and one text are expected, and the text's
		// trailing space must be gone in the stored vote.
		assertEquals(Arrays.asList("802", "806", "808", "810", "812", "希望多安排互动"), votesOf(1003));
		assertTrue(Phone.texts(surveys).contains("已参与"));
	}

	@Test
	public void submittingNothingSaysSoAndSendsNothing() {
		ListView list = openQuestions(openSurveys(Users.login(phone, "student")));
		Activity questions = phone.top();
		// Nothing is answered, so the tap must give the toast and keep the questions screen on
		// top. No votes may be stored for 1002, the student, and all five questions must still be
		// listed.
		questions.findViewById(R.id.buttonsubmit).performClick();
		phone.run(500);
		assertEquals("不允许空投票", ShadowToast.getTextOfLatestToast());
		assertSame(questions, phone.top());
		assertEquals(Collections.emptyList(), votesOf(1002));
		assertEquals(5, list.getAdapter().getCount());
	}

	@Test
	public void theResultsCountEachChoiceWithTheVotesJustSent() throws Exception {
		Map<String, String> vote = new HashMap<String, String>();
		// User 1005 first votes for choice 801 of poll 701 through the server. The student then
		// picks the second choice, so each of the two answers gets one of the two votes.
		vote.put("pollData", "{\"UserId\":1005,\"choices\":[{\"PollId\":701,\"ChoiceIds\":\"801\"}]}");
		phone.server.call("/service/Vote/Vote.svc", vote);
		MsgSurveyActivity surveys = openSurveys(Users.login(phone, "student"));
		question(openQuestions(surveys), 0).getChildAt(1).performClick();
		submit();

		// Tapping the now-answered survey must open its results rather than its questions.
		surveys(surveys).performItemClick(null, 1, 1);
		MsgSurveyResultActivity results = phone.waitFor(MsgSurveyResultActivity.class, 5000);
		ListView list = (ListView) results.findViewById(R.id.ListViewmsggeducation);
		assertTrue(phone.runUntil(() -> list.getAdapter().getCount() == 5, 10000));
		// The short run lets the result rows lay out before their texts are read.
		phone.run(100);
		List<String> texts = Phone.texts(results);
		assertTrue(texts.containsAll(Arrays.asList("家长开放日调查", "时间:2050-06-30", "您能参加周五的开放日吗？")));
		// From the first choice's label, the next six texts alternate label and share: one vote
		// each gives 能 50% and 不能 50%, and none gives 不确定 0%.
		int first = texts.indexOf("能");
		assertEquals(Arrays.asList("能", "50%", "不能", "50%", "不确定", "0%"), texts.subList(first, first + 6));
	}

	@Test
	public void aPollPushAddsTheSurveyAndBumpsItsCount() throws Exception {
		MainActivity main = Users.login(phone, "parent");
		openSurveys(main);
		phone.back();
		// Publishes a survey for class 501 that the app must pick up by itself. The message tab's
		// mark must then read 1, and the type 8 row must carry the new title with a count of 1.
		Votes.publish(phone.server, new JSONObject().put("PgTitle", "运动会报名").put("PgContent", "下周三举行")
				.put("PgOrder", 0).put("DestType", 5).put("DestId", 501).put("UserId", 1001)
				.put("PgEnd", "2050-05-01").put("Polls", new JSONArray()));
		TextView mark = (TextView) main.findViewById(R.id.textViewNumber1);
		assertTrue(phone.runUntil(() -> "1".equals(mark.getText().toString()), 10000));
		MessageAllVo row = (MessageAllVo) messages(main).getAdapter().getItem(surveyRow(messages(main)));
		assertEquals(1, row.tipnumber);
		assertEquals("运动会报名", row.info);

		MsgSurveyActivity surveys = openSurveys(main);
		// Opening the list shows both surveys, which gives an adapter count of 4, and must hide
		// the mark.
		assertEquals(4, surveys(surveys).getAdapter().getCount());
		assertEquals(View.GONE, mark.getVisibility());
		assertTrue(Phone.texts(surveys).containsAll(Arrays.asList("运动会报名", "家长开放日调查")));
	}
}
