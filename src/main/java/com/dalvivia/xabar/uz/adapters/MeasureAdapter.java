/*
 * Shows a list of Measure items with one advertising row inserted at SettingsHelper.AD_POSITION,
 * and builds every row from the rss_type_item layout. getCount adds the ad row, and getView maps
 * each later position back to a measure index by subtracting one. The ad row fetches ad XML
 * through HttpAsyncTask and keeps the parsed Ad in mAd, so later binds only reload its picture.
 * Measure rows show an optional image, a name, a description and a begin-to-end time span.
 * addItems appends more measures and refreshes the list.
 */
package com.dalvivia.xabar.uz.adapters;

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
import com.dalvivia.xabar.uz.models.Measure;
import com.dalvivia.xml.XmlHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MeasureAdapter extends BaseAdapter {
	/**
	 * addItems appends to this same list object, so the list the caller passed in grows too.
	 */
	private List<Measure> mMeasures;
    /**
     * Once non-null it is never reset here, so later binds of the ad row skip the network.
     */
    public Ad mAd=null;
    static class ViewHolder {
        TextView title;
        TextView date;
        TextView desc;
        ImageView image;
        ImageView eye;
        ImageView adView;
    }

	public MeasureAdapter(List<Measure> measures) {
		mMeasures = measures;
	}

	@Override
	public int getCount() {
        // The extra ad row is counted only when there are more measures than the slot index. For
        // example, with the slot at 3, ten measures give eleven rows, while three measures give
        // three rows and no ad.
        int n = mMeasures.size();
        if (n > SettingsHelper.AD_POSITION) n++;
		return n;
	}

	@Override
	public Measure getItem(int position) {
		return mMeasures.get(position);
	}

	@Override
	public long getItemId(int position) {
        // Ids come from the position alone, with positions after the ad slot shifted down by one.
        // As a result, the ad row gets the same id as the row just before it.
        return position >= SettingsHelper.AD_POSITION ? position - 1 : position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolder holder;
		
		if (v == null) { 
			v = LayoutInflater.from(parent.getContext()).inflate(R.layout.rss_type_item, null);
			// The same holder serves both ad rows and measure rows, so each branch below sets
			// adView's visibility explicitly.
			holder = new ViewHolder();
			holder.image = (ImageView) v.findViewById(R.id.ivRssItem); 
			holder.title = (TextView) v.findViewById(R.id.tvTitleRssItem);
			holder.desc = (TextView) v.findViewById(R.id.tvDescriptionRssItem);
			holder.date = (TextView) v.findViewById(R.id.tvRssItemDate);
            holder.eye = (ImageView) v.findViewById(R.id.iv_eye);
            holder.adView = (ImageView) v.findViewById(R.id.adView);
			v.setTag(holder); 
		}
		else
			holder = (ViewHolder) v.getTag();

        // The ad row reuses the item layout: adView is made visible and the row's own fields are
        // emptied, so a recycled row shows no earlier measure.
        if (position == SettingsHelper.AD_POSITION){
            holder.adView.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage("", holder.image);
            holder.title.setText("");
            holder.desc.setText("");
            holder.date.setText("");
            // show admedia
            // A stored ad is reused. Until a result arrives, every bind of row 3 starts its own
            // fetch.
            if(mAd!=null){
                ImageLoader.getInstance().displayImage(UrlHelper.getBaseUrl()+mAd.getAttach(), holder.adView, new TapeAdapter.MyImageLoadingListener());
            }else{
                HttpAsyncTask adTask = new HttpAsyncTask(new AsyncTaskCallback() {
                    @Override
                    public void onPostExecute(String result) {
                        try {
                            mAd = XmlHelper.getAdXml().getObject(result);
                            // An empty or unreadable reply still leaves a non-null empty Ad, so
                            // later binds reuse it instead of starting new fetches. If getObject
                            // throws, mAd stays null and the next bind fetches again.
                            if(mAd==null) mAd=new Ad();
                            ImageLoader.getInstance().displayImage(UrlHelper.getBaseUrl()+mAd.getAttach(), holder.adView, new TapeAdapter.MyImageLoadingListener());
                        } catch (Exception e) {
                        }
                    }
                });
                adTask.execute(UrlHelper.getInstance().getAdUrl());
            }

        } else {
            // A recycled view may have been the ad row, so adView must be hidden here.
            holder.adView.setVisibility(View.GONE);
            // Positions past the ad slot are shifted down by one; with the slot at 3, position 5
            // shows measure 4.
            if (position > SettingsHelper.AD_POSITION) position--;
            if (holder.image != null)
            {
                String baseUrl = UrlHelper.getBaseUrl();
                String imgUrl = getItem(position).getImageUrl();
                String attach = baseUrl + imgUrl;
                // With no image, or with media turned off, an empty URL is passed so no picture loads
                // into the row.
                if(imgUrl == null || !SettingsHelper.getInstance().isShowMediaFile())
                    attach="";
                ImageLoader.getInstance().displayImage(attach, holder.image);
            }

            String date1 = "", date2="";
            // Both timestamps are parsed before either is formatted, so if either one fails, both
            // halves stay empty and the row shows only " - ".
            try {
                DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
                Date bdate = formatter.parse(getItem(position).getBeginDate());
                Date edate = formatter.parse(getItem(position).getEndDate());
                date1 = new SimpleDateFormat("dd.MM.yy HH:mm", Locale.US).format(bdate);
                date2 = new SimpleDateFormat("dd.MM.yy HH:mm", Locale.US).format(edate);
            } catch (Exception e) {
                Log.e("xml", e.toString());
            }

            holder.title.setText(getItem(position).getName());
            holder.desc.setText(getItem(position).getDescription());
            holder.date.setText(String.format("%s - %s",date1,date2));
            // The eye icon is hidden on every measure row; the ad branch leaves it untouched.
            holder.eye.setVisibility(View.GONE);
        }

        return v;
	}

    /**
     * New rows, and the ad row too once the list grows past the slot index, appear after the
     * notify call.
     */
    public void addItems(List<Measure> measures) {
        mMeasures.addAll(measures);
        this.notifyDataSetChanged();
    }
}
