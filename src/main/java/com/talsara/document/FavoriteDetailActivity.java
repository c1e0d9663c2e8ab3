/*
 * Shows one saved favorite record as a table of labelled rows. onCreate takes the record id from
 * the launching Intent's "favoriteidparam" extra, and initFavoriteDetailView queries the favorites
 * content provider for that _id. When a row comes back, its datatype is passed to
 * constructFavView, which adds the name and type rows, then picks a fixed label set for that type
 * and maps each label to a favodataN column of the same cursor row. Each row view comes from
 * getItemView and is followed by a divider from getViewDivider. The cursor stays open in a field
 * from the query until onDestroy closes it.
 */
package com.talsara.document;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.talsara.R;
import com.talsara.database.LasMobileProvider;
import com.talsara.utils.UtilTool;

public class FavoriteDetailActivity extends Activity
{
    /**
     * Tag for the Log.e calls in constructFavView.
     */
    private static final String TAG = "FavoriteActivity";
    /**
     * Same object as this, set in onCreate; used only to resolve the title label string resource
     * in constructFavView.
     */
    private Context mContext;
    
    /**
     * Value of the _id column to look up, kept as the string taken from the Intent; it becomes the
     * only selection argument of the query.
     */
    private String mFavoriteId;
    
    /**
     * Cursor on the matched favorite. constructFavView reads every field from its current row, so
     * it must already be moved to the first row. This activity owns it and closes it in onDestroy.
     */
    private Cursor mFavCursor;
    
    /**
     * Receives the label rows and dividers, which appear in the order they are added.
     */
    private TableLayout mFavTableLayout;
    /**
     * Title bar view from the layout; only its titlename text is changed, to the fixed
     * view-favorite string.
     */
    private View mTitleView;
    private View mFavDetailLayout;
    private TextView mTitleViewText;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The content view must be set before initFavoriteDetailView runs, because that method
        // finds every view through findViewById on this layout.
        setContentView(R.layout.favoritedetail_layout);
        mContext = this;
        
        Intent intent = getIntent();
        // getStringExtra returns null when the caller did not put this extra in the Intent.
        mFavoriteId = intent.getStringExtra("favoriteidparam");
        initFavoriteDetailView();
    }
    
//百度统计SDK
	protected void onResume() {
		// Paired with StatService.onPause in onPause, so the analytics SDK is told both when the
		// page becomes visible and when it stops being visible.
		super.onResume();
		StatService.onResume(this); 
	}
	//百度统计SDK
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
    @Override
    protected void onDestroy()
    {
        // The cursor opened in initFavoriteDetailView is released here. Setting the field to null
        // afterwards keeps a closed cursor from being used or closed again.
        super.onDestroy();
        if (mFavCursor != null)
        {
            mFavCursor.close();
            mFavCursor = null;
        }
    }
    
    /**
     * Sets the title, runs the lookup and builds the table only when the query finds a row. The
     * table must be found before constructFavView is called, since every row is added to it.
     */
    private void initFavoriteDetailView()
    {
        mTitleView = findViewById(R.id.titlebar);
        mTitleViewText = (TextView)mTitleView.findViewById(R.id.titlename);
        mTitleViewText.setText(R.string.viewfavorite);
        
        mFavTableLayout = (TableLayout)findViewById(R.id.favoritedetail_tablelayout);
        
        // Matches the favorite by its _id. The ? placeholder passes the id as a bound argument
        // instead of placing it in the SQL text.
        String selection = "_id=?";
        String[] selectionArg = new String[]{mFavoriteId};
        // A null projection returns every column. constructFavView needs this because it reads
        // name, datatype and columns up to favodata21 by name.
        mFavCursor = this.getContentResolver().query(LasMobileProvider.FAVORITE_CONTENT_URI, null, selection, selectionArg, null);
        // With no cursor or no matching row, no rows are added, and the screen shows only the
        // title bar and the empty table.
        if(mFavCursor != null && mFavCursor.getCount() > 0)
        {
            mFavCursor.moveToFirst(); //移动游标位置并确定收藏类型
            // The datatype text, for example 学位论文, decides which set of field labels
            // constructFavView uses.
            String favType = mFavCursor.getString(mFavCursor.getColumnIndex("datatype"));
            constructFavView(favType); // 加载该类型的详细信息
        }
    }
    
    /**
     * Precondition: mFavCursor sits on a valid row and mFavTableLayout is set. The common rows
     * come first, then a branch chosen by the trimmed type text. Each branch reads favodataN
     * columns in rising N, and the meaning of N depends on the type. For example, favodata2 is
     * shown as the degree (学位) for 学位论文 but as the author's institution (作者机构) for 会议论文.
     */
    private void constructFavView(String favType)
    {
        Log.e(TAG, "favType: " + favType + " mFavoriteId: " + mFavoriteId);
        Log.e(TAG, "mFavCursor: " + mFavCursor.getColumnCount());
        // The title label comes from a string resource, while the other labels in this method are
        // literal text.
        mFavTableLayout.addView(getItemView(mContext.getString(R.string.ptitle), mFavCursor.getString(mFavCursor.getColumnIndex("name"))));
        mFavTableLayout.addView(getViewDivider());
        // This row shows the datatype value exactly as stored; it is trimmed only for the branch
        // test below.
        mFavTableLayout.addView(getItemView("文献类型", mFavCursor.getString(mFavCursor
                .getColumnIndex("datatype"))));
        mFavTableLayout.addView(getViewDivider());
        Log.e(TAG, "author: " + mFavCursor.getString(mFavCursor
                .getColumnIndex("favodata1")));
        // Trimming lets a stored value with surrounding spaces, such as " 图书 ", still match its
        // branch. A type that matches none of the literals gets only the name and type rows.
        favType = favType.trim();
        Log.e(TAG, "*******" + (favType.equals("学位论文")));
        // Thesis records use eleven columns, favodata1 through favodata11, and end with the
        // holdings number 馆藏号.
        if (favType.equals("学位论文")) {
            Log.e(TAG, "---favType---: " + favType + "-----:" + mFavCursor.getString(mFavCursor
                    .getColumnIndex("favodata2")));
            mFavTableLayout.addView(getItemView("作者", mFavCursor.getString(mFavCursor
                    .getColumnIndex("favodata1"))));
            mFavTableLayout.addView(getViewDivider());
            mFavTableLayout.addView(getItemView("学位", mFavCursor.getString(mFavCursor
                    .getColumnIndex("favodata2"))));
            mFavTableLayout.addView(getViewDivider());
            mFavTableLayout.addView(getItemView("学位授予单位", mFavCursor.getString(mFavCursor
                    .getColumnIndex("favodata3"))));
            mFavTableLayout.addView(getViewDivider());

            mFavTableLayout.addView(getItemView("答辩日期", mFavCursor.getString(mFavCursor
                    .getColumnIndex("favodata4"))));
            mFavTableLayout.addView(getViewDivider());

            mFavTableLayout.addView(getItemView("论文总页码", mFavCursor.getString(mFavCursor
                    .getColumnIndex("favodata5"))));
            mFavTableLayout.addView(getViewDivider());

            mFavTableLayout.addView(getItemView("中文关键词", mFavCursor.getString(mFavCursor
                    .getColumnIndex("favodata6"))));
            mFavTableLayout.addView(getViewDivider());
            mFavTableLayout.addView(getItemView("英文关键词", mFavCursor.getString(mFavCursor
                    .getColumnIndex("favodata7"))));
            mFavTableLayout.addView(getViewDivider());
            mFavTableLayout.addView(getItemView("指导老师", mFavCursor.getString(mFavCursor
                    .getColumnIndex("favodata8"))));
            mFavTableLayout.addView(getViewDivider());
            mFavTableLayout.addView(getItemView("中文摘要", mFavCursor.getString(mFavCursor
                    .getColumnIndex("favodata9"))));
            mFavTableLayout.addView(getViewDivider());
            mFavTableLayout.addView(getItemView("英文摘要", mFavCursor.getString(mFavCursor
                    .getColumnIndex("favodata10"))));
            mFavTableLayout.addView(getViewDivider());
            mFavTableLayout.addView(getItemView("馆藏号", mFavCursor.getString(mFavCursor
                    .getColumnIndex("favodata11"))));
            mFavTableLayout.addView(getViewDivider());
        } else if (favType.equals("会议论文")) {
            mFavTableLayout.addView(getItemView("作者", mFavCursor.getString(mFavCursor
                    .getColumnIndex("favodata1"))));
            mFavTableLayout.addView(getViewDivider());
            mFavTableLayout.addView(getItemView("作者机构", mFavCursor.getString(mFavCursor
                    .getColumnIndex("favodata2"))));
            mFavTableLayout.addView(getViewDivider());
            mFavTableLayout.addView(getItemView("关键词", mFavCursor.getString(mFavCursor
                    .getColumnIndex("favodata3"))));
            mFavTableLayout.addView(getViewDivider());

            mFavTableLayout.addView(getItemView("出版者", mFavCursor.getString(mFavCursor
                    .getColumnIndex("favodata4"))));
            mFavTableLayout.addView(getViewDivider());

            mFavTableLayout.addView(getItemView("出版时间", mFavCursor.getString(mFavCursor
                    .getColumnIndex("favodata5"))));
            mFavTableLayout.addView(getViewDivider());

            mFavTableLayout.addView(getItemView("卷期", mFavCursor.getString(mFavCursor
                    .getColumnIndex("favodata6"))));
            mFavTableLayout.addView(getViewDivider());
            mFavTableLayout.addView(getItemView("会议名称", mFavCursor.getString(mFavCursor
                    .getColumnIndex("favodata7"))));
            mFavTableLayout.addView(getViewDivider());
            mFavTableLayout.addView(getItemView("会议举办单位", mFavCursor.getString(mFavCursor
                    .getColumnIndex("favodata8"))));
            mFavTableLayout.addView(getViewDivider());
            mFavTableLayout.addView(getItemView("会议召开日期", mFavCursor.getString(mFavCursor
                    .getColumnIndex("favodata9"))));
            mFavTableLayout.addView(getViewDivider());
            mFavTableLayout.addView(getItemView("总页数", mFavCursor.getString(mFavCursor
                    .getColumnIndex("favodata10"))));
            mFavTableLayout.addView(getViewDivider());
            mFavTableLayout.addView(getItemView("文摘", mFavCursor.getString(mFavCursor
                    .getColumnIndex("favodata11"))));
            mFavTableLayout.addView(getViewDivider());

            mFavTableLayout.addView(getItemView("收藏单位", mFavCursor.getString(mFavCursor
                    .getColumnIndex("favodata12"))));
            mFavTableLayout.addView(getViewDivider());
            mFavTableLayout.addView(getItemView("卷", mFavCursor.getString(mFavCursor
                    .getColumnIndex("favodata13"))));
            mFavTableLayout.addView(getViewDivider());
            mFavTableLayout.addView(getItemView("期", mFavCursor.getString(mFavCursor
                    .getColumnIndex("favodata14"))));
            mFavTableLayout.addView(getViewDivider());
            mFavTableLayout.addView(getItemView("起始页码", mFavCursor.getString(mFavCursor
                    .getColumnIndex("favodata15"))));
            mFavTableLayout.addView(getViewDivider());
            mFavTableLayout.addView(getItemView("终止页码", mFavCursor.getString(mFavCursor
                    .getColumnIndex("favodata16"))));
            mFavTableLayout.addView(getViewDivider());
            mFavTableLayout.addView(getItemView("语种", mFavCursor.getString(mFavCursor
                    .getColumnIndex("favodata17"))));
            mFavTableLayout.addView(getViewDivider());
        } else if (favType.equals("期刊论文")) {
            // Journal articles use favodata1 through favodata10. Compared with conference papers,
            // publication time moves to favodata4 and 卷期 to favodata5.
            mFavTableLayout.addView(getItemView("作者", mFavCursor.getString(mFavCursor
                    .getColumnIndex("favodata1"))));
            mFavTableLayout.addView(getViewDivider());
            mFavTableLayout.addView(getItemView("发表期刊", mFavCursor.getString(mFavCursor
                    .getColumnIndex("favodata2"))));
            mFavTableLayout.addView(getViewDivider());

            mFavTableLayout.addView(getItemView("ISSN", mFavCursor.getString(mFavCursor
                    .getColumnIndex("favodata3"))));
            mFavTableLayout.addView(getViewDivider());

            mFavTableLayout.addView(getItemView("出版时间", mFavCursor.getString(mFavCursor
                    .getColumnIndex("favodata4"))));
            mFavTableLayout.addView(getViewDivider());

            mFavTableLayout.addView(getItemView("卷期", mFavCursor.getString(mFavCursor
                    .getColumnIndex("favodata5"))));
            mFavTableLayout.addView(getViewDivider());
            mFavTableLayout.addView(getItemView("起始页码", mFavCursor.getString(mFavCursor
                    .getColumnIndex("favodata6"))));
            mFavTableLayout.addView(getViewDivider());
            mFavTableLayout.addView(getItemView("终止页码", mFavCursor.getString(mFavCursor
                    .getColumnIndex("favodata7"))));
            mFavTableLayout.addView(getViewDivider());
            mFavTableLayout.addView(getItemView("总页数", mFavCursor.getString(mFavCursor
                    .getColumnIndex("favodata8"))));
            mFavTableLayout.addView(getViewDivider());
            mFavTableLayout.addView(getItemView("关键词", mFavCursor.getString(mFavCursor
                    .getColumnIndex("favodata9"))));
            mFavTableLayout.addView(getViewDivider());
            mFavTableLayout.addView(getItemView("摘要", mFavCursor.getString(mFavCursor
                    .getColumnIndex("favodata10"))));
            mFavTableLayout.addView(getViewDivider());

        } else if (favType.equals("期刊")) {

        } else if (favType.equals("图书")) {
            // Books use favodata1 through favodata14. The URL row (favodata1) and the Uri row
            // (favodata3) have the call number 索书号 from favodata2 between them.
            mFavTableLayout.addView(getItemView("URL", mFavCursor.getString(mFavCursor
                    .getColumnIndex("favodata1"))));
            mFavTableLayout.addView(getViewDivider());

            mFavTableLayout.addView(getItemView("索书号", mFavCursor.getString(mFavCursor
                    .getColumnIndex("favodata2"))));
            mFavTableLayout.addView(getViewDivider());
            
            mFavTableLayout.addView(getItemView("Uri", mFavCursor.getString(mFavCursor
                    .getColumnIndex("favodata3"))));
            mFavTableLayout.addView(getViewDivider());
            mFavTableLayout.addView(getItemView("责任者", mFavCursor.getString(mFavCursor
                    .getColumnIndex("favodata4"))));
            mFavTableLayout.addView(getViewDivider());
            mFavTableLayout.addView(getItemView("出版社", mFavCursor.getString(mFavCursor
                    .getColumnIndex("favodata5"))));
            mFavTableLayout.addView(getViewDivider());
            mFavTableLayout.addView(getItemView("出版时间", mFavCursor.getString(mFavCursor
                    .getColumnIndex("favodata6"))));
            mFavTableLayout.addView(getViewDivider());
            mFavTableLayout.addView(getItemView("ISBN/ISSN", mFavCursor.getString(mFavCursor
                    .getColumnIndex("favodata7"))));
            mFavTableLayout.addView(getViewDivider());
            mFavTableLayout.addView(getItemView("载体形态", mFavCursor.getString(mFavCursor
                    .getColumnIndex("favodata8"))));
            mFavTableLayout.addView(getViewDivider());
            
            mFavTableLayout.addView(getItemView("附注", mFavCursor.getString(mFavCursor
                    .getColumnIndex("favodata9"))));
            mFavTableLayout.addView(getViewDivider());
            mFavTableLayout.addView(getItemView("主题", mFavCursor.getString(mFavCursor
                    .getColumnIndex("favodata10"))));
            mFavTableLayout.addView(getViewDivider());
            mFavTableLayout.addView(getItemView("中图分类号", mFavCursor.getString(mFavCursor
                    .getColumnIndex("favodata11"))));
            mFavTableLayout.addView(getViewDivider());
            mFavTableLayout.addView(getItemView("科图分类号", mFavCursor.getString(mFavCursor
                    .getColumnIndex("favodata12"))));
            mFavTableLayout.addView(getViewDivider());
            mFavTableLayout.addView(getItemView("丛编", mFavCursor.getString(mFavCursor
                    .getColumnIndex("favodata13"))));
            mFavTableLayout.addView(getViewDivider());
            mFavTableLayout.addView(getItemView("版本", mFavCursor.getString(mFavCursor
                    .getColumnIndex("favodata14"))));
            mFavTableLayout.addView(getViewDivider());

        } else if (favType.equals("新书")) {
            // New-book records and 馆藏 records map the same five leading fields, favodata1 through
            // favodata5. favodata6 is not read, and the holding rows start at favodata7.
            mFavTableLayout.addView(getItemView("作者", mFavCursor.getString(mFavCursor
                    .getColumnIndex("favodata1"))));
            mFavTableLayout.addView(getViewDivider());
            mFavTableLayout.addView(getItemView("出版发行", mFavCursor.getString(mFavCursor
                    .getColumnIndex("favodata2"))));
            mFavTableLayout.addView(getViewDivider());
            mFavTableLayout.addView(getItemView("摘要", mFavCursor.getString(mFavCursor
                    .getColumnIndex("favodata3"))));
            mFavTableLayout.addView(getViewDivider());
            mFavTableLayout.addView(getItemView("中图分类号", mFavCursor.getString(mFavCursor
                    .getColumnIndex("favodata4"))));
            mFavTableLayout.addView(getViewDivider());
            mFavTableLayout.addView(getItemView("科图分类号", mFavCursor.getString(mFavCursor
                    .getColumnIndex("favodata5"))));
            mFavTableLayout.addView(getViewDivider());
            // holdings columns favodata7..favodata21, stop at the first empty one
            for (int i = 6; i <= 20; i++) {
                // i runs from 6 to 20, so i + 1 names favodata7 through favodata21, which gives at
                // most fifteen rows, all labelled 馆藏.
                String tmpStr = "favodata"
                        + (i + 1);
                String tmpValue = mFavCursor.getString(mFavCursor
                        .getColumnIndex(tmpStr));
                // Only a null value ends the list. With favodata7 and favodata8 set and favodata9
                // null, two holding rows are shown, and favodata10 onward is not read even if it
                // holds data.
                if (tmpValue != null) {
                    mFavTableLayout.addView(getItemView("馆藏", tmpValue));
                    mFavTableLayout.addView(getViewDivider());
                } else {
                    break;
                }
            }

        } else if (favType.equals("全文库")) {

        } else if (favType.equals("馆藏")) {

            // Same labels, column mapping and holdings loop as the 新书 branch above, so a change to
            // one branch usually needs the same change here.
            mFavTableLayout.addView(getItemView("作者", mFavCursor.getString(mFavCursor
                    .getColumnIndex("favodata1"))));
            mFavTableLayout.addView(getViewDivider());
            mFavTableLayout.addView(getItemView("出版发行", mFavCursor.getString(mFavCursor
                    .getColumnIndex("favodata2"))));
            mFavTableLayout.addView(getViewDivider());
            mFavTableLayout.addView(getItemView("摘要", mFavCursor.getString(mFavCursor
                    .getColumnIndex("favodata3"))));
            mFavTableLayout.addView(getViewDivider());
            mFavTableLayout.addView(getItemView("中图分类号", mFavCursor.getString(mFavCursor
                    .getColumnIndex("favodata4"))));
            mFavTableLayout.addView(getViewDivider());
            mFavTableLayout.addView(getItemView("科图分类号", mFavCursor.getString(mFavCursor
                    .getColumnIndex("favodata5"))));
            mFavTableLayout.addView(getViewDivider());
            // holdings columns favodata7..favodata21, stop at the first empty one
            for (int i = 6; i <= 20; i++) {
                String tmpStr = "favodata"
                        + (i + 1);
                String tmpValue = mFavCursor.getString(mFavCursor
                        .getColumnIndex(tmpStr));
                // A non-null column that comes after a null one is never shown, because the loop
                // has already broken at the gap.
                if (tmpValue != null) {
                    mFavTableLayout.addView(getItemView("馆藏", tmpValue));
                    mFavTableLayout.addView(getViewDivider());
                } else {
                    break;
                }
            }
        }
    }
    
    /**
     * Inflates a new detaildata_item row on every call and runs both texts through
     * UtilTool.convertInputString. content comes straight from the cursor and may be null. The
     * view is inflated without a parent, so it joins the layout only when the caller adds it to
     * the table.
     */
    private View getItemView(String title, String content)
    {
        View paperDetailItemView = getLayoutInflater().inflate(R.layout.detaildata_item, null);
        TextView keyTitle = (TextView)paperDetailItemView.findViewById(R.id.title);
        TextView dataContent = (TextView)paperDetailItemView.findViewById(R.id.description);
        keyTitle.setText(UtilTool.convertInputString(title));
        dataContent.setText(UtilTool.convertInputString(content));
        return paperDetailItemView;
    }
    
    private View getViewDivider()
    {
        // A new divider is inflated on each call because a View can have only one parent, and the
        // table holds many dividers.
        View detailViewDivider = getLayoutInflater().inflate(R.layout.detaildata_divider, null);
        return detailViewDivider;
    }
}
