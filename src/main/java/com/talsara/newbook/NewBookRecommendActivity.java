/*
 * Downloads a new-book list from TalsaRaParams.NEWBOOKRECOMMEND_URL on a background thread and
 * shows it page by page in a ListView with a "more" footer. The worker thread parses the response
 * into mSearchResultList and reports through mHandler, which is bound to the main thread's looper
 * because it is created during activity construction. Message 0 shows the loading layout, 1
 * triggers dealWithData, 6 shows the empty message, 7 shows an error text carried in obj, and 8
 * appends the next page. Each footer click raises mMoreClickTime after a delay and resends 8. List
 * taps open NewBookDetailActivity, and the title button opens a web page.
 */
package com.talsara.newbook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.talsara.R;
import com.talsara.adapter.NewBookListAdapter;
import com.talsara.datainfo.BookDataItem;
import com.talsara.dataparse.NewBookDataPullParse;
import com.talsara.params.TalsaRaParams;
import com.talsara.resultlist.NewBookResultList;
import com.talsara.webview.WebViewActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class NewBookRecommendActivity extends Activity implements View.OnClickListener, 
		AbsListView.OnScrollListener,AdapterView.OnItemClickListener{
	
	private static final String TAG = "NewBookRecommendActivity";
	
	private Context mContext;
	
	private View mTitleLayout;
	
	private TextView mTitleTextView;
	
	private NewBookResultList mSearchResultList;
	
	private LinearLayout mGetDataLayout;
	
	private ProgressBar mProgressBar;
	
	private TextView mNewBookResult;
	
	private ListView mNewBookListView;
	
	private View mListview_footer_view;
	
	private View mLayout_more;
	
	private TextView mListview_footer_text;
	
	private ProgressBar mMoreProgressBar;
	
	/**
	 * Number of parsed items, not of shown rows; onScroll compares it with the list's item count
	 * to decide when to drop the footer.
	 */
	private long mResultTotalSize;
	
	private NewBookListAdapter mNewBookListAdapter;
	
	/**
	 * Rows shown so far; each message 8 appends one page to it, and onItemClick indexes it by list
	 * position.
	 */
	private List<BookDataItem> mNewBookShowView = new ArrayList<BookDataItem>();
	
	private Button mDouBanBookBt;
	
	/**
	 * Number of pages already appended beyond the first; it selects the slice that
	 * initializeNewBookAdapter copies next.
	 */
	private int mMoreClickTime = 0;
	
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			int messageType = msg.what;
			
			Log.e(TAG, "mHandler messageType: " + messageType);
			
			switch(messageType){
			
			case 0: //loading data
				mGetDataLayout.setVisibility(View.VISIBLE);
				break;
				
			// Parsing succeeded, so the title button is revealed and dealWithData chooses between
			// the empty state (6) and the list state (8).
			case 1:
				
				mDouBanBookBt.setVisibility(View.VISIBLE);
				
				dealWithData();
				
				break;
					
			case 6: //nothing
				
				mListview_footer_text.setText(R.string.lookmore);
				mMoreProgressBar.setVisibility(View.GONE);
				
				mGetDataLayout.setVisibility(View.GONE);
				mNewBookListView.setVisibility(View.GONE);
				mNewBookResult.setVisibility(View.VISIBLE);
				
				mNewBookResult.setText(R.string.msg_nolist);
				
				break;
				
			case 8: //result prepared well
				
				mListview_footer_text.setText(R.string.lookmore);
				mMoreProgressBar.setVisibility(View.GONE);
				
				mGetDataLayout.setVisibility(View.GONE);
				mNewBookListView.setVisibility(View.VISIBLE);
				mNewBookResult.setVisibility(View.GONE);
				
				initializeNewBookAdapter();
				
				break;
				
			case 7:

				mListview_footer_text.setText(R.string.lookmore);
				mMoreProgressBar.setVisibility(View.GONE);
				
				mGetDataLayout.setVisibility(View.GONE);
				mNewBookListView.setVisibility(View.GONE);
				mNewBookResult.setVisibility(View.VISIBLE);
				
				// Every message 7 sent by doPullXml carries its error text in obj.
				String errorMsg = msg.obj.toString();
				
				mNewBookResult.setText(errorMsg);
				
				break;
				
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.newbookrecommend_layout);
		
		mContext = this;
		
		// The fetch starts before the views are looked up. This works because mHandler's messages
		// are handled only after onCreate returns, and by then initNewBookView has assigned every
		// view field.
		analyseXmlData(TalsaRaParams.NEWBOOKRECOMMEND_URL);
		
		initNewBookView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	/**
	 * Runs the request off the main thread; all UI updates go through messages to mHandler.
	 */
	public void analyseXmlData(final String searchUrl){
		
		Log.e(TAG, "kbb--analyseXmlData start-------searchUrl: " + searchUrl);
		
		new Thread(){
			public void run() {
				
				sendMsg(0);
	
				doPullXml(searchUrl);
			};
		}.start(); 	
	}
	
	/**
	 * Can be called from the worker thread because sendMessage only queues the message for the
	 * handler's thread.
	 */
	public void sendMsg(int msgType){
		
		Message pullMessage = new Message();
		pullMessage.what = msgType;
		mHandler.sendMessage(pullMessage);
	}
	
	/**
	 * Maps the outcome to a message. HTTP 200 stores the parsed list and sends 1. Codes 502, 504,
	 * 500 and 404 send 7 with a matching error text. Any other code, or an exception, sends 7 with
	 * the network-error text.
	 */
	private void doPullXml(String searchUrl){
		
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
					// Any Throwable from parsing, not only exceptions, becomes the network-error
					// message.
					mSearchResultList = NewBookDataPullParse.parseSearchResultXmlInfo(is);
					
					sendMsg(1);
				
				} catch (Throwable e1) {
						
					e1.printStackTrace();
						
					errorMsg.what = 7;
					errorMsg.obj = mContext.getString(R.string.networkerror);
					mHandler.sendMessage(errorMsg);
				} finally {
					// The stream is closed whether parsing succeeded or not.
					is.close();
				}

			}else if(responseCode == HttpURLConnection.HTTP_BAD_GATEWAY){
				
				errorMsg.what = 7;
				errorMsg.obj = mContext.getString(R.string.badgateerror);
				mHandler.sendMessage(errorMsg);
			}else if(responseCode == HttpURLConnection.HTTP_GATEWAY_TIMEOUT){
				
				errorMsg.what = 7;
				errorMsg.obj = mContext.getString(R.string.gatewaytimeout);
				mHandler.sendMessage(errorMsg);
			}else if(responseCode == HttpURLConnection.HTTP_INTERNAL_ERROR){
				
				errorMsg.what = 7;
				errorMsg.obj = mContext.getString(R.string.internalservererror);
				mHandler.sendMessage(errorMsg);
				
			}else if(responseCode == HttpURLConnection.HTTP_NOT_FOUND){
				
				errorMsg.what = 7;
				errorMsg.obj = mContext.getString(R.string.netresourcenotfound);
				mHandler.sendMessage(errorMsg);
				
			} else {
				
				Log.e(TAG, "conn error: error is: " + responseCode);
				
				errorMsg.what = 7;
				errorMsg.obj = mContext.getString(R.string.networkerror);
				mHandler.sendMessage(errorMsg);
			}
			conn.disconnect();
		} catch (Exception e) {
			
			Log.e(TAG, "e: " + e); 
			
			e.printStackTrace();
			
			errorMsg.what = 7;
			errorMsg.obj = mContext.getString(R.string.networkerror);
			mHandler.sendMessage(errorMsg);
		}
	}
	
	public void initNewBookView(){
		
		mTitleLayout = findViewById(R.id.titlebar);
		
		mTitleTextView = (TextView) mTitleLayout.findViewById(R.id.titlename);
		mTitleTextView.setText(R.string.newbook_recommend);
		
		
		mDouBanBookBt = (Button) mTitleLayout.findViewById(R.id.otherbtn);
		mDouBanBookBt.setText(R.string.doubanbook_recommend);
		
		mGetDataLayout = (LinearLayout) findViewById(R.id.getdatalayout);
		mProgressBar = (ProgressBar) findViewById(android.R.id.progress);
		mNewBookResult = (TextView) findViewById(android.R.id.text1);
		
		mNewBookListView = (ListView) findViewById(R.id.newbooklistview);
		
		mListview_footer_view = getLayoutInflater().inflate(
				R.layout.listview_footer, null);
		mLayout_more = mListview_footer_view
				.findViewById(R.id.layout_footer);
		mListview_footer_text = (TextView) mListview_footer_view
				.findViewById(R.id.listview_footertv);
		
		Log.e(TAG, "kbb--initInputQueryResutView mListview_footer_text is: " + mListview_footer_text);

		mMoreProgressBar = (ProgressBar) mListview_footer_view
				.findViewById(R.id.listview_footer_progressbar);
		
		mLayout_more.setOnClickListener(this);
		mDouBanBookBt.setOnClickListener(this);
		mNewBookListView.addFooterView(mListview_footer_view);
		mNewBookListView.setOnScrollListener(this);
		mNewBookListView.setOnItemClickListener(this);
	}
	
	/**
	 * Runs on the handler's thread after message 1. A null result list counts as zero items, and
	 * an exception, such as one from a null mSearchResultList, also leads to the empty state 6.
	 */
	public void dealWithData(){
		
		Message dataMessage = new Message();
		
		try {
			
			if(mSearchResultList.getResultList() != null){
				mResultTotalSize = mSearchResultList.getResultList().size();
			}else{
				mResultTotalSize = 0;
			}
			
			Log.e(TAG, "mResultTotalSize: " + mResultTotalSize);
			
			if(mResultTotalSize == 0){
				dataMessage.what = 6;
			}else{
				dataMessage.what = 8;
			}
			
		} catch (Exception e) {
			
			Log.e(TAG, "exception is: " + e);
			
			dataMessage.what = 6;
		}
		
		mHandler.sendMessage(dataMessage);
	}
	
	/**
	 * Copies the next slice of the full result into mNewBookShowView, rebuilds the adapter, then
	 * scrolls to the first new row. With 25 results and mMoreClickTime 0, endPos is 10 and items 0
	 * to 9 are added; at mMoreClickTime 2, endPos 30 exceeds 25, so the copy stops at index 24.
	 */
	private void initializeNewBookAdapter(){
		
		List<BookDataItem> perSearchList = mSearchResultList
				.getResultList();
		
		
		int perSearchListSize = perSearchList.size();
		
		int startPos = mMoreClickTime * TalsaRaParams.DEFAULT_PAGE_SIZE;
		
		int endPos = (mMoreClickTime + 1) * 10;
		
		Log.e(TAG, "startPos: " + startPos + " endPos: " + endPos + " perSearchListSize: " + perSearchListSize);
		
		// The second branch covers the last, partial page, so get never reads past the end of the
		// list.
		if(perSearchListSize >= endPos){
			for(int addNum = startPos; addNum < endPos; addNum++){
				mNewBookShowView.add(perSearchList.get(addNum));
			}
		}else{
			for(int addNum = startPos; addNum < perSearchListSize; addNum++){
				mNewBookShowView.add(perSearchList.get(addNum));
			}
		}
		
		mNewBookListAdapter = new NewBookListAdapter(mContext, mNewBookShowView, mNewBookListView);
		mNewBookListView.setAdapter(mNewBookListAdapter);
		
		mNewBookListView.setSelection(mMoreClickTime * TalsaRaParams.DEFAULT_PAGE_SIZE);
	}

	@Override
	public void onItemClick(AdapterView<?> parentView, View clickView, int position,
			long id) {
		switch (parentView.getId()) {

		case R.id.newbooklistview:
			
			// Position indexes mNewBookShowView directly, matching the rows shown above the
			// footer.
			BookDataItem bookListItem = mNewBookShowView.get(position);
			
			Intent paperDetailIntent = new Intent();
			
			Bundle bundle = new Bundle();
            bundle.putSerializable("newbookdataitem",bookListItem);
            // The detail screen receives the item as a Serializable plus a fixed favourite-type
            // label.
            bundle.putString("lasfavtype", "新书");
            paperDetailIntent.putExtras(bundle);
			
			paperDetailIntent.setClass(mContext, NewBookDetailActivity.class);
			startActivity(paperDetailIntent);
			
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		// The footer counts as one list item, so once every parsed item is shown (for example 25
		// items plus the footer, 26 in total) the footer is removed and no further pages can be
		// requested.
		if (totalItemCount >= mResultTotalSize + 1) {
			
			mNewBookListView.removeFooterView(mListview_footer_view);
		}
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.layout_footer:
			
			// Loading feedback shows at once; message 8 resets the text and hides the progress bar
			// when the page is added.
			mListview_footer_text.setText(R.string.loading);
			mMoreProgressBar.setVisibility(View.VISIBLE);
			 
			// The page is appended after a fixed 2000 ms delay. loadMoreData only queues message
			// 8, so notifyDataSetChanged runs before the new rows are added, and they appear when
			// that message is handled.
			mHandler.postDelayed(new Runnable(){   
	          public void run() {   
	        	  
	        	  loadMoreData();
	        	    
	        	  mNewBookListAdapter.notifyDataSetChanged();
	          }   
			 }, 2000);
			
			break;
		case R.id.otherbtn:
			
			Intent onLineIntent = new Intent();
			onLineIntent.setClass(mContext, WebViewActivity.class);
			// The target address reaches WebViewActivity under the "online_url" extra.
			onLineIntent.putExtra("online_url", "http://book.douban.com");
			mContext.startActivity(onLineIntent);
			
			break;
		}	
	}
	
	/**
	 * Advances to the next page and reuses the message 8 path, which appends that page and resets
	 * the footer.
	 */
	private void loadMoreData(){
		
		mMoreClickTime++;
		
		sendMsg(8);
	}
}
