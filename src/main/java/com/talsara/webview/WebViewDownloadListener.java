/*
 * Turns each download the WebView reports into a DownloadManager request. It adds fixed
 * browser-like headers and the WebView's cookies for the host, picks a file name, and queues the
 * file into the public Downloads directory. The name comes from the URL path if it has one, else
 * from a Content-Disposition header, else from a random value. lastSegment strips any directory
 * part at each step.
 */
package com.talsara.webview;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;

import com.talsara.utils.UtilTool;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Hands a WebView's download links to the system DownloadManager for the WebView screen and the
 * About news and activities tabs, so the files reach the downloads tab.
 */
public class WebViewDownloadListener implements DownloadListener {
	private Context mContext;

	public WebViewDownloadListener(Context context) {
		mContext = context;
	}

	@Override
	public void onDownloadStart(String url, String userAgent,
			String contentDisposition, String mimetype, long contentLength) {

		DownloadManager downloadManager = (DownloadManager) mContext
				.getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Request request = new DownloadManager.Request(
				Uri.parse(url));
		// 添加http请求头,可以根据具体情况添加
		request.addRequestHeader("Accept",
				"text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
		request.addRequestHeader("Accept-Language", "en-us,en;q=0.5");
		request.addRequestHeader("Accept-Encoding", "gzip, deflate");
		request.addRequestHeader("Accept-Charset",
				"ISO-8859-1,utf-8;q=0.7,*;q=0.7");
		request.addRequestHeader("Cache-Control", "max-age=0");

		// If the URL can't be parsed, the host stays empty and the cookie lookup still runs.
		String host = "";
		try {
			host = new URL(url).getHost();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		// DownloadManager makes its own request outside the WebView, so the WebView's cookies for
		// the host are copied in; whether the header is added depends on UtilTool.checkInputValid.
		String cookieStr = CookieManager.getInstance().getCookie(host);
		if (!UtilTool.checkInputValid(cookieStr)) {
			request.addRequestHeader("Cookie", cookieStr + "; AcSe=0");
		}
		String fileName = getFileName(url);
		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
		downloadManager.enqueue(request);
	}

	/**
	 * Takes the name from the last path segment. If that is empty, for example for a URL
	 * ending in '/', it uses the Content-Disposition header, and if that fails too, a random
	 * UUID plus ".tmp". Returns null if the URL or connection throws.
	 */
	public String getFileName(String path) {
		try {
			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url
					.openConnection();
			// Example: a path ending "/files/guide.pdf" gives the name "guide.pdf" with no network
			// use.
			String filename = lastSegment(path.substring(path.lastIndexOf('/') + 1));

			if ((filename == null) || "".equals(filename.trim())) {// 如果获取不到文件名称
				// Header indices are walked until getHeaderField returns null, which marks the
				// end of the headers.
				for (int i = 0;; i++) {
					// openConnection doesn't connect; the first getHeaderField call sends the
					// request, so the network is used only when the path gives no name.
					String mine = conn.getHeaderField(i);
					if (mine == null) {
						break;
					}
					if ("content-disposition".equalsIgnoreCase(conn
							.getHeaderFieldKey(i))) {
						// The header value is lowercased before matching, so a name taken from
						// it is lowercase; quotes around it are dropped.
						Matcher m = Pattern.compile(".*filename=(.*)")
								.matcher(mine.toLowerCase());
						if (m.find()) {
							// Example: attachment; filename="Guide.PDF" is matched as lowercase,
							// group 1 is "guide.pdf" with its quotes, and removing them leaves
							// guide.pdf.
							String name = lastSegment(m.group(1).replace("\"", ""));
							if (name != null)
								return name;
						}
					}
				}
				// Reached when no header names a usable file; the name differs on every call.
				filename = UUID.randomUUID() + ".tmp";
			}
			return filename;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Keeps only the text after the last '/' or '\', so no directory part remains. Returns
	 * null for blank, "." or "..", which lets callers fall back. Example: "a/b\c.pdf" gives
	 * "c.pdf". The services tab's download listener uses it too.
	 */
	public static String lastSegment(String name) {
		if (name == null)
			return null;
		String base = name.substring(Math.max(name.lastIndexOf('/'),
				name.lastIndexOf('\\')) + 1);
		String trimmed = base.trim();
		if (trimmed.length() == 0 || ".".equals(trimmed)
				|| "..".equals(trimmed))
			return null;
		// The untrimmed base is returned, so surrounding spaces stay in the name; trimming is used
		// only for the blank and dot checks.
		return base;
	}
}
