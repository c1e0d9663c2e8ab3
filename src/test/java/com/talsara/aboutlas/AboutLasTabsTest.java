/*
 * Checks the news, activities and services tabs. For each, choosing the CD branch must load that
 * tab's page, and a new instance of the same tab must reload that page with the CD button checked.
 * This shows the choice is kept between instances.
 */
package com.talsara.aboutlas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.RadioButton;

import com.talsara.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutLasTabsTest {

	@Test
	public void eachTabShowsTheChosenBranchAgainNextTime() {
		AboutLasActivity about = Robolectric.buildActivity(AboutLasActivity.class).setup().get();
		int[] tabNames = { R.string.aboutnews, R.string.aboutactivities, R.string.aboutservices };
		Class<?>[] tabs = { LasNewsActivity.class, LasActivitiesActivity.class, LasServiceActivity.class };
		// The news and activities tabs share the wvnews WebView, since the activities screen
		// extends the news screen.
		int[] webViews = { R.id.wvnews, R.id.wvnews, R.id.wvservices };
		String[] cdPages = { "http://203.0.113.11:8080/irosm/service/store/app/1?page=1&rows=20",
				"http://203.0.113.11:8080/irosm/service/store/app/3?page=1&rows=20",
				"http://203.0.113.11:8080/irosm/service/store/app/2?page=1&rows=20" };
		for (int i = 0; i < tabs.length; i++) {
			// Robolectric doesn't start a TabActivity's tabs: start each with the Intent its tab holds
			Intent open = shadowOf(shadowOf(about.getTabHost()).getSpecByTag(about.getString(tabNames[i]))).getContentAsIntent();
			assertEquals(tabs[i].getName(), open.getComponent().getClassName());
			Activity tab = Robolectric.buildActivity(tabs[i].asSubclass(Activity.class), open).setup().get();
			// performClick goes through the radio button's click listener, as a user tap would,
			// before the loaded URL is read.
			tab.findViewById(R.id.rb_cd).performClick();
			assertEquals(cdPages[i], shadowOf((WebView) tab.findViewById(webViews[i])).getLastLoadedUrl());
			// Built from the same Intent, the second instance has only the stored preference to
			// tell it which branch to show.
			Activity again = Robolectric.buildActivity(tabs[i].asSubclass(Activity.class), open).setup().get();
			assertEquals(cdPages[i], shadowOf((WebView) again.findViewById(webViews[i])).getLastLoadedUrl());
			assertTrue(((RadioButton) again.findViewById(R.id.rb_cd)).isChecked());
		}
	}
}
