/*
 * Lists BookDataItem entries as numbered rows with a title, an author-and-year line and a cover
 * image fetched by ISBN. getView reuses recycled rows through NewBookDetailViewHolder, builds the
 * row text, then asks the shared AsyncDrawableLoader for the cover at
 * TalsaRaParams.getImgUrl(isbn). The cover's URL is stored as the ImageView tag so the loader
 * callback can find the row through mListView.findViewWithTag. Rows without a valid ISBN get an
 * empty tag and the placeholder image.
 */
package com.talsara.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talsara.R;
import com.talsara.datainfo.BookDataItem;
import com.talsara.params.TalsaRaParams;
import com.talsara.utils.UtilTool;
import com.talsara.webimage.AsynImageLoader;
import com.talsara.webimage.AsyncDrawableLoader;

import java.util.List;

public class NewBookListAdapter extends BaseAdapter{
	
	private Context mContext;
	
	private List<BookDataItem> mNewBookDetail;
	
	private LayoutInflater mInflater; 
	
	private AsyncDrawableLoader mDrawableLoader;
	
	private AsynImageLoader mImgLoader;
	
	/**
	 * Used only by the load callback to find the row that shows a given URL; stays null when the
	 * two-argument constructor is used.
	 */
	private ListView mListView;
	
	private static final String TAG="NewBookDetailAdapter";
	
	public NewBookListAdapter(Context context,  List<BookDataItem> newbookbyyear){
		
		mContext=context;
		
		mNewBookDetail= newbookbyyear;
		
		mDrawableLoader = new AsyncDrawableLoader();
		
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
	}
	
	public NewBookListAdapter(Context context,  List<BookDataItem> newbookbyyear, ListView listview){
		
		mContext=context;
		
		mNewBookDetail= newbookbyyear;
		
		mListView = listview;
		
		mDrawableLoader = new AsyncDrawableLoader();
		
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
	}
	
	@Override
	public int getCount() {
		int count = 0;
		
		// A null list counts as zero rows, so the list view asks for no rows.
		if(null == mNewBookDetail){ 
			count = 0;
		}else 
			count = mNewBookDetail.size();
				
		return count;
	}

	@Override
	public Object getItem(int position) {
		Object obj = null;
		
		if(null ==mNewBookDetail){
			obj = null;
		}else{
			obj = mNewBookDetail.get(position);
		}
		
		return obj;
	}

	@Override
	public long getItemId(int position) {
		long itemid = 0;
		
		if(null ==mNewBookDetail){
			itemid = 0;
		}else{
			itemid = position;
		}
		
		return itemid;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	
		NewBookDetailViewHolder newBookDetailView;
		
		// A new row is inflated and its child views are cached in a holder on its tag; a recycled
		// row reuses that holder.
		if(null == convertView){
			
			convertView = mInflater.inflate(R.layout.newbook_listitem,null);
			
			newBookDetailView = new NewBookDetailViewHolder();
			
			newBookDetailView.bookcover_img = (ImageView)convertView.findViewById(R.id.book_cover) ;
			
			newBookDetailView.title_tv=(TextView)convertView.findViewById(R.id.title);
			
			newBookDetailView.addinfo_tv=(TextView)convertView.findViewById(R.id.addinfo);
			
			
			convertView.setTag(newBookDetailView);
		}
		
		else
			newBookDetailView = (NewBookDetailViewHolder)convertView.getTag();
		
		// Positions are zero-based and ranks start at one, so position 0 gives a title beginning
		// "1. " followed by the converted title.
		int rank = position+1;
		
		BookDataItem newbookitem = mNewBookDetail.get(position);
		
		String title="";
		
		String addinfo="";
		
		String isbn="";
		
		if(null == newbookitem){
			title = "";
			addinfo = "";
		}else{
			try{
				title =new StringBuilder(String.valueOf(rank)).append(". ").append(UtilTool.convertInputString(newbookitem.getTitle())).toString();
				// Author and year are each passed through UtilTool.convertInputString and joined
				// with no separator.
				addinfo = new StringBuilder(String.valueOf(UtilTool.convertInputString(newbookitem.getAuthor()))).append(UtilTool.convertInputString(newbookitem.getYear())).toString();
			    isbn=newbookitem.getIsbnIssn();
			}
			catch(Exception e)
			{
				// A throw part-way through leaves addinfo and isbn with whatever was already
				// assigned; only the title is blanked.
				title = "";
			}
		}
			
		
		if(UtilTool.checkInputValid(isbn))
		{
		    String imageUrl=TalsaRaParams.getImgUrl(isbn);
		
		    // Tagging the ImageView with its URL lets the callback match the row. When a recycled
		    // row is rebound to another URL, a late callback for the old URL no longer finds it.
		    newBookDetailView.bookcover_img.setTag(imageUrl);
		
		    // loadDrawable may return a drawable at once; otherwise the placeholder is set below
		    // and the callback may replace it later.
		    Drawable drawableimg=mDrawableLoader.loadDrawable(imageUrl,
				new AsyncDrawableLoader.ImageCallback(){
					@Override
					public void imageLoaded(Drawable imageDrawable, String imageUrl) {
						// Finds the row through mListView, which only the three-argument
						// constructor sets; without it no row is found and the placeholder stays.
						ImageView imageViewByTag=mListView==null?null:(ImageView)mListView.findViewWithTag(imageUrl);
						if(imageViewByTag!=null)
						{
						  if(imageDrawable!=null)
						  {
	
							int height=imageDrawable.getIntrinsicHeight();
						    int width =imageDrawable.getIntrinsicWidth();
						
						    Log.e(TAG, "--width: "+width+" height: "+height);
						
						    // covers of these sizes are shown as the "no image" placeholder
						    if((height ==256 && width == 178) || (height ==171 && width == 119))
							{
							  imageViewByTag.setImageResource(R.drawable.nobookimg);
						    }
							else
							{
								imageViewByTag.setImageDrawable(imageDrawable);
							}
						  }else
							  imageViewByTag.setImageResource(R.drawable.nobookimg);
						}
					}
				});
		
		Log.e(TAG,"pos: "+position+" imageUrl: "+imageUrl+" drawableimg: "+drawableimg);
		// The callback's size test also applies to a drawable returned at once, so both paths show
		// the placeholder for those sizes.
		if(drawableimg!=null)
		{
			int height=drawableimg.getIntrinsicHeight();
			int width =drawableimg.getIntrinsicWidth();
		
			if((height ==256 && width == 178) || (height ==171 && width == 119))
			{
				newBookDetailView.bookcover_img.setImageResource(R.drawable.nobookimg);
			}else{
				newBookDetailView.bookcover_img.setImageDrawable(drawableimg);
			}
		}else 
			newBookDetailView.bookcover_img.setImageResource(R.drawable.nobookimg);
		
		}else{
			
			// Clearing the tag stops a pending callback for the URL this recycled row showed
			// before from matching it.
			newBookDetailView.bookcover_img.setTag("");
			
			newBookDetailView.bookcover_img.setImageResource(R.drawable.nobookimg);
		}
		
		newBookDetailView.title_tv.setText(title);
		
		newBookDetailView.addinfo_tv.setText(addinfo);
		
		return convertView;
	}

	/**
	 * Views looked up once per inflated row and kept on that row's tag.
	 */
	final class NewBookDetailViewHolder{
			
		ImageView bookcover_img;
		
		TextView title_tv;
		
		TextView addinfo_tv;
	}
}
