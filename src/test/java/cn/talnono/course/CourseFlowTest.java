/*
 * Drives the exam and course flows through the real screens: picking an exam from the sliding
 * menu, switching courses on the home screen, the buy paths, and the empty, cancelled and
 * expired-session cases. Each test starts MainAct and opens its menu. It then walks from screen to
 * screen by consuming each started intent and building the next activity from it, handing results
 * back by hand with receiveResult. The static LeftSlidingMenuFragment.mExam is set before menu()
 * so that the menu loads that exam's courses.
 */
package cn.talnono.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import cn.talnono.AppTestBase;
import cn.talnono.domain.Account;
import cn.talnono.domain.Exam;
import cn.talnono.main.LeftSlidingMenuFragment;
import cn.talnono.main.MainAct;
import cn.talnono.pc.ClassesListAct;
import cn.talnono.pc.ExamTypeListAct;
import cn.talnono_financial_planners.App;
import cn.talnono_financial_planners.R;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CourseFlowTest extends AppTestBase {

	static Exam exam(String id, String title) {
		Exam e = new Exam();
		e.setId(id);
		e.setTitle(title);
		return e;
	}

	static MainAct menu() {
		MainAct main = Robolectric.setupActivity(MainAct.class);
		main.leftSlidingMenu.showMenu();
		return main;
	}

	/** Waits for n rows, then taps row pos. */
	static void tap(Activity act, int listId, int n, int pos) {
		ListView list = (ListView) act.findViewById(listId);
		waitFor(() -> list.getAdapter().getCount() == n);
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
	}

	static <T extends Activity> T follow(Activity from, Class<T> cls) {
		// peek leaves the intent queued, so the wait does not consume it; getNextStartedActivity
		// then removes it, and the class name check fails at once if another screen was opened.
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	static void has(Activity act, String... texts) {
		waitFor(() -> texts(act).containsAll(Arrays.asList(texts)));
	}

	@Test
	public void choosingExamFromMenu() {
		MainAct main = menu();
		main.findViewById(R.id.btn_switch_exam).performClick();
		// The request intent has to be peeked before follow consumes it, because receiveResult
		// needs it later to match the request MainAct made.
		Intent toClass = shadowOf(main).peekNextStartedActivity();
		SwitchClassAct classes = follow(main, SwitchClassAct.class);
		has(classes, "理财规划师", "银行从业");
		tap(classes, R.id.list_exam, 2, 0);
		Intent toExam = shadowOf(classes).peekNextStartedActivity();
		SwitchExamAct exams = follow(classes, SwitchExamAct.class);
		has(exams, "理财规划师三级", "理财规划师二级");
		tap(exams, R.id.list_exam, 2, 1);
		// Results are not passed between activities on their own here, so the exam screen's result
		// code and data go to the class screen by hand; the class screen then finishes and its own
		// result is passed on to MainAct.
		shadowOf(classes).receiveResult(toExam, shadowOf(exams).getResultCode(), shadowOf(exams).getResultIntent());
		assertTrue(classes.isFinishing());
		shadowOf(main).receiveResult(toClass, shadowOf(classes).getResultCode(), shadowOf(classes).getResultIntent());
		has(main, "理财规划师二级", "风险管理");
		// The chosen exam ends up in three places: the static menu exam, the intent kept in
		// SelectExamAct.staticExam and the exameTitle preference.
		assertEquals("12", LeftSlidingMenuFragment.mExam.getId());
		assertEquals("12", ((Exam) SelectExamAct.staticExam.getSerializableExtra("exam")).getId());
		assertEquals("理财规划师二级", main.getSharedPreferences("exameTitle", 0).getString("exameTitle", null));
	}

	@Test
	public void choosingCourseShowsHomeWithItsGrid() {
		LeftSlidingMenuFragment.mExam = exam("11", "理财规划师三级");
		MainAct main = menu();
		has(main, "理财规划基础", "投资规划（未购买）");
		tap(main, R.id.list_course, 2, 1);
		has(main, "投资规划", "您尚未购买此课程", "马上购买");
		assertFalse(main.leftSlidingMenu.isMenuShowing());
		GridView grid = (GridView) main.findViewById(R.id.homegGridView);
		// A course not yet bought shows six grid entries; the bought course tapped below shows
		// eight.
		assertEquals(6, grid.getAdapter().getCount());
		main.leftSlidingMenu.showMenu();
		tap(main, R.id.list_course, 2, 0);
		has(main, "理财规划基础");
		assertFalse(texts(main).contains("马上购买"));
		grid = (GridView) main.findViewById(R.id.homegGridView);
		assertEquals(8, grid.getAdapter().getCount());
	}

	@Test
	public void buyingCourseNotBought() {
		LeftSlidingMenuFragment.mExam = exam("11", "理财规划师三级");
		MainAct main = menu();
		has(main, "理财规划基础", "投资规划（未购买）");
		tap(main, R.id.list_course, 2, 1);
		has(main, "马上购买");
		GridView grid = (GridView) main.findViewById(R.id.homegGridView);
		// On an unbought course the first grid entry opens a dialog. Confirming it leads to the
		// exam's whole course list with prices, while now_to_buy lists only this course.
		grid.performItemClick(null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
		has(follow(main, ClassesListAct.class), "理财规划师三级", "理财规划基础", "￥980", "投资规划", "￥680");
		main.findViewById(R.id.now_to_buy).performClick();
		has(follow(main, ClassesListAct.class), "投资规划", "￥680");
	}

	@Test
	public void buyingByExam() {
		MainAct main = menu();
		main.findViewById(R.id.btn_buy_course).performClick();
		ExamTypeListAct types = follow(main, ExamTypeListAct.class);
		has(types, "请选择您要购买课程的考试");
		tap(types, R.id.list_exam, 2, 0);
		SelectExamAct exams = follow(types, SelectExamAct.class);
		tap(exams, R.id.list_exam, 2, 1);
		has(follow(exams, ClassesListAct.class), "风险管理", "￥1280");
	}

	@Test
	public void noExamEmptyCoursesAndServerError() {
		MainAct main = menu();
		main.findViewById(R.id.btn_switch_exam).performClick();
		Intent toClass = shadowOf(main).peekNextStartedActivity();
		SwitchClassAct classes = follow(main, SwitchClassAct.class);
		classes.findViewById(R.id.title_bar_menu_btn).performClick();
		assertTrue(classes.isFinishing());
		// Cancelling with no data leaves no exam chosen, so the menu asks for one and the course
		// list stays empty.
		shadowOf(main).receiveResult(toClass, Activity.RESULT_CANCELED, null);
		has(main, "请选择考试");
		assertEquals(0, ((ListView) main.findViewById(R.id.list_course)).getCount());

		LeftSlidingMenuFragment.mExam = exam("21", "银行从业初级");
		has(menu(), "银行从业初级", "暂无课程");
		Exam bank = exam("2", "银行从业");
		bank.getSmallclass().add(LeftSlidingMenuFragment.mExam);
		// With type 1, tapping the exam that has no courses only shows a toast and starts nothing.
		SelectExamAct exams = Robolectric.buildActivity(SelectExamAct.class,
				new Intent().putExtra("exam", bank).putExtra("type", 1)).setup().get();
		tap(exams, R.id.list_exam, 1, 0);
		waitFor(() -> "暂无课程".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, shadowOf(exams).getNextStartedActivity());

		Account account = App.getAccount(main);
		// A saved session id of expired makes the next course load report an expired session by
		// toast.
		account.setSessionid("expired");
		App.saveAccount(main, account);
		LeftSlidingMenuFragment.mExam = exam("11", "理财规划师三级");
		menu();
		waitFor(() -> "会话已过期".equals(ShadowToast.getTextOfLatestToast()));
	}
}
