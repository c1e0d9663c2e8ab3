/*
 * Reuses the news screen's layout and WebView to show a branch's activities page.
 * getCurrentNewsUrl maps the stored branch code to a URL and checks the matching radio button.
 * setCurrentSharedPreference writes a new choice into the same preference that lookup reads.
 */
package com.talsara.aboutlas;

import android.content.SharedPreferences;
import android.webkit.WebView;
import android.widget.RadioButton;

import com.talsara.R;

/**
 * The news tab's screen showing each branch's activities page instead. The chosen branch is stored
 * under "aboutsharedpre"/"activitiesinfo" and reloaded on every resume.
 */
public class LasActivitiesActivity extends LasNewsActivity {

	@Override
	protected void setCurrentSharedPreference(String setValue) {
		SharedPreferences aboutInfo = getSharedPreferences("aboutsharedpre",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = aboutInfo.edit();
		editor.putString("activitiesinfo", setValue);
		// commit writes the value before it returns, so the next lookup and a later start of this
		// screen both see the new branch.
		editor.commit();
	}

	@Override
	protected String getCurrentNewsUrl() {
		WebView activitiesWebView = (WebView) findViewById(R.id.wvnews);
		// Clearing the cache makes the chosen page load from the network instead of a stored copy.
		activitiesWebView.clearCache(true);
		activitiesWebView.clearHistory();
		String activitiesUrl = "http://news.example/others/news_activities_m.jsp";
		SharedPreferences aboutInfo = getSharedPreferences("aboutsharedpre",
				MODE_PRIVATE);
		// A missing value defaults to "BJ". An unrecognized value keeps the default URL and checks
		// no button.
		String activitiesId = aboutInfo.getString("activitiesinfo", "BJ");
		// 0 means no branch matched, and an Android resource ID is never 0, so it can't be
		// mistaken for a button ID.
		int checkedId = 0;
		if (activitiesId.equals("BJ")) {
			checkedId = R.id.rb_bj;
		} else if (activitiesId.equals("CD")) {
			activitiesUrl = "http://203.0.113.11:8080/irosm/service/store/app/3?page=1&rows=20";
			checkedId = R.id.rb_cd;
		} else if (activitiesId.equals("LZ")) {
			activitiesUrl = "http://branch-lz.example/activities/";
			checkedId = R.id.rb_lz;
		} else if (activitiesId.equals("WH")) {
			activitiesUrl = "http://branch-wh.example/activities/";
			checkedId = R.id.rb_wh;
		}
		if (checkedId != 0) {
			((RadioButton) findViewById(checkedId)).setChecked(true);
		}
		return activitiesUrl;
	}
}
