/*
 * Listens for the download manager's completion broadcast and passes the finished download's id to
 * WriteDownladDbService, which records it.
 */
package com.talsara.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class FileDownloadReceiver extends BroadcastReceiver {
	private static final String TAG = "FileDownloadReceiver";
	String action = "";
	@Override
	public void onReceive(Context context, Intent intent) {
		action = intent.getAction();
		if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
			// A missing extra yields 0, which the service skips because it only handles positive
			// ids.
			long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID,0); 
			Intent i = new Intent(context, WriteDownladDbService.class);
			i.putExtra("downloadid", downloadId);
			context.startService(i);
		} 
	}
}
