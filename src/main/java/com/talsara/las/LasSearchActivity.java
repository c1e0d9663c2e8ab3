/*
 * Hosts two tabs, one running GuokeLasSearchActivity and one running GuokeLasBorrowInfoActivity,
 * each with a text indicator built by getTabItemView.
 */
package com.talsara.las;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.talsara.R;

public class LasSearchActivity extends TabActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lassearch_tabs);

		TabHost tabHost = getTabHost(); // The activity TabHost
		TabHost.TabSpec spec; // Resusable TabSpec for each tab
		Intent intent; // Reusable Intent for each tab

		// 国科图查询
		intent = new Intent().setClass(this, GuokeLasSearchActivity.class);
		// One string resource serves as both the tab tag and the indicator text, so each tag is
		// the localized title.
		spec = tabHost
				.newTabSpec(getString(R.string.gklassearchtitle))
				.setIndicator(
						getTabItemView(getString(R.string.gklassearchtitle)))
				.setContent(intent);
		tabHost.addTab(spec);

		// 借阅信息
		intent = new Intent().setClass(this, GuokeLasBorrowInfoActivity.class);
		spec = tabHost
				.newTabSpec(getString(R.string.gklasborrowinfo))
				.setIndicator(
						getTabItemView(getString(R.string.gklasborrowinfo)))
				.setContent(intent);
		tabHost.addTab(spec);
	}

	/**
	 * 自定义TabHost的样式
	 */
	private View getTabItemView(String showString) {
		// Inflated with a null root, so layout attributes on the layout's root element are not
		// applied; the TabHost lays out the returned view.
		View view = LayoutInflater.from(this)
				.inflate(R.layout.tab_item_view, null);
		TextView textView = (TextView) view.findViewById(R.id.textview);
		textView.setText(showString);

		return view;
	}
}
