/*
 * Lists a user's borrowed items with a numbered title, an author line and a due-date line, and
 * lets the user renew an item after confirming in a dialog. Confirming calls doRenew, which shows
 * a progress dialog and starts a thread. That thread builds the renew request from the stored user
 * id and the item's barcode, fetches it with HttpURLConnection and parses the response into
 * mRenewResult. Results come back through mHandler: message 27 passes the parsed result to
 * doActionAfterRenewEnd, and message 7 carries an error text to show. mProgressDialog and
 * mRenewResult are shared between the worker thread and the handler.
 */
package com.talsara.adapter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.talsara.R;
import com.talsara.datainfo.LasBorrowInfo;
import com.talsara.dataparse.LasUserInfoParse;
import com.talsara.resultlist.LasRenewResult;
import com.talsara.utils.UtilTool;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class LasBorrowAdapter extends BaseAdapter {

	private static final String TAG = "LasBorrowAdapter";
	private Context mContext;
	private List<LasBorrowInfo> mLasBorrowInfo;
	/**
	 * Written on the renew thread before message 27 is sent, and read only when that message is
	 * handled.
	 */
	private LasRenewResult mRenewResult;
	private LayoutInflater mInflater;
	/**
	 * Created anew by initProgressDialog for each renewal, and dismissed by either outcome in the
	 * handler.
	 */
	private ProgressDialog mProgressDialog;
	/**
	 * Bound to the looper of the thread that constructs the adapter, so both cases run there and
	 * can safely show dialogs and toasts.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int messageType = msg.what;

			switch (messageType) {
			
			// The renew response has been parsed: check it for an error code, or report the new
			// due date.
			case 27:
				doActionAfterRenewEnd();
				break;
				
			// Shared failure path for network errors and for a server-reported error code. It
			// closes the spinner and shows the carried text, or the renewfail string when
			// checkInputValid rejects that text.
			case 7:
				mProgressDialog.dismiss();
				String errorCode = msg.obj.toString();
				if(UtilTool.checkInputValid(errorCode))
				{
					Toast.makeText(mContext, errorCode, Toast.LENGTH_SHORT).show();
				}
				else
					Toast.makeText(mContext,
                            R.string.renewfail, Toast.LENGTH_SHORT).show();
				
				break;

			default:
				;
			}
		}

	};

	public LasBorrowAdapter(Context context,
			List<LasBorrowInfo> lasDataDetail) {
		this.mContext = context;
		this.mLasBorrowInfo = lasDataDetail;
		this.mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return (mLasBorrowInfo == null) ? 0 : mLasBorrowInfo.size();
	}

	@Override
	public Object getItem(int position) {
		return (mLasBorrowInfo == null) ? null : mLasBorrowInfo.get(position);
	}

	@Override
	public long getItemId(int position) {
		return (mLasBorrowInfo == null) ? 0 : position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LasUserBorrowHolder lasUserBorrowView = null;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.lasuser_borrowitem, null);
			lasUserBorrowView = new LasUserBorrowHolder();
			lasUserBorrowView.title_tv = (TextView) convertView
					.findViewById(R.id.article_title);
			lasUserBorrowView.author_tv = (TextView) convertView
					.findViewById(R.id.article_author);
			lasUserBorrowView.returntime_tv = (TextView) convertView
					.findViewById(R.id.article_returntime);
			lasUserBorrowView.reborrow_tv = (TextView) convertView
					.findViewById(R.id.article_reborrow);
			convertView.setTag(lasUserBorrowView);
		} else {
			lasUserBorrowView = (LasUserBorrowHolder) convertView.getTag();
		}
		// Numbering starts at 1: position 0 is shown as "1. " followed by the title.
		int titlePosition = position + 1;
		final LasBorrowInfo itemData = mLasBorrowInfo
				.get(position);
		String lasBorrowTitle = "";
		String lasBorrowAuthor = "";
		String lasBorrowReturnTime = "";
		if (itemData != null) {
			try {
				lasBorrowTitle = new StringBuilder().append(titlePosition)
						.append(". ")
						.append(UtilTool.convertInputString(itemData.getTitle()))
						.toString();
				// Author and due date are each prefixed with a label string from resources.
				lasBorrowAuthor = new StringBuilder()
						.append(mContext
								.getString(R.string.article_author))
						.append(UtilTool.convertInputString(itemData
								.getAuthor())).toString();
				lasBorrowReturnTime = new StringBuilder()
						.append(mContext
								.getString(R.string.article_shouldreturntime))
						.append(UtilTool.convertInputString(itemData
								.getShouldreturntime())).toString();
			} catch (Exception e) {
				lasBorrowTitle = "";
				lasBorrowAuthor = "";
			}

		}
		lasUserBorrowView.title_tv.setText(lasBorrowTitle);
		lasUserBorrowView.author_tv.setText(lasBorrowAuthor);
		lasUserBorrowView.returntime_tv.setText(lasBorrowReturnTime);
		// A new listener is set on every bind, so a recycled row renews the item now at this
		// position, captured as itemData.
		lasUserBorrowView.reborrow_tv
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								mContext);
						builder.setTitle(R.string.lasreborrow);
						builder.setMessage(R.string.lasreborrowcontent);
						builder.setNegativeButton(android.R.string.cancel,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
						builder.setPositiveButton(android.R.string.ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										// Renewal starts only after the user confirms.
										doRenew(itemData);
									}
								});
						AlertDialog dialog = builder.create();
						dialog.show();
					}

				});
		return convertView;
	}

	private void doRenew(final LasBorrowInfo lasBorrowInfo) {
		// The dialog is created and shown on the calling thread before the worker starts, so the
		// handler has one to dismiss when a result arrives.
		initProgressDialog();
		new Thread() {
			public void run() {
				// The request carries the borrower id from preferences and the item's barcode as
				// query parameters. If no id is stored, the request is still sent, with an empty
				// bor-id.
				String lasRenewUrl = "http://opac.las.ac.cn/X?op=renew&library=CAS50&bor-id="
						+ getUserBorrowId()
						+ "&item_barcode="
						+ lasBorrowInfo.getBarcode()
						+ "&CON_LNG=chi";
				pullLasNenewXmlInfo(lasRenewUrl);
			}
		}.start();
	}

	/**
	 * Runs on the worker thread. A successful parse ends in message 27. Every other outcome sends
	 * message 7 with a string resource chosen by status code: 502, 504, 500 and 404 each have
	 * their own text, and any other code gets the generic network error.
	 */
	private void pullLasNenewXmlInfo(String renewUrl) {

		// One Message is prepared up front and filled in by whichever error branch runs.
		Message errorMsg = new Message();
		try {

			URL url = new URL(renewUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			int responseCode = conn.getResponseCode();

			if (responseCode == HttpURLConnection.HTTP_OK) {
				InputStream is = conn.getInputStream();
				try {
					// The parsed result is stored before message 27 is posted, so the handler
					// reads this response and not an older one.
					mRenewResult = LasUserInfoParse.parseNenewInfo(is);
					sendMsg(27);
				} catch (Throwable e) {
					e.printStackTrace();
					errorMsg.what = 7;
					errorMsg.obj = mContext.getString(R.string.networkerror);
					mHandler.sendMessage(errorMsg);
				} finally {
					is.close();
				}

			} else if (responseCode == HttpURLConnection.HTTP_BAD_GATEWAY) {

				errorMsg.what = 7;
				errorMsg.obj = mContext.getString(R.string.badgateerror);
				mHandler.sendMessage(errorMsg);
			} else if (responseCode == HttpURLConnection.HTTP_GATEWAY_TIMEOUT) {
				errorMsg.what = 7;
				errorMsg.obj = mContext.getString(R.string.gatewaytimeout);
				mHandler.sendMessage(errorMsg);
			} else if (responseCode == HttpURLConnection.HTTP_INTERNAL_ERROR) {
				errorMsg.what = 7;
				errorMsg.obj = mContext.getString(R.string.internalservererror);
				mHandler.sendMessage(errorMsg);
			} else if (responseCode == HttpURLConnection.HTTP_NOT_FOUND) {
				errorMsg.what = 7;
				errorMsg.obj = mContext.getString(R.string.netresourcenotfound);
				mHandler.sendMessage(errorMsg);
			} else {
				errorMsg.what = 7;
				errorMsg.obj = mContext.getString(R.string.networkerror);
				mHandler.sendMessage(errorMsg);
				Log.e(TAG, "conn error: error is: " + responseCode);

			}
			conn.disconnect();
		} catch (Exception e) {
			Log.e(TAG, "e: " + e);
			errorMsg.what = 7;
			errorMsg.obj = mContext.getString(R.string.networkerror);
			mHandler.sendMessage(errorMsg);
		}
	}

	private void sendMsg(int msgType) {

		Message msg = new Message();
		msg.what = msgType;
		mHandler.sendMessage(msg);
	}

	/**
	 * Used to forward a server error code, so that the handler's case 7 shows it as the toast
	 * text.
	 */
	private void sendMsg(int msgType, String info) {
		Message msg = new Message();
		msg.what = msgType;
		msg.obj = info;
		mHandler.sendMessage(msg);
	}

	/**
	 * Runs on the handler's thread. A valid error code in the parsed result is sent on through
	 * message 7, which dismisses the spinner there. Otherwise the spinner is dismissed here and a
	 * toast shows the renewsuccess text followed by getDuedate().
	 */
	private void doActionAfterRenewEnd() {

		String errorCode = mRenewResult.getErrorCode();
		if(UtilTool.checkInputValid(errorCode))
			sendMsg(7,errorCode);
		else
		{
			mProgressDialog.dismiss();
			String renewSuccessHint = new StringBuilder()
					.append(mContext.getString(R.string.renewsuccess))
					.append(mRenewResult.getDuedate()).toString();
			Toast.makeText(mContext, renewSuccessHint, Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Reads the id from the private las_userinfo preferences, and returns an empty string when
	 * none is stored.
	 */
	private String getUserBorrowId() {
		SharedPreferences sharePreference = mContext.getSharedPreferences(
				"las_userinfo", Context.MODE_PRIVATE);
		String borrowId = sharePreference.getString(
				"userid", "");
		return borrowId;
	}
	
	private void initProgressDialog()
	{
		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setTitle(R.string.renew);
		mProgressDialog.setMessage(mContext.getString(R.string.renewhint));
		mProgressDialog.setIndeterminate(false);
		mProgressDialog.show();
	}
	private class LasUserBorrowHolder {
	
		TextView title_tv;
		TextView author_tv;
		TextView returntime_tv;
		TextView reborrow_tv;
	}
}
