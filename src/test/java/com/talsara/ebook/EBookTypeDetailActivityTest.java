/*
 * Checks the e-book result list against TestServer. A search started on the read screen opens the
 * list. The footer row loads the next page, and searches typed on the list itself refill the same
 * rows. The helpers search and more use widget ids that both screens share, so they act on either
 * screen. title, borrowed from ElectronicBookReadActivityTest, builds a fresh row to read its
 * numbered title. The long test then follows row taps into the web view, the record detail and the
 * home screen, and the short test builds the adapter alone for a book that has only a title.
 */
package com.talsara.ebook;

import static com.talsara.ebook.ElectronicBookReadActivityTest.openList;
import static com.talsara.ebook.ElectronicBookReadActivityTest.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.talsara.R;
import com.talsara.TestServer;
import com.talsara.adapter.EBookTypeDetailAdapter;
import com.talsara.datainfo.DataItem;
import com.talsara.document.DocumentsActivity;
import com.talsara.mainsearch.MainSearchDetailActivity;
import com.talsara.webview.WebViewActivity;
import com.talsara.welcome.TalsaRaActivity;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EBookTypeDetailActivityTest {

	/** Picks the field and searches for value in the screen's search bar. */
	private static void search(android.app.Activity screen, int field, String value) throws Exception {
		((Spinner) screen.findViewById(R.id.ebook_searchtype)).setSelection(field);
		// The condition is already true, so nothing is awaited. The call sits between choosing the
		// field and typing, so that the selection is handled before the text is set.
		TestServer.waitFor(() -> true);
		((AutoCompleteTextView) screen.findViewById(R.id.ebooksearch_value)).setText(value);
		// The click searches with whatever field and text are current at that moment, so the two
		// steps above must come first.
		screen.findViewById(R.id.ebooksearchbutton).performClick();
	}

	/**
	 * Requires exactly one footer view, the load-more row. It taps that row, then waits until the
	 * rows other than footers reach count. For example, a first page of 10 rows grows to 15.
	 * Subtracting the footer count lets the check hold whether or not the footer stays.
	 */
	private static void more(ListView rows, int count) throws Exception {
		assertEquals(1, rows.getFooterViewsCount());
		rows.findViewById(R.id.layout_footer).performClick();
		// Advances the paused main looper by two seconds, so that work the tap posted with a delay
		// runs now.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		TestServer.waitFor(() -> rows.getCount() - rows.getFooterViewsCount() == count);
	}

	@Test
	public void moreInScreenSearchLinksDetailAndTitleButtons() throws Exception {
		TestServer.start();
		ElectronicBookReadActivity read = Robolectric.buildActivity(ElectronicBookReadActivity.class).setup().get();
		read.findViewById(R.id.otherbtn).performClick();
		// getNextStartedActivity removes this intent from the queue, so the next read returns the
		// search's intent.
		assertEquals(DocumentsActivity.class.getName(), shadowOf(read).getNextStartedActivity().getComponent().getClassName());
		// Field 2 with 出版社 gives 15 books in total, and the first page holds 10 of them, as the
		// repeat search below shows.
		search(read, 2, "出版社");
		EBookTypeDetailActivity list = openList(shadowOf(read).getNextStartedActivity());
		ListView rows = (ListView) list.findViewById(R.id.ebooktypelistview);
		assertEquals("共找到15本电子图书", ((TextView) list.findViewById(R.id.resultcount)).getText().toString());
		more(rows, 15);
		// Position 10 is the first row of the second page, and its title carries the 1-based
		// number 11.
		assertEquals("11. 中国近代史纲要", title(rows, 10));

		// A search from the list screen refills its own ListView instead of starting a new screen,
		// so rows stays valid. Field 0 with Java gives 5 rows.
		search(list, 0, "Java");
		TestServer.waitFor(() -> rows.getCount() - rows.getFooterViewsCount() == 5);
		assertEquals("1. Java核心技术精讲", title(rows, 0));

		search(list, 2, "出版社");
		TestServer.waitFor(() -> rows.getCount() - rows.getFooterViewsCount() == 10);
		more(rows, 15);
		assertEquals("11. 中国近代史纲要", title(rows, 10));

		// Row 6 (Java Web开发实战) has an online link, row 1 has none.
		ListAdapter adapter = rows.getAdapter();
		// A null convertView makes the adapter inflate a new row for position 5, the sixth book.
		View linked = adapter.getView(5, null, rows);
		linked.findViewById(R.id.covercontent).performClick();
		Intent web = shadowOf(list).getNextStartedActivity();
		assertEquals("http://www.ebooklibrary.example/read/u5003", web.getStringExtra("online_url"));
		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, web).setup().get();
		assertEquals("http://www.ebooklibrary.example/read/u5003",
				shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
		// The row built for position 5 is reused as convertView for position 0. Because row 0 has
		// no link, tapping its cover must start nothing, which shows that reuse drops the old
		// link.
		adapter.getView(0, linked, rows).findViewById(R.id.covercontent).performClick();
		assertNull(shadowOf(list).getNextStartedActivity());

		// Tapping the icon opens the detail screen with the book's id and its DataItem passed as a
		// Serializable extra.
		adapter.getView(5, null, rows).findViewById(R.id.iconimg).performClick();
		Intent detail = shadowOf(list).getNextStartedActivity();
		assertEquals("u5003", detail.getStringExtra("detailid"));
		assertEquals("Java Web开发实战", ((DataItem) detail.getSerializableExtra("detailiteminfo")).getTitle());
		MainSearchDetailActivity record = Robolectric.buildActivity(MainSearchDetailActivity.class, detail).setup().get();
		// The detail screen has loaded once paperdetailview has children. The text1 hint staying
		// gone shows that a record was found.
		TestServer.waitFor(() -> ((LinearLayout) record.findViewById(R.id.paperdetailview)).getChildCount() > 0);
		assertEquals(View.GONE, record.findViewById(android.R.id.text1).getVisibility());

		list.findViewById(R.id.homebtn).performClick();
		Intent home = shadowOf(list).getNextStartedActivity();
		assertEquals(TalsaRaActivity.class.getName(), home.getComponent().getClassName());
		// Comparing getFlags with equals proves that NEW_TASK is the only flag set.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, home.getFlags());
	}

	@Test
	public void bookWithoutIsbnShowsItsTitle() {
		DataItem book = new DataItem();
		book.setTitle("数学分析");
		// A null parent is accepted here. Position 0 gives the 1-based prefix "1. " even though
		// the book has no ISBN.
		View row = new EBookTypeDetailAdapter(RuntimeEnvironment.getApplication(), Arrays.asList(book)).getView(0, null, null);
		assertEquals("1. 数学分析", ((TextView) row.findViewById(R.id.title)).getText().toString());
	}
}
