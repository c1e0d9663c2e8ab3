/*
 * Covers LasFindParse's three readers. Find replies give a set number and a record count. Sort-set
 * replies give an error text or none. Present replies become a list of BookDataItem built from
 * varfield/subfield pairs, under either of two tag numberings.
 */
package com.talsara.dataparse;

import static com.talsara.dataparse.DataPullParseTest.xml;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.talsara.datainfo.BookDataItem;
import com.talsara.resultlist.LasFindResult;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LasFindParseTest {

	@Test
	public void findGivesSetAndCountOrNoCountOnError() throws Throwable {
		LasFindResult r = LasFindParse.parseLasFindXmlInfo(xml("<find><set_number>004711</set_number>"
				+ "<no_records>000000025</no_records><no_entries>000000025</no_entries><session-id>S</session-id></find>"));
		// The set number is kept as text, leading zeros included.
		assertEquals("004711", r.getSetNumber());
		// The record count is zero-padded text, and parsing it gives 25.
		assertEquals(25, Long.parseLong(r.getNoRecords()));
		// An error reply leaves the record count null rather than zero.
		assertNull(LasFindParse.parseLasFindXmlInfo(xml("<find><error>empty set</error></find>")).getNoRecords());
	}

	@Test
	public void sortSetError() throws Throwable {
		// A reply without an error element gives a null error.
		assertNull(LasFindParse.parseSortSetXmlInfo(xml("<sort-set><session-id>S</session-id></sort-set>")).getError());
		assertEquals("Invalid set number", LasFindParse.parseSortSetXmlInfo(
				xml("<sort-set><error>Invalid set number</error></sort-set>")).getError());
	}

	@Test
	public void presentMapsVarfieldsOfBothBases() throws Throwable {
		List<BookDataItem> l = LasFindParse.parseSearchDetailXmlInfo(xml("<present><set_entry>1</set_entry><record>"
				+ "<doc_number>000123456</doc_number><metadata><oai_marc>"
				+ "<varfield id=\"010\" i1=\" \"><subfield label=\"a\">9787111123456</subfield></varfield>"
				+ "<varfield id=\"200\" i1=\"1\"><subfield label=\"a\">书名</subfield><subfield label=\"h\">卷2</subfield>"
				+ "<subfield label=\"f\">作者</subfield></varfield>"
				+ "<varfield id=\"210\"><subfield label=\"c\">出版社</subfield><subfield label=\"d\">2012</subfield></varfield>"
				+ "<varfield id=\"330\"><subfield label=\"a\">摘要</subfield></varfield>"
				+ "<varfield id=\"999\"><subfield label=\"a\">x</subfield></varfield>"
				+ "<subfield label=\"a\">outside</subfield>"
				+ "</oai_marc></metadata></record><record><doc_number>000000002</doc_number>"
				+ "<varfield id=\"020\"><subfield label=\"a\">0201633612</subfield></varfield>"
				+ "<varfield id=\"245\"><subfield label=\"a\">Design Patterns</subfield></varfield>"
				+ "<varfield id=\"260\"><subfield label=\"c\">1994</subfield></varfield></record></present>"));
		assertEquals(2, l.size());
		BookDataItem b = l.get(0);
		assertEquals("000123456", b.getBibNumber());
		// Field 010$a supplies the ISBN.
		assertEquals("9787111123456", b.getIsbnIssn());
		// 200$a and 200$h are joined with "." to form the title.
		assertEquals("书名.卷2", b.getTitle());
		assertEquals("作者", b.getAuthor());
		// Field 210 gives the imprint from $c and the year from $d, and 330$a gives the abstract;
		// field 999 and the subfield outside any varfield add nothing to these.
		assertEquals("出版社", b.getImPrint());
		assertEquals("2012", b.getYear());
		assertEquals("摘要", b.getAbstractinfo());
		BookDataItem m = l.get(1);
		// The second record sits outside metadata/oai_marc and uses the other numbering: 020$a
		// gives the ISBN, 245$a the title and 260$c the year.
		assertEquals("0201633612", m.getIsbnIssn());
		assertEquals("Design Patterns", m.getTitle());
		assertEquals("1994", m.getYear());
	}
}
