/*
 * Shows the saved journals from the provider's journal table as a list, or, when the query gives
 * no rows, launches SearchCJournalActivity flagged as the no-journals path. The cursor is reopened
 * on every onResume, replaced inside initJournalViews, read by the list adapter and by
 * onItemClick, and closed in onStop. Tapping a row opens its url in WebViewActivity, and the add
 * and delete buttons open the search and delete screens.
 */
package com.talsara.journal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.talsara.R;
import com.talsara.adapter.JournalAdapter;
import com.talsara.database.LasMobileProvider;
import com.talsara.utils.UtilTool;
import com.talsara.webview.WebViewActivity;

public class JournalReadingActivity extends Activity implements AdapterView.OnItemClickListener,
		View.OnClickListener {

	private static final String TAG = "JournalReadingActivity";

	private JournalAdapter mJournalAdapter;
	private ListView mJournalListView;
	private TextView mTitleViewText;
	private View mTitleView;
	Button mRemoveJournalButton;
	Button mAddJournalButton;
	Button mSelectJournalBtn;
	RelativeLayout mListViewLayout;
	LinearLayout mNoJournalLayout;
	private Context mContext;
	
	/**
	 * Shared by onResume, initJournalViews, onItemClick and onStop; list positions map straight
	 * onto its rows because the list adapter is built over this same cursor.
	 */
	private Cursor mJournalCursor;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mContext = this;
	};

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		// Queried on each resume rather than once in onCreate, so changes made while another
		// screen was on top appear when the user comes back.
		mJournalCursor = getContentResolver().query(
				LasMobileProvider.JOURNAL_CONTENT_URI, null, null, null, null);
		
		Log.e(TAG, "kbb--onResume mJournalCursor: "+mJournalCursor+" count: "
				+(null != mJournalCursor ? mJournalCursor.getCount() : 0));
		// setContentView is called only on this branch; with a null cursor or zero rows the search
		// screen is launched instead, with the flag that makes its back key open TalsaRaActivity.
		if (null != mJournalCursor && mJournalCursor.getCount() > 0) {
			setContentView(R.layout.viewjournal_layout);
			initJournalViews();
			mJournalAdapter = new JournalAdapter(mContext,mJournalCursor);
			mJournalListView.setAdapter(mJournalAdapter);
			// Shows the list container and hides the empty-state layout that holds the choose
			// button.
			mListViewLayout.setVisibility(View.VISIBLE);
			mNoJournalLayout.setVisibility(View.GONE);
		} else {
			doAddJournalWithParameter(true);
		}
	}
	public void onPause(){
		super.onPause();
		StatService.onPause(this);
	}
	@Override
	protected void onStop() {
		Log.e(TAG, "onStop");
		super.onStop();
		// Closing here pairs with the fresh query in onResume, which builds a new adapter over a
		// new cursor on the next resume.
		if (null != mJournalCursor) {
			mJournalCursor.close();
		}
	}

	@Override
	protected void onDestroy() {
		Log.e(TAG, "onDestroy ");
		super.onDestroy();
	}

	/**
	 * Must run after setContentView(R.layout.viewjournal_layout) with mJournalCursor non-null,
	 * since it looks up views in that layout and closes the current cursor before querying again.
	 */
	private void initJournalViews() {
		mTitleView = findViewById(R.id.titlebar);
		mTitleViewText = (TextView) mTitleView.findViewById(R.id.titlename);
		mTitleViewText.setText(R.string.ejournal_browser);
		
		mListViewLayout = (RelativeLayout) findViewById(R.id.journallistview);
		mJournalListView = (ListView) findViewById(android.R.id.list);
		mRemoveJournalButton = (Button) findViewById(R.id.deletejournalbt);
		mAddJournalButton = (Button) findViewById(R.id.addjournalbt);
		mNoJournalLayout = (LinearLayout) findViewById(R.id.nojournallayout);
		// Looked up inside the empty-state layout rather than the whole window.
		mSelectJournalBtn = (Button) mNoJournalLayout.findViewById(R.id.choosejournalbtn);
		// This closes and replaces the cursor that onResume opened. The adapter built afterwards in
		// onResume and onItemClick both read this one.
		mJournalCursor.close();
		mJournalCursor = getContentResolver().query(
				LasMobileProvider.JOURNAL_CONTENT_URI, null, null, null, null);
		
		mJournalAdapter = new JournalAdapter(mContext,mJournalCursor);
		mJournalListView.setAdapter(mJournalAdapter);
		
		mSelectJournalBtn.setOnClickListener(this);
		mJournalListView.setOnItemClickListener(this);
		mRemoveJournalButton.setOnClickListener(this);
		mAddJournalButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.deletejournalbt:
			doDeleteJournal();
			break;
		case R.id.addjournalbt:
			// false makes the back key on the search screen just finish it and return here.
			doAddJournalWithParameter(false);
			break;
		case R.id.choosejournalbtn:
			doAddJournalWithParameter(true);
			break;
		default:
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only the journal list is handled.
		switch (parent.getId()) {
		case android.R.id.list:
			mJournalCursor.moveToPosition(position);
			// Reads the url column of the tapped row; a url that fails UtilTool.checkInputValid
			// gets a toast instead of a browser page.
			String url = mJournalCursor.getString(mJournalCursor
					.getColumnIndex("url"));
			Log.e(TAG, "url: " + url);
			if (UtilTool.checkInputValid(url)) {
				Intent webIntent = new Intent(mContext, WebViewActivity.class);
				webIntent.putExtra("online_url", url);
				startActivity(webIntent);
			} else {
				Toast.makeText(mContext,	mContext.getString(R.string.nojournalurl),
					Toast.LENGTH_SHORT).show();
			}
			
			break;
		}

	}

	/**
	 * selectFlag true marks the no-journals path: SearchCJournalActivity then goes to
	 * TalsaRaActivity on back. The add button passes false.
	 */
	private void doAddJournalWithParameter(boolean selectFlag) {
		Intent addJournalIntent = new Intent(mContext,
				SearchCJournalActivity.class);
		// Read back in SearchCJournalActivity.onCreate as mSelectFromNoData, which is false when
		// the extra is absent.
		addJournalIntent.putExtra("selectjournalparam", selectFlag);
		addJournalIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(addJournalIntent);
	}

	private void doAddJournal() {
		Intent addJournalIntent = new Intent(mContext,
				SearchCJournalActivity.class);
		addJournalIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(addJournalIntent);
	}

	private void doDeleteJournal() {
		Intent deleteJournalIntent = new Intent(mContext,
				DeleteJournalActivity.class);
		deleteJournalIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(deleteJournalIntent);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes this screen here, and the key is still passed on to the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
