/*
 * Html.TagHandler used with fromHtml. When an img tag closes, it finds the ImageSpan just appended
 * and lays a ClickableSpan over the same character. Tapping that span opens the image source in
 * ImageViewDialog through the activity's fragment manager.
 */
package cn.talnono.pic;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.View;

import cn.talnono.question.ImageViewDialog;

import org.xml.sax.XMLReader;

/**
 * 让文本中的每张图片可点击，点击后用ImageViewDialog查看大图（需调用方设置LinkMovementMethod）。
 */
public class MyTagHandler implements Html.TagHandler {

	private Context context;

	public MyTagHandler(Context context) {
		this.context = context;
	}

	@Override
	public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
		// Html自己处理<img>，只把它的结束标签交给这里；此时图片是output的最后一个字符
		if (opening || !"img".equalsIgnoreCase(tag)) {
			return;
		}
		int end = output.length();
		// Only the last character is checked; if it carries no ImageSpan, nothing becomes
		// clickable. When several spans overlap there, the last one found is used.
		ImageSpan[] images = output.getSpans(end - 1, end, ImageSpan.class);
		if (images.length == 0) {
			return;
		}
		final String source = images[images.length - 1].getSource();
		output.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				// The context must be a FragmentActivity for this cast. The dialog is tagged with
				// the source string.
				ImageViewDialog.newInstance(source).show(
						((FragmentActivity) context).getSupportFragmentManager(), source);
			}
		}, end - 1, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	}
}
