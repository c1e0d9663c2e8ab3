/*
 * Reports connectivity as a small number, so callers can test for zero or tell network kinds
 * apart.
 */
package com.talsara.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a network connection.
 */
public class CheckNetwork {

	/**
	 * @return 0 with no connection, else the connected network's type plus one
	 */
	public static int checkNetworkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return 0;
		}
		// TYPE_MOBILE is 0 and TYPE_WIFI is 1, so mobile gives 1 and Wi-Fi gives 2.
		return info.getType() + 1;
	}
}
