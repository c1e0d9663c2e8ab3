/*
 * Turns XML search responses read from a stream into SearchResultList and DataItem objects, or a
 * detail record into an ordered tag-to-text map, in one forward pass of an XmlPullParser. In each
 * parse method, start tags choose which setter receives the element's text after clearHtmlTag
 * strips markup, and a Record end tag appends the current DataItem to the list.
 * parseSearchResultXmlInfo also collects facet groups, keeps only those accepted by
 * checkFenMianValid, and passes them through reOrderFenMian to fix their display order. Each call
 * keeps its parsing state in local variables, and the class holds no state beyond the log tag.
 */
package com.talsara.dataparse;

import android.util.Log;

import com.talsara.datainfo.DataItem;
import com.talsara.resultlist.SearchResultList;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 该类解析数据的接口 包括：搜索结果，书的详细信息
 * 
 */
public class DataPullParse
{
	/**
	 * Log tag shared by the Log.e calls in this class.
	 */
	private static final String TAG = "DataPullParse";

	/**
	 * 解析搜索结果
	 * 
	 * @param inStream
	 * @return SearchResultList
	 * @throws Throwable
	 */
	public static SearchResultList parseSearchResultXmlInfo(InputStream inStream)
			throws Throwable
	{
		SearchResultList resultDataList = new SearchResultList();// 保存整个搜索结果
		// Created on START_DOCUMENT, which getEventType reports first, so the list exists before
		// any Record end tag adds to it and an empty response yields an empty list.
		List<DataItem> resultData = null;// 结果集
		// The record being filled. It is not reset when a Record closes, so item-level tags that
		// appear later, before the next Record, still write into the last item.
		DataItem itemResultData = null;// 单项书或文章
		// Collects every Author text of the current record, and is emptied at each Record start.
		String authors = "";
		// item下的 分面
		HashMap<String, ArrayList<String[]>> fenMianList = null;
		// 每一项分面
		ArrayList<String[]> itemFenMian = null;
		// 分面部分：分面名、count值、分面链接
		String[] itemFenMianDetailInfo = null;
		// Key of the facet now being read, taken from the facet tag's first attribute. It decides
		// whether count, name, value and nav tags are kept, and it is set back to null when that
		// facet closes.
		String propertyKeyValue = null;
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		XmlPullParser xpp = factory.newPullParser();
		// The stream is decoded as UTF-8.
		xpp.setInput(inStream, "UTF-8");
		int eventType = xpp.getEventType();
		// next() moves one event at a time, but each nextText() call leaves the parser on that
		// element's end tag, so those elements never reach the END_TAG case. Only tags not read by
		// nextText, such as Record, count and facet, do.
		while (eventType != XmlPullParser.END_DOCUMENT)
		{
			switch (eventType)
			{
			case XmlPullParser.START_DOCUMENT:
				resultData = new ArrayList<DataItem>();
				break;
			case XmlPullParser.END_DOCUMENT:
				Log.e(TAG, "kbb--end document" + resultData.toString());
				break;
			case XmlPullParser.START_TAG:// 返回 应答 信息类
				String nodeName = xpp.getName();
				if (resultDataList != null)
				{// 最基本信息类
					if (nodeName.equals("&expression="))
					{
						String text = xpp.nextText();
						text = clearHtmlTag(text);
						resultDataList.setQueryText(text);
					} else if (nodeName.equals("SearchText"))
					{
						String text = xpp.nextText();
						text = clearHtmlTag(text);
						resultDataList.setQueryText(text);
					} else if (nodeName.equals("Field"))
					{
						String text = xpp.nextText();
						text = clearHtmlTag(text);
						resultDataList.setQueryField(text);
					} else if (nodeName.equals("SortField"))
					{
						String text = xpp.nextText();
						text = clearHtmlTag(text);
						resultDataList.setSortField(text);
					} else if (nodeName.equals("Hits"))
					{
						String text = xpp.nextText();
						text = clearHtmlTag(text);
						resultDataList.setHits(text);
					} else if (nodeName.equals("Start"))
					{
						String text = xpp.nextText();
						text = clearHtmlTag(text);
						// Long.parseLong throws NumberFormatException on empty or non-numeric
						// Start text, and the exception leaves this method uncaught.
						resultDataList.setStart(Long.parseLong(text));
					}
					// item前的 分面
					if (nodeName.equals("Facet_List"))
					{
						// Facet groups enter this map only when their facet end tag is reached.
						fenMianList = new HashMap<String, ArrayList<String[]>>();
					}
					// item下的 单项分面
					if (nodeName.equals("facet"))
					{
						// Each facet starts a fresh group list. The value of its first attribute,
						// for example year, becomes the group's key.
						itemFenMian = new ArrayList<String[]>();
						xpp.getAttributeName(0);
						propertyKeyValue = xpp.getAttributeValue(0);
					}
					// 开始处理每项具体分面内容
					if (checkFenMianValid(propertyKeyValue))
					{// 只处理“类别”、“学科”、“出版年”和“主题”分面,否则就不用处理了
						// Each count element opens a new three-slot entry: slot 0 takes name, slot
						// 1 takes value and slot 2 takes nav, from the child tags that follow it.
						if (nodeName.equals("count"))
						{
							itemFenMianDetailInfo = new String[3];
						}
						if (nodeName.equals("name"))
						{
							String text = xpp.nextText();
							text = clearHtmlTag(text);
							itemFenMianDetailInfo[0] = text;
						} else if (nodeName.equals("value"))
						{
							String text = xpp.nextText();
							text = clearHtmlTag(text);
							itemFenMianDetailInfo[1] = text;
						} else if (nodeName.equals("nav"))
						{
							String text = xpp.nextText();
							text = clearHtmlTag(text);
							itemFenMianDetailInfo[2] = text;
						}
					}
					// item
					if (nodeName.equals("Record"))
					{
						// A Record start creates a new item and clears the author text, so authors
						// never carry over between records.
						itemResultData = new DataItem();
						authors = "";
					}
					if (itemResultData != null)
					{
						if (nodeName.equals("No"))
						{
							String text = xpp.nextText();
							text = clearHtmlTag(text);
							itemResultData.setNo(text);
						} else if (nodeName.equals("ID"))
						{
							String text = xpp.nextText();
							text = clearHtmlTag(text);
							itemResultData.setUnion_id(text);
						} else if (nodeName.equals("SubType"))
						{
							String text = xpp.nextText();
							text = clearHtmlTag(text);
							itemResultData.setSubType(text);
						} else if (nodeName.equals("Type"))
						{
							String text = xpp.nextText();
							text = clearHtmlTag(text);
							itemResultData.setType(text);
						} else if (nodeName.equals("Title"))
						{
							String text = xpp.nextText();
							text = clearHtmlTag(text);
							itemResultData.setTitle(text);
						} else if (nodeName.equals("online_access"))
						{
							String text = xpp.nextText();
							text = clearHtmlTag(text);
							itemResultData.setOnLineAccess(text);
						} else if (nodeName.equals("detail"))
						{
							// The detail text is trimmed but, unlike the other fields, not passed
							// through clearHtmlTag, so any markup in it is kept.
							String text = xpp.nextText();
							itemResultData.setDetailAccess(text.trim());
						}
						else if (nodeName.equals("transmit_access"))
						{
							String text = xpp.nextText();
							text = clearHtmlTag(text);
							itemResultData.setTransmitAccess(text);
						} else if (nodeName.equals("online_shelf"))
						{
							String text = xpp.nextText();
							text = clearHtmlTag(text);
							itemResultData.setonShelfAccess(text);
						} else if (nodeName.equals("help_access"))
						{
							String text = xpp.nextText();
							text = clearHtmlTag(text);
							itemResultData.setAskLibAccess(text);
						} else if (nodeName.equals("borrow_access"))
						{
							String text = xpp.nextText();
							text = clearHtmlTag(text);
							itemResultData.setBorrowAccess(text);
						}
						else if (nodeName.equals("Author"))
						{
							String text = xpp.nextText();
							text = clearHtmlTag(text);
							// Example: Author tags A and then B make authors "A;" and then "A;B;".
							// Each call overwrites the item's author, so the item ends with
							// "A;B;".
							authors = authors + text + ";";
							itemResultData.setAuthor(authors);// 多个Author连成一个
						} else if (nodeName.equals("JournalTitle"))
						{
							String text = xpp.nextText();
							text = clearHtmlTag(text);
							itemResultData.setJournal(text);
						} else if (nodeName.equals("Volume"))
						{
							String text = xpp.nextText();
							text = clearHtmlTag(text);
							itemResultData.setVolume(text);
						} else if (nodeName.equals("Issue"))
						{
							String text = xpp.nextText();
							text = clearHtmlTag(text);
							itemResultData.setIssue(text);
						} else if (nodeName.equals("ISSN"))
						{
							String text = xpp.nextText();
							text = clearHtmlTag(text);
							itemResultData.setIsn(text);
						} else if (nodeName.equals("Year"))
						{
							String text = xpp.nextText();
							text = clearHtmlTag(text);
							itemResultData.setYear(text);
						}
					}
				}
				break;
			case XmlPullParser.END_TAG:
				String nodeEndName = xpp.getName();
				if (nodeEndName.equals("Record"))
				{
					// The item gets its fields on the start-tag side and is appended only here,
					// when its Record closes.
					resultData.add(itemResultData);
				} else if (checkFenMianValid(propertyKeyValue)
						&& nodeEndName.equals("count"))
				{// 到了count，将此次分面放入list
					// The entry appended here is the same array that the name, value and nav tags
					// filled after this count opened.
					itemFenMian.add(itemFenMianDetailInfo);
				} else if (checkFenMianValid(propertyKeyValue)
						&& nodeEndName.equals("facet"))
				{// 到了facet标签末尾
					// The group is stored under its key. Clearing the key afterwards stops later
					// tags outside this facet from being read as facet content.
					if (propertyKeyValue != null)
						fenMianList.put(propertyKeyValue, itemFenMian);
					propertyKeyValue = null;
				}
				break;
			}
			eventType = xpp.next();
		}
		// fenMianList is still null when no Facet_List tag appeared, and it is then set on the
		// result as null.
		if (fenMianList != null)
		{
			// After reordering, the map holds at most the four accepted keys, and empty groups are
			// dropped.
			fenMianList = reOrderFenMian(fenMianList);
		}
		resultDataList.setFenMianInfo(fenMianList);
		resultDataList.setResultList(resultData);
		return resultDataList;
	}
	/**
	 * 将分面进行重排
	 * @param fenMianList
	 * @return
	 */
	public static HashMap<String, ArrayList<String[]>> reOrderFenMian(
			HashMap<String, ArrayList<String[]>> fenMianList)
	{
		HashMap<String, ArrayList<String[]>> fenMianReorderResult = null;
		if (fenMianList != null)
		{
			// A LinkedHashMap keeps insertion order, so iteration yields carrier type, class, year
			// and subject_facet in that order. Keys are looked up exactly as written here, while
			// checkFenMianValid compares ignoring case. Example: {subject_facet:[1 entry],
			// class:[], year:[2 entries]} becomes year then subject_facet.
			fenMianReorderResult = new LinkedHashMap<String, ArrayList<String[]>>();
			// 1、类别
			ArrayList<String[]> fenmianDetail = fenMianList
					.get("carrier type");
			if (fenmianDetail != null && fenmianDetail.size() > 0)
			{
				fenMianReorderResult.put("carrier type", fenmianDetail);
			}
			// 2、学科
			fenmianDetail = fenMianList.get("class");
			if (fenmianDetail != null && fenmianDetail.size() > 0)
			{
				fenMianReorderResult.put("class", fenmianDetail);
			}
			// 3、出版年
			fenmianDetail = fenMianList.get("year");
			if (fenmianDetail != null && fenmianDetail.size() > 0)
			{
				fenMianReorderResult.put("year", fenmianDetail);
			}
			// 4、主题（subject）
			fenmianDetail = fenMianList.get("subject_facet");
			if (fenmianDetail != null && fenmianDetail.size() > 0)
			{
				fenMianReorderResult.put("subject_facet", fenmianDetail);
			}
		}
		// Null input returns null.
		return fenMianReorderResult;
	}

	// 清除HTML 标签
	public static String clearHtmlTag(String s)
	{
		// A null string is returned unchanged as null.
		if (s == null)
		{
			return null;
		} else
		{
			// Escaped tags are removed first, then literal tags, and &amp; is decoded last so a
			// decoded &lt; is not stripped again. For example, &lt;b&gt;Java&lt;/b&gt; &amp;
			// <i>XML</i> becomes Java & XML.
			String result = s.replaceAll("&lt;[^&]*&gt;", "")
					.replaceAll("<[.[^<]]*>", "").replaceAll("&amp;", "&");
			return result;
		}
	}

	/**
	 * 解析书的信息
	 * 
	 * @param inStream
	 * @return
	 * @throws Throwable
	 */
	public static Map<String, String> parseDetailXmlInfo(InputStream inStream)
			throws Throwable
	{
		// Created only at a Record start tag. If the stream has no Record it stays null and null
		// is returned.
		Map<String, String> detailResult = null;// 每项具体内容为键值对
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		XmlPullParser xpp = factory.newPullParser();
		xpp.setInput(inStream, "UTF-8");
		int eventType = xpp.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT)
		{
			switch (eventType)
			{
			case XmlPullParser.START_TAG:// 返回 应答 信息类
				String nodeName = xpp.getName();
				if (nodeName.equals("Record"))
				{
					// A later Record start replaces the map, so only the last record's fields are
					// returned.
					detailResult = new LinkedHashMap<String, String>();
				} else
				{
					// Every other start tag becomes a key holding its cleaned text. A repeated tag
					// name overwrites the earlier value but keeps its first position in the map.
					// nextText throws if the element has child elements, so each field must hold
					// text only.
					detailResult.put(nodeName, clearHtmlTag(xpp.nextText()));
				}
				break;
			case XmlPullParser.END_TAG:
				String nodeEndName = xpp.getName();
				if (nodeEndName.equals("Record"))
				{
					// Logs when a Record closes. No other end tag is acted on.
					Log.e(TAG, "endTagName: " + nodeEndName);
				}
				break;
			}
			eventType = xpp.next();
		}
		return detailResult;
	}

	/**
	 * 检查分面类型是否有效
	 * 
	 * @param propertyKeyValue
	 * @return
	 */
	public static boolean checkFenMianValid(String propertyKeyValue)
	{
		// Matching ignores case, so "YEAR" and "year" both pass. Null or any other name returns
		// false.
		if (propertyKeyValue != null
				&& (propertyKeyValue.equalsIgnoreCase("carrier type")
						|| propertyKeyValue.equalsIgnoreCase("subject_facet")
						|| propertyKeyValue.equalsIgnoreCase("year") || propertyKeyValue
						.equalsIgnoreCase("class")))
		{
			return true;
		}
		return false;
	}
	/**
	 * 解析xml信息到SearchResultList结构中，不处理分面
	 * @param inStream
	 * @return
	 * @throws Throwable
	 */
	public static SearchResultList parseXmlInfoWithoutFenMian(InputStream inStream)
			throws Throwable
	{
		// Walks the stream in the same way as parseSearchResultXmlInfo but without facets. It adds
		// the Subject, Publisher, Period and LivingDB fields, and leaves out detail and the
		// transmit, shelf, help and borrow access tags.
		SearchResultList resultDataList = new SearchResultList();// 保存整个搜索结果
		List<DataItem> resultData = null;// 结果集
		DataItem itemResultData = null;// 单项书或文章
		String authors = "";
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		XmlPullParser xpp = factory.newPullParser();
		xpp.setInput(inStream, "UTF-8");
		int eventType = xpp.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT)
		{
			switch (eventType)
			{
			case XmlPullParser.START_DOCUMENT:
				resultData = new ArrayList<DataItem>();
				break;
			case XmlPullParser.START_TAG:// 返回 应答 信息类
				String nodeName = xpp.getName();
				if (resultDataList != null)
				{// 最基本信息类
					if (nodeName.equals("&expression="))
					{
						String text = xpp.nextText();
						text = clearHtmlTag(text);
						resultDataList.setQueryText(text);
					} else if (nodeName.equals("SearchText"))
					{
						String text = xpp.nextText();
						text = clearHtmlTag(text);
						resultDataList.setQueryText(text);
					} else if (nodeName.equals("Field"))
					{
						String text = xpp.nextText();
						text = clearHtmlTag(text);
						resultDataList.setQueryField(text);
					} else if (nodeName.equals("SortField"))
					{
						String text = xpp.nextText();
						text = clearHtmlTag(text);
						resultDataList.setSortField(text);
					} else if (nodeName.equals("Hits"))
					{
						String text = xpp.nextText();
						text = clearHtmlTag(text);
						resultDataList.setHits(text);
					} else if (nodeName.equals("Start"))
					{
						String text = xpp.nextText();
						text = clearHtmlTag(text);
						resultDataList.setStart(Long.parseLong(text));
					}
					// item
					if (nodeName.equals("Record"))
					{
						itemResultData = new DataItem();
						authors = "";
					}
					if (itemResultData != null)
					{
						if (nodeName.equals("No"))
						{
							String text = xpp.nextText();
							text = clearHtmlTag(text);
							itemResultData.setNo(text);
						} else if (nodeName.equals("ID"))
						{
							String text = xpp.nextText();
							text = clearHtmlTag(text);
							itemResultData.setUnion_id(text);
						} else if (nodeName.equals("SubType"))
						{
							String text = xpp.nextText();
							text = clearHtmlTag(text);
							itemResultData.setSubType(text);
						} else if (nodeName.equals("Type"))
						{
							String text = xpp.nextText();
							text = clearHtmlTag(text);
							itemResultData.setType(text);
						} else if (nodeName.equals("Subject"))
						{
							String text = xpp.nextText();
							text = clearHtmlTag(text);
							itemResultData.setXueKe(text);
						} else if (nodeName.equals("Title"))
						{
							String text = xpp.nextText();
							text = clearHtmlTag(text);
							itemResultData.setTitle(text);
						} 
						else if (nodeName.equals("online_access"))
						{
							String text = xpp.nextText();
							text = clearHtmlTag(text);
							itemResultData.setOnLineAccess(text);
						} 
						else if (nodeName.equals("Author"))
						{
							String text = xpp.nextText();
							text = clearHtmlTag(text);
							// Authors are joined as "A;B;" in the order their Author tags appear,
							// as in the facet-aware parser.
							authors = authors + text + ";";
							itemResultData.setAuthor(authors);// 多个Author连成一个
						} else if (nodeName.equals("JournalTitle"))
						{
							String text = xpp.nextText();
							text = clearHtmlTag(text);
							itemResultData.setJournal(text);
						} else if (nodeName.equals("Volume"))
						{
							String text = xpp.nextText();
							text = clearHtmlTag(text);
							itemResultData.setVolume(text);
						} else if (nodeName.equals("Issue"))
						{
							String text = xpp.nextText();
							text = clearHtmlTag(text);
							itemResultData.setIssue(text);
						} else if (nodeName.equals("ISSN"))
						{
							String text = xpp.nextText();
							text = clearHtmlTag(text);
							itemResultData.setIsn(text);
						} else if (nodeName.equals("Year"))
						{
							String text = xpp.nextText();
							text = clearHtmlTag(text);
							itemResultData.setYear(text);
						} else if (nodeName.equals("Publisher"))
						{
							String text = xpp.nextText();
							text = clearHtmlTag(text);
							itemResultData.setPublisher(text);
						} else if (nodeName.equals("Period"))
						{
							String text = xpp.nextText();
							text = clearHtmlTag(text);
							itemResultData.setPeriod(text);
						} else if (nodeName.equals("LivingDB"))
						{
							String text = xpp.nextText();
							text = clearHtmlTag(text);
							itemResultData.setLivingDb(text);
						}
					}
				}
				break;
			case XmlPullParser.END_TAG:
				String nodeEndName = xpp.getName();
				if (nodeEndName.equals("Record"))
				{
					resultData.add(itemResultData);
				} 
				break;
			}
			eventType = xpp.next();
		}
	
		// This method never sets facet info on the returned object.
		resultDataList.setResultList(resultData);
		return resultDataList;
	}
}
