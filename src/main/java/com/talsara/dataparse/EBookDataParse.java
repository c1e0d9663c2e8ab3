/*
 * Parses an e-book search response from a stream into a SearchResultList, filling one DataItem per
 * Record in a single forward pass of an XmlPullParser. Start tags choose which field receives the
 * element's text after clearHtmlTag strips markup, Author texts are joined with semicolons, and a
 * Record end tag appends the item to the list. No facet or detail-link handling takes place, and
 * each call keeps its state in local variables.
 */
package com.talsara.dataparse;

import com.talsara.datainfo.DataItem;
import com.talsara.resultlist.SearchResultList;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Has only static methods and no fields, so separate calls share no state.
 */
public class EBookDataParse
{

	/**
	 * 解析电子图书搜索结果
	 * 
	 * @param inStream
	 * @return SearchResultList
	 * @throws Throwable
	 */
	public static SearchResultList parseEBookXmlInfo(InputStream inStream)
			throws Throwable
	{
		SearchResultList resultDataList = new SearchResultList();// 保存整个搜索结果
		List<DataItem> resultData = null;// 结果集
		DataItem itemResultData = null;// 单项书或文章
		// Collects the current record's Author texts, for example "A;B;". It is emptied at each
		// Record start.
		String authors = "";
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		XmlPullParser xpp = factory.newPullParser();
		xpp.setInput(inStream, "UTF-8");
		int eventType = xpp.getEventType();
		// nextText() leaves the parser on the element's end tag, and the following next() steps
		// past it, so only end tags that were not read as text, such as Record, reach the END_TAG
		// case.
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
					if (nodeName.equals("&expression="))// 这个有问题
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
						// Empty or non-numeric Start text makes Long.parseLong throw
						// NumberFormatException out of this method.
						resultDataList.setStart(Long.parseLong(text));
					}
					// item
					if (nodeName.equals("Record"))
					{
						// A new item and an empty author string at each Record start keep records
						// from mixing their fields.
						itemResultData = new DataItem();
						authors = "";
					}
					// The item is not reset when its Record closes, so item tags between records
					// still update the last item.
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
						} else if (nodeName.equals("transmit_access"))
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
					// Fields are set on the start-tag side, and the item is appended only when its
					// Record closes.
					resultData.add(itemResultData);
				}
				break;
			}
			eventType = xpp.next();
		}
		// The list was created at START_DOCUMENT, the first event, so a response without records
		// gives an empty list.
		resultDataList.setResultList(resultData);
		return resultDataList;
	}

	// 清除HTML 标签
	public static String clearHtmlTag(String s)
	{
		// Null input is returned as null without running the replacements.
		if (s == null)
		{
			return null;
		} else
		{
			// This is the same cleanup as DataPullParse.clearHtmlTag, so keep the two in step.
			// Escaped tags go first, then literal tags, then &amp; is decoded. For example,
			// &lt;b&gt;Java&lt;/b&gt; &amp; <i>XML</i> becomes Java & XML.
			String result = s.replaceAll("&lt;[^&]*&gt;", "")
					.replaceAll("<[.[^<]]*>", "").replaceAll("&amp;", "&");
			return result;
		}

	}

}
