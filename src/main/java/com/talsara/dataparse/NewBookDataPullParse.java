/*
 * Turns two XML responses into result objects with a pull parser, each method walking the event
 * stream once in document order. parseSearchResultXmlInfo builds one BookDataItem per x12 element,
 * and parseDetailNewBookXmlInfo builds one ItemBookHoldInfo per item element found after an
 * item-data start tag. Both read known child tags with nextText, pass each value through
 * clearHtmlTag before storing it, and add the current object to the list when its closing tag is
 * seen. Neither keeps state between calls, and anything the parser throws propagates to the
 * caller.
 */
package com.talsara.dataparse;

import com.talsara.datainfo.BookDataItem;
import com.talsara.datainfo.ItemBookHoldInfo;
import com.talsara.resultlist.NewBookDetailResultList;
import com.talsara.resultlist.NewBookResultList;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class NewBookDataPullParse {
	private static final String TAG = "NewBookDataPullParse";
	/**
	 * pull解析器解析xml文件
	 */
	public static NewBookResultList parseSearchResultXmlInfo(InputStream is)
			throws Throwable {
		// The result holder is created up front, so a document with no x12 elements still returns
		// a holder, with an empty list set on it.
		NewBookResultList bookResultList = new NewBookResultList();
		// Created when the START_DOCUMENT event is handled; a pull parser reports that event first
		// after setInput, so the list exists before any x12 closes.
		List<BookDataItem> bookResultData = null;
		// Current record, replaced by a fresh object at each x12 start tag and null until the
		// first one, so field tags before any x12 are ignored.
		BookDataItem itemResultData = null;

		// 实例化一个xml解析工厂
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		// 获取到xml解析器
		XmlPullParser parser = factory.newPullParser();
		// 设置输入源和编码方式
		parser.setInput(is, "UTF-8");
		// 获取事件的类型
		int event = parser.getEventType();

		String startTagName = null;

		// 判断事件类型是否为文档结束
		while (event != XmlPullParser.END_DOCUMENT) {

			switch (event) {
			case XmlPullParser.START_DOCUMENT: // 判断当前事件是否为文档开始事件
				// 初始化一个集合
				bookResultData = new ArrayList<BookDataItem>();
				break;
			case XmlPullParser.START_TAG: // 判断当前事件是否为标签元素开始事件
				startTagName = parser.getName(); // 获取标签名称
				if (bookResultList != null) {
					// An x12 start tag only creates the object; it matches none of the field names
					// below, so nothing is read for it.
					if (startTagName.equals("x12")) { 
						itemResultData = new BookDataItem();
					}
					if (itemResultData != null) { // 判断上面的标签是否为x12
						if (startTagName.equals("rn")) { 
							// nextText returns the element's text and leaves the parser on its end
							// tag; an element holding child elements makes it throw instead, which
							// ends the whole parse.
							itemResultData.setId(clearHtmlTag(parser.nextText()));
						}
						else if (startTagName.equals("x12-bib-library")) {
							itemResultData.setBibLibrary(clearHtmlTag(parser.nextText()));
						}
						else if (startTagName.equals("x12-author")) {
							itemResultData.setAuthor(clearHtmlTag(parser.nextText()));
						}
						else if (startTagName.equals("x12-clc")) {
							itemResultData.setClc(clearHtmlTag(parser.nextText()));
						}
						else if (startTagName.equals("x12-rec-key")) {
							itemResultData.setRecKey(clearHtmlTag(parser.nextText()));
						}
						else if (startTagName.equals("x12-title")) {
							itemResultData.setTitle(clearHtmlTag(parser.nextText()));
						}
						else if (startTagName.equals("x12-call-no")) {
							itemResultData.setCallNo(clearHtmlTag(parser.nextText()));
						}
						else if (startTagName.equals("x12-shelf-date")) {
							itemResultData.setShelfDate(clearHtmlTag(parser.nextText()));
						}
						else if (startTagName.equals("x12-bib-number")) {
							itemResultData.setBibNumber(clearHtmlTag(parser.nextText()));
						}
						else if (startTagName.equals("x12-imprint")) {
							itemResultData.setImPrint(clearHtmlTag(parser.nextText()));
						}
						else if (startTagName.equals("x12-isbn-issn")) {
							itemResultData.setIsbnIssn(clearHtmlTag(parser.nextText()));
						}
						else if (startTagName.equals("x12-year")) {
							itemResultData.setYear(clearHtmlTag(parser.nextText()));
						}
					}
				}
				break;
			case XmlPullParser.END_TAG: // 判断当前事件是否为标签元素结束事件
				String endTagName = parser.getName(); // 获取标签元素名称
				if (endTagName.equals("x12")) { // 判断结束的标签元素是否为x12
					// Appends the record built since the latest x12 start; the variable is
					// reassigned only at the next x12 start.
					bookResultData.add(itemResultData); // 保存这个对象
				}
				break;
			default:
				break;
			}
			event = parser.next(); // 获得每个事件
		}
		// The list is never null here, and empty when no x12 element closed.
		bookResultList.setResultList(bookResultData);
		return bookResultList;
	}
	
	/**
	 * Strips markup from field text in a fixed order: escaped tags, then literal tags, then &amp;
	 * becomes &. For example, "<b>AI</b> &amp; ML" becomes "AI & ML". Because &amp; is decoded
	 * last, "&amp;lt;" comes out as "&lt;" and stays. Null input returns null.
	 */
	public static String clearHtmlTag(String inputstr){
		if(inputstr==null){
			return null;
		}
		// The first pattern cannot cross an ampersand, so an escaped tag whose body holds one,
		// such as &lt;a title=&quot;x&quot;&gt;, fails to match at "&quot;" and is left in place.
		return inputstr.replaceAll("&lt;[^&]*&gt;", "").replaceAll("<[.[^<]]*>", "").replaceAll("&amp;", "&");
	}
	
	/**
	 * pull解析器解析xml文件
	 */
	public static NewBookDetailResultList parseDetailNewBookXmlInfo(InputStream is)
			throws Throwable {
		// Returned even when no item-data element appears, in which case null is set as its
		// holding list.
		NewBookDetailResultList newBookDetailList = new NewBookDetailResultList();
		// Stays null until an item-data start tag; each such tag starts a new empty list, so only
		// items after the last item-data are kept.
		List<ItemBookHoldInfo> itemBookHoldInfos = null;
		// Current holding record, created at each item start tag; field tags are read only once
		// both the list and this record exist.
		ItemBookHoldInfo itemBookHoldInfo = null;

		// 实例化一个xml解析工厂
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		// 获取到xml解析器
		XmlPullParser parser = factory.newPullParser();
		// 设置输入源和编码方式
		parser.setInput(is, "UTF-8");
		// 获取事件的类型
		int event = parser.getEventType();

		String startTagName = null;

		// 判断事件类型是否为文档结束
		while (event != XmlPullParser.END_DOCUMENT) {

			switch (event) {
			// Unlike the search parser, nothing is set up here; the list waits for an item-data
			// tag.
			case XmlPullParser.START_DOCUMENT: // 判断当前事件是否为文档开始事件
				break;
			case XmlPullParser.START_TAG: // 判断当前事件是否为标签元素开始事件
				startTagName = parser.getName(); // 获取标签名称
				if (startTagName.equals("item-data")) {
					itemBookHoldInfos = new ArrayList<ItemBookHoldInfo>();
				}
				// Tags before the first item-data are skipped entirely, including any item tags
				// seen there.
				if (itemBookHoldInfos != null) {
					if (startTagName.equals("item")) { 
						itemBookHoldInfo = new ItemBookHoldInfo();
					}
					if (itemBookHoldInfo != null) { // 判断上面的标签是否为item
						if (startTagName.equals("rec-key")) { 
							itemBookHoldInfo.setRecKey(clearHtmlTag(parser.nextText()));
						}
						else if (startTagName.equals("barcode")) {
							itemBookHoldInfo.setBarcode(clearHtmlTag(parser.nextText()));
						}
						else if (startTagName.equals("sub-library")) {
							itemBookHoldInfo.setSubLibrary(clearHtmlTag(parser.nextText()));
						}
						else if (startTagName.equals("collection")) {
							itemBookHoldInfo.setCollection(clearHtmlTag(parser.nextText()));
						}
						else if (startTagName.equals("item-status")) {
							itemBookHoldInfo.setItemStatus(clearHtmlTag(parser.nextText()));
						}
						else if (startTagName.equals("note")) {
							itemBookHoldInfo.setNote(clearHtmlTag(parser.nextText()));
						}
						else if (startTagName.equals("call-no-1")) {
							itemBookHoldInfo.setCallNo1(clearHtmlTag(parser.nextText()));
						}
						else if (startTagName.equals("call-no-2")) {
							itemBookHoldInfo.setCallNo2(clearHtmlTag(parser.nextText()));
						}
						else if (startTagName.equals("description")) {
							itemBookHoldInfo.setDescription(clearHtmlTag(parser.nextText()));
						}
						else if (startTagName.equals("chronological-i")) {
							itemBookHoldInfo.setChronologicalI(clearHtmlTag(parser.nextText()));
						}
						else if (startTagName.equals("chronological-j")) {
							itemBookHoldInfo.setChronologicalJ(clearHtmlTag(parser.nextText()));
						}
						else if (startTagName.equals("chronological-k")) {
							itemBookHoldInfo.setChronologicalK(clearHtmlTag(parser.nextText()));
						}
						else if (startTagName.equals("enumeration-a")) {
							itemBookHoldInfo.setEnumerationA(clearHtmlTag(parser.nextText()));
						}
						else if (startTagName.equals("enumeration-b")) {
							itemBookHoldInfo.setEnumerationB(clearHtmlTag(parser.nextText()));
						}
						else if (startTagName.equals("enumeration-c")) {
							itemBookHoldInfo.setEnumerationC(clearHtmlTag(parser.nextText()));
						}
						else if (startTagName.equals("library")) {
							itemBookHoldInfo.setLibrary(clearHtmlTag(parser.nextText()));
						}
						else if (startTagName.equals("on-hold")) {
							itemBookHoldInfo.setOnHold(clearHtmlTag(parser.nextText()));
						}
						else if (startTagName.equals("requested")) {
							itemBookHoldInfo.setRequested(clearHtmlTag(parser.nextText()));
						}
						else if (startTagName.equals("expected")) {
							itemBookHoldInfo.setExpected(clearHtmlTag(parser.nextText()));
						}
						else if (startTagName.equals("item-process-status")) {
							itemBookHoldInfo.setItemprocessstatus(clearHtmlTag(parser.nextText()));
						}
						else if (startTagName.equals("loan-status")) {
							itemBookHoldInfo.setLoanstate(clearHtmlTag(parser.nextText()));
						}
					}
				}
				break;
			case XmlPullParser.END_TAG: // 判断当前事件是否为标签元素结束事件
				String endTagName = parser.getName(); // 获取标签元素名称
				// Appends the current record at each closing item, so the list order follows
				// document order.
				if (endTagName.equals("item")) { // 判断结束的标签元素是否为item
					itemBookHoldInfos.add(itemBookHoldInfo); // 保存这个对象
				}
				break;
			default:
				break;
			}
			event = parser.next(); // 获得每个事件
		}
		newBookDetailList.setItemBookHolderInfo(itemBookHoldInfos);
		return newBookDetailList;
	}
}
