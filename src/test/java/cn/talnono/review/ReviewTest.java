/*
 * Tests SolutionAct, the review screen that QuestionAct's answer card opens. paper() answers unit
 * 1 so that Q101 is right and Q102 wrong, review() opens the card when needed and starts
 * SolutionAct from the intent QuestionAct fired, and next() steps forward and waits for the new
 * question's answer line. post() sends a form as the demo user through VolleyHttpUtil and blocks
 * until the reply, so a test can check what the server stored. Papers answered earlier in a test
 * count in the per-question statistics, so the number and order of paper() calls change the
 * expected texts.
 */
package cn.talnono.review;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.talnono.AppTestBase;
import cn.talnono.domain.Question;
import cn.talnono.question.AnswerQuestionTest;
import cn.talnono.question.NoteEditAct;
import cn.talnono.question.QuestionAct;
import cn.talnono.question.SolutionAct;
import cn.talnono.util.VolleyHttpUtil;
import cn.talnono_financial_planners.App;
import cn.talnono_financial_planners.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ReviewTest extends AppTestBase {

	/** Posts to the stand-in as the demo user and waits for the reply. */
	static JSONObject post(String path, String... kv) throws Exception {
		Map<String, String> p = new HashMap<>();
		p.put("uid", "1001");
		p.put("sessionid", "demo-session");
		// kv holds name, value pairs and must have an even length. A later pair replaces uid or
		// sessionid when it names them.
		for (int i = 0; i < kv.length; i += 2) p.put(kv[i], kv[i + 1]);
		// A one-element array because the callback lambda cannot assign a local; waitFor polls it
		// until the reply has arrived.
		String[] out = new String[1];
		VolleyHttpUtil.post("https://api.exam-service.example/App/" + path + ".ashx", p, r -> out[0] = r, null);
		waitFor(() -> out[0] != null);
		return new JSONObject(out[0]);
	}

	/** Unit 1's paper answered in QuestionAct: Q101 right and Q102 wrong. */
	static QuestionAct paper() {
		QuestionAct a = AnswerQuestionTest.open("3");
		AnswerQuestionTest.option(a, 1);
		// Option 1, B, is Q101's right answer. next waits for the second question's type label
		// before choosing on it.
		AnswerQuestionTest.next(a, "(多选题)");
		AnswerQuestionTest.option(a, 0);
		// Option 0, A, is wrong for Q102, whose answer is A,B,D. The paper stops at the third
		// question, leaving it and the rest unanswered.
		AnswerQuestionTest.next(a, "(判断题)");
		return a;
	}

	/** The answer card's review of all questions or of the wrong ones. */
	static SolutionAct review(QuestionAct a, boolean isWrong) {
		// The review buttons exist only while the answer card is shown, so a second review() on
		// the same activity skips opening it.
		if (a.findViewById(R.id.btn_review_all) == null) {
			a.findViewById(R.id.title_select_question_btn).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		a.findViewById(isWrong ? R.id.btn_review_wrong : R.id.btn_review_all).performClick();
		// Robolectric does not launch started activities, so SolutionAct is built from the intent
		// QuestionAct recorded.
		return Robolectric.buildActivity(SolutionAct.class, shadowOf(a).getNextStartedActivity()).setup().get();
	}

	/** 下一题, then waits for its answer line. */
	static void next(SolutionAct act, String number) {
		act.findViewById(R.id.btn_next).performClick();
		// Both conditions are needed: the number changes first, and the answer line fills only
		// once the question's detail has loaded.
		waitFor(() -> text(act, R.id.cur_question).equals(number) && text(act, R.id.lbl_answer).length() > 0);
	}

	@Test
	public void reviewAnsweredPaperAndSaveNote() throws Exception {
		// Two papers answer Q101 right, so its statistic is 100% of 2 answers.
		paper(); // an earlier paper, for the statistics
		SolutionAct act = review(paper(), false);
		waitFor(() -> text(act, R.id.lbl_answer).length() > 0);
		assertTrue(text(act, R.id.lbl_answer).matches("正确答案是：B，恭喜您，回答正确，作答用时\\d+秒。"));
		assertEquals("货币时间价值", text(act, R.id.lbl_knowledge_point));
		assertEquals("本题正确率 100%", text(act, R.id.Statistic));
		assertEquals("1", text(act, R.id.cur_question));
		// Unit 1 holds 6 questions, answered or not.
		assertEquals("6", text(act, R.id.total_question));
		next(act, "2");
		assertTrue(text(act, R.id.lbl_answer).matches("正确答案是：A,B,D，您的答案是：A，很遗憾，回答错误，作答用时\\d+秒。"));
		// 专家解析 in the title menu hides the explanation
		act.findViewById(R.id.btn_question_menu).performClick();
		// The title menu is a PopupWindow, reached through the application shadow's latest popup;
		// item 0 is 专家解析.
		ListView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.home_list_view);
		menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
		assertEquals(View.GONE, act.findViewById(R.id.fqs_explain).getVisibility());

		act.findViewById(R.id.btn_edit_note).performClick();
		Intent intent = shadowOf(act).getNextStartedActivity();
		NoteEditAct note = Robolectric.buildActivity(NoteEditAct.class, intent).setup().get();
		((EditText) note.findViewById(R.id.txt_note)).setText("货币市场不含股票");
		note.findViewById(R.id.btn_submit).performClick();
		waitFor(note::isFinishing);
		// Robolectric does not deliver results by itself; this hands NoteEditAct's result intent
		// to SolutionAct, which then shows the note.
		shadowOf(act).receiveResult(intent, Activity.RESULT_OK, shadowOf(note).getResultIntent());
		assertEquals("货币市场不含股票", text(act, R.id.lbl_note));
		// 笔记题库 finds it
		assertTrue(post("loadinit", "courseid", "101", "unitid", "1", "type", "13").toString().contains("Q102"));
	}

	@Test
	public void answerLinesWrongOnlyNumberingAndMissingKnowledgePoint() throws Exception {
		QuestionAct answered = paper();
		// Only Q102 was wrong, so the wrong-only review numbers it 1 of 1.
		SolutionAct wrong = review(answered, true);
		waitFor(() -> text(wrong, R.id.lbl_answer).length() > 0);
		assertEquals("1/1", text(wrong, R.id.cur_question) + "/" + text(wrong, R.id.total_question));
		assertTrue(text(wrong, R.id.lbl_answer).contains("您的答案是：A，很遗憾，回答错误"));

		// Reuses the same QuestionAct; its card is still open, so review() clicks the button
		// directly.
		SolutionAct all = review(answered, false);
		waitFor(() -> text(all, R.id.lbl_answer).length() > 0);
		next(all, "2");
		next(all, "3");
		assertEquals("正确答案是：A，您未回答这道题。", text(all, R.id.lbl_answer));
		// Question 3 has no knowledge point, so that section is hidden, and nobody answered it, so
		// there is no statistic.
		assertEquals(View.GONE, all.findViewById(R.id.explain_knowledge).getVisibility());
		assertEquals("本题暂无统计", text(all, R.id.Statistic));
		next(all, "4"); // 简答题
		assertEquals("(简答题)", text(all, R.id.question_type));
		// A short-answer question shows its answers in txt_answer and txt_right instead of
		// lbl_answer.
		assertEquals("未作答", text(all, R.id.txt_answer));
		assertTrue(text(all, R.id.txt_right).startsWith("货币时间价值是指"));
		next(all, "5"); // 不定项
		assertEquals("正确答案是：A,C，您未回答这道题。", text(all, R.id.lbl_answer));
	}

	@Test
	public void loadErrorsShowTheirMessages() throws Exception {
		QuestionAct answered = paper();
		Question first = App.getInstance().testPaper.getQuestionList().get(0);
		// No question Q999 exists, so reloading the first question's detail fails with 题目不存在.
		first.setqId("Q999");
		first.setHasLoadDetail(false);
		// Clearing hasLoadDetail forces the first two questions to load again when shown.
		App.getInstance().testPaper.getQuestionList().get(1).setHasLoadDetail(false);
		SolutionAct act = review(answered, false);
		waitFor(() -> "题目不存在".equals(ShadowToast.getTextOfLatestToast()));
		// a reply that is not JSON
		System.setProperty(App.API_BASE_PROPERTY, server.baseUrl() + "/agreement.html?");
		act.findViewById(R.id.btn_next).performClick();
		waitFor(() -> "数据格式错误".equals(ShadowToast.getTextOfLatestToast()));
		// A failed load leaves the answer line empty and the loading dialog closed.
		assertEquals("", text(act, R.id.lbl_answer));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
