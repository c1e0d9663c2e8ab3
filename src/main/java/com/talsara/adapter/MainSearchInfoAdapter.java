/*
 * Shows search results as numbered rows whose second line joins journal, author, year and type,
 * and sends taps to two screens. Tapping the icon opens MainSearchDetailActivity with the whole
 * DataItem and its union id as extras. Tapping the row content opens WebViewActivity on the item's
 * online-access URL; this is offered only when that URL passes checkInputValid, and such rows have
 * a dark cyan title. getView reuses rows through a PaperSearchViewHolder tag, so each row's color
 * and listeners are reset on every bind.
 */
package com.talsara.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talsara.R;
import com.talsara.datainfo.DataItem;
import com.talsara.mainsearch.MainSearchDetailActivity;
import com.talsara.utils.UtilTool;
import com.talsara.webview.WebViewActivity;

import java.util.List;

public class MainSearchInfoAdapter extends BaseAdapter {
	

	private static final String TAG = "PaperQueryInfoAdapter";
	private List<DataItem> mResultList;
	private Activity mContext;
	private LayoutInflater mInflater;

	public MainSearchInfoAdapter(Activity context, List<DataItem> list) {
		this.mResultList = list;
		this.mContext = context;
		this.mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so getView is never called and its unchecked
		// mResultList.get is never reached.
		return (mResultList == null) ? 0 : mResultList.size();
	}

	@Override
	public Object getItem(int position) {
		return (mResultList == null) ? null : mResultList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return (mResultList == null) ? 0 : position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		PaperSearchViewHolder paperViewHolder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.mainserchresult_item, null);
			paperViewHolder = new PaperSearchViewHolder();
			paperViewHolder.resultContent = (LinearLayout) convertView
					.findViewById(R.id.resultcontent);

			paperViewHolder.title_tv = (TextView) convertView
					.findViewById(R.id.title);
			paperViewHolder.authoryear_tv = (TextView) convertView
					.findViewById(R.id.addinfo);
			paperViewHolder.imageView = (ImageView) convertView
					.findViewById(R.id.iconimg);

			convertView.setTag(paperViewHolder);
		} else {
			paperViewHolder = (PaperSearchViewHolder) convertView.getTag();
		}
		// Numbering starts at 1: position 2 shows "3. " followed by the title.
		int titlePosition = position + 1;
		final DataItem itemData = mResultList.get(position);
		String resultTitle = "";
		String resultAddInfo = "";

		if (itemData != null) {
			try {
				resultTitle = new StringBuilder().append(titlePosition)
						.append(". ")
						.append(UtilTool.convertInputString(itemData.getTitle()))
						.toString();
				String journal = UtilTool
						.convertInputString(itemData.getJournal());
				String author = UtilTool
						.convertInputString(itemData.getAuthor());
				String date = UtilTool.convertInputString(itemData.getYear());
				String type = UtilTool.convertInputString(itemData.getType());
				// Built by the four-argument getShowInfo, which sets the separator rules.
				resultAddInfo = getShowInfo(journal, author, date, type);

			} catch (Exception e) {
				// resultAddInfo is assigned last in the try, so after a failure both lines are
				// empty.
				resultTitle = "";
			}

		}
		paperViewHolder.title_tv.setText(resultTitle);
		paperViewHolder.authoryear_tv.setText(resultAddInfo);
		// A new listener is set on every bind, so a recycled row opens the item now at this
		// position.
		paperViewHolder.imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				String listitem_id = itemData.getUnion_id();
				
				Intent paperDetailIntent = new Intent();
				paperDetailIntent.putExtra("detailiteminfo", itemData);
				paperDetailIntent.putExtra("detailid", listitem_id); 	
				paperDetailIntent.setClass(mContext,
						MainSearchDetailActivity.class);
				mContext.startActivity(paperDetailIntent);
			}

		});
		// A null item gives a null URL here instead of throwing.
		final String url = itemData == null ? null : itemData.getOnLineAccess();
		if (UtilTool.checkInputValid(url)) {
			// Color and listener are set in both branches because a recycled row would otherwise
			// keep the link color and web listener of the item it showed before.
			paperViewHolder.title_tv.setTextColor(mContext.getResources()
					.getColor(R.color.darkcyan));
			paperViewHolder.resultContent.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					Intent onLineIntent = new Intent();
					onLineIntent.setClass(mContext,
							WebViewActivity.class);
					onLineIntent.putExtra(
							"online_url", url);
					mContext.startActivity(onLineIntent);
				}

			});
		} else {
			paperViewHolder.title_tv.setTextColor(mContext.getResources()
					.getColor(R.color.black));
			paperViewHolder.resultContent.setOnClickListener(null);
		}

		return convertView;
	}

	final class PaperSearchViewHolder {
		LinearLayout resultContent;
		TextView title_tv;
		TextView authoryear_tv;
		ImageView imageView;

	}
	
	/**
	 * Joins author and date with no separator, skipping any part that fails checkInputValid.
	 */
	private String getShowInfo(String author, String date)
	{
		String addInfo = "";
		if (UtilTool.checkInputValid(author)) {
			addInfo = new StringBuilder().append(addInfo).append(author)
					.toString();
		} 
		
		if (UtilTool.checkInputValid(date)) {
			addInfo = new StringBuilder().append(addInfo)
					.append(date).toString();
		}
		return addInfo;
	}
	
	/**
	 * Appends each valid part in order: journal and date are followed by "; ", author and type are
	 * not. For example, journal "J", author "Smith", date "2001" and type "Book" give "J;
	 * Smith2001; Book". With no type, the result ends in "; ".
	 */
	private String getShowInfo(String journal, String author, String date, String type)
	{
		String addInfo = "";
		if (UtilTool.checkInputValid(journal)) {
			addInfo = new StringBuilder().append(addInfo).append(journal)
					.append("; ").toString();
		}
		if (UtilTool.checkInputValid(author)) {
			addInfo = new StringBuilder().append(addInfo).append(author)
					.toString();
		} 
		
		if (UtilTool.checkInputValid(date)) {
			addInfo = new StringBuilder().append(addInfo)
					.append(date).append("; ").toString();
		} 
		
		if (UtilTool.checkInputValid(type)) {
			addInfo = new StringBuilder().append(addInfo)
					.append(type).toString();
		} 
		
		return addInfo;
	}
}
