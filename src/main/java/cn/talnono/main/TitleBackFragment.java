/*
 * Reusable title bar whose back button calls the host activity's onBackPressed. Hosts find it by
 * its id in their layout and then call setTitle.
 */
package cn.talnono.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.talnono_financial_planners.R;

/**
 * 标题栏：返回按钮与标题
 */
public class TitleBackFragment extends Fragment {

	private TextView lblTitle;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_title_back, container, false);
		lblTitle = (TextView) view.findViewById(R.id.title_bar_name);
		// Starts with the activity's label, so a host that never calls setTitle still shows a
		// title.
		lblTitle.setText(getActivity().getTitle());
		view.findViewById(R.id.title_bar_menu_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});
		return view;
	}

	/**
	 * lblTitle is assigned in onCreateView, so this must be called only after the view exists.
	 */
	public void setTitle(String title) {
		lblTitle.setText(title);
	}
}
