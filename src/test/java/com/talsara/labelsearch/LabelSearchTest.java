/*
 * Tests the label screen. It scans barcodes through MipcaActivityCapture using camera frames the
 * test builds, looks up the scanned numbers, opens scanned links, takes and shares a photo, and
 * runs in scan-only mode. frame paints a ZXing-encoded code into a raw preview buffer. scan feeds
 * that buffer to the scanner and hands the scanner's result back to the label screen. result opens
 * LabelQueryResultActivity and waits until it shows either content or a hint. MediaStand answers
 * the media provider's call so the photo flow gets back a file Uri.
 */
package com.talsara.labelsearch;

import static com.talsara.TestServer.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.talsara.R;
import com.talsara.TestServer;
import com.talsara.las.LasDetailViewActivity;
import com.talsara.webview.WebViewActivity;
import com.talsara.welcome.TalsaRaActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LabelSearchTest {

	/**
	 * The home screen's label image starts the label screen, which is then built from that intent.
	 */
	private static SearchByLabelActivity openFromHome() {
		TalsaRaActivity home = Robolectric.buildActivity(TalsaRaActivity.class).setup().get();
		home.findViewById(R.id.labelimg).performClick();
		return Robolectric.buildActivity(SearchByLabelActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
	}

	/** A 640x480 NV21 preview frame with the code ZXing draws for text painted black on white. */
	private static byte[] frame(BarcodeFormat format, String text) throws Exception {
		// Encodes the text into a 400x400 module matrix, which must fit inside the 640x480 frame.
		BitMatrix code = new MultiFormatWriter().encode(text, format, 400, 400);
		// An NV21 frame is a full-size luminance plane of 640*480 bytes followed by interleaved
		// chroma at a quarter of that resolution. This adds half as much again, 460800 bytes in
		// total.
		byte[] nv21 = new byte[640 * 480 * 3 / 2];
		// A luminance of 255 paints every pixel white.
		Arrays.fill(nv21, 0, 640 * 480, (byte) 255);
		// A chroma of 128 is neutral, so the frame carries no colour.
		Arrays.fill(nv21, 640 * 480, nv21.length, (byte) 128);
		for (int y = 0; y < code.getHeight(); y++)
			for (int x = 0; x < code.getWidth(); x++)
				if (code.get(x, y))
					nv21[(40 + y) * 640 + 120 + x] = 0;
		return nv21;
	}

	/** Taps scan; the camera hands the scanner a frame holding the code (null: Back instead); the result goes back. */
	private static void scan(SearchByLabelActivity label, BarcodeFormat format, String text) throws Exception {
		label.findViewById(R.id.scanlabelbt).performClick();
		// This intent is kept so the scanner can be built from it and its result delivered back
		// against it.
		Intent open = shadowOf(label).getNextStartedActivity();
		MipcaActivityCapture scanner = Robolectric.buildActivity(MipcaActivityCapture.class, open).setup().get();
		if (text == null) {
			scanner.onBackPressed();
		} else {
			SurfaceView preview = (SurfaceView) scanner.findViewById(R.id.preview_view);
			// Calling surfaceCreated on each registered callback is what makes the scanner set up
			// its camera.
			for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks())
				callback.surfaceCreated(preview.getHolder());
			// Reads the scanner's private mCamera field, the camera whose preview callback
			// receives the frame.
			Camera camera = ReflectionHelpers.getField(scanner, "mCamera");
			shadowOf(camera).invokePreviewCallback(frame(format, text));
		}
		// Whether a code was decoded or Back was pressed, the scanner must finish itself.
		assertTrue(scanner.isFinishing());
		// Delivers the scanner's result code and data to the label screen's onActivityResult,
		// matched to the original intent.
		shadowOf(label).receiveResult(open, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
	}

	private static LabelQueryResultActivity result(SearchByLabelActivity label, String digits) throws Exception {
		Intent next = shadowOf(label).getNextStartedActivity();
		// scan_result carries only the digits the label screen extracted from the scanned text.
		assertEquals(digits, next.getStringExtra("scan_result"));
		LabelQueryResultActivity result = Robolectric.buildActivity(LabelQueryResultActivity.class, next).setup().get();
		ViewGroup content = (ViewGroup) result.findViewById(R.id.labelbookdetailview);
		View hint = result.findViewById(android.R.id.text1);
		// The lookup is done when either details were added or the text1 hint became visible.
		TestServer.waitFor(() -> content.getChildCount() > 0 || hint.getVisibility() == View.VISIBLE);
		return result;
	}

	private static String hint(Activity result) {
		return ((TextView) result.findViewById(android.R.id.text1)).getText().toString();
	}

	private static View rowWithText(ViewGroup rows, String title) {
		for (int i = 0; i < rows.getChildCount(); i++)
			if (text(rows.getChildAt(i)).equals(title + "\n"))
				return rows.getChildAt(i);
		throw new AssertionError("no row " + title);
	}

	@Test
	public void scannedCodeIsLookedUp() throws Exception {
		TestServer.start();
		SearchByLabelActivity label = openFromHome();

		// A full EAN-13 ISBN shows the title and publisher but no call number or ID labels.
		scan(label, BarcodeFormat.EAN_13, "9787302523451");
		LabelQueryResultActivity result = result(label, "9787302523451");
		View content = result.findViewById(R.id.labelbookdetailview);
		String shown = text(content);
		assertTrue(shown, shown.contains("标题:  Java程序设计教程") && shown.contains("出版社:  清华大学出版社"));
		assertTrue(shown, !shown.contains("索书号") && !shown.contains("ID:"));
		ImageView cover = (ImageView) content.findViewById(R.id.labelresult_img);
		TestServer.waitFor(() -> ((BitmapDrawable) cover.getDrawable()).getBitmap().getWidth() == 120);
		// The on-shelf row opens holdings for the scanned ISBN through the lasisn extra.
		rowWithText((ViewGroup) content.findViewById(R.id.serviceaccess_layout), result.getString(R.string.onshelf_access)).performClick();
		Intent holdings = shadowOf(result).getNextStartedActivity();
		assertEquals(LasDetailViewActivity.class.getName(), holdings.getComponent().getClassName());
		assertEquals("9787302523451", holdings.getStringExtra("lasisn"));
		content.findViewById(R.id.sharecontent).performClick();
		assertTrue(shadowOf(result).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT).startsWith("标题:Java程序设计教程\n"));
		content.findViewById(R.id.doubanread).performClick();
		// The third button opens a book page addressed by the ISBN.
		assertEquals("http://book.douban.com/isbn/9787302523451", shadowOf(result).getNextStartedActivity().getStringExtra("online_url"));

		// The prefix and hyphens are dropped, leaving 7302523452, a 10-digit ISBN that finds the
		// same book.
		scan(label, BarcodeFormat.CODE_128, "ISBN 7-302-52345-2");
		assertTrue(text(result(label, "7302523452").findViewById(R.id.labelbookdetailview)).contains("Java程序设计教程"));
		// An ISSN reduces to its 8 digits, 10001234, and finds a journal.
		scan(label, BarcodeFormat.CODE_128, "ISSN 1000-1234");
		assertTrue(text(result(label, "10001234").findViewById(R.id.labelbookdetailview)).contains("计算机学报"));
		// With 12 digits, ZXing's EAN-13 encoder appends the check digit, so the scanner reports
		// 9787111123453. No record matches it, so the msg_nolabelresouce hint shows.
		scan(label, BarcodeFormat.EAN_13, "978711112345");
		assertEquals(label.getString(R.string.msg_nolabelresouce), hint(result(label, "9787111123453")));
		// Six digits form neither an ISBN nor an ISSN, so the isnerror hint shows.
		scan(label, BarcodeFormat.CODE_128, "123456");
		assertEquals(label.getString(R.string.isnerror), hint(result(label, "123456")));

		// A QR code with a web link asks first. The positive button opens WebViewActivity, which
		// loads the link as scanned.
		scan(label, BarcodeFormat.QR_CODE, "http://www.library.example/guide");
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent web = shadowOf(label).getNextStartedActivity();
		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, web).setup().get();
		assertEquals("http://www.library.example/guide", shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());

		// A blank QR payload gives only the scanerror toast.
		scan(label, BarcodeFormat.QR_CODE, " ");
		assertEquals(label.getString(R.string.scanerror), ShadowToast.getTextOfLatestToast());
		// Clears the toast record so the Back check below can prove that no toast was shown.
		ShadowToast.reset();
		scan(label, null, null);
		assertNull(shadowOf(label).getNextStartedActivity());
		assertNull(ShadowToast.getLatestToast());
	}

	/** Stands in for the device's media store: the app targets SDK 22, so Android has the camera's file scanned first. */
	public static class MediaStand extends ContentProvider {
		/**
		 * Answers any call by wrapping the arg path in a file Uri under EXTRA_STREAM. The other
		 * methods do nothing.
		 */
		@Override public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String s, String[] a) { return 0; }
	}

	@Test
	public void photoIsShownAndShared() throws Exception {
		// Registers MediaStand under the media authority so the screen's calls reach it.
		Robolectric.setupContentProvider(MediaStand.class, "media");
		SearchByLabelActivity label = openFromHome();
		View explain = label.findViewById(R.id.scanimgexplay);
		ImageView photo = (ImageView) label.findViewById(R.id.shareimage);
		// The same flow runs twice. The positive button shares the photo, the negative button
		// shares nothing, and both restore the explanation view.
		for (int button : new int[] { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE }) {
			label.findViewById(R.id.picsharebt).performClick();
			Intent camera = shadowOf(label).getNextStartedActivity();
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
			Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			// The camera writes to camera.jpg. The test acts as the camera by writing a 40x30 JPEG
			// to that path before returning.
			assertEquals("camera.jpg", output.getLastPathSegment());
			try (FileOutputStream out = new FileOutputStream(new File(output.getPath()))) {
				Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
			// RESULT_OK with null data works because the screen reads the photo from the output
			// Uri it chose itself.
			shadowOf(label).receiveResult(camera, Activity.RESULT_OK, null);
			assertEquals(View.GONE, explain.getVisibility());
			assertEquals(View.VISIBLE, photo.getVisibility());
			assertEquals(40, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
			((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(button).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			Intent share = shadowOf(label).getNextStartedActivity();
			if (button == DialogInterface.BUTTON_POSITIVE) {
				assertEquals("image/jpg", share.getType());
				// The share stream is the very Uri the camera wrote to.
				assertEquals(output, share.getParcelableExtra(Intent.EXTRA_STREAM));
			} else {
				assertNull(share);
			}
			// Whichever button was pressed, the screen returns to its explanation and hides the
			// photo.
			assertEquals(View.VISIBLE, explain.getVisibility());
			assertEquals(View.GONE, photo.getVisibility());
		}
	}

	@Test
	public void scanOnlyModeOpensTheScannerOnce() throws Exception {
		// MODE_ONLYSCAN opens the scanner as soon as the screen is set up.
		Intent open = new Intent().putExtra("labelmode", SearchByLabelActivity.MODE_ONLYSCAN);
		ActivityController<SearchByLabelActivity> controller = Robolectric.buildActivity(SearchByLabelActivity.class, open).setup();
		Intent scanner = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(MipcaActivityCapture.class.getName(), scanner.getComponent().getClassName());
		// A cancelled scan delivered while the screen is stopped, followed by restart and resume,
		// must not reopen the scanner.
		controller.pause().stop();
		shadowOf(controller.get()).receiveResult(scanner, Activity.RESULT_CANCELED, null);
		controller.restart().resume();
		assertNull(shadowOf(controller.get()).getNextStartedActivity());
	}

	@Test
	public void secureLinkIsOfferedForOpening() throws Exception {
		SearchByLabelActivity label = openFromHome();
		// An https link gets the same dialog, and the positive button passes it on as online_url.
		scan(label, BarcodeFormat.QR_CODE, "https://library.example/guide");
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("https://library.example/guide", shadowOf(label).getNextStartedActivity().getStringExtra("online_url"));
	}

	@Test
	public void cameraPhotoIsShownAtScreenSize() throws Exception {
		Robolectric.setupContentProvider(MediaStand.class, "media");
		SearchByLabelActivity label = openFromHome();
		label.findViewById(R.id.picsharebt).performClick();
		Intent camera = shadowOf(label).getNextStartedActivity();
		try (FileOutputStream out = new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
			// A 4000x3000 photo, far larger than the screen.
			Bitmap.createBitmap(4000, 3000, Bitmap.Config.RGB_565).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(label).receiveResult(camera, Activity.RESULT_OK, null);
		int shown = ((BitmapDrawable) ((ImageView) label.findViewById(R.id.shareimage)).getDrawable()).getBitmap().getWidth();
		// The shown bitmap is scaled to the screen: its width stays under twice the display
		// height, whereas the file is 4000 wide.
		assertTrue("width " + shown, shown < 2 * label.getResources().getDisplayMetrics().heightPixels);
	}
}
