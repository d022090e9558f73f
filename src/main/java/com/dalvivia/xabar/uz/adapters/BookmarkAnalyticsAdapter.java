/*
 * List adapter that shows bookmarked analytics in the shared RSS item layout, reusing
 * TapeAdapter's ViewHolder stored in each row's tag. Each row gets the optional image, a localized
 * publish date, the title, an HTML-rendered description and the view count.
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
import com.dalvivia.xabar.uz.R;
import com.dalvivia.xabar.uz.models.Analytic;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class BookmarkAnalyticsAdapter extends BaseAdapter {

	private List<Analytic> mAnalytics;
	
	public BookmarkAnalyticsAdapter(List<Analytic> analytics){
		mAnalytics = analytics;
	}

	@Override
	public int getCount() {
		return mAnalytics.size();
	}

	@Override
	public Analytic getItem(int i) {
		return mAnalytics.get(i);
	}

	@Override
	public long getItemId(int i) {
		// Row ids come from getRealId rather than from the position.
		return getItem(i).getRealId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		Analytic item = getItem(position);

		TapeAdapter.ViewHolder vh;
		if (v == null) {
			v = LayoutInflater.from(parent.getContext()).inflate(R.layout.rss_type_item, null);

			// Only the five fields this adapter fills are bound on the borrowed holder.
			vh = new TapeAdapter.ViewHolder();
			vh.image = (ImageView) v.findViewById(R.id.ivRssItem);
			vh.title = (TextView) v.findViewById(R.id.tvTitleRssItem);
			vh.desc = (TextView) v.findViewById(R.id.tvDescriptionRssItem);
			vh.date = (TextView) v.findViewById(R.id.tvRssItemDate);
			vh.views = (TextView) v.findViewById(R.id.views);
			v.setTag(vh);
		} else {
			vh = (TapeAdapter.ViewHolder) v.getTag();
		}
		String url = "";
		// The URL stays empty when the item has no image or the media-file setting is off.
		if(item.getImageUrl() != null){
			if(SettingsHelper.getInstance().isShowMediaFile()){
				url = UrlHelper.getBaseUrl() + item.getImageUrl();
			}
		}

		ImageLoader.getInstance().displayImage(url, vh.image);

		String pubDate = "";
		try {
			DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
			Date date = formatter.parse(item.getPublishDate());

			String lang = SettingsHelper.getInstance().getLanguage();
			Locale locale = Locale.US;
			// The full month-name pattern is used for every language, and only Russian switches
			// the locale away from US; a parse failure is logged and leaves the date blank.
			if(lang.equals("ru_RU")){
				locale = new Locale("ru", "RU");
			}
			pubDate = new SimpleDateFormat("dd MMMM yyyy", locale).format(date);
		} catch (Exception e) {
			Log.e("xml", e.toString());
		}
		
		vh.date.setText(pubDate);
		vh.title.setText(item.getTitle());
		vh.desc.setText(Html.fromHtml(item.getDescription()));
		// The view count is padded to at least three characters and followed by a space.
		vh.views.setText(String.format("%3d ", item.getViews()));

		return v;
	}
}
