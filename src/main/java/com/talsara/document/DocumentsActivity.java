/*
 * Hosts two tabs, one for FavoriteActivity and one for DownloadInfoActivity, each with a text
 * label inflated from a shared layout. The tab shown first comes from the "documentshowpos" intent
 * extra, or the favorites tab when the extra is absent.
 */
package com.talsara.document;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.talsara.R;

public class DocumentsActivity extends TabActivity {
	private static final String TAG = "DocumentsActivity";
	/**
	 * Tab indices follow the order of the addTab calls below: favorites first, then downloads.
	 */
	public static final int FAV_POS = 0;
	public static final int DOWNLOAD_POS = 1;
	public static final int SET_POS = 2;
	public int mPos = 0;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.documents_tabs);
        // Other screens reach this activity without the extra, so it opens on favorites.
        mPos = getIntent().getIntExtra("documentshowpos", FAV_POS);
        TabHost tabHost = getTabHost(); // The activity TabHost
        TabHost.TabSpec spec; // Resusable TabSpec for each tab
        Intent intent; // Reusable Intent for each tab

        intent = new Intent().setClass(this, FavoriteActivity.class);
        spec = tabHost.newTabSpec(getString(R.string.favorite))
                .setIndicator(getTabItemView(getString(R.string.favorite))).setContent(intent);
        tabHost.addTab(spec);
        
        intent = new Intent().setClass(this, DownloadInfoActivity.class);
        spec = tabHost.newTabSpec(getString(R.string.downlad))
                .setIndicator(getTabItemView(getString(R.string.downlad))).setContent(intent);
        tabHost.addTab(spec);
        

        tabHost.setCurrentTab(mPos);
    }

    /**
     * Builds a fresh indicator view for each tab; one view cannot serve two tabs.
     */
    private View getTabItemView(String showString) {
     View view = LayoutInflater.from(this).inflate(R.layout.tab_item_view, null);
     TextView textView = (TextView) view.findViewById(R.id.textview);
     textView.setText(showString);
     return view;
    }
}
