/*
 * Covers the general search: from the home screen into the search form, the keyword history, paged
 * and sorted results, the facet side panel, refining within results, and record details with their
 * services, sharing and favourites. search sets the field spinner and the term, taps search, and
 * builds the result screen from the Intent that started. detail and click do the same for records
 * and services. The result screen builds a new adapter for each response, so waitForNewRows treats
 * a changed adapter instance as the sign that an action's response has arrived. rows unwraps the
 * footer adapter so counts leave out the "more" row.
 */
package com.talsara.mainsearch;

import static com.talsara.TestServer.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.talsara.R;
import com.talsara.TestServer;
import com.talsara.datainfo.DataItem;
import com.talsara.document.DocumentsActivity;
import com.talsara.las.LasDetailViewActivity;
import com.talsara.webview.WebViewActivity;
import com.talsara.welcome.TalsaRaActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainSearchTest {

	private static void tap(View view) {
		// Sends a raw down and up at (1,1) instead of calling performClick, so the view's touch
		// listeners see a real touch.
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	/** The result rows without the footer; the screen builds a new adapter for each response. */
	private static ListAdapter rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		// A list with a footer wraps its adapter in HeaderViewListAdapter. The wrapped adapter is
		// returned so its count has no footer and its identity changes with each response.
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	private static void waitForNewRows(ListView list, Runnable action) throws Exception {
		// The adapter is captured before the action. Comparing by reference means even a response
		// with identical rows counts as new.
		ListAdapter before = rows(list);
		action.run();
		TestServer.waitFor(() -> rows(list) != before);
		TestServer.waitFor(() -> true);
	}

	private static String title(ListView list, int row) {
		return ((DataItem) rows(list).getItem(row)).getTitle();
	}

	private static int row(ListView list, String id) {
		int row = 0;
		// The row index is found by union id, because row order changes with sorting and facets.
		while (!id.equals(((DataItem) rows(list).getItem(row)).getUnion_id())) {
			row++;
		}
		return row;
	}

	/** Opens a result's record screen with its icon and waits for the record. */
	private static MainSearchDetailActivity detail(MainSearchResultSlideActivity results, ListView list, String id) throws Exception {
		// A new row view is made from the adapter for that index, and its icon, not the row, is
		// tapped to open the record screen.
		rows(list).getView(row(list, id), null, list).findViewById(R.id.iconimg).performClick();
		Intent open = shadowOf(results).getNextStartedActivity();
		MainSearchDetailActivity detail = Robolectric.buildActivity(MainSearchDetailActivity.class, open).setup().get();
		// The favourite button appears once the record has loaded, so its presence marks the
		// screen as ready.
		TestServer.waitFor(() -> detail.findViewById(R.id.favoriteaction) != null);
		return detail;
	}

	private static Intent click(Activity activity, View view) {
		view.performClick();
		// Returns null when the tap started no activity, which the recycled-row check relies on.
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Searches from the search screen and opens the result screen the search button starts. */
	private static MainSearchResultSlideActivity search(MainSearchActivity form, int field, String term) throws Exception {
		((Spinner) form.findViewById(R.id.mainsearch_sp)).setSelection(field, false);
		TestServer.waitFor(() -> true);
		((TextView) form.findViewById(R.id.mainsearch_tv)).setText(term);
		form.findViewById(R.id.searchbutton).performClick();
		Intent next = shadowOf(form).getNextStartedActivity();
		MainSearchResultSlideActivity results = Robolectric.buildActivity(MainSearchResultSlideActivity.class, next).setup().get();
		ListView list = (ListView) results.findViewById(R.id.listviewresult);
		TestServer.waitFor(() -> rows(list) != null);
		TestServer.waitFor(() -> true);
		return results;
	}

	@Test
	public void searchFromHomeListsHitsAndKeepsHistory() throws Exception {
		TestServer.start();
		TalsaRaActivity home = Robolectric.buildActivity(TalsaRaActivity.class).setup().get();
		// Tapping the home search box must open the search form exactly once, as the null check
		// below confirms.
		tap(home.findViewById(R.id.mainsearch_tv));
		Intent open = shadowOf(home).getNextStartedActivity();
		assertEquals(MainSearchActivity.class.getName(), open.getComponent().getClassName());
		assertNull(shadowOf(home).getNextStartedActivity());

		ActivityController<MainSearchActivity> controller = Robolectric.buildActivity(MainSearchActivity.class, open).setup();
		MainSearchActivity form = controller.get();
		form.findViewById(R.id.searchbutton).performClick();
		// An empty term is refused with a Toast before any result screen opens.
		assertEquals(form.getString(R.string.error_nokeyword), ShadowToast.getTextOfLatestToast());

		search(form, 0, "线性代数");
		// Searching "java" twice checks that the history keeps one entry per word, with the most
		// recent first.
		search(form, 1, "java");
		MainSearchResultSlideActivity results = search(form, 1, "java");
		// The hint shows the server's total, 8 here, and the list holds all 8 rows.
		assertEquals("共检索到 8 条结果", ((TextView) results.findViewById(R.id.orderspinner)).getText().toString());
		assertEquals(8, rows((ListView) results.findViewById(R.id.listviewresult)).getCount());

		// The history is reloaded on resume, which is why the adapter is read only after this.
		controller.pause().resume();
		AutoCompleteTextView box = (AutoCompleteTextView) form.findViewById(R.id.mainsearch_tv);
		ListAdapter history = box.getAdapter();
		assertEquals("java", history.getItem(0));
		assertEquals("线性代数", history.getItem(1));
		assertEquals(form.getString(R.string.clearhistorysearch), history.getItem(2));
		box.showDropDown();
		TestServer.waitFor(() -> true);
		// Index 2 is the clear entry. Completing with it empties the box, and after the next
		// resume the history has no entries at all, not even the clear entry.
		box.setListSelection(2);
		TestServer.waitFor(() -> true);
		box.performCompletion();
		assertEquals("", box.getText().toString());
		controller.pause().resume();
		assertEquals(0, box.getAdapter().getCount());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void resultsPageSortRefineAndFacet() throws Exception {
		TestServer.start();
		MainSearchActivity form = Robolectric.buildActivity(MainSearchActivity.class).setup().get();
		MainSearchResultSlideActivity results = search(form, 0, "工程技术");
		ListView list = (ListView) results.findViewById(R.id.listviewresult);
		TextView hint = (TextView) results.findViewById(R.id.orderspinner);
		// Stripping non-digits turns "共检索到 15 条结果" into 15. The total must span more than one page
		// but no more than two, so a single "more" tap loads the rest.
		int hits = Integer.parseInt(hint.getText().toString().replaceAll("\\D", ""));
		assertTrue(hits > 10 && hits <= 20);
		assertEquals(10, rows(list).getCount());
		// Ten rows plus one footer mark a first page with more records to come.
		assertEquals(1, list.getFooterViewsCount());
		View more = results.findViewById(R.id.layout_footer);

		waitForNewRows(list, () -> {
			more.performClick();
			// The footer shows the loading text as soon as it is tapped, before the response
			// arrives.
			assertEquals(results.getString(R.string.loading), ((TextView) more.findViewById(R.id.listview_footertv)).getText().toString());
			// Moving the clock on two seconds lets delayed work around the footer run.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		});
		// After the second page every hit is listed and the footer is gone.
		assertEquals(hits, rows(list).getCount());
		assertEquals(0, list.getFooterViewsCount());
		TestServer.draw(results);

		// Sort option 2 starts again from page 1: a journal comes first, and the 10-row page and
		// its footer return.
		waitForNewRows(list, () -> ((Spinner) results.findViewById(R.id.order_spinner)).setSelection(2, false));
		assertEquals("Journal of Software Engineering", title(list, 0));
		assertEquals(10, rows(list).getCount());
		assertEquals(1, list.getFooterViewsCount());

		waitForNewRows(list, () -> {
			more.performClick();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		});
		View panel = results.findViewById(R.id.search_resultlist);
		// The home button slides the result panel aside to show the facets, so after a second its
		// left edge is past 0.
		results.findViewById(R.id.homebtn).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(panel.getLeft() > 0);
		ExpandableListView facets = (ExpandableListView) results.findViewById(R.id.fenmianlistview);
		ExpandableListAdapter groups = facets.getExpandableListAdapter();
		int group = 0;
		// The facet groups are scanned for "class", then that group's children for the journal
		// type. Each child is a pair of name and count.
		while (!"class".equals(groups.getGroup(group))) {
			group++;
		}
		int child = 0;
		while (!"期刊".equals(((String[]) groups.getChild(group, child))[0])) {
			child++;
		}
		String journals = ((String[]) groups.getChild(group, child))[1];
		// A child is clicked at its flat list position, computed from the packed group and child
		// position.
		int flat = facets.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
		waitForNewRows(list, () -> facets.performItemClick(null, flat, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Choosing a facet slides the panel back and lists only that facet's records. The row
		// count equalling the facet's count shows they fit on one page.
		assertEquals(0, panel.getLeft());
		assertEquals("共检索到 " + journals + " 条结果", hint.getText().toString());
		assertEquals(Integer.parseInt(journals), rows(list).getCount());

		((Spinner) results.findViewById(R.id.main_secondsearchtypesp)).setSelection(1, false);
		TextView refine = (TextView) results.findViewById(R.id.main_secondsearchautotv);
		// The touch and the focus make the refine box the current focus before the text goes in.
		tap(refine);
		shadowOf(results).setCurrentFocus(refine);
		refine.setText("计算机");
		waitForNewRows(list, () -> results.findViewById(R.id.main_secondsearchbutton).performClick());
		// Refining within the journals leaves a single record.
		assertEquals("共检索到 1 条结果", hint.getText().toString());
		assertEquals("计算机学报", title(list, 0));

		results.findViewById(R.id.otherbtn).performClick();
		Intent downloads = shadowOf(results).getNextStartedActivity();
		DocumentsActivity documents = Robolectric.buildActivity(DocumentsActivity.class, downloads).setup().get();
		// The downloads button opens the documents screen on its second tab.
		assertEquals(1, documents.getTabHost().getCurrentTab());
	}

	@Test
	public void recordDetailServicesShareDoubanAndFavourite() throws Exception {
		TestServer.start();
		MainSearchActivity form = Robolectric.buildActivity(MainSearchActivity.class).setup().get();
		MainSearchResultSlideActivity results = search(form, 1, "java");
		ListView list = (ListView) results.findViewById(R.id.listviewresult);
		View onlineRow = rows(list).getView(row(list, "u5003"), null, list);
		// Tapping an online record's content opens the web view with its reading URL.
		Intent online = click(results, onlineRow.findViewById(R.id.resultcontent));
		assertEquals(WebViewActivity.class.getName(), online.getComponent().getClassName());
		assertEquals("http://www.ebooklibrary.example/read/u5003", online.getStringExtra("online_url"));
		// The online row's view is passed as convertView for a print record, and its content tap
		// then starts nothing, so the online link does not carry over to a reused view.
		View recycled = rows(list).getView(row(list, "u1001"), onlineRow, list);
		assertNull(click(results, recycled.findViewById(R.id.resultcontent)));

		MainSearchDetailActivity ebook = detail(results, list, "u5003");
		// The third service row of the ebook detail opens the same URL as the result list did.
		View service = ((ViewGroup) ebook.findViewById(R.id.serviceaccess_layout)).getChildAt(2);
		assertEquals(online.getStringExtra("online_url"), click(ebook, service).getStringExtra("online_url"));

		MainSearchDetailActivity book = detail(results, list, "u1001");
		String shown = text(book.findViewById(R.id.paperdetailview));
		assertTrue(shown, shown.contains("标题:  Java程序设计教程\n"));
		assertTrue(shown, shown.contains("出版社:  清华大学出版社\n"));
		// On a print book the third service row opens the holdings screen, passing the base code
		// and the title.
		Intent shelf = click(book, ((ViewGroup) book.findViewById(R.id.serviceaccess_layout)).getChildAt(2));
		assertEquals(LasDetailViewActivity.class.getName(), shelf.getComponent().getClassName());
		assertEquals("CAS01", shelf.getStringExtra("lassearchbase"));
		assertEquals("Java程序设计教程", shelf.getStringExtra("lastitle"));
		// Building the holdings screen from that Intent checks that it starts with those extras.
		Robolectric.buildActivity(LasDetailViewActivity.class, shelf).setup();
		Intent share = click(book, book.findViewById(R.id.sharecontent));
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("标题:Java程序设计教程\n"));
		assertEquals("http://book.douban.com/isbn/9787302523451",
				click(book, book.findViewById(R.id.doubanread)).getStringExtra("online_url"));

		Button favourite = (Button) book.findViewById(R.id.favoriteaction);
		favourite.performClick();
		// The test waits on the button text and then reads the Toast, so both must agree once the
		// favourite change completes.
		TestServer.waitFor(() -> favourite.getText().toString().equals(book.getString(R.string.removefromfavorite)));
		assertEquals(book.getString(R.string.addtofavoritesucc), ShadowToast.getTextOfLatestToast());
		favourite.performClick();
		TestServer.waitFor(() -> favourite.getText().toString().equals(book.getString(R.string.addtofavorite)));
		assertEquals(book.getString(R.string.removefromfavoritesucc), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void hyphenatedIsbnFindsItsBook() throws Exception {
		TestServer.start();
		MainSearchActivity form = Robolectric.buildActivity(MainSearchActivity.class).setup().get();
		// A hyphenated ISBN, searched through the ISBN field, still finds exactly one record.
		MainSearchResultSlideActivity results = search(form, MainSearchActivity.ISSBN_INDEX, "978-7-302-52345-1");
		assertEquals("共检索到 1 条结果", ((TextView) results.findViewById(R.id.orderspinner)).getText().toString());
		assertEquals("Java程序设计教程", title((ListView) results.findViewById(R.id.listviewresult), 0));
	}
}
