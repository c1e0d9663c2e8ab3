/*
 * Walks the home grid in order and checks that each of its nine entries starts the expected
 * activity. It then builds that activity from the intent, so a screen that fails during setup
 * fails the test too. TestServer.start() runs before any screen is built.
 */
package com.talsara.welcome;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;

import com.talsara.R;
import com.talsara.TestServer;
import com.talsara.aboutlas.AboutLasActivity;
import com.talsara.databaseread.DatabaseReadingActivity;
import com.talsara.document.DocumentsActivity;
import com.talsara.ebook.ElectronicBookReadActivity;
import com.talsara.help.HelpActivity;
import com.talsara.journal.JournalReadingActivity;
import com.talsara.las.LasSearchActivity;
import com.talsara.newbook.NewBookRecommendActivity;
import com.talsara.set.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TalsaRaActivityGridTest {

	@Test
	public void eachGridEntryOpensItsScreen() throws Exception {
		TestServer.start();
		// The array order must match the grid: index i is the screen that the entry at position i
		// opens.
		Class<?>[] screens = { ElectronicBookReadActivity.class, JournalReadingActivity.class,
				DatabaseReadingActivity.class, LasSearchActivity.class, NewBookRecommendActivity.class,
				AboutLasActivity.class, DocumentsActivity.class, SettingActivity.class, HelpActivity.class };
		TalsaRaActivity home = Robolectric.buildActivity(TalsaRaActivity.class).setup().get();
		GridView grid = (GridView) home.findViewById(R.id.gridview);
		assertEquals(9, grid.getAdapter().getCount());
		for (int position = 0; position < screens.length; position++) {
			// getNextStartedActivity takes the intent off Robolectric's queue, so each pass sees
			// only the intent its own click started.
			grid.performItemClick(grid.getChildAt(position), position, position);
			Intent next = shadowOf(home).getNextStartedActivity();
			assertEquals(screens[position].getName(), next.getComponent().getClassName());
			// The built activity is not kept. This step only makes the screen's creation run.
			Robolectric.buildActivity(screens[position].asSubclass(Activity.class), next).setup();
		}
	}
}
