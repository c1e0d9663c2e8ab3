/*
 * Lists databases from a remote XML search, lets the user tick several, and stores the ticked ones
 * through a content provider. Intent extras build a paged query URL; worker threads fetch and
 * parse each page and report by message codes to one main-thread Handler, which drives the views
 * and appends results to the list. The footer row loads the next page by rewriting the URL's start
 * offset. The confirm button inserts the checked rows on a worker thread, skipping ones already
 * stored, then opens the reading screen and toasts the tallies.
 */
package com.talsara.databaseread;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.talsara.R;
import com.talsara.adapter.DatabaseSearchListAdapter;
import com.talsara.database.LasMobileProvider;
import com.talsara.datainfo.DataItem;
import com.talsara.dataparse.DataPullParse;
import com.talsara.params.TalsaRaParams;
import com.talsara.resultlist.SearchResultList;
import com.talsara.utils.UtilTool;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class DatabaseListActivity extends Activity implements
		AdapterView.OnItemClickListener, View.OnClickListener,
		AbsListView.OnScrollListener {

	private static final String TAG = "DatabaseListActivity";
	private Context mContext;
	/**
	 * Static, so it outlives this instance; it holds the URL of the last page requested, and
	 * loadMoreData rewrites its start value in place.
	 */
	private static String mDatabaseSearchUrl = "";
	private View mTitleView;
	private TextView mTitleViewText;
	private LinearLayout mGetDataLayout;
	private RelativeLayout mResultCountBg;
	private View mButtonLayout;
	private TextView mResultCount;
	private ListView mDatabaseListView;
	private View mListview_footer_view;
	private View mLayout_more;
	private TextView mListview_footer_text;
	private ProgressBar mMoreProgressBar;
	private TextView mSearchResultErrorInfo;
	private Button mCancelSelectButton;
	private Button mEnsuerSelectButton;

	/**
	 * Number of extra pages requested; multiplied by the page size it gives the next start offset
	 * and the scroll target.
	 */
	private int mMoreClickTime = 0;
	private SearchResultList mDatabaseSearchResultList;

	/**
	 * Accumulated items of every loaded page, shared with the adapter, so appending here and
	 * notifying shows new rows.
	 */
	private List<DataItem> mDatabaseShowViewDetail = new ArrayList<DataItem>();
	private DatabaseSearchListAdapter mDatabaseListAdapter;

	/**
	 * Total hit count reported by the server; onScroll and initializeQueryResultAdapter compare it
	 * with loaded rows to drop the footer.
	 */
	private long mResultTotalSize;
	private ProgressDialog mAddDatabaseProgressDialog;

	/**
	 * Kept by onItemClick as ticks minus unticks; getShowString compares it with the success
	 * count.
	 */
	private int mCheckedNum = 0;
	private int mAddSuccNum = 0;
	private int mAddFailNum = 0;
	private int mRepeatNum = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.databaselist);
		mContext = this;
		// The fetch thread starts before the views are found, but its messages run on the main
		// thread only after onCreate returns, so the views exist by then.
		getIntentAnylysisData();
		initDatabaseResultView();
	}

	// Baidu statistics
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	public void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	/**
	 * The "databasesparams" extra wins over "databasexktype"; if neither is valid the URL keeps
	 * its earlier value, and an empty one fails in doPullXml and shows the network error.
	 */
	private void getIntentAnylysisData() {
		Intent intentData = this.getIntent();
		String searchParams = intentData.getStringExtra("databasesparams");
		String searchXkTypeParams = intentData.getStringExtra("databasexktype");
		Log.e(TAG, " searchXkTypeParams: " + searchXkTypeParams);
		if (UtilTool.checkInputValid(searchParams)) {
			mDatabaseSearchUrl = getSearchUrl(searchParams);
		} else if (UtilTool.checkInputValid(searchXkTypeParams)) {
			mDatabaseSearchUrl = getSearchUrl(searchXkTypeParams);
		}
		Log.e(TAG, "kbb--mJournalSearchUrl: " + mDatabaseSearchUrl);
		analyseDatabaseData(mDatabaseSearchUrl);
	}

	/**
	 * The parameter is appended as is, so it must carry its own leading separator; "&start=0&"
	 * must stay followed by another parameter for the regex in loadMoreData to match.
	 */
	private String getSearchUrl(String searchparam) {
		String searchUrl = "http://library.example/xmlinterface.do?action=database_navigation";
		searchUrl += searchparam;
		searchUrl += "&start=0";

		searchUrl += "&size=10";
		searchUrl += "&sortField=score";
		return searchUrl;
	}

	private void analyseDatabaseData(final String searchDatabaseUrl) {
		new Thread() {
			public void run() {
				// Code 0 shows the loading layout before the blocking download begins.
				sendHandlerMsg(0);
				doPullXml(searchDatabaseUrl);
			};
		}.start();
	}

	private void sendHandlerMsg(int msgType) {
		Message handlerMessage = new Message();
		handlerMessage.what = msgType;
		mHandler.sendMessage(handlerMessage);
	}

	private void initDatabaseResultView() {
		mTitleView = findViewById(R.id.titlebar);
		mTitleViewText = (TextView) mTitleView.findViewById(R.id.titlename);
		mTitleViewText.setText(R.string.choosedatabase);
		mResultCountBg = (RelativeLayout) findViewById(R.id.text2bg);
		mResultCount = (TextView) findViewById(android.R.id.text2);
		mGetDataLayout = (LinearLayout) findViewById(R.id.getdatalayout);
		mSearchResultErrorInfo = (TextView) findViewById(android.R.id.text1);

		mDatabaseListView = (ListView) findViewById(R.id.databaselistview);
		mListview_footer_view = getLayoutInflater().inflate(
				R.layout.listview_footer, null);
		mLayout_more = mListview_footer_view.findViewById(R.id.layout_footer);
		mListview_footer_text = (TextView) mListview_footer_view
				.findViewById(R.id.listview_footertv);
		mMoreProgressBar = (ProgressBar) mListview_footer_view
				.findViewById(R.id.listview_footer_progressbar);
		// The footer counts as one extra list row, which is why onScroll compares against the
		// total plus one.
		mDatabaseListView.addFooterView(mListview_footer_view);

		mButtonLayout = (LinearLayout) findViewById(R.id.buttons);
		mCancelSelectButton = (Button) findViewById(R.id.canceldatabase);
		mEnsuerSelectButton = (Button) findViewById(R.id.ensuredatabase);
		mLayout_more.setOnClickListener(this);
		// Multiple choice mode makes getCheckedItemPositions hold every ticked row for
		// doAddDatabaseToDb.
		mDatabaseListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		mDatabaseListView.setOnItemClickListener(this);
		mDatabaseListView.setOnScrollListener(this);
		mCancelSelectButton.setOnClickListener(this);
		mEnsuerSelectButton.setOnClickListener(this);
	}

	// 全部结果加载完后移除底部栏
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Example: 25 hits loaded over three pages give 25 rows plus the footer, 26 >= 26, so the
		// footer goes once nothing is left to load.
		if (totalItemCount >= mResultTotalSize + 1) {
			mDatabaseListView.removeFooterView(mListview_footer_view);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView arg0, int arg1) {
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.canceldatabase:
			Intent backToSearchIntent = new Intent(mContext,
					SearchCDatabaseActivity.class);
			startActivity(backToSearchIntent);
			finish();
			break;
		case R.id.ensuredatabase:
			// Insertion runs off the main thread; code 38 dismisses this dialog and moves on when
			// it finishes.
			mAddDatabaseProgressDialog = new ProgressDialog(this.mContext);
			mAddDatabaseProgressDialog
					.setTitle(R.string.adddatabasetitle);
			mAddDatabaseProgressDialog.setMessage(mContext
					.getString(R.string.addingdatabasecontent));
			mAddDatabaseProgressDialog.show();
			new Thread() {
				@Override
				public void run() {
					doAddDatabaseToDb();
					Message addDoneMsg = new Message();
					addDoneMsg.what = 38;
					mHandler.sendMessage(addDoneMsg);
				}
			}.start();
			break;
		case R.id.layout_footer:
			mListview_footer_text.setText(R.string.loading);
			mMoreProgressBar.setVisibility(View.VISIBLE);
			// Runs on the main thread after two seconds; loadMoreData only starts a fetch, so rows
			// for the new page appear later through codes 1 and 8.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					loadMoreData();
					mDatabaseListAdapter.notifyDataSetChanged();
				}
			}, 2000);
			break;
		}
	}

	/**
	 * Example: after the second click start becomes twice the page size, and "&start=0&" in the
	 * URL is swapped for that offset.
	 */
	private void loadMoreData() {
		mMoreClickTime += 1;
		int moreStart = mMoreClickTime * TalsaRaParams.DEFAULT_PAGE_SIZE;
		String startNum = "&start=" + moreStart + "&";
		mDatabaseSearchUrl = mDatabaseSearchUrl
				.replaceFirst("&start=\\d+&", startNum);
		Log.e(TAG, "mSearchUrl: " + mDatabaseSearchUrl);
		analyseMoreXmlData(mDatabaseSearchUrl);
	}

	public void analyseMoreXmlData(final String searchUrl) {
		new Thread() {
			public void run() {
				doPullXml(searchUrl);
			};
		}.start();
	}

	/**
	 * Runs on a worker thread; success stores the parsed list in a field read later by the main
	 * thread, while a non-200 reply, a parse error or any I/O or URL error each send code 7 with
	 * the network error text.
	 */
	private void doPullXml(final String searchUrl) {
		Message errorMessage = new Message();
		try {
			URL url = new URL(searchUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			int responseCode = conn.getResponseCode();
			Log.e(TAG, "kbb--responseCode: " + responseCode);
			if (responseCode == HttpURLConnection.HTTP_OK) {
				InputStream is = conn.getInputStream();
				try {
					mDatabaseSearchResultList = DataPullParse
							.parseXmlInfoWithoutFenMian(is);
					sendHandlerMsg(1);
				} catch (Throwable e1) {
					e1.printStackTrace();
					errorMessage.what = 7;
					errorMessage.obj = mContext
							.getString(R.string.networkerror);
					mHandler.sendMessage(errorMessage);
				}
			} else {
				errorMessage.what = 7;
				errorMessage.obj = mContext.getString(R.string.networkerror);
				mHandler.sendMessage(errorMessage);
				Log.e(TAG, "conn error: error is: " + responseCode);
			}
			// Releases the connection, which also closes its response stream.
			conn.disconnect();
		} catch (Exception e) {
			Log.e(TAG, "e: " + e);
			errorMessage.what = 7;
			errorMessage.obj = mContext.getString(R.string.networkerror);
			mHandler.sendMessage(errorMessage);
		}
	}

	public String getShowString() {
		String showString = "";
		// Example: 3 ticked, 2 added and 1 repeated gives the three-line text, since 2 differs
		// from 3.
		if (mAddSuccNum == mCheckedNum) {
			showString = mAddSuccNum + mContext.getString(R.string.addsuccessdb);
		} else {
			showString = mAddSuccNum
					+ mContext.getString(R.string.addsuccessdb) + "\n"
					+ mAddFailNum + mContext.getString(R.string.addfaildb)
					+ "\n" + mRepeatNum
					+ mContext.getString(R.string.repeatnoadd);
		}
		return showString;
	}

	/**
	 * Called on the main thread for each page; at most the first ten items of the page are
	 * appended.
	 */
	private void initializeQueryResultAdapter() {
		List<DataItem> perSearchList = mDatabaseSearchResultList
				.getResultList();
		int perSearchListSize = perSearchList.size();
		if (perSearchListSize >= 10) {
			for (int addNum = 0; addNum < 10; addNum++) {
				mDatabaseShowViewDetail.add(perSearchList.get(addNum));
			}
		} else {
			for (int addNum = 0; addNum < perSearchListSize; addNum++) {
				mDatabaseShowViewDetail.add(perSearchList.get(addNum));
			}
		}
		if (mDatabaseListAdapter == null) {
			mDatabaseListAdapter = new DatabaseSearchListAdapter(mContext,
					mDatabaseShowViewDetail);
			mDatabaseListView.setAdapter(mDatabaseListAdapter);
		} else {
			// Extends the adapter's static selection map with false for each newly appended
			// position, e.g. size 10 and list size 20 fills positions 10 to 19.
			for (int addNum = DatabaseSearchListAdapter.mSelected.size(); addNum < mDatabaseShowViewDetail.size(); addNum++) {
				DatabaseSearchListAdapter.mSelected.put(addNum, false);
			}
			mDatabaseListAdapter.notifyDataSetChanged();
		}
		// Scrolls to the first row of the page just added; for the first page this is row 0.
		mDatabaseListView.setSelection(mMoreClickTime
				* TalsaRaParams.DEFAULT_PAGE_SIZE);
		if (mDatabaseListView != null && mListview_footer_view != null) {
			// Fewer than ten hits all fit on the first page, so no more can be loaded.
			if (mResultTotalSize < 10) {
				mDatabaseListView.removeFooterView(mListview_footer_view);
			}
		}
	}

	/**
	 * Runs on the main thread from code 1 and answers with a further message; a hits text such as
	 * "1,234" loses its commas and parses to 1234, while zero or an unparsable value selects the
	 * no-result code 6.
	 */
	private void dealWithResultData() {
		Message dataMessage = new Message();
		try {
			mResultTotalSize = Long.parseLong(mDatabaseSearchResultList
					.getHits().replace(",", ""));
			if (mResultTotalSize == 0) {
				dataMessage.what = 6;
			} else {
				dataMessage.what = 8;
			}
		} catch (Exception e) {
			Log.e(TAG, "exception is: " + e);
			dataMessage.what = 6;
		}
		mHandler.sendMessage(dataMessage);
	}

	private String getResultHint(long databaseCount) {
		String resultMessageContent = "";
		resultMessageContent += mContext.getString(R.string.totaldatabasecount)
				+ databaseCount;
		return resultMessageContent;
	}
	
	/**
	 * Runs on the worker thread started by the confirm button and resets the three tallies first;
	 * it returns true whenever any checked positions were recorded.
	 */
	private boolean doAddDatabaseToDb() {
		mAddSuccNum = 0;
		mAddFailNum = 0;
		mRepeatNum = 0;
		try {
			SparseBooleanArray checkedDatabasePositions = mDatabaseListView
					.getCheckedItemPositions();
			if (checkedDatabasePositions != null
					&& checkedDatabasePositions.size()>0) {
				int checkedPos = 0;
				boolean checkState = false;
				for (int pos = 0; pos < checkedDatabasePositions.size(); pos++) {
					checkedPos = checkedDatabasePositions.keyAt(pos);
					// The array can keep positions that were later unchecked with a false value,
					// so only true entries are processed.
					checkState = checkedDatabasePositions.valueAt(pos);
					Log.e(TAG, "checkpos: " + checkedPos + "---" + checkState);
					if (checkState) {
						DataItem databaseItemInfo = (DataItem) mDatabaseListAdapter
								.getItem(checkedPos);
						String unionId = databaseItemInfo.getUnion_id();
						String onLineAccess = databaseItemInfo.getOnLineAccess();
						String title = databaseItemInfo.getTitle();
						// A union_id already stored counts as repeated; an item without a valid
						// online-access URL counts as failed without an insert.
						boolean hasAdd = checkHasInDatabaseDb(unionId);
						if (hasAdd) {
							mRepeatNum++;
						} else if (UtilTool.checkInputValid(onLineAccess)) {
							ContentValues values = new ContentValues();
							values.put("union_id", unionId);
							values.put("name", title);
							values.put("xueke", databaseItemInfo.getXueKe());
							values.put("url", onLineAccess);
							Uri insertUrl = getContentResolver().insert(
									LasMobileProvider.DATABASE_CONTENT_URI,
									values);
							// The provider's returned Uri must end in a positive row id to count
							// as success; any exception ends the loop with the tallies reached so
							// far and returns false.
							if (ContentUris.parseId(insertUrl) > 0) {
								mAddSuccNum++;
							} else {
								mAddFailNum++;
							}
							Log.e(TAG, "insertUrl is: " + insertUrl);
						} else {
							mAddFailNum++;
						}
					}
				}
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			Log.e(TAG, "insert error: " + e);
			return false;
		}
	}

	/**
	 * Any matching row means the item is stored; a failing query leaves the result false.
	 */
	private boolean checkHasInDatabaseDb(String databaseId) {
		boolean hasAdd = false;
		try {
			String queryString = "union_id=?";
			Log.e(TAG, "queryString: " + queryString);
			Cursor databaseCursor = getContentResolver().query(
					LasMobileProvider.DATABASE_CONTENT_URI,
					new String[] { "_id" }, queryString,
					new String[] { databaseId }, null);
			if (databaseCursor != null && databaseCursor.getCount() > 0) {
				hasAdd = true;
			}
			if (databaseCursor != null) {
				databaseCursor.close();
			}
		} catch (Exception e) {
		}
		Log.e(TAG, "hasAdd: " + hasAdd);
		return hasAdd;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (parent.getId()) {
		// parent:父视图listview view:点击的那一项 position:位置 id:itemId
		case R.id.databaselistview:
			DatabaseSelectViewHolder viewHolder = (DatabaseSelectViewHolder) view
					.getTag();
			// Toggles the row's checkbox, then copies its state into the adapter's static map and
			// the list's checked state, so the list follows the checkbox and doAddDatabaseToDb
			// reads what the user sees.
			viewHolder.choose_cb.toggle();

			boolean state = viewHolder.choose_cb.isChecked();
			Log.e(TAG, "onItemClick position: " + position + " id: " + id
					+ " " + state);
			DatabaseSearchListAdapter.mSelected.put(position, state);

			if (viewHolder.choose_cb.isChecked()) {
				mDatabaseListView.setItemChecked(position, true);
				mCheckedNum++;
			} else {
				mDatabaseListView.setItemChecked(position, false);
				mCheckedNum--;
			}
			break;
		}
	}

	/**
	 * Created on the main thread, so every branch runs there; codes 6 and 7 hide the list and
	 * buttons and show the text view, while code 8 reveals them and appends the page.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: // 开始获取数据
				mGetDataLayout.setVisibility(View.VISIBLE);
				break;
			case 1: // 数据获取成功
				dealWithResultData();
				break;
			case 6: // 无结果
				mGetDataLayout.setVisibility(View.GONE);
				mDatabaseListView.setVisibility(View.GONE);
				mListview_footer_text
						.setText(R.string.lookmore);
				mMoreProgressBar.setVisibility(View.GONE);
				mButtonLayout.setVisibility(View.GONE);
				mSearchResultErrorInfo.setVisibility(View.VISIBLE);
				mSearchResultErrorInfo.setText(R.string.msg_nolist);
				break;
			case 7: // 获取数据出错
				mGetDataLayout.setVisibility(View.GONE);
				mButtonLayout.setVisibility(View.GONE);
				mListview_footer_text
						.setText(R.string.lookmore);
				mDatabaseListView.setVisibility(View.GONE);
				mMoreProgressBar.setVisibility(View.GONE);
				mSearchResultErrorInfo.setVisibility(View.VISIBLE);
				// Code 7 must always carry a message object, as doPullXml sets it.
				String errorString = msg.obj.toString();
				mSearchResultErrorInfo.setText(errorString);
				break;
			case 8: // 有结果
				mGetDataLayout.setVisibility(View.GONE);
				mSearchResultErrorInfo.setVisibility(View.GONE);
				mButtonLayout.setVisibility(View.VISIBLE);
				mListview_footer_text
						.setText(R.string.lookmore);
				mMoreProgressBar.setVisibility(View.GONE);
				mDatabaseListView.setVisibility(View.VISIBLE);
				mResultCountBg.setVisibility(View.VISIBLE);
				mResultCount.setText(getResultHint(mResultTotalSize));
				initializeQueryResultAdapter();
				break;
			case 38: // 数据库添加完成
				// Opens the reading screen before the toast, whose tallies come from the finished
				// insertion run.
				Intent databaseIntent = new Intent(mContext,
						DatabaseReadingActivity.class);
				startActivity(databaseIntent);
				mAddDatabaseProgressDialog.dismiss();
				String showString = getShowString();
				Toast.makeText(mContext, showString, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

}
