/*
 * Shows the provider's database rows as a multiple-choice list and deletes the checked ones. Three
 * records of the selection are kept in step by the click handlers: the ListView's checked
 * positions, the adapter's static mSelected map, and the mCheckedNum counter that drives the
 * select-all checkbox. Confirming shows a progress dialog and runs the deletion on a new thread,
 * which then posts a message to mHandler. The handler starts DatabaseReadingActivity and dismisses
 * the dialog. The list cursor and adapter are rebuilt in onResume and dropped in onStop.
 */
package com.talsara.databaseread;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.talsara.R;
import com.talsara.adapter.DatabaseDeleteListAdapter;
import com.talsara.database.LasMobileProvider;

/**
 * 
 * 删除数据库的activity
 */
public class DeleteDatabaseActivity extends Activity implements
		AdapterView.OnItemClickListener, View.OnClickListener {
	private static final String TAG = "DeleteJournalActivity";
	private View mTitleView;
	private TextView mTitleViewText;
	private Context mContext;
	private Cursor mDatabaseCursor;
	private ListView mDatabaseListView;
	private DatabaseDeleteListAdapter mDatabaseListAdapter;

	private CheckBox mSelectAllcb;
	/**
	 * Count of checked rows; onItemClick compares it with the list's row count to set or clear the
	 * select-all checkbox.
	 */
	private int mCheckedNum = 0;

	private Button mCancelSelectButton;
	private Button mEnsuerSelectButton;

	private ProgressDialog mProgressDialog;
	private static final int DELETE_DATABASEDONE_MSG = 0x00000000;
	/**
	 * The handler is created with the activity, so handleMessage runs on the thread that owns the
	 * views and the dialog, not on the deletion thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The message kind travels in arg1, not in what; the worker sets arg1 to
			// DELETE_DATABASEDONE_MSG after doDeleteDatabase returns.
			switch (msg.arg1) {
			case DELETE_DATABASEDONE_MSG:
				Intent databaseIntent = new Intent(mContext,
						DatabaseReadingActivity.class);
				startActivity(databaseIntent);
				mProgressDialog.dismiss();
				break;

			default:
				break;
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.deletedatabaselist);
		initDeleteDatabaseView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		/** 百度统计 **/
		StatService.onResume(this);
		// A fresh query and adapter are made on each resume, because onStop closed the previous
		// cursor and nulled both references.
		mDatabaseCursor = getContentResolver().query(
				LasMobileProvider.DATABASE_CONTENT_URI, null, null, null, null);

		mDatabaseListAdapter = new DatabaseDeleteListAdapter(mContext,
				mDatabaseCursor);
		mDatabaseListView.setAdapter(mDatabaseListAdapter);
		Log.e(TAG, "kbb--mDatabaseCursor: " + mDatabaseCursor);
	}

	@Override
	public void onPause() {
		super.onPause();
		/** 百度统计 **/
		StatService.onPause(this);
	}

	/**
	 * onClick's select-all reads mDatabaseCursor, so it relies on onResume having queried again
	 * after this.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (mDatabaseCursor != null) {
			mDatabaseCursor.close();
			mDatabaseCursor = null;
		}
		if (mDatabaseListAdapter != null) {
			mDatabaseListAdapter = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initDeleteDatabaseView() {
		mTitleView = findViewById(R.id.titlebar);
		mTitleViewText = (TextView) mTitleView.findViewById(R.id.titlename);
		mTitleViewText.setText(R.string.deletedatabase);

		mSelectAllcb = (CheckBox) findViewById(R.id.databaseselectall_cb);
		mDatabaseListView = (ListView) findViewById(R.id.deldatabaselistview);
		mCancelSelectButton = (Button) findViewById(R.id.canceldeldatabase);
		mEnsuerSelectButton = (Button) findViewById(R.id.ensuredeldatabase);

		// 全选按钮
		mSelectAllcb.setOnClickListener(this);
		// Multiple choice mode makes the ListView record checked positions, which doDeleteDatabase
		// reads to pick the rows to delete.
		mDatabaseListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		mDatabaseListView.setOnItemClickListener(this);
		mCancelSelectButton.setOnClickListener(this);
		mEnsuerSelectButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.databaseselectall_cb:
			// Rows 0 to the cursor count minus one get the select-all checkbox's new state in both
			// mSelected and the ListView. mCheckedNum becomes the full list count or 0; for 4 rows
			// checked it is 4. notifyDataSetChanged then redraws the rows so their checkboxes
			// match.
			for (int i = 0; i < mDatabaseCursor.getCount(); i++) {
				Log.e(TAG, "pos: " + i + " mSelectAllcb.isChecked(): "
						+ mSelectAllcb.isChecked());
				DatabaseDeleteListAdapter.mSelected.put(i,
						mSelectAllcb.isChecked());
				mDatabaseListView.setItemChecked(i, mSelectAllcb.isChecked()); // 此处为重点实现位置
				if (mSelectAllcb.isChecked()) {
					mCheckedNum = mDatabaseListView.getCount();
				} else {
					mCheckedNum = 0;
				}
			}
			mDatabaseListAdapter.notifyDataSetChanged();
			break;
		// Cancelling deletes nothing and starts DatabaseReadingActivity.
		case R.id.canceldeldatabase:
			Intent databaseIntent = new Intent(mContext,
					DatabaseReadingActivity.class);
			startActivity(databaseIntent);
			break;
		case R.id.ensuredeldatabase:
			// The dialog is shown before the thread starts and is dismissed only by mHandler once
			// the done message arrives.
			mProgressDialog = new ProgressDialog(mContext);
			mProgressDialog.setTitle(R.string.deletedatabasetitle);
			mProgressDialog.setMessage(mContext
					.getString(R.string.deletedatabasecontent));
			mProgressDialog.show();

			// The provider deletes run off the UI thread. The done message is sent after
			// doDeleteDatabase returns, whatever it returns.
			new Thread() {
				@Override
				public void run() {
					doDeleteDatabase();
					Message addDoneMsg = new Message();
					addDoneMsg.arg1 = DELETE_DATABASEDONE_MSG;
					mHandler.sendMessage(addDoneMsg);
				};
			}.start();
			break;
		default:
			break;
		}
	}

	/**
	 * Returns true when the checked rows were processed or none were checked, and false if any
	 * step throws. A delete that removes 0 rows still counts as success.
	 */
	private boolean doDeleteDatabase() {
		boolean isSuccess = true;
		try {
			// The thread reads its own cursor, queried as the list's is: onStop closes the list's,
			// and the list moves it while drawing rows.
			Cursor databaseCursor = getContentResolver().query(
					LasMobileProvider.DATABASE_CONTENT_URI, null, null, null, null);
			SparseBooleanArray checkedDatabasePositions = mDatabaseListView
					.getCheckedItemPositions();
			// A null or empty array means nothing is checked, so no delete runs and the cursor is
			// closed below.
			if (checkedDatabasePositions != null && checkedDatabasePositions.size() > 0) {
				for (int i = 0; i < checkedDatabasePositions.size(); i++) {
					Log.e(TAG, "checkpos: " + checkedDatabasePositions.keyAt(i));
					int checkedPos = checkedDatabasePositions.keyAt(i);
					// An entry can hold false for a position that was unchecked, so only true
					// entries are deleted. For keys {0, 2} with values {true, false}, only row 0
					// goes.
					if (checkedDatabasePositions.valueAt(i)) {
						// Checked positions index the cursor rows, since the adapter wraps a
						// cursor of the same query.
						databaseCursor.moveToPosition(checkedPos);
						String databaseId = databaseCursor.getString(databaseCursor
										.getColumnIndex("_id"));

						// Each delete matches by the _id just read from the cursor, passed as a
						// selection argument rather than joined into the string.
						String deleteString = "_id=?";
						int delRows = getContentResolver().delete(
										LasMobileProvider.DATABASE_CONTENT_URI, deleteString,
										new String[] { databaseId });
						Log.e(TAG, "doDeleteJournal delRows: " + delRows + " journalId: " + databaseId);
					}

				}
				databaseCursor.close();
				return isSuccess;
			}
			databaseCursor.close();
		} catch (Exception e) {
			isSuccess = false;
			return isSuccess;
		}
		return isSuccess;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (parent.getId()) {
		case R.id.deldatabaselistview:
			// The row's DatabaseSelectViewHolder comes from its tag, so the adapter must set it on
			// each row view. The checkbox is toggled here, and the list's check follows it.
			DatabaseSelectViewHolder viewHolder = (DatabaseSelectViewHolder) view.getTag();
			viewHolder.choose_cb.toggle();
			DatabaseDeleteListAdapter.mSelected.put(position,
					viewHolder.choose_cb.isChecked());

			// With 3 rows and 2 checked, checking the third makes the count 3, equal to getCount,
			// so select-all is checked. Unchecking any row then drops the count to 2 and clears
			// select-all.
			if (viewHolder.choose_cb.isChecked()) {
				mDatabaseListView.setItemChecked(position, true);
				mCheckedNum++;
			} else {
				mDatabaseListView.setItemChecked(position, false);
				mCheckedNum--;
			}
			if (mCheckedNum == mDatabaseListView.getCount()) {
				mSelectAllcb.setChecked(true);
			} else {
				mSelectAllcb.setChecked(false);
			}
			break;
		default:
			break;
		}
	}
}
