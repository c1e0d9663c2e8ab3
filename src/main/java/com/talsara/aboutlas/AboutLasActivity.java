/*
 * Hosts a three-tab screen for news, activities and services. Each tab runs its own activity
 * through an intent. Tab labels come from string resources and are drawn with a label view
 * inflated by getTabItemView. Tabs are added in that order, so tab 0, selected at the end of
 * onCreate, is the news tab.
 */
package com.talsara.aboutlas;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.talsara.R;

@SuppressWarnings("deprecation")
public class AboutLasActivity extends TabActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aboutlas_tabs);
		getResources();
		TabHost tabHost = getTabHost();
		Intent intent;
		TabHost.TabSpec spec;
		intent = new Intent().setClass(this, LasNewsActivity.class);
		spec = tabHost.newTabSpec(this.getString(R.string.aboutnews))
				.setIndicator(getTabItemView(this.getString(R.string.aboutnews)))
				.setContent(intent);		
		tabHost.addTab(spec);
		
		intent = new Intent().setClass(this, LasActivitiesActivity.class);
		spec = tabHost.newTabSpec(this.getString(R.string.aboutactivities))
				.setIndicator(getTabItemView(this.getString(R.string.aboutactivities)))				
				.setContent(intent);		
		tabHost.addTab(spec);
		
		intent = new Intent().setClass(this, LasServiceActivity.class);
		spec = tabHost.newTabSpec(this.getString(R.string.aboutservices))
				.setIndicator(getTabItemView(this.getString(R.string.aboutservices)))
				.setContent(intent);		
		tabHost.addTab(spec);

		tabHost.setCurrentTab(0);
	}
	
	/**
	 * Inflates a new label layout with no parent and sets its text. Each call returns a separate
	 * view, so every tab gets its own indicator instance rather than a shared one.
	 */
	private View getTabItemView(String showString) {

		View view = LayoutInflater.from(this).inflate(R.layout.tab_item_view,
				null);
		TextView textView = (TextView) view.findViewById(R.id.textview);
		textView.setText(showString);
		return view;

	}

}
