/*
 * Holds the sort-set reply's strings; only error has a getter, and sessionId can be set but not
 * read back.
 */
package com.talsara.resultlist;

/**
 * The OPAC sort-set reply: its error, if any, and session.
 */
public class LasSortSetResult {

	private String error;
	private String sessionId;

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
}
