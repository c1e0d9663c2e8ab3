/*
 * Shows the downloads table's rows through a cursor adapter. onCreate wires the views once, and
 * each onResume queries the provider again and hands the fresh cursor to the adapter. The row
 * count then decides whether the list and delete button or the empty hint are shown. Returning
 * from the delete screen runs onResume again, which requeries and so reflects rows removed there.
 */
package com.talsara.document;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.talsara.R;
import com.talsara.adapter.DownloadInfoAdapater;
import com.talsara.database.LasMobileProvider;

/**
 * Lists the downloaded documents; the delete button opens DeleteDownloadActivity.
 */
public class DownloadInfoActivity extends Activity implements View.OnClickListener {
	private Context mContext;
	private ListView mDownloadListView;
	private Button mDeleteButton;
	private TextView mResultHint;
	/**
	 * The latest queried cursor, which is also the one the adapter holds; onDestroy closes it.
	 */
	private Cursor mCursor;
	private DownloadInfoAdapater mDownloadAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.downloadinfo_layout);
		mContext = this;
		mDownloadListView = (ListView) findViewById(R.id.downloadlistview);
		mDeleteButton = (Button) findViewById(R.id.deletedownloadbt);
		mResultHint = (TextView) findViewById(R.id.downloadresulthint);
		mDeleteButton.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This call and StatService.onPause in onPause bracket each visible period of the screen
		// for the statistics library.
		StatService.onResume(this);
		mCursor = getContentResolver().query(
				LasMobileProvider.DOWNLAD_CONTENT_URI, null, null, null, null);
		// changeCursor closes the cursor of the previous resume.
		if (mDownloadAdapter == null) {
			mDownloadAdapter = new DownloadInfoAdapater(mContext, mCursor);
			mDownloadListView.setAdapter(mDownloadAdapter);
		} else {
			mDownloadAdapter.changeCursor(mCursor);
		}
		// A null cursor from the provider is handled like an empty one: the list and delete button
		// are hidden and only the hint shows.
		if (mCursor != null && mCursor.getCount() > 0) {
			mDownloadListView.setVisibility(View.VISIBLE);
			mDeleteButton.setVisibility(View.VISIBLE);
			mResultHint.setVisibility(View.GONE);
		} else {
			mDownloadListView.setVisibility(View.GONE);
			mDeleteButton.setVisibility(View.GONE);
			mResultHint.setVisibility(View.VISIBLE);
		}
	}

	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mCursor != null) {
			mCursor.close();
			mCursor = null;
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.deletedownloadbt:
			Intent intent = new Intent();
			intent.setClass(this, DeleteDownloadActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
