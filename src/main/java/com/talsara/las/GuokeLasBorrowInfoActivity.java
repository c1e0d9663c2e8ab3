/*
 * Shows a library card holder either a login form or an account screen listing their loans and
 * holds, and lets them renew a loan. On each resume, constructLasUserView reads saved credentials
 * from the "las_userinfo" preferences. If both the card number and password are present, it
 * inflates the account layout and fetches borrow data; otherwise it shows the login form. Every
 * HTTP request runs on a plain worker thread, which reports only by posting integer codes to
 * mHandler on the main thread: 24/25 for login, 26 then 6/7/8 for borrow data, and 27/28 for
 * renewal. Shared fields carry the parsed results from the worker to the handler, so each field is
 * written before its code is posted.
 */
package com.talsara.las;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.talsara.R;
import com.talsara.datainfo.LasBorrowInfo;
import com.talsara.datainfo.LasReserveInfo;
import com.talsara.datainfo.LasUserInfo;
import com.talsara.dataparse.LasUserInfoParse;
import com.talsara.resultlist.LasBorrowResult;
import com.talsara.resultlist.LasRenewResult;
import com.talsara.utils.UtilTool;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * One listener serves the buttons of both layouts; onClick dispatches on view id, so it only
 * reacts to views bound from the layout that is currently set.
 */
public class GuokeLasBorrowInfoActivity extends Activity implements View.OnClickListener {

	private static final String TAG = "GuokeLasBorrowInfoActivity";

	/**
	 * Set to this activity in onCreate and read by worker threads for strings, and by dialogs and
	 * toasts; it must be set before any request starts.
	 */
	private static Context mContext;

	/**
	 * Filled by dealWithBorrowInfo from mLasBorrowResult; when it is null or empty,
	 * setBorrowInfoLayout adds nothing.
	 */
	private List<LasBorrowInfo> mLasBorrowDetail;

	/**
	 * Filled alongside mLasBorrowDetail; when it is null or empty, the reserve section is skipped.
	 */
	private List<LasReserveInfo> mReserveDetail;

	/**
	 * Created once in onCreate and shared by the login and borrow-loading flows; shown by message
	 * 24 or initGuokeLasBorrowView, and dismissed by 6, 7, 8 or a failed 25.
	 */
	private ProgressDialog mProgressDialog;
	
	/**
	 * Replaced by every doRenew call; dismissed by case 28 or by a successful renewal in
	 * doActionAfterRenewEnd.
	 */
	private ProgressDialog mReNewProgressDialog;

	/**
	 * Bound only by initGuokeLasBorrowView, so case 7 first checks whether the account layout is
	 * the current one.
	 */
	private TextView mErrorTextView;

	/**
	 * Starts as an empty object so the catch block in doPullUserInfoXml can call setError before
	 * any parse has replaced it; case 25 reads its error and profile fields.
	 */
	private LasUserInfo mUserInfoResult = new LasUserInfo();

	/**
	 * Written by the borrow worker thread before it posts 26; read on the main thread by
	 * dealWithBorrowInfo.
	 */
	private LasBorrowResult mLasBorrowResult;

	/**
	 * The card number and password come either from preferences via getUserInfo or from the login
	 * form in onClick; the auth and borrow URLs are built from them.
	 */
	private String mUserNo;

	private String mUserPwd;
        
        /**
         * Profile values shown by setUserInfoLay; they are loaded from preferences or copied from
         * mUserInfoResult after login.
         */
        private String mUserName;

        private String mUserAddress;
        
        private String mUserDateFrom;
        
        private String mUserDateTo;

	private LinearLayout mUserInfoLayout;

	private LinearLayout mBorrowInfoLayout;

	private LinearLayout mReserveInfoLayout;
	
	private LinearLayout mFunctionLayout;
	
	private Button mClearButton;

	/**
	 * Bound only while the login layout is shown; read by the login button and cleared by the
	 * clear button.
	 */
	EditText mUserNoEditText;

	EditText mUserpwdEditText;
	
	/**
	 * Set by pullLasNenewXmlInfo before it posts 27; doActionAfterRenewEnd reads its error code
	 * and due date.
	 */
	private LasRenewResult mRenewResult;

	/**
	 * Created with the activity on the main thread, so every case below runs there; worker threads
	 * change the UI only by posting these codes.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			int messageType = msg.what;

			switch (messageType) {

			// 借阅信息获取完成，没有已借或预约图书
			case 6:

				// Code 6 means neither loans nor holds were returned; the user rows are still
				// built, while the borrow and reserve builders return early on empty lists.
				mProgressDialog.dismiss();

				setUserInfoLay();

				setBorrowInfoLayout();

				setReserveInfoLayout();
                                
                                mFunctionLayout.setVisibility(View.VISIBLE);

				break;

			// 显示错误信息
			case 7:

				// For code 7, msg.obj carries an already localized error text.
				mProgressDialog.dismiss();

				// 登录页面没有错误信息栏，和登录失败一样用Toast提示
				if (findViewById(R.id.lasborrowerror) == null) {

					// Breaking here avoids touching mErrorTextView, which is only bound on the
					// account layout.
					Toast.makeText(mContext, msg.obj.toString(), Toast.LENGTH_SHORT).show();

					break;
				}

				mErrorTextView.setVisibility(View.VISIBLE);

				String errorMsgInfo = msg.obj.toString();

				mErrorTextView.setText(errorMsgInfo);

				break;
				
			// 借阅信息获取完成，有已借或预约图书
			case 8:
				
				mProgressDialog.dismiss();

				// Hides any error text left over from an earlier failed fetch before the data
				// sections are filled.
				mErrorTextView.setVisibility(View.GONE);

				setUserInfoLay();

				setBorrowInfoLayout();

				setReserveInfoLayout();
				
				mFunctionLayout.setVisibility(View.VISIBLE);
				
				break;

			// 开始校验用户信息
			case 24:

				// Posted by the login thread just before its request, so the spinner covers the
				// network wait.
				mProgressDialog.show();

				break;

			// 用户信息校验结束
			case 25:

				// Code 25 arrives either after a successful parse or from the network catch block
				// with setError filled in; non-200 responses come as code 7 instead.
				String errorInfo = mUserInfoResult.getError();

				// When checkInputValid accepts the error text, login is treated as failed; only
				// this branch dismisses the dialog.
				if (UtilTool.checkInputValid(errorInfo)) {

					mProgressDialog.dismiss();

					Toast.makeText(mContext, getText(R.string.loginfail),
							Toast.LENGTH_SHORT).show();

				} else {
					
					// On success, the dialog stays up on purpose: constructLasUserView goes on to
					// load borrow data, and code 6, 7 or 8 dismisses it later.
					Toast.makeText(mContext, getText(R.string.loginsuccess),
							Toast.LENGTH_SHORT).show();

					SharedPreferences userInfo;

					userInfo = getSharedPreferences(
							"las_userinfo",
							Context.MODE_PRIVATE);

					SharedPreferences.Editor editor = userInfo.edit();
                                        
                                        mUserName = mUserInfoResult.getName();
                                        
                                        mUserAddress = mUserInfoResult.getHomelibrary();
                                        
                                        mUserDateFrom = mUserInfoResult.getDateFrom();
                                        
                                        mUserDateTo = mUserInfoResult.getDateTo();

					// These keys must match getUserInfo, the clear button and getUserBorrowId;
					// "userid" from the auth response is what renewal requests send, not the typed
					// card number.
					editor.putString("user", mUserNo);
					
					editor.putString("pwd", mUserPwd);
					
					editor.putString("username", mUserName);
					
					editor.putString("address", mUserAddress);
					
					editor.putString("datefrom", mUserDateFrom);
					
					editor.putString("dateto", mUserDateTo);
					
					editor.putString("userid", mUserInfoResult.getUserId());

					// The values are committed before constructLasUserView reloads them through
					// getUserInfo and picks the account layout because user and pwd are now
					// non-empty.
					editor.commit();

					Toast.makeText(mContext, getText(R.string.loginsuccess),
							Toast.LENGTH_SHORT).show();

					// 登录成功之后显示给用户借书信息
					constructLasUserView();

				}

				break;
				
			// 借阅信息下载完成，开始处理
			case 26:
				
				// The parse already ran on the worker; here the result is split into lists on the
				// main thread, which then posts 6, 7 or 8.
				dealWithBorrowInfo();
				
				break;
				
			// 续借请求结束
			case 27:
				
				doActionAfterRenewEnd();
				
				break;
				
			// 续借失败
			case 28:
				
				mReNewProgressDialog.dismiss();
				
				// Shows the carried text when checkInputValid accepts it, otherwise the generic
				// renewfail string; sendMsg(28) without text leaves obj null.
				String errorCode = (String) msg.obj;
				
				if(UtilTool.checkInputValid(errorCode)) {
					
					Toast.makeText(mContext, errorCode, Toast.LENGTH_SHORT).show();
					
				}else {
				
				Toast.makeText(mContext, R.string.renewfail, Toast.LENGTH_SHORT).show();
				
				}
				
				break;

			default:
				break;
			}

		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Must come before initProgressDialog, which builds the dialog and its message from
		// mContext.
		mContext = this;

		// The dialog is only created here; showing it is left to the login and borrow flows.
		initProgressDialog();

	}

	@Override
	public void onPause() {
		super.onPause();
		// StatService.onPause here pairs with StatService.onResume in onResume.
		StatService.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
		
		// Every resume rebuilds the screen from preferences, so returning to the activity
		// re-checks the credentials and fetches borrow data again.
		constructLasUserView();
	}

	private void initProgressDialog() {

		mProgressDialog = new ProgressDialog(mContext);

		// 设置进度条风格，风格为圆形，旋转的
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

		// 设置ProgressDialog 标题
		mProgressDialog.setTitle(R.string.loadtitle);

		// 设置ProgressDialog 提示信息
		mProgressDialog.setMessage(mContext
				.getString(R.string.loadcontent));

		// 设置ProgressDialog 的进度条是否不明确
		mProgressDialog.setIndeterminate(false);
	}

	/*
	 * 
	 * 本函数控制需要显示的是用户信息界面还是登录页面,先从preference里面获取借书证的ID和密码
	 * 如果可以获取，跳到借书证信息界面，如果不成功，则返回到登录页面
	 */
	public void constructLasUserView() {

		// 先获取用户的各种信息
		getUserInfo();

		// Both values are required because the borrow request sends the card number and the
		// password together.
		if (UtilTool.checkInputValid(mUserNo) && UtilTool.checkInputValid(mUserPwd)) {

			// setContentView replaces the whole view tree, so views bound by the other init method
			// no longer belong to the screen.
			setContentView(R.layout.guokelasborrow);

			initGuokeLasBorrowView();
                        
		}else {
                    
                        setContentView(R.layout.guokelasuserlogin);
                        
                        initGuokeLasUserLoginView();
                    
                }
	}
        
       //用户信息全部存在sharedpreferences中，需要随时可以获得
        private void getUserInfo() {
                // Missing keys default to empty strings, which makes constructLasUserView fall
                // back to the login layout.
                SharedPreferences userInfo = getSharedPreferences(
				"las_userinfo", Context.MODE_PRIVATE);

		mUserNo = userInfo.getString("user", "");

		mUserPwd = userInfo.getString("pwd", "");
                
                mUserName = userInfo.getString("username", "");
                
                mUserAddress = userInfo.getString("address", "");
                
                mUserDateFrom = userInfo.getString("datefrom", "");

		mUserDateTo = userInfo.getString("dateto", "");
        }

	private void initGuokeLasBorrowView() {

		// All views are bound before the request starts at the end of this method, because codes
		// 6, 7 and 8 use these fields.
		mErrorTextView = (TextView) findViewById(R.id.lasborrowerror);

		mUserInfoLayout = (LinearLayout) findViewById(R.id.userinfos);

		mBorrowInfoLayout = (LinearLayout) findViewById(R.id.userborrowinfos);

		mReserveInfoLayout = (LinearLayout) findViewById(R.id.reserveinfos);
                
                mFunctionLayout = (LinearLayout) findViewById(R.id.bottominfolay);
                
                mClearButton = (Button) findViewById(R.id.clearuserinfo);
                
                mClearButton.setOnClickListener(this);

		// After a successful login the dialog is still showing, so it is only shown when it is not
		// already visible.
		if (!mProgressDialog.isShowing()) {

			mProgressDialog.show();

		}

		// Returns at once; the result arrives later as code 26 or 7.
		analyseUserBorrowInfo(mUserNo, mUserPwd);

	}

	private void initGuokeLasUserLoginView() {

		mUserNoEditText = (EditText) findViewById(R.id.usernoedtv);

		mUserpwdEditText = (EditText) findViewById(R.id.userpwdedtv);

		Button ensuerLoginButton = (Button) findViewById(R.id.ensuerloginbt);

		Button clearLoginInfoButton = (Button) findViewById(R.id.clearlogininfobt);

		ensuerLoginButton.setOnClickListener(this);

		clearLoginInfoButton.setOnClickListener(this);

	}

	/**
	 * The parameters are final so the anonymous thread can capture them; the thread uses these
	 * values, not the fields.
	 */
	private void analyseUserBorrowInfo(final String userNo,
			final String userPwd) {

		new Thread() {
			public void run() {

				// Asks for loans, holds and cash in one bor-info request; the password goes
				// through Uri.encode, while the card number is appended as it is.
				String userBorrowInfoUrl = "http://opac.catalog.example/X?op=bor-info&bor-id="
						+ userNo + "&verification=" + Uri.encode(userPwd) + "&cash=Y&LOANS=Y&HOLD=Y&CON_LNG=chi";

				doPullUserBorrowInfo(userBorrowInfoUrl);
			}

		}.start();

	}


	/**
	 * Runs on the worker thread and always ends in one message: 26 after a successful parse, or 7
	 * with a localized text for any HTTP, network or parse failure.
	 */
	private void doPullUserBorrowInfo(String borrowInfoUrl) {

		// One Message is shared by all error branches; each path sends it at most once.
		Message errorMsg = new Message();

		try {

			URL url = new URL(borrowInfoUrl);

			// 请求地址中含有密码，不写入日志
			Log.e(TAG, "doPullUserBorrowInfo");

			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");

			// getResponseCode sends the request; connection or I/O failures jump to the outer
			// catch and become networkerror.
			int responseCode = conn.getResponseCode();

			if (responseCode == HttpURLConnection.HTTP_OK) {

				InputStream is = conn.getInputStream();

				try {

					// The result is stored before 26 is posted, so dealWithBorrowInfo finds it set
					// when the handler runs.
					mLasBorrowResult = LasUserInfoParse
							.parseDetailBorrowInfo(is);
					
					/*
					 * 解析完成之后通知主线程处理借阅信息
					 */
					
					sendMsg(26);
					
					Log.e(TAG, "kbb--mLasBorrowDetail: " + mLasBorrowResult);

				} catch (Throwable e1) {

					// Throwable is caught so that any failure inside the parser also becomes a
					// code 7 networkerror message.
					e1.printStackTrace();

					errorMsg.what = 7;

					errorMsg.obj = mContext
							.getString(R.string.networkerror);

					mHandler.sendMessage(errorMsg);
				}

			} else if(responseCode == HttpURLConnection.HTTP_BAD_GATEWAY) {
				
				// Status codes map to messages: 502 to badgateerror, 504 to gatewaytimeout, 500 to
				// internalservererror, 404 to netresourcenotfound; any other code is logged and
				// reported as networkerror.
				errorMsg.what = 7;

				errorMsg.obj = mContext
						.getString(R.string.badgateerror);

				mHandler.sendMessage(errorMsg);
				
			} else if (responseCode == HttpURLConnection.HTTP_GATEWAY_TIMEOUT) {
				
				errorMsg.what = 7;

				errorMsg.obj = mContext
						.getString(R.string.gatewaytimeout);

				mHandler.sendMessage(errorMsg);
				
			} else if (responseCode == HttpURLConnection.HTTP_INTERNAL_ERROR) {
				
				errorMsg.what = 7;

				errorMsg.obj = mContext
						.getString(R.string.internalservererror);

				mHandler.sendMessage(errorMsg);
				
			} else if(responseCode == HttpURLConnection.HTTP_NOT_FOUND) {
				
				errorMsg.what = 7;

				errorMsg.obj = mContext
						.getString(R.string.netresourcenotfound);

				mHandler.sendMessage(errorMsg);
				
			} else {
				
				Log.e(TAG, "conn error: error is: " + responseCode);
				
				errorMsg.what = 7;

				errorMsg.obj = mContext.getString(R.string.networkerror);

				mHandler.sendMessage(errorMsg);
				
			}

		} catch (Exception e) {
			
			// Covers URL construction and connection errors; the user sees the same networkerror
			// text as for an unparsable body.
			Log.e(TAG, "e: " + e);
			e.printStackTrace();
			errorMsg.what = 7;

			errorMsg.obj = mContext
					.getString(R.string.networkerror);

			mHandler.sendMessage(errorMsg);
			
		}

	}

	@Override
	public void onClick(View view) {
		
		switch (view.getId()) {

		case R.id.ensuerloginbt:

			// The fields are set before the thread starts, because doCheckUserInfo's thread reads
			// mUserNo and mUserPwd when it runs.
			mUserNo = mUserNoEditText.getText().toString();

			mUserPwd = mUserpwdEditText.getText().toString();

			if (!UtilTool.checkInputValid(mUserNo) || !UtilTool.checkInputValid(mUserPwd)) {

				Toast.makeText(mContext, getText(R.string.loginfail),
						Toast.LENGTH_SHORT).show();

				// Ends onClick without starting a request; the spinner is never shown for empty
				// input.
				return;
			}

			doCheckUserInfo();

			break;

		case R.id.clearlogininfobt:

			mUserNoEditText.setText("");

			mUserpwdEditText.setText("");

			break;
			
		case R.id.clearuserinfo:
			
			// Blanks every stored key, then constructLasUserView finds empty credentials and
			// switches to the login layout.
			SharedPreferences userInfo = getSharedPreferences(
					"las_userinfo",
					Context.MODE_PRIVATE);

			SharedPreferences.Editor editor = userInfo.edit();

			editor.putString("userid", "");
                        
                        editor.putString("address", "");                  
                        
                        editor.putString("user", "");
                        
                        editor.putString("pwd", "");
                        
                        editor.putString("username", "");
                        
                        editor.putString("address", "");
                        
                        editor.putString("datefrom", "");
                        
                        editor.putString("dateto", "");

			editor.commit();
                        
                        Toast.makeText(mContext, getText(R.string.clearlasloginsuccess),
					Toast.LENGTH_SHORT).show();
                        
                        constructLasUserView();

			break;

		}

	}

	private void doCheckUserInfo() {

		new Thread() {
			public void run() {
                                
                                // Posted first so the dialog is visible while the auth request is
                                // in flight.
                                sendMsg(24);

				// Sends a bor-auth request built from the current field values; as in the borrow
				// request, only the password is URI-encoded.
				String checkUserUrl = "http://opac.catalog.example/X?op=bor-auth&bor-id="
						+ mUserNo
						+ "&verification=" + Uri.encode(mUserPwd) + "&CON_LNG=chi";

				doPullUserInfoXml(checkUserUrl);
			}

		}.start();

	}

	/**
	 * Builds a new Message each time, since a Message instance cannot be queued twice.
	 */
	private void sendMsg(int msgType) {

		Message msg = new Message();

		msg.what = msgType;

		mHandler.sendMessage(msg);

	}

	/**
	 * Reports through code 25 after a successful parse or a thrown exception, and through code 7
	 * with text for non-200 responses or parser failures.
	 */
	public void doPullUserInfoXml(String checkUserUrl) {

		Message errorMsg = new Message();

		try {

			URL url = new URL(checkUserUrl);

			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");

			int responseCode = conn.getResponseCode();

			if (responseCode == HttpURLConnection.HTTP_OK) {
				// 处理返回的数据
				InputStream is = conn.getInputStream();

				try {

					// Replaces the whole result object; case 25 reads its error and profile
					// getters.
					mUserInfoResult = LasUserInfoParse.parseUserInfoXml(is);

					sendMsg(25);

				} catch (Throwable e) {

					e.printStackTrace();

					errorMsg.what = 7;

					errorMsg.obj = mContext
							.getString(R.string.networkerror);

					mHandler.sendMessage(errorMsg);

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

				errorMsg.obj = mContext
						.getString(R.string.internalservererror);

				mHandler.sendMessage(errorMsg);

			} else if (responseCode == HttpURLConnection.HTTP_NOT_FOUND) {

				errorMsg.what = 7;

				errorMsg.obj = mContext
						.getString(R.string.netresourcenotfound);

				mHandler.sendMessage(errorMsg);

			} else {

				errorMsg.what = 7;

				errorMsg.obj = mContext.getString(R.string.networkerror);

				mHandler.sendMessage(errorMsg);

			}

		} catch (Exception e) {
                        
                        Log.e(TAG, "error " + e);

			// A network failure is stored as the result's error text, so case 25 shows the
			// login-failure toast instead of a network message.
			mUserInfoResult.setError(e.toString());

			sendMsg(25);

		}

	}

	/**
	 * Appends a title, a divider, then the name, home library and validity rows, each followed by
	 * a divider, to mUserInfoLayout.
	 */
	private void setUserInfoLay() {

		View titleLayout = getTitleView(R.string.userinfotitle);

		mUserInfoLayout.addView(titleLayout);

		titleLayout = getDividerView();

		mUserInfoLayout.addView(titleLayout);

		String titleContent = mUserName;

		titleLayout = getContentView(R.drawable.ub_user, R.string.username, titleContent);

		mUserInfoLayout.addView(titleLayout);

		titleLayout = getDividerView();

		mUserInfoLayout.addView(titleLayout);
                
                titleContent = mUserAddress;

		titleLayout = getContentView(R.drawable.ub_location, R.string.useraddress, titleContent);

		mUserInfoLayout.addView(titleLayout);

		titleLayout = getDividerView();

		mUserInfoLayout.addView(titleLayout);
                
                // The validity row joins the two dates with "-"; if both stored dates are empty
                // strings, the row reads just "-".
                titleContent = mUserDateFrom + "-" + mUserDateTo;

		titleLayout = getContentView(R.drawable.ub_validdate, R.string.lasvaliddate, titleContent);

		mUserInfoLayout.addView(titleLayout);

		titleLayout = getDividerView();

		mUserInfoLayout.addView(titleLayout);
                
                mUserInfoLayout.setVisibility(View.VISIBLE);

	}

	/**
	 * Numbers the loans from 1; two loans, for example, add title, divider, "1. …", divider, "2.
	 * …", divider, six child views in all.
	 */
	private void setBorrowInfoLayout() {

		// With no loans, the method returns without adding views or changing the section's
		// visibility.
		if (mLasBorrowDetail == null || mLasBorrowDetail.size() <= 0) {

			return;

		}

		View titleLayout = getTitleView(R.string.borrowinfotitle);

		mBorrowInfoLayout.addView(titleLayout);

		titleLayout = getDividerView();

		mBorrowInfoLayout.addView(titleLayout);

		int titlePosition = 1;

		for (LasBorrowInfo lasborrowInfo : mLasBorrowDetail) {

			titleLayout = getBorrowView(titlePosition, lasborrowInfo);

			mBorrowInfoLayout.addView(titleLayout);

			titleLayout = getDividerView();

			mBorrowInfoLayout.addView(titleLayout);

			titlePosition++;

		}
                
                mBorrowInfoLayout.setVisibility(View.VISIBLE);

	}

	/**
	 * Same structure as the borrow section, built from mReserveDetail with getReserveView rows.
	 */
	private void setReserveInfoLayout() {

		if (mReserveDetail == null || mReserveDetail.size() <= 0) {

			return;

		}

		View titleLayout = getTitleView(R.string.reserveinfotitle);

		mReserveInfoLayout.addView(titleLayout);

		titleLayout = getDividerView();

		mReserveInfoLayout.addView(titleLayout);

		int titlePosition = 1;

		for (LasReserveInfo lasreserveInfo : mReserveDetail) {

			titleLayout = getReserveView(titlePosition, lasreserveInfo);

			mReserveInfoLayout.addView(titleLayout);

			titleLayout = getDividerView();

			mReserveInfoLayout.addView(titleLayout);

			titlePosition++;

		}
                
                mReserveInfoLayout.setVisibility(View.VISIBLE);

	}
        
        /**
         * Inflated without a parent, so the caller decides where the view is added; titleId is a
         * string resource id, not literal text.
         */
        private View getTitleView(int titleId) {
                View titleLayout;
                
                titleLayout = getLayoutInflater().inflate(
					R.layout.detaildata_title, null);
                
                TextView detailTitle =  (TextView) titleLayout.findViewById(R.id.detaildata_title);
                
                detailTitle.setText(titleId);
                
                return titleLayout;
        }

	/**
	 * Builds one row whose text is four spaces, the label, a colon and the value; label "Name" and
	 * value "X" give "    Name:  X", with the icon drawn to the left.
	 */
	private View getContentView(int contentIconId, int contentTitleId,
			String content) {

		View titleLayout = getLayoutInflater().inflate(
				R.layout.detaildata_onelineitem, null);
		
		titleLayout.setBackgroundResource(R.color.white);
                
                TextView detailTitle =  (TextView) titleLayout.findViewById(R.id.titlecontent);
                
                String titleContent = "    " + mContext.getString(contentTitleId) + ":  " + content;
               
               Drawable drawable= getResources().getDrawable(contentIconId);
               drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
               detailTitle.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                
                detailTitle.setText(titleContent);
                
		return titleLayout;
	}

	/*
	 * 
	 * 获取预约图书的信息
	 */
	private View getReserveView(int titlePosition,
			LasReserveInfo lasreserveInfo) {

		View reserveInfo = getLayoutInflater().inflate(
				R.layout.lasuser_reserveitem, null);

		TextView titleTv = (TextView) reserveInfo.findViewById(R.id.title);

		TextView contentTv = (TextView) reserveInfo.findViewById(R.id.addinfo);

		String titleInfo = titlePosition + ". "
				+ UtilTool.convertInputString(lasreserveInfo.getTitle());

		String contentInfo = mContext
				.getString(R.string.article_author)
				+ UtilTool.convertInputString(lasreserveInfo
						.getAuthor());
		
		contentInfo += "\n";

		contentInfo += mContext
				.getString(R.string.reservevaliddate)
				+ UtilTool.convertInputString(lasreserveInfo
						.getDateFrom())
				+ "--"
				+ UtilTool.convertInputString(lasreserveInfo
						.getDateTo());

		titleTv.setText(titleInfo);

		contentTv.setText(contentInfo);

		return reserveInfo;

	}

	/*
	 * 
	 * 获取已借书的信息
	 */

	private View getBorrowView(int titlePosition,
			final LasBorrowInfo lasborrowInfo) {

		View borrowView = getLayoutInflater().inflate(
				R.layout.lasuser_borrowitem, null);

		TextView titleTv = (TextView) borrowView
				.findViewById(R.id.article_title);

		TextView authorTv = (TextView) borrowView
				.findViewById(R.id.article_author);

		TextView returntime_tv = (TextView) borrowView
				.findViewById(R.id.article_returntime);

		TextView reborrow_tv = (TextView) borrowView.findViewById(R.id.article_reborrow);

		String lasBorrowTitle = titlePosition + ". "
				+ UtilTool.convertInputString(lasborrowInfo.getTitle());

		String lasBorrowAuthor = mContext
				.getString(R.string.article_author)
				+ UtilTool.convertInputString(lasborrowInfo
						.getAuthor());

		String lasBorrowReturnTime = mContext
				.getString(R.string.article_shouldreturntime)
				+ UtilTool.convertInputString(lasborrowInfo
						.getShouldreturntime());

		titleTv.setText(lasBorrowTitle);

		authorTv.setText(lasBorrowAuthor);

		returntime_tv.setText(lasBorrowReturnTime);
		
		reborrow_tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				
				builder.setTitle(R.string.lasreborrow);
				
				builder.setMessage(R.string.lasreborrowcontent);
						
				builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						dialog.dismiss();
					}
				});
				
				builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						// The confirm dialog is dismissed before doRenew shows its own progress
						// dialog.
						dialog.dismiss();
						
						doRenew(lasborrowInfo);
					}

					
				});
				
				AlertDialog renewAlertDialog = builder.create();
				
				renewAlertDialog.show();				
			}
		});

		return borrowView;

	}


	private View getDividerView() {

		View detailViewDivider = getLayoutInflater().inflate(
				R.layout.detaildata_divider, null);

		return detailViewDivider;

	}

	/**
	 * Runs on the main thread after code 26 and posts 8 if either list has entries, 6 if both are
	 * null or empty, or 7 if reading mLasBorrowResult throws.
	 */
	private void dealWithBorrowInfo() {
                
		Message dataMessage = new Message();

		try {
			
			mLasBorrowDetail = mLasBorrowResult.getLasBorrowInfo();

			mReserveDetail = mLasBorrowResult.getLasReserveInfo();
                        
                        try {
                            
                            
                                // A single non-empty list is enough for code 8; for example, zero
                                // loans and one hold still counts as having data.
                                if ((mLasBorrowDetail != null && mLasBorrowDetail.size() > 0)
                                    || (mReserveDetail != null && mReserveDetail.size() > 0)) {
                                	
                                	/*
                                	 * 返回信息是有已借图书或预约图书的需要重新显示借书证信息
                                	 */
                                        dataMessage.what = 8;

                                } else {
                                        
                                        dataMessage.what = 6;

                                }
                            
                        } catch (Exception e) {
                            
                            Log.e(TAG, "exception is: " + e);
                            
                            dataMessage.what = 7;

                        }                        

		} catch (Exception e) {
			
			/*
			 * 没有获取到信息,返回错误信息
			 */
			dataMessage.what = 7;

		}

		mHandler.sendMessage(dataMessage);		
					
	}
	
	private void doRenew(final LasBorrowInfo lasBorrowInfo) {
		
		// Shows the renew dialog on the main thread before the worker starts; case 28 or
		// doActionAfterRenewEnd dismisses it.
		initRenewProgressDialog();
		
		new Thread() {
			public void run() {

				// The renew request identifies the borrower by the "userid" saved at login and the
				// loan by its barcode.
				String lasRenewUrl = "http://opac.catalog.example/X?op=renew&library=CAS50&bor-id=" + getUserBorrowId()
						+ "&item_barcode=" + lasBorrowInfo.getBarcode()+ "&CON_LNG=chi";
				
				Log.e(TAG, "lasRenewUrl: " + lasRenewUrl);
				
				pullLasNenewXmlInfo(lasRenewUrl);
			}

		}.start();
		
	}
	
	private void initRenewProgressDialog() {

		mReNewProgressDialog = new ProgressDialog(mContext);

		// 设置进度条风格，风格为圆形，旋转的
		mReNewProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

		// 设置ProgressDialog 标题
		mReNewProgressDialog.setTitle(R.string.renew);

		// 设置ProgressDialog 提示信息
		mReNewProgressDialog.setMessage(mContext
				.getString(R.string.renewhint));

		// 设置ProgressDialog 的进度条是否不明确
		mReNewProgressDialog.setIndeterminate(false);

		// 让ProgressDialog显示
		mReNewProgressDialog.show();
	}
       
        /**
         * Returns an empty string when no login has saved "userid" yet, and the request is sent
         * with that empty value.
         */
        private String getUserBorrowId() {
                
                SharedPreferences userInfo = 
					mContext.getSharedPreferences("las_userinfo",
									Context.MODE_PRIVATE);
                
                String borrowId = userInfo.getString("userid", "");
                
                return borrowId;
        }
	
	/**
	 * Runs on the worker thread and ends in 27 after a successful parse, or 28 otherwise; HTTP
	 * error statuses carry a localized text, while parse and network failures carry none.
	 */
	private void pullLasNenewXmlInfo(String renewUrl) {
		
		Message errorMsg = new Message();

		try {

			URL url = new URL(renewUrl);

			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");

			int responseCode = conn.getResponseCode();

			if (responseCode == HttpURLConnection.HTTP_OK) {
				// 处理返回的数据
				InputStream is = conn.getInputStream();

				try {

					// Stored before 27 is posted, so doActionAfterRenewEnd reads the new result.
					mRenewResult = LasUserInfoParse.parseNenewInfo(is);
					
					sendMsg(27);

				} catch (Throwable e) {

					e.printStackTrace();

					sendMsg(28);

				}

			} else if (responseCode == HttpURLConnection.HTTP_BAD_GATEWAY) {

				// Uses the same status-to-text mapping as the other requests, but posts 28 so the
				// renew dialog is dismissed.
				errorMsg.what = 28;

				errorMsg.obj = mContext.getString(R.string.badgateerror);

				mHandler.sendMessage(errorMsg);

			} else if (responseCode == HttpURLConnection.HTTP_GATEWAY_TIMEOUT) {

				errorMsg.what = 28;

				errorMsg.obj = mContext
						.getString(R.string.gatewaytimeout);

				mHandler.sendMessage(errorMsg);

			} else if (responseCode == HttpURLConnection.HTTP_INTERNAL_ERROR) {

				errorMsg.what = 28;

				errorMsg.obj = mContext
						.getString(R.string.internalservererror);

				mHandler.sendMessage(errorMsg);

			} else if (responseCode == HttpURLConnection.HTTP_NOT_FOUND) {

				errorMsg.what = 28;

				errorMsg.obj = mContext
						.getString(R.string.netresourcenotfound);

				mHandler.sendMessage(errorMsg);

			} else {

				errorMsg.what = 28;

				errorMsg.obj = mContext.getString(R.string.networkerror);

				mHandler.sendMessage(errorMsg);

			}

		} catch (Exception e) {

			Log.e(TAG, "e: " + e);

			e.printStackTrace();

			sendMsg(28);

		}
		
	}

	
	/**
	 * Runs on the main thread after code 27 and decides between a server-side failure, a new due
	 * date, and no due date.
	 */
	private void doActionAfterRenewEnd() {
		
		String errorCode = mRenewResult.getErrorCode();
		
		if(UtilTool.checkInputValid(errorCode)) {
			
			// Re-posts the server's error code as 28 instead of showing it here, so case 28
			// dismisses the dialog and shows the code.
			sendMsg(28, errorCode);
			
		} else {
			
			mReNewProgressDialog.dismiss();
			
			String newReturnDate = mRenewResult.getDuedate();
			
			// A non-empty due date is appended to the renewsuccess text; an empty or null one
			// shows the renewexceedmaxtime hint instead.
			if(newReturnDate != null && !newReturnDate.isEmpty()) {
				
				String renewSuccessHint = mContext.getString(R.string.renewsuccess);
				
				renewSuccessHint += newReturnDate;
				
				Toast.makeText(mContext, renewSuccessHint, Toast.LENGTH_SHORT).show();
				
			}else {
				
				String renewExceedMaxTimeHint = mContext.getString(R.string.renewexceedmaxtime);
				
				Toast.makeText(mContext, renewExceedMaxTimeHint, Toast.LENGTH_SHORT).show();
				
			}
			
		}
	}

        /**
         * Same as sendMsg(int) but attaches info as msg.obj, which case 28 shows when
         * checkInputValid accepts it.
         */
        private void sendMsg(int msgType, String info) {

		Message msg = new Message();

		msg.what = msgType;
                
                msg.obj = info;

		mHandler.sendMessage(msg);

	}

        private void constructBorrowListView() {
        } 
}
