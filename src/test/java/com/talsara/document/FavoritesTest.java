/*
 * Drives the favorites tab. Rows inserted through the provider are counted, filtered by type and
 * by age from the side panel, opened in detail and partly deleted. shownTab() builds a
 * DocumentsActivity and returns the intent of its current tab; DownloadsTest reuses it. Each next
 * screen is rebuilt from the intent the previous one started.
 */
package com.talsara.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.talsara.R;
import com.talsara.TestServer;
import com.talsara.database.LasMobileProvider;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

	@Test
	public void favoritesAreListedFilteredShownAndDeleted() throws Exception {
		Intent favoritesTab = shownTab(new Intent(RuntimeEnvironment.getApplication(), DocumentsActivity.class));
		assertEquals(FavoriteActivity.class.getName(), favoritesTab.getComponent().getClassName());
		ActivityController<FavoriteActivity> tab = Robolectric.buildActivity(FavoriteActivity.class, favoritesTab).setup();
		FavoriteActivity favorites = tab.get();
		// With no favorites stored, the empty hint is visible.
		assertEquals(View.VISIBLE, favorites.findViewById(R.id.favoriteresulthint).getVisibility());

		// The three favorites are 2, 40 and 200 days old.
		long day = 24L * 3600 * 1000, now = System.currentTimeMillis();
		addFavorite("图书", "Java程序设计教程", now - 2 * day, "TP312/J12");
		addFavorite("期刊论文", "线性代数教学研究", now - 40 * day, "计算机学报");
		addFavorite("学位论文", "并发程序分析", now - 200 * day, "博士");
		// Pausing and resuming makes the tab pick up rows inserted after it was set up, which
		// turns the count from empty to 3.
		tab.pause().resume();
		assertEquals("收藏总数：3", text(favorites.findViewById(R.id.favoriteresultcount)));

		// side panel, groups expanded: 0 分类, 1-11 its types (图书 at 5), 12 日期, 13-17 its ages (近三个月 at 15)
		ExpandableListView panel = (ExpandableListView) favorites.findViewById(R.id.favfenmianlistview);
		favorites.findViewById(R.id.favouriteNavi).performClick();
		// Position 5 is the 图书 type, and only one favorite has that type.
		panel.performItemClick(null, 5, 0);
		assertEquals("收藏总数：1", text(favorites.findViewById(R.id.favoriteresultcount)));
		// Show all clears the filter and restores all 3.
		favorites.findViewById(R.id.showallfavoritebt).performClick();
		assertEquals("收藏总数：3", text(favorites.findViewById(R.id.favoriteresultcount)));
		// Position 15 is 近三个月: the 2-day and 40-day favorites match and the 200-day one does not,
		// which gives 2.
		panel.performItemClick(null, 15, 0);
		assertEquals("收藏总数：2", text(favorites.findViewById(R.id.favoriteresultcount)));

		ListView list = (ListView) favorites.findViewById(R.id.favouritelistview);
		list.performItemClick(null, 0, 0);
		FavoriteDetailActivity detail = Robolectric.buildActivity(FavoriteDetailActivity.class,
				shadowOf(favorites).getNextStartedActivity()).setup().get();
		List<String> rows = new ArrayList<String>();
		TableLayout table = (TableLayout) detail.findViewById(R.id.favoritedetail_tablelayout);
		for (int i = 0; i < table.getChildCount(); i++) {
			// Only rows with a description view are label-and-value pairs, so the others are
			// skipped.
			if (table.getChildAt(i).findViewById(R.id.description) != null) {
				rows.add(text(table.getChildAt(i).findViewById(R.id.title)) + "=" + text(table.getChildAt(i).findViewById(R.id.description)));
			}
		}
		// favodata2 of a 图书 favorite is shown under 索书号, and the message lists every row if the
		// check fails.
		assertTrue(rows.toString(), rows.contains("文献类型=图书") && rows.contains("索书号=TP312/J12"));

		// select all, let the list lay its rows out (a frame), untick the second row: only the first and third go
		favorites.findViewById(R.id.deletefavoritebt).performClick();
		DeleteFavoriteActivity delete = Robolectric.buildActivity(DeleteFavoriteActivity.class,
				shadowOf(favorites).getNextStartedActivity()).setup().get();
		delete.findViewById(R.id.favoriteselectall_cb).performClick();
		ListView ticks = (ListView) delete.findViewById(R.id.delfavoritelistview);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// Unticking row 1 keeps 线性代数教学研究, the only favorite left after the delete.
		ticks.performItemClick(ticks.getChildAt(1), 1, 1);
		delete.findViewById(R.id.ensuredelfavorite).performClick();
		TestServer.waitFor(() -> shadowOf(delete).peekNextStartedActivity() != null);
		Intent back = shownTab(shadowOf(delete).getNextStartedActivity());
		assertEquals(FavoriteActivity.class.getName(), back.getComponent().getClassName());
		FavoriteActivity after = Robolectric.buildActivity(FavoriteActivity.class, back).setup().get();
		assertEquals("收藏总数：1", text(after.findViewById(R.id.favoriteresultcount)));
		ListView left = (ListView) after.findViewById(R.id.favouritelistview);
		shadowOf(left).populateItems();
		// Titles in the list are numbered from 1.
		assertEquals("1. 线性代数教学研究", text(left.getChildAt(0).findViewById(R.id.favtitle)));
	}

	/** The Intent of the tab a DocumentsActivity started with documents shows (Robolectric doesn't start tabs). */
	static Intent shownTab(Intent documents) {
		DocumentsActivity tabs = Robolectric.buildActivity(DocumentsActivity.class, documents).setup().get();
		// Setup has already built the tab host, so the current tab spec is the one the intent
		// asked for.
		return shadowOf(shadowOf(tabs.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
	}

	/**
	 * Columns are put by name: favodata2 holds the type-specific field that the detail screen
	 * shows.
	 */
	private static void addFavorite(String type, String name, long time, String data2) {
		ContentValues values = new ContentValues();
		values.put("datatype", type);
		values.put("name", name);
		values.put("favoriteaddtime", time);
		values.put("favodata2", data2);
		RuntimeEnvironment.getApplication().getContentResolver().insert(LasMobileProvider.FAVORITE_CONTENT_URI, values);
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}
}
