/*
 * Parses XML replies into a user profile, a list of loans and holds, and the results of renewal
 * and hold requests. Each method runs its own pull parser over the stream until END_DOCUMENT. The
 * name of each start tag picks a setter, and the element text is read with nextText and passed
 * through this class's clearHtmlTag before it is stored. parseDetailBorrowInfo is the only method
 * that tracks a mode: item-l, item-h and fine set it so that shared child tags go to the loan or
 * hold being built, and each item joins its list when its own end tag is seen.
 */
package com.talsara.dataparse;

import android.util.Log;

import com.talsara.datainfo.LasBorrowInfo;
import com.talsara.datainfo.LasReserveInfo;
import com.talsara.datainfo.LasUserInfo;
import com.talsara.resultlist.LasBorrowResult;
import com.talsara.resultlist.LasRenewResult;
import com.talsara.resultlist.LasReserveResult;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 文献检索 xml解析类
 */
public class LasUserInfoParse {

	private final static String TAG = "LasUserInfoParse";

	/**
	 * 用户信息 xml文件解析
	 * @param inStream
	 * @return LasUserInfo
	 */
	public static LasUserInfo parseUserInfoXml(InputStream inStream) throws Throwable {
		// The result is created up front and never replaced, so the caller gets an object even
		// when no known tag appears.
		LasUserInfo lasUserInfo = new LasUserInfo();

		XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
		XmlPullParser xmlPullParser = pullParserFactory.newPullParser();
		// Decoded as UTF-8; the stream is left open for the caller.
		xmlPullParser.setInput(inStream, "UTF-8");

		//开始解析数据
		int eventType = xmlPullParser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.END_DOCUMENT:
				Log.e(TAG, "kbb--end document" + lasUserInfo.toString());
				break;
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
				String startTagName = xmlPullParser.getName();
				if (lasUserInfo != null) {
					if (startTagName.equals("error")) {
						lasUserInfo.setError(clearHtmlTag(xmlPullParser.nextText()));
					} else if(startTagName.equals("z303-name")) {
						lasUserInfo.setName(clearHtmlTag(xmlPullParser.nextText()));
					} else if (startTagName.equals("z303-home-library")) {
						lasUserInfo.setHomelibrary(clearHtmlTag(xmlPullParser.nextText()));
					} else if (startTagName.equals("z304-id") || startTagName.equals("z303-id")) {
						lasUserInfo.setUserId(clearHtmlTag(xmlPullParser.nextText()));
					} else if (startTagName.equals("z304-email-address")) {
						lasUserInfo.setEMailAddress(clearHtmlTag(xmlPullParser.nextText()));
					} else if (startTagName.equals("z304-telephone")) {
						lasUserInfo.setTelephone(clearHtmlTag(xmlPullParser.nextText()));
					} else if (startTagName.equals("z305-registration-date")) {
						lasUserInfo.setDateFrom(clearHtmlTag(xmlPullParser.nextText()));
					} else if (startTagName.equals("z305-expiry-date")) {
						lasUserInfo.setDateTo(clearHtmlTag(xmlPullParser.nextText()));
					} else if (startTagName.equals("z305-sub-library")) {
						lasUserInfo.setSublibrary(clearHtmlTag(xmlPullParser.nextText()));
					} else if (startTagName.equals("z305-bor-status")) {
						lasUserInfo.setBorstatus(clearHtmlTag(xmlPullParser.nextText()));
					}
				}
				break;
			case XmlPullParser.END_TAG:
				xmlPullParser.getName();
				break;
			}
			eventType = xmlPullParser.next();
		}

		return lasUserInfo;
	}

	/**
	 * 详细借阅信息
	 * @param inStream
	 * @return LasBorrowResult
	 */
	public static LasBorrowResult parseDetailBorrowInfo(InputStream inStream) throws Throwable {
		LasBorrowResult lasBorrowResult = new LasBorrowResult();

		// mode is 0 inside a loan (item-l), 1 inside a hold (item-h), 2 after fine, and -1 before
		// any of these. It is not reset on end tags, so it holds until another of those three
		// elements opens.
		int mode = -1;
		List <LasBorrowInfo> lasBorrowInfos = new ArrayList<LasBorrowInfo>();
		LasBorrowInfo lasBorrowInfo = null;

		List <LasReserveInfo> lasReserveInfos = new ArrayList<LasReserveInfo>();
		LasReserveInfo lasReserveInfo = null;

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
				// These two tags are read whatever mode is in effect, before the mode is looked
				// at.
				if (startTagName.equals("error")) {
					lasBorrowResult.setErrorCode(clearHtmlTag(xmlPullParser.nextText()));
				}
				if(startTagName.equals("z303-user-library")) {
					lasBorrowResult.setUserLibrary(clearHtmlTag(xmlPullParser.nextText()));
				}
				
				// A new loan or hold object is created at each item-l or item-h start, replacing
				// the previous reference. The previous one has already been added to its list if
				// its end tag was seen while the mode matched.
				if("item-l".equals(startTagName)) { // 是借阅信息
					mode = 0;
					lasBorrowInfo = new LasBorrowInfo();
				} else if ("item-h".equals(startTagName)) {
					mode = 1;
					lasReserveInfo = new LasReserveInfo();
				} else if("fine".equals(startTagName)) {
					mode = 2;
				}
				switch (mode) {
				case 0:		//借阅信息
					if (lasBorrowInfo != null) {
						if (startTagName.equals("z36-loan-date")) {
							lasBorrowInfo.setBorrowtime(clearHtmlTag(xmlPullParser.nextText()));
						} else if (startTagName.equals("z36-due-date")) {
							lasBorrowInfo.setShouldreturntime(clearHtmlTag(xmlPullParser.nextText()));
						} else if (startTagName.equals("z30-barcode")) {
							lasBorrowInfo.setBarcode(clearHtmlTag(xmlPullParser.nextText()));
						} else if (startTagName.equals("z13-doc-number")) {
							lasBorrowInfo.setDocNumber(clearHtmlTag(xmlPullParser.nextText()));
						} else if (startTagName.equals("z36-sub-library")) {
							lasBorrowInfo.setLocation(clearHtmlTag(xmlPullParser.nextText()));
						} else if (startTagName.equals("z13-year")) {
							lasBorrowInfo.setYear(clearHtmlTag(xmlPullParser.nextText()));
						} else if (startTagName.equals("z13-call-no")) {
							lasBorrowInfo.setCallNo(clearHtmlTag(xmlPullParser.nextText()));
						} else if (startTagName.equals("z13-author-code")) {
							lasBorrowInfo.setAuthorCode(clearHtmlTag(xmlPullParser.nextText()));
						} else if (startTagName.equals("z13-author")) {
							lasBorrowInfo.setAuthor(clearHtmlTag(xmlPullParser.nextText()));
						} else if (startTagName.equals("z13-title")) {
							lasBorrowInfo.setTitle(clearHtmlTag(xmlPullParser.nextText()));
						} else if (startTagName.equals("z13-imprint-code")) {
							lasBorrowInfo.setImprintcode(clearHtmlTag(xmlPullParser.nextText()));
						} else if (startTagName.equals("z13-imprint")) {
							lasBorrowInfo.setImprint(clearHtmlTag(xmlPullParser.nextText()));
						} else if (startTagName.equals("z13-isbn-issn-code")) {
							lasBorrowInfo.setIsbnissncode(clearHtmlTag(xmlPullParser.nextText()));
						} else if (startTagName.equals("z13-isbn-issn")) {
							lasBorrowInfo.setIsbnissn(clearHtmlTag(xmlPullParser.nextText()));
						}
					}
					break;
				case 1:		//预约信息
					if (lasReserveInfo != null) {
						if (startTagName.equals("z37-doc-number")) {
							lasReserveInfo.setDocNumber(clearHtmlTag(xmlPullParser.nextText()));
						} else if (startTagName.equals("z37-pickup-location")) {
							lasReserveInfo.setLocation(clearHtmlTag(xmlPullParser.nextText()));
						} else if (startTagName.equals("z37-request-date")) {
							lasReserveInfo.setDateFrom(clearHtmlTag(xmlPullParser.nextText()));
						} else if (startTagName.equals("z37-end-request-date")) {
							lasReserveInfo.setDateTo(clearHtmlTag(xmlPullParser.nextText()));
						} else if (startTagName.equals("z13-author")) {
							lasReserveInfo.setAuthor(clearHtmlTag(xmlPullParser.nextText()));
						} else if (startTagName.equals("z13-title")) {
							lasReserveInfo.setTitle(clearHtmlTag(xmlPullParser.nextText()));
						} else if (startTagName.equals("z13-year")) {
							lasReserveInfo.setYear(clearHtmlTag(xmlPullParser.nextText()));
						}
					}
					break;
				default:
					break;
				}
				break;
			case XmlPullParser.END_TAG:
				String endTagName = xmlPullParser.getName();
				// An item is added only when its closing tag is seen while the mode still matches.
				// A child tag read by nextText consumes its own end tag, so the only end tags that
				// arrive here belong to elements whose text was not read, such as item-l and
				// item-h.
				switch (mode) {
				case 0:		//借阅信息
					if("item-l".equals(endTagName)) {
						lasBorrowInfos.add(lasBorrowInfo);
					}
					break;
				case 1:		//预约信息
					if ("item-h".equals(endTagName)) {
						lasReserveInfos.add(lasReserveInfo);
					}
					break;
				default:
					break;
				}
				break;
			}
			eventType = xmlPullParser.next();
		}
		// Both lists are passed even when empty, so the lists handed to the result here are never
		// null.
		lasBorrowResult.setLasBorrowInfo(lasBorrowInfos);
		lasBorrowResult.setLasReserveInfo(lasReserveInfos);
		return lasBorrowResult;
	}

	/**
	 * 续借书籍
	 * @param inStream
	 * @return LasRenewResult
	 */
	public static LasRenewResult parseNenewInfo(InputStream inStream) throws Throwable {
		LasRenewResult lasRenewResult = new LasRenewResult();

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
				// error and error-text-1 both write the error code, so when both appear the later
				// one is kept. This check stands apart from the reply and due-date chain that
				// follows.
				if (startTagName.equals("error") || startTagName.equals("error-text-1")) {
					lasRenewResult.setErrorCode(clearHtmlTag(xmlPullParser.nextText()));
				} if (startTagName.equals("reply")) {
					lasRenewResult.setReplyState(clearHtmlTag(xmlPullParser.nextText()));
				} else if (startTagName.equals("due-date")) {
					lasRenewResult.setDuedate(clearHtmlTag(xmlPullParser.nextText()));
				} else if (startTagName.equals("due-hour")) {
					lasRenewResult.setDuehour(clearHtmlTag(xmlPullParser.nextText()));
				}
				break;
			case XmlPullParser.END_TAG:
				xmlPullParser.getName();
				break;
			}
			eventType = xmlPullParser.next();
		}
		return lasRenewResult;
	}

	/**
	 * 预约书籍
	 * @param inStream
	 * @return LasReserveResult
	 */
	public static LasReserveResult parseReserveInfo(InputStream inStream) throws Throwable {
		LasReserveResult lasReserveResult = new LasReserveResult();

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
				// Each tag maps to one field: the codes and texts of the first and second error go
				// to separate setters, and tags not listed are skipped.
				if (startTagName.equals("reply")) {
					lasReserveResult.setReplyState(clearHtmlTag(xmlPullParser.nextText()));
				} else if (startTagName.equals("error")) {
					lasReserveResult.setError(clearHtmlTag(xmlPullParser.nextText()));
				} else if (startTagName.equals("error-code-1")) {
					lasReserveResult.setErrorCode1(clearHtmlTag(xmlPullParser.nextText()));
				} else if (startTagName.equals("error-text-1")) {
					lasReserveResult.setErrorString1(clearHtmlTag(xmlPullParser.nextText()));
				} else if (startTagName.equals("error-code-2")) {
					lasReserveResult.setErrorCode2(clearHtmlTag(xmlPullParser.nextText()));
				} else if (startTagName.equals("error-text-2")) {
					lasReserveResult.setErrorString2(clearHtmlTag(xmlPullParser.nextText()));
				}
				break;
			case XmlPullParser.END_TAG:
				xmlPullParser.getName();
				break;
			}
			eventType = xmlPullParser.next();
		}
		return lasReserveResult;
	}

	/**
	 * 去掉超文本标签
	 * @param content
	 * @return String
	 */
	public static String clearHtmlTag(String content) {
		// Same steps as LasFindParse.clearHtmlTag. An escaped tag with an ampersand inside it is
		// not matched by the first pattern, and entities other than &amp; are left unchanged: for
		// example, a &lt; b stays a &lt; b.
		if (content == null) return null;

		return content.replaceAll("&lt;[^&]*&gt;", "").replaceAll("<[.[^<]]*>", "").replaceAll("&amp;", "&");
	}
}
