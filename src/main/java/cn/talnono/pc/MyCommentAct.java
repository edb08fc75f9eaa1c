package cn.talnono.pc;

import cn.talnono.main.BaseAct;

public class MyCommentAct extends BaseAct {
}
