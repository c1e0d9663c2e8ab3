/*
 * Checks reserving a lent copy from two detail screens, a label result's holdings and a new-book
 * detail, under four reader states. logIn logs a reader in on a new loans tab and waits until the
 * saved preferences hold that card. reserve taps the lent row's reserve link and returns whichever
 * Toast follows, confirming the dialog first when the tap alone gave no Toast. Each state is
 * checked on both screens before switching to the next reader, and the successful reservations
 * come last.
 */
package com.talsara.las;

import static com.talsara.las.LasDetailViewTest.onShelf;
import static com.talsara.las.LasHoldingsSearchTest.holdRow;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.talsara.R;
import com.talsara.TestServer;
import com.talsara.datainfo.BookDataItem;
import com.talsara.labelsearch.LabelQueryResultActivity;
import com.talsara.newbook.NewBookDetailActivity;
import com.talsara.newbook.NewBookRecommendActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LasReserveTest {

	/** Logs the reader in on the loans tab, logging the previous one out first. */
	private static void logIn(String card, String password) throws Exception {
		GuokeLasBorrowInfoActivity loans = Robolectric.buildActivity(GuokeLasBorrowInfoActivity.class).setup().get();
		// A missing login field means a reader is still logged in, so that reader is cleared first
		// to bring the form back.
		if (loans.findViewById(R.id.usernoedtv) == null) {
			loans.findViewById(R.id.clearuserinfo).performClick();
		}
		((EditText) loans.findViewById(R.id.usernoedtv)).setText(card);
		((EditText) loans.findViewById(R.id.userpwdedtv)).setText(password);
		loans.findViewById(R.id.ensuerloginbt).performClick();
		SharedPreferences saved = loans.getSharedPreferences("las_userinfo", 0);
		// The method waits on the saved userid rather than on a Toast, so it returns only once the
		// login has been stored.
		TestServer.waitFor(() -> card.equals(saved.getString("userid", "")));
	}

	/** Taps the reserve link of the on-loan row and, when asked, confirms; gives the Toast shown. */
	private static String reserve(Activity detail) throws Exception {
		// The reset stops a Toast from an earlier call being read as this call's answer.
		ShadowToast.reset();
		((View) holdRow(detail, "状态：借出").getParent()).findViewById(R.id.article_reserve).performClick();
		// A Toast straight after the tap means the request was refused before any dialog, as
		// happens when no reader is logged in.
		if (ShadowToast.getTextOfLatestToast() == null) {
			AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
			// The dialog text must be the re-reserve prompt, and confirming it sends the request.
			assertEquals(detail.getString(R.string.lasrereservecontent), shadowOf(ask).getMessage().toString());
			ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			TestServer.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		}
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void reserveNeedsLoginAndAReaderOfTheItemsLibrary() throws Exception {
		TestServer.start();
		// 线性代数 (B0007, 总馆, lent to L0002 and held by L0001) from the label result's holdings.
		Intent scanned = new Intent(RuntimeEnvironment.getApplication(), LabelQueryResultActivity.class)
				.putExtra("scan_result", "9787030654321");
		Activity holdings = onShelf(Robolectric.buildActivity(LabelQueryResultActivity.class, scanned).setup().get());
		// Java程序设计教程 (B0002, 总馆, lent to L0001) from the new-book list's detail.
		NewBookRecommendActivity feed = Robolectric.buildActivity(NewBookRecommendActivity.class).setup().get();
		ListView list = (ListView) feed.findViewById(R.id.newbooklistview);
		TestServer.waitFor(() -> list.getAdapter() != null);
		ListAdapter rows = list.getAdapter();
		int row = 0;
		// The new-book list is scanned by title, because its row order is set by the server's
		// feed.
		while (!"Java程序设计教程".equals(((BookDataItem) rows.getItem(row)).getTitle())) {
			row++;
		}
		// A null view is passed, and the click is handled by position.
		list.performItemClick(null, row, row);
		Activity newBook = Robolectric.buildActivity(NewBookDetailActivity.class, shadowOf(feed).getNextStartedActivity()).setup().get();
		TestServer.waitFor(() -> newBook.findViewById(R.id.bookdetail_layout) != null);

		String login = holdings.getString(R.string.shouldloginfirst);
		// With no reader logged in, both screens answer with the login-first Toast.
		assertEquals(login, reserve(holdings));
		assertEquals(login, reserve(newBook));
		logIn("L0002", "abc123");
		// The norighttorenew text is the expected answer for the second reader on both copies.
		String otherLibrary = holdings.getString(R.string.norighttorenew);
		assertEquals(otherLibrary, reserve(holdings));
		assertEquals(otherLibrary, reserve(newBook));
		logIn("L0001", "123456");
		// The first reader already holds one copy and has borrowed the other, so the server's own
		// refusal texts come back.
		assertEquals("您已预约该册", reserve(holdings));
		assertEquals("该册已由您借阅", reserve(newBook));
		logIn("L0003", "888888");
		// The third reader neither holds nor has borrowed either copy, so both reservations
		// succeed.
		String done = holdings.getString(R.string.reservesuccess);
		assertEquals(done, reserve(holdings));
		assertEquals(done, reserve(newBook));
	}
}
