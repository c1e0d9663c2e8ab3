/*
 * Defines the schema of the app's local SQLite file and creates it through Android's
 * SQLiteOpenHelper. Table and column names are public constants for building queries, and onCreate
 * turns them into nine CREATE TABLE statements run in a fixed order. The framework calls onCreate
 * when it first opens a file with no stored version, and onUpgrade when the constructor's version
 * is higher than the stored one. onUpgrade drops all nine tables and then calls onCreate, so the
 * two methods must name the same tables. Five history tables share one layout, and the favorite
 * table has twenty generic text columns that many per-kind alias constants map onto.
 */
package com.talsara.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * The database is opened lazily by the inherited getWritableDatabase or getReadableDatabase, and
 * the framework runs onCreate or onUpgrade inside one transaction at that point, not when the
 * constructor runs.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Every log line in onCreate and onUpgrade uses this tag, including the ones that only echo
	 * the SQL being run.
	 */
	private static final String TAG = "DatabaseHelper";

	/**
	 * File name handed to the superclass. Changing it makes the helper open and create a
	 * different, empty file, and the tables in the file under the old name are not touched by this
	 * class.
	 */
	static final String DB_NAME = "gkmobilelas.db";

	/**
	 * Each table name here appears twice, once in onCreate and once in the DROP list of onUpgrade,
	 * so a rename must keep both in step.
	 */
	public static final String SEARCHHISTORY_TABLE = "searchhistory";
	public static final String EBOOKHISTORY_TABLE = "ebookhistory";
	public static final String EJOURNALHISTORY_TABLE = "ejournalhistory";
	public static final String DATABASEHISTORY_TABLE = "databasehistory";
	public static final String LASHISTORY_TABLE = "lashistory";

	/**
	 * All five history tables use the same four column strings, so a query built with one table's
	 * constants also works on the others; changing one constant changes only its own table's
	 * CREATE statement.
	 */
	public static final String SEARCHHISTORY_ID = "_id";
	public static final String SEARCHHISTORY_VALUE = "value";
	public static final String SEARCHHISTORY_COUNT = "count";
	/**
	 * Stored as an integer column. Nothing here fixes the unit of the time value, so readers and
	 * writers must agree on it.
	 */
	public static final String SEARCHHISTORY_LASTTIME = "time";

	public static final String EBOOKHISTORY_ID = "_id";
	public static final String EBOOKHISTORY_VALUE = "value";
	public static final String EBOOKHISTORY_COUNT = "count";
	public static final String EBOOKHISTORY_LASTTIME = "time";

	public static final String EJOURNALHISTORY_ID = "_id";
	public static final String EJOURNALHISTORY_VALUE = "value";
	public static final String EJOURNALHISTORY_COUNT = "count";
	public static final String EJOURNALHISTORY_LASTTIME = "time";

	public static final String DATABASEHISTORY_ID = "_id";
	public static final String DATABASEHISTORY_VALUE = "value";
	public static final String DATABASEHISTORY_COUNT = "count";
	public static final String DATABASEHISTORY_LASTTIME = "time";

	public static final String LASHISTORY_ID = "_id";
	public static final String LASHISTORY_VALUE = "value";
	public static final String LASHISTORY_COUNT = "count";
	public static final String LASHISTORY_LASTTIME = "time";

	/**
	 * These four tables have layouts of their own, unlike the shared history layout above.
	 */
	public static final String DATABASE_TABLE = "database";
	public static final String JOURNAL_TABLE = "journal";
	public static final String DOWNLOAD_TABLE = "download";
	public static final String FAVORITE_TABLE = "favorite";

	/**
	 * The database table has no default values, so any column left out of an insert is stored as
	 * NULL.
	 */
	public static final String DATABASE_ID = "_id";
	public static final String DATABASE_UNIONID = "union_id";
	public static final String DATABASE_XUEKECLASS = "xueke";
	public static final String DATABASE_NAME = "name";
	public static final String DATABASE_URL = "url";

	/**
	 * JOURNAL_URL is the journal table's own url column, while JOURNALURL further down is
	 * favodata1 in the favorite table; the two names differ by one underscore and point at
	 * different tables.
	 */
	public static final String JOURNAL_ID = "_id";
	public static final String JOURNAL_UNIONID = "union_id";
	public static final String JOURNAL_XUEKECLASS = "xueke";
	public static final String JOURNAL_NAME = "name";
	public static final String JOURNAL_URL = "url";
	public static final String JOURNAL_PUB = "journalpub";
	public static final String JOURNAL_PERIOD = "journalperiod";

	/**
	 * Columns of the download table, created with a "d" prefix, with the time stored as an integer
	 * and the other three as text.
	 */
	public static final String DOWNLOAD_ID = "_id";
	public static final String DOWNLOAD_SYSTEMID = "dsystemid";
	public static final String DOWNLOAD_FILENAME = "dfilename";
	public static final String DOWNLOAD_FILEPATH = "dfilepath";
	public static final String DOWNLOAD_TIME = "dtime";
	
	/**
	 * Fixed columns of the favorite table that every favorite row has, whatever kind of record it
	 * holds.
	 */
	public static final String FAVORITE_ID = "_id";
	public static final String FAVORITE_UNIONID = "union_id";
	public static final String FAVORITE_DATATYPE = "datatype";
	public static final String FAVORITE_NAME = "name";
	public static final String FAVORITE_ADDTIME = "favoriteaddtime";
	/**
	 * Twenty generic text slots. The alias groups below give them per-kind meanings, so the same
	 * physical column holds different fields in different rows.
	 */
	public static final String FAVORITE_DATA1 = "favodata1";
	public static final String FAVORITE_DATA2 = "favodata2";
	public static final String FAVORITE_DATA3 = "favodata3";
	public static final String FAVORITE_DATA4 = "favodata4";
	public static final String FAVORITE_DATA5 = "favodata5";
	public static final String FAVORITE_DATA6 = "favodata6";
	public static final String FAVORITE_DATA7 = "favodata7";
	public static final String FAVORITE_DATA8 = "favodata8";
	public static final String FAVORITE_DATA9 = "favodata9";
	public static final String FAVORITE_DATA10 = "favodata10";
	public static final String FAVORITE_DATA11 = "favodata11";
	public static final String FAVORITE_DATA12 = "favodata12";
	public static final String FAVORITE_DATA13 = "favodata13";
	public static final String FAVORITE_DATA14 = "favodata14";
	public static final String FAVORITE_DATA15 = "favodata15";
	public static final String FAVORITE_DATA16 = "favodata16";
	public static final String FAVORITE_DATA17 = "favodata17";
	public static final String FAVORITE_DATA18 = "favodata18";
	public static final String FAVORITE_DATA19 = "favodata19";
	public static final String FAVORITE_DATA20 = "favodata20";
	
	/**
	 * Report alias: nine fields on favodata1 to favodata9. Like every alias group here, it reuses
	 * slots that other groups also claim, and nothing in this class links an alias group to a
	 * value of the datatype column.
	 */
	public static final String REPORT_AUTHOR = "favodata1";
	public static final String REPORT_AUTHORAFFLI = "favodata2";
	public static final String REPORT_KEYWORD = "favodata3";
	public static final String REPORT_ISN = "favodata4";
	public static final String REPORT_ABSTRACT = "favodata5";
	public static final String REPORT_PUBLISHTIME = "favodata6";
	public static final String REPORT_LANG = "favodata7";
	public static final String REPORT_COUNTRY = "favodata8";
	public static final String REPORT_PERIOD = "favodata9";
	
	
	/**
	 * Alias group of nine fields on favodata1 to favodata9, the same slots the report group uses.
	 */
	public static final String ACIENT_BU = "favodata1";
	public static final String ACIENT_AUTHOR = "favodata2";
	public static final String ACIENT_AUTHORAFFLICATION = "favodata3";
	public static final String ACIENT_DYNASTY = "favodata4";
	public static final String ACIENT_CLC = "favodata5";
	public static final String ACIENT_SERIALNO = "favodata6";
	public static final String ACIENT_PUBLISHER = "favodata7";
	public static final String ACIENT_ABSTRACT = "favodata8";
	public static final String ACIENT_ADDITIONAL = "favodata9";
	
	/**
	 * Ebook alias: fourteen fields on favodata1 to favodata14, so favodata15 to favodata20 stay
	 * unused for these rows.
	 */
	public static final String EBOOK_URL = "favodata1";
	public static final String EBOOK_NUMBER = "favodata2";
	public static final String EBOOK_URI = "favodata3";
	public static final String EBOOK_AUTHOR = "favodata4";
	public static final String EBOOK_PUBLISHER = "favodata5";
	public static final String EBOOK_PUBLISHTIME = "favodata6";
	public static final String EBOOK_ISN = "favodata7";
	public static final String EBOOK_SAVEFORMAT = "favodata8";
	public static final String EBOOK_NOTE = "favodata9";
	public static final String EBOOK_SUBJECT = "favodata10";
	public static final String EBOOK_CASLC = "favodata11";
	public static final String EBOOK_CLC = "favodata12";
	public static final String EBOOK_SUBPUB = "favodata13";
	public static final String EBOOK_VERSION = "favodata14";
	
	
	/**
	 * Despite the JOURNAL_ prefix, these eleven names are favorite-table slots, not columns of the
	 * journal table. JOURNAL_URI, for example, is favodata2 and exists only in the favorite table.
	 */
	public static final String JOURNALURL = "favodata1";
	public static final String JOURNAL_URI = "favodata2";
	public static final String JOURNAL_ISSN = "favodata3";
	public static final String JOURNAL_EISSN = "favodata4";
	public static final String JOURNAL_SUBJECT = "favodata5";
	public static final String JOURNAL_LANGUAGE = "favodata6";
	public static final String JOURNAL_COUNTRY = "favodata7";	
	public static final String JOURNAL_ABBREIVE = "favodata8";
	public static final String JOURNAL_PUBLISHER = "favodata9";
	public static final String JOURNAL_PUBLISHTIME = "favodata10";
	public static final String JOURNAL_PUBLISHPERIOD = "favodata11";
	
	
	/**
	 * Ten fields on favodata1 to favodata10. Start, end and total pages are kept as text columns
	 * like every other slot.
	 */
	public static final String JOURNALP_AUTHOR = "favodata1";
	public static final String JOURNALP_PUBLISHER = "favodata2";
	public static final String JOURNALP_ISSN = "favodata3";
	public static final String JOURNALP_PUBLISHTIME = "favodata4";
	public static final String JOURNALP_VOLUMEISSUE = "favodata5";
	public static final String JOURNALP_STARTPAGE = "favodata6";
	public static final String JOURNALP_ENDPAGE = "favodata7";
	public static final String JOURNALP_TOTALPAGE = "favodata8";
	public static final String JOURNALP_KEYWORD = "favodata9";
	public static final String JOURNALP_ABSTRACT = "favodata10";
	
	/**
	 * Seventeen fields on favodata1 to favodata17, one of the two widest alias groups besides the
	 * two holding groups that fill all twenty slots.
	 */
	public static final String CONFERENCEP_AUTHOR = "favodata1";
	public static final String CONFERENCEP_AUTHORINSTITUTE = "favodata2";
	public static final String CONFERENCEP_KEYWROD = "favodata3";
	public static final String CONFERENCEP_PUBLISHER = "favodata4";
	public static final String CONFERENCEP_PUBLISHTIME = "favodata5";
	public static final String CONFERENCEP_VOLUMEISSUE = "favodata6";
	public static final String CONFERENCEP_CONFERENCENAME = "favodata7";
	public static final String CONFERENCEP_CALLPLACE = "favodata8";
	public static final String CONFERENCEP_CALLDATE = "favodata9";
	public static final String CONFERENCEP_TOTALPAGES = "favodata10";
	public static final String CONFERENCEP_ABSTRACT = "favodata11";
	public static final String CONFERENCEP_HOLDPLACE = "favodata12";
	public static final String CONFERENCEP_VOLUME = "favodata13";
	public static final String CONFERENCEP_ISSUE = "favodata14";
	public static final String CONFERENCEP_STARTPAGE = "favodata15";
	public static final String CONFERENCEP_ENDPAGE = "favodata16";
	public static final String CONFERENCEP_LANGUAGE = "favodata17";
	
	
	/**
	 * Eleven fields on favodata1 to favodata11, with separate slots for the two keyword and two
	 * abstract variants.
	 */
	public static final String THESISP_AUTHOR = "favodata1";
	public static final String THESISP_DEGREE = "favodata2";
	public static final String THESISP_INSTITUTE = "favodata3";
	public static final String THESISP_REPLYTIME = "favodata4";
	public static final String THESISP_TOTALPAGES = "favodata5";
	public static final String THESISP_KEYWORDSCN = "favodata6";
	public static final String THESISP_KEYWORDSEN = "favodata7";
	public static final String THESISP_DIRECTOR = "favodata8";
	public static final String THESISP_ABSTRACTCN = "favodata9";
	public static final String THESISP_ABSTRACTEN = "favodata10";
	public static final String THESISP_LASNO = "favodata11";
	
	/**
	 * Only four fields, favodata1 to favodata4; the other sixteen slots stay unused for these
	 * rows.
	 */
	public static final String PATENT_AUTHOR = "favodata1";
	public static final String PATENT_PUSLISHERYEAR = "favodata2";
	public static final String PATENT_LANGUAGE = "favodata3";
	public static final String PATENT_ABSTRACT = "favodata4";
	
	/**
	 * Seventeen fields on favodata1 to favodata17, leaving favodata18 to favodata20 free.
	 */
	public static final String STANDARD_NO = "favodata1";
	public static final String STANDARD_TYPE = "favodata2";
	public static final String STANDARD_CNNAME = "favodata3";
	public static final String STANDARD_ENNAME = "favodata4";
	public static final String STANDARD_NAME = "favodata5";
	public static final String STANDARD_LANG = "favodata6";
	public static final String STANDARD_PUBLISHERDATE = "favodata7";
	public static final String STANDARD_PUBLISHER = "favodata8";
	public static final String STANDARD_STATE = "favodata9";
	public static final String STANDARD_ENSUREDATE = "favodata10";
	public static final String STANDARD_ICS = "favodata11";
	public static final String STANDARD_QICAOPUB = "favodata12";
	public static final String STANDARD_SERVICETYPE = "favodata13";
	public static final String STANDARD_CLASSNO = "favodata14";
	public static final String STANDARD_KEYWORDCN = "favodata15";
	public static final String STANDARD_KEYWORDEN = "favodata16";
	public static final String STANDARD_COUNTRY = "favodata17";
	
	/**
	 * Five descriptive fields come first, then holding n maps to favodata(n+5): OPAC_HOLD1 is
	 * favodata6 and OPAC_HOLD15 is favodata20. That uses all twenty slots, so a sixteenth holding
	 * would need a new column in onCreate and a version bump.
	 */
	public static final String OPAC_AUTHOR = "favodata1";
	public static final String OPAC_PUBLISHER = "favodata2";
	public static final String OPAC_ABSTRACT = "favodata3";
	public static final String OPAC_CLC = "favodata4";
	public static final String OPAC_CASLC = "favodata5";
	public static final String OPAC_HOLD1 = "favodata6";
	public static final String OPAC_HOLD2 = "favodata7";
	public static final String OPAC_HOLD3 = "favodata8";
	public static final String OPAC_HOLD4 = "favodata9";
	public static final String OPAC_HOLD5 = "favodata10";
	public static final String OPAC_HOLD6 = "favodata11";
	public static final String OPAC_HOLD7 = "favodata12";
	public static final String OPAC_HOLD8 = "favodata13";
	public static final String OPAC_HOLD9 = "favodata14";
	public static final String OPAC_HOLD10 = "favodata15";
	public static final String OPAC_HOLD11 = "favodata16";
	public static final String OPAC_HOLD12 = "favodata17";
	public static final String OPAC_HOLD13 = "favodata18";
	public static final String OPAC_HOLD14 = "favodata19";
	public static final String OPAC_HOLD15 = "favodata20";
	

	
	/**
	 * Same slot layout as the OPAC group, field for field, so rows of either kind can be read with
	 * either set of names.
	 */
	public static final String OPACNEWBOOK_AUTHOR = "favodata1";
	public static final String OPACNEWBOOK_PUBLISHER = "favodata2";
	public static final String OPACNEWBOOK_ABSTRACT = "favodata3";
	public static final String OPACNEWBOOK_CLC = "favodata4";
	public static final String OPACNEWBOOK_CASLC = "favodata5";
	public static final String OPACNEWBOOK_HOLD1 = "favodata6";
	public static final String OPACNEWBOOK_HOLD2 = "favodata7";
	public static final String OPACNEWBOOK_HOLD3 = "favodata8";
	public static final String OPACNEWBOOK_HOLD4 = "favodata9";
	public static final String OPACNEWBOOK_HOLD5 = "favodata10";
	public static final String OPACNEWBOOK_HOLD6 = "favodata11";
	public static final String OPACNEWBOOK_HOLD7 = "favodata12";
	public static final String OPACNEWBOOK_HOLD8 = "favodata13";
	public static final String OPACNEWBOOK_HOLD9 = "favodata14";
	public static final String OPACNEWBOOK_HOLD10 = "favodata15";
	public static final String OPACNEWBOOK_HOLD11 = "favodata16";
	public static final String OPACNEWBOOK_HOLD12 = "favodata17";
	public static final String OPACNEWBOOK_HOLD13 = "favodata18";
	public static final String OPACNEWBOOK_HOLD14 = "favodata19";
	public static final String OPACNEWBOOK_HOLD15 = "favodata20";


	/**
	 * Version 1 with a null cursor factory, which gives the default cursor. Raising the version
	 * number is what makes the framework call onUpgrade on an existing file.
	 */
	public DatabaseHelper(Context context) {
		super(context, DB_NAME, null, 1);
	}

	/**
	 * Called by the framework only for a file with no stored version; on a fresh file none of
	 * these tables exist yet.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Each variable is reassigned before it is run; tabellehistory is reused for all five
		// history tables.
		String tabellehistory = "";
		String tabelledatabase = "";
		String tabellejournal = "";
		String tabelleDownload = "";
		String tabelleFavorite = "";

		// Statements run in order inside one try. An SQLException skips every table after the
		// failing one, is logged and thrown on, so the open fails, no version is recorded and the
		// next open runs onCreate again.
		try {
			// Template shared by the five history statements: an AUTOINCREMENT id, so SQLite never
			// hands out a deleted row's id again, and a count that becomes 0 when an insert leaves
			// it out.
			tabellehistory = "CREATE TABLE IF NOT EXISTS "
					+ SEARCHHISTORY_TABLE
					+ " ("
					+ SEARCHHISTORY_ID
					+ " integer primary key autoincrement, "
					+ SEARCHHISTORY_VALUE + " text, "
					+ SEARCHHISTORY_COUNT
					+ " integer default 0, "
					+ SEARCHHISTORY_LASTTIME + " integer)";
			Log.e(TAG, "kb-onCreate createSearchHistoryTable: " + tabellehistory);
			db.execSQL(tabellehistory);

			// Same layout as the search history table, differing only in the table name.
			tabellehistory = "CREATE TABLE IF NOT EXISTS "
					+ EBOOKHISTORY_TABLE
					+ " ("
					+ EBOOKHISTORY_ID
					+ " integer primary key autoincrement, "
					+ EBOOKHISTORY_VALUE + " text, "
					+ EBOOKHISTORY_COUNT
					+ " integer default 0, "
					+ EBOOKHISTORY_LASTTIME + " integer)";
			Log.e(TAG, "kb-onCreate createEbookHistoryTable: " + tabellehistory);
			db.execSQL(tabellehistory);

			// Same layout as the other history tables.
			tabellehistory = "CREATE TABLE IF NOT EXISTS "
					+ EJOURNALHISTORY_TABLE
					+ " ("
					+ EJOURNALHISTORY_ID
					+ " integer primary key autoincrement, "
					+ EJOURNALHISTORY_VALUE + " text, "
					+ EJOURNALHISTORY_COUNT
					+ " integer default 0, "
					+ EJOURNALHISTORY_LASTTIME + " integer)";
			Log.e(TAG, "kb-onCreate createEJournalHistoryTable: " + tabellehistory);
			db.execSQL(tabellehistory);

			// Fourth history table, same layout as the others.
			tabellehistory = "CREATE TABLE IF NOT EXISTS "
					+ DATABASEHISTORY_TABLE
					+ " ("
					+ DATABASEHISTORY_ID
					+ " integer primary key autoincrement, "
					+ DATABASEHISTORY_VALUE + " text, "
					+ DATABASEHISTORY_COUNT
					+ " integer default 0, "
					+ DATABASEHISTORY_LASTTIME + " integer)";
			db.execSQL(tabellehistory);

			// Last history table, same layout as the others.
			tabellehistory = "CREATE TABLE IF NOT EXISTS "
					+ LASHISTORY_TABLE
					+ " ("
					+ LASHISTORY_ID
					+ " integer primary key autoincrement, "
					+ LASHISTORY_VALUE
					+ " text, "
					+ LASHISTORY_COUNT
					+ " integer default 0, "
					+ LASHISTORY_LASTTIME + " integer)";
			Log.e(TAG, "kb-onCreate createLasHistoryTable: " + tabellehistory);
			db.execSQL(tabellehistory);

			// If a table with this name already exists, IF NOT EXISTS keeps its old column layout
			// and raises no error, so a changed column list here does not reach an existing table.
			tabelledatabase = "CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE
					+ " (" + DATABASE_ID + " integer primary key autoincrement, "
					+ DATABASE_UNIONID + " text, "
					+ DATABASE_XUEKECLASS + " text, " + DATABASE_NAME + " text, "
					+ DATABASE_URL + " text)";
			Log.e(TAG, "kb--onCreate createDatabaseTable: " + tabelledatabase);
			db.execSQL(tabelledatabase);

			// The journal table has the same four columns as the database table plus two extra
			// text columns.
			tabellejournal = "CREATE TABLE IF NOT EXISTS " + JOURNAL_TABLE + " ("
					+ JOURNAL_ID
					+ " integer primary key autoincrement, "
					+ JOURNAL_UNIONID + " text, "
					+ JOURNAL_XUEKECLASS + " text, "
					+ JOURNAL_NAME + " text, "
					+ JOURNAL_URL + " text, "
					+ JOURNAL_PUB + " text, "
					+ JOURNAL_PERIOD + " text)";
			Log.e(TAG, "kb--onCreate createJournalTable: " + tabellejournal);
			db.execSQL(tabellejournal);

			// The download table has its own id and stores its time as an integer.
			tabelleDownload = "CREATE TABLE IF NOT EXISTS " + DOWNLOAD_TABLE
					+ " (" + DOWNLOAD_ID + " integer primary key autoincrement, "
					+ DOWNLOAD_SYSTEMID + " text, " + DOWNLOAD_FILENAME + " text, "
					+ DOWNLOAD_FILEPATH + " text, " + DOWNLOAD_TIME + " integer)";
			Log.e(TAG, "kb--onCreate createDownloadTable: " + tabelleDownload);
			db.execSQL(tabelleDownload);

			// Twenty-five columns in all: the id, four fixed columns and the twenty generic slots.
			// A new slot must be added here and also given a constant above.
			tabelleFavorite = "CREATE TABLE IF NOT EXISTS " + FAVORITE_TABLE + " ("
					+ FAVORITE_ID + " integer primary key autoincrement, "
					+ FAVORITE_UNIONID + " text, "
					+ FAVORITE_DATATYPE + " text, "
					+ FAVORITE_NAME + " text, "
					+ FAVORITE_ADDTIME + " integer, "
					+ FAVORITE_DATA1 + " text, "
					+ FAVORITE_DATA2 + " text, "
					+ FAVORITE_DATA3 + " text, "
					+ FAVORITE_DATA4 + " text, "
					+ FAVORITE_DATA5 + " text, "
					+ FAVORITE_DATA6 + " text, "
					+ FAVORITE_DATA7 + " text, "
					+ FAVORITE_DATA8 + " text, "
					+ FAVORITE_DATA9 + " text, "
					+ FAVORITE_DATA10 + " text, "
					+ FAVORITE_DATA11 + " text, "
					+ FAVORITE_DATA12 + " text, "
					+ FAVORITE_DATA13 + " text, "
					+ FAVORITE_DATA14 + " text, "
					+ FAVORITE_DATA15 + " text, "
					+ FAVORITE_DATA16 + " text, "
					+ FAVORITE_DATA17 + " text, "
					+ FAVORITE_DATA18 + " text, "
					+ FAVORITE_DATA19 + " text, "
					+ FAVORITE_DATA20 + " text)";
			Log.e(TAG, "kb--onCreate createFavoriteTable: " + tabelleFavorite);
			db.execSQL(tabelleFavorite);

		} catch (SQLException ex) {
			Log.e(TAG, "kbb--onCreate error ex: " + ex);
			throw ex;
		}
	}

	/**
	 * Both version numbers are ignored: any upgrade drops all nine tables and rebuilds them empty,
	 * so every stored row is lost.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldversion, int newversion) {
		try {
			// IF EXISTS lets a drop succeed when the table is missing. A table added in onCreate
			// but not dropped here would survive upgrades with its old layout, because onCreate's
			// IF NOT EXISTS would then skip it.
			db.execSQL("DROP TABLE IF EXISTS " + EBOOKHISTORY_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + DATABASEHISTORY_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + EJOURNALHISTORY_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + LASHISTORY_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + SEARCHHISTORY_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + JOURNAL_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + DOWNLOAD_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + FAVORITE_TABLE);
			
			// A failing DROP or onCreate reaches the catch below, which throws it on, so the
			// upgrade's transaction rolls back, the old tables and version stay, and the next open
			// tries the upgrade again.
			onCreate(db);
		} catch (SQLException ex) {
			Log.e(TAG, "kb--onUpgrade error ex: " + ex);
			throw ex;
		}

	}

}
