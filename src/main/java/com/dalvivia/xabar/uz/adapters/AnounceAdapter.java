/*
 * List adapter that binds announcement items into the shared RSS item layout, caching a view
 * holder in each row's tag. Each row shows the optional image, a localized publish date, the title
 * and an HTML-rendered description, while the eye icon and view count are hidden. addItems appends
 * to the same list and refreshes it.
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
import com.dalvivia.xabar.uz.models.Anounce;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AnounceAdapter extends BaseAdapter {

	private List<Anounce> mItems;
	
	public AnounceAdapter(List<Anounce> items) {
		mItems = items;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Anounce getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the item's own id, not its position.
		return getItem(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolder holder;
		if (v == null) {
			v = LayoutInflater.from(parent.getContext()).inflate(R.layout.rss_type_item, null);

			holder = new ViewHolder();
			holder.image = (ImageView) v.findViewById(R.id.ivRssItem);
			holder.title = (TextView) v.findViewById(R.id.tvTitleRssItem);
			holder.desc = (TextView) v.findViewById(R.id.tvDescriptionRssItem);
			holder.date = (TextView) v.findViewById(R.id.tvRssItemDate);
			holder.views = (TextView) v.findViewById(R.id.views);
			holder.eye = (ImageView) v.findViewById(R.id.iv_eye);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		// GONE removes the eye icon from the layout, while INVISIBLE on the view count keeps its
		// space.
		holder.eye.setVisibility(View.GONE);
		Anounce item = getItem(position);

		String url = "";
		// The URL stays empty when the item has no image or the media-file setting is off.
		if(item.getImageUrl() != null){
			if(SettingsHelper.getInstance().isShowMediaFile()){
				url = UrlHelper.getBaseUrl() + item.getImageUrl();
			}
		}

		ImageLoader.getInstance().displayImage(url, holder.image);

		String pubDate = "";
		try {
			// The timestamp is parsed with a US locale. Russian gets day, full month name and
			// year, and other languages get day.month.year; a parse failure is logged and leaves
			// the date blank.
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
		holder.date.setText(pubDate);
		holder.title.setText(item.getTitle());
		// Html.fromHtml renders the description's markup as styled text.
		holder.desc.setText(Html.fromHtml(item.getDescription()));
		holder.views.setVisibility(View.INVISIBLE);

		return v;
	}

	static class ViewHolder {
		ImageView image;
		TextView title;
		TextView desc;
		TextView date;
		TextView views;
		ImageView eye;
	}
	
	public void addItems(List<Anounce> items){
		mItems.addAll(items);
		notifyDataSetChanged();
	}
}
