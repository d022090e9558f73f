/*
 * Lists Tape news items with an advertising row inserted at SettingsHelper.AD_POSITION. It also
 * holds the ViewHolder and the image listener that the other adapters in this package reuse.
 * getCount and getView shift positions around the ad slot. The ad row fetches ad XML through
 * HttpAsyncTask, caches it in mAd and draws its picture through MyImageLoadingListener, scaled to
 * the row's width. Tape rows show an optional image, a publish date formatted by language, a
 * title, an HTML description and a view count, and addItems appends tapes and refreshes the list.
 */
package com.dalvivia.xabar.uz.adapters;

import android.graphics.Bitmap;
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
import com.dalvivia.xabar.uz.models.Tape;
import com.dalvivia.xml.XmlHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TapeAdapter extends BaseAdapter {
	/**
	 * addItems appends to this same list object that the caller passed in.
	 */
	private List<Tape> mItems; 
    public Ad mAd=null;
    /**
     * BookmarkNewsAdapter and RssListItem also use this holder and leave null the fields they
     * don't look up: adView in both, and views in RssListItem.
     */
    static class ViewHolder {
        TextView title;
        TextView date;
        TextView desc;
        ImageView image;
        ImageView adView;
        TextView views;
    }
	
	public TapeAdapter(List<Tape> tapes) {
		mItems = tapes;
	}
	
	@Override
	public int getCount() {
        int n = mItems.size();
        // The ad row is counted only when the list is longer than the slot index. With the slot at
        // 3, for example, ten tapes give eleven rows and three tapes give three.
        if (n > SettingsHelper.AD_POSITION) n++;
		return n;
	}

	@Override
	public Tape getItem(int position) {
        return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The ad shift is undone before the tape's own id is read, so the ad row reports the id of
		// the tape just before it.
		return getItem(position >= SettingsHelper.AD_POSITION ? position - 1 : position).getId();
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
            holder.adView = (ImageView) v.findViewById(R.id.adView);

			v.setTag(holder);
		}
		else
			holder = (ViewHolder) v.getTag();

        if (position == SettingsHelper.AD_POSITION){
            holder.adView.setVisibility(View.VISIBLE);
            // A recycled row's own fields are emptied, so no earlier tape shows beside the ad.
            ImageLoader.getInstance().displayImage("", holder.image);
            holder.title.setText("");
            holder.desc.setText("");
            holder.date.setText("");
            holder.views.setText("");
            // show admedia
            // A stored ad is reused. Until a result arrives, every bind of row 3 starts its own
            // fetch.
            if(mAd!=null){
                ImageLoader.getInstance().displayImage(UrlHelper.getBaseUrl()+mAd.getAttach(), holder.adView, new MyImageLoadingListener());
            }else{
                HttpAsyncTask adTask = new HttpAsyncTask(new AsyncTaskCallback() {
                    @Override
                    public void onPostExecute(String result) {
                        try {
                            mAd = XmlHelper.getAdXml().getObject(result);
                            // If parsing yields null, mAd stays null and the next bind of the ad
                            // row starts a new fetch. An exception thrown while parsing is
                            // swallowed and has the same effect.
                            if(mAd!=null)
                            ImageLoader.getInstance().displayImage(UrlHelper.getBaseUrl()+mAd.getAttach(), holder.adView, new MyImageLoadingListener());
                        } catch (Exception e) {
                        }
                    }
                });
                adTask.execute(UrlHelper.getInstance().getAdUrl());
            }

        } else {
            // A recycled view may have been the ad row, so adView must be hidden here.
            holder.adView.setVisibility(View.GONE);
            // Positions past the ad slot map to the tape one index lower; with the slot at 3,
            // position 5 shows tape 4.
            Tape item = getItem(position > SettingsHelper.AD_POSITION ? position - 1 : position);

            // Loading image if it is allowed
            String imageUrl = "";
            if (item.getImageUrl() != null && SettingsHelper.getInstance().isShowMediaFile())
                imageUrl = UrlHelper.getBaseUrl() + item.getImageUrl();
            ImageLoader.getInstance().displayImage(imageUrl, holder.image);

            // publish date formatting
            String pubDate = "";
            try {
                DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
                Date date = formatter.parse(item.getPublishDate());
                // showing format according to user settings
                String language = SettingsHelper.getInstance().getLanguage();
                Locale locale = Locale.US;
                // Russian gets a spelled-out month in the dd MMMM yyyy form, and every other
                // language gets the numeric dd.MM.yyyy form.
                if (language.equals("ru_RU")) {
                    locale = new Locale("ru", "RU");
                    pubDate = new SimpleDateFormat("dd MMMM yyyy", locale).format(date);
                } else {
                    locale = Locale.US;
                    pubDate = new SimpleDateFormat("dd.MM.yyyy", locale).format(date);
                }
            } catch (Exception e) {
                // Any failure above is logged and leaves the date empty, whether the timestamp
                // cannot be parsed or the language setting is null.
                Log.e("xml", e.toString());
            }

            holder.date.setText(pubDate);
            holder.title.setText(item.getTitle());
            holder.desc.setText(Html.fromHtml(item.getDescription()));
            // The count is padded to three characters with a trailing space, so 7 shows as two
            // spaces, 7 and a space.
            holder.views.setText(String.format("%3d ", item.getViews()));
        }

        return v;
	}

    public void addItems(List<Tape> tapes) {
        mItems.addAll(tapes);
        this.notifyDataSetChanged();
    }

    /**
     * Replaces a loaded image with a copy scaled to the view's current width, keeping its aspect
     * ratio; the other three callbacks do nothing.
     */
    static class MyImageLoadingListener implements ImageLoadingListener {
        public Bitmap bmp;
        @Override
        public void onLoadingStarted(String s, View view ) {
        }
        @Override
        public void onLoadingFailed(String s, View view, FailReason failReason){
        }
        @Override
        public void onLoadingComplete (String s, View v, Bitmap bitmap ){
            try {
                int w = v.getWidth();
                int picW = bitmap.getWidth();
                int picH = bitmap.getHeight();
                // Multiplying before dividing keeps the integer ratio exact enough: a 600 by 300
                // picture in a 480-wide view becomes 480 by 240.
                int h = w * picH / picW;
                // An unlaid view has width 0, which makes createScaledBitmap throw, and a
                // zero-width bitmap makes the division throw. The catch swallows both, and the
                // scaled copy is then not applied.
                bmp = Bitmap.createScaledBitmap(bitmap, w, h, false);
                ((ImageView) v).setImageBitmap(bmp);
            } catch (Exception e) {
            }
        }
        @Override
        public  void onLoadingCancelled(String s, View view){
        }
    }
}
