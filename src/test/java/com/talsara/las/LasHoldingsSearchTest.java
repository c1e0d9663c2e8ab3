/*
 * Walks the holdings-search flow: the search tab with its keyword history, paged results with
 * covers, and the record detail with copy states, favourites, sharing and the reading link. The
 * helpers stand in for the app's own navigation. search picks a base radio button and builds the
 * result screen from the Intent the search button started. openRow finds a row by its item's title
 * and builds the detail screen that the click starts. holdRow, also used by other tests, finds a
 * copy row on any detail screen. favorites counts the saved holdings favourites straight from the
 * content provider.
 */
package com.talsara.las;

import static com.talsara.TestServer.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talsara.R;
import com.talsara.TestServer;
import com.talsara.database.LasMobileProvider;
import com.talsara.datainfo.BookDataItem;
import com.talsara.newbook.NewBookDetailActivity;
import com.talsara.webview.WebViewActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LasHoldingsSearchTest {

	/** The shown row of the hold line containing the state, from a detail screen. */
	static TextView holdRow(Activity detail, String line) {
		// Copy rows are children of bookdetail_layout. Children with no titlecontent view are
		// skipped by the null check.
		ViewGroup rows = (ViewGroup) detail.findViewById(R.id.bookdetail_layout);
		for (int i = 0; i < rows.getChildCount(); i++) {
			TextView t = (TextView) rows.getChildAt(i).findViewById(R.id.titlecontent);
			if (t != null && t.getText().toString().contains(line)) {
				return t;
			}
		}
		// The error message includes the whole layout text, so a failure shows what was there when
		// no row matched.
		throw new AssertionError(line + " not in " + text(rows));
	}

	private static GuokeLasSearchActivity searchTab(LasSearchActivity holdings) {
		// Each call builds a new search tab, which sees the history as it has been saved so far.
		return Robolectric.buildActivity(GuokeLasSearchActivity.class,
				new Intent().setClass(holdings, GuokeLasSearchActivity.class)).setup().get();
	}

	private static LasSearchResultActivity search(GuokeLasSearchActivity form, int base, String word) {
		form.findViewById(base).performClick();
		((AutoCompleteTextView) form.findViewById(R.id.lassearch_value)).setText(word);
		form.findViewById(R.id.buttonsearch).performClick();
		return Robolectric.buildActivity(LasSearchResultActivity.class, shadowOf(form).getNextStartedActivity()).setup().get();
	}

	private static NewBookDetailActivity openRow(LasSearchResultActivity results, ListView list, String title) throws Exception {
		for (int i = 0; i < rows(list); i++) {
			// Rows are matched by the adapter's item, not by the drawn view. The click still needs
			// the drawn child at the same index.
			if (title.equals(((BookDataItem) list.getAdapter().getItem(i)).getTitle())) {
				list.performItemClick(list.getChildAt(i), i, i);
				Intent next = shadowOf(results).getNextStartedActivity();
				// The extra must carry the same datatype value that favorites() filters on, so
				// that favourites saved from this detail are counted.
				assertEquals("馆藏", next.getStringExtra("lasfavtype"));
				NewBookDetailActivity detail = Robolectric.buildActivity(NewBookDetailActivity.class, next).setup().get();
				TestServer.waitFor(() -> detail.findViewById(R.id.bookdetail_layout) != null);
				return detail;
			}
		}
		throw new AssertionError(title + " not listed");
	}

	private static int rows(ListView list) {
		// The adapter's count includes footer views such as the "more" row, so they are
		// subtracted: 10 rows plus one footer give 10.
		return list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	private static void idleFor(long ms) {
		// Moves the main looper's clock forward, so work posted with a delay of up to ms runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static int favorites() {
		// Only rows of the holdings datatype are counted, so favourites of other kinds leave the
		// checks unaffected.
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
				LasMobileProvider.FAVORITE_CONTENT_URI, null, "datatype=?", new String[] { "馆藏" }, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void searchListsMoreAndOpensDetailWithHoldings() throws Exception {
		TestServer.start();
		LasSearchActivity holdings = Robolectric.buildActivity(LasSearchActivity.class).setup().get();
		assertEquals(holdings.getString(R.string.gklassearchtitle), holdings.getTabHost().getCurrentTabTag());
		GuokeLasSearchActivity form = searchTab(holdings);
		// An empty keyword is refused with a Toast before any search starts.
		form.findViewById(R.id.buttonsearch).performClick();
		assertEquals(form.getString(R.string.error_nokeyword), ShadowToast.getTextOfLatestToast());
		ListView foreign = (ListView) search(form, R.id.radioforeign, "java").findViewById(R.id.laslistviewresult);
		TestServer.waitFor(() -> foreign.getAdapter() != null);
		// populateItems lays out the list so that getChildAt returns drawn rows.
		shadowOf(foreign).populateItems();
		assertEquals(2, rows(foreign));
		assertEquals("1. Machine Learning with Java\nDaniel Ross2020\n", text(foreign.getChildAt(0)));
		LasSearchResultActivity results = search(form, R.id.radiocn, "2");

		// The history offers both words and the clear entry; choosing the clear entry, after a filter, empties it.
		AutoCompleteTextView word = (AutoCompleteTextView) searchTab(holdings).findViewById(R.id.lassearch_value);
		// The three entries are the two searched words plus the clear entry, which comes last.
		assertEquals(3, word.getAdapter().getCount());
		assertEquals(form.getString(R.string.clearhistorysearch), word.getAdapter().getItem(2));
		word.setText("j");
		// Filtering with "j" keeps only the word that starts with it, and the clear entry drops
		// out too.
		TestServer.waitFor(() -> word.getAdapter().getCount() == 1);
		word.setText("");
		TestServer.waitFor(() -> word.getAdapter().getCount() == 3);
		word.showDropDown();
		TestServer.waitFor(() -> true);
		ListView choices = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// Position 2 is the clear entry. Choosing it empties both the adapter and the stored
		// history that is checked next.
		choices.performItemClick(choices.getChildAt(2), 2, 2);
		TestServer.waitFor(() -> word.getAdapter().getCount() == 0);
		Cursor history = form.getContentResolver().query(LasMobileProvider.LASHISTORY_CONTENT_URI, null, null, null, null);
		assertEquals(0, history.getCount());
		history.close();

		ListView list = (ListView) results.findViewById(R.id.laslistviewresult);
		// The server reports 11 records, but the first page holds only 10 rows, so the footer
		// stays.
		TestServer.waitFor(() -> list.getAdapter() != null && rows(list) == 10);
		assertEquals("共检索到 11 条馆藏记录", ((TextView) results.findViewById(android.R.id.text2)).getText().toString());
		shadowOf(list).populateItems();
		assertEquals("1. 机器学习基础\n吴昊, 郑洁2023\n", text(list.getChildAt(0)));
		ImageView cover = (ImageView) list.getChildAt(0).findViewById(R.id.lashold_cover);
		// The wait ends only once a decoded bitmap 120 pixels wide is set, not any other drawable.
		TestServer.waitFor(() -> cover.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) cover.getDrawable()).getBitmap().getWidth() == 120);
		// "more" tapped twice while it loads: the first tap brings row 11 and drops the footer,
		// the second finds nothing past the end.
		View more = results.findViewById(R.id.layout_footer);
		more.performClick();
		idleFor(1000);
		more.performClick();
		idleFor(1000);
		// After both taps there are 11 rows and no footer, so the second tap loaded nothing twice.
		TestServer.waitFor(() -> rows(list) == 11 && list.getFooterViewsCount() == 0);
		// With every record loaded, drawing the list and running the looper is what leads to the
		// no-more-data Toast awaited below.
		TestServer.draw(results);
		idleFor(1000);
		TestServer.waitFor(() -> results.getString(R.string.nomoreopacdata).equals(ShadowToast.getTextOfLatestToast()));

		NewBookDetailActivity detail = openRow(results, list, "Java程序设计教程");
		assertEquals("馆藏详情", ((TextView) detail.findViewById(R.id.titlename)).getText().toString());
		String shown = text(detail.findViewById(R.id.bookdetail_layout));
		for (String line : new String[] { "题名:  Java程序设计教程", "作者:  王明, 李华", "出版发行:  清华大学出版社", "摘要:  本书系统介绍" }) {
			assertTrue(shown, shown.contains(line));
		}
		TextView onShelf = holdRow(detail, "馆藏地：总馆\n索书号：TP312JA/W21\n状态：在架");
		// Copy states use different colours: black for on shelf, red for lent and green for in
		// processing.
		assertEquals(detail.getResources().getColor(R.color.black), onShelf.getCurrentTextColor());
		TextView onLoan = holdRow(detail, "状态：借出");
		assertEquals(detail.getResources().getColor(R.color.red), onLoan.getCurrentTextColor());
		// A lent copy offers the reserve link.
		assertEquals(View.VISIBLE, ((View) onLoan.getParent()).findViewById(R.id.article_reserve).getVisibility());

		Button favorite = (Button) detail.findViewById(R.id.favoritebt);
		// Adding a favourite gives one saved row and flips the button to remove, and removing it
		// brings the count back to zero.
		favorite.performClick();
		TestServer.waitFor(() -> detail.getString(R.string.addtofavoritesucc).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, favorites());
		assertEquals(detail.getString(R.string.removefromfavorite), favorite.getText().toString());
		favorite.performClick();
		TestServer.waitFor(() -> detail.getString(R.string.removefromfavoritesucc).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, favorites());

		detail.findViewById(R.id.sharecontent).performClick();
		// The shared text starts with the title line and has no spaces after the colon, unlike the
		// detail shown on screen.
		assertTrue(shadowOf(detail).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT).startsWith("题名:Java程序设计教程\n"));
		detail.findViewById(R.id.doubanread).performClick();
		Intent douban = shadowOf(detail).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), douban.getComponent().getClassName());
		// The reading link opens the in-app web view with a URL built from the record's ISBN
		// digits.
		assertEquals("http://book.douban.com/isbn/9787302523451", douban.getStringExtra("online_url"));

		// The result list stays usable after one detail has opened, so a second row is opened from
		// it.
		TextView processing = holdRow(openRow(results, list, "有机化学实验"), "状态：加工中");
		assertEquals(detail.getResources().getColor(R.color.green), processing.getCurrentTextColor());
	}
}
