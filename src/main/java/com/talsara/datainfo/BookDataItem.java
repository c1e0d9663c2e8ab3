/*
 * Holds one bibliographic record as plain string fields with getters and setters, and does no
 * parsing or validation. Year and page count are strings too, so callers convert them if they need
 * numbers. It implements Serializable, so a whole record can be stored in Java serialization form,
 * for example as a serializable extra.
 */
package com.talsara.datainfo;

import java.io.Serializable;

public class BookDataItem implements Serializable{


	/**
	 * Fixed version id: serialized records read back only while it matches, so changing it makes
	 * earlier serialized records unreadable.
	 */
	private static final long serialVersionUID = 3400750981088228055L;
	private String id;
	private String bibLibrary;
	private String libUrl;
	private String author;
	private String clc;
	private String recKey;
	private String title;
	private String callNo;
	private String shelfDate;
	private String bibNumber;
	private String imPrint;
	private String isbnIssn;
	private String year;
	private String totalPages;
	private String caslc;
	private String abstractinfo;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getBibLibrary() {
		return bibLibrary;
	}
	public void setBibLibrary(String bibLibrary) {
		this.bibLibrary = bibLibrary;
	}
	public String getAuthor() {
		return author;
	}
	public void setAuthor(String author) {
		this.author = author;
	}
	public String getClc() {
		return clc;
	}
	public void setClc(String clc) {
		this.clc = clc;
	}
	public String getRecKey() {
		return recKey;
	}
	public void setRecKey(String recKey) {
		this.recKey = recKey;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getCallNo() {
		return callNo;
	}
	public void setCallNo(String callNo) {
		this.callNo = callNo;
	}
	public String getShelfDate() {
		return shelfDate;
	}
	public void setShelfDate(String shelfDate) {
		this.shelfDate = shelfDate;
	}
	public String getBibNumber() {
		return bibNumber;
	}
	public void setBibNumber(String bibNumber) {
		this.bibNumber = bibNumber;
	}
	public String getImPrint() {
		return imPrint;
	}
	public void setImPrint(String imPrint) {
		this.imPrint = imPrint;
	}
	public String getIsbnIssn() {
		return isbnIssn;
	}
	public void setIsbnIssn(String isbnIssn) {
		this.isbnIssn = isbnIssn;
	}
	public String getYear() {
		return year;
	}
	public void setYear(String year) {
		this.year = year;
	}
	
	public String getLibUrl() {
		return libUrl;
	}
	public void setLibUrl(String libUrl) {
		this.libUrl = libUrl;
	}
	public String getTotalPages() {
		return totalPages;
	}
	public void setTotalPages(String totalPages) {
		this.totalPages = totalPages;
	}
	public String getAbstractinfo() {
		return abstractinfo;
	}
	/**
	 * The setter is spelled setAbstractInfo while the getter is getAbstractinfo, so callers must
	 * use these exact names.
	 */
	public void setAbstractInfo(String abstractinfo) {
		this.abstractinfo = abstractinfo;
	}
	
	public String getCaslc() {
		return caslc;
	}
	public void setCaslc(String caslc) {
		this.caslc = caslc;
	}
	
	/**
	 * Includes id through year only; libUrl, totalPages, caslc and abstractinfo are left out of
	 * the text.
	 */
	@Override
	public String toString() {
		return "id: " + id + " bibLibrary: " + bibLibrary + " author: " + author + " clc: " +
				clc + " recKey:  " + recKey + " title: " + title + " callNo: " + callNo + 
				" shelfDate: " + shelfDate + " bibNumber: " + bibNumber + " imPrint: " + imPrint + 
				" isbnIssn: " + isbnIssn+ " year: " + year;
		
	}
}
