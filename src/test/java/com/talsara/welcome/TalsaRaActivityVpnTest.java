/*
 * Follows the VPN sign-in flow on the home screen with the SangforAuth class on the test
 * classpath. Turning the first settings switch on makes home show a login dialog, where an empty
 * and then a good login are judged by their toasts; turning it off again logs out. The test then
 * checks that remember-password refills or clears the fields, and that leaving home with two back
 * presses logs out before the screen finishes. mHome and mLogin are shared by the helpers, so both
 * must be set before login, click or assertFields runs.
 */
package com.talsara.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import com.sangfor.ssl.SangforAuth;
import com.talsara.R;
import com.talsara.set.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TalsaRaActivityVpnTest {

	private ActivityController<TalsaRaActivity> mHome;
	private AlertDialog mLogin;

	@Test
	public void vpnSwitchAsksForLoginAndClosingLogsOutFirst() {
		mHome = Robolectric.buildActivity(TalsaRaActivity.class).setup();
		// No dialog exists at the start, so the dialog found after the switch is the one the
		// switch caused.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		switchVpnInSettings();
		mLogin = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(mLogin.isShowing());

		login("", "", R.string.shouldinputvpninfo);
		assertTrue(mLogin.isShowing());
		// Ticking remember-password before the good login is what makes the fields come back
		// filled later.
		mLogin.findViewById(R.id.vpn_rempwdcb).performClick();
		// vpnQueryStatus reads the SangforAuth field that vpnLogin sets to 5 only when the name
		// and password are both non-empty, and that vpnLogout sets back to 0. So 5 shows that the
		// dialog passed both fields on, and the 0 below shows a logout.
		login("reader1", "pass1", R.string.vpnversuccess);
		assertFalse(mLogin.isShowing());
		assertEquals(5, SangforAuth.getInstance().vpnQueryStatus());

		// The switch is now off, which logs out. Turning it on again must show the dialog filled
		// with the remembered reader1 and pass1.
		switchVpnInSettings();
		assertEquals(0, SangforAuth.getInstance().vpnQueryStatus());
		switchVpnInSettings();
		assertFields("reader1", "pass1");
		// Unticking remember-password, declining the VPN, then leaving and re-entering home must
		// show the login again with empty fields, so the stored values were dropped.
		mLogin.findViewById(R.id.vpn_rempwdcb).performClick();
		click(DialogInterface.BUTTON_NEGATIVE, R.string.donotusevpn);
		mHome.pause().stop().restart().resume();
		assertFields("", "");

		login("reader2", "pass2", R.string.vpnversuccess);
		// After the second back press the activity is not finishing yet. Only once the main looper
		// has run are the VPN status 0 and the activity finishing, so closing waits for work
		// posted to the looper.
		pressBack();
		pressBack();
		assertFalse(mHome.get().isFinishing());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, SangforAuth.getInstance().vpnQueryStatus());
		assertTrue(mHome.get().isFinishing());
	}

	/** From home to settings through the grid, flip the VPN switch, back to home. */
	private void switchVpnInSettings() {
		GridView grid = (GridView) mHome.get().findViewById(R.id.gridview);
		grid.performItemClick(grid.getChildAt(7), 7, 7);
		// Home is paused and stopped while settings is on top, then restarted and resumed, so its
		// restart and resume code sees the changed switch. The final idle delivers any VPN
		// callback posted to the main thread.
		mHome.pause().stop();
		ActivityController<SettingActivity> set = Robolectric.buildActivity(SettingActivity.class,
				shadowOf(mHome.get()).getNextStartedActivity()).setup();
		ViewGroup controls = (ViewGroup) set.get().findViewById(R.id.controlview);
		controls.getChildAt(0).findViewById(R.id.itemtoggle).performClick();
		set.pause().stop().destroy();
		mHome.restart().resume();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void login(String name, String password, int toast) {
		((EditText) mLogin.findViewById(R.id.username_ed)).setText(name);
		((EditText) mLogin.findViewById(R.id.password_ed)).setText(password);
		click(DialogInterface.BUTTON_POSITIVE, toast);
	}

	/**
	 * The looper is idled before the toast is read because SangforAuth posts its results to the
	 * main thread, and the toast follows from them.
	 */
	private void click(int button, int toast) {
		mLogin.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(mHome.get().getString(toast), ShadowToast.getTextOfLatestToast());
	}

	private void assertFields(String name, String password) {
		assertTrue(mLogin.isShowing());
		assertEquals(name, ((EditText) mLogin.findViewById(R.id.username_ed)).getText().toString());
		assertEquals(password, ((EditText) mLogin.findViewById(R.id.password_ed)).getText().toString());
	}

	private void pressBack() {
		mHome.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}
}
