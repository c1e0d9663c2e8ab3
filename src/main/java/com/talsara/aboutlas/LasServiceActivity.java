/*
 * Shows a mobile service page for one of four library branches in a WebView, chosen by a radio
 * group and remembered in shared preferences. Whenever the activity resumes and whenever the
 * branch changes, getCurrentServiceUrl reads the saved code, picks the URL and checks the matching
 * button, and getWebViewData sets up the WebView and loads that URL. A horizontal progress dialog
 * follows page loading and closes when progress reaches PROGRESS_MAX. Downloads started from the
 * page are handed to the system DownloadManager and saved in the public Downloads folder.
 */
package com.talsara.aboutlas;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.baidu.mobstat.StatService;
import com.talsara.R;
import com.talsara.utils.UtilTool;
import com.talsara.webview.WebViewDownloadListener;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LasServiceActivity extends Activity implements RadioGroup.OnCheckedChangeListener{
  
	private static final String TAG = "LasServiceActivity";
	private Context mContext;

	private RelativeLayout mViewContainer = null;
	private WebView mServiceWebView;
	
	/**
	 * Used both as the dialog maximum and as the progress value at which onProgressChanged closes
	 * the dialog.
	 */
	private  int PROGRESS_MAX = 100; //进度的最大值
	private ProgressDialog mProgressDialog; // 进度条对话框
	
	/**
	 * Replaced in onResume by getCurrentServiceUrl before anything is loaded.
	 */
	private  String mLasServiceUrl = "http://www.library-center.example/others/news_services_m.jsp";
	
	private RadioGroup mServiceRadiodGroup ; //分馆的切换
	private RadioButton mRbBJ;
	private RadioButton mRbCd;
	private RadioButton mRbLz;
	private RadioButton mRbWh;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lasservice_layout);

		mContext = this;
		mViewContainer = (RelativeLayout)findViewById(R.id.servicecontainer);
		mServiceWebView = (WebView)findViewById(R.id.wvservices);
		initProgressDialog();
		mServiceRadiodGroup = (RadioGroup) findViewById(R.id.lasbuttons);
		mServiceRadiodGroup.setOnCheckedChangeListener(this);
		
		mRbBJ = (RadioButton) findViewById(R.id.rb_bj);
		mRbCd = (RadioButton) findViewById(R.id.rb_cd);
		mRbLz = (RadioButton) findViewById(R.id.rb_lz);
		mRbWh = (RadioButton) findViewById(R.id.rb_wh);
		
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this); 
		// The dialog is shown before loading starts; onProgressChanged closes it once progress
		// reaches PROGRESS_MAX.
		mProgressDialog.show();		
		mLasServiceUrl = getCurrentServiceUrl();
		getWebViewData(mLasServiceUrl);
		mServiceWebView.onResume();
	}
	
	
	@Override
	public void onPause() {
		super.onPause();	
		if (mProgressDialog.isShowing()){
			mProgressDialog.dismiss();
		}
		mServiceWebView.onPause();
		StatService.onPause(this);
	}


	@Override
	public void onStop() {
		if (mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();		
		}
		super.onStop();
	}
	
	public void onDestroy() {
		if (mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();		
		}
		if (mServiceWebView != null){
			mServiceWebView.stopLoading();
			// The WebView is detached from its container before destroy() is called on it.
			mViewContainer.removeView(mServiceWebView);
			mServiceWebView.removeAllViews();
			mServiceWebView.destroy();
		}
		super.onDestroy();
	}
	
	public void initProgressDialog(){
		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setTitle(R.string.loadingwebtitle);// 设置标题
		mProgressDialog.setMessage(mContext.getText(R.string.loadingwebcontent));// 设置Message
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setMax(PROGRESS_MAX);
		// Back in the dialog finishes the activity, and returning true consumes the key so the
		// dialog does not handle it itself.
		mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keycode, KeyEvent event) {
				boolean backClick = false;
				if (keycode == KeyEvent.KEYCODE_BACK) {
					backClick = true;
					finish();
				}
				return backClick;
			}
		});
	}
	
	/**
	 * Called again on every branch switch, so each call resets settings and clients on the same
	 * WebView before loading.
	 */
	private void getWebViewData(String urlString) {
		WebSettings webSettings = mServiceWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);		
		// LOAD_NO_CACHE, together with the cache clearing in getCurrentServiceUrl, makes each
		// branch page load fresh from the network.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setSupportZoom(true);
	    webSettings.setBuiltInZoomControls(true); //启用webview内置缩放控件
		
		String databasePath = mServiceWebView.getContext().getDir("databases", Context.MODE_PRIVATE).getPath();	
		webSettings.setDatabasePath(databasePath);
		mServiceWebView.setScrollbarFadingEnabled(false);
		mServiceWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);		
		mServiceWebView.setDownloadListener(new MyWebViewDownLoadListener());
		mServiceWebView.setWebChromeClient(new WebChromeClient(){
			public void onProgressChanged(WebView view, int progress){
			    if (progress == PROGRESS_MAX){
			    	mProgressDialog.dismiss();
			    }
			    else{
					// Activity.setProgress uses a 0 to 10000 scale, so page progress 42 becomes
					// 4200 there and 42 in the dialog.
					setProgress(progress * 100);
			    	mProgressDialog.setProgress(progress);
			    }
			    super.onProgressChanged(view,progress);
			}
		});
		mServiceWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				Log.e(TAG,"kbb-onReceivedError: " + description + " errorCode: " + errorCode + " failingUrl: " + failingUrl);
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url){
				// Returning false lets the WebView load the clicked link itself; the dialog is
				// shown again for the new page.
				if (mProgressDialog != null && !mProgressDialog.isShowing()){
					mProgressDialog.show();
				}
				return false;
			}
		});
		
		Log.e(TAG,"url is: " + urlString);
		mServiceWebView.loadUrl(urlString);
	}
	
	private class MyWebViewDownLoadListener implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
				long contentLength) {

			DownloadManager downloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
	        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
	        request.addRequestHeader("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
			request.addRequestHeader("Accept-Language", "en-us,en;q=0.5");
			request.addRequestHeader("Accept-Encoding", "gzip, deflate");
			request.addRequestHeader("Accept-Charset", "ISO-8859-1,utf-8;q=0.7,*;q=0.7");
			request.addRequestHeader("Cache-Control", "max-age=0");
			// If the URL cannot be parsed, host stays empty and the cookie lookup uses that empty
			// host.
			String host = "";
			try {
				URL tempUrl = new URL(url);
				host = tempUrl.getHost();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
			
			String cookieStr = CookieManager.getInstance().getCookie(host);
			if (!UtilTool.checkInputValid(cookieStr)){
				request.addRequestHeader("Cookie", cookieStr+"; AcSe=0");
			}
			
			// 默认文件名
			String defaultFileName = getFileName(url);
			// Saves under the public Downloads folder using the name chosen by getFileName.
			request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, defaultFileName);
			downloadManager.enqueue(request);
			return;
		}
		
	    public String getFileName(String path) {
	        try {
	             URL url = new URL(path);
	             HttpURLConnection conn = (HttpURLConnection) url.openConnection();
	             String filename = path.substring(path.lastIndexOf('/') + 1);
	             if (filename==null || "".equals(filename.trim())){// 如果获取不到文件名称 
	                 for (int i = 0;; i++) {
	               	 	// Reading a header field by index makes the request on first use; a null
	               	 	// value means there are no more headers.
	               	 	String mine = conn.getHeaderField(i);
	                    if (mine == null){
	                    	return UUID.randomUUID()+ ".tmp";//如果没有找到，将使用随机数命名
	                    }
	                    if ("content-disposition".equalsIgnoreCase(conn.getHeaderFieldKey(i))) {
		                     // The header value is lower-cased. Of everything after "filename=",
		                     // only the last path part without quotes is kept, so the file stays in Downloads.
		                     Matcher m = Pattern.compile(".*filename=(.*)").matcher(mine.toLowerCase());
		                     if (m.find()){
		                    	 String name = WebViewDownloadListener.lastSegment(m.group(1).replace("\"", ""));
		                    	 // When lastSegment gives null the loop goes on to the next
		                    	 // header.
		                    	 if (name != null) return name;
		                     }
	                     }
	                 }
	             }
	             return filename;
	        } catch (Exception e) {
	        	e.printStackTrace();
	        }
	        return null;
	    }

	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK)
        {
			// Back steps through page history first and closes the activity only when there is no
			// earlier page.
			if(mServiceWebView.canGoBack())
            {
            	mServiceWebView.goBack();
            	return true;
            }
            else{
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
	}


	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Saves the branch code for the checked button, with BJ for any other id, then reloads
		// from the saved value so onResume and this method share one lookup.
		mProgressDialog.show();		
		switch (checkedId) {
			case R.id.rb_bj:
				setCurrentSharedPreference("BJ");				
				break;
			case R.id.rb_cd:
				setCurrentSharedPreference("CD");				
				break;
			case R.id.rb_lz:
				setCurrentSharedPreference("LZ");				
				break;
			case R.id.rb_wh:
				setCurrentSharedPreference("WH");				
				break;			
			default:
				setCurrentSharedPreference("BJ");				
				break;
			}
		mLasServiceUrl = getCurrentServiceUrl();
		getWebViewData(mLasServiceUrl);
		
		Log.e(TAG, "webview clear service");
		// Clears cache and history after the new load starts, so Back cannot return to the
		// previous branch's pages.
		mServiceWebView.clearCache(true);
	    mServiceWebView.clearHistory();
	}

	
	/**
	 * Writes the branch code under "serviceinfo" in "aboutsharedpre", where getCurrentServiceUrl
	 * reads it; commit writes it synchronously before the read that follows.
	 */
	private void setCurrentSharedPreference(String setValue){
		SharedPreferences aboutInfo = this.getSharedPreferences("aboutsharedpre", MODE_PRIVATE);
		SharedPreferences.Editor editor = aboutInfo.edit();
		editor.putString("serviceinfo", setValue);
		editor.commit();
	}

	/**
	 * Maps the saved code to a URL and checks its button, with BJ when nothing is saved. A code
	 * outside BJ, CD, LZ and WH keeps the news_m.jsp URL and checks no button. Checking a button
	 * that is not yet checked can fire onCheckedChanged through the radio group.
	 */
	private String getCurrentServiceUrl(){
		mServiceWebView.clearCache(true);
	    mServiceWebView.clearHistory();
		String currentUrl ="http://www.library-center.example/others/news_m.jsp";
		SharedPreferences aboutInfo = this.getSharedPreferences("aboutsharedpre", MODE_PRIVATE);
		String newsInfo = aboutInfo.getString("serviceinfo","BJ");//默认北京馆
		
		if (newsInfo.equals("BJ")){
			currentUrl ="http://www.library-center.example/others/news_services_m.jsp";
			mRbBJ.setChecked(true);
		}else if (newsInfo.equals("CD")){
			currentUrl ="http://203.0.113.11:8080/irosm/service/store/app/2?page=1&rows=20";
			mRbCd.setChecked(true);
		}else if (newsInfo.equals("LZ")){
			currentUrl ="http://www.north-branch.example/service.html";
			mRbLz.setChecked(true);
		}else if (newsInfo.equals("WH")){
			currentUrl ="http://www.central-branch.example/whfw/";
			mRbWh.setChecked(true);
		}
		
		return currentUrl;
	}
}
