/*
 * Binds a list of BookDataItem records to rows that show a numbered title, the author and year run
 * together, and a cover image looked up by ISBN. getView inflates a row or reuses one, keeping its
 * child views in a LasDetailViewHolder stored as the row's tag, then fills the text and asks
 * AsyncDrawableLoader for the cover. The loader may return a drawable at once or deliver it later
 * through a callback. That callback finds the right row by the image URL set as the ImageView's
 * tag, which needs the ListView passed to the three-argument constructor.
 */
package com.talsara.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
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
import com.talsara.webimage.AsyncDrawableLoader;

import java.util.List;

public class LASListAdapter extends BaseAdapter {

	private static final String TAG = "LASListAdapter";
	private Context mContext;
	private List<BookDataItem> mLasDetail;
	private LayoutInflater mInflater;
	private AsyncDrawableLoader mDrawableLoader;
	/**
	 * Set only by the three-argument constructor. When null, covers delivered later through the
	 * loader callback are never applied, so only a drawable that loadDrawable returns directly is
	 * shown.
	 */
	private ListView mListView;

	public LASListAdapter(Context context, List<BookDataItem> lasDataDetail) {
		this.mContext = context;
		this.mLasDetail = lasDataDetail;
		this.mDrawableLoader = new AsyncDrawableLoader(); 
		this.mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public LASListAdapter(Context context, List<BookDataItem> lasDataDetail, ListView listview)
	{
		this.mContext = context;
		this.mLasDetail = lasDataDetail;
		this.mListView = listview;
		this.mDrawableLoader = new AsyncDrawableLoader(); 
		this.mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}
	@Override
	public int getCount() {
		// A null list counts as empty, so getView is never asked for a row and its unchecked
		// mLasDetail.get is never reached.
		return (mLasDetail == null) ? 0 : mLasDetail.size();
	}

	@Override
	public Object getItem(int position) {
		return (mLasDetail == null) ? null : mLasDetail.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id.
		return (mLasDetail == null) ? 0 : position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LasDetailViewHolder lasDetailView = null;
 
		// A new row is inflated without a parent and its child views are looked up once. A
		// recycled row reuses the holder stored in its tag, so findViewById runs only when a row
		// is inflated.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.lasresultinfo_listitem,
					null);
			lasDetailView = new LasDetailViewHolder();
			lasDetailView.lasholdcover_img = (ImageView) convertView
					.findViewById(R.id.lashold_cover);
			lasDetailView.title_tv = (TextView) convertView
					.findViewById(R.id.title);
			lasDetailView.addinfo_tv = (TextView) convertView
					.findViewById(R.id.addinfo);
			convertView.setTag(lasDetailView);
		} else {
			lasDetailView = (LasDetailViewHolder) convertView.getTag();
		}
		
		// Displayed numbers start at 1: position 0 shows "1. " before its title.
		int titlePosition = position + 1;
		final BookDataItem itemData = mLasDetail.get(position);
		String lasTitle = "";
		String lasAuthor  = "";
		String lasDate ="";
		String isbn = "";
		String addInfo = "";
		if(itemData != null)
		{
			try {
				lasTitle = new StringBuilder().append(titlePosition).append(". ").append(UtilTool.convertInputString(itemData.getTitle())).toString();
				lasAuthor = UtilTool.convertInputString(itemData.getAuthor());
				lasDate= UtilTool.convertInputString(itemData.getYear());
				isbn = UtilTool.convertInputString(itemData.getIsbnIssn());
				// Author and year are joined with no separator, so "Smith" and "2001" give
				// "Smith2001".
				addInfo = new StringBuilder().append(lasAuthor).append(lasDate).toString();
			} catch (Exception e) {
				lasTitle = "";
				
			}

		}
	
		if(UtilTool.checkInputValid(isbn))
		{
			final String imageUrl = TalsaRaParams.getImgUrl(isbn);
			// Tagging the ImageView with the URL lets the callback find the row still showing this
			// book. If the view is recycled for another row, its tag changes and the late image is
			// dropped.
			lasDetailView.lasholdcover_img.setTag(imageUrl); 
			Drawable drawableimg = mDrawableLoader.loadDrawable(  
					TalsaRaParams.getImgUrl(isbn), new AsyncDrawableLoader.ImageCallback() {  
						@Override  
						public void imageLoaded(Drawable imageDrawable, String imageUrl) {  
		 
							ImageView imageViewByTag = mListView == null ? null : (ImageView) mListView.findViewWithTag(imageUrl);  
							if (imageViewByTag != null) {  
								if (imageDrawable != null) {
									int height = imageDrawable.getIntrinsicHeight();
									int width = imageDrawable.getIntrinsicWidth();
									// A drawable with either of these exact intrinsic sizes is
									// shown as the nobookimg resource instead of the loaded image.
									// The same test is repeated below for a drawable returned
									// directly.
									if((height == 256 && width == 178)||(height ==171 && width ==119 ))
										imageViewByTag.setImageResource(R.drawable.nobookimg);
									else
										imageViewByTag.setImageDrawable(imageDrawable);
									
								}
								else
									imageViewByTag.setImageResource(R.drawable.nobookimg);
							}  
						}  
					});  
			// A non-null result can be shown now. With null, the nobookimg placeholder stays until
			// the callback, if it finds the view, replaces it.
			if(drawableimg != null)
			{
				int height = drawableimg.getIntrinsicHeight();
				int width = drawableimg.getIntrinsicWidth();
				if((height == 256 && width == 178)||(height ==171 && width ==119 ))
					lasDetailView.lasholdcover_img.setImageResource(R.drawable.nobookimg);
				else
					lasDetailView.lasholdcover_img.setImageDrawable(drawableimg);
			}
			else
			{
				lasDetailView.lasholdcover_img.setImageResource(R.drawable.nobookimg);
			}
		}
		else
		{
			// Clearing the tag keeps a pending callback for the previous book from matching this
			// recycled view.
			lasDetailView.lasholdcover_img.setTag("");
			lasDetailView.lasholdcover_img.setImageResource(R.drawable.nobookimg);
		}
		lasDetailView.title_tv.setText(lasTitle);
		lasDetailView.addinfo_tv.setText(addInfo);
		return convertView;
	}

	final class LasDetailViewHolder {
		ImageView lasholdcover_img;
		TextView title_tv;
		TextView addinfo_tv;
	}
}
