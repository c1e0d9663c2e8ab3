/*
 * Shows a list of DataItem records as numbered rows with a cover image, a title and an
 * author-plus-year line. Covers are requested from AsyncDrawableLoader with a URL built from the
 * item's ISBN. A drawable returned at once is shown directly, and an image that arrives later is
 * routed back to its row by looking up the ImageView whose tag equals that URL in the stored
 * ListView. Rows with an online address get a colored title and a click that opens
 * WebViewActivity, and the info icon opens MainSearchDetailActivity with the item.
 */
package com.talsara.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talsara.R;
import com.talsara.datainfo.DataItem;
import com.talsara.mainsearch.MainSearchDetailActivity;
import com.talsara.params.TalsaRaParams;
import com.talsara.utils.UtilTool;
import com.talsara.webimage.AsyncDrawableLoader;
import com.talsara.webview.WebViewActivity;

import java.util.List;

/**
 * Use to list online view the article information component utility type class.<br>
 */
public class EBookTypeDetailAdapter extends BaseAdapter {
	private static final String TAG = "EBookTypeDetailAdapter";

	private Context mContext;
	private LayoutInflater mInflater;
	
	/**
	 * Used only to find a row's cover view by its URL tag when an image arrives later; it stays
	 * null when the second constructor is used.
	 */
	private ListView mlistView;
	private List<DataItem> mEbookxktypeDetail;
	/**
	 * getView treats a non-null return from loadDrawable as a ready image; on null it shows the
	 * no-cover picture and leaves the rest to the callback.
	 */
	private AsyncDrawableLoader mDrawableLoader;
	
	/**
	 * Constructor
	 * 
	 * @param context	   Context
	 * @param ebookxktypeDetail   E-book model information details of the collection object name set
	 * @param listView     View comment component
	 */
	public EBookTypeDetailAdapter(Context context, List<DataItem> ebookxktypeDetail, ListView listView){
		mContext = context;
		mEbookxktypeDetail = ebookxktypeDetail;
		mlistView = listView;
		mDrawableLoader = new AsyncDrawableLoader();
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Constructor without a list view
	 * 
	 * @param context                   Context
	 * @param ebookxktypeDetail         E-book model information details of the collection object name set
	 */
	public EBookTypeDetailAdapter(Context context, List<DataItem> ebookxktypeDetail){
		// Leaves mlistView null, so the image callback never finds a view, and only a drawable
		// returned immediately by loadDrawable is shown.
		mContext = context;
		mEbookxktypeDetail = ebookxktypeDetail;
		mDrawableLoader = new AsyncDrawableLoader();
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		
		return mEbookxktypeDetail == null ? 0 : mEbookxktypeDetail.size();
	}

	@Override
	public Object getItem(int position) {
		
		return mEbookxktypeDetail == null ? null : mEbookxktypeDetail.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		return mEbookxktypeDetail == null ? 0 : position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		
		EBookSearchViewHolder eBookTypeDetailViewHolder = null;
		if (convertView == null) {
		    
			convertView = mInflater.inflate(R.layout.ebookinfo_listitem, null);
			eBookTypeDetailViewHolder = new EBookSearchViewHolder();

			eBookTypeDetailViewHolder.resultContent = (LinearLayout) convertView.findViewById(R.id.covercontent);
			eBookTypeDetailViewHolder.cover_img = (ImageView) convertView.findViewById(R.id.book_cover);
			eBookTypeDetailViewHolder.title_tv = (TextView) convertView.findViewById(R.id.title);
			eBookTypeDetailViewHolder.authoryear_tv = (TextView) convertView.findViewById(R.id.addinfo);
			eBookTypeDetailViewHolder.morinfo_img = (ImageView) convertView.findViewById(R.id.iconimg);

			convertView.setTag(eBookTypeDetailViewHolder);
	
		} else {
		    
			eBookTypeDetailViewHolder = (EBookSearchViewHolder) convertView.getTag();
		}
		int row = position + 1;

		final DataItem itemData = mEbookxktypeDetail.get(position);
		// Every item's type is overwritten with this fixed string before display, so the detail
		// screen opened from the info icon receives that type.
		itemData.setType("图书");
		String title = "";
		String year = "";
		String author = "";
		String isbn = "";
		String onLineUrl = "";

		if(itemData != null){
		   
			// If any field read or conversion throws, title, author, year and link are blanked;
			// isbn is assigned last, so it is still empty and the row shows the no-cover image.
			try{
				title = itemData.getTitle();
				// Prefixes a one-based row number, so position 2 shows "3. " before the converted
				// title.
				title = String.valueOf(row)+ ". "+UtilTool.convertInputString(title);
				author = UtilTool.convertInputString(itemData.getAuthor());
				year = UtilTool.convertInputString(itemData.getYear());
				onLineUrl = itemData.getOnLineAccess();
				isbn = UtilTool.convertInputString(itemData.getIsn());
			}catch(Exception e){
			    
				title = "";
				author = "";
				year = "";
				onLineUrl = "";
			}
		}
		
		if(UtilTool.checkInputValid(isbn)){
		    
			String cover_url = TalsaRaParams.getImgUrl(isbn);
			// Tagging the ImageView with its cover URL lets the callback find this view later;
			// when the view is recycled it gets a new URL, so a late image for its old row no
			// longer matches.
			eBookTypeDetailViewHolder.cover_img.setTag(cover_url);
			Drawable drawableimg = mDrawableLoader.loadDrawable(TalsaRaParams.getImgUrl(isbn),
			        new AsyncDrawableLoader.ImageCallback() {
				
			        @Override
			        public void imageLoaded(Drawable imageDrawable, String imageUrl) {
			            
			            // Looks the view up by tag instead of capturing the holder, because by the
			            // time the image arrives the view may be showing another row.
			            ImageView imageViewByTag = mlistView == null ? null : (ImageView) mlistView.findViewWithTag(imageUrl);
			            if(imageViewByTag != null){
			            
			                if(imageDrawable != null){
			            
			                    int height = imageDrawable.getIntrinsicHeight();
                                int width = imageDrawable.getIntrinsicWidth();
                                // Sizes of the server's placeholder cover images
                                if((height== 256 && width == 178) 
                                        || (height== 171 && width == 119)){
                                            
                                    imageViewByTag.setImageResource(R.drawable.nobookimg);
                                }else{
                                    
                                    imageViewByTag.setImageDrawable(imageDrawable);
                                } 
			                }else{
			                    
                                imageViewByTag.setImageResource(R.drawable.nobookimg);
			                }
			            }
			        }
		       });
			
			Log.e(TAG, "imageUrl: "+cover_url+"drawableimg: "+drawableimg);
		       if(drawableimg !=null){
		        
		        // Applies the same placeholder-size test as the callback, here to an image the
		        // loader returned immediately.
		        int height = drawableimg.getIntrinsicHeight();
                int width = drawableimg.getIntrinsicWidth();
                Log.e(TAG, "height--"+height+" width: "+width);
				if((height== 256 && width == 178) 
                        || (height== 171 && width == 119)){
						
					eBookTypeDetailViewHolder.cover_img.setImageResource(R.drawable.nobookimg);
				}else{
					
					eBookTypeDetailViewHolder.cover_img.setImageDrawable(drawableimg);
				}	
			}else{
				
				eBookTypeDetailViewHolder.cover_img.setImageResource(R.drawable.nobookimg);
			}
		}else{
			
			// Clears the tag so that a load still pending for this view's previous row cannot find
			// it and overwrite the no-cover image.
			eBookTypeDetailViewHolder.cover_img.setTag("");
			eBookTypeDetailViewHolder.cover_img.setImageResource(R.drawable.nobookimg);
		}
		eBookTypeDetailViewHolder.title_tv.setText(title);
		// Author and year are joined directly, with no separator added here.
		String authoryear = author+ year;
		eBookTypeDetailViewHolder.authoryear_tv.setText(authoryear);
		if(UtilTool.checkInputValid(onLineUrl)){
			final String onLineAccessUrl = onLineUrl;
			if(UtilTool.checkInputValid(onLineAccessUrl)){
				eBookTypeDetailViewHolder.title_tv.setTextColor(mContext.getResources().getColor(R.color.darkcyan));
				eBookTypeDetailViewHolder.resultContent.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent onLineIntent = new Intent();
						onLineIntent.setClass(mContext, WebViewActivity.class);
						onLineIntent.putExtra("online_url", onLineAccessUrl);
						mContext.startActivity(onLineIntent);
					}
				});
			}else{
				eBookTypeDetailViewHolder.title_tv.setTextColor(mContext.getResources().getColor(R.color.black));
			}
		}else{
			eBookTypeDetailViewHolder.title_tv.setTextColor(mContext.getResources().getColor(R.color.black));
			// Removes a link listener left over from a recycled row, so rows without an online
			// address do not open a page.
			eBookTypeDetailViewHolder.resultContent.setOnClickListener(null);
		}
	
		// A new listener is set on every bind so the click sends this row's item, not the item the
		// view first showed.
		eBookTypeDetailViewHolder.morinfo_img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			    
				Log.e(TAG, "type is: "+itemData.getType());
			    Intent detailIntent = new Intent();
				detailIntent.setClass(mContext, MainSearchDetailActivity.class);
				// Passing the DataItem as an extra requires it to be Serializable or Parcelable
				// for putExtra to accept it.
				detailIntent.putExtra("detailiteminfo", itemData);
				detailIntent.putExtra("detailid", itemData.getUnion_id());
				mContext.startActivity(detailIntent);
			}
		});

		return convertView;
	}
	
	final class EBookSearchViewHolder {
		LinearLayout resultContent;
		ImageView cover_img;				
		TextView title_tv;	                
		TextView authoryear_tv;	
		ImageView morinfo_img;	
	}
	
}
