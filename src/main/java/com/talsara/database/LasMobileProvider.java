/*
 * Exposes nine SQLite tables to other components through Android's ContentProvider interface,
 * where each fixed content URI maps to the table of the same last path segment. Every operation
 * opens the database through the shared DatabaseHelper that onCreate builds, then picks the table
 * by comparing the whole URI against the constants. Only these exact URIs match, so a URI with an
 * extra path segment such as a row id selects no table. After each write, observers of the URI are
 * notified.
 */
package com.talsara.database;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

public class LasMobileProvider extends ContentProvider { 
	
	private static final String TAG = "LasMobileProvider";
	/**
	 * Every URI below is built from this authority, so changing it changes all nine URIs that
	 * clients must use.
	 */
	public static final String AUTHORITY = "com.talsara" ; 
	public static final Uri SEARCHHISTORY_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/searchhistory");
	public static final Uri EBOOKHISTORY_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/ebookhistory");
	public static final Uri EJOURNALHISTORY_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/ejournalhistory");
	public static final Uri DATABASEHISTORY_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/databasehistory"); 
	public static final Uri LASHISTORY_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/lashistory"); 
	public static final Uri DATABASE_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/database"); 
	public static final Uri JOURNAL_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/journal"); 
	public static final Uri DOWNLAD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/download"); 
	public static final Uri FAVORITE_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/favorite"); 
    
	/**
	 * Set once in onCreate, which Android calls before any query, insert, update or delete, so the
	 * other methods assume it is non-null.
	 */
	private DatabaseHelper mDbHelper;
	
	/**
	 * Deletes rows from the table matching the URI and returns how many were removed; an unmatched
	 * URI deletes nothing and returns 0. Unlike the other operations it has no try/catch, so a
	 * database exception reaches the caller.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int resultCode = 0;   
		SQLiteDatabase db = mDbHelper.getWritableDatabase();   
		if(uri.equals(DATABASEHISTORY_CONTENT_URI)) {   
			resultCode = db.delete("databasehistory", selection, selectionArgs);
        } else if(uri.equals(EJOURNALHISTORY_CONTENT_URI)) {   
			resultCode = db.delete("ejournalhistory", selection, selectionArgs);
		} else if(uri.equals(LASHISTORY_CONTENT_URI)) {   
			resultCode = db.delete("lashistory", selection, selectionArgs);
		} else if(uri.equals(EBOOKHISTORY_CONTENT_URI)) {   
			resultCode = db.delete("ebookhistory", selection, selectionArgs); 
		} else if(uri.equals(SEARCHHISTORY_CONTENT_URI)) {  
			resultCode = db.delete("searchhistory", selection, selectionArgs);
		} else if(uri.equals(DATABASE_CONTENT_URI)) {  
			resultCode = db.delete("database", selection, selectionArgs);
		} else if(uri.equals(JOURNAL_CONTENT_URI)) {  
			resultCode = db.delete("journal", selection, selectionArgs);
		} else if(uri.equals(DOWNLAD_CONTENT_URI)) {
			resultCode = db.delete("download", selection, selectionArgs);
		} else if(uri.equals(FAVORITE_CONTENT_URI)) {
			resultCode = db.delete("favorite", selection, selectionArgs);
		}
		// Logs at error level on every call, including successful ones.
		Log.e(TAG, "uri: " + uri + " resultCode: " + resultCode); 
		// Notification goes out even when no rows were deleted or the URI matched no table.
		getContext().getContentResolver().notifyChange(uri, null);  
		return resultCode;  
	}

	/**
	 * Reports no MIME type for any URI.
	 */
	@Override
	public String getType(Uri uri) {
		return null;
	}

	/**
	 * Inserts one row and returns the new row's URI, or null when the URI is unmatched, the insert
	 * fails or an exception is caught and logged.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Uri dbURI = null;
		long rowID; 
		try {
			SQLiteDatabase db = mDbHelper.getWritableDatabase();
			if(uri.equals(DATABASEHISTORY_CONTENT_URI)) {
				rowID = db.insert("databasehistory", null, values);
				if(rowID > 0){
					dbURI = Uri.parse(DATABASEHISTORY_CONTENT_URI + "/" + rowID); 
				}
			} else if(uri.equals(EJOURNALHISTORY_CONTENT_URI)) { 
				rowID = db.insert("ejournalhistory", null, values);
				if(rowID > 0){
					dbURI = Uri.parse(EJOURNALHISTORY_CONTENT_URI + "/" + rowID); 
				}
			} else if(uri.equals(LASHISTORY_CONTENT_URI)) { 
				rowID = db.insert("lashistory", null, values);
				if(rowID > 0){
					dbURI = Uri.parse(LASHISTORY_CONTENT_URI + "/" + rowID); 
				}
			} else if(uri.equals(EBOOKHISTORY_CONTENT_URI)) {  
				rowID = db.insert("ebookhistory", null, values);
				if(rowID > 0){
					dbURI = Uri.parse(EBOOKHISTORY_CONTENT_URI + "/" + rowID); 
				} 
			} else if(uri.equals(SEARCHHISTORY_CONTENT_URI)) { 
				rowID = db.insert("searchhistory", null, values);
				if(rowID > 0){
					dbURI = Uri.parse(SEARCHHISTORY_CONTENT_URI + "/" + rowID); 
				}
			} else if(uri.equals(DATABASE_CONTENT_URI)) {
				rowID = db.insert("database", null, values);
				if(rowID > 0){
					dbURI = Uri.parse(DATABASE_CONTENT_URI + "/" + rowID);
				}
			} else if(uri.equals(JOURNAL_CONTENT_URI)) { 
				rowID = db.insert("journal", null, values);
				if(rowID > 0){
					dbURI = Uri.parse(JOURNAL_CONTENT_URI + "/" + rowID);
				}
			} else if(uri.equals(DOWNLAD_CONTENT_URI)) { 
				rowID = db.insert("download", null, values);
				if(rowID > 0){
					dbURI = Uri.parse(DOWNLAD_CONTENT_URI + "/" + rowID);
				}
			} else if(uri.equals(FAVORITE_CONTENT_URI)) { 
				rowID = db.insert("favorite", null, values);
				if(rowID > 0){
					dbURI = Uri.parse(FAVORITE_CONTENT_URI + "/" + rowID);
				}
			}
			// Observers of the table URI are notified even if the insert failed or matched no
			// table; an exception thrown before this line skips the notification.
			getContext().getContentResolver().notifyChange(uri, null);
		}catch(Exception e) {
			Log.e(TAG, "kbb--insert error: " + e);
		}
		return dbURI;
	}

	/**
	 * Builds the helper only; the database itself is opened lazily by the first
	 * getReadableDatabase or getWritableDatabase call in the other methods.
	 */
	@Override
	public boolean onCreate() {
		mDbHelper = new DatabaseHelper(getContext()); 
		// A constructor never returns null, so this always reports success.
		return mDbHelper != null; 
	}

	/**
	 * Returns a cursor over the matched table, with projection, selection, arguments and sort
	 * order passed straight through and no grouping or having clause. Callers must handle null,
	 * which is returned for an unmatched URI or after a caught exception.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor c = null;
		try{
			SQLiteDatabase db = mDbHelper.getReadableDatabase();
			if(uri.equals(DATABASEHISTORY_CONTENT_URI)){
				c = db.query("databasehistory", projection, selection, selectionArgs, null, null, sortOrder);
			} else if(uri.equals(EJOURNALHISTORY_CONTENT_URI)){
				c = db.query("ejournalhistory", projection, selection, selectionArgs, null, null, sortOrder);
			} else if(uri.equals(LASHISTORY_CONTENT_URI)){
				c = db.query("lashistory", projection, selection, selectionArgs, null, null, sortOrder);
			} else if(uri.equals(EBOOKHISTORY_CONTENT_URI)) { 
				c = db.query("ebookhistory", projection, selection, selectionArgs, null, null, sortOrder);
			} else if(uri.equals(SEARCHHISTORY_CONTENT_URI)) {
				c = db.query("searchhistory", projection, selection, selectionArgs, null, null, sortOrder);
			} else if(uri.equals(DATABASE_CONTENT_URI)) {
				c = db.query("database", projection, selection, selectionArgs, null, null, sortOrder); 
			} else if(uri.equals(JOURNAL_CONTENT_URI)) { 
				c = db.query("journal", projection, selection, selectionArgs, null, null, sortOrder);
			} else if(uri.equals(DOWNLAD_CONTENT_URI)) {
				c = db.query("download", projection, selection, selectionArgs, null, null, sortOrder);
			} else if(uri.equals(FAVORITE_CONTENT_URI)) {
				c = db.query("favorite", projection, selection, selectionArgs, null, null, sortOrder);
			}
		} catch (Exception e){
			Log.e(TAG, "kbb--query error: " + e);
		}
		// No notification URI is set on the returned cursor here, so it does not refresh itself
		// when the notifyChange calls in the write methods fire.
		return c;
	}

	/**
	 * Updates rows in the matched table and returns the number changed; an unmatched URI or a
	 * caught exception yields 0.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int iResult = 0;
		try{
			SQLiteDatabase db = mDbHelper.getWritableDatabase();
			if(uri.equals(DATABASEHISTORY_CONTENT_URI)) {
				iResult = db.update("databasehistory", values, selection, selectionArgs);
			} else if(uri.equals(EJOURNALHISTORY_CONTENT_URI)) {
				iResult = db.update("ejournalhistory", values, selection, selectionArgs);
			} else if(uri.equals(LASHISTORY_CONTENT_URI)) {
				iResult = db.update("lashistory", values, selection, selectionArgs);
			} else if(uri.equals(EBOOKHISTORY_CONTENT_URI)) {
				iResult = db.update("ebookhistory", values, selection, selectionArgs);
			} else if(uri.equals(SEARCHHISTORY_CONTENT_URI)) {
				iResult = db.update("searchhistory", values, selection, selectionArgs);
			} else if(uri.equals(JOURNAL_CONTENT_URI)) {
				// The branches test distinct URIs, so their order here has no effect on which
				// table is chosen.
				iResult = db.update("journal", values, selection, selectionArgs);
			} else if(uri.equals(DATABASE_CONTENT_URI)) {
				iResult = db.update("database", values, selection, selectionArgs);
			} else if(uri.equals(DOWNLAD_CONTENT_URI)) {
				iResult = db.update("download", values, selection, selectionArgs);
			} else if(uri.equals(FAVORITE_CONTENT_URI)) {
				iResult = db.update("favorite", values, selection, selectionArgs);
			}
			// As with insert, this notification runs for unmatched URIs too, but is skipped when
			// the update throws.
			getContext().getContentResolver().notifyChange(uri, null); 
		} catch (Exception e){
			Log.e(TAG, "kb--update error e: " + e);
		}
		return iResult;
	}

}
