/*
 * Lists the rows the content provider holds under its database URI, and sends the user onward from
 * them. Tapping a row opens its url column in a web view, the add and choose buttons open the
 * search screen, and the delete button opens the delete screen. onCreate finds the views and binds
 * a first cursor, and onResume queries again each time the screen returns. When the provider holds
 * no rows, onResume sends the user straight to the search screen in select mode.
 */
package com.talsara.databaseread;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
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
import com.talsara.adapter.DatabaseAdapter;
import com.talsara.database.LasMobileProvider;
import com.talsara.utils.UtilTool;
import com.talsara.webview.WebViewActivity;

public class DatabaseReadingActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private static final String TAG = "DatabaseReadingActivity";
	private Context mContext;
	private View mTitleView;
	private TextView mTitleViewText;

	/**
	 * Cursor over the provider's rows. The adapter draws from it and onItemClick moves it to the
	 * tapped position, so it must stay open while the list is shown.
	 */
	private Cursor mDatabaseCursor;
	private ListView mDatabaseListView;
	Button mRemoveDatabaseButton;
	Button mAddDatabaseButton;
	Button mSelectDatabaseBtn;
	private DatabaseAdapter mDatabaseAdapter;
	/**
	 * Empty-state layout holding the choose button; onResume hides it whenever rows exist.
	 */
	LinearLayout mNoDatabaseLayout;
	RelativeLayout mListViewLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.viewdatabase_layout);
		initDatabaseViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		/** 百度统计 **/
		StatService.onResume(this);

		// The query runs again on every resume, so rows added or deleted in the activities started
		// from here appear on return. The cursor it replaces is closed first.
		if (mDatabaseCursor != null) {
			mDatabaseCursor.close();
		}
		mDatabaseCursor = getContentResolver().query(
				LasMobileProvider.DATABASE_CONTENT_URI, null, null, null, null);

		Log.e(TAG, "kbb--onResume mDatabaseCursor: " + mDatabaseCursor + " count: "
				+ (mDatabaseCursor != null ? mDatabaseCursor.getCount() : 0));

		// A null or empty result takes the else branch. With 0 rows the search screen starts with
		// isSelect true, and it does so on every resume while the provider stays empty.
		if (mDatabaseCursor != null && mDatabaseCursor.getCount() > 0) {
			mDatabaseAdapter = new DatabaseAdapter(mContext, mDatabaseCursor);
			mDatabaseListView.setAdapter(mDatabaseAdapter);
			mListViewLayout.setVisibility(View.VISIBLE);
			mNoDatabaseLayout.setVisibility(View.GONE);
		} else {
			/** 数据库中没有数据，就直接进入选择也 **/
			doAddDatabaseWithParameters(true);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		/** 百度统计 **/
		StatService.onPause(this);
	}

	@Override
	protected void onStop() {
		Log.e(TAG, "onStop");
		super.onStop();

		// Closing here releases the cursor while the screen is hidden; onResume queries a new one
		// before the list is used again.
		if (mDatabaseCursor != null) {
			mDatabaseCursor.close();
		}
	}

	@Override
	protected void onDestroy() {
		Log.e(TAG, "onDestroy ");
		super.onDestroy();
	}

	/**
	 *初始化数据库的view
	 */
	private void initDatabaseViews() {
		mTitleView = findViewById(R.id.titlebar);
		mTitleViewText = (TextView) mTitleView.findViewById(R.id.titlename);
		mTitleViewText.setText(R.string.database_browser);

		mListViewLayout = (RelativeLayout) findViewById(R.id.databaselistview);
		mDatabaseListView = (ListView) findViewById(android.R.id.list);
		mRemoveDatabaseButton = (Button) findViewById(R.id.deletedatabasebt);
		mAddDatabaseButton = (Button) findViewById(R.id.adddatabasebt);
		mNoDatabaseLayout = (LinearLayout) findViewById(R.id.nodatabaselayout);
		mSelectDatabaseBtn = (Button) mNoDatabaseLayout.findViewById(R.id.choosedatabasebtn);

		mDatabaseCursor = getContentResolver().query(
				LasMobileProvider.DATABASE_CONTENT_URI, null, null, null, null);

		// The adapter is bound once here; onResume closes and replaces the cursor, and the adapter
		// when rows exist.
		mDatabaseAdapter = new DatabaseAdapter(mContext, mDatabaseCursor);
		mDatabaseListView.setAdapter(mDatabaseAdapter);

		mSelectDatabaseBtn.setOnClickListener(this);
		mDatabaseListView.setOnItemClickListener(this);
		mRemoveDatabaseButton.setOnClickListener(this);
		mAddDatabaseButton.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Buttons are told apart by view id. The add and choose buttons differ only in the select
		// flag passed on.
		case R.id.deletedatabasebt:
			doDeleteDatabase();
			break;
		case R.id.adddatabasebt:
			doAddDatabaseWithParameters(false);
			break;
		case R.id.choosedatabasebtn:
			doAddDatabaseWithParameters(true);
			break;
		default:
			break;
		}
	}

	/**
	 * 添加数据库
	 */
	private void doAddDatabaseWithParameters(boolean isSelect) {
		// The flag travels as the selectdbparameter extra: true from the choose button and from an
		// empty list in onResume, false from the add button.
		Intent addDatabaseIntent = new Intent(mContext, SearchCDatabaseActivity.class);
		addDatabaseIntent.putExtra("selectdbparameter", isSelect);
		addDatabaseIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(addDatabaseIntent);
	}

	/**
	 * 添加数据库
	 */
	private void doAddDatabase() {
		// Starts the search screen without the selectdbparameter extra.
		Intent addDatabaseIntent = new Intent(mContext, SearchCDatabaseActivity.class);
		addDatabaseIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(addDatabaseIntent);
	}

	/**
	 * 删除数据库
	 */
	private void doDeleteDatabase() {
		// Starts DeleteDatabaseActivity, which lists the same rows with checkboxes and starts this
		// activity again once its deletion is done.
		Intent deleteDatabaseIntent = new Intent(mContext, DeleteDatabaseActivity.class);
		deleteDatabaseIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(deleteDatabaseIntent);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (parent.getId()) {
		case android.R.id.list:
			// The tapped position indexes the cursor row directly because the adapter wraps this
			// cursor. The url column is looked up by name on each tap.
			mDatabaseCursor.moveToPosition(position);
			String url = mDatabaseCursor.getString(mDatabaseCursor.getColumnIndex("url"));
			Log.e(TAG, "url: " + url);
			// A url that UtilTool.checkInputValid accepts goes to WebViewActivity as the
			// online_url extra; otherwise a short toast says the entry has no url.
			if (UtilTool.checkInputValid(url)) {
				Intent webIntent = new Intent(mContext, WebViewActivity.class);
				webIntent.putExtra("online_url", url);
				startActivity(webIntent);
			} else {
				Toast.makeText(mContext, mContext.getString(R.string.nodatabaseurl), Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}
}
