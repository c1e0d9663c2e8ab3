/*
 * Lets the user find journals either by typing a keyword, with the spinner choosing which field it
 * matches, or by tapping a subject category, and hands JournalListActivity a URL-encoded query
 * string. Keyword searches are first recorded in the provider's search-history table. Its values,
 * most used first, fill the input's drop-down, followed by a final entry that wipes the history.
 * The spinner choice lives in mJournalSearchField and decides how getSearchParams wraps the
 * keyword. A boolean extra from the launching screen changes what the back key does.
 */
package com.talsara.journal;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.talsara.R;
import com.talsara.adapter.JournalClassAdapter;
import com.talsara.database.LasMobileProvider;
import com.talsara.utils.UtilTool;
import com.talsara.welcome.TalsaRaActivity;
import com.talsara.xueke.XueKeTypes;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class SearchCJournalActivity extends Activity implements
		AdapterView.OnItemClickListener, View.OnClickListener, AdapterView.OnItemSelectedListener {

	private static final String TAG = "SearchCJournalActivity";

	/**
	 * Spinner positions that onItemSelected maps to query field names; any other position falls
	 * back to title.
	 */
	private static final int JOURNALNAME_INDEX = 0;
	private static final int JOURNALAUTHOR_INDEX = 1;
	private static final int JOURNALPUBLISHER_INDEX = 2;
	private static final int JOURNALISSN_INDEX = 3;
	private static final int JOURNALORDERINSTITUTE_INDEX = 4;

	/**
	 * Query field for keyword searches; stays title until the spinner reports another selection.
	 */
	private String mJournalSearchField = "title";

	private JournalClassAdapter mJournalClassAdapter;
	private ListView mJournalClassListView;
	private ArrayList<String> mJournalXktype;

	private Button mSearchButton;
	private Spinner mJournalSearchSpinner;
	private AutoCompleteTextView mJournalSearchTv;
	private String mJournalSearchValue;
	private TextView mTitleViewText;
	private View mTitleView;
	
	private Context mContext;
	/**
	 * True when opened from JournalReadingActivity's no-journals path through the
	 * selectjournalparam extra; only onKeyDown reads it.
	 */
	private boolean mSelectFromNoData = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.searchselectjournal);
		
		mSelectFromNoData = getIntent().getBooleanExtra("selectjournalparam", false);
		Log.e(TAG, "onCreate mSelectFromNoDataL: "+mSelectFromNoData);
		
		initSearchJournalView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
	public void onPause(){
		super.onPause();
		StatService.onPause(this);
	}
	private void initSearchJournalView() {
		
		mTitleView = findViewById(R.id.titlebar);
		mTitleViewText = (TextView) mTitleView.findViewById(R.id.titlename);
		mTitleViewText.setText(R.string.choosejournal);
		mJournalSearchTv = (AutoCompleteTextView) findViewById(R.id.journalsearch_value);
		initAutoCompleteContent(mJournalSearchTv);
		mJournalSearchSpinner = (Spinner) findViewById(R.id.journal_searchtype);
		mSearchButton = (Button) findViewById(R.id.journalsearchbutton);

		mJournalClassListView = (ListView) findViewById(R.id.journaltypelistview);
		// onItemClick indexes this same list by the tapped position, so the adapter's rows must
		// keep its order.
		mJournalXktype = XueKeTypes.getXueKeType();
		mJournalClassAdapter = new JournalClassAdapter(mContext, mJournalXktype);
		mJournalClassListView.setAdapter(mJournalClassAdapter);

		mSearchButton.setOnClickListener(this);
		mJournalClassListView.setOnItemClickListener(this);
		mJournalSearchSpinner.setOnItemSelectedListener(this);
	}
	/**
	 * 
	 * 初始化输入框中自动补齐内容
	 */
	private void initAutoCompleteContent(AutoCompleteTextView autocompletetv){
		// History rows come back ordered by count descending, so the most often searched values
		// head the drop-down.
		Cursor cursor = getContentResolver().query(LasMobileProvider.EJOURNALHISTORY_CONTENT_URI, null, null, null, "count desc ");
		
		final ArrayList<String> historyArrays = new ArrayList<String>();
		if(cursor!=null && cursor.getCount()>0){
			cursor.moveToPosition(-1);
			while(cursor.moveToNext()){
				String historystring = cursor.getString(cursor.getColumnIndex("value"));
				historyArrays.add(historystring);
			}
			// The clear-history label is appended last and only when some history exists, so an
			// empty table gives an empty drop-down.
			historyArrays.add(mContext.getString(R.string.clearhistorysearch));
		}
		if(cursor!=null){
			cursor.close();
		}
		
		ArrayAdapter<String> historyAdapter = new ArrayAdapter<String>(mContext, R.layout.searchhistory_item, R.id.searchvalue, historyArrays);
		autocompletetv.setAdapter(historyAdapter);
		// A threshold of 1 starts filtering after one typed character; the touch and focus
		// listeners below open the drop-down even before anything is typed.
		autocompletetv.setThreshold(1);
		
		autocompletetv.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				AutoCompleteTextView autoView = (AutoCompleteTextView) v;
				autoView.showDropDown();
				// Returning false lets the view still handle the touch as usual, so caret
				// placement and the keyboard keep working.
				return false;
			}
		});
		autocompletetv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				AutoCompleteTextView autoView = (AutoCompleteTextView) v;
				if (hasFocus) {
					autoView.showDropDown();
				}
			}
		});
		autocompletetv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// When this listener runs, the chosen entry has already replaced the text, so a
				// text equal to the label means the clear entry was tapped: the adapter is
				// emptied, every history row is deleted and the input is blanked.
				if(autocompletetv.getText().toString().equals(mContext.getString(R.string.clearhistorysearch))){
					Log.e(TAG, "kbb--cleardbinfo");
					historyAdapter.clear();
					clearSearchHistory();
					autocompletetv.setText("");
				}
			}
		});
	}
	/**
	 * Clear the search history 's database
	 */
	private void clearSearchHistory(){
		// A null selection, by the ContentResolver convention, targets every row of the history
		// table.
		getContentResolver().delete(LasMobileProvider.EJOURNALHISTORY_CONTENT_URI, null, null);
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.journalsearchbutton:
			// Trimmed before validation and saving, so leading or trailing spaces do not create
			// separate history entries.
			mJournalSearchValue = mJournalSearchTv.getText().toString().trim();
			if (UtilTool.checkInputValid(mJournalSearchValue)) {
				//save the search historys
				saveSearchValueIntoSearchDb(mJournalSearchValue);
				Intent chooseJournalIntent = new Intent(mContext,
				JournalListActivity.class);
				// getSearchParams reads mJournalSearchField and may rewrite mJournalSearchValue
				// for isn searches, so saving first keeps the trimmed value as entered in the
				// history.
				String searchParam = getSearchParams();
				chooseJournalIntent.putExtra("journalsearchparam", searchParam);
				startActivity(chooseJournalIntent);
			} else {
				Toast.makeText(getApplicationContext(), R.string.error_nokeyword,
						Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			break;
		}
	}

	private void saveSearchValueIntoSearchDb(String searchValue){
		// Example: a value already searched three times has count 3 and is updated to 4 with the
		// current time; an unseen value gets a new row with count 1.
		int count = checkInSearchDb(searchValue);
		if(count >0){
			count++;
			ContentValues values = new ContentValues();
			values.put("count",count);
			values.put("time",System.currentTimeMillis());
			String whereClause = "value" + "=?";
			// Updates the rows whose value equals the keyword, passed as a bound argument to the
			// placeholder.
			getContentResolver().update(LasMobileProvider.EJOURNALHISTORY_CONTENT_URI, values, whereClause, new String[]{searchValue});
		}else{
			ContentValues values = new ContentValues();
			values.put("value",searchValue);
			values.put("count",1);
			values.put("time",System.currentTimeMillis());
			getContentResolver().insert(LasMobileProvider.EJOURNALHISTORY_CONTENT_URI, values);
		}
	}
	
	private int checkInSearchDb(String searchValue){
		int count = 0;
		String whereClause = "value" + "=?";
		// Only the count of the first matching row is read; 0 means no matching row or a null
		// cursor.
		Cursor cursor = getContentResolver().query(LasMobileProvider.EJOURNALHISTORY_CONTENT_URI, new String[]{"_id","count"}, whereClause, new String[]{searchValue}, null);
		if(cursor!=null && cursor.getCount()>0){
			cursor.moveToFirst();
			count = cursor.getInt(cursor.getColumnIndex("count"));
		}
		if(cursor!=null){
			cursor.close();
		}
		return count;
	}
		private String getSearchParams() {
		// Every keyword query starts with this fixed has-e-version clause, and the field clause is
		// joined to it with &&.
		String searchParams = "has-e-version:"+"电子资源";
		// Publisher and collect-institute-name wrap the value as *value*, title and author pass it
		// bare, and isn gets its own handling.
		if ((!mJournalSearchField.equals("publisher"))
				&&(!mJournalSearchField.equals("collect-institute-name"))){
			if(mJournalSearchField.equals("isn")){
				// drop hyphens and put a wildcard after the first four characters (all, when fewer)
				mJournalSearchValue = mJournalSearchValue.replace("-", "");
				String temp  = mJournalSearchValue.substring(0, Math.min(4, mJournalSearchValue.length()));
				temp+="*";
				temp+=mJournalSearchValue.subSequence(Math.min(4, mJournalSearchValue.length()), mJournalSearchValue.length());
				mJournalSearchValue = temp;
				Log.e(TAG, "mJournalSearchValue: "+mJournalSearchValue);
				
				// Example: 1234-5678 becomes 12345678, then 1234*5678, giving isn:*1234*5678*; a
				// short value 12 gives 12* and so isn:*12**.
				searchParams +=" && "+mJournalSearchField+":"+"*"+mJournalSearchValue+"*";
			}
			else
			searchParams += " && "+ mJournalSearchField+ ":"+mJournalSearchValue;
		} else
			searchParams += " && "+ mJournalSearchField+ ":" +"*"+mJournalSearchValue+"*";

		String searchStr;
		Log.e(TAG, "----searchParams: " + searchParams);
		try {
			// URLEncoder leaves * as is but turns spaces into +, & into %26 and : into %3A, so the
			// whole query travels as one parameter value; on UnsupportedEncodingException an empty
			// string is returned.
			searchStr = URLEncoder.encode(searchParams, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			searchStr = "";
			e1.printStackTrace();
		}
		return searchStr;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (parent.getId()) {
		case R.id.journaltypelistview:
			String journalXkType = mJournalXktype.get(position);
			Intent chooseJournalIntent = new Intent(mContext,
					JournalListActivity.class);
			journalXkType = getJournalTypeParams(journalXkType);
			// Subject browsing sends journalxktype while keyword search sends journalsearchparam,
			// so each launch of JournalListActivity carries one of the two extras.
			chooseJournalIntent.putExtra("journalxktype", journalXkType);
			startActivity(chooseJournalIntent);
			break;
		}
	}

	private String getJournalTypeParams(String journalXkType) {
		// Unlike keyword values, the subject name is put in double quotes, then joined with the
		// same has-e-version clause that keyword searches use.
		String journalXkTypeParams = "caslc-name:\"" + journalXkType
				+ "\" && has-e-version:"+"电子资源";
		String eJournalXkTypeParam;
		try {
			eJournalXkTypeParam = URLEncoder.encode(journalXkTypeParams,
					"UTF-8");
		} catch (UnsupportedEncodingException e) {
			eJournalXkTypeParam = "";
			e.printStackTrace();
		}
		return eJournalXkTypeParam;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		switch (parent.getId()) {
		case R.id.journal_searchtype:
			switch (position) {
			case JOURNALNAME_INDEX:
				mJournalSearchField = "title";
				break;
			case JOURNALAUTHOR_INDEX:
				mJournalSearchField = "author";
				break;
			case JOURNALPUBLISHER_INDEX:
				mJournalSearchField = "publisher";
				break;
			case JOURNALISSN_INDEX:
				mJournalSearchField = "isn";
				break;
			case JOURNALORDERINSTITUTE_INDEX:
				mJournalSearchField = "collect-institute-name";
				break;
			// Positions beyond the five known ones search by title.
			default:
				mJournalSearchField = "title";
				break;
			}
			break;
		}
	}

	/**
	 * Leaves the previous field in place when the spinner reports no selection.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> arg0) {

	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// On the no-journals path, going back to JournalReadingActivity would make its
			// onResume reopen this screen. So back opens TalsaRaActivity instead.
			if(mSelectFromNoData){
				Intent homeIntent = new Intent(mContext,TalsaRaActivity.class);
				homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(homeIntent);
				finish();
			}else{
				finish();
			}
		}
		// The back key is still passed to the default handling after finish.
		return super.onKeyDown(keyCode, event);
	}
}
