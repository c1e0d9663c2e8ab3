/*
 * Shows a list of help topics and opens HelpItemAction for the tapped one, passing its title and
 * list position. getHelpTypes adds the topic strings in a fixed order, and the int constants name
 * those same positions. HelpItemAction switches on the passed position with these constants, so
 * the list order, the constants and both switches have to change together. The title bar's home
 * button starts TalsaRaActivity.
 */
package com.talsara.help;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.talsara.R;
import com.talsara.adapter.HelpAdapter;
import com.talsara.welcome.TalsaRaActivity;

import java.util.ArrayList;

public class HelpActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {

    private static final String TAG = "HelpActivity";
    
    /**
     * Topic positions in the help list, 0 to 9; each must equal the index at which getHelpTypes
     * adds the matching string.
     */
    protected static final int MAIN_SEARCH = 0;
    protected static final int LABEL_SEARCH = 1;
    protected static final int EBOOK_BROWSER = 2;
    protected static final int EJOURNAL_BROWSER = 3;
    protected static final int DATABASE_BROWSER = 4;
    protected static final int NEWBOOK_RECOMMENT = 5;
    protected static final int LAS_HOLD = 6;
    protected static final int OBSERVE_SERVICE = 7;
    protected static final int MY_DOCUMENT = 8;
    protected static final int SETTING = 9;
    
    private View mTitleView;
    private TextView mTitleViewText;
    private ImageButton mHomeButton;
    
    private ListView mHelpListView;
    /**
     * Replaced in initHelpView by the list getHelpTypes builds.
     */
    private ArrayList<String> mHelpTypes = new ArrayList<String>();
    
    private HelpAdapter mHelpAdapter;
    
    private Context mContext; 

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(TAG, "onCreate HelpActivity");
        // mContext is assigned before initHelpView, which uses it to read strings and to create
        // the adapter.
        mContext = this;
        setContentView(R.layout.help_layout);
        initHelpView();
    }
    
    private void initHelpView() {
        mTitleView = findViewById(R.id.titlebar);
        mTitleViewText = (TextView) mTitleView.findViewById(R.id.titlename);
        
        mTitleViewText.setText(R.string.helpfuncfion);
        mHomeButton = (ImageButton) findViewById(R.id.homebtn);
        mHomeButton.setVisibility(View.VISIBLE); 
        
        mHelpListView = (ListView) findViewById(R.id.helplistview);
        mHelpTypes = getHelpTypes();
        mHelpAdapter = new HelpAdapter(mContext, mHelpTypes);
        mHelpListView.setAdapter(mHelpAdapter);
        
        mHelpListView.setOnItemClickListener(this);
        mHomeButton.setOnClickListener(this);
    }
    
    /**
     * The order of these adds fixes each topic's position, e.g. the string at index 2 is the
     * e-book browser topic that EBOOK_BROWSER names.
     */
    private ArrayList<String> getHelpTypes() {
        ArrayList<String> helpType = new ArrayList<String>();
        helpType.add(mContext.getString(R.string.mainsearchtitle));
        helpType.add(mContext.getString(R.string.labelsearch));
        helpType.add(mContext.getString(R.string.ebook_browser));
        helpType.add(mContext.getString(R.string.ejournal_browser));
        helpType.add(mContext.getString(R.string.database_browser));
        helpType.add(mContext.getString(R.string.newbook_recommend));
        helpType.add(mContext.getString(R.string.las_load));
        helpType.add(mContext.getString(R.string.aboutguoketu));
        helpType.add(mContext.getString(R.string.mydocument));
        helpType.add(mContext.getString(R.string.setfunction));
        
        return helpType;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only clicks from the help list are handled. The title extra repeats the string
        // getHelpTypes put at that position, and a position outside 0 to 9 sends no title.
        switch (parent.getId()) {
        case R.id.helplistview:
        {
            Intent helpIntent = new Intent();
            switch (position) {
            case MAIN_SEARCH:
                helpIntent.putExtra("helpitemtitle", mContext.getString(R.string.mainsearchtitle));
                break;
            case LABEL_SEARCH:
                helpIntent.putExtra("helpitemtitle", mContext.getString(R.string.labelsearch));
                break;
            case EBOOK_BROWSER:
                helpIntent.putExtra("helpitemtitle", mContext.getString(R.string.ebook_browser));
                break;
            case EJOURNAL_BROWSER:
                helpIntent.putExtra("helpitemtitle", mContext.getString(R.string.ejournal_browser));
                break;
            case DATABASE_BROWSER:
                helpIntent.putExtra("helpitemtitle", mContext.getString(R.string.database_browser));
                break;
            case NEWBOOK_RECOMMENT:
                helpIntent.putExtra("helpitemtitle", mContext.getString(R.string.newbook_recommend));
                break;
            case LAS_HOLD:
                helpIntent.putExtra("helpitemtitle", mContext.getString(R.string.las_load));
                break;
            case OBSERVE_SERVICE:
                helpIntent.putExtra("helpitemtitle", mContext.getString(R.string.aboutguoketu));
                break;
            case MY_DOCUMENT:
                helpIntent.putExtra("helpitemtitle", mContext.getString(R.string.mydocument));
                break;
            case SETTING:
                helpIntent.putExtra("helpitemtitle", mContext.getString(R.string.setfunction));
                break;
            default:
                break;
            }
            // The position goes along unchanged so HelpItemAction can pick the matching sections
            // with the same constants.
            helpIntent.putExtra("helpitempos", position);
            helpIntent.setClass(mContext, HelpItemAction.class);
            helpIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(helpIntent);
        }
            break;
        default:
            break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.homebtn:
            // Home starts TalsaRaActivity as a new task; this screen is not finished.
            Intent homeIntent = new Intent(mContext, TalsaRaActivity.class);
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(homeIntent);
            break;
        default:
            break;
        }
    }

}
