/*
 * Holds one user account record as strings: identity, contact details, home and sub library,
 * validity dates and borrower status. An error field sits alongside the data, so one object can
 * carry either a failure message or account details. Nothing here checks which case applies or
 * validates any value.
 */
package com.talsara.datainfo;

public class LasUserInfo {

	/**
	 * Unset until setError is called; callers decide what a non-null value means.
	 */
	private String error;
	private String name;
	private String homelibrary;
	private String userId;
	private String eMailAddress;
	private String address;
	private String telephone;
	/**
	 * The validity dates are exposed as getDateFrom/getDateTo and setDateFrom/setDateTo, and stay
	 * unparsed strings.
	 */
	private String datefrom;
	private String dateto;
	private String sublibrary;
	private String borstatus;
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getHomelibrary() {
		return homelibrary;
	}
	public void setHomelibrary(String homelibrary) {
		this.homelibrary = homelibrary;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getEMailAddress() {
		return eMailAddress;
	}
	public void setEMailAddress(String eMailAddress) {
		this.eMailAddress = eMailAddress;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getTelephone() {
		return telephone;
	}
	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}
	public String getDateFrom() {
		return datefrom;
	}
	public void setDateFrom(String datefrom) {
		this.datefrom = datefrom;
	}
	public String getDateTo() {
		return dateto;
	}
	public void setDateTo(String dateto) {
		this.dateto = dateto;
	}
	public String getSublibrary() {
		return sublibrary;
	}
	public void setSublibrary(String sublibrary) {
		this.sublibrary = sublibrary;
	}
	public String getBorstatus() {
		return borstatus;
	}
	public void setBorstatus(String borstatus) {
		this.borstatus = borstatus;
	}
	public String getError() {
		return error;
	}
	public void setError(String error) {
		this.error = error;
	}
	
}
