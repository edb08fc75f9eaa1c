/*
 * Replaces every setContentView call with the switch-exam layout, so SelectExamAct's view lookups
 * must find their ids there.
 */
package cn.talnono.course;

import cn.talnono_financial_planners.R;

public class SwitchExamAct extends SelectExamAct {
	
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(R.layout.activity_switch_exam);
	}
}
