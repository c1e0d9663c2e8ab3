/*
 * Runs the app's home screen: a grid of nine function tiles that each open another activity, a
 * search field and label image that open search screens, a share button, and an SSL VPN login
 * managed through SangforAuth. On each resume with a network present, it restores the
 * remember-password checkbox and any saved credentials into the login dialog. It then either
 * prompts for login, when the VPN switch preference is on and the SDK is not connected, or logs
 * out, when the switch is off. A confirmed login posts message 33 to show progress, initialises
 * the SDK and server, and continues in vpnCallback, which sends the username/password login and
 * handles the auth result. Pressing back twice within two seconds exits, first logging out of a
 * connected VPN and finishing only when the logout callback arrives with mVpnLogoutMode set to
 * VPNLOGOUT_QUITSOFT.
 */
package com.talsara.welcome;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.talsara.R;
import com.talsara.aboutlas.AboutLasActivity;
import com.talsara.adapter.UserFunctionAdapter;
import com.talsara.databaseread.DatabaseReadingActivity;
import com.talsara.datainfo.UserFunctionItem;
import com.talsara.document.DocumentsActivity;
import com.talsara.ebook.ElectronicBookReadActivity;
import com.talsara.help.HelpActivity;
import com.talsara.journal.JournalReadingActivity;
import com.talsara.labelsearch.SearchByLabelActivity;
import com.talsara.las.LasSearchActivity;
import com.talsara.mainsearch.MainSearchActivity;
import com.talsara.network.CheckNetwork;
import com.talsara.newbook.NewBookRecommendActivity;
import com.talsara.set.SettingActivity;
import com.talsara.utils.UtilTool;
import com.sangfor.ssl.IVpnDelegate;
import com.sangfor.ssl.SFException;
import com.sangfor.ssl.SangforAuth;
import com.sangfor.ssl.common.VpnCommon;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;

/**
 * Acts as its own click, grid-item and VPN delegate listener, so SangforAuth results arrive in
 * vpnCallback and reloginCallback below.
 */
public class TalsaRaActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener,
		IVpnDelegate {
	private static final String TAG = "TalsaRaActivity";

	/**
	 * Grid positions: they must match the order in which getUserFunctionAdapter adds items. For
	 * example, the fourth item added, las_load, is position 3 and opens LasSearchActivity.
	 */
	private static final int POS_ELECTRONICBOOK = 0; // 电子书
	private static final int POS_JOURNALBROWSER = 1; // journal
	private static final int POS_DATABASEBROWSER = 2; // 指定的多个数据库
	private static final int POS_LASHOLD = 3; // las hold
	private static final int POS_NEWBOOKRECOMMAND = 4; // new book recomment
	private static final int POS_ABOUTLAS = 5; // about las
	private static final int POS_MYDOCUMENT = 6; // my downloaded document
	private static final int POS_SET = 7; // 设置功能
	private static final int POS_HELP = 8; // 帮助

	private Context mContext;
	private EditText mSearchEditText; // search edittext
	private ImageView mLabelImg; // 标签
	private GridView mGridView; // gridview
	private Button mShareAppBtn; // share APP
	private UserFunctionAdapter mUserFunctionAdapter;
	/**
	 * Time of the back press that last showed the exit toast. It starts at 0, so the first press
	 * always shows the toast because the current millis minus 0 exceeds 2000.
	 */
	private long mExitTime; // 退出的时间

	private AlertDialog mVpnDialog; // vpn登录对话框
	private View mVpnVerView; // vpn用户名密码
	private boolean mCheckVpn = false;
	/**
	 * Captured from the dialog fields when the confirm button is pressed; doVpnLogin(1) reads them
	 * later from the init-success callback, so they must be set before getInVPN runs.
	 */
	private String mVpnName;
	private String mVpnPwd;
	private CheckBox mVpnCheckBox; // vpn是否记住密码的复选框
	private EditText mVpnNameTv; // vpn用户名
	private EditText mVpnPwdTv; // vpn密码
	private ProgressDialog mVerVpnPd; // vpn认证的等待对话框
	private ProgressDialog mLogoutVpnPd; // vpn退出的等待对话框
	/**
	 * Read by the logout callback (result 3): VPNLOGOUT_ONLY just dismisses the progress dialog,
	 * while VPNLOGOUT_QUITSOFT also finishes the activity.
	 */
	private final int VPNLOGOUT_ONLY = 1;
	private final int VPNLOGOUT_QUITSOFT = 2;
	private int mVpnLogoutMode = VPNLOGOUT_ONLY;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = TalsaRaActivity.this;
		setContentView(R.layout.activity_mobile_las);
		// Must run before onResume, which uses mVpnCheckBox and the credential fields that this
		// call creates.
		getViews();
	}

	// 初始化vpn
	private void initVpn() {
		try {
			// Registers this activity as the delegate for SDK callbacks. Failures are only logged,
			// so getInVPN still goes on to initSslVpn.
			SangforAuth.getInstance().init(this, this, 1);
		} catch (SFException e) {
			Log.e(TAG, "getContentInVPN SFException e: " + e);
		} catch (Exception e) {
			Log.e(TAG, "getContentInVPN otherexception e: " + e);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);

		if (CheckNetwork.checkNetworkType(mContext) == 0) {
			// 如果没有网络，则不用进行VPN相关操作
			return;
		}

		// The checkbox mirrors the "vpnrmpwdstate" preference, and each toggle is committed at
		// once. The flag can therefore change even when no login succeeds.
		mVpnCheckBox.setChecked(getRemVpnPwdCbState());
		mVpnCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				setRemVpnPwdCbState(isChecked);
			}
		});

		Log.e(TAG, "dbg--getRemVpnPwdCbState(): " + getRemVpnPwdCbState());
		// With remember on, the fields are filled from stored values, which default to "" if never
		// saved. Otherwise they are cleared, so text typed earlier does not survive into the next
		// resume.
		if (getRemVpnPwdCbState()) {
			String vpnName = getVpnName();
			String vpnPwd = getVpnPwd();
			mVpnNameTv.setText(vpnName);
			mVpnPwdTv.setText(vpnPwd);
		} else {
			mVpnNameTv.setText("");
			mVpnPwdTv.setText("");
		}

		// Runs last, after the fields are filled, because it may show the login dialog.
		initVpnAction();
	}

	public void onPause() {
		super.onPause();
		StatService.onPause(this);

		// Progress dialogs are only dismissed here; the next message 32 or 33 builds a new one, so
		// nothing reopens them on resume.
		if (mVerVpnPd != null && mVerVpnPd.isShowing()) {
			mVerVpnPd.dismiss();
		}

		if (mLogoutVpnPd != null && mLogoutVpnPd.isShowing()) {
			mLogoutVpnPd.dismiss();
		}
	}

	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * The login dialog and its inflated view are built once and reused by showVpnVerDialog, so the
	 * EditTexts keep their text between shows until onResume overwrites it.
	 */
	private void getViews() {
		/**
		 * vpn验证请求vpn的用户名和密码是否正确
		 */
		mVpnVerView = LayoutInflater.from(mContext).inflate(R.layout.vpnver_dialog, null);
		mVpnNameTv = (EditText) mVpnVerView.findViewById(R.id.username_ed);
		mVpnPwdTv = (EditText) mVpnVerView.findViewById(R.id.password_ed);
		mVpnCheckBox = (CheckBox) mVpnVerView.findViewById(R.id.vpn_rempwdcb);
		mVpnDialog = initVpnDiaVerDialog();

		mSearchEditText = (EditText) findViewById(R.id.mainsearch_tv);
		// A tap on the search field opens MainSearchActivity once, when the finger lifts. Returning
		// false leaves the event to the EditText as well.
		mSearchEditText.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() != MotionEvent.ACTION_UP) {
					return false;
				}
				Intent searchIntent = new Intent();
				searchIntent.setClass(mContext, MainSearchActivity.class);
				startActivity(searchIntent);

				return false;
			}
		});

		mLabelImg = (ImageView) findViewById(R.id.labelimg);
		mGridView = (GridView) findViewById(R.id.gridview);
		mShareAppBtn = (Button) findViewById(R.id.appshare_btn);
		mUserFunctionAdapter = getUserFunctionAdapter();

		mGridView.setAdapter(mUserFunctionAdapter);

		mShareAppBtn.setOnClickListener(this);
		mLabelImg.setOnClickListener(this);
		mGridView.setOnItemClickListener(this);

	}

	/**
	 * Builds the nine tiles in grid order; their index in the list is the position that
	 * onItemClick compares with the POS_ constants.
	 */
	private UserFunctionAdapter getUserFunctionAdapter() {
		ArrayList<UserFunctionItem> userFunction = new ArrayList<UserFunctionItem>();

		UserFunctionItem eBookBrowser = new UserFunctionItem();
		eBookBrowser.setFunctionNameId(R.string.ebook_browser);
		eBookBrowser.setFunctionImgId(R.drawable.ebook_read);
		userFunction.add(eBookBrowser);

		UserFunctionItem eJournalBrowser = new UserFunctionItem();
		eJournalBrowser.setFunctionNameId(R.string.ejournal_browser);
		eJournalBrowser.setFunctionImgId(R.drawable.ejournal_read);
		userFunction.add(eJournalBrowser);

		UserFunctionItem databaseBowser = new UserFunctionItem();
		databaseBowser.setFunctionNameId(R.string.database_browser);
		databaseBowser.setFunctionImgId(R.drawable.database_browser);
		userFunction.add(databaseBowser);

		UserFunctionItem lasBorrow = new UserFunctionItem();
		lasBorrow.setFunctionNameId(R.string.las_load);
		lasBorrow.setFunctionImgId(R.drawable.las_load);
		userFunction.add(lasBorrow);

		UserFunctionItem newBookRecomment = new UserFunctionItem();
		newBookRecomment.setFunctionNameId(R.string.newbook_recommend);
		newBookRecomment.setFunctionImgId(R.drawable.newbook_recommend);
		userFunction.add(newBookRecomment);

		UserFunctionItem aboutGuoketu = new UserFunctionItem();
		aboutGuoketu.setFunctionNameId(R.string.aboutguoketu);
		aboutGuoketu.setFunctionImgId(R.drawable.news);
		userFunction.add(aboutGuoketu);

		UserFunctionItem myDocument = new UserFunctionItem();
		myDocument.setFunctionNameId(R.string.mydocument);
		myDocument.setFunctionImgId(R.drawable.mydocument);
		userFunction.add(myDocument);
		
		UserFunctionItem setFunction = new UserFunctionItem();
		setFunction.setFunctionNameId(R.string.setfunction);
		setFunction.setFunctionImgId(R.drawable.set);
		userFunction.add(setFunction);

		UserFunctionItem helpFunction = new UserFunctionItem();
		helpFunction.setFunctionNameId(R.string.helpfuncfion);
		helpFunction.setFunctionImgId(R.drawable.help);
		userFunction.add(helpFunction);

		DisplayMetrics display = getDisplayMetrics();
		UserFunctionAdapter userAdapter = new UserFunctionAdapter(mContext, userFunction, display);

		return userAdapter;
	}

	private DisplayMetrics getDisplayMetrics() {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		return displayMetrics;
	}

	/**
	 * 标签图片和分享按钮的点击事件处理
	 */
	@Override
	public void onClick(View v) {
		// The label image opens label search; the share button sends a fixed title and text
		// through doShareAction.
		switch (v.getId()) {
			case R.id.labelimg:
				Intent labelActivity = new Intent();
				labelActivity.setClass(mContext, SearchByLabelActivity.class);
				mContext.startActivity(labelActivity);
				break;
			case R.id.appshare_btn:
				String shareTitle = mContext.getString(R.string.shareapptitle);
				String shareContent = "http://a.app.qq.com/o/simple.jsp?pkgname=com.talsara";
				doShareAction(shareTitle, shareContent);
			default:
				break;
		}
	}

	private void doShareAction(String shareTitle, String shareContent) {
		// A plain-text ACTION_SEND intent with subject and body extras lets the user pick any app
		// that accepts shared text.
		Intent shareIntent = new Intent(Intent.ACTION_SEND);

		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
		shareIntent.putExtra(Intent.EXTRA_TEXT, shareContent);

		startActivity(shareIntent);
	}

	@Override
	public void onItemClick(AdapterView<?> parentView, View view, int position, long id) {
		Intent actionIntent = new Intent();
		Log.e(TAG, "position: " + position);
		// Only clicks from the main grid are handled; the position chooses the target activity,
		// and the intent is then started in a new task.
		switch (parentView.getId()) {
			case R.id.gridview:
				switch (position) {
					case POS_ELECTRONICBOOK:
						actionIntent.setClass(mContext, ElectronicBookReadActivity.class);
						break;
					case POS_JOURNALBROWSER:
						actionIntent.setClass(mContext, JournalReadingActivity.class);
						break;
					case POS_DATABASEBROWSER:
						actionIntent.setClass(mContext, DatabaseReadingActivity.class);
						break;
					case POS_LASHOLD:
						actionIntent.setClass(mContext, LasSearchActivity.class);
						break;
					case POS_NEWBOOKRECOMMAND:
						actionIntent.setClass(mContext, NewBookRecommendActivity.class);
						break;
					case POS_ABOUTLAS:
						actionIntent.setClass(mContext, AboutLasActivity.class);
						break;
					case POS_MYDOCUMENT:
						actionIntent.setClass(mContext, DocumentsActivity.class);
						break;
					case POS_SET:
						actionIntent.setClass(mContext, SettingActivity.class);
						break;
					case POS_HELP:
						actionIntent.setClass(mContext, HelpActivity.class);
						break;	
				}

				actionIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(actionIntent);
				break;
		}
	}

	/**
	 * 按下按钮将要实现的功能
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Double-press exit: a press at 10000 ms with mExitTime 0 gives a difference above 2000,
		// so the toast shows and mExitTime becomes 10000. A press at 11500 gives 1500, so
		// processExit runs. The back key is always consumed; only other keys reach
		// super.onKeyDown.
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Log.e(TAG, "keycode back");
			if (System.currentTimeMillis() - mExitTime > 2000) {
				Toast.makeText(TalsaRaActivity.this, R.string.clickmoretoexit, Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();
				handled = true;
			} else {
				// 处理退出时候vpn退出的情况
				processExit();
				handled = true;
			}
		}

		if (!handled) {
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}

	private void initVpnAction() {
		// With the switch on, the dialog appears only when the SDK is neither connected nor
		// online. With the switch off, processLogout checks the switch again and disconnects if
		// needed.
		if (getVpnSwitchState()) {
			int vpnState = getVpnState();
			Log.e(TAG, "initVpnAction in VPN " + vpnState);
			// 5: L3VPN已连接, 12: 在线
			if (vpnState != 5 && vpnState != 12) {
				showVpnVerDialog();
			}
		} else {
			Log.e(TAG, "vpn has closed");
			// vpn开关已关闭，则退出vpn
			processLogout();
		}
	}

	/**
	 * Reads "vpnonoff" from "setsharedpre"; the default is false, so the VPN is treated as off
	 * until the preference is set to true.
	 */
	public boolean getVpnSwitchState() {
		SharedPreferences vpnSwitchPref = this.getSharedPreferences("setsharedpre",
				Context.MODE_PRIVATE);
		boolean vpnSwitchState = vpnSwitchPref.getBoolean("vpnonoff", false);
		return vpnSwitchState;
	}

	public int getVpnState() {
		SangforAuth sfAuth = SangforAuth.getInstance();
		int vpnState = -1;
		try {
			// Any exception becomes -1, which matches neither 5 nor 12, so callers treat it as not
			// connected.
			vpnState = sfAuth.vpnQueryStatus();
		} catch (Exception e) {
			vpnState = -1;
		}
		return vpnState;
	}

	/**
	 * 隐藏软键盘
	 */
	private void hideSoftInput() {
		// Called from both dialog buttons so the keyboard opened for the credential fields closes
		// before the toast or the progress dialog appears.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		boolean isOpen = imm.isActive();
		if (isOpen) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * 对vpn登录验证时候的对话框进行初始化
	 * 
	 * @return
	 */
	private AlertDialog initVpnDiaVerDialog() {
		// Cancel only shows a "not using VPN" toast; confirm captures the credentials, then either
		// starts the login or reopens the form.
		AlertDialog vpnDialog = new AlertDialog.Builder(mContext).setTitle(R.string.vpnlogintitle).setView(mVpnVerView)
				.setNegativeButton(R.string.vpnlogincancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						hideSoftInput();
						Toast.makeText(mContext, mContext.getString(R.string.donotusevpn), Toast.LENGTH_SHORT).show();
					}
				}).setPositiveButton(R.string.vpnloginensure, new DialogInterface.OnClickListener() {
					// AlertDialog closes itself after a button click. On invalid input it is shown
					// again once that close has run, so the user stays on the login form.
					public void onClick(DialogInterface dialog, int whichButton) {
						hideSoftInput();
						mVpnName = mVpnNameTv.getText().toString();
						mVpnPwd = mVpnPwdTv.getText().toString();
						if (UtilTool.checkVpnValid(mVpnName, mVpnPwd)) {
							getInVPN();
						} else {
							Toast.makeText(mContext, mContext.getString(R.string.shouldinputvpninfo),
									Toast.LENGTH_SHORT).show();
							mHandler.post(new Runnable() {
								public void run() {
									showVpnVerDialog();
								}
							});
						}
					}
				}).create();

		return vpnDialog;
	}

	private String getVpnName() {
		// Credentials live in the "vpn_info" preferences under "vpnname" and "vpnpwd", with ""
		// when absent.
		return this.getSharedPreferences("vpn_info", Context.MODE_PRIVATE).getString("vpnname", "");
	}

	private String getVpnPwd() {
		return this.getSharedPreferences("vpn_info", Context.MODE_PRIVATE).getString("vpnpwd", "");
	}

	private boolean getRemVpnPwdCbState() {
		final SharedPreferences infoSave = this.getSharedPreferences("vpn_info", Context.MODE_PRIVATE);
		boolean vpnCbState = infoSave.getBoolean("vpnrmpwdstate", false);
		return vpnCbState;
	}

	/**
	 * 记住vpn密码的复选框的状态
	 * 
	 * @param remVpnState
	 */
	private void setRemVpnPwdCbState(boolean remVpnState) {
		Log.e(TAG, "setRemVpnPwdCbState: " + remVpnState);
		SharedPreferences infoSave = this.getSharedPreferences("vpn_info", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = infoSave.edit();

		editor.putBoolean("vpnrmpwdstate", remVpnState);
		editor.commit();
	}

	private void rememberVpnInfo(String vpnName, String vpnPwd) {
		// Written only from vpnCallback after a completed login while the remember flag is set;
		// commit writes synchronously.
		SharedPreferences infoSave = this.getSharedPreferences("vpn_info", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = infoSave.edit();
		editor.putString("vpnname", vpnName);
		editor.putString("vpnpwd", vpnPwd);

		editor.commit();
	}

	/**
	 * vpn验证时候的对话框显示
	 * 
	 */
	private void showVpnVerDialog() {
		// The isShowing guard keeps a second show request, such as the one after an auth failure,
		// from stacking on an open dialog.
		if (mVpnDialog != null && !mVpnDialog.isShowing()) {
			mVpnDialog.show();
		}
	}

	/**
	 * 进入SSLVPN
	 */
	private void getInVPN() {
		// 33: 显示vpn认证的等待对话框
		sendMsg(33);
		// Message 33 is queued first, so the verification progress dialog appears once the handler
		// runs. Init then registers the delegate, and initSslVpn starts the connection, whose
		// outcome returns as callback 1 or -2.
		initVpn();
		initSslVpn();
	}

	/**
	 * 初始化InitSslVpn
	 * 
	 * @return 初始化成功返回true，失败返回false
	 */
	private boolean initSslVpn() {
		// Resolves the fixed server address, converts the dotted string to the long form vpnInit
		// takes, and uses port 443. It returns false if resolution fails or vpnInit rejects the
		// call, logging vpnGeterr in the latter case.
		SangforAuth sfAuth = SangforAuth.getInstance();
		InetAddress vpnHost = null;
		try {
			// vpn服务器的地址
			vpnHost = InetAddress.getByName("203.0.113.1");
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}

		if (vpnHost == null || vpnHost.getHostAddress() == null) {
			Log.e(TAG, "vpn host error");
			return false;
		}
		Log.e(TAG, "vpn host address: " + vpnHost.getHostAddress());

		long vpnIp = VpnCommon.ipToLong(vpnHost.getHostAddress());
		int vpnPort = 443;

		if (!sfAuth.vpnInit(vpnIp, vpnPort)) {
			Log.e(TAG, "vpn init fail, errno is " + sfAuth.vpnGeterr());
			return false;
		} else {
			Log.e(TAG, "vpn init success");
			return true;
		}
	}

	private void showVerVpnDialog() {
		// A new ProgressDialog replaces the field on each call, so only the most recent one can be
		// dismissed by the callbacks or onPause.
		mVerVpnPd = new ProgressDialog(mContext);
		mVerVpnPd.setTitle(R.string.vpnchecktitle);
		mVerVpnPd.setMessage(mContext.getString(R.string.vpncheckcontent));
		mVerVpnPd.setCanceledOnTouchOutside(false);
		mVerVpnPd.show();
	}

	/**
	 * VPN 登陆结果回调
	 * 
	 * @param vpnResult
	 *            事件类型
	 * @param authType
	 *            认证成功后的下一步认证类型
	 */
	@Override
	public void vpnCallback(final int vpnResult, final int authType) {
		SangforAuth sfAuth = SangforAuth.getInstance();
		// Result codes follow the log labels: 1 init success, -2 init fail, 2 auth success, -1
		// auth fail, 3 logout, 5 and -3 L3VPN success and fail, 12 and 13 online and offline.
		switch (vpnResult) {
			case 1: {
				Log.e(TAG, "RESULT_VPN_INIT_SUCCESS: " + mCheckVpn);
				doVpnLogin(1);
				break;
			}
			case -2: {
				mVerVpnPd.dismiss();
				Toast.makeText(mContext, mContext.getString(R.string.vpninitfail), Toast.LENGTH_SHORT).show();
				Log.e(TAG, "RESULT_VPN_INIT_FAIL, error is " + sfAuth.vpnGeterr());
				break;
			}
			case 2: {
				Log.e(TAG, "RESULT_VPN_AUTH_SUCCESS");
				// authType 17 is treated as a finished login. The saved credentials are read from
				// the EditTexts at this moment, not from mVpnName and mVpnPwd.
				if (authType == 17) {
					Log.e(TAG, "welcome to sangfor sslvpn!");
					if (getRemVpnPwdCbState()) {
						String vpnName = mVpnNameTv.getText().toString();
						String vpnPwd = mVpnPwdTv.getText().toString();
						// 保存vpn的用户名和密码
						rememberVpnInfo(vpnName, vpnPwd);
					}
					if (mVerVpnPd != null && mVerVpnPd.isShowing()) {
						mVerVpnPd.dismiss();
					}

					Toast.makeText(mContext, mContext.getString(R.string.vpnversuccess), Toast.LENGTH_SHORT).show();
				} else {
					Log.e(TAG, "auth success, and need next auth, next auth type is " + authType);
					// Any further auth step except type 2 goes back to doVpnLogin, which acts only
					// on types 0 and 1 and just logs the rest.
					if (authType != 2) {
						doVpnLogin(authType);
					}
				}
				break;
			}
			case 4: {
				Log.i(TAG, "RESULT_VPN_AUTH_CANCEL");

				break;
			}
			case -1: {
				Log.e(TAG, "RESULT_VPN_AUTH_FAIL, error is " + sfAuth.vpnGeterr());
				if (mVerVpnPd != null && mVerVpnPd.isShowing()) {
					mVerVpnPd.dismiss();
				}
				Toast.makeText(mContext, mContext.getString(R.string.vpnverfail), Toast.LENGTH_SHORT).show();
				// The form reopens for another try unless the state already reports 5.
				if (TalsaRaActivity.this.getVpnState() != 5) {
					showVpnVerDialog();
				}
				break;
			}
			case 5: {
				Log.i(TAG, "RESULT_VPN_L3VPN_SUCCESS");

				break;
			}
			case -3: {
				Log.i(TAG, "RESULT_VPN_L3VPN_FAIL, error is " + sfAuth.vpnGeterr());

				break;
			}
			case 3: {
				Log.e(TAG, "RESULT_VPN_AUTH_LOGOUT");
				if (mLogoutVpnPd != null && mLogoutVpnPd.isShowing()) {
					mLogoutVpnPd.dismiss();
				}

				// Only VPNLOGOUT_QUITSOFT, set by processExit, closes the activity; after a logout
				// from the settings switch, the screen stays open.
				switch (mVpnLogoutMode) {
					case VPNLOGOUT_QUITSOFT:
						finish();
						break;					
				}
				break;
			}
			case 12: {
				Log.i(TAG, "online");
				break;
			}
			case 13: {
				Log.i(TAG, "offline");
				break;
			}
			default: {
				Log.e(TAG, "RESULT_VPN_AUTH_LOGOUT-----other");
				break;
			}
		}
	}

	@Override
	public void reloginCallback(int status, int result) {
		// Relogin progress is only logged: status 0 marks the start and status 1 the end, where a
		// result of -1 is logged as success.
		switch (status) {
			case 0: {
				Log.e(TAG, "relogin callback start relogin start ...");
				break;
			}
			case 1: {
				Log.e(TAG, "relogin callback end relogin ...");
				if (result == -1) {
					Log.e(TAG, "relogin callback, relogin success!");
				} else {
					Log.e(TAG, "relogin callback, relogin failed");
				}
				break;
			}
		}
	}

	@Override
	public void vpnRndCodeCallback(byte[] rndCode) {
	}

	/**
	 * 发送显示等待对话框的消息
	 * 
	 * @param msgId
	 */
	private void sendMsg(int msgId) {
		// The message goes to mHandler, which was created with the activity on the main thread, so
		// the progress dialogs are built there.
		Message msg = new Message();
		msg.what = msgId;
		mHandler.sendMessage(msg);
	}

	/**
	 * vpn登录权限
	 * 
	 * @return 登录方法调用成功返回true，失败返回false
	 */
	private boolean doVpnLogin(int authType) {
		// A true return only means the SDK accepted the login call; the real outcome arrives later
		// as vpnCallback result 2 or -1. Type 1 uses the credentials captured by the dialog's
		// confirm button.
		SangforAuth sfAuth = SangforAuth.getInstance();
		boolean ret = false;
		switch (authType) {
			case 0: {
				// 证书认证
				sfAuth.setLoginParam("CertAuth.Certs.PassWord", "CERT_PASSWORD_PLACEHOLDER");
				sfAuth.setLoginParam("CertAuth.Certs.P12File", "/sdcard/csh/csh.p12");
				ret = sfAuth.vpnLogin(0);
				break;
			}
			case 1: {
				// 用户名密码认证
				sfAuth.setLoginParam("NamePasswordAuth.name", mVpnName);
				sfAuth.setLoginParam("NamePasswordAuth.password", mVpnPwd);
				ret = sfAuth.vpnLogin(1);
				break;
			}
			default: {
				Log.e(TAG, "default authType " + authType);
				break;
			}
		}
		
		if (ret) {
			Log.e(TAG, "success to call login method");
		} else {
			Log.e(TAG, "failed to call login method");
		}
		return ret;
	}

	// 设置中的vpn开关已关闭，而vpn仍处于连接状态时，退出vpn
	private void processLogout() {
		// 当MobileLasActivity处于onResume()的时候
		if (!getVpnSwitchState()) {
			// Shows the logout progress and calls vpnLogout only when connected or online. The
			// mode is reset to VPNLOGOUT_ONLY in either case, so the later callback does not
			// finish the activity.
			int vpnState = getVpnState();
			if (vpnState == 5 || vpnState == 12) {

				// 32: 显示vpn退出的等待对话框
				sendMsg(32);

				SangforAuth sfAuth = SangforAuth.getInstance();
				sfAuth.vpnLogout();
			}

			mVpnLogoutMode = VPNLOGOUT_ONLY;
		}
	}
	
	private void processExit() {
		if (getVpnSwitchState()) {
			int vpnState = getVpnState();
			if (vpnState == 5 || vpnState == 12) {
				// 退出软件的时候，则显示logout等待对话框
				mVpnLogoutMode = VPNLOGOUT_QUITSOFT;
				sendMsg(32);
				SangforAuth sfAuth = SangforAuth.getInstance();
				sfAuth.vpnLogout();
			} else {
				finish();
			}
		} else {
			finish();
		}
	}
	

	private void showLogoutVpnDialog() {
		// Like showVerVpnDialog, this replaces mLogoutVpnPd with a new dialog that cannot be
		// dismissed by an outside touch; callback 3 or onPause dismisses it.
		mLogoutVpnPd = new ProgressDialog(mContext);
		mLogoutVpnPd.setTitle(R.string.logoutvpn);
		mLogoutVpnPd.setMessage(mContext.getString(R.string.logoutvpncontent));
		mLogoutVpnPd.setCanceledOnTouchOutside(false);
		mLogoutVpnPd.show();
	}

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int messageType = msg.what;
			Log.e(TAG, "mHandler messageType: " + messageType);
			// Message 32 shows the logout progress dialog and 33 the verification progress dialog;
			// other values are ignored.
			switch (messageType) {
				case 32: {
					showLogoutVpnDialog();
					break;
				}
				case 33: {
					showVerVpnDialog();
					break;
				}
			}
		}
	};
}
