/*
 * Carries one record's fields as plain strings. Every field starts null and holds exactly the
 * string its setter was given, with no checking or conversion. Because every field is a String, a
 * whole record can be written into an Intent extra.
 */
package com.talsara.datainfo;

import java.io.Serializable;

/**
 * One record of a search or list reply; Serializable so it can travel in Intent extras.
 */
public class DataItem implements Serializable {

	/**
	 * With the version pinned, it is not recomputed from the class's shape, so adding a method
	 * doesn't make records serialized earlier unreadable.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Every field is a String, which keeps the whole record serializable; a field of a type that
	 * isn't Serializable would make writing the record into an Intent throw
	 * NotSerializableException.
	 */
	private String union_id;
	private String title;
	private String author;
	private String journal;
	private String year;
	private String isn;
	private String type;
	private String publisher;
	private String period;
	private String xueKe;
	private String onLineAccess;
	private String transmitAccess;
	private String borrowAccess;
	private String shelfAccess;
	private String askLibAccess;
	private String detailAccess;
	/**
	 * issue, volume, no, livingDb and subType have setters but no getters, so other classes can
	 * set them but have no method to read them; they still travel with the record when it is
	 * serialized.
	 */
	private String issue;
	private String volume;
	private String no;
	private String livingDb;
	private String subType;

	public String getUnion_id() {
		return union_id;
	}

	public void setUnion_id(String union_id) {
		this.union_id = union_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getJournal() {
		return journal;
	}

	public void setJournal(String journal) {
		this.journal = journal;
	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public String getIsn() {
		return isn;
	}

	public void setIsn(String isn) {
		this.isn = isn;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getPublisher() {
		return publisher;
	}

	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}

	public String getPeriod() {
		return period;
	}

	public void setPeriod(String period) {
		this.period = period;
	}

	public String getXueKe() {
		return xueKe;
	}

	public void setXueKe(String xueKe) {
		this.xueKe = xueKe;
	}

	public String getOnLineAccess() {
		return onLineAccess;
	}

	public void setOnLineAccess(String onLineAccess) {
		this.onLineAccess = onLineAccess;
	}

	public String getTransmitAccess() {
		return transmitAccess;
	}

	public void setTransmitAccess(String transmitAccess) {
		this.transmitAccess = transmitAccess;
	}

	public String getBorrowAccess() {
		return borrowAccess;
	}

	public void setBorrowAccess(String borrowAccess) {
		this.borrowAccess = borrowAccess;
	}

	public String getShelfAccess() {
		return shelfAccess;
	}

	/**
	 * The setter for shelfAccess is named setonShelfAccess; it pairs with getShelfAccess, and code
	 * that fills a record must call it by this exact name.
	 */
	public void setonShelfAccess(String shelfAccess) {
		this.shelfAccess = shelfAccess;
	}

	public String getAskLibAccess() {
		return askLibAccess;
	}

	public void setAskLibAccess(String askLibAccess) {
		this.askLibAccess = askLibAccess;
	}

	public String getDetailAccess() {
		return detailAccess;
	}

	public void setDetailAccess(String detailAccess) {
		this.detailAccess = detailAccess;
	}

	public void setIssue(String issue) {
		this.issue = issue;
	}

	public void setVolume(String volume) {
		this.volume = volume;
	}

	public void setNo(String no) {
		this.no = no;
	}

	public void setLivingDb(String livingDb) {
		this.livingDb = livingDb;
	}

	public void setSubType(String subType) {
		this.subType = subType;
	}
}
