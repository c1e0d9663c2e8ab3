/*
 * Loads a URL from the starting Intent with JavaScript and zoom enabled. The page title reported
 * by the chrome client becomes the title bar's text. The activity's resume and pause are passed on
 * to the WebView.
 */
package com.talsara.webview;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.talsara.R;
import com.talsara.params.TalsaRaParams;

/**
 * Shows the page named by the "online_url" extra. Links open in the same WebView, and download
 * links go to the system DownloadManager.
 */
public class WebViewActivity extends Activity {
	private WebView mWebView;
	private TextView mTitleViewText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_layout);
		mTitleViewText = (TextView) findViewById(R.id.titlebar).findViewById(R.id.titlename);
		mWebView = (WebView) findViewById(R.id.webview);
		String url = getIntent().getStringExtra(TalsaRaParams.ONLINE_URL);
		// A scanned address may start with "www." and no scheme.
		if (url.toLowerCase().startsWith("www.")) {
			url = "http://" + url;
		}
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		mWebView.setDownloadListener(new WebViewDownloadListener(this));
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				// Each title the page reports replaces the text, so after navigating it shows the
				// current page's title.
				mTitleViewText.setText(title);
			}
		});
		mWebView.loadUrl(url);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		// WebView.onResume and onPause resume and pause the WebView's extra processing, such as
		// animations, along with the activity.
		mWebView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		mWebView.onPause();
		StatService.onPause(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through the WebView history first and leaves the screen only when there is
		// none.
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
