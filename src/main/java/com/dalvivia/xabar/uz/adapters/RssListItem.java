/*
 * Wraps one parsed RSS item as a ListItem, so a list adapter holding mixed rows can ask it for its
 * view type and its row view. getView inflates or recycles rss_type_item through TapeAdapter's
 * view holder. It shows the enclosure picture when media display is on and reformats the feed's
 * publish date for display.
 */
package com.dalvivia.xabar.uz.adapters;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvivia.helpers.SettingsHelper;
import com.dalvivia.xabar.uz.R;
import com.dalvivia.xabar.uz.models.rss.RssEnclosure;
import com.dalvivia.xabar.uz.models.rss.RssItem;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class RssListItem implements ListItem {
	private RssItem item;

	public RssListItem(RssItem item) {
		this.item = item;
	}
	
	@Override
	public int getViewType() {
		// The type is the ordinal of LIST_ITEM, so it changes if the constants of that enum are
		// reordered.
		return RssListArrayAdapter.RowType.LIST_ITEM.ordinal();
	}

	@Override
	public View getView(LayoutInflater inflater, View convertView) {
		View v = convertView;
		TapeAdapter.ViewHolder holder;

		if (v == null) { 
			v = inflater.inflate(R.layout.rss_type_item, null);
			holder = new TapeAdapter.ViewHolder();
			holder.image = (ImageView) v.findViewById(R.id.ivRssItem); 
			holder.title = (TextView) v.findViewById(R.id.tvTitleRssItem);
			holder.desc = (TextView) v.findViewById(R.id.tvDescriptionRssItem);
			holder.date = (TextView) v.findViewById(R.id.tvRssItemDate);
			v.setTag(holder); 
		}
		else
			holder = (TapeAdapter.ViewHolder) v.getTag();
 		
		RssEnclosure enclosure = item.getEnclosure();
		String imageUrl = "";
		// The enclosure URL is used as given and is not joined to the base URL as in the other
		// adapters.
		if (enclosure != null && SettingsHelper.getInstance().isShowMediaFile())
			imageUrl = enclosure.getUrl(); //Loading image if it is allowed 
		ImageLoader.getInstance().displayImage(imageUrl, holder.image);
		
	    // publish date formatting
		DateFormat formatter = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
		String pubDate = "";
		// Only a ParseException is caught; when one occurs, the date text stays empty.
		try {
			Date date = formatter.parse(item.getPubDate());
			pubDate = new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault()).format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}     
		
		holder.date.setText(pubDate);
		holder.title.setText(item.getTitle());
		holder.desc.setText(Html.fromHtml(item.getDescription()));
		
		return v;
	}

}
