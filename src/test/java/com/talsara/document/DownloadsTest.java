/*
 * Follows downloads started from four web pages through completion, recording, listing and
 * deletion. It also checks the file name taken from a server header, and that the recording
 * service does nothing without an intent. complete() plays the system's part for one download and
 * runs WriteDownladDbService before the next download starts, so downloads are recorded in page
 * order. The download tab's intent from DocumentsActivity opens DownloadInfoActivity, whose delete
 * button leads to DeleteDownloadActivity and back to that tab.
 */
package com.talsara.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.talsara.R;
import com.talsara.TestServer;
import com.talsara.aboutlas.LasActivitiesActivity;
import com.talsara.aboutlas.LasNewsActivity;
import com.talsara.aboutlas.LasServiceActivity;
import com.talsara.download.WriteDownladDbService;
import com.talsara.params.TalsaRaParams;
import com.talsara.webview.WebViewActivity;

import java.io.File;
import java.net.InetSocketAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {

	@Test
	public void pageDownloadsAreRecordedListedAndDeleted() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
		// Robolectric numbers downloads from 0, the system from 1: an earlier download takes 0
		downloads.enqueue(new DownloadManager.Request(Uri.parse("http://files.example/earlier.pdf")));
		Activity[] pages = {
				Robolectric.buildActivity(WebViewActivity.class, new Intent(app, WebViewActivity.class)
						.putExtra(TalsaRaParams.ONLINE_URL, "http://files.example/index.html")).setup().get(),
				Robolectric.buildActivity(LasNewsActivity.class).setup().get(),
				Robolectric.buildActivity(LasActivitiesActivity.class).setup().get(),
				Robolectric.buildActivity(LasServiceActivity.class).setup().get() };
		// LasNewsActivity and LasActivitiesActivity both use wvnews, and each id lines up with its
		// page by index.
		int[] webViews = { R.id.webview, R.id.wvnews, R.id.wvnews, R.id.wvservices };
		File[] files = new File[pages.length];
		for (int i = 0; i < pages.length; i++) {
			WebView page = (WebView) pages[i].findViewById(webViews[i]);
			shadowOf(page).getDownloadListener().onDownloadStart("http://files.example/docs/file" + i + ".pdf",
					"", "", "application/pdf", 3);
			// Id 0 is already taken, so page i's download is id i + 1: page 0 gets 1 and page 3
			// gets 4.
			files[i] = complete(app, shadowOf(downloads), i + 1, "file" + i + ".pdf");
		}

		DocumentsActivity documents = Robolectric.buildActivity(DocumentsActivity.class).setup().get();
		Intent downloadsTab = shadowOf(shadowOf(documents.getTabHost()).getSpecByTag(app.getString(R.string.downlad)))
				.getContentAsIntent();
		DownloadInfoActivity list = Robolectric.buildActivity(DownloadInfoActivity.class, downloadsTab).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.downloadlistview);
		// The earlier download is never completed, so only the four recorded downloads are listed.
		assertEquals(4, rows.getCount());
		shadowOf(rows).populateItems();
		// Titles are numbered from 1 in the order recorded, so row 3 reads "4. file3.pdf".
		assertEquals("4. file3.pdf", ((TextView) rows.getChildAt(3).findViewById(R.id.downloadtitle)).getText().toString());

		list.findViewById(R.id.deletedownloadbt).performClick();
		DeleteDownloadActivity delete = Robolectric.buildActivity(DeleteDownloadActivity.class,
				shadowOf(list).getNextStartedActivity()).setup().get();
		delete.findViewById(R.id.canceldeldownload).performClick();
		// Cancel goes back to the documents screen with the download tab shown.
		assertEquals(DownloadInfoActivity.class.getName(),
				FavoritesTest.shownTab(shadowOf(delete).getNextStartedActivity()).getComponent().getClassName());
		ListView ticks = (ListView) delete.findViewById(R.id.deldownloadlistview);
		shadowOf(ticks).populateItems();
		ticks.performItemClick(ticks.getChildAt(0), 0, 0);
		// Ticking rows 0 and 2 selects file0 and file2.
		ticks.performItemClick(ticks.getChildAt(2), 2, 2);
		delete.findViewById(R.id.ensuredeldownload).performClick();
		// The test waits until the delete screen has started the intent that leads back.
		TestServer.waitFor(() -> shadowOf(delete).peekNextStartedActivity() != null);
		// The toast counts the two files deleted.
		assertEquals("2个文件删除成功", ShadowToast.getTextOfLatestToast());
		Intent back = FavoritesTest.shownTab(shadowOf(delete).getNextStartedActivity());
		assertEquals(DownloadInfoActivity.class.getName(), back.getComponent().getClassName());
		assertFalse(files[0].exists() || files[2].exists());
		// The files of unticked rows 1 and 3 stay on disk.
		assertTrue(files[1].exists() && files[3].exists());
		ListView left = (ListView) Robolectric.buildActivity(DownloadInfoActivity.class, back).setup().get()
				.findViewById(R.id.downloadlistview);
		assertEquals(2, left.getCount());
	}

	@Test
	public void downloadOfAFolderUrlKeepsOnlyTheHeadersFileName() throws Exception {
		// Port 0 lets the system pick a free port, which is read back later through getAddress().
		HttpServer files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		files.createContext("/", x -> {
			x.getResponseHeaders().add("Content-Disposition", "attachment; filename=\"docs/Report.pdf\"");
			// A length of -1 sends no body, because only the headers matter here.
			x.sendResponseHeaders(200, -1);
			x.close();
		});
		files.start();
		Activity[] pages = { Robolectric.buildActivity(LasServiceActivity.class).setup().get(),
				Robolectric.buildActivity(LasNewsActivity.class).setup().get() };
		int[] webViews = { R.id.wvservices, R.id.wvnews };
		DownloadManager downloads = (DownloadManager) pages[0].getSystemService(Context.DOWNLOAD_SERVICE);
		for (int i = 0; i < pages.length; i++) {
			shadowOf((WebView) pages[i].findViewById(webViews[i])).getDownloadListener().onDownloadStart(
					"http://127.0.0.1:" + files.getAddress().getPort() + "/docs/", "", "", "application/pdf", 3);
			// Only the last segment of the header's file name is kept, in lower case, so
			// docs/Report.pdf lands as report.pdf in the public Downloads folder; nothing was
			// enqueued earlier in this test, so getRequest(i) matches page i from 0.
			assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "report.pdf"),
					new File(shadowOf(shadowOf(downloads).getRequest(i)).getDestination().getPath()));
		}
		files.stop(0);
	}

	@Test
	public void recordingServiceRestartedWithoutIntentRecordsNothing() {
		// A null intent, as a restarted service receives, must not produce the completion toast.
		Robolectric.buildService(WriteDownladDbService.class).create().get().onStartCommand(null, 0, 1);
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Does what the system does when download id has arrived (status, the file, the file's name as title of an
	 * untitled download, the broadcast), then runs the service the receiver starts.
	 */
	private static File complete(Application app, ShadowDownloadManager system, long id, String name) throws Exception {
		DownloadManager.Request request = system.getRequest(id);
		// The status is set before the broadcast so that the receiver finds the download
		// successful.
		shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		request.setTitle(name);
		File file = new File(shadowOf(request).getDestination().getPath());
		// createNewFile returning true shows that each download got a destination not already in
		// use.
		assertTrue(file.createNewFile());
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).setPackage(app.getPackageName())
				.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		// Idling the main looper delivers the broadcast to the app's receiver.
		shadowOf(Looper.getMainLooper()).idle();
		Intent service = shadowOf(app).getNextStartedService();
		// The receiver's service intent is run directly, because Robolectric records started
		// services without running them.
		Robolectric.buildService(WriteDownladDbService.class, service).create().startCommand(0, 1);
		// The toast shows the service has finished recording this download.
		assertEquals("下载完成", ShadowToast.getTextOfLatestToast());
		return file;
	}
}
