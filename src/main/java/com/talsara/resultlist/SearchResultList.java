/*
 * Carries one search request and its answer: query text, field and sort field, timing, total,
 * hits, start offset, the page of DataItem results and a map named fenMianList. Setters fill the
 * fields and getters read them with no checks, and toString joins most of them into one line for
 * logging.
 */
package com.talsara.resultlist;

import com.talsara.datainfo.DataItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchResultList {

	private String queryText;
	private String queryField;
	private String sortField;
	private long queryTime;
	private long total;
	private String hits;
	private long start;
	private List<DataItem> resultList;
	/**
	 * Each key maps to a list of string arrays; the accessors for it are named FenMianInfo and
	 * pass this map by reference.
	 */
	private HashMap<String, ArrayList<String[]>> fenMianList;

	public String getQueryText() {
		return queryText;
	}

	public void setQueryText(String queryText) {
		this.queryText = queryText;
	}

	public String getQueryField() {
		return queryField;
	}

	public void setQueryField(String queryField) {
		this.queryField = queryField;
	}

	public String getSortField() {
		return sortField;
	}

	public void setSortField(String sortField) {
		this.sortField = sortField;
	}

	public long getQueryTime() {
		return queryTime;
	}

	public void setQueryTime(long queryTime) {
		this.queryTime = queryTime;
	}

	public long getTotal() {
		return total;
	}

	public void setTotal(long total) {
		this.total = total;
	}

	public String getHits() {
		return hits;
	}

	public void setHits(String hits) {
		this.hits = hits;
	}

	public long getStart() {
		return start;
	}

	public void setStart(long start) {
		this.start = start;
	}

	public List<DataItem> getResultList() {
		return resultList;
	}

	public void setResultList(List<DataItem> resultList) {
		this.resultList = resultList;
	}

	public void setFenMianInfo(HashMap<String, ArrayList<String[]>> fenMianList) {
		this.fenMianList = fenMianList;
	}

	public HashMap<String, ArrayList<String[]>> getFenMianInfo() {
		return this.fenMianList;
	}

	@Override
	public String toString() {
		// Fields are joined in a fixed order, with resultList printed through its own toString;
		// queryTime and total are left out.
		return "queryField: " + this.queryField + " queryText: "
				+ this.queryText + " sortField: " + this.sortField + " start: "
				+ this.start + " hits: " + this.hits + " resultList: "
				+ this.resultList.toString() + " fenMianList: "
				+ this.fenMianList;
	}

}
