// Stand-in for the VPN sign-in service's SDK, which no registry serves. It opens no connection:
// a login with a non-empty name and password succeeds, and each result reaches the delegate on
// the main thread, as the SDK's callbacks do.
package com.sangfor.ssl;

import java.util.HashMap;
import java.util.Map;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class SangforAuth {

	private static SangforAuth sInstance;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Map<String, String> mLoginParams = new HashMap<String, String>();
	private IVpnDelegate mDelegate;
	private int mStatus;
	private String mError = "";

	public static synchronized SangforAuth getInstance() {
		if (sInstance == null) {
			sInstance = new SangforAuth();
		}
		return sInstance;
	}

	public void init(Activity activity, IVpnDelegate delegate, int mode) throws SFException {
		mDelegate = delegate;
	}

	public boolean vpnInit(long ip, int port) {
		answer(1, 0);
		return true;
	}

	public void setLoginParam(String key, String value) {
		mLoginParams.put(key, value);
	}

	public boolean vpnLogin(int authType) {
		String name = mLoginParams.get("NamePasswordAuth.name");
		String password = mLoginParams.get("NamePasswordAuth.password");
		if (name == null || name.isEmpty() || password == null || password.isEmpty()) {
			mError = "name or password is empty";
			answer(-1, 0);
		} else {
			mError = "";
			mStatus = 5;
			answer(2, 17);
		}
		return true;
	}

	public int vpnQueryStatus() {
		return mStatus;
	}

	public void vpnLogout() {
		mStatus = 0;
		answer(3, 0);
	}

	public String vpnGeterr() {
		return mError;
	}

	private void answer(final int vpnResult, final int authType) {
		final IVpnDelegate delegate = mDelegate;
		mHandler.post(new Runnable() {
			public void run() {
				delegate.vpnCallback(vpnResult, authType);
			}
		});
	}
}
