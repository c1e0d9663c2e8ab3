/*
 * Robolectric tests for the new-book list screen and the detail screen it opens, run after
 * TestServer.start(). Each test begins with open(), which builds the list activity, waits until
 * its ListView has an adapter and lays the rows out, so rows can be read by position. The first
 * test covers the first page, the footer that loads more, and the button to the web view. The
 * second follows one row into NewBookDetailActivity, built from the intent the row click produced,
 * and works its favorite, share and web-link buttons.
 */
package com.talsara.newbook;

import static com.talsara.TestServer.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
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
public class NewBookRecommendTest {

	/**
	 * Counts book rows only. The adapter of a ListView with footers also counts the footer views,
	 * so with the load-more footer showing, a page of 10 books gives 11 from getCount and 10 here.
	 * Header views are not subtracted, so this assumes the list has none.
	 */
	private static int rows(ListView list) {
		return list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	private static NewBookRecommendActivity open() throws Exception {
		TestServer.start();
		NewBookRecommendActivity feed = Robolectric.buildActivity(NewBookRecommendActivity.class).setup().get();
		ListView list = (ListView) feed.findViewById(R.id.newbooklistview);
		// Polling for a non-null adapter is how the test waits for the data to arrive.
		// populateItems then has Robolectric measure and lay out the rows, so getChildAt can
		// return row views.
		TestServer.waitFor(() -> list.getAdapter() != null);
		shadowOf(list).populateItems();
		return feed;
	}

	@Test
	public void feedShowsTenThenMoreAndOpensDouban() throws Exception {
		NewBookRecommendActivity feed = open();
		ListView list = (ListView) feed.findViewById(R.id.newbooklistview);
		assertEquals(10, rows(list));
		assertEquals("1. 有机化学实验\n孙丽2022\n", text(list.getChildAt(0)));
		ImageView cover = (ImageView) list.getChildAt(1).findViewById(R.id.book_cover);
		TestServer.waitFor(() -> cover.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) cover.getDrawable()).getBitmap().getWidth() == 120);
		// The footer click asks for more rows. Idling the main looper for 2 seconds lets any
		// delayed work run, and the poll then waits for the 11th row. The test requires the footer
		// to be gone once that row is in.
		feed.findViewById(R.id.layout_footer).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		TestServer.waitFor(() -> rows(list) == 11);
		assertEquals(0, list.getFooterViewsCount());

		Button douban = (Button) feed.findViewById(R.id.otherbtn);
		assertEquals(View.VISIBLE, douban.getVisibility());
		douban.performClick();
		Intent web = shadowOf(feed).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://book.douban.com", web.getStringExtra("online_url"));
	}

	@Test
	public void rowOpensDetailWithFavoriteShareAndDouban() throws Exception {
		NewBookRecommendActivity feed = open();
		ListView list = (ListView) feed.findViewById(R.id.newbooklistview);
		// Position and id 3 select the fourth book. Robolectric only records the started intent
		// and launches nothing, so the detail activity is built here from that same intent.
		list.performItemClick(list.getChildAt(3), 3, 3);
		Intent next = shadowOf(feed).getNextStartedActivity();
		assertEquals("新书", next.getStringExtra("lasfavtype"));
		NewBookDetailActivity detail = Robolectric.buildActivity(NewBookDetailActivity.class, next).setup().get();
		TestServer.waitFor(() -> detail.findViewById(R.id.bookdetail_layout) != null);
		assertEquals(detail.getString(R.string.newbooktitledetail), ((TextView) detail.findViewById(R.id.titlename)).getText().toString());
		// This is the first holding's text as it shows on screen. The same text must later appear
		// in favodata7 of the saved favorite, while the second holding shows as on the shelf.
		String hold1 = "馆藏地：总馆\n索书号：TP181/W88\n状态：借出";
		String shown = text(detail.findViewById(R.id.bookdetail_layout));
		assertTrue(shown, shown.contains("题名:  机器学习基础\n作者:  吴昊, 郑洁\n出版发行:  电子工业出版社\n"));
		assertTrue(shown, shown.contains(hold1) && shown.contains("状态：在架"));

		Button favorite = (Button) detail.findViewById(R.id.favoritebt);
		// The first click adds the book. The saved row is read straight from the content provider,
		// checking its type, title and stored first holding. The count of 1 relies on the
		// favorites table starting empty in this test's fresh application.
		favorite.performClick();
		TestServer.waitFor(() -> detail.getString(R.string.addtofavoritesucc).equals(ShadowToast.getTextOfLatestToast()));
		Cursor saved = detail.getContentResolver().query(LasMobileProvider.FAVORITE_CONTENT_URI,
				new String[] { "datatype", "name", "favodata7" }, null, null, null);
		assertEquals(1, saved.getCount());
		saved.moveToFirst();
		assertEquals("新书", saved.getString(0));
		assertEquals("机器学习基础", saved.getString(1));
		assertEquals(hold1, saved.getString(2));
		saved.close();
		// A second click on the same button removes the favorite, and the label returns to the add
		// text, so one button toggles both ways.
		favorite.performClick();
		TestServer.waitFor(() -> detail.getString(R.string.removefromfavoritesucc).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(detail.getString(R.string.addtofavorite), favorite.getText().toString());

		detail.findViewById(R.id.sharecontent).performClick();
		// The share text starts with the title line, with no spaces after the colon, unlike the
		// detail view.
		assertTrue(shadowOf(detail).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT).startsWith("题名:机器学习基础\n"));
		detail.findViewById(R.id.doubanread).performClick();
		// The web link carries the book's 13-digit ISBN.
		assertEquals("http://book.douban.com/isbn/9787121456789", shadowOf(detail).getNextStartedActivity().getStringExtra("online_url"));
	}
}
