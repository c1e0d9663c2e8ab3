/*
 * Shows the detail record of one search result. onCreate reads a DataItem and an id from the
 * launching Intent, and a background thread fetches detail XML and parses it into mDetailResult.
 * mHandler, on the main thread, turns status codes into either an error hint or the built detail
 * view. constructDetailView lays out chosen fields first, then the remaining displayable fields,
 * then service rows that open a web view or a shelf view, and collects share text along the way.
 * The favorite button adds or removes a provider row keyed by mDetailId, and its label, re-read
 * from the provider after each change, decides which action a tap runs.
 */
package com.talsara.mainsearch;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.BaseColumns;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.talsara.R;
import com.talsara.database.LasMobileProvider;
import com.talsara.datainfo.DataItem;
import com.talsara.dataparse.DataPullParse;
import com.talsara.las.LasDetailViewActivity;
import com.talsara.params.TalsaRaParams;
import com.talsara.utils.UtilTool;
import com.talsara.webimage.AsynImageLoader;
import com.talsara.webview.WebViewActivity;
import com.talsara.welcome.TalsaRaActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Acts as the click listener for the share, favorite and book-lookup buttons, while the home
 * button and service rows use their own anonymous listeners.
 */
public class MainSearchDetailActivity extends Activity implements android.view.View.OnClickListener{
	
	
	private static final String TAG = "MainSearchDetailActivity";
	private Context mContext;
	private LinearLayout mLinearLayoutContent;
	private View mDetailResultLayout;
	private View mTitleLayout;
	/**
	 * Replaced wholesale by the parser's returned map on the worker thread, so the trailing loop
	 * in constructDetailView shows fields in that map's iteration order.
	 */
	private Map<String,String> mDetailResult = new LinkedHashMap<String,String>();
	private TextView mQueryDetailTitle;
	private ImageButton mHomeButton;
	
	/**
	 * Relative path taken from the DataItem; getDetailData trims it and appends it to a fixed base
	 * address.
	 */
	private String mDetailUrl;
	private ProgressBar mProgressBar;
	private TextView mDetailTextViewHint;
	
	private DataItem mDataItem;
	public Button mShareButton;
	public Button mDoubanButton;
	
	/**
	 * Flips to true once the first generic field is added by the loop in constructDetailView.
	 */
	private Boolean mHasGetShareTitle = false;
	private String mShareTitle = "";
	/**
	 * Grows by one "key:value" line, ended by a newline, for each field shown, in display order,
	 * and is sent as the share text.
	 */
	private String mShareContent = "";
	
	public Button mFavoriteButton;
	/**
	 * Value stored in and queried by the union_id column of the favorites provider, so it links
	 * this record to its favorite row.
	 */
	private String mDetailId;
	/**
	 * Starts at -1 and holds the _ID of the first matching favorite row once checkIdInFavorite
	 * finds one; the delete uses this id.
	 */
	private long mFavoriteId = -1;
	private boolean mInFavorite = false;
	/**
	 * Created anew by each favorite action and dismissed when handler code 21 or 22 arrives.
	 */
	private ProgressDialog mProgressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.mainsearch_resultdetail);
		// The next lines dereference mDataItem, so the launching Intent must carry a DataItem
		// under "detailiteminfo".
		mDataItem = (DataItem)getIntent().getSerializableExtra("detailiteminfo");
		mDetailId = getIntent().getStringExtra("detailid");
		mDetailUrl = mDataItem.getDetailAccess();
		// Views are bound before the fetch starts, because the worker's messages reach mHandler,
		// which uses mProgressBar and mDetailTextViewHint.
		initDetailView();
		getDetailData(mDetailUrl);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with StatService.onPause in onPause so the statistics library can track time
		// spent on this screen.
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	
	/**
	 * Binds the title bar, progress bar, hint text and content container; onCreate calls it once,
	 * before any worker message can be handled.
	 */
	public void initDetailView(){
		mTitleLayout = findViewById(R.id.titlebar);
		mQueryDetailTitle = (TextView)mTitleLayout.findViewById(R.id.titlename);
		mQueryDetailTitle.setText(R.string.searchdetailtitle);
		mHomeButton = (ImageButton)mTitleLayout.findViewById(R.id.homebtn);
		mHomeButton.setVisibility(View.VISIBLE);
		mHomeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Starts the welcome activity in a new task and finishes this one, so Back does
				// not come back to this screen.
				Intent homeIntent = new Intent(mContext,TalsaRaActivity.class);
				homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(homeIntent);
				finish();
			}
		});
		
		// These use framework ids, so the layout must declare android:id/progress and
		// android:id/text1.
		mProgressBar = (ProgressBar)findViewById(android.R.id.progress);
		mDetailTextViewHint = (TextView)findViewById(android.R.id.text1);
		
		mLinearLayoutContent = (LinearLayout)findViewById(R.id.paperdetailview);
	}
	
	/**
	 * Runs the request on a new thread so the network call stays off the main thread; all results
	 * come back only as mHandler messages.
	 */
	public void getDetailData(final String detailUrl){
		new Thread(){
			@Override
			public void run() {
				sendHandlerMsg(0);
				// A null or empty path skips the request and posts code 7 with the URL error text.
				// A path made only of spaces passes this check and then trims to nothing.
				if(detailUrl != null && !detailUrl.isEmpty()){
					// The path is trimmed and appended to the base, so " a/b " becomes the base
					// followed by "a/b".
					String paperDetailUrl = "http://www.library.example/" + detailUrl.trim();
					Log.e(TAG, "paperDetailUrl: " + paperDetailUrl);
					doPullDetailXml(paperDetailUrl);
				}else{
					Message errorMsg = new Message();
					errorMsg.what = 7;
					errorMsg.obj = mContext.getString(R.string.urlerror);
					mHandler.sendMessage(errorMsg);
				}
			}
		}.start();
	}
	
	/**
	 * Runs on the worker thread. Only HTTP 200 leads to parsing. Four specific status codes map to
	 * their own error strings, and any other code, or an exception from building the URL,
	 * connecting or reading, posts the generic network error as code 7.
	 */
	public void doPullDetailXml(String paperDetailUrl){
		
		// Shared by the error branches below, each of which fills in code 7 and a message string.
		Message errorMsg = new Message();
		try{
			URL url = new URL(paperDetailUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection(); 
			conn.setRequestMethod("GET");
			int responseCode = conn.getResponseCode();
			if(responseCode == HttpURLConnection.HTTP_OK) {
				InputStream is = conn.getInputStream();
				try{
					// mDetailResult is replaced here on the worker thread and read on the main
					// thread only after the code-1 message posted next.
					mDetailResult =  DataPullParse.parseDetailXmlInfo(is);
					sendHandlerMsg(1);
				}catch (Throwable e) {
					e.printStackTrace();
					errorMsg.what = 7;
					errorMsg.obj = mContext.getString(R.string.networkerror);
					mHandler.sendMessage(errorMsg);
				} finally {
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
			}else{
				// Status codes without their own branch, for example 403, are logged and reported
				// with the generic network error text.
				Log.e(TAG, "conn error: " + "error is: " + responseCode);
				errorMsg.what = 7;
				errorMsg.obj = mContext.getString(R.string.networkerror);
				mHandler.sendMessage(errorMsg);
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
	 * Posts a bare status code with no obj; use it only for codes whose handler case does not read
	 * msg.obj.
	 */
	private void sendHandlerMsg(int msgType){
		Message pullMessage = new Message();
		pullMessage.what = msgType;
		mHandler.sendMessage(pullMessage);
	}
	
	/**
	 * Puts a Boolean in obj. Handler cases 21 and 22 cast and unbox it, so those codes must be
	 * sent through this overload.
	 */
	private void sendHandlerMsg(int msgType,boolean success){
		Message pullMessage = new Message();
		pullMessage.what = msgType;
		pullMessage.obj = success;
		mHandler.sendMessage(pullMessage);
	}
	
	// 1: detail xml pulled, 6: no data, 7: error text in obj, 8: show detail,
	// 21: add to favorite finished, 22: remove from favorite finished
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			int messageType = msg.what;
			switch(messageType){
			// Code 1 does not draw anything itself; dealWithDetailData posts 6 or 8, so the view
			// is built on a later message.
			case 1:
				dealWithDetailData();
				break;
			case 6:
                mProgressBar.setVisibility(View.GONE);
                mDetailTextViewHint.setVisibility(View.VISIBLE);
                mDetailTextViewHint.setText(R.string.msg_nolist);
				break;
			case 7:
				mProgressBar.setVisibility(View.GONE);
                mDetailTextViewHint.setVisibility(View.VISIBLE);
                // Code 7 needs obj to be set, and each sender in this class puts a resource string
                // there.
                String error1 = msg.obj.toString();
                mDetailTextViewHint.setText(error1);
				break;
			case 8:
				mProgressBar.setVisibility(View.GONE);
				mDetailTextViewHint.setVisibility(View.GONE);
				constructDetailView();
				break;
			case 21:
				// The dialog created by the matching favorite action must already exist when this
				// code arrives.
				mProgressDialog.dismiss();
				// The label is recomputed from a fresh provider query rather than from the success
				// flag, so it shows what the provider actually holds.
				initFavoriteButtonText(mFavoriteButton);
				boolean success = (Boolean)msg.obj;
				if(success){
					Toast.makeText(mContext, R.string.addtofavoritesucc, Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(mContext, R.string.addtofavoritefail, Toast.LENGTH_SHORT).show();
				}
				break;
			case 22:
				mProgressDialog.dismiss();
				initFavoriteButtonText(mFavoriteButton);
				boolean success2 = (Boolean)msg.obj;
				if(success2){
					Toast.makeText(mContext, R.string.removefromfavoritesucc, Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(mContext, R.string.removefromfavoritefail, Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};
	
	/**
	 * Chooses between the empty hint (6) and the detail view (8). A null map or one with no keys
	 * gives 6, and any exception during the check also falls back to 6.
	 */
	private void dealWithDetailData(){
		Message dataDetailMessage = new Message();
		try{
			if(mDetailResult != null && mDetailResult.keySet().size() != 0){
				dataDetailMessage.what = 8;
			}else{
				dataDetailMessage.what = 6;
			}
		}catch(Exception e){
			Log.e(TAG, "exception is: " + e);
			dataDetailMessage.what = 6;
		}
		mHandler.sendMessage(dataDetailMessage);
	}
	
	/**
	 * Builds the whole detail card once, on the main thread after code 8. Fixed fields come first,
	 * then the loop adds the remaining keys and skips those already shown, so the skip list and
	 * the fixed sections must change together. Each field shown also appends one line to
	 * mShareContent.
	 */
	public void constructDetailView(){
		mDetailResultLayout = getLayoutInflater().inflate(R.layout.mainsearch_detailinfos,null);
		String resourceType = mDataItem.getType();
		// Only resources whose type equals this string get a cover image. It is loaded
		// asynchronously from the URL built from the ISN, with a fallback drawable passed in.
		if(resourceType.equals("图书")){
			String isn = mDataItem.getIsn();
			ImageView bookCoverImg = (ImageView)mDetailResultLayout.findViewById(R.id.detailresult_img);
			AsynImageLoader asynImageLoader = new AsynImageLoader(mContext);
			String imageUrl = TalsaRaParams.getImgUrl(isn);
			asynImageLoader.showImageAsyn(bookCoverImg, imageUrl, R.drawable.nobookimg);
			bookCoverImg.setVisibility(View.VISIBLE);
		}
		LinearLayout detailLayout = (LinearLayout)mDetailResultLayout.findViewById(R.id.detail_layout);
		detailLayout.setBackgroundResource(R.color.countbgc);
		// Section heading row keeps the section background, while the field rows below set white
		// backgrounds so they stand apart from it.
		View dataDetailTitleLayout = getLayoutInflater().inflate(R.layout.detaildata_title,null);
		TextView detailTitle = (TextView)dataDetailTitleLayout.findViewById(R.id.detaildata_title);
		detailTitle.setText(R.string.detailinfo);
		View itemDivider = getLayoutInflater().inflate(R.layout.detaildata_divider,null);
		detailLayout.addView(dataDetailTitleLayout); 
		detailLayout.addView(itemDivider);
		
		String titleInfo = mDetailResult.get("标题");
		// checkInputValid decides whether a value is shown at all; a value that fails it produces
		// neither a row nor a share line.
		if(UtilTool.checkInputValid(titleInfo)){
			dataDetailTitleLayout = getLayoutInflater().inflate(R.layout.detaildata_title,null);
			dataDetailTitleLayout.setBackgroundResource(R.color.white);
			TextView detailTitle1 = (TextView)dataDetailTitleLayout.findViewById(R.id.detaildata_title);
			String infoString = mContext.getString(R.string.resulttitle) + ":" + "  " + UtilTool.convertInputString(titleInfo);
			detailTitle1.setText(infoString);
			itemDivider = getLayoutInflater().inflate(R.layout.detaildata_divider,null);
			mShareContent += getShareString("标题",titleInfo);
			detailLayout.addView(dataDetailTitleLayout); 
			detailLayout.addView(itemDivider);
		}
		
		String keywordInfo = mDetailResult.get("关键词");
		// Falls back to a second keyword key when the first is missing or invalid, so at most one
		// of the two is shown.
		if(!UtilTool.checkInputValid(keywordInfo)){
			keywordInfo = mDetailResult.get("中文关键词");
		}
		if(UtilTool.checkInputValid(keywordInfo)){
			dataDetailTitleLayout = getLayoutInflater().inflate(R.layout.detaildata_title,null);
			dataDetailTitleLayout.setBackgroundResource(R.color.white);
			TextView detailTitle1 = (TextView)dataDetailTitleLayout.findViewById(R.id.detaildata_title);
			String infoString = mContext.getString(R.string.resultkeyword) + ":" + "  " + UtilTool.convertInputString(keywordInfo);
			detailTitle1.setText(infoString);
			itemDivider = getLayoutInflater().inflate(R.layout.detaildata_divider,null);
			mShareContent += getShareString("关键词",keywordInfo);
			detailLayout.addView(dataDetailTitleLayout); 
			detailLayout.addView(itemDivider);
		}
		
		String keywordInfoEn = mDetailResult.get("英文关键词");
		if(UtilTool.checkInputValid(keywordInfoEn)){
			dataDetailTitleLayout = getLayoutInflater().inflate(R.layout.detaildata_title,null);
			dataDetailTitleLayout.setBackgroundResource(R.color.white);
			TextView detailTitle1 = (TextView)dataDetailTitleLayout.findViewById(R.id.detaildata_title);
			String infoString = mContext.getString(R.string.resultkeyworden) + ":" + "  " + UtilTool.convertInputString(keywordInfoEn);
			detailTitle1.setText(infoString);
			itemDivider = getLayoutInflater().inflate(R.layout.detaildata_divider,null);
			mShareContent += getShareString("英文关键词",keywordInfoEn);
			detailLayout.addView(dataDetailTitleLayout); 
			detailLayout.addView(itemDivider);
		}
		
		String abstractInfo = mDetailResult.get("文摘");
		// Three keys are tried in order and the first valid one wins. Whichever key supplied the
		// text, the share line always uses the second key's label.
		if(!UtilTool.checkInputValid(abstractInfo)){
			abstractInfo = mDetailResult.get("摘要");
		}
		if(!UtilTool.checkInputValid(abstractInfo)){
			abstractInfo = mDetailResult.get("中文摘要");
		}
		if(UtilTool.checkInputValid(abstractInfo)){
			dataDetailTitleLayout = getLayoutInflater().inflate(R.layout.detaildata_title,null);
			dataDetailTitleLayout.setBackgroundResource(R.color.white);
			TextView detailTitle1 = (TextView)dataDetailTitleLayout.findViewById(R.id.detaildata_title);
			String infoString = mContext.getString(R.string.resultabstract) + ":" + "  " + UtilTool.convertInputString(abstractInfo);
			detailTitle1.setText(infoString);
			itemDivider = getLayoutInflater().inflate(R.layout.detaildata_divider,null);
			mShareContent += getShareString("摘要",abstractInfo);
			detailLayout.addView(dataDetailTitleLayout); 
			detailLayout.addView(itemDivider);
		}
		
		String enAbstractInfo = mDetailResult.get("英文摘要");
		if(UtilTool.checkInputValid(enAbstractInfo)){
			dataDetailTitleLayout = getLayoutInflater().inflate(R.layout.detaildata_title,null);
			dataDetailTitleLayout.setBackgroundResource(R.color.white);
			TextView detailTitle1 = (TextView)dataDetailTitleLayout.findViewById(R.id.detaildata_title);
			String infoString = mContext.getString(R.string.resultabstracten) + ":" + "  " + UtilTool.convertInputString(enAbstractInfo);
			detailTitle1.setText(infoString);
			itemDivider = getLayoutInflater().inflate(R.layout.detaildata_divider,null);
			mShareContent += getShareString("英文摘要",enAbstractInfo);
			detailLayout.addView(dataDetailTitleLayout); 
			detailLayout.addView(itemDivider);
		}
		// Walks every key in map order and passes over keys in the skip list and keys whose value
		// fails checkInputValid.
		Iterator<String> keyIterator = mDetailResult.keySet().iterator();
		while(keyIterator.hasNext()){
			View paperDetailItemView = getLayoutInflater().inflate(R.layout.detaildata_title,null);
			paperDetailItemView.setBackgroundResource(R.color.white);
			View detailViewDivider = getLayoutInflater().inflate(R.layout.detaildata_divider,null);
			TextView titleContent = (TextView)paperDetailItemView.findViewById(R.id.detaildata_title);
			String title = UtilTool.convertInputString(keyIterator.next());
			// The value is looked up by the converted key text, not by the raw key returned from
			// the iterator.
			String content = UtilTool.convertInputString(mDetailResult.get(title));
			// fields already shown above or not meant for display are skipped
			if(title.equals("ID") || title.equals("灯") 
					|| title.equals("OAonline_access") || title.equalsIgnoreCase("URL") 
					|| title.equalsIgnoreCase("索书号") || title.equalsIgnoreCase("文摘")
					|| title.equalsIgnoreCase("标题") || title.equalsIgnoreCase("关键词")
					|| title.equalsIgnoreCase("中文关键词") || title.equalsIgnoreCase("英文关键词")
					|| title.equalsIgnoreCase("摘要") || title.equalsIgnoreCase("中文摘要")
					|| title.equalsIgnoreCase("英文摘要") || title.equalsIgnoreCase("收藏机构号") 
					|| title.equalsIgnoreCase("图书封皮链接")|| title.equalsIgnoreCase("online_shelf")
					|| title.equalsIgnoreCase("在架状态")){
				continue;
			}
			if(!UtilTool.checkInputValid(content)){
				continue;
			}
			// Row text is the key, a colon, two spaces and the value, so key "ISSN" with value
			// "1234" shows "ISSN:  1234".
			String titleContentS = title + ":" +  "  " + content;
			titleContent.setText(titleContentS);
			detailLayout.addView(paperDetailItemView); 
			detailLayout.addView(detailViewDivider);
			if(!mHasGetShareTitle){
				mHasGetShareTitle = true;
			}
			mShareContent += getShareString(title,content);
		}
		
		LinearLayout serviceInfoLayout = (LinearLayout)mDetailResultLayout.findViewById(R.id.serviceaccess_layout);
		serviceInfoLayout.setBackgroundResource(R.color.countbgc);
		// The service section, heading included, appears only when at least one of the five access
		// strings passes checkInputValid.
		if(checkServiceValid(mDataItem)){
			View serviceDetailTitleLayout = getLayoutInflater().inflate(R.layout.detaildata_title,null);
			TextView servicedetailTitle = (TextView)serviceDetailTitleLayout.findViewById(R.id.detaildata_title);
			servicedetailTitle.setText(R.string.serviceinfo);
			View serviceItemDivider = getLayoutInflater().inflate(R.layout.detaildata_divider,null);
			serviceInfoLayout.addView(serviceDetailTitleLayout); 
			serviceInfoLayout.addView(serviceItemDivider);
			// Rows are added in the order online, on shelf, transmit, borrow, ask library, while
			// the type codes passed are 0, 2, 1, 3, 4.
			String onLineAccess = mDataItem.getOnLineAccess();
			serviceInfoLayout = constructServiceItemView(serviceInfoLayout,0,onLineAccess);
			String onShelfAccess = mDataItem.getShelfAccess();
			serviceInfoLayout = constructServiceItemView(serviceInfoLayout,2,onShelfAccess);
			String transmitAccess = mDataItem.getTransmitAccess();
			serviceInfoLayout = constructServiceItemView(serviceInfoLayout,1,transmitAccess);
			String borrowAccess = mDataItem.getBorrowAccess();
			serviceInfoLayout = constructServiceItemView(serviceInfoLayout,3,borrowAccess);
			String askLibAccess = mDataItem.getAskLibAccess();
			// constructServiceItemView returns the same layout it was given, so this last result
			// can be ignored.
			constructServiceItemView(serviceInfoLayout,4,askLibAccess);
		}
		mShareButton = (Button)mDetailResultLayout.findViewById(R.id.sharecontent);
		mFavoriteButton = (Button)mDetailResultLayout.findViewById(R.id.favoriteaction);
		// The label is set from a provider query before the listeners are attached, so the first
		// tap sees the current favorite state.
		initFavoriteButtonText(mFavoriteButton);
		mShareButton.setOnClickListener(this);
		mFavoriteButton.setOnClickListener(this);
		// The lookup button is shown only for this type with a valid ISN; otherwise mDoubanButton
		// stays unassigned and gets no listener.
		if(resourceType.equals("图书") && UtilTool.checkInputValid(mDataItem.getIsn())){
			mDoubanButton = (Button)mDetailResultLayout.findViewById(R.id.doubanread);
			mDoubanButton.setVisibility(View.VISIBLE);
			mDoubanButton.setOnClickListener(this);
		}
		mLinearLayoutContent.addView(mDetailResultLayout);
	}
	
	/**
	 * Returns false only when all five access strings on mDataItem fail checkInputValid, and true
	 * if any one passes.
	 */
	private boolean checkServiceValid(DataItem dataInfo){
		boolean hasServiceInfo = true;
		String onLineAccess = mDataItem.getOnLineAccess();
		String onShelfAccess = mDataItem.getShelfAccess();
		String transmitAccess = mDataItem.getTransmitAccess();
		String borrowAccess = mDataItem.getBorrowAccess();
		String askLibAccess = mDataItem.getAskLibAccess();
		
		if(!UtilTool.checkInputValid(onLineAccess) && !UtilTool.checkInputValid(onShelfAccess)
				&& !UtilTool.checkInputValid(transmitAccess) && !UtilTool.checkInputValid(borrowAccess)
				&& !UtilTool.checkInputValid(askLibAccess)){
			hasServiceInfo = false;
		}
		return hasServiceInfo;
	}
	
	/**
	 * Formats one share line, so ("ISSN", "1234") gives "ISSN:1234" followed by a newline; callers
	 * here pass only values that passed checkInputValid.
	 */
	private String getShareString(String title,String content){
		String shareString = "";
		shareString += title;
		shareString += ":";
		shareString += content;
		shareString += "\n";
		return shareString;
	}
	
	// serviceType: 0 online, 1 transmit, 2 on shelf, 3 borrow, 4 ask library
	private LinearLayout constructServiceItemView(LinearLayout serviceInfoLayout,int serviceType,final String serviceString){
		// A row is inflated for every call, but it is added to the layout only when serviceString
		// passes checkInputValid.
		View dataItemView = getLayoutInflater().inflate(R.layout.serviceinfo_item,null);
		View dataItemDivider = getLayoutInflater().inflate(R.layout.detaildata_divider,null);
		TextView titleContentTv = (TextView)dataItemView.findViewById(R.id.titlecontent);
		// Sets the label for the given type; a type outside 0 to 4 keeps the layout's default
		// text.
		switch(serviceType){
		case 0:
			if(UtilTool.checkInputValid(serviceString)){
				titleContentTv.setText(R.string.online_access);
			}
			break;
		case 1:
			if(UtilTool.checkInputValid(serviceString)){
				titleContentTv.setText(R.string.transmit_access);
			}
			break;
		case 2:
			if(UtilTool.checkInputValid(serviceString)){
				titleContentTv.setText(R.string.onshelf_access);
			}
			break;
		case 3:
			if(UtilTool.checkInputValid(serviceString)){
				titleContentTv.setText(R.string.borrow_access);
			}
			break;
		case 4:
			if(UtilTool.checkInputValid(serviceString)){
				titleContentTv.setText(R.string.asklib_access);
			}
			break;
		}
		if(UtilTool.checkInputValid(serviceString)){
			// Type 2 opens the shelf view with values read from mDetailResult at tap time and
			// ignores serviceString. Every other type opens serviceString as a URL in the web
			// view.
			if(serviceType == 2){
				dataItemView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent lasViewAction = new Intent();
						lasViewAction.setClass(mContext, LasDetailViewActivity.class);
						String checkInfo = mDetailResult.get("索书号");
						// The call number from the detail map is reduced by getSearchNo before it
						// is passed as "lasno".
						checkInfo = UtilTool.getSearchNo(checkInfo);
						lasViewAction.putExtra("lasno", checkInfo);
						
						String title = UtilTool.str_BlankNull(mDetailResult.get("标题"));
						String isbn = UtilTool.str_BlankNull(mDetailResult.get("ISBN_ISSN"));
						String issn = UtilTool.str_BlankNull(mDetailResult.get("ISSN"));
						String type = UtilTool.str_BlankNull(mDetailResult.get("文献类型"));
						lasViewAction.putExtra("lastitle", title);
						lasViewAction.putExtra("lasbkisb", isbn);
						lasViewAction.putExtra("lasjournaliss", issn);
						lasViewAction.putExtra("lastype", type);
						// The search base is chosen by script: a title with any ideograph in
						// isChinese's range uses CAS01, and any other title, including an empty
						// one, uses CAS09.
						if(containsChinese(title)){
							lasViewAction.putExtra("lassearchbase", "CAS01");
						}else{
							lasViewAction.putExtra("lassearchbase", "CAS09");
						}
						startActivity(lasViewAction);
					}
				});
			}else{
				dataItemView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent onLineIntent = new Intent();
						onLineIntent.setClass(mContext, WebViewActivity.class);
						// serviceString is final so this anonymous listener can capture it.
						onLineIntent.putExtra("online_url", serviceString);
						startActivity(onLineIntent);
					}
				});
			}
			serviceInfoLayout.addView(dataItemView); 
			serviceInfoLayout.addView(dataItemDivider);
		}
		return serviceInfoLayout;
	}
	
	/**
	 * Null or whitespace-only input gives false. Otherwise the result is true as soon as one char
	 * falls in isChinese's range, so "ab" followed by one ideograph returns true at index 2.
	 */
	public static boolean containsChinese(String s) {  
        if (null == s || "".equals(s.trim())) return false;  
        for (int i = 0; i < s.length(); i++) {  
            if (isChinese(s.charAt(i))) return true;  
        }  
        return false;  
	}
	
	/**
	 * Accepts U+4E00 to U+9FA5 inclusive, inside the CJK Unified Ideographs block. Ideographs in
	 * other blocks and any surrogate char give false.
	 */
	public static boolean isChinese(char c) {  
        return c >= 0x4E00 &&  c <= 0x9FA5;  
	}

	@Override
	public void onClick(View v) {
		// The favorite tap branches on the button's current label text, so the label set by
		// initFavoriteButtonText is the state. A label that matches neither string does nothing.
		switch(v.getId()){
		case R.id.sharecontent:
			doShareAction();
			break;
		case R.id.doubanread:
			// The ISN is trimmed here and filtered again when the lookup URL is built.
			String isbn = mDataItem.getIsn().trim();
			doDoubanRead(isbn);
			break;
		case R.id.favoriteaction:
			String favoriteBText = mFavoriteButton.getText().toString();
			if(favoriteBText.equals(getString(R.string.removefromfavorite))){
				doDeleteFavoriteAction();
			}else if(favoriteBText.equals(getString(R.string.addtofavorite))){
				doAddToFavoriteAction();
			}
			break;
		}
	}
	
	/**
	 * Deletes the row whose _ID is mFavoriteId, as last set by checkIdInFavorite, on the calling
	 * thread. Success means at least one row was removed, and the result goes through code 22 so
	 * the dialog closes and the label refreshes in the handler.
	 */
	private void doDeleteFavoriteAction(){
		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setTitle(R.string.deletefavoritetitle);
		mProgressDialog.setMessage(mContext.getString(R.string.deletefavoritecontent));
		mProgressDialog.show();
		boolean deleteSuccess = false;
		String deleteFavorite = BaseColumns._ID + "=?";
		int deleteSuccessCount = getContentResolver().delete(LasMobileProvider.FAVORITE_CONTENT_URI, deleteFavorite, new String[]{Long.toString(mFavoriteId)});
		if(deleteSuccessCount > 0){
			deleteSuccess = true;
		}
		Log.e(TAG,"dev--deleteFavorite: " + deleteFavorite + " deleteSuccessCount: " + deleteSuccessCount + " mFavoriteId: " + mFavoriteId);
		sendHandlerMsg(22, deleteSuccess);
	}
	
	/**
	 * The insert runs on a worker thread, and code 21 then dismisses the dialog and refreshes the
	 * label on the main thread.
	 */
	private void doAddToFavoriteAction(){
		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setTitle(R.string.addfavoritetitle);
		mProgressDialog.setMessage(mContext.getString(R.string.addfavoritecontent));
		mProgressDialog.show();
		
		new Thread(){
			@Override
			public void run() {
				boolean addSuccess = doAddPaperDetailDataToDb();
				sendHandlerMsg(21,addSuccess);
			}
		}.start();
	}
	
	/**
	 * Each row is keyed by union_id = mDetailId, the same value checkIdInFavorite queries. A
	 * missing type or title is stored as "", other keys missing from the map as null values.
	 */
	private boolean doAddPaperDetailDataToDb(){
		String articleType = UtilTool.str_BlankNull(mDetailResult.get("文献类型"));
		String articleTitle = UtilTool.str_BlankNull(mDetailResult.get("标题"));
		ContentValues values = new ContentValues();
		values.put("datatype", articleType);
		values.put("union_id", mDetailId);
		values.put("name", articleTitle);
		// Stores the add time as epoch milliseconds.
		values.put("favoriteaddtime", System.currentTimeMillis());
		
		// Trimming affects only the branch match below; the untrimmed type was already stored
		// under "datatype".
		articleType = articleType.trim();
		// Each type maps its own keys to favodata1 through favodataN, and positions differ per
		// type, so a column's meaning depends on the row's datatype.
		if(articleType.equals("学位论文")){
			values.put("favodata1", mDetailResult.get("作者"));
			values.put("favodata2", mDetailResult.get("学位"));
			values.put("favodata3", mDetailResult.get("学位授予单位"));
			values.put("favodata4", mDetailResult.get("答辩日期"));
			values.put("favodata5", mDetailResult.get("论文总页码"));
			values.put("favodata6", mDetailResult.get("中文关键词"));
			values.put("favodata7", mDetailResult.get("英文关键词"));
			values.put("favodata8", mDetailResult.get("指导老师"));
			values.put("favodata9", mDetailResult.get("中文摘要"));
			values.put("favodata10", mDetailResult.get("英文摘要"));
			values.put("favodata11", mDetailResult.get("馆藏号"));
		}else if(articleType.equals("会议论文")){
			values.put("favodata1", mDetailResult.get("作者"));
			values.put("favodata2", mDetailResult.get("作者机构"));
			values.put("favodata3", mDetailResult.get("关键词"));
			values.put("favodata4", mDetailResult.get("出版者"));
			values.put("favodata5", mDetailResult.get("出版时间"));
			values.put("favodata6", mDetailResult.get("卷期"));
			values.put("favodata7", mDetailResult.get("会议名称"));
			values.put("favodata8", mDetailResult.get("会议举办单位"));
			values.put("favodata9", mDetailResult.get("会议召开日期"));
			values.put("favodata10", mDetailResult.get("总页数"));
			values.put("favodata11", mDetailResult.get("文摘"));
			values.put("favodata12", mDetailResult.get("收藏单位"));
			values.put("favodata13", mDetailResult.get("卷"));
			values.put("favodata14", mDetailResult.get("期"));
			values.put("favodata15", mDetailResult.get("起始页码"));
			values.put("favodata16", mDetailResult.get("终止页码"));
			values.put("favodata17", mDetailResult.get("语种"));
		}else if(articleType.equals("期刊论文")){
			values.put("favodata1", mDetailResult.get("作者"));
			values.put("favodata2", mDetailResult.get("发表期刊"));
			values.put("favodata3", mDetailResult.get("ISSN"));
			values.put("favodata4", mDetailResult.get("出版时间"));
			values.put("favodata5", mDetailResult.get("卷期"));
			values.put("favodata6", mDetailResult.get("起始页码"));
			values.put("favodata7", mDetailResult.get("终止页码"));
			values.put("favodata8", mDetailResult.get("总页数"));
			values.put("favodata9", mDetailResult.get("关键词"));
			values.put("favodata10", mDetailResult.get("摘要"));
		}else if(articleType.equals("科技报告")){
			values.put("favodata1", mDetailResult.get("作者"));
			values.put("favodata2", mDetailResult.get("作者机构"));
			values.put("favodata3", mDetailResult.get("关键词"));
			values.put("favodata4", mDetailResult.get("ISN"));
			values.put("favodata5", mDetailResult.get("摘要"));
			values.put("favodata6", mDetailResult.get("报告日期"));
			values.put("favodata7", mDetailResult.get("语种"));
			values.put("favodata8", mDetailResult.get("国家"));
			values.put("favodata9", mDetailResult.get("发布周期"));
		}else if(articleType.equals("图书")){
			values.put("favodata1", mDetailResult.get("URL"));
			values.put("favodata2", mDetailResult.get("索书号"));
			values.put("favodata3", mDetailResult.get("Uri"));
			values.put("favodata4", mDetailResult.get("责任者"));
			values.put("favodata5", mDetailResult.get("出版社"));
			values.put("favodata6", mDetailResult.get("出版时间"));
			values.put("favodata7", mDetailResult.get("ISBN_ISSN"));
			values.put("favodata8", mDetailResult.get("载体形态"));
			values.put("favodata9", mDetailResult.get("附注"));
			values.put("favodata10", mDetailResult.get("主题"));
			values.put("favodata11", mDetailResult.get("中图分类号"));
			values.put("favodata12", mDetailResult.get("科图分类号"));
			values.put("favodata13", mDetailResult.get("丛编"));
			values.put("favodata14", mDetailResult.get("版本"));
		}else if(articleType.equals("期刊")){
			values.put("favodata1", mDetailResult.get("JournalURL"));
			values.put("favodata2", mDetailResult.get("Uri"));
			values.put("favodata3", mDetailResult.get("ISSN"));
			values.put("favodata4", mDetailResult.get("eISSN"));
			values.put("favodata5", mDetailResult.get("主题"));
			values.put("favodata6", mDetailResult.get("语种"));
			values.put("favodata7", mDetailResult.get("国家"));
			values.put("favodata8", mDetailResult.get("期刊缩写"));
			values.put("favodata9", mDetailResult.get("出版商"));
			values.put("favodata10", mDetailResult.get("发行时间"));
			values.put("favodata11", mDetailResult.get("出版周期"));
		}else if(articleType.equals("标准")){
			values.put("favodata1", mDetailResult.get("标准号"));
			values.put("favodata2", mDetailResult.get("标准类型"));
			values.put("favodata3", mDetailResult.get("中文名称"));
			values.put("favodata4", mDetailResult.get("英文名称"));
			values.put("favodata5", mDetailResult.get("原文名称"));
			values.put("favodata6", mDetailResult.get("正文语种"));
			values.put("favodata7", mDetailResult.get("发布日期"));
			values.put("favodata8", mDetailResult.get("发布单位"));
			values.put("favodata9", mDetailResult.get("标准状态"));
			values.put("favodata10", mDetailResult.get("确认日期"));
			values.put("favodata11", mDetailResult.get("国际标准分类ICS"));
			values.put("favodata12", mDetailResult.get("起草单位"));
			values.put("favodata13", mDetailResult.get("载体形态"));
			values.put("favodata14", mDetailResult.get("分类号"));
			values.put("favodata15", mDetailResult.get("中文主题词"));
			values.put("favodata16", mDetailResult.get("英文主题词"));
			values.put("favodata17", mDetailResult.get("国别"));
		}else if(articleType.equals("专利")){
			values.put("favodata1", mDetailResult.get("作者"));
			values.put("favodata2", mDetailResult.get("出版年"));
			values.put("favodata3", mDetailResult.get("语种"));
			values.put("favodata4", mDetailResult.get("摘要"));
		}else if(articleType.equals("古籍")){
			values.put("favodata1", mDetailResult.get("部"));
			values.put("favodata2", mDetailResult.get("作者"));
			values.put("favodata3", mDetailResult.get("作者机构"));
			values.put("favodata4", mDetailResult.get("朝代国别"));
			values.put("favodata5", mDetailResult.get("分类号"));
			values.put("favodata6", mDetailResult.get("类序号"));
			values.put("favodata7", mDetailResult.get("出版信息"));
			values.put("favodata8", mDetailResult.get("摘要"));
			values.put("favodata9", mDetailResult.get("附加说明"));
		}
		
		boolean addSuccess = false;
		// Success is true whenever insert returns without throwing; any exception is swallowed and
		// reported as false.
		try{
			getContentResolver().insert(LasMobileProvider.FAVORITE_CONTENT_URI, values);
			addSuccess = true;
		}catch(Exception e){
			
		}
		return addSuccess;
	}
	
	/**
	 * Queries the provider on every call, and through checkIdInFavorite updates both mInFavorite
	 * and mFavoriteId.
	 */
	private void initFavoriteButtonText(Button button){
		mInFavorite = checkIdInFavorite();
		if(mInFavorite){
			button.setText(R.string.removefromfavorite);
		}else{
			button.setText(R.string.addtofavorite);
		}
	}
	
	/**
	 * Looks up rows whose union_id equals mDetailId, and the first row's _ID becomes mFavoriteId.
	 * A null cursor, no rows, a non-positive id or an exception all give false, and with several
	 * matches only the first row is used.
	 */
	private boolean checkIdInFavorite(){
		boolean idInFavorite = false;
		String queryString = "union_id" + "=?";
		Cursor cursor = getContentResolver().query(LasMobileProvider.FAVORITE_CONTENT_URI,
				new String[]{BaseColumns._ID,"union_id"}, queryString, new String[]{mDetailId}, null);
		try{
			if(cursor != null && cursor.getCount() > 0){
				cursor.moveToFirst();
				mFavoriteId = cursor.getLong(cursor.getColumnIndex(BaseColumns._ID));
				if(mFavoriteId > 0){
					idInFavorite = true;
				}
			}else{
				idInFavorite = false;
			}
			if(cursor != null){
				cursor.close();
			}
		}catch(Exception e){
			Log.e(TAG,"query db error e: " + e);
			idInFavorite = false;
		}
		return idInFavorite;
	}
	
	/**
	 * Opens a book page for the ISBN in the in-app web view, after the ISBN passes through
	 * UtilTool.filter and is appended to the URL path.
	 */
	private void doDoubanRead(String isn){
		Intent doubanIntent = new Intent();
		doubanIntent.setClass(mContext, WebViewActivity.class);
		String doubanUrl = "http://book.douban.com/isbn/" + UtilTool.filter(isn);
		doubanIntent.putExtra("online_url", doubanUrl);
		startActivity(doubanIntent);
	}
	
	/**
	 * Hands the accumulated share text to an app that accepts plain-text ACTION_SEND, with
	 * mShareTitle as the subject.
	 */
	private void doShareAction(){
		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.setType("text/plain"); 
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, mShareTitle);  
		shareIntent.putExtra(Intent.EXTRA_TEXT, mShareContent);   
		startActivity(shareIntent);
	}

}
