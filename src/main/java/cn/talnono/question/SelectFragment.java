package cn.talnono.question;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public class SelectFragment extends Fragment {
	public static Fragment newInstance(Bundle args) {
		return new SelectFragment();
	}
}
