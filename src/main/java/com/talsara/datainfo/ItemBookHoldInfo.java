/*
 * Holds one copy's location, status and call-number strings exactly as its setters receive them.
 * Nothing is validated or converted, and each field stays null until its setter runs.
 */
package com.talsara.datainfo;

/**
 * One holding (item) of a record, as the OPAC item-data reply gives it.
 */
public class ItemBookHoldInfo {

	/**
	 * recKey, collection, itemStatus, description, note, callNo2, the enumeration and
	 * chronological fields, onHold, requested and expected have setters only, so other classes can
	 * fill them but can't read them back through this class.
	 */
	private String recKey;
	private String barcode;
	private String subLibrary;
	private String library;
	private String collection;
	/**
	 * Of the status fields, only itemprocessstatus and loanstate have getters; itemStatus can be
	 * set but not read.
	 */
	private String itemStatus;
	private String itemprocessstatus;
	private String loanstate;
	private String description;
	private String note;
	/**
	 * callNo1 has a getter and callNo2 doesn't, so only the first call-number part can be read
	 * from a holding.
	 */
	private String callNo1;
	private String callNo2;
	private String enumerationA;
	private String enumerationB;
	private String enumerationC;
	private String chronologicalI;
	private String chronologicalJ;
	private String chronologicalK;
	/**
	 * onHold, requested and expected stay strings exactly as given; no boolean or count is derived
	 * from them here.
	 */
	private String onHold;
	private String requested;
	private String expected;

	public void setRecKey(String recKey) {
		this.recKey = recKey;
	}

	public String getBarcode() {
		return barcode;
	}

	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}

	public String getSubLibrary() {
		return subLibrary;
	}

	public void setSubLibrary(String subLibrary) {
		this.subLibrary = subLibrary;
	}

	public String getLibrary() {
		return library;
	}

	public void setLibrary(String library) {
		this.library = library;
	}

	public void setCollection(String collection) {
		this.collection = collection;
	}

	public void setItemStatus(String itemStatus) {
		this.itemStatus = itemStatus;
	}

	public String getItemprocessstatus() {
		return itemprocessstatus;
	}

	public void setItemprocessstatus(String itemprocessstatus) {
		this.itemprocessstatus = itemprocessstatus;
	}

	public String getLoanstate() {
		return loanstate;
	}

	public void setLoanstate(String loanstate) {
		this.loanstate = loanstate;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getCallNo1() {
		return callNo1;
	}

	public void setCallNo1(String callNo1) {
		this.callNo1 = callNo1;
	}

	public void setCallNo2(String callNo2) {
		this.callNo2 = callNo2;
	}

	public void setEnumerationA(String enumerationA) {
		this.enumerationA = enumerationA;
	}

	public void setEnumerationB(String enumerationB) {
		this.enumerationB = enumerationB;
	}

	public void setEnumerationC(String enumerationC) {
		this.enumerationC = enumerationC;
	}

	public void setChronologicalI(String chronologicalI) {
		this.chronologicalI = chronologicalI;
	}

	public void setChronologicalJ(String chronologicalJ) {
		this.chronologicalJ = chronologicalJ;
	}

	public void setChronologicalK(String chronologicalK) {
		this.chronologicalK = chronologicalK;
	}

	public void setOnHold(String onHold) {
		this.onHold = onHold;
	}

	public void setRequested(String requested) {
		this.requested = requested;
	}

	public void setExpected(String expected) {
		this.expected = expected;
	}
}
