/*
 * Shows the detail page for one catalogue book passed in by intent. It fetches the book's holding
 * records from the library server, then lets the user share the text, open an online lookup by
 * ISBN, save or remove a favorite, or reserve a copy that is out on loan. Network and database
 * work runs on plain background threads that report back only through mHandler with integer
 * message codes, so all view changes happen on the main thread. The detail fetch goes 0, then 1 or
 * 7, then 8 or 7; favorites report 21 or 22; reservations report 30 or 31. Fields such as
 * mNewBookDetailResult, mItemBookHoldInfo and mReserveResult are written by a worker just before
 * it posts the message that makes the main thread read them.
 */
package com.talsara.newbook;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.talsara.R;
import com.talsara.database.LasMobileProvider;
import com.talsara.datainfo.BookDataItem;
import com.talsara.datainfo.ItemBookHoldInfo;
import com.talsara.dataparse.LasUserInfoParse;
import com.talsara.dataparse.NewBookDataPullParse;
import com.talsara.params.TalsaRaParams;
import com.talsara.resultlist.LasReserveResult;
import com.talsara.resultlist.NewBookDetailResultList;
import com.talsara.utils.UtilTool;
import com.talsara.webimage.AsynImageLoader;
import com.talsara.webview.WebViewActivity;
import com.talsara.welcome.TalsaRaActivity;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Serves as the click listener for the home, share, lookup and favorite buttons; onClick
 * dispatches on view id.
 */
public class NewBookDetailActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "NewBookDetailActivity";
	private Context mContext;
	private ImageButton mHomeButton;
	//titleView for book detailed information
	private View mTitleView;
	private TextView mTitleViewText;

	/**
	 * Catalogue document number from the intent item; it is sent as doc_number in the detail
	 * request and stored as union_id, which is how checkIdInFavorite finds this book's favorite
	 * row.
	 */
	private String mNewBookBibNumber;
	/**
	 * Assigned by the fetch thread right before it posts message 1, and read by dealWithDetailData
	 * on the main thread afterwards.
	 */
	private NewBookDetailResultList mNewBookDetailResult;

	/**
	 * Progress layout, made visible by message 0 and hidden by 6, 7 or 8.
	 */
	private LinearLayout mGetDataLayout;
	/**
	 * Hint text used for error and empty-result messages; hidden again once the detail view is
	 * built.
	 */
	private TextView mDetailTextViewHint;
	/**
	 * Container that receives the inflated detail layout only when message 8 arrives.
	 */
	private LinearLayout mLinearLayoutContent;
	private View mLasDetailLayout;
		 
	/**
	 * Recreated on every favorite add or remove, and dismissed by message 21 or 22.
	 */
	private ProgressDialog mProgressDialog;
	/**
	 * Recreated for each reservation; dismissed on the success path of doActionAfterReserve or by
	 * message 31.
	 */
	private ProgressDialog mReserveProgressDialog;
	
	//for share and douban read
	public Button mShareButton;
	public Button mDoubanButton;
	public Button mFavoriteButton;
	
	/**
	 * Book record from the intent; supplies the bib number, ISBN, title, author, imprint and
	 * abstract. onCreate requires it to be non-null.
	 */
	private BookDataItem mBookDataItem;
	
	/**
	 * Favorite type string from the intent. It is compared against fixed literals to pick the
	 * title bar text and the favorite columns, and stored as datatype. It must be non-null because
	 * equals is called on it.
	 */
	public String mLasFavType;
	/**
	 * Catalogue base sent as the base parameter of the detail request.
	 */
	public String mSearchType;
	
	//reserve info
	private LasReserveResult mReserveResult;
	
	private Boolean mHasGetShareTitle = false;
	private String mShareTitle = ""; //for share only, no db use
	/**
	 * Accumulates one line per shown field and holding, in the order constructLasHoldView adds
	 * them, and becomes the shared text.
	 */
	private String mShareContent = "";
	
	/**
	 * Holding records copied out of the parsed detail result by dealWithDetailData. A null or
	 * empty list makes the view show the single no-holdings row.
	 */
	List<ItemBookHoldInfo> mItemBookHoldInfo = null;
	/**
	 * Row id of this book's favorite as last found by checkIdInFavorite; -1 until a row is found.
	 * doDeleteFavoriteAction deletes by this id.
	 */
	private long mFavoriteId = -1;
	/**
	 * Refreshed from the database on every favorite tap.
	 */
	private boolean mInFavorite = false;
	
	/**
	 * Built during field initialisation on the main thread, so it is bound to the main looper and
	 * every message posted by the worker threads is handled where views may be touched.
	 */
	private Handler mHandler = new Handler() {
		@Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Codes: 0 shows progress, 1 means parsed, 8 builds the view, 7 and 6 show a hint,
            // 21/22 report favorite add/remove, 30/31 report reservation result/error.
            switch(msg.what) {
            case 0:
				//before lookup publications,show progressbar
				mGetDataLayout.setVisibility(View.VISIBLE);
				break;
        	case 7:
        		mGetDataLayout.setVisibility(View.GONE);
        		mDetailTextViewHint.setVisibility(View.VISIBLE);
        		// Code 7 needs a non-null obj because toString is called on it; every code 7 sent
        		// in this class carries a resource string.
        		String errorMsg = msg.obj.toString();  
        		mDetailTextViewHint.setText(errorMsg);
        		break;
            case 1://notice successful
            	// Code 1 is a second stage: dealWithDetailData extracts the holdings and posts 8
            	// or 7 in turn, so a failure there still ends in a hint rather than a half-built
            	// view.
            	dealWithDetailData();
                break;
            case 8:
				//send msg to update book detail information
            	mGetDataLayout.setVisibility(View.GONE);
            	mDetailTextViewHint.setVisibility(View.GONE);
            	// Building here, on code 8, guarantees mItemBookHoldInfo was assigned before the
            	// holding rows are made.
            	constructLasHoldView();
				break;
            case 6:
        		mGetDataLayout.setVisibility(View.GONE);
        		mDetailTextViewHint.setVisibility(View.VISIBLE);
        		mDetailTextViewHint.setText(R.string.msg_nolist);
				break;
            case 21://from add favorite thread
            	mProgressDialog.dismiss();
            	// obj is the Boolean boxed by sendHandlerMsg(int, boolean).
            	boolean addSuccess = (Boolean)msg.obj;
            	if(addSuccess) {
					// The label only reflects this outcome; the next tap decides between add and
					// remove by querying the database again.
					mFavoriteButton.setText(R.string.removefromfavorite);
            		//set content is remove from favorite
					Toast.makeText(mContext, R.string.addtofavoritesucc, Toast.LENGTH_SHORT).show();
            	} else {
            		Toast.makeText(mContext, R.string.addtofavoritefail, Toast.LENGTH_SHORT).show();
            	}
            	break;
            case 22:
            	mProgressDialog.dismiss();
            	boolean deleteSuccess = (Boolean)msg.obj;
            	if(deleteSuccess) {
					mFavoriteButton.setText(R.string.addtofavorite);
            		//set button is add to favorite
					Toast.makeText(mContext, R.string.removefromfavoritesucc, Toast.LENGTH_SHORT).show();
            	} else {
            		//show error string, may be cannot delete from db
            		Toast.makeText(mContext, R.string.removefromfavoritefail, Toast.LENGTH_SHORT).show();
            	}
            	break;
            case 30: //reserver thread
            	// Reads mReserveResult, which the reserve thread assigned just before posting 30.
            	doActionAfterReserve();
            	break;
            case 31: //reserve error
            	mReserveProgressDialog.dismiss();
            	// obj may be a resource message, an error code picked by doActionAfterReserve, or
            	// unset when sent through sendHandlerMsg(31); whenever UtilTool.checkInputValid
            	// rejects it, the generic reserve-failure text is shown.
            	String errorCode = (String) msg.obj;
            	if(UtilTool.checkInputValid(errorCode)) {
            		Toast.makeText(mContext, errorCode, Toast.LENGTH_SHORT).show();
            	} else { //show reserve error
                    Toast.makeText(mContext, R.string.reservefail, Toast.LENGTH_SHORT).show(); 
            	}
            	break;
            default:
        		break;
            }
        }
	};
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lassearchresultdetail);
		//get detail info intent
		mLasFavType = getIntent().getStringExtra("lasfavtype");
		mBookDataItem = (BookDataItem)getIntent().getSerializableExtra("newbookdataitem");
		mSearchType = getIntent().getStringExtra("guancangsearchtype");
		// The base is chosen in order: intent extra, then the item's bib library, then the fixed
		// "CAS01". For example, no extra and an empty library gives CAS01.
		if(!UtilTool.checkInputValid(mSearchType)) {
			mSearchType = mBookDataItem.getBibLibrary();
			if(!UtilTool.checkInputValid(mSearchType)) {
				mSearchType = "CAS01";
			}
		}

		mNewBookBibNumber = mBookDataItem.getBibNumber();
		
		// mContext is set before view setup and before the fetch thread starts, because both call
		// mContext.getString.
		mContext = this;
		initNewBookDetailView();
		// The fetch is asynchronous, so onCreate returns with only the progress layout; content
		// appears when message 8 arrives.
		getNewBookDetailData(mNewBookBibNumber);
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		// StatService.onResume here and StatService.onPause in onPause are called as a pair for
		// every visible period.
		StatService.onResume(this);
	}
	
	@Override
    public void onPause(){
		super.onPause();
		StatService.onPause(this);
	} 
	 
	private void initNewBookDetailView() {
		// init view
		//for home button
		mHomeButton = (ImageButton)findViewById(R.id.homebtn);
		mHomeButton.setVisibility(View.VISIBLE);
		//lasdetailtitle
		mTitleView = findViewById(R.id.titlebar);
		mTitleViewText = (TextView) mTitleView.findViewById(R.id.titlename);
		// The title bar text is chosen by exact comparison with a fixed literal; any other type
		// gets the new-book title.
		if(mLasFavType.equals("\u9986\u85cf")) {
			mTitleViewText.setText(R.string.lasdetailtitle);
		} else {
			mTitleViewText.setText(R.string.newbooktitledetail);
		}
		// for progress bar
		mGetDataLayout = (LinearLayout) findViewById(R.id.lasresult_progress);
		mDetailTextViewHint = (TextView) findViewById(R.id.resulthint);
		
		mLinearLayoutContent = (LinearLayout) findViewById(R.id.lasdetailview);
		mHomeButton.setOnClickListener(this);
	}

	public void getNewBookDetailData(final String bookBibNumber) {
        new Thread() {
            @Override
            public void run() {
                // Posting 0 from the worker makes the main thread show progress before the
                // blocking request starts.
                sendHandlerMsg(0);
				// Both values are percent-encoded, so spaces, ampersands or non-ASCII characters
				// in the number or base cannot split the query string.
				String newBookDetailUrl = "http://opac.library.example/X?op=item-data-nlc&doc_number="
						+ encodeQueryParam(bookBibNumber) + "&base=" + encodeQueryParam(mSearchType);
				Log.e(TAG, "search url: " + newBookDetailUrl);
				doPullNewBookDetailXml(newBookDetailUrl);
            }
        }.start();
	}
	
	/**
	 * Encodes as UTF-8 form data. String.valueOf turns null into the text "null", so a missing
	 * value becomes a literal parameter instead of an exception; the catch returns an empty
	 * string.
	 */
	private static String encodeQueryParam(String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}
	
	/**
	 * Message without payload, for codes whose handler branch reads no obj.
	 */
	private void sendHandlerMsg(int msgType) {
		Message pullMessage = new Message();
		pullMessage.what = msgType;
		mHandler.sendMessage(pullMessage);
	}
	
	/**
	 * Message carrying a String, used here for reservation error code 31.
	 */
	private void sendMsg(int msgType, String info) {
		Message msg = new Message();
		msg.what = msgType;
		msg.obj = info;
		mHandler.sendMessage(msg);
	}
	
	private void doActionAfterReserve() {
		// Only the exact state "ok" counts as success; null or any other value takes the error
		// path.
		String state = mReserveResult.getReplyState();
		if(state != null && state.equals("ok")) {
			//reserve ok,show success hint
			mReserveProgressDialog.dismiss();
			String reserveSuccessHint = mContext.getString(R.string.reservesuccess);
			Toast.makeText(mContext, reserveSuccessHint, Toast.LENGTH_SHORT ).show();
		} else {//not ok
			// Takes the first non-empty of error, errorString1 and errorString2. For example, an
			// empty error and "X" in errorString1 gives "X". Posting 31 lets dismissal and the
			// toast share the branch used for network failures.
			String errorCode = mReserveResult.getError();
			if(!UtilTool.checkInputValid(errorCode)) {
				errorCode = mReserveResult.getErrorString1();
			}
			if(!UtilTool.checkInputValid(errorCode)) {
				errorCode = mReserveResult.getErrorString2();
			}
			sendMsg(31, errorCode);
		}
	}
	
	private void constructLasHoldView() {
		//structure the detail view from bookdeatail_layout.xml
		mLasDetailLayout = getLayoutInflater().inflate(R.layout.bookdeatail_layout, null);
		
		//for book img
		ImageView bookCoverImg = (ImageView)mLasDetailLayout.findViewById(R.id.labelresult_img);
		// The ISBN decides both the cover image and, at the end, whether the lookup button is
		// visible.
		String isbn = mBookDataItem.getIsbnIssn();
		if(UtilTool.checkInputValid(isbn)) {
			// Without a valid ISBN no loader is created and the placeholder drawable is set
			// directly.
			AsynImageLoader asynImageLoader = new AsynImageLoader(mContext);
		    String imageUrl = TalsaRaParams.getImgUrl(isbn);
		    asynImageLoader.showImageAsyn(bookCoverImg, imageUrl, R.drawable.nobookimg);
		} else {
			bookCoverImg.setImageResource(R.drawable.nobookimg);
		}
		//book detail infrom layout: for base info
		LinearLayout bookDetailInfoLayout = (LinearLayout) mLasDetailLayout.findViewById(R.id.bookdetail_layout);
		bookDetailInfoLayout.setBackgroundResource(R.color.countbgc);
		//base detail title
		View dataDetailTitleLayout = getLayoutInflater().inflate(
				R.layout.detaildata_title, null);
		TextView detailTitle = (TextView) dataDetailTitleLayout
				.findViewById(R.id.detaildata_title);
		detailTitle.setText(R.string.detailinfo);
		View itemDivider = getLayoutInflater().inflate(
				R.layout.detaildata_divider, null);
		bookDetailInfoLayout.addView(dataDetailTitleLayout);
		bookDetailInfoLayout.addView(itemDivider);
		// add title:Opac book title
		String title = mContext.getString(R.string.opactitle);
		String content = mBookDataItem.getTitle();
		// Each base field is added only when non-empty, followed by a divider, and appended to the
		// share text in the same order: title, author, imprint, abstract.
		if (UtilTool.checkInputValid(content)) {
			bookDetailInfoLayout.addView(constructDetailItemView(title, content));
			bookDetailInfoLayout.addView(constructDetailViewDivider());
			// construct share content
			mShareContent += getShareContent(title, content);
		}
		//Author
		String bookAuthor = mBookDataItem.getAuthor();
		if (UtilTool.checkInputValid(bookAuthor)) {
			// The title variable is reused for each field's label.
			title = mContext.getString(R.string.opacauthor);
			bookDetailInfoLayout
					.addView(constructDetailItemView(title, bookAuthor));
			bookDetailInfoLayout.addView(constructDetailViewDivider());
			// construct share content
			mShareContent += getShareContent(title, bookAuthor);
		}
		//Imprint
		String bookImprint = mBookDataItem.getImPrint();
		if (UtilTool.checkInputValid(bookImprint)) {
			title = mContext.getString(R.string.opacpublisher);
			bookDetailInfoLayout
					.addView(constructDetailItemView(title, bookImprint));
			bookDetailInfoLayout.addView(constructDetailViewDivider());
			// construct share content
			mShareContent += getShareContent(title, bookImprint);
		}
		//abstract info
		String bookAbstract = mBookDataItem.getAbstractinfo();
		if (UtilTool.checkInputValid(bookAbstract)) {
			title = mContext.getString(R.string.opacabstract);
			bookDetailInfoLayout
					.addView(constructDetailItemView(title,	bookAbstract));
			bookDetailInfoLayout.addView(constructDetailViewDivider());
			// construct share content
			mShareContent += getShareContent(title, bookAbstract);
		}
		//hold info
		LinearLayout lasHoldInfoLayout = (LinearLayout) mLasDetailLayout.findViewById(R.id.serviceaccess_layout);
		lasHoldInfoLayout.setBackgroundResource(R.color.linen);
		//hold info detail title
		View ladDetailTitleLayout = getLayoutInflater().inflate(
				R.layout.detaildata_title, null);
		TextView lasHoldDetailTitle = (TextView) ladDetailTitleLayout
				.findViewById(R.id.detaildata_title);
		lasHoldDetailTitle.setText(R.string.bookholderinfo);
		View serviceItemDivider = getLayoutInflater().inflate(
				R.layout.detaildata_divider, null);
		// The holdings header and rows are appended to bookDetailInfoLayout after the base fields;
		// lasHoldInfoLayout only receives a background here.
		bookDetailInfoLayout.addView(ladDetailTitleLayout);
		bookDetailInfoLayout.addView(serviceItemDivider);
		if(mItemBookHoldInfo!= null && mItemBookHoldInfo.size() > 0) {
			// title1 stays null, so each holding row and share line hold only the three-line
			// content: place, call number, status.
			String title1 = null;
			for(ItemBookHoldInfo bookHoldInfo : mItemBookHoldInfo) {
				String content1 = mContext.getString(R.string.newbookholderplace)
						+ bookHoldInfo.getSubLibrary() + "\n";
				content1 += mContext.getString(R.string.newbookcallno1)
						+ getOpacLoanNum(bookHoldInfo.getCallNo1() ) + "\n";
				// The status text built here is also passed to constructDetailItemViewColor, which
				// compares it with the same resource strings to choose the row style, so the two
				// methods must keep using identical resources.
				String loanStatus = getLoanStatusString(bookHoldInfo.getItemprocessstatus(),
						bookHoldInfo.getLoanstate());
				content1 += mContext.getString(R.string.newbookholdstate) + loanStatus;
				// add hold info
				bookDetailInfoLayout.addView(constructDetailItemViewColor(title1,	
						content1, loanStatus, bookHoldInfo));
				bookDetailInfoLayout.addView(constructDetailViewDivider());

				// construct share content
				mShareContent += getShareContent(title1, content1);
			}
		} else {//no hold info,fill default info
			// All-null arguments fall through to mode 5, which shows the fixed no-holdings text.
			bookDetailInfoLayout.addView(constructDetailItemViewColor(null, null, null, null));
		}

		// 分享、豆瓣
		mShareButton = (Button) mLasDetailLayout.findViewById(R.id.sharecontent);
		mDoubanButton = (Button) mLasDetailLayout.findViewById(R.id.doubanread);
		mFavoriteButton = (Button) mLasDetailLayout.findViewById(R.id.favoritebt);
		mFavoriteButton.setVisibility(View.VISIBLE);
		// 分享、豆瓣、收藏
		mShareButton.setOnClickListener(this);
		mDoubanButton.setOnClickListener(this);
		mFavoriteButton.setOnClickListener(this);
		
		//add to all view
		mLinearLayoutContent.addView(mLasDetailLayout);
		
		//for isbn is null, douban should not visible
		if(UtilTool.checkInputValid(isbn)) {
			mDoubanButton.setVisibility(View.VISIBLE);
		} else {
			mDoubanButton.setVisibility(View.GONE);
		}
	}
	
	/**
	 * combine item string
	 * 
	 * @return
	 */
	@SuppressWarnings("deprecation")
	private View constructDetailItemViewColor(String title, String content, String status,final ItemBookHoldInfo bookHoldInfo ) {
		//first get current status
		int contentColor;
		int mode;
		// The status picks a colour and mode, ignoring case: on shelf gives black and 1, on loan
		// gives red and 2, processing gives green and 3, ordering gives green and 4, and anything
		// else or empty gives black and 5.
		if(UtilTool.checkInputValid(status)) {
			if(status.equalsIgnoreCase(mContext.getString(R.string.opaconshelf)) ) {
				contentColor = R.color.black;
				mode = 1;
			} else if(status.equalsIgnoreCase(mContext.getString(R.string.opaconload))) {
				contentColor = R.color.red;
				mode = 2;
			} else if(status.equalsIgnoreCase(mContext.getString(R.string.opacprocessing))) {
				contentColor = R.color.green;
				mode = 3;
			} else if(status.equalsIgnoreCase(mContext.getString(R.string.opacording))) {
				contentColor = R.color.green;
				mode = 4;
			} else {
				contentColor = R.color.black;
				mode = 5;
			}
		} else {
			contentColor = R.color.black;
			mode = 5;
		}

		View chineseDetailItemView = null;
		// Modes 1, 3 and 4 share the plain coloured row; mode 2 adds the reserve action; mode 5
		// ignores title and content. getLoanStatusString returns only the four strings checked
		// above, so mode 5 comes only from the all-null call.
		switch(mode ) {
		case 1:
		case 3:
		case 4:
			chineseDetailItemView = getLayoutInflater().inflate(
					R.layout.detaildata_onelineitem, null);
			chineseDetailItemView.setBackgroundResource(R.color.white);
	
			TextView titleContent = (TextView) chineseDetailItemView
					.findViewById(R.id.titlecontent);
	
			String titleContents = null;
			if (UtilTool.checkInputValid(title)) {
				titleContents = title + ":  "
						+ content;
			} else {
				titleContents = content;
			}
			titleContent.setText(titleContents);
			// getColor(int) is the deprecated single-argument form, which is why the method
			// suppresses deprecation warnings.
			titleContent.setTextColor(mContext.getResources().getColor(
					contentColor));
			break;
		case 2: //on load
			chineseDetailItemView = getLayoutInflater().inflate(
					R.layout.lasuser_reserveractionitem, null);
			chineseDetailItemView.setBackgroundResource(R.color.white);
	
			TextView titleContent1 = (TextView) chineseDetailItemView
					.findViewById(R.id.titlecontent);
			TextView reserveTv = (TextView) chineseDetailItemView.findViewById(R.id.article_reserve);
	
			String titleContents1 = null;
			if (UtilTool.checkInputValid(title)) {
				titleContents1 = title + ":  "
						+ content;
			} else {
				titleContents1 = content;
			}
			titleContent1.setText(titleContents1);
			titleContent1.setTextColor(mContext.getResources().getColor(
					contentColor));
			// The login id and address are read from preferences at click time, so a login made
			// after the view was built still counts.
			reserveTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//The borrowId is user login id
					String userBorrowId = getUserBorrowId();
					String userAddress = getUserAddress();
					if (userBorrowId == null || userBorrowId.isEmpty()) {
						Toast.makeText(mContext,
								mContext.getString(R.string.shouldloginfirst),
								Toast.LENGTH_SHORT).show();
					} else {
						// Reservation is offered only when the saved address equals the copy's sub
						// library. getUserAddress defaults to "", so the receiver of equals is
						// never null; any other address gets the no-permission toast.
						if(userAddress.equals(bookHoldInfo.getSubLibrary())) {
							AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					        builder.setTitle(R.string.lasreserve);
					        builder.setMessage(R.string.lasrereservecontent);
					        builder.setNegativeButton(android.R.string.cancel,
					        		new DialogInterface.OnClickListener() {
					                      @Override
					                     public void onClick(DialogInterface dialog,int which) {
				                    	 Toast.makeText(mContext, 
				                    			 mContext.getString(
				                    					 R.string.cancelreserve), Toast.LENGTH_SHORT).show();
				                    	 dialog.dismiss();
					                 }
				        });
	
						     builder.setPositiveButton(android.R.string.ok,
						        		new DialogInterface.OnClickListener() {
						                    @Override
						                    public void onClick(DialogInterface dialog,int which) {
						                    	// The confirmation dialog is dismissed before
						                    	// doReserve shows its own progress dialog.
						                    	dialog.dismiss();
						                         doReserve(bookHoldInfo);
						                        
						                  }
						        });
						     builder.create().show();
						} else {
							Toast.makeText(mContext, 
									mContext.getString(R.string.norighttorenew), Toast.LENGTH_SHORT).show();
						}
					}
				}
			});
			break;
		case 5: //no hold info
			chineseDetailItemView = getLayoutInflater().inflate(
					R.layout.detaildata_onelineitem, null);
			chineseDetailItemView.setBackgroundResource(R.color.white);
			TextView titleContent2 = (TextView) chineseDetailItemView
					.findViewById(R.id.titlecontent);
			titleContent2.setText(R.string.nolashold);
			break;
		}
		return chineseDetailItemView;
	}
	/**
	 * reserve book
	 */
	private void doReserve(final ItemBookHoldInfo bookHoldInfo) {
		// The progress dialog is shown on the main thread before the worker starts; message 31 or
		// the success path of doActionAfterReserve dismisses it.
		initReserveProgressDialog();
		new Thread() {
            @Override
            public void run() {
				// Barcode, borrower id and library are encoded; the borrower id is read again from
				// preferences on the worker thread, and the language parameter is fixed.
				String lasReserveUrl = "http://opac.library.example/X?op=hold-req-nlc&item-barcode="
						+ encodeQueryParam(bookHoldInfo.getBarcode()) + "&bor_id="
						+ encodeQueryParam(getUserBorrowId()) + "&library="
						+ encodeQueryParam(bookHoldInfo.getLibrary()) + "&CON_LNG=chi";
				pullLasReserveXmlInfo(lasReserveUrl);
            }
        }.start();
	}
	/**
	 * initialize reserve ProgressDialog
	 */
	private void initReserveProgressDialog() {
		//a progress bar for cantacting with server
		mReserveProgressDialog = new ProgressDialog(mContext);
		mReserveProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mReserveProgressDialog.setTitle(R.string.lasreserve);
		mReserveProgressDialog.setMessage(mContext.getString(R.string.lasrreserveing));
		mReserveProgressDialog.setIndeterminate(false);
		mReserveProgressDialog.show();
	}
	/**
	 * pull reserve result information from the server
	 */
	private void pullLasReserveXmlInfo(String reserveUrl) {
		// One Message serves all non-200 statuses; each branch sends it at most once.
		Message errorMsg = new Message();
        try{
    		URL url = new URL(reserveUrl);  
    	    HttpURLConnection conn = (HttpURLConnection)url.openConnection();  
    	    conn.setRequestMethod("GET");  
    	    int responseCode = conn.getResponseCode();
    	    // Only status 200 is parsed. Any Throwable from the parser posts 31 without text, and
    	    // the finally block closes the stream whether or not parsing succeeded.
    	    if (responseCode == HttpURLConnection.HTTP_OK) {  
    	    	InputStream is = conn.getInputStream();
    	        try {
    	        	mReserveResult = LasUserInfoParse.parseReserveInfo(is); 
    	        	sendHandlerMsg(30);
    			} catch (Throwable e) {
    				e.printStackTrace();
    				sendHandlerMsg(31);
    			} finally {
    				is.close();
    			}
    	    } else if(responseCode == HttpURLConnection.HTTP_BAD_GATEWAY) {
    	    	errorMsg.what = 31;
				errorMsg.obj = mContext.getString(R.string.badgateerror);
				mHandler.sendMessage(errorMsg);     	    	
    	    } else if(responseCode  == HttpURLConnection.HTTP_GATEWAY_TIMEOUT) {
    	    	errorMsg.what = 31;
				errorMsg.obj = mContext.getString(R.string.gatewaytimeout);       
				mHandler.sendMessage(errorMsg);     	    	    	    	
    			}else if(responseCode == HttpURLConnection.HTTP_INTERNAL_ERROR) {
    	    	errorMsg.what = 31;
				errorMsg.obj = mContext.getString(R.string.internalservererror);       
				mHandler.sendMessage(errorMsg);
    	    } else if(responseCode == HttpURLConnection.HTTP_NOT_FOUND) {
    	    	errorMsg.what = 31;
				errorMsg.obj = mContext.getString(R.string.netresourcenotfound);       
				mHandler.sendMessage(errorMsg);     	    	
    			}else {
    				Log.e(TAG, "conn error: error is: " + responseCode);
    				//error
        	    	errorMsg.what = 31;
    				errorMsg.obj = mContext.getString(R.string.networkerror);       
    				mHandler.sendMessage(errorMsg);
    	    }
    	    conn.disconnect();
        } catch(Exception e){
        	Log.e(TAG, "e: " + e);
        	e.printStackTrace();
			sendHandlerMsg(31);
        }
	}
	/**
	 * get user login id;
	 * @return
	 */
	private String getUserBorrowId() {
		// Both preference getters read from "las_userinfo" and default to "", so callers get an
		// empty string instead of null when nothing was saved.
		SharedPreferences sharePrefer = mContext.getSharedPreferences("las_userinfo", 
				Context.MODE_PRIVATE);
		String borrowId = sharePrefer.getString("userid", "");
		return borrowId;
	}
	/**
	 * get user address;
	 * @return
	 */
	private String getUserAddress() {
		SharedPreferences sharePrefer = mContext.getSharedPreferences("las_userinfo", 
				Context.MODE_PRIVATE);
		String userAddress = sharePrefer.getString("address", "");
		return userAddress;
	}
	/**
	 * 获取分享内容
	 */
	private String getShareContent(String title, String content) {
		// Joins with a colon and ends with a newline: title "Author" and content "Li" give
		// "Author:Li\n"; an invalid title gives just "Li\n".
		String shareContent = "";
		if (!mHasGetShareTitle) {
			mHasGetShareTitle = true;
		}
		if (UtilTool.checkInputValid(title)) {
			shareContent += title;
			shareContent += ":";
		}
		shareContent += content;
		shareContent += "\n";
		return shareContent;
	}

	/**
	 * combine item string
	 * 
	 * @return
	 */
	@SuppressWarnings("deprecation")
	private View constructDetailItemView(String title, String content) {
		// Joins title and content like the coloured variant but sets no colour, so base rows keep
		// the layout's default text colour.
		View paperDetailItemView = getLayoutInflater().inflate(
				R.layout.detaildata_onelineitem, null);
		paperDetailItemView.setBackgroundResource(R.color.white);

		TextView titleContent = (TextView) paperDetailItemView
				.findViewById(R.id.titlecontent);

		String titleContents = null;
		if (UtilTool.checkInputValid(title)) {
			titleContents = title + ":  "
					+ content;
		} else {
			titleContents = content;
		}
		titleContent.setText(titleContents);
		return paperDetailItemView;
	}

	/**
	 * combine detail view divider line
	 * 
	 * @return
	 */
	private View constructDetailViewDivider() {
		View detailViewDivider = getLayoutInflater().inflate(
				R.layout.detaildata_divider, null);
		return detailViewDivider;
	}
	/**
	 * get loan num from opac information
	 * @param loanNum
	 * @return
	 */
	private String getOpacLoanNum(String loanNum) {
		// Each replaceFirst changes only the first match, trying the lettered marker before the
		// bare "$$". For example, "$$hA12$$i34" becomes "A12$$i34", then "A12/34", and the third
		// call finds no marker and leaves it unchanged.
		if(UtilTool.checkInputValid(loanNum)) {
			return loanNum.replaceFirst("(\\$\\$h|\\$\\$)", "").replaceFirst("(\\$\\$i|\\$\\$)", "/").
					replaceFirst("(\\$\\$m|\\$\\$)", "/");		
		} else {
			return "";
		}
	}
	/**
	 * get loan status string
	 * @param itemprocessstatus
	 * @param loanStatus
	 * @return
	 */
	private String getLoanStatusString(String itemprocessstatus, String loanStatus) {
		// The loan state wins: "A" means on loan, and any other non-empty value means on shelf
		// even when the process status is CT. Only with an empty loan state does CT give
		// processing and OR give ordering; anything else gives on shelf.
		String statusString = mContext.getString(R.string.opaconshelf);
		if(UtilTool.checkInputValid(loanStatus)) {
			if(loanStatus.equals("A")) {//on load
				statusString = mContext.getString(R.string.opaconload);
			} else {
				statusString = mContext.getString(R.string.opaconshelf);
			}
		} else {
			if(UtilTool.checkInputValid(itemprocessstatus)) {
				if(itemprocessstatus.equals("CT")) {//processing
					statusString = mContext.getString(R.string.opacprocessing);
				} else if(itemprocessstatus.equals("OR")) {//ordering
					statusString = mContext.getString(R.string.opacording);
				} else {
					statusString = mContext.getString(R.string.opaconshelf);
				}
			} else {
				statusString = mContext.getString(R.string.opaconshelf);
			}
		}
		return statusString;
	}
	/**
	 * get book status string
	 * @param status
	 * @return
	 */
	private String getStatusString(String status) {
		//11 在架，13 借出
		String statusString = mContext.getString(R.string.opaconshelf);
		// "11" maps to on shelf and "13" to on loan; other codes keep the on-shelf default. status
		// must be non-null because equals is called on it.
		if(status.equals("11")) {
			statusString = mContext.getString(R.string.opaconshelf);
		} else if(status.equals("13")) {
			statusString = mContext.getString(R.string.opaconload);
		}
		return statusString;
	}
	/**
	 * get hold info from parsed detail data and notify the ui
	 */
	private void dealWithDetailData() {
		// Runs on the main thread from handler case 1. Any exception while reading the holdings
		// becomes code 7 with the load-error text.
		Message dataDetailMessage = new Message();
		try {
			mItemBookHoldInfo = mNewBookDetailResult.getItemBookHolderInfo();	
			dataDetailMessage.what = 8;
		} catch(Exception e) {//error
	    	Log.e(TAG, "exception is: " + e); 
    		dataDetailMessage.what = 7;
    		dataDetailMessage.obj = mContext.getString(R.string.errorgetloadinfo);
		}
		mHandler.sendMessage(dataDetailMessage);
	}

	/**
	 * get detail data from lib
	 */
	public void doPullNewBookDetailXml(String newBookDetailUrl) {
		Message errorMsg = new Message();
        try{
    		URL url = new URL(newBookDetailUrl);  
    	    HttpURLConnection conn = (HttpURLConnection)url.openConnection();  
    	    conn.setRequestMethod("GET");  
    	    int responseCode = conn.getResponseCode();
    	    // On status 200 the parsed result is stored before message 1 is posted, so the handler
    	    // never reads a stale value. Parser failures are reported as a network error under
    	    // code 7.
    	    if (responseCode == HttpURLConnection.HTTP_OK) {  
    	    	InputStream is = conn.getInputStream();
    	        try {
    	        	mNewBookDetailResult = NewBookDataPullParse.parseDetailNewBookXmlInfo(is);
    	        	sendHandlerMsg(1);
    			} catch (Throwable e) {
    				errorMsg.what = 7;
    				errorMsg.obj = mContext.getString(R.string.networkerror);       
    				mHandler.sendMessage(errorMsg);
    				Log.e(TAG, "e1: " + e);
    			} finally {
    				is.close();
    			}
    	    } else if(responseCode == HttpURLConnection.HTTP_BAD_GATEWAY) {
    	    	errorMsg.what = 7;
				errorMsg.obj = mContext.getString(R.string.badgateerror);       
				mHandler.sendMessage(errorMsg);     	    	
    	    } else if(responseCode  == HttpURLConnection.HTTP_GATEWAY_TIMEOUT) {
    	    	errorMsg.what = 7;
				errorMsg.obj = mContext.getString(R.string.gatewaytimeout);       
				mHandler.sendMessage(errorMsg);     	    	    	    	
    			}else if(responseCode == HttpURLConnection.HTTP_INTERNAL_ERROR) {
    	    	errorMsg.what = 7;
				errorMsg.obj = mContext.getString(R.string.internalservererror);       
				mHandler.sendMessage(errorMsg);
    	    } else if(responseCode == HttpURLConnection.HTTP_NOT_FOUND) {
    	    	errorMsg.what = 7;
				errorMsg.obj = mContext.getString(R.string.netresourcenotfound);       
				mHandler.sendMessage(errorMsg);     	    	
    			}else {
    				Log.e(TAG, "conn error: error is: " + responseCode);
    				//error
    				errorMsg.what = 7;
    				errorMsg.obj = mContext.getString(R.string.networkerror);       
    				mHandler.sendMessage(errorMsg);
    	    }
    	    conn.disconnect();
        } catch(Exception e){
        	Log.e(TAG, "e2: " + e);
			errorMsg.what = 7;
			errorMsg.obj = mContext.getString(R.string.networkerror);       
			mHandler.sendMessage(errorMsg);
        }
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.sharecontent:
			doShareAction();
			break;
		case R.id.favoritebt:
			//add to favorite
			mInFavorite = checkIdInFavorite();
			if(mInFavorite) {//in favorite,and not allow multiple favorite
				//remove from favorite
				doDeleteFavoriteAction();
			} else { //not in favorite,add into favorite selector
				//add to favorite
				doAddToFavoriteAction();
			}
			break;
		case R.id.doubanread:
			String isbn = mBookDataItem.getIsbnIssn();
			doDoubanRead(isbn);
			break;
		case R.id.homebtn://send to home activity for homebtn
			Intent homeIntent = new Intent(mContext, TalsaRaActivity.class);
			// FLAG_ACTIVITY_NEW_TASK starts the home activity as a task rather than only stacking
			// it above this screen.
			homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(homeIntent);
			break;
		default:
			break;
		}
	}
	/**
	 * get book info from douban,show in a webview activity
	 */
	private void doDoubanRead(String isn) {
		Intent doubanIntent = new Intent();
		doubanIntent.setClass(mContext, WebViewActivity.class);
		// The ISBN is passed through UtilTool.filter before it is appended, and the URL travels to
		// WebViewActivity under the "online_url" key.
		String doubanUrl = "http://book.douban.com/isbn/" + UtilTool.filter(isn );
		doubanIntent.putExtra("online_url", doubanUrl);
		startActivity(doubanIntent);
    }
	/**
	 * do share action
	 */
	private void doShareAction() {		
		// Sends plain text with mShareTitle as subject and mShareContent as body; the body is
		// filled only once constructLasHoldView has run.
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, mShareTitle);
		shareIntent.putExtra(Intent.EXTRA_TEXT, mShareContent);
		startActivity(shareIntent);
	}
	/**
	 * remove from favorite 
	 */
	private void doDeleteFavoriteAction() {
		//a dialog to prompt user for removing favorite action
		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setTitle(R.string.deletefavoritetitle);
		mProgressDialog.setMessage(mContext.getString(R.string.deletefavoritecontent));
		mProgressDialog.show();
		String deleteFavorite = "_id=?";
		int deleteSuccessCount = getContentResolver().delete(LasMobileProvider.FAVORITE_CONTENT_URI,
				deleteFavorite, new String[] { Long.toString(mFavoriteId) });
		if(deleteSuccessCount > 0) {
			sendHandlerMsg(22, true);
		} else {
			sendHandlerMsg(22, false);
		}
	}
	/**
	 * add to my favorite list
	 */
	private void doAddToFavoriteAction() {
		//a progress bar dialog to prompt user for adding favorite action
		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setTitle(R.string.addfavoritetitle);
		mProgressDialog.setMessage(mContext.getString(R.string.addfavoritecontent));
		mProgressDialog.show();
		//thread for adding to favorite
        new Thread() {
            @Override
            public void run() {
            	boolean addSuccess = doAddNewBookDetailDataToDb();
            	sendHandlerMsg(21, addSuccess);
            }
        }.start();
	}
	/**
	 * add new book detail data into db
	 * @return: add to favorite succ or not
	 */
	private boolean doAddNewBookDetailDataToDb() {
		//1.get parse book data
		String articleTitle = mBookDataItem.getTitle();
		//2.add into the db
		ContentValues values = new ContentValues();
		// Common columns: type, bib number as union_id, title, and the add time in milliseconds
		// since the epoch.
		values.put("datatype", mLasFavType);
		values.put("union_id", mNewBookBibNumber);
		values.put("name", articleTitle);
		values.put("favoriteaddtime", System.currentTimeMillis());
		//以下数据依次分别对应作者、出版信息、摘要
		if(mLasFavType.equals("\u65b0\u4e66")) {
			values.put("favodata1", mBookDataItem.getAuthor());
			values.put("favodata2", mBookDataItem.getImPrint());
			values.put("favodata3", mBookDataItem.getAbstractinfo());
		} else if(mLasFavType.equals("\u9986\u85cf")) {
			values.put("favodata1", mBookDataItem.getAuthor());
			values.put("favodata2", mBookDataItem.getImPrint());
			values.put("favodata3", mBookDataItem.getAbstractinfo());
		}
		String databaseKeyBase = "favodata";
		// Holdings go into favodata7 onward: pos starts at 6, each entry writes favodata(pos+1)
		// and then advances, and the loop stops once pos exceeds 20. That allows at most favodata7
		// to favodata21, 15 entries; for example, 3 holdings fill favodata7, 8 and 9.
		int MAXHOLDPOS = 20;
		int pos = 6;
		for(ItemBookHoldInfo bookHoldInfo : mItemBookHoldInfo) {
			int nextPos = pos + 1;
			if(pos > MAXHOLDPOS) { //default
				break;
			}
			String content = mContext.getString(R.string.newbookholderplace)
					+ bookHoldInfo.getSubLibrary() +  "\n";
			content += mContext.getString(R.string.newbookcallno1)
					+ getOpacLoanNum(bookHoldInfo.getCallNo1() ) + "\n";
			content += mContext.getString(R.string.newbookholdstate)
					+ getLoanStatusString(bookHoldInfo.getItemprocessstatus(),
					bookHoldInfo.getLoanstate());
			String dbPos = databaseKeyBase + nextPos; 
			values.put(dbPos, content);
			pos = nextPos;
		}
		boolean addSuccess = false;
		// Any exception from insert is reported as failure; the returned Uri is not checked.
		try {
			getContentResolver().insert(LasMobileProvider.FAVORITE_CONTENT_URI, values);
			addSuccess = true;
		} catch(Exception e) {			
		}
		return addSuccess;
	}
	/**
	 * send success favorite handler message
	 * @param msgType
	 */
	private void sendHandlerMsg(int msgType, boolean success) {
		// The boolean is boxed into obj, and handler cases 21 and 22 cast it back to Boolean.
		Message pullMessage = new Message();
		pullMessage.what = msgType;
		pullMessage.obj = success;
		mHandler.sendMessage(pullMessage);
	}
	
	/**
	 * check if in favorite
	 * @return
	 */
	private boolean checkIdInFavorite() {
		// Selects rows whose union_id equals the bib number and saves the first row's _id into
		// mFavoriteId; only an id above zero counts as present. The cursor is closed inside the
		// try, and any exception yields false.
		boolean inFavorite = false;
		String queryString = "union_id=?";
		Cursor cursor = getContentResolver().query(LasMobileProvider.FAVORITE_CONTENT_URI, 
				new String[] { "_id", "union_id" },
				queryString, new String[] {mNewBookBibNumber},null);
 	   try {
 		   if(cursor != null && cursor.getCount() > 0) {
 			   cursor.moveToFirst();
 			   mFavoriteId = cursor.getLong(cursor.getColumnIndex("_id"));
 			   if(mFavoriteId > 0) {
 				   //a favorite item for this book exists in db
 				   inFavorite = true;
 			   }
 		   } else {
 			   inFavorite = false;
 		   }
 		   if(cursor != null) {
 			   cursor.close();
 		   }
 	   } catch(Exception e) { 
 		   Log.e(TAG, "query db error e: " + e);
 		   inFavorite = false;
 	   }

		return inFavorite;
	}
}
