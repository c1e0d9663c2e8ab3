/*
 * Shows a paged list of e-journal search results fetched as XML over HTTP, lets the user tick
 * entries, and stores the ticked ones through a content provider. onCreate builds a GET URL from
 * the launching Intent and starts a worker thread whose doPullXml parses the response into
 * mEJournalSearchResultList. Each outcome comes back as a Message to mHandler on the main thread.
 * Message 1 runs dealWithResultData, which picks message 6 (no hits) or 8 (show rows), and message
 * 8 appends the page to eJournalShowViewDetail. The footer fetches further pages by rewriting the
 * start parameter of the shared URL, and the confirm button inserts ticked rows on a worker thread
 * before message 23 opens the reading screen.
 */
package com.talsara.journal;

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
import com.talsara.adapter.JournalSearchListAdapter;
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

public class JournalListActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener, AbsListView.OnScrollListener{
	private static final String TAG = "JournalListActivity";

	/**
	 * Static, so its value outlives this instance; loadMoreData rewrites its start parameter in
	 * place for every new page.
	 */
	private static String mJournalSearchUrl = "";/** 电子期刊查询URL **/
	private Context mContext;

	private View mTitleView;
	private TextView mTitleViewText;
	private RelativeLayout mResultCountBg;
	private TextView mResultCount;
	private LinearLayout mGetDataLayout;
	private TextView mSearchResultErrorInfo; 
	private ListView mJournalListView;
	private View mButtonLayout;
	private Button mCancelSelectButton;
	private Button mEnsuerSelectButton;
	private View mLayout_more;
	private TextView mListview_footer_text;
	private ProgressBar mMoreProgressBar;
	private View mListview_footer_view;
	/**
	 * Count of extra pages requested; times DEFAULT_PAGE_SIZE it gives both the next start offset
	 * and the row to scroll to.
	 */
	private int mMoreClickTime = 0;
	/**
	 * Total hit count from the last parsed response; onScroll and initializeQueryResultAdapter
	 * compare list size against it to decide when the footer goes.
	 */
	private long mResultTotalSize;/** 电子期刊搜索结果大小 **/
	private SearchResultList mEJournalSearchResultList;/** 特刊中解析出来的对象 **/
	/**
	 * Rows of every loaded page in order; the adapter is built over this same list, so appending
	 * here and notifying is enough to show new pages.
	 */
	private List<DataItem> eJournalShowViewDetail = new ArrayList<DataItem>();
	private ProgressDialog mAddJournalProgressDialog;
	/**
	 * Raised and lowered in onItemClick; getShowString compares the success count with it to
	 * choose the short or the detailed summary.
	 */
	private int mCheckedNum = 0;/** 已经选择的条数 **/
	/**
	 * These three counters are reset and filled by doAddJournalToDb on a worker thread and read by
	 * getShowString once message 23 reaches the main thread.
	 */
	private int mAddSuccNum = 0;
	private int mAddFailNum = 0;
	private int mRepeatNum = 0;

	private JournalSearchListAdapter mJournalListAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.journallist);
		mContext = this;
		// The network thread starts before initJournalResultView finds the views, but mHandler
		// runs on the main thread, which handles queued messages only after onCreate returns, so
		// the views exist by then.
		getIntentAnylysisData();
		initJournalResultView();
	}
	@Override
	public void onPause() {
		super.onPause();
		// Paired with the call in onResume so the analytics library sees each visible session.
		StatService.onPause(this); 
	}
	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this); 
	}

	/**
	 * 通过intent传过来数据
	 */
	private void getIntentAnylysisData() {
		Intent intentData = getIntent();
		String searchParams = intentData.getStringExtra("journalsearchparam");
		String searchXkTypeParams = intentData.getStringExtra("journalxktype");
		Log.e(TAG, " searchXkTypeParams: " + searchXkTypeParams);
		// The plain search expression wins over the subject type; if neither is valid the URL
		// keeps its previous value, and an empty string makes new URL throw, which doPullXml
		// reports as message 7.
		if (UtilTool.checkInputValid(searchParams)) {
			mJournalSearchUrl = getSearchUrl(searchParams);
		} else if (UtilTool.checkInputValid(searchXkTypeParams)){
			mJournalSearchUrl = getSearchUrl(searchXkTypeParams);
		}
		Log.e(TAG, "kbb--mJournalSearchUrl: " + mJournalSearchUrl);
		analyseEJournalData(mJournalSearchUrl);
	}

	/**
	 * 解析相关的电子期刊
	 * @param searchEJournalUrl
	 */
	private void analyseEJournalData(final String searchEJournalUrl){
		new Thread(){
			@Override
			public void run(){
				// Message 0 shows the loading layout; only the first page sends it, later pages
				// show the footer progress bar instead.
				sendHandlerMsg(0);
				doPullXml(searchEJournalUrl);
			}
		}.start();
	}
	/**
	 * 请求解析
	 */
	private void doPullXml(String searchUrl){
		// Every failure path fills this message with what = 7 and a localized text in obj, which
		// case 7 shows through toString.
		Message errorMsg = new Message();
		try {
			URL url = new URL(searchUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			int responseCode = conn.getResponseCode();
			Log.e(TAG, "kbb--responseCode: " + responseCode);
			if (responseCode == HttpURLConnection.HTTP_OK) {
				InputStream is = conn.getInputStream();
				try {
					// The parsed list goes into a field read later on the main thread; message 1
					// is sent only after the assignment, so the handler sees the new result.
					mEJournalSearchResultList = DataPullParse.parseXmlInfoWithoutFenMian(is);
					sendHandlerMsg(1);
				} catch (Throwable e) {
					e.printStackTrace();
					errorMsg.what = 7;
					errorMsg.obj = mContext.getString(R.string.networkerror);
					mHandler.sendMessage(errorMsg);
				}
			} else if (responseCode == HttpURLConnection.HTTP_BAD_GATEWAY) {
				errorMsg.what = 7;
				errorMsg.obj = mContext.getString(R.string.badgateerror);
				mHandler.sendMessage(errorMsg);
			} else if (responseCode == HttpURLConnection.HTTP_GATEWAY_TIMEOUT) {
				errorMsg.what = 7;
				errorMsg.obj = mContext.getString(R.string.gatewaytimeout);
				mHandler.sendMessage(errorMsg);
			} else if (responseCode == HttpURLConnection.HTTP_INTERNAL_ERROR) {
				errorMsg.what = 7;
				errorMsg.obj = mContext.getString(R.string.internalservererror);
				mHandler.sendMessage(errorMsg);
			} else if (responseCode == HttpURLConnection.HTTP_NOT_FOUND) {
				errorMsg.what = 7;
				errorMsg.obj = mContext.getString(R.string.netresourcenotfound);
				mHandler.sendMessage(errorMsg);
			} else {
				errorMsg.what = 7;
				errorMsg.obj = mContext.getString(R.string.networkerror);
				mHandler.sendMessage(errorMsg);
				Log.e(TAG, "conn error: error is: " + responseCode);
			}
			// Releases the connection, which also closes its response stream.
			conn.disconnect();
		} catch (Exception e) {
			Log.e(TAG, "e: " + e);
			errorMsg.what = 7;
			errorMsg.obj = mContext.getString(R.string.networkerror);
			mHandler.sendMessage(errorMsg);
		}
	}

	/**
	 * 获取搜索URL
	 * @param searchparam
	 * @return
	 */
	private String getSearchUrl(String searchparam) {
		// The expression is appended unchanged; start must stay followed by another parameter,
		// because loadMoreData matches the pattern with a trailing ampersand.
		String searchUrl = "http://www.las.ac.cn/xmlinterface.do?action=ejournal_expertsearch";
		searchUrl += "&expression=" + searchparam;
		searchUrl += "&start=0";
		searchUrl += "&size=10";
		searchUrl += "&sortField=score";
		return searchUrl;
	}

	private void sendHandlerMsg(int msgType) {
		Message handlerMessage = new Message();
		handlerMessage.what = msgType;
		mHandler.sendMessage(handlerMessage);
	}
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * even when worker threads send the messages.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:/** 显示正在获取数据 **/
				mGetDataLayout.setVisibility(View.VISIBLE);
				break;
			case 1:/** 数据解析完成 **/
				dealWithResultData();
				break;
			// No hits: hides the list, buttons and loading layout and shows the no-results text in
			// the error view.
			case 6:/** 无结果 **/
				mGetDataLayout.setVisibility(View.GONE);
				mJournalListView.setVisibility(View.GONE);
				mListview_footer_text.setText(R.string.lookmore);
				mMoreProgressBar.setVisibility(View.GONE);
				mButtonLayout.setVisibility(View.GONE);
				mSearchResultErrorInfo.setVisibility(View.VISIBLE);
				mSearchResultErrorInfo.setText(R.string.msg_nolist);
				break;
			case 7:/** 显示错误信息 **/
				mGetDataLayout.setVisibility(View.GONE);
				mButtonLayout.setVisibility(View.GONE);
				mListview_footer_text.setText(R.string.lookmore);
				mJournalListView.setVisibility(View.GONE);
				mMoreProgressBar.setVisibility(View.GONE);
				mSearchResultErrorInfo.setVisibility(View.VISIBLE);
				// obj must be non-null here; each sender of message 7 in this class sets a string.
				String errorString = msg.obj.toString();
				mSearchResultErrorInfo.setText(errorString);
				break;
			// Shows the list area and count, then appends the newly parsed page.
			case 8:/** 显示结果列表 **/
				mGetDataLayout.setVisibility(View.GONE);
				mSearchResultErrorInfo.setVisibility(View.GONE);
				mButtonLayout.setVisibility(View.VISIBLE);
				mListview_footer_text.setText(R.string.lookmore);
				mMoreProgressBar.setVisibility(View.GONE);
				mJournalListView.setVisibility(View.VISIBLE);
				mResultCountBg.setVisibility(View.VISIBLE);
				mResultCount.setText(getResultHint(mResultTotalSize));
				initializeQueryResultAdapter();
				break;
			// Sent after the insert thread ends whatever the insert result, so the reading screen
			// always opens and the toast summarizes the counters.
			case 23:/** 期刊添加到数据库完成 **/
				Intent journalIntent = new Intent(mContext, JournalReadingActivity.class);
				startActivity(journalIntent);
				mAddJournalProgressDialog.dismiss();
				String showString = getShowString();
				Toast.makeText(mContext, showString, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 界面上需要显示的控件
	 */
	private void initJournalResultView(){
		mTitleView = findViewById(R.id.titlebar);
		mTitleViewText = (TextView)mTitleView.findViewById(R.id.titlename);
		mTitleViewText.setText(R.string.choosejournal);
		mResultCountBg = (RelativeLayout) findViewById(R.id.text2bg);
		mResultCount = (TextView) findViewById(android.R.id.text2);
		mGetDataLayout = (LinearLayout) findViewById(R.id.getdatalayout);
		mSearchResultErrorInfo = (TextView) findViewById(android.R.id.text1);/** 显示无结果 **/
		mJournalListView = (ListView) findViewById(R.id.journallistview);
		// The footer is added here, before initializeQueryResultAdapter sets the adapter, as older
		// platform versions require addFooterView to come first.
		mListview_footer_view = getLayoutInflater()
				.inflate(R.layout.listview_footer, null);
		mLayout_more = mListview_footer_view.findViewById(R.id.layout_footer);
		mListview_footer_text = (TextView) mListview_footer_view
				.findViewById(R.id.listview_footertv);
		mMoreProgressBar = (ProgressBar)mListview_footer_view
				.findViewById(R.id.listview_footer_progressbar);
		mJournalListView.addFooterView(mListview_footer_view);
		mButtonLayout = (LinearLayout)findViewById(R.id.buttons);
		mCancelSelectButton = (Button)findViewById(R.id.canceljournal);
		mEnsuerSelectButton = (Button)findViewById(R.id.ensurejournal);

		mLayout_more.setOnClickListener(this);
		// Multiple choice mode makes the ListView keep the checked positions that doAddJournalToDb
		// reads.
		mJournalListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		mJournalListView.setOnItemClickListener(this);
		mJournalListView.setOnScrollListener(this);
		mCancelSelectButton.setOnClickListener(this);
		mEnsuerSelectButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.canceljournal:
			Intent backToJournalIntent = new Intent(mContext, SearchCJournalActivity.class);
			startActivity(backToJournalIntent);
			// Finishing drops this screen so back does not return to the old result list.
			finish();
			break;
		case R.id.ensurejournal:
			mAddJournalProgressDialog = new ProgressDialog(mContext);
			mAddJournalProgressDialog.setTitle(R.string.addingjournaltitle);
			mAddJournalProgressDialog.setMessage(mContext.getString(R.string.addingjournalcontent));
			mAddJournalProgressDialog.show();
			// Provider queries and inserts run off the main thread; the progress dialog stays up
			// until message 23 dismisses it.
			new Thread(){
				public void run(){
					doAddJournalToDb();
					Message addDoneMsg = new Message();
					addDoneMsg.what = 23;
					mHandler.sendMessage(addDoneMsg);
				};
			}.start();
			break;
		case R.id.layout_footer:
			mListview_footer_text.setText(R.string.loading);
			mMoreProgressBar.setVisibility(View.VISIBLE);
			// After 2000 ms loadMoreData only starts the fetch thread; the new rows appear later,
			// when its message 8 reaches initializeQueryResultAdapter.
			mHandler.postDelayed(
					new Runnable() {
						@Override
						public void run() {
							loadMoreData();
							mJournalListAdapter.notifyDataSetChanged();
						}
					}, 2000);
			break;
		default:
			break;
		}
	}
	/**
	 * 加载更多的特刊
	 */
	private void loadMoreData() {
		// Example: on the second footer click start becomes 2 × DEFAULT_PAGE_SIZE, so
		// "&start=0&size=10" has already turned into the first page's offset and is replaced
		// again; the trailing ampersand keeps size separated.
		mMoreClickTime++;
		String startNum = "&start=" + mMoreClickTime * TalsaRaParams.DEFAULT_PAGE_SIZE + "&";
		mJournalSearchUrl = mJournalSearchUrl.replaceFirst("&start=\\d+&", startNum);
		analyseMoreXmlData(mJournalSearchUrl);
	}

	/**
	 * 下一页新加的数据
	 * @param searchUrl
	 */
	public void analyseMoreXmlData(final String searchUrl){
		// Reuses doPullXml, so a later page follows the same message 1, 6, 7 or 8 path as the
		// first one.
		new Thread(){
			@Override
			public void run(){
				doPullXml(searchUrl);
			}
		}.start();
	}

	/**
	 * 获取要显示的字符串
	 * @return
	 */
	public String getShowString() {
		String showString;
		// Example: 3 ticked and 3 added gives just "3" plus the success text; 3 ticked, 2 added, 1
		// repeat gives three lines for success, failure and repeat.
		if (mAddSuccNum == mCheckedNum) {
			showString = mAddSuccNum + mContext.getString(R.string.addsuccessj);
		} else {
			showString = mAddSuccNum + mContext.getString(R.string.addsuccessj) + "\n" 
					+ mAddFailNum + mContext.getString(R.string.addfailj) + "\n" 
					+ mRepeatNum + mContext.getString(R.string.repeatnoadd);
		}
		return showString;
	}

	/**
	 * 获取结果总数的提示
	 * 
	 * @param journalCount
	 * @return
	 */
	private String getResultHint(long journalCount) {
		String hintString = mContext.getString(R.string.totaljournalcount) + journalCount;
		return hintString;
	}

	/**
	 * 向listview中添加相应的得到的数据
	 */
	private void initializeQueryResultAdapter() {
		// A response may hold more than ten items; only the first ten are appended.
		List<DataItem> perSearchList = mEJournalSearchResultList.getResultList();
		int perSearchListSize = perSearchList.size();
		// Each response adds at most 10 rows to eJournalShowViewDetail. That list keeps growing
		// across pages, and one adapter shows it, so rows ticked on earlier pages stay ticked.
		if (perSearchListSize >= 10) {/** 如果得到的总数大于10条或者等于10条，则直接增加10条即可 **/
			for(int addNum = 0; addNum < 10; addNum++){
				eJournalShowViewDetail.add(perSearchList.get(addNum));
			}
		} else {/** 如果得到的总数小于10,则直接将数据全部增加 **/
			for(int addNum = 0; addNum < perSearchListSize; addNum++){
				eJournalShowViewDetail.add(perSearchList.get(addNum));
			}
		}

		// The first page creates the adapter; later pages extend the shared mSelected map with
		// false for each new position starting at its current size, e.g. keys 10 to 19 when the
		// list grows from 10 to 20, so older ticks are kept.
		if (mJournalListAdapter == null) {
			mJournalListAdapter = new JournalSearchListAdapter(mContext, eJournalShowViewDetail);
			mJournalListView.setAdapter(mJournalListAdapter);
		} else {
			for(int addNum = JournalSearchListAdapter.mSelected.size(); addNum < eJournalShowViewDetail.size(); addNum++){
				JournalSearchListAdapter.mSelected.put(addNum, false);
			}
			mJournalListAdapter.notifyDataSetChanged();
		}
		// Scrolls to the first row of the newest page; for the first page mMoreClickTime is 0, so
		// position 0.
		mJournalListView.setSelection(mMoreClickTime
				* TalsaRaParams.DEFAULT_PAGE_SIZE);
		if(mJournalListView!=null && mListview_footer_view!=null){
			// Fewer than ten total hits all fit on the first page, so the load-more footer is
			// removed.
			if(mResultTotalSize<10L){
				mJournalListView.removeFooterView(mListview_footer_view);
			}
		}
	}

	private void dealWithResultData() {
		Message dataMessage = new Message();
		try {
			// The hit count may carry thousands separators, e.g. "1,234" becomes 1234; a null or
			// unparsable value goes to the catch and is treated as no results.
			mResultTotalSize = Long.parseLong(mEJournalSearchResultList.getHits().replace(",", ""));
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

	/**
	 * Runs on the worker thread started by the confirm button; counters are reset first so each
	 * confirmation reports only its own inserts.
	 */
	private boolean doAddJournalToDb(){
		mAddSuccNum = 0;
		mAddFailNum = 0;
		mRepeatNum = 0;
		try {
			SparseBooleanArray checkedJournalPositions = mJournalListView.
					getCheckedItemPositions();
			if (checkedJournalPositions != null && checkedJournalPositions.size() > 0) {
				for (int pos = 0; pos < checkedJournalPositions.size(); pos++) {
					// The array can hold false entries for rows that were unticked, so each value
					// is checked, not just the key.
					int checkedPos = checkedJournalPositions.keyAt(pos);
					boolean checkState = checkedJournalPositions.valueAt(pos);
					Log.e(TAG, "checkpos: " + checkedPos + "---" + checkState);
					if (checkState) {
						DataItem journalItemInfo = (DataItem) mJournalListAdapter.getItem(checkedPos);
						String unionId = journalItemInfo.getUnion_id();
						String onLineAccess = journalItemInfo.getOnLineAccess();
						String title = journalItemInfo.getTitle();
						String period = journalItemInfo.getPeriod();
						// Rows already stored count as repeats and are skipped; rows without a
						// valid online access URL count as failures without an insert.
						boolean hasAdd = checkHasInJournalDb(unionId);
						if(hasAdd){
							mRepeatNum++;
						}else if (UtilTool.checkInputValid(onLineAccess)){
							ContentValues values = new ContentValues();
							values.put("union_id", unionId);
							values.put("name", title);
							values.put("journalpub", journalItemInfo.getPublisher());
							values.put("journalperiod", period);
							values.put("url", onLineAccess);
							Uri insertUrl = getContentResolver().insert(LasMobileProvider.JOURNAL_CONTENT_URI, values);
							// Success is read from the id at the end of the returned Uri, e.g. a
							// Uri ending in 5 gives 5 and counts as added.
							if (ContentUris.parseId(insertUrl) > 0) {
								mAddSuccNum ++;
							}else{
								mAddFailNum ++;
							}
							Log.e(TAG, "insertUrl is: " + insertUrl);
						}else{
							mAddFailNum++;
						}
					}
				}
				return true;
			}
		} catch (Exception e) {
			Log.e(TAG, "insert error: " + e);
		}
		return false;
	}

	/**
	 * Any row with the same union_id means the journal is stored; a failed query is swallowed and
	 * gives false, so the item is then treated as new.
	 */
	private boolean checkHasInJournalDb(String journalId) {
		boolean hasAdd = false;
		try {
			String queryString = "union_id=?";
			Log.e(TAG, "queryString: " + queryString);
			Cursor journalCursor = getContentResolver().query(
					LasMobileProvider.JOURNAL_CONTENT_URI,
					new String[] { "_id" }, queryString,
					new String[] { journalId }, null);

			if (journalCursor != null && (journalCursor.getCount() > 0)) {
				hasAdd = true;
			}
			if (journalCursor != null)
				journalCursor.close();
		} catch (Exception e) {
		}
		Log.e(TAG, "hasAdd: " + hasAdd);
		return hasAdd;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (parent.getId()) {
		case R.id.journallistview:
			// The row's tag is the holder set by the adapter; toggling its checkbox here is what
			// flips the row's state.
			JournalSelectViewHolder viewHolder = (JournalSelectViewHolder) view.getTag();
			viewHolder.choose_cb.toggle();
			boolean state = viewHolder.choose_cb.isChecked();
			Log.e(TAG, "onItemClick position: " + position + " id: " + id + " " + state);
			// mSelected keeps the checkbox state the adapter redraws, while setItemChecked updates
			// the ListView record that doAddJournalToDb reads, so both are changed together.
			JournalSearchListAdapter.mSelected.put(position, state);
			if (viewHolder.choose_cb.isChecked()) {
				mJournalListView.setItemChecked(position, true);/** 如果被选择，则被选择为true**/
				mCheckedNum ++;
			} else {
				mJournalListView.setItemChecked(position, false);/** 如果没有被选择，则被选择为false**/
				mCheckedNum --;
			}
			break;

		default:
			break;
		}
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// totalItemCount includes the footer, hence the plus one: with 25 hits, 25 rows plus the
		// footer give 26, which meets 26 and removes the footer.
		if(totalItemCount >= mResultTotalSize+1){//如果此条件满足,移除footview
			mJournalListView.removeFooterView(mListview_footer_view);
		}
	}
}
