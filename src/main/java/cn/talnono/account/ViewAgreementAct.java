package cn.talnono.account;

import cn.talnono.main.BaseAct;

public class ViewAgreementAct extends BaseAct {
}
