/*
 * Binds a list of saved Article objects to rows of the shared rss_type_item layout, and caches
 * each row's subviews in TapeAdapter's view holder. Each bind loads the article picture only when
 * media display is on. It then reformats the stored publish timestamp for the user's language and
 * fills in the title, the HTML description and a padded view count.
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
import com.dalvivia.xabar.uz.models.Article;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class BookmarkNewsAdapter extends BaseAdapter {
	private List<Article> mArticles; 
	
	public BookmarkNewsAdapter(List<Article> articles) {
		mArticles = articles;
	}
	
	@Override
	public int getCount() {
		return mArticles.size();
	}

	@Override
	public Article getItem(int position) {
		return mArticles.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids come from the article's real id, not from its position in the list.
		return getItem(position).getRealId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		Article item = getItem(position);
		TapeAdapter.ViewHolder holder;
		
		// A new row is inflated and its subviews are looked up only once; a recycled row gets them
		// back from its tag.
		if (v == null) { 
			v = LayoutInflater.from(parent.getContext()).inflate(R.layout.rss_type_item, null);
			holder = new TapeAdapter.ViewHolder();
			holder.image = (ImageView) v.findViewById(R.id.ivRssItem); 
			holder.title = (TextView) v.findViewById(R.id.tvTitleRssItem);
			holder.desc = (TextView) v.findViewById(R.id.tvDescriptionRssItem);
			holder.date = (TextView) v.findViewById(R.id.tvRssItemDate);
			holder.views = (TextView) v.findViewById(R.id.views);
			v.setTag(holder); 
		}
		else
			holder = (TapeAdapter.ViewHolder) v.getTag();
 		
		// Loading image if it is allowed 
		String imageUrl = "";
		if (item.getImageUrl() != null && SettingsHelper.getInstance().isShowMediaFile())
			imageUrl = UrlHelper.getBaseUrl() + item.getImageUrl();
		// The loader is called on every bind, even with an empty URL, so it is always told what
		// this row should show now.
		ImageLoader.getInstance().displayImage(imageUrl, holder.image);
		
		// publish date formatting
		String pubDate = "";
		try {
			DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
			// Any failure in this block is caught and leaves the date text empty, whether the
			// timestamp cannot be parsed or the language setting is null.
			Date date = formatter.parse(item.getPublishDate());
			// showing format according to user settings
			String language = SettingsHelper.getInstance().getLanguage();
			Locale locale=Locale.US;			
			// Only the exact value ru_RU picks Russian month names; every other language setting
			// formats in US English.
			if(language.equals("ru_RU")){
				locale = new Locale("ru", "RU");
			}
			pubDate = new SimpleDateFormat("dd MMMM yyyy", locale).format(date);
		} catch (Exception e) {
			Log.e("xml", e.toString());
		}
		
		holder.date.setText(pubDate);
		holder.title.setText(item.getTitle());
		holder.desc.setText(Html.fromHtml(item.getDescription()));
		// %3d pads the count to three characters and a space follows, so a count of 7 shows as two
		// spaces, 7 and a space.
		holder.views.setText(String.format("%3d ", item.getViews()));
		
		return v;
	}

}
