/*
 * Serializable holder of the logged-in user's uid and session id. The screens here send these
 * values as the "uid" and "sessionid" form fields on every authenticated post.
 */
package cn.talnono.domain;

import java.io.Serializable;

/**
 * 登录账号：用户id与会话id
 */
public class Account implements Serializable {

	private static final long serialVersionUID = 1L;

	private String uid;
	private String sessionid;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getSessionid() {
		return sessionid;
	}

	public void setSessionid(String sessionid) {
		this.sessionid = sessionid;
	}
}
