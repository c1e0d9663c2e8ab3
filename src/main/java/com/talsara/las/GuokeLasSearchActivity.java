/*
 * Search screen: the user types a keyword, picks one of two base codes with radio buttons, and
 * presses search. A keyword that passes UtilTool.checkInputValid is saved in a history kept
 * through LasMobileProvider, where a repeat raises its count. A find URL built from the encoded
 * keyword and mSearchType is then passed to LasSearchResultActivity. The history, sorted by count,
 * is loaded once in onCreate into the text field's drop-down, and a final entry in that list
 * clears it.
 */
package com.talsara.las;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.talsara.R;
import com.talsara.database.LasMobileProvider;
import com.talsara.utils.UtilTool;

import java.net.URLEncoder;
import java.util.ArrayList;

public class GuokeLasSearchActivity extends Activity implements
		View.OnClickListener, RadioGroup.OnCheckedChangeListener {
	private static final String TAG = "GuokeLasSearchActivity";

	/**
	 * Static, so it holds the most recently created instance. It is set in onCreate before the
	 * strings and the adapter use it.
	 */
	private static Context mContext;
	private AutoCompleteTextView mSearchValueTextView;

	private ImageView mQueryImg;
	private RadioGroup mRadioGroup;
	private RadioButton mRadioCn;
	private RadioButton mRadioFor;
	/**
	 * Trimmed text of the last search, set when the search button is pressed and read by
	 * getGuanCangFindUrl.
	 */
	private String mSearchvalue = "";
	/**
	 * Base code sent in the URL. Only onCheckedChanged changes it: CAS01 for radiocn, CAS09 for
	 * radioforeign.
	 */
	private String mSearchType = "CAS01";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.guokelassearch);
		initGuokeLasSearchView();
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	private void initGuokeLasSearchView() {
		mSearchValueTextView = (AutoCompleteTextView) findViewById(R.id.lassearch_value);
		initAutoCompleteContent(mSearchValueTextView);
		mQueryImg = (ImageView) findViewById(R.id.buttonsearch);
		mRadioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		mRadioCn = (RadioButton) findViewById(R.id.radiocn);
		mRadioFor = (RadioButton) findViewById(R.id.radioforeign);
		mRadioGroup.setOnCheckedChangeListener(this);
		mQueryImg.setOnClickListener(this);
	}

	private void initAutoCompleteContent(
			final AutoCompleteTextView autocompletetv) {
		// Rows come most-searched first, so frequent searches head the drop-down.
		Cursor autoCompleteCursor = getContentResolver().query(
				LasMobileProvider.LASHISTORY_CONTENT_URI, null, null, null,
				"count desc ");
		final ArrayList<String> historyArrays = new ArrayList<String>();

		// The clear entry is added only when history exists, so an empty history gives an empty
		// list. Example: rows a (count 5) and b (count 2) give the list a, b, then the clear
		// entry.
		if (autoCompleteCursor != null && autoCompleteCursor.getCount() > 0) {
			// Moves before the first row so that the first moveToNext lands on row 0.
			autoCompleteCursor.moveToPosition(-1);
			String historystring = "";
			while (autoCompleteCursor.moveToNext()) {
				historystring = autoCompleteCursor.getString(autoCompleteCursor
						.getColumnIndex("value"));
				historyArrays.add(historystring);
			}
			historyArrays.add(mContext
					.getString(R.string.clearhistorysearch));
		}
		if (autoCompleteCursor != null) {
			autoCompleteCursor.close();
		}

		final ArrayAdapter<String> historyAdapter = new ArrayAdapter<String>(mContext,
				R.layout.searchhistory_item, R.id.searchvalue, historyArrays);
		autocompletetv.setAdapter(historyAdapter);
		// With a threshold of 1, suggestions filter after one typed character.
		autocompletetv.setThreshold(1);

		autocompletetv.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				AutoCompleteTextView autoView = (AutoCompleteTextView) v;
				// Touching the field opens the list at once. Returning false lets the field's
				// normal touch handling, such as focus and cursor, still run.
				autoView.showDropDown();
				return false;
			}
		});

		autocompletetv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// When this listener runs, the chosen entry's text is already in the field, so
				// comparing it with the clear string detects the clear entry.
				String clicktext = autocompletetv.getText().toString();
				if (clicktext.equals(mContext
						.getString(R.string.clearhistorysearch))) {
					Log.e(TAG, "kbb--cleardbinfo");
					// Clearing the adapter empties the drop-down at once. The delete then removes
					// the stored rows, and the field is blanked so the clear text is not left as a
					// keyword.
					historyAdapter.clear();
					clearSearchHistory();
					autocompletetv.setText("");
				}
			}
		});
	}

	private void clearSearchHistory() {
		try {
			// Null selection arguments delete every row; a failure is only logged.
			int deletecount = getContentResolver().delete(
					LasMobileProvider.LASHISTORY_CONTENT_URI, null, null);
			Log.e(TAG, "deletecount: " + deletecount);
		} catch (Exception e) {
			Log.e(TAG, "delete error");
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.buttonsearch:
			mSearchvalue = mSearchValueTextView.getText().toString().trim();
			if (!UtilTool.checkInputValid(mSearchvalue)) {
				Toast.makeText(getApplicationContext(), R.string.error_nokeyword,
						Toast.LENGTH_SHORT).show();
			} else {
				// The keyword is stored before the result screen opens. The drop-down does not
				// show it until the activity is created again, since the adapter is filled only in
				// onCreate.
				saveSearchValueIntoSearchDb(mSearchvalue);
				Intent intent = new Intent();
				intent.putExtra("guancangaction", getGuanCangFindUrl());
				intent.putExtra("guancangsearchtype", mSearchType);
				intent.setClass(this, LasSearchResultActivity.class);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	private void saveSearchValueIntoSearchDb(String searchValue) {
		// Updates an existing row or adds a new one by value. A stored keyword gets count + 1 and
		// a new time, so a count of 3 becomes 4; otherwise a row starts at count 1.
		int searchCount = checkInSearchDb(searchValue);
		if (searchCount > 0) {
			searchCount++;
			ContentValues values = new ContentValues();
			values.put("count", searchCount);
			values.put("time",
					System.currentTimeMillis());
			String updateString = "value=?";
			getContentResolver().update(
					LasMobileProvider.LASHISTORY_CONTENT_URI, values,
					updateString, new String[] { searchValue });
		} else {
			ContentValues values = new ContentValues();
			values.put("value", searchValue);
			values.put("count", 1);
			values.put("time",
					System.currentTimeMillis());
			getContentResolver().insert(
					LasMobileProvider.LASHISTORY_CONTENT_URI, values);
		}
	}

	private int checkInSearchDb(String searchValue) {
		int count = 0;
		String queryString = "value=?";
		// Only the first matching row's count is read. A result of 0 means no row was found, which
		// saveSearchValueIntoSearchDb treats as a new keyword.
		Cursor queryCurosr = getContentResolver().query(
				LasMobileProvider.LASHISTORY_CONTENT_URI,
				new String[] { "_id", "count" }, queryString,
				new String[] { searchValue }, null);
		if (queryCurosr != null && queryCurosr.getCount() > 0) {
			queryCurosr.moveToFirst();
			count = queryCurosr.getInt(queryCurosr
					.getColumnIndex("count"));
		}
		if (queryCurosr != null) {
			queryCurosr.close();
		}

		return count;
	}

	private String getGuanCangFindUrl() {
		String searchValue = "";
		try {
			// If encoding throws, the keyword stays empty and the URL is still built with an empty
			// word.
			searchValue = URLEncoder.encode(mSearchvalue, "UTF-8");
		} catch (Exception e) {

		}
		// Example: the keyword "a b" with base CAS09 encodes to a+b, and the URL ends in
		// request=wrd=a+b&base=CAS09.
		String guanChangFindUrl = "http://catalog.example/X?" + "op=find"
				+ "&request=" + "wrd" + "="
				+ searchValue
				+ "&base=" + mSearchType;
		return guanChangFindUrl;
	}

	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
		// Only the group with id radioGroup is handled; any other checked id leaves mSearchType
		// unchanged.
		switch (radioGroup.getId()) {
		case R.id.radioGroup:
			switch (checkedId) {
			case R.id.radiocn:
				mSearchType = "CAS01";
				break;
			case R.id.radioforeign:
				mSearchType = "CAS09";
				break;
			}
			break;
		}
	}

}
