/*
 * Wraps one list of BookDataItem, stored and returned by reference, which stays null until
 * setResultList is called.
 */
package com.talsara.resultlist;

import com.talsara.datainfo.BookDataItem;

import java.util.List;

public class NewBookResultList {
	
	private List<BookDataItem> mNewBookResultList;

	public List<BookDataItem> getResultList() {
		return mNewBookResultList;
	}

	public void setResultList(List<BookDataItem> bookResultList) {
		this.mNewBookResultList = bookResultList;
	}
	
	
}
