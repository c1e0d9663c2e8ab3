/*
 * Looks up one record in the library's OPAC X-server and shows its bibliographic details and
 * per-copy holdings, with a reserve action on copies that are out on loan. onCreate builds a find
 * URL from the intent extras, and a worker thread fetches and parses it. Each stage then posts a
 * numbered message to mHandler, which runs on the main thread and either updates the views or
 * starts the next fetch: find (13), present record 1 (15, 17), item data (18, 20), then building
 * the view (8). Worker threads store parse results in fields before posting the message that reads
 * them, so that order must be kept. Reservations follow their own thread and message pair (30, 31)
 * behind a progress dialog.
 */
package com.talsara.las;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.talsara.R;
import com.talsara.datainfo.BookDataItem;
import com.talsara.datainfo.ItemBookHoldInfo;
import com.talsara.dataparse.LasFindParse;
import com.talsara.dataparse.LasUserInfoParse;
import com.talsara.dataparse.NewBookDataPullParse;
import com.talsara.params.TalsaRaParams;
import com.talsara.resultlist.LasFindResult;
import com.talsara.resultlist.LasReserveResult;
import com.talsara.resultlist.NewBookDetailResultList;
import com.talsara.utils.UtilTool;
import com.talsara.webimage.AsynImageLoader;
import com.talsara.webview.WebViewActivity;
import com.talsara.welcome.TalsaRaActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the click listener for the home, share and book-page buttons and dispatches on the
 * view id in onClick.
 */
public class LasDetailViewActivity extends Activity implements View.OnClickListener{
	
	private static final String TAG="LasDetailViewActivity";

	private Context mContext;
	
	/**
	 * Written by the find worker thread just before it posts message 13, then read on the main
	 * thread by doDealWithFindCountEnd and doGetDetailSearchResult.
	 */
	private LasFindResult mlasFindResult;
	/**
	 * Starts as an empty list and is replaced by the present-request parser result, which may be
	 * null. Only index 0 is ever shown, because the present request asks for entry 1-1 only.
	 */
	private List<BookDataItem> mLasSRDetail=new ArrayList<BookDataItem>();
/**
 * Set by the reserve worker thread before it posts message 30, which doActionAfterReserve reads.
 */
private LasReserveResult mReserveResult;
	private View mLasDetailLayout;
	private View mTitleView;
	private TextView mTitleViewText;
	private LinearLayout mGetDataLayout;
	private TextView mDetailTextViewHint;
	private LinearLayout mLinearLayoutContent;
	/**
	 * 首页按钮
	 */
	private ImageButton mHomeButton;

	/**
	 *  当前search的url地址
	 */
	public String mSearchByIsnUrl;

	/**
	 * Parsed from the find response's record count; a value of 0 or less routes to the no-results
	 * hint.
	 */
	private long mLasFindResultCount;
	private String mLasIsn;
	private String mLasSearchNo;
	private String mLasSearchType;
	private String mLasSearchTitle;
	private String mLasSearchIsb;
	private String mLasSearchIss;
	/**
	 * Library base appended to the find, present and item-data URLs. Intent extras can overwrite
	 * it, and an ISSN search forces it back to the default.
	 */
	private String mLasSearchBase = "CAS01";
	/**
	 * Parsed item-data response, set on a worker thread before message 20.
	 */
	private NewBookDetailResultList mOpacDetailResult;
/**
 * Holdings list taken from mOpacDetailResult in dealWithLasHoldData and iterated in
 * constructLasHoldView.
 */
List<ItemBookHoldInfo> mItemOpacHoldInfo = null;
	/**
	 * Created only in doReserve, so messages 30 and 31, which dismiss it, must come only from a
	 * reservation.
	 */
	private ProgressDialog mReserveProgressDialog;
	/**
	 * 分享按钮
	 */
	public Button mShareButton;
	/**
	 * 分享的字符串信息
	 */
	private String mShareContent;
	private String mShareTitle;
	/**
	 * 分享标识位
	 */
	private Boolean mHasGetShareTitle=false;
	
	/**
	 * 豆瓣阅读按钮
	 */
	public Button mDoubanButton;
	
	/**
	 * 处理各阶段的消息
	 */
	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int messageType=msg.what;
			Log.e(TAG, "mHandler messageType: "+messageType);
			// Message codes: 8 builds the result view, 12 shows the loading layout, 13 checks the
			// find count, 14 shows an error text, 15 starts the present fetch, 16 and 19 show the
			// no-result hint, 17 checks the parsed record list, 18 starts the holdings fetch, 20
			// checks the holdings, 30 handles a reserve reply and 31 reports a reserve failure.
			switch(messageType){
			// Reached only after dealWithLasHoldData finds a non-null holdings list, so
			// mLasSRDetail has at least one entry when constructLasHoldView runs.
			case 8:
				//显示查询结果
				mGetDataLayout.setVisibility(View.GONE);
				mDetailTextViewHint.setVisibility(View.GONE);
				mLinearLayoutContent.setVisibility(View.VISIBLE);
				constructLasHoldView();
				break;
			case 12:
				//显示正在获取数据
				mGetDataLayout.setVisibility(View.VISIBLE);
				break;
			// Runs on the main thread after the find worker has stored mlasFindResult.
			case 13:
				doDealWithFindCountEnd();
				break;
			case 14:
				//显示错误信息
				mGetDataLayout.setVisibility(View.GONE);
				mDetailTextViewHint.setVisibility(View.VISIBLE);
				// Every sender of code 14 attaches a String, so obj is not null here.
				String errorlascount=msg.obj.toString();
				mDetailTextViewHint.setText(errorlascount);
				break;
			// Only sent when the find count is greater than zero, which gives
			// doGetDetailSearchResult a result set number to present.
			case 15:
				Log.e(TAG, "成功获取信息内容 mLasFindResultCount: "+mLasFindResultCount);
				doGetDetailSearchResult();
				break;
			case 16:
				mGetDataLayout.setVisibility(View.GONE);
				mDetailTextViewHint.setVisibility(View.VISIBLE);
				mDetailTextViewHint.setText(R.string.msg_nolist);
				break;
			case 17:
				doGetDetailShowSearchResult();
				break;
			case 18:
				// Safe to index 0 here because message 18 is only sent after
				// doGetDetailShowSearchResult sees a non-empty list.
				String bibNumber=mLasSRDetail.get(0).getBibNumber();
				doGetLasHoldInfo(bibNumber);
				break;
			case 19:
				mGetDataLayout.setVisibility(View.GONE);
				mDetailTextViewHint.setVisibility(View.VISIBLE);
				mDetailTextViewHint.setText(R.string.msg_nolist);
				break;
			case 20:
				dealWithLasHoldData();
				break;
			// Leaves the progress dialog to doActionAfterReserve, which dismisses it on success or
			// hands the error on to code 31.
			case 30:
				doActionAfterReserve();
				break;
			case 31:
				//预约失败
				mReserveProgressDialog.dismiss();
				// obj is null when the reserve reply carried no error text, and then the generic
				// failure toast is shown instead.
				String errorCode=(msg.obj!=null)?msg.obj.toString():null;
				if(UtilTool.checkInputValid(errorCode)){
					Toast.makeText(mContext, errorCode, Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(mContext, R.string.reservefail, Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}
	};
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mShareTitle="";
		mShareContent="";
		
		mContext=this;
		setContentView(R.layout.lassearchresultdetail);
		
		//获取前个列表传来的查询数据
				Intent intent = getIntent();
				// With a non-empty ISN the record is found by word search alone; otherwise the
				// other extras are combined into a field-specific search.
				mLasIsn=intent.getStringExtra("lasisn");
				if ((mLasIsn==null)||(mLasIsn.isEmpty())){
					mLasSearchNo=intent.getStringExtra("lasno");
					mLasSearchTitle=intent.getStringExtra("lastitle");
					mLasSearchIsb=intent.getStringExtra("lasbkisb");
					mLasSearchIss=intent.getStringExtra("lasjournaliss");
					mLasSearchType=intent.getStringExtra("lastype");
					// A missing or empty base extra falls back to the default so that the later
					// URLs never carry a null base.
					mLasSearchBase=intent.getStringExtra("lassearchbase");
					if ((mLasSearchBase==null)||(mLasSearchBase.isEmpty())){
						mLasSearchBase="CAS01";
					}
					// Yields an empty string when none of the search fields is valid; the fetch
					// then fails on the URL and shows the network error.
					mSearchByIsnUrl=getLasSearchUrl(mLasSearchNo,mLasSearchTitle,mLasSearchIsb,mLasSearchIss,mLasSearchType);
				}else{
					mSearchByIsnUrl=getGuanCangFindUrl(mLasIsn);
				}
				
		// Views must be looked up before the fetch thread starts, since the first message (12)
		// already touches mGetDataLayout.
		initLasSearchResultView();
		
		//解析opac返回的XML文件;
		analyseLasSearchResult(mSearchByIsnUrl);
	}
	
	/**
	 * Picks one search key in fixed priority: call number, then ISBN, then ISSN, then the
	 * processed title. For example, with both an ISBN and a title present, only the ISBN is used.
	 */
	private String getLasSearchUrl(String lasNo,String lasTitle,String lashbIsb,String lashbIss,String lasType){
		String searchUrl="";
		String lasKbTitle=UtilTool.str_BlankNull(lasTitle);
		//处理标题以用于INOPAC查询
		lasKbTitle=UtilTool.call_noForINOPAC(lasKbTitle);
		if(UtilTool.checkOpacInfoValid(lasNo)){
			searchUrl=getGuanCangFindUrlSno(lasNo);
		}else if(UtilTool.checkOpacInfoValid(lashbIsb)){
			searchUrl=getGuangCangFindUrlIsb(lashbIsb);
		}else if(UtilTool.checkOpacInfoValid(lashbIss)){
			// An ISSN search always uses the default base, whatever base the intent supplied; the
			// later present and item-data URLs then use it too.
			mLasSearchBase="CAS01";
			searchUrl=getGuangCangFindUrlIss(lashbIss);
		}else if(UtilTool.checkOpacInfoValid(lasKbTitle)){
			searchUrl=getGuangCangFindUrlTitle(lasKbTitle);
		}
		
		return searchUrl;
	}
	

	@Override
	public void onPause() {
		super.onPause();
		// Reports the page pause and resume to the StatService statistics library; the two calls
		// are paired across onPause and onResume.
		StatService.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
	
	/**
	 * 初始化界面；
	 */
	public void initLasSearchResultView(){
		/*
		 * 获取首页按钮并显示
		 */
		mHomeButton= (ImageButton)findViewById(R.id.homebtn);
		// The home button is hidden by default in the shared title bar layout, so it is made
		// visible here.
		mHomeButton.setVisibility(View.VISIBLE);
		
		//设置标题栏
		mTitleView=findViewById(R.id.titlebar);
		mTitleViewText=(TextView)mTitleView.findViewById(R.id.titlename);
		mTitleViewText.setText(R.string.lasdetailtitle);
		
		//初始化显示载入数据的控件
		mGetDataLayout=(LinearLayout)findViewById(R.id.lasresult_progress);
		
		mDetailTextViewHint= (TextView)findViewById(R.id.resulthint);
		mLinearLayoutContent=(LinearLayout)findViewById(R.id.lasdetailview);
		
		//设置监听
		mHomeButton.setOnClickListener(this);
	}
	
	private String getGuanCangFindUrl(String lasIsn){
		String guanChangFindUrl="";
		
		String lsIsn="";
		// If encoding throws, lsIsn stays empty and the query is sent with an empty word term.
		try{
		 lsIsn=URLEncoder.encode(lasIsn, "UTF-8");
		}catch(Exception e){
			
		}
		
		// The ISN search always uses the default base, regardless of mLasSearchBase.
		guanChangFindUrl="http://opac.las.ac.cn/X?op=find&request=wrd="+lsIsn+"&base=CAS01";

		return guanChangFindUrl;
	}
	
	private String getGuangCangFindUrlIsb(String lsISB){
		String guanChangFindUrl="";
		// The literal text "null" counts as absent, as do null and empty values; the ISBN is
		// trimmed but not URL-encoded.
		if((lsISB!=null)&&(!lsISB.isEmpty())&&(!lsISB.equalsIgnoreCase("null"))){
			guanChangFindUrl="http://opac.las.ac.cn/X?op=find&request=isb="+lsISB.trim()+"&base="+mLasSearchBase;
		}
		return guanChangFindUrl;
	}
	
	private String getGuangCangFindUrlIss(String lsISS){
		String guanChangFindUrl="";
		if((lsISS!=null)&&(!lsISS.isEmpty())&&(!lsISS.equalsIgnoreCase("null"))){
			String tempIss=lsISS.trim();
			// Keeps only the first 9 characters of the trimmed ISSN; for example, "1234-5678X"
			// becomes "1234-5678".
			if((tempIss!=null)&&(tempIss.length()>9)){
				tempIss=tempIss.substring(0, 9);
			}
			guanChangFindUrl="http://opac.las.ac.cn/X?op=find&request=iss="+tempIss+"&base="+mLasSearchBase;
		}
		return guanChangFindUrl;
	}
	
	private String getGuangCangFindUrlTitle(String lsTitle){
		String lsEncodedTitle="";
		try{
		 // A title that fails to encode leaves an empty title term rather than aborting the
		 // search.
		 lsEncodedTitle=URLEncoder.encode(lsTitle, "utf-8");
		}catch(Exception e){
			
		}
		String guanChangFindUrl="http://opac.las.ac.cn/X?op=find&request=wti="+lsEncodedTitle+"&base="+mLasSearchBase;
		return guanChangFindUrl;
	}
	
	private String getGuanCangFindUrlSno(String lssno){
		String lssno_param="";
		try{
		 lssno_param=URLEncoder.encode(lssno, "UTF-8");
		}catch(Exception e){
			
		}
		// The encoded call number is wrapped in double quotes inside the cal= term.
		String guanChangFindUrl="http://opac.las.ac.cn/X?op=find&request=cal=\""+lssno_param+"\"&base="+mLasSearchBase;
		
		return guanChangFindUrl;
	}
	
	/**
	 * 进行查询XML文件解析
	 * @param searchByIsnUrl 
	 */
	private void analyseLasSearchResult(final String searchByIsnUrl) {
		// Network I/O runs off the main thread; results come back only through mHandler messages.
		new Thread(){
			public void run() {
				
				//用于显示正在获取书籍信息布局；
				sendMsg(12);
				// Runs synchronously on this worker thread after the loading message has been
				// queued.
				doPullLasXmlByBookIsn(searchByIsnUrl);

			}
		}.start();
	}
	
	/**
	 * A fresh Message per send, because a Message must not be queued twice.
	 */
	private void sendMsg(int lwhat){
		Message msg=new Message();
		msg.what=lwhat;
		mHandler.sendMessage(msg);
	}

	/**
	 * 发送消息
	 * @param lwhat
	 * @param iobj
	 */
	private void sendMsg(int lwhat,String iobj){
		Message msg=new Message();
		msg.what=lwhat;
		msg.obj=iobj;
		mHandler.sendMessage(msg);
	}
	
	/**
	 * 获取图书馆XML文件，进行解析
	 * @param searchXmlurl
	 */
	private void doPullLasXmlByBookIsn(String searchXmlurl) {
		// One Message serves the whole method, and each path sends it at most once.
		Message errorMsg=new Message();
		try {
	        URL url = new URL(searchXmlurl);
	        HttpURLConnection conn = (HttpURLConnection) url
	                .openConnection();
	        conn.setRequestMethod("GET");
	        int responseCode = conn.getResponseCode();
	        Log.e(TAG, "kbb--responseCode: "+responseCode);
	        // Only a 200 response is parsed; the common gateway, server and not-found codes each
	        // map to their own error string, and any other code gives the generic network error.
	        if (responseCode == HttpURLConnection.HTTP_OK) {
	        	InputStream is = conn.getInputStream();
	        	try {
	        		// The field is assigned before message 13 is sent, so the handler sees the
	        		// parsed result.
	        		mlasFindResult=LasFindParse.parseLasFindXmlInfo(is);
			    //判断是否有数据返回
	        		 sendMsg(13);
	        	} catch (Throwable e) {
	                	//发信息提示供应商目前不可用
	            		errorMsg.what=14;
	            		errorMsg.obj=mContext.getString(R.string.badgateerror);
	            		mHandler.sendMessage(errorMsg);
	                }
	        	// The stream is closed after either the parse or its failure message.
	        	is.close();
	        } else if (responseCode == HttpURLConnection.HTTP_BAD_GATEWAY){
	        	//发信息提示供应商目前不可用
        		errorMsg.what=14;
        		errorMsg.obj=mContext.getString(R.string.badgateerror);
        		mHandler.sendMessage(errorMsg);
	        }else if(responseCode == HttpURLConnection.HTTP_GATEWAY_TIMEOUT){
	        	//发信息提示供应商目前不可用
        		errorMsg.what=14;
        		errorMsg.obj=mContext.getString(R.string.gatewaytimeout);
        		mHandler.sendMessage(errorMsg);
	        }else if(responseCode == HttpURLConnection.HTTP_INTERNAL_ERROR){
	        	errorMsg.what=14;
        		errorMsg.obj=mContext.getString(R.string.internalservererror);
        		mHandler.sendMessage(errorMsg);
	        }else if(responseCode == HttpURLConnection.HTTP_NOT_FOUND){
				errorMsg.what=14;
     			errorMsg.obj=mContext.getString(R.string.netresourcenotfound);
     			mHandler.sendMessage(errorMsg);
			}else{
				//发送缺省错误消息；
				errorMsg.what=14;
				errorMsg.obj=mContext.getString(R.string.networkerror);
				mHandler.sendMessage(errorMsg);
			}
	        conn.disconnect();
	    } catch (Exception e) {
	    	// Covers a malformed URL (such as the empty URL from getLasSearchUrl), connection
	    	// failures and I/O errors, all shown as the generic network error.
	    	Log.e(TAG, "e: "+e);
	    	errorMsg.what=14;
			errorMsg.obj=mContext.getString(R.string.networkerror);
			mHandler.sendMessage(errorMsg);
	    }
		
	}

	/**
	 * Decides the next step from the find response: a server error text goes to 14, a positive
	 * record count to 15, and anything else to 16.
	 */
	private void doDealWithFindCountEnd(){
		try{
		// A null mlasFindResult throws here and is caught below, which shows the no-result hint.
		String errorList= mlasFindResult.getError();
		if(UtilTool.checkInputValid(errorList)){
			sendMsg(14, errorList);
		}else{
			if(mlasFindResult.getNoRecords()!=null){
			// For example, a count of "000000003" parses to 3 and continues to the present fetch.
			// A count of "0" goes to the no-result hint, and non-numeric text throws
			// NumberFormatException, which is caught as no result.
			mLasFindResultCount=Long.parseLong(mlasFindResult.getNoRecords());
			if(mLasFindResultCount<=0){
				sendMsg(16);
			}else{
				//查找到了数据，进行查找数据的展示
				sendMsg(15);
			}}else{
				sendMsg(16);
			}
		}
		}catch(Exception e){
			sendMsg(16);
		}
	}
	
	/**
	 * 进行查询结果的详细介绍数据的获取
	 */
	private void doGetDetailSearchResult(){
		new Thread(){
			public void run() {
				
				// Asks for entries 1 through 1 of the stored result set, so at most one record is
				// returned.
				String posScop="1-1";
					// Reads the set number from the find result, so this must run after message 13
					// has confirmed a successful find.
					String lasDetailSearchUrl="http://opac.las.ac.cn/X?op=present&set_entry="+posScop+"&set_number="+mlasFindResult.getSetNumber()+"&base="+mLasSearchBase;
					Log.e(TAG, "lasDetailSearchUrl: "+lasDetailSearchUrl);
				doPullLasDetailXml(lasDetailSearchUrl);

			}
		}.start();
	}
	
	/**
	 * @param detailSearchUlr
	 */
	private void doPullLasDetailXml(String detailSearchUlr) {
		Message errorMsg=new Message();
		try {
	        URL url = new URL(detailSearchUlr);
	        HttpURLConnection conn = (HttpURLConnection) url
	                .openConnection();
	        conn.setRequestMethod("GET");
	        int responseCode = conn.getResponseCode();
	        if (responseCode == HttpURLConnection.HTTP_OK) {
	        	InputStream is = conn.getInputStream();
	        	try {
	        		// May set the field to null or to an empty list; doGetDetailShowSearchResult
	        		// tells these apart.
	        		mLasSRDetail=LasFindParse.parseSearchDetailXmlInfo(is);
	        		sendMsg(17);
	        	} catch (Throwable e) {
	        		e.printStackTrace();
	                	//发信息提示供应商目前不可用
	            		errorMsg.what=14;
	            		errorMsg.obj=mContext.getString(R.string.networkerror);
	            		mHandler.sendMessage(errorMsg);
	                }
	        	is.close();
	        } else if (responseCode == HttpURLConnection.HTTP_BAD_GATEWAY){
	        	//发信息提示供应商目前不可用
        		errorMsg.what=14;
        		errorMsg.obj=mContext.getString(R.string.badgateerror);
        		mHandler.sendMessage(errorMsg);
	        }else if(responseCode == HttpURLConnection.HTTP_GATEWAY_TIMEOUT){
	        	//发信息提示供应商目前不可用
        		errorMsg.what=14;
        		errorMsg.obj=mContext.getString(R.string.gatewaytimeout);
        		mHandler.sendMessage(errorMsg);
	        }else if(responseCode == HttpURLConnection.HTTP_INTERNAL_ERROR){
	        	errorMsg.what=14;
        		errorMsg.obj=mContext.getString(R.string.internalservererror);
        		mHandler.sendMessage(errorMsg);
	        }else if(responseCode == HttpURLConnection.HTTP_NOT_FOUND){
				errorMsg.what=14;
     			errorMsg.obj=mContext.getString(R.string.netresourcenotfound);
     			mHandler.sendMessage(errorMsg);
			}else{
				//发送缺省错误消息；
				errorMsg.what=14;
				errorMsg.obj=mContext.getString(R.string.networkerror);
				mHandler.sendMessage(errorMsg);
			}
	        conn.disconnect();
	    } catch (Exception e) {
	    	Log.e(TAG, "e: "+e);
	    	errorMsg.what=14;
			errorMsg.obj=mContext.getString(R.string.networkerror);
			mHandler.sendMessage(errorMsg);
	    }
		
		
	}
	/**
	 * 当OPAC返回有结果，处理获取到的searchList信息
	 */
	private void doGetDetailShowSearchResult(){
		
		// A null list is treated as a failed fetch (network error); an empty list counts as no
		// matching record.
		if(mLasSRDetail!=null){
			if(mLasSRDetail.size()>0){
				//向图书返回信息查询更详细的信息
				sendMsg(18);
			}else{
				sendMsg(19);
			}
		}else{
			sendMsg(14, mContext.getString(R.string.networkerror));
		}
		
	}
	
	/**
	 * Uses the bib number of the single presented record as the document number for the item-data
	 * request.
	 */
	private void doGetLasHoldInfo(String BibNumber){
		new Thread(){
			public void run() {
				String lsNewOpacDetailUrl="http://opac.las.ac.cn/X?op=item-data-nlc&doc_number="+BibNumber+"&base="+mLasSearchBase;
				doPullOpacDetailXml(lsNewOpacDetailUrl);
			}
		}.start();
	}
	
	/**
	 * @param opacDetailUrl
	 */
	public void doPullOpacDetailXml(String opacDetailUrl) {
		Message errorMsg=new Message();
		try {
	        URL url = new URL(opacDetailUrl);
	        HttpURLConnection conn = (HttpURLConnection) url
	                .openConnection();
	        conn.setRequestMethod("GET");
	        int responseCode = conn.getResponseCode();
	        if (responseCode == HttpURLConnection.HTTP_OK) {
	        	InputStream is = conn.getInputStream();
	        	try {
	        		// Stored before message 20 so that dealWithLasHoldData reads the new result.
	        		mOpacDetailResult=NewBookDataPullParse.parseDetailNewBookXmlInfo(is);
	        		sendMsg(20);
	        		Log.e(TAG, "mOpacDetailResult: "+mOpacDetailResult);
	        	} catch (Throwable e) {
	                	//发信息提示供应商目前不可用
	            		errorMsg.what=14;
	            		errorMsg.obj=mContext.getString(R.string.networkerror);
	            		mHandler.sendMessage(errorMsg);
	                }
	        	is.close();
	        } else if (responseCode == HttpURLConnection.HTTP_BAD_GATEWAY){
	        	//发信息提示供应商目前不可用
        		errorMsg.what=14;
        		errorMsg.obj=mContext.getString(R.string.badgateerror);
        		mHandler.sendMessage(errorMsg);
	        }else if(responseCode == HttpURLConnection.HTTP_GATEWAY_TIMEOUT){
	        	//发信息提示供应商目前不可用
        		errorMsg.what=14;
        		errorMsg.obj=mContext.getString(R.string.gatewaytimeout);
        		mHandler.sendMessage(errorMsg);
	        }else if(responseCode == HttpURLConnection.HTTP_INTERNAL_ERROR){
	        	errorMsg.what=14;
        		errorMsg.obj=mContext.getString(R.string.internalservererror);
        		mHandler.sendMessage(errorMsg);
	        }else if(responseCode == HttpURLConnection.HTTP_NOT_FOUND){
				errorMsg.what=14;
     			errorMsg.obj=mContext.getString(R.string.netresourcenotfound);
     			mHandler.sendMessage(errorMsg);
			}else{
				//发送缺省错误消息；
				errorMsg.what=14;
				errorMsg.obj=mContext.getString(R.string.networkerror);
				mHandler.sendMessage(errorMsg);
			}
	        conn.disconnect();
	    } catch (Exception e) {
	    	Log.e(TAG, "e: "+e);
	    	errorMsg.what=14;
			errorMsg.obj=mContext.getString(R.string.networkerror);
			mHandler.sendMessage(errorMsg);
	    }
		
		
	}
	
	private void dealWithLasHoldData(){
		try{
			// A null result or a parse gap throws and is caught, giving the no-result hint instead
			// of an empty view.
			mItemOpacHoldInfo=mOpacDetailResult.getItemBookHolderInfo();
			if(mItemOpacHoldInfo==null){
				sendMsg(16);
			}else{
				sendMsg(8);
			}
		}catch(Exception e){
			Log.e(TAG, "exception is: "+e);
			sendMsg(16);
		}
	}
	
	/**
	 * 构造布局，将查询到的结果显示出来
	 */
	private void constructLasHoldView(){
		
		//构造布局；
		mLasDetailLayout=getLayoutInflater().inflate(R.layout.bookdeatail_layout, null);
		// Builds the whole detail layout off-screen and attaches it to mLinearLayoutContent only
		// at the end of the method.
		ImageView mBookCoverImg=(ImageView)mLasDetailLayout.findViewById(R.id.labelresult_img);
		// The ISBN/ISSN drives both the cover lookup and whether the book-page button is shown.
		String isbn=mLasSRDetail.get(0).getIsbnIssn();
		//获取书籍的封面
		if(UtilTool.checkInputValid(isbn)){
			AsynImageLoader asynImageLoader = new AsynImageLoader(mContext);
		    String imageUrl=TalsaRaParams.getImgUrl(isbn);
		    asynImageLoader.showImageAsyn(mBookCoverImg,imageUrl,R.drawable.nobookimg);
		}else{
			mBookCoverImg.setImageResource(R.drawable.nobookimg);
		}
		
		//获取详细连接布局控件
		LinearLayout bookDetailInfoLayout=(LinearLayout) mLasDetailLayout.findViewById(R.id.bookdetail_layout);
		bookDetailInfoLayout.setBackgroundResource(R.drawable.searchresult_countbg);
		View dataDetailTitleLayout=getLayoutInflater().inflate(R.layout.detaildata_title, null);
		TextView detailTitle=(TextView)dataDetailTitleLayout.findViewById(R.id.detaildata_title);
		detailTitle.setText(R.string.detailinfo);
		View itemDivider=getLayoutInflater().inflate(R.layout.detaildata_divider, null);
		bookDetailInfoLayout.addView(dataDetailTitleLayout);
		bookDetailInfoLayout.addView(itemDivider);
	
		// Each detail row below is added only when its value passes checkInputValid, and each
		// added row is also appended to the share text.
		BookDataItem opacDataItem=mLasSRDetail.get(0);
	
		//设置标题
		String title="";
		String content="";
		title=mContext.getString(R.string.opactitle);
		content=opacDataItem.getTitle();
		if(UtilTool.checkInputValid(content)){
		bookDetailInfoLayout.addView(constructDetailItemView(title,content));
		bookDetailInfoLayout.addView(constructDetailViewDivider());
		// mShareContent grows across the whole build: title, author, publisher, abstract and then
		// each holdings row, one line per item.
		mShareContent+=getShareContent(title,content);
		}
		
		//设置作者；
		title=mContext.getString(R.string.opacauthor);
		content=opacDataItem.getAuthor();
		if(UtilTool.checkInputValid(content)){
		bookDetailInfoLayout.addView(constructDetailItemView(title,content));
		bookDetailInfoLayout.addView(constructDetailViewDivider());
		mShareContent+=getShareContent(title,content);
		}
		
		//设置出版社
		String bookImprint=opacDataItem.getImPrint();
		if(UtilTool.checkInputValid(bookImprint)){
			title=mContext.getString(R.string.opacpublisher);
		bookDetailInfoLayout.addView(constructDetailItemView(title,bookImprint));
		bookDetailInfoLayout.addView(constructDetailViewDivider());
		mShareContent+=getShareContent(title,bookImprint);
		}
		
		
		//设置摘要
		title=mContext.getString(R.string.opacabstract);
		content=opacDataItem.getAbstractinfo();
		if(UtilTool.checkInputValid(content)){
		    bookDetailInfoLayout.addView(constructDetailItemView(title,content));
		    bookDetailInfoLayout.addView(constructDetailViewDivider());
		    mShareContent+=getShareContent(title,content);
		}
		
		
		//开始建立馆藏信息表
		
		//建立图书馆持有信息总布局
		LinearLayout lasHoldInfoLayout=(LinearLayout)mLasDetailLayout.findViewById(R.id.serviceaccess_layout);
		// Only the background of this layout is set; the holdings title and rows are added to
		// bookDetailInfoLayout, after the detail rows.
		lasHoldInfoLayout.setBackgroundResource(R.color.sresult);
		View ladDetailTitleLayout=getLayoutInflater().inflate(R.layout.detaildata_title, null);
		TextView lasHoldDetailTitle=(TextView)ladDetailTitleLayout.findViewById(R.id.detaildata_title);
		lasHoldDetailTitle.setText(R.string.bookholderinfo);
		View serviceItemDivider=getLayoutInflater().inflate(R.layout.detaildata_divider, null);
		bookDetailInfoLayout.addView(ladDetailTitleLayout);
		bookDetailInfoLayout.addView(serviceItemDivider);
		
		//设置图书的持有图书馆信息、索书号以及持有服务方式
		if((mItemOpacHoldInfo!=null)&&(mItemOpacHoldInfo.size()>0)){
			for(final ItemBookHoldInfo bookHoldInfo:mItemOpacHoldInfo){
				// A null title makes the item and share builders output the content without a
				// label prefix.
				title=null;//opac的显示信息中，第一行是空白不需要显示任何内容


				String tempHoldPlace=mContext.getString(R.string.newbookholderplace);
				content=tempHoldPlace+bookHoldInfo.getSubLibrary()+"\n";

				String tempCallNo1=mContext.getString(R.string.newbookcallno1);
				// The call number is reformatted by getOpacLoanNum and becomes an empty string
				// when absent.
				tempCallNo1+=getOpacLoanNum(bookHoldInfo.getCallNo1())+"\n";

				content+=tempCallNo1;
				
				// The returned text is both shown and reused as the key that picks the row style
				// in constructDetailItemViewColor.
				String loanState=getLoanStatusString(bookHoldInfo.getItemprocessstatus(),bookHoldInfo.getLoanstate());
				String holdstate=mContext.getString(R.string.newbookholdstate)+loanState;
				content+=holdstate;
				
				// bookHoldInfo is passed on so that a reserve click on an on-loan row knows which
				// copy to request.
				bookDetailInfoLayout.addView(constructDetailItemViewColor(title,content,loanState,bookHoldInfo));
				bookDetailInfoLayout.addView(constructDetailViewDivider());
				mShareContent+=getShareContent(title,content);
			}
		}else{
			//图书馆中不能找到该图书
			bookDetailInfoLayout.addView(constructDetailItemViewColor(null,null,null,null));
		}
		
		
		//分享按钮、豆瓣图书查看按钮
		mShareButton=(Button)mLasDetailLayout.findViewById(R.id.sharecontent);
		mDoubanButton=(Button)mLasDetailLayout.findViewById(R.id.doubanread);
		
		// Without a valid ISBN the book-page button is hidden, so onClick can only read the ISBN
		// when it is valid.
		if(!UtilTool.checkInputValid(isbn)){
			mDoubanButton.setVisibility(View.GONE);
		}
		
		//设置监听
		mShareButton.setOnClickListener(this);
		mDoubanButton.setOnClickListener(this);
		
		// Added once per message 8; the content area was made visible just before this call.
		mLinearLayoutContent.addView(mLasDetailLayout);
	}
	
	/**
	 * 获取持有图书馆的索书号
	 * @param opaocallNum
	 * @return
	 */
	private String getOpacLoanNum(String opaocallNum){
		// Returns an empty string for invalid input; otherwise it rewrites up to three subfield
		// markers.
		String tempcallNum="";
		if(UtilTool.checkInputValid(opaocallNum)){
			// Example: "$$hTP3$$i12$$m3" becomes "TP3$$i12$$m3", then "TP3/12$$m3", then
			// "TP3/12/3". If a marker letter is missing, the bare "$$" alternative matches the
			// next marker instead, so "A$$iB" becomes "AiB" in the first step.
			tempcallNum=opaocallNum.replaceFirst("(\\$\\$h|\\$\\$)", "");
			tempcallNum=tempcallNum.replaceFirst("(\\$\\$i|\\$\\$)", "/");
			tempcallNum=tempcallNum.replaceFirst("(\\$\\$m|\\$\\$)", "/");
		}
		return tempcallNum;
	}
	
	
	/**
	 * 图书借阅状态
	 * @param proStatus
	 * @param loanStatus
	 * @return
	 */
	private String getLoanStatusString(String proStatus,String loanStatus){
		// Defaults to on-shelf, which is the result when both codes are empty.
		String reLoanStatus=mContext.getString(R.string.opaconshelf);
		
		// A non-empty loan status takes priority: "A" maps to on loan and any other value to on
		// shelf, without looking at the process status.
		if(UtilTool.checkInputValid(loanStatus)){
			if(loanStatus.equals("A")){
				reLoanStatus=mContext.getString(R.string.opaconload);
			}else{
				reLoanStatus=mContext.getString(R.string.opaconshelf);
			}
		}else{
			//判断加工状态
			if(UtilTool.checkInputValid(proStatus)){
				// With no loan status, process status "CT" maps to processing, "OR" to ordering,
				// and anything else to on shelf.
				if(UtilTool.checkInputValid(proStatus)){
					if(proStatus.equals("CT")){
						reLoanStatus=mContext.getString(R.string.opacprocessing);
					}else{
						if(proStatus.equals("OR")){
							reLoanStatus=mContext.getString(R.string.opacording);
						}else{
							reLoanStatus=mContext.getString(R.string.opaconshelf);
						}
					} 
				}
			}
		}
		
		
		return reLoanStatus;
	}
	
	/**
	 * 建立单个数据展示控件
	 * @param title
	 * @param content
	 * @return
	 */
	private View constructDetailItemView(String title,String content){
		// Rows are inflated without a parent, so the caller must add the view to a layout.
		View paperDetailItemView=getLayoutInflater().inflate(R.layout.detaildata_onelineitem, null);
		paperDetailItemView.setBackgroundResource(R.color.white);
		TextView titleContent=(TextView) paperDetailItemView.findViewById(R.id.titlecontent);
		String titleContents="";
		// A valid title gives "title:  content"; otherwise only the content is shown, including
		// the literal text "null" if content is null.
		if(UtilTool.checkInputValid(title)){
		titleContents=title+":  "+content;
		}else{
			titleContents=content;
		}
		
		titleContent.setText(titleContents);
		return paperDetailItemView;
	}
	
	/**
	 * 根据状态建立状态颜色不同的布局信息
	 * @param title
	 * @param content
	 * @param state
	 * @param bookHoldInfo 
	 * @return
	 */
	private View constructDetailItemViewColor(String title,String content,String state, final ItemBookHoldInfo bookHoldInfo){
		// Maps the display text back to a case by comparing it with the same string resources
		// getLoanStatusString returns, so those two methods must use matching resources. A null or
		// unmatched state falls to case 5.
		int stateColor=R.color.black;
		int cases=5;//默认使用的case；
		if(UtilTool.checkInputValid(state)){
			if(state.equalsIgnoreCase(mContext.getString(R.string.opaconshelf))){
				stateColor=R.color.black;
				cases=1;
			}else{
				if(state.equalsIgnoreCase(mContext.getString(R.string.opaconload))){
					stateColor=R.color.red;
					cases=2;
				}else{
					if(state.equalsIgnoreCase(mContext.getString(R.string.opacprocessing))){
						stateColor=R.color.green;
						cases=3;
					}else{
						if(state.equalsIgnoreCase(mContext.getString(R.string.opacording))){
							stateColor=R.color.green;
							cases=4;
						}else{
							stateColor=R.color.black;
							cases=5;
						}
					}
				}
			}
		}
		
		View holdItemView=null;
		// Cases 1, 3 and 4 give a plain coloured row, case 2 gives a row with a reserve action,
		// and case 5 shows the fixed no-holdings text, ignoring title and content.
		switch(cases){
		case 1:
		case 3:
		case 4:
			holdItemView=getLayoutInflater().inflate(R.layout.detaildata_onelineitem, null);
			holdItemView.setBackgroundResource(R.color.white);
			TextView mTitlecontent=(TextView) holdItemView.findViewById(R.id.titlecontent);
			String titleContents="";
			if(UtilTool.checkInputValid(title)){
				titleContents=title+":  "+content;
			}else{
				titleContents=content;
			}
			mTitlecontent.setText(titleContents);
			// Shelf rows are black and processing or ordering rows green, with the colour resolved
			// from the resource id.
			mTitlecontent.setTextColor(mContext.getResources().getColor(stateColor));
			break;
		case 2:
			// Only on-loan copies get the reservable layout; its reserve text view carries the
			// click handler below.
			holdItemView=getLayoutInflater().inflate(R.layout.lasuser_reserveractionitem, null);
			holdItemView.setBackgroundResource(R.color.white);
			TextView mTitleContent=(TextView) holdItemView.findViewById(R.id.titlecontent);
			final TextView mReserveTextview=(TextView) holdItemView.findViewById(R.id.article_reserve);
			
			String titleContents1="";
			if(UtilTool.checkInputValid(title)){
				titleContents1=title+":  "+content;
			}else{
				titleContents1=content;
			}
			mTitleContent.setText(titleContents1);
			mTitleContent.setTextColor(mContext.getResources().getColor(stateColor));
			
			//设置预约按钮响应事件
			mReserveTextview.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View clickView) {
					//先判断是否有当前账号，如果有，再判断当前图书的馆藏地是否是当前用户的图书馆，如果是，则可以预约，否则不能预约
					String userId=getUserBorrowId();
					String userAddress=getUserAddress();
					Log.e(TAG, "userAddress: "+userAddress+"---"+bookHoldInfo.getSubLibrary());
					// A reservation needs a non-empty borrower id and an exact match between the
					// stored address and the copy's sub-library; otherwise a toast explains which
					// check failed.
					if((userId!=null)&&(!userId.isEmpty())){
						//有账号，进行当前地址判断
						if(userAddress.equals(bookHoldInfo.getSubLibrary())){
							//当前用户有预约权限
							AlertDialog.Builder alertBuilder = new AlertDialog.Builder(mContext);
						    alertBuilder.setTitle(R.string.lasreserve);
						    alertBuilder.setMessage(R.string.lasrereservecontent);
						    alertBuilder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Toast.makeText(mContext, mContext.getString(R.string.cancelreserve), Toast.LENGTH_SHORT).show();
									dialog.dismiss();
								}
							});
						    // Confirming dismisses the dialog before starting the reservation,
						    // whose own progress dialog then appears.
						    alertBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									doReserve(bookHoldInfo);
								}
							});
						    // Cancelling only shows a toast; no request is sent.
						    alertBuilder.create().show();
						}else{
							//当前用户没有预约权限
							Toast.makeText(mContext, mContext.getString(R.string.norighttorenew), Toast.LENGTH_SHORT).show();
						}
					}else{
						//没有账户
						Toast.makeText(mContext, mContext.getString(R.string.shouldloginfirst), Toast.LENGTH_SHORT).show();
					}
				}
			});
						
			break; 
		case 5:
			// Used both for the empty-holdings call with null arguments and for any state text
			// that matches none of the known statuses.
			holdItemView=getLayoutInflater().inflate(R.layout.detaildata_onelineitem, null);
			holdItemView.setBackgroundResource(R.color.white);
			TextView msgTextView=(TextView)holdItemView.findViewById(R.id.titlecontent);
			msgTextView.setText(R.string.nolashold);
			break;
		}
		return holdItemView;
	}
	
	/**
	 * 预约
	 * @param bookHoldInfo
	 */
	private void doReserve(final ItemBookHoldInfo bookHoldInfo){
		//开始进度框
		initReserveProgressDialog();
		
		// The progress dialog is shown on the main thread before the request thread starts, so
		// messages 30 and 31 always find it set.
		new Thread(){
			public void run() {
				// Builds the hold request from the copy's barcode and library plus the borrower id
				// read from preferences on this thread; none of the values are URL-encoded.
				String lasReserveUrl="http://opac.las.ac.cn/X?op=hold-req-nlc&item-barcode="+bookHoldInfo.getBarcode()+"&bor_id="+getUserBorrowId()+"&library="+bookHoldInfo.getLibrary()+"&CON_LNG=chi";
				Log.e(TAG, "reserve url: "+lasReserveUrl);
				pullLasReserveXmlInfo(lasReserveUrl);
			}
		}.start();
	}

	/**
	 * @param reserveUrl
	 */
	private void pullLasReserveXmlInfo(String reserveUrl) {
		// Same response-code handling as the other fetches, but every failure is sent as code 31
		// so that the progress dialog is dismissed.
		Message errorMsg=new Message();
		try {
	        URL url = new URL(reserveUrl);
	        HttpURLConnection conn = (HttpURLConnection) url
	                .openConnection();
	        conn.setRequestMethod("GET");
	        int responseCode = conn.getResponseCode();
	        if (responseCode == HttpURLConnection.HTTP_OK) {
	        	InputStream is = conn.getInputStream();
	        	try {
	        		mReserveResult=LasUserInfoParse.parseReserveInfo(is);
				    //判断是否有数据返回
	        		sendMsg(30);
	        	} catch (Throwable e) {
	                	//发信息提示供应商目前不可用
	            		errorMsg.what=31;
	            		// A parser failure is reported with the generic network error text.
	            		errorMsg.obj=mContext.getString(R.string.networkerror);
	            		mHandler.sendMessage(errorMsg);
	                }
	        	is.close();
	        } else if (responseCode == HttpURLConnection.HTTP_BAD_GATEWAY){
	        	//发信息提示供应商目前不可用
        		errorMsg.what=31;
        		errorMsg.obj=mContext.getString(R.string.badgateerror);
        		mHandler.sendMessage(errorMsg);
	        }else if(responseCode == HttpURLConnection.HTTP_GATEWAY_TIMEOUT){
	        	//发信息提示供应商目前不可用
        		errorMsg.what=31;
        		errorMsg.obj=mContext.getString(R.string.gatewaytimeout);
        		mHandler.sendMessage(errorMsg);
        		
	        }else if(responseCode == HttpURLConnection.HTTP_INTERNAL_ERROR){
	        	errorMsg.what=31;
        		errorMsg.obj=mContext.getString(R.string.internalservererror);
        		mHandler.sendMessage(errorMsg);
	        }else if(responseCode == HttpURLConnection.HTTP_NOT_FOUND){
				errorMsg.what=31;
     			errorMsg.obj=mContext.getString(R.string.netresourcenotfound);
     			mHandler.sendMessage(errorMsg);
			}else{
				//发送缺省错误消息；
				errorMsg.what=31;
				errorMsg.obj=mContext.getString(R.string.networkerror);
				mHandler.sendMessage(errorMsg);
			}
	        conn.disconnect();
	    } catch (Exception e) {
	    	Log.e(TAG, "e: "+e);
	    	errorMsg.what=31;
			errorMsg.obj=mContext.getString(R.string.networkerror);
			mHandler.sendMessage(errorMsg);
	    }
		
	}

	/**
	 * 预约返回之后的处理
	 */
	private void doActionAfterReserve(){
		//判断预约返回的状态；
		String state=mReserveResult.getReplyState();
		// The reply state is read from mReserveResult, which was stored before message 30.
		Log.e(TAG, "state: "+state);
		// Only the exact reply state "ok" counts as success; a null or any other value takes the
		// error path.
		if((state!=null)&&(state.equals("ok"))){
			mReserveProgressDialog.dismiss();
			//表示预约成功。
			String reserveSuccessHint=mContext.getString(R.string.reservesuccess);
			Toast.makeText(mContext, reserveSuccessHint, Toast.LENGTH_SHORT).show();
		}else{
			//当预约出错时，显示错误信息
			String errorCode=mReserveResult.getError();
			
			// Falls back through the three error fields in order, using the first valid one.
			if(!UtilTool.checkInputValid(errorCode)){
				errorCode=mReserveResult.getErrorString1();
			}
			
			if(!UtilTool.checkInputValid(errorCode)){
				errorCode=mReserveResult.getErrorString2();
			}
			Log.e(TAG, "kbb--errorCode: "+errorCode);
			// Re-posts as code 31, which dismisses the dialog and shows this text, or the generic
			// failure text when all three fields were empty and the code is null.
			sendMsg(31, errorCode);
		}
	}
	
	//获取当前的登陆账号
	private String getUserBorrowId(){
		// Reads from the same private preferences file as getUserAddress; an empty string means no
		// user is logged in.
		SharedPreferences prefers=mContext.getSharedPreferences("las_userinfo", Context.MODE_PRIVATE);
		String userId=prefers.getString("userid","");
		return userId;
	}
	
	private String getUserAddress(){
		SharedPreferences prefers=mContext.getSharedPreferences("las_userinfo", Context.MODE_PRIVATE);
		// Defaults to an empty string, which matches no sub-library unless that sub-library is
		// empty too.
		String userAdress=prefers.getString("address","");
		return userAdress;
	}
	
	/**
	 * 预约进度条
	 */
	private void initReserveProgressDialog(){
		// A new dialog is created for each reservation and replaces the field's previous one.
		mReserveProgressDialog= new ProgressDialog(mContext); 
		mReserveProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mReserveProgressDialog.setTitle(R.string.lasreserve);
		mReserveProgressDialog.setMessage(mContext.getString(R.string.lasrreserveing));
		mReserveProgressDialog.setIndeterminate(false);
		mReserveProgressDialog.show();
	}
	
	/**
	 * 建立分割线
	 * @return
	 */
	private View constructDetailViewDivider(){
		// Inflated without a parent, like the item rows, so the caller adds it.
		View detailViewDivider=getLayoutInflater().inflate(R.layout.detaildata_divider,null);
		return detailViewDivider;
	}
	
	/**
	 * 点击事件处理
	 */
	@Override
	public void onClick(View clickv) {
		// The book-page and share ids only exist once constructLasHoldView has run, and the home
		// button is wired in initLasSearchResultView.
		switch(clickv.getId()){
		case R.id.sharecontent:
			doShareAction();
			break;
		case R.id.doubanread:
			// Index 0 exists here because the button only becomes clickable after the record list
			// has been confirmed non-empty.
			String isbn=mLasSRDetail.get(0).getIsbnIssn();
			Log.e(TAG, "isbn is: "+isbn);
			doDoubanRead(isbn);
			break;
		case R.id.homebtn:
			goHome();
			break;
		}

	}
	
	private void goHome(){
		Intent homeIntent=new Intent(mContext,TalsaRaActivity.class);
		// Starts the home activity in a new task without finishing this one.
		homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(homeIntent);
	}

	//豆瓣阅读
	private void doDoubanRead(String isbn){
		Intent doubanIntent=new Intent();
		doubanIntent.setClass(mContext, WebViewActivity.class);
		// Builds the external book page address from the ISBN passed through UtilTool.filter and
		// opens it in the in-app web view.
		String doubanUrl="http://book.douban.com/isbn/"+UtilTool.filter(isbn);
		doubanIntent.putExtra("online_url", doubanUrl);
		startActivity(doubanIntent);
	}
	
	/**
	 * 进行share
	 */

	private void doShareAction(){
		 // Hands the text collected in mShareContent to any app that accepts plain text; the
		 // subject comes from mShareTitle.
		 Intent shareIntent = new Intent(Intent.ACTION_SEND);  
	      shareIntent.setType("text/plain");  
	      // 设置分享的标题和内容
	      shareIntent.putExtra(Intent.EXTRA_SUBJECT, mShareTitle);
	      shareIntent.putExtra(Intent.EXTRA_TEXT, mShareContent);
	      startActivity(shareIntent);
		
	}
	
	/**
	 * 获取分享的详细信息
	 * @param titemName
	 * @param titemContent
	 * @return
	 */
	private String getShareContent(String titemName,String titemContent){
		// Produces one share line, "name:content" followed by a newline, or just content and a
		// newline when the name is invalid.
		String shareText="";
		if(!mHasGetShareTitle){
			mHasGetShareTitle=true;
		}
		if(UtilTool.checkInputValid(titemName)){
			shareText+=titemName;
			shareText+=":";
		}
		shareText+=titemContent;
		shareText+="\n";
		return shareText;
	}
	
}
