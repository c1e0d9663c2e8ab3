/*
 * Tests the e-book read screen: its subject list, keyword search and the search history, plus the
 * list screen each of these opens. openList and title are package helpers that
 * EBookTypeDetailActivityTest reuses. openList builds the started list screen and waits for
 * loading to finish, and title inflates a fresh row to read its text. The single test must run in
 * this order, because history saved by the first search is read back by the screens built after
 * it.
 */
package com.talsara.ebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talsara.R;
import com.talsara.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ElectronicBookReadActivityTest {

	/** Starts the e-book list the read screen asked for and waits until its rows show. */
	static EBookTypeDetailActivity openList(Intent next) throws Exception {
		EBookTypeDetailActivity list = Robolectric.buildActivity(EBookTypeDetailActivity.class, next).setup().get();
		// Loading is done only when both hold: the list is visible and the getdatalayout progress
		// layout is gone.
		TestServer.waitFor(() -> list.findViewById(R.id.ebooktypelistview).getVisibility() == View.VISIBLE
				&& list.findViewById(R.id.getdatalayout).getVisibility() == View.GONE);
		return list;
	}

	/**
	 * A null convertView forces a newly inflated row, so the title comes from the adapter's data
	 * for that position, not from a recycled child. The text carries a 1-based number prefix.
	 */
	static String title(ListView rows, int position) {
		return ((TextView) rows.getAdapter().getView(position, null, rows).findViewById(R.id.title)).getText().toString();
	}

	@Test
	public void subjectsAndSearchListTheMatchingEBooks() throws Exception {
		TestServer.start();
		ElectronicBookReadActivity read = Robolectric.buildActivity(ElectronicBookReadActivity.class).setup().get();
		ListView subjects = (ListView) read.findViewById(R.id.elecbookreadlv);
		// The subject list always shows 37 entries, with no network call needed.
		assertEquals(37, subjects.getAdapter().getCount());
		read.findViewById(R.id.ebooksearchbutton).performClick();
		// An empty keyword only shows the error toast and starts no screen.
		assertEquals(read.getString(R.string.error_nokeyword), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(read).getNextStartedActivity());

		((AutoCompleteTextView) read.findViewById(R.id.ebooksearch_value)).setText(" Java ");
		read.findViewById(R.id.ebooksearchbutton).performClick();
		EBookTypeDetailActivity found = openList(shadowOf(read).getNextStartedActivity());
		ListView rows = (ListView) found.findViewById(R.id.ebooktypelistview);
		assertEquals("电子图书检索", ((TextView) found.findViewById(R.id.titlename)).getText().toString());
		assertEquals("共找到5本电子图书", ((TextView) found.findViewById(R.id.resultcount)).getText().toString());
		assertEquals(5, rows.getAdapter().getCount());
		assertEquals("3. Java Web开发实战", title(rows, 2));
		// getChildAt reads laid-out rows. Row 0 has a cover on the server, which loads as a bitmap
		// 120 pixels wide. Row 1 has none and keeps the nobookimg placeholder.
		ImageView cover = (ImageView) rows.getChildAt(0).findViewById(R.id.book_cover);
		TestServer.waitFor(() -> cover.getDrawable() instanceof BitmapDrawable);
		assertEquals(120, cover.getDrawable().getIntrinsicWidth());
		ImageView none = (ImageView) rows.getChildAt(1).findViewById(R.id.book_cover);
		assertEquals(R.drawable.nobookimg, shadowOf(none.getDrawable()).getCreatedFromResId());

		read = Robolectric.buildActivity(ElectronicBookReadActivity.class).setup().get();
		AutoCompleteTextView history = (AutoCompleteTextView) read.findViewById(R.id.ebooksearch_value);
		// A new screen reads the saved history with "Java" first and 2 entries in all. Completing
		// with entry 1, the last one, clears the history and leaves the box empty, so the third
		// screen finds no entries.
		assertEquals(2, history.getAdapter().getCount());
		assertEquals("Java", history.getAdapter().getItem(0));
		history.showDropDown();
		TestServer.waitFor(() -> true);
		history.setListSelection(1);
		TestServer.waitFor(() -> true);
		history.performCompletion();
		assertEquals("", history.getText().toString());
		read = Robolectric.buildActivity(ElectronicBookReadActivity.class).setup().get();
		assertEquals(0, ((AutoCompleteTextView) read.findViewById(R.id.ebooksearch_value)).getAdapter().getCount());

		subjects = (ListView) read.findViewById(R.id.elecbookreadlv);
		// Position 6 and id 6 select the subject 数学, which opens a list titled with the subject
		// and holding 4 books.
		subjects.performItemClick(subjects.getAdapter().getView(6, null, subjects), 6, 6);
		EBookTypeDetailActivity maths = openList(shadowOf(read).getNextStartedActivity());
		rows = (ListView) maths.findViewById(R.id.ebooktypelistview);
		assertEquals("数学", ((TextView) maths.findViewById(R.id.titlename)).getText().toString());
		assertEquals("共找到4本电子图书", ((TextView) maths.findViewById(R.id.resultcount)).getText().toString());
		assertEquals("1. 线性代数", title(rows, 0));
	}
}
