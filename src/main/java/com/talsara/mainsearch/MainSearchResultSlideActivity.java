/*
 * Shows the results of a literature search, fetched as XML from a search service, next to a facet
 * panel that is uncovered when the result list slides aside. The screen also supports paging,
 * re-sorting and a refine-within-results search. Every query is a GET of mSearchUrl on a new
 * worker thread. doPullXml parses the response into mSearchResultList and posts codes to mHandler,
 * which runs on the UI thread, counts the hits in dealWithData and then fills the facet tree and
 * the result list. Facet clicks, the order spinner, the refine button and the "more" footer each
 * rewrite one part of mSearchUrl in place (start, expression or sortField) and rerun the fetch, so
 * each edit builds on the URL the previous one left. Refine keywords are also stored in a
 * search-history content provider that feeds the autocomplete drop-down.
 */
package com.talsara.mainsearch;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.talsara.R;
import com.talsara.adapter.FenMianExpandableAdapter;
import com.talsara.adapter.MainSearchInfoAdapter;
import com.talsara.database.LasMobileProvider;
import com.talsara.datainfo.DataItem;
import com.talsara.dataparse.DataPullParse;
import com.talsara.document.DocumentsActivity;
import com.talsara.resultlist.SearchResultList;
import com.talsara.utils.UtilTool;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The activity is the listener for its own widgets, so onClick, onItemSelected and onChildClick
 * each dispatch on the view id, and onAnimationEnd finishes the facet slide.
 */
public class MainSearchResultSlideActivity extends Activity implements
		ExpandableListView.OnChildClickListener, Animation.AnimationListener,
		View.OnClickListener, AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener,
		ExpandableListView.OnGroupClickListener {

	private static final String TAG = "MainSearchResultSlideActivity";
	
	private View mFenmianView;
	private View mResultListView;
	private View mSearchResultTLayout;
	private TextView mFenMianTitle;
	private ExpandableListView mFenMianListView;
	private View mListview_footer_view;
	private View mLayout_more;
	private TextView mListview_footer_text;
	private ProgressBar mMoreProgressBar;

	private TextView mSearchResultTitle;
	private TextView mSearchResult;// 用来提示搜索结果
	private RelativeLayout mResultCountBg;// 搜索结果数量的背景
	private TextView mResultCount;// 显示搜索结果的数量
	private Spinner mOrderSpinner;
	private ListView mListView;
	private LinearLayout mGetDataLayout;

	private Button mViewDownloadButton;
	private Context mContext;

	/**
	 * Results are requested and shown in pages of this many items; every start offset this
	 * activity writes into the URL is a multiple of it.
	 */
	private static final int PAGE_SIZE = 10;
	private SearchResultList mSearchResultList;
	/**
	 * Total hit count reported by the server for the current query, parsed in dealWithData; it
	 * decides when the footer row is removed.
	 */
	private long mResultTotalSize;
	/**
	 * Number of extra pages loaded for the current query. A facet click, a sort change or a refine
	 * search resets it to 0; it sets both the start offset and the list position to scroll to.
	 */
	private int mMoreClickTime = 0;
	private MainSearchInfoAdapter mQueryAdapter;
	private FenMianExpandableAdapter mFenMianAdapter;
	/**
	 * Facet data as returned by the parser: a map of groups to rows of strings; onChildClick reads
	 * element 2 of a row as the filter to add.
	 */
	HashMap<String, ArrayList<String[]>> mFenMianShowInView = new HashMap<String, ArrayList<String[]>>();

	// second search values
	private LinearLayout mSecondSearchLayout;
	private AutoCompleteTextView mSecondSearchAutoTextView;
	private Spinner mSecondSearchSpinner;
	private Button mSecondSearchButton;
	/**
	 * Field that the refine keyword is searched in; the type spinner sets it, and it stays
	 * "default" until changed.
	 */
	private String mSecondSearchType = "default";
	private String mSecondSearchValue;

	/**
	 * Items shown in the list across all loaded pages; each response appends up to PAGE_SIZE
	 * items, and every new query clears it first.
	 */
	private List<DataItem> mResultShowInView = new ArrayList<DataItem>();
	private ImageButton mSlideFenMianButton;

	/**
	 * True while the result view is slid aside and the facet panel is exposed; it is flipped only
	 * in onAnimationEnd, so it reflects the finished state, not one in progress.
	 */
	private boolean mFenMianMenuOut = false;
	/**
	 * Bounds the result view is laid out to once the slide finishes; doSlideAnimation sets them
	 * before the animation starts.
	 */
	AnimParams mAnimationParams = new AnimParams();

	/**
	 * Current query URL. Later edits locate its parts by regex; where replaceFirst finds no
	 * "&start=<digits>&" or "&sortField=", that edit leaves the URL unchanged.
	 */
	private String mSearchUrl;

	/**
	 * Value sent as sortField; the ORDERBY_ constants below are the order spinner positions that
	 * onItemSelected maps to it.
	 */
	public String mSortOrder = "score";
	private final int ORDERBY_DATE = 0;
	private final int ORDERBY_RELATIVE = 1;
	private final int ORDERBY_JOURNALINFLUENCE = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainsearchresult_slideanimation);

		mContext = this;

		// The caller supplies the action and the parameter string, which are appended as given
		// after the base address's '?'; all later URL edits work on this result.
		Intent intent = this.getIntent();
		String searchAction = intent.getStringExtra("lasserachaction");
		String searchUrlParams = intent.getStringExtra("mainsearchparam");

		mSearchUrl = "http://search.example/xmlinterface.do?" + searchAction
				+ searchUrlParams;
		Log.e(TAG, "searchurl is: " + mSearchUrl);

		// Views are bound before the first fetch so that the handler messages it posts find them
		// set.
		initFenMianView();
		initSearchResultView();

		analyseXmlData(mSearchUrl);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		// Rebuilds the history drop-down on every resume, so keywords saved or cleared since the
		// last build show up.
		initAutoCompleteContent(mSecondSearchAutoTextView);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	
	// 搜索
	public void analyseXmlData(final String searchUrl) {
		// Fetches off the UI thread: message 0 first shows the get-data layout, then doPullXml
		// posts 1 on success or 7 with an error text.
		new Thread() {
			public void run() {
				sendMsg(0);
				doPullXml(searchUrl);
			}
		}.start();
	}

	/**
	 * Posts a bare message code to mHandler, so the handling runs on the UI thread whichever
	 * thread calls this.
	 */
	private void sendMsg(int key) {
		Message msg = new Message();
		msg.what = key;
		mHandler.sendMessage(msg);
	}

	// 获取XML内容
	private void doPullXml(final String searchUrl) {
		// One message object serves every error branch; its what is 7 and its obj is the text that
		// case 7 shows in place of the list.
		Message errorMsg = new Message();

		try {
			URL url = new URL(searchUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");

			int responseCode = conn.getResponseCode();
			Log.e(TAG, "kbb--responseCode: " + responseCode);

			// Only a 200 response is parsed. The result is stored in mSearchResultList before
			// message 1 tells the UI thread to read it.
			if (responseCode == HttpURLConnection.HTTP_OK) {
				InputStream is = conn.getInputStream();
				try {
					mSearchResultList = DataPullParse
							.parseSearchResultXmlInfo(is);
					sendMsg(1);
				} catch (Throwable e1) {
					Log.e(TAG, "e1: " + e1);
					errorMsg.what = 7;
					errorMsg.obj = mContext.getString(R.string.networkerror);
					mHandler.sendMessage(errorMsg);
				} finally {
					is.close();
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
				errorMsg.obj = mContext.getString(R.string.internalservererror);
				mHandler.sendMessage(errorMsg);
			} else if (responseCode == HttpURLConnection.HTTP_NOT_FOUND) {
				errorMsg.what = 7;
				errorMsg.obj = mContext.getString(R.string.netresourcenotfound);
				mHandler.sendMessage(errorMsg);
			} else {
				errorMsg.what = 7;
				errorMsg.obj = mContext.getString(R.string.networkerror);
				mHandler.sendMessage(errorMsg);
				Log.e(TAG, "conn error: error is: " + responseCode);
			}
			conn.disconnect();
		} catch (Exception e) {
			Log.e(TAG, "e2: " + e);
			errorMsg.what = 7;
			errorMsg.obj = mContext.getString(R.string.networkerror);
			mHandler.sendMessage(errorMsg);
		}
	}

	// 分面初始化
	public void initFenMianView() {
		mFenmianView = findViewById(R.id.searchresult_fenmian);

		mFenMianTitle = (TextView) findViewById(R.id.titlename);

		// 设置一些bar 参数
		Display display = getWindowManager().getDefaultDisplay();
		// Padding scales with the screen width. On a 480-pixel display the title and list get 24
		// pixels on the left, and the list gets 96 on the right, which is the strip still covered
		// by the result view once it has slid 80% across.
		int Width = display.getWidth();
		mFenMianTitle.setPadding((int) (Width * 0.05), 0, 0, 0);

		mFenMianListView = (ExpandableListView) mFenmianView
				.findViewById(R.id.fenmianlistview);
		mFenMianListView.setPadding((int) (Width * 0.05), 0,
				(int) (Width * 0.2), 0);

		// Group clicks are wired later, in initQueryResultFenMianView, once facet data exists.
		mFenMianListView.setOnChildClickListener(this);
	}

	/**
	 * Binds the result list, the title bar buttons, the order spinner, the footer and the
	 * refine-search views, and registers this activity as their listener.
	 */
	public void initSearchResultView() {
		mResultListView = findViewById(R.id.search_resultlist);

		mSearchResultTLayout = mResultListView.findViewById(R.id.titlebar);

		mSearchResultTitle = (TextView) mSearchResultTLayout
				.findViewById(R.id.titlename);
		mSearchResultTitle.setText(R.string.input_result_title);

		mSlideFenMianButton = (ImageButton) mSearchResultTLayout
				.findViewById(R.id.homebtn);
		// The title bar's home button is reused as the facet panel toggle.
		mSlideFenMianButton.setBackgroundResource(R.drawable.fenmian_selector);
		mSlideFenMianButton.setOnClickListener(this);

		mViewDownloadButton = (Button) mSearchResultTLayout
				.findViewById(R.id.otherbtn);
		mViewDownloadButton.setText(R.string.viewdownload);
		mViewDownloadButton.setOnClickListener(this);
		mViewDownloadButton.setVisibility(View.VISIBLE);

		mGetDataLayout = (LinearLayout) mResultListView
				.findViewById(R.id.getdatalayout);
		// 用来显示搜索的结果数量
		mSearchResult = (TextView) mResultListView
				.findViewById(R.id.mainsearchresult);// 提示搜索的结果
		mResultCountBg = (RelativeLayout) mResultListView
				.findViewById(R.id.mainsearchresultcount);// 提示数量的背景

		// The hit-count text has the id orderspinner, while the sort spinner has order_spinner;
		// keep the two apart when editing the layout.
		mResultCount = (TextView) mResultListView
				.findViewById(R.id.orderspinner);// 提示数量的文字
		mOrderSpinner = (Spinner) mResultListView
				.findViewById(R.id.order_spinner);
		mOrderSpinner.setSelection(0, true);

		// 搜索到的结果
		mListView = (ListView) mResultListView.findViewById(R.id.listviewresult);
		// The footer is inflated once and reused throughout; it is the "load more" row with a text
		// and a progress bar.
		mListview_footer_view = getLayoutInflater().inflate(
				R.layout.listview_footer, null);
		mLayout_more = mListview_footer_view.findViewById(R.id.layout_footer);
		mListview_footer_text = (TextView) mListview_footer_view
				.findViewById(R.id.listview_footertv);
		mMoreProgressBar = (ProgressBar) mListview_footer_view
				.findViewById(R.id.listview_footer_progressbar);

		// Second Search View
		mSecondSearchLayout = (LinearLayout) findViewById(R.id.main_secondsearch);
		mSecondSearchAutoTextView = (AutoCompleteTextView) findViewById(R.id.main_secondsearchautotv);
		mSecondSearchSpinner = (Spinner) findViewById(R.id.main_secondsearchtypesp);
		mSecondSearchButton = (Button) findViewById(R.id.main_secondsearchbutton);
		mSecondSearchSpinner.setSelection(0, true);

		mLayout_more.setOnClickListener(this);
		// The footer is added before any adapter is set, because older Android versions reject
		// addFooterView after setAdapter.
		mListView.addFooterView(mListview_footer_view);

		mOrderSpinner.setOnItemSelectedListener(this);
		mSecondSearchSpinner.setOnItemSelectedListener(this);
		mSecondSearchButton.setOnClickListener(this);

		mListView.setOnScrollListener(this);
		initAutoCompleteTextSet();
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// Only the facet list reaches here. A child click starts a fresh query from page 0 with
		// the row's filter added, then slides the panel.
		switch (parent.getId()) {
		case R.id.fenmianlistview:
			Log.e(TAG, "fenmian groupPosition: " + groupPosition
					+ " childPosition: " + childPosition);
			String[] fenMianInfo = (String[]) mFenMianAdapter.getChild(
					groupPosition, childPosition);
			String fenMianNav = fenMianInfo[2];

			mResultShowInView.clear();
			mMoreClickTime = 0;
			reorderPaperResultByNav(fenMianNav);
			doSlideAnimation();
			break;
		default:
			break;
		}
		return false;
	}

	/**
	 * Slides the result view right by 80% of its width to open the panel, or back by the same
	 * amount to close it. For a 480-pixel view, left is 384 and the open bounds run from 384 to
	 * 864. The target bounds are stored before the animation so that onAnimationEnd can lay the
	 * view out there, and fillAfter holds the moved picture until then.
	 */
	private void doSlideAnimation() {
		Animation anim = null;
		int paperResultWidth = mResultListView.getMeasuredWidth();
		int paperResultHeight = mResultListView.getMeasuredHeight();
		int left = (int) (mResultListView.getMeasuredWidth() * 0.8);

		// The panel is made visible before the opening slide so it shows as the view moves; when
		// closing, it is hidden only after the slide ends.
		if (!mFenMianMenuOut) {
			anim = new TranslateAnimation(0.0f, left, 0.0f, 0.0f);
			mFenmianView.setVisibility(View.VISIBLE);
			mAnimationParams.init(left, 0, left + paperResultWidth,
					paperResultHeight);
		} else {
			anim = new TranslateAnimation(0.0f, -left, 0.0f, 0.0f);
			mAnimationParams.init(0, 0, paperResultWidth, paperResultHeight);
		}

		anim.setDuration(500);
		anim.setAnimationListener(this);
		anim.setFillAfter(true);
		mResultListView.startAnimation(anim);

	}

	/**
	 * Resets paging to start=0, then replaces the text between "&expression=" and "&start=" with
	 * the current expression plus the facet filter. The pattern is greedy, so the match runs to
	 * the last "&start=" in the URL.
	 */
	private void reorderPaperResultByNav(String navString) {
		mSearchUrl = mSearchUrl.replaceFirst("&start=\\d+&", "&start=0&");
		String searchExpression = "&expression="
				+ getSearchExpression(navString) + "&start=";
		String oldSearchExpression = "&expression=.*&start=";
		mSearchUrl = mSearchUrl.replaceFirst(oldSearchExpression,
				searchExpression);
		Log.e(TAG, "reorderPaperData mSearchUrl: " + mSearchUrl);
		analyseXmlData(mSearchUrl);
	}

	/**
	 * Reads the current expression out of the URL: among the '&'-separated parts, the last piece
	 * after "expression=" that passes UtilTool.checkInputValid counts. If that piece and the
	 * filter both pass the check, the filter is URL-encoded with a leading " && " and appended;
	 * for expression abc and filter x:y the result is abc+%26%26+x%3Ay. Because the URL keeps each
	 * result, filters accumulate across facet clicks.
	 */
	private String getSearchExpression(String navString) {
		String searchExpression = "";
		try {
			String[] splitUrl = mSearchUrl.split("&");
			for (String url : splitUrl) {
				if (url.contains("expression=")) {
					String[] expression = url.split("expression=");
					for (String exp : expression) {
						if (UtilTool.checkInputValid(exp)) {
							searchExpression = exp;
						}
					}
				}
			}
		} catch (Exception e) {
			// A failure here leaves an empty expression, and then no filter is appended either.
			searchExpression = "";
		}

		if (UtilTool.checkInputValid(searchExpression)
				&& UtilTool.checkInputValid(navString)) {
			String s = "";
			try {
				s = URLEncoder.encode(" && " + navString, "UTF-8");
			} catch (Exception e) {

			}
			// An encoding failure leaves s empty, and the filter is then dropped.
			if (UtilTool.checkInputValid(s)) {
				searchExpression += s;
			}
		}
		return searchExpression;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// The state is flipped only after the slide finishes. The view is then moved to its real
		// bounds and the animation is dropped, so touches land where the view is drawn.
		mFenMianMenuOut = !mFenMianMenuOut;
		if (!mFenMianMenuOut) {
			mFenmianView.setVisibility(View.INVISIBLE);
		}
		layoutResultSet(mFenMianMenuOut);
	}

	/**
	 * Holder for the result view's final bounds; doSlideAnimation fills it and layoutResultSet
	 * reads it in View.layout order.
	 */
	static class AnimParams {
		int left;
		int right;
		int top;
		int bottom;

		void init(int left, int top, int right, int bottom) {
			this.left = left;
			this.top = top;
			this.right = right;
			this.bottom = bottom;
		}
	}

	void layoutResultSet(boolean fenMianMenuOut) {
		// The view is laid out at the stored bounds before clearAnimation, so it stays where the
		// slide ended once the animation's transform is removed.
		mResultListView.layout(mAnimationParams.left, mAnimationParams.top,
				mAnimationParams.right, mAnimationParams.bottom);
		mResultListView.clearAnimation();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// totalItemCount includes the footer, so it equals the total hits plus one once every hit
		// is loaded. With 23 hits that is 24 rows, and the footer is then removed.
		if (totalItemCount == mResultTotalSize + 1) {
			// Removed after the list's layout pass: a removal during it would not be laid out.
			mListView.post(new Runnable() {
				@Override
				public void run() {
					mListView.removeFooterView(mListview_footer_view);
				}
			});
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_footer:
			// Shows the loading state, then waits 2000 ms on the UI thread before requesting the
			// next page.
			mListview_footer_text.setText(R.string.loading);
			mMoreProgressBar.setVisibility(View.VISIBLE);
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					loadMoreData();
					mQueryAdapter.notifyDataSetChanged();
				}
			}, 2000);
			break;
		case R.id.main_secondsearchbutton:
			doSecondSearchAction();
			break;
		case R.id.homebtn:
			doSlideAnimation();
			break;
		case R.id.otherbtn:
			doViewDownloadAction();
			break;
		default:
			break;
		}
	}

	/**
	 * Hides the keyboard using the focused view's window token, then rejects an empty keyword with
	 * a toast; a valid keyword is recorded in the history and starts the refine search.
	 */
	private void doSecondSearchAction() {
		// Hide the KeyBord
		((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		mSecondSearchValue = mSecondSearchAutoTextView.getText().toString()
				.trim();
		if (!UtilTool.checkInputValid(mSecondSearchValue)) {
			Toast.makeText(getApplicationContext(), R.string.error_nokeyword,
					Toast.LENGTH_SHORT).show();
		} else {
			saveSearchValueIntoSearchDb(mSecondSearchValue);
			secondSearchPaperData();
		}
	}

	/**
	 * Records the keyword in the history. An existing row gets count+1 and a new time (3 becomes
	 * 4); otherwise a row with count 1 is inserted. A row whose stored count is 0 reads as absent,
	 * so a new row is inserted.
	 */
	private void saveSearchValueIntoSearchDb(final String searchValue) {

		int searchCount = checkInSearchDb(searchValue);
		if (searchCount > 0) {
			searchCount++;
			ContentValues values = new ContentValues();
			values.put("count", searchCount);
			values.put("time",
					System.currentTimeMillis());
			String updateString = "value=?";
			getContentResolver()
					.update(LasMobileProvider.SEARCHHISTORY_CONTENT_URI,
							values, updateString, new String[] { searchValue });
		} else {
			ContentValues values = new ContentValues();
			values.put("value", searchValue);
			values.put("count", 1);
			values.put("time",
					System.currentTimeMillis());
			getContentResolver().insert(
					LasMobileProvider.SEARCHHISTORY_CONTENT_URI, values);
		}
	}

	/**
	 * Returns the stored use count for the exact keyword, or 0 when no row matches. Only the first
	 * matching row is read, and a non-null cursor is closed before returning.
	 */
	private int checkInSearchDb(final String searchValue) {
		int count = 0;
		String queryString = "value=?";
		Cursor queryCurosr = getContentResolver().query(
				LasMobileProvider.SEARCHHISTORY_CONTENT_URI,
				new String[] { "_id", "count" }, queryString,
				new String[] { searchValue }, null);
		if (queryCurosr != null && queryCurosr.getCount() > 0) {
			queryCurosr.moveToFirst();
			count = queryCurosr.getInt(queryCurosr
					.getColumnIndex("count"));
		}
		if (queryCurosr != null) {
			queryCurosr.close();
		}
		return count;
	}

	private void initAutoCompleteTextSet() {
		initAutoCompleteContent(mSecondSearchAutoTextView);
		// Every callback of this text watcher is empty, so suggestions come only from the
		// adapter's own filtering.
		mSecondSearchAutoTextView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	/**
	 * Loads the history with the highest count first and appends the clear-history entry only when
	 * at least one keyword exists. Threshold 1 plus the touch and focus listeners make the list
	 * drop down after one character, on touch, or on gaining focus.
	 */
	private void initAutoCompleteContent(final AutoCompleteTextView autocompletetv) {

		Cursor autoCompleteCursor = getContentResolver().query(
				LasMobileProvider.SEARCHHISTORY_CONTENT_URI, null, null, null,
				"count desc ");
		final ArrayList<String> historyArrays = new ArrayList<String>();

		if (autoCompleteCursor != null && autoCompleteCursor.getCount() > 0) {

			autoCompleteCursor.moveToPosition(-1);

			while (autoCompleteCursor.moveToNext()) {
				String historystring = autoCompleteCursor
						.getString(autoCompleteCursor
								.getColumnIndex("value"));
				historyArrays.add(historystring);
			}

			historyArrays.add(mContext
					.getString(R.string.clearhistorysearch));
		}
		if (autoCompleteCursor != null) {
			autoCompleteCursor.close();
		}

		ArrayAdapter<String> historyAdapter = new ArrayAdapter<String>(
				mContext, R.layout.searchhistory_item, R.id.searchvalue,
				historyArrays);
		autocompletetv.setAdapter(historyAdapter);
		autocompletetv.setThreshold(1);
		autocompletetv.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				AutoCompleteTextView autoView = (AutoCompleteTextView) v;
				autoView.showDropDown();
				return false;
			}
		});
		autocompletetv.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				AutoCompleteTextView autoView = (AutoCompleteTextView) v;
				if (hasFocus) {
					autoView.showDropDown();
				}
			}

		});
		autocompletetv
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The clear entry is recognised by the text it puts in the box once
						// chosen. Choosing it empties the adapter, asks the provider to delete the
						// history and blanks the box.
						if (autocompletetv.getText().toString()
								.equals(mContext
										.getString(R.string.clearhistorysearch))) {
							Log.e(TAG, "kbb--cleardbinfo");
							historyAdapter.clear();
							clearSearchHistory();
							autocompletetv.setText("");
						}
					}
				});
	}

	private void clearSearchHistory() {
		// Passes no selection, so the provider is asked to delete the whole history table.
		getContentResolver().delete(LasMobileProvider.SEARCHHISTORY_CONTENT_URI, null, null);
	}

	private void doViewDownloadAction() {
		// Opens the documents screen, passing documentshowpos 1 as an extra.
		Intent viewDownloadIntent = new Intent();
		viewDownloadIntent.setClass(mContext, DocumentsActivity.class);
		viewDownloadIntent.putExtra("documentshowpos", 1);
		startActivity(viewDownloadIntent);
	}

	private void loadMoreData() {
		// Advances the page and rewrites start: the first press gives start=10, the second
		// start=20. analyseMoreXmlData skips message 0, so the get-data layout stays hidden and
		// only the footer spinner shows.
		mMoreClickTime++;
		String startNum = "&start=" + mMoreClickTime * PAGE_SIZE + "&";
		mSearchUrl = mSearchUrl.replaceFirst("&start=\\d+&", startNum);
		Log.e(TAG, "mSearchUrl: " + mSearchUrl);
		analyseMoreXmlData(mSearchUrl);
	}

	public void analyseMoreXmlData(final String searchUrl) {
		new Thread() {
			public void run() {
				doPullXml(searchUrl);
			}
		}.start();
	}

	// 返回搜索的结果数
	private String getResultHint(long resultCount) {
		// Builds the count line as hint1, the count and hint2 separated by spaces, e.g. hint1 + "
		// 1234 " + hint2.
		String resultHint = getString(R.string.mainresulthint1) + " "
				+ resultCount + " " + getString(R.string.mainresulthint2);
		return resultHint;
	}

	private void initializeQueryResultAdapter() {
		// Appends the first PAGE_SIZE items of the latest response (all of them if fewer) to the
		// shown list, rebuilds the adapter and scrolls to the first new row. After the second page
		// loads, mMoreClickTime is 1 and the list jumps to position 10.
		List<DataItem> perSearchList = mSearchResultList.getResultList();
		int perSearchListSize = perSearchList.size();
		int addNum = 0;
		if (perSearchListSize >= PAGE_SIZE) {
			for (addNum = 0; addNum < PAGE_SIZE; addNum++) {
				mResultShowInView.add(perSearchList.get(addNum));
			}
		} else {
			for (addNum = 0; addNum < perSearchListSize; addNum++) {
				mResultShowInView.add(perSearchList.get(addNum));
			}
		}
		mQueryAdapter = new MainSearchInfoAdapter(this, mResultShowInView);
		// A new query may have more pages again after an earlier one removed the footer.
		if (mListView.getFooterViewsCount() == 0) {
			mListView.addFooterView(mListview_footer_view);
		}
		mListView.setAdapter(mQueryAdapter);
		mListView.setSelection(mMoreClickTime * PAGE_SIZE);

		// With fewer than PAGE_SIZE hits there is no further page, so the footer is removed at once.
		if (mListView != null && mListview_footer_view != null
				&& mResultTotalSize < PAGE_SIZE) {
			mListView.removeFooterView(mListview_footer_view);

		}

	}

	private void initQueryResultFenMianView() {
		// Replaces the facet data with the latest response's and expands every group before
		// hooking the group click handler.
		mFenMianShowInView = mSearchResultList.getFenMianInfo();
		mFenMianAdapter = new FenMianExpandableAdapter(mContext, mFenMianShowInView);
		mFenMianListView.setAdapter(mFenMianAdapter);

		for (int pos = 0; pos < mFenMianShowInView.size(); pos++) {
			mFenMianListView.expandGroup(pos);
		}
		mFenMianListView.setOnGroupClickListener(this);
	}

	public void dealWithData() {
		// Runs on the UI thread after message 1. Commas are removed before parsing, so "1,234"
		// becomes 1234. Zero hits or an unparsable value post 6; any other count posts 8.
		Message errorMsg = new Message();
		try {
			String resultHit = mSearchResultList.getHits();
			resultHit = resultHit.replace(",", "");
			mResultTotalSize = Long.parseLong(resultHit);
			if (mResultTotalSize == 0) {
				errorMsg.what = 6;
			} else {
				errorMsg.what = 8;
			}
		} catch (Exception e) {
			Log.e(TAG, "exception is: " + e);
			errorMsg.what = 6;
		}
		mHandler.sendMessage(errorMsg);
	}

	// 处理获得的xml数据
	private Handler mHandler = new Handler() {

		// Codes: 0 shows the get-data layout, 1 parses the hit count, 6 shows the no-results text,
		// 7 shows obj as an error text, and 8 shows and fills the list, the count and the panels.
		// Cases 6, 7 and 8 each return the footer to its "look more" state.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int messageType = msg.what;
			Log.e(TAG, "mHandler messageType: " + messageType);

			switch (messageType) {
			case 0:
				mGetDataLayout.setVisibility(View.VISIBLE);
				break;
			case 1:
				dealWithData();
				break;
			case 6:
				mListview_footer_text.setText(R.string.lookmore);
				mMoreProgressBar.setVisibility(View.GONE);
				mGetDataLayout.setVisibility(View.GONE);
				mListView.setVisibility(View.GONE);
				mSearchResult.setVisibility(View.VISIBLE);
				mResultCountBg.setVisibility(View.GONE);
				mSearchResult.setText(R.string.msg_nolist);
				mSlideFenMianButton.setVisibility(View.GONE);
				mSecondSearchLayout.setVisibility(View.GONE);

				break;
			case 7:
				mSlideFenMianButton.setVisibility(View.GONE);
				mListview_footer_text.setText(R.string.lookmore);
				mMoreProgressBar.setVisibility(View.GONE);
				mGetDataLayout.setVisibility(View.GONE);
				mListView.setVisibility(View.GONE);
				mResultCountBg.setVisibility(View.GONE);
				mSecondSearchLayout.setVisibility(View.GONE);
				mFenmianView.setVisibility(View.GONE);

				mSearchResult.setVisibility(View.VISIBLE);
				String errorMsg = msg.obj.toString();
				mSearchResult.setText(errorMsg);
				break;
			case 8:
				mListview_footer_text.setText(R.string.lookmore);
				mMoreProgressBar.setVisibility(View.GONE);
				mGetDataLayout.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
				mSearchResult.setVisibility(View.GONE);
				mSlideFenMianButton.setVisibility(View.VISIBLE);
				mResultCountBg.setVisibility(View.VISIBLE);
				mSecondSearchLayout.setVisibility(View.VISIBLE);
				mOrderSpinner.setVisibility(View.VISIBLE);
				mFenmianView.setVisibility(View.VISIBLE);

				// Facets and the count line are filled before the list; the list step reads the
				// mResultTotalSize that dealWithData set just before.
				initQueryResultFenMianView();
				mResultCount.setText(getResultHint(mResultTotalSize));
				initializeQueryResultAdapter();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Two spinners share this callback and are told apart by id. The type spinner only records
		// the field for the next refine search; the order spinner restarts the query from page 0
		// with the new sort.
		switch (parent.getId()) {
		case R.id.main_secondsearchtypesp:
			switch (position) {
			case MainSearchActivity.DEFAULTINDEX:
				mSecondSearchType = "default";
				break;
			case MainSearchActivity.TITLE_INDEX:
				mSecondSearchType = "title";
				break;
			case MainSearchActivity.AUTHOR_INDEX:
				mSecondSearchType = "author";
				break;
			case MainSearchActivity.ABSTRACT_INDEX:
				mSecondSearchType = "abstract";
				break;
			case MainSearchActivity.PUBLISHER_INDEX:
				mSecondSearchType = "publication-name";
				break;
			case MainSearchActivity.KEYWORDS_INDEX:
				mSecondSearchType = "keyword";
				break;
			// The ISBN and standard-number positions both search the isn field.
			case MainSearchActivity.ISSBN_INDEX:
				mSecondSearchType = "isn";
				break;
			case MainSearchActivity.STANDARDNO_INDEX:
				mSecondSearchType = "isn";
				break;
			default:
				mSecondSearchType = "default";
				break;
			}
			break;
		case R.id.order_spinner:
			// Paging state is cleared before the reload, so the new first page replaces the old
			// list instead of being appended to it.
			mMoreClickTime = 0;
			mResultShowInView.clear();
			switch (position) {
			case ORDERBY_DATE:
				mSortOrder = "year";
				break;
			case ORDERBY_RELATIVE:
				mSortOrder = "score";
				break;
			case ORDERBY_JOURNALINFLUENCE:
				mSortOrder = "flufactor_f";
				break;
			default:
				mSortOrder = "year";
				break;
			}
			reorderPaperData();
			break;
		default:
			break;
		}

	}

	/**
	 * Starts the refine search from page 0. The non-greedy pattern finds the first
	 * "&expression=...&start=", the "&start=" is cut off, and the encoded refine clause is
	 * appended, so "&expression=abc" becomes "&expression=abc+%26%26+title%3Afoo". String.replace
	 * changes every occurrence of the old expression text in the URL.
	 */
	private void secondSearchPaperData() {
		mResultShowInView.clear();
		mMoreClickTime = 0;
		String newStartNum = "&start=0&";
		mSearchUrl = mSearchUrl.replaceFirst("&start=\\d+&", newStartNum);
		String oldExpressionPattern = "&expression=.*?&start=";
		Pattern pattern = Pattern.compile(oldExpressionPattern);
		Matcher matcher = pattern.matcher(mSearchUrl);
		String oldExpression = "";
		if (matcher.find()) {
			oldExpression = matcher.group().replaceFirst("&start=", "");
		}
		String newExpression = oldExpression + getSecondSearchValue();
		mSearchUrl = mSearchUrl.replace(oldExpression, newExpression);
		Log.e(TAG, "secondSearchPaperData mSearchUrl: " + mSearchUrl);
		analyseXmlData(mSearchUrl);
	}

	private String getSecondSearchValue() {
		// For "isn" the hyphens are dropped, the value is cut at the first other non-word
		// character, kept to at most 13 leading digits, then ends with "*". For example, "7111-2"
		// becomes "71112*". This changes mSecondSearchValue itself.
		if (mSecondSearchType.equals("isn")) {
			if(mSecondSearchValue != null && mSecondSearchValue.length() > 0) {
				// drop the hyphens, then keep only the part before the first non-word character
				mSecondSearchValue = mSecondSearchValue.replace("-", "").replaceAll("\\W.*", "");
				// if still too long, keep only the leading digits
				if(mSecondSearchValue.length() > 13) {
					mSecondSearchValue = mSecondSearchValue.replaceAll("\\D.*", "");
					// if from "000000000000000" to "0000000000000"
					if(mSecondSearchValue.length() > 13) {
						mSecondSearchValue = mSecondSearchValue.substring(0, 13);
					}
				}
			}
			mSecondSearchValue += "*";
		}
		// The clause has the form " && field:value" and is URL-encoded; for type title and value
		// foo it becomes +%26%26+title%3Afoo.
		String secondSearchValue = " && " + mSecondSearchType + ":" + mSecondSearchValue;
		Log.e(TAG, "secondSearchValue: " + secondSearchValue);
		try {
			secondSearchValue = URLEncoder.encode(secondSearchValue, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			secondSearchValue = "";
			e1.printStackTrace();
		}
		return secondSearchValue;
	}

	/**
	 * Restarts the query at start=0 with sortField set to mSortOrder. The URL must already contain
	 * "&sortField=", otherwise the order stays unchanged.
	 */
	private void reorderPaperData() {
		String newStartNum = "&start=0&";
		String newOrder = "&sortField=" + mSortOrder;

		mSearchUrl = mSearchUrl.replaceFirst("&start=\\d+&", newStartNum);

		Log.e(TAG, "reorderPaperData, order: " + newOrder);

		// replaces everything from "&sortField=" to the end of the url
		String sortOrder = "(&sortField=\\.*[-]?).*";
		mSearchUrl = mSearchUrl.replaceFirst(sortOrder, newOrder);
		Log.e(TAG, "reorderPaperData mSearchUrl: " + mSearchUrl);
		analyseXmlData(mSearchUrl);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
	}

	/**
	 * Returning true consumes group clicks, so the groups expanded in initQueryResultFenMianView
	 * cannot be collapsed.
	 */
	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {
		return true;
	}

	@Override
	public void onDestroy() {
		Log.e(TAG, "----onDestroy---");
		super.onDestroy();
	}
}
