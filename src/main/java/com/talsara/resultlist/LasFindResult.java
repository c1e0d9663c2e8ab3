/*
 * Plain holder of four strings, error, setNumber, noRecords and noEntries, each set and read as
 * text with no parsing or checks, so any conversion to numbers is left to callers.
 */
package com.talsara.resultlist;

public class LasFindResult {

	private String error;
	private String setNumber;
	private String noRecords;
	private String noEntries;
	

	public void setError(String error) {
		this.error = error;
	}

	public String getError() {
		return error;
	}

	public void setSetNumber(String setNumber) {
		this.setNumber = setNumber;
	}

	public String getSetNumber() {
		return setNumber;
	}

	public void setNoRecords(String noRecords) {
		this.noRecords = noRecords;
	}

	public String getNoRecords() {
		return noRecords;
	}

	public void setNoEntries(String noEntries) {
		this.noEntries = noEntries;
	}

	public String getNoEntries() {
		return noEntries;
	}

}
