package com.talsara.journal;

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
import com.talsara.adapter.JournalDeleteListAdapter;
import com.talsara.database.LasMobileProvider;

/**
 * Lists every journal with a checkbox, deletes the checked ones in the background and then opens
 * JournalReadingActivity.
 */
public class DeleteJournalActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {

	private static final String TAG = "DeleteJournalActivity";
	/**
	 * The message sent when the deletion has finished.
	 */
	private static final int DELETE_JOURNALDONE_MSG = 0;
	/**
	 * The context of the view.
	 */
	private Context mContext;

	/**
	 * The title bar of the delete journal view
	 */
	private View mTitleView;
	/**
	 * The title of the delete journal view
	 */
	private TextView mTitleViewText;

	/**
	 * The checkbox to select all the journals.
	 */
	private CheckBox mSelectAllcb;
	/**
	 * The listview to show the journals.
	 */
	private ListView mJournalListView;

	/**
	 * The adapter 
	 */
	private JournalDeleteListAdapter mJournalListAdapter;

	/**
	 * The button to cancel to delete
	 */
	private Button mCancelSelectButton;

	/**
	 * The button for ensure to delete
	 */
	private Button mEnsuerSelectButton;

	/**
	 * The dialog shown while deleting.
	 */
	private ProgressDialog mProgressDialog;

	/**
	 * the value to remember the checked num
	 */
	private int mCheckedNum = 0;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;

		setContentView(R.layout.deletejournallist);
		initDeleteJournalView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		// The cursor is queried again on each resume because onStop closes it. It is valid only
		// between onResume and onStop; one left open by a pause without a stop is closed first.
		if (mJournalCursor != null) {
			mJournalCursor.close();
		}
		mJournalCursor = getContentResolver().query(
				LasMobileProvider.JOURNAL_CONTENT_URI, 
				null,
				null,
				null,
				null);
		// A fresh adapter wraps the new cursor, so list positions match cursor rows one to one.
		mJournalListAdapter = new JournalDeleteListAdapter(
				mContext, 
				mJournalCursor);
		mJournalListView.setAdapter(mJournalListAdapter);

		Log.e(TAG, "kbb--mJournalCursor: " + mJournalCursor);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	

	@Override
	protected void onStop() {
		super.onStop();
		// Closing here pairs with the query in onResume.
		if (mJournalCursor != null) {
			mJournalCursor.close();
			mJournalCursor = null;
		}

		if (mJournalListAdapter != null) {
			mJournalListAdapter = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initDeleteJournalView() {
		mTitleView = findViewById(R.id.titlebar);
		mTitleViewText = (TextView) mTitleView.findViewById(R.id.titlename);
		mTitleViewText.setText(R.string.deletejournal);

		mSelectAllcb = (CheckBox)findViewById(R.id.journalselectall_cb);
		mJournalListView = (ListView) findViewById(R.id.deljournallistview);
		mCancelSelectButton = (Button)findViewById(R.id.canceldeljournal);
		mEnsuerSelectButton = (Button)findViewById(R.id.ensuredeljournal);

		mSelectAllcb.setOnClickListener(this);

		mJournalListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		mJournalListView.setOnItemClickListener(this);

		// set the button listeners
		mCancelSelectButton.setOnClickListener(this);
		mEnsuerSelectButton.setOnClickListener(this);
	}

	/**
	 * Handles the select all checkbox and the cancel and ensure buttons.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.journalselectall_cb:
			for (int pos = 0; pos < mJournalCursor.getCount(); pos++) {
				Log.e(TAG, "pos: " + pos + " mSelectAllcb.isChecked(): " + mSelectAllcb.isChecked());
				// Selection is kept in two places. The adapter's mSelected drives the drawn
				// checkboxes, while the ListView's checked positions drive what doDeleteJournal
				// removes.
				mJournalListAdapter.mSelected.put(pos, mSelectAllcb.isChecked());
				mJournalListView.setItemChecked(pos, mSelectAllcb.isChecked());
				if (mSelectAllcb.isChecked()) {
					// With select-all, the counter becomes the item count, for example 5 rows
					// gives 5. Clearing it resets the counter to 0.
					mCheckedNum = mJournalListView.getCount();
				} else {
					mCheckedNum = 0;
				}
			}
			mJournalListAdapter.notifyDataSetChanged();
			break;

		case R.id.canceldeljournal:
			Intent JournalIntent = new Intent(
					mContext, 
					JournalReadingActivity.class);
			startActivity(JournalIntent);
			break;

		case R.id.ensuredeljournal:

			mProgressDialog = new ProgressDialog(mContext);
			mProgressDialog.setTitle(R.string.deletejournaltitle);
			mProgressDialog.setMessage(mContext.getString(R.string.deletejournalcontent));
			mProgressDialog.show();

			// Deletion runs off the UI thread while the progress dialog is shown. Completion is
			// reported back through mHandler.
			new Thread() {

				public void run() {
					doDeleteJournal();
					Message addDoneMsg = new Message();
					// The handler switches on arg1, not what, so the done code travels in arg1.
					addDoneMsg.arg1 = DELETE_JOURNALDONE_MSG;
					mHandler.sendMessage(addDoneMsg);
				}

			}.start();

			break;
		default:
			break;
		}
	}

	/**
	 * Returns to the journal list once the deletion is done.
	 */
	private Handler mHandler = new Handler() {

		// The handler is created with the activity, so this runs on the main thread and can start
		// the activity and dismiss the dialog.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case DELETE_JOURNALDONE_MSG:
				Intent journalIntent = new Intent(mContext, JournalReadingActivity.class);
				startActivity(journalIntent);
				mProgressDialog.dismiss();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Deletes the checked journals.
	 * @return false if an exception occurred, true otherwise
	 */
	private boolean doDeleteJournal () {
		boolean result = true;
		try {
			// The thread reads its own cursor, queried as the list's is: onStop closes the list's,
			// and the list moves it while drawing rows.
			Cursor journalCursor = getContentResolver().query(
					LasMobileProvider.JOURNAL_CONTENT_URI, null, null, null, null);
			// The sparse array can hold positions that were checked and later cleared with a value
			// of false. That is why valueAt is tested.
			SparseBooleanArray checkboxs = mJournalListView.getCheckedItemPositions();
			if (checkboxs != null && checkboxs.size() > 0) {
				for (int pos = 0 ; pos<checkboxs.size(); pos++) {
					Log.e(TAG, "checkpos: " + checkboxs.keyAt(pos));
					int checkedPos = checkboxs.keyAt(pos);
					if (checkboxs.valueAt(pos)) {
						journalCursor.moveToPosition(checkedPos);
						// The _id is read from the row at the checked position and used to delete
						// exactly that journal.
						String journalId = journalCursor.getString(journalCursor.getColumnIndex("_id"));
						String deleteString = "_id=?";
						int delRows = getContentResolver().delete(
								LasMobileProvider.JOURNAL_CONTENT_URI, 
								deleteString, 
								new String[]{journalId});
						Log.e(TAG, "doDeleteJournal delRows: " + delRows + " journalId: " + journalId);
					}
				}
			}
			journalCursor.close();
		} catch (Exception e) {
			// Any failure stops the remaining deletes, and the result is reported as false.
			result = false;
		}

		return result;
	}

	/**
	 * Toggles the clicked journal and keeps the select all checkbox in sync.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		switch (parent.getId()) {
		case R.id.deljournallistview:
			// The item view's tag is expected to be a JournalSelectViewHolder.
			JournalSelectViewHolder selectHolder = (JournalSelectViewHolder) view.getTag();
			selectHolder.choose_cb.toggle();
			mJournalListAdapter.mSelected.put(position, selectHolder.choose_cb.isChecked());
			if (selectHolder.choose_cb.isChecked()) {
				mJournalListView.setItemChecked(position, true);
				mCheckedNum++;
			} else {
				mJournalListView.setItemChecked(position, false);
				mCheckedNum--;
			}
			// Select-all follows the counter. For example, with 3 rows, checking all 3 makes the
			// counter 3 and ticks it, and any uncheck clears it.
			if (mCheckedNum == mJournalListView.getCount()) {
				mSelectAllcb.setChecked(true);
			} else {
				mSelectAllcb.setChecked(false);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * The cursor of the Journal.
	 */
	private Cursor mJournalCursor;
}
