/*
 * Lets the user either scan a label or take a photo to share, and sends each result on. The scan
 * button starts MipcaActivityCapture for a result. In onActivityResult, a scanned value that looks
 * like a web address goes to WebViewActivity after a confirm dialog, and any other value is
 * filtered by UtilTool.filter and passed to LabelQueryResultActivity under "scan_result". The
 * photo button asks the camera app to write camera.jpg in external storage; on success the photo
 * is shown with a share dialog, and setShareImagAfterOpe restores the screen afterward. onResume
 * reads a "labelmode" extra that can start a scan at once.
 */
package com.talsara.labelsearch;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.talsara.R;
import com.talsara.params.TalsaRaParams;
import com.talsara.utils.UtilTool;
import com.talsara.webview.WebViewActivity;

import java.io.File;

public class SearchByLabelActivity extends Activity {
	private static final String TAG = "SearchByLabelActivity";

	private Context mContext;
	/**
	 * Request codes that onActivityResult switches on to tell a scan result (1) from a photo
	 * result (2).
	 */
	private static final int SCANNIN_GREQUEST_CODE = 1;
	private static final int TAKEPIC_CODE = 2;
	private View mTitleView;
	private TextView mTitleViewText;
	private LinearLayout mScanExplainLay;
	private Button mScanLabelBtn;
	private Button mTakePicShareBtn;
	private LinearLayout mButtonsView;

	/**
	 * Values of the "labelmode" extra read in onResume; any other value matches no case in the
	 * switch, so only the buttons are shown.
	 */
	public final static int MODE_ONLYSCAN = 0;
	public final static int MODE_ONLYPIC = 1;
	public final static int MODE_NORMAL = 2;
	/**
	 * Set only in onResume, which replaces this starting value before the mode is read.
	 */
	private int mMode = MODE_NORMAL;
	private ImageView mShareImageView;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;

		// 视图渲染
		setContentView(R.layout.search_by_label);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		mTitleView = findViewById(R.id.titlebar);
		mTitleViewText = (TextView) mTitleView.findViewById(R.id.titlename);
		mTitleViewText.setText(R.string.search_barcode);

		mScanExplainLay = (LinearLayout) findViewById(R.id.scanimgexplay);
		mScanLabelBtn = (Button) findViewById(R.id.scanlabelbt);
		mTakePicShareBtn = (Button) findViewById(R.id.picsharebt);
		mShareImageView = (ImageView) findViewById(R.id.shareimage);
		mButtonsView = (LinearLayout) findViewById(R.id.labelfun);

		// 事件响应处理
		mScanLabelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.e(TAG, "scan onClick");
				doScanAction();

			}
		});

		mTakePicShareBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.e(TAG, "take pic onclick");
				doTakePicAction();
			}
		});
	}

	private void doScanAction() {
		Intent intent = new Intent();
		intent.setClass(mContext, MipcaActivityCapture.class);
		// If the capture activity is already in the task, the activities above it are cleared and
		// that instance gets the intent, so repeated scans do not stack copies.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
	}

	private void doTakePicAction() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// With EXTRA_OUTPUT the camera app writes the full photo to this fixed file, replacing the
		// previous one. That is why onActivityResult reads the file rather than the returned
		// intent. The share intent names the same path, so all three places must name the same
		// file.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
				Environment.getExternalStorageDirectory(), "camera.jpg")));
		intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
		startActivityForResult(intent, TAKEPIC_CODE);
	}

	// 扫码、拍照后的处理
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		Log.e(TAG, "onActivityResult: " + requestCode + " resultCode: "
				+ resultCode);
		// Results with other request codes, and any result that is not RESULT_OK, do nothing.
		switch (requestCode) {
		case TAKEPIC_CODE: {
			if (resultCode == RESULT_OK) {
				mScanExplainLay.setVisibility(View.GONE);
				// The photo is decoded at about the screen's size, as a full camera image can take
				// more memory than a bitmap may have. decodeFile returns null if the file cannot be
				// decoded; the view then shows nothing, but the share dialog still appears.
				String photoPath = (new File(Environment.getExternalStorageDirectory(),
						"camera.jpg")).getAbsolutePath();
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(photoPath, options);
				// Example: a 4000x3000 photo on a 1080x1920 screen gives 4000 / 1920 = 2 by
				// integer division, so the bitmap is 2000x1500. A photo smaller than the screen,
				// or an unreadable one whose bounds come back as -1, gives 0 or less, which is
				// raised to 1.
				options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight)
						/ Math.max(getResources().getDisplayMetrics().widthPixels,
								getResources().getDisplayMetrics().heightPixels));
				options.inJustDecodeBounds = false;
				mShareImageView.setImageBitmap(BitmapFactory.decodeFile(photoPath, options));
				mShareImageView.setVisibility(View.VISIBLE);
				AlertDialog.Builder shareAlert = new AlertDialog.Builder(
						mContext);
				shareAlert.setTitle(R.string.sharepictitle);
				shareAlert.setMessage(R.string.sharepiccontent);
				shareAlert.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								Intent sharePicIntent = new Intent(
										Intent.ACTION_SEND);
								sharePicIntent.putExtra(
										Intent.EXTRA_STREAM,
										Uri.fromFile(new File(
												Environment
														.getExternalStorageDirectory(),
												"camera.jpg")));
								sharePicIntent.setType("image/jpg");
								startActivity(sharePicIntent);
								// The share chooser is started before the preview is hidden. Both
								// dialog buttons end by restoring the explanation layout.
								setShareImagAfterOpe();
							}
						});
				shareAlert.setNegativeButton(android.R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								setShareImagAfterOpe();
							}
						});
				shareAlert.create().show();
			}
			break;
		}
		case SCANNIN_GREQUEST_CODE:
			if (resultCode == RESULT_OK) {
				// Expects the scanner to return an intent with extras under the key
				// TalsaRaParams.LABELSCAN_RESULT.
				String scanResult = data.getExtras()
						.getString(TalsaRaParams.LABELSCAN_RESULT);
				boolean isNet = false;
				// A null or blank value shows the scan error toast and opens nothing.
				if (null == scanResult || scanResult.trim().length() <= 0) {
					Toast.makeText(getApplicationContext(), R.string.scanerror,
							Toast.LENGTH_SHORT).show();
				} else {
					if (scanResult.toLowerCase().contains("http:")
							|| scanResult.toLowerCase().contains("https:")
							|| scanResult.toLowerCase().contains("www.")) {
						isNet = true;
					}
					if (isNet) {
						// Copied to a final local so the dialog listener can read it; the
						// unfiltered scan text is what the web view receives.
						final String netAddress = scanResult;
						AlertDialog.Builder alertbu = new AlertDialog.Builder(
								mContext);
						alertbu.setTitle(R.string.opennettitle);
						alertbu.setMessage(getString(R.string.opennetaction)
								+ netAddress);

						alertbu.setPositiveButton(android.R.string.ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										Intent onLineIntent = new Intent();
										onLineIntent
												.setClass(mContext, WebViewActivity.class);
										onLineIntent.putExtra("online_url", netAddress);
										mContext.startActivity(onLineIntent);
									}

								});

						alertbu.setNegativeButton(android.R.string.cancel,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// The dialog closes either way; cancel opens nothing.
										dialog.dismiss();
									}

								});
						alertbu.create().show();
					} else {
						Intent scanResultIntent = new Intent(mContext,
								LabelQueryResultActivity.class);
						// Only values that are not addresses are filtered. The blank check is
						// repeated on the filtered value, so an empty result from UtilTool.filter
						// shows the scan error instead of opening the query screen.
						scanResult = UtilTool.filter(scanResult);
						Log.e(TAG, "scanResult: " + scanResult);
						scanResultIntent.putExtra("scan_result",
								scanResult);
						if (scanResult.trim().isEmpty()) {
							Toast.makeText(getApplicationContext(),
									R.string.scanerror, Toast.LENGTH_SHORT)
									.show();
						} else {
							startActivity(scanResultIntent);
						}
					}
				}
			}
			break;
		}
	}

	/**
	 * Returns the screen to its state before a photo: the explanation is visible, the preview is
	 * hidden, and the preview drops its reference to the decoded bitmap.
	 */
	private void setShareImagAfterOpe() {
		mScanExplainLay.setVisibility(View.VISIBLE);
		mShareImageView.setVisibility(View.GONE);
		mShareImageView.setImageDrawable(null);
	}

	@Override
	public void onPause() {
		super.onPause();
		// StatService.onPause here is paired with StatService.onResume in onResume.
		StatService.onPause(this);
		Log.e(TAG, "onPause");
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.e(TAG, "onStop release carema");
	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
		// The mode is reread on every resume. MODE_ONLYSCAN launches the scanner once per start of
		// the screen: the extra is dropped, so later resumes, such as the return from the scanner,
		// show the normal screen. MODE_ONLYPIC behaves like MODE_NORMAL here.
		mMode = getIntent().getIntExtra("labelmode", MODE_NORMAL);
		Log.e(TAG, "onResume mMode: " + mMode);
		// The buttons are shown on every resume, whatever the mode.
		mButtonsView.setVisibility(View.VISIBLE);
		switch (mMode) {
		case MODE_NORMAL:
			break;
		case MODE_ONLYPIC:
			break;
		case MODE_ONLYSCAN:
			getIntent().removeExtra("labelmode");
			doScanAction();
			break;
		}
	}

	/**
	 * Opens the default camera with Camera.open(). Any exception is logged and null is returned,
	 * so a caller must check for null and release a camera it does get.
	 */
	public static Camera getCameraInstance() {
		Camera c = null;
		try {
			c = Camera.open();
		} catch (Exception e) {
			// Camera is not available (in use or does not exist)
			Log.e(TAG, "error is: " + e);
		}
		return c;
	}

}
