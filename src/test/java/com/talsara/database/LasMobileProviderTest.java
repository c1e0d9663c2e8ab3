/*
 * Checks the content provider and its database helper under Robolectric. One test drives
 * search-history rows through insert, query, update and delete via the application's
 * ContentResolver. The other fills the database file by hand so that the helper's first open
 * fails, then checks that a later open still creates the tables. Both tests work on the one
 * database file named by DatabaseHelper.DB_NAME, so whatever is written through the raw file is
 * what the helper opens.
 */
package com.talsara.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LasMobileProviderTest {

	@Test
	public void searchHistoryInsertQueryUpdateDelete() {
		// The provider must be registered under its authority before the resolver can route
		// SEARCHHISTORY_CONTENT_URI to it.
		Robolectric.buildContentProvider(LasMobileProvider.class).create(LasMobileProvider.AUTHORITY);
		ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
		Uri uri = LasMobileProvider.SEARCHHISTORY_CONTENT_URI;
		ContentValues v = new ContentValues();
		v.put(DatabaseHelper.SEARCHHISTORY_VALUE, "java");
		v.put(DatabaseHelper.SEARCHHISTORY_LASTTIME, 1L);
		// The returned row URI is the table URI followed by "/" and the new row id.
		assertTrue(cr.insert(uri, v).toString().startsWith(uri + "/"));
		String sel = DatabaseHelper.SEARCHHISTORY_VALUE + "=?";
		String[] args = { "java" };

		Cursor c = cr.query(uri, null, sel, args, null);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		// The count column was never put on insert, yet it reads as 0.
		assertEquals(0, c.getInt(c.getColumnIndex(DatabaseHelper.SEARCHHISTORY_COUNT)));
		c.close();

		ContentValues u = new ContentValues();
		u.put(DatabaseHelper.SEARCHHISTORY_COUNT, 2);
		// update returns the number of rows the selection matched, here the single "java" row.
		assertEquals(1, cr.update(uri, u, sel, args));
		c = cr.query(uri, new String[] { DatabaseHelper.SEARCHHISTORY_COUNT }, sel, args, null);
		c.moveToFirst();
		assertEquals(2, c.getInt(0));
		c.close();

		assertEquals(1, cr.delete(uri, sel, args));
		// With no selection this query covers the whole table, so 0 rows shows the delete left
		// nothing behind.
		c = cr.query(uri, null, null, null, null);
		assertEquals(0, c.getCount());
		c.close();
	}

	@Test
	public void tablesAFailedFirstOpenLeftOutAreMadeAtTheNextOpen() {
		Context context = RuntimeEnvironment.getApplication();
		// An index named as the second table makes its create statement fail.
		SQLiteDatabase file = context.openOrCreateDatabase(DatabaseHelper.DB_NAME, 0, null);
		file.execSQL("CREATE TABLE t (x)");
		file.execSQL("CREATE INDEX " + DatabaseHelper.EBOOKHISTORY_TABLE + " ON t (x)");
		file.close();
		DatabaseHelper helper = new DatabaseHelper(context);
		// The helper's first open fails with SQLException when it reaches the table whose name the
		// index holds.
		assertThrows(SQLException.class, helper::getWritableDatabase);
		file = context.openOrCreateDatabase(DatabaseHelper.DB_NAME, 0, null);
		// Dropping the index frees the name, so the next open can create that table.
		file.execSQL("DROP INDEX " + DatabaseHelper.EBOOKHISTORY_TABLE);
		file.close();
		// The query on FAVORITE_TABLE succeeds with 0 rows, which proves the second open created
		// the tables.
		assertEquals(0, helper.getWritableDatabase().query(DatabaseHelper.FAVORITE_TABLE, null, null, null, null, null, null).getCount());
	}
}
