package com.talsara.webview;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.talsara.R;
import com.talsara.params.TalsaRaParams;
import com.talsara.utils.UtilTool;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows the page named by the "online_url" extra. Links open in the same WebView, and download
 * links go to the system DownloadManager.
 */
public class WebViewActivity extends Activity {
	private static final String TAG = "WebViewActivity";
	private Context mContext;
	private WebView mWebView;
	private TextView mTitleViewText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_layout);
		mContext = this;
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
		mWebView.setDownloadListener(new MyWebViewDownLoadListener());
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				mTitleViewText.setText(title);
			}
		});
		mWebView.loadUrl(url);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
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

	private class MyWebViewDownLoadListener implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {

			DownloadManager downloadManager = (DownloadManager) mContext
					.getSystemService(Context.DOWNLOAD_SERVICE);
			DownloadManager.Request request = new DownloadManager.Request(
					Uri.parse(url));
			request.addRequestHeader("Accept",
					"text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
			request.addRequestHeader("Accept-Language", "en-us,en;q=0.5");
			request.addRequestHeader("Accept-Encoding", "gzip, deflate");
			request.addRequestHeader("Accept-Charset",
					"ISO-8859-1,utf-8;q=0.7,*;q=0.7");
			request.addRequestHeader("Cache-Control", "max-age=0");

			String host = "";
			try {
				host = new URL(url).getHost();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
			String cookieStr = CookieManager.getInstance().getCookie(host);
			if (!UtilTool.checkInputValid(cookieStr)) {
				request.addRequestHeader("Cookie", cookieStr + "; AcSe=0");
			}
			String fileName = getFileName(url);
			request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
			downloadManager.enqueue(request);
		}

		/**
		 * Takes the name from the last path segment. If that is empty it uses the
		 * Content-Disposition header, and if that fails too, a random UUID plus ".tmp". Returns
		 * null if the URL or connection throws.
		 */
		public String getFileName(String path) {
			try {
				URL url = new URL(path);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				String filename = lastSegment(path.substring(path.lastIndexOf('/') + 1));

				if ((filename == null) || "".equals(filename.trim())) {
					for (int i = 0;; i++) {
						String mine = conn.getHeaderField(i);
						if (mine == null) {
							break;
						}
						if ("content-disposition".equalsIgnoreCase(conn
								.getHeaderFieldKey(i))) {
							Matcher m = Pattern.compile(".*filename=(.*)")
									.matcher(mine.toLowerCase());
							if (m.find()) {
								String name = lastSegment(m.group(1));
								if (name != null)
									return name;
							}
						}
					}
					filename = UUID.randomUUID() + ".tmp";
				}
				return filename;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * Keeps only the text after the last '/' or '\'. Returns null for blank, "." or "..".
		 */
		private String lastSegment(String name) {
			if (name == null)
				return null;
			String base = name.substring(Math.max(name.lastIndexOf('/'),
					name.lastIndexOf('\\')) + 1);
			String trimmed = base.trim();
			if (trimmed.length() == 0 || ".".equals(trimmed)
					|| "..".equals(trimmed))
				return null;
			return base;
		}

	}
}
