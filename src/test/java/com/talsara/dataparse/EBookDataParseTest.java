/*
 * Checks that EBookDataParse reads the hit count plus the first record's id and its online, shelf
 * and borrow links from a label-search reply.
 */
package com.talsara.dataparse;

import static com.talsara.dataparse.DataPullParseTest.xml;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.talsara.datainfo.DataItem;
import com.talsara.resultlist.SearchResultList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EBookDataParseTest {

	@Test
	public void labelSearchReadsFirstRecordServices() throws Throwable {
		SearchResultList r = EBookDataParse.parseEBookXmlInfo(xml("<Result><Hits>1</Hits><Start>0</Start>"
				+ "<Record><ID>u9</ID><Title>书</Title><ISSN>9787111123456</ISSN>"
				+ "<online_access>http://host/a</online_access><online_shelf>在架</online_shelf>"
				+ "<borrow_access>http://host/b</borrow_access><detail>x</detail></Record></Result>"));
		assertEquals("1", r.getHits());
		DataItem d = r.getResultList().get(0);
		// The record's ID element is stored as the union id.
		assertEquals("u9", d.getUnion_id());
		assertEquals("http://host/a", d.getOnLineAccess());
		assertEquals("在架", d.getShelfAccess());
		assertEquals("http://host/b", d.getBorrowAccess());
		// This parser leaves detail access unset even though the record carries a detail element.
		assertNull(d.getDetailAccess());
	}
}
