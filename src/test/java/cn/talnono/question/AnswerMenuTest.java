/*
 * Tests the question screen's popup menu and the knowledge point screens, using
 * AnswerQuestionTest's static helpers to open a paper and move through it. menu opens the latest
 * popup and clicks an entry by position. follow consumes the start that the click made at once.
 * toast waits until the latest toast shows the given text.
 */
package cn.talnono.question;

import static cn.talnono.question.AnswerQuestionTest.*;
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
import cn.talnono_financial_planners.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AnswerMenuTest extends AppTestBase {

	/** Opens the question menu; clicks entry pos (-1: none) and returns the entry count. */
	static int menu(QuestionAct a, int pos) {
		a.findViewById(R.id.btn_question_menu).performClick();
		// The popup is read from the application shadow's latest one, so each call sees the menu
		// it has just opened.
		ListView lv = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.home_list_view);
		if (pos >= 0) {
			lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
		}
		return lv.getAdapter().getCount();
	}

	static <T extends Activity> T follow(Activity from, Class<T> cls) {
		// There is no wait here, so this works only for starts made during the click itself.
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	/** The view has a height on screen: its title bar leaves room for it. */
	static boolean shownHigh(View view) {
		// Idling the main looper runs the pending layout so that the view's height is set.
		shadowOf(Looper.getMainLooper()).idle();
		return view.getHeight() > 0;
	}

	static void toast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void menuExplainsAsksAndOpensKnowledge() {
		QuestionAct a = open("2");
		menu(a, 0);
		// Entry 0 toggles the explanation on, and a second tap turns it off.
		assertTrue(explained(a));
		menu(a, 0);
		assertFalse(explained(a));

		menu(a, 1);
		AskAnswerAct ask = follow(a, AskAnswerAct.class);
		assertTrue(shownHigh(ask.findViewById(R.id.txt_ask_content)));
		ask.findViewById(R.id.btn_submit).performClick();
		// An empty question is refused with a toast before anything is sent.
		assertEquals("请输入问题内容", ShadowToast.getTextOfLatestToast());
		((EditText) ask.findViewById(R.id.txt_ask_content)).setText("为什么按复利算？");
		ask.findViewById(R.id.btn_submit).performClick();
		waitFor(ask::isFinishing);
		assertTrue(store(server, "asked").contains("\"qid\":\"Q101\",\"title\""));
		assertTrue(store(server, "asked").contains("为什么按复利算？"));

		menu(a, 2);
		KnowledgePointAct kp = follow(a, KnowledgePointAct.class);
		waitFor(() -> shown(kp).contains("货币时间价值：当前持有的一定量货币比未来获得的等量货币具有更高的价值。"
				+ "终值 FV = PV × (1 + r)n。"));

		// On the third question, entry 2 opens the unit's knowledge list instead of a single
		// knowledge point.
		next(a, "(多选题)");
		next(a, "(判断题)");
		menu(a, 2);
		UnitKnowledgePointAct unit = follow(a, UnitKnowledgePointAct.class);
		ListView lv = (ListView) unit.findViewById(R.id.list_unit_ebook);
		waitFor(() -> lv.getCount() == 2);
		assertTrue(shownHigh(lv));
		assertEquals("1.2 金融市场概述", lv.getItemAtPosition(1));
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		UnitEbookAct ebookAct = follow(unit, UnitEbookAct.class);
		assertTrue(shownHigh(ebookAct.findViewById(R.id.lbl_ebook)));
		String ebook = shown(ebookAct);
		assertTrue(ebook, ebook.contains("1.1 货币时间价值") && ebook.contains("单利与复利、终值与现值的计算。"));
	}

	@Test
	public void removeWrongQuestionOnlyInWrongMode() {
		QuestionAct a = open("2");
		option(a, 0);
		waitFor(() -> store(server, "wrong").contains("Q101"));
		// A wrong answer in mode 2 still leaves three entries. In mode 7 a fourth entry, at
		// position 3, removes the question from the wrong store.
		assertEquals(3, menu(a, -1));

		a = open("7");
		assertEquals(4, menu(a, 3));
		toast("已从错题中移除");
		assertFalse(store(server, "wrong").contains("Q101"));
		assertEquals(3, menu(a, -1));
	}

	static KnowledgePointAct knowledge(String code) {
		return Robolectric.buildActivity(KnowledgePointAct.class,
				new Intent().putExtra("zhishidian", code)).setup().get();
	}

	@Test
	public void knowledgePointEmptyCodeErrorAndEmptyContent() {
		// An empty code shows no dialog and leaves the content empty. Unknown and empty-content
		// codes each show a toast, and the dialog is closed after the failure.
		TextView content = (TextView) knowledge("").findViewById(R.id.content);
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals("", content.getText().toString());
		knowledge("KP-NONE");
		toast("知识点不存在");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		knowledge("KP-EMPTY");
		toast("知识点内容为空");
	}
}
