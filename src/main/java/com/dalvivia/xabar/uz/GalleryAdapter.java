/*
 * Adapts a list of Gallery items to grid cells and loads each cell's image by URL through the
 * image loader. The adapter keeps the list it is given by reference and addItems appends to it, so
 * the caller's list grows with each loaded page.
 */
package com.dalvivia.xabar.uz;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dalvivia.helpers.UrlHelper;
import com.dalvivia.xabar.uz.models.Gallery;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class GalleryAdapter extends BaseAdapter {

    private Context mContext;
    private List<Gallery> mGalleries;

    public GalleryAdapter(Context context, List<Gallery> galleries) {
        this.mContext = context;
        mGalleries = galleries;
    }

    @Override
    public int getCount() {
        return mGalleries.size();
    }

    @Override
    public Gallery getItem(int position) {
        return mGalleries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        ImageView imageView;
        // A new cell stores its ImageView as the tag, so a recycled cell skips the lookup.
        if(v==null){
            v = LayoutInflater.from(mContext).inflate(R.layout.gallery_grid_item, null);

            imageView = (ImageView) v.findViewById(R.id.iv_grid_item);
            v.setTag(imageView);
        }
        else{
            imageView = (ImageView) v.getTag();
        }

        String url = UrlHelper.getBaseUrl();

        // The preview image is used when its path is non-null and non-empty, and the full image
        // otherwise. Either path is appended to the base URL.
        if(getItem(position).getImagePreviewUrl() != null && !getItem(position).getImagePreviewUrl().equals("")){
            url += getItem(position).getImagePreviewUrl();
        }
        else{
            url += getItem(position).getImageUrl();
        }

        if (imageView != null){
            ImageLoader.getInstance().displayImage(url, imageView);
        }

        return v;
    }

    public void addItems(List<Gallery> items){
        mGalleries.addAll(items);

        notifyDataSetChanged();
    }
}
