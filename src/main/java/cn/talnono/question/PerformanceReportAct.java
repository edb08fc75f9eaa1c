package cn.talnono.question;

import cn.talnono.main.BaseAct;

public class PerformanceReportAct extends BaseAct {
}
