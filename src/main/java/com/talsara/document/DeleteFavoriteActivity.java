/*
 * Lets the user tick favorite rows and delete them from the favorites provider. onResume queries
 * every favorite and binds a FavoriteDeleteListAdapter to a multiple-choice list; onStop closes
 * that cursor, so each resume starts from a fresh query. Row clicks and the select-all box keep
 * three things in step: the adapter's static mSelected map, the list's checked positions and the
 * select-all box. The confirm button shows a progress dialog, deletes the checked rows on a worker
 * thread, then posts to mHandler, which dismisses the dialog and opens DocumentsActivity.
 */
package com.talsara.document;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.talsara.R;
import com.talsara.adapter.FavoriteDeleteListAdapter;
import com.talsara.database.LasMobileProvider;

public class DeleteFavoriteActivity extends Activity implements AdapterView.OnItemClickListener,
View.OnClickListener{
    private static final String TAG = "deleteFavoriteActivity";
    private View mTitleView;
    private TextView mTitleViewText;
    private Button mEnsuerSelectButton;
    private Button mCancelSelectButton;
    private ListView mFavoriteListView;
    private FavoriteDeleteListAdapter mFavoriteListAdapter;
    private CheckBox mSelectAllcb;
    private Cursor mFavoriteCursor;
    private ProgressDialog mProgressDialog;
    /**
     * Running count of checked rows: select-all sets it to the row count or 0, and each row click
     * adds or subtracts one.
     */
    private int mCheckedNum = 0;
    private Context mContext;
    protected void onCreate(Bundle savedInstanceState) { 
    	super.onCreate(savedInstanceState);
    	mContext = this;
        setContentView(R.layout.deletefavorite_layout);
        initDeleteFavoriteView();
    }
    @Override
    protected void onResume(){
    	super.onResume();
    	StatService.onResume(this);
	    // A new query and adapter are built on every resume because onStop closed and cleared the
	    // previous cursor.
	    mFavoriteCursor = getContentResolver().query(LasMobileProvider.FAVORITE_CONTENT_URI, null, null, null, null);
	    mFavoriteListAdapter = new FavoriteDeleteListAdapter(mContext, mFavoriteCursor);
	    mFavoriteListView.setAdapter(mFavoriteListAdapter);
	    Log.e(TAG,"kbb--mFavoriteCursor: "+mFavoriteCursor);
    }
    public void onPause(){
    	super.onPause();
    	StatService.onPause(this);
    }
    @Override
    protected void onStop() {
        super.onStop();
        if(mFavoriteCursor != null) {
        	mFavoriteCursor.close();
        	mFavoriteCursor = null;
        }
        if(mFavoriteListAdapter != null) {
        	mFavoriteListAdapter = null;
        }
    }
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    }
    private void initDeleteFavoriteView() {
    	mTitleView = findViewById(R.id.titlebar);
    	mTitleViewText = (TextView) mTitleView.findViewById(R.id.titlename);
    	mTitleViewText.setText(R.string.deletefavorite);
    	mSelectAllcb = (CheckBox) findViewById(R.id.favoriteselectall_cb);
    	mFavoriteListView = (ListView) findViewById(R.id.delfavoritelistview);
    	mCancelSelectButton = (Button) findViewById(R.id.canceldelfavorite);
    	mEnsuerSelectButton = (Button) findViewById(R.id.ensuredelfavorite);
    	mFavoriteListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
    	mSelectAllcb.setOnClickListener(this);
        mFavoriteListView.setOnItemClickListener(this);
        mCancelSelectButton.setOnClickListener(this);
        mEnsuerSelectButton.setOnClickListener(this);
    }
    //Button onclick event
    public void onClick(View v) {
    	switch (v.getId()) {
    	case R.id.favoriteselectall_cb:
    		// Each position gets the select-all state in both the adapter's map and the list's
    		// checked set, so drawn checkboxes and the positions read by doDeleteFavorite agree;
    		// the row count comes from the bound cursor.
    		for(int i=0;i<mFavoriteCursor.getCount();i++){
                FavoriteDeleteListAdapter.mSelected.put(i, mSelectAllcb.isChecked());
                mFavoriteListView.setItemChecked(i, mSelectAllcb.isChecked());
            }
    		
    		if(mSelectAllcb.isChecked()){
    			mCheckedNum = mFavoriteListView.getCount();
    		} else {
    			mCheckedNum = 0;
    		}
    		mFavoriteListAdapter.notifyDataSetChanged();
    		break;
    	// Starting DocumentsActivity without a position extra opens its default favorites tab.
    	case R.id.canceldelfavorite:
    		Intent documentsIntent = new Intent(mContext,
			DocumentsActivity.class);
    		startActivity(documentsIntent);
    		break;
    	case R.id.ensuredelfavorite:
    		// The dialog is shown on the main thread before the worker starts; only the
    		// DELETEFAVORITEDONE branch of mHandler dismisses it.
    		mProgressDialog = new ProgressDialog(mContext);
	        mProgressDialog.setTitle(R.string.deletefavoritetitle);
	        mProgressDialog.setMessage(mContext.getString(R.string.deletefavoritecontent));
	        mProgressDialog.show();
    		// Deletion runs off the main thread, and the done message is sent only after
    		// doDeleteFavorite returns, whether it succeeded or not.
    		new Thread() {	
    			public void run() {
    				doDeleteFavorite();
            		Message addDoneMsg = new Message();
                    addDoneMsg.what = DELETEFAVORITEDONE;         
                    mHandler.sendMessage(addDoneMsg);
    			}
    			
    		}.start();
    	default:
    		
    		break;
    	}
    }
    /**
     * Message code sent by the delete thread and matched in mHandler.
     */
    private static final int DELETEFAVORITEDONE = 22;    
    /**
     * The handler is created with the activity on the main thread, so handleMessage runs there,
     * where the dialog and startActivity may be touched.
     */
    private Handler mHandler = new Handler() {
	    public void handleMessage(Message msg) {
	        switch (msg.what) {
	        case DELETEFAVORITEDONE:
	        	mProgressDialog.dismiss();
	        	Intent favoriteIntent = new Intent(mContext,
				DocumentsActivity.class);
	        	startActivity(favoriteIntent);
	        	break;
	        }
	    }
    };
   
    /**
     * Walks the list's checked positions, maps each to a row's _id through a fresh cursor, and
     * deletes that row by id. It returns true unless an exception is thrown, which stops the loop
     * while rows already deleted stay deleted.
     */
    private boolean doDeleteFavorite(){
    	boolean flag = false;
    	try{
		    flag = true;
		    // The thread reads its own cursor, queried as the list's is: onStop closes the list's,
		    // and the list moves it while drawing rows.
		    Cursor favoriteCursor = getContentResolver().query(LasMobileProvider.FAVORITE_CONTENT_URI, null, null, null, null);
		    SparseBooleanArray checkpos = mFavoriteListView.getCheckedItemPositions();
		    if(checkpos != null && checkpos.size() > 0){
			    for(int i = 0;i<checkpos.size();i++){
			    	// The checked-position array also keeps unchecked positions with a false
			    	// value; for example, checking rows 0 and 2 and then unchecking 0 leaves
			    	// {0:false, 2:true}, so only row 2 is deleted.
			    	if(!checkpos.valueAt(i)) continue;
			    	Log.e(TAG,"checkpos: "+checkpos.keyAt(i));
			    	int checkedPos = checkpos.keyAt(i);
			    	// Positions map to rows through favoriteCursor, so it must hold the rows in the
			    	// order the list showed them.
			    	favoriteCursor.moveToPosition(checkedPos);
			    	String favoriteId = favoriteCursor.getString(favoriteCursor.getColumnIndex("_id"));
			    	String deleteString = "_id=?";
			    	// One delete per checked row, matched on _id through a selection argument.
			    	int delRows = getContentResolver().delete(LasMobileProvider.FAVORITE_CONTENT_URI, deleteString, new String[]{favoriteId});
		            Log.e(TAG,"doDeleteFavorite delRows: "+delRows);
			    }
		    	
		    }
		    favoriteCursor.close();
    	}catch(Exception ex){
    		flag = false;
    	}
    	return flag;
    }
    /**
     * Toggles the clicked row's checkbox and mirrors the new state into the adapter's map, the
     * list's checked set and mCheckedNum.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position,
    		long id)  {
    	switch (parent.getId()) {
    	case R.id.delfavoritelistview:
    		// The row view's tag is cast to FavoriteSelectViewHolder to reach its checkbox.
    		FavoriteSelectViewHolder holder = (FavoriteSelectViewHolder) view.getTag();
            holder.choose_cb.toggle();
            FavoriteDeleteListAdapter.mSelected.put(position, holder.choose_cb.isChecked());
            if (holder.choose_cb.isChecked() == true) {
            	mFavoriteListView.setItemChecked(position, true);
                mCheckedNum++;
            } else {
            	mFavoriteListView.setItemChecked(position, false);
                mCheckedNum--;
            }
            // Select-all is ticked only when every row is checked; with 3 rows, checking the third
            // ticks it, and unchecking any one of them clears it.
            if(mFavoriteListView.getCheckedItemCount() == mFavoriteListView.getCount()){
            	mSelectAllcb.setChecked(true);
            } else {
            	mSelectAllcb.setChecked(false);
            }
			break;
    	default:
    		break;
    	}
    }
}
