/*
 * Feeds hand-written XML to DataPullParse's parsers and checks the objects they build: search
 * results with records and facets, a journal list read without facets, detail records as ordered
 * tag-to-text maps, and the tag stripping in clearHtmlTag. xml() is shared with the other parser
 * tests in this package through a static import.
 */
package com.talsara.dataparse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.talsara.datainfo.DataItem;
import com.talsara.resultlist.SearchResultList;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataPullParseTest {

	/**
	 * UTF-8 bytes carry the Chinese tag names and text to the parsers unchanged.
	 */
	static InputStream xml(String s) throws Exception {
		return new ByteArrayInputStream(s.getBytes("UTF-8"));
	}

	@Test
	public void searchResultWithFacets() throws Throwable {
		SearchResultList r = DataPullParse.parseSearchResultXmlInfo(xml("<Result><Hits>1,234</Hits><Start>0</Start>"
				+ "<Facet_List><facet name=\"year\"><count><name>2010</name><value>5</value><nav>year:2010</nav></count></facet>"
				+ "<facet name=\"author\"><count><name>A</name><value>1</value><nav>author:A</nav></count></facet>"
				+ "<facet name=\"class\"><count><name>图书</name><value>120</value><nav>class:图书</nav></count></facet></Facet_List>"
				+ "<RecordList><Record><ID>u1</ID><Type>图书</Type><Title>&lt;b&gt;Java&lt;/b&gt; &amp; XML</Title>"
				+ "<Author>A</Author><Author>B</Author><ISSN>9787111123456</ISSN>"
				+ "<detail> xmlinterface.do?action=detail&amp;id=u1 </detail></Record>"
				+ "<Record><ID>u2</ID><Author>C</Author></Record></RecordList></Result>"));
		// Hits stays text, comma included, and is never parsed as a number.
		assertEquals("1,234", r.getHits());
		assertEquals(2, r.getResultList().size());
		DataItem d = r.getResultList().get(0);
		// The unescaped <b> markup is stripped from the title, and &amp; reads as &.
		assertEquals("Java & XML", d.getTitle());
		// Each Author element is appended with a trailing ";", so two authors give "A;B;" and one
		// gives "C;".
		assertEquals("A;B;", d.getAuthor());
		// The detail text has its surrounding spaces trimmed and &amp; unescaped.
		assertEquals("xmlinterface.do?action=detail&id=u1", d.getDetailAccess());
		assertEquals("C;", r.getResultList().get(1).getAuthor());
		Map<String, ArrayList<String[]>> f = r.getFenMianInfo();
		// The author facet is left out, and class comes before year even though the XML lists year
		// first.
		assertEquals(Arrays.asList("class", "year"), new ArrayList<String>(f.keySet()));
		// Each facet count becomes a name, value and nav triple.
		assertEquals(Arrays.asList("图书", "120", "class:图书"), Arrays.asList(f.get("class").get(0)));
	}

	@Test
	public void journalListIgnoresFacetsAndReadsPublisher() throws Throwable {
		SearchResultList r = DataPullParse.parseXmlInfoWithoutFenMian(xml("<Result><Hits>3</Hits>"
				+ "<facet name=\"class\"><count><name>x</name></count></facet>"
				+ "<Record><ID>j1</ID><Title>期刊</Title><Publisher>出版社</Publisher><Period>月刊</Period>"
				+ "<Subject>数学</Subject><online_access>http://host/j1</online_access></Record></Result>"));
		// Without facet parsing the map is null, not an empty map.
		assertNull(r.getFenMianInfo());
		DataItem d = r.getResultList().get(0);
		assertEquals("出版社", d.getPublisher());
		assertEquals("月刊", d.getPeriod());
		// The Subject element is read into getXueKe.
		assertEquals("数学", d.getXueKe());
		assertEquals("http://host/j1", d.getOnLineAccess());
	}

	@Test
	public void detailIsTagToTextInOrder() throws Throwable {
		Map<String, String> m = DataPullParse.parseDetailXmlInfo(xml(
				"<Record><ID>u1</ID><标题>书名</标题><文献类型>图书</文献类型><索书号>TP312</索书号></Record>"));
		// Keys keep the order of the document, non-ASCII tag names included.
		assertEquals(Arrays.asList("ID", "标题", "文献类型", "索书号"), new ArrayList<String>(m.keySet()));
		assertEquals("图书", m.get("文献类型"));
	}

	@Test
	public void escapedTagNamedWithLOrTIsStripped() {
		// Both the opening and the closing escaped tag are removed, leaving only the text.
		assertEquals("Java", DataPullParse.clearHtmlTag("&lt;title&gt;Java&lt;/title&gt;"));
	}
}
