/*
 * Parses XML replies read from an input stream into three kinds of results: search counts
 * (set_number, no_records, no_entries), a session id or error, and a list of BookDataItem records.
 * Each method creates its own pull parser and walks events until END_DOCUMENT. It reads the text
 * of chosen start tags with nextText and passes it through clearHtmlTag before a setter stores it.
 * parseSearchDetailXmlInfo also carries state across events: a record start creates the item, each
 * varfield id sets a mode, subfield labels under that mode choose the setter, and the record end
 * adds the item to the list. No state is shared between calls.
 */
package com.talsara.dataparse;

import android.util.Log;

import com.talsara.datainfo.BookDataItem;
import com.talsara.resultlist.LasFindResult;
import com.talsara.resultlist.LasSortSetResult;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 文献检索 xml解析类
 */
public class LasFindParse {

	private final static String TAG = "LasFindParse";
	/**
	 * 解析 图书查询
	 * @param inStream
	 * @return LasFindResult
	 */
	public static LasFindResult parseLasFindXmlInfo(InputStream inStream) throws Throwable {
		// Fields whose elements never appear keep whatever the new object starts with, so an empty
		// or unrelated document still returns a non-null result.
		LasFindResult lasFindResult = new LasFindResult();

		XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
		XmlPullParser xmlPullParser = pullParserFactory.newPullParser();
		// The stream is decoded as UTF-8 as given here, and this method does not close it, so the
		// caller keeps that job.
		xmlPullParser.setInput(inStream, "UTF-8");

		//开始解析数据
		int eventType = xmlPullParser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.END_DOCUMENT:
				Log.e(TAG, "kbb--end document" + lasFindResult.toString());
				break;
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
				String startTagName = xmlPullParser.getName();
				// nextText reads the element's text and leaves the parser on that element's end
				// tag, so the next() at the bottom of the loop moves past it; an element holding
				// child elements makes nextText throw instead.
				if (startTagName.equals("set_number")) {
					lasFindResult.setSetNumber(clearHtmlTag(xmlPullParser.nextText()));
				} else if(startTagName.equals("no_records")) {
					lasFindResult.setNoRecords(clearHtmlTag(xmlPullParser.nextText()));
				} else if (startTagName.equals("no_entries")) {
					lasFindResult.setNoEntries(clearHtmlTag(xmlPullParser.nextText()));
				}
				break;
			case XmlPullParser.END_TAG:
				break;
			}
			eventType = xmlPullParser.next();
		}

		return lasFindResult;
	}

	/**
	 * 排序集中收藏book
	 * @return LasSortSetResult
	 */
	public static LasSortSetResult parseSortSetXmlInfo(InputStream inStream) throws Throwable {
		LasSortSetResult lasSortSetResult = new LasSortSetResult();

		XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
		XmlPullParser xmlPullParser = pullParserFactory.newPullParser();
		xmlPullParser.setInput(inStream, "UTF-8");

		//开始解析数据
		int eventType = xmlPullParser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.END_DOCUMENT:
				Log.e(TAG, "kbb--end document" + lasSortSetResult.toString());
				break;
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
				String startTagName = xmlPullParser.getName();
				// Only these two tag names are read; any other element, including its text, is
				// passed over by the loop.
				if (startTagName.equals("session-id")) {
					lasSortSetResult.setSessionId(clearHtmlTag(xmlPullParser.nextText()));
				} else if(startTagName.equals("error")) {
					lasSortSetResult.setError(clearHtmlTag(xmlPullParser.nextText()));
				}
				break;
			case XmlPullParser.END_TAG:
				break;
			}
			eventType = xmlPullParser.next();
		}

		return lasSortSetResult;
	}

	/**
	 * 查询书籍列表
	 * @return List<BookDataItem> 书籍列表
	 */
	public static List<BookDataItem> parseSearchDetailXmlInfo(InputStream inStream) throws Throwable {
		// mode records which varfield is open: -1 means none, or an id with no mapping, and 0 to
		// 10 pick the setters in the subfield switch below.
		int mode = -1;
		List<BookDataItem> lasHoldItems = new ArrayList<BookDataItem>();
		// Stays null until the first record opens, so matching tags before any record are ignored
		// by the null check below.
		BookDataItem lasItemInfo = null;

		XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
		XmlPullParser xmlPullParser = pullParserFactory.newPullParser();
		xmlPullParser.setInput(inStream, "UTF-8");

		//开始解析数据
		int eventType = xmlPullParser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
				String startTagName = xmlPullParser.getName();
				if (startTagName.equals("record")) {
					lasItemInfo = new BookDataItem();
				}

				if (lasItemInfo != null) {
					if (startTagName.equals("doc_number")) {
						lasItemInfo.setBibNumber(clearHtmlTag(xmlPullParser.nextText()));
					} else if (startTagName.equals("varfield")) {
						// Only the first attribute is read, and the field is routed only when that
						// attribute is named id; otherwise mode keeps its previous value.
						String varfieldkey = xmlPullParser.getAttributeName(0);
						String varfieldvalue = xmlPullParser.getAttributeValue(0);
						if (varfieldkey.equals("id")) {
							if (varfieldvalue.equals("010")) {
								mode = 0;
							} else if (varfieldvalue.equals("200")) {
								mode = 1;
							} else if (varfieldvalue.equals("210")) {
								mode = 2;
							} else if (varfieldvalue.equals("215")) {
								mode = 3;
							} else if (varfieldvalue.equals("330")) {
								mode = 4;
							} else if (varfieldvalue.equals("690")) {
								mode = 5;
							} else if (varfieldvalue.equals("692")) {
								mode = 6;
							} else if (varfieldvalue.equals("020")) {
								mode = 7;
							} else if (varfieldvalue.equals("100")) {
								mode = 8;
							} else if (varfieldvalue.equals("245")) {
								mode = 9;
							} else if (varfieldvalue.equals("260")) {
								mode = 10;
							} else {
								mode = -1;
							}
						}
					} else if (startTagName.equals("subfield")) {
						String subfieldKey = xmlPullParser.getAttributeName(0);
						String subfieldValue = xmlPullParser.getAttributeValue(0);
						// A subfield whose first attribute is not label, or that arrives while
						// mode is -1, is skipped without reading its text.
						if (subfieldKey.equals("label")) {
							switch (mode) {
							case 0:
								if (subfieldValue.equals("a")) {
									lasItemInfo.setIsbnIssn(clearHtmlTag(xmlPullParser.nextText()));
								}
								break;
							case 1:
								if (subfieldValue.equals("a")) {
									lasItemInfo.setTitle(clearHtmlTag(xmlPullParser.nextText()));
								}
								// Example: subfield a with Java, then subfield h with Volume 2,
								// leaves the title as Java.Volume 2. The h branch builds on the
								// title that the a branch set earlier in the same varfield.
								if (subfieldValue.equals("h")) {
									String title = lasItemInfo.getTitle() + "." + clearHtmlTag((xmlPullParser.nextText()));
									lasItemInfo.setTitle(title);
								} else if (subfieldValue.equals("f")) {
									lasItemInfo.setAuthor(clearHtmlTag(xmlPullParser.nextText()));
								}
								break;
							case 2:
								if (subfieldValue.equals("c")) {
									lasItemInfo.setImPrint(clearHtmlTag(xmlPullParser.nextText()));
								} else if (subfieldValue.equals("d")) {
									lasItemInfo.setYear(clearHtmlTag(xmlPullParser.nextText()));
								}
								break;
							case 3:
								if (subfieldValue.equals("a")) {
									lasItemInfo.setTotalPages(clearHtmlTag(xmlPullParser.nextText()));
								}
								break;
							case 4:
								if (subfieldValue.equals("a")) {
									lasItemInfo.setAbstractInfo(clearHtmlTag(xmlPullParser.nextText()));
								}
								break;
							case 5:
								if (subfieldValue.equals("a")) {
									lasItemInfo.setClc(clearHtmlTag(xmlPullParser.nextText()));
								}
								break;
							case 6:
								if (subfieldValue.equals("a")) {
									lasItemInfo.setCaslc(clearHtmlTag(xmlPullParser.nextText()));
								}
								break;
							// Several ids fill the same field: 010 and 020 both set IsbnIssn, 200
							// and 245 set the title, 200 f and 100 set the author, and 210 d and
							// 260 c set the year. Whichever varfield comes later in a record wins.
							case 7:
								if (subfieldValue.equals("a")) {
									lasItemInfo.setIsbnIssn(clearHtmlTag(xmlPullParser.nextText()));
								}
								break;
							case 8:
								if (subfieldValue.equals("a")) {
									lasItemInfo.setAuthor(clearHtmlTag(xmlPullParser.nextText()));
								}
								break;
							case 9:
								if (subfieldValue.equals("a")) {
									lasItemInfo.setTitle(clearHtmlTag(xmlPullParser.nextText()));
								}
								break;
							case 10:
								if (subfieldValue.equals("c")) {
									lasItemInfo.setYear(clearHtmlTag(xmlPullParser.nextText()));
								}
								break;
							default:
								break;
							}
						}
					}
				}

				break;
			case XmlPullParser.END_TAG:
				String endTagName = xmlPullParser.getName();
				// Record and varfield end tags reach this switch because their start tags never
				// call nextText. The item is added only here, so a record that is never closed is
				// not returned.
				if (endTagName.equals("record")) {
					lasHoldItems.add(lasItemInfo);
				} else if (endTagName.equals("varfield")) {
					// Resetting mode at each varfield end keeps a subfield outside any varfield
					// from being routed by the previous id.
					mode = -1;
				}
				break;
			}
			eventType = xmlPullParser.next();
		}
		Log.e(TAG, "kbb--end document" + lasHoldItems.size());

		return lasHoldItems;
	}

	/**
	 * 去掉超文本标签
	 * @param content
	 * @return String
	 */
	public static String clearHtmlTag(String content) {
		if (content == null) return null;
		// Escaped tags are stripped first, then literal tags, then &amp; is decoded last. Because
		// of this order, a decoded "&" cannot form a new tag pattern that gets stripped. For
		// example, "<b>Java</b> &amp; XML" becomes "Java & XML". Null passes through as null.
		return content.replaceAll("&lt;[^&]*&gt;", "").replaceAll("<[.[^<]]*>", "").replaceAll("&amp;", "&");
	}
}
