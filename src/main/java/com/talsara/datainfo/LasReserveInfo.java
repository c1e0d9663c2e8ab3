/*
 * Holds one hold's strings as its setters receive them. Only title, author and the from/to dates
 * have getters, so docNumber, year and location can be set but not read back.
 */
package com.talsara.datainfo;

/**
 * One hold of a reader, as the OPAC bor-info reply gives it.
 */
public class LasReserveInfo {

	private String docNumber;
	private String title;
	private String author;
	private String year;
	private String location;
	/**
	 * The dates stay strings in the reply's own format; nothing here parses or compares them.
	 */
	private String dateFrom;
	private String dateTo;

	public void setDocNumber(String docNumber) {
		this.docNumber = docNumber;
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

	public void setYear(String year) {
		this.year = year;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getDateFrom() {
		return dateFrom;
	}

	public void setDateFrom(String dateFrom) {
		this.dateFrom = dateFrom;
	}

	public String getDateTo() {
		return dateTo;
	}

	public void setDateTo(String dateTo) {
		this.dateTo = dateTo;
	}
}
