/*
 * Walks the database-reading feature end to end against TestServer. It runs a keyword search,
 * first with an empty box and then a filled one, ticks rows across a paged list and saves them. A
 * second search by subject repeats one saved row, then the test opens a saved database in the web
 * view and deletes everything. Each screen comes from next(), which builds the activity that the
 * previous screen started. The added, failed and repeat counts in each toast check what was stored
 * through the provider.
 */
package com.talsara.databaseread;

import static com.talsara.journal.JournalJobTest.count;
import static com.talsara.journal.JournalJobTest.next;
import static com.talsara.journal.JournalJobTest.rows;
import static com.talsara.journal.JournalJobTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.talsara.R;
import com.talsara.TestServer;
import com.talsara.database.LasMobileProvider;
import com.talsara.webview.WebViewActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DatabaseJobTest {

	@Test
	public void findAddOpenAndDeleteDatabases() throws Exception {
		TestServer.start();
		DatabaseReadingActivity reading = Robolectric.buildActivity(DatabaseReadingActivity.class).setup().get();
		SearchCDatabaseActivity search = next(reading, SearchCDatabaseActivity.class);
		search.findViewById(R.id.databasesearchbutton).performClick();
		// Searching with an empty box only shows the no-keyword toast and starts no list.
		assertEquals(search.getString(R.string.error_nokeyword), ShadowToast.getTextOfLatestToast());
		((Spinner) search.findViewById(R.id.database_searchtype)).setSelection(1);
		TestServer.waitFor(() -> true);
		((TextView) search.findViewById(R.id.databasesearch_value)).setText("中心");
		search.findViewById(R.id.databasesearchbutton).performClick();

		// publisher *中心*: 11 databases; row 8 (地理信息资料库) has no address, row 10 (综合学术期刊全文库) is on page 2.
		DatabaseListActivity found = next(search, DatabaseListActivity.class);
		// rows() expects 10 rows, the first page, even though the total line reports 11.
		ListView list = rows(found, R.id.databaselistview, 10);
		assertEquals(found.getString(R.string.totaldatabasecount) + "11",
				((TextView) found.findViewById(android.R.id.text2)).getText().toString());
		tap(list, 0);
		tap(list, 8);
		// A row view shown for row 0 and reused for row 8, which has no address, opens nothing.
		View recycled = list.getAdapter().getView(8, list.getAdapter().getView(0, null, list), list);
		recycled.findViewById(R.id.item_tv).performClick();
		assertNull(shadowOf(found).peekNextStartedActivity());
		assertFalse(recycled.findViewById(R.id.item_tv).isClickable());

		// Rows ticked before "more" stay ticked and are saved.
		found.findViewById(R.id.layout_footer).performClick();
		// Idling two seconds lets the footer's page load finish before rows() counts 11.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		rows(found, R.id.databaselistview, 11);
		tap(list, 10);
		// After the adapter grows, the tick on row 0 survives both in the list's checked state and
		// in a freshly bound checkbox.
		assertTrue(list.isItemChecked(0));
		assertTrue(((CheckBox) list.getAdapter().getView(0, null, list).findViewById(R.id.item_cb)).isChecked());
		found.findViewById(R.id.ensuredatabase).performClick();
		reading = next(found, DatabaseReadingActivity.class);
		// Rows 0, 8 and 10 were ticked: 0 and 10 are saved, 8 fails because it has no address, and
		// none is a repeat, which gives 2, 1 and 0.
		assertEquals("2" + found.getString(R.string.addsuccessdb) + "\n1" + found.getString(R.string.addfaildb)
				+ "\n0" + found.getString(R.string.repeatnoadd), ShadowToast.getTextOfLatestToast());

		// Subject 综合: 综合学术期刊全文库 (saved already, a repeat) and Science Citation Database.
		reading.findViewById(R.id.adddatabasebt).performClick();
		search = next(reading, SearchCDatabaseActivity.class);
		AutoCompleteTextView box = (AutoCompleteTextView) search.findViewById(R.id.databasesearch_value);
		// History keeps the search; its last entry clears it.
		assertEquals("中心", box.getAdapter().getItem(0));
		box.showDropDown();
		TestServer.waitFor(() -> true);
		box.setListSelection(1);
		// Completing with the last entry clears the history, so the history table is left empty.
		box.performCompletion();
		assertEquals(0, count(search, LasMobileProvider.DATABASEHISTORY_CONTENT_URI));
		tap((ListView) search.findViewById(R.id.databasetypelistview), 3);
		found = next(search, DatabaseListActivity.class);
		list = rows(found, R.id.databaselistview, 2);
		tap(list, 0);
		tap(list, 1);
		found.findViewById(R.id.ensuredatabase).performClick();
		reading = next(found, DatabaseReadingActivity.class);
		// Of the two rows ticked, the one saved in the first round counts as a repeat, which gives
		// 1 added, 0 failed and 1 repeat.
		assertEquals("1" + found.getString(R.string.addsuccessdb) + "\n0" + found.getString(R.string.addfaildb)
				+ "\n1" + found.getString(R.string.repeatnoadd), ShadowToast.getTextOfLatestToast());

		ListView saved = (ListView) reading.findViewById(android.R.id.list);
		// 2 rows from the first save plus 1 from the second.
		assertEquals(3, saved.getCount());
		tap(saved, 0);
		WebView page = (WebView) next(reading, WebViewActivity.class).findViewById(R.id.webview);
		// Tapping the first saved row opens the web view on that database's address.
		assertEquals("http://db.example/u6011", shadowOf(page).getLastLoadedUrl());

		reading.findViewById(R.id.deletedatabasebt).performClick();
		DeleteDatabaseActivity delete = next(reading, DeleteDatabaseActivity.class);
		delete.findViewById(R.id.databaseselectall_cb).performClick();
		// A user's next tap comes after the list has drawn the ticks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		delete.findViewById(R.id.ensuredeldatabase).performClick();
		next(delete, DatabaseReadingActivity.class);
		// Select all followed by confirm leaves the database table empty.
		assertEquals(0, count(delete, LasMobileProvider.DATABASE_CONTENT_URI));
	}
}
