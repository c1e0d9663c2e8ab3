/*
 * Lets the user browse e-books by subject category or search them by keyword, and keeps a
 * per-keyword search history that feeds the search box's suggestions. onCreate builds the views
 * once: the category list from XueKeTypes backs both the list adapter and the item-click lookup,
 * and the history is read from the provider, sorted by use count. A keyword search first records
 * the keyword in the history table, then joins it with the field chosen in the spinner into an
 * encoded query and opens EBookTypeDetailActivity. Tapping a category opens the same activity with
 * a category filter instead. getSearchParams reads mBookSearchIndex, which follows the spinner,
 * and mBookSearchvalue, which doEbookSearchAction sets just before calling it.
 */
package com.talsara.ebook;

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
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.talsara.R;
import com.talsara.adapter.EBookReadAdapter;
import com.talsara.database.LasMobileProvider;
import com.talsara.document.DocumentsActivity;
import com.talsara.utils.UtilTool;
import com.talsara.xueke.XueKeTypes;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class ElectronicBookReadActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener {

	private static final String TAG = "ElectronicBookReadActivity";

	private Context mContext;

	private View mTitleView;
	private TextView mTitleViewText;

	private Button mViewFavoriteButton;

	private AutoCompleteTextView mEBookSearchValueTv;
	private Spinner mEBookSearchSpinner;
	private Button mEBookSearchButton;

	private ListView mEBookReadListView;

	private EBookReadAdapter mEBookReadAdapter;

	/**
	 * Field prefix for the query, set from the spinner position in onItemSelected; it stays
	 * "title" until the spinner reports a selection.
	 */
	private String mBookSearchIndex = "title";
	/**
	 * Trimmed keyword of the latest search, written by doEbookSearchAction right before
	 * getSearchParams reads it.
	 */
	private String mBookSearchvalue;
	
	/**
	 * Category names; the same list feeds the adapter and is indexed by the clicked position in
	 * onItemClick, so rows and lookups stay aligned.
	 */
	private ArrayList<String> mEbookxktype;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.electronicbookreading);
		mContext = this;

		initEBookReadView();

	}

	/**
	 * 加百度统计SDK
	 */
	@Override
	protected void onResume() {
		super.onResume();

		StatService.onResume(this);

	}

	/**
	 * 加百度统计SDK 此处pause中调用
	 */
	@Override
	public void onPause() {
		super.onPause();

		StatService.onPause(this);
	}

	private void initEBookReadView() {
		mTitleView = findViewById(R.id.titlebar);

		mTitleViewText = (TextView) mTitleView.findViewById(R.id.titlename);
		mTitleViewText.setText(R.string.ebook_browser);

		mViewFavoriteButton = (Button) findViewById(R.id.otherbtn);
		mViewFavoriteButton.setText(R.string.electronicbooklf);
		mViewFavoriteButton.setVisibility(View.VISIBLE);
		mEBookSearchValueTv = (AutoCompleteTextView) findViewById(R.id.ebooksearch_value);
		initAutoCompleteContent(mEBookSearchValueTv);
		mEBookSearchSpinner = (Spinner) findViewById(R.id.ebook_searchtype);
		mEBookSearchButton = (Button) findViewById(R.id.ebooksearchbutton);

		mEBookReadListView = (ListView) findViewById(R.id.elecbookreadlv);

		mEbookxktype = XueKeTypes.getXueKeType();
		
		mEBookReadAdapter = new EBookReadAdapter(mContext, mEbookxktype);
		mEBookReadListView.setAdapter(mEBookReadAdapter);
		mEBookReadListView.setOnItemClickListener(this);

		mViewFavoriteButton.setOnClickListener(this);
		mEBookSearchButton.setOnClickListener(this);

		mEBookSearchSpinner.setOnItemSelectedListener(this);
	}
	
	private void initAutoCompleteContent(final AutoCompleteTextView autocompletetv) {
		// Ordering by count descending puts the most-used keywords first in the suggestions.
		Cursor autoCompleteCursor = getContentResolver().query(
				LasMobileProvider.EBOOKHISTORY_CONTENT_URI, null, null, null,
				"count desc ");
		final ArrayList<String> historyArrays = new ArrayList<String>();
		if (autoCompleteCursor != null && autoCompleteCursor.getCount() > 0) {
			autoCompleteCursor.moveToPosition(-1);
			while (autoCompleteCursor.moveToNext()) {
				String historystring = autoCompleteCursor
						.getString(autoCompleteCursor
								.getColumnIndex("value"));
				historyArrays.add(historystring);
			}
			// The clear entry is appended only when at least one history row exists, so an empty
			// history offers no dropdown items.
			historyArrays.add(mContext.getString(R.string.clearhistorysearch));
		}
		if (autoCompleteCursor != null) {
			autoCompleteCursor.close();
		}

		ArrayAdapter<String> historyAdapter = new ArrayAdapter<String>(mContext,
				R.layout.searchhistory_item, R.id.searchvalue, historyArrays);
		autocompletetv.setAdapter(historyAdapter);
		// A threshold of 1 lets suggestions filter after a single typed character.
		autocompletetv.setThreshold(1);
		autocompletetv.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				AutoCompleteTextView autoView = (AutoCompleteTextView) v;
				autoView.showDropDown();
				// Returning false leaves the touch to the field's normal handling after the
				// dropdown is opened.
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
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The picked item has already been copied into the field, so comparing the field
				// text with the clear label detects that entry; any other pick simply stays as the
				// keyword.
				if (autocompletetv.getText().toString()
						.equals(mContext.getString(R.string.clearhistorysearch))) {
					Log.e(TAG, "kbb--cleardbinfo");
					// Empties the dropdown adapter's list, filtered copy included, then deletes
					// every history row. The field is then reset so the clear label is not left as
					// a search value.
					historyAdapter.clear();
					clearSearchHistory();
					autocompletetv.setText("");
				}
			}
		});
	}
	
	private void clearSearchHistory() {
		getContentResolver().delete(LasMobileProvider.EBOOKHISTORY_CONTENT_URI,
				null, null);
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.ebooksearchbutton:
			doEbookSearchAction();
			break;
		case R.id.otherbtn:
			doViewFavoriteAction();
			break;
		default:
			break;
		}
	}
	
	private void saveSearchValueIntoSearchDb(String searchValue) {
		// An existing keyword gets its count raised by one and its time refreshed, e.g. a stored
		// count of 3 becomes 4; a new keyword is inserted with count 1. The count sets the
		// suggestion order.
		int searchCount = checkInSearchDb(searchValue);
		if(searchCount > 0) {
			searchCount++;
			ContentValues values = new ContentValues();
			values.put("count", searchCount);
			values.put("time", System.currentTimeMillis());
			
			String updateString = "value=?";
			getContentResolver().update(
					LasMobileProvider.EBOOKHISTORY_CONTENT_URI,
					values,
					updateString, new String[] {searchValue});
		} else {
			ContentValues values = new ContentValues();
			values.put("value", searchValue);
			values.put("count", 1);
			values.put("time", System.currentTimeMillis());
			getContentResolver().insert(
					LasMobileProvider.EBOOKHISTORY_CONTENT_URI, values);
		}
	}
	
	/**
	 * Returns the count of the first row whose value matches exactly, or 0 when nothing matches or
	 * no cursor comes back.
	 */
	private int checkInSearchDb(String searchValue) {
		int count = 0;
		String queryString = "value=?";
		Cursor queryCurosr = getContentResolver().query(
				LasMobileProvider.EBOOKHISTORY_CONTENT_URI,
				new String[] {"_id", "count"}, queryString, new String[] {searchValue},
				null);
		if (queryCurosr != null && queryCurosr.getCount() > 0) {
			queryCurosr.moveToFirst();
			count = queryCurosr.getInt(queryCurosr.getColumnIndex("count"));
		}
		if (queryCurosr != null) {
			queryCurosr.close();
		}

		return count;
	}
	
	private void doEbookSearchAction() {
		mBookSearchvalue = mEBookSearchValueTv.getText().toString().trim();

		// 如果给定关键字，进行检索
		if (!UtilTool.checkInputValid(mBookSearchvalue)) {
			// Input that UtilTool.checkInputValid rejects only shows a toast; nothing is saved and
			// no screen opens.
			Toast.makeText(getApplicationContext(), R.string.error_nokeyword,
					Toast.LENGTH_SHORT).show();
		} else {
			// History is loaded only in onCreate, so the saved keyword shows up in suggestions the
			// next time this screen is created.
			saveSearchValueIntoSearchDb(mBookSearchvalue);
			
			Intent bookTypeDetailIntent = new Intent();
			bookTypeDetailIntent.putExtra("ebooksearchtype", "ebooksearchall");
			bookTypeDetailIntent.putExtra("ebooktypename", "电子图书检索");

			String searchParams = getSearchParams();
			Log.e(TAG, "searchParams: " + searchParams);
			bookTypeDetailIntent.putExtra("ebooksearchparasm", searchParams);
			bookTypeDetailIntent.setClass(mContext, EBookTypeDetailActivity.class);
			startActivity(bookTypeDetailIntent);
		}
	}
	
	private String getSearchParams() {
		// Builds field:keyword, e.g. "title:java web".
		String searchParams = mBookSearchIndex + ":" + mBookSearchvalue;
		if (mBookSearchIndex.equals("publisher")
				|| mBookSearchIndex.equals("isn")) {
			// 转换为模糊查询
			searchParams = mBookSearchIndex + ":" + "*" + mBookSearchvalue
					+ "*";
		}

		// URL-encoding turns ":" into "%3A" and a space into "+", so "title:java web" becomes
		// "title%3Ajava+web" and "publisher:*abc*" becomes "publisher%3A*abc*".
		try {
			searchParams = URLEncoder.encode(searchParams, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// On an encoding failure an empty string is passed on as the search parameter.
			searchParams = "";
			e.printStackTrace();
		}

		return searchParams;
	}
	
	private void doViewFavoriteAction() {
		Intent viewFavoriteIntent = new Intent();
		viewFavoriteIntent.setClass(mContext, DocumentsActivity.class);
		startActivity(viewFavoriteIntent);
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Only the search-type spinner is handled; positions 0 to 3 map to title, author,
		// publisher and isn, and any other position falls back to title.
		int spinnerId = parent.getId();
		switch (spinnerId) {
		case R.id.ebook_searchtype:
			switch (position) {
			case 0:
				mBookSearchIndex = "title";
				break;
			case 1:
				mBookSearchIndex = "author";
				break;
			case 2:
				mBookSearchIndex = "publisher";
				break;
			case 3:
				mBookSearchIndex = "isn";
				break;
			default:
				mBookSearchIndex = "title";
				break;
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 根据进入二级界面
		String bookTypeData = mEbookxktype.get(position);
		// Puts the category name in double quotes after the caslc-name: prefix, e.g. History gives
		// caslc-name:"History".
		String bookNav  = "caslc-name:\"" + bookTypeData + "\"";
		Intent bookTypeDetailIntent = new Intent();
		// Unlike the keyword search, which sends ebooksearchall with ebooksearchparasm, a category
		// click sends ebooksearchbytype with ebooktypenav.
		bookTypeDetailIntent.putExtra("ebooksearchtype", "ebooksearchbytype");
		bookTypeDetailIntent.putExtra("ebooktypename", bookTypeData);
		bookTypeDetailIntent.putExtra("ebooktypenav", bookNav);
		bookTypeDetailIntent.setClass(mContext, EBookTypeDetailActivity.class);
		startActivity(bookTypeDetailIntent);
	}

}
