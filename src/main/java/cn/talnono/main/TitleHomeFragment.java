/*
 * Title bar whose home button returns to MainAct. It closes every registered activity except
 * MainAct, brings MainAct to the front and finishes the host.
 */
package cn.talnono.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.talnono_financial_planners.App;
import cn.talnono_financial_planners.R;

/**
 * 标题栏：标题与回到首页按钮
 */
public class TitleHomeFragment extends Fragment {

	private TextView lblTitle;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_title_home, container, false);
		lblTitle = (TextView) view.findViewById(R.id.title_bar_name);
		view.findViewById(R.id.title_bar_home_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				App.closeAllExcept(MainAct.class);
				// CLEAR_TOP together with SINGLE_TOP reuses a running MainAct instead of creating
				// a new one, so its chosen course and menu state stay as they were.
				startActivity(new Intent(getActivity(), MainAct.class)
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
				getActivity().finish();
			}
		});
		return view;
	}

	/**
	 * Unlike TitleBackFragment, there is no default title. This must be called after onCreateView.
	 */
	public void setTitle(String title) {
		lblTitle.setText(title);
	}
}
