/*
 * Holds the renew reply's strings as its setters receive them; only errorCode and duedate have
 * getters, so replyState and duehour can be set but not read back.
 */
package com.talsara.resultlist;

/**
 * The OPAC renew reply: its state, error and new due date.
 */
public class LasRenewResult {

	private String replyState;
	private String errorCode;
	private String duedate;
	private String duehour;

	public void setReplyState(String replyState) {
		this.replyState = replyState;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getDuedate() {
		return duedate;
	}

	public void setDuedate(String duedate) {
		this.duedate = duedate;
	}

	public void setDuehour(String duehour) {
		this.duehour = duehour;
	}
}
