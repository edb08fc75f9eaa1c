/*
 * Tests MainAct's home screen: the study grid entries, the no-course dialog, the simulation-test
 * resume prompt, the pre-exam gate on openyati, and the popup home menu with the screens it opens.
 * Most tests call pickCourse first, which stores the resulting MainAct in the main field used by
 * grid and the assertions. The helpers consume each started intent and build the next activity
 * from it. The server's data is edited in place to steer later responses.
 */
package cn.talnono.home;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.talnono.AppTestBase;
import cn.talnono.domain.Exam;
import cn.talnono.domain.TestPaper;
import cn.talnono.main.LeftSlidingMenuFragment;
import cn.talnono.main.MainAct;
import cn.talnono.main.StudyHistoryAct;
import cn.talnono.pc.MyCommentAct;
import cn.talnono.question.PerformanceReportAct;
import cn.talnono.question.SelectUnitAct;
import cn.talnono.view.MyReportTableView;
import cn.talnono_financial_planners.App;
import cn.talnono_financial_planners.R;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class HomeTest extends AppTestBase {

	private MainAct main;

	/** MainAct with course 101 (bought) picked in the menu. */
	private void pickCourse() {
		Exam exam = new Exam();
		exam.setId("11");
		exam.setTitle("理财规划师三级");
		LeftSlidingMenuFragment.mExam = exam;
		main = Robolectric.setupActivity(MainAct.class);
		main.leftSlidingMenu.showMenu();
		ListView list = (ListView) main.findViewById(R.id.list_course);
		// The course list loads after the menu opens, so the row must be present before the tap;
		// the wait for 考前押题 then confirms the grid shows the bought course's entries.
		waitFor(() -> texts(list).contains("理财规划基础"));
		click(list, 0);
		waitFor(() -> texts(main).contains("考前押题"));
	}

	private static void click(AdapterView<?> v, int pos) {
		// The row view is built from the adapter so item click listeners get a real view, with pos
		// used as the id.
		v.performItemClick(v.getAdapter().getView(pos, null, v), pos, pos);
	}

	private void grid(int pos) {
		click((AdapterView<?>) main.findViewById(R.id.homegGridView), pos);
	}

	private static Intent started(Activity a) {
		// peek waits without consuming; getNextStartedActivity then removes the intent so a later
		// call sees only later starts.
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	private static <T extends Activity> T open(Class<T> c, Intent in) {
		return Robolectric.buildActivity(c, in).setup().get();
	}

	/** Opens SelectUnitAct with the intent and taps unit pos; returns the started intent. */
	private static Intent unit(Intent in, int pos) {
		SelectUnitAct act = open(SelectUnitAct.class, in);
		ListView list = (ListView) act.findViewById(R.id.list_view);
		waitFor(() -> texts(act).contains("第二章 投资工具"));
		click(list, pos);
		// Waiting for either a start or a toast lets the empty-unit case finish too, and in that
		// case the returned intent is null.
		waitFor(() -> shadowOf(act).peekNextStartedActivity() != null || ShadowToast.shownToastCount() > 0);
		return shadowOf(act).getNextStartedActivity();
	}

	private static String dialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Returns an empty string when no dialog has been shown or the latest one is hidden, so
		// waitFor checks using equals or startsWith never meet null.
		TextView t = d == null || !d.isShowing() ? null : (TextView) d.findViewById(R.id.dialog_message);
		return t == null ? "" : t.getText().toString();
	}

	private static void dialogClick(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
	}

	@Test
	public void studyEntriesOpenUnitsThenPaper() {
		pickCourse();
		// Positions 4 and 6 are left out here because they start other flows, tested below.
		int[] pos = { 0, 1, 2, 3, 5, 7 };
		String[] want = { "16随手练一练", "2章节练习", "3章节测试", "7错题回顾", "11历年真题", "14观看视频" };
		Intent[] in = new Intent[6];
		for (int i = 0; i < 6; i++) {
			grid(pos[i]);
			in[i] = shadowOf(main).getNextStartedActivity();
			assertEquals(SelectUnitAct.class.getName(), in[i].getComponent().getClassName());
			// Each expected string joins LearnType and title, for example 2 followed by 章节练习.
			assertEquals(want[i], in[i].getStringExtra("LearnType") + in[i].getStringExtra("title"));
		}
		Intent q = unit(in[1], 1);
		assertEquals("2", q.getStringExtra("learnType"));
		// Tapping the second unit stores that unit and its loaded paper on the App instance.
		assertEquals(2, App.getInstance().unit.getUnitid());
		assertEquals("第二章 投资工具", App.getInstance().testPaper.getUnitname());
		assertTrue(App.getInstance().testPaper.getQuestionList().size() > 0);
	}

	@Test
	public void noCourseOpensMenuAndEmptyPaperTells() {
		main = Robolectric.setupActivity(MainAct.class);
		grid(0);
		assertEquals("请选择要学习的课程", dialogText());
		dialogClick(R.id.dialog_ok);
		assertTrue(main.leftSlidingMenu.isMenuShowing());
		// The menu is closed again so the app returns to the content before pickCourse opens the
		// menu once more.
		main.leftSlidingMenu.showContent();
		pickCourse();
		grid(3); // 错题回顾 without wrong answers
		assertNull(unit(shadowOf(main).getNextStartedActivity(), 0));
		assertEquals("当前章节暂无试题", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void simulationTestNewOrLastPaper() throws Exception {
		pickCourse();
		grid(4); // no last paper: a new one at once
		assertEquals("5", started(main).getStringExtra("learnType"));
		TestPaper first = App.getInstance().testPaper;
		String qid = first.getQuestionList().get(0).getqId();
		// Writing an answer for the first question into the stored paper gives the next tap a last
		// record to offer.
		server.data.getJSONObject("papers").getJSONObject(first.getPaperId()).getJSONObject("answers").put(qid, "11");
		App.getInstance().unit = null;
		grid(4);
		waitFor(() -> dialogText().equals("是否导入最近一次的学习记录？"));
		dialogClick(R.id.dialog_ok);
		started(main);
		TestPaper last = App.getInstance().testPaper;
		assertEquals(first.getPaperId(), last.getPaperId());
		assertEquals("11", last.getQuestionList().get(0).getUseranswer());
		// Importing the last record sets a unit with id -1 on the App instance.
		assertEquals(-1, App.getInstance().unit.getUnitid());
		grid(4);
		waitFor(() -> dialogText().startsWith("是否导入"));
		dialogClick(R.id.dialog_cancel);
		started(main);
		// Cancelling the prompt starts a fresh paper with a different id.
		assertNotEquals(first.getPaperId(), App.getInstance().testPaper.getPaperId());
	}

	@Test
	public void preExamQuestionsByOpenyati() throws Exception {
		pickCourse();
		grid(6);
		Intent in = started(main);
		assertEquals("6考前押题", in.getStringExtra("LearnType") + in.getStringExtra("title"));
		// openyati values 0 and 2 each block the entry with their own dialog message and start
		// nothing, which the final null check confirms.
		String[][] cases = { { "0", "未到押题开放时间" }, { "2", "您选购的班型没有考前押题" } };
		for (String[] c : cases) {
			server.data.getJSONArray("courses").getJSONObject(0).put("openyati", c[0]); // course 101
			grid(6);
			waitFor(() -> dialogText().startsWith(c[1]));
			dialogClick(R.id.dialog_ok);
		}
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void homeMenuEntries() throws Exception {
		pickCourse();
		grid(4); // a paper for the records
		started(main);
		String[] acts = { "SelectUnitAct", "SelectUnitAct", "MyCommentAct", "StudyHistoryAct", "PerformanceReportAct" };
		Intent[] in = new Intent[5];
		for (int i = 0; i < 5; i++) {
			main.findViewById(R.id.btn_home_menu).performClick();
			PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			click((ListView) pop.getContentView().findViewById(R.id.home_list_view), i);
			// Each menu click dismisses the popup, so the next iteration opens it again and reads
			// the newest popup.
			assertFalse(pop.isShowing());
			in[i] = shadowOf(main).getNextStartedActivity();
			assertTrue(in[i].getComponent().getClassName().endsWith(acts[i]));
		}
		assertEquals("12收藏题库13笔记题库", in[0].getStringExtra("LearnType") + in[0].getStringExtra("title")
				+ in[1].getStringExtra("LearnType") + in[1].getStringExtra("title"));
		assertEquals("理财规划基础101", in[4].getStringExtra("courseName") + in[4].getStringExtra("courseid"));

		// Collected question ids sit under key 1001 in the server data; with only Q102 collected,
		// the collection paper holds just that question.
		server.data.put("collected", new JSONObject().put("1001", new JSONArray().put("Q102")));
		assertNotNull(unit(in[0], 0));
		assertEquals("Q102", App.getInstance().testPaper.getQuestionList().get(0).getqId());
		assertEquals(1, App.getInstance().testPaper.getQuestionList().size());

		server.data.put("asked", new JSONObject().put("1001", new JSONArray().put(new JSONObject()
				.put("qid", "Q101").put("title", "题一").put("content", "为什么？").put("time", "t").put("answer", ""))));
		MyCommentAct c = open(MyCommentAct.class, in[2]);
		waitFor(() -> texts(c).contains("提问：为什么？"));
		StudyHistoryAct h = open(StudyHistoryAct.class, in[3]);
		waitFor(() -> texts(h).containsAll(Arrays.asList("模拟测试", "收藏题库", "理财规划基础 第一章 金融基础",
				"正确率：0%  已答 0/1")));
		PerformanceReportAct r = open(PerformanceReportAct.class, in[4]);
		MyReportTableView t = (MyReportTableView) r.findViewById(R.id.report_table);
		// The report view fills its points once its data arrives. A second, empty view is then
		// drawn on a 320 by 300 bitmap to check that drawing without data does not throw.
		waitFor(() -> t.getPointY() != null);
		assertEquals(2, t.getPointY().length);
		new MyReportTableView(r).draw(new Canvas(Bitmap.createBitmap(320, 300, Bitmap.Config.ARGB_8888)));
	}
}
