/*
 * Shows a question in analysis mode: a type label, an optional material block, the title, and one
 * row per option with the standard answer marked. newInstance stores the question in the fragment
 * arguments; onCreateView reads it back, and initView fills the inflated layout. Each HTML piece
 * is rendered with MyImageGetter and MyTagHandler bound to its own TextView, so downloaded images
 * redraw the view that shows them. loadHtmlAsync is a separate path: it parses HTML on a worker
 * thread and posts the result back through a Handler.
 */
package cn.talnono.question;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talnono.domain.Question;
import cn.talnono.main.MainAct;
import cn.talnono.pic.MyImageGetter;
import cn.talnono.pic.MyTagHandler;
import cn.talnono.util.DensityUtil;
import cn.talnono_financial_planners.R;

import java.io.InputStream;
import java.net.URL;

public class AnalyzeNotSubjectFragment extends Fragment {
	private Question question;
	private TextView lblQuestionTitle;
	private TextView lblQuestionTitle2;
	private TextView lblQuestionType;
	private TextView lblQuestionType2;
	private LinearLayout questionRoot2;
	private boolean isMultiple = false;

	/**
	 * 创建带有题目和序号参数的实例
	 */
	public static AnalyzeNotSubjectFragment newInstance(Question question,
			int index) {
		// The question must be Serializable to go into the Bundle; onCreateView reads it back
		// under the same key, and the index is stored alongside.
		AnalyzeNotSubjectFragment subjectFragment = new AnalyzeNotSubjectFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("question", question);
		bundle.putInt("index", index);
		subjectFragment.setArguments(bundle);
		return subjectFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflating without a parent means the container's layout parameters are not applied to
		// the root.
		View lay = inflater
				.inflate(R.layout.lyt_question_analysis_panel, null);

		// 解析
		question = (Question) getArguments().getSerializable("question");

		// 组建基本信息
		initView(lay);

		return lay;
	}

	/**
	 * 初始化View 基本信息是、题型、题目、选项
	 */
	@SuppressLint("NewApi")
	private void initView(View lay) {
		// 题型
		lblQuestionType = (TextView) lay.findViewById(R.id.question_type);

		// 题目
		lblQuestionTitle = (TextView) lay.findViewById(R.id.question_title);

		// 组建第二版题型
		questionRoot2 = (LinearLayout) lay.findViewById(R.id.solution_question_root2);
		lblQuestionType2 = (TextView) lay.findViewById(R.id.question_type2);
		// The material block gets this fixed label every time; whether the block is shown is
		// decided per type below.
		lblQuestionType2.setText("(资料区)");
		lblQuestionTitle2 = (TextView) lay.findViewById(R.id.question_title2);

		// 根据题型重建显示
		switch (question.getType()) {
		// Types 1, 2, 3, 6 and 10 share one material rule: the block is hidden only when
		// getNoImgStem() equals the empty string, so a null value shows it, and getStem() is what
		// gets rendered. Any other type leaves the type label and the block as the layout defines
		// them.
		case 1: // 单选题
			lblQuestionType.setText("(单选题)");
			if (("").equals(question.getNoImgStem())) {
				questionRoot2.setVisibility(View.GONE);
			} else {
				questionRoot2.setVisibility(View.VISIBLE);
				Spanned spanned1;
				try {
					spanned1 = Html.fromHtml(question.getStem(), new MyImageGetter(
							getActivity(), lblQuestionTitle2),new MyTagHandler(getActivity()));
					lblQuestionTitle2.setText(spanned1);
					lblQuestionTitle2.setMovementMethod(LinkMovementMethod
							.getInstance());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;

		case 2: // 多选题
			lblQuestionType.setText("(多选题)");
			// Only type 2 sets this flag; it switches the option tab background in the loop below.
			isMultiple = true;
			if (("").equals(question.getNoImgStem())) {
				questionRoot2.setVisibility(View.GONE);
			} else {
				questionRoot2.setVisibility(View.VISIBLE);
				Spanned spanned1;
				try {
					spanned1 = Html.fromHtml(question.getStem(), new MyImageGetter(
							getActivity(), lblQuestionTitle2),new MyTagHandler(getActivity()));
					lblQuestionTitle2.setText(spanned1);
					lblQuestionTitle2.setMovementMethod(LinkMovementMethod
							.getInstance());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;

		case 3: // 判断题
			lblQuestionType.setText("(判断题)");
			if (("").equals(question.getNoImgStem())) {
				questionRoot2.setVisibility(View.GONE);
			} else {
				questionRoot2.setVisibility(View.VISIBLE);
				Spanned spanned;
				try {
					spanned = Html.fromHtml(
							question.getStem(),
							new MyImageGetter(getActivity(), lblQuestionTitle2),
							new MyTagHandler(getActivity()));
					lblQuestionTitle2.setText(spanned);
					lblQuestionTitle2.setMovementMethod(LinkMovementMethod
							.getInstance());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;

		case 6: // 不定项
			lblQuestionType.setText("(不定项题)");
			if (("").equals(question.getNoImgStem())) {
				questionRoot2.setVisibility(View.GONE);
			} else {
				questionRoot2.setVisibility(View.VISIBLE);
				try {
					Spanned spanned = Html.fromHtml(question.getStem(),
							new MyImageGetter(getActivity(), lblQuestionTitle2),new MyTagHandler(getActivity()));
					lblQuestionTitle2.setText(spanned);
					lblQuestionTitle2.setMovementMethod(LinkMovementMethod
							.getInstance());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;

		case 10: // 客观案例题
			lblQuestionType.setText("(客观案例题)");
			if (("").equals(question.getNoImgStem())) {
				questionRoot2.setVisibility(View.GONE);
			}else {
				questionRoot2.setVisibility(View.VISIBLE);
				try {
					Spanned spanned = Html.fromHtml(question.getStem(),
							new MyImageGetter(getActivity(), lblQuestionTitle2), new MyTagHandler(getActivity()));
					lblQuestionTitle2.setText(spanned);
					lblQuestionTitle2.setMovementMethod(LinkMovementMethod
							.getInstance());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		}

		// The title is rendered for every type, after the switch; an exception is printed and
		// leaves the title as the layout has it.
		try {
			Spanned spanned = Html.fromHtml(question.getTitle(), new MyImageGetter(
					getActivity(), lblQuestionTitle),new MyTagHandler(getActivity()));
			lblQuestionTitle.setText(spanned);
			lblQuestionTitle.setMovementMethod(LinkMovementMethod
					.getInstance());
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 选项
		ViewGroup root = (ViewGroup) lay.findViewById(R.id.solution_question_root);
		LayoutInflater layoutInflater = LayoutInflater.from(getActivity());

		// 依次组装选项
		int optSize = question.getOptionIDs().length;
		// The row count comes from getOptionIDs(), while the text comes from getOption()[i]. An
		// exception while building the text, including a shorter option array, is printed, and the
		// row is still added. Type 3 rows keep the default tab style.
		if (question.getType() == 3) { // 判断题选项
			for (int i = 0; i < optSize; i++) {
				View subView = layoutInflater.inflate(
						R.layout.sub_question_option, null);

				TextView tab = (TextView) subView
						.findViewById(R.id.question_option_tab);
				TextView txt = (TextView) subView
						.findViewById(R.id.question_option_txt);

				// 选项前面的A、B、C、D...
				String opts = String.valueOf(Character.toChars(i + 65));
				// The letter is i + 65 taken as a code point: i = 0 gives A, i = 3 gives D.
				tab.setText(Html.fromHtml(opts));

				// 当前题目设置的标准答案
				String standAnswer = question.getAnswerTxt();
				// The mark is a substring test on the whole answer text, so an answer of AC
				// selects tabs A and C; the tab's selector styles the selected state.
				if (standAnswer.contains(opts)) {
					tab.setSelected(true);
				}

				// 选项内容
				try {
					Spanned spanned = Html.fromHtml(
							question.getOption()[i],
							new MyImageGetter(getActivity(), txt),
							new MyTagHandler(getActivity()));
					txt.setText(spanned);
					txt.setMovementMethod(LinkMovementMethod.getInstance());
				} catch (Exception e1) {
					e1.printStackTrace();
				}

				// Each row fills the width, with 15dp side margins and 20dp above, converted to
				// pixels by DensityUtil.dip2px.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.leftMargin = DensityUtil.dip2px(getActivity(), 15);
				lp.rightMargin = DensityUtil.dip2px(getActivity(), 15);
				lp.topMargin = DensityUtil.dip2px(getActivity(), 20);
				root.addView(subView, lp); // 将选项加入题目主体布局中
			}
		} else { // 非判断题选项
			for (int i = 0; i < optSize; i++) {
				View subView = layoutInflater.inflate(
						R.layout.sub_question_option, null);

				TextView tab = (TextView) subView
						.findViewById(R.id.question_option_tab);
				TextView txt = (TextView) subView
						.findViewById(R.id.question_option_txt);

				// View.setBackground needs API 16, which the NewApi suppression on initView
				// covers.
				if (isMultiple) {
					//多选题更换样式
					tab.setBackground(getActivity().getResources().getDrawable(R.drawable.multiple_question_option_selector));
				}

				// 选项前面的A、B、C、D...
				String opts = String.valueOf(Character.toChars(i + 65));
				tab.setText(Html.fromHtml(opts));

				// 当前题目设置的标准答案
				String standAnswer = question.getAnswerTxt();
				if (standAnswer.contains(opts)) {
					tab.setSelected(true);
				}

				// 选项内容
				try {
					Spanned spanned = Html.fromHtml(
							question.getOption()[i],
							new MyImageGetter(getActivity(), txt),
							new MyTagHandler(getActivity()));
					txt.setText(spanned);
					txt.setMovementMethod(LinkMovementMethod.getInstance());
				} catch (Exception e1) {
					e1.printStackTrace();
				}

				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.leftMargin = DensityUtil.dip2px(getActivity(), 15);
				lp.rightMargin = DensityUtil.dip2px(getActivity(), 15);
				lp.topMargin = DensityUtil.dip2px(getActivity(), 20);
				root.addView(subView, lp); // 将选项加入题目主体布局中
			}
		}
	}

	/********************用Handler实现异步加载************************/
	@SuppressLint("HandlerLeak") 
	public void loadHtmlAsync(final String html, final TextView textView) {
	    // The Handler binds to the Looper of the thread that calls loadHtmlAsync, so the call must
	    // come from a thread with a Looper, normally the main one, where the text is then set.
	    Handler myHandler = new Handler() {  
	        public void handleMessage(Message msg) {   
	             switch (msg.what) {    // 接收msg传过来的参数
	                // 更新view
	                case 0x101: textView.setText((CharSequence) msg.obj); break;
	             }   
	              super.handleMessage(msg); 
	        }  
	        
	    };  
	        
	    Thread t = new Thread(new Runnable() {
	        // The message is taken from the pool when the Runnable is built on the calling thread,
	        // and it is sent once from run.
	        Message msg = Message.obtain(); // 从全局池中返回一个msg实例
	        
	        @Override
	        public void run() {

	            // Each image is fetched with a blocking URL read inside fromHtml, so the whole
	            // parse runs on this worker thread.
	            Html.ImageGetter imageGetter = new Html.ImageGetter() {
				
				@Override
					public Drawable getDrawable(String source) {
						Drawable  drawable = null;
						try {
						    URL  url = new  URL(source);
							// try-with-resources closes the stream after decoding. If
							// createFromStream returns null or any step throws, the exception is
							// printed and the drawable at that point, possibly null, is returned.
							try (InputStream in = url.openStream()) {
								drawable = Drawable.createFromStream(in, null);
							}
							// Images at or above half the screen width are fitted to ScreenWidth
							// - 50px with the ratio kept: on a 1080 screen, 2160x1000 becomes
							// 1030x476.
							if(drawable.getIntrinsicWidth()>=MainAct.ScreenWidth/2){
								drawable.setBounds(0, 0, MainAct.ScreenWidth-50, (int)(drawable.getIntrinsicHeight()*((double)(MainAct.ScreenWidth-50)/(double)drawable.getIntrinsicWidth())));
							}else{
								drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
						return drawable;
					}
	            };
	            
	            // No tag handler is passed here, so tags that Html does not know are left out.
	            CharSequence text = Html.fromHtml(html, imageGetter, null);

	            // 0x101 is the only what value handleMessage acts on; the parsed text travels in
	            // obj and is set on textView on the Handler's thread.
	            msg.what = 0x101;
	            msg.obj = text;
	            myHandler.sendMessage(msg);
	        }
	    });   
	    t.start(); 
	}
	
}
