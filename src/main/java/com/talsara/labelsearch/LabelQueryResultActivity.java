/*
 * Looks up a scanned code in a remote catalog and shows the first matching record with its
 * details, service links and a share action. onCreate turns the code into a search URL chosen by
 * the code's length, and a worker thread fetches and parses the hit list. Results come back as
 * Message codes through mHandler: 9 shows progress, 10 and 1 mean a parse finished, 11 starts the
 * detail fetch, 8 builds the view, 6 shows a no-result hint, and 7 shows the String carried in
 * obj. The handler checks the hit count, then starts a second worker that fetches the detail
 * record for the first hit's union id, and it builds the detail view once that map has entries.
 * Each worker writes mSearchResultByISN or mBookDetailResult before posting, and the handler reads
 * them only after the matching message arrives, so the steps must run in this order.
 */
package com.talsara.labelsearch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.talsara.R;
import com.talsara.datainfo.DataItem;
import com.talsara.dataparse.DataPullParse;
import com.talsara.dataparse.EBookDataParse;
import com.talsara.las.LasDetailViewActivity;
import com.talsara.params.TalsaRaParams;
import com.talsara.resultlist.SearchResultList;
import com.talsara.utils.UtilTool;
import com.talsara.webimage.AsynImageLoader;
import com.talsara.webview.WebViewActivity;
import com.talsara.welcome.TalsaRaActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 标签查询结果类
 */
public class LabelQueryResultActivity extends Activity implements
        OnClickListener {

    private static final String TAG = "LabelQueryResultActivity";
    private Context mContext;
    private View mTitleLayout;
    private TextView mTitleTextView;
    private ImageButton mHomeButton;
    private TextView mDetailTvResultHint;
    private LinearLayout labelresult_progress;
    private LinearLayout mLinearLayoutContent;

    private int ISBN_BOOKVALIDLENGTH1 = 10; // 图书isbn有效长度（10位）
    private int ISBN_BOOKVALIDLENGTH2 = 13; // 图书isbn有效长度（13位）

    private int ISBN_JOURNALVALIDLENGTH = 8; // 期刊issn有效长度

    /**
     * Joins the code's segments in every search term and also ends each term; for example, the
     * 8-digit code 12345678 becomes 1234*5678*.
     */
    private String ISBN_SEPERATE = "*"; // isn分隔符

    /**
     * Index into the hit list whose union id fetches the details; every search URL asks for
     * size=1, so only the first hit is ever returned.
     */
    private int GETBOOKINFO_POSITION = 0; // 获取图书信息的位置（isn检索出来的结果），不可选

    /**
     * Replaced with the detail parser's map on the worker thread; constructBookDetailView walks
     * its keys in that map's own iteration order.
     */
    private Map<String, String> mBookDetailResult = new LinkedHashMap<String, String>(); // 图书详情信息

    /**
     * Set by the hit-list parse; dealWithBookIsnData reads its hit count, and both the code-11
     * step and the detail view read element 0 of its result list.
     */
    private SearchResultList mSearchResultByISN; // 图书信息

    public Button mDoubanButton;
    public Button mShareButton;
    /**
     * The raw scanned code, reused for the cover image URL, the on-shelf screen and the book-site
     * link.
     */
    public String mIsbn;

    /**
     * Becomes true at the first displayed detail row, so mShareTitle keeps that row's content and
     * later rows don't overwrite it.
     */
    private Boolean mHasGetShareTitle = false;
    private String mShareTitle = ""; // 分享标题信息
    /**
     * Only appended to, one title:content line for each displayed detail row.
     */
    private String mShareContent = ""; // 分享内容信息

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.label_query_result);
        mContext = this;
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Requires that the starting Intent carries extras with scan_result.
        String scanResult = bundle.getString("scan_result");//扫描得到的图书ISN
        // Views must be bound before any message is handled, since codes 6, 7, 8 and 9 write to
        // the progress bar, hint or content container.
        initLabelQueryView();
        // Input that fails checkInputValid starts no fetch and sends no message, so the screen
        // shows only its title bar.
        if (UtilTool.checkInputValid(scanResult)) {
            mIsbn = scanResult;
            String bookIsnUrl = getBookIsnSearhUrl(scanResult);//根据图书ISN拼装固定格式URL
            if (bookIsnUrl != null && !bookIsnUrl.isEmpty()) {
                analyseXmlDataByBookIsn(bookIsnUrl);//从服务器端获取信息
            } else {
                // An empty URL comes from an unsupported length or an encoding exception; for an
                // unsupported length getBookIsnSearhUrl has already sent this same code-7 message,
                // so the hint is set to the same text twice.
                Message errorMsg = new Message();
                errorMsg.what = 7;
                errorMsg.obj = mContext.getString(R.string.isnerror);
                mHandler.sendMessage(errorMsg);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // StatService.onResume here and StatService.onPause below are paired so the statistics
        // library can track this page.
        StatService.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    /**
     * 初始化ISBN码查询页面的UI效果及数据
     */
    private void initLabelQueryView() {
        mTitleLayout = findViewById(R.id.titlebar);
        // The title text and home button sit inside the title bar view, so they are looked up from
        // that view.
        mTitleTextView = (TextView) mTitleLayout.findViewById(R.id.titlename);
        mTitleTextView.setText(R.string.label_scan_title);
        mHomeButton = (ImageButton) mTitleLayout.findViewById(R.id.homebtn);
        mHomeButton.setVisibility(View.VISIBLE);
        mHomeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                goToHomePage();
            }
        });
        labelresult_progress = (LinearLayout) findViewById(R.id.labelresult_progress);
        // The hint view is the layout's android.R.id.text1; codes 6 and 7 make it visible and set
        // its text.
        mDetailTvResultHint = (TextView) findViewById(android.R.id.text1);
        // The inflated detail layout is appended here when code 8 arrives.
        mLinearLayoutContent = (LinearLayout) findViewById(R.id.labelbookdetailview);
    }

    /**
     * ISN规范化：0-->0*,1-->1*...以此类推；
     * 
     * @param isn
     *            待处理ISN
     * @return 新ISN
     */
    private String dealIsn(String isn) {
        String dealedIsn = "";
        // Null or empty input gives an empty string.
        if (isn == null || isn.isEmpty()) {
            return dealedIsn;
        }
        // Puts the separator after every character, so 1234 becomes 1*2*3*4*; each step builds a
        // new String, so the cost grows with the square of the length.
        for (int pos = 0; pos < isn.length(); pos++) {
            dealedIsn = dealedIsn + isn.substring(pos, pos + 1)
                    + ISBN_SEPERATE;
        }
        return dealedIsn;
    }

    /**
     * 获得ISBN搜索URL
     * 
     * @param scanResult
     *            条码信息
     * @return ISBN搜索URL
     */
    private String getBookIsnSearhUrl(String scanResult) {
        // Chooses the query by exact length: 13 and 10 search class 图书 under four spellings of the
        // code, 8 searches class 期刊 under two, and any other length sends code 7 and returns an
        // empty string.
        String bookIsnSearchUrl = "";// 检索url
        try {
            if (scanResult.length() == ISBN_BOOKVALIDLENGTH2) {
                // With 9787111234567 the three splits are 978*7*111*23456*7, 978*7*1112*3456*7 and
                // 978*7*11123*456*7; the search expression then adds a separator after each term.
                String scanResult2 = scanResult.substring(0, 3)
                        + ISBN_SEPERATE + scanResult.substring(3, 4)
                        + ISBN_SEPERATE + scanResult.substring(4, 7)
                        + ISBN_SEPERATE + scanResult.substring(7, 12)
                        + ISBN_SEPERATE + scanResult.substring(12, 13);
                String scanResult3 = scanResult.substring(0, 3)
                        + ISBN_SEPERATE + scanResult.substring(3, 4)
                        + ISBN_SEPERATE + scanResult.substring(4, 8)
                        + ISBN_SEPERATE + scanResult.substring(8, 12)
                        + ISBN_SEPERATE + scanResult.substring(12, 13);
                String scanResult4 = scanResult.substring(0, 3)
                        + ISBN_SEPERATE + scanResult.substring(3, 4)
                        + ISBN_SEPERATE + scanResult.substring(4, 9)
                        + ISBN_SEPERATE + scanResult.substring(9, 12)
                        + ISBN_SEPERATE + scanResult.substring(12, 13);
                // The expression is URL-encoded as UTF-8, and the request asks for one record
                // (start=0, size=1) ranked by score.
                bookIsnSearchUrl = "http://www.catalog.example/xmlinterface.do?action=expertSearch&expression=";
                String searchParams = "class:图书 &&  (isn:" + scanResult
                        + ISBN_SEPERATE + " || isn:" + scanResult2
                        + ISBN_SEPERATE + " || isn:" + scanResult3
                        + ISBN_SEPERATE + " || isn:" + scanResult4
                        + ISBN_SEPERATE + ") ";
                Log.e(TAG, "searchParams: " + searchParams);
                searchParams = URLEncoder.encode(searchParams, "UTF-8"); // 编码方法
                bookIsnSearchUrl = bookIsnSearchUrl + searchParams;
                bookIsnSearchUrl = bookIsnSearchUrl
                        + "&start=0&size=1&sortField=score";// 设置检索参数
            } else if (scanResult.length() == ISBN_BOOKVALIDLENGTH1) {
                bookIsnSearchUrl = "http://www.catalog.example/xmlinterface.do?action=expertSearch&expression=";
                // With 7111234567 the splits are 7*11*123456*7*, 7*111*23456*7* and
                // 7*11123*456*7*; each already ends with the separator.
                String scanResult2 = scanResult.substring(0, 1)
                        + ISBN_SEPERATE + scanResult.substring(1, 3)
                        + ISBN_SEPERATE + scanResult.substring(3, 9)
                        + ISBN_SEPERATE + scanResult.substring(9, 10)
                        + ISBN_SEPERATE;
                String scanResult3 = scanResult.substring(0, 1)
                        + ISBN_SEPERATE + scanResult.substring(1, 4)
                        + ISBN_SEPERATE + scanResult.substring(4, 9)
                        + ISBN_SEPERATE + scanResult.substring(9, 10)
                        + ISBN_SEPERATE;
                String scanResult4 = scanResult.substring(0, 1)
                        + ISBN_SEPERATE + scanResult.substring(1, 6)
                        + ISBN_SEPERATE + scanResult.substring(6, 9)
                        + ISBN_SEPERATE + scanResult.substring(9, 10)
                        + ISBN_SEPERATE;
                // Only the raw code gets a separator appended here, because the three split forms
                // already end with one.
                String searchParams = "class:图书 &&  (isn:" + scanResult
                        + ISBN_SEPERATE + " || isn:" + scanResult2 + " || isn:"
                        + scanResult3 + " || isn:" + scanResult4 + ") ";
                searchParams = URLEncoder.encode(searchParams, "UTF-8");
                bookIsnSearchUrl = bookIsnSearchUrl + searchParams;
                bookIsnSearchUrl = bookIsnSearchUrl
                        + "&start=0&size=1&sortField=score";
            } else if (scanResult.length() == ISBN_JOURNALVALIDLENGTH) {
                bookIsnSearchUrl = "http://www.catalog.example/xmlinterface.do?action=expertSearch&expression=";
                // The code is split 4+4, so 12345678 gives 1234*5678*.
                String scanResult2 = scanResult.substring(0, 4)
                        + ISBN_SEPERATE + scanResult.substring(4, 8)
                        + ISBN_SEPERATE;
                String searchParams = "class:期刊 &&  (isn:" + scanResult
                        + ISBN_SEPERATE + " || isn:" + scanResult2 + ") ";

                searchParams = URLEncoder.encode(searchParams, "UTF-8");
                bookIsnSearchUrl = bookIsnSearchUrl + searchParams;
                bookIsnSearchUrl = bookIsnSearchUrl
                        + "&start=0&size=1&sortField=score";
            } else { // 显示未知ISBN格式
                bookIsnSearchUrl = "";// 设置此参数为空，提供给后续使用；
                // This branch sends its own code-7 message, and onCreate sends another one when it
                // sees the empty return.
                Message errorMsg = new Message();
                errorMsg.what = 7;
                errorMsg.obj = mContext.getString(R.string.isnerror);
                mHandler.sendMessage(errorMsg);
            }
        } catch (Exception e) {
            // Any exception, such as one from URLEncoder, yields an empty URL, and onCreate then
            // reports code 7.
            bookIsnSearchUrl = "";
        }
        Log.e(TAG, "booksearchurl: " + bookIsnSearchUrl);
        return bookIsnSearchUrl;
    }

    /**
     * 通过URL从服务器上获取数据
     * 
     * @param bookISnUrl
     *            数据URL
     */
    private void analyseXmlDataByBookIsn(final String bookISnUrl) {
        // Runs on a worker thread because Android blocks network access on the main thread; code 9
        // is posted first so the progress bar shows while the request runs.
        new Thread() {
            public void run() {
                sendMsg(9);
                doPullXmlByBookIsn(bookISnUrl);
            }
        }.start();
    }

    /**
     * Posts a bare code with no payload, used for codes that carry no text.
     */
    private void sendMsg(int messagewhat) {
        Message msg = new Message();
        msg.what = messagewhat;
        mHandler.sendMessage(msg);
    }

    /**
     * 通过图书union_id信息获取图书的详情
     * 
     * @param bookUnionId
     *            图书union_id
     */
    private void analyseXmlDataByBookUnionId(final String bookUnionId) {
        new Thread() {
            public void run() {
                // The union id is appended as is; it comes from element 0 of the hit list.
                String bookDetailUrl = "http://www.catalog.example/xmlinterface.do?action=detail&id="
                        + bookUnionId;
                doPullDetailXmlByBookUnionId(bookDetailUrl);
            }
        }.start();
    }

    /**
     * 通过图书union_id获取图书详情信息
     * 
     * @param bookDetailUrl
     *            图书详情检索URL
     */
    private void doPullDetailXmlByBookUnionId(String bookDetailUrl) {
        // Each failure path sends this one Message with code 7. Statuses 502, 504, 500 and 404 get
        // their own texts, and any other non-OK status uses the network-error text.
        Message errorMsg = new Message();
        try {
            URL url = new URL(bookDetailUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            int responseCode = conn.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStream is = conn.getInputStream();
                try {
                    // The field is replaced before code 1 is posted, so the handler sees the new
                    // map.
                    mBookDetailResult = DataPullParse.parseDetailXmlInfo(is);
                    sendHandlerMsg(1);
                } catch (Throwable e) {
                    e.printStackTrace();
                    errorMsg.what = 7;
                    errorMsg.obj = mContext.getString(R.string.networkerror);
                    mHandler.sendMessage(errorMsg);
                } finally {
                    // The stream is closed whether or not parsing succeeded.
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
                errorMsg.obj = mContext
                        .getString(R.string.internalservererror);
                mHandler.sendMessage(errorMsg);
            } else if (responseCode == HttpURLConnection.HTTP_NOT_FOUND) {
                errorMsg.what = 7;
                errorMsg.obj = mContext.getString(R.string.netresourcenotfound);
                mHandler.sendMessage(errorMsg);
            } else {
                Log.e(TAG, "conn error: error is: " + responseCode);
                errorMsg.what = 7;
                errorMsg.obj = mContext.getString(R.string.networkerror);
                mHandler.sendMessage(errorMsg);
            }
            conn.disconnect();
        } catch (Exception e) {
            // Malformed URLs and I/O failures while connecting or reading the status end here with
            // the network-error text.
            Log.e(TAG, "e: " + e);
            e.printStackTrace();
            errorMsg.what = 7;
            errorMsg.obj = mContext.getString(R.string.networkerror);
            mHandler.sendMessage(errorMsg);
        }
    }

    /**
     * 让主线程发送消息
     * 
     * @param msgType
     *            消息类型
     */
    private void sendHandlerMsg(int msgType) {
        // Same as sendMsg; the detail worker uses it to post code 1.
        Message errorMsg = new Message();
        errorMsg.what = msgType;
        mHandler.sendMessage(errorMsg);
    }

    /**
     * 通过图书ISN检索获取图书列表
     * 
     * @param searchUrl
     *            检索URL
     */
    private void doPullXmlByBookIsn(String searchUrl) {
        // Follows the same steps as the detail fetch, but parses a hit list and posts code 10 on
        // success.
        Message errorMsg = new Message();
        try {
            URL url = new URL(searchUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            int responseCode = conn.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStream is = conn.getInputStream();
                try {
                    mSearchResultByISN = EBookDataParse.parseEBookXmlInfo(is);
                    sendMsg(10);
                } catch (Throwable e) {
                    e.printStackTrace();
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
                errorMsg.obj = mContext
                        .getString(R.string.internalservererror);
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
            Log.e(TAG, "e: " + e);
            errorMsg.what = 7;
            errorMsg.obj = mContext.getString(R.string.networkerror);
            mHandler.sendMessage(errorMsg);
        }
    }

    /**
     * 显示图书详情页
     */
    public void constructBookDetailView() {
        // Runs on the UI thread from state the two workers left behind: mBookDetailResult fills
        // the details block, and element 0 of mSearchResultByISN supplies the service rows.
        View bookDetailLayout = getLayoutInflater().inflate(R.layout.bookdeatail_layout, null);
        ImageView bookCoverImg = (ImageView) bookDetailLayout.findViewById(R.id.labelresult_img);
        AsynImageLoader asynImageLoader = new AsynImageLoader(mContext);
        // The cover URL is derived from the scanned code, and nobookimg is the fallback image
        // passed to the loader.
        String imageUrl = TalsaRaParams.getImgUrl(mIsbn);
        asynImageLoader.showImageAsyn(bookCoverImg, imageUrl, R.drawable.nobookimg);
        LinearLayout bookDetailInfoLayout = (LinearLayout) bookDetailLayout.findViewById(R.id.bookdetail_layout);
        bookDetailInfoLayout.setBackgroundResource(R.color.countbgc);

        View dataDetailTitleLayout = getLayoutInflater().inflate(R.layout.detaildata_title, null);
        TextView detailTitle = (TextView) dataDetailTitleLayout.findViewById(R.id.detaildata_title);
        detailTitle.setText(R.string.detailinfo);
        View itemDivider = getLayoutInflater().inflate(R.layout.detaildata_divider, null);
        bookDetailInfoLayout.addView(dataDetailTitleLayout);
        bookDetailInfoLayout.addView(itemDivider);
        // Each key whose title isn't excluded and whose value passes checkInputValid gets one row
        // followed by a divider.
        Iterator<String> keyIterator = mBookDetailResult.keySet().iterator();
        while (keyIterator.hasNext()) {
            View dataDetailItemView = getLayoutInflater().inflate(
                    R.layout.detaildata_onelineitem, null);
            dataDetailItemView.setBackgroundResource(R.color.white);
            View dataDetailItemDivider = getLayoutInflater().inflate(
                    R.layout.detaildata_divider, null);
            TextView titleContentTv = (TextView) dataDetailItemView.findViewById(R.id.titlecontent);
             // 注意顺序
            String title = UtilTool
                            .convertInputString(keyIterator.next());
            // The value is looked up with the converted title, which must be taken from next()
            // first, as the existing note says.
            String content = UtilTool
                            .convertInputString(mBookDetailResult.get(title));
            // ID, 灯 and OAonline_access are matched exactly, and url and 索书号 ignore case; rows
            // with empty values are skipped too.
            if (!title.equals("ID") && !title.equals("灯")
                    && !title.equals("OAonline_access")
                    && !title.equalsIgnoreCase("url")
                    && !title.equalsIgnoreCase("索书号")
                    && UtilTool.checkInputValid(content)) {
                String titleContent = title + ":  " + content;
                titleContentTv.setText(titleContent);
                bookDetailInfoLayout.addView(dataDetailItemView);
                bookDetailInfoLayout.addView(dataDetailItemDivider);
                // For example, if the first shown row has title T and content C, C becomes the
                // share subject and the share text starts with the line T:C.
                if (!mHasGetShareTitle) {
                    mHasGetShareTitle = true;
                    mShareTitle = content;
                }
                mShareContent = mShareContent + title;
                mShareContent = mShareContent + ":";
                mShareContent = mShareContent + content;
                mShareContent = mShareContent + "\n";
            }
        }
        
        LinearLayout serviceInfoLayout = (LinearLayout) bookDetailLayout.findViewById(R.id.serviceaccess_layout);
        serviceInfoLayout.setBackgroundResource(R.color.countbgc);
        View serviceDetailTitleLayout = getLayoutInflater().inflate(R.layout.detaildata_title, null);
        TextView servicedetailTitle = (TextView) serviceDetailTitleLayout.findViewById(R.id.detaildata_title);
        servicedetailTitle.setText(R.string.serviceinfo);
        View serviceItemDivider = getLayoutInflater().inflate(R.layout.detaildata_divider, null);
        serviceInfoLayout.addView(serviceDetailTitleLayout);
        serviceInfoLayout.addView(serviceItemDivider);
        // Element 0 is the same hit whose union id was used to fetch the details.
        List<DataItem> resultList = mSearchResultByISN.getResultList();
        DataItem dataInfo = resultList.get(0);
        String onLineAccess = dataInfo.getOnLineAccess();
        // Rows are appended in the order online, on-shelf, transmit, borrow, ask-librarian, which
        // matches the type numbers 0, 2, 1, 3, 4; each call returns the layout it was given.
        serviceInfoLayout = constructServiceItemView(serviceInfoLayout, 0, onLineAccess);
        String onShelfAccess = dataInfo.getShelfAccess();
        serviceInfoLayout = constructServiceItemView(serviceInfoLayout, 2, onShelfAccess);
        String transmitAccess = dataInfo.getTransmitAccess();
        serviceInfoLayout = constructServiceItemView(serviceInfoLayout, 1, transmitAccess);
        String borrowAccess = dataInfo.getBorrowAccess();
        serviceInfoLayout = constructServiceItemView(serviceInfoLayout, 3, borrowAccess);
        String askLibAccess = dataInfo.getAskLibAccess();
        constructServiceItemView(serviceInfoLayout, 4, askLibAccess);
        // Both buttons come from the inflated detail layout, so they exist only after this method
        // runs; onClick tells them apart by id.
        mShareButton = (Button) bookDetailLayout.findViewById(R.id.sharecontent);
        mDoubanButton = (Button) bookDetailLayout.findViewById(R.id.doubanread);
        // 设置点击事件
        mShareButton.setOnClickListener(this);
        mDoubanButton.setOnClickListener(this);
        mLinearLayoutContent.addView(bookDetailLayout);
    }

    /**
     * Inflates a row for one service type and adds it with a divider only when serviceString
     * passes checkInputValid; otherwise the layout is returned unchanged. Type 2 opens the shelf
     * screen with mIsbn and uses serviceString only for that check. Types 0, 1, 3 and 4 open the
     * web view with serviceString as its URL. A type outside 0 to 4 with a valid string would add
     * a row with no label set.
     */
    private LinearLayout constructServiceItemView(LinearLayout serviceInfoLayout, int serviceType, final String serviceString) {
        View dataItemView = getLayoutInflater().inflate(R.layout.serviceinfo_item, null);
        View dataItemDivider = getLayoutInflater().inflate(R.layout.detaildata_divider, null);
        TextView titleContentTv = (TextView) dataItemView.findViewById(R.id.titlecontent);
        switch (serviceType) {
            case 0:
                if (UtilTool.checkInputValid(serviceString)) {
                    titleContentTv.setText(R.string.online_access);
                }
                break;
            case 1:
                if (UtilTool.checkInputValid(serviceString)) {
                    titleContentTv.setText(R.string.transmit_access);
                }
                break;
            case 2:
                if (UtilTool.checkInputValid(serviceString)) {
                    titleContentTv.setText(R.string.onshelf_access);
                }
                break;
            case 3:
                if (UtilTool.checkInputValid(serviceString)) {
                    titleContentTv.setText(R.string.borrow_access);
                }
                break;
            case 4:
                if (UtilTool.checkInputValid(serviceString)) {
                    titleContentTv.setText(R.string.asklib_access);
                }
                break;
        }

        if (UtilTool.checkInputValid(serviceString)) {
            if (serviceType == 2) {
                dataItemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        Intent lasViewAction = new Intent();
                        lasViewAction.setClass(mContext, LasDetailViewActivity.class);
                        lasViewAction.putExtra("lasisn", mIsbn);
                        startActivity(lasViewAction);
                    }
                });
            } else {
                dataItemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        Intent onLineIntent = new Intent();
                        onLineIntent.setClass(mContext, WebViewActivity.class);
                        onLineIntent.putExtra("online_url", serviceString);
                        startActivity(onLineIntent);
                    }
                });
            }
            serviceInfoLayout.addView(dataItemView);
            serviceInfoLayout.addView(dataItemDivider);
        }
        return serviceInfoLayout;
    }


    /**
     * The hit count arrives as text and may contain thousands separators: 1,204 parses to 1204 and
     * leads to code 11, while 0 leads to code 6. A null count or unparseable text also ends as
     * code 6, the no-result hint.
     */
    private void dealWithBookIsnData() {
        Message dataMessage = new Message();
        try {
            if (Long.parseLong(mSearchResultByISN.getHits().replace(",", "")) == 0) {
                dataMessage.what = 6;
            } else {
                dataMessage.what = 11;
            }
        } catch (Exception e) {
            Log.e(TAG, "exception is: " + e);
            dataMessage.what = 6;
        }
        mHandler.sendMessage(dataMessage);
    }

    /**
     * A null or empty detail map gives code 6; any entry at all gives code 8, even if the view
     * later filters out every row.
     */
    private void dealWithBookDetailData() {
        Message dataMessage = new Message();
        try {
            if (mBookDetailResult == null
                    || mBookDetailResult.keySet().size() <= 0) {
                dataMessage.what = 6;
            } else {
                dataMessage.what = 8;
            }
        } catch (Exception e) {
            Log.e(TAG, "exception is: " + e);
            dataMessage.what = 6;
        }
        mHandler.sendMessage(dataMessage);
    }

    /**
     * Created in a field initializer, so it binds to the looper of the thread constructing the
     * activity, the main thread; all view changes happen here.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int messageType = msg.what;
            Log.e(TAG, "mHandler messageType: " + messageType);
            switch (messageType) {
                case 1:
                    dealWithBookDetailData();
                    break;
                case 6:
                    labelresult_progress.setVisibility(View.GONE);
                    mDetailTvResultHint.setVisibility(View.VISIBLE);
                    mDetailTvResultHint.setText(R.string.msg_nolabelresouce);
                    break;
                case 7:
                    labelresult_progress.setVisibility(View.GONE);
                    mDetailTvResultHint.setVisibility(View.VISIBLE);
                    // Every code-7 sender sets obj to a String resource text, which this line
                    // relies on.
                    String error = msg.obj.toString();
                    mDetailTvResultHint.setText(error);
                    break;
                case 8:
                    labelresult_progress.setVisibility(View.GONE);
                    // The progress bar is hidden before the view is built and appended.
                    constructBookDetailView();
                    break;
                case 9:
                    labelresult_progress.setVisibility(View.VISIBLE);
                    break;
                case 10:
                    dealWithBookIsnData();
                    break;
                case 11:
                    try {
                        // An empty or missing hit list throws here and is shown as the
                        // network-error hint.
                        String bookUnionId = mSearchResultByISN.getResultList()
                                .get(GETBOOKINFO_POSITION).getUnion_id();
                        analyseXmlDataByBookUnionId(bookUnionId);
                    } catch (Exception e) {
                        Message errorMsg = new Message();
                        errorMsg.what = 7;
                        errorMsg.obj = mContext.getString(R.string.networkerror);
                        mHandler.sendMessage(errorMsg);
                    }
                    break;
            }
        }
    };

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens the label-search screen in a new task and finishes this one; super still runs
        // afterwards, and other keys go straight to it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent labelActivity = new Intent();
            labelActivity.setClass(mContext, SearchByLabelActivity.class);
            labelActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(labelActivity);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void goToHomePage() {
        // Returns to the welcome screen in a new task and closes this screen.
        Intent homeIntent = new Intent(LabelQueryResultActivity.this,
                TalsaRaActivity.class);
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(homeIntent);
        finish();
    }

    @Override
    public void onClick(View view) {
        // Both buttons exist only after the detail view is built, so these cases can fire only
        // after code 8.
        switch (view.getId()) {
            case R.id.sharecontent:
                doShareAction();
                break;
            case R.id.doubanread:
                doDoubanRead(mIsbn);
                break;
        }
    }

    private void doDoubanRead(String isn) {
        Intent doubanIntent = new Intent();
        doubanIntent.setClass(mContext, WebViewActivity.class);
        // The page address is built from the scanned code after UtilTool.filter, and the page
        // opens in the app's web view.
        String doubanUrl = "http://book.douban.com/isbn/" + UtilTool.filter(isn);
        doubanIntent.putExtra("online_url", doubanUrl);
        startActivity(doubanIntent);
    }

    /**
     * 处理分享点击事件
     */
    private void doShareAction() {
        // Sends the collected subject and text to any app that accepts plain text; both are empty
        // strings if no detail row was shown.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, mShareTitle);
        shareIntent.putExtra(Intent.EXTRA_TEXT, mShareContent);
        startActivity(shareIntent);
    }
}
