/*
 * Shows the download records from the content provider as a multi-choice list and deletes the
 * chosen ones. onResume queries a fresh cursor and adapter each time and onStop closes the cursor,
 * so the list data lives only while the screen is visible. Row taps and the select-all box keep
 * three things in step: the adapter's static mSelected map, the ListView's checked positions and
 * the select-all box. Confirming starts a worker thread that removes each checked file and its row
 * and stores success and failure counts in fields, then sends message 29 so the handler shows a
 * toast and opens DocumentsActivity on its download tab.
 */
package com.talsara.document;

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
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.talsara.R;
import com.talsara.adapter.DeleteDownloadAdapter;
import com.talsara.database.LasMobileProvider;

import java.io.File;
import java.net.URLDecoder;

public class DeleteDownloadActivity extends Activity implements OnItemClickListener,	OnClickListener {
	private static final String TAG = "DeleteDownloadActivity";

	private Context mContext;

	private View mTitleView;
	private TextView mTitleViewText;

	private CheckBox mSelectAllcb;
	private ListView mDelDownloadListView;
	private DeleteDownloadAdapter mDeleteDownloadAdapter;
	private Button mCancelSelectButton;
	private Button mEnsuerSelectButton;

	private ProgressDialog mProgressDialog;

	/**
	 * Cursor backing the list; valid only between onResume and onStop, which closes and clears it.
	 */
	private Cursor mDeledownloadCursor;

	/**
	 * Running count of checked rows, set from the select-all box and moved up or down by each row
	 * tap.
	 */
	private int mCheckedNum = 0;
	/**
	 * These three are written by the worker thread in doDeleteDownload and read by the handler
	 * after message 29; each checked position adds one to the total and one to either success or
	 * failure, so success plus failure equals the total.
	 */
	private int mtotalCheckedCount = 0;
	private int mDeleteSuccessNum = 0;
	private int mDeleteFailNum = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.deletedownload_layout);
		initDeleteDownloadView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		// Requeried on every resume because onStop closes the previous cursor; the adapter is
		// rebuilt to wrap the new one.
		mDeledownloadCursor = getContentResolver().query(
				LasMobileProvider.DOWNLAD_CONTENT_URI, null, null, null, null);
		mDeleteDownloadAdapter = new DeleteDownloadAdapter(mContext,
				mDeledownloadCursor);
		mDelDownloadListView.setAdapter(mDeleteDownloadAdapter);
		Log.e(TAG, "kbb--mFavoriteCursor: " + mDeledownloadCursor);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (mDeledownloadCursor != null) {
			mDeledownloadCursor.close();
			mDeledownloadCursor = null;
		}
		if (mDeleteDownloadAdapter != null) {
			mDeleteDownloadAdapter = null;
		}
	}

	private void initDeleteDownloadView() {
		mTitleView = findViewById(R.id.titlebar);
		mTitleViewText = (TextView) mTitleView.findViewById(R.id.titlename);
		mTitleViewText.setText(R.string.deletedownload);
		mSelectAllcb = (CheckBox) findViewById(R.id.selectall_cb);
		mDelDownloadListView = (ListView) findViewById(R.id.deldownloadlistview);
		mCancelSelectButton = (Button) findViewById(R.id.canceldeldownload);
		mEnsuerSelectButton = (Button) findViewById(R.id.ensuredeldownload);
		// Multiple choice mode makes the list keep per-row checked state, which the delete and the
		// select-all sync both read.
		mDelDownloadListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		mSelectAllcb.setOnClickListener(this);
		mDelDownloadListView.setOnItemClickListener(this);
		mCancelSelectButton.setOnClickListener(this);
		mEnsuerSelectButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.selectall_cb:
			// Loops over cursor rows, so this needs the cursor opened in onResume; each row gets
			// the box's new state in both the adapter map and the list, and notifyDataSetChanged
			// then redraws the row checkboxes.
			for (int i = 0; i < mDeledownloadCursor.getCount(); i++) {
				DeleteDownloadAdapter.mSelected.put(i, mSelectAllcb.isChecked());
				mDelDownloadListView.setItemChecked(i, mSelectAllcb.isChecked());
			}
			if (mSelectAllcb.isChecked()) {
				mCheckedNum = mDelDownloadListView.getCount();
			} else {
				mCheckedNum = 0;
			}
			mDeleteDownloadAdapter.notifyDataSetChanged();
			break;
		case R.id.canceldeldownload:
			// Cancel returns to the documents screen on its download tab, the same destination
			// used after a delete.
			Intent documentsIntent = new Intent(mContext,
					DocumentsActivity.class);
			documentsIntent.putExtra("documentshowpos", DocumentsActivity.DOWNLOAD_POS);
			startActivity(documentsIntent);
			break;
		case R.id.ensuredeldownload:
			mProgressDialog = new ProgressDialog(mContext);
			
			mProgressDialog.setTitle(R.string.deletedownloadtitle);
			mProgressDialog
					.setMessage(mContext
							.getString(R.string.deletedownloadcontent));
			mProgressDialog.show();
			// Deletion runs off the main thread; message 29 is sent even when doDeleteDownload
			// catches an exception, so the dialog is always dismissed and whatever counts were
			// reached are reported.
			new Thread() {
				@Override
				public void run() {
					doDeleteDownload();
					Message addDoneMsg = new Message();
					addDoneMsg.what = 29;
					mHandler.sendMessage(addDoneMsg);
				}
			}.start();
			break;
		default:
			break;
		}
	}

	private boolean doDeleteDownload() {
		try {
			// The thread reads its own cursor, queried as the list's is: onStop closes the list's,
			// and the list moves it while drawing rows.
			Cursor downloadCursor = getContentResolver().query(
					LasMobileProvider.DOWNLAD_CONTENT_URI, null, null, null, null);
			SparseBooleanArray checkdownloadpos = mDelDownloadListView
					.getCheckedItemPositions();
			mtotalCheckedCount = 0;
			mDeleteSuccessNum = 0;
			mDeleteFailNum = 0;
			// Positions come from the list's checked state, not from mSelected, and index the
			// fresh cursor, so they match only while both queries return the same rows in the same
			// order.
			if (checkdownloadpos != null && checkdownloadpos.size() > 0) {
				for (int i = 0; i < checkdownloadpos.size(); i++) {
					// positions that were unchecked again stay in the array with value false
					if (!checkdownloadpos.valueAt(i)) {
						continue;
					}
					mtotalCheckedCount++;
					Log.e(TAG, "checkpos: " + checkdownloadpos.keyAt(i));
					int checkpos = checkdownloadpos.keyAt(i);
					downloadCursor.moveToPosition(checkpos);
					String id = downloadCursor.getString(downloadCursor.getColumnIndex("_id"));
					String filepath = downloadCursor.getString(downloadCursor.getColumnIndex("dfilepath"));
					Log.e(TAG, "downloadFilePath---" + filepath);
					filepath = filepath.replaceFirst("file:", "");
					filepath = URLDecoder.decode(filepath, "UTF-8");
					File file = new File(filepath);
					boolean isdeletefile = deleteDownloadFile(file);
					Log.e(TAG, "deleteFileSuccess---" + isdeletefile);
					// The row is deleted only when the file is gone; a directory or a missing file
					// makes deleteDownloadFile return false, so its row stays and counts as a
					// failure.
					if (isdeletefile) {
						String selection = "_id=?";
						int delCount = getContentResolver().delete(LasMobileProvider.DOWNLAD_CONTENT_URI, selection, new String[] { id });
						Log.e(TAG, "doDeleteFavorite delRows: " + delCount);
						// Zero deleted rows means no row had that id, which counts as a failure
						// even though the file was removed.
						if (delCount > 0) {
							mDeleteSuccessNum++;
						} else {
							mDeleteFailNum++;
						}
					}else{
						mDeleteFailNum++;
					}
				}
			}
			downloadCursor.close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * Returns true only when the path existed as a regular file and is gone. A directory is emptied
	 * recursively and removed but still returns false, and so does a missing path.
	 */
	public boolean deleteDownloadFile(File file) {
		boolean bret = false;
		Log.e(TAG, "file path: " + file.getPath());
		if (file.exists()) {
			Log.e(TAG, "EXIST");
			if (file.isFile()) {
				Log.e(TAG, "DELETE");
				file.delete();
				// Success is judged by whether the file still exists afterwards, not by the return
				// value of delete.
				bret = !file.exists();
			} else if (file.isDirectory()) {
				File[] files = file.listFiles();
				for (int i = 0; i < files.length; i++) {
					deleteDownloadFile(files[i]);
				}
			}
			// Runs for files and directories alike; a directory is removed only once the recursive
			// calls above have emptied it, and this call's result is not returned.
			file.delete();
		} else {
			bret = false;
		}
		return bret;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (parent.getId()) {
		case R.id.deldownloadlistview:
			// The row view's tag holds its DownloadSelectViewHolder; the tap toggles that row's
			// checkbox, and the new state is stored in the shared mSelected map under the row's
			// position.
			DownloadSelectViewHolder selectViewHolder = (DownloadSelectViewHolder) view.getTag();
			selectViewHolder.select_cb.toggle();
			DeleteDownloadAdapter.mSelected.put(position, selectViewHolder.select_cb.isChecked());
			if (selectViewHolder.select_cb.isChecked()) {
				mDelDownloadListView.setItemChecked(position, true);
				mCheckedNum++;
			} else {
				mDelDownloadListView.setItemChecked(position, false);
				mCheckedNum--;
			}
			// Select-all is checked exactly when every row is checked: with 3 rows, checking the
			// third gives 3 == 3 and ticks it, and unchecking any one gives 2 != 3 and clears it.
			if (mDelDownloadListView.getCheckedItemCount() == mDelDownloadListView
					.getCount()) {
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
	 * Created during construction on the main thread, so handleMessage runs there and may dismiss
	 * the dialog and start activities; 29 is the only code it acts on.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 29:
				mProgressDialog.dismiss();
				// No toast when nothing was checked; an all-success run shows only the success
				// count, otherwise both counts on two lines, such as 2 with the success text, then
				// 1 with the fail text.
				if (mtotalCheckedCount > 0) {
					if (mtotalCheckedCount == mDeleteSuccessNum) {
						String successMsg = mDeleteSuccessNum
								+ mContext
										.getString(R.string.deletesuccess);
						Toast.makeText(mContext, successMsg,
								Toast.LENGTH_SHORT).show();
					} else {
						String failMsg = mDeleteSuccessNum
								+ mContext.getString(R.string.deletesuccess)
								+ "\n"
								+ mDeleteFailNum
								+ mContext.getString(R.string.deletefail);
						Toast.makeText(mContext, failMsg, Toast.LENGTH_SHORT)
								.show();
					}
				}
				// After every delete attempt, checked or not, the screen moves to the documents
				// list on its download tab.
				Intent intent = new Intent(mContext, DocumentsActivity.class);
				intent.putExtra("documentshowpos", DocumentsActivity.DOWNLOAD_POS);
				startActivity(intent);
				break;

			default:
				break;
			}

		}
	};
}
