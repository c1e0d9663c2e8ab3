/*
 * Lets the user pick a database in one of two ways: typing a keyword searched in a field chosen on
 * a spinner, or tapping a subject in a list. Both paths open DatabaseListActivity with a URL query
 * fragment as an extra. Typed keywords are kept in a history content provider with a use count.
 * That history feeds the auto-complete drop-down, most used first. The spinner sets
 * mDatabaseSearchField, which getSearchParams reads later, and onClick must save history before
 * getSearchParams replaces mDatabaseSearchValue with its URL-encoded form.
 */
package com.talsara.databaseread;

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
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.talsara.R;
import com.talsara.adapter.DatabaseClassAdapter;
import com.talsara.database.LasMobileProvider;
import com.talsara.utils.UtilTool;
import com.talsara.welcome.TalsaRaActivity;
import com.talsara.xueke.XueKeTypes;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class SearchCDatabaseActivity extends Activity implements OnItemClickListener,OnClickListener,OnItemSelectedListener{
	
	private static final String TAG = "SearchCDatabaseActivity";

	/**
	 * Positions of the search-type spinner, turned into server field names in onItemSelected.
	 */
	private static final int DATABASENAME_INDEX = 0;
	private static final int DATABASEPUBLISHER_INDEX = 1;
	private static final int DATABASEORDERINSTITUTE_INDEX = 2;
	
	private Context mContext;
	private View mTitleView;
	private TextView mTitleViewText;
	private AutoCompleteTextView mDatabaseSearchTv;
	private Spinner mDatabaseSearchSpinner;
	private Button mSearchButton;
	private ListView mDatabaseClassListView;
	
	private String mDatabaseSearchValue;
	/**
	 * Sent as the "&field=" value; it starts as "title" so a search works before the spinner
	 * reports a selection.
	 */
	private String mDatabaseSearchField = "title";
	private DatabaseClassAdapter mDatabaseClassAdapter;
	/**
	 * Subject names for the list; onItemClick indexes this same list by row position, so it must
	 * stay the list handed to the adapter.
	 */
	private ArrayList<String> mDatabaseXktype;
	private boolean mSelectFromNoData = false;
	
	
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.searchselectdatabase);
		// When this is true, Back opens TalsaRaActivity instead of only closing this screen.
		mSelectFromNoData = getIntent().getBooleanExtra("selectdbparameter", false);
		initSearchDatabaseView();
	}
	
	/**
	 * The statistics calls are paired, resume here and pause in onPause, so each visible period is
	 * counted.
	 */
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
	
	public void onPause(){
		super.onPause();
		StatService.onPause(this);
	}
	/**
	 * The activity itself is the listener for the button, the list and the spinner, and each
	 * callback dispatches on the view id.
	 */
	private void initSearchDatabaseView(){
		mTitleView = findViewById(R.id.titlebar);
		mTitleViewText = (TextView)mTitleView.findViewById(R.id.titlename);
		mTitleViewText.setText(R.string.choosedatabase);
		mDatabaseSearchTv = (AutoCompleteTextView)findViewById(R.id.databasesearch_value);
		initAutoCompleteContent(mDatabaseSearchTv);
		mDatabaseSearchSpinner = (Spinner)findViewById(R.id.database_searchtype);
		mSearchButton = (Button)findViewById(R.id.databasesearchbutton);
		mDatabaseClassListView =(ListView)findViewById(R.id.databasetypelistview);
		mDatabaseXktype = XueKeTypes.getDBXueKeType();
		mDatabaseClassAdapter = new DatabaseClassAdapter(mContext,mDatabaseXktype);
		mDatabaseClassListView.setAdapter(mDatabaseClassAdapter);
		mSearchButton.setOnClickListener(this);
		mDatabaseClassListView.setOnItemClickListener(this);
		mDatabaseSearchSpinner.setOnItemSelectedListener(this);
	}
	
	/**
	 * Reads history rows by descending count and shows their "value" column. The clear-history
	 * label is appended only when at least one row exists, so an empty history gives an empty
	 * drop-down with no clear entry. Threshold 1 makes suggestions appear after one character, and
	 * the touch and focus listeners open the drop-down even before typing.
	 */
	private void initAutoCompleteContent(final AutoCompleteTextView autocompletetv){
		Cursor autoCompleteCursor = getContentResolver().query(LasMobileProvider.DATABASEHISTORY_CONTENT_URI, null, null, null, "count desc ");
		final ArrayList<String> historyArrays = new ArrayList<String>();
		if(autoCompleteCursor!=null&&autoCompleteCursor.getCount()>0){
			String historystring; 
			autoCompleteCursor.moveToPosition(-1);
			while(autoCompleteCursor.moveToNext()){
				historystring = autoCompleteCursor.getString(autoCompleteCursor.getColumnIndex("value"));
				historyArrays.add(historystring);
			}
			// This label is the last entry; the item-click listener below recognises it by its
			// text, not by position.
			historyArrays.add(mContext.getString(R.string.clearhistorysearch));
		}
		// The cursor is closed whether or not it had rows.
		if(autoCompleteCursor!=null){
			autoCompleteCursor.close();
		}
		ArrayAdapter<String> historyAdapter = new ArrayAdapter<String>(mContext,R.layout.searchhistory_item, R.id.searchvalue,historyArrays);
		autocompletetv.setAdapter(historyAdapter);
		autocompletetv.setThreshold(1);
		autocompletetv.setOnTouchListener(new OnTouchListener(){
			public boolean onTouch(View v,MotionEvent event){
				AutoCompleteTextView autoview = (AutoCompleteTextView)v;
				autoview.showDropDown();
				// Returning false lets normal touch handling, such as focus and caret placement,
				// still run.
				return false;
			}
		});
		autocompletetv.setOnFocusChangeListener( new OnFocusChangeListener(){
			public void onFocusChange(View v,boolean hasFocus){
				AutoCompleteTextView autoview = (AutoCompleteTextView)v;
				if(hasFocus){
					autoview.showDropDown();
				}
				
				
			}
		});
		autocompletetv.setOnItemClickListener(new OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// By the time this runs, the chosen entry's text is already in the field, so
				// comparing it with the label detects the clear entry. A stored history value
				// equal to the label text would also clear everything.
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
	 * No selection is given, so the provider receives a delete request for the whole history URI.
	 */
	private void clearSearchHistory(){
		getContentResolver().delete(LasMobileProvider.DATABASEHISTORY_CONTENT_URI, null, null);
	}
	
	
	/**
	 * Only the search-type spinner is handled; an unknown position falls back to "title".
	 */
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
	
		switch(parent.getId()){
		case R.id.database_searchtype:
			switch(position){
			case DATABASENAME_INDEX:
				mDatabaseSearchField = "title";
				break;
			case DATABASEPUBLISHER_INDEX:
				mDatabaseSearchField = "publisher";
				break;
			case DATABASEORDERINSTITUTE_INDEX:
				mDatabaseSearchField = "collect-institute-name";
				break;
			default:
				mDatabaseSearchField = "title";
			}
			break;
		}
	}

	
	/**
	 * Nothing changes here, so the field keeps its last value.
	 */
	public void onNothingSelected(AdapterView<?> parent) {
		
	}


	/**
	 * Input is trimmed before checkInputValid judges it. Valid text is saved to history while
	 * still raw, because getSearchParams then overwrites mDatabaseSearchValue with its encoded
	 * form.
	 */
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.databasesearchbutton:
			mDatabaseSearchValue = mDatabaseSearchTv.getText().toString().trim();
			if(UtilTool.checkInputValid(mDatabaseSearchValue)){
				saveSearchValueIntoSearchDb(mDatabaseSearchValue);
				Intent chooseDatabaseIntent = new Intent(mContext,DatabaseListActivity.class);
				String searchParams = getSearchParams();
				chooseDatabaseIntent.putExtra("databasesparams",searchParams);
				startActivity(chooseDatabaseIntent);
			}else{
				Toast.makeText(getApplicationContext(), R.string.error_nokeyword, Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}


	/**
	 * Example: field "publisher" with value "a b" encodes to "a+b" and gives
	 * "&field=publisher&query=*a+b*". Field "title" with value "x" gives "&field=title&query=x",
	 * with no asterisks. If encoding throws, the unencoded value is used.
	 */
	private String getSearchParams() {
		try {
			mDatabaseSearchValue = URLEncoder.encode(mDatabaseSearchValue, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String searchParams;
		if(mDatabaseSearchField.equals("publisher")){
			searchParams = "&field=" +mDatabaseSearchField + "&query=" +"*" + mDatabaseSearchValue + "*";
		}else{
			searchParams = "&field=" +mDatabaseSearchField + "&query=" + mDatabaseSearchValue;
		}
		Log.e(TAG, "----searchParams: " + searchParams);
		return searchParams;
	}
	
	/**
	 * Works as an upsert keyed on the exact value string. For example, a value already stored with
	 * count 2 is updated to count 3 with a new time, while an unseen value is inserted with count
	 * 1.
	 */
	private void saveSearchValueIntoSearchDb(String searchValue){
		int searchCount = checkInSearchDb(searchValue);
		if(searchCount > 0){
			searchCount++;
			ContentValues values = new ContentValues();
			values.put("count",searchCount);
			values.put("time",System.currentTimeMillis() );
			String updateString =  "value=?";
			getContentResolver().update(LasMobileProvider.DATABASEHISTORY_CONTENT_URI, values, updateString, new String[]{searchValue});
		}else{
			ContentValues values = new ContentValues();
			values.put("value", searchValue);
			values.put("count", 1);//first search this item
			values.put("time", System.currentTimeMillis());
			getContentResolver().insert(LasMobileProvider.DATABASEHISTORY_CONTENT_URI, values);
		}
	}
	
	/**
	 * Returns the count of the first matching row. It returns 0 when the cursor is null or empty,
	 * and the caller treats that as a new value.
	 */
	private int checkInSearchDb(String searchValue){
		int count = 0;
		String queryString = "value=?";
		Cursor queryCurosr = getContentResolver().query(LasMobileProvider.DATABASEHISTORY_CONTENT_URI, new String[]{"_id","count"}, queryString, new String[]{searchValue}, null);
		if(queryCurosr!=null && queryCurosr.getCount() > 0 ){
			queryCurosr.moveToFirst();
			count =queryCurosr.getInt(queryCurosr.getColumnIndex("count"));
		}
		if(queryCurosr!=null){
			queryCurosr.close();
		}
		return count;
	}

	
	/**
	 * Subject taps pass "databasexktype" instead of "databasesparams", so DatabaseListActivity
	 * receives one of the two extras depending on the path.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch(parent.getId()){
		case R.id.databasetypelistview:
			String databaseXkType = mDatabaseXktype.get(position);
			Intent chooseDatabaseIntent = new Intent(mContext,DatabaseListActivity.class);
			databaseXkType = getDatabaseTypeParams(databaseXkType);
			chooseDatabaseIntent.putExtra("databasexktype",databaseXkType);
			startActivity(chooseDatabaseIntent);
			break;
		}
		
	}

	/**
	 * Example: "X" becomes "&nav=subject_facet:X" after encoding. On an encoding failure the
	 * result is an empty string, not the raw name.
	 */
	private String getDatabaseTypeParams(String databaseXkType) {
		String eDatabaseXkTypeParam = databaseXkType;
		try {
			 eDatabaseXkTypeParam = URLEncoder.encode(eDatabaseXkTypeParam, "UTF-8");
			 eDatabaseXkTypeParam = "&nav=subject_facet:" + eDatabaseXkTypeParam;
		} catch (UnsupportedEncodingException e) {
			eDatabaseXkTypeParam = "";
			e.printStackTrace();
		}
		return eDatabaseXkTypeParam;
	}

	/**
	 * For Back: when opened with "selectdbparameter", it first starts TalsaRaActivity in a new
	 * task, and in both cases it finishes. The event is still passed to super, and other keys go
	 * straight to super.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event){

        if(keyCode == KeyEvent.KEYCODE_BACK) {
        	if(mSelectFromNoData){
        		Intent homeIntent = new Intent(mContext,TalsaRaActivity.class);
        		homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        		startActivity(homeIntent);
        		finish();
        	}else{
        		finish();
        	}
        }
        return super.onKeyDown(keyCode, event);
    }

}
