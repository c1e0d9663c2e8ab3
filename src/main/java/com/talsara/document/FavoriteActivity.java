/*
 * Shows the stored favorites as a list, plus a side filter panel that slides in from the left.
 * Each resume queries every favorite; filter clicks and "show all" run new provider queries and
 * rebind the list. The filter panel is an expandable list with one group of type values and one
 * group of date ranges, and these are turned into query selections. The result view is moved by a
 * TranslateAnimation; onAnimationEnd then lays it out at the bounds stored in mAnimationParams and
 * clears the animation.
 */
package com.talsara.document;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.talsara.R;
import com.talsara.adapter.FavoriteAdapater;
import com.talsara.adapter.FavoriteFenmianAdapter;
import com.talsara.database.LasMobileProvider;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class FavoriteActivity extends Activity implements AdapterView.OnItemClickListener,
		View.OnClickListener,ExpandableListView.OnChildClickListener,Animation.AnimationListener,ExpandableListView.OnGroupClickListener{
	private static final String TAG = "FavoriteActivity";
	private View mFavoriteResultView;
	private Button mDeleteButton;
	private ImageButton mFenMianButton;
	private View mFavoriteFenmianView;
	private ExpandableListView mFenmianListView;
	private TextView mFavoriteFmTitle;
	private View mFavoriteCountView;
	private View mFavoriteActionView;
	private TextView mResultCountTv;
	private TextView mResultHint;
	private Button mShowAllButton;
	private ListView mFavListView;
	private Cursor mCursor;
	private FavoriteAdapater mFavoriteAdapter;
	/**
	 * Group indices in the filter panel: they must match the order of mFenLeiGroup and of the
	 * arrays added to mFenmianContent.
	 */
	private final int POSITION_CLASS = 0, POSITION_DATE = 1;
	private Context mContext;
	private FavoriteFenmianAdapter mFenmianAdapter;
	private String[] mFenLeiGroup = new String[] { "分类", "日期" };
	private ArrayList<String[]> mFenmianContent = new ArrayList<String[]>();
	/**
	 * True while the filter panel is open; it is flipped only in onAnimationEnd, so a slide in
	 * progress still sees the old state.
	 */
	private boolean mFenMianMenuOut = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favorite_layout);
		mContext = this;
		initFavoriteView();
		initFavoriteFenMianView();
		

	}
	/**
	 * Runs on every resume and replaces mCursor with all favorites; with rows it binds the list
	 * and fills the filter panel, and with none it shows only the hint.
	 */
	private void initFavoriteDataInfo(){
		mCursor = getContentResolver().query(
				LasMobileProvider.FAVORITE_CONTENT_URI, null, null, null, null);
		if (mCursor != null && mCursor.getCount() > 0) {
			mFavListView.setVisibility(View.VISIBLE);
			mFavoriteCountView.setVisibility(View.VISIBLE);
			mFavoriteActionView.setVisibility(View.VISIBLE);
			mResultHint.setVisibility(View.GONE);
			// The count text is the hint string followed by the row count; for 5 rows, the hint
			// and then "5".
			String totalFavResult = new StringBuilder(getString(R.string.totalfavhint)).append(mCursor.getCount()).toString();
			mResultCountTv.setText(totalFavResult);
			mFavoriteAdapter = new FavoriteAdapater(mContext, mCursor);
			mFavListView.setAdapter(mFavoriteAdapter);
			
			mFenmianListView.setVisibility(View.VISIBLE);
			// The first array's labels are used directly as the datatype filter value, and the
			// second's are matched in reorderFavResultByNav.
			mFenmianContent.add(new String[]{ "期刊论文", "学位论文", "会议论文", "科技报告",
					"图书", "期刊", "标准", "专利", "古籍", "新书", "馆藏" });
	    	mFenmianContent.add(new String[]{ "近一周", "近一个月", "近三个月", "近半年", "全部" });
	    	mFenmianAdapter = new FavoriteFenmianAdapter(mContext, mFenLeiGroup, mFenmianContent);
	    	mFenmianListView.setAdapter(mFenmianAdapter);
	    	// Every group is expanded, and onGroupClick consumes group clicks, so the groups
	    	// cannot be collapsed.
	    	for(int i = 0;i<mFenmianAdapter.getGroupCount();i++){
	    		mFenmianListView.expandGroup(i);
	    	}
	    	mFenmianListView.setOnGroupClickListener(this);
		} else {
			mFavListView.setVisibility(View.GONE);
			mFavoriteCountView.setVisibility(View.GONE);
			mFavoriteActionView.setVisibility(View.GONE);
			mResultHint.setVisibility(View.VISIBLE);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		initFavoriteDataInfo();
	}

	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mCursor != null) {
			mCursor.close();
			mCursor = null;
		}
	}

	private void initFavoriteView() {
		mFavoriteResultView = findViewById(R.id.favsearch_resultlist);
		mFavoriteCountView = findViewById(R.id.resultcountview);
		mFavoriteActionView = findViewById(R.id.actionbuttons);
		mDeleteButton = (Button) findViewById(R.id.deletefavoritebt);
		mShowAllButton = (Button) findViewById(R.id.showallfavoritebt);
		mFenMianButton = (ImageButton) findViewById(R.id.favouriteNavi);
		mFenMianButton.setBackgroundResource(R.drawable.fnav_selector);
		mResultCountTv = (TextView) findViewById(R.id.favoriteresultcount);
		mResultHint = (TextView) findViewById(R.id.favoriteresulthint);
		mFavListView = (ListView) findViewById(R.id.favouritelistview);
		mFavListView.setOnItemClickListener(this);
		mFenMianButton.setOnClickListener(this);
		mDeleteButton.setOnClickListener(this);
		mShowAllButton.setOnClickListener(this);
	}

	private void initFavoriteFenMianView() {
		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		mFavoriteFenmianView = findViewById(R.id.favresult_fenmian);
		mFavoriteFmTitle = (TextView) findViewById(R.id.titlename);
		// Padding is a fraction of the display width; for 720 px, the title and list get 36 px on
		// the left and the list 144 px on the right, which leaves the right part of the panel for
		// the slid-over result view.
		mFavoriteFmTitle.setPadding((int) (width * 0.05), 0, 0, 0);
		mFavoriteFmTitle.setText(R.string.favnavtitle);
		mFenmianListView = (ExpandableListView) mFavoriteFenmianView.findViewById(R.id.favfenmianlistview);
		mFenmianListView.setPadding((int) (width * 0.05), 0,
				(int) (width * 0.2), 0);
		mFenmianListView.setOnChildClickListener(this); 
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (parent.getId()) {
		case R.id.favouritelistview:
			// The position indexes mCursor, which is the cursor bound to the current adapter
			// because reorderFavResultByNav replaces both together.
			mCursor.moveToPosition(position);
			String favId = mCursor.getString(mCursor.getColumnIndex("_id"));
			Intent favIntent = new Intent(mContext,
					FavoriteDetailActivity.class);
			favIntent.putExtra("favoriteidparam", favId);
			startActivity(favIntent);
			break;
		default:
			break;
		}
	}

	// Button onclick event
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.favouriteNavi:
			doSlideAnimation();
			break;
		case R.id.deletefavoritebt:
			Intent intent = new Intent();
			intent.setClass(this, DeleteFavoriteActivity.class);
			startActivity(intent);
			break;
		case R.id.showallfavoritebt:
			// Group -1 matches no case, so reorderFavResultByNav runs the unfiltered query.
			reorderFavResultByNav(-1,"");
		default:
			
			break;
		}
	}
	/**
	 * Slides the result view right by 80% of its width to open the panel, or back by the same
	 * amount to close it. For a 600 px wide view it moves 480 px and stores the bounds (480, 0,
	 * 1080, height) to open, or (0, 0, 600, height) to close. fillAfter holds the view at the end
	 * position until onAnimationEnd applies those bounds.
	 */
	private void doSlideAnimation() {
		int paperResultWidth = mFavoriteResultView.getMeasuredWidth();
		int paperResultHeight = mFavoriteResultView.getMeasuredHeight();
		Animation anim;
		int left = (int) (mFavoriteResultView.getMeasuredWidth() * 0.8);
		if (mFenMianMenuOut == false) {
			anim = new TranslateAnimation(0.0f, left, 0.0f, 0.0f);
			mFavoriteFenmianView.setVisibility(View.VISIBLE);
			mAnimationParams.init(left, 0	, left + paperResultWidth,
					paperResultHeight);
		} else {
			anim = new TranslateAnimation(0.0f, -left, 0.0f, 0.0f);
			mAnimationParams.init(0, 0, paperResultWidth,
					paperResultHeight);
		}
		anim.setDuration(500);
		anim.setAnimationListener(this);
		anim.setFillAfter(true);
		mFavoriteResultView.startAnimation(anim);
	}
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		switch (parent.getId()) {
		case R.id.favfenmianlistview:
			String navString = (String)mFenmianAdapter.getChild(groupPosition, childPosition);
			// A child can be clicked only while the panel is open, so the slide after filtering
			// closes it.
			reorderFavResultByNav(groupPosition,navString);
			doSlideAnimation();
			break;
		default:
			break;
		}

		return false;
	}
	/**
	 * Rebuilds mCursor for a filter. Group 0 filters on datatype equal to the trimmed label. Group
	 * 1 filters on favoriteaddtime being at least a start time in epoch milliseconds, so that
	 * column must hold milliseconds. Any other group returns all rows.
	 */
	private void reorderFavResultByNav(int groupPosition,String navString){
		String nav = navString.trim();
		switch(groupPosition){
		case POSITION_CLASS:
			String favQueryClassString = "datatype =?";
			mCursor = getContentResolver().query(
					LasMobileProvider.FAVORITE_CONTENT_URI, null, favQueryClassString, new String[]{nav}, null);
			break;
		case POSITION_DATE:
			// A date label that matches no branch leaves the start time at now, so only rows added
			// from this moment on pass.
			long startTime = System.currentTimeMillis();
			if(nav.equals("全部")){
				startTime = 0;
			}else if(nav.equals("近半年")){
				startTime = getTimeByMonth(-6);
			}else if(nav.equals("近三个月")){
				startTime = getTimeByMonth(-3);
			}else if(nav.equals("近一个月")){
				startTime = getTimeByMonth(-1);
			}else if(nav.equals("近一周")){
				startTime = getTimeByWeek(-7);
			}
			// The start time is a long built here, not user text, so it is concatenated into the
			// selection.
			String favQueryTimeString = "favoriteaddtime >= "+startTime;
			mCursor = getContentResolver().query(
					LasMobileProvider.FAVORITE_CONTENT_URI, null, favQueryTimeString, null, null);
			break;
		default:
			mCursor = getContentResolver().query(
					LasMobileProvider.FAVORITE_CONTENT_URI, null, null, null, null);
			break;
		}
		
		// The list, count and delete button are shown or hidden together, so delete is offered
		// only when rows exist.
		if (mCursor != null && mCursor.getCount() > 0) {
			mFavListView.setVisibility(View.VISIBLE);
			mFavoriteCountView.setVisibility(View.VISIBLE);
			mFavoriteActionView.setVisibility(View.VISIBLE);
			mDeleteButton.setVisibility(View.VISIBLE);
			mResultHint.setVisibility(View.GONE);
			String totalFavResult = new StringBuilder(getString(R.string.totalfavhint)).append(mCursor.getCount()).toString();
			mResultCountTv.setText(totalFavResult);
			mFavoriteAdapter = new FavoriteAdapater(mContext, mCursor);
			mFavListView.setAdapter(mFavoriteAdapter);
		} else {
			mFavListView.setVisibility(View.GONE);
			mFavoriteCountView.setVisibility(View.GONE);
			mDeleteButton.setVisibility(View.GONE);
			mResultHint.setVisibility(View.VISIBLE);
		}
		
	}
	/**
	 * Prints the given epoch milliseconds as yyyy-MM-dd to standard output.
	 */
	private void getFormatTime(long time){
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd"); 
        System.out.println(f.format(time));
	}
	/**
	 * Shifts the current time by whole months through Calendar, which clamps the day; for example,
	 * one month back from 31 March gives the last day of February.
	 */
	private long getTimeByMonth(int monthDiffer){
		String pattern = "yyyy-MM-dd";  
        SimpleDateFormat f = new SimpleDateFormat(pattern);
        Calendar c = Calendar.getInstance();  
        c.add(Calendar.MONTH, monthDiffer);  
        return c.getTimeInMillis();
	}
	private long getTimeByWeek(int weekDay){
		String pattern = "yyyy-MM-dd";  
        SimpleDateFormat f = new SimpleDateFormat(pattern);
        Calendar c = Calendar.getInstance();  
        // Calendar.add on DAY_OF_WEEK moves by days, so -7 is exactly one week before now.
        c.add(Calendar.DAY_OF_WEEK, weekDay);  
        return c.getTimeInMillis();
	}
	/**
	 * Final layout bounds for the result view once a slide ends.
	 */
	class AnimParams {
		int left;
		int top;
		int right;
		int bottom;

		void init(int l, int t, int r, int b) {
			left = l;
			top = t;
			right = r;
			bottom = b;
		}
	}

	AnimParams mAnimationParams = new AnimParams();

	public void onAnimationEnd(Animation animation) {

		// The flag flips only after the slide ends, and the panel is hidden only after a closing
		// slide, so it stays visible while the result view moves back over it.
		mFenMianMenuOut = !mFenMianMenuOut;
		if (!mFenMianMenuOut) {
			mFavoriteFenmianView.setVisibility(View.INVISIBLE);
		}
		layoutResultSet(mFenMianMenuOut);
	}

	/**
	 * layout() moves the view to the stored bounds; the fill-after transform is then cleared so it
	 * is not applied on top of the new position.
	 */
	void layoutResultSet(boolean leftChanged) {
		mFavoriteResultView.layout(mAnimationParams.left,
				mAnimationParams.top, mAnimationParams.right,
				mAnimationParams.bottom);
		mFavoriteResultView.clearAnimation();
	}

	public void onAnimationRepeat(Animation animation) {
	}

	public void onAnimationStart(Animation animation) {
	}

	/**
	 * Returning true consumes group clicks, so the groups stay expanded.
	 */
	@Override
	public boolean onGroupClick(ExpandableListView parent, View view,
			int groupPosition, long id) {
		return true;
	}
}
