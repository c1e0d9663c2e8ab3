package com.talsara.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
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
		Robolectric.buildContentProvider(LasMobileProvider.class).create(LasMobileProvider.AUTHORITY);
		ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
		Uri uri = LasMobileProvider.SEARCHHISTORY_CONTENT_URI;
		ContentValues v = new ContentValues();
		v.put(DatabaseHelper.SEARCHHISTORY_VALUE, "java");
		v.put(DatabaseHelper.SEARCHHISTORY_LASTTIME, 1L);
		assertTrue(cr.insert(uri, v).toString().startsWith(uri + "/"));
		String sel = DatabaseHelper.SEARCHHISTORY_VALUE + "=?";
		String[] args = { "java" };

		Cursor c = cr.query(uri, null, sel, args, null);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals(0, c.getInt(c.getColumnIndex(DatabaseHelper.SEARCHHISTORY_COUNT)));
		c.close();

		ContentValues u = new ContentValues();
		u.put(DatabaseHelper.SEARCHHISTORY_COUNT, 2);
		assertEquals(1, cr.update(uri, u, sel, args));
		c = cr.query(uri, new String[] { DatabaseHelper.SEARCHHISTORY_COUNT }, sel, args, null);
		c.moveToFirst();
		assertEquals(2, c.getInt(0));
		c.close();

		assertEquals(1, cr.delete(uri, sel, args));
		c = cr.query(uri, null, null, null, null);
		assertEquals(0, c.getCount());
		c.close();
	}
}
