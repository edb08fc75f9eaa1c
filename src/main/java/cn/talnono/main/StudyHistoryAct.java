package cn.talnono.main;

import cn.talnono.main.BaseAct;

public class StudyHistoryAct extends BaseAct {
}
