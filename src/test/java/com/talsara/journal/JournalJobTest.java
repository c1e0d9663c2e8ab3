/*
 * Tests the e-journal flow end to end: searching, a result list with paging and ticked rows, and
 * adding the ticked journals to the reading list with a summary toast. It then opens a saved
 * journal and deletes all of them. The public helpers are reused across tests. next waits for and
 * builds the next screen, tap clicks a laid-out row, rows waits for the list's data count, and
 * count counts provider rows. The last test wraps LasMobileProvider to record every cursor it
 * returns, then counts the ones still open after the reading screen starts.
 */
package com.talsara.journal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.talsara.R;
import com.talsara.TestServer;
import com.talsara.database.LasMobileProvider;
import com.talsara.datainfo.DataItem;
import com.talsara.webview.WebViewActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class JournalJobTest {

	/** Waits for the activity to start the next screen, checks which, and starts it. */
	public static <T extends Activity> T next(Activity from, Class<T> to) throws Exception {
		// peekNextStartedActivity leaves the intent queued. getNextStartedActivity then removes
		// it, and the class is checked before the screen is built from it.
		TestServer.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(to.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(to, intent).setup().get();
	}

	/** Taps the row at position as the user does. */
	public static void tap(ListView list, int position) {
		shadowOf(list).populateItems();
		// getChildAt indexes only visible children, so the adapter position is shifted by the
		// first visible position. For example, position 10 with position 3 at the top is child 7.
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
	}

	/** Waits until the search's list shows count rows, and returns the list. */
	public static ListView rows(Activity list, int id, int count) throws Exception {
		ListView view = (ListView) list.findViewById(id);
		// ListView wraps its adapter in HeaderViewListAdapter once it has header or footer views.
		// Counting the wrapped adapter leaves the load-more footer out of count.
		TestServer.waitFor(() -> view.getAdapter() instanceof HeaderViewListAdapter
				&& ((HeaderViewListAdapter) view.getAdapter()).getWrappedAdapter().getCount() == count);
		return view;
	}

	@Test
	public void findAddOpenAndDeleteJournals() throws Exception {
		TestServer.start();
		JournalReadingActivity reading = Robolectric.buildActivity(JournalReadingActivity.class).setup().get();
		SearchCJournalActivity search = next(reading, SearchCJournalActivity.class);
		// With no keyword the button only shows the error toast.
		search.findViewById(R.id.journalsearchbutton).performClick();
		assertEquals(search.getString(R.string.error_nokeyword), ShadowToast.getTextOfLatestToast());
		((Spinner) search.findViewById(R.id.journal_searchtype)).setSelection(2);
		TestServer.waitFor(() -> true);
		((TextView) search.findViewById(R.id.journalsearch_value)).setText("编辑部");
		search.findViewById(R.id.journalsearchbutton).performClick();

		// publisher *编辑部*: 11 e-journals; row 7 (力学学报) has no address, row 10 (农业工程学报) is on page 2.
		JournalListActivity found = next(search, JournalListActivity.class);
		// The first page holds 10 rows although text2 reports all 11 found.
		ListView list = rows(found, R.id.journallistview, 10);
		assertEquals(found.getString(R.string.totaljournalcount) + "11",
				((TextView) found.findViewById(android.R.id.text2)).getText().toString());
		// Tapping a row ticks it. Rows 0 and 7 are ticked here, and row 10 is ticked after the
		// next page loads.
		tap(list, 0);
		tap(list, 7);
		// A row view shown for row 0 and reused for row 7, which has no address, opens nothing.
		View recycled = list.getAdapter().getView(7, list.getAdapter().getView(0, null, list), list);
		recycled.findViewById(R.id.item_tv).performClick();
		assertNull(shadowOf(found).peekNextStartedActivity());
		// Besides opening nothing, the reused view's text is no longer clickable, so the tap
		// handler set for row 0 does not carry over.
		assertFalse(recycled.findViewById(R.id.item_tv).isClickable());

		// Rows ticked before "more" stay ticked and are saved.
		found.findViewById(R.id.layout_footer).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// Waits until the second page brings the data rows to 11.
		rows(found, R.id.journallistview, 11);
		tap(list, 10);
		// Row 0's tick survives the reload, both as the list's checked state and on the checkbox
		// of a freshly built row.
		assertTrue(list.isItemChecked(0));
		assertTrue(((CheckBox) list.getAdapter().getView(0, null, list).findViewById(R.id.item_cb)).isChecked());
		found.findViewById(R.id.ensurejournal).performClick();
		reading = next(found, JournalReadingActivity.class);
		// Of the three ticked rows, 2 were added, 1 failed and 0 were repeats. The toast joins the
		// three counts with newlines in that order.
		assertEquals("2" + found.getString(R.string.addsuccessj) + "\n1" + found.getString(R.string.addfailj)
				+ "\n0" + found.getString(R.string.repeatnoadd), ShadowToast.getTextOfLatestToast());

		// Subject 天文学: 天文学报 (saved already, a repeat) and 天文学进展.
		reading.findViewById(R.id.addjournalbt).performClick();
		search = next(reading, SearchCJournalActivity.class);
		AutoCompleteTextView box = (AutoCompleteTextView) search.findViewById(R.id.journalsearch_value);
		// History keeps the search; its last entry clears it.
		assertEquals("编辑部", box.getAdapter().getItem(0));
		box.showDropDown();
		TestServer.waitFor(() -> true);
		box.setListSelection(1);
		box.performCompletion();
		// Completing with the last history entry left the history provider with no rows.
		assertEquals(0, count(search, LasMobileProvider.EJOURNALHISTORY_CONTENT_URI));
		ListView subjects = (ListView) search.findViewById(R.id.journaltypelistview);
		// tap scrolls nothing itself; it only offsets position 25 by the first visible row.
		tap(subjects, 25);
		found = next(search, JournalListActivity.class);
		list = rows(found, R.id.journallistview, 2);
		tap(list, 0);
		tap(list, 1);
		found.findViewById(R.id.ensurejournal).performClick();
		reading = next(found, JournalReadingActivity.class);
		// One journal is new and the other is already saved, so 1 is added and 1 counts as a
		// repeat, leaving 3 saved.
		assertEquals("1" + found.getString(R.string.addsuccessj) + "\n0" + found.getString(R.string.addfailj)
				+ "\n1" + found.getString(R.string.repeatnoadd), ShadowToast.getTextOfLatestToast());

		ListView saved = (ListView) reading.findViewById(android.R.id.list);
		assertEquals(3, saved.getCount());
		// A saved row opens WebViewActivity on that journal's address.
		tap(saved, 0);
		WebView page = (WebView) next(reading, WebViewActivity.class).findViewById(R.id.webview);
		assertEquals("http://www.journals.example/u3007", shadowOf(page).getLastLoadedUrl());

		reading.findViewById(R.id.deletejournalbt).performClick();
		DeleteJournalActivity delete = next(reading, DeleteJournalActivity.class);
		delete.findViewById(R.id.journalselectall_cb).performClick();
		// A user's next tap comes after the list has drawn the ticks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		delete.findViewById(R.id.ensuredeljournal).performClick();
		next(delete, JournalReadingActivity.class);
		// Every saved journal was ticked, so the journal provider ends empty.
		assertEquals(0, count(delete, LasMobileProvider.JOURNAL_CONTENT_URI));
	}

	@Test
	public void shortIssnIsSearchedAsTyped() throws Exception {
		TestServer.start();
		SearchCJournalActivity search = Robolectric.buildActivity(SearchCJournalActivity.class).setup().get();
		((Spinner) search.findViewById(R.id.journal_searchtype)).setSelection(3);
		TestServer.waitFor(() -> true);
		// fewer than four characters of an ISSN: 1005-281X, 化学进展
		((TextView) search.findViewById(R.id.journalsearch_value)).setText("281");
		search.findViewById(R.id.journalsearchbutton).performClick();
		// The three typed characters are sent as they are and still match exactly one journal.
		ListView list = rows(next(search, JournalListActivity.class), R.id.journallistview, 1);
		assertEquals("化学进展", ((DataItem) list.getAdapter().getItem(0)).getTitle());
	}

	@Test
	public void savedJournalsScreenLeavesOneCursorOpen() throws Exception {
		// Holds every cursor the provider returned, in query order, so that their closed state can
		// be checked afterwards.
		List<Cursor> cursors = new ArrayList<Cursor>();
		LasMobileProvider provider = new LasMobileProvider() {
			@Override
			public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
				cursors.add(super.query(uri, columns, selection, args, order));
				return cursors.get(cursors.size() - 1);
			}
		};
		// attachInfo runs the provider's onCreate with the application context. Registering it
		// under AUTHORITY makes every resolver query from the screen come to this instance.
		provider.attachInfo(RuntimeEnvironment.getApplication(), null);
		ShadowContentResolver.registerProviderInternal(LasMobileProvider.AUTHORITY, provider);
		ContentValues journal = new ContentValues();
		journal.put("name", "天文学报");
		// One saved journal gives the reading screen a row to query and show.
		provider.insert(LasMobileProvider.JOURNAL_CONTENT_URI, journal);
		Robolectric.buildActivity(JournalReadingActivity.class).setup();
		// Exactly one cursor is still open, the one the screen keeps showing. Every other cursor
		// it queried has been closed.
		assertEquals(1, cursors.stream().filter(cursor -> !cursor.isClosed()).count());
	}

	public static int count(Activity activity, Uri uri) {
		// Null projection, selection and order return all rows. The cursor is closed before
		// returning, so this helper leaves none open.
		Cursor cursor = activity.getContentResolver().query(uri, null, null, null, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}
}
