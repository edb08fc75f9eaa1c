package cn.talnono.question;

import cn.talnono.main.BaseAct;

public class UnitKnowledgePointAct extends BaseAct {
}
