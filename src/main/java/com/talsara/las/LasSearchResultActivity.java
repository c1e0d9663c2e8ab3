/*
 * Runs a library catalogue search as three chained HTTP requests and shows the results ten at a
 * time in a list with a "view more" footer. A find request, whose URL comes from the launching
 * intent, yields a result set number and a record count. A sort-set request then orders that set,
 * and a present request fetches one ten-record slice of it. Each request runs on its own worker
 * thread, stores its parsed result in a field and posts a what-code to mHandler; the handler's
 * main-thread cases update the views and start the next step, so the steps can only run in that
 * order. Tapping the footer advances the page counter and repeats only the present step, appending
 * the new slice to the rows already shown.
 */
package com.talsara.las;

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
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.talsara.R;
import com.talsara.adapter.LASListAdapter;
import com.talsara.datainfo.BookDataItem;
import com.talsara.dataparse.LasFindParse;
import com.talsara.newbook.NewBookDetailActivity;
import com.talsara.resultlist.LasFindResult;
import com.talsara.resultlist.LasSortSetResult;
import com.talsara.utils.UtilTool;
import com.talsara.welcome.TalsaRaActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 显示图书馆目录搜索结果
 */
public class LasSearchResultActivity extends Activity implements View.OnClickListener,AbsListView.OnScrollListener,AdapterView.OnItemClickListener
{

	private static final String TAG = "LasSearchResultActivity";
	/**
	 * Set to this activity in onCreate before any worker thread starts, because the workers read
	 * error strings through it.
	 */
	private Context mContext;
	
	
	private View mSearchResultTLayout;//标题布局
	private ImageButton mHomeButton;//首页按钮
	private TextView mSearchResultTitle;//标题
	private LinearLayout mGetDataLayout;//正在获取数据布局
	private TextView mSearchHintResult;//显示提示信息
	private RelativeLayout mResultCountBg;//图片背景
	private TextView mResultCount;//显示搜索结果信息
	
	private ListView mLasSearchResultListView;
	private View mLayout_more ;
	private TextView mListview_footer_text ;
	private View mListview_footer_view;
	private ProgressBar mMoreProgressBar ;//底部菜单的进度条
	
	//图书馆目录搜索基本信息
	private String mBaseSearchUrl;
	private String mBaseSearchType;
	/**
	 * Stays 0 until doDealWithFindCountEnd parses the find result. It decides whether the footer
	 * is removed, both in constructOpacResultAdapterView and in onScroll.
	 */
	private long mLasFindResultCount;//查询结果记录条数
	/**
	 * Written on the find worker thread before message 13 is posted. The sort-set and present
	 * steps later read its set number, so it must be set before either of them runs.
	 */
	private LasFindResult mlasFindResult;
	
	private LasSortSetResult mLasSortSetResult;//保存查询排序URL
	/**
	 * Rows the adapter actually shows. Each page's slice is appended here and never cleared, so it
	 * grows page by page; onItemClick indexes into it.
	 */
	private List<BookDataItem> mLASSRShowViewDetail = new ArrayList<BookDataItem>();
	private LASListAdapter mLASListAdapter;//适配器
	
	/**
	 * Holds only the latest page returned by the present request. It is replaced on each page
	 * load, unlike mLASSRShowViewDetail.
	 */
	private List<BookDataItem> mLasSRDetail = new ArrayList<BookDataItem>();
	
	/**
	 * Zero-based page index. Page n requests records n*10+1 to (n+1)*10 and is scrolled to row
	 * n*10 once shown.
	 */
	private int mMoreClickTime = 0;
	
	/**
	 * Created by the no-argument constructor while the activity is built on the main thread, so it
	 * is bound to that thread's looper. Every case below therefore runs on the UI thread and may
	 * touch views, while the network steps run elsewhere.
	 */
	private Handler mHandler = new Handler()
    {
    	@Override
    	public void handleMessage(Message msg)
    	{
    		super.handleMessage(msg);
    		int messageType = msg.what;
    		Log.e(TAG, "mHandler messageType: "+messageType);
    		switch(messageType)
    		{	    		
	    		// The find response was parsed; classify it as an error, an empty result or a
	    		// usable count.
	    		case 13:
	    			doDealWithFindCountEnd();
	    			break;
	    			
	    		// Sent when the find result reports an error or its count cannot be parsed; hides
	    		// the list and shows the no-list hint.
	    		case 14:
	    			mListview_footer_text.setText(R.string.lookmore);
	    			mMoreProgressBar.setVisibility(View.GONE);
	    			mGetDataLayout.setVisibility(View.GONE);
	    			mLasSearchResultListView.setVisibility(View.GONE);
	    			mSearchHintResult.setVisibility(View.VISIBLE);
	    			mSearchHintResult.setText(R.string.msg_nolist);
	    			break;
	    			
	    		// Generic failure from any network step. The message text arrives in obj, and
	    		// every sender of code 7 fills it in.
	    		case 7:
	    			mListview_footer_text.setText(R.string.lookmore);
	    			mMoreProgressBar.setVisibility(View.GONE);
	    			mGetDataLayout.setVisibility(View.GONE);
	    			mLasSearchResultListView.setVisibility(View.GONE);
	    			mSearchHintResult.setVisibility(View.VISIBLE);
	    			String errorMsg = msg.obj.toString();
	    			mSearchHintResult.setText(errorMsg);
	    			break;
	    			
	    		// Count is positive, so go on to the sort-set request.
	    		case 15:
	    			Log.e(TAG, "成功获取信息内容 mLasFindResultCount: "+mLasFindResultCount);
	    			doSortAction();
	    			break;
	    			
	    		// Reached when the find result has no record count or a count of zero or less.
	    		case 16:
	    			mListview_footer_text.setText(R.string.lookmore);
	    			mMoreProgressBar.setVisibility(View.GONE);
	    			mGetDataLayout.setVisibility(View.GONE);
	    			mLasSearchResultListView.setVisibility(View.GONE);
	    			mSearchHintResult.setVisibility(View.VISIBLE);
	    			mSearchHintResult.setText(R.string.msg_nolist);
	    			break;
	    			
	    		// The present request for the current page has been parsed into mLasSRDetail.
	    		case 17:
	    			doGetDetailShowSearchResult();
	    			break;
	    			
	    			
	    		// The page has records: show the list, show the total count, then append the page
	    		// to the adapter.
	    		case 18:
	    			mListview_footer_text.setText(R.string.lookmore);
	    			mMoreProgressBar.setVisibility(View.GONE);
	    			mGetDataLayout.setVisibility(View.GONE);
	    			mLasSearchResultListView.setVisibility(View.VISIBLE);
	    			mResultCountBg.setVisibility(View.VISIBLE);
	    			mResultCount.setText(getResultHint(mLasFindResultCount));
	    			
	    			mLasSearchResultListView.setVisibility(View.VISIBLE);
	    			
	    			constructOpacResultAdapterView();
	    			break;
	    			
	    		// The page came back empty. If nothing has been shown yet, show the no-list hint;
	    		// otherwise the earlier pages stay visible and the footer is dropped because there
	    		// is nothing further to load.
	    		case 19:
	    			if(mLASSRShowViewDetail == null || mLASSRShowViewDetail.size()<=0)
	    			{
	    				mListview_footer_text.setText(R.string.lookmore);
		    			mMoreProgressBar.setVisibility(View.GONE);
		    			mGetDataLayout.setVisibility(View.GONE);
		    			mLasSearchResultListView.setVisibility(View.GONE);
		    			mSearchHintResult.setVisibility(View.VISIBLE);
		    			mSearchHintResult.setText(R.string.msg_nolist);
	    			}else{
	    				mListview_footer_text.setText(R.string.lookmore);
		    			mMoreProgressBar.setVisibility(View.GONE);
		    			mGetDataLayout.setVisibility(View.GONE);
	    				if(mLasSearchResultListView!=null)
	    				{
	    					if(mListview_footer_view!=null)
	    					{
	    						mLasSearchResultListView.removeFooterView(mListview_footer_view);
	    					}
	    				}
	    				mLasSearchResultListView.setVisibility(View.VISIBLE);
	    				Toast.makeText(mContext, R.string.nomoreopacdata, Toast.LENGTH_SHORT).show();
	    			}
	    			break;
	    			
	    		// Sort-set response parsed. A null or empty error text lets the present step
	    		// start; any other text is shown through case 7.
	    		case 39:
	    			Message sortSetError = new Message();
	    			String sortSetErrorMsg = mLasSortSetResult.getError();
	    			if(sortSetErrorMsg==null || sortSetErrorMsg.isEmpty())
	    			{
	    				doGetDetailSearchResult();
	    			}else{
	    				sortSetError.what = 7;
		    			sortSetError.obj = sortSetErrorMsg;
		    			mHandler.sendMessage(sortSetError);
	    			}
	    			break;
	    			
	    		// Shows the loading layout; the find worker posts this as its first action.
	    		case 12:
	        		mGetDataLayout.setVisibility(View.VISIBLE);
	        	   break;
    		}
    	}
    };
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lassearchresult_lay);
		//请先设置布局后，方可执行
		mContext = this;
		// Both extras must be present: the first is the complete find URL, and the second is
		// passed as the library parameter of the sort-set URL and as the base parameter of the
		// present URL.
		mBaseSearchUrl = getIntent().getStringExtra("guancangaction");
		mBaseSearchType = getIntent().getStringExtra("guancangsearchtype");
		Log.e(TAG,"url: "+mBaseSearchUrl);
		
		initLasSearchResultView();//初始化视图

		// Starts the whole chain; views must already be looked up because the handler cases use
		// them.
		analyseSearchResultData(mBaseSearchUrl);
	}
	
	/**统计方面新增*/
	//在onPause()方法中添加如下代码。
	   @Override
	   public void onPause() {
		  // The StatService calls in onPause and onResume bracket the time the page spends in the
		  // foreground.
		  super.onPause();
	      //页面使用结束。统计在前台的时间。
	      StatService.onPause(this);
	   }
	   
   //在onResume()方法中添加如下代码。
	   @Override
	   public void onResume() {
	      super.onResume();
	      //页面开始使用。统计在前台的时间。
	      StatService.onResume(this);
	   }
	   
	/**初始化布局*/
	public void initLasSearchResultView()
	{
		mSearchResultTLayout = findViewById(R.id.titlebar);
		mHomeButton =(ImageButton)mSearchResultTLayout.findViewById(R.id.homebtn);
		mHomeButton.setVisibility(View.VISIBLE);
		mSearchResultTitle=(TextView)mSearchResultTLayout.findViewById(R.id.titlename);
		mSearchResultTitle.setText(R.string.lassearchresult_title);
		
		mGetDataLayout = (LinearLayout)findViewById(R.id.getdatalayout);
		mSearchHintResult = (TextView)findViewById(android.R.id.text1);
		
		mResultCountBg = (RelativeLayout)findViewById(R.id.text2bg);
		mResultCount = (TextView)findViewById(android.R.id.text2);
		
		
		
		mLasSearchResultListView= (ListView)findViewById(R.id.laslistviewresult);
		
		// The footer is inflated once and kept so it can later be removed by reference.
		mListview_footer_view = getLayoutInflater().inflate(R.layout.listview_footer, null);
		mLayout_more = mListview_footer_view.findViewById(R.id.layout_footer);
		mListview_footer_text =(TextView) mListview_footer_view.findViewById(R.id.listview_footertv);
		mMoreProgressBar =(ProgressBar) mListview_footer_view.findViewById(R.id.listview_footer_progressbar);
		
		mHomeButton.setOnClickListener(this);
		mLayout_more.setOnClickListener(this);//注册"查看更多"按钮的事件监听
		
		// addFooterView is called here, before any adapter is set in case 18.
		mLasSearchResultListView.addFooterView(mListview_footer_view);
		mLasSearchResultListView.setOnScrollListener(this);
		mLasSearchResultListView.setOnItemClickListener(this);
	}
	
	/**
	 * Performs the network call off the main thread; the results come back only as handler
	 * messages.
	 */
	private void analyseSearchResultData(final String findUrl){
		new Thread(){
			@Override
			public void run(){
				sendMsg(12);
				doParseLasFindXml(findUrl);				
			}
		}.start();
	}

	
	/**
	 * Builds a fresh Message for each call, because a Message instance cannot be queued twice.
	 */
	private void sendMsg(int mType)
	{
		Message msg = new Message();
		msg.what = mType;
		mHandler.sendMessage(msg);
	}
	/**
	 * 解析基本搜索条件返回的结果，主要是为了组合出后续的url
	 */
	private void doParseLasFindXml(String findUrl)
	{
		InputStream is = null;
		// Shared by all failure branches of this call; each branch fills in the text and then
		// sends it as code 7.
		Message errorMsg = new Message();
		try {
			URL url=new URL(findUrl);
			HttpURLConnection conn=(HttpURLConnection)url.openConnection();
			//设置连接的请求方式  
			conn.setRequestMethod("GET");
			int responseCode=conn.getResponseCode();
			Log.e(TAG,"dbg--responseCode: "+responseCode);
			if(responseCode == HttpURLConnection.HTTP_OK)
			{
				//从服务器获得一个输入流
				is=conn.getInputStream();
				try {
					// The field is assigned before message 13 is posted, so the handler reads the
					// parsed value.
					mlasFindResult = LasFindParse.parseLasFindXmlInfo(is);
					sendMsg(13);
				} catch (Throwable e1) {
					Log.e(TAG,"e1: "+e1);
					errorMsg.what = 7;
	    			errorMsg.obj = mContext.getString(R.string.networkerror);
	    			mHandler.sendMessage(errorMsg);
				}
				// Runs whether parsing succeeded or failed, since the parse exception is caught
				// inside.
				is.close();
			}else if(responseCode == HttpURLConnection.HTTP_BAD_GATEWAY)
			{
				errorMsg.what = 7;
    			errorMsg.obj = mContext.getString(R.string.badgateerror);
    			mHandler.sendMessage(errorMsg);
			}else if(responseCode == HttpURLConnection.HTTP_GATEWAY_TIMEOUT)
			{
				errorMsg.what = 7;
    			errorMsg.obj = mContext.getString(R.string.gatewaytimeout);
    			mHandler.sendMessage(errorMsg);
			}else if(responseCode == HttpURLConnection.HTTP_INTERNAL_ERROR)
			{
				errorMsg.what = 7;
    			errorMsg.obj = mContext.getString(R.string.internalservererror);
    			mHandler.sendMessage(errorMsg);
			}else if(responseCode == HttpURLConnection.HTTP_NOT_FOUND)
			{
				errorMsg.what = 7;
    			errorMsg.obj = mContext.getString(R.string.netresourcenotfound);
    			mHandler.sendMessage(errorMsg);
			}else{
				Log.e(TAG,"conn error: error is: "+responseCode);	
				errorMsg.what = 7;
    			errorMsg.obj = mContext.getString(R.string.networkerror);
    			mHandler.sendMessage(errorMsg);
			}
			conn.disconnect();
		}catch(Exception e)
		{
			Log.e(TAG,"e2: "+e);
    		errorMsg.what = 7;
			errorMsg.obj = mContext.getString(R.string.networkerror);
			mHandler.sendMessage(errorMsg);
		}
		
	}
	
	
	/**
	 * For example, a count of 25 gives the first hint string, " 25 ", then the second hint string.
	 */
	private String getResultHint(long fresultCount)
	{
		String hintResult = new StringBuilder()
			.append(getString(R.string.opacresulthint1)).append(" ")
			.append(fresultCount).append(" ")
			.append(getString(R.string.opacresulthint2))
			.toString();
		return hintResult;
		
	}
	
	
	/**
	 * 根据详细搜索结果决定显示结果列表还是提示信息
	 */
	private void doGetDetailShowSearchResult()
	{
		// A null or empty page both lead to case 19.
		if(mLasSRDetail != null)
		{
			if(mLasSRDetail.size()>0)
			{
				sendMsg(18);
			}else{
				sendMsg(19);
			}
		}else{
			sendMsg(19);
		}
	}
	
	/**
	 * 搜索业务逻辑方面的,暂时只是获取一页的数量，后续扩展再进行进一步设计
	 */
	private void constructOpacResultAdapterView()
	{
		// Takes at most ten records from the latest page. For example, a final page holding 7
		// records adds 7 rows.
		int perListSize = mLasSRDetail.size();

		if(perListSize>=10)//默认每页10条
		{
			for(int addNum=0;addNum<10;addNum++)
			{
				mLASSRShowViewDetail.add(mLasSRDetail.get(addNum));
			}
		}else{
			for(int addNum=0;addNum<perListSize;addNum++)
			{
				mLASSRShowViewDetail.add(mLasSRDetail.get(addNum));
			}
		}
		
		// A new adapter is built for every page over the whole accumulated list, which puts the
		// list back at the top.
		mLASListAdapter = new LASListAdapter(mContext,mLASSRShowViewDetail,
				mLasSearchResultListView);
		mLasSearchResultListView.setAdapter(mLASListAdapter);//配置适配器
		// Scrolls to the first row of the page just added. For example, the second page
		// (mMoreClickTime 1) lands on row 10.
		mLasSearchResultListView.setSelection(mMoreClickTime
				*10);
		//当返回的搜索结果数<10,去掉“查看更多”
		if(mLasSearchResultListView!=null )
		{
			if(mListview_footer_view!=null)
			{
				// For example, a total of 7 means the first page holds everything, so "view more"
				// is removed right away.
				if(mLasFindResultCount<10)
					mLasSearchResultListView.removeFooterView(mListview_footer_view);
			}
		}
	}
	
	/**
	 * 添加自定义字段排序
	 * 排序第1个字段为时间递减，第2个字段为题名递增
	 */
	private void doSortAction()
	{
		// Network work again runs on a separate thread; completion is reported with message 39.
		new Thread(){
			@Override
			public void run(){
				String sortSeturl = getSortSetUrl();
				doParseLasSortSetXml(sortSeturl);
			}
		}.start();
	}
	
	private String getSortSetUrl()
	{
		// Orders the set with sort code 01 descending, then sort code 02 ascending. It needs
		// mlasFindResult's set number, so it is only valid after message 15.
		String sortSetUrl = "http://opac.las.ac.cn/X?op=sort-set&library=";//LAS library
		sortSetUrl =sortSetUrl+mBaseSearchType;
		sortSetUrl =sortSetUrl+"&set_number="+mlasFindResult.getSetNumber();
		sortSetUrl +="&sort_code_1=01&sort_order_1=D";
		sortSetUrl +="&sort_code_2=02&sort_order_2=A";
		sortSetUrl+="&CON_LNG=chi";
		
		Log.e(TAG,"sortSetUrl: "+sortSetUrl);
		return sortSetUrl;
	}
	
	private void doParseLasSortSetXml(String sortSetUrl)
	{
		InputStream is = null;
		Message errorMsg = new Message();
		try {
			URL url=new URL(sortSetUrl);
			HttpURLConnection conn=(HttpURLConnection)url.openConnection();
			//设置连接的请求方式  
			conn.setRequestMethod("GET");
			int responseCode=conn.getResponseCode();
			Log.e(TAG,"dbg--responseCode: "+responseCode);
			if(responseCode == HttpURLConnection.HTTP_OK)
			{
				//从服务器获得一个输入流
				is=conn.getInputStream();
				try {
					mLasSortSetResult = LasFindParse.parseSortSetXmlInfo(is);
					// The field is assigned before message 39 is posted; case 39 then reads its
					// error text.
					sendMsg(39);
				} catch (Throwable e1) {
					Log.e(TAG,"e1: "+e1);
					errorMsg.what = 7;
	    			errorMsg.obj = mContext.getString(R.string.networkerror);
	    			mHandler.sendMessage(errorMsg);
				}
				is.close();
			}else{
				Log.e(TAG,"conn error: error is: "+responseCode);	
				errorMsg.what = 7;
    			errorMsg.obj = mContext.getString(R.string.networkerror);
    			mHandler.sendMessage(errorMsg);
			}
			conn.disconnect();
		}catch(Exception e)
		{
			Log.e(TAG,"e2: "+e);
    		errorMsg.what = 7;
			errorMsg.obj = mContext.getString(R.string.networkerror);
			mHandler.sendMessage(errorMsg);
		}
		
	}
	/**根据select url来分析详细搜索结果*/
	private void doGetDetailSearchResult()
	{
		// Uses mMoreClickTime as it stands when the thread runs, so loadMoreData must increment it
		// before calling this.
		new Thread(){
			@Override
			public void run(){
				// For example, mMoreClickTime 2 gives startPos 21 and endPos 30, sent as set_entry
				// "21-30".
				long startPos = mMoreClickTime 
						*10+1;
				long endPos = (mMoreClickTime+1)
						*10;
				
				String posScop = new StringBuilder()
					.append(startPos).append("-").append(endPos)
					.toString();
				
				// Requests that slice of the same result set used by the sort-set request.
				String lasDetailSearchUrl = "http://opac.las.ac.cn/X?op=present&set_entry="
						+posScop+"&set_number="+mlasFindResult.getSetNumber()
						+"&base="+mBaseSearchType;
				Log.e(TAG,"lasDetailSearchUrl: "+lasDetailSearchUrl);
				doPullLasDetailXml(lasDetailSearchUrl);
			}
		}.start();
	}
	
	private void doPullLasDetailXml(String detailSearchUlr)
	{
		InputStream is = null;
		Message errorMsg = new Message();
		
		try {
			URL url = new URL(detailSearchUlr);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			int responseCode = conn.getResponseCode();

			if (responseCode == HttpURLConnection.HTTP_OK) {
				// 从服务器获得一个输入流
				is = conn.getInputStream();
				try {
					// Replaces the previous page. Case 17 then checks whether this page is empty.
					mLasSRDetail = LasFindParse
							.parseSearchDetailXmlInfo(is);

					// 下一步，开始处理业务
					sendMsg(17);
				} catch (Throwable e1) {
					e1.printStackTrace();
					errorMsg.what = 7;
	    			errorMsg.obj = mContext.getString(R.string.networkerror);
	    			mHandler.sendMessage(errorMsg);
				}
				is.close();

			}else if(responseCode == HttpURLConnection.HTTP_BAD_GATEWAY)
			{
				errorMsg.what = 7;
    			errorMsg.obj = mContext.getString(R.string.badgateerror);
    			mHandler.sendMessage(errorMsg);
			}else if(responseCode == HttpURLConnection.HTTP_GATEWAY_TIMEOUT)
			{
				errorMsg.what = 7;
    			errorMsg.obj = mContext.getString(R.string.gatewaytimeout);
    			mHandler.sendMessage(errorMsg);
			}else if(responseCode == HttpURLConnection.HTTP_INTERNAL_ERROR)
			{
				errorMsg.what = 7;
    			errorMsg.obj = mContext.getString(R.string.internalservererror);
    			mHandler.sendMessage(errorMsg);
			}else if(responseCode == HttpURLConnection.HTTP_NOT_FOUND)
			{
				errorMsg.what = 7;
    			errorMsg.obj = mContext.getString(R.string.netresourcenotfound);
    			mHandler.sendMessage(errorMsg);
			}else{
				Log.e(TAG,"conn error: error is: "+responseCode);
				errorMsg.what = 7;
    			errorMsg.obj = mContext.getString(R.string.networkerror);
    			mHandler.sendMessage(errorMsg);
			}
			conn.disconnect();
		} catch (Exception e2) {
			errorMsg.what = 7;
			errorMsg.obj = mContext.getString(R.string.networkerror);
			mHandler.sendMessage(errorMsg);
		}
		
	}
	
	
	/**
	 * 统一处理查询记录条数的后续操作，包括垃圾链接、无记录，以及返回记录
	 */
	private void doDealWithFindCountEnd()
	{
		// Any exception, including a count that Long.parseLong rejects, ends in message 14.
		try {
			String error = mlasFindResult.getError();
			// An error text that checkInputValid accepts wins over any record count.
			if (UtilTool.checkInputValid(error)) {
				sendMsg(14);
			} else if (mlasFindResult.getNoRecords() != null) 
			{
				mLasFindResultCount = Long.parseLong(mlasFindResult.getNoRecords());
				
				if (mLasFindResultCount <= 0) {
					sendMsg(16);
				}else{
					sendMsg(15);
				}
			} else {
				sendMsg(16);
			}
		} catch (Exception e) {
			sendMsg(14);
		}
	}
	
	

	/**
	 * 列表滚动时检查是否已显示全部记录
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		// 全部记录都已加载时去掉“查看更多”
		if (totalItemCount == mLasFindResultCount + 1) {
			// totalItemCount includes the footer row, so count + 1 means every record is shown,
			// e.g. 25 records give 26. The count is 0 until the find step sets it, so a list
			// holding only the footer also matches.
			// Removed after the list's layout pass: a removal during it would not be laid out.
			mLasSearchResultListView.post(new Runnable() {
				@Override
				public void run() {
					mLasSearchResultListView.removeFooterView(mListview_footer_view);
				}
			});
		}
	
	}

	/**
	 * Scroll state is not used; footer removal is decided in onScroll alone.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}
	
	/**
	 * 点击“查看更多”或首页按钮触发
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_footer:
			
			// Shows loading in the footer at once, while the request itself is delayed.
			mListview_footer_text.setText(R.string.loading);
			mMoreProgressBar.setVisibility(View.VISIBLE);
			// After 2000 ms the runnable runs on the main thread. loadMoreData only starts a
			// worker, so notifyDataSetChanged runs before the new page arrives, and the new rows
			// appear when case 18 installs a new adapter.
			mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {

					loadMoreData();//触发查询下一页
					mLASListAdapter.notifyDataSetChanged();
					
				}
			}, 2000);
			
			break;
			
		case R.id.homebtn:
			
			Intent homeIntent = new Intent(mContext, TalsaRaActivity.class);
			// NEW_TASK makes this start open the home screen in a task instead of inside the
			// current stack.
			homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(homeIntent);
			break;
			
		default:
			break;
		}
	}
	
	//查看更多，分页
	private void loadMoreData() {
		// The counter is advanced first so that doGetDetailSearchResult requests the next ten
		// records.
		mMoreClickTime++;
		doGetDetailSearchResult();
	}
	 
	//响应ListView中的各个状态
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (parent.getId()) {
		case R.id.laslistviewresult:
			
			// No header views are added, so a row position maps directly to an index in the shown
			// list.
			BookDataItem listItem = mLASSRShowViewDetail.get(position);//book data item
			
			Intent lasDetailIntent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putSerializable("newbookdataitem", listItem);
			bundle.putString("lasfavtype", "馆藏");
			lasDetailIntent.putExtras(bundle);
			// The search type is forwarded so the detail screen queries the same base.
			lasDetailIntent.putExtra("guancangsearchtype", mBaseSearchType);
			lasDetailIntent.setClass(mContext, NewBookDetailActivity.class);
			startActivity(lasDetailIntent);
			
			break;
		default:
			break;
		}
	}

	
}
