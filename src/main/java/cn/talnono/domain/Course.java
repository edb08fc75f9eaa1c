/*
 * Serializable course record built from a server JSON object by parse. Screens compare courses by
 * courseId to decide whether the user has bought one, and pass them between screens and through
 * App.
 */
package cn.talnono.domain;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 课程
 */
public class Course implements Serializable {

	private static final long serialVersionUID = 1L;

	private int courseId;
	private String courseName;
	/**
	 * Price stays the string the server sends. ClassesListAct only adds a currency sign in front
	 * of it for display.
	 */
	private String price;
	private String isvideo;
	private String isyearsquestion;

	public int getCourseId() {
		return courseId;
	}

	public void setCourseId(int courseId) {
		this.courseId = courseId;
	}

	public String getCourseName() {
		return courseName;
	}

	public void setCourseName(String courseName) {
		this.courseName = courseName;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getIsvideo() {
		return isvideo;
	}

	public void setIsvideo(String isvideo) {
		this.isvideo = isvideo;
	}

	public String getIsyearsquestion() {
		return isyearsquestion;
	}

	public void setIsyearsquestion(String isyearsquestion) {
		this.isyearsquestion = isyearsquestion;
	}

	/**
	 * Only opt getters are used, so a missing key never throws. A missing courseid becomes 0 and
	 * each missing string becomes "". For example, {"courseid":7} gives id 7 with a blank name and
	 * price.
	 */
	public static Course parse(JSONObject json) {
		Course course = new Course();
		course.setCourseId(json.optInt("courseid"));
		course.setCourseName(json.optString("coursename"));
		course.setPrice(json.optString("price"));
		course.setIsvideo(json.optString("isvideo"));
		course.setIsyearsquestion(json.optString("isyearsquestion"));
		return course;
	}
}
