/*
 * Feeds the navigation drawer rows from the navigation_menu string array, showing each entry in
 * upper case in the default locale. The row whose index equals mCurrent gets a green background
 * and all other rows are transparent.
 */
package com.dalvivia.xabar.uz;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Locale;

public class NavigationDrawerListAdapter extends BaseAdapter {

    private Context mContext;
    private String[] mItems;

    /**
     * The index of the highlighted row, which starts at the first one; callers change it and then
     * call notifyDataSetChanged.
     */
    private int mCurrent = 0;

    public NavigationDrawerListAdapter(Context context) {
        super();
        mContext = context;
        mItems = context.getResources().getStringArray(R.array.navigation_menu);
    }

    @Override
    public int getCount() {
        return mItems.length;
    }

    @Override
    public String getItem(int position) {
        return mItems[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        TextView tvTitle;
        View view = convertView;

        // The TextView is stored as the row's tag, so recycled rows skip findViewById.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.navigation_drawer_list_item, null);
            tvTitle = (TextView) view.findViewById(R.id.tv_navigation_drawer_list_item);
            view.setTag(tvTitle);
        } else {
            tvTitle = (TextView) view.getTag();
        }

        tvTitle.setText(getItem(position).toUpperCase(Locale.getDefault()));

        // Both branches set a background, because a recycled view may still carry another row's
        // highlight.
        if (getCurrent() == position) {
            view.setBackgroundColor(mContext.getResources().getColor(R.color.green));
        } else {
            view.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
        }

        return view;
    }

    public int getCurrent() {
        return mCurrent;
    }

    public void setCurrent(int current) {
        mCurrent = current;
    }

    @Override
    public void notifyDataSetChanged() {
        // Reloads the array before redrawing, so changed resources, such as a new locale, show up
        // in the rows.
        mItems = mContext.getResources().getStringArray(R.array.navigation_menu);
        super.notifyDataSetChanged();
    }

}
