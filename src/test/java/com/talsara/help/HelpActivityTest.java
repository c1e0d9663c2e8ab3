/*
 * Checks that each of the ten help topics opens HelpItemAction, titled with the row's own text,
 * with the expected number of sections and the expected first section title. It also checks that
 * the home buttons on both the topic and the list screens start TalsaRaActivity.
 */
package com.talsara.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.talsara.R;
import com.talsara.welcome.TalsaRaActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

	@Test
	public void eachTopicOpensItsTextsAndHomeReturnsHome() {
		// firstTitles and sections are parallel to the list positions. For example, topic 0 has 3
		// sections and the first is titled mainsearchhelpt1.
		int[] firstTitles = { R.string.mainsearchhelpt1, R.string.labelsearcht1, R.string.ebookbrowsert1,
				R.string.ejournalbrowsert1, R.string.databasebrowsert1, R.string.newbookrecommendt1,
				R.string.lasBorrowt1, R.string.servicet1, R.string.mydocumentt1, R.string.sett1 };
		int[] sections = { 3, 2, 3, 2, 2, 2, 2, 1, 2, 2 };
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
		ListView list = (ListView) help.findViewById(R.id.helplistview);
		// populateItems lays the list out so that getChildAt returns row views. Without it the
		// loop would find no children.
		shadowOf(list).populateItems();
		assertEquals(10, list.getAdapter().getCount());
		HelpItemAction item = null;
		for (int position = 0; position < 10; position++) {
			View row = list.getChildAt(position);
			list.performItemClick(row, position, position);
			// item is replaced on each pass, so after the loop it holds the last topic's screen,
			// whose home button is tested.
			item = Robolectric.buildActivity(HelpItemAction.class, shadowOf(help).getNextStartedActivity()).setup().get();
			TextView title = (TextView) item.findViewById(R.id.titlebar).findViewById(R.id.titlename);
			assertEquals(((TextView) row.findViewById(R.id.helpitemtv)).getText(), title.getText());
			ViewGroup info = (ViewGroup) item.findViewById(R.id.helpinfo);
			assertEquals(sections[position], info.getChildCount());
			assertEquals(item.getString(firstTitles[position]),
					((TextView) info.getChildAt(0).findViewById(R.id.helptitle)).getText().toString());
			View shown = ((ViewFlipper) item.findViewById(R.id.viewflipper)).getCurrentView();
			// The flipper's current view may be the info layout itself or a parent that contains
			// it, and either passes.
			assertTrue(shown == info || shown.findViewById(R.id.helpinfo) == info);
		}
		item.findViewById(R.id.homebtn).performClick();
		assertHome(shadowOf(item).getNextStartedActivity());
		help.findViewById(R.id.homebtn).performClick();
		assertHome(shadowOf(help).getNextStartedActivity());
	}

	private static void assertHome(Intent next) {
		assertEquals(TalsaRaActivity.class.getName(), next.getComponent().getClassName());
	}
}
