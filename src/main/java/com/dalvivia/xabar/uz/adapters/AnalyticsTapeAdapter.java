/*
 * List adapter that shows analytics tape items with one advertisement row inserted at
 * SettingsHelper.AD_POSITION. getCount, getItemId and getView translate list positions to item
 * indexes around that slot. The ad row reuses the item layout, blanks its text and shows an ad
 * image that is fetched over HTTP once and then kept in mAd. addItems appends more items and
 * refreshes the list.
 */
package com.dalvivia.xabar.uz.adapters;

import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvivia.helpers.SettingsHelper;
import com.dalvivia.helpers.UrlHelper;
import com.dalvivia.web.AsyncTaskCallback;
import com.dalvivia.web.HttpAsyncTask;
import com.dalvivia.xabar.uz.R;
import com.dalvivia.xabar.uz.models.Ad;
import com.dalvivia.xabar.uz.models.AnalyticsTape;
import com.dalvivia.xml.XmlHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AnalyticsTapeAdapter extends BaseAdapter {

	private List<AnalyticsTape> mItems;
	/**
	 * Cached ad, null until the first ad row fetches it; after that, later ad rows reuse it
	 * without a new request.
	 */
	public Ad mAd = null;
	
	public AnalyticsTapeAdapter(List<AnalyticsTape> tapes) {
		mItems = tapes;
	}

	@Override
	public int getCount() {
		// An extra ad row is counted only when there are more items than AD_POSITION; if
		// AD_POSITION were 5, 5 items would give 5 rows and 6 items would give 7.
		int n = mItems.size();
		if(n > SettingsHelper.AD_POSITION){
			n++;
		}
		return n;
	}

	@Override
	public AnalyticsTape getItem(int position) {
		// Takes a raw index into mItems; getView and getItemId apply the ad shift before calling
		// it.
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions at or past the ad slot are shifted down by one before indexing mItems.
		if(position >= SettingsHelper.AD_POSITION){
			position--;
		}
		return getItem(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		final ViewHolder vh;
		if (v == null) {
			v = LayoutInflater.from(parent.getContext()).inflate(R.layout.rss_type_item, null);

			vh = new ViewHolder();
			vh.image = (ImageView) v.findViewById(R.id.ivRssItem);
			vh.title = (TextView) v.findViewById(R.id.tvTitleRssItem);
			vh.desc = (TextView) v.findViewById(R.id.tvDescriptionRssItem);
			vh.date = (TextView) v.findViewById(R.id.tvRssItemDate);
			vh.views = (TextView) v.findViewById(R.id.views);
			vh.adView = (ImageView) v.findViewById(R.id.adView);
			v.setTag(vh);
		} else {
			vh = (ViewHolder) v.getTag();
		}
		if(position == SettingsHelper.AD_POSITION){
			vh.adView.setVisibility(View.VISIBLE);
			// A recycled row's own fields are emptied, so no earlier review shows beside the ad.
			ImageLoader.getInstance().displayImage("", vh.image);
			vh.title.setText("");
			vh.desc.setText("");
			vh.date.setText("");
			vh.views.setText("");
			if(mAd != null){
				ImageLoader.getInstance()
				.displayImage(UrlHelper.getBaseUrl() + mAd.getAttach(), vh.adView, new TapeAdapter.MyImageLoadingListener());
			}else{
				// With no cached ad, the ad XML is fetched. A null parse result is replaced by an
				// empty Ad so that mAd is no longer null, and any exception during parsing or
				// display is swallowed.
				new HttpAsyncTask(new AsyncTaskCallback() {
					
					@Override
					public void onPostExecute(String result) {
						try{
							mAd = XmlHelper.getAdXml().getObject(result);
							if(mAd == null){
								mAd = new Ad();
							}
							ImageLoader.getInstance()
							.displayImage(UrlHelper.getBaseUrl() + mAd.getAttach(), vh.adView, new TapeAdapter.MyImageLoadingListener());
						}catch(Exception ex){
							
						}
					}
				}).execute(UrlHelper.getInstance().getAdUrl());
			}
		}else{
			
		
			// Hides the ad image a recycled ad row may still carry.
			vh.adView.setVisibility(View.GONE);
			AnalyticsTape item;
			// Rows after the ad map to item position - 1; if AD_POSITION were 3, row 4 would show
			// mItems[3].
			if(position > SettingsHelper.AD_POSITION){
				item = getItem(position - 1);
			}else{
				item = getItem(position);
			}

			// The URL stays empty when the item has no image or the media-file setting is off.
			String url = "";
			if(item.getImageUrl() != null){
				if(SettingsHelper.getInstance().isShowMediaFile()){
					url = UrlHelper.getBaseUrl() + item.getImageUrl();
				}
			}

			ImageLoader.getInstance().displayImage(url, vh.image);

			String pubDate = "";
			try {
				// The timestamp is parsed with a US locale. Russian shows the day, full month name
				// and year, and any other language shows day.month.year; a parse failure is logged
				// and leaves the date blank.
				DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
				Date date = formatter.parse(item.getPublishDate());

				String lang = SettingsHelper.getInstance().getLanguage();
				Locale locale = Locale.US;
				if(lang.equals("ru_RU")){
					locale = new Locale("ru", "RU");
					pubDate = new SimpleDateFormat("dd MMMM yyyy", locale).format(date);
				}else{
					locale = Locale.US;
					pubDate = new SimpleDateFormat("dd.MM.yyyy", locale).format(date);
				}

			} catch (Exception e) {
				Log.e("xml", e.toString());
			}
			vh.date.setText(pubDate);
			vh.title.setText(item.getTitle());
			vh.desc.setText(Html.fromHtml(item.getDescription()));
			// The view count is padded to at least three characters and followed by a space.
			vh.views.setText(String.format("%3d ", item.getViews()));
		}
		return v;
	}

	static class ViewHolder {
		ImageView image;
		TextView title;
		TextView desc;
		TextView date;
		TextView views;
		ImageView adView;
	}
	
	public void addItems(List<AnalyticsTape> items){
		mItems.addAll(items);
		notifyDataSetChanged();
	}
}
