/*
 * Serializable chapter record that holds a numeric id and a display name through plain getters and
 * setters.
 */
package cn.talnono.domain;

import java.io.Serializable;

/**
 * 章节；unitid 为 -1 时表示整门课程
 */
public class Unit implements Serializable {

	private static final long serialVersionUID = 1L;

	private int unitid;
	private String unitname;

	public int getUnitid() {
		return unitid;
	}

	public void setUnitid(int unitid) {
		this.unitid = unitid;
	}

	public String getUnitname() {
		return unitname;
	}

	public void setUnitname(String unitname) {
		this.unitname = unitname;
	}
}
