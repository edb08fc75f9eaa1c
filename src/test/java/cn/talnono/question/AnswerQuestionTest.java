/*
 * Tests answering in QuestionAct against the test server and supplies the static helpers that
 * AnswerMenuTest imports. paper sets course 101 as current, opens SelectUnitAct, taps a unit and
 * returns the intent it starts. start builds QuestionAct from that intent and waits for the first
 * single-choice question, and open joins the two steps. Chosen and typed answers are checked both
 * on the App's testPaper and in the server data read by answers and store.
 */
package cn.talnono.question;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;

import cn.talnono.AppTestBase;
import cn.talnono.domain.Course;
import cn.talnono_financial_planners.App;
import cn.talnono_financial_planners.R;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.ApiServer;

public class AnswerQuestionTest extends AppTestBase {

	/** Picks unit (0: the first) of course 101 in SelectUnitAct, as a home entry leads there; QuestionAct's intent. */
	static Intent paper(String type, int unit) {
		App.getInstance().curCourse = new Course();
		App.getInstance().curCourse.setCourseId(101);
		SelectUnitAct s = Robolectric.buildActivity(SelectUnitAct.class,
				new Intent().putExtra("title", "章节").putExtra("LearnType", type)).setup().get();
		ListView list = (ListView) s.findViewById(R.id.list_view);
		waitFor(() -> list.getAdapter().getCount() > 0);
		list.performItemClick(list.getAdapter().getView(unit, null, list), unit, unit);
		// The wait covers the paper load that follows the tap; the intent is then consumed.
		waitFor(() -> shadowOf(s).peekNextStartedActivity() != null);
		return shadowOf(s).getNextStartedActivity();
	}

	static ActivityController<QuestionAct> start(Intent intent) {
		ActivityController<QuestionAct> c = Robolectric.buildActivity(QuestionAct.class, intent).setup();
		waitFor(() -> shown(c.get()).contains("(单选题)"));
		return c;
	}

	public static QuestionAct open(String type) {
		return start(paper(type, 0)).get();
	}

	static String shown(Activity a) {
		return texts(a).toString();
	}

	public static void option(QuestionAct a, int i) {
		((ViewGroup) a.findViewById(R.id.question_option_root)).getChildAt(i).performClick();
	}

	public static void next(QuestionAct a, String label) {
		a.findViewById(R.id.btn_next).performClick();
		waitFor(() -> shown(a).contains(label));
	}

	static boolean explained(Activity a) {
		return a.findViewById(R.id.fqs_explain).isShown();
	}

	static String store(ApiServer s, String key) {
		// Returns the entry under key 1001 as text, or an empty string when the key is absent, so
		// contains checks simply fail.
		JSONObject o = s.data.optJSONObject(key);
		return o == null ? "" : String.valueOf(o.opt("1001"));
	}

	String answers() {
		return server.data.optJSONObject("papers")
				.optJSONObject(App.getInstance().testPaper.getPaperId()).optJSONObject("answers")
				.toString();
	}

	@Test
	public void answerEveryTypeInTestModeAndSaveToServer() throws Exception {
		QuestionAct a = open("3");
		option(a, 1);
		// In test mode 3, a single choice is saved to the server at once as its option id, and no
		// explanation is shown.
		waitFor(() -> answers().contains("\"Q101\":\"12\""));
		assertFalse(explained(a));
		next(a, "(多选题)");
		option(a, 0);
		option(a, 2);
		next(a, "(判断题)");
		// The multiple choice is saved as comma-joined ids when moving on, and because it is wrong
		// it also lands in the wrong store.
		assertTrue(answers().contains("\"Q102\":\"21,23\""));
		assertTrue(store(server, "wrong").contains("Q102"));
		next(a, "您的答案");
		((EditText) a.findViewById(R.id.txt_answer)).setText("复利");
		next(a, "(不定项题)");
		// A typed answer is saved when the user leaves the question.
		assertTrue(answers().contains("\"Q104\":\"复利\""));
		next(a, "(客观案例题)");
		assertTrue(shown(a).contains("王先生今年35岁"));
		a.findViewById(R.id.btn_next).performClick();
		// Next on the last question only shows a toast.
		assertEquals("已经是最后一题了", ShadowToast.getTextOfLatestToast());
		assertEquals("12", App.getInstance().testPaper.getQuestionList().get(0).getUseranswer());
	}

	@Test
	public void multipleChoiceRestoresOnlyTheChosenOptions() throws Exception {
		// Option ids 1 and 2 are substrings of 12, so picking option 1 checks that restoring the
		// selection does not also mark a shorter id it contains.
		server.data.getJSONArray("questions").getJSONObject(1).put("optionids", new JSONArray("[\"1\",\"12\",\"2\",\"3\"]"));
		QuestionAct a = open("3");
		next(a, "(多选题)");
		option(a, 1);
		next(a, "(判断题)");
		a.findViewById(R.id.btn_prev).performClick();
		waitFor(() -> shown(a).contains("(多选题)"));
		ViewGroup options = (ViewGroup) a.findViewById(R.id.question_option_root);
		assertFalse(options.getChildAt(0).findViewById(R.id.question_option).isSelected());
		assertTrue(options.getChildAt(1).findViewById(R.id.question_option).isSelected());
	}

	@Test
	public void typedAnswerShowsAgainOnReturn() {
		QuestionAct a = open("3");
		next(a, "(多选题)");
		next(a, "(判断题)");
		next(a, "您的答案");
		((EditText) a.findViewById(R.id.txt_answer)).setText("复利");
		next(a, "(不定项题)");
		a.findViewById(R.id.btn_prev).performClick();
		waitFor(() -> shown(a).contains("您的答案"));
		assertEquals("复利", text(a, R.id.txt_answer));
		next(a, "(不定项题)");
		assertEquals("复利", App.getInstance().testPaper.getQuestionList().get(3).getUseranswer());
	}

	@Test
	public void reviewFromAnswerCardSavesTheAnswerOnScreen() {
		QuestionAct a = open("3");
		next(a, "(多选题)");
		option(a, 0);
		a.findViewById(R.id.title_select_question_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		a.findViewById(R.id.btn_review_all).performClick();
		// Opening review from the answer card records the time spent on the current question and
		// saves the answer chosen there but not yet moved past.
		assertNotNull(App.getInstance().testPaper.getQuestionList().get(1).getQwastetime());
		waitFor(() -> answers().contains("\"Q102\":\"21\""));
	}

	@Test
	public void caseQuestionTabsShowEachBranchAndKeepTypedAnswers() {
		QuestionAct a = start(paper("3", 1)).get();
		next(a, "(判断题)");
		next(a, "要求3");
		// Case questions show one tab per requirement; each tab keeps its own typed text and shows
		// its own answer and explanation.
		RadioGroup tabs = (RadioGroup) a.findViewById(R.id.radio_category);
		EditText box = (EditText) a.findViewById(R.id.txt_answer);
		assertTrue(text(a, R.id.lbl_answer).startsWith("正确答案是：以固定收益类为主"));
		box.setText("以固定收益类为主");
		tabs.getChildAt(1).performClick();
		assertEquals("要求2：说明适合李女士的资产配置比例。", text(a, R.id.question_title).trim());
		assertTrue(text(a, R.id.lbl_answer).startsWith("正确答案是：固定收益类60%，权益类30%，现金类10%。"));
		assertTrue(text(a, R.id.lbl_explanation).contains("中等风险承受能力宜以固定收益类资产为主。"));
		box.setText("国债");
		tabs.getChildAt(0).performClick();
		assertEquals("以固定收益类为主", text(a, R.id.txt_answer));
		tabs.getChildAt(2).performClick();
		assertTrue(text(a, R.id.lbl_answer).startsWith("正确答案是：国债、债券型基金。"));
		assertTrue(text(a, R.id.lbl_explanation).contains("国债信用风险低"));
		tabs.getChildAt(1).performClick();
		assertEquals("国债", text(a, R.id.txt_answer));
		a.findViewById(R.id.btn_prev).performClick();
		// Leaving the question saves the text typed in the first tab for Q203, and that text is
		// restored on return.
		waitFor(() -> answers().contains("\"Q203\":\"以固定收益类为主\""));
		next(a, "要求3");
		assertEquals("以固定收益类为主", text(a, R.id.txt_answer));
	}

	@Test
	public void practiceModeShowsExplanationAfterAnswering() {
		QuestionAct a = open("2");
		option(a, 0);
		assertTrue(explained(a));
		// Practice mode 2 shows the explanation at once, with the right and chosen letters, and
		// records the wrong answer on the server.
		assertTrue(shown(a), shown(a).contains("正确答案是：B，您的答案是：A。"));
		assertTrue(shown(a).contains("复利终值 FV = PV × (1 + r)n = 10000 × 1.053 = 11576.25（元）。"));
		waitFor(() -> store(server, "wrong").contains("Q101"));
	}

	@Test
	public void titleBarClockPauseCollectCardAndBack() throws Exception {
		Intent intent = paper("3", 0);
		App.getInstance().testPaper.setWastetime(65);
		ActivityController<QuestionAct> c = start(intent);
		QuestionAct a = c.get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// 65 seconds already spent plus one second idled shows as 01:06.
		assertTrue(shown(a), shown(a).contains("01:06"));

		a.findViewById(R.id.lyt_time).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		PauseDialog pause = (PauseDialog) ShadowDialog.getLatestDialog();
		assertTrue(pause.isShowing() && a.isPause);
		option(a, 1);
		a.findViewById(R.id.btn_next).performClick();
		// While paused, option taps and next are ignored: the index stays 0 and no answer is
		// stored.
		assertEquals(0, a.curIndex);
		assertEquals("", App.getInstance().testPaper.getQuestionList().get(0).getUseranswer());
		pause.findViewById(R.id.lyt_pause).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(pause.isShowing() || a.isPause);
		option(a, 1);

		a.findViewById(R.id.title_collect_btn).performClick();
		waitFor(() -> "收藏试题成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(store(server, "collected").contains("Q101"));
		a.findViewById(R.id.title_collect_btn).performClick();
		// A second tap on collect toggles it off, setting the collect state to 0 and removing the
		// id from the server.
		waitFor(() -> "0".equals(App.getInstance().testPaper.getQuestionList().get(0).getCollectState()));
		assertFalse(store(server, "collected").contains("Q101"));

		a.findViewById(R.id.title_select_question_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		GridView grid = (GridView) a.findViewById(R.id.select_grid);
		// Answered questions show as activated in the card grid; here the first question was
		// answered and the second was not.
		assertTrue(grid.getAdapter().getView(0, null, grid).isActivated());
		assertFalse(grid.getAdapter().getView(1, null, grid).isActivated());
		a.findViewById(R.id.btn_review_wrong).performClick();
		Intent review = shadowOf(a).getNextStartedActivity();
		assertEquals(SolutionAct.class.getName(), review.getComponent().getClassName());
		assertTrue(review.getBooleanExtra("isWrong", false));
		grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
		waitFor(() -> shown(a).contains("(判断题)"));
		// Tapping a card cell jumps to that question and closes the card.
		assertEquals(2, a.curIndex);
		assertNull(a.findViewById(R.id.select_grid));

		c.pause();
		shadowOf(Looper.getMainLooper()).idle();
		// The first pause after the jump leaves isPause false. After a resume, a pause sets it and
		// shows the pause dialog, which lyt_pause then closes.
		assertFalse(a.isPause);
		c.resume().pause();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isPause);
		ShadowDialog.getLatestDialog().findViewById(R.id.lyt_pause).performClick();
		c.resume();
		a.findViewById(R.id.title_bar_back).performClick();
		assertTrue(a.isFinishing());
	}
}
