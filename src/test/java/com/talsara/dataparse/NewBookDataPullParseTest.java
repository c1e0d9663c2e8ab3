/*
 * Checks NewBookDataPullParse. In the new-books feed, each x12 element becomes a BookDataItem
 * built from its x12-prefixed children. In the holdings reply, each item under item-data becomes
 * an ItemBookHoldInfo, and the list is null when item-data is absent.
 */
package com.talsara.dataparse;

import static com.talsara.dataparse.DataPullParseTest.xml;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.talsara.datainfo.BookDataItem;
import com.talsara.datainfo.ItemBookHoldInfo;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewBookDataPullParseTest {

	@Test
	public void feedListsBooks() throws Throwable {
		List<BookDataItem> l = NewBookDataPullParse.parseSearchResultXmlInfo(xml("<newbooks><x12><rn>1</rn>"
				+ "<x12-bib-library>CAS01</x12-bib-library><x12-bib-number>000123456</x12-bib-number>"
				+ "<x12-title>书名</x12-title><x12-author>作者</x12-author><x12-imprint>出版社</x12-imprint>"
				+ "<x12-year>2014</x12-year><x12-isbn-issn>9787111123456</x12-isbn-issn></x12>"
				+ "<x12><rn>2</rn><x12-title>书名2</x12-title></x12></newbooks>")).getResultList();
		// An x12 with only a title still produces an item, so there are 2.
		assertEquals(2, l.size());
		BookDataItem b = l.get(0);
		assertEquals("000123456", b.getBibNumber());
		assertEquals("CAS01", b.getBibLibrary());
		assertEquals("书名", b.getTitle());
		assertEquals("出版社", b.getImPrint());
		assertEquals("9787111123456", b.getIsbnIssn());
		assertEquals("书名2", l.get(1).getTitle());
	}

	@Test
	public void holdingsListItemsOrNullWithoutItemData() throws Throwable {
		List<ItemBookHoldInfo> l = NewBookDataPullParse.parseDetailNewBookXmlInfo(xml("<item-data-nlc><item-data>"
				+ "<item><barcode>B0001</barcode><sub-library>LIBA</sub-library><library>CAS50</library>"
				+ "<call-no-1>$$hTP312$$iC123</call-no-1><loan-status>A</loan-status><item-process-status></item-process-status></item>"
				+ "<item><barcode>B0002</barcode><item-process-status>CT</item-process-status></item>"
				+ "</item-data></item-data-nlc>")).getItemBookHolderInfo();
		assertEquals(2, l.size());
		ItemBookHoldInfo i = l.get(0);
		assertEquals("B0001", i.getBarcode());
		assertEquals("LIBA", i.getSubLibrary());
		assertEquals("CAS50", i.getLibrary());
		// The call number is kept raw, with its $$h and $$i markers.
		assertEquals("$$hTP312$$iC123", i.getCallNo1());
		assertEquals("A", i.getLoanstate());
		assertEquals("CT", l.get(1).getItemprocessstatus());
		// The second item has no loan-status element, so its loan state is null and nothing
		// carries over from the first item.
		assertNull(l.get(1).getLoanstate());
		// With no item-data element at all the list is null, not empty.
		assertNull(NewBookDataPullParse.parseDetailNewBookXmlInfo(xml("<error>no items</error>")).getItemBookHolderInfo());
	}
}
