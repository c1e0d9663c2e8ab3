/*
 * Lets the user pick a search field from a spinner, type a term with suggestions drawn from stored
 * search history, and launch a search in MainSearchResultSlideActivity. A spinner selection sets
 * mSearchType through onItemSelected. Tapping the search image validates the trimmed text, records
 * it in the search-history content provider, builds a URL-encoded expression with
 * getMainSearchParam and starts the result screen. The history table also feeds the
 * AutoCompleteTextView, ordered by use count, with a final entry that wipes the table when chosen.
 * Keyboard display and suggestion setup run from getViews and again on every onResume.
 */
package com.talsara.mainsearch;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.talsara.R;
import com.talsara.database.LasMobileProvider;
import com.talsara.utils.UtilTool;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class MainSearchActivity extends Activity implements View.OnClickListener, AdapterView.OnItemSelectedListener {

	private static final String TAG = "MainSearchActivity";

	private View mTitleView;
	private TextView mTitleViewText;
	private Spinner mSpinner;
	private AutoCompleteTextView mAutoCompleteTextView;
	private ImageView mSearchImg;

	private Context mContext;

	/**
	 * Trimmed text of the last submitted search; getMainSearchParam rewrites it in place for "isn"
	 * searches, so afterwards it holds the normalised value.
	 */
	private String mSearchvalue = "";
	/**
	 * Field prefix of the search expression, set by onItemSelected from the spinner position; it
	 * stays "default" until a selection arrives.
	 */
	private String mSearchType = "default";
	
	/**
	 * the begining of the index
	 */
	public static final int DEFAULTINDEX = 0;

	/**
	 * the index of the 'title'
	 */
	public static final int TITLE_INDEX = 1;

	/**
	 * the index of the 'author'
	 */
	public static final int AUTHOR_INDEX = 2;

	/**
	 * the index of the 'abstract'
	 */
	public static final int ABSTRACT_INDEX = 3;

	/**
	 * the index of the 'publication-name'
	 */
	public static final int PUBLISHER_INDEX = 4;

	/**
	 * the index of the 'keyword '
	 */
	public static final int KEYWORDS_INDEX = 5;

	/**
	 * the index of the 'ISSBN ISSN'
	 */
	public static final int ISSBN_INDEX = 6;

	/**
	 * the index of the 'standardNo'
	 */
	public static final int STANDARDNO_INDEX = 7;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_search);

		mContext = this;

		// getViews needs the layout set above, because it looks up every view by id, and it
		// already runs initAutoCompleteTextSet once.
		getViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);

		// Runs on each resume so the suggestion list is reloaded from the history table, picking
		// up a search saved just before the result screen was opened.
		initAutoCompleteTextSet();
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	private void initAutoCompleteTextSet() {
		InputMethodManager imm = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard opens without the user tapping the field.
		imm.showSoftInput(mAutoCompleteTextView, InputMethodManager.SHOW_FORCED);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

		initAutoCompleteContent(mAutoCompleteTextView);

		mAutoCompleteTextView.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void getViews() {
		mTitleView = findViewById(R.id.titlebar);
		mTitleViewText = (TextView) mTitleView.findViewById(R.id.titlename);
		mTitleViewText.setText(R.string.mainsearchtitle);

		mSpinner = (Spinner) findViewById(R.id.mainsearch_sp);
		// Position 0 corresponds to DEFAULTINDEX, the "default" field.
		mSpinner.setSelection(0, true);
		mSpinner.setOnItemSelectedListener(this);

		mAutoCompleteTextView = (AutoCompleteTextView) findViewById(R.id.mainsearch_tv);
		// Focus goes to the text field so the soft keyboard shown in initAutoCompleteTextSet
		// targets it.
		mAutoCompleteTextView.requestFocus();

		mSearchImg = (ImageView) findViewById(R.id.searchbutton);
		
		initAutoCompleteTextSet();

		mSearchImg.setOnClickListener(this);
	}

	/**
	 * Fills the suggestion adapter from the history provider and wires touch, focus and item-click
	 * listeners on the given field.
	 */
	private void initAutoCompleteContent(
			final AutoCompleteTextView autocompletetv) {

		/*
		 * initialize the history serch
		 */

		Cursor autoCompleteCursor = getContentResolver().query(
				LasMobileProvider.SEARCHHISTORY_CONTENT_URI, null, null, null,
				"count desc ");

		final ArrayList<String> historyArrays = new ArrayList<String>();

		// Rows come in "count desc" order, so the most often searched values are listed first. The
		// clear-history label is appended last, and only when at least one row exists, so an empty
		// table yields no suggestions at all.
		if (autoCompleteCursor != null && autoCompleteCursor.getCount() > 0) {
			// Resets to before the first row so the moveToNext loop reads every row from the
			// start.
			autoCompleteCursor.moveToPosition(-1);
			while (autoCompleteCursor.moveToNext()) {
				String historystring = autoCompleteCursor
						.getString(autoCompleteCursor.getColumnIndex("value"));

				historyArrays.add(historystring);
			}
			historyArrays.add(mContext.getString(R.string.clearhistorysearch));
		}

		// Closed once read, including when the result was empty.
		if (autoCompleteCursor != null) {
			autoCompleteCursor.close();
		}

		ArrayAdapter<String> historyAdapter = new ArrayAdapter<String>(
				mContext, R.layout.searchhistory_item, R.id.searchvalue,
				historyArrays);
		autocompletetv.setAdapter(historyAdapter);
		// Suggestions are filtered from the first typed character.
		autocompletetv.setThreshold(1);
		autocompletetv.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				AutoCompleteTextView autoView = ((AutoCompleteTextView) v);
				autoView.showDropDown();
				// Returning false leaves the touch to the view's normal handling, so cursor
				// placement and focus still work while the drop-down is shown.
				return false;
			}
		});

		autocompletetv.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				AutoCompleteTextView autoView = ((AutoCompleteTextView) v);
				if (hasFocus) {
					autoView.showDropDown();
				}
			}
		});

		autocompletetv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {

				// Choosing a suggestion puts its text into the field, so matching the field text
				// against the clear-history label identifies that entry; a stored search equal to
				// the label would match as well.
				if (autocompletetv
						.getText()
						.toString()
						.equals(mContext
								.getString(R.string.clearhistorysearch))) {

					Log.e(TAG, "kbb--cleardbinfo");

					// Empties the shown list at once, while clearSearchHistory deletes the stored
					// rows so the next reload also starts empty.
					historyAdapter.clear();

					clearSearchHistory();

					// Removes the label text that the selection placed in the field.
					autocompletetv.setText("");
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.searchbutton:

			mSearchvalue = mAutoCompleteTextView.getText().toString().trim();

			// Rejected input stops here with a toast, before anything is stored or launched.
			boolean isValid = UtilTool.checkInputValid(mSearchvalue);
			if (!isValid) {
				Toast.makeText(getApplicationContext(),
						R.string.error_nokeyword, Toast.LENGTH_SHORT).show();
				return;
			}

			// Saved before the next screen starts so the term appears in suggestions after the
			// onResume reload.
			saveSearchValueIntoSearchDb(mSearchvalue);

			Intent intent = new Intent();
			intent.putExtra("lasserachaction", "action=expertSearch");
			// Must run after mSearchvalue is set above; for "isn" searches it also rewrites
			// mSearchvalue.
			intent.putExtra("mainsearchparam", getMainSearchParam());
			intent.setClass(this, MainSearchResultSlideActivity.class);
			startActivity(intent);

			break;
		default:
			break;
		}

	}

	private void clearSearchHistory() {

		// A null selection deletes every history row.
		getContentResolver().delete(LasMobileProvider.SEARCHHISTORY_CONTENT_URI, null, null);
	}

	/**
	 * Keeps one row per distinct value: a known value gets its count raised by one and its time
	 * refreshed, a new value is inserted with count 1. For example, a term stored with count 2 is
	 * updated to 3, which moves it up the count-ordered suggestions.
	 */
	private void saveSearchValueIntoSearchDb(String searchValue) {

		/*
		 * search result record into db for initialized the autocompletetv
		 */

		int searchCount = checkInSearchDb(searchValue);

		if (searchCount > 0) {

			searchCount = searchCount + 1;

			ContentValues values = new ContentValues();
			values.put("count", searchCount);
			values.put("time", System.currentTimeMillis());

			String updateString = "value=?";

			getContentResolver().update(
					LasMobileProvider.SEARCHHISTORY_CONTENT_URI, values,
					updateString, new String[] { searchValue });
		} else {
			ContentValues values = new ContentValues();
			values.put("value", searchValue);
			values.put("count", 1);
			values.put("time", System.currentTimeMillis());

			getContentResolver().insert(
					LasMobileProvider.SEARCHHISTORY_CONTENT_URI, values);
		}
	}

	/**
	 * Returns the stored use count for the exact value, or 0 when no row matches or the query
	 * returns null; only the first matching row is read.
	 */
	private int checkInSearchDb(String searchValue) {

		int count = 0;

		String queryString = "value=?";
		Cursor queryCurosr = getContentResolver().query(
				LasMobileProvider.SEARCHHISTORY_CONTENT_URI,
				new String[] { "_id", "count" }, queryString,
				new String[] { searchValue }, null);

		if (queryCurosr != null && queryCurosr.getCount() > 0) {
			queryCurosr.moveToFirst();

			count = queryCurosr.getInt(queryCurosr.getColumnIndex("count"));
		}

		if (queryCurosr != null) {
			queryCurosr.close();
		}

		return count;
	}
	
	/**
	 * Builds the query string for the result screen. For field "title" and value "java" the result
	 * is "&expression=title%3Ajava&start=0&size=10&sortField=year", because URLEncoder turns the
	 * colon into %3A.
	 */
	private String getMainSearchParam(){
		String searchParams = "";
		
		String searchValue = "";
		
		if(mSearchType.equals("isn")){
			if(mSearchvalue != null && mSearchvalue.length() > 0){
				// Drops the hyphens, then cuts at the first other non-word character: "978-7-111 x"
				// becomes "9787111".
				mSearchvalue = mSearchvalue.replace("-", "").replaceAll("\\W.*", "");
				// Longer than 13 characters: the text is cut again at the first non-digit, then
				// truncated to 13. "97871X1234567890" has no non-word character and is 16 long, so
				// it becomes "97871"; 16 plain digits keep only their first 13.
				if(mSearchvalue.length() > 13){
					mSearchvalue = mSearchvalue.replaceAll("\\D.*", "");
					if(mSearchvalue.length() > 13){
						mSearchvalue = mSearchvalue.substring(0, 13);
					}
				}
			}
			
			// The asterisk is added for every "isn" search, even an empty value, and URLEncoder
			// leaves it unencoded.
			mSearchvalue = mSearchvalue + "*";
		}
		
		String encodeValue = mSearchType + ":" + mSearchvalue;
		try {
			searchValue = URLEncoder.encode(encodeValue, "UTF-8");
		} catch (UnsupportedEncodingException e) {

			// Java always provides UTF-8, so this branch is not expected; if it were reached, the
			// expression would be sent empty.
			searchValue = "";
			e.printStackTrace();
		}
		
		
		searchParams = searchParams + "&expression=" + searchValue;
		searchParams = searchParams + "&start=" + "0";
		searchParams = searchParams + "&size=" + "10";
		searchParams = searchParams + "&sortField=" + "year";
		
		return searchParams;
	}

	@Override
	public void onItemSelected(AdapterView<?> adapterView, View view,
			int position, long id) {
		switch (adapterView.getId()) {
		case R.id.mainsearch_sp:
			
			// Positions follow the index constants. Positions 6 and 7 both search the "isn" field,
			// and any other position falls back to "default".
			switch (position) {
			case DEFAULTINDEX:
				mSearchType = "default";
				break;
			case TITLE_INDEX:
				mSearchType = "title";
				break;
			case AUTHOR_INDEX:
				mSearchType = "author";
				break;
			case ABSTRACT_INDEX:
				mSearchType = "abstract";
				break;
			case PUBLISHER_INDEX:
				mSearchType = "publication-name";
				break;
			case KEYWORDS_INDEX:
				mSearchType = "keyword";
				break;
			case ISSBN_INDEX:
				mSearchType = "isn";
				break;
			case STANDARDNO_INDEX:
				mSearchType = "isn";
				break;
			default:
				mSearchType = "default";
				break;
			}
			
			break;

		default:
			break;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {

	}

}
