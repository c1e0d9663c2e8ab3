/*
 * Records a finished system download in the app's download table through the content provider.
 * onStartCommand stores the id in mDownloadId, runs the work on the calling thread and then stops
 * the service. dealWithDownload and getDownloadedFileName both read mDownloadId, so they work only
 * after onStartCommand has set it. A successful download whose id is not yet stored gets its id,
 * title, local URI and time inserted. A toast appears for any successful download, whether or not
 * it was inserted.
 */
package com.talsara.download;

import android.app.DownloadManager;
import android.app.DownloadManager.Query;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.talsara.R;
import com.talsara.database.LasMobileProvider;

public class WriteDownladDbService extends Service {
	private static final String TAG = "WriteDownladDbService";
	private Context mContext;
	private long mDownloadId = -1;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		mContext = this;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// 0 means the extra was absent, or the intent too when the system restarts the service;
		// only positive ids are looked up.
		mDownloadId = intent == null ? 0 : intent.getLongExtra("downloadid", 0);
		if(mDownloadId>0){
			dealWithDownload();
		}
		// stopSelf(startId) stops the service only if no newer start request has arrived since
		// this one.
		stopSelf(startId);
		
		return super.onStartCommand(intent, flags, startId);
	}

	private void dealWithDownload() {
		DownloadManager dm = (DownloadManager) mContext.getSystemService(DOWNLOAD_SERVICE);
		Query query = new Query();
		query.setFilterById(mDownloadId);
		Cursor c = dm.query(query);
		// The cursor is empty when the download manager no longer knows the id, and then nothing
		// is written.
		if (c.moveToFirst()) {
			int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
			if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex)) {
				String savePath = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
				// One row per system id is kept even if the completion broadcast for the same id
				// arrives twice.
				boolean hasDownload = checkDownloadIdRepeat(mDownloadId);
				Log.e(TAG, "KBB--hasDownload: "+hasDownload);
				if(!hasDownload){
					String filename = getDownloadedFileName();
					insertDownloadInfoIntoDb(mDownloadId,filename,savePath);
					Toast.makeText(mContext, R.string.downloaddone, Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(mContext, R.string.downloaddone, Toast.LENGTH_SHORT).show();
				}
			}
		}
		if (c != null) {
			c.close();
		}
	}
	
	private boolean checkDownloadIdRepeat(long systemId){
		boolean hasDown = false;
		// The id goes in as a quoted literal, so id 42 gives the clause dsystemid='42'.
		String where = "dsystemid" +"='"+systemId+"'";
		Cursor cursor = getContentResolver().query(LasMobileProvider.DOWNLAD_CONTENT_URI, new String[]{},where , null, null);
		if(cursor!=null&&cursor.getCount()>0){
			hasDown = true;
		}
		if(cursor!=null)
			cursor.close();
		return hasDown;
	}
	/**
	 * @description:   将下载文件信息写入数据库
	 * @method             name:  insertDownloadInfoIntoDb
	 * @return                 Boolean       
	 */
	private Boolean insertDownloadInfoIntoDb(long lid,String filename,String filepath) {
		ContentValues cv = new ContentValues();
		// 向表中插入记录
		cv.put("dsystemid", lid);
		cv.put("dfilename", filename);
		cv.put("dfilepath", filepath);
		// The record time is in milliseconds since the epoch.
		cv.put("dtime", System.currentTimeMillis());
		boolean isInsert = false;
		// Any insert exception is swallowed and the method returns false; dealWithDownload ignores
		// the result.
		try {
			getContentResolver().insert(LasMobileProvider.DOWNLAD_CONTENT_URI, cv);
			isInsert = true;
		} catch (Exception e) {
		}
		return isInsert;
	}

    protected String getDownloadedFileName(){
    // 获取下载的文件名
        String name = "";
        DownloadManager dm = (DownloadManager) mContext.getSystemService(DOWNLOAD_SERVICE);
        Query query = new Query();
        query.setFilterById(mDownloadId);
        // The status filter means the name stays empty if the download is not marked successful
        // when this query runs.
        query.setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL);
        Cursor c = dm.query(query);
        if(c.moveToFirst()){
        	name = c.getString(c.getColumnIndex(DownloadManager.COLUMN_TITLE));
        }
        if(c!=null){
        	c.close();
        }
        return name;
    }
}
