/*
 * Serializable exam category node. A top-level category keeps its sub-categories in smallclass,
 * and each sub-category is also an Exam whose own list stays empty.
 */
package cn.talnono.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 考试门类：大类带有小类（smallclass）
 */
public class Exam implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String title;
	/**
	 * Starts as an empty list so callers can add children directly, as ExamTypeListAct does while
	 * it parses.
	 */
	private List<Exam> smallclass = new ArrayList<Exam>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public List<Exam> getSmallclass() {
		return smallclass;
	}

	public void setSmallclass(List<Exam> smallclass) {
		this.smallclass = smallclass;
	}
}
