/*
 * Displays a unit's e-book: the title and HTML content arrive as intent extras, and the HTML is
 * rendered into a TextView with image loading, custom tag handling and tappable links.
 */
package cn.talnono.question;

import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import cn.talnono.main.BaseAct;
import cn.talnono.main.TitleBackFragment;
import cn.talnono.pic.MyImageGetter;
import cn.talnono.pic.MyTagHandler;
import cn.talnono.util.StringUtil;
import cn.talnono_financial_planners.App;
import cn.talnono_financial_planners.R;

import java.util.List;

public class UnitEbookAct extends BaseAct {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.addActivity(this);
		initView();
	}

	protected void initView() {
		setContentView(R.layout.unit_ebook);
		TitleBackFragment titleFragment = (TitleBackFragment) getSupportFragmentManager().findFragmentById(
                R.id.fragment_title);
		titleFragment.setTitle(getIntent().getStringExtra("title"));
		
		TextView tv = (TextView) findViewById(R.id.lbl_ebook);
		String content = getIntent().getStringExtra("content");
		// Empty or missing content leaves the TextView as the layout defines it, and a rendering
		// exception is printed and also leaves it unset.
		if (!TextUtils.isEmpty(content)) {
			try {
				Spanned sp = Html.fromHtml(content, new MyImageGetter(this, tv), new MyTagHandler(this));
				tv.setText(sp);
				tv.setMovementMethod(LinkMovementMethod.getInstance());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		
	}
	public String getNoImgStem(String stem) {
		
		// Removes img tags whose src is quoted, so <img src="a.png"/> becomes empty; a src that
		// contains '<' or '(' does not match and stays.
		return stem.replaceAll("<img src=[\"\\']{1}(.[^<(\\()]*?)[\"\\']{1}[^<]*/?>", "");
	}
	public List<String> getImgStem(String stem) {
		return StringUtil.getImg(stem);
	}

}
