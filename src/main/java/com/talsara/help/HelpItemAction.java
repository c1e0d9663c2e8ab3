/*
 * Shows the help sections for one topic chosen in HelpActivity and handles horizontal flings on a
 * ViewFlipper. onCreate reads the title and position extras. initHelpItemView then fills an
 * insertion-ordered map from section-title string ids to section-content string ids for that
 * position, and inflates one title/content view per entry into the helpinfo layout. Touches that
 * reach the activity go to a GestureDetector that calls back into this class; only onFling acts,
 * stepping the flipper back or forward when the horizontal travel exceeds 120 pixels. The home
 * button starts TalsaRaActivity.
 */
package com.talsara.help;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.talsara.R;
import com.talsara.welcome.TalsaRaActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class HelpItemAction extends Activity implements GestureDetector.OnGestureListener, View.OnClickListener {
    
    private static final String TAG = "HelpItemAction";
    
    private Context mContext;
    
    private String mHelpTitle;
    /**
     * Topic position from the intent; it defaults to 0, which is MAIN_SEARCH, when the extra is
     * absent.
     */
    private int mHelpPos;
    
    private View mTitleView;
    private TextView mTitleViewText;
    private ImageButton mHomeButton;
    
    private LinearLayout mHelpInfo;
    private TextView mHelpDescrip;
    
    /**
     * A LinkedHashMap keeps insertion order, so sections appear in the order they are put below
     * rather than in key-hash order.
     */
    private HashMap<Integer, Integer> mHelpInfoMap = new LinkedHashMap<Integer, Integer>();
    private ArrayList<Integer> mBitMapList = new ArrayList<Integer>();
    
    private ViewFlipper mViewFlipper;
    private GestureDetector mGestureDetector;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.helpitemaction_layout);
        mHelpTitle = getIntent().getStringExtra("helpitemtitle");
        mHelpPos = getIntent().getIntExtra("helpitempos", 0);
        initHelpItemView();
    }
    
    private void initHelpItemView() {
        mTitleView = findViewById(R.id.titlebar);
        mTitleViewText = (TextView) mTitleView.findViewById(R.id.titlename);
        mTitleViewText.setText(mHelpTitle);
        mHomeButton = (ImageButton) findViewById(R.id.homebtn);
        mHomeButton.setVisibility(View.VISIBLE); 
        mHomeButton.setOnClickListener(this);
        
        mHelpInfo = (LinearLayout) findViewById(R.id.helpinfo);
        mViewFlipper = (ViewFlipper) findViewById(R.id.viewflipper);
        
        // The activity is its own listener, so the detector reports gestures back to onFling and
        // the other callbacks here.
        mGestureDetector = new GestureDetector(this);
        
        // Cleared first so the map holds only the current topic's sections; an unknown position
        // leaves it empty and no section views are added.
        mHelpInfoMap.clear();
        switch (mHelpPos) {
        case HelpActivity.MAIN_SEARCH:
            mHelpInfoMap.put(R.string.mainsearchhelpt1, R.string.mainsearchhelpc1);
            mHelpInfoMap.put(R.string.mainsearchhelpt2, R.string.mainsearchhelpc2);
            mHelpInfoMap.put(R.string.mainsearchhelpt3, R.string.mainsearchhelpc3);
            break;
        case HelpActivity.LABEL_SEARCH:
            mHelpInfoMap.put(R.string.labelsearcht1, R.string.labelsearchc1);
            mHelpInfoMap.put(R.string.labelsearcht2, R.string.labelsearchc2);
            break;
        case HelpActivity.EBOOK_BROWSER:
            mHelpInfoMap.put(R.string.ebookbrowsert1, R.string.ebookbrowserc1);
            mHelpInfoMap.put(R.string.ebookbrowsert2, R.string.ebookbrowserc2);
            mHelpInfoMap.put(R.string.ebookbrowsert3, R.string.ebookbrowserc3);
            break;
        case HelpActivity.EJOURNAL_BROWSER:
            mHelpInfoMap.put(R.string.ejournalbrowsert1, R.string.ejournalbrowserc1);
            mHelpInfoMap.put(R.string.ejournalbrowsert2, R.string.ejournalbrowserc2);
            break;
        case HelpActivity.DATABASE_BROWSER:
            mHelpInfoMap.put(R.string.databasebrowsert1, R.string.databasebrowserc1);
            mHelpInfoMap.put(R.string.databasebrowsert2, R.string.databasebrowserc2);
            break;
        case HelpActivity.NEWBOOK_RECOMMENT:
            mHelpInfoMap.put(R.string.newbookrecommendt1, R.string.newbookrecommendc1);
            mHelpInfoMap.put(R.string.newbookrecommendt2, R.string.newbookrecommendc2);
            break;
        case HelpActivity.LAS_HOLD:
            mHelpInfoMap.put(R.string.lasBorrowt1, R.string.lasBorrowc1);
            mHelpInfoMap.put(R.string.lasBorrowt2, R.string.lasBorrowc2);
            break;
        case HelpActivity.OBSERVE_SERVICE:
            mHelpInfoMap.put(R.string.servicet1, R.string.servicec1);
            break;
        case HelpActivity.MY_DOCUMENT:
            mHelpInfoMap.put(R.string.mydocumentt1, R.string.mydocumentc1);
            mHelpInfoMap.put(R.string.mydocumentt2, R.string.mydocumentc2);
            break;
        case HelpActivity.SETTING:
            mHelpInfoMap.put(R.string.sett1, R.string.setc1);
            mHelpInfoMap.put(R.string.sett2, R.string.setc2);
            break;

        default:
            break;
        }
        
        // Each entry becomes one inflated view appended to helpinfo, e.g. three views for
        // MAIN_SEARCH and one for OBSERVE_SERVICE.
        Iterator<Integer> helpKeyInfo = mHelpInfoMap.keySet().iterator();
        while (helpKeyInfo.hasNext()) {
            int key = helpKeyInfo.next();
            int value = mHelpInfoMap.get(key);
            View helpItemView = constructHelpInfoView(key, value);
            mHelpInfo.addView(helpItemView);
        }
    }
    
    private View constructHelpInfoView(int infoTitle, int infoContent) {
        View helpItemInfoView = getLayoutInflater().inflate(R.layout.helpitem_info, null);
        TextView titleTv = (TextView) helpItemInfoView.findViewById(R.id.helptitle);
        TextView contentTv = (TextView) helpItemInfoView.findViewById(R.id.helpcontent);
        // setText with an int resolves the string resource id rather than printing the number.
        titleTv.setText(infoTitle);
        contentTv.setText(infoContent);
        
        return helpItemInfoView;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns whatever the detector reports, so a touch it does not consume comes back as
        // false.
        return mGestureDetector.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        boolean fling = false;
        mViewFlipper.getDisplayedChild();
        // filpperCount - 1 is the last child index, used below to block a leftward swipe past the
        // end.
        int filpperCount = mViewFlipper.getChildCount();
        // e1->down  e2->up
        if (e2.getX() - e1.getX() > 120) {
            Animation rInAnim = AnimationUtils.loadAnimation(mContext, R.anim.push_right_in);
            Animation rOutAnim = AnimationUtils.loadAnimation(mContext, R.anim.push_right_out);
            // 第一屏，不能在往右移动了
            if (mViewFlipper.getDisplayedChild() == 0) {
                mViewFlipper.stopFlipping();
            } else {
            	// The animations are set before showPrevious so this transition uses the
            	// right-push pair.
            	mViewFlipper.setInAnimation(rInAnim);
                mViewFlipper.setOutAnimation(rOutAnim);
                mViewFlipper.showPrevious();
                fling = true;
            }
        } else if (e2.getX() - e1.getX() < -120) {
            Animation lInAnim = AnimationUtils.loadAnimation(mContext, R.anim.push_left_in);
            Animation lOutAnim = AnimationUtils.loadAnimation(mContext, R.anim.push_left_out);
            // 最后一屏，不能再往左走了
            if (mViewFlipper.getDisplayedChild() == filpperCount - 1) {
                mViewFlipper.stopFlipping();
            } else {
            	// The left-push pair is set before showNext so the transition runs in the swipe's
            	// direction.
            	mViewFlipper.setInAnimation(lInAnim);
                mViewFlipper.setOutAnimation(lOutAnim);
                mViewFlipper.showNext();
                fling = true;
            }
        } else {
            // Horizontal travel between -120 and 120 moves nothing but still reports the fling as
            // handled.
            fling = true;
        }
        
        // False only when a swipe hits the first or last child; true otherwise.
        return fling;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
        
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.homebtn:
            // Home starts TalsaRaActivity as a new task, the same way HelpActivity does.
            Intent homeIntent = new Intent(mContext, TalsaRaActivity.class);
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(homeIntent);
            break;
        default:
            break;
        }
        
    }
    
}
