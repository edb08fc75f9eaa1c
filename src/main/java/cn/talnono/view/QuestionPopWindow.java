/*
 * Builds a popup menu for one question of App's current test paper, reusing the pop_home layouts.
 * When inCorrect is true, a fourth entry is added after the three shared ones. Entry 0 toggles the
 * explanation view in the host activity, whose type fromType selects. Entry 1 stores the question
 * in App.curQuestion and opens AskAnswerAct, and entry 2 opens a knowledge-point screen. Entry 3
 * calls removeIncorrect on the host, and the popup closes after every tap.
 */
package cn.talnono.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.talnono.domain.Question;
import cn.talnono.question.AskAnswerAct;
import cn.talnono.question.KnowledgePointAct;
import cn.talnono.question.QuestionAct;
import cn.talnono.question.SolutionAct;
import cn.talnono.question.UnitKnowledgePointAct;
import cn.talnono_financial_planners.App;
import cn.talnono_financial_planners.R;

public class QuestionPopWindow extends PopupWindow {

	private final static String[] ARRS1 = { "专家解析", "有问必答", "知识库" };
	private final static String[] ARRS2 = { "专家解析", "有问必答", "知识库", "移除错题" };
	private final static String[] ARRS3 = { "专家解析", "有问必答" };
	/**
	 * Starts at 0, which equals FROMSOLU, so the first entry casts context to SolutionAct unless
	 * the caller sets this to FROMQUES. The value has to match the host's real class, or the cast
	 * throws.
	 */
	public int fromType;
	public final int FROMSOLU = 0;
	public final int FROMQUES = 1;

	@SuppressWarnings("unchecked")
	public QuestionPopWindow(final Context context,boolean inCorrect, final int quesIndex) {
		super(context);
		View view = LayoutInflater.from(context)
				.inflate(R.layout.pop_home, null);
		this.setContentView(view);
		this.setWidth(LayoutParams.WRAP_CONTENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		ListView listView = (ListView) view.findViewById(R.id.home_list_view);
		final String[] arrs;
		if (inCorrect) {
			arrs = ARRS2;
		} else {
			arrs = ARRS1;
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
				R.layout.pop_home_item, R.id.home_item_text, arrs);
		listView.setAdapter(adapter);
		Drawable dw = context.getResources().getDrawable(R.color.transparent);
		this.setBackgroundDrawable(dw);
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		// The question is looked up once, here, so quesIndex must be a valid index into the
		// paper's question list.
		final Question question = App.getInstance().testPaper.getQuestionList().get(quesIndex);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = null;
				switch (position) {
				case 0:
					if (fromType == FROMQUES) {
						((QuestionAct)context).showOrHideExplainView();
					}else if (fromType == FROMSOLU) {
						((SolutionAct)context).showOrHideExplainView();
					}
					break;
				case 1:
					intent = new Intent(context, AskAnswerAct.class);
					// The question goes to the next screen through the App singleton, not as an
					// Intent extra.
					App.getInstance().curQuestion = question;
					break;
				case 2:
					// With no knowledge point set, the unit-level screen opens for the paper's
					// unit; otherwise KnowledgePointAct gets the question's knowcontent under the
					// key "zhishidian".
					if (question.getZhishidian() == null
							|| "".equals(question.getZhishidian())) {
						intent = new Intent(context,
								UnitKnowledgePointAct.class);
						intent.putExtra("ebookunitid", App.getInstance().testPaper.getEbookunitid());
					} else {
						intent = new Intent(context, KnowledgePointAct.class);
						intent.putExtra("zhishidian", question.getKnowcontent());
					}

					break;
				case 3:
					((QuestionAct)context).removeIncorrect();
					break;
				}
				if (intent != null) {
					context.startActivity(intent);
				}
				dismiss();

			}
		});
	}
}
