package com.talsara.set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.talsara.R;
import com.talsara.welcome.TalsaRaActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	@Test
	public void switchesAreKeptAndHomeReturnsHome() {
		SettingActivity set = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// Defaults: the first switch starts off and the third on. The two clicks below invert
		// both.
		assertFalse(toggle(set, 0).isChecked());
		assertTrue(toggle(set, 2).isChecked());
		toggle(set, 0).performClick();
		toggle(set, 2).performClick();

		set.findViewById(R.id.homebtn).performClick();
		// Home is built from the intent the home button started, and its grid entry at position 7
		// yields a new SettingActivity. The inverted states can therefore come only from stored
		// settings, not from the old views.
		TalsaRaActivity home = Robolectric.buildActivity(TalsaRaActivity.class,
				shadowOf(set).getNextStartedActivity()).setup().get();
		GridView grid = (GridView) home.findViewById(R.id.gridview);
		grid.performItemClick(grid.getChildAt(7), 7, 7);
		set = Robolectric.buildActivity(SettingActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		assertTrue(toggle(set, 0).isChecked());
		assertFalse(toggle(set, 2).isChecked());
		ViewGroup info = (ViewGroup) set.findViewById(R.id.mobilelasinfoview);
		assertEquals("当前版本：1.0", ((TextView) info.getChildAt(0).findViewById(R.id.itemname)).getText().toString());
		assertEquals(set.getString(R.string.lascopyright),
				((TextView) info.getChildAt(2).findViewById(R.id.itemname)).getText().toString());
	}

	/**
	 * row counts from 0 among the children of the control list, and each row is expected to hold
	 * an itemtoggle.
	 */
	private static ToggleButton toggle(SettingActivity set, int row) {
		ViewGroup controls = (ViewGroup) set.findViewById(R.id.controlview);
		return (ToggleButton) controls.getChildAt(row).findViewById(R.id.itemtoggle);
	}
}
