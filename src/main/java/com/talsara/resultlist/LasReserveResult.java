/*
 * Plain holder for a reply with a general error string, two numbered pairs of error code and error
 * text, and a reply state, all kept as strings. Every getter returns exactly what its setter
 * stored, with no parsing or checks.
 */
package com.talsara.resultlist;

public class LasReserveResult {

	private String error;
	private String errorCode1;
	private String errorString1;
	private String errorCode2;
	private String errorString2;
	private String replyState;
	
	/**
	 * The empty constructor leaves every field null until its setter is called.
	 */
	public LasReserveResult() {

	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public String getErrorCode1() {
		return errorCode1;
	}

	public void setErrorCode1(String errorCode1) {
		this.errorCode1 = errorCode1;
	}

	public String getErrorString1() {
		return errorString1;
	}

	public void setErrorString1(String errorString1) {
		this.errorString1 = errorString1;
	}

	public String getErrorCode2() {
		return errorCode2;
	}

	public void setErrorCode2(String errorCode2) {
		this.errorCode2 = errorCode2;
	}

	public String getErrorString2() {
		return errorString2;
	}

	public void setErrorString2(String errorString2) {
		this.errorString2 = errorString2;
	}

	public String getReplyState() {
		return replyState;
	}

	public void setReplyState(String replyState) {
		this.replyState = replyState;
	}

	
}
