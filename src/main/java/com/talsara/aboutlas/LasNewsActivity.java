/*
 * Shows a news page in a WebView, where the user picks a city, and covers each page load with a
 * horizontal progress dialog. The chosen city code (BJ, CD, LZ or WH) is stored in private shared
 * preferences. getCurrentNewsUrl reads that code, checks the matching radio button and maps the
 * code to a URL. getWebViewData then configures the WebView and loads that URL. Both onResume and
 * onCheckedChanged run this read-then-load path, so the saved choice survives restarts. The dialog
 * is dismissed when progress reaches PROGRESS_MAX, or when the activity pauses, stops or is
 * destroyed.
 */
package com.talsara.aboutlas;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ZoomButtonsController;

import com.baidu.mobstat.StatService;
import com.talsara.R;
import com.talsara.webview.WebViewDownloadListener;

import java.lang.reflect.Field;

public class LasNewsActivity extends Activity implements
		RadioGroup.OnCheckedChangeListener {
	private static final String TAG = "LasNewsActivity";
	private ProgressDialog mProgressDialog;
	private Context mContext;
	/**
	 * Upper bound of the progress dialog. WebChromeClient reports progress from 0 to 100, so 100
	 * means the page has finished.
	 */
	private int PROGRESS_MAX = 100;
	private WebView mNewsWebView;
	private RadioGroup mNewsRadiodGroup;
	private RelativeLayout mViewContainer;
	private RadioButton mRbBJ;
	private RadioButton mRbCd;
	private RadioButton mRbLz;
	private RadioButton mRbWh;
	/**
	 * Holds the last URL produced by getCurrentNewsUrl; it is overwritten on each resume and on
	 * each radio change.
	 */
	private String mLasNewsUrl = "http://news.example/others/news_m.jsp";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lasnews_layout);
		mContext = this;
		mViewContainer = (RelativeLayout) findViewById(R.id.newcontainer);
		mNewsWebView = (WebView) findViewById(R.id.wvnews);
		mNewsRadiodGroup = (RadioGroup) findViewById(R.id.lasbuttons);
		mNewsRadiodGroup.setOnCheckedChangeListener(this);
		mRbBJ = (RadioButton) findViewById(R.id.rb_bj);
		mRbCd = (RadioButton) findViewById(R.id.rb_cd);
		mRbLz = (RadioButton) findViewById(R.id.rb_lz);
		mRbWh = (RadioButton) findViewById(R.id.rb_wh);
		// The dialog must exist before onResume runs, because onResume shows it.
		initProgressDialog();
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		mProgressDialog.show();
		// Re-reads the stored city on every resume, so a choice saved earlier is loaded again.
		mLasNewsUrl = getCurrentNewsUrl();
		getWebViewData(mLasNewsUrl);
		mNewsWebView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mProgressDialog.isShowing())
			mProgressDialog.dismiss();
		mNewsWebView.onPause();
		StatService.onPause(this);
	}

	@Override
	public void onStop() {
		if (mProgressDialog.isShowing())
			mProgressDialog.dismiss();
		super.onStop();
	}

	@Override
	public void onDestroy() {
		if (mProgressDialog.isShowing())
			mProgressDialog.dismiss();
		// The WebView is detached from its container before destroy, so no parent still holds a
		// destroyed view.
		if (mNewsWebView != null) {
			mNewsWebView.stopLoading();
			mViewContainer.removeView(mNewsWebView);
			mNewsWebView.removeAllViews();

			mNewsWebView.destroy();
		}
		super.onDestroy();
	}

	public void initProgressDialog() {
		mProgressDialog = new ProgressDialog(mContext);

		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setTitle(R.string.loadingwebtitle);
		mProgressDialog.setMessage(mContext.getText(R.string.loadingwebcontent));

		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setMax(PROGRESS_MAX);
		// Back pressed while the dialog is up closes the whole activity and consumes the key.
		// Other keys return false and fall through to the dialog's default handling.
		mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keycode,
					KeyEvent event) {
				boolean backClick = false;
				if (keycode == KeyEvent.KEYCODE_BACK) {
					backClick = true;
					LasNewsActivity.this.finish();
				}

				return backClick;

			}

		});

	}

	private void getWebViewData(String urlString) {

		WebSettings webSettings = mNewsWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);

		webSettings.setBuiltInZoomControls(true);
		mNewsWebView.setScrollbarFadingEnabled(false);
		mNewsWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		// LOAD_NO_CACHE fetches every page from the network. The database path points at the
		// app-private databases directory.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		String cacheDirPath = mNewsWebView.getContext()
				.getDir("databases", Context.MODE_PRIVATE).getPath();
		webSettings.setDatabasePath(cacheDirPath);
		mNewsWebView.setDownloadListener(new WebViewDownloadListener(this));
		mNewsWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {

				// Example: progress 40 sets the dialog to 40 of 100, while progress 100 dismisses
				// the dialog instead. Activity.setProgress uses a 0 to 10000 scale, hence progress
				// * 100.
				if (progress == PROGRESS_MAX)
					mProgressDialog.dismiss();
				else {
					setProgress(progress * 100);

					mProgressDialog.setProgress(progress);
				}
				super.onProgressChanged(view, progress);
			}
		});
		mNewsWebView.setWebViewClient(new WebViewClient() {
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				Log.e(TAG, "kbb-onReceivedError: " + description
						+ " errorCode: " + errorCode + " failingUrl: "
						+ failingUrl);
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.e(TAG, "shouldOverrideUrlLoading url: " + url);
				// Returning false lets the WebView load the link itself. The dialog is shown again
				// for that navigation unless it is already visible.
				if (mProgressDialog != null && !mProgressDialog.isShowing())
					mProgressDialog.show();
				return false;
			}
		});

		Log.e(TAG, "url is: " + urlString);
		mNewsWebView.loadUrl(urlString);
	}

	/**
	 * Uses reflection to replace the WebView's private mZoomButtonsController field with a new
	 * controller whose zoom controls are hidden. Any reflection failure is only printed.
	 */
	public void setZoomControlGone(View view) {
		Field field;
		try {
			field = WebView.class.getDeclaredField("mZoomButtonsController");
			field.setAccessible(true);
			ZoomButtonsController mZoomButtonsController = new ZoomButtonsController(
					view);
			mZoomButtonsController.getZoomControls().setVisibility(View.GONE);
			try {
				field.set(view, mZoomButtonsController);

			} catch (IllegalArgumentException e) {

				e.printStackTrace();

			} catch (IllegalAccessException e) {

				e.printStackTrace();

			}

		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back first walks the WebView's history; only when no history is left does it finish the
		// activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mNewsWebView.canGoBack()) {
				mNewsWebView.goBack();
				return true;
			} else {
				finish();
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onCheckedChanged(RadioGroup container, int checkRadioButtonId) {
		mProgressDialog.show();
		// Unknown ids fall back to BJ, which is the same default getCurrentNewsUrl uses for a
		// missing preference.
		switch (checkRadioButtonId) {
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
		mLasNewsUrl = getCurrentNewsUrl();
		getWebViewData(mLasNewsUrl);
		Log.e(TAG, "webview clear news");
		// Cache and history are cleared after the new load starts, so Back does not walk into the
		// previous city's pages.
		mNewsWebView.clearCache(true);
		mNewsWebView.clearHistory();
	}

	protected void setCurrentSharedPreference(String setValue) {
		SharedPreferences aboutInfo = getSharedPreferences("aboutsharedpre",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = aboutInfo.edit();
		editor.putString("newsinfo", setValue);
		// commit writes synchronously, so the getCurrentNewsUrl call that follows reads the new
		// value.
		editor.commit();
	}

	protected String getCurrentNewsUrl() {
		mNewsWebView.clearCache(true);
		mNewsWebView.clearHistory();
		String newsUrl = "http://news.example/others/news_m.jsp";
		SharedPreferences aboutInfo = getSharedPreferences("aboutsharedpre",
				MODE_PRIVATE);
		// A missing key defaults to BJ. A stored value matching none of the four codes keeps the
		// initial BJ URL but checks no button.
		String newsId = aboutInfo.getString("newsinfo", "BJ");
		if (newsId.equals("BJ")) {
			newsUrl = "http://news.example/others/news_m.jsp";
			mRbBJ.setChecked(true);
		} else if (newsId.equals("CD")) {
			newsUrl = "http://203.0.113.11:8080/irosm/service/store/app/1?page=1&rows=20";
			mRbCd.setChecked(true);
		} else if (newsId.equals("LZ")) {
			newsUrl = "http://branch-lz.example/xxgg/";
			mRbLz.setChecked(true);
		} else if (newsId.equals("WH")) {
			newsUrl = "http://branch-wh.example/xxgg/";
			mRbWh.setChecked(true);
		}
		return newsUrl;
	}
}
