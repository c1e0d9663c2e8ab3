/*
 * Checks two home-screen behaviours. The share button sends an ACTION_SEND intent with the share
 * subject and the app's download link as text, and the back key must be pressed twice to close the
 * screen.
 */
package com.talsara.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import com.talsara.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TalsaRaActivityShareExitTest {

	@Test
	public void shareSendsTheAppLinkAndBackTwiceCloses() {
		TalsaRaActivity home = Robolectric.buildActivity(TalsaRaActivity.class).setup().get();
		home.findViewById(R.id.appshare_btn).performClick();
		Intent share = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(home.getString(R.string.shareapptitle), share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("http://a.app.qq.com/o/simple.jsp?pkgname=com.talsara", share.getStringExtra(Intent.EXTRA_TEXT));

		// The first back press only shows the press-again toast and leaves the activity open. The
		// second press, with no looper idling in between, finishes it.
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(home.getString(R.string.clickmoretoexit), ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(home.isFinishing());
	}
}
