/*
 * Drives the reader-account tab of the holdings screen against the test server: log-in checks, the
 * reader's details, loans and holds, renewals and log-out. openTab builds the tab's activity from
 * the same Intent the holdings TabHost uses. login fills the card and password fields and taps the
 * button. shown polls until a section is visible, and loggedIn chains these steps for tests that
 * begin with a reader already logged in. failingServer swaps the HTTP target mid-test for a server
 * that always answers 500, so that the error paths can be reached.
 */
package com.talsara.las;

import static com.talsara.TestServer.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.talsara.R;
import com.talsara.TestServer;

import java.net.InetSocketAddress;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GuokeLasBorrowInfoActivityTest {

	/** Opens the holdings screen's second tab: the tab's activity, started with the Intent the tab uses. */
	private ActivityController<GuokeLasBorrowInfoActivity> openTab() {
		LasSearchActivity holdings = Robolectric.buildActivity(LasSearchActivity.class).setup().get();
		TabHost tabs = holdings.getTabHost();
		tabs.setCurrentTab(1);
		// The tag check confirms that tab 1 is the borrow-info tab before its activity is built,
		// so a reordered TabHost fails here rather than later.
		assertEquals(holdings.getString(R.string.gklasborrowinfo), tabs.getCurrentTabTag());
		return Robolectric.buildActivity(GuokeLasBorrowInfoActivity.class,
				new Intent().setClass(holdings, GuokeLasBorrowInfoActivity.class)).setup();
	}

	private void login(GuokeLasBorrowInfoActivity a, String card, String pwd) {
		((EditText) a.findViewById(R.id.usernoedtv)).setText(card);
		((EditText) a.findViewById(R.id.userpwdedtv)).setText(pwd);
		a.findViewById(R.id.ensuerloginbt).performClick();
	}

	private LinearLayout shown(GuokeLasBorrowInfoActivity a, int id) throws Exception {
		// The view is looked up again on every poll, so a section that is added or shown later is
		// still found, and a section that is present but hidden keeps the wait going.
		TestServer.waitFor(() -> a.findViewById(id) != null && a.findViewById(id).getVisibility() == View.VISIBLE);
		return (LinearLayout) a.findViewById(id);
	}

	private GuokeLasBorrowInfoActivity loggedIn() throws Exception {
		TestServer.start();
		GuokeLasBorrowInfoActivity a = openTab().get();
		// This card and password are the pair the test server accepts. Because shown waits on the
		// loans section, callers can read its rows at once.
		login(a, "L0001", "123456");
		shown(a, R.id.userborrowinfos);
		return a;
	}

	@Test
	public void loginShowsReaderLoansAndHolds() throws Exception {
		TestServer.start();
		ActivityController<GuokeLasBorrowInfoActivity> tab = openTab();
		GuokeLasBorrowInfoActivity a = tab.get();
		String fail = a.getString(R.string.loginfail);
		// A blank password gets the failure Toast with no wait, so it is refused before any
		// request is made. The wrong password and the one with an extra character need a wait for
		// the server's answer.
		login(a, "L0001", " ");
		assertEquals(fail, ShadowToast.getTextOfLatestToast());
		// The reset matters because the next wait ends on any Toast, and a leftover one would end
		// it at once.
		ShadowToast.reset();
		login(a, "L0001", "wrong");
		TestServer.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(fail, ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		login(a, "L0001", "123456#");
		TestServer.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(fail, ShadowToast.getTextOfLatestToast());
		// The login field still being there shows that failed attempts leave the form in place.
		assertNotNull(a.findViewById(R.id.usernoedtv));

		login(a, "L0001", "123456");
		String user = text(shown(a, R.id.userinfos));
		assertTrue(user, user.contains("张明") && user.contains("总馆") && user.contains("20250901-20280831"));
		String loans = text(shown(a, R.id.userborrowinfos));
		// "3. " proves there is at least a third numbered loan row. The due-date label followed by
		// "20" checks that a year is printed right after the label.
		assertTrue(loans, loans.contains("3. ") && loans.contains(a.getString(R.string.article_shouldreturntime) + "20"));
		String holds = text(shown(a, R.id.reserveinfos));
		// (?s) lets . cross line breaks, so the regex scans the whole multi-line text for the
		// valid-date label followed by two eight-digit dates joined by "--".
		assertTrue(holds, holds.contains("1. ") && holds.matches("(?s).*" + a.getString(R.string.reservevaliddate) + "\\d{8}--\\d{8}.*"));

		// Pausing and resuming must keep the loans on screen rather than fall back to the login
		// form.
		tab.pause().resume();
		assertTrue(text(shown(a, R.id.userborrowinfos)).contains("3. "));
	}

	/** Sends the app's http to a server that answers every request with status 500. */
	private static HttpServer failingServer() throws Exception {
		// Port 0 lets the system pick a free port, which is read back below.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", x -> {
			// A response length of -1 sends the status with no body.
			x.sendResponseHeaders(500, -1);
			x.close();
		});
		server.start();
		// Only the proxy port is replaced, so requests reach this server provided the proxy host
		// already points at 127.0.0.1.
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		return server;
	}

	@Test
	public void serverErrorShowsOnTheLoginForm() throws Exception {
		TestServer.start();
		GuokeLasBorrowInfoActivity a = openTab().get();
		// The failing server starts after the tab opens, so only the login request meets the 500.
		HttpServer failing = failingServer();
		login(a, "L0001", "123456");
		TestServer.waitFor(() -> a.getString(R.string.internalservererror).equals(ShadowToast.getTextOfLatestToast()));
		failing.stop(0);
	}

	@Test
	public void renewAsksThenShowsNewDueDateOrRefusal() throws Exception {
		GuokeLasBorrowInfoActivity a = loggedIn();
		LinearLayout loans = (LinearLayout) a.findViewById(R.id.userborrowinfos);
		String due = a.getString(R.string.article_shouldreturntime);
		// rows: title, divider, then loan 1 (B0002), divider, loan 2 (B0011, no renewals left)
		View first = loans.getChildAt(2);
		// Removing the label from the front leaves the due date in the basic ISO form yyyyMMdd,
		// which LocalDate.parse reads below.
		String oldDue = ((TextView) first.findViewById(R.id.article_returntime)).getText().toString().substring(due.length());
		first.findViewById(R.id.article_reborrow).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(ask.isShowing());
		// Confirming the dialog is what sends the renewal. The expected Toast is the success text
		// followed by the old due date moved on 30 days, in the same yyyyMMdd form.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		String newDue = LocalDate.parse(oldDue, DateTimeFormatter.BASIC_ISO_DATE).plusDays(30)
				.format(DateTimeFormatter.BASIC_ISO_DATE);
		TestServer.waitFor(() -> (a.getString(R.string.renewsuccess) + newDue).equals(ShadowToast.getTextOfLatestToast()));

		// Child 4 is the second loan, which has no renewals left, so the Toast carries the
		// server's refusal text.
		loans.getChildAt(4).findViewById(R.id.article_reborrow).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestServer.waitFor(() -> "已超过续借次数".equals(ShadowToast.getTextOfLatestToast()));

		// A server error ends the renewal's wait and shows the error.
		HttpServer failing = failingServer();
		first.findViewById(R.id.article_reborrow).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The wait requires the latest dialog to be a closed progress dialog, which shows the
		// error path dismisses it as well as showing the Toast.
		TestServer.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog && !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(a.getString(R.string.internalservererror), ShadowToast.getTextOfLatestToast());
		failing.stop(0);
	}

	@Test
	public void logoutClearsReaderAndShowsLoginForm() throws Exception {
		GuokeLasBorrowInfoActivity a = loggedIn();
		a.findViewById(R.id.clearuserinfo).performClick();
		assertEquals(a.getString(R.string.clearlasloginsuccess), ShadowToast.getTextOfLatestToast());
		SharedPreferences prefs = a.getSharedPreferences("las_userinfo", 0);
		// Using "x" as the default for user makes this check fail if that key were missing, so the
		// key must be stored as an empty string. The pwd and userid keys may be empty or missing.
		assertEquals("", prefs.getString("user", "x") + prefs.getString("pwd", "") + prefs.getString("userid", ""));
		assertNotNull(a.findViewById(R.id.usernoedtv));
	}
}
