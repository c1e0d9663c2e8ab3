/*
 * Runs an e-book search screen that builds a search URL from the launching intent, fetches and
 * parses the XML result on a background thread, and shows the hits in a paged list. Worker threads
 * only post message codes to mHandler: 0 shows the loading view, 1 hands the parsed result back to
 * the UI thread, and 6, 7 and 8 switch the screen to empty, error or list. The parsed result sits
 * in mEBookSearchResultList between the worker that writes it and the UI-thread code that reads
 * it. Keyword searches are stored in a history provider that also feeds the autocomplete
 * drop-down.
 */
package com.talsara.ebook;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.talsara.R;
import com.talsara.adapter.EBookTypeDetailAdapter;
import com.talsara.database.LasMobileProvider;
import com.talsara.datainfo.DataItem;
import com.talsara.dataparse.DataPullParse;
import com.talsara.params.TalsaRaParams;
import com.talsara.resultlist.SearchResultList;
import com.talsara.utils.UtilTool;
import com.talsara.welcome.TalsaRaActivity;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class EBookTypeDetailActivity extends Activity implements View.OnClickListener,AbsListView.OnScrollListener ,AdapterView.OnItemSelectedListener{
  
  /**
   * Holds the "ebooksearchtype" extra; onCreate maps "ebooksearchall" and "ebooksearchbytype" to
   * mMode, and any other value leaves mMode at EBOOKSEARCH_ALL.
   */
  private String mEbookSearchType; //电子图书类型查询方式
  
  private LinearLayout mGetDataLayout;
 
  
  /**
   * Written by doPullXml on a worker thread and read on the UI thread once message 1 arrives, so
   * it is only valid after that message.
   */
  private SearchResultList mEBookSearchResultList;
  private  static final String  TAG = EBookTypeDetailActivity.class.getSimpleName();
  /**
   * Static, so it stays pointing at the most recently created instance; doPullXml uses it from
   * worker threads to load error strings.
   */
  private static Context mContext;
 
  private static final int EBOOKSEARCH_ALL = 0;
  private static final int EBOOKSEARCH_BYTYPE = 1;
  /**
   * Chooses both how the first URL is built and whether the keyword search bar is shown.
   */
  private int mMode = EBOOKSEARCH_ALL;   //0---查询全部图书  1--按照图书的类型进行查询

  private TextView mSearchResultErrorInfo; //用于显示查询结果为0或出错信息
  
  private String mTitleContent;  //显示在titybar的内容
  private LinearLayout mEbookSearchByTypeLay;//根据书籍类别查询事视图不显示
    //图书查询的结果--满足查询条件的图书总数
  private long mResultTotalSize;
  private TextView mResultCountTv;
  
  private AutoCompleteTextView mEBookSearchValueTv;//ebook search key word
  private Spinner mEBookSearchSpinner; //ebook search type
  private Button mEBookSearchButton;
  
  /**
   * Expression from the "ebooksearchparasm" extra, used only in EBOOKSEARCH_ALL mode.
   */
  private String mEbookSearchParams;
  /**
   * Category prefix placed before the keyword clause in getBookSearchUrl: the intent's category in
   * type mode, or "class:*" after a keyword search in all-books mode.
   */
  private String mEbookSearchNav;
 
  
  private EBookTypeDetailAdapter mEbookTypeDetailAdapter;
  private ListView mListView;
  private View mListview_footer_view;
  private View mLayout_more;
  private TextView mListview_footer_text;
  private ProgressBar mMoreProgressBar;
  
  private ImageButton mHomeButton;
  
  private String mBookSearchvalue;
  private String mSearchUrl;
  
  private View mTitleView;
  private TextView mTitleViewText;
  
  /**
   * Rows shared with the adapter; each successful page appends to it, and a new keyword search
   * clears it.
   */
  private List<DataItem> eBookInfoShowInView = new ArrayList<DataItem>();
  
  /**
   * Number of extra pages requested so far; it sets the start offset in loadMoreData and the
   * scroll position after each page is shown.
   */
  private int mMoreClickTime = 0;
  
  /**
   * Field name for the keyword clause, set from the spinner position; it defaults to title before
   * any selection.
   */
  private  String mBookSearchIndex =  "title";  
  
  /**
   * Runs on the thread that created the activity, so worker threads change the UI only by posting
   * one of these codes.
   */
  private Handler mHandler = new Handler(){
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        
        int messageType = msg.what;
        Log.e(TAG, "mHandler messageType: " + messageType);
        switch(messageType){
          case  0 : //开始获取数据
            mGetDataLayout.setVisibility(View.VISIBLE);
            
            break;
          case  1 : //完成获取数据，对数据进行处理
            // Runs on the UI thread, reads the hit count and posts 6 or 8 back to this handler.
            dealWithResultData();
          
            
            break;
          
          case  6 :   //没有满足查询条件的图书查询结果--没有查询结果
            mGetDataLayout.setVisibility(View.GONE);
            mListView.setVisibility(View.GONE);
            // The footer is reset to its idle text and spinner-free state in every final case (6,
            // 7, 8) so a pending load-more request does not leave it stuck on loading.
            mListview_footer_text.setText(R.string.lookmore);
            mMoreProgressBar.setVisibility(View.GONE);
            mSearchResultErrorInfo.setVisibility(View.VISIBLE);
            mSearchResultErrorInfo.setText(R.string.msg_nolist);
            mResultCountTv.setVisibility(View.GONE);
            break;
            
          case  7 :  //获取数据中出现异常
            //错误出现
            mGetDataLayout.setVisibility(View.GONE);
            mListview_footer_text.setText(R.string.lookmore);
            mMoreProgressBar.setVisibility(View.GONE);
            
            mListView.setVisibility(View.GONE);
            mSearchResultErrorInfo.setVisibility(View.VISIBLE);        
            // Code 7 always carries a string in obj, set by doPullXml.
            final String errorMsg = msg.obj.toString();
            mSearchResultErrorInfo.setText(errorMsg);
            mResultCountTv.setVisibility(View.GONE);
            break;
             
          case  8 : //数据获取成功，进入到UI处理部分
            mGetDataLayout.setVisibility(View.GONE);
            mSearchResultErrorInfo.setVisibility(View.GONE);
            mListview_footer_text.setText(R.string.lookmore);
            mMoreProgressBar.setVisibility(View.GONE);
            
            mResultCountTv.setVisibility(View.VISIBLE);
            mResultCountTv.setText(getResultHint(mResultTotalSize));
            mEbookSearchByTypeLay.setVisibility(View.VISIBLE);            
            mListView.setVisibility(View.VISIBLE);
            
            // The hit count must already be set by dealWithResultData, because
            // initializeQueryResultAdapter uses it to decide whether the footer stays.
            initializeQueryResultAdapter();
            break;
            
          default:
            break;
        }
    }
    
};
  
@Override
protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.ebooktypedetail);
    
    mContext = this;
    
    Intent intentEbook = getIntent();
    mEbookSearchType = intentEbook.getStringExtra("ebooksearchtype");
    // A missing extra would make equals throw here, so callers must always supply
    // "ebooksearchtype".
    if(mEbookSearchType.equals("ebooksearchall")){
      mMode = EBOOKSEARCH_ALL;
    }else if(mEbookSearchType.equals("ebooksearchbytype")){
      mMode = EBOOKSEARCH_BYTYPE;
    }
    
    // Builds mSearchUrl and the list views; it has to run before the first fetch and before
    // initEBookSearchView switches on mMode.
    initEBookTypeDetailView();
    
    initEBookSearchView();
    
    Log.e(TAG, "mSearchUrl: " + mSearchUrl);
    
    analyseEbookXmlData(mSearchUrl);
}

@Override
protected void onResume() {
  super.onResume(); 
  // Reports page resume and pause to the statistics service so visit time is measured.
  StatService.onResume(this);
  
}

@Override
public void onPause() {
    super.onPause();
    StatService.onPause(this);
}

@Override
 public void onDestroy() {
    Log.e(TAG, "----onDestroy---");
    super.onDestroy();
 }

private void initEBookSearchView(){
  
  mEbookSearchByTypeLay = (LinearLayout) findViewById(R.id.searchbytypelay);
      
  mEBookSearchValueTv = (AutoCompleteTextView)findViewById(R.id.ebooksearch_value);
  initAutoCompleteContent(mEBookSearchValueTv);
  
  mEBookSearchSpinner = (Spinner)findViewById(R.id.ebook_searchtype);
  mEBookSearchButton  = (Button)findViewById(R.id.ebooksearchbutton);
  
  mEBookSearchButton.setOnClickListener(this);
  mEBookSearchSpinner.setOnItemSelectedListener(this);
  
  switch(mMode){
    case EBOOKSEARCH_ALL : //根据全部图书进行查询
      
      mEbookSearchByTypeLay.setVisibility(View.GONE);
      break;
      
    case EBOOKSEARCH_BYTYPE :  //根据图书的类别进行查询
      break;
    
  }
  
}

/**
 * Keeps one history row per keyword: an existing row gets count+1 and a fresh time, otherwise a
 * row is inserted with count 1. For example a keyword used twice before is stored with count 3.
 */
private void saveSearchValueIntoSearchDb(String searchValue){
  
  int searchCount = checkInSearchDb(searchValue);
  
  if(searchCount > 0){ //the key word is already in db
    
    searchCount += 1 ;
    
    ContentValues values = new ContentValues();
    values.put("count", searchCount);
    values.put("time", System.currentTimeMillis());
    
    String  updateString =  "value=?";
    
    getContentResolver().update(LasMobileProvider.EBOOKHISTORY_CONTENT_URI, values, updateString, new String[]{searchValue});
    
  }else{ //the key word is not in db ,into db
    ContentValues values = new ContentValues();
    values.put("value", searchValue);
    values.put("count", 1);
    values.put("time", System.currentTimeMillis());
    
    getContentResolver().insert(LasMobileProvider.EBOOKHISTORY_CONTENT_URI, values);
  }
  
}

/**
 * Returns the stored count of the first matching history row, or 0 when there is none, and closes
 * the cursor in both cases.
 */
private int checkInSearchDb(String searchValue){
  String  queryString =  "value=?";
  int count = 0;
  Cursor queryCurosr = getContentResolver().query(LasMobileProvider.EBOOKHISTORY_CONTENT_URI, new String[]{"_id","count"}, queryString, new String[]{searchValue}, null);
  if(queryCurosr != null && queryCurosr.getCount()>0){
    queryCurosr.moveToFirst();
    count = queryCurosr.getInt(queryCurosr.getColumnIndex("count"));
  }
  if(queryCurosr != null){
    queryCurosr.close();
    queryCurosr = null;
  }
  
  return count;
}

@Override
public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
  
      // Only the search-type spinner is handled; positions 0 to 3 pick title, author, publisher or
      // isn, and any other position falls back to title.
      switch(parent.getId()){
          
        case R.id.ebook_searchtype:
          
          switch(position){
            case 0: //title
              mBookSearchIndex = "title";
              break;
                
            case 1: //author
              mBookSearchIndex = "author";
              break;
                
            case 2: //publisher
              mBookSearchIndex = "publisher";
              break;
                
            case 3: //isn
              mBookSearchIndex = "isn";
              break;
            
            default :
              mBookSearchIndex = "title";
              break;
              
          }
          break;
          
        default :
          break;
      }

}

@Override
public void onNothingSelected(AdapterView<?> arg0) {
    
    
}

/**
 * Reads the title and the mode-specific query from the intent, builds the first URL, and wires up
 * the title bar, status views and the load-more footer.
 */
private void initEBookTypeDetailView(){
  
  Intent intent = getIntent();
  
  switch(mMode){
    case EBOOKSEARCH_ALL :
      
      mTitleContent = intent.getStringExtra("ebooktypename");
      
      mEbookSearchParams = intent.getStringExtra("ebooksearchparasm");
      
      mSearchUrl = getSearchUrlAll(mEbookSearchParams);
      
      break;
      
    case EBOOKSEARCH_BYTYPE :  //根据图书的类别进行查询
      mTitleContent = intent.getStringExtra("ebooktypename");
      
      mEbookSearchNav = intent.getStringExtra("ebooktypenav");
      
      mSearchUrl = getSearchUrlByBookType(mEbookSearchNav);
      break;
    
  }
  
  mHomeButton = (ImageButton)findViewById(R.id.homebtn);
  mHomeButton.setVisibility(View.VISIBLE);
  
  mTitleView  = findViewById(R.id.titlebar);
  mTitleViewText = (TextView)mTitleView.findViewById(R.id.titlename);
  mTitleViewText.setText(mTitleContent);
  
  mGetDataLayout  = (LinearLayout)findViewById(R.id.getdatalayout);
  
  mSearchResultErrorInfo = (TextView)findViewById(android.R.id.text1);
  mResultCountTv = (TextView)findViewById(R.id.resultcount);   
  
  mListView = (ListView)findViewById(R.id.ebooktypelistview);
  mListview_footer_view = getLayoutInflater().inflate(  
      R.layout.listview_footer, null);  
  mLayout_more = mListview_footer_view.findViewById(R.id.layout_footer);
  mListview_footer_text = (TextView) mListview_footer_view 
      .findViewById(R.id.listview_footertv);  
  // The footer is added before any adapter is set; later it is removed once every hit is shown,
  // and re-added for a new search.
  mListView.addFooterView(mListview_footer_view); 
  mMoreProgressBar = (ProgressBar)mListview_footer_view.findViewById(R.id.listview_footer_progressbar);
  mLayout_more.setOnClickListener(this); 
  mListView.setOnScrollListener(this);
  
  mHomeButton.setOnClickListener(this);
  
}

/**
 * Encodes the category expression as UTF-8 and asks for the first 10 hits sorted by year; if
 * encoding fails the expression is left empty.
 */
private String getSearchUrlByBookType(String bookType){

 String searchUrl = "http://www.ebooklibrary.example/xmlinterface.do?action=ebook_expertsearch";
  
  String searchValue = bookType;
  try {
        searchValue = URLEncoder.encode(searchValue,"UTF-8");
    } catch (UnsupportedEncodingException e) {
    searchValue = "";
      e.printStackTrace();
    }
  searchUrl = searchUrl + "&expression=" + searchValue;
  searchUrl = searchUrl + "&start=0";
  searchUrl = searchUrl +  "&size=" + "10";
  searchUrl = searchUrl +  "&sortField=year";
  
  
  return searchUrl;
  
}

/**
 * The caller-supplied expression is inserted as received, and the first 10 hits are requested
 * sorted by score.
 */
private String getSearchUrlAll(String searchParams){
  
  String searchUrl = "http://www.ebooklibrary.example/xmlinterface.do?action=ebook_expertsearch"; 
  
  
  // The "&start=N&" form, with size following start, is the pattern loadMoreData rewrites for
  // later pages.
  searchUrl = searchUrl + "&expression=" + searchParams;  
  searchUrl = searchUrl + "&start=0";
  searchUrl = searchUrl +  "&size=" + "10";
  searchUrl = searchUrl +  "&sortField="+ "score";
  
  
  return  searchUrl;
}

/**
 * Used for the first load and for each keyword search; unlike analyseMoreXmlData it first posts
 * code 0 to show the loading view.
 */
private void analyseEbookXmlData(final String searchBookByTypeUrl){
  
  new Thread(){
    public void run() {
       
        sendHandlerMsg(0);
        doPullXml(searchBookByTypeUrl);    
      }
  }.start();
  
}

/**
 * 通过发送消息应用于handler对UI进行更新，或者对数据进行处理
 * 
 * @param msgType
 */
private void sendHandlerMsg(final int msgType){
 // A new Message is built per call, because a Message cannot be queued twice.
 Message handlerMessage = new Message();
  handlerMessage.what = msgType;
  mHandler.sendMessage(handlerMessage);

}

/**
 * Issues a GET request; on HTTP 200 it parses the body into mEBookSearchResultList and posts 1,
 * otherwise it posts 7 with a message picked by status code (502, 504, 500, 404, or a generic
 * network error). Parse failures and connection exceptions also end up as 7.
 */
private void doPullXml(String searchUrl){
   
    // One Message is shared by every error branch; only one of them runs per call, so it is sent
    // at most once.
    Message errorMsg = new Message();
  
    try{
      
      URL url = new URL(searchUrl);
      HttpURLConnection conn = (HttpURLConnection) url.openConnection();
      conn.setRequestMethod("GET");
      
      int responseCode = conn.getResponseCode();
      Log.e(TAG, "kbb--responseCode: " + responseCode);
      if(responseCode == HttpURLConnection.HTTP_OK){
          InputStream is = conn.getInputStream();
          try {
            mEBookSearchResultList = DataPullParse.parseSearchResultXmlInfo(is);
            sendHandlerMsg(1);
          } catch (Throwable e1) {
            errorMsg.what = 7;
            errorMsg.obj = mContext.getString(R.string.networkerror);
            mHandler.sendMessage(errorMsg);
          } finally {
            // Closes the stream whether parsing succeeds or fails.
            is.close();
          }
      }else{
        if(responseCode == HttpURLConnection.HTTP_BAD_GATEWAY){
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
        }else if(responseCode == HttpURLConnection.HTTP_NOT_FOUND){//网络资源未找到
          errorMsg.what = 7;
          errorMsg.obj = mContext.getString(R.string.netresourcenotfound);
          mHandler.sendMessage(errorMsg);
        }else{
          errorMsg.what = 7;
          errorMsg.obj = mContext.getString(R.string.networkerror);
          mHandler.sendMessage(errorMsg);
        }
      }
      conn.disconnect();
    }catch(Exception e){
      Log.e(TAG, "e: " + e);
      errorMsg.what = 7;
      errorMsg.obj = mContext.getString(R.string.networkerror);
      mHandler.sendMessage(errorMsg);      
    
    }
    
    
}

/**
 * Hit counts may contain thousands separators, so commas are removed first: "1,234" becomes 1234.
 * A zero count, a missing result or an unparsable count all show the empty-result state (6), and
 * any other count shows the list (8).
 */
private void dealWithResultData(){
  Message dataMessage = new Message();
  try{
  mResultTotalSize = Long.parseLong(mEBookSearchResultList.getHits().replace(",", ""));
  
  
  if(mResultTotalSize == 0){
    dataMessage.what = 6;
  }else{
    dataMessage.what = 8;
  }
  
  }catch(Exception e){
  
     Log.e(TAG, "exception is: " + e );
     dataMessage.what = 6;
  }
  
 mHandler.sendMessage(dataMessage);
  
}

private String getResultHint(long resultCount){
  
  String resultHint = getString(R.string.ebookrecommend1) + resultCount + getString(R.string.ebookrecommend2);
  return resultHint;
  
}

/**
 * Appends at most the first 10 parsed items to the shared list, then rebuilds the adapter and
 * scrolls to where the new page starts. For example on the first page mMoreClickTime is 0, so the
 * list stays at row 0.
 */
private void initializeQueryResultAdapter(){
    
  List<DataItem> perSearchList = mEBookSearchResultList.getResultList();
  
  int perSearchListSize = perSearchList.size();
  
  if(perSearchListSize >= 10){ //add 10 item into eBookInfoShowInView
    
    for(int addNum = 0; addNum < 10; addNum++){
      
      eBookInfoShowInView.add(perSearchList.get(addNum));
      
    }
  }else{
    for(int addNum = 0; addNum < perSearchListSize; addNum ++){
      eBookInfoShowInView.add(perSearchList.get(addNum));
    }
  }
  
  mEbookTypeDetailAdapter = new EBookTypeDetailAdapter(mContext, eBookInfoShowInView, mListView);
  mListView.setAdapter(mEbookTypeDetailAdapter);
  mListView.setSelection(mMoreClickTime*TalsaRaParams.DEFAULT_PAGE_SIZE);
    
  if((mListView!=null)&&(mListview_footer_view != null)){
    // With fewer than 10 hits everything fits on one page, so the load-more footer is removed.
    if(mResultTotalSize < 10){
      mListView.removeFooterView(mListview_footer_view);
    }
  }  
}

@Override
public void onClick(View viewClick) {
   switch(viewClick.getId()){
     
         
      case  R.id.ebooksearchbutton : 
        
        mBookSearchvalue = mEBookSearchValueTv.getText().toString();
        // Invalid input shows a toast and leaves the current results and history alone.
        if(!UtilTool.checkInputValid(mBookSearchvalue)){
          
          Toast.makeText(getApplicationContext(), R.string.error_nokeyword, Toast.LENGTH_SHORT).show();
          
        }else{
          
          saveSearchValueIntoSearchDb(mBookSearchvalue);
          
          //清空原有数据，准备重新进行查询
          eBookInfoShowInView.clear();
          // Resetting the page counter and list makes the new result start at row 0 instead of
          // joining the previous search.
          mMoreClickTime = 0;
          // Removing and re-adding keeps exactly one footer whether or not the last search had
          // already removed it.
          mListView.removeFooterView(mListview_footer_view);
          mListView.addFooterView(mListview_footer_view);
          //对搜索的网址重新赋值
          switch(mMode){
          
            case EBOOKSEARCH_ALL :
              
              mEbookSearchNav = "class:*";
              
              break;
              
                
              
          }
          // The URL is rebuilt from the current nav, spinner index and keyword, and always starts
          // at offset 0.
          mSearchUrl = getBookSearchUrl();
          Log.e(TAG, "booksearchurl: " + mSearchUrl);
          
          analyseEbookXmlData(mSearchUrl);  
        }
        
        break;
        
      case  R.id.layout_footer: //点击加载更多数据按钮
                        
                // The footer shows loading text right away; the request itself starts 2000 ms
                // later on the UI thread's queue.
                mListview_footer_text.setText(R.string.loading);
                mMoreProgressBar.setVisibility(View.VISIBLE);
                mHandler.postDelayed(new Runnable(){
                public void run() {
                  
                  loadMoreData();  
                  
                  // Runs right after the request thread starts, so the new rows arrive later
                  // through the message 1 path, not through this call.
                  mEbookTypeDetailAdapter.notifyDataSetChanged();
                  
                   }
                 }, 2000);
         
           break;
          
            
      case  R.id.homebtn: //点击返回首页按钮
                      
              Intent homeIntent = new Intent(mContext,TalsaRaActivity.class);
              // Starts the home screen in a new task; this activity is not finished here.
              homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
              startActivity(homeIntent);
           break;
          
      default :
        break;
     
   }
}


/**
 * Fills the keyword box's drop-down with past keywords, most used first, and adds a clear-history
 * entry at the end only when there is at least one keyword. With a threshold of 1, one typed
 * character filters the list, and touch or focus opens it straight away.
 */
private void initAutoCompleteContent(final AutoCompleteTextView autocompletetv){
  
  Cursor autoCompleteCursor = getContentResolver().query(LasMobileProvider.EBOOKHISTORY_CONTENT_URI, null, null, null, "count desc ");
  ArrayList<String> historyArrays = new ArrayList<String>();
      
  if(autoCompleteCursor != null && autoCompleteCursor.getCount()>0){
    autoCompleteCursor.moveToPosition(-1);
    while(autoCompleteCursor.moveToNext()){
      
      String historystring = autoCompleteCursor.getString(autoCompleteCursor.getColumnIndex("value"));
      historyArrays.add(historystring);
      
    }
    
    historyArrays.add(mContext.getString(R.string.clearhistorysearch));
    
  }
  if(autoCompleteCursor != null){
    autoCompleteCursor.close();
    autoCompleteCursor = null;
  }
  
   ArrayAdapter<String> historyAdapter = new ArrayAdapter<String>(mContext, R.layout.searchhistory_item, R.id.searchvalue, historyArrays);
   autocompletetv.setAdapter(historyAdapter);
   autocompletetv.setThreshold(1);
   
   autocompletetv.setOnTouchListener(new  View.OnTouchListener(){

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        
              AutoCompleteTextView autoView = (AutoCompleteTextView)v;
              autoView.showDropDown();
              // Returns false so the normal touch handling (cursor and keyboard) still runs after
              // the drop-down opens.
              return false;
            }
   });
      
   autocompletetv.setOnFocusChangeListener(new View.OnFocusChangeListener(){

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
              AutoCompleteTextView autoView = (AutoCompleteTextView)v;
              if(hasFocus){
                autoView.showDropDown();  
              }
              
            }
   });
  
   autocompletetv.setOnItemClickListener(new AdapterView.OnItemClickListener(){

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,  long arg3) {
          
          // Choosing an item puts its text in the field, so matching that text against the
          // clear-history label tells that entry apart from a real keyword.
          if(autocompletetv.getText().toString().equals(mContext.getString(R.string.clearhistorysearch))){
            Log.e(TAG, "kbb--cleardbinfo");
            historyAdapter.clear();
            clearSearchHistory();
            autocompletetv.setText("");
          }   
          
        } 
   });

  
}

/**
 * Deletes every history row, since no selection is given.
 */
private void clearSearchHistory(){
  
  getContentResolver().delete(LasMobileProvider.EBOOKHISTORY_CONTENT_URI, null, null);
  
}

/**
 * Builds the expression "nav && index:value", for example "class:* && author:Li"; publisher and
 * isn searches wrap the value as "*value*" so it matches as a substring. The whole expression is
 * UTF-8 encoded and sorted by score.
 */
private String getBookSearchUrl(){
  String searchUrl = "http://www.ebooklibrary.example/xmlinterface.do?action=ebook_expertsearch";
  
  String searchValue = mEbookSearchNav + " && " + mBookSearchIndex +":" + mBookSearchvalue;
  
  if(mBookSearchIndex.equals("publisher")||mBookSearchIndex.equals("isn")){
    searchValue= mEbookSearchNav + " && " + mBookSearchIndex +":"+ "*" + mBookSearchvalue+"*";
  }
  
  try {
      searchValue = URLEncoder.encode(searchValue,"UTF-8");
  } catch (UnsupportedEncodingException e) {
      searchValue = "";
      e.printStackTrace();
    }
  
  searchUrl = searchUrl + "&expression=" + searchValue;
  
  searchUrl = searchUrl + "&start=0";
  searchUrl = searchUrl +  "&size=" + "10";
  searchUrl = searchUrl +  "&sortField="+ "score";
  
  return searchUrl;
  
}

/**
 * Moves to the next page by replacing the start offset: after the second click the URL carries
 * start=DEFAULT_PAGE_SIZE*2. The regex only matches when '&' follows the number, which holds for
 * every URL built here because size is appended after start.
 */
private void loadMoreData(){
  mMoreClickTime += 1;
  String startBeforeNum = "&start=";
  String startNum = startBeforeNum+ (TalsaRaParams.DEFAULT_PAGE_SIZE * mMoreClickTime) + "&";
  mSearchUrl = mSearchUrl.replaceFirst("&start=\\d+&", startNum);
  Log.e(TAG, "mSearchUrl: " + mSearchUrl);
  
  analyseMoreXmlData(mSearchUrl);
  
}

/**
 * Unlike the first load it posts no code 0, so the current list stays visible while the next page
 * is fetched.
 */
public void analyseMoreXmlData(final String searchUrl){  
  
  new Thread(){
    public void run() {
        
    doPullXml(searchUrl);
    
      }
  }.start();
}

@Override
public void onScroll(AbsListView view, int firstVisibleItem,
    int visibleItemCount, int totalItemCount) {
  
      // totalItemCount includes the footer row, so once it reaches the hit count plus one, every
      // hit is in the list and the footer is removed.
      if(totalItemCount >= (mResultTotalSize+1)){
         mListView.removeFooterView(mListview_footer_view); 
      }
  
}

@Override
public void onScrollStateChanged(AbsListView view, int scrollState) {
      
}

}
