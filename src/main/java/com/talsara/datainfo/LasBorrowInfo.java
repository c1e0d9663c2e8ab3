/*
 * Holds one borrowed item for display: its bibliographic fields plus loan details such as borrow
 * time, due time and barcode. Author, imprint and ISBN/ISSN each have a parallel code field stored
 * next to the text value. Every field is a string set as given, with no parsing, and unlike
 * BookDataItem this class is not Serializable.
 */
package com.talsara.datainfo;

public class LasBorrowInfo {
	
	/**
	 * Each of author, imprint and isbnissn has a matching code field; the pairs are set
	 * independently and nothing keeps them consistent.
	 */
	private String author;
	private String authorCode;
	private String callNo;
	private String docNumber;
	private String imprint;
	private String imprintcode;
	private String isbnissn;
	private String isbnissncode;
	private String location;
	private String title;
	private String year;
	
	/**
	 * Times stay as the strings supplied, so any date comparison or formatting happens outside
	 * this class.
	 */
	private String borrowtime;
	/**
	 * Read and written only through getShouldreturntime and setShouldreturntime, whose names
	 * differ from the field's spelling.
	 */
	private String shouldruturntime;
	private String barcode;
	
	public String getDocNumber() {
		return docNumber;
	}
	public void setDocNumber(String docNumber) {
		this.docNumber = docNumber;
	}
	public String getLocation() {
		return location;
	}
	public void setLocation(String location) {
		this.location = location;
	}
	public String getYear() {
		return year;
	}
	public void setYear(String year) {
		this.year = year;
	}
	public String getCallNo() {
		return callNo;
	}
	public void setCallNo(String callNo) {
		this.callNo = callNo;
	}
	public String getAuthorCode() {
		return authorCode;
	}
	public void setAuthorCode(String authorCode) {
		this.authorCode = authorCode;
	}
	public String getAuthor() {
		return author;
	}
	public void setAuthor(String author) {
		this.author = author;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getImprintcode() {
		return imprintcode;
	}
	public void setImprintcode(String imprintcode) {
		this.imprintcode = imprintcode;
	}
	public String getImprint() {
		return imprint;
	}
	public void setImprint(String imprint) {
		this.imprint = imprint;
	}
	public String getIsbnissncode() {
		return isbnissncode;
	}
	public void setIsbnissncode(String isbnissncode) {
		this.isbnissncode = isbnissncode;
	}
	public String getIsbnissn() {
		return isbnissn;
	}
	public void setIsbnissn(String isbnissn) {
		this.isbnissn = isbnissn;
	}
	public String getBorrowtime() {
		return borrowtime;
	}
	public void setBorrowtime(String borrowtime) {
		this.borrowtime = borrowtime;
	}
	public String getShouldreturntime() {
		return shouldruturntime;
	}
	public void setShouldreturntime(String shouldruturntime) {
		this.shouldruturntime = shouldruturntime;
	}
	public String getBarcode() {
		return barcode;
	}
	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}
	

}
