package cn.talnono.question;

import cn.talnono.main.BaseAct;

public class SelectUnitAct extends BaseAct {
}
