/*
 * Checks that a catalogue record and a scanned-label result both lead, through their on-shelf
 * service row, to a holdings screen listing that record's copies. onShelf is shared with the
 * reserve tests. It waits for the service list, taps the row whose text is exactly the on-shelf
 * label, and builds the holdings activity from the Intent that tap started. The test then reads
 * the title and author lines and checks the copy rows through holdRow.
 */
package com.talsara.las;

import static com.talsara.las.LasHoldingsSearchTest.holdRow;
import static com.talsara.TestServer.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.talsara.R;
import com.talsara.TestServer;
import com.talsara.datainfo.DataItem;
import com.talsara.labelsearch.LabelQueryResultActivity;
import com.talsara.mainsearch.MainSearchDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LasDetailViewTest {

	/** Taps the on-shelf service row of a catalogue or label detail and opens the holdings it starts. */
	static LasDetailViewActivity onShelf(Activity from) throws Exception {
		String label = from.getString(R.string.onshelf_access);
		// The wait covers both the layout appearing and the on-shelf row being filled in.
		TestServer.waitFor(() -> from.findViewById(R.id.serviceaccess_layout) != null
				&& text(from.findViewById(R.id.serviceaccess_layout)).contains(label));
		ViewGroup services = (ViewGroup) from.findViewById(R.id.serviceaccess_layout);
		for (int i = 0; i < services.getChildCount(); i++) {
			// The row text must equal the label plus its trailing line break, not merely contain
			// it, so a row that only mentions the label is never tapped.
			if (text(services.getChildAt(i)).equals(label + "\n")) {
				services.getChildAt(i).performClick();
			}
		}
		// Only the next started Intent is taken, so if no row matched there is nothing to build
		// the holdings screen from.
		LasDetailViewActivity holdings = Robolectric.buildActivity(LasDetailViewActivity.class,
				shadowOf(from).getNextStartedActivity()).setup().get();
		TestServer.waitFor(() -> holdings.findViewById(R.id.bookdetail_layout) != null);
		return holdings;
	}

	@Test
	public void catalogueAndLabelDetailsShowTheRecordsHoldings() throws Exception {
		TestServer.start();
		// The catalogue detail of a foreign book, opened as its result row opens it.
		DataItem row = new DataItem();
		row.setUnion_id("u2001");
		row.setType("图书");
		row.setTitle("Java Concurrency Patterns");
		row.setIsn("978-0-13-468599-1");
		row.setDetailAccess("xmlinterface.do?action=detail&id=u2001");
		row.setonShelfAccess("CAS09");
		MainSearchDetailActivity catalogue = Robolectric.buildActivity(MainSearchDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MainSearchDetailActivity.class)
						.putExtra("detailiteminfo", row).putExtra("detailid", "u2001")).setup().get();
		LasDetailViewActivity foreign = onShelf(catalogue);
		String shown = text(foreign.findViewById(R.id.bookdetail_layout));
		assertTrue(shown, shown.contains("题名:  Java Concurrency Patterns\n作者:  Mark Ellis\n"));
		holdRow(foreign, "馆藏地：总馆\n索书号：TP312JA/E45\n状态：在架");
		// A lent copy is drawn in red.
		assertEquals(foreign.getResources().getColor(R.color.red), holdRow(foreign, "状态：借出").getCurrentTextColor());

		Intent scanned = new Intent(RuntimeEnvironment.getApplication(), LabelQueryResultActivity.class)
				.putExtra("scan_result", "9787030654321");
		LasDetailViewActivity label = onShelf(Robolectric.buildActivity(LabelQueryResultActivity.class, scanned).setup().get());
		assertTrue(text(label.findViewById(R.id.bookdetail_layout)).contains("题名:  线性代数\n作者:  张强\n"));
		holdRow(label, "馆藏地：总馆\n索书号：O151.2/Z31\n状态：借出");
	}
}
