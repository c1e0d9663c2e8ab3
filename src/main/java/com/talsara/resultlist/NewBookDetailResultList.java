/*
 * Holds a BookDataItem and a list of ItemBookHoldInfo, each stored by reference and returned
 * unchanged; both stay null until their setters run.
 */
package com.talsara.resultlist;

import com.talsara.datainfo.BookDataItem;
import com.talsara.datainfo.ItemBookHoldInfo;

import java.util.List;

/**
 * Pairs one book record with its holdings list.
 */
public class NewBookDetailResultList {
	
	private BookDataItem mNewBookDataItem;
	
	/**
	 * The accessors for this field are named ItemBookHolderInfo, not after the field.
	 */
	private List<ItemBookHoldInfo> mNewBookItemHolder;

	public BookDataItem getBookDataItem() {
		return mNewBookDataItem;
	}

	public void setBookDataItem(BookDataItem bookResultItem) {
		this.mNewBookDataItem = bookResultItem;
	}

	public List<ItemBookHoldInfo> getItemBookHolderInfo() {
		return mNewBookItemHolder;
	}

	public void setItemBookHolderInfo(List<ItemBookHoldInfo> bookItemHolderInfo) {
		this.mNewBookItemHolder = bookItemHolderInfo;
	}
	
	
}
