package cn.talnono.main;

import cn.talnono.main.BaseAct;

public class TextEditAct extends BaseAct {
}
