package com.talsara.set;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.baidu.mobstat.StatService;
import com.talsara.R;
import com.talsara.welcome.TalsaRaActivity;
import com.sangfor.ssl.SangforAuth;

/**
 * 设置界面
 */
public class SettingActivity extends Activity implements View.OnClickListener {
	
	private static final String TAG = "SettingActivity";
	
	private Context mContext;
	
	private View mTitleView;
	
	private LinearLayout mSetLayout;

	private TextView mTitleViewText;
	
	private LinearLayout mControlView;
	
	private LinearLayout mLasInfoView;

	private ImageButton mHomeButton;
	
	/**
	 * Both toggles are assigned inside getVpnView and getUpdateView, so writeVpnState and
	 * writeUpdateState depend on those builders having run during onCreate.
	 */
	private ToggleButton mVpnToggleButton, mUpdateToggleButton;
		
	private ProgressDialog mLogoutVpnPd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e(TAG, "onCreate set");
		// mContext must be set before the row builders below, which read preferences and strings
		// through it.
		mContext = this;
		setContentView(R.layout.setting_layout);
		mTitleView = findViewById(R.id.titlebar);
		mTitleViewText = (TextView)mTitleView.findViewById(R.id.titlename);
		mTitleViewText.setText(R.string.otherset);
		mHomeButton = (ImageButton)findViewById(R.id.homebtn);
		mHomeButton.setVisibility(View.VISIBLE);
		mHomeButton.setOnClickListener(this);
		mSetLayout = (LinearLayout)findViewById(R.id.setlayout);
		mControlView = (LinearLayout)findViewById(R.id.controlview);
		mLasInfoView = (LinearLayout)findViewById(R.id.mobilelasinfoview);
		
		mControlView.addView(getVpnView());
		mControlView.addView(getViewDivider());
		mControlView.addView(getUpdateView());
		
		mLasInfoView.addView(getSoftWareVersionView());
		mLasInfoView.addView(getViewDivider());
		mLasInfoView.addView(getSoftWareCopyRightView());
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the StatService.onPause call in onPause, so every resume of this screen is
		// reported with a matching pause.
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	
	private View getViewDivider() {
		// A new divider is inflated on each call, because one View can have only one parent and
		// onCreate adds a divider to two different containers.
		View detailViewDivider = getLayoutInflater().inflate(
				R.layout.set_divider, null);
		return detailViewDivider;
	}
	
	private View getUpdateView() {
		View updateView = getLayoutInflater().inflate(R.layout.setonoff_item, null);
		TextView updateTv = (TextView) updateView.findViewById(R.id.itemname);
		mUpdateToggleButton = (ToggleButton)updateView.findViewById(R.id.itemtoggle);
		updateTv.setText(R.string.updateset);
		// The stored state is applied before the listener is attached, so loading it does not
		// trigger a write back.
		mUpdateToggleButton.setChecked(getUpdateSwitchState());
		mUpdateToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				writeUpdateState(isChecked);
				
			}
		});
		
		return updateView;
	}
	
	/**
	 * 软件版本号
	 */
	private View getSoftWareVersionView() {
		View softWareVersionView = getLayoutInflater().inflate(
				R.layout.setlasinfo_item, null);
		TextView iteminfo = (TextView) softWareVersionView
				.findViewById(R.id.itemname);
		// The version name is appended to the lasversion string; if the package lookup fails,
		// getVersionName yields 1.0, so the row shows that string followed by 1.0.
		String versionName = getVersionName(mContext);
		String versionString = new StringBuilder(mContext
				.getString(R.string.lasversion)).append(versionName).toString();
		iteminfo.setText(versionString);

		return softWareVersionView;
	}

	/**
	 * 版权信息
	 */
	private View getSoftWareCopyRightView() {
		View softWareCopyRightView = getLayoutInflater().inflate(
				R.layout.setlasinfo_item, null);
		TextView iteminfo = (TextView) softWareCopyRightView
				.findViewById(R.id.itemname);
		String copyRightString = mContext.getString(R.string.lascopyright);
		iteminfo.setText(copyRightString);
		return softWareCopyRightView;
	}
	
	private int getVersionCode(Context context) {
		int versionCode = 0 ;
		try {
			versionCode = context.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
			Log.e(TAG, "versionCode: " + versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	private String getVersionName(Context context) {
			// This default is kept when the lookup throws NameNotFoundException, so the version
			// row still gets text.
			String versionName = "1.0";
		try {
			versionName = context.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
			Log.e(TAG, "versionName: " + versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		return versionName;
	}
	
	public boolean getUpdateSwitchState() {
		SharedPreferences setInfo = mContext.getSharedPreferences(
				"setsharedpre", Context.MODE_PRIVATE);
		// Updates default to on: with no stored updateonoff key, this returns true.
		boolean isChecked = setInfo.getBoolean("updateonoff", true);
		return isChecked;
	}

	private View getVpnView() {
		View vpnView = getLayoutInflater().inflate(R.layout.setonoff_item, null);
		TextView vpnTv = (TextView) vpnView.findViewById(R.id.itemname);
		mVpnToggleButton = (ToggleButton)vpnView.findViewById(R.id.itemtoggle);
		vpnTv.setText(R.string.vpnset);
		mVpnToggleButton.setChecked(getVpnSwitchState());
		mVpnToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				Log.e(TAG, "kbb--check state: " + isChecked);
				writeVpnState(isChecked);
			}
		});
		return vpnView;
	}

	public int getVpnState() {
		SangforAuth mSangforAuth = SangforAuth.getInstance();
		// -1 is returned when vpnQueryStatus throws, since the exception is caught and dropped;
		// otherwise the status value is returned as it comes.
		int vpnState = -1;
		try {
			vpnState = mSangforAuth.vpnQueryStatus();
		} catch (Exception e) {

		}
		Log.e(TAG, "vpnState: " + vpnState);
		return vpnState;
	}
	
	public boolean getVpnSwitchState(){
		SharedPreferences setInfo = mContext.getSharedPreferences(
				"setsharedpre", Context.MODE_PRIVATE);
		// VPN defaults to off: with no stored vpnonoff key, this returns false.
		boolean isChecked = setInfo.getBoolean("vpnonoff", false);
		return isChecked;
	}

	private void writeVpnState(boolean checkState) {
		SharedPreferences setInfo = mContext.getSharedPreferences(
				"setsharedpre", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = setInfo.edit();
		editor.putBoolean("vpnonoff", checkState);
		// commit writes synchronously before returning, so a later getVpnSwitchState already sees
		// the new value.
		editor.commit();
		// The button already shows checkState when this runs from its listener, and
		// CompoundButton.setChecked does nothing for an unchanged value, so the listener is not
		// fired again.
		mVpnToggleButton.setChecked(checkState);
	}
	
	private void writeUpdateState(boolean checkState) {
		SharedPreferences setInfo = mContext.getSharedPreferences(
				"setsharedpre", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = setInfo.edit();
		editor.putBoolean("updateonoff", checkState);
		editor.commit();
		mUpdateToggleButton.setChecked(checkState);
	}

	@Override
	public void onClick(View v) {
		// Only the home button is registered with this listener in this class, so any other id
		// falls to default.
		switch (v.getId()) {
		// This starts TalsaRaActivity with FLAG_ACTIVITY_NEW_TASK. This activity is not
		// finished, so it stays behind it.
		case R.id.homebtn:		// 返回主界面
			Intent homeIntent = new Intent(mContext,TalsaRaActivity.class);
			homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(homeIntent);
			break;

		default:
			break;
		}
		
	}

}
